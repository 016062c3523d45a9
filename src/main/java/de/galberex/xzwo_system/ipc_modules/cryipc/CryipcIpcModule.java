/*
 * Module interface, itself reference counted, that gives access to the cryipc function set through
 * two accessors.
 */
package de.galberex.xzwo_system.ipc_modules.cryipc;

import de.galberex.pb.rc.PbRcObject;

public interface CryipcIpcModule extends PbRcObject {
    public CryipcIpcFunctions getCryipc();

    public CryipcIpcFunctions cryipc();
}
