/*
 * Declares two accessors, getUsraad and usraad, each returning UsraadIpcFunctions.
 */
package de.galberex.xzwo_system.ipc_modules.usraad;

import de.galberex.pb.rc.PbRcObject;

public interface UsraadIpcModule extends PbRcObject {
    UsraadIpcFunctions getUsraad();
    UsraadIpcFunctions usraad();
}
