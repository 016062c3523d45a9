package de.galberex.anfe.anynode_session;

import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.anynode_config.AnynodePartitioningRequiresSystemIdentifierException;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.base.Arguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.ConversionException;
import de.galberex.base.FutureResult;
import de.galberex.base.HaltException;
import de.galberex.base.MissingContextDataException;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMap;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMapSystemData;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.DeferredExclusiveAccessController;
import de.galberex.xzwo_system.DeferredExclusiveAccessDelegator;
import de.galberex.xzwo_system.DeferredExclusiveAccessFacadeImpl;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class AnynodeConfigService extends AsyncHaltTaskTemplate {
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		private static final class EnsurePreconditionsSetHotStandbySlavesEnabledOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<CsObjectRecordNameToDefaultableBooleanMapSystemData, SetHotStandbySlavesEnabledOperation> {
			public EnsurePreconditionsSetHotStandbySlavesEnabledOperation(final AnynodeConfigService.Imp closure, final XzwoSystemSession session, final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsConfiguration csConfiguration) {
				// This operation is fixed to the three false flags expected by the base class for
				// setting hot standby slaves enabled.
				super(closure, session, token, systemIdentifier, csConfiguration, false, false, false);
			}
			
			@Override
			protected SetHotStandbySlavesEnabledOperation newSetValueAndSaveOperation() {
				return new SetHotStandbySlavesEnabledOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}
		}
		
		public static final class HotStandbySlavesEnabledFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {
			/**
			 * Constructs an object.
			 */
			protected HotStandbySlavesEnabledFacadeImp(final AnynodeConfigService.Imp delegate, final Object delegateMonitor, final DeferredExclusiveAccessController controller) {
				super(delegate, delegateMonitor, controller);
			}
			
			public final Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> get() {
				// All access to the delegate's state is made under the delegate's monitor and
				// fails once the delegate has been released.
				synchronized(isDelegateMonitor) {
					isDelegate.checkReleased();
					return isDelegate.extHotStandbySlavesEnabled;
				}
			}
			
			public FutureResult<CsObjectRecordNameToDefaultableBooleanMapSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsObjectRecordNameToDefaultableBooleanMap value) {
				Arguments.checkNotNull(token, "token");
				
				synchronized(isDelegateMonitor) {
					isDelegate.checkReleased();
					
					// Only the current owner of the exclusive access may set the value; any other
					// token yields a failed result without touching the configuration.
					if(!isDelegate.fixHotStandbySlavesEnabledExclusiveAccessController.isOwner(token)) {
						return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
					}
					
					//
					// Determine the CsConfiguration to set.
					//
					if(!isDelegate.extPartitioning.isPresent()) {
						return ConstFutureResult.newInstance(MissingContextDataException.newInstance("Hot standby slaves enabled cannot be set because the partitioning is not present."));
					}
					// The partitioning's system must match the caller's system identifier;
					// otherwise the new configuration would be built from another system's data.
					if(!isDelegate.extPartitioning.get().getSystemIdentifier().equals(systemIdentifier)) {
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}
					
					final Optional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.getSession();
					// The session reference from getSession() is released on every return path
					// below, including the early error returns.
					try {
						if(!session.isPresent()) {
							return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
						}
						// The session may belong to a different system than the partitioning, so
						// its identifier is checked separately before anything is sent through it.
						if(!session.get().getSystemIdentifier().equals(systemIdentifier)) {
							return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
						}
						
						// The new CsConfiguration is derived from the current partitioning with
						// only the hot standby slaves setting replaced, so every other
						// partitioning value is carried over unchanged.
						final CsConfiguration csConfiguration = isDelegate.extPartitioning.get().getData().newBuilder().setHotStandbySlavesEnabled(value).toCsConfiguration(isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());
						
						//
						// Delegate the set request.
						//
						final EnsurePreconditionsSetHotStandbySlavesEnabledOperation operation = new EnsurePreconditionsSetHotStandbySlavesEnabledOperation(isDelegate, session.get(), isDelegate.fixDeferredExclusiveAccessDelegator.getLowLevelToken(), systemIdentifier, csConfiguration);
						// The pending list takes its own reference to the operation, so releasing
						// the local reference in the finally block does not end the operation.
						try {
							isDelegate.intPendingOperations.add(operation);
							return operation.getResult();
						}
						finally {
							References.cleanup(operation);
						}
					}
					finally {
						References.cleanup(session);
					}
				}
			}

			public final void addUpdatedSignalable(final Signalable signalable) {
			synchronized(isDelegateMonitor) {
					isDelegate.checkReleased();
					isDelegate.extHotStandbySlavesEnabledUpdatedSignal.addSignalable(signalable);
				}
			}

			public final void removeUpdatedSignalable(final Signalable signalable) {
			synchronized(isDelegateMonitor) {
					isDelegate.checkReleased();
					isDelegate.extHotStandbySlavesEnabledUpdatedSignal.removeSignalable(signalable);
				}
			}
		}
		
		private class WaitingForCsConfigurationServiceStartupCompletedState extends StateMachine.State {
			@Override
			public void enter() {
				// The task is woken when the service completes startup; execute() then checks the
				// flag, which also covers a startup that completed before registration.
				fixCsConfigurationService.addStartupCompletedSignalable(isTask.asSignalable());
			}
			
			@Override
			public void execute() {
				if(fixCsConfigurationService.isStartupCompleted()) {
					fixStateMachine.assignState(new ActiveState());
				}
			}
			
			@Override
			public void leave() {
				fixCsConfigurationService.removeStartupCompletedSignalable(isTask.asSignalable());
			}
		}
		
		private class ActiveState extends StateMachine.State {
			@Override
			public void execute() {
				//
				// Check CsConfiguration changes.
				//
				fixCsConfigurationService.value().addUpdatedSignalable(isTask.asSignalable());
				
				final Optional<CsConfigurationSystemData> newCsConfiguration = fixCsConfigurationService.value().get();
				// The partitioning is only recomputed when the configuration differs from the one
				// last processed, so repeated wakeups without a change do no conversion work.
				if(!intLastCsConfiguration.equals(newCsConfiguration)) {
					// The configuration is recorded as processed before conversion, so a
					// configuration that fails to convert is not retried until it changes.
					intLastCsConfiguration = newCsConfiguration;
					Optional<AnynodePartitioningSystemData> newPartitioning = Optional.empty();
					if(newCsConfiguration.isPresent()) {
						try {
							// The lambda throws if the conversion asks for a system identifier, so
							// a configuration that needs one fails conversion instead of being
							// given a guessed value.
							newPartitioning = Optional.of(AnynodePartitioningSystemData.newInstance(newCsConfiguration.get().getSystemIdentifier(), AnynodePartitioning.fromCsConfiguration(newCsConfiguration.get().getData(), () -> { throw new AnynodePartitioningRequiresSystemIdentifierException();})));
						}
						catch(final ConversionException e) {
							//
							// If the conversion fails nothing can be done other than to trace the problem.
							//
							isTrs.appendExceptionNotable(getClass(), "execute", "The conversion of the CsConfiguration failed.", e);
						}
					}
					// On a failed conversion or an absent configuration, an empty partitioning is
					// externalized, clearing the previous one.
					externalizePartitioning(newPartitioning);	
				}
				
				// The startup completed signal is asserted once, after the first partitioning has
				// been externalized, so listeners never see startup completed before data is
				// available.
				if(!fixStartupCompletedSignal.isAsserted()) {
					fixStartupCompletedSignal.setAsserted();
				}

				// Deferred exclusive access requests are handled only in the active state, after
				// the partitioning is current.
				fixDeferredExclusiveAccessDelegator.process();
			}
			
			@Override
			public void leave() {
				fixCsConfigurationService.value().removeUpdatedSignalable(isTask.asSignalable());
			}
		}
		
		private class EndState extends StateMachine.State {
			@Override
			public void execute() {
				haltTask();
			}
		}
		
		/**
		 * A {@link ReferenceCountedPendingOperation} removing the trace directory.
		 */
		private static final class RemoveTraceDirectoryOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CreateResDirectoryOperation.class);
			
// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
// Attributes
// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
			
			/**
			 * The closure.
			 */
			private final AnynodeConfigService.Imp fixClosure;
			
			
			/**
			 * The {@link XzwoSystemSession} for RES operations.
			 */
			private final XzwoSystemSession fixSession;
			
			
			/**
			 * The name of the trace directory relative to the {@link AnynodeSession} user directory on the {@link XzwoSystem}.
			 */
			private final ResName fixTraceDirectory = ResNameUtils.getTraceDirectoryInstance();
			
			/**
			 * The {@link FutureResult} to inform about the result of the operation.
			 */
			private final SimpleFutureResult<Optional<Void>, UnexpectedException> fixResult = SimpleFutureResult.newInstance();
			
			
			/**
			 * The {@link FutureResult} to check the existence of the trace directory.
			 */
			private final FutureResult<Boolean, UnexpectedException> fixFileExistsResult;
			
			/**
			 * The {@link FutureResult} to delete the directory.
			 */
			private FutureResult<Boolean, UnexpectedException> intFileDeleteDirectoryResult;
			
			
			/**
			 * Constructs an object.
			 */
			public RemoveTraceDirectoryOperation(final AnynodeConfigService.Imp closure, final XzwoSystemSession session) {
				super(SORT);
				
				Arguments.checkNotNull(closure, "closure");
				Arguments.checkNotNull(session, "session");
				
				
				//
				// Retain dependencies.
				//
				fixClosure = closure;
				
				// The session is retained for the lifetime of the operation and released in
				// onRelease().
				fixSession = References.retain(session);
				
				//
				// Send a resource file exists request.
				//
				fixClosure.isTrs.appendFmt(getClass(), "", "Checking if trace directory \"%s\" exists...", fixTraceDirectory);
				
				// The existence check is started in the constructor; process() only polls its
				// result when the task is signaled.
				fixFileExistsResult = fixSession.res().fileExists(fixTraceDirectory);
				fixFileExistsResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}
			
			
			@Override
			public FutureResult<Optional<Void>, UnexpectedException> getResult() {
				synchronized(isMonitor) {
					checkReleased();
					
					return fixResult;
				}
			}
			
			@Override
			public boolean process() {
				synchronized(isMonitor) {
					checkReleased();
					
					// Once the result is set, process() reports completion without further work,
					// so repeated calls are harmless.
					if(fixResult.isEnd()) {
						//
						// The result is already set.
						//
						return true;
					}
					
					// A null delete result means the existence check has not been evaluated yet;
					// once set, later calls skip straight to waiting for the delete.
					if(intFileDeleteDirectoryResult == null ) {
						if(!fixFileExistsResult.isEnd()) {
							return false;
						}
						
						//
						// Check if the trace directory exists.
						//
						final boolean traceDirectoryExists;
						try {
							traceDirectoryExists = fixFileExistsResult.get();
						}
						catch(final UnexpectedException e) {
							fixClosure.isTrs.setNotable();
							fixClosure.isTrs.appendFmtBuffer(getClass(), "process",  "Checking if trace directory \"%s\" exists failed.", e, false, fixTraceDirectory);
							
							fixResult.setException(e);
							
							return true;
						}
						
						fixClosure.isTrs.appendFmt(getClass(), "process",  "Checking if directory \"%s\" exists successful. Exists: %b", fixTraceDirectory, traceDirectoryExists);
						
						
						// A missing trace directory counts as success, with an empty result.
						if(!traceDirectoryExists) {
							//
							// Nothing to do.
							//
							fixResult.set(Optional.empty());
							
							return true;
						}
						else {
							fixClosure.isTrs.appendFmt(getClass(), "", "Removing trace directory \"%s\"...", fixTraceDirectory);
							
							//
							// Add a recursive trace directory delete directory request.
							//
							intFileDeleteDirectoryResult = fixSession.res().fileDeleteDirectory(fixTraceDirectory, true);
							intFileDeleteDirectoryResult.addEndSignalable(fixClosure.isTask.asSignalable());
						}
					}
					
					if(!intFileDeleteDirectoryResult.isEnd()) {
						return false;
					}
					
					//
					// Check the result of the file delete directory operation.
					//
					final boolean success;
					try {
						success = intFileDeleteDirectoryResult.get();
					}
					catch(final UnexpectedException e) {
						//
						// Pass the exception to the result.
						//
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendFmtBuffer(getClass(), "process", "Removing trace directory \"%s\" failed.", e, false, fixTraceDirectory);
						
						fixResult.setException(e);
						
						return true;
					}
					
					// A completed delete that reports false is turned into an exception so the
					// caller sees a failure rather than an empty success.
					if(!success) {
						final String errorMsg = String.format("Removing trace directory \"%s\" failed. Success: false", fixTraceDirectory);
								
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.append(getClass(), "process", errorMsg);
						
						fixResult.setException(UnexpectedException.newInstance(errorMsg));
						
						return true;
					}

					fixClosure.isTrs.appendFmt(getClass(), "process",  "Removing trace directory \"%s\" successful. Success: true", fixTraceDirectory);
					
					//
					// Pass the success to the result.
					//
					fixResult.set(Optional.empty());
					
					return true;
				}
			}
			
			@Override
			protected void onRelease() {
				References.cleanup(fixSession);
				
				// The task signalable is detached from both requests so a released operation no
				// longer wakes the task.
				fixFileExistsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				
				if(intFileDeleteDirectoryResult != null) {
					intFileDeleteDirectoryResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				}
				
				// Releasing an unfinished operation completes its result with a HaltException so
				// waiting callers are not left pending forever.
				if(!fixResult.isEnd()) {
					fixResult.setException(HaltException.newInstance());
				}
			}
		}
		
		
		/**
		 * The {@link StateMachine} of this task.
		 */
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		
		/**
		 * The {@link CsConfigurationService} to get the data and communicate with the {@link XzwoSystem}.
		 */
		private final CsConfigurationService fixCsConfigurationService;
		
		/**
		 * The {@link Signal} asserting the startup completion.
		 */
		private final Signal fixStartupCompletedSignal = Signal.newInstance();
		
		/**
		 * The {@link DeferredExclusiveAccessController} for hot standby slaves enabled.
		 */
		private final DeferredExclusiveAccessController fixHotStandbySlavesEnabledExclusiveAccessController = DeferredExclusiveAccessController.newInstance(isTrs, "hot standby slaves enabled");
		
		/**
		 * The {@link DeferredExclusiveAccessDelegator} for the management of the delayed access to the hot standby slaves enabled.
		 */
		private final DeferredExclusiveAccessDelegator fixDeferredExclusiveAccessDelegator;
	
		
		/**
		 * The last {@link CsConfiguration} processed by this task.
		 */
		private Optional<CsConfigurationSystemData> intLastCsConfiguration = Optional.empty();
		
		/**
		 * The {@link ReferenceCountedPendingOperationList} with pending operations.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
		
		
		/**
		 * The partitioning.
		 */
		private Optional<AnynodePartitioningSystemData> extPartitioning = Optional.empty();
		
		/**
		 * The hot standby slaves on / off setting.
		 */
		private Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> extHotStandbySlavesEnabled = Optional.empty();
		
		/**
		 * The {@link Signal} asserting that #extHotStandbySlavesEnabled has been updated.
		 */
		private Signal extHotStandbySlavesEnabledUpdatedSignal = Signal.newInstance();
		
		
	}
}
