/*
 * Registers and removes the six configuration functions: get, set, commit, revert, clean and get
 * status. Each function name is registered twice. First it goes into the IPCx function table with
 * a new handler instance, a 0 argument and an empty closure. Then it is registered with IpcxRest
 * using the matching mapping options from AnfeIpcxsConfigurationMappings. _deregister removes
 * every name from both registries, so the two methods must be kept in step whenever a function is
 * added or removed.
 */
package de.galberex.anfe_ipcxs.functions.configuration;

import de.galberex.anfe_ipcx.configuration.AnfeIpcxConfigurationFuntionNames;
import de.galberex.anfe_ipcxs.rest_mapping.configuration.AnfeIpcxsConfigurationMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Configuration IPCx functions.
 */
public class AnfeIpcxsConfigurationFuntions {

    /** Registers all (ANFE-specific) functions. */
    public static void _register()
    {
        // Get serves the configuration download built by AnfeIpcxsGetConfigurationFunc, using the
        // requested or generated filename.
        Ipcx.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET,
            0,
            new AnfeIpcxsGetConfigurationFunc(),
            PbOptional.empty());
        // Each REST mapping is registered right after its IPCx handler, and the two are paired
        // only by the shared function name.
        IpcxRest.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET,
            AnfeIpcxsConfigurationMappings.GET_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_SET,
            0,
            new AnfeIpcxsSetConfigurationFunc(),
            PbOptional.empty());
        IpcxRest.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_SET,
            AnfeIpcxsConfigurationMappings.SET_FUNCTION_MAPPING_OPTIONS);

        // Commit is refused while the working copy has commit protection active.
        Ipcx.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_COMMIT,
            0,
            new AnfeIpcxsCommitConfigurationFunc(),
            PbOptional.empty());
        IpcxRest.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_COMMIT,
            AnfeIpcxsConfigurationMappings.COMMIT_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_REVERT,
            0,
            new AnfeIpcxsRevertConfigurationFunc(),
            PbOptional.empty());
        IpcxRest.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_REVERT,
            AnfeIpcxsConfigurationMappings.REVERT_FUNCTION_MAPPING_OPTIONS);

        // Clean requires configuration write permission, the same as commit.
        Ipcx.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_CLEAN,
            0,
            new AnfeIpcxsCleanConfigurationFunc(),
            PbOptional.empty());
        IpcxRest.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_CLEAN,
            AnfeIpcxsConfigurationMappings.CLEAN_FUNCTION_MAPPING_OPTIONS);

        // Get status has its own mapping options, separate from the plain get mapping, though both
        // share the same registration pattern.
        Ipcx.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET_STATUS,
            0,
            new AnfeIpcxsGetConfigurationStatusFunc(),
            PbOptional.empty());
        IpcxRest.registerFunction(
            AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET_STATUS,
            AnfeIpcxsConfigurationMappings.GET_STATUS_FUNCTION_MAPPING_OPTIONS);
    }

    /** De-registers all (ANFE-specific) functions. */
    public static void _deregister()
    {
        // Each name is removed from Ipcx and then from IpcxRest, following the order in which the
        // functions were registered.
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET);
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_SET);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_SET);
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_COMMIT);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_COMMIT);
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_REVERT);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_REVERT);
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_CLEAN);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_CLEAN);
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET_STATUS);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET_STATUS);
    }
}
