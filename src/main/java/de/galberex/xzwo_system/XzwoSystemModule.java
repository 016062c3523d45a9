/*
 * The runtime module singleton for this package. It declares eleven module dependencies and
 * supplies empty startup, halt, shutdown and shutdown-wait function lists. startupImpl calls
 * Friend.startup on seventeen exception classes; for XzwoSystemIdentifierMismatchException and
 * XzwoSystemIncompatibleException this registers their restore factories with PbException.
 * shutdownImpl calls Friend.shutdown on the same seventeen classes. INSTANCE also serves as the
 * owning module for sorts such as SystemIdentifierFacadeSet.SORT.
 */
package de.galberex.xzwo_system;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.anynodead.AnynodeadModule;
import de.galberex.anynodemon.AnynodemonModule;
import de.galberex.anynodeucma.AnynodeucmaModule;
import de.galberex.coding.CodingModule;
import de.galberex.ipc.IpcModule;
import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.platform.PlatformModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.xzwo.XzwoModule;
import de.galberex.xzwo_jna.XzwoJnaModule;

public final class XzwoSystemModule
	extends PbRuntimeModule {

	/**
	 * The only instance, since the constructor is private; reference-counted sorts in this package
	 * name it as their module.
	 */
	public static final XzwoSystemModule INSTANCE = new XzwoSystemModule();

	/**
	 * Modules this one declares it needs, returned unchanged by getDependencies.
	 */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
		AnynodeadModule.INSTANCE,
		AnynodemonModule.INSTANCE,
		AnynodeucmaModule.INSTANCE,
		PbModule.INSTANCE,
		CodingModule.INSTANCE,
		IpcModule.INSTANCE,
		PlatformModule.INSTANCE,
		TaskModule.INSTANCE,
		TraceModule.INSTANCE,
		XzwoModule.INSTANCE,
		XzwoJnaModule.INSTANCE);

	/**
	 * Empty because this module's own work happens in startupImpl and shutdownImpl, not in extra
	 * function lists.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();

	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();

	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

	private XzwoSystemModule() {
	}

	/**
	 * Each line hooks one exception class into PbException so stored instances of it can be
	 * restored while the module runs.
	 */
	@Override
	protected void startupImpl() {
		ExclusiveAccessDeniedException.Friend.startup();
		IpcControlProtocolExpectedFeatureNotSupportedException.Friend.startup();
		IpcControlProtocolFullStateExpectedButNoDataException.Friend.startup();
		IpcControlProtocolInvalidRequestResultBufferException.Friend.startup();
		IpcControlProtocolProtocolException.Friend.startup();
		IpcControlProtocolStateNotificatationTimeoutException.Friend.startup();
		IpcControlProtocolUnexpectedProtocolNameException.Friend.startup();
		IpcControlProtocolUnknownNotifyTypeException.Friend.startup();
		IpcSystemEstablisherNoAccessDataException.Friend.startup();
		IpcSystemProductNameMismatchException.Friend.startup();
		LowLevelExclusiveAccessUnavailableException.Friend.startup();
		NoExclusiveAccessException.Friend.startup();
		NoIpcSessionAvailableException.Friend.startup();
		NoMainControlSessionAvailableException.Friend.startup();
		NoXzwoSystemSessionAvailableException.Friend.startup();
		XzwoSystemIdentifierMismatchException.Friend.startup();
		XzwoSystemIncompatibleException.Friend.startup();
	}

	/**
	 * Lists the same classes in the same order as startupImpl. A class added to one list must be
	 * added to the other, or its restore factory stays registered after shutdown or is never
	 * registered.
	 */
	@Override
	protected void shutdownImpl() {
		ExclusiveAccessDeniedException.Friend.shutdown();
		IpcControlProtocolExpectedFeatureNotSupportedException.Friend.shutdown();
		IpcControlProtocolFullStateExpectedButNoDataException.Friend.shutdown();
		IpcControlProtocolInvalidRequestResultBufferException.Friend.shutdown();
		IpcControlProtocolProtocolException.Friend.shutdown();
		IpcControlProtocolStateNotificatationTimeoutException.Friend.shutdown();
		IpcControlProtocolUnexpectedProtocolNameException.Friend.shutdown();
		IpcControlProtocolUnknownNotifyTypeException.Friend.shutdown();
		IpcSystemEstablisherNoAccessDataException.Friend.shutdown();
		IpcSystemProductNameMismatchException.Friend.shutdown();
		LowLevelExclusiveAccessUnavailableException.Friend.shutdown();
		NoExclusiveAccessException.Friend.shutdown();
		NoIpcSessionAvailableException.Friend.shutdown();
		NoMainControlSessionAvailableException.Friend.shutdown();
		NoXzwoSystemSessionAvailableException.Friend.shutdown();
		XzwoSystemIdentifierMismatchException.Friend.shutdown();
		XzwoSystemIncompatibleException.Friend.shutdown();
	}

	/**
	 * Returns the shared immutable set, so callers cannot change the declared dependencies.
	 */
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
