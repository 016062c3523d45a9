/*
 * Declares a reference-counted module that exposes IpcIpcFunctions through two accessors.
 */
package de.galberex.xzwo_system.ipc_modules.ipc;

import de.galberex.pb.rc.PbRcObject;

public interface IpcIpcModule extends PbRcObject {

    IpcIpcFunctions getIpc();

    IpcIpcFunctions ipc();
}
