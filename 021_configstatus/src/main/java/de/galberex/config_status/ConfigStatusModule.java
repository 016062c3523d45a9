/*
 * Declares a singleton runtime module that depends on the PbModule and TraceModule instances and
 * adds no lifecycle functions of its own, since each function getter returns an empty list.
 */
package de.galberex.config_status;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.trace.TraceModule;

public final class ConfigStatusModule extends PbRuntimeModule {

  /**
   * The one shared instance, through which other modules refer to this one.
   */
  public static final ConfigStatusModule INSTANCE = new ConfigStatusModule();

  /**
   * Built once and returned as-is by getDependencies, so every caller gets the same immutable set.
   */
  private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES =
      ImmutableSet.<PbRuntimeModule>of(PbModule.INSTANCE, TraceModule.INSTANCE);
  /**
   * Empty lists mean this module adds no work at startup, halt, shutdown or shutdown wait.
   */
  private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
  private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
  private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
  private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS =
      ImmutableList.of();

  /**
   * Private so that INSTANCE stays the only instance.
   */
  private ConfigStatusModule() {}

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
}
