package de.galberex.xzwo_system.ipc_modules.db;

import de.galberex.pb.rc.PbRcObject;

/** A PbRcObject that offers a handle to a {@link DbIpcFunctions} object.
 */
public interface DbIpcModule extends PbRcObject {

    /** Get a reference to the db IPC functions.
     *
     * @return The db IPC functions
     */
    DbIpcFunctions getDb();

    /** Get a reference to the db IPC functions.
    *
    * @return The db IPC functions
    */
    DbIpcFunctions db();
}
