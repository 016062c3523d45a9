/*
 * Registers and deregisters the three role functions (get, add and remove). Each function name is
 * bound both to its ipcx handler and to its REST mapping options, and deregistration removes both
 * bindings for the same names.
 */
package de.galberex.anfe_ipcxs.functions.roles;

import de.galberex.anfe_ipcx.roles.AnfeIpcxRolesFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.roles.AnfeIpcxsRolesMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsRolesFunctions {
    /**
     * Each handler is registered with an empty closure, which the handlers' invoke methods do not
     * use.
     */
    public static void _register() {
        Ipcx.registerFunction(AnfeIpcxRolesFunctionNames.GET_FUNCTION, 0, new AnfeIpcxsGetRolesFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxRolesFunctionNames.GET_FUNCTION, AnfeIpcxsRolesMappings.GET_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxRolesFunctionNames.ADD_FUNCTION, 0, new AnfeIpcxsAddRoleFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxRolesFunctionNames.ADD_FUNCTION, AnfeIpcxsRolesMappings.ADD_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxRolesFunctionNames.REMOVE_FUNCTION, 0, new AnfeIpcxsRemoveRoleFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxRolesFunctionNames.REMOVE_FUNCTION, AnfeIpcxsRolesMappings.REMOVE_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * Undoes _register for the same function names, removing each ipcx binding before its REST
     * binding.
     */
    public static void _deregister() {
        Ipcx.deregisterFunction(AnfeIpcxRolesFunctionNames.GET_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxRolesFunctionNames.GET_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxRolesFunctionNames.ADD_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxRolesFunctionNames.ADD_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxRolesFunctionNames.REMOVE_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxRolesFunctionNames.REMOVE_FUNCTION);
    }
}
