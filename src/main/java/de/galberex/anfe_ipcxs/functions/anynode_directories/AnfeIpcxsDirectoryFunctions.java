/*
 * Registers and deregisters the directory-related IPC functions. _register registers each of five
 * function names twice. First it registers the name with Ipcx, bound to a new handler instance and
 * an empty closure. Then it registers the name with IpcxRest, bound to the matching mapping
 * options from AnfeIpcxsDirectoriesMappings. _deregister removes both registrations for the same
 * five names.
 */
package de.galberex.anfe_ipcxs.functions.anynode_directories;

import de.galberex.anfe_ipcx.directories.AnfeIpcxDirectoryFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.directories.AnfeIpcxsDirectoriesMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Holds no state; both methods are static and only talk to the Ipcx and IpcxRest registries.
 */
public class AnfeIpcxsDirectoryFunctions {

    /**
     * For each function, the Ipcx registration comes first and the REST mapping under the same
     * name second, so the function is reachable both directly and through the REST layer.
     */
    public static void _register() {
        // Get directories.
        Ipcx.registerFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_GET_DIRECTORY, 0, new AnfeIpcxsGetDirectoryFunc(), PbOptional.empty());
        // The mapping options are chosen per function; when adding a new function, give it its own
        // entry in AnfeIpcxsDirectoriesMappings and register it here under the same name.
        IpcxRest.registerFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_GET_DIRECTORY, AnfeIpcxsDirectoriesMappings.GET_FUNCTION_MAPPING_OPTIONS);

        // Remove a directory.
        Ipcx.registerFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_REMOVE_DIRECTORY, 0, new AnfeIpcxsRemoveDirectoryFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_REMOVE_DIRECTORY, AnfeIpcxsDirectoriesMappings.REMOVE_FUNCTION_MAPPING_OPTIONS);

        // Static user
        Ipcx.registerFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_ADD_STATIC_USER_DIRECTORY, 0, new AnfeIpcxsAddStaticUserDirectoryFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_ADD_STATIC_USER_DIRECTORY, AnfeIpcxsDirectoriesMappings.ADD_STATIC_USER_DIRECTORY_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_SET_STATIC_USER_DIRECTORY, 0, new AnfeIpcxsSetStaticUserDirectoryFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_SET_STATIC_USER_DIRECTORY, AnfeIpcxsDirectoriesMappings.SET_STATIC_USER_DIRECTORY_FUNCTION_MAPPING_OPTIONS);

        // AAD directory
        Ipcx.registerFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_SET_AAD_CLIENT_SECRET, 0, new AnfeIpcxsSetAadClientSecretFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_SET_AAD_CLIENT_SECRET, AnfeIpcxsDirectoriesMappings.SET_AAD_OAUTH_CLIENT_SECRET_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * Must list the same names as _register; a name added there but not here stays registered with
     * both Ipcx and IpcxRest after deregistration.
     */
    public static void _deregister() {
        // Get directories.
        Ipcx.deregisterFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_GET_DIRECTORY);
        IpcxRest.deregisterFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_GET_DIRECTORY);

        // Remove a directory.
        Ipcx.deregisterFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_REMOVE_DIRECTORY);
        IpcxRest.deregisterFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_REMOVE_DIRECTORY);


        // Static user
        Ipcx.deregisterFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_ADD_STATIC_USER_DIRECTORY);
        // Like every entry here, the Ipcx and IpcxRest removals come in pairs, matching the pairs
        // in _register.
        IpcxRest.deregisterFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_ADD_STATIC_USER_DIRECTORY);

        Ipcx.deregisterFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_SET_STATIC_USER_DIRECTORY);
        IpcxRest.deregisterFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_SET_STATIC_USER_DIRECTORY);

        // AAD

        Ipcx.deregisterFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_SET_AAD_CLIENT_SECRET);
        IpcxRest.deregisterFunction(AnfeIpcxDirectoryFunctionNames.FUNCTION_ANYNODE_SET_AAD_CLIENT_SECRET);

    }
}
