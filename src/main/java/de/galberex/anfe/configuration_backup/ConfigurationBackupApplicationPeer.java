/*
 * Runs the import of an uploaded configuration backup as an asynchronous task for one client
 * session, driven by a state machine. EntryState is the dispatcher: after each step it picks the
 * next unfinished one in a fixed order. First it takes exclusive access where needed, then writes
 * the anynode config and its files, then recordings, the anynode monitor config, the call history,
 * the event log and the frontend (web backend) options. It then releases access and ends. Each
 * state marks its own step as done in the shared flags of Imp. Progress goes to the client as RPC
 * status events and to the monitor's event log. The public peer only forwards calls to Imp under
 * the shared monitor.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.anynodemon_config.DatabaseConnectionConfig;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.file_stream.FileRenameClient;
import de.galberex.anfe.file_stream.FileRenameOptions;
import de.galberex.anfe.frontend.Resource.ResourceFileCachingService;
import de.galberex.anfe.ipc_servers.IpcAccessToolInitializeIpcServerOptions;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anfe.user_management.PasswordAlgorithm;
import de.galberex.anfe.user_management.PasswordRecord;
import de.galberex.anfe.user_management.SuperUserAccount;
import de.galberex.anfe.user_management.SuperUserOptions;
import de.galberex.anfe.user_management.UserManagementOptions;
import de.galberex.anfe.web_application_server.WebApplicationServerConnector;
import de.galberex.anfe.web_application_server.WebApplicationServerConnectorTable;
import de.galberex.anfe.web_application_server.WebApplicationServerOptions;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.anfe.web_backend.WebBackendOptionsProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleDatabaseConfig;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * Public handle for one backup import; every public method checks that the peer has not been
 * released and then forwards to Imp while holding isMonitor.
 */
public final class ConfigurationBackupApplicationPeer extends AsyncHaltTaskTemplate {

	/**
	 * Reference-counting sort that identifies peer instances of this class within the module.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ConfigurationBackupApplicationPeer.class);

	/**
	 * Builds the Imp with all collaborators and wraps it in a peer; the arguments are null-checked
	 * in the Imp constructor, not here.
	 */
	public static ConfigurationBackupApplicationPeer newInstance(int eventSessionIdentifier, RpcServerClientSession eventTransferSession, WebServerConnectorName currentConnectorName, ResourceFileCachingService cachingService, Backend<?, ?> backend, WebBackendOptionsProvider webBackendOptionsProvider, ConfigurationBackupApplicationOptions options, String initiatingUser, String initiatingUserHost, TraceAnchorFactory anchorFactory) {
		Imp imp = new Imp(eventSessionIdentifier, eventTransferSession, currentConnectorName, cachingService, backend, webBackendOptionsProvider, options, initiatingUser, initiatingUserHost, anchorFactory);
		try {
			return new ConfigurationBackupApplicationPeer(imp);
		} finally {
			// Drops the factory's own reference to imp on both success and failure, following the
			// retain/cleanup pairing used throughout this class.
			References.cleanup(imp);
		}
	}

