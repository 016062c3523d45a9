package de.galberex.anfe_ipcxs.functions.request_router;

import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.request_router.AnfeIpcxsRequestRouterMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Wires the four request router functions into Ipcx together with their REST mappings.
 */
public class AnfeIpcxsRequestRouterFunctions {
    /**
     * Each function is registered in Ipcx and then given its REST mapping under the same function
     * name.
     */
    public static void _register() {
        // register Ipcx func
        Ipcx.registerFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_GET, 0, new AnfeIpcxsGetRequestRouterFunc(), PbOptional.empty());
        // register Ipcx REST mapping
        IpcxRest.registerFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_GET, AnfeIpcxsRequestRouterMappings.GET_FUNCTION_MAPPING_OPTIONS);

        // register Ipcx func
        Ipcx.registerFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_REMOVE, 0, new AnfeIpcxsRemoveRequestRouterFunc(), PbOptional.empty());
        // register Ipcx REST mapping
        IpcxRest.registerFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_REMOVE, AnfeIpcxsRequestRouterMappings.REMOVE_FUNCTION_MAPPING_OPTIONS);

        // register Ipcx func
        Ipcx.registerFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_SET, 0, new AnfeIpcxsSetRequestRouterFunc(), PbOptional.empty());
        // register Ipcx REST mapping
        IpcxRest.registerFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_SET, AnfeIpcxsRequestRouterMappings.SET_FUNCTION_MAPPING_OPTIONS);

        // register Ipcx func
        Ipcx.registerFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_ADD, 0, new AnfeIpcxsAddRequestRouterFunc(), PbOptional.empty());
        // register Ipcx REST mapping
        IpcxRest.registerFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_ADD, AnfeIpcxsRequestRouterMappings.ADD_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * Removes the same four names from Ipcx and from REST. The set of names here must match what
     * _register adds, or an entry is left registered.
     */
    public static void _deregister() {
        // deregister Ipcx func
        Ipcx.deregisterFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_GET);
        // deregister Ipcx REST mapping
        IpcxRest.deregisterFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_GET);

        // deregister Ipcx func
        Ipcx.deregisterFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_REMOVE);
        // deregister Ipcx REST mapping
        IpcxRest.deregisterFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_REMOVE);

        // deregister Ipcx func
        Ipcx.deregisterFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_SET);
        // deregister Ipcx REST mapping
        IpcxRest.deregisterFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_SET);

        // deregister Ipcx func
        Ipcx.deregisterFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_ADD);
        // deregister Ipcx REST mapping
        IpcxRest.deregisterFunction(AnfeIpcxRequestRouterFunctionNames.FUNCTION_ANYNODE_ADD);
    }
}
