package de.galberex.ipc;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.network.NetworkModule;
import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.xzwo_jna.XzwoJnaModule;

/**
 * Runtime module 'ipc': the IPC client sessions to the daemons, their transport channels and the
 * access probes.
 */
public final class IpcModule extends PbRuntimeModule {

	/**
	 * Singleton referenced by the sort registrations of this package; the private constructor keeps
	 * it the only instance.
	 */
	public static final IpcModule INSTANCE = new IpcModule();

	/**
	 * The sessions run as tasks, trace, connect through the network channels and use the native
	 * access and client bindings, so those modules come up first.
	 */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
		PbModule.INSTANCE,
		TaskModule.INSTANCE,
		TraceModule.INSTANCE,
		NetworkModule.INSTANCE,
		XzwoJnaModule.INSTANCE);

	/**
	 * All four lists are empty. The module's work lies in startupImpl and shutdownImpl.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

	private IpcModule() {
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

	/**
	 * Registers the restore factories, so these exceptions can be rebuilt from a PbStore; each one
	 * is undone in shutdownImpl.
	 */
	@Override
	protected void startupImpl() {
		// A restore factory is registered for each exception class listed here. Without its
		// registration, stored instances of that class cannot be restored.
		IpcClientSessionException.Friend.startup();
		IpcResponseErrorException.Friend.startup();
	}

	@Override
	protected void shutdownImpl() {
		// The registrations are removed in the reverse order of startupImpl.
		IpcResponseErrorException.Friend.shutdown();
		IpcClientSessionException.Friend.shutdown();
	}
}
