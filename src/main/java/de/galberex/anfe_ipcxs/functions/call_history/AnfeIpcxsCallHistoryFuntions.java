/*
 * Registers and removes the call history get function in two registries: the IPCx function table,
 * with a new AnfeIpcxsGetCallHistoryFunc handler, and the REST layer, with the call history GET
 * mapping options. Both entries use the same function name, so _deregister removes that name from
 * both.
 */
package de.galberex.anfe_ipcxs.functions.call_history;

import de.galberex.anfe_ipcx.call_history.AnfeIpcxCallHistoryFuntionNames;
import de.galberex.anfe_ipcxs.rest_mapping.call_history.AnfeIpcxsCallHistoryMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Call history IPCx functions.
 */
public class AnfeIpcxsCallHistoryFuntions {

    /** Registers all (ANFE-specific) functions. */
    public static void _register()
    {
        // The IPCx handler is registered first, with a 0 argument and an empty closure, and the
        // REST mapping for the same name follows.
        Ipcx.registerFunction(
                AnfeIpcxCallHistoryFuntionNames.FUNCTION_ANYNODE_GET,
                0,
                new AnfeIpcxsGetCallHistoryFunc(),
                PbOptional.empty());
        IpcxRest.registerFunction(
                AnfeIpcxCallHistoryFuntionNames.FUNCTION_ANYNODE_GET,
                AnfeIpcxsCallHistoryMappings.GET_FUNCTION_MAPPING_OPTIONS);
    }

    /** De-registers all (ANFE-specific) functions. */
    public static void _deregister()
    {
        // Removal order matches registration order: the IPCx function first, then the REST
        // mapping.
        Ipcx.deregisterFunction(AnfeIpcxCallHistoryFuntionNames.FUNCTION_ANYNODE_GET);
        IpcxRest.deregisterFunction(AnfeIpcxCallHistoryFuntionNames.FUNCTION_ANYNODE_GET);
    }
}
