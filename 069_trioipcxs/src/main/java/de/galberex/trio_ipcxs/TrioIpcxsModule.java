package de.galberex.trio_ipcxs;

import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx.IpcxInvokeCoroutine;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.trio_ipcx.TrioIpcxFunctions;
import de.galberex.trio_ipcxs.jna.TrioIpcxsJnaLibrary;
import de.galberex.trio_ipcxs.std.TrioIpcxsStdLiveTraceRedirector;
import de.galberex.trio_ipcxs.std.TrioIpcxsStdLiveTraceRedirectorDefaultFactory;

public final
class TrioIpcxsModule extends PbRuntimeModule {

  public static final TrioIpcxsModule INSTANCE = new TrioIpcxsModule();

  public static
  PbJnaModule module() {
    return PbJnaModule.wrap(TrioIpcxsJnaLibrary.j_trio_ipcxsModule());
  }

  private
  TrioIpcxsModule() {}

  /**
   * Order matters: the native library starts first and the redirector factory second, and only
   * then are the IPC and REST functions registered. shutdownImpl undoes these steps in reverse.
   */
  @Override
  protected
  boolean startupImpl() {
    TrioIpcxsJnaLibrary._startup();

    TrioIpcxsStdLiveTraceRedirectorDefaultFactory._startup();

    // The trace file download is served as a coroutine created per request by a factory.
    Ipcx.registerFunction(
        TrioIpcxFunctions.TRACE_GET_FILE_FUNCTION,
        TrioIpcxFunctions.TRACE_GET_FILE_VERSION,
        (IpcxInvokeCoroutine.Factory) (task, request, closure) ->
            TrioIpcxsTraceGetFileCoroutine.newInstance(task, request, closure),
        PbOptional.empty()
    );

    // Exposes the trace file function over HTTP using the mapping defined in
    // TrioIpcxsRestMappings.
    IpcxRest.registerFunction(
        TrioIpcxFunctions.TRACE_GET_FILE_FUNCTION,
        TrioIpcxsRestMappings.TRACE_GET_FILE_MAPPING_OPTIONS
    );

    // One stateless function instance serves every live-trace start request.
    Ipcx.registerFunction(
        TrioIpcxFunctions.LIVE_TRACE_START_FUNCTION,
        TrioIpcxFunctions.LIVE_TRACE_START_MAX_VERSION,
        new TrioIpcxsLiveTraceStartFunc(),
        PbOptional.empty()
    );

    // Exposes the live-trace start function as a WebSocket endpoint at the path the redirector
    // points to.
    IpcxRest.registerFunction(
        TrioIpcxFunctions.LIVE_TRACE_START_FUNCTION,
        TrioIpcxsRestMappings.LIVE_TRACE_START_MAPPING_OPTIONS
    );

    return true;
  }

  @Override
  protected
  void haltImpl() {
    // Halt only stops the standard redirector; deregistration waits until shutdown.
    TrioIpcxsStdLiveTraceRedirector.instance._halt();
  }

  @Override
  protected
  void shutdownImpl() {
    Ipcx.deregisterFunction(TrioIpcxFunctions.TRACE_GET_FILE_FUNCTION);
    IpcxRest.deregisterFunction(TrioIpcxFunctions.TRACE_GET_FILE_FUNCTION);

    Ipcx.deregisterFunction(TrioIpcxFunctions.LIVE_TRACE_START_FUNCTION);
    IpcxRest.deregisterFunction(TrioIpcxFunctions.LIVE_TRACE_START_FUNCTION);

    TrioIpcxsStdLiveTraceRedirectorDefaultFactory._shutdown();

    TrioIpcxsJnaLibrary._shutdown();
  }

}
