/*
 * Registers and deregisters three tracing functions, for getting options, setting options and
 * downloading traces. Each one is registered with the Ipcx dispatcher, which gets a new handler
 * instance, and with the REST layer, which gets its mapping constant, under the same function
 * name.
 */
package de.galberex.anfe_ipcxs.functions.tracing;

import de.galberex.anfe_ipcx.tracing.AnfeIpcxTracingFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.tracing.AnfeIpcxsTracingMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Registration of IPCXS tracing functions
 */
public class AnfeIpcxsTracingFunctions {

  /**
   * Each Ipcx registration is followed by the REST registration for the same name. The download
   * uses DOWNLOAD_TRACE_MAPPING, while the options functions use the *_FUNCTION_MAPPING_OPTIONS
   * constants.
   */
  public static void _register() {
    // get tracing options
    Ipcx.registerFunction(AnfeIpcxTracingFunctionNames.GET_OPTIONS_FUNCTION, 0, new AnfeIpcxsGetTracingOptionsFunc(),
        PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxTracingFunctionNames.GET_OPTIONS_FUNCTION,
        AnfeIpcxsTracingMappings.GET_OPTIONS_FUNCTION_MAPPING_OPTIONS);

    // set tracing options
    Ipcx.registerFunction(AnfeIpcxTracingFunctionNames.SET_OPTIONS_FUNCTION, 0, new AnfeIpcxsSetTracingOptionsFunc(),
        PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxTracingFunctionNames.SET_OPTIONS_FUNCTION,
        AnfeIpcxsTracingMappings.SET_OPTIONS_FUNCTION_MAPPING_OPTIONS);

    // get trace
    Ipcx.registerFunction(AnfeIpcxTracingFunctionNames.DOWNLOAD_FUNCTION, 0, new AnfeIpcxsGetTraceFunc(),
        PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxTracingFunctionNames.DOWNLOAD_FUNCTION,
        AnfeIpcxsTracingMappings.DOWNLOAD_TRACE_MAPPING);
  }

  /**
   * Deregistration uses the same three names in the same order as registration and removes both
   * the Ipcx and the REST entry for each.
   */
  public static void _deregister() {
    // get trace options
    Ipcx.deregisterFunction(AnfeIpcxTracingFunctionNames.GET_OPTIONS_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxTracingFunctionNames.GET_OPTIONS_FUNCTION);

    // set trace options
    Ipcx.deregisterFunction(AnfeIpcxTracingFunctionNames.SET_OPTIONS_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxTracingFunctionNames.SET_OPTIONS_FUNCTION);

    // download trace
    Ipcx.deregisterFunction(AnfeIpcxTracingFunctionNames.DOWNLOAD_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxTracingFunctionNames.DOWNLOAD_FUNCTION);
  }

}
