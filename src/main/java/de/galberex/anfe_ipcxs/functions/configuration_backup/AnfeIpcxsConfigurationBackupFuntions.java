/*
 * Registers and deregisters the configuration backup download function under one function name, in
 * both the IPCX function registry and the IPCX REST layer. _register binds the name to a new
 * AnfeIpcxsGetConfigurationBackupFunc with an empty closure and then attaches the REST mapping
 * options. _deregister removes the same name from both.
 */
package de.galberex.anfe_ipcxs.functions.configuration_backup;

import de.galberex.anfe_ipcx.configuration_backup.AnfeIpcxConfigurationBackupFuntionNames;
import de.galberex.anfe_ipcxs.rest_mapping.configuration_backup.AnfeIpcxsConfigurationBackupMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

//// ====================================================================================================================
/// Registration functions of IPCX web socket interface for configuration download.
//
public class AnfeIpcxsConfigurationBackupFuntions
{
//// ------------------------------------------------------------------------------------------------------------------
  public static void _register()
  {
    // Register configuration backup function.
    Ipcx.registerFunction(AnfeIpcxConfigurationBackupFuntionNames.FUNCTION_ANYNODE_GET, 0, new AnfeIpcxsGetConfigurationBackupFunc(), PbOptional.empty());
    // Uses the same function name, so the REST mapping refers to the function registered on the
    // line above.
    IpcxRest.registerFunction(AnfeIpcxConfigurationBackupFuntionNames.FUNCTION_ANYNODE_GET, AnfeIpcxsConfigurationBackupMappings.GET_FUNCTION_MAPPING_OPTIONS);
  }


//// ------------------------------------------------------------------------------------------------------------------
  public static void _deregister()
  {
    // Deregister configuration backup function.
    Ipcx.deregisterFunction(AnfeIpcxConfigurationBackupFuntionNames.FUNCTION_ANYNODE_GET);
    // Removes the REST entry as well, so both registries match what _register added.
    IpcxRest.deregisterFunction(AnfeIpcxConfigurationBackupFuntionNames.FUNCTION_ANYNODE_GET);
  }
}
