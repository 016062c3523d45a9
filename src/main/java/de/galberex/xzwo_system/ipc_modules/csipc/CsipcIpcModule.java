/*
 * Reference-counted object that gives access to a CsipcIpcFunctions instance.
 */
package de.galberex.xzwo_system.ipc_modules.csipc;

import de.galberex.pb.rc.PbRcObject;

public interface CsipcIpcModule extends PbRcObject {
    CsipcIpcFunctions getCsipc();
    CsipcIpcFunctions csipc();
}
