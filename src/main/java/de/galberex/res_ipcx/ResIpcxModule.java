/*
 * Runtime module for this package, with PbModule as its only dependency and empty startup, halt,
 * shutdown and shutdown-wait function lists. Its own startup registers the native library and its
 * shutdown unregisters it; halting does nothing. The producer's SORT constants name INSTANCE as
 * their module.
 */
package de.galberex.res_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.res_ipcx.jna.ResIpcxJnaLibrary;

/**
 * RES - IPCX module.
 */
public final class ResIpcxModule
extends    PbRuntimeModule {

	// ---------- static ----------
	public static final ResIpcxModule INSTANCE = new ResIpcxModule();

	/**
	 * Returned by getDependencies.
	 */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
		PbModule.INSTANCE);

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

	// ---------- constructor ----------
	private ResIpcxModule() {
	}

	// ---------- PbRuntimeModule ----------
	@Override
	protected void startupImpl() {

		// Registers the native bindings so the JNA calls in this module can be made.
		ResIpcxJnaLibrary._startup();
	}

	@Override
	protected void haltImpl() {
		// nothing to do
	}

	@Override
	protected void shutdownImpl() {

		// Undoes the registration made in startupImpl.
		ResIpcxJnaLibrary._shutdown();
	}
}
