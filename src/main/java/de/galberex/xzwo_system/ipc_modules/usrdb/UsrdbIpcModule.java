/*
 * Declares two accessors, getUsrdb and usrdb, each returning UsrdbIpcFunctions.
 */
package de.galberex.xzwo_system.ipc_modules.usrdb;

import de.galberex.pb.rc.PbRcObject;

public interface UsrdbIpcModule extends PbRcObject {
    UsrdbIpcFunctions getUsrdb();
    UsrdbIpcFunctions usrdb();
}
