package de.galberex.xzwo_system.ipc_modules.res;

import de.galberex.pb.rc.PbRcObject;

/**
 * Object containing the res function set provided for IPC.
 */
public interface ResIpcModule extends PbRcObject {
    /**
     * Get interface for res functions.
     *
     * @return Function interface.
     */
    ResIpcFunctions getRes();

    /**
     * Get interface for res functions.
     *
     * @return Function interface.
     */
    ResIpcFunctions res();
}
