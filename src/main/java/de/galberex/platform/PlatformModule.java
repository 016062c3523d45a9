/*
 * Registers the platform module with the runtime as one shared instance. It declares a single
 * dependency, the PbModule instance, and adds no startup, halt, shutdown or shutdown-wait
 * functions. Each getter returns a prebuilt immutable constant, so repeated calls yield the same
 * object.
 */
package de.galberex.platform;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;

/**
 * Module class for the platform module.
 */
public final class PlatformModule extends PbRuntimeModule {
	/**
	 * The singleton instance.
	 */
	public static final PlatformModule INSTANCE = new PlatformModule();

	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(PbModule.INSTANCE);
	/**
	 * The four lifecycle lists are empty, so this module adds no work at any runtime phase.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

	/**
	 * Private, so INSTANCE stays the only instance.
	 */
	private PlatformModule() {
	}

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
