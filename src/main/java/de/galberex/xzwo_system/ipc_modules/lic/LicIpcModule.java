/*
 * Reference-counted module that exposes its licensing IPC functions through two accessors.
 */
package de.galberex.xzwo_system.ipc_modules.lic;

import de.galberex.pb.rc.PbRcObject;

public interface LicIpcModule extends PbRcObject {
    LicIpcFunctions getLic();

    LicIpcFunctions lic();
}
