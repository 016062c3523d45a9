/*
 * Receives an uploaded configuration backup over a file upload connection, stores it in the
 * resource cache, unpacks it as a zip archive and applies the configurations found inside it. The
 * public peer only takes its monitor and forwards calls to Imp, which runs as an asynchronous task
 * driving a StateMachine. The states run in this order: UploadingState, UnpackingState (with a
 * detour through WaitingForPasswordState until setPassword supplies a password),
 * UpdatePreperationState, UpdatingState and finally EndState, which every error also jumps to. A
 * state's execute runs again whenever a signalable or alertable it registered fires or the task
 * reschedules itself. Progress goes to the client session as status events keyed by the file
 * identifier, and the final result becomes readable through getUploadResult.
 */
package de.galberex.anfe.configuration_backup;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.anynodemon_config.AnynodemonCsConfigurationGenerationOptions;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioning;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.configuration_backup.anynodefe.AnynodefeConfigUploadResult;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteException;
import de.galberex.anfe.frontend.Resource.ResourceFileCachingService;
import de.galberex.anfe.ipc_servers.IpcAccessToolInitializeIpcServerOptions;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.anfe.web_backend.file_upload.FileUploadConnectionBase;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.network.NetworkSystem;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResNameList;
import de.galberex.cs.update.jna.CsUpdateJna;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.xzwo_system.CsConfigurationUpdaters;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

