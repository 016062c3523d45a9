package de.galberex.anfe.anynodemon_session;

import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonToDoTasksOptions;
import de.galberex.anfe.anynodemon_config.AnynodemonToDoTasksOptionsSystemData;
import de.galberex.anfe.event_transport.EventTransportTable;
import de.galberex.anfe.event_transport.EventTransportTableSystemData;
import de.galberex.anfe.smtp_clients.SmtpClientRecordTable;
import de.galberex.anfe.smtp_clients.SmtpClientRecordTableSystemData;
import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.FutureResult;
import de.galberex.base.MissingContextDataException;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.ExclusiveAccessController;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class AnynodemonConfigService extends AsyncHaltTaskTemplate
{
	/**
	 * All state is guarded by the monitor, and every public method first checks that the instance
	 * has not been released.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{

		private final CsConfigurationService fixCsConfigurationService;

		/**
		 * Each configuration section has its own exclusive access controller, so holding access to
		 * one section grants nothing for another.
		 */
		private final ExclusiveAccessController fixSmtpClientsExclusiveAccessController = ExclusiveAccessController
													.newInstance(new SmtpClientsExclusiveAccessControllerTraceOutputImpl(
																isTrs));

		/**
		 * Binds the shared ensure-preconditions, set and save flow to the SMTP clients section;
		 * the inner set operation is created with the low-level owner token, not the caller's
		 * section token.
		 */
		private static final class EnsurePreconditionsSetSmtpClientsOperation
												extends
												EnsurePreconditionsAndSetValueAndSaveOperation<SmtpClientRecordTableSystemData, 
																							SetSmtpClientsOperation>
		{

			public EnsurePreconditionsSetSmtpClientsOperation(
														final Imp closure,
														final XzwoSystemSession session,
														final ExclusiveAccessToken token,
														final PbIdentifier systemIdentifier,
														final CsConfiguration csConfiguration,
														final boolean removeTraceDirectory)
			{
				super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
			}

			@Override
			protected SetSmtpClientsOperation newSetValueAndSaveOperation()
			{
				return new SetSmtpClientsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}

		}

		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

		/**
		 * Token under which the save operations run; it is distinct from the per-section tokens
		 * handed to callers.
		 */
		private Optional<ExclusiveAccessToken> intLowLevelOwnerToken = Optional.empty();

		/**
		 * Cached partitioning; every set method builds the new configuration from it and refuses
		 * to run while it is empty.
		 */
		private Optional<AnynodemonPartitioningSystemData> extPartitioning = Optional.empty();

		private Optional<SmtpClientRecordTableSystemData> extSmtpClients = Optional.empty();

		private Signal extSmtpClientsUpdatedSignal = Signal.newInstance();

		/**
		 * Releasing requires only a non-null token and delegates every ownership rule to the
		 * controller.
		 */
		public void releaseSmtpClientsExclusiveAccess(
													final ExclusiveAccessToken token)	
		{
			Arguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				fixSmtpClientsExclusiveAccessController.release(token);
			}
		}

		/**
		 * Empty until SMTP client data has been received; callers must handle the absent case.
		 */
		public final Optional<SmtpClientRecordTableSystemData> getSmtpClients()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				// Returns the cached value itself; observers learn of changes through the updated
				// signal.
				return extSmtpClients;
			}
		}

		public FutureResult<SmtpClientRecordTableSystemData, UnexpectedException> setSmtpClients(
																									final ExclusiveAccessToken token,
																									final PbIdentifier systemIdentifier,
																									final SmtpClientRecordTable value)	
		{
			Arguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				// Ownership is checked first, so a caller without exclusive access gets a
				// NoExclusiveAccessException even when the partitioning is missing or the system
				// does not match.
				if (!fixSmtpClientsExclusiveAccessController.isOwner(token))
				{
					return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
				}

				if (!extPartitioning.isPresent())
				{
					return ConstFutureResult.newInstance(MissingContextDataException.newInstance("SMTP Clients cannot be set because the partitioning is not present."));
				}

				if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
				{
					return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
				}

				// Reaching this point implies the partitioning is present; the low-level owner
				// token is expected to be held whenever it is, and a missing token is treated as a
				// broken invariant rather than a returned error.
				Asserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");

				// The session is obtained under the monitor and released in the finally block on
				// every path, including the early returns for a missing session or a mismatched
				// system.
				final Optional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
				try
				{
					if (!session.isPresent())
					{
						return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
					}

					// The system identifier is checked twice: once against the cached partitioning
					// and once against the live session, so a request aimed at a system other than
					// the one the session is connected to fails instead of writing the wrong
					// configuration.
					if (!session.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}

					// The new configuration is the current partitioning data with only the SMTP
					// clients replaced, so every other section is written back unchanged from the
					// cached partitioning.
					final CsConfiguration csConfiguration = extPartitioning.get().getData()
																			.newBuilder()
																			.setSmtpClients(value)
																			.build()
																			.toCsConfiguration(extPartitioning.get()
																											.toCsConfigurationGenerationOptions());

					// Setting a value never removes the trace directory.
					final boolean removeTraceDirectory = false;
					final EnsurePreconditionsSetSmtpClientsOperation operation =
																new EnsurePreconditionsSetSmtpClientsOperation(
																												this,
																												session.get(),
																												intLowLevelOwnerToken.get(),
																												systemIdentifier,
																												csConfiguration,
																												removeTraceDirectory);
					// The pending-operation list is expected to keep its own reference to the
					// operation; the local reference is dropped in the finally block, and the
					// caller only keeps the future result.
					try
					{
						intPendingOperations.add(operation);

						// The result is returned while the operation is still running;
						// precondition failures above come back as already completed results
						// rather than thrown exceptions.
						return operation.getResult();
					}
					finally
					{
						References.cleanup(operation);
					}
				}
				finally
				{
					References.cleanup(session);
				}
			}
		}

		/**
		 * Registered signalables are notified when the cached SMTP clients change, not when a set
		 * request is accepted.
		 */
		public final void addSmtpClientsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extSmtpClientsUpdatedSignal.addSignalable(signalable);
			}
		}

		public final void removeSmtpClientsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extSmtpClientsUpdatedSignal.removeSignalable(signalable);
			}
		}

		private Optional<EventTransportTableSystemData> extEventTransports = Optional.empty();

		private Signal extEventTransportsUpdatedSignal = Signal.newInstance();

		private final ExclusiveAccessController fixEventTransportsExclusiveAccessController = ExclusiveAccessController
													.newInstance(new EventTransportsExclusiveAccessControllerTraceOutputImpl(
																isTrs));

		public boolean isEventTransportsExclusiveAccessOwner(
															final ExclusiveAccessToken token)
		{
			Arguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				return fixEventTransportsExclusiveAccessController.isOwner(token);
			}
		}

		public void addEventTransportsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixEventTransportsExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
			}
		}

		public void removeEventTransportsExclusiveAccessOwnerUpdatedSignalable(	final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixEventTransportsExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
			}
		}

		/**
		 * Unlike the release and owner queries, the token is passed to the controller without a
		 * null check here.
		 */
		public FutureResult<Optional<Void>, UnexpectedException> acquireEventTransportsExclusiveAccess(
				final ExclusiveAccessToken token,
				final boolean enforce,
				final ExclusiveAccessPriority priority)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return fixEventTransportsExclusiveAccessController.acquire(token, enforce, priority);
			}
		}

		public void releaseEventTransportsExclusiveAccess(
																			final ExclusiveAccessToken token)
		{
			Arguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				fixEventTransportsExclusiveAccessController.release(token);
			}
		}

		private static final class EnsurePreconditionsSetEventTransportsOperation
									extends
									EnsurePreconditionsAndSetValueAndSaveOperation<EventTransportTableSystemData, SetEventTransportsOperation>
		{
			public EnsurePreconditionsSetEventTransportsOperation(
																final Imp closure,
																final XzwoSystemSession session,
																final ExclusiveAccessToken token,
																final PbIdentifier systemIdentifier,
																final CsConfiguration csConfiguration,
																final boolean removeTraceDirectory)	
			{
				super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
			}

			@Override
			protected SetEventTransportsOperation newSetValueAndSaveOperation()
			{
				return new SetEventTransportsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}
		}

		public final Optional<EventTransportTableSystemData> getEventTransports()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return extEventTransports;
			}
		}

		public FutureResult<EventTransportTableSystemData, UnexpectedException> setEventTransports(
																									final ExclusiveAccessToken token,
																									final PbIdentifier systemIdentifier,
																									final EventTransportTable value)	
		{
			// Event transports follow the same precondition order as SMTP clients: ownership,
			// partitioning present, partitioning system, session present, session system.
			Arguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				if (!fixEventTransportsExclusiveAccessController.isOwner(token))
				{
					return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
				}

				if (!extPartitioning.isPresent())
				{
					return ConstFutureResult.newInstance(MissingContextDataException.newInstance("Event transports cannot be set because the partitioning is not present."));
				}

				if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
				{
					return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
				}

				Asserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");

				final Optional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
				try
				{
					if (!session.isPresent())
					{
						return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
					}

					if (!session.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}

					// Only the event transports are replaced; every other section comes from the
					// cached partitioning.
					final CsConfiguration csConfiguration = extPartitioning.get().getData()
																			.newBuilder()
																			.setEventTransports(value)
																			.build()
																			.toCsConfiguration(extPartitioning.get()
																											.toCsConfigurationGenerationOptions());

					final boolean removeTraceDirectory = false;
					final EnsurePreconditionsSetEventTransportsOperation operation =
																new EnsurePreconditionsSetEventTransportsOperation(
																												this,
																												session.get(),
																												intLowLevelOwnerToken.get(),
																												systemIdentifier,
																												csConfiguration,
																												removeTraceDirectory);
					try
					{
						// The operation is handed to the pending list before its result is
						// returned, so the list owns it from then on.
						intPendingOperations.add(operation);

						return operation.getResult();
					}
					finally
					{
						References.cleanup(operation);
					}
				}
				finally
				{
					References.cleanup(session);
				}
			}
		}

		public final void addEventTransportsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extEventTransportsUpdatedSignal.addSignalable(signalable);
			}
		}

		public final void removeEventTransportsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extEventTransportsUpdatedSignal.removeSignalable(signalable);
			}
		}

		private Optional<AnynodemonToDoTasksOptionsSystemData> extToDoTasksOptions =
																						Optional.empty();

		private Signal extToDoTasksOptionsUpdatedSignal = Signal.newInstance();

		private final ExclusiveAccessController fixToDoTasksOptionsExclusiveAccessController =
																				ExclusiveAccessController.newInstance(new ToDoTasksOptionsExclusiveAccessControllerTraceOutputImpl(isTrs));

		private static final class EnsurePreconditionsSetToDoTasksOptionsOperation
												extends
												EnsurePreconditionsAndSetValueAndSaveOperation<AnynodemonToDoTasksOptionsSystemData,
																														SetToDoTasksOptionsOperation>
		{
			public EnsurePreconditionsSetToDoTasksOptionsOperation(
																final Imp closure,
																final XzwoSystemSession session,
																final ExclusiveAccessToken token,
																final PbIdentifier systemIdentifier,
																final CsConfiguration csConfiguration,
																final boolean removeTraceDirectory)	
			{
				super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
			}

			@Override
			protected SetToDoTasksOptionsOperation newSetValueAndSaveOperation()
			{
				return new SetToDoTasksOptionsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}
		}

		public boolean isToDoTasksOptionsExclusiveAccessOwner(
															final ExclusiveAccessToken token)	
		{
			Arguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				return fixToDoTasksOptionsExclusiveAccessController.isOwner(token);
			}
		}

		public void addToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixToDoTasksOptionsExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
			}
		}

		public void removeToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(	final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixToDoTasksOptionsExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
			}
		}

		/**
		 * Answers whether acquire would currently succeed with these arguments, without acquiring;
		 * the answer may change as soon as the monitor is released.
		 */
		public boolean isToDoTasksOptionsExclusiveAccessAcquirable(final boolean enforce, final ExclusiveAccessPriority priority)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return fixToDoTasksOptionsExclusiveAccessController.isAcquirable(enforce, priority);
			}
		}

		public FutureResult<Optional<Void>, UnexpectedException> acquireToDoTasksOptionsExclusiveAccess(
																									final ExclusiveAccessToken token,
																									final boolean enforce,
																									final ExclusiveAccessPriority priority)	
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return fixToDoTasksOptionsExclusiveAccessController.acquire(token, enforce, priority);
			}
		}

		public void releaseToDoTasksOptionsExclusiveAccess(
															final ExclusiveAccessToken token)	
		{
			Arguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				fixToDoTasksOptionsExclusiveAccessController.release(token);
			}
		}

		public final Optional<AnynodemonToDoTasksOptionsSystemData> getToDoTasksOptions()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return extToDoTasksOptions;
			}
		}

		public FutureResult<AnynodemonToDoTasksOptionsSystemData, UnexpectedException> setToDoTasksOptions(
																														final ExclusiveAccessToken token,
																														final PbIdentifier systemIdentifier,
																														final AnynodemonToDoTasksOptions value)
		{
			Arguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				if (!fixToDoTasksOptionsExclusiveAccessController.isOwner(token))
				{
					return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
				}

				if (!extPartitioning.isPresent())
				{
					return ConstFutureResult.newInstance(MissingContextDataException.newInstance("ToDoTasks options cannot be set because the partitioning is not present."));
				}

				if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
				{
					return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
				}

				Asserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");

				final Optional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
				try
				{
					if (!session.isPresent())
					{
						return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
					}

					if (!session.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}

					final CsConfiguration csConfiguration = extPartitioning.get().getData()
																			.newBuilder()
																			.setToDoTasksOptions(value)
																			.build()
																			.toCsConfiguration(extPartitioning.get()
																											.toCsConfigurationGenerationOptions());

					final boolean removeTraceDirectory = false;
					final EnsurePreconditionsSetToDoTasksOptionsOperation operation =
																new EnsurePreconditionsSetToDoTasksOptionsOperation(
																												this,
																												session.get(),
																												intLowLevelOwnerToken.get(),
																												systemIdentifier,
																												csConfiguration,
																												removeTraceDirectory);
					try
					{
						intPendingOperations.add(operation);

						return operation.getResult();
					}
					finally
					{
						References.cleanup(operation);
					}
				}
				finally
				{
					References.cleanup(session);
				}
			}
		}

		public final void addToDoTasksOptionsUpdatedSignalable(	final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extToDoTasksOptionsUpdatedSignal.addSignalable(signalable);
			}
		}

		public final void removeToDoTasksOptionsUpdatedSignalable(	final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extToDoTasksOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}

		/**
		 * The tracing options controller only offers ownership queries and owner-changed
		 * notifications here; there are no methods in this class to acquire, release or set
		 * tracing options.
		 */
		private final ExclusiveAccessController fixTracingOptionsExclusiveAccessController =
																				ExclusiveAccessController.newInstance(new TracingOptionsExclusiveAccessControllerTraceOutputImpl(isTrs));

		public boolean isTracingOptionsExclusiveAccessOwner(
															final ExclusiveAccessToken token)	
		{
			Arguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				return fixTracingOptionsExclusiveAccessController.isOwner(token);
			}
		}

		public void addTracingOptionsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixTracingOptionsExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
			}
		}

		public void removeTracingOptionsExclusiveAccessOwnerUpdatedSignalable(	final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixTracingOptionsExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
			}
		}
	}
}
