/*
 * Registers the usr code as a runtime module: one shared instance names three modules as
 * dependencies and returns an empty list for each of its four lifecycle hooks.
 */
package de.galberex.usr;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.originator.OriginatorModule;
import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.trace.TraceModule;

public final class UsrModule
  extends PbRuntimeModule {
  /**
   * Sole instance; the private constructor below prevents any other from being created.
   */
  public static final UsrModule INSTANCE = new UsrModule();

  /**
   * Built once when the class loads; getDependencies returns this same immutable set on every
   * call.
   */
  private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
    PbModule.INSTANCE,
    OriginatorModule.INSTANCE,
    TraceModule.INSTANCE);

  private UsrModule() {
    super();
  }

  @Override
  public ImmutableSet<PbRuntimeModule> getDependencies() {
    return DEPENDENCIES;
  }

  /**
   * Empty, like the halt, shutdown and shutdown-wait lists below.
   */
  private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList
    .of();

  @Override
  protected ImmutableList<StartupFunction> getStartupFunctions() {
    return STARTUP_FUNCTIONS;
  }

  private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList
    .of();

  @Override
  protected ImmutableList<HaltFunction> getHaltFunctions() {
    return HALT_FUNCTIONS;
  }

  private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList
    .of();

  @Override
  protected ImmutableList<ShutdownFunction> getShutdownFunctions() {
    return SHUTDOWN_FUNCTIONS;
  }

  private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList
    .of();

  @Override
  protected ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions() {
    return SHUTDOWN_WAIT_FUNCTIONS;
  }
}