	private ConfigurationBackupApplicationPeer(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Returns the event session identifier given at construction; it is the value sent as
	 * "identifier" in every status and finished event.
	 */
	public int getIdentifier() {
		synchronized(isMonitor) {
			checkReleased();
			return imp().getIdentifier();
		}
	}

	/**
	 * Tells the task that the client has switched to another connector, which lets
	 * RemoveConnectorState go on.
	 */
	public void clientRedirected() {
		synchronized(isMonitor) {
			checkReleased();
			imp().clientRedirected();
		}
	}

	/**
	 * True once EndState has run, whether the import succeeded, failed or was halted.
	 */
	public boolean isEnd() {
		synchronized(isMonitor) {
			checkReleased();
			return imp().isEnd();
		}
	}

	/**
	 * Registers a listener on the end signal; the signal is asserted only in EndState.
	 */
	public void addEndSignalable(Signalable signalable) {
		PbArguments.checkNotNull(signalable, "signalable");
		synchronized(isMonitor) {
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}

	public void removeEndSignalable(Signalable signalable) {
		PbArguments.checkNotNull(signalable, "signalable");
		synchronized(isMonitor) {
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}

	/**
	 * Casts the base class's imp field; the cast always holds because the only constructor is
	 * given an Imp.
	 */
	private Imp imp() {
		return (Imp) imp;
	}

	/**
	 * Holds the task state and the state machine. Fields named fix* are fixed at construction,
	 * int* change while the task runs, and extClientRedirected is written from outside the task.
	 */
	static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Event names for the two RPC events sent over fixEventTransferSession: status changes and
		 * the final finished notice.
		 */
		private static final RpcEventName BACKUP_APPLICATION_STATUS_EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_BACKUP_APPLICATION_STATUS");
		private static final RpcEventName BACKUP_APPLICATION_FINISHED_EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_BACKUP_APPLICATION_FINISHED");

		private final int fixIdentifier;
		private final WebServerConnectorName fixConnectorName;
		private final ResourceFileCachingService fixCachingService;
		private final RpcServerClientSession fixEventTransferSession;
		private final Backend<?, ?> fixBackend;
		private final WebBackendOptionsProvider fixWebBackendOptionsProvider;
		private final String initiatingUser;
		private final String initiatingUserHost;
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		private final ConfigurationBackupApplicationOptions fixOptions;

		/**
		 * Completion flags read by EntryState; a step is chosen only while its flag is false and
		 * its input is present in fixOptions.
		 */
		private boolean anynodeConfigApplied;
		/**
		 * System identifier read from the current anynode config in
		 * ApplyAnynodeConfigurationBackupState.enter and passed back to set() in execute.
		 */
		private PbOptional<PbIdentifier> intAnynodeSystemIdentifier;
		/**
		 * Token for exclusive access to the anynode config; null means not held, and EntryState
		 * then routes to AquireExclusiveAccessState if the backup contains an anynode config.
		 */
		private ExclusiveAccessToken intAnynodeAccessToken;
		private boolean recordingsApplied;
		private boolean anynodemonConfigApplied;
		private PbOptional<PbIdentifier> intAnynodemonSystemIdentifier;
		private ExclusiveAccessToken intAnynodemonAccessToken;
		private boolean callHistoryApplied;
		private boolean eventLogApplied;
		private boolean anynodefeConfigApplied;

		/**
		 * Set by clientRedirected(); RemoveConnectorState waits for it before removing the
		 * connector the client was using.
		 */
		private boolean extClientRedirected;

		/**
		 * Last status sent to the client; externalizeStatus compares against it so that repeated
		 * identical statuses send no event.
		 */
		private ConfigurationBackupApplicationStatus intStatus = ConfigurationBackupApplicationStatus.getDefaultInstance();

		/**
		 * Asserted once by EndState; isEnd() and the end listeners read it.
		 */
		private Signal intEndSignal = Signal.newInstance();
	
		private Imp(int eventSessionIdentifier, RpcServerClientSession eventTransferSession, WebServerConnectorName currentConnectorName, ResourceFileCachingService cachingService, Backend<?, ?> backend, WebBackendOptionsProvider webBackendOptionsProvider, ConfigurationBackupApplicationOptions options, String initiatingUser, String initiatingUserHost, TraceAnchorFactory anchorFactory) {
			super(SORT, ConfigurationBackupApplicationPeer.class, anchorFactory);
			PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
			PbArguments.checkNotNull(currentConnectorName, "currentConnectorName");
			PbArguments.checkNotNull(backend, "backend");
			PbArguments.checkNotNull(webBackendOptionsProvider, "webBackendOptionsProvider");
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(initiatingUser, "initiatingUser");
			PbArguments.checkNotNull(initiatingUserHost, "initiatingUserHost");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			this.fixIdentifier = eventSessionIdentifier;
			this.fixConnectorName = currentConnectorName;
			// Retains each reference-counted collaborator so it stays valid until onReleaseImpl
			// drops it; the caching service and options provider also get this task's trace
			// anchor.
			this.fixCachingService = References.retain(cachingService);
			this.fixCachingService.completeAnchor(isTrs.parentAnchorFactory());
			this.fixEventTransferSession = References.retain(eventTransferSession);
			this.fixBackend = References.retain(backend);
			this.fixWebBackendOptionsProvider = References.retain(webBackendOptionsProvider);
			this.fixWebBackendOptionsProvider.completeAnchor(isTrs.parentAnchorFactory());
			this.initiatingUser = initiatingUser;
			this.initiatingUserHost = initiatingUserHost;
			this.fixOptions = options;

			// Tags the trace stream with the session identifier so trace lines can be matched to a
			// client session.
			isTrs.setProperty("identifier", fixIdentifier);
		}

		public int getIdentifier() {
			synchronized(isMonitor) {
				checkReleased();
				return fixIdentifier;
			}
		}

		/**
		 * Scheduling the task lets a RemoveConnectorState that is waiting see the new flag on its
		 * next run.
		 */
		public void clientRedirected() {
			synchronized(isMonitor) {
				checkReleased();
				extClientRedirected = true;
				isTask.schedule();
			}
		}

		public boolean isEnd() {
			synchronized(isMonitor) {
				checkReleased();
				return intEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable signalable) {
			PbArguments.checkNotNull(signalable, "signalable");
			synchronized(isMonitor) {
				checkReleased();
				intEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable(Signalable signalable) {
			PbArguments.checkNotNull(signalable, "signalable");
			synchronized(isMonitor) {
				checkReleased();
				intEndSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Releases the four references retained in the constructor.
		 */
		@Override
		protected void onReleaseImpl() {
			References.cleanup(fixEventTransferSession);
			References.cleanup(fixCachingService);
			References.cleanup(fixBackend);
			References.cleanup(fixWebBackendOptionsProvider);
		}

		@Override
		protected void startImpl() {
			// The machine starts in EntryState, which decides the first step on the first run.
			fixStateMachine.start(new EntryState());
			isTask.schedule();
		}

		@Override
		protected void runImpl() {

			// On an external halt, an error status is sent and EndState replaces the current
			// state, so the proceed() below runs EndState's cleanup in this same run.
			if (extHalt) {
				externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, "Upload failed: Service unavailable."));
				fixStateMachine.assignState(new EndState());
			}

			// Runs the current state; states that wait on a future return early and are run again
			// when that future's end signal schedules the task.
			fixStateMachine.proceed();
		}

		/**
		 * Sends a status event only when the status differs from the last one, and records it as a
		 * trace property as well.
		 */
		private void externalizeStatus(ConfigurationBackupApplicationStatus status) {
			if (!intStatus.equals(status)) {
				intStatus = status;
				isTrs.setProperty("status", intStatus.store());
				PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
				payloadBuilder.setValueInt("identifier", fixIdentifier);
				payloadBuilder.setStore("status", intStatus.store());
				fixEventTransferSession.send(BACKUP_APPLICATION_STATUS_EVENT_NAME, payloadBuilder.build());
			}
		}

		/**
		 * Sent unconditionally, once, from EndState, whatever the outcome of the import.
		 */
		private void externalizeFinished() {
			PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
			payloadBuilder.setValueInt("identifier", fixIdentifier);
			fixEventTransferSession.send(BACKUP_APPLICATION_FINISHED_EVENT_NAME, payloadBuilder.build());
		}

		/**
		 * Records in the monitor's event log which product is being imported and by which user and
		 * host.
		 */
		private void logImportStart(String product) {
			AnynodeMonitorWriteEventLogRequestData.Builder messageBuilder = AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.CONFIGURATION_BACKUP_IMPORT_STARTED);
			messageBuilder.setEventParam1(product);
			messageBuilder.setEventParam2(initiatingUser);
			messageBuilder.setEventParam3(initiatingUserHost);
			fixBackend.anynodemonBackend().writeEventLog(messageBuilder.build());
		}

		private void logImportFinished(String product) {
			AnynodeMonitorWriteEventLogRequestData.Builder messageBuilder = AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.CONFIGURATION_BACKUP_IMPORT_FINISHED);
			messageBuilder.setEventParam1(product);
			fixBackend.anynodemonBackend().writeEventLog(messageBuilder.build());
		}

		/**
		 * The reason string goes into the event log entry; the status shown to the client is set
		 * separately by each caller.
		 */
		private void logImportError(String product, String reason) {
			AnynodeMonitorWriteEventLogRequestData.Builder messageBuilder = AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(AnmMonitorEventlogEventIdentifier.CONFIGURATION_BACKUP_IMPORT_ERROR);
			messageBuilder.setEventParam1(product);
			messageBuilder.setEventParam2(reason);
			fixBackend.anynodemonBackend().writeEventLog(messageBuilder.build());
		}

		/**
		 * Dispatcher state: every other step state, apart from EndState and
		 * ReleaseExclusiveAccessState, returns here, and the first matching branch decides what
		 * runs next.
		 */
		private class EntryState extends StateMachine.State {
			@Override
			public void enter() {
				isTrs.append(getClass(), "enter", "Entering EntryState");
			}
			
			@Override
			public void execute() {
				
				// Because && binds tighter than ||, this reads as (anynode config present and no
				// token) or (monitor config present and no token), so a token cleared by a later
				// state sends the flow back here to acquire a new one.
				if (fixOptions.getAnynodeConfig().isPresent() && intAnynodeAccessToken == null || fixOptions.getAnynodemonConfig().isPresent() && intAnynodemonAccessToken == null) {
					fixStateMachine.assignState(new AquireExclusiveAccessState());
				} 
				else if (fixOptions.getAnynodeConfig().isPresent() && !anynodeConfigApplied) {
					fixStateMachine.assignState(new ApplyAnynodeConfigurationBackupState());
				} 
				else if (!fixOptions.getInfo().getRecordings().isEmpty() && !recordingsApplied) {
					fixStateMachine.assignState(new ApplyRecordingsState());
				} 
				else if (fixOptions.getAnynodemonConfig().isPresent() && !anynodemonConfigApplied) {
					fixStateMachine.assignState(new ApplyAnynodemonConfigState());
				}
				else if (fixOptions.getInfo().getCallHistoryPath().isPresent() && !callHistoryApplied) {
					fixStateMachine.assignState(new ApplyCallHistoryState());
				}
				else if (fixOptions.getInfo().getEventLogPath().isPresent() && !eventLogApplied) {
					fixStateMachine.assignState(new ApplyEventLogState());
				}
				else if (fixOptions.getAnynodefeConfig().isPresent() && !anynodefeConfigApplied) {
					fixStateMachine.assignState(new ApplyAnynodefeConfigState());
				} else {
					// Reached only when no step is left, so every successful run passes through
					// the release of access.
					fixStateMachine.assignState(new ReleaseExclusiveAccessState());
				}
			}
		}


		/**
		 * Requests exclusive access to the anynode config and to the monitor partitioning, as the
		 * backup needs them, then waits for both requests before returning to EntryState.
		 */
		private class AquireExclusiveAccessState extends StateMachine.State {

			private PbFutureResult<PbOptional<Void>, PbException> acquireAnynodeAccessResult;
			private PbFutureResult<PbOptional<Void>, PbException> acquireAnynodemonAccessResult;

			@Override
			public void execute() {
				String method = "execute";
				

				// Both requests are issued in the same run before either is awaited, so they can
				// complete in parallel. The token is set right away, so later runs do not request
				// again.
				if (fixOptions.getAnynodeConfig().isPresent() && intAnynodeAccessToken == null) {
					intAnynodeAccessToken = ExclusiveAccessToken.newRandomInstance();
					acquireAnynodeAccessResult = fixBackend.anynodeConfigService().config().acquireExclusiveAccess(intAnynodeAccessToken, true, ExclusiveAccessPriority.STANDARD);
					// Completion of the future schedules the task, and execute runs again to check
					// the result.
					acquireAnynodeAccessResult.addEndSignalable(isTask.asSignalable());
				} 

				if (fixOptions.getAnynodemonConfig().isPresent() && intAnynodemonAccessToken == null) {
					intAnynodemonAccessToken = ExclusiveAccessToken.newRandomInstance();
					acquireAnynodemonAccessResult = fixBackend.anynodemonConfigService().acquirePartitioningExclusiveAccess(intAnynodemonAccessToken, true, ExclusiveAccessPriority.STANDARD);
					acquireAnynodemonAccessResult.addEndSignalable(isTask.asSignalable());
				}
				
				// Each pending result makes the state return early; a later run re-enters here
				// with the same result fields, since this state instance persists until it is
				// replaced.
				if (acquireAnynodeAccessResult != null) {
					if (!acquireAnynodeAccessResult.isEnd()) {
						return;
					}

					try {
						// get() is called only for its exception; a failure ends the import with
						// the token still set, so EndState releases it.
						acquireAnynodeAccessResult.get();
					} catch (PbException e) {
						externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, "Error acquiring anynode exclusive access."));
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), method, "Error acquiring anynode exclusive access.", e, false);

						fixStateMachine.assignState(new EndState());
						return;
					}
				}
				
				if (acquireAnynodemonAccessResult != null) {
					if (!acquireAnynodemonAccessResult.isEnd()) {
						return;
					}

					try {
						acquireAnynodemonAccessResult.get();
					} catch (PbException e) {
						externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, "Error acquiring anynode monitor exclusive access."));
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), method, "Error acquiring anynode monitor exclusive access.", e, false);