public final class  ConfigurationBackupUploadPeer
	extends
	AsyncHaltTaskTemplate
{

	/**
	 * Sort tag for the reference-counted public peer; Imp declares its own SORT.
	 */
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE,
			ConfigurationBackupUploadPeer.class);



	/**
	 * Builds the implementation and wraps it in the peer. The finally block drops the local
	 * reference to imp whether or not construction succeeds, so the peer built from it is left as
	 * its holder.
	 */
	public static ConfigurationBackupUploadPeer newInstance(
		IdBasedFileUploadConnection idBasedFileUploadConnection,
		ResourceFileCachingService cachingService,
		RpcServerClientSession eventTransferSession,
		BackendsService backendsService,
		PbIntUnsigned maxFileSize,
		TraceAnchorFactory anchorFactory)
	{
		ConfigurationBackupUploadPeer.Imp imp =
			new ConfigurationBackupUploadPeer.Imp(
				idBasedFileUploadConnection,
				cachingService,
				eventTransferSession,
				backendsService,
				maxFileSize,
				anchorFactory);
		try {
			return new ConfigurationBackupUploadPeer(imp);
		}
		finally {
			References.cleanup(imp);
		}
	}



	private ConfigurationBackupUploadPeer(
		ConfigurationBackupUploadPeer.Imp imp)
	{
		super(SORT, imp);
	}



	/**
	 * Stays empty until UpdatingState has handled every configuration found. An upload that ends
	 * in an ERROR status leaves it empty for good.
	 */
	public PbOptional<ConfigurationBackupUploadResult> getUploadResult() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getUploadResult();
		}
	}



	/**
	 * Takes the peer's monitor and checks release before delegating, the same way as
	 * getUploadResult.
	 */
	public void setPassword(PbOptional<String> password) {
		synchronized (isMonitor) {
			checkReleased();
			imp().setPassword(password);
		}
	}



	/**
	 * Convenience overload that wraps a plain string; PbOptional.of is used, so the value is
	 * expected to be present.
	 */
	public void setPassword(String password) {
		setPassword(PbOptional.of(password));
	}



	private ConfigurationBackupUploadPeer.Imp imp() {
		return (ConfigurationBackupUploadPeer.Imp)imp;
	}



	/**
	 * Holds all mutable upload state. Outside callers reach it under isMonitor, while the state
	 * classes run inside the task through runImpl and read and write these fields directly.
	 */
	static final class Imp
		extends
		AsyncHaltTaskTemplate.Imp
	{

		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE,
				Imp.class);

		/**
		 * Event carrying the identifier and the current status store, sent by externalizeStatus.
		 */
		private static final RpcEventName BACKUP_UPLOAD_STATUS_EVENT_NAME =
			RpcEventName.newInstance("ANYNODEFE_BACKUP_UPLOAD_STATUS");

		/**
		 * Event carrying only the identifier, sent once by EndState.
		 */
		private static final RpcEventName BACKUP_UPLOAD_FINISHED_EVENT_NAME =
			RpcEventName.newInstance("ANYNODEFE_BACKUP_UPLOAD_FINISHED");


		/**
		 * Read from the connection once and put into every event payload and into the trace, so
		 * the client can match events to its upload.
		 */
		private final int fixFileIdentifier;
		private final FileUploadConnectionBase fixConnection;
		private final ResourceFileCachingService fixCachingService;
		private final RpcServerClientSession fixEventTransferSession;
		private final BackendsService fixBackendsService;

		/**
		 * Exactly one state is current; states replace each other through assignState and are
		 * driven by proceed in runImpl.
		 */
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		/**
		 * Throttles UploadingState's progress events: while this timer is scheduled, no new
		 * progress status is computed.
		 */
		private final Timer fixStatusTimer = isTask.newTimer();


		/**
		 * Empty until setPassword; WaitingForPasswordState polls it on each run.
		 */
		private PbOptional<String> password = PbOptional.empty();
		/**
		 * Last status sent, which lets externalizeStatus suppress duplicate events.
		 */
		private ConfigurationBackupUploadStatus intStatus =
			ConfigurationBackupUploadStatus.getDefaultInstance();

		/**
		 * Written only by UpdatingState once every configuration present in the upload is handled.
		 */
		private PbOptional<ConfigurationBackupUploadResult> extUploadResult =
			PbOptional.empty();



		private Imp(
			IdBasedFileUploadConnection idBasedFileUploadConnection,
			ResourceFileCachingService cachingService,
			RpcServerClientSession eventTransferSession,
			BackendsService backendsService,
			PbIntUnsigned maxFileSize,
			TraceAnchorFactory anchorFactory) {
			super(SORT, ConfigurationBackupUploadPeer.class, anchorFactory);
			PbArguments.checkNotNull(idBasedFileUploadConnection,
				"idBasedFileUploadConnection");
			PbArguments.checkNotNull(eventTransferSession,
				"eventTransferSession");
			PbArguments.checkNotNull(backendsService, "backendsService");
			fixFileIdentifier = idBasedFileUploadConnection.getFileIdentifier();
			// The references retained here are released in onReleaseImpl, except fixConnection,
			// which EndState releases when the task halts.
			fixConnection = References.retain(idBasedFileUploadConnection);
			// Ties the connection's trace output to this task's trace.
			fixConnection.completeAnchor(isTrs.parentAnchorFactory());
			fixCachingService = References.retain(cachingService);
			fixEventTransferSession = References.retain(eventTransferSession);
			fixBackendsService = References.retain(backendsService);
			isTrs.setProperty("identifier", fixFileIdentifier);
		}



		public PbOptional<ConfigurationBackupUploadResult> getUploadResult() {
			synchronized (isMonitor) {
				checkReleased();
				return extUploadResult;
			}
		}



		public void setPassword(PbOptional<String> password) {
			PbArguments.checkNotNull(password, "password");
			synchronized (isMonitor) {
				checkReleased();
				// The optionals are compared by equals, so setting the same password again does
				// not reschedule the task.
				if (this.password.equals(password))
					return;
				this.password = password;
				// Wakes the task so that a waiting WaitingForPasswordState sees the new value.
				isTask.schedule();
			}
		}



		/**
		 * Releases the retained services and the status timer; the connection is not released here
		 * because EndState has already dropped it.
		 */
		@Override
		protected void onReleaseImpl() {
			References.cleanup(fixEventTransferSession);
			References.cleanup(fixCachingService);
			References.cleanup(fixBackendsService);
			References.cleanup(fixStatusTimer);
		}



		@Override
		protected void startImpl() {
			// Every upload starts in UploadingState; the schedule makes runImpl run its first
			// execute.
			fixStateMachine.start(new UploadingState());
			isTask.schedule();
		}



		/**
		 * Sends a status event only when the status differs from the last one, so repeated calls
		 * with the same progress text send nothing. The trace property is updated in the same
		 * step, so it always matches what was sent.
		 */
		private void externalizeStatus(ConfigurationBackupUploadStatus status)
		{
			if (!intStatus.equals(status)) {
				intStatus = status;
				isTrs.setProperty("status", intStatus.store());
				PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
				payloadBuilder.setValueInt("identifier", fixFileIdentifier);
				payloadBuilder.setStore("status", intStatus.store());
				fixEventTransferSession.send(BACKUP_UPLOAD_STATUS_EVENT_NAME,
					payloadBuilder.build());
			}
		}



		/**
		 * Carries only the identifier; the outcome is in the last status event sent before it.
		 */
		private void externalizeFinished() {
			PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
			payloadBuilder.setValueInt("identifier", fixFileIdentifier);
			fixEventTransferSession.send(BACKUP_UPLOAD_FINISHED_EVENT_NAME,
				payloadBuilder.build());
		}



		@Override
		protected void runImpl() {
			// On halt, an error status is sent and EndState replaces whichever state was current.
			// The proceed call below then moves the machine on, so the finished event is still
			// sent.
			if (extHalt) {
				externalizeStatus(
					ConfigurationBackupUploadStatus.newInstance(
						ConfigurationBackupUploadState.ERROR,
						"Upload failed: Service unavailable."));
				fixStateMachine.assignState(new EndState());
			}

			fixStateMachine.proceed();
		}



		/**
		 * Copies the uploaded bytes into a new cached resource. execute is built to be re-run:
		 * each step returns early until what it needs is ready and keeps what it got in fields, so
		 * the next run continues where the last one stopped.
		 */
		private class UploadingState
			extends
			StateMachine.State
		{

			/**
			 * Cache name of the raw upload, later handed to UnpackingState.
			 */
			private ResName intUploadedConfigurationResName;
			private ReferenceCountedFutureResult<
				ResourceFileStreamWriteClient,
				PbException> intOpenWriteClientResult;
			private ResourceFileStreamWriteClient intFileWriteClient;
			/**
			 * Buffer received from the connection but not yet written; a new one is received only
			 * after this one is cleared.
			 */
			private PbBuffer currentBuffer;
			/**
			 * Offset into currentBuffer that has already been written.
			 */
			private int currentBytesWritten;



			public UploadingState() {
				super();
			}



			/**
			 * Every connection event that execute cares about wakes the task, so no progress
			 * depends on polling.
			 */
			@Override
			public void enter() {
				externalizeStatus(
					ConfigurationBackupUploadStatus.newInstance(
						ConfigurationBackupUploadState.UPLOADING,
						"Initializing file upload."));
				fixConnection.addEndSignalable(isTask.asSignalable());
				fixConnection.addErrorSignalable(isTask.asSignalable());
				fixConnection.addFileNameReadySignalable(isTask.asSignalable());
				fixConnection
					.addReceiveFinishedSignalable(isTask.asSignalable());
				fixConnection.addTotalBytesAvailableSignalable(
					isTask.asSignalable());
			}



			@Override
			public void execute() {
				try {
					// handle error
					if (fixConnection.isError()) {
						throw PbException
							.newInstance("Unable to read uploaded data.");
					}

					// initialize resource
					if (!fixConnection.isFileNameReady()) return;
					// The cached resource is created only once. If the connection has no file
					// name, the fixed fallback name is used.
					if (intUploadedConfigurationResName == null) {
						try {
							intUploadedConfigurationResName =
								fixCachingService.addCachedResource(
									fixConnection.getFileName()
										.orElse("zipped_configuration"));
						}
						catch (PbException unexpectedException) {
							throw PbException.newInstance(
								"Unable to write file to disk.",
								unexpectedException);
						}
					}

					// The write client is requested once and its future wakes the task when done;
					// until then execute returns at the next check.
					if (intOpenWriteClientResult == null) {
						intOpenWriteClientResult =
							fixCachingService.getResourceWriteClient(
								intUploadedConfigurationResName);
						intOpenWriteClientResult.addEndSignalable(
							isTask.asSignalable());
					}

					if (!intOpenWriteClientResult.isEnd()) return;
					if (intFileWriteClient == null) {
						try {
							intFileWriteClient = intOpenWriteClientResult.get();
							intFileWriteClient.completeAnchor(
								isTrs.parentAnchorFactory());
						}
						catch (PbException e) {
							throw PbException.newInstance(
								"Unable to write file to disk.", e);
						}
					}

					// A failed disk writer fails the upload through the catch block below.
					if (intFileWriteClient.isError()) {
						throw PbException
							.newInstance("Error writing data to disk.");
					}

					// externalize status
					if (!fixStatusTimer.isScheduled()) {
						PbOptional<PbLongUnsigned> totalBytes = fixConnection.getTotalBytes();
						PbLongUnsigned uploadedBytes = fixConnection.getUploadedBytes();
						if (totalBytes.isPresent()) {
							externalizeStatus(ConfigurationBackupUploadStatus.newInstance(
									ConfigurationBackupUploadState.UPLOADING,
									String.format("Uploading: %d / %d Bytes", uploadedBytes.longValue(), totalBytes.get().longValue())));
						} else {
							externalizeStatus(ConfigurationBackupUploadStatus.newInstance(
									ConfigurationBackupUploadState.UPLOADING,
									String.format("Uploading: %d Bytes", uploadedBytes.longValue())));
						}

						fixStatusTimer.schedule(500, TimeUnit.MILLISECONDS);
					}

					// handle data transfer
					if (fixConnection.isReceiveReady() && currentBuffer == null) {
						currentBuffer = fixConnection.receive();
						fixConnection.addReceiveReadyAlertable(isTask.asAlertable());
					}

					// Writing waits for the disk writer's back pressure; the alertable registered
					// after each write wakes the task again.
					if (!intFileWriteClient.isWritingPossible()) return;
					if (currentBuffer != null) {
						PbAsserts.assertLessOrEqual(currentBytesWritten, "currentbytesWritten", currentBuffer.size(), "currentBuffer.size()");
						int bytesToWrite = currentBuffer.size();
						try {
							// The buffer is written from the stored offset in a single call, so
							// after each write the offset equals the size and the buffer is
							// released.
							intFileWriteClient.write(currentBuffer.subBuffer(currentBytesWritten, bytesToWrite));
							intFileWriteClient.addWritingPossibleAlertable(isTask.asAlertable());
							currentBytesWritten += bytesToWrite;

							if (currentBytesWritten == currentBuffer.size()) {
								currentBuffer = null;
								currentBytesWritten = 0;
							}
						} catch (ResourceFileStreamWriteException e) {
							throw PbException.newInstance("Error writing uploaded data to disk.", e);
						}
					}

					// Moving on needs both the connection to have delivered everything and the
					// writer to report that all data is written; otherwise the task waits for the
					// writing-finished alert.
					if (!fixConnection.isReceiveFinished()) return;
					if (intFileWriteClient.isWritingFinished()) {
						fixStateMachine
							.assignState(new UnpackingState(
								intUploadedConfigurationResName));
					}
					else {
						intFileWriteClient
							.addWritingFinishedAlertable(isTask.asAlertable());
					}
				}
				catch (PbException unexpectedException) {
					// Any failure in this state ends the upload, and the exception's message
					// becomes the error status text.
					isTrs.setNotable();
					isTrs.appendBuffer(
						getClass(), "execute",
						"Error occured while uploading",
						unexpectedException,
						false);
					isTrs.delNotable();

					externalizeStatus(
						ConfigurationBackupUploadStatus.newInstance(
							ConfigurationBackupUploadState.ERROR,
							unexpectedException
								.getMessage()));

					fixStateMachine.assignState(new EndState());
				}
			}



			@Override
			public void leave() {
				// Releases the write client and its future and stops the status timer, so progress
				// events from this state end before the next state sends its own.
				fixConnection.removeReceiveReadyAlertable(isTask.asAlertable());
				References.cleanupNullable(intOpenWriteClientResult);
				References.cleanupNullable(intFileWriteClient);
				fixStatusTimer.unschedule();

				fixConnection.removeEndSignalable(isTask.asSignalable());
			}

		}



		/**
		 * Parks the upload until a password is set. Only then is the same cached archive unpacked
		 * again from the start, this time with that password.
		 */
		private class WaitingForPasswordState
			extends StateMachine.State {

			private final ResName zipFileResName;

			public WaitingForPasswordState(ResName zipFileResName)
			{
				super();
				PbArguments.checkNotNull(zipFileResName, "zipFileResName");
				this.zipFileResName = zipFileResName;
			}



			@Override
			public void enter() {
				externalizeStatus(ConfigurationBackupUploadStatus.newInstance(
					ConfigurationBackupUploadState.WAITING_FOR_PASSWORD,
					"Wating for the user to enter the password..."));
			}



			@Override
			public void execute() {
				// With no password yet, nothing happens; setPassword reschedules the task when one
				// arrives.
				if (!password.isPresent()) return;
				fixStateMachine
					.assignState(
						new UnpackingState(
							zipFileResName,
							password.get().toCharArray()));
			}



			@Override
			public void leave() {
			}

		}



		/**
		 * Streams the cached archive through zip4j entry by entry, writes each entry's content to
		 * its own cached resource and records where known entries belong. The read client fills
		 * intBufferList, BufferStream feeds that list to the ZipInputStream, and each run copies
		 * at most one chunk and then reschedules.
		 */
		private class UnpackingState
			extends StateMachine.State
		{

			/**
			 * Chunk size for copying one entry's uncompressed bytes per run.
			 */
			private static final int MAX_UNCOMPRESSED_BUFFER_SIZE = 1024;
			/**
			 * Reading from the cached file pauses once the queue holds more than three buffers, so
			 * at most four are queued.
			 */
			private static final int MAX_BUFFER_LIST_SIZE = 3;

			// Upper bound for the number of entries unpacked from one archive.
			private static final int MAX_UNPACKED_FILES_COUNT = 50_000;

			/**
			 * Collects the target mappings for media, recordings, http server resources and other
			 * files as entries are found.
			 */
			private ConfigurationBackupUploadInfo.Builder infoBuilder =
				ConfigurationBackupUploadInfo.Builder.newInstance();

			private final ResName uploadedFileResName;
			/**
			 * Null when the archive is opened without a password.
			 */
			private char[] password;

			private ReferenceCountedFutureResult<ResourceFileStreamReadClient, PbException> intGetReadClientResult;
			private ResourceFileStreamReadClient intReadClient;

			private LinkedList<PbBuffer> intBufferList = new LinkedList<>();
			private ZipInputStream intZipSteam;
			private LocalFileHeader intCurrentZipEntry;
			/**
			 * True when the next run must fetch a new zip entry instead of copying the current
			 * one.
			 */
			private boolean intNextEntry = true;
			/**
			 * Counts calls to getNextEntry, including directory entries and the final call that
			 * finds no more entries.
			 */
			private int unpackedFiles = 0;
			/**
			 * Decides whether leave deletes the uploaded archive. It is cleared when the archive
			 * is kept for a password retry or passed on as the only file.
			 */
			private boolean delFile = true;

			private ReferenceCountedFutureResult<ResourceFileStreamWriteClient, PbException> intCurrentWriteClientResult;
			private ResourceFileStreamWriteClient intCurrentWriteClient;

			/**
			 * Cache names of every written entry, handed on to UpdatePreperationState.
			 */
			private ResNameList.Builder intUnpackedFileResNames = ResNameList.Builder.newInstance();



			public UnpackingState(
				ResName resName)
			{
				super();
				PbArguments.checkNotNull(resName, "resName");
				uploadedFileResName = resName;
			}



			public UnpackingState(ResName resName, char[] password)
			{
				super();
				PbArguments.checkNotNull(resName, "resName");
				uploadedFileResName = resName;
				this.password = password;
			}



			@Override
			public void enter() {
				externalizeStatus(
					ConfigurationBackupUploadStatus.newInstance(
						ConfigurationBackupUploadState.UNPACKING_DATA,
						"Unpacking uploaded data..."));
			}



			@SuppressWarnings("resource")
			@Override
			public void execute() {
				// The read client is requested once; its future wakes the task when it is ready.
				if (intGetReadClientResult == null) {
					intGetReadClientResult =
						fixCachingService.getResourceReadClient(uploadedFileResName);
					intGetReadClientResult.addEndSignalable(
						isTask.asSignalable());
				}

				if (!intGetReadClientResult.isEnd()) return;
				if (intReadClient == null) {
					try {
						intReadClient = intGetReadClientResult.get();
						intReadClient.completeAnchor(
							isTrs.parentAnchorFactory());
						intReadClient.addEndSignalable(isTask.asSignalable());
						intReadClient.addErrorSignalable(isTask.asSignalable());
						// Queued-data notifications, end and error all wake the task so execute
						// can read more.
						intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());
					}
					catch (PbException unexpectedException) {
						isTrs.setNotable();
						isTrs.appendBuffer(
							getClass(), "execute",
							"Unable to open read stream",
							unexpectedException,
							false);
						isTrs.delNotable();

						externalizeStatus(
							ConfigurationBackupUploadStatus.newInstance(
								ConfigurationBackupUploadState.ERROR,
								"Unable to read file from disk."));

						fixStateMachine.assignState(new EndState());
						return;
					}
				}

				// Reads at most one buffer per run while the queue is short. If the queue is still
				// empty there is nothing to parse, so execute waits for the next alert.
				if (!intReadClient.isAllDataRead() && intBufferList.size() <= MAX_BUFFER_LIST_SIZE) {
					PbOptional<PbBuffer> readBuffer = intReadClient.read();
					intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());
					if (readBuffer.isPresent()) {
						intBufferList.add(readBuffer.get());
					}

					if (intBufferList.isEmpty()) {
						return;
					}
				}

				// The stream is created once data is queued and keeps the password it was built
				// with for the whole archive.
				if (intZipSteam == null) {
					if (password != null) {
						intZipSteam = new ZipInputStream(new BufferStream(), password);
					} else {
						intZipSteam = new ZipInputStream(new BufferStream());
					}
				}

				if (intNextEntry) {
					try {
						intCurrentZipEntry = intZipSteam.getNextEntry();
						unpackedFiles++;

						// The limit is 50,000 calls, so the 50,001st call to getNextEntry fails
						// the upload.
						if (unpackedFiles > MAX_UNPACKED_FILES_COUNT) {
							isTrs.setNotable();
							isTrs.append(getClass(), "execute", "Maximum file count exceeded.");
							externalizeStatus(ConfigurationBackupUploadStatus.newInstance(
								ConfigurationBackupUploadState.ERROR,
								"Maximum file count exceeded."));

							fixStateMachine.assignState(new EndState());
							return;
						}

						// A null entry means that no more entries will be read from the archive.
						if (intCurrentZipEntry == null) {
							// If nothing was unpacked, the uploaded file itself is passed on as
							// the only file and is kept rather than deleted.
							if (intUnpackedFileResNames.isEmpty()) {
								delFile = false;
								intUnpackedFileResNames.add(uploadedFileResName);
							}

							isTrs.appendBuffer(
								getClass(),
								"execute",
								intUnpackedFileResNames.size() + " files found", intUnpackedFileResNames.build(),
								false);

							fixStateMachine.assignState(new UpdatePreperationState(infoBuilder, intUnpackedFileResNames.build()));
							return;
						}
						// The first encrypted entry met without a password sends the archive back
						// for a password; the archive is kept for the retry.
						if (intCurrentZipEntry.isEncrypted() && password == null) {
							delFile = false;
							fixStateMachine.assignState(new WaitingForPasswordState(uploadedFileResName));
							return;
						} else if (intCurrentZipEntry.isDirectory()) {
							this.intCurrentZipEntry = null;
							isTask.schedule();
							return;
						}

						intNextEntry = false;
						// Any path segment equal to ".." rejects the whole upload; for example
						// "a/../b.txt" fails here.
						String[] fileNameParts = intCurrentZipEntry.getFileName().split("/");
						for (String fileNamePart : fileNameParts) {
							if (fileNamePart.equals("..")) {
								throw PbException.newInstance(
									"Invalid file name in zip file.");
							}
						}
						// Only the last segment names the cached resource, so
						// "anynode/media/hello.wav" is cached as "hello.wav".
						String fileName = fileNameParts[fileNameParts.length -1];
						externalizeStatus(ConfigurationBackupUploadStatus.newInstance(
							ConfigurationBackupUploadState.UNPACKING_DATA,
							String.format("Unpacking %s...", fileName)));

						ResName resName = fixCachingService.addCachedResource(fileName);

						// Names with a single segment get no mapping and are only listed as
						// unpacked files.
						if (fileNameParts.length > 1) {
							// Media entries map to the media sources directory under their bare
							// file name, and their subfolders are dropped.
							if (fileNameParts[0].equals("anynode") && fileNameParts[1].equals("media")) {
								ResNameComponentList.Builder targetComponentsBuilder =
									ResNameUtils.getMediaSourcesDirectoryInstance().getComponents().newBuilder();
								targetComponentsBuilder.add(ResNameComponent.newInstance(fileName));

								UploadedFileMapping fileMapping =
									UploadedFileMapping.newInstance(
										resName,
										ResName.newInstance(
											ResNameUtils.getMediaSourcesDirectoryInstance().getRoot(),
											targetComponentsBuilder.build()));
								infoBuilder.addMediaFile(fileMapping);
							} else if (fileNameParts[0].equals("recordings")) {
								ResNameComponentList.Builder targetComponentsBuilder =
									ResNameUtils.getRecordingDirectoryInstance().getComponents().newBuilder();
								targetComponentsBuilder.add(ResNameComponent.newInstance(fileName));

								UploadedFileMapping fileMapping =
									UploadedFileMapping.newInstance(
										resName,
										ResName.newInstance(
											ResNameUtils.getRecordingDirectoryInstance().getRoot(),
											targetComponentsBuilder.build()));
								infoBuilder.addRecording(fileMapping);
							} else if (fileNameParts[0].equals("anynode") && fileNameParts[1].equals("http_server")) {
								ResNameComponentList.Builder resNameComponentsBuilder = ResNameComponentList.Builder.newInstance();

								int index = 0;
								for (String fileNamePart : fileNameParts) {
									// skip the first two parts (anynode/http_server)
									if (index++ >= 2) {
										resNameComponentsBuilder.add(ResNameComponent.newInstance(fileNamePart));
									}
								}

								UploadedFileMapping fileMapping =
									UploadedFileMapping.newInstance(
										resName,
										ResNameUtils.appendComponents(
											ResNameUtils.getHttpServerInstance(),
											resNameComponentsBuilder.build()));
								infoBuilder.addHttpServerResources(fileMapping);
							} else {
								UploadedFileMapping fileMapping =
									UploadedFileMapping.newInstance(
										resName, PbOptional.empty());
								infoBuilder.addOtherFile(fileMapping);
							}
						}

						intUnpackedFileResNames.add(resName);

						// One write client per entry; intNextEntry stays false until this entry
						// has been fully copied.
						intCurrentWriteClientResult = fixCachingService.getResourceWriteClient(resName);
						intCurrentWriteClientResult.addEndSignalable(isTask.asSignalable());
					} catch (IOException e) {
						// Without a password, a ZipException is taken to mean encryption and the
						// archive is kept for another try. With a password, it is handled as an
						// ordinary read error.
						if (e instanceof ZipException && password == null) {
							delFile = false;
							fixStateMachine.assignState(new WaitingForPasswordState(uploadedFileResName));
							return;
						}

						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "execute",
							"Unable to read zip file",
							e, false);
						isTrs.delNotable();

						externalizeStatus(ConfigurationBackupUploadStatus
							.newInstance(
								ConfigurationBackupUploadState.ERROR,
								"Unable to read zip file."));

						fixStateMachine.assignState(new EndState());
						return;
					}
					catch (PbException unexpectedException) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "execute",
							"Unable to read zip file",
							unexpectedException,
							false);
						isTrs.delNotable();

						externalizeStatus(ConfigurationBackupUploadStatus
							.newInstance(
								ConfigurationBackupUploadState.ERROR,
								"Unable to read zip file."));

						fixStateMachine.assignState(new EndState());
						return;
					}
				}

				// Copying waits until this entry's write client exists.
				if (!intCurrentWriteClientResult.isEnd()) return;
				if (intCurrentWriteClient == null) {
					try {
						intCurrentWriteClient = intCurrentWriteClientResult.get();
						intCurrentWriteClient.completeAnchor(isTrs.parentAnchorFactory());
					} catch (PbException unexpectedException) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "execute",
							"Unable to open write client",
							unexpectedException, false);
						isTrs.delNotable();

						externalizeStatus(ConfigurationBackupUploadStatus
							.newInstance(
								ConfigurationBackupUploadState.ERROR,
								"Unable to write new file."));

						fixStateMachine.assignState(new EndState());
						return;
					}
				}

				// Back pressure from the writer pauses copying until it signals that writing is
				// possible.
				if (!intCurrentWriteClient.isWritingPossible()) {
					intCurrentWriteClient.addWritingPossibleAlertable(isTask.asAlertable());
					return;
				}

				try {
					// When the stream reports nothing available and the writer has finished, this
					// entry is done: its write client is released and the next run fetches the
					// next entry.
					int available = intZipSteam.available();
					if (available == 0 && intCurrentWriteClient.isWritingFinished()) {
						intNextEntry = true;
						intCurrentWriteClientResult = References.unsetNullable(intCurrentWriteClientResult);
						intCurrentWriteClient = References.unsetNullable(intCurrentWriteClient);

						isTask.schedule();
						return;
					}
					if (available > 0) {
						// A fresh chunk array is allocated on each run.
						byte b[] = new byte[MAX_UNCOMPRESSED_BUFFER_SIZE];

						int bytesRead = 0;
						try {
							bytesRead = intZipSteam.read(b);
						} catch (IOException e) {
							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), "execute",
								"ZipStream error",
								e, false);
							isTrs.delNotable();

							externalizeStatus(ConfigurationBackupUploadStatus.newInstance(
								ConfigurationBackupUploadState.ERROR, "Error unzipping file."));

							fixStateMachine.assignState(new EndState());
							return;
						}

						// A read of zero bytes, or -1 while the queue is briefly empty, just
						// retries on the next run.
						if (bytesRead < 1) {
							isTask.schedule();
							return;
						}

						try {
							// Only the filled part of the array is copied, so a 300-byte read
							// writes 300 bytes and not 1024.
							intCurrentWriteClient.write(PbBuffer.copyOf(b, 0, bytesRead));
						} catch (ResourceFileStreamWriteException e) {
							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), "execute",
								"Unable to write to disk",
								e, false);
							isTrs.delNotable();

							externalizeStatus(ConfigurationBackupUploadStatus.newInstance(
									ConfigurationBackupUploadState.ERROR,
									"Unable to write to disk."));

							fixStateMachine.assignState(new EndState());
							return;
						}
					}
				} catch (IOException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "execute",
						"ZipStream error",
						e, false);
					isTrs.delNotable();

					externalizeStatus(ConfigurationBackupUploadStatus.newInstance(
							ConfigurationBackupUploadState.ERROR, "Error unzipping file."));

					fixStateMachine.assignState(new EndState());
					return;
				}

				// Rescheduling keeps the copy loop going without waiting for an outside signal.
				isTask.schedule();
			}



			/**
			 * Releases every client still held. The uploaded archive is deleted unless delFile was
			 * cleared to keep it.
			 */
			@Override
			public void leave() {
				References.cleanupNullable(intGetReadClientResult);
				References.cleanupNullable(intReadClient);
				References.cleanupNullable(intCurrentWriteClientResult);
				References.cleanupNullable(intCurrentWriteClient);

				if (delFile) {
					fixCachingService.deleteCachedResource(uploadedFileResName);
				}
			}



			/**
			 * Presents the queued PbBuffers as one InputStream, reading each buffer front to back
			 * and dropping it once fully read. It returns -1 whenever the queue is empty at that
			 * moment, even if more data is still to come from the file.
			 */
			private class BufferStream extends InputStream {
				private PbBuffer currentBuffer;
				private int currentBytesRead = 0;

				@Override
				public int read() throws IOException {
					if (currentBuffer == null) {
						if (intBufferList.isEmpty()) return -1;
						currentBuffer = intBufferList.poll();
					}
					// The single-byte path reuses the buffer bookkeeping with a length of one.
					int bytesToRead = 1;
					byte[] out = new byte[bytesToRead];

					currentBuffer.read(currentBytesRead, out, 0, bytesToRead);
					currentBytesRead += bytesToRead;

					if (currentBytesRead == currentBuffer.size()) {
						currentBytesRead = 0;
						currentBuffer = null;
					}

					// Masking gives a value from 0 to 255, so a byte of 0xFF is not taken as end
					// of stream.
					return out[0] & 0xFF;
				}



				@Override
				public int read(byte[] b) {
					return read(b, 0, b.length);
				}



				@Override
				public int read(byte[] b, int off, int len) {
					if (currentBuffer == null) {
						if (intBufferList.isEmpty()) return -1;
						currentBuffer = intBufferList.poll();
					}
					// A read never spans two buffers. With a 3000-byte buffer and len 1024,
					// successive calls return 1024, 1024 and 952, and the next call starts on the
					// next buffer.
					int bytesToRead = Math.min(len, currentBuffer.size() - currentBytesRead);

					currentBuffer.read(currentBytesRead, b, off, bytesToRead);
					currentBytesRead += bytesToRead;

					if (currentBytesRead == currentBuffer.size()) {
						currentBytesRead = 0;
						currentBuffer = null;
					}

					return bytesToRead;
				}

			}
		}



		/**
		 * Reads the unpacked files one at a time and sorts each one into backup info, a
		 * per-product configuration or something to skip, building the data handed to
		 * UpdatingState. Finishing, skipping or classifying a file always clears the buffer and
		 * releases its read client before the next file is opened.
		 */
		private class UpdatePreperationState
			extends
			StateMachine.State
		{

			/**
			 * Initial capacity of 10 MiB (10,485,760 bytes) for the file being collected.
			 */
			private static final int INITIAL_BUFFER_SIZE = 1024 * 10 * 1024;
			/**
			 * Once at least 2048 bytes are buffered, the head is parsed early, so info files and
			 * non-configuration files are told apart without reading them in full.
			 */
			private static final int MAX_CONFIG_HEAD_SIZE = 2048;

			/**
			 * Shared with UnpackingState, so the mappings found there and the versions found here
			 * end up in one info object.
			 */
			private final ConfigurationBackupUploadInfo.Builder infoBuilder;

			private Iterator<ResName> intResNameIterator;
			private ResName intCurrentFile;
			/**
			 * Set after the early check found an "info" store but no versions, so the file is
			 * judged again only once fully read.
			 */
			private boolean checkedForConfig;
			private ReferenceCountedFutureResult<
				ResourceFileStreamReadClient,
				PbException> currentReadClientResult;
			private ResourceFileStreamReadClient currentReadClient;
			private PbBuffer.Builder currentFileBuffer =
				PbBuffer.Builder.newInstance(INITIAL_BUFFER_SIZE);

			private final ConfigurationBackupUploadData.Builder uploadedDataBuilder =
				ConfigurationBackupUploadData.Builder.newInstance();



			public UpdatePreperationState(ConfigurationBackupUploadInfo.Builder infoBuilder, ResNameList fileList) {
				super();
				PbArguments.checkNotNull(fileList, "fileList");
				this.infoBuilder = infoBuilder;
				intResNameIterator = fileList.iterator();
				// Every cached file is listed in the result, including those skipped later.
				uploadedDataBuilder.setCachedFiles(fileList);
			}



			@Override
			public void enter() {
				externalizeStatus(
					ConfigurationBackupUploadStatus.newInstance(
						ConfigurationBackupUploadState.PREPARING_UPDATE,
						"Preparing uploaded config for updates..."));
			}



			@Override
			public void execute() {
				if (intCurrentFile == null) {
					if (intResNameIterator.hasNext()) {
						intCurrentFile = intResNameIterator.next();
						checkedForConfig = false;
					} else {
						// With no files left, the collected data goes to UpdatingState.
						fixStateMachine.assignState(
							new UpdatingState(uploadedDataBuilder.build()));
						return;
					}
				}

				if (currentReadClientResult == null) {
					currentReadClientResult =
						fixCachingService.getResourceReadClient(intCurrentFile);
					currentReadClientResult
						.addEndSignalable(isTask.asSignalable());
				}

				if (!currentReadClientResult.isEnd()) return;
				if (currentReadClient == null) {
					try {
						currentReadClient = currentReadClientResult.get();
						currentReadClient.addEndSignalable(isTask.asSignalable());
						currentReadClient
							.addErrorSignalable(isTask.asSignalable());
						currentReadClient
							.completeAnchor(isTrs.parentAnchorFactory());
						currentReadClient.addBuffersAvailableAlertable(isTask.asAlertable());
					}
					catch (PbException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(
							this.getClass(), "execute",
							"Unable to read files", e, false);
						isTrs.delNotable();

						externalizeStatus(
							ConfigurationBackupUploadStatus.newInstance(
								ConfigurationBackupUploadState.ERROR,
								"Unable to read files."));

						fixStateMachine.assignState(new EndState());
						return;
					}
				}

				// The alertable is re-armed before each read so the next arriving buffer wakes the
				// task.
				currentReadClient.addBuffersAvailableAlertable(isTask.asAlertable());
				PbOptional<PbBuffer> readResult = currentReadClient.read();
				if (readResult.isPresent()) {
					currentFileBuffer.append(readResult.get());
				}

				// The partial buffer is decoded as a text store. If any of the three version
				// values is present the file is the backup info; if there is no "info" store the
				// file is skipped as not a configuration.
				if (!checkedForConfig && currentFileBuffer.size() >= MAX_CONFIG_HEAD_SIZE) {
					PbStore configStore = PbStore.decodeFromTextBuffer(currentFileBuffer.build());
					PbOptional<PbStore> infoStore = configStore.getStore("info");

					ConfigurationBackupInfo backupInfo = ConfigurationBackupInfo.restore(configStore);

					if (backupInfo.getAnynodeVersion().isPresent() ||
						backupInfo.getAnynodemonVersion().isPresent() ||
						backupInfo.getAnynodefeVersion().isPresent()
					) {
						infoBuilder
							.setAnynodeVersion(backupInfo.getAnynodeVersion())
							.setAnynodemonVersion(backupInfo.getAnynodemonVersion())
							.setAnynodefeVersion(backupInfo.getAnynodefeVersion())
							.setCallHistoryPath(backupInfo.getCallHistoryPath())
							.setEventLogPath(backupInfo.getEventLogPath());

						uploadedDataBuilder.setInfo(infoBuilder.build());

						currentFileBuffer.clear();
						intCurrentFile = null;
						currentReadClientResult = References.unsetNullable(currentReadClientResult);
						currentReadClient = References.unsetNullable(currentReadClient);

						isTask.schedule();
						return;
					} else if (!infoStore.isPresent()) {
						// found file that is not a config, go directly to the next file
						currentFileBuffer.clear();
						intCurrentFile = null;
						currentReadClientResult = References.unsetNullable(currentReadClientResult);
						currentReadClient = References.unsetNullable(currentReadClient);

						isTask.schedule();
						return;
					} else {
						// found file that is a config, but product might be missing.
						// Check again when full config file is available.
						checkedForConfig = true;
					}
				}

				// Files shorter than 2048 bytes reach this point without the early check.
				if (currentReadClient.isAllDataRead()) {
					// An empty file is skipped without decoding.
					if (currentFileBuffer.isEmpty()) {
						// skip empty file
						currentFileBuffer.clear();
						intCurrentFile = null;
						currentReadClientResult = References.unsetNullable(currentReadClientResult);
						currentReadClient = References.unsetNullable(currentReadClient);
						isTask.schedule();
						return;
					}

					PbStore configStore =
						PbStore.decodeFromTextBuffer(currentFileBuffer.build());
					CsConfiguration configuration = CsConfiguration.restore(configStore);
					ConfigurationBackupInfo backupInfo = ConfigurationBackupInfo.restore(configStore);

					// A file with versions is again taken as the backup info, as in the early
					// check.
					if (backupInfo.getAnynodeVersion().isPresent() ||
						backupInfo.getAnynodemonVersion().isPresent() ||
						backupInfo.getAnynodefeVersion().isPresent()
					) {
						infoBuilder
							.setAnynodeVersion(backupInfo.getAnynodeVersion())
							.setAnynodemonVersion(backupInfo.getAnynodemonVersion())
							.setAnynodefeVersion(backupInfo.getAnynodefeVersion())
							.setCallHistoryPath(backupInfo.getCallHistoryPath())
							.setEventLogPath(backupInfo.getEventLogPath());

						uploadedDataBuilder.setInfo(infoBuilder.build());

						currentFileBuffer.clear();
						intCurrentFile = null;
						currentReadClientResult = References.unsetNullable(currentReadClientResult);
						currentReadClient = References.unsetNullable(currentReadClient);

						isTask.schedule();
						return;
					} else if (!configuration.getInfo().isPresent()) {
						isTrs.setNotable();
						isTrs.appendBuffer(
							getClass(), "execute",
							"Configuration is missing product info.",
							configStore, false);
						isTrs.delNotable();

						externalizeStatus(
								ConfigurationBackupUploadStatus.newInstance(
										ConfigurationBackupUploadState.ERROR, "Configuration is missing product info."));

						fixStateMachine.assignState(new EndState());
						return;
					}

					PbOptional<String> productString =
						configuration.getInfo().get().getProduct();
					if (!productString.isPresent()) {
						isTrs.setNotable();
						isTrs.appendBuffer(
							getClass(), "execute",
							"Configuration is missing product info.",
							configStore, false);
						isTrs.delNotable();

						externalizeStatus(
							ConfigurationBackupUploadStatus.newInstance(
								ConfigurationBackupUploadState.ERROR,
								"Configuration is missing product info."));

						fixStateMachine.assignState(new EndState());
						return;
					}
					else if (productString.get().equals("anynode")) {
						uploadedDataBuilder.setAnynodeConfig(configuration);
					}
					else if (productString.get().equals("anynodefe")) {
						uploadedDataBuilder.setAnynodefeConfig(configuration);
					}
					else if (productString.get().equals("anynodemon")) {
						uploadedDataBuilder.setAnynodemonConfig(configuration);
					}
					else {
						isTrs.setNotable();
						isTrs.appendBuffer(
							getClass(), "execute",
							PbStrings.format(
								"Unexpected product: %s",
								productString.get()),
							configStore, false);
						isTrs.delNotable();

						externalizeStatus(
							ConfigurationBackupUploadStatus.newInstance(
								ConfigurationBackupUploadState.ERROR,
								PbStrings.format(
									"Unexpected product: %s",
									productString.get())));

						fixStateMachine.assignState(new EndState());
						return;
					}

					currentFileBuffer.clear();
					intCurrentFile = null;
					currentReadClientResult = References.unsetNullable(currentReadClientResult);
					currentReadClient = References.unsetNullable(currentReadClient);
					isTask.schedule();
					return;
				}

				// Data is still pending, so the task reschedules to read the next buffer.
				isTask.schedule();
			}



			@Override
			public void leave() {
				References.cleanupNullable(currentReadClientResult);
				References.cleanupNullable(currentReadClient);
			}

		}



		/**
		 * Runs each configuration found through its update path and collects the outcomes in
		 * uploadResultBuilder. Two of the updates are asynchronous and are tracked by a future
		 * plus a done flag; the third runs in full within one execute. Only when every
		 * configuration present is done is the result published and EndState entered.
		 */
		private class UpdatingState
			extends StateMachine.State
		{

			/**
			 * Local backend taken in enter and released in leave.
			 */
			private Backend<?, ?> fixBackend;

			private ConfigurationBackupUploadData uploadedData;

			private ConfigurationBackupUploadResult.Builder uploadResultBuilder =
				ConfigurationBackupUploadResult.Builder.newInstance();

			private PbFutureResult<PbStore, AnynodeBackendException> anynodeUpdateResult;
			private boolean anynodeConfigUpdated;
			private PbFutureResult<PbStore, MonitorBackendException> anynodemonUpdateResult;
			private boolean anynodemonConfigUpdated;
			private boolean anynodefeConfigUpdated;


			private UpdatingState(
				ConfigurationBackupUploadData uploadResultBuilder)
			{
				super();
				PbArguments.checkNotNull(uploadResultBuilder, "uploadResultBuilder");
				this.uploadedData = uploadResultBuilder;
				// The cached file list is copied into the result so the client can map the
				// uploaded files.
				this.uploadResultBuilder.setCachedFiles(uploadResultBuilder.getCachedFiles());
			}



			@Override
			public void enter() {
				isTrs.append(
					getClass(), "execute",
					"Updating configurations...");

				externalizeStatus(
					ConfigurationBackupUploadStatus
						.newInstance(
							ConfigurationBackupUploadState.UPDATING,
							"Updating configurations..."));

				fixBackend = fixBackendsService.getLocalBackend();
			}



			@Override
			public void execute()
			{
				// Each block runs on every execute until its done flag is set; the future is
				// created only on the first pass.
				if (uploadedData.getAnynodeConfig().isPresent() && !anynodeConfigUpdated) {
					if (anynodeUpdateResult == null) {
						// The configuration is serialized with the same arguments as the second
						// product, and only the variant differs.
						anynodeUpdateResult =
							fixBackend.anynodeBackend()
								.updateCsConfig(
									uploadedData.getAnynodeConfig()
										.get()
										.store(
											false, true, true,
											CsObjectRecordNameSet.getEmptyInstance(),
											CsConfigurationVariant.ANYNODE));

						anynodeUpdateResult.addEndSignalable(isTask.asSignalable());
					}

					if (anynodeUpdateResult.isEnd()) {
						PbStore anynodeConfigUpdateResult;

						try {
							anynodeConfigUpdateResult = anynodeUpdateResult.get();
						} catch(AnynodeBackendException anynodeException) {
							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), "execute",
								"Updating configuration failed.",
								anynodeException, false);

							externalizeStatus(
								ConfigurationBackupUploadStatus.newInstance(
									ConfigurationBackupUploadState.ERROR,
									"Updating configuration failed."));

							fixStateMachine.assignState(new EndState());
							return;
						}

						// The store the backend returns is restored and passed through the
						// configuration updaters before partitioning.
						CsConfiguration updatedConfig = CsConfigurationUpdaters.update(isTrs, CsConfiguration.restore(anynodeConfigUpdateResult));

						AnynodePartitioning configuration;
						try {
							// Any identifier the partitioning needs is made random.
							configuration = AnynodePartitioning.fromCsConfiguration(updatedConfig, () -> PbIdentifier.newRandomInstance());
						} catch (PbConversionException e) {
							isTrs.setNotable();
							isTrs.appendException(getClass(), "execute",
								"The conversion of the CsConfiguration failed.",
								e);

							externalizeStatus(
								ConfigurationBackupUploadStatus.newInstance(
									ConfigurationBackupUploadState.ERROR,
									e.getMessage()));

							fixStateMachine.assignState(new EndState());
							return;
						}

						// remove csobjects
						AnynodeCsConfigurationGenerationOptions.Builder generationOptionsBuilder =
							AnynodeCsConfigurationGenerationOptions.Builder.newInstance(configuration.getSystemIdentifier())
								.setSupportedSorts(configuration.getRemainingCsConfiguration().getSorts());
						// Every include except tracing, IPC servers and the IPC access tool
						// initialisation is kept, so the regenerated configuration leaves out
						// those three parts of the uploaded one.
						ImmutableSet.Builder<AnynodeCsConfigurationGenerationOptions.Includes> includesBuilder =
							ImmutableSet.builder();
						for (AnynodeCsConfigurationGenerationOptions.Includes include :
							generationOptionsBuilder.getIncludes())
						{
							switch (include) {
								case TRACING:
								case IPC_SERVERS:
								case IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER:
									break;
								default:
									includesBuilder.add(include);
									break;
							}
						}
						generationOptionsBuilder.setIncludes(includesBuilder.build());
						CsConfiguration csConfiguration = configuration.toCsConfiguration(
							generationOptionsBuilder.build());

						// remove old tls server objects
						CsObjectTable.Builder objectsBuilder = csConfiguration.getObjects().newBuilder();
						// The stack named by DEPRECATED_IN_TLS_STACK_NAME is removed from the
						// object table before partitioning again.
						objectsBuilder.insStacks().remove(IpcAccessToolInitializeIpcServerOptions.DEPRECATED_IN_TLS_STACK_NAME);
						csConfiguration =
							csConfiguration.newBuilder()
								.setObjects(objectsBuilder.build())
								.build();

						try {
							// Partitioning again gives the trimmed configuration in the form
							// stored in the result.
							configuration = AnynodePartitioning.fromCsConfiguration(csConfiguration, () -> PbIdentifier.newRandomInstance());
						} catch (PbConversionException e) {
							isTrs.setNotable();
							isTrs.appendException(getClass(), "execute",
								"The conversion of the CsConfiguration failed.",
								e);

							externalizeStatus(
								ConfigurationBackupUploadStatus.newInstance(
									ConfigurationBackupUploadState.ERROR,
									e.getMessage()));

							fixStateMachine.assignState(new EndState());
							return;
						}
						uploadResultBuilder.setAnynodeConfig(configuration.getConfig());
						anynodeConfigUpdated = true;
					}
				}

				if (uploadedData.getAnynodemonConfig().isPresent() && !anynodemonConfigUpdated) {
					if (anynodemonUpdateResult == null) {
						anynodemonUpdateResult =
							fixBackend.anynodemonBackend()
								.updateCsConfig(
									uploadedData.getAnynodemonConfig()
										.get()
										.store(
											false, true, true,
											CsObjectRecordNameSet.getEmptyInstance(),
											CsConfigurationVariant.ANYNODEMON));

						anynodemonUpdateResult.addEndSignalable(isTask.asSignalable());
					}

					if (anynodemonUpdateResult.isEnd()) {
						PbStore anynodemonConfigUpdateResult;

						try {
							anynodemonConfigUpdateResult = anynodemonUpdateResult.get();
						} catch(MonitorBackendException anynodemonException) {
							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), "execute",
								"Updating configuration failed.",
								anynodemonException, false);

							externalizeStatus(
								ConfigurationBackupUploadStatus.newInstance(
									ConfigurationBackupUploadState.ERROR,
									"Updating configuration failed."));

							fixStateMachine.assignState(new EndState());
							return;
						}

						try {
							// Unlike the first product, the restored store is partitioned
							// directly, without CsConfigurationUpdaters; the trimming that follows
							// is the same.
							AnynodemonPartitioning configuration = AnynodemonPartitioning.fromCsConfiguration(CsConfiguration.restore(anynodemonConfigUpdateResult));

							// remove csobjects
							AnynodemonCsConfigurationGenerationOptions.Builder generationOptionsBuilder =
								AnynodemonCsConfigurationGenerationOptions.Builder.newInstance(configuration.getSystemIdentifier())
									.setSupportedSorts(configuration.getRemainingCsConfiguration().getSorts());
							ImmutableSet.Builder<AnynodemonCsConfigurationGenerationOptions.Includes> includesBuilder =
								ImmutableSet.builder();
							for (AnynodemonCsConfigurationGenerationOptions.Includes include :
								generationOptionsBuilder.getIncludes())
							{
								switch (include) {
									case TRACING:
									case IPC_SERVERS:
									case IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER:
										break;
									default:
										includesBuilder.add(include);
										break;
								}
							}
							generationOptionsBuilder.setIncludes(includesBuilder.build());
							CsConfiguration csConfiguration = configuration.toCsConfiguration(
								generationOptionsBuilder.build());

							// remove old tls server objects
							CsObjectTable.Builder objectsBuilder = csConfiguration.getObjects().newBuilder();
							objectsBuilder.insStacks().remove(IpcAccessToolInitializeIpcServerOptions.DEPRECATED_IN_TLS_STACK_NAME);
							csConfiguration =
								csConfiguration.newBuilder()
									.setObjects(objectsBuilder.build())
									.build();

							configuration =
								AnynodemonPartitioning.fromCsConfiguration(csConfiguration);

							uploadResultBuilder.setAnynodemonConfig(configuration);
							anynodemonConfigUpdated = true;
						} catch (PbConversionException e) {
							isTrs.setNotable();
							isTrs.appendException(getClass(), "execute",
								"The conversion of the CsConfiguration failed.",
								e);

							externalizeStatus(
								ConfigurationBackupUploadStatus.newInstance(
									ConfigurationBackupUploadState.ERROR,
									e.getMessage()));

							fixStateMachine.assignState(new EndState());
							return;
						}
					}
				}

				if (uploadedData.getAnynodefeConfig().isPresent() && !anynodefeConfigUpdated) {
					// This product is updated synchronously through the native update binding, so
					// it finishes within a single execute.
					PbStore anynodefeConfigStore =
						uploadedData.getAnynodefeConfig().get().store(
							false, true, true,
							CsObjectRecordNameSet.getEmptyInstance(),
							CsConfigurationVariant.ANYNODEFE);

					// Each native store or update object is released in its own finally, innermost
					// first, so a failure at any step still frees those already created.
					PbJnaStore pbStore = PbJnaStore.fromStore(anynodefeConfigStore);
					try {
						CsUpdateJna update = CsUpdateJna.fromStore(pbStore);
						try {
							CsUpdateJna.updateTable(update);

							PbJnaStore updatedPbStore = update.updateCurrent();
							try {
								PbStore updatedStore = updatedPbStore.toStore();

								// Missing sections along either path fall back to empty stores, so
								// an absent section gives an empty store here instead of failing.
								PbStore objectsStore = updatedStore.getStore("objects").orElse(PbStore.getEmptyInstance());
								PbStore anynodefeStore = objectsStore.getStore("anynodefe").orElse(PbStore.getEmptyInstance());
								PbStore configStore = anynodefeStore.getStore("config").orElse(PbStore.getEmptyInstance());
								PbStore frontendOptionsStore = configStore.getStore("frontendOptions").orElse(PbStore.getEmptyInstance());

								PbStore modulesStore = updatedStore.getStore("modules").orElse(PbStore.getEmptyInstance());
								PbStore inStore = modulesStore.getStore("in").orElse(PbStore.getEmptyInstance());
								PbStore infoStore = inStore.getStore("info").orElse(PbStore.getEmptyInstance());
								PbStore interfacesStore = infoStore.getStore("interfaces").orElse(PbStore.getEmptyInstance());
								InNwInterfaceTable interfaceTable = InNwInterfaceTable.restore(interfacesStore);

								AnynodefeConfigUploadResult.Builder anynodefeConfigUploadResultBuilder =
									AnynodefeConfigUploadResult.Builder.newInstance();

								// The current machine's network interfaces are sent along with the
								// uploaded interface table.
								uploadResultBuilder.setSystemInterfaces(NetworkSystem.getInterfaces());

								anynodefeConfigUploadResultBuilder
									.setInfo(ConfigStatusConfiguration.restore(updatedStore).getInfo());
								anynodefeConfigUploadResultBuilder
									.setWebBackendOptions(
										WebBackendOptions.restore(frontendOptionsStore, PbRestoreOptions.SERIALIZATION_INSTANCE));
								anynodefeConfigUploadResultBuilder
									.setInterfaceTable(interfaceTable);

								uploadResultBuilder.setAnynodefeConfig(anynodefeConfigUploadResultBuilder.build());
								anynodefeConfigUpdated = true;
							} finally {
								References.cleanup(updatedPbStore);
							}
						} finally {
							References.cleanup(update);
						}
					} finally {
						References.cleanup(pbStore);
					}
				}

				// Products absent from the upload count as done. While a present one is still
				// pending, execute returns and runs again when its future signals.
				if (!(
					(anynodeConfigUpdated || !uploadedData.getAnynodeConfig().isPresent()) &&
					(anynodemonConfigUpdated || !uploadedData.getAnynodemonConfig().isPresent()) &&
					(anynodefeConfigUpdated || !uploadedData.getAnynodefeConfig().isPresent())
				)) {
					return;
				}

				// send back all uploaded files for filemapping in frontend
				uploadResultBuilder.setInfo(uploadedData.getInfo());

				// Publishing the result before leaving lets leave report completion.
				extUploadResult = PbOptional.of(uploadResultBuilder.build());
				fixStateMachine.assignState(new EndState());
			}



			@Override
			public void leave() {
				// UPLOAD_COMPLETED is sent only when a result was published; on error the ERROR
				// status already sent stays the last one.
				References.cleanup(fixBackend);
				if (extUploadResult.isPresent())
					externalizeStatus(ConfigurationBackupUploadStatus.newInstance(
						ConfigurationBackupUploadState.UPLOAD_COMPLETED,
						"Upload completed."));
			}
		}


		/**
		 * Terminal state: on its execute it sends the finished event, drops the upload connection
		 * and halts the task.
		 */
		private class EndState
			extends
			StateMachine.State
		{

			public EndState() {
				super();
			}



			@Override
			public void execute() {
				externalizeFinished();
				// Pairs with the retain done in the Imp constructor; onReleaseImpl does not
				// release the connection.
				References.cleanup(fixConnection);
				isTrs.append(
					getClass(), "execute",
					"Task halt.");
				isTask.halt();
			}

		}

	}
}
