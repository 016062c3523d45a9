/*
 * Exposes six configuration functions, get, set, commit, revert, clean and get_status, through
 * Ipcx and IpcxRest. _register binds each name constant from AnfeIpcxConfigurationFuntionNames to
 * a newly constructed handler in Ipcx, then to the options of the same name from
 * AnfeIpcxsConfigurationMappings in IpcxRest. _deregister removes those six names from both
 * registries in the same sequence. The class holds no fields of its own, so all bookkeeping lives
 * in Ipcx and IpcxRest.
 */
package de.galberex.anfe_ipcxs.functions.configuration;

import de.galberex.anfe_ipcx.configuration.AnfeIpcxConfigurationFuntionNames;
import de.galberex.anfe_ipcxs.rest_mapping.configuration.AnfeIpcxsConfigurationMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * IPCX server side function for configuration.
 */
public class AnfeIpcxsConfigurationFunctions {

    /**
     * Every Ipcx call passes 0 and an empty PbOptional, the same for all six functions, so only
     * the name and the handler class vary between entries.
     */
    public static void _register() {
        // get
        Ipcx.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET, 0, new AnfeIpcxsGetConfigurationFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET, AnfeIpcxsConfigurationMappings.GET_FUNCTION_MAPPING_OPTIONS);

        // set
        Ipcx.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_SET, 0, new AnfeIpcxsSetConfigurationFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_SET, AnfeIpcxsConfigurationMappings.SET_FUNCTION_MAPPING_OPTIONS);

        // commit
        Ipcx.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_COMMIT, 0, new AnfeIpcxsCommitConfigurationFunc(), PbOptional.empty());
        // Commit, revert and clean each get their own handler type and mapping options, and each
        // registration constructs its own handler object rather than sharing one.
        IpcxRest.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_COMMIT, AnfeIpcxsConfigurationMappings.COMMIT_FUNCTION_MAPPING_OPTIONS);

        // revert
        Ipcx.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_REVERT, 0, new AnfeIpcxsRevertConfigurationFunc(), PbOptional.empty());
        // The steps run one after another, so if any call throws, the names registered above it
        // stay registered and the ones below it are never added.
        IpcxRest.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_REVERT, AnfeIpcxsConfigurationMappings.REVERT_FUNCTION_MAPPING_OPTIONS);

        // clean
        Ipcx.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_CLEAN, 0, new AnfeIpcxsCleanConfigurationFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_CLEAN, AnfeIpcxsConfigurationMappings.CLEAN_FUNCTION_MAPPING_OPTIONS);

        // get_status
        Ipcx.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET_STATUS, 0, new AnfeIpcxsGetConfigurationStatusFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET_STATUS, AnfeIpcxsConfigurationMappings.GET_STATUS_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * This lists the same six names as _register, so a function added there or removed from there
     * must be changed here too, or this method will miss it.
     */
    public static void _deregister() {
        // get
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET);

        // set
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_SET);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_SET);

        // commit
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_COMMIT);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_COMMIT);

        // revert
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_REVERT);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_REVERT);

        // clean
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_CLEAN);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_CLEAN);

        // get_status
        Ipcx.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET_STATUS);
        IpcxRest.deregisterFunction(AnfeIpcxConfigurationFuntionNames.FUNCTION_ANYNODE_GET_STATUS);
    }

}
