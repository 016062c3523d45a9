package de.galberex.email;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;

/**
 * Module e-mail.
 */
public final class EmailModule extends PbRuntimeModule {
	/** Instance of this module. */
	public static final EmailModule INSTANCE = new EmailModule();

	/** Dependencies. */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(BaseModule.INSTANCE);

	/** Startup functions of the module. */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();

	/** Halt functions of the module. */
	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();

	/** Shutdown functions of the module. */
	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();

	/** Shutdown-wait functions of the module. */
	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

	/**
	 * Constructor.
	 */
	private EmailModule() {
		// Nothing to do.
	}

	/**
	 * Depends only on the base module, so the base module is expected to be running before this
	 * one starts.
	 */
	@Override
	public ImmutableSet<PbRuntimeModule> getDependencies() {
		return DEPENDENCIES;
	}

	/**
	 * The startup, halt, shutdown and shutdown-wait lists are all empty, so this module
	 * contributes no lifecycle work of its own; it exists to carry the dependency.
	 */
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
