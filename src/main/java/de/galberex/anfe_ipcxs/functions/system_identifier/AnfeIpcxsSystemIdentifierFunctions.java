/*
 * Adds and removes the system identifier function under one shared name, both on the Ipcx
 * dispatcher and on the REST layer.
 */
package de.galberex.anfe_ipcxs.functions.system_identifier;

import de.galberex.anfe_ipcx.system_identifier.AnfeIpcxSystemIdentifierFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.system_identifier.AnfeIpcxsSystemIdentifierMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsSystemIdentifierFunctions {


  /**
   * Both registrations use the same function name, so the REST mapping and the Ipcx handler stay
   * paired. Each call creates a new handler instance.
   */
  public static void _register() {
    // register the get function as IPCX and REST function
    Ipcx.registerFunction(AnfeIpcxSystemIdentifierFunctionNames.FUNCTION, 0, new AnfeIpcxsGetSystemIdentifierFunc(),
        PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxSystemIdentifierFunctionNames.FUNCTION,
        AnfeIpcxsSystemIdentifierMappings.GET_FUNCTION_MAPPING_OPTIONS);
  }

  /**
   * Removes both registrations by that name, mirroring the order in which register added them.
   */
  public static void _deregister() {
    // deregister the functions
    Ipcx.deregisterFunction(AnfeIpcxSystemIdentifierFunctionNames.FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxSystemIdentifierFunctionNames.FUNCTION);
  }
}
