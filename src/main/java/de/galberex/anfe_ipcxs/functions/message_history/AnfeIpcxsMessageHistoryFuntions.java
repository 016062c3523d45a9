/*
 * Adds the message history handler to Ipcx and its REST mapping to IpcxRest under one function
 * name. _deregister removes both entries by that same name, so the two calls are meant to be used
 * as a pair.
 */
package de.galberex.anfe_ipcxs.functions.message_history;

import de.galberex.anfe_ipcx.message_history.AnfeIpcxMessageHistoryFuntionNames;
import de.galberex.anfe_ipcxs.rest_mapping.message_history.AnfeIpcxsMessageHistoryMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsMessageHistoryFuntions {

    public static void _register() {
        Ipcx.registerFunction(AnfeIpcxMessageHistoryFuntionNames.FUNCTION_ANYNODE_GET, 0, new AnfeIpcxsGetMessageHistoryFunc(), PbOptional.empty());

        IpcxRest.registerFunction(AnfeIpcxMessageHistoryFuntionNames.FUNCTION_ANYNODE_GET, AnfeIpcxsMessageHistoryMappings.GET_FUNCTION_MAPPING_OPTIONS);
    }

    public static void _deregister() {
        Ipcx.deregisterFunction(AnfeIpcxMessageHistoryFuntionNames.FUNCTION_ANYNODE_GET);

        IpcxRest.deregisterFunction(AnfeIpcxMessageHistoryFuntionNames.FUNCTION_ANYNODE_GET);
    }

}
