/*
 * Registers the hot standby operations with the IPCX dispatcher and with its REST layer, and
 * removes them again. _register pairs each function name with a new handler instance for Ipcx and
 * with a mapping options constant for IpcxRest. _deregister drops the same ten names from both
 * registries in the same order. A name added to one method needs a matching entry in the other, or
 * it stays registered after teardown.
 */
package de.galberex.anfe_ipcxs.functions.hot_standby;

import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.hot_standby.AnfeIpcxsHotStandbyMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Holds only static methods, and no state is kept between the _register and _deregister calls.
 */
public class AnfeIpcxsHotStandbyFunctions {

    /**
     * Registers all hot standby functions.
     */
    public static void _register() {
        // Each handler is created once, at registration. The 0 and the empty optional are passed
        // unchanged for every function, and the invoke methods shown here never read their closure
        // argument.
        Ipcx.registerFunction(AnfeIpcxHotStandbyFunctionNames.GET_FUNCTION, 0, new AnfeIpcxsGetHotStandbyFunc(), PbOptional.empty());
        // The REST mapping is registered right after its IPCX function under the same name
        // constant, so both registries stay keyed identically.
        IpcxRest.registerFunction(AnfeIpcxHotStandbyFunctionNames.GET_FUNCTION, AnfeIpcxsHotStandbyMappings.GET_FUNCTION_MAPPING_OPTIONS);

        // The set handler replaces the options of an existing entry in the backend's working
        // configuration.
        Ipcx.registerFunction(AnfeIpcxHotStandbyFunctionNames.SET_FUNCTION, 0, new AnfeIpcxsSetHotStandbyFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxHotStandbyFunctionNames.SET_FUNCTION, AnfeIpcxsHotStandbyMappings.SET_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxHotStandbyFunctionNames.ADD_FUNCTION, 0, new AnfeIpcxsAddHotStandbyFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxHotStandbyFunctionNames.ADD_FUNCTION, AnfeIpcxsHotStandbyMappings.ADD_FUNCTION_MAPPING_OPTIONS);

        // The remove handler rebuilds the hot standby table without the addressed entry.
        Ipcx.registerFunction(AnfeIpcxHotStandbyFunctionNames.REMOVE_FUNCTION, 0, new AnfeIpcxsRemoveHotStandbyFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxHotStandbyFunctionNames.REMOVE_FUNCTION, AnfeIpcxsHotStandbyMappings.REMOVE_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxHotStandbyFunctionNames.CREATE_CONDITIONS_FUNCTION, 0, new AnfeIpcxsCreateHotStandbyConditionsFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxHotStandbyFunctionNames.CREATE_CONDITIONS_FUNCTION, AnfeIpcxsHotStandbyMappings.CREATE_CONDITIONS_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxHotStandbyFunctionNames.GET_STATUS_FUNCTION, 0, new AnfeIpcxsGetHotStandbyStatusFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxHotStandbyFunctionNames.GET_STATUS_FUNCTION, AnfeIpcxsHotStandbyMappings.GET_STATUS_FUNCTION_MAPPING_OPTIONS);

        // The handover and recover handlers delegate to the web backend's request handle service
        // instead of editing the configuration themselves.
        Ipcx.registerFunction(AnfeIpcxHotStandbyFunctionNames.HANDOVER_FUNCTION, 0, new AnfeIpcxsHandoverHotStandbyFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxHotStandbyFunctionNames.HANDOVER_FUNCTION, AnfeIpcxsHotStandbyMappings.HANDOVER_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxHotStandbyFunctionNames.RECOVER_FUNCTION, 0, new AnfeIpcxsRecoverHotStandbyFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxHotStandbyFunctionNames.RECOVER_FUNCTION, AnfeIpcxsHotStandbyMappings.RECOVER_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxHotStandbyFunctionNames.ENABLE_MAIN_SYSTEM_FUNCTION, 0, new AnfeIpcxsEnableMainSystemHotStandbyFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxHotStandbyFunctionNames.ENABLE_MAIN_SYSTEM_FUNCTION, AnfeIpcxsHotStandbyMappings.ENABLE_MAIN_SYSTEM_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxHotStandbyFunctionNames.ENABLE_STANDBY_SYSTEM_FUNCTION, 0, new AnfeIpcxsEnableStandbySystemHotStandbyFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxHotStandbyFunctionNames.ENABLE_STANDBY_SYSTEM_FUNCTION, AnfeIpcxsHotStandbyMappings.ENABLE_STANDBY_SYSTEM_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * Deregisters all hot standby functions.
     */
    public static void _deregister() {
        // Mirrors _register name for name. Each name is dropped from Ipcx before it is dropped
        // from IpcxRest.
        Ipcx.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.GET_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.GET_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.SET_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.SET_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.ADD_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.ADD_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.REMOVE_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.REMOVE_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.CREATE_CONDITIONS_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.CREATE_CONDITIONS_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.GET_STATUS_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.GET_STATUS_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.HANDOVER_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.HANDOVER_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.RECOVER_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.RECOVER_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.ENABLE_MAIN_SYSTEM_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.ENABLE_MAIN_SYSTEM_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.ENABLE_STANDBY_SYSTEM_FUNCTION);
        // This is the last pair, so a function appended to _register must also be appended here.
        IpcxRest.deregisterFunction(AnfeIpcxHotStandbyFunctionNames.ENABLE_STANDBY_SYSTEM_FUNCTION);
    }
}
