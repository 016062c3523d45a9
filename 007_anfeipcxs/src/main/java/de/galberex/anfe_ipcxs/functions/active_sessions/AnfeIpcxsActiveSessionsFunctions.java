/*
 * Publishes the active-session get and count functions as Ipcx handlers and exposes each one as a
 * REST route through IpcxRest with its mapping options. _deregister removes the same four
 * registrations by function name, so the two methods must list the same names.
 */
package de.galberex.anfe_ipcxs.functions.active_sessions;

import de.galberex.anfe_ipcx.active_sessions.AnfeIpcxActiveSessionsFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.active_sessions.AnfeIpcxsActiveSessionsMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsActiveSessionsFunctions
{
    /**
     * Each function name is registered twice, once as an invokable Ipcx handler and once as a REST
     * route. Each call creates a new handler instance. The second argument differs between the two
     * functions, 1 for the get function and 0 for the counts function.
     */
    public static void _register()
    {
        Ipcx.registerFunction(
                AnfeIpcxActiveSessionsFunctionNames.FUNCTION_ANYNODE_GET,
                1,
                new AnfeIpcxsGetActiveSessionsFunc(),
                PbOptional.empty()
        );
        IpcxRest.registerFunction(
                AnfeIpcxActiveSessionsFunctionNames.FUNCTION_ANYNODE_GET,
                AnfeIpcxsActiveSessionsMappings.GET_FUNCTION_MAPPING_OPTIONS
        );

        Ipcx.registerFunction(
                AnfeIpcxActiveSessionsFunctionNames.FUNCTION_ANYNODE_GET_COUNTS,
                0,
                new AnfeIpcxsGetActiveSessionsCountFunc(),
                PbOptional.empty()
        );
        IpcxRest.registerFunction(
                AnfeIpcxActiveSessionsFunctionNames.FUNCTION_ANYNODE_GET_COUNTS,
                AnfeIpcxsActiveSessionsMappings.GET_COUNTS_FUNCTION_MAPPING_OPTIONS
        );
    }

    /**
     * Mirrors _register by removing both the Ipcx handler and the IpcxRest route for each name. A
     * name added to _register needs a matching pair of calls here.
     */
    public static void _deregister()
    {
        Ipcx.deregisterFunction(AnfeIpcxActiveSessionsFunctionNames.FUNCTION_ANYNODE_GET);
        IpcxRest.deregisterFunction(AnfeIpcxActiveSessionsFunctionNames.FUNCTION_ANYNODE_GET);

        Ipcx.deregisterFunction(AnfeIpcxActiveSessionsFunctionNames.FUNCTION_ANYNODE_GET_COUNTS);
        IpcxRest.deregisterFunction(AnfeIpcxActiveSessionsFunctionNames.FUNCTION_ANYNODE_GET_COUNTS);
    }
}
