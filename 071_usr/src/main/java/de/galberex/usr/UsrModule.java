/*
 * Registers the usr package as a runtime module. It is a single shared instance that names three
 * prerequisite modules and supplies empty startup, halt, shutdown and shutdown-wait lists, so it
 * adds no lifecycle work of its own.
 */
package de.galberex.usr;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.base.refcount.RuntimeModule;
import de.galberex.originator.OriginatorModule;
import de.galberex.trace.TraceModule;

public final class UsrModule extends RuntimeModule {
	/**
	 * The only instance; the private constructor below keeps other code from creating more.
	 */
	public final static UsrModule INSTANCE = new UsrModule();

	private final static ImmutableSet<RuntimeModule> DEPENDENCIES = ImmutableSet.of(
		BaseModule.INSTANCE,
		OriginatorModule.INSTANCE,
		TraceModule.INSTANCE
	);

	/**
	 * All four lifecycle lists are empty, so every getter below returns a list with no entries,
	 * and each getter returns the same object on every call.
	 */
	private final static ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of(
	);

	private final static ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of(
	);

	private final static ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of(
	);

	private final static ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of(
	);

	private UsrModule() {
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
