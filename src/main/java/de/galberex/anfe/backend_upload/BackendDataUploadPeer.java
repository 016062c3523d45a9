/*
 * Receives an uploaded file into memory, decodes it as a text-encoded PbStore into IpcBackendData,
 * and reports progress and outcome to the client as RPC events over a retained session. The public
 * peer only forwards calls to an inner Imp, which owns a task and a two-state machine.
 * UploadingState sends throttled progress events until the upload connection signals its end, then
 * decodes the buffer. EndState sends the finished event, drops the connection and halts the task.
 * Releasing the peer halts the Imp first and then drops it.
 */
package de.galberex.anfe.backend_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.IpcBackendData;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.MemoryFileUploadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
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

import java.util.concurrent.TimeUnit;

/**
 * Auxiliary peer class for uploading {@link IpcBackendData} objects
 * from web clients to backend services.
 */
public final class BackendDataUploadPeer
	extends BaseReferenceCountedObject
{
	//== implementation class
	static final class Imp
		extends BaseReferenceCountedObject
	{
		//-- reference-counted sort

		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		//-- members

		private static final RpcEventName BACKEND_DATA_UPLOAD_STATUS_EVENT_NAME =
			RpcEventName.newInstance("ANYNODEFE_BACKEND_DATA_UPLOAD_STATUS");

		/**
		 * Sent once from EndState with only the identifier, after the final status event, on every
		 * path that reaches EndState.
		 */
		private static final RpcEventName BACKEND_DATA_UPLOAD_FINISHED_EVENT_NAME =
			RpcEventName.newInstance("ANYNODEFE_BACKEND_DATA_UPLOAD_FINISHED");

		//-- factory methods

		public static Imp newInstance(
			IdBasedFileUploadConnection idBasedFileUploadConnection,
			RpcServerClientSession eventTransferSession,
			PbOptional<TraceAnchorFactory> anchorFactory
		)
		{
			// The constructor does not start the machine; start sets the task closure to this
			// instance and schedules it. That must happen only after every field is initialized,
			// because the task may run at once.
			Imp instance =
				new Imp(
					idBasedFileUploadConnection,
					eventTransferSession,
					anchorFactory);

			instance.start();
			return instance;
		}

		//-- internal members - intrinsic state

		private final TraceStream isTrs =
			Trace.newStream(BackendDataUploadPeer.class);

		/**
		 * Every state-machine step runs on this task inside TaskFunc.run while holding isMonitor,
		 * so states need no locking of their own.
		 */
		private final Task isTask =
			Task.newInstance(new Imp.TaskFunc());

		//-- internal members - state proxies

		private final int fixFileIdentifier;
		/**
		 * Owned by this Imp and released in EndState, not in onRelease.
		 */
		private final MemoryFileUploadConnection fixConnection;
		/**
		 * Retained in the constructor and released in onRelease, so it stays usable for status and
		 * finished events while the Imp lives.
		 */
		private final RpcServerClientSession fixEventTransferSession;

		//-- helper members

		private final StateMachine fixStateMachine =
			StateMachine.newInstance();

		/**
		 * While this timer is scheduled, UploadingState skips the progress update, so progress
		 * events go out at most once per 500 ms scheduling.
		 */
		private final Timer fixStatusTimer =
			isTask.newTimer();

		/**
		 * Starts at the default status and is compared by externalizeStatus, so an equal status is
		 * never sent twice in a row.
		 */
		private BackendDataUploadStatus intStatus =
			BackendDataUploadStatus.getDefaultInstance();

		/**
		 * Becomes present only after a successful decode. It stays empty after cancellation, a
		 * decode error or a halt.
		 */
		private PbOptional<IpcBackendData> extBackendData =
			PbOptional.empty();

		/**
		 * Set only by halt; the assertion there rejects a second halt.
		 */
		private boolean extHalt;

		//-- constructors

		private Imp(IdBasedFileUploadConnection idBasedFileUploadConnection, RpcServerClientSession eventTransferSession,
					PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);

			// check arguments
			PbArguments.checkNotNull(idBasedFileUploadConnection, "idBasedFileUploadConnection");
			PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// initialize trace stream
			if (anchorFactory.isPresent()) {
				// With no anchor factory the trace stream is left unanchored; completeAnchor can
				// attach one later.
				anchorFactory.get().createAndComplete(isTrs);
			}

			// initialize proxies (fixed references)
			fixFileIdentifier =
				idBasedFileUploadConnection.getFileIdentifier();

			// Wraps the id-based connection with the value 1024 * 1024 and the trace stream's
			// parent anchor factory. Its receive buffer is empty if the upload was cancelled or
			// exceeded the maximum size.
			fixConnection =
				MemoryFileUploadConnection
					.newInstance(
						idBasedFileUploadConnection,
						PbIntUnsigned.valueOf(1024 * 1024),
						isTrs.parentAnchorFactory());

			fixEventTransferSession =
				References.retain(eventTransferSession);

			// print state
			isTrs.setProperty("identifier", fixFileIdentifier);
		}

		//-- public methods

		public void completeAnchor(TraceAnchorFactory anchorFactory)
		{
			// check arguments
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// invoke monitor
			synchronized (isMonitor) {
				// enter monitor
				checkReleased();

				// complete anchor
				anchorFactory.createAndComplete(isTrs);
			}
		}

		/**
		 * Stays empty until UploadingState has decoded the file, so callers must handle an empty
		 * result during and after failed uploads.
		 */
		public PbOptional<IpcBackendData> getBackendData()
		{
			// invoke monitor
			synchronized (isMonitor) {
				// enter monitor
				checkReleased();

				// return externalized core field
				return extBackendData;
			}
		}

		/**
		 * Does not end the upload itself: it raises the flag and schedules the task, and TaskFunc
		 * then sends an ERROR status and switches to EndState on its next run.
		 */
		public void halt()
		{
			// invoke monitor
			synchronized (isMonitor) {
				// enter monitor
				checkReleased();

				// trigger task
				PbAsserts.assertFalse(extHalt, "extHalt");
				extHalt = true;

				isTrs.append(getClass(), "halt", "Initiate Halt...");
				isTask.schedule();
			}
		}

		/**
		 * fixConnection is not cleaned here, because EndState drops it.
		 */
		@Override
		protected void onRelease()
		{
			// invoke monitor
			synchronized (isMonitor) {
				// dispose members to free resources
				isTrs.append(getClass(), "onRelease", "Release");
				References.cleanup(fixEventTransferSession);
				References.cleanup(fixStatusTimer);
				References.cleanup(isTrs);
			}
		}

		//-- private methods

		private void start()
		{
			// start state machine
			isTask.setClosure(this);
			// The machine begins in UploadingState, whose enter registers for the connection's end
			// signal.
			fixStateMachine.start(new UploadingState());
			// The first run sends an initial "Uploading" status even before any bytes arrive.
			isTask.schedule();
		}

		/**
		 * Uses equals against the last sent status. For example, two runs that both see 100 of 200
		 * bytes produce one event, not two.
		 */
		private void externalizeStatus(BackendDataUploadStatus status)
		{
			// ignore unchanged status
			if (!intStatus.equals(status)) {
				// update uploader status
				intStatus = status;
				isTrs.setProperty("status", intStatus.store());

				// create payload
				PbStore.Builder payloadBuilder =
					PbStore.Builder.newInstance();

				// The identifier lets the client match the event to its upload, since one session
				// can carry several uploads.
				payloadBuilder.setValueInt("identifier", fixFileIdentifier);
				payloadBuilder.setStore("status", intStatus.store());

				// send event
				fixEventTransferSession.send(
					BACKEND_DATA_UPLOAD_STATUS_EVENT_NAME,
					payloadBuilder.build());
			}
		}

		/**
		 * Unlike externalizeStatus, nothing is compared here; each call sends an event.
		 */
		private void externalizeFinished()
		{
			// create payload
			PbStore.Builder payloadBuilder =
				PbStore.Builder.newInstance();

			payloadBuilder.setValueInt("identifier", fixFileIdentifier);

			// send event
			fixEventTransferSession.send(
				BACKEND_DATA_UPLOAD_FINISHED_EVENT_NAME,
				payloadBuilder.build());
		}

		// === inner classes

		private final class TaskFunc
			implements Task.TaskFunction
		{
			/**
			 * The halt check comes before proceed, so a pending halt overrides further uploading
			 * and follows the same finishing path as the other endings.
			 */
			public void run(Task task)
			{
				// enter monitor
				synchronized (isMonitor) {
					// check precondition
					checkReleased();

					// handle halt request
					if (extHalt) {
						// update status and destroy
						externalizeStatus(
							BackendDataUploadStatus.newInstance(
								BackendDataUploadState.ERROR,
								"Upload failed: Service unavailable."));

						fixStateMachine.assignState(new EndState());
					}

					// proceed state machine
					fixStateMachine.proceed();
				}
			}
		}

		private class UploadingState
			extends StateMachine.State
		{
			/**
			 * Registers the task's signalable so the task is scheduled when the upload connection
			 * ends, not only when the status timer fires.
			 */
			public void enter()
			{
				// wait for end signal of the upload connection
				fixConnection.addEndSignalable(isTask.asSignalable());
			}

			public void execute()
			{
				// handle upload notification timer
				if (!fixStatusTimer.isScheduled()) {
					// The total may be absent, for instance if the client sent no size. Then only
					// the uploaded count is shown. With 512 of 2048 bytes the message reads
					// "Uploading: 512 / 2048 Bytes", otherwise "Uploading: 512 Bytes".
					PbOptional<PbLongUnsigned> totalBytes = fixConnection.getTotalBytes();
					PbLongUnsigned uploadedBytes = fixConnection.getUploadedBytes();

					if (totalBytes.isPresent()) {
						externalizeStatus(
							BackendDataUploadStatus.newInstance(
								BackendDataUploadState.UPLOADING,
								String.format("Uploading: %d / %d Bytes",
									uploadedBytes.longValue(),
									totalBytes.get().longValue())));
					}
					else {
						externalizeStatus(
							BackendDataUploadStatus.newInstance(
								BackendDataUploadState.UPLOADING,
								String.format("Uploading: %d Bytes",
									uploadedBytes.longValue())));
					}

					// Arming the timer here is what throttles the block above.
					fixStatusTimer.schedule(500, TimeUnit.MILLISECONDS);
				}

				// handle end signal
				if (!fixConnection.isEnd()) {
					// Returning keeps UploadingState active; the task runs again on the timer or
					// on the end signal.
					return;
				}

				// retrieve memory contents of encapsulated file
				PbOptional<PbBuffer> fileBuffer =
					fixConnection.getReceiveBuffer();

				// An absent buffer means the connection ended without usable contents, so the
				// upload fails before any decoding.
				if (!fileBuffer.isPresent()) {
					// cancelled / max size exceeded
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", "File buffer not present.");

					// update status and destroy
					externalizeStatus(
						BackendDataUploadStatus.newInstance(
							BackendDataUploadState.ERROR,
							"Upload failed: Canceled or maximum file size exceeded."));

					fixStateMachine.assignState(new EndState());
					return;
				}

				// decode sent data
				IpcBackendData backendData;
				// Any RuntimeException from either text decoding or IpcBackendData.restore is
				// reported as invalid file contents.
				try {
					PbStore store =
						PbStore.decodeFromTextBuffer(fileBuffer.get());
					backendData = IpcBackendData.restore(store);
				}
				catch (RuntimeException e) {
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", "File contents could not be decoded.");

					// update status and destroy
					externalizeStatus(
						BackendDataUploadStatus.newInstance(
							BackendDataUploadState.ERROR,
							"Upload failed: Invalid file contents."));

					fixStateMachine.assignState(new EndState());
					return;
				}

				// Published only after restore succeeded, so getBackendData never sees partially
				// decoded data.
				extBackendData = PbOptional.of(
					backendData);

				isTrs.appendBuffer(
					getClass(), "execute", "Upload completed.",
					extBackendData.get().store(), false);

				// update status and destroy
				externalizeStatus(
					BackendDataUploadStatus.newInstance(
						BackendDataUploadState.UPLOAD_COMPLETED,
						"Upload completed."));

				// The UPLOAD_COMPLETED status is sent before this switch, so the client receives
				// it ahead of the finished event.
				fixStateMachine.assignState(new EndState());
			}

			/**
			 * Stops the timer and deregisters from the connection, so an ended upload no longer
			 * wakes the task.
			 */
			public void leave()
			{
				fixStatusTimer.unschedule();
				fixConnection.removeEndSignalable(isTask.asSignalable());
			}
		}

		private class EndState
			extends StateMachine.State
		{
			/**
			 * Order matters: the finished event goes out while the session is still retained, then
			 * the connection is dropped, and the task halt comes last.
			 */
			public void execute()
			{
				// externalize finished
				externalizeFinished();

				// drop upload connection
				References.cleanup(fixConnection);

				// immediately halt task to abort task closure
				isTrs.append(getClass(), "execute", "Task halt.");
				isTask.halt();
			}
		}
	}

	//-- reference-counted sort

	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendDataUploadPeer.class);

	//-- extern members - intrinsic state

	private final Imp imp;

	//-- factory methods

	public static BackendDataUploadPeer newInstance(
		IdBasedFileUploadConnection idBasedFileUploadConnection,
		RpcServerClientSession eventTransferSession)
	{
		// Uses no trace anchor; one can be attached later through completeAnchor.
		return newInstance(
			idBasedFileUploadConnection,
			eventTransferSession,
			PbOptional.empty());
	}

	public static BackendDataUploadPeer newInstance(
		IdBasedFileUploadConnection idBasedFileUploadConnection,
		RpcServerClientSession eventTransferSession,
		TraceAnchorFactory anchorFactory)
	{
		return newInstance(
			idBasedFileUploadConnection,
			eventTransferSession,
			PbOptional.of(anchorFactory));
	}

	/**
	 * The overload the other two delegate to; Imp.newInstance starts the upload immediately, so
	 * construction begins receiving.
	 */
	public static BackendDataUploadPeer newInstance(
		IdBasedFileUploadConnection idBasedFileUploadConnection,
		RpcServerClientSession eventTransferSession,
		PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new BackendDataUploadPeer(
			idBasedFileUploadConnection,
			eventTransferSession,
			anchorFactory);
	}

	//-- constructors

	private BackendDataUploadPeer(
		IdBasedFileUploadConnection idBasedFileUploadConnection,
		RpcServerClientSession eventTransferSession,
		PbOptional<TraceAnchorFactory> anchorFactory
	)
	{
		super(SORT);

		// initialize internal members
		imp = Imp.newInstance(
			idBasedFileUploadConnection,
			eventTransferSession,
			anchorFactory);
	}

	//-- public methods

	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		// invoke `imp`
		synchronized (isMonitor) {
			// Checks this peer's release state before delegating; Imp performs its own check under
			// its own monitor.
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}

	public PbOptional<IpcBackendData> getBackendData()
	{
		synchronized (isMonitor) {
			checkReleased();
			return imp.getBackendData();
		}
	}

	@Override
	protected void onRelease()
	{
		// The Imp is halted before the peer drops its reference, so a running upload is told to
		// end with an ERROR status. Imp.halt asserts that it was not halted before, and this is
		// its only caller in the code shown.
		imp.halt();
		References.cleanup(imp);
	}
}
