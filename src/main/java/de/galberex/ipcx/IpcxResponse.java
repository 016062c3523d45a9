/*
 * Exposes a reference-counted response's payload store and its receive stream.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;

public interface IpcxResponse extends PbRcObject {

	PbStore getPayload();

	IpcxReceiveStream stream();

	IpcxReceiveStream getStream();

}
