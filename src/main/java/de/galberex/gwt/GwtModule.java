/*
 * Defines this package's runtime module as the singleton INSTANCE. Its only dependency is
 * BaseModule.INSTANCE, and its startup, halt, shutdown and shutdown-wait lists are all empty. Each
 * override returns one of these shared immutable constants, so every call yields the same object.
 */
package de.galberex.gwt;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class GwtModule extends PbRuntimeModule {

	public static final GwtModule INSTANCE = new GwtModule();

	/**
	 * The cast fixes the element type as PbRuntimeModule, so the set matches the declared field
	 * type rather than BaseModule's own type.
	 */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
			(PbRuntimeModule)BaseModule.INSTANCE
			);

	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of(
			);

	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of(
			);

	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of(
			);

	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of(
			);

	/**
	 * Private, so INSTANCE stays the only instance.
	 */
	private GwtModule() {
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
