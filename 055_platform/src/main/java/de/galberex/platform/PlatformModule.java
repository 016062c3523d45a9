/*
 * Declares the platform runtime module as a singleton that depends on BaseModule alone and adds no
 * startup, halt, shutdown or shutdown-wait functions. Each getter returns a shared immutable
 * constant, so repeated calls yield the same set or empty list.
 */
package de.galberex.platform;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.base.refcount.RuntimeModule;

public final class PlatformModule extends RuntimeModule {

	/** Singleton instance */
	public static final PlatformModule INSTANCE = new PlatformModule();

	private static final ImmutableSet<RuntimeModule> DEPENDENCIES = ImmutableSet.<RuntimeModule> of(BaseModule.INSTANCE);

	/**
	 * The four empty lists are returned unchanged by the lifecycle getters below, so this module
	 * runs no code in any phase.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();

	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();

	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();

	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

	/**
	 * Being private, the constructor leaves INSTANCE as the only instance.
	 */
	private PlatformModule() {
		// nothing to do
	}

	@Override
	public ImmutableSet<RuntimeModule> getDependencies() {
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
