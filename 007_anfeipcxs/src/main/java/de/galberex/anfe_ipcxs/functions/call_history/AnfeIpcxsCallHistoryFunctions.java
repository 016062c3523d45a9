/*
 * Registers one call-history get function with Ipcx, using a new AnfeIpcxsGetCallHistoryFunc as
 * its handler, and with IpcxRest, using options from AnfeIpcxsCallHistoryMappings; _deregister
 * undoes both by name.
 */
package de.galberex.anfe_ipcxs.functions.call_history;

import de.galberex.anfe_ipcx.call_history.AnfeIpcxCallHistoryFuntionNames;
import de.galberex.anfe_ipcxs.rest_mapping.call_history.AnfeIpcxsCallHistoryMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsCallHistoryFunctions {

    public static void _register() {
        // get call history
        Ipcx.registerFunction(AnfeIpcxCallHistoryFuntionNames.FUNCTION_ANYNODE_GET, 0, new AnfeIpcxsGetCallHistoryFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxCallHistoryFuntionNames.FUNCTION_ANYNODE_GET, AnfeIpcxsCallHistoryMappings.GET_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * Ipcx is cleared first and IpcxRest second, following the order used in _register rather than
     * reversing it.
     */
    public static void _deregister() {
        // get call history
        Ipcx.deregisterFunction(AnfeIpcxCallHistoryFuntionNames.FUNCTION_ANYNODE_GET);
        IpcxRest.deregisterFunction(AnfeIpcxCallHistoryFuntionNames.FUNCTION_ANYNODE_GET);
    }

}
