/*
 * Defines the originator runtime module as a single shared instance that depends on PbModule,
 * contributes the SystemOriginator startup and shutdown hooks, and declares empty halt and
 * shutdown-wait lists. Each getter returns a set or list built once in a static field, so repeated
 * calls return the same object.
 */
package de.galberex.originator;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class OriginatorModule extends PbRuntimeModule {

	public static final OriginatorModule INSTANCE = new OriginatorModule();

	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.<PbRuntimeModule>of(PbModule.INSTANCE);
	/**
	 * INSTANCE must stay declared above this line, because building this list initializes
	 * SystemOriginator, whose SORT field reads OriginatorModule.INSTANCE.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList
			.<StartupFunction>of(SystemOriginator.MODULE_STARTUP);
	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.<HaltFunction>of();
	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.<ShutdownFunction>of(
			SystemOriginator.MODULE_SHUTDOWN);
	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList
			.<ShutdownWaitFunction>of();

	/**
	 * Reads no static fields, because it runs before the lists below are assigned.
	 */
	private OriginatorModule() {
		// EMPTY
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
