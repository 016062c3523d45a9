/*
 * Wires the five user functions into the IPC layer and its REST bridge, and removes them again.
 * _register binds each function name to a new handler instance in Ipcx and to its REST mapping
 * options in IpcxRest. _deregister undoes both bindings by name. Both methods are static and keep
 * no state, so the two only pair up because each uses the same name constants.
 */
package de.galberex.anfe_ipcxs.functions.users;

import de.galberex.anfe_ipcx.users.AnfeIpcxUsersFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.users.AnfeIpcxsUsersMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsUsersFunctions {
    public static void _register() {
        // Each handler is registered with no closure, so the closure its invoke method receives is
        // empty. The REST mapping for the same name is registered right after it.
        Ipcx.registerFunction(AnfeIpcxUsersFunctionNames.GET_FUNCTION, 0, new AnfeIpcxsGetUsersFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxUsersFunctionNames.GET_FUNCTION, AnfeIpcxsUsersMappings.GET_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxUsersFunctionNames.GET_LDAP_AUTHORITIES_FUNCTION, 0, new AnfeIpcxsGetLdapAuthoritiesFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxUsersFunctionNames.GET_LDAP_AUTHORITIES_FUNCTION, AnfeIpcxsUsersMappings.GET_LDAP_AUTHORITIES_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxUsersFunctionNames.ADD_FUNCTION, 0, new AnfeIpcxsAddUserFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxUsersFunctionNames.ADD_FUNCTION, AnfeIpcxsUsersMappings.ADD_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxUsersFunctionNames.REMOVE_FUNCTION, 0, new AnfeIpcxsRemoveUserFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxUsersFunctionNames.REMOVE_FUNCTION, AnfeIpcxsUsersMappings.REMOVE_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxUsersFunctionNames.CHANGE_PASSWORD_FUNCTION, 0, new AnfeIpcxsUsersChangePasswordFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxUsersFunctionNames.CHANGE_PASSWORD_FUNCTION, AnfeIpcxsUsersMappings.CHANGE_PASSWORD_MAPPING_OPTIONS);
    }

    public static void _deregister() {
        // Removes each name from both Ipcx and IpcxRest, matching the five names and two
        // registries that _register uses.
        Ipcx.deregisterFunction(AnfeIpcxUsersFunctionNames.GET_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxUsersFunctionNames.GET_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxUsersFunctionNames.GET_LDAP_AUTHORITIES_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxUsersFunctionNames.GET_LDAP_AUTHORITIES_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxUsersFunctionNames.ADD_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxUsersFunctionNames.ADD_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxUsersFunctionNames.REMOVE_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxUsersFunctionNames.REMOVE_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxUsersFunctionNames.CHANGE_PASSWORD_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxUsersFunctionNames.CHANGE_PASSWORD_FUNCTION);
    }
}
