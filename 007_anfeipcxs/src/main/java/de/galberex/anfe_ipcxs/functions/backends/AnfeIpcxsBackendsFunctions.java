/*
 * Makes three backend functions, get, get_name and set_name, available through two registries. For
 * each one, _register first registers the name with Ipcx together with a newly constructed handler
 * object, then registers the same name with IpcxRest using the matching options from
 * AnfeIpcxsBackendsMappings. _deregister walks the same three names in the same order and removes
 * each from Ipcx and then IpcxRest, so the two methods form a pair around the lifetime of these
 * functions.
 */
package de.galberex.anfe_ipcxs.functions.backends;

import de.galberex.anfe_ipcx.backends.AnfeIpcxBackendsFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.backends.AnfeIpcxsBackendsMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Register functions for IPCX backends.
 */
public class AnfeIpcxsBackendsFunctions {

    public static void _register() {
        // get
        Ipcx.registerFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_GET, 0, new AnfeIpcxsGetBackendsFunc(), PbOptional.empty());
        // The IpcxRest entry reuses the Ipcx name constant, and using that same constant in both
        // calls is the only thing that pairs the mapping options with the handler.
        IpcxRest.registerFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_GET, AnfeIpcxsBackendsMappings.GET_FUNCTION_MAPPING_OPTIONS);

        // get_name
        Ipcx.registerFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_GET_NAME, 0, new AnfeIpcxsGetBackendNameFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_GET_NAME, AnfeIpcxsBackendsMappings.GET_NAME_FUNCTION_MAPPING_OPTIONS);

        // set_name
        Ipcx.registerFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_SET_NAME, 0, new AnfeIpcxsSetBackendNameFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_SET_NAME, AnfeIpcxsBackendsMappings.SET_NAME_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * A function added to _register needs a matching pair of calls here, or this method will not
     * remove it.
     */
    public static void _deregister() {
        // get
        Ipcx.deregisterFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_GET);
        IpcxRest.deregisterFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_GET);

        // get_name
        Ipcx.deregisterFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_GET_NAME);
        IpcxRest.deregisterFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_GET_NAME);

        // set_name
        Ipcx.deregisterFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_SET_NAME);
        IpcxRest.deregisterFunction(AnfeIpcxBackendsFunctionNames.FUNCTION_ANYNODE_SET_NAME);
    }

}