						fixStateMachine.assignState(new EndState());
						return;
					}
				}
				
				// Both requested accesses succeeded; EntryState now goes on to the first apply
				// step.
				fixStateMachine.assignState(new EntryState());
			}
		}

		/**
		 * Releases every token still held and ends the import; tokens are set to null so EndState
		 * does not release them a second time.
		 */
		private class ReleaseExclusiveAccessState extends StateMachine.State {

			@Override
			public void execute() {
				String method = "execute";
				
				if (intAnynodeAccessToken != null) {
					isTrs.append(getClass(), method, "Releasing anynode exclusive access");
					fixBackend.anynodeConfigService().config().releaseExclusiveAccess(intAnynodeAccessToken);
					intAnynodeAccessToken = null;
				}
				if (intAnynodemonAccessToken != null) {
					isTrs.append(getClass(), method, "Releasing anynode monitor exclusive access");
					fixBackend.anynodemonConfigService().releasePartitioningExclusiveAccess(intAnynodemonAccessToken);
					intAnynodemonAccessToken = null;
				}
				fixStateMachine.assignState(new EndState());
			}			
		}

		/**
		 * Writes the uploaded media files and HTTP server resources to anynode, removes them from
		 * the cache, then sets the anynode config. The boolean flags make execute resumable across
		 * runs.
		 */
		private class ApplyAnynodeConfigurationBackupState extends StateMachine.State {

			/**
			 * One future per written file; a list is filled once and then waited on as a whole.
			 */
			private LinkedList<PbFutureResult<Boolean, PbException>> writeMediaFilesToAnynodeResults = new LinkedList<>();
			private LinkedList<PbFutureResult<Boolean, PbException>> writeHttpServerResourcesToAnynodeResults = new LinkedList<>();
			private PbFutureResult<AnynodeConfigSystemData, PbException> setConfigResult;

			private boolean mediaFilesWritten;
			private boolean mediaFilesDeleted;
			private boolean httpServerResourcesWritten;
			private boolean httpServerResourcesDeleted;

			@Override
			public void enter() {
				// EntryState enters this state only after a token was obtained, so a null token
				// here breaks that order.
				PbAsserts.assertNotNull(intAnynodeAccessToken, "intAnynodeAccessToken");
				PbOptional<AnynodeConfigSystemData> anynodeConfigSystemData = fixBackend.anynodeConfigService().config().get();
				if (anynodeConfigSystemData.isPresent()) {
					intAnynodeSystemIdentifier = PbOptional.of(anynodeConfigSystemData.get().getSystemIdentifier());
					// If another holder has taken access since it was acquired, the token is
					// dropped and EntryState sends the flow back to acquire it again before this
					// step is retried.
					if (!fixBackend.anynodeConfigService().config().isExclusiveAccessOwner(intAnynodeAccessToken)) {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "enter", "Token %s has no exclusive access", intAnynodeAccessToken.toString());
						intAnynodeAccessToken = null;
						fixStateMachine.assignState(new EntryState());
						return;
					}

					logImportStart("anynode");
					externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.APPLYING_ANYNODE_CONFIGURATION, "Applying configuration to anynode..."));
				} else {
					isTrs.setNotable();
					isTrs.append(getClass(), "enter", "Anynode config is missing");
					intAnynodeAccessToken = null;
					fixStateMachine.assignState(new EntryState());
				}
			}


			@Override
			public void execute() {
				String method = "execute";

				// enter() assigns this on its success path; execute relies on that.
				PbAsserts.assertPresent(intAnynodeSystemIdentifier, "intAnynodeSystemIdentifier");

				// All writes are started in one pass and the flag is set at once, so a later run
				// never starts them twice.
				if (!mediaFilesWritten) {
					for (UploadedFileMapping fileMapping : fixOptions.getInfo().getMediaFiles()) {
						// Mappings with no target resource are not written, but the delete loop
						// below still removes them from the cache.
						if (!fileMapping.getTargetResName().isPresent()) {
							continue;
						}
						writeMediaFilesToAnynodeResults.add(fixCachingService.writeResourceToAnynode(fileMapping.getCacheResName(), fileMapping.getTargetResName().get(), fixBackend));
						writeMediaFilesToAnynodeResults.peekLast().addEndSignalable(isTask.asSignalable());
					}
					mediaFilesWritten = true;
				}

				// Nothing is checked until every write has ended. For example, with 3 writes of
				// which 2 are done, the state returns and waits for the third to signal.
				if (!mediaFilesDeleted) {
					for (PbFutureResult<Boolean, PbException> writeToAnynodeResult : writeMediaFilesToAnynodeResults) {
						if (!writeToAnynodeResult.isEnd()) {
							return;
						}
					}
					// Any one failed write ends the whole import; the files already written are
					// not removed from anynode.
					for (PbFutureResult<Boolean, PbException> writeToAnynodeResult : writeMediaFilesToAnynodeResults) {
						try  {
							writeToAnynodeResult.get();
						} catch (PbException e) {
							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), method, "Error writing file to anynode", e, false);
							externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, String.format("Cannot write anynode config: %s", e.getMessage())));
							logImportError("anynode", "Unable to write audio files to anynode.");
							fixStateMachine.assignState(new EndState());
							return;
						}
					}
					// Cached uploads are deleted only after every write has succeeded.
					for (UploadedFileMapping mapping : fixOptions.getInfo().getMediaFiles()) {
						fixCachingService.deleteCachedResource(mapping.getCacheResName());
					}
					mediaFilesDeleted = true;
				}

				// Same write-then-wait pattern as for the media files, run only after those are
				// done.
				if (!httpServerResourcesWritten) {
					for (UploadedFileMapping fileMapping : fixOptions.getInfo().getHttpServerResources()) {
						if (!fileMapping.getTargetResName().isPresent()) {
							continue;
						}
						writeHttpServerResourcesToAnynodeResults.add(fixCachingService.writeResourceToAnynode(fileMapping.getCacheResName(), fileMapping.getTargetResName().get(), fixBackend));
						writeHttpServerResourcesToAnynodeResults.peekLast().addEndSignalable(isTask.asSignalable());
					}
					httpServerResourcesWritten = true;
				}

				if (!httpServerResourcesDeleted) {
					for (PbFutureResult<Boolean, PbException> writeToAnynodeResult : writeHttpServerResourcesToAnynodeResults) {
						if (!writeToAnynodeResult.isEnd()) {
							return;
						}
					}
					for (PbFutureResult<Boolean, PbException> writeToAnynodeResult : writeHttpServerResourcesToAnynodeResults) {
						try  {
							writeToAnynodeResult.get();
						} catch (PbException e) {
							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), method, "Error writing file to anynode", e, false);
							externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, String.format("Cannot write anynode config: %s", e.getMessage())));
							logImportError("anynode", "Unable to write HTTP server resources to anynode.");
							fixStateMachine.assignState(new EndState());
							return;
						}
					}
					for (UploadedFileMapping mapping : fixOptions.getInfo().getHttpServerResources()) {
						fixCachingService.deleteCachedResource(mapping.getCacheResName());
					}
					httpServerResourcesDeleted = true;
				}

				// The config is set only after all files are on anynode; the null check keeps the
				// request from being sent again on later runs.
				if (setConfigResult == null) {
					isTrs.append(getClass(), method, "Setting anynode config");
					// Uses the token and the system identifier from enter() together with the
					// config taken from the backup.
					setConfigResult = fixBackend.anynodeConfigService().config().set(intAnynodeAccessToken, intAnynodeSystemIdentifier.get(), fixOptions.getAnynodeConfig().get());
					setConfigResult.addEndSignalable(isTask.asSignalable());
				}

				if (!setConfigResult.isEnd()) {
					return;
				}
				
				try {
					setConfigResult.get();
				} catch (PbException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), method, "Error writing anynode config", e, false);
					externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, String.format("Cannot write anynode config: %s", e.getMessage())));
					logImportError("anynode", "Unable to write configuration to anynode.");
					fixStateMachine.assignState(new EndState());
					return;
				}

				// The flag is set before leaving so that EntryState moves on to the next step.
				anynodeConfigApplied = true;
				logImportFinished("anynode");
				fixStateMachine.assignState(new EntryState());
			}
			
			/**
			 * Runs whenever the state is left, including the early exits from enter() and the
			 * failure paths.
			 */
			@Override
			public void leave() {
				anynodeConfigApplied = true;
			}
		}

		/**
		 * Copies the uploaded recordings to anynode, counts the finished ones in the trace, and
		 * deletes the cached copies once all have succeeded.
		 */
		private class ApplyRecordingsState extends StateMachine.State {


			private LinkedList<PbFutureResult<Boolean, PbException>> writeFileResults;
			private Iterator<PbFutureResult<Boolean, PbException>> resultsIterator;

			private int totalFiles = 0;
			/**
			 * Starts at 1 and is read with post-increment, so the first finished file traces as
			 * "1/N", the second as "2/N", and so on.
			 */
			private int filesWritten = 1;

			@Override
			public void enter() {
				externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.PERSISTING_UPLOADED_RECORDING_FILES, "Writing recordings to anynode..."));
			}

			@Override
			public void execute() {

				// The writes are started only once; totalFiles counts only the mappings that have
				// a target, which is the number of futures created.
				if (writeFileResults == null) {
					writeFileResults = new LinkedList<>();
					for (UploadedFileMapping mapping : fixOptions.getInfo().getRecordings()) {
						if (!mapping.getTargetResName().isPresent()) {
							continue;
						}
						totalFiles++;
						writeFileResults.add(fixCachingService.writeResourceToAnynode(mapping.getCacheResName(), mapping.getTargetResName().get(), fixBackend));
						writeFileResults.peekLast().addEndSignalable(isTask.asSignalable());
					}
					resultsIterator = writeFileResults.iterator();
				}

				// One pass removes every future that has ended without error and skips the ones
				// still running. For example, with 3 writes where the 1st and 3rd are done, those
				// two are removed and the 2nd remains.
				while (resultsIterator.hasNext()) {

					PbFutureResult<Boolean, PbException> result = resultsIterator.next();
					if (!result.isEnd()) {
						continue;
					}
					try {
						result.get();
						resultsIterator.remove();
						isTrs.appendFmt(getClass(), "execute", "%s/%s files written", filesWritten++, totalFiles);
						continue;
					} catch (PbException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "execute", "Error writing file to anynode", e, false);
						externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, String.format("Cannot write recording files to anynode: %s", e.getMessage())));
						logImportError("anynode", "Unable to write recording files to anynode.");
						fixStateMachine.assignState(new EndState());
						return;
					}
				}

				// Futures still running remain, so a fresh iterator is made for the next pass, and
				// the state waits for their signals.
				if (!writeFileResults.isEmpty()) {
					resultsIterator = writeFileResults.iterator();
					return;
				}

				// Every cached recording is deleted, including those skipped for having no target.
				for (UploadedFileMapping mapping : fixOptions.getInfo().getRecordings()) {
					fixCachingService.deleteCachedResource(mapping.getCacheResName());
				}
				recordingsApplied = true;
				fixStateMachine.assignState(new EntryState());
			}
		}

		/**
		 * Replaces the anynode monitor partitioning config with the one from the backup while
		 * keeping one setting from the current config.
		 */
		private class ApplyAnynodemonConfigState extends StateMachine.State {

			private PbFutureResult<AnynodemonPartitioningSystemData, PbException> setConfigResult;
			/**
			 * Taken from the current partitioning in enter() and written over the backup's value,
			 * so the current IPC access tool server setting survives the import.
			 */
			private PbOptional<IpcAccessToolInitializeIpcServerOptions> intIpcAccessToolInitializeIpcServer;


			@Override
			public void enter() {
				PbAsserts.assertNotNull(intAnynodemonAccessToken, "intAnynodemonAccessToken");
				// Unlike the anynode state, ownership is checked before the current config is
				// read; a lost token sends the flow back through acquisition.
				if (!fixBackend.anynodemonConfigService().isPartitioningExclusiveAccessOwner(intAnynodemonAccessToken)) {
					isTrs.setNotable();
					isTrs.appendFmt(getClass(), "enter", "Token %s has no exclusive access", intAnynodemonAccessToken.toString());
					intAnynodemonAccessToken = null;
					fixStateMachine.assignState(new EntryState());
					return;
				}

				PbOptional<AnynodemonPartitioningSystemData> anynodemonPartioning = fixBackend.anynodemonConfigService().getPartitioning();
				if (anynodemonPartioning.isPresent()) {
					intAnynodemonSystemIdentifier = PbOptional.of(anynodemonPartioning.get().getSystemIdentifier());
					// The system identifier and the IPC server option both come from the current
					// partitioning read in this same call.
					intIpcAccessToolInitializeIpcServer = anynodemonPartioning.get().getData().getIpcAccessToolInitializeIpcServer();
					logImportStart("anynode monitor");
					externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.APPLYING_ANYNODEMON_CONFIGURATION, "Applying configuration to anynode monitor..."));
				} else {
					isTrs.setNotable();
					isTrs.append(getClass(), "enter", "Anynode monitor config is missing");
					intAnynodemonAccessToken = null;
					fixStateMachine.assignState(new EntryState());
				}
			}

			@Override
			public void execute() {
				String method = "execute";
				if (setConfigResult == null) {
					isTrs.append(getClass(), method, "Setting anynode monitor config");
					fixBackend.anynodemonConfigService().getPartitioning();
					
					// The backup's monitor config is rebuilt with the current IPC access tool
					// option, then sent with the token and the system identifier from enter().
					setConfigResult = fixBackend.anynodemonConfigService().setPartitioning(intAnynodemonAccessToken, intAnynodemonSystemIdentifier.get(), fixOptions.getAnynodemonConfig().get().newBuilder().setIpcAccessToolInitializeIpcServer(intIpcAccessToolInitializeIpcServer).build());
					setConfigResult.addEndSignalable(isTask.asSignalable());
				}

				if (!setConfigResult.isEnd()) {
					return;
				}

				try {
					setConfigResult.get();
				} catch (PbException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), method, "Error writing anynode monitor config", e, false);
					externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, "Cannot write anynode monitor config."));
					logImportError("anynode monitor", "Unable to write configuration to anynode monitor.");
					fixStateMachine.assignState(new EndState());
					return;
				}
				// Marks the step as done only after the set succeeds; a failure goes to EndState,
				// which releases the token.
				anynodemonConfigApplied = true;
				logImportFinished("anynode monitor");
				fixStateMachine.assignState(new EntryState());
			}
		}

		/**
		 * Replaces the call history database file. The upload is written to a temp file, history
		 * recording is suspended, the temp file is renamed over the live one, and recording is
		 * resumed.
		 */
		private class ApplyCallHistoryState extends StateMachine.State {

			private ResName intCallHistoryResName;
			/**
			 * Built in enter() as the database file's path with ".tmp" appended; execute strips
			 * these 4 characters to get the final name.
			 */
			private String intCallHistoryPath = "";
			private PbFutureResult<PbVoid, ? extends MonitorBackendException> intSuspendCallHistoryResult;
			private PbFutureResult<Boolean, PbException> intWriteResult;
			private FileRenameClient intFileRenameClient;
			private boolean intCallHistoryWritten = false;
			private boolean intCallHistorySuspended = false;

			@Override
			public void enter() {
				// The database location and name come from the backup's monitor config, so the
				// backup must contain one when it contains a call history.
				PbAsserts.assertPresent(fixOptions.getAnynodemonConfig(), "fixOptions.getAnynodemonConfig()");
				DatabaseConnectionConfig callHistoryDbConfig = fixOptions.getAnynodemonConfig().get().getMonitorConfig().getCallHistoryDatabaseConfig();

				// The file name is the configured database name, or the module's default, plus
				// ".db".
				String callHistoryFileName = callHistoryDbConfig.getDatabaseName().orDefault(AnmMonitorModuleDatabaseConfig.getDatabaseNameCallhistoryDefault())+".db";
				// The location is concatenated without a separator, so it must already end with
				// one. For example, location "/data/" and name "calls" give "/data/calls.db.tmp".
				intCallHistoryPath = callHistoryDbConfig.getFileLocation().get()+callHistoryFileName+".tmp";

				// The first uploaded extra file whose encoded name ends with the database file
				// name is taken as the call history.
				for (UploadedFileMapping fileMapping : fixOptions.getInfo().getOtherFiles()) {
					if (fileMapping.getCacheResName().encode().endsWith(callHistoryFileName)) {
						intCallHistoryResName = fileMapping.getCacheResName();
						break;
					}
				}

				// With no matching upload the step is marked done and skipped; the import goes on,
				// and only the trace records the miss.
				if (intCallHistoryResName == null) {
					isTrs.setNotable();
					isTrs.append(getClass(), "enter", "Error locating call history in uploaded data.");
					callHistoryApplied = true;
					fixStateMachine.assignState(new EntryState());
					return;
				}
				logImportStart("call history");
				externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.PERSISTING_UPLOADED_CALL_HISTORY, "Persisting uploaded call history..."));
			}

			@Override
			public void execute() {

				// The write is started once and awaited across runs like the other futures.
				if (intWriteResult == null) {
					intWriteResult = fixCachingService.writeResourceToLocalFileSystems(intCallHistoryResName, intCallHistoryPath);
					intWriteResult.addEndSignalable(isTask.asSignalable());
				}

				if (!intWriteResult.isEnd()) {
					return;
				}

				// The value returned by get() is kept as the written flag, so this block is not
				// evaluated again on later runs once it is true.
				if (!intCallHistoryWritten) {
					try {
						intCallHistoryWritten = intWriteResult.get();
					} catch (PbException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "execute", "Error writing call history to disk.", e, false);
						externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, "Cannot write call history to disk."));
						logImportError("call history", "Unable to write call history to disk.");
						fixStateMachine.assignState(new EndState());
						return;
					}
				}

				// Recording is suspended only after the temp file is in place, which keeps the
				// suspended period short.
				if (!intCallHistorySuspended) {
					if (intSuspendCallHistoryResult == null) {
						intSuspendCallHistoryResult = fixBackend.anynodemonBackend().suspendCallHistory();
						intSuspendCallHistoryResult.addEndSignalable(isTask.asSignalable());
					}

					if (!intSuspendCallHistoryResult.isEnd()) {
						return;
					}

					try {
						intSuspendCallHistoryResult.get();
						intCallHistorySuspended = true;
					} catch (MonitorBackendException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "execute", "Can't suspend call history", e, false);
						externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, "Cannot suspend call history."));
						logImportError("call history", "Unable to suspend call history.");
						fixStateMachine.assignState(new EndState());
						return;
					}
				}

				if (intFileRenameClient == null) {
					// Renames "/data/calls.db.tmp" to "/data/calls.db", since the substring drops
					// the last 4 characters (".tmp"), and overwrites the existing file.
					intFileRenameClient = FileRenameClient.newInstance(FileRenameOptions.newInstance(intCallHistoryPath, intCallHistoryPath.substring(0, intCallHistoryPath.length() - 4), FileRenameOptions.FileAlreadyExistsBehavior.OVERWRITE), isTrs.parentAnchorFactory());
					intFileRenameClient.addEndSignalable(isTask.asSignalable());
					// The task is scheduled on both the end and the error signal, so it runs again
					// however the rename finishes.
					intFileRenameClient.addErrorSignalable(isTask.asSignalable());
				}

				if (!intFileRenameClient.isEnd()) {
					return;
				}

		
				// The flag is set after resuming, so leave() sees it as true and does not resume a
				// second time.
				fixBackend.anynodemonBackend().resumeCallHistory();
				callHistoryApplied = true;
				fixStateMachine.assignState(new EntryState());
				logImportFinished("call history");
			}

			/**
			 * Cleans up the rename client if one exists. It resumes the call history only when it
			 * was suspended but the step did not finish, as on an error or halt.
			 */
			@Override
			public void leave() {
				References.cleanupNullable(intFileRenameClient);
				if (intCallHistorySuspended && !callHistoryApplied) {
					fixBackend.anynodemonBackend().resumeCallHistory();
				}
			}
		}

		/**
		 * Same write, suspend, rename and resume sequence as the call history state, applied to
		 * the event log database file.
		 */
		private class ApplyEventLogState extends StateMachine.State {

			private ResName intEventLogResName;
			private String intEventLogPath = "";
			private PbFutureResult<PbVoid, ? extends MonitorBackendException> intSuspendEventLogResult;
			private PbFutureResult<Boolean, PbException> intWriteResult;
			private FileRenameClient intFileRenameClient;
			private boolean intEventLogWritten = false;
			private boolean intEventLogSuspended = false;

			@Override
			public void enter() {

				PbAsserts.assertPresent(fixOptions.getAnynodemonConfig(), "fixOptions.getAnynodemonConfig()");
				DatabaseConnectionConfig eventLogDbConfig = fixOptions.getAnynodemonConfig().get().getMonitorConfig().getEventLogDatabaseConfig();
				// The file name is the configured event log database name, or the module's
				// default, plus ".db"; the first upload ending with it is used.
				String eventLogFileName = eventLogDbConfig.getDatabaseName().orDefault(AnmMonitorModuleDatabaseConfig.getDatabaseNameEventlogDefault())+".db";

				for (UploadedFileMapping fileMapping : fixOptions.getInfo().getOtherFiles()) {
					if (fileMapping.getCacheResName().encode().endsWith(eventLogFileName)) {
						intEventLogResName = fileMapping.getCacheResName();
						break;
					}
				}

				// As for the call history, the location is concatenated directly and ".tmp" is
				// appended, to be stripped again at rename time.
				intEventLogPath = eventLogDbConfig.getFileLocation().get()+eventLogFileName+".tmp";

				// A backup without the event log file skips this step instead of failing the
				// import.
				if (intEventLogResName == null) {
					isTrs.setNotable();
					isTrs.append(getClass(), "enter", "Error locating event log in uploaded data.");
					eventLogApplied = true;
					fixStateMachine.assignState(new EntryState());
					return;
				}
				logImportStart("event log");
				externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.PERSISTING_UPLOADED_EVENT_LOG, "Persisting event log history..."));
			}

			@Override
			public void execute() {

				// The whole write block is guarded by the written flag, so a run after a
				// successful write goes straight to suspension.
				if (!intEventLogWritten) {
					if (intWriteResult == null) {
						intWriteResult = fixCachingService.writeResourceToLocalFileSystems(intEventLogResName, intEventLogPath);
						intWriteResult.addEndSignalable(isTask.asSignalable());
					}

					if (!intWriteResult.isEnd()) {
						return;
					}

					try {
						intEventLogWritten = intWriteResult.get();
					} catch (PbException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "execute", "Error writing event log to disk.", e, false);
						externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, "Cannot write event log to disk."));
						logImportError("event log", "Unable to write event log to disk.");
						fixStateMachine.assignState(new EndState());
						return;
					}
				}

				if (!intEventLogSuspended) {
					if (intSuspendEventLogResult == null) {
						intSuspendEventLogResult = fixBackend.anynodemonBackend().suspendEventLog();
						intSuspendEventLogResult.addEndSignalable(isTask.asSignalable());
					}

					if (!intSuspendEventLogResult.isEnd()) {
						return;
					}

					try {
						intSuspendEventLogResult.get();
						intEventLogSuspended = true;
					} catch (MonitorBackendException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "execute", "Can't suspend event log", e, false);
						externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.ERROR, "Cannot suspend event log."));
						logImportError("event log", "Unable to suspend event log.");
						fixStateMachine.assignState(new EndState());
						return;
					}
				}

				if (intFileRenameClient == null) {
					// The substring removes the trailing ".tmp" so the renamed file replaces the
					// live event log database.
					intFileRenameClient = FileRenameClient.newInstance(FileRenameOptions.newInstance(intEventLogPath, intEventLogPath.substring(0, intEventLogPath.length() - 4), FileRenameOptions.FileAlreadyExistsBehavior.OVERWRITE), isTrs.parentAnchorFactory());
					intFileRenameClient.addEndSignalable(isTask.asSignalable());
					intFileRenameClient.addErrorSignalable(isTask.asSignalable());
				}

				if (!intFileRenameClient.isEnd()) {
					return;
				}

		
				fixBackend.anynodemonBackend().resumeEventLog();
				eventLogApplied = true;
				fixStateMachine.assignState(new EntryState());
				logImportFinished("event log");
			}

			/**
			 * Resumes the event log only when it was suspended and the step did not complete, so
			 * logging does not stay suspended after a failure or halt.
			 */
			@Override
			public void leave() {
				References.cleanupNullable(intFileRenameClient);
				if (intEventLogSuspended && !eventLogApplied) {
					fixBackend.anynodemonBackend().resumeEventLog();
				}
			}
		}

		/**
		 * Merges the backup's frontend options with the running ones, following the connector and
		 * user selections in fixOptions, and installs the result with compare-and-set.
		 */
		private class ApplyAnynodefeConfigState extends StateMachine.State {

			/**
			 * Set to the backup's options in enter(), then replaced by the merged result in
			 * execute.
			 */
			WebBackendOptions newAnynodefeOptions;
			
			@Override
			public void enter() {
				newAnynodefeOptions = fixOptions.getAnynodefeConfig().get();
				logImportStart("anynode frontend");
				externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.APPLYING_ANYNODEFE_CONFIGURATION, "Applying configuration to anynode frontend..."));
			}

			@Override
			public void execute() {
				// The current options are read on every run so that a retry after a failed
				// compare-and-set works against the latest value.
				WebBackendOptions currentAnynodefeOptions = fixWebBackendOptionsProvider.getValue();
				PbOptional<WebApplicationServerConnector> currentConnector = currentAnynodefeOptions.getWebServer().getConnectors().get(fixConnectorName.getIdentifier());
				ConfigurationBackupWebserverConnectorsSelection selection = fixOptions.getWebserverConnectorsSelection();
				
				// Set only when the backup's connectors do not include the one the client is
				// using; the connector is then kept until the client has moved and is removed
				// afterwards.
				boolean removeCurrentConnectorAfterUpdate = false;
				
				// By default the connector table comes from the backup; the KEEP_CONNECTORS branch
				// replaces it with the current table.
				WebApplicationServerOptions.Builder webserverBuilder = newAnynodefeOptions.getWebServer().newBuilder();
				WebApplicationServerConnectorTable.Builder connectorsBuilder = webserverBuilder.getConnectors().newBuilder();
				
				switch (selection) {
				case KEEP_CONNECTORS:
					connectorsBuilder = currentAnynodefeOptions.getWebServer().getConnectors().newBuilder();
					break;
				// If the backup has no connector equal to the current one, ignoring identifiers,
				// it is marked for later removal, and the fall-through adds it for now so the
				// client keeps its connection during the switch.
				case OVERWRITE_CONNECTORS:
					if (!connectorsBuilder.containsValueIgnoreIdentifier(currentConnector.get())) {
						removeCurrentConnectorAfterUpdate = true;
					}
					/* fall through */
				case OVERWRITE_CONNECTORS_KEEP_CURRENT:
					// Adds the current connector only when no equal one exists, ignoring
					// identifiers, so it is never listed twice.
					if (!connectorsBuilder.containsValueIgnoreIdentifier(currentConnector.get())) {
						connectorsBuilder.add(currentConnector.get());
					}
					break;
				default:
					throw new UnimplementedEnumError(selection);
				}			
							
				// The chosen connector table is written into the backup's web server options.
				newAnynodefeOptions = newAnynodefeOptions.newBuilder().setWebServer(webserverBuilder.setConnectors(connectorsBuilder.build()).build()).build();
				
				ConfigurationBackupUserManagementSelection userManagementSelection = fixOptions.getUserManagementSelection();
				UserManagementOptions.Builder userManagementOptionsBuilder = newAnynodefeOptions.getUserManagement().newBuilder();
				
				// KEEP_USERS keeps the running user management; the overwrite option takes the
				// backup's user management but replaces the super user's password.
				switch (userManagementSelection) {
				case KEEP_USERS:
					newAnynodefeOptions = newAnynodefeOptions.newBuilder().setUserManagement(currentAnynodefeOptions.getUserManagement()).build();
					break;
				case OVERWRITE_USERS_CHANGE_ADMIN_PASSWORD:
					PbAsserts.assertPresent(fixOptions.getPasswordChangedOptions(), "options.getPasswordChangedOptions()");
					SuperUserOptions.Builder superUserOptionsBuilder = userManagementOptionsBuilder.getSuperUser().newBuilder();
					SuperUserAccount.Builder superUserAccountBuilder = superUserOptionsBuilder.getAccount().newBuilder();
					
					// The super user is enabled with the new password, hashed with a random salt
					// using SHA-512 over 10000 rounds.
					superUserAccountBuilder.setEnabled(true).setPassword(PasswordRecord.createWithRandomSalt(fixOptions.getPasswordChangedOptions().get().getNewPassword(), PasswordAlgorithm.SHA_512_ROUNDS_10000, PbOptional.empty()));
					superUserOptionsBuilder.setAccount(superUserAccountBuilder.build());
					userManagementOptionsBuilder.setSuperUser(superUserOptionsBuilder.build());
					newAnynodefeOptions = newAnynodefeOptions.newBuilder().setUserManagement(userManagementOptionsBuilder.build()).build();
					break;
				default:
					// Any other selection logs the error and assigns EndState before throwing.
					logImportError("anynode frontend", "Unable to write configuration to anynode frontend.");
					fixStateMachine.assignState(new EndState());
					throw new UnimplementedEnumError(userManagementSelection);
				}
				
				// Succeeds only if the options have not changed since getValue(); the frontend
				// import is then counted as applied, even when connector removal still follows.
				if (fixWebBackendOptionsProvider.compareAndSet(currentAnynodefeOptions, newAnynodefeOptions)) {
					anynodefeConfigApplied = true;
					if (removeCurrentConnectorAfterUpdate) {
						fixStateMachine.assignState(new RemoveConnectorState());
						return;
					}
					
					logImportFinished("anynode frontend");
					fixStateMachine.assignState(new EntryState());
					return;
				}
				
				// Another writer changed the options in the meantime, so the task runs this state
				// again with the newly read current options.
				isTask.schedule();	
			}
		}
		
		/**
		 * Removes the connector the client was using at import time, but only after the client has
		 * been redirected and a 5-second delay has passed.
		 */
		private class RemoveConnectorState extends StateMachine.State {
			
			/**
			 * The timer comes from this task and is released in leave().
			 */
			private final Timer intTimer = isTask.newTimer();

			private boolean timeOutScheduled;

			@Override
			public void enter() {
				externalizeStatus(ConfigurationBackupApplicationStatus.newInstance(ConfigurationBackupApplicationState.REMOVING_OLD_WEBSERVER_CONNECTOR, "Removing old webserver connector...", PbOptional.of(fixConnectorName.getIdentifier())));
			}

			@Override
			public void execute() {
				// While the delay is running nothing is done; the state acts only once the timer
				// is no longer scheduled.
				if (intTimer.isScheduled()) {
					return;
				}

				// Without a redirect this state keeps waiting; clientRedirected() sets the flag
				// and schedules the task.
				if (extClientRedirected) {
					if (!timeOutScheduled) {
						// The first run after the redirect only starts the 5-second delay; the
						// next run after it has passed removes the connector.
						intTimer.schedule(5, TimeUnit.SECONDS);
						timeOutScheduled = true;
						return;
					}

					{
						// The removal is applied to the current options, not to the ones installed
						// earlier, so changes made since then are kept.
						WebBackendOptions webBackendOptions = fixWebBackendOptionsProvider.getValue();
						WebApplicationServerOptions.Builder webserverBuilder = webBackendOptions.getWebServer().newBuilder();
						WebApplicationServerConnectorTable.Builder connectorsBuilder = webserverBuilder.getConnectors().newBuilder();		
						connectorsBuilder.remove(fixConnectorName.getIdentifier());				
						WebBackendOptions newWebBackendOptions = webBackendOptions.newBuilder().setWebServer(webserverBuilder.setConnectors(connectorsBuilder.build()).build()).build();
						
						// On a lost compare-and-set the task is scheduled again and the removal is
						// rebuilt from fresh options.
						if (!fixWebBackendOptionsProvider.compareAndSet(webBackendOptions, newWebBackendOptions)) {
							isTask.schedule();
							return;
						}						
					}
					// The frontend import is logged as finished only once the old connector is
					// gone.
					logImportFinished("anynode frontend");
					fixStateMachine.assignState(new EntryState());
				}
			}

			@Override
			public void leave() {
				References.cleanup(intTimer);
			}
		}

		/**
		 * Final state for success, failure and halt. It releases any access left, sends the
		 * finished event, asserts the end signal and halts the task.
		 */
		private class EndState extends StateMachine.State {
			@Override
			public void execute() {
				// Tokens still held when an error or halt bypassed ReleaseExclusiveAccessState are
				// released here.
				if (intAnynodeAccessToken != null) {
					fixBackend.anynodeConfigService().config().releaseExclusiveAccess(intAnynodeAccessToken);
					intAnynodeAccessToken = null;
				}
				if (intAnynodemonAccessToken != null) {
					fixBackend.anynodemonConfigService().releasePartitioningExclusiveAccess(intAnynodemonAccessToken);
					intAnynodemonAccessToken = null;
				}
				// Sent before the end signal, so the client receives the finished event whatever
				// the outcome.
				externalizeFinished();
				intEndSignal.setAsserted();
				isTrs.append(getClass(), "execute", "Task halt.");
				// Halting the task ends the run loop, so no further state runs after this one.
				isTask.halt();
			}			
		}
	}
}
