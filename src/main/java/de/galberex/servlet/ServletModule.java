/*
 * Singleton runtime module for the servlet code. It declares dependencies on the PbModule and
 * TraceModule singletons and contributes no startup, halt, shutdown or shutdown-wait functions,
 * since each of those lists is empty.
 */
package de.galberex.servlet;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.trace.TraceModule;

/**
 * Runtime module 'servlet'.
 */
public final class ServletModule extends PbRuntimeModule {

  /**
   * Sole instance, used for example as the module of SessionTimeoutSessionListener.SORT.
   */
  public static final ServletModule INSTANCE = new ServletModule();

  /**
   * Immutable set that getDependencies returns unchanged on every call.
   */
  private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(PbModule.INSTANCE,
                                                                                    TraceModule.INSTANCE);

  /**
   * Empty immutable lists; the getters below return these same objects.
   */
  private static final ImmutableList<PbRuntimeModule.StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();

  private static final ImmutableList<PbRuntimeModule.HaltFunction> HALT_FUNCTIONS = ImmutableList.of();

  private static final ImmutableList<PbRuntimeModule.ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();

  private static final ImmutableList<PbRuntimeModule.ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList
      .of();

  /**
   * Private, so INSTANCE stays the only ServletModule.
   */
  private ServletModule() {
    super();
  }

  @Override
  public ImmutableSet<PbRuntimeModule> getDependencies() {
    return DEPENDENCIES;
  }

  @Override
  protected ImmutableList<PbRuntimeModule.StartupFunction> getStartupFunctions() {
    return STARTUP_FUNCTIONS;
  }

  @Override
  protected ImmutableList<PbRuntimeModule.HaltFunction> getHaltFunctions() {
    return HALT_FUNCTIONS;
  }

  @Override
  protected ImmutableList<PbRuntimeModule.ShutdownFunction> getShutdownFunctions() {
    return SHUTDOWN_FUNCTIONS;
  }

  @Override
  protected ImmutableList<PbRuntimeModule.ShutdownWaitFunction> getShutdownWaitFunctions() {
    return SHUTDOWN_WAIT_FUNCTIONS;
  }

}
