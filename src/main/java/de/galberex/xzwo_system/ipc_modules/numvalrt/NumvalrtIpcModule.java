package de.galberex.xzwo_system.ipc_modules.numvalrt;

import de.galberex.pb.rc.PbRcObject;

/**
 * Defines the functions of the NUMVALRT module which are exposed to IPC clients.
 */
public interface NumvalrtIpcModule extends PbRcObject {
    /**
     * @see #numvalrt
     */
    public NumvalrtIpcFunctions getNumvalrt();

    /**
     * @see #getNumvalrt
     */
    public NumvalrtIpcFunctions numvalrt();
}
