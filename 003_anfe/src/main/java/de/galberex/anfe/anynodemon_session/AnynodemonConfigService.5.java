package de.galberex.anfe.anynodemon_session;

import de.galberex.anfe.anynodemon_config.AnynodemonConfigSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonToDoTasksOptionsSystemData;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.event_transport.EventTransportTableSystemData;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.anfe.smtp_clients.SmtpClientRecordTableSystemData;
import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.FutureResult;
import de.galberex.base.MissingContextDataException;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.ExclusiveAccessController;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class AnynodemonConfigService
		extends AsyncHaltTaskTemplate
{	
	/**
	 * Holds the latest partitioning and the views derived from it, one exclusive access controller
	 * per view, and the operations queued for the task thread. All state is guarded by isMonitor.
	 */
	private static final class Imp
		extends AsyncHaltTaskTemplate.Imp
	{
		private class WaitingForCsConfigurationServiceStartupCompletedState
			extends StateMachine.State
		{
			public void enter()
			{
				// The startup signal reschedules this task, which re-enters execute and checks
				// completion again.
				fixCsConfigurationService.addStartupCompletedSignalable(isTask.asSignalable());
			}
			
			public void execute()
			{
				if (fixCsConfigurationService.isStartupCompleted())
				{
					fixStateMachine.assignState(new ActiveState());
				}
			}
			
			public void leave()
			{
				// Deregistration in leave keeps a finished or halted state from being woken by
				// later startup signals.
				fixCsConfigurationService.removeStartupCompletedSignalable(isTask.asSignalable());
			}
		}
		
		private class EndState
			extends StateMachine.State
		{
			public void execute()
			{
				// Reached only through the halt request in runImpl. It ends the task after the
				// remaining pending operations were processed.
				haltTask();
			}
		}
		
		private static final class EnsurePreconditionsSetTracingOptionsOperation
			extends EnsurePreconditionsAndSetValueAndSaveOperation<TracingOptionsSystemData, SetTracingOptionsOperation>
		{
			public EnsurePreconditionsSetTracingOptionsOperation(Imp closure, 
																 XzwoSystemSession session, 
																 ExclusiveAccessToken token, 
																 PbIdentifier systemIdentifier, 
																 CsConfiguration csConfiguration, 
																 boolean removeTraceDirectory)
			{
				super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
			}

			@Override
			protected SetTracingOptionsOperation newSetValueAndSaveOperation()
			{
				return new SetTracingOptionsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}
		}
		
		private final StateMachine							fixStateMachine							= StateMachine.newInstance();		
		private final CsConfigurationService				fixCsConfigurationService;
		
		private final ExclusiveAccessController				fixPartitioningExclusiveAccessController					= ExclusiveAccessController.newInstance(new PartitioningExclusiveAccessControllerTraceOutputImpl(isTrs));
		private final ExclusiveAccessController				fixSystemIdentifierExclusiveAccessController				= ExclusiveAccessController.newInstance(new SystemIdentifierExclusiveAccessControllerTraceOutputImpl(isTrs));
		private final ExclusiveAccessController				fixConfigExclusiveAccessController							= ExclusiveAccessController.newInstance(new ConfigExclusiveAccessControllerTraceOutputImpl(isTrs));
		private final ExclusiveAccessController				fixIpcServersExclusiveAccessController						= ExclusiveAccessController.newInstance(new IpcServersExclusiveAccessControllerTraceOutputImpl(isTrs));
		private final ExclusiveAccessController				fixSmtpClientsExclusiveAccessController						= ExclusiveAccessController.newInstance(new SmtpClientsExclusiveAccessControllerTraceOutputImpl(isTrs));
		private final ExclusiveAccessController				fixEventTransportsExclusiveAccessController					= ExclusiveAccessController.newInstance(new EventTransportsExclusiveAccessControllerTraceOutputImpl(isTrs));
		private final ExclusiveAccessController				fixToDoTasksOptionsExclusiveAccessController				= ExclusiveAccessController.newInstance(new ToDoTasksOptionsExclusiveAccessControllerTraceOutputImpl(isTrs));
		private final ExclusiveAccessController				fixTracingOptionsExclusiveAccessController					= ExclusiveAccessController.newInstance(new TracingOptionsExclusiveAccessControllerTraceOutputImpl(isTrs));

		private final ReferenceCountedPendingOperationList	intPendingOperations									= ReferenceCountedPendingOperationList.newInstance();
		
		private Optional<ExclusiveAccessToken>				intLowLevelOwnerToken									= Optional.empty();
		
		
		private Optional<AnynodemonPartitioningSystemData>	extPartitioning											= Optional.empty();
		
		private Optional<PbIdentifierSystemData>			extSystemIdentifier										= Optional.empty();
		private Signal										extSystemIdentifierUpdatedSignal						= Signal.newInstance();
		
		private Optional<AnynodemonConfigSystemData>		extConfig												= Optional.empty();
		private Signal										extConfigUpdatedSignal									= Signal.newInstance();

		private Optional<PbRuntimeInfo>						extRuntimeInfo											= Optional.empty();
		private Signal										extRuntimeInfoUpdatedSignal								= Signal.newInstance();

		private Optional<IpcServerRecordTableSystemData>	extIpcServers											= Optional.empty();
		private Signal										extIpcServersUpdatedSignal								= Signal.newInstance();

		private Optional<SmtpClientRecordTableSystemData>	extSmtpClients											= Optional.empty();
		private Signal										extSmtpClientsUpdatedSignal								= Signal.newInstance();

		private Optional<EventTransportTableSystemData>		extEventTransports										= Optional.empty();
		private Signal										extEventTransportsUpdatedSignal							= Signal.newInstance();
		
		private Optional<TracingOptionsSystemData>			extTracingOptions										= Optional.empty();
		private Signal										extTracingOptionsUpdatedSignal							= Signal.newInstance();
		
		/**
		 * Only reports the current state. Another caller may acquire the lock before
		 * acquireTracingOptionsExclusiveAccess runs, so a true result is no guarantee.
		 */
		public boolean isTracingOptionsExclusiveAccessAcquirable(boolean ignoreFifoLock, ExclusiveAccessPriority ownerPriority)
		{
			boolean				result;
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				result	= fixTracingOptionsExclusiveAccessController.isAcquirable(ignoreFifoLock, ownerPriority);
			}
			
			return result;
		}
		
		public FutureResult<Optional<Void>, UnexpectedException> acquireTracingOptionsExclusiveAccess(ExclusiveAccessToken token, 
																						 							boolean ignoreFifoLock, 
																						 							ExclusiveAccessPriority ownerPriority)
		{
			FutureResult<Optional<Void>, UnexpectedException>	result;
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				// The returned future completes when the token is granted access. Granting may be
				// delayed behind other waiters unless ignoreFifoLock is set.
				result	= fixTracingOptionsExclusiveAccessController.acquire(token, ignoreFifoLock, ownerPriority);
			}
			
			return result;
		}
		
		public void releaseTracingOptionsExclusiveAccess(ExclusiveAccessToken token)
		{
			Arguments.checkNotNull(token, "token");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				fixTracingOptionsExclusiveAccessController.release(token);
			}
		}
		
		/**
		 * Returns the value at call time. A later change replaces the field and does not alter an
		 * Optional already returned.
		 */
		public final Optional<TracingOptionsSystemData> getTracingOptions()
		{
			Optional<TracingOptionsSystemData>	result;
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				result	= extTracingOptions;
			}
			
			return result;
		}
		
		/**
		 * Requires the caller to own the tracing options lock and the identifier to match both the
		 * partitioning and the IPC session. On success the options are written and saved by a
		 * queued operation.
		 */
		public FutureResult<TracingOptionsSystemData, UnexpectedException> setTracingOptions(ExclusiveAccessToken token,
																  				 			 PbIdentifier systemIdentifier,
																  				 			 TracingOptions value)
		{
			Optional<XzwoSystemSession>								session;
			EnsurePreconditionsSetTracingOptionsOperation			operation;
			
			FutureResult<TracingOptionsSystemData, UnexpectedException>						result;
			
			Arguments.checkNotNull(token, "token");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				// Every rejection is returned as an already completed future rather than thrown.
				// Callers must inspect the result even when the preconditions fail synchronously.
				if (fixTracingOptionsExclusiveAccessController.isOwner(token) == true)
				{
					if (extPartitioning.isPresent() == true)
					{
						// The identifier is checked twice: against the partitioning held here, and
						// against the live IPC session below. Both must match the caller's
						// identifier, otherwise the result already carries a mismatch failure and
						// no operation is queued.
						if (extPartitioning.get().getSystemIdentifier().equals(systemIdentifier) == true)
						{
							// The tracing options lock is only handed out while this service holds
							// the low level owner token, so an owner at this point implies the
							// token is present.
							Asserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");
							
							session		= fixCsConfigurationService.getSession();
							
							try
							{
								if (session.isPresent() == true)
								{
									if (session.get().getSystemIdentifier().equals(systemIdentifier) == true)
									{
										operation	= new EnsurePreconditionsSetTracingOptionsOperation(this, 
																										session.get(), 
																										intLowLevelOwnerToken.get(), 
																										systemIdentifier,
																										extPartitioning.get().getData().newBuilder().setTracingOptions(value).build().toCsConfiguration(extPartitioning.get().toCsConfigurationGenerationOptions()),
																										extTracingOptions.get().getData().isTraceActive() != true && value.isTraceActive() == true);
										
										try
										{
											// Queued operations run from runImpl on the task
											// thread, not here under the monitor. The caller only
											// receives the future, which completes once the
											// operation has run.
											intPendingOperations.add(operation);
											
											result	= operation.getResult();
										}
										finally
										{
											// The pending list holds its own reference, so the
											// local one is dropped even on success. The finally
											// block releases it when add throws.
											References.cleanup(operation);
										}
									}
									else
									{
										result	= ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
									}
								}
								else
								{
									result	= ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
								}
							}
							finally
							{
								// getSession hands out a counted reference that must be cleaned up
								// on every path, including the failure results.
								References.cleanup(session);
							}
						}
						else
						{
							result	= ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
						}
					}
					else
					{
						result	= ConstFutureResult.newInstance(MissingContextDataException.newInstance("Tracing options cannot be set because the partitioning is not present."));
					}
				}
				else
				{
					result	= ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
				}
			}
			
			return result;
		}
		
		public final void addTracingOptionsUpdatedSignalable(Signalable signalable)
		{
			synchronized(isMonitor)
			{
				checkReleased();
			
				// Registration joins only the current signal instance. After the next change the
				// signalable has to be added again.
				extTracingOptionsUpdatedSignal.addSignalable(signalable);
			}
		}
		
		public final void removeTracingOptionsUpdatedSignalable(Signalable signalable)
		{
			synchronized(isMonitor)
			{
				checkReleased();
			
				extTracingOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		@Override
		protected void startImpl()
		{
			// The first state is entered before scheduling, so the startup completion check runs
			// on the first pass even if startup already finished.
			fixStateMachine.start(new WaitingForCsConfigurationServiceStartupCompletedState());
			
			isTask.schedule();
		}
		
		@Override
		protected void runImpl()
		{
			// The halt request is turned into the end state before pending operations run, so
			// operations already queued are still processed in this pass.
			if (extHalt == true)
			{
				fixStateMachine.assignState(new EndState());
			}
			
			intPendingOperations.processAll();
			
			// Proceeding after processAll lets a state react to results of operations that
			// completed during this same run.
			fixStateMachine.proceed();
		}
		
		@Override
		protected void onReleaseImpl()
		{
			// Pending operations are cleaned up first because they hold references to controllers,
			// the session and this closure.
			References.cleanup(intPendingOperations);
			
			References.cleanup(fixSmtpClientsExclusiveAccessController);
			References.cleanup(fixEventTransportsExclusiveAccessController);
			
			References.cleanup(fixCsConfigurationService);
			
			References.cleanup(fixPartitioningExclusiveAccessController);
			References.cleanup(fixSystemIdentifierExclusiveAccessController);
			References.cleanup(fixConfigExclusiveAccessController);
			References.cleanup(fixIpcServersExclusiveAccessController);
			References.cleanup(fixToDoTasksOptionsExclusiveAccessController);
			References.cleanup(fixTracingOptionsExclusiveAccessController);
			
			// The base release runs last, after everything owned by this class was cleaned up.
			super.onReleaseImpl();
		}
		
		/**
		 * Must be called with the monitor held, as the public getters read these fields under it.
		 * Every derived view is tagged with the partitioning's system identifier, and an empty
		 * partitioning empties them all.
		 */
		private void externalizePartitioning(Optional<AnynodemonPartitioningSystemData> partitioning)
		{
			PbIdentifier												systemIdentifier;
			Optional<PbIdentifierSystemData>							newSystemIdentifier;
			Optional<PbRuntimeInfo>										newRuntimeInfo;
			Optional<AnynodemonConfigSystemData>						newConfig;
			Optional<IpcServerRecordTableSystemData>					newIpcServers;
			Optional<SmtpClientRecordTableSystemData>					newSmtpClients;
			Optional<EventTransportTableSystemData>						newEventTransports;
			Optional<AnynodemonToDoTasksOptionsSystemData>				newToDoTasksOptions;
			Optional<TracingOptionsSystemData>							newTracingOptions;
			
			Arguments.checkNotNull(partitioning, "partitioning");
			
			extPartitioning		= partitioning;
			
			newSystemIdentifier		= Optional.empty();
			newRuntimeInfo			= Optional.empty();
			newConfig				= Optional.empty();
			newIpcServers			= Optional.empty();
			newSmtpClients			= Optional.empty();
			newEventTransports		= Optional.empty();
			newToDoTasksOptions		= Optional.empty();
			newTracingOptions		= Optional.empty();
			
			// Each view wraps one section of the partitioning data. Runtime info is taken as
			// returned by the remaining CS configuration, so it can stay empty even when the
			// partitioning is present.
			if (partitioning.isPresent() == true)
			{
				systemIdentifier		= partitioning.get().getSystemIdentifier();
				
				newSystemIdentifier		= Optional.of(PbIdentifierSystemData.newInstance(systemIdentifier, partitioning.get().getSystemIdentifier()));
				newRuntimeInfo			= partitioning.get().getData().getRemainingCsConfiguration().getInfo();
				newConfig				= Optional.of(AnynodemonConfigSystemData.newInstance(systemIdentifier, partitioning.get().getData().getMonitorConfig()));
				newIpcServers			= Optional.of(IpcServerRecordTableSystemData.newInstance(systemIdentifier, partitioning.get().getData().getIpcServers()));
				newEventTransports		= Optional.of(EventTransportTableSystemData.newInstance(systemIdentifier, partitioning.get().getData().getEventTransports()));
				newSmtpClients			= Optional.of(SmtpClientRecordTableSystemData.newInstance(systemIdentifier, partitioning.get().getData().getSmtpClients()));
				newToDoTasksOptions		= Optional.of(AnynodemonToDoTasksOptionsSystemData.newInstance(systemIdentifier, partitioning.get().getData().getToDoTasksOptions()));
				newTracingOptions		= Optional.of(TracingOptionsSystemData.newInstance(systemIdentifier, partitioning.get().getData().getTracingOptions()));
			}
			
			// Views are published in this fixed order. A listener woken by an earlier signal may
			// still see older values in the later fields until their externalize call has run.
			externalizeSystemIdentifier(newSystemIdentifier);
			externalizeRuntimeInfo(newRuntimeInfo);
			externalizeConfig(newConfig);
			externalizeIpcServers(newIpcServers);
			externalizeSmtpClients(newSmtpClients);
			externalizeEventTransports(newEventTransports);
			externalizeToDoTasksOptions(newToDoTasksOptions);
			externalizeTracingOptions(newTracingOptions);
		}
		
		private void externalizeSystemIdentifier(Optional<PbIdentifierSystemData> newSystemIdentifier)
		{
			// Change detection relies on Optional equality, so listeners are signalled only when
			// the value actually differs. An empty value replacing a present one (or the reverse)
			// counts as a change and is traced as "[empty]".
			if (extSystemIdentifier.equals(newSystemIdentifier) != true)
			{
				extSystemIdentifier	= newSystemIdentifier;
	
				// Asserting the current signal wakes everyone registered so far, and the fresh
				// instance collects registrations for the next change. A listener therefore fires
				// once per change and must register again to hear about the next one.
				extSystemIdentifierUpdatedSignal.setAsserted();
				extSystemIdentifierUpdatedSignal	= Signal.newInstance();
				
				if (extSystemIdentifier.isPresent() == true)
				{
					isTrs.appendFmt(getClass(), "externalizeSystemIdentifier", "System identifier updated: %s", extSystemIdentifier.get().getData());
				}
				else
				{
					isTrs.append(getClass(), "externalizeSystemIdentifier", "System identifier updated: [empty]");
				}
			}
		}
		
		private void externalizeRuntimeInfo(Optional<PbRuntimeInfo> newConfig)
		{
			if (extRuntimeInfo.equals(newConfig) != true)
			{
				extRuntimeInfo	= newConfig;
	
				extRuntimeInfoUpdatedSignal.setAsserted();
				extRuntimeInfoUpdatedSignal	= Signal.newInstance();
				
				if (extRuntimeInfo.isPresent() == true)
				{
					isTrs.appendBuffer(getClass(), "externalizeRuntimeInfo", "Runtime info updated: [present]", extRuntimeInfo.get().store(), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeRuntimeInfo", "Runtime info updated: [empty]");
				}
			}
		}
		
		private void externalizeConfig(Optional<AnynodemonConfigSystemData> newConfig)
		{
			if (extConfig.equals(newConfig) != true)
			{
				extConfig	= newConfig;
	
				extConfigUpdatedSignal.setAsserted();
				extConfigUpdatedSignal	= Signal.newInstance();
				
				if (extConfig.isPresent() == true)
				{
					isTrs.appendBuffer(getClass(), "externalizeConfig", "Config updated: [present]", extConfig.get().store(false, false), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeConfig", "Config updated: [empty]");
				}
			}
		}
		
		private void externalizeIpcServers(Optional<IpcServerRecordTableSystemData> newIpcServers)
		{
			if (extIpcServers.equals(newIpcServers) != true)
			{
				extIpcServers	= newIpcServers;
	
				extIpcServersUpdatedSignal.setAsserted();
				extIpcServersUpdatedSignal	= Signal.newInstance();
				
				if (extIpcServers.isPresent() == true)
				{
					isTrs.appendBuffer(getClass(), "externalizeIpcServers", "IPC Servers updated: [present]", extIpcServers.get().store(false, false), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeIpcServers", "IPC Servers updated: [empty]");
				}
			}
		}
		
		private void externalizeSmtpClients(Optional<SmtpClientRecordTableSystemData> newSmtpClients)
		{
			if (extSmtpClients.equals(newSmtpClients) != true)
			{
				extSmtpClients	= newSmtpClients;
	
				extSmtpClientsUpdatedSignal.setAsserted();
				extSmtpClientsUpdatedSignal	= Signal.newInstance();
				
				if (extSmtpClients.isPresent() == true)
				{
					isTrs.appendBuffer(getClass(), "externalizeSmtpClients", "SMTP Clients updated: [present]", extSmtpClients.get().store(false, false), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeSmtpClients", "SMTP Clients updated: [empty]");
				}
			}
		}
		
		private void externalizeEventTransports(Optional<EventTransportTableSystemData> newEventTransports)
		{
			if (extEventTransports.equals(newEventTransports) != true)
			{
				extEventTransports	= newEventTransports;
	
				extEventTransportsUpdatedSignal.setAsserted();
				extEventTransportsUpdatedSignal	= Signal.newInstance();
				
				if (extEventTransports.isPresent() == true)
				{
					isTrs.appendBuffer(getClass(), "externalizeEventTransports", "Event Transports updated: [present]", extEventTransports.get().store(false, false), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeEventTransports", "Event Transports updated: [empty]");
				}
			}
		}
	}
}
