/*
 * Adds and removes the system resources function under one shared name, both on the Ipcx
 * dispatcher and on the REST layer.
 */
package de.galberex.anfe_ipcxs.functions.system_resources;

import de.galberex.anfe_ipcx.system_resources.AnfeIpcxSystemResourcesFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.system_resources.AnfeIpcxsSystemResourcesMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsSystemResourcesFunctions {

  /**
   * Pairs the Ipcx handler with its REST mapping under the same name. Each call creates a new
   * handler instance.
   */
  public static void _register() {
    // register the get function as IPCX and REST function
    Ipcx.registerFunction(AnfeIpcxSystemResourcesFunctionNames.FUNCTION, 0, new AnfeIpcxsGetSystemResourcesFunc(),
        PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxSystemResourcesFunctionNames.FUNCTION,
        AnfeIpcxsSystemResourcesMappings.GET_FUNCTION_MAPPING_OPTIONS);

  }

  /**
   * Removes both registrations by name, matching what register added.
   */
  public static void _deregister() {
    // deregister the functions
    Ipcx.deregisterFunction(AnfeIpcxSystemResourcesFunctionNames.FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxSystemResourcesFunctionNames.FUNCTION);
  }
}
