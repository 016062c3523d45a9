/*
 * Declares a runtime module that does no work of its own: it names two modules as dependencies,
 * returns empty lists of startup, halt, shutdown and shutdown-wait functions, and its startup and
 * shutdown hooks do nothing. Each getter returns the same immutable collection, built once at
 * class load.
 */
package de.galberex.tr_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.ipcx.IpcxModule;

public final class TrIpcxModule extends PbRuntimeModule {

  /**
   * Single instance, which is also referenced by every function in TrIpcxFunctions.
   */
  public static final TrIpcxModule INSTANCE = new TrIpcxModule();

  /**
   * Immutable and shared by every call to getDependencies, so callers cannot change it.
   */
  private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
    PbModule.INSTANCE,
    IpcxModule.INSTANCE);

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

  /**
   * Runs while INSTANCE is being initialized, before the static collections below it are assigned,
   * so it must not read them; they would still be null.
   */
  private TrIpcxModule() {
    // Hide default constructor.
  }

  /**
   * <b>Overrides version {@link PbRuntimeModule}</b>
   */
  @Override
  protected void startupImpl() {
    // Nothing to initialize.
  }

  /**
   * <b>Overrides version {@link PbRuntimeModule}</b>
   */
  @Override
  protected void shutdownImpl() {
  }
}
