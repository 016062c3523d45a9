/*
 * Registers this package as a runtime module: one shared instance declares PbModule and XzwoModule
 * as its dependencies and hands over empty startup, halt, shutdown and shutdown-wait function
 * lists, so it contributes no lifecycle steps of its own.
 */
package de.galberex.anynodead;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo.XzwoModule;

public final class AnynodeadModule extends PbRuntimeModule {
	/**
	 * The only instance, since the constructor below is private.
	 */
	public static final AnynodeadModule INSTANCE = new AnynodeadModule();

	/**
	 * Built once when the class loads and returned by every getDependencies call; being immutable,
	 * callers cannot add to it.
	 */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(PbModule.INSTANCE,
			XzwoModule.INSTANCE);

	/**
	 * Each lifecycle list is empty, immutable and shared by all calls to its getter.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();

	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();

	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();

	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

	private AnynodeadModule() {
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
