/*
 * Reference-counted object that gives access to a CsIpcFunctions instance.
 */
package de.galberex.xzwo_system.ipc_modules.cs;

import de.galberex.pb.rc.PbRcObject;

public interface CsIpcModule extends PbRcObject {
    CsIpcFunctions getCs();
    CsIpcFunctions cs();
}
