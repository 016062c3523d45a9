/*
 * Declares a module exposing its anmMonitor function set through two accessors.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.pb.rc.PbRcObject;

public interface AnmMonitorIpcModule extends PbRcObject {

    /**
     * Direct methods on the module
     */
    public AnmMonitorIpcFunctions getAnmMonitor();
    public AnmMonitorIpcFunctions anmMonitor();
}
