/*
 * Singleton runtime module for the main package that declares dependencies on three other runtime
 * modules and contributes no extra startup, halt, shutdown or shutdown-wait functions. Its
 * lifecycle hooks start the native library and then the default storage factory, halt only the
 * storage service instance, and stop the factory and library in the reverse of their startup
 * order. The static module() method exposes the native side's module handle.
 */
package de.galberex.main;

import de.galberex.main.jna.MainJnaLibrary;
import de.galberex.main.std.MainStdStorageService;
import de.galberex.main.std.MainStdStorageServiceDefaultFactory;
import de.galberex.pb.jna.PbJnaModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;

/**
 * A PB runtime module.
 */
public final class MainModule extends PbRuntimeModule {

	/**
	 * Sole instance; the constructor is private.
	 */
	public static final MainModule INSTANCE = new MainModule();

	/**
	 * Modules this one depends on, returned unchanged by getDependencies.
	 */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
		PbModule.INSTANCE,
		TaskModule.INSTANCE,
		TraceModule.INSTANCE);

	/**
	 * These lists are all empty, so lifecycle work happens only in the startupImpl, haltImpl and
	 * shutdownImpl overrides.
	 */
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
	 * Wraps the handle from the native library's module accessor as a PbJnaModule.
	 */
	public static PbJnaModule module() {
		return PbJnaModule.wrap(MainJnaLibrary.j_mainModule());
	}

	private MainModule() {
	}

	/**
	 * The native library is started before the default storage factory, which is presumably built
	 * on it.
	 */
	@Override
	protected void startupImpl() {
		MainJnaLibrary._startup();
		MainStdStorageServiceDefaultFactory._startup();
	}

	/**
	 * Only the storage service instance is halted here; the library and factory stay up until
	 * shutdown.
	 */
	@Override
	protected void haltImpl() {

		MainStdStorageService.instance._halt();
	}

	@Override
	protected void shutdownImpl() {

		// This is the reverse of startupImpl, so the factory stops before the native library that
		// started ahead of it.
		MainStdStorageServiceDefaultFactory._shutdown();
		MainJnaLibrary._shutdown();
	}
}
