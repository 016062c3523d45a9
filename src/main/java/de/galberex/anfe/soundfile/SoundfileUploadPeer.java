/*
 * Carries one sound-file upload from an in-memory upload connection to a stored and probed media
 * file, and reports progress to an RPC client as status events. The public wrapper guards each
 * call with its monitor and, on release, halts and cleans up an inner Imp that owns a task and a
 * state machine. Each run of the task advances the current state through these steps: uploading,
 * creating the media directory if needed, writing the buffer under a unique name, probing it, and
 * deleting it when the probe fails. An end state then sends the finished event and halts the task.
 * States wait on futures, the connection or the session by registering the task as a signalable
 * and returning, so execute runs again on every signal. The resource name, buffer, last status and
 * result are Imp fields shared between states and read under its monitor.
 */
package de.galberex.anfe.soundfile;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.MemoryFileUploadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.maint.sndfile.MaintSndfileError;
import de.galberex.xzwo.maint.sndfile.MaintSndfileProbeOptions;
import de.galberex.xzwo.maint.sndfile.MaintSndfileProbeResult;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Reference-counted handle for one upload, exposing the trace anchor and the result while
 * delegating all work to Imp.
 */
public final class SoundfileUploadPeer extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			SoundfileUploadPeer.class);

	/**
	 * Inner worker created and started in the constructor and cleaned up in onRelease, so it lives
	 * exactly as long as this handle.
	 */
	private final Imp fixImp;

	public static SoundfileUploadPeer newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection,
			RpcServerClientSession eventTransferSession, Backend<?, ?> backend, PbIntUnsigned maxFileSize,
			TraceAnchorFactory extTaf) {
		return new SoundfileUploadPeer(idBasedFileUploadConnection, eventTransferSession, backend, maxFileSize, extTaf);
	}

	private SoundfileUploadPeer(IdBasedFileUploadConnection idBasedFileUploadConnection,
			RpcServerClientSession eventTransferSession, Backend<?, ?> backend, PbIntUnsigned maxFileSize,
			TraceAnchorFactory extTaf) {
		super(SORT);

		fixImp = Imp.newInstance(idBasedFileUploadConnection, eventTransferSession, backend, maxFileSize, extTaf);
	}

	/**
	 * Runs under this object's monitor after checkReleased, so anchoring a released peer fails
	 * instead of touching a cleaned-up Imp.
	 */
	public void completeAnchor(TraceAnchorFactory taf) {
		synchronized (isMonitor) {
			checkReleased();

			fixImp.completeAnchor(taf);
		}
	}

	/**
	 * Empty until the probe state has received a probe result; once set it holds the resource name
	 * and probe result, even when the probe reported an error.
	 */
	public PbOptional<SoundfileUploadResult> getResult() {
		synchronized (isMonitor) {
			checkReleased();

			return fixImp.getResult();
		}
	}

	/**
	 * halt is called before cleanup so that the task is scheduled with the halt flag set while Imp
	 * is still referenced. Note that halt asserts it has not run before, so Imp must not be halted
	 * elsewhere.
	 */
	@Override
	protected void onRelease() {
		fixImp.halt();
		References.cleanup(fixImp);
	}

	/**
	 * Owns the task, the state machine, the retained RPC session and backend, and the memory
	 * connection that buffers the uploaded bytes.
	 */
	static final class Imp extends BaseReferenceCountedObject {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
				Imp.class);

		/**
		 * Event sent whenever externalizeStatus sees a status different from the last one sent;
		 * the payload carries the file identifier and the status store.
		 */
		private static final RpcEventName SOUNDFILE_UPLOAD_STATUS_EVENT_NAME = RpcEventName
				.newInstance("ANYNODEFE_SOUNDFILE_UPLOAD_STATUS");

		/**
		 * Event sent from EndState, with only the file identifier as payload.
		 */
		private static final RpcEventName SOUNDFILE_UPLOAD_FINISHED_EVENT_NAME = RpcEventName
				.newInstance("ANYNODEFE_SOUNDFILE_UPLOAD_FINISHED");

		/**
		 * start runs only after the constructor has finished, so the task closure and the first
		 * state see every final field already set.
		 */
		public static Imp newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection,
				RpcServerClientSession eventTransferSession, Backend<?, ?> backend, PbIntUnsigned maxFileSize,
				TraceAnchorFactory extTaf) {
			Imp extInstance = new Imp(idBasedFileUploadConnection, eventTransferSession, backend, maxFileSize, extTaf);
			extInstance.start();
			return extInstance;
		}

		private final TraceStream isTrs = Trace.newStream(SoundfileUploadPeer.class);
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final int fixFileIdentifier;
		private final MemoryFileUploadConnection fixConnection;
		private final RpcServerClientSession fixEventTransferSession;
		private final Backend<?, ?> fixBackend;
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		/**
		 * Timer belonging to isTask; UploadingState uses it to throttle progress events rather
		 * than to drive the upload.
		 */
		private final Timer fixStatusTimer = isTask.newTimer();
		private ResName intResName;
		private PbBuffer intBuffer;
		/**
		 * Starts as the default status, so the first differing status is always sent, and it is
		 * compared against every later one.
		 */
		private SoundfileUploadStatus intStatus = SoundfileUploadStatus.getDefaultInstance();
		/**
		 * Result made visible through getResult; written only by ProbeFileState.
		 */
		private PbOptional<SoundfileUploadResult> extConfig = PbOptional.empty();
		/**
		 * Set once by halt; checked at the start of every task run.
		 */
		private boolean extHalt;

		/**
		 * The stream is anchored first because the memory connection is built with
		 * isTrs.parentAnchorFactory(). The session and backend are retained here and cleaned up in
		 * onRelease.
		 */
		private Imp(IdBasedFileUploadConnection idBasedFileUploadConnection, RpcServerClientSession eventTransferSession,
				Backend<?, ?> backend, PbIntUnsigned maxFileSize, TraceAnchorFactory anchorFactory) {
			super(SORT);

			PbArguments.checkNotNull(idBasedFileUploadConnection, "idBasedFileUploadConnection");
			PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
			PbArguments.checkNotNull(backend, "backend");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			anchorFactory.createAndComplete(isTrs);

			fixFileIdentifier = idBasedFileUploadConnection.getFileIdentifier();

			fixConnection = MemoryFileUploadConnection.newInstance(idBasedFileUploadConnection, maxFileSize,
					isTrs.parentAnchorFactory());

			fixEventTransferSession = References.retain(eventTransferSession);

			fixBackend = References.retain(backend);

			isTrs.setProperty("identifier", fixFileIdentifier);
		}

		/**
		 * Adds a further anchor to the same trace stream, letting another caller link its trace to
		 * this upload.
		 */
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (isMonitor) {
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		public PbOptional<SoundfileUploadResult> getResult() {
			synchronized (isMonitor) {
				checkReleased();

				return extConfig;
			}
		}

		/**
		 * Only records the request and schedules the task, and the next task run does the actual
		 * stopping. A second call fails the assertion.
		 */
		public void halt() {
			synchronized (isMonitor) {
				checkReleased();

				PbAsserts.assertFalse(extHalt, "extHalt");

				extHalt = true;

				isTrs.append(getClass(), "halt", "Initiate Halt...");

				isTask.schedule();
			}
		}

		/**
		 * Cleans up the retained session and backend, the timer, the connection and, last, the
		 * trace stream, which the other cleanups may still log to.
		 */
		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");

				References.cleanup(fixEventTransferSession);
				References.cleanup(fixBackend);
				References.cleanup(fixStatusTimer);
				References.cleanup(fixConnection);

				References.cleanup(isTrs);
			}
		}

		/**
		 * The closure is set before the first schedule so that the task holds this instance while
		 * it runs. The state machine begins in UploadingState.
		 */
		private void start() {
			isTask.setClosure(this);

			fixStateMachine.start(new UploadingState());

			isTask.schedule();
		}

		/**
		 * Sends a status event only when the new status differs from intStatus. For example, two
		 * polls that both produce "Uploading: 100 / 200 Bytes" send a single event.
		 */
		private void externalizeStatus(SoundfileUploadStatus newStatus) {

			if (!intStatus.equals(newStatus)) {

				intStatus = newStatus;

				isTrs.setProperty("status", intStatus.store());

				PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
				payloadBuilder.setValueInt("identifier", fixFileIdentifier);
				payloadBuilder.setStore("status", intStatus.store());
				PbStore payload = payloadBuilder.build();

				fixEventTransferSession.send(SOUNDFILE_UPLOAD_STATUS_EVENT_NAME, payload);
			}
		}

		/**
		 * Unlike externalizeStatus, this sends on every call, without any deduplication.
		 */
		private void externalizeFinished() {

			PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
			payloadBuilder.setValueInt("identifier", fixFileIdentifier);
			PbStore payload = payloadBuilder.build();

			fixEventTransferSession.send(SOUNDFILE_UPLOAD_FINISHED_EVENT_NAME, payload);
		}

		/**
		 * Body of every task run: it handles a pending halt first and then lets the current state
		 * proceed.
		 */
		private final class TaskFunc implements Task.TaskFunction {

			@Override
			public void run(Task task) {

				synchronized (isMonitor) {
					checkReleased();

					// A halt interrupts any state by reporting an error and assigning EndState, so
					// the proceed call that follows works on the end state.
					if (extHalt) {
						externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.ERROR, "Upload failed: Service unavailable."));
						fixStateMachine.assignState(new EndState());
					}

					fixStateMachine.proceed();
				}
			}
		}

		/**
		 * Waits until the connection signals end, keeps the client informed of byte counts, and
		 * then hands the received buffer to the next states.
		 */
		private class UploadingState extends StateMachine.State {

			@Override
			public void enter() {
				// Registers the task so that connection progress and end wake it; leave removes
				// the same signalable.
				fixConnection.addEndSignalable(isTask.asSignalable());
			}

			@Override
			public void execute() {

				// A status is built only when the timer is not pending, then the timer is rearmed
				// for 500 ms, which limits progress events to about two per second. Without a
				// known total the text reads, for example, "Uploading: 4096 Bytes".
				if (!fixStatusTimer.isScheduled()) {

					PbOptional<PbLongUnsigned> totalBytes = fixConnection.getTotalBytes();
					PbLongUnsigned uploadedBytes = fixConnection.getUploadedBytes();

					if (totalBytes.isPresent()) {
						externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.UPLOADING,
								String.format("Uploading: %d / %d Bytes", uploadedBytes.longValue(), totalBytes.get().longValue())));
					} else {
						externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.UPLOADING,
								String.format("Uploading: %d Bytes", uploadedBytes.longValue())));
					}

					fixStatusTimer.schedule(500, TimeUnit.MILLISECONDS);
				}

				// Until the connection reports end there is nothing further to do, so the run
				// returns and waits for the next signal or timer.
				if (!fixConnection.isEnd()) {
					return;
				}

				// An absent buffer at end is treated as cancellation or exceeding maxFileSize, and
				// the upload ends with an error.
				PbOptional<PbBuffer> fileBuffer = fixConnection.getReceiveBuffer();
				if (!fileBuffer.isPresent()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", "File buffer not present.");
					externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.ERROR,
							"Upload failed: Canceled or maximum file size exceeded."));
					fixStateMachine.assignState(new EndState());
					return;
				}

				// Kept in a field because the write happens in a later state.
				intBuffer = fileBuffer.get();

				fixStateMachine.assignState(new CreateMediaDirectoryState());
			}

			@Override
			public void leave() {

				// Stops the pending status timer and the connection wakeups so that they no longer
				// run the task in later states.
				fixStatusTimer.unschedule();

				fixConnection.removeEndSignalable(isTask.asSignalable());
			}
		}

		/**
		 * Makes sure the media sources directory exists, checking first and creating it only when
		 * the check returns false.
		 */
		private class CreateMediaDirectoryState extends StateMachine.State {

			/**
			 * A null future means the request has not been issued yet. Each future is started at
			 * most once per state instance and is then polled on later runs.
			 */
			private PbFutureResult<Boolean, AnynodeBackendException> intMediaSourcesDirectoryExistsResult;
			private PbFutureResult<Boolean, AnynodeBackendException> intCreateMediaSourcesDirectoryResult;

			@Override
			public void enter() {

				isTrs.append(getClass(), "enter", "Creating media directory...");

				externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.CREATING_DIRECTORY,
						"Creating directory for sound files."));
			}

			@Override
			public void execute() {

				if (intMediaSourcesDirectoryExistsResult == null) {

					isTrs.append(getClass(), "stateCreateMediaFolder", "Check, whether media directory exists.");

					intMediaSourcesDirectoryExistsResult = fixBackend.anynodeBackend()
							.resFileExists(ResNameUtils.getMediaSourcesDirectoryInstance());

					intMediaSourcesDirectoryExistsResult.addEndSignalable(isTask.asSignalable());
				}

				// Returns until the existence check completes; the registered signalable runs the
				// task again when it does.
				if (!intMediaSourcesDirectoryExistsResult.isEnd()) {
					return;
				}

				boolean existDirectory;
				try {
					// get throws the backend exception when the check failed, which ends the
					// upload with an error status.
					existDirectory = intMediaSourcesDirectoryExistsResult.get().booleanValue();
				} catch (AnynodeBackendException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "stateCreateMediaFolder", "Could not check media directory.", e, false);

					externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.ERROR,
							"Could not check media directory."));
					fixStateMachine.assignState(new EndState());
					return;
				}

				if (existDirectory) {

					isTrs.append(getClass(), "stateCreateMediaFolder", "Media directory exists.");

				} else {

					// Reached only when the directory is missing; creation follows the same
					// start-once, poll-until-end pattern as the check.
					if (intCreateMediaSourcesDirectoryResult == null) {

						isTrs.append(getClass(), "stateCreateMediaFolder", "Create media directory.");

						intCreateMediaSourcesDirectoryResult = fixBackend.anynodeBackend()
								.resFileCreateDirectory(ResNameUtils.getMediaSourcesDirectoryInstance());

						intCreateMediaSourcesDirectoryResult.addEndSignalable(isTask.asSignalable());
					}

					if (!intCreateMediaSourcesDirectoryResult.isEnd()) {
						return;
					}

					boolean successful;
					try {
						successful = intCreateMediaSourcesDirectoryResult.get().booleanValue();
					} catch (AnynodeBackendException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "stateCreateMediaFolder", "Error on creating media directory.", e, false);

						externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.ERROR,
								"Error on creating media directory."));
						fixStateMachine.assignState(new EndState());
						return;
					}

					// A completed create that returns false is reported separately from a create
					// that threw.
					if (!successful) {
						isTrs.setNotable();
						isTrs.append(getClass(), "stateCreateMediaFolder", "Could not create media directory.");

						externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.ERROR,
								"Could not create media directory."));
						fixStateMachine.assignState(new EndState());
						return;
					}

					isTrs.append(getClass(), "stateCreateMediaFolder", "Media directory created.");

					fixStateMachine.assignState(new CreateResourceFileState());
				}

				// When the directory already exists, this is the only step leading on to writing
				// the file.
				fixStateMachine.assignState(new CreateResourceFileState());
			}
		}

		/**
		 * True for C0 controls 0x00 to 0x1F and for DEL plus C1 controls 0x7F to 0x9F. Callers
		 * pass a char, which widens to its UTF-16 code unit.
		 */
		private static boolean isOtherControl(int codePoint) {
			return (codePoint >= 0x00 && codePoint <= 0x1F) || (codePoint >= 0x7F && codePoint <= 0x9F);
		}

		/**
		 * Derives a unique resource name inside the media sources directory, writes the buffer
		 * there, and moves on to probing.
		 */
		private class CreateResourceFileState extends StateMachine.State {

			private PbFutureResult<Boolean, PbException> writeResult;

			@Override
			public void enter() {

				// The name is built only once, so entering this state a second time would trip the
				// assertion.
				PbAsserts.assertNull(intResName, "intResName");

				// Example: Full path could be C:\sound_files\Music.mp3
				PbOptional<String> originalFullPath = fixConnection.getFileName();

				// Both parts stay empty when the connection has no file name, which gives a name
				// of just "_" followed by a UUID.
				String originalFileName = "";
				String originalFileExtension = "";

				if (originalFullPath.isPresent()) {

					// Find filename. Example: Music.mp3
					String originalFullFileName;

					// Only the part after the last backslash is kept, so
					// "C:\sound_files\Music.mp3" becomes "Music.mp3"; a path without a backslash
					// is kept whole.
					int lastReverseSolidusIndex = originalFullPath.get().lastIndexOf('\\');

					if (lastReverseSolidusIndex == -1) {
						originalFullFileName = originalFullPath.get();
					} else {
						originalFullFileName = originalFullPath.get().substring(lastReverseSolidusIndex + 1,
								originalFullPath.get().length());
					}

					// An empty name becomes "-", and a leading dot is replaced by "-": ".wav"
					// becomes "-wav" and then has no extension.
					if (originalFullFileName.isEmpty()) {
						originalFullFileName = "-";
					} else if (originalFullFileName.charAt(0) == '.') {
						originalFullFileName = "-" + originalFullFileName.substring(1);
					}

					// Sanitising happens only when ResNameComponent rejects the name. Each control
					// character, '*', '?', '/' and '\' is replaced by '-', and every other
					// character is kept.
					if (!ResNameComponent.isOk(originalFullFileName)) {
						// Filename is not oke, create a new one...

						StringBuilder newFullFileNameBuilder = new StringBuilder();

						for (int i = 0; i < originalFullFileName.length(); ++i) {

							char ch = originalFullFileName.charAt(i);

							if (isOtherControl(ch) || ch == '*' || ch == '?' || ch == '/' || ch == '\\') {
								newFullFileNameBuilder.append('-');
							} else {
								newFullFileNameBuilder.append(ch);
							}
						}

						originalFullFileName = newFullFileNameBuilder.toString();
					}

					// Split filename -> name and extension

					int lastDotIndex = originalFullFileName.lastIndexOf('.');

					// The split uses the last dot and keeps the dot in the extension, so "a.b.mp3"
					// gives name "a.b" and extension ".mp3".
					if (lastDotIndex == -1) {

						originalFileName = originalFullFileName;

					} else {

						originalFileName = originalFullFileName.substring(0, lastDotIndex);
						originalFileExtension = originalFullFileName.substring(lastDotIndex, originalFullFileName.length());
					}
				}

				// A random UUID between name and extension keeps repeated uploads of the same file
				// apart, for example "Music_<uuid>.mp3".
				StringBuilder fileNameBuilder = new StringBuilder();
				fileNameBuilder.append(originalFileName);
				fileNameBuilder.append('_');
				fileNameBuilder.append(UUID.randomUUID().toString());
				fileNameBuilder.append(originalFileExtension);
				String fileName = fileNameBuilder.toString();

				// Copies the media directory's components and appends the new file name under the
				// same root.
				ResNameComponentList.Builder componentsBuilder = ResNameUtils.getMediaSourcesDirectoryInstance().getComponents()
						.newBuilder();
				componentsBuilder.add(ResNameComponent.newInstance(fileName));

				intResName = ResName.newInstance(ResNameUtils.getMediaSourcesDirectoryInstance().getRoot(),
						componentsBuilder.build());

				isTrs.appendFmt(getClass(), "enter", "Creating media file %s.", new Object[] { fileName });

				externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.FILE_WRITE,
						"Writing file to disk: " + fileName));
			}

			@Override
			public void execute() {

				// A null writeResult means the write has not been issued; once it has, later runs
				// only poll it.
				if (writeResult == null) {

					PbAsserts.assertNotNull(intBuffer, "intBuffer");
					PbAsserts.assertNotNull(intResName, "intResName");

					// With no session available, the task waits for a session update and retries
					// the whole branch on its next run. The finally block cleans up the session
					// optional on both paths.
					PbOptional<XzwoSystemSession> session = fixBackend.anynodeSessionEstablisher().getSession();
					try {
						if (!session.isPresent()) {
							fixBackend.anynodeSessionEstablisher().addSessionUpdatedSignalable(isTask.asSignalable());
							return;
						}

						writeResult = session.get().res().fileWrite(intResName, intBuffer);

						writeResult.addEndSignalable(isTask.asSignalable());
					} finally {
						References.cleanup(session);
					}
				}

				if (!writeResult.isEnd()) {
					return;
				}

				// Both a thrown exception and a false result end the upload with an error that
				// names the encoded resource.
				boolean success = false;
				try {
					success = writeResult.get().booleanValue();
				} catch (PbException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "execute", "Error writing file.", e, false);

					externalizeStatus(
							SoundfileUploadStatus.newInstance(SoundfileUploadState.ERROR, "Error on writing file: " + intResName.encode()));
					fixStateMachine.assignState(new EndState());
					return;
				}

				if (!success) {
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", "Failed to write file.");

					externalizeStatus(
							SoundfileUploadStatus.newInstance(SoundfileUploadState.ERROR, "Failed to write file: " + intResName.encode()));
					fixStateMachine.assignState(new EndState());
					return;
				}

				// A successful write leads to the probe of the stored file.
				fixStateMachine.assignState(new ProbeFileState());
			}
		}

		/**
		 * Probes the written file and publishes the result. An incompatible file or a failed probe
		 * leads to deletion.
		 */
		private class ProbeFileState extends StateMachine.State {

			private PbFutureResult<MaintSndfileProbeResult, PbException> probeResult;

			@Override
			public void enter() {

				isTrs.append(getClass(), "enter", "Checking file compability...");

				externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.FILE_VALIDATION, "Checking file comapability..."));

				PbAsserts.assertNotNull(intResName, "intResName");
			}

			@Override
			public void execute() {

				// Follows the same session wait and start-once pattern as the write state.
				if (probeResult == null) {

					PbOptional<XzwoSystemSession> session = fixBackend.anynodeSessionEstablisher().getSession();
					try {
						if (!session.isPresent()) {
							fixBackend.anynodeSessionEstablisher().addSessionUpdatedSignalable(isTask.asSignalable());
							return;
						}

						MaintSndfileProbeOptions options = MaintSndfileProbeOptions.Builder.newInstance().setResName(intResName)
								.build();

						probeResult = session.get().maint().sndfileProbe(options, PbOptional.empty());

						probeResult.addEndSignalable(isTask.asSignalable());
					} finally {
						References.cleanup(session);
					}
				}

				if (!probeResult.isEnd()) {
					return;
				}

				try {
					MaintSndfileProbeResult result = probeResult.get();

					// Stored before the error check, so getResult also returns the probe result
					// for an incompatible file.
					extConfig = PbOptional
							.of(SoundfileUploadResult.Builder.newInstance(intResName).setProbeResult(result).build());

					// Any probe error other than NO_ERROR sends the state to deletion with an
					// "incompatible" status. Otherwise the upload is reported as completed and
					// ends.
					if (result.getError() != MaintSndfileError.NO_ERROR) {

						fixStateMachine.assignState(new DeleteFileState());

						externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.ERROR, "File is incompatible."));
					} else {

						externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.UPLOAD_COMPLETED, "Upload completed."));

						fixStateMachine.assignState(new EndState());
					}
				} catch (PbException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "execute", "Failed to check file compability:", e, false);

					externalizeStatus(SoundfileUploadStatus.newInstance(SoundfileUploadState.ERROR,
							"Failed to check file compability."));

					fixStateMachine.assignState(new DeleteFileState());
				}
			}
		}

		/**
		 * Removes the stored file after a failed or negative probe.
		 */
		private class DeleteFileState extends StateMachine.State {

			@Override
			public void enter() {

				isTrs.append(getClass(), "enter", "Deleting incompatible file");
			}

			/**
			 * Waits for a session the same way as the earlier states. Once a session exists, it
			 * issues the delete for intResName and assigns EndState within the same run.
			 */
			@Override
			public void execute() {

				PbOptional<XzwoSystemSession> session = fixBackend.anynodeSessionEstablisher().getSession();
				try {
					if (!session.isPresent()) {
						fixBackend.anynodeSessionEstablisher().addSessionUpdatedSignalable(isTask.asSignalable());
						return;
					}

					session.get().res().fileDelete(intResName);

					fixStateMachine.assignState(new EndState());
				} finally {
					References.cleanup(session);
				}
			}
		}

		/**
		 * Final state, reached from every failure path, from a halt and from a completed upload.
		 */
		private class EndState extends StateMachine.State {
			@Override
			public void execute() {

				externalizeFinished();

				isTrs.append(getClass(), "execute", "Task halt.");

				isTask.halt();
			}
		}
	}
}
