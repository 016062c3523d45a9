/*
 * Registers one message history function under the same name with both the Ipcx function registry
 * and the IpcxRest layer, and removes it from both again.
 */
package de.galberex.anfe_ipcxs.functions.message_history;

import de.galberex.anfe_ipcx.message_history.AnfeIpcxMessageHistoryFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.message_history.AnfeIpcxsMessageHistoryMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsMessageHistoryFunctions
{
    public static void _register()
    {
        // The REST registration below uses the same name as this Ipcx registration, so the two
        // stay paired.
        Ipcx.registerFunction(AnfeIpcxMessageHistoryFunctionNames.FUNCTION_ANYNODE_GET, 0, new AnfeIpcxsGetMessageHistoryFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxMessageHistoryFunctionNames.FUNCTION_ANYNODE_GET, AnfeIpcxsMessageHistoryMappings.GET_FUNCTION_MAPPING_OPTIONS);
    }

    public static void _deregister()
    {
        // Removes the entry from both registries, in the same order that _register adds them.
        Ipcx.deregisterFunction(AnfeIpcxMessageHistoryFunctionNames.FUNCTION_ANYNODE_GET);
        IpcxRest.deregisterFunction(AnfeIpcxMessageHistoryFunctionNames.FUNCTION_ANYNODE_GET);
    }

}
