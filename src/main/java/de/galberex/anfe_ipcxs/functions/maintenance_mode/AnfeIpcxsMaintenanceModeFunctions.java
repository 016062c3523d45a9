/*
 * Registers and removes the two maintenance mode functions, get and set. Each is registered with
 * Ipcx for its invoke handler and with IpcxRest for its REST mapping options under the same
 * function name. _deregister removes both registrations for both names.
 */
package de.galberex.anfe_ipcxs.functions.maintenance_mode;

import de.galberex.anfe_ipcx.maintenance_mode.AnfeIpcxMaintenanceModeFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.maintenance_mode.AnfeIpcxsMaintenanceModeMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Functions of anfe IPC regarding the maintenance mode.
 */
public class AnfeIpcxsMaintenanceModeFunctions {

    public static void _register() {

        /*
         * Get maintenance mode state.
         */
        {
            // The version argument here is the literal 0, where the live-trace registrations pass
            // named max-version constants. Each function gets a fresh handler instance and no
            // closure.
            Ipcx.registerFunction(
                    AnfeIpcxMaintenanceModeFunctionNames.GET_FUNCTION, 0, new AnfeIpcxsGetMaintenanceModeFunc(),
                    PbOptional.empty());
            IpcxRest.registerFunction(
                    AnfeIpcxMaintenanceModeFunctionNames.GET_FUNCTION, AnfeIpcxsMaintenanceModeMappings.GET_FUNCTION_MAPPING_OPTIONS);
        }


        /*
         * Set maintenance mode state.
         */
        {
            Ipcx.registerFunction(
                AnfeIpcxMaintenanceModeFunctionNames.SET_FUNCTION, 0, new AnfeIpcxsSetMaintenanceModeFunc(),
                PbOptional.empty());
            IpcxRest.registerFunction(
                AnfeIpcxMaintenanceModeFunctionNames.SET_FUNCTION, AnfeIpcxsMaintenanceModeMappings.SET_FUNCTION_MAPPING_OPTIONS);
        }

    }
    
    
    /**
     * Mirrors _register call for call. The get and set names must match those registered so that
     * both the Ipcx and the IpcxRest entries are removed.
     */
    public static void _deregister() {
        Ipcx.deregisterFunction(AnfeIpcxMaintenanceModeFunctionNames.GET_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxMaintenanceModeFunctionNames.GET_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxMaintenanceModeFunctionNames.SET_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxMaintenanceModeFunctionNames.SET_FUNCTION);
    }
}
