/*
 * Binds the version query handler to its IPC function name and to the matching REST mapping, and
 * removes both bindings again.
 */
package de.galberex.anfe_ipcxs.functions.version;

import de.galberex.anfe_ipcx.version.AnfeIpcxVersionFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.version.AnfeIpcxsVersionMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsVersionFunctions {

  //------------------------------------------------------------------------------------------------------------------
  // Public methods
  //------------------------------------------------------------------------------------------------------------------

  public static void _register() {
    // A single handler instance serves every call; the closure is left empty since the handler's
    // invoke does not use it.
    Ipcx.registerFunction(AnfeIpcxVersionFunctionNames.FUNCTION,
                          0,
                          new AnfeIpcxsGetVersionFunc(),
                          PbOptional.empty());

    IpcxRest.registerFunction(AnfeIpcxVersionFunctionNames.FUNCTION,
                              AnfeIpcxsVersionMappings.GET_FUNCTION_MAPPING_OPTIONS);
  }

  public static void _deregister() {
    Ipcx.deregisterFunction(AnfeIpcxVersionFunctionNames.FUNCTION);
    // Both registries are keyed by the same function name, so deregistration needs only that name.
    IpcxRest.deregisterFunction(AnfeIpcxVersionFunctionNames.FUNCTION);
  }

} // AnfeIpcxsVersionFunctions
