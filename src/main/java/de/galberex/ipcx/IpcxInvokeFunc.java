/*
 * Callback that handles one request, given an optional reference-counted closure.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;

public interface IpcxInvokeFunc<CLOSURE extends PbRcObject> {
	void invoke(IpcxRequest request, PbOptional<CLOSURE> optionalClosure);
}
