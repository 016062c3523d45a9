/*
 * Declares a PbRcObject module type exposing RecIpcFunctions through two accessors.
 */
package de.galberex.xzwo_system.ipc_modules.rec;

import de.galberex.pb.rc.PbRcObject;

public interface RecIpcModule extends PbRcObject {
	public RecIpcFunctions getRec();

	public RecIpcFunctions rec();
}
