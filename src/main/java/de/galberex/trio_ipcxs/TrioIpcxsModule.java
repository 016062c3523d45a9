/*
 * Runtime module for live trace and trace-file access over IPC and REST. It declares its
 * dependencies and keeps its generic startup, halt and shutdown function lists empty, doing its
 * work in the Impl overrides instead. Startup starts the native library first, then the default
 * redirector factory, then registers two functions with both IPC and REST. Halt stops the standard
 * redirector. Shutdown deregisters the functions, stops the factory, and stops the native library
 * last, in reverse of startup.
 */
package de.galberex.trio_ipcxs;

import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx.IpcxInvokeCoroutine;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx_rest.IpcxRestModule;
import de.galberex.trio_ipcx.TrioIpcxModule;
import de.galberex.trio_ipcx.TrioIpcxFunctions;
import de.galberex.trio_ipcxs.jna.TrioIpcxsJnaLibrary;
import de.galberex.trio_ipcxs.std.TrioIpcxsStdLiveTraceRedirector;
import de.galberex.trio_ipcxs.std.TrioIpcxsStdLiveTraceRedirectorDefaultFactory;

public final
class TrioIpcxsModule extends PbRuntimeModule {

  public static final TrioIpcxsModule INSTANCE = new TrioIpcxsModule();

  /**
   * These modules are declared as dependencies because startupImpl calls into their registries,
   * such as Ipcx and IpcxRest.
   */
  private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
    PbModule.INSTANCE,
    TaskModule.INSTANCE,
    TraceModule.INSTANCE,
    IpcxModule.INSTANCE,
    IpcxRestModule.INSTANCE,
    TrioIpcxModule.INSTANCE);

  /**
   * The lists are empty because every step is done directly in startupImpl, haltImpl and
   * shutdownImpl.
   */
  private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
  private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
  private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
  private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

  @Override
  public ImmutableSet<PbRuntimeModule> getDependencies() {
    return DEPENDENCIES;
  }

  @Override
  protected ImmutableList<StartupFunction> getStartupFunctions() {
    return STARTUP_FUNCTIONS;
  }

  @Override
  protected ImmutableList<HaltFunction> getHaltFunctions() {
    return HALT_FUNCTIONS;
  }

  @Override
  protected ImmutableList<ShutdownFunction> getShutdownFunctions() {
    return SHUTDOWN_FUNCTIONS;
  }

  @Override
  protected ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions() {
    return SHUTDOWN_WAIT_FUNCTIONS;
  }

  public static
  PbJnaModule module() {
    // This wraps the native module handle so it can be treated as a Java runtime module.
    return PbJnaModule.wrap(TrioIpcxsJnaLibrary.j_trio_ipcxsModule());
  }

  private
  TrioIpcxsModule() {}

  @Override
  protected
  void startupImpl() {
    TrioIpcxsJnaLibrary._startup();

    TrioIpcxsStdLiveTraceRedirectorDefaultFactory._startup();

    // The trace-file function is registered as a coroutine factory, so each request gets its own
    // coroutine, and it has no closure.
    Ipcx.registerFunction(
        TrioIpcxFunctions.TRACE_GET_FILE_FUNCTION,
        TrioIpcxFunctions.TRACE_GET_FILE_VERSION,
        (IpcxInvokeCoroutine.Factory) (task, request, closure) ->
            TrioIpcxsTraceGetFileCoroutine.newInstance(task, request, closure),
        PbOptional.empty()
    );

    // The REST layer exposes the same function over HTTP according to
    // TRACE_GET_FILE_MAPPING_OPTIONS.
    IpcxRest.registerFunction(
        TrioIpcxFunctions.TRACE_GET_FILE_FUNCTION,
        TrioIpcxsRestMappings.TRACE_GET_FILE_MAPPING_OPTIONS
    );

    // A single instance of the start function serves every live-trace start request, and the
    // function keeps no state of its own.
    Ipcx.registerFunction(
        TrioIpcxFunctions.LIVE_TRACE_START_FUNCTION,
        TrioIpcxFunctions.LIVE_TRACE_START_MAX_VERSION,
        new TrioIpcxsLiveTraceStartFunc(),
        PbOptional.empty()
    );

    // The WebSocket mapping here is the endpoint that the redirector's Location header points to.
    IpcxRest.registerFunction(
        TrioIpcxFunctions.LIVE_TRACE_START_FUNCTION,
        TrioIpcxsRestMappings.LIVE_TRACE_START_MAPPING_OPTIONS
    );
  }

  @Override
  protected
  void haltImpl() {
    TrioIpcxsStdLiveTraceRedirector.instance._halt();
  }

  @Override
  protected
  void shutdownImpl() {
    // Each function is removed from both the IPC and the REST registry, matching its registration
    // in startupImpl.
    Ipcx.deregisterFunction(TrioIpcxFunctions.TRACE_GET_FILE_FUNCTION);
    IpcxRest.deregisterFunction(TrioIpcxFunctions.TRACE_GET_FILE_FUNCTION);

    Ipcx.deregisterFunction(TrioIpcxFunctions.LIVE_TRACE_START_FUNCTION);
    IpcxRest.deregisterFunction(TrioIpcxFunctions.LIVE_TRACE_START_FUNCTION);

    TrioIpcxsStdLiveTraceRedirectorDefaultFactory._shutdown();

    TrioIpcxsJnaLibrary._shutdown();
  }

}
