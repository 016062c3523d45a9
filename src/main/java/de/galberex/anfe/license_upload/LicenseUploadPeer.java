/*
 * Follows one license file upload for a client and reports its progress and outcome as RPC events
 * on the client's session. The public peer is a reference-counted, lock-guarded facade; its inner
 * Imp owns a memory upload connection capped at 1048576 bytes, a task and a state machine that
 * begins in UploadingState. The task runs the state machine whenever it is scheduled, when the
 * connection signals its end, and through a status timer made from the same task. On success the
 * uploaded text is decoded into LicLicenceOptions that getLicense returns. Releasing the peer
 * halts Imp, which emits an error status unless a final outcome was already reported, and EndState
 * sends the finished event and stops the task.
 */
package de.galberex.anfe.license_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.MemoryFileUploadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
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
import de.galberex.xzwo.lic.licence.LicLicenceOptions;

import java.util.concurrent.TimeUnit;

public final class LicenseUploadPeer extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LicenseUploadPeer.class);
	
	// Creation
	
	public static LicenseUploadPeer newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection, RpcServerClientSession eventTransferSession) {
		return newInstance(idBasedFileUploadConnection, eventTransferSession, PbOptional.empty());
	}
	
	public static LicenseUploadPeer newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection, RpcServerClientSession eventTransferSession, TraceAnchorFactory anchorFactory) {
		return newInstance(idBasedFileUploadConnection, eventTransferSession, PbOptional.of(anchorFactory));
	}
	
	public static LicenseUploadPeer newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection, RpcServerClientSession eventTransferSession, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new LicenseUploadPeer(idBasedFileUploadConnection, eventTransferSession, anchorFactory);
	}
	
	private LicenseUploadPeer(IdBasedFileUploadConnection idBasedFileUploadConnection, RpcServerClientSession eventTransferSession, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		
		imp = Imp.newInstance(idBasedFileUploadConnection, eventTransferSession, anchorFactory);
	}
	
	// Fields
	
	private final Imp imp;
	
	// Operations
	
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		// Every outer call takes the monitor and checks release first, so use after release fails
		// instead of reaching a cleaned-up Imp.
		synchronized (isMonitor) {
			checkReleased();
			
			imp.completeAnchor(anchorFactory);
		}
	}
	
	public PbOptional<LicLicenceOptions> getLicense() {
		synchronized (isMonitor) {
			checkReleased();
			
			return imp.getLicense();
		}
	}
	
	// Release
	
	@Override
	protected void onRelease() {
		// Halting before dropping the reference lets the task still run, report the error and
		// finished events, and clean up the connection.
		imp.halt();
		
		References.cleanup(imp);
	}
	
	// Implementation
	
	static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		// Creation
		
		public static Imp newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection, RpcServerClientSession eventTransferSession, PbOptional<TraceAnchorFactory> anchorFactory) {
			// The task is started only after construction completes, so the closure and initial
			// state are in place before its first run.
			Imp instance = new Imp(idBasedFileUploadConnection, eventTransferSession, anchorFactory);
			
			instance.start();
			
			return instance;
		}
		
		private Imp(IdBasedFileUploadConnection idBasedFileUploadConnection, RpcServerClientSession eventTransferSession, PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			
			PbArguments.checkNotNull(idBasedFileUploadConnection, "idBasedFileUploadConnection");
			PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			// The anchor is completed before the trace stream's parent anchor factory is handed to
			// the connection below.
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}
			
			fixFileIdentifier = idBasedFileUploadConnection.getFileIdentifier();
			
			// The receive buffer is limited to 1048576 bytes; when the upload ends without a
			// buffer, UploadingState treats it as canceled or too large.
			fixConnection = MemoryFileUploadConnection.newInstance(idBasedFileUploadConnection, PbIntUnsigned.valueOf(1048576), isTrs.parentAnchorFactory());
			
			// Retained because Imp keeps sending events on this session; the matching cleanup is
			// in onRelease.
			fixEventTransferSession = References.retain(eventTransferSession);
			
			isTrs.setProperty("identifier", fixFileIdentifier);
		}
		
		// Definitions
		
		private static final RpcEventName LICENSE_UPLOAD_STATUS_EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_LICENSE_UPLOAD_STATUS");
		private static final RpcEventName LICENSE_UPLOAD_FINISHED_EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_LICENSE_UPLOAD_FINISHED");
		
		// Trace
		
		private final TraceStream isTrs = Trace.newStream(LicenseUploadPeer.class);
		
		// Components
		
		private final Task isTask = Task.newInstance(new TaskFunc());
		
		// Fields
		
		private final int fixFileIdentifier;
		private final MemoryFileUploadConnection fixConnection;
		private final RpcServerClientSession fixEventTransferSession;
		
		// State
		
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		/**
		 * Throttles progress events: while it is scheduled, UploadingState skips sending progress.
		 */
		private final Timer fixStatusTimer = isTask.newTimer();
		
		// Internal status
		
		private LicenseUploadStatus intStatus = LicenseUploadStatus.getDefaultInstance();
		
		// External
		
		private PbOptional<LicLicenceOptions> extLicense = PbOptional.empty();
		/**
		 * Set once by halt and read by the task, which turns it into an error status and the end
		 * state.
		 */
		private boolean extHalt;
		
		// Getters / Setters
		
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			synchronized (isMonitor) {
				checkReleased();
				
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		public PbOptional<LicLicenceOptions> getLicense() {
			synchronized (isMonitor) {
				checkReleased();
				
				return extLicense;
			}
		}
		
		/**
		 * Only marks the request and schedules the task; the state change happens later inside
		 * TaskFunc.run under the same monitor.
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
		
		// Release
		
		@Override
		protected void onRelease() {
			// The connection is not cleaned here because EndState releases it when the task
			// finishes.
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");
				
				References.cleanup(fixEventTransferSession);
				References.cleanup(fixStatusTimer);
				
				References.cleanup(isTrs);
			}
		}
		
		// Methods
		
		private void start() {
			isTask.setClosure(this);
			
			// The first scheduled run executes UploadingState and emits the initial progress
			// status.
			fixStateMachine.start(new UploadingState());
			
			isTask.schedule();
		}
		
		private void externalizeStatus(LicenseUploadStatus status) {
			// Sends only on change, so repeated runs with unchanged byte counts produce no
			// duplicate events; the first real status always differs from the default instance.
			if (!intStatus.equals(status)) {
				intStatus = status;
				
				isTrs.setProperty("status", intStatus.store());
				
				PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
				
				payloadBuilder.setValueInt("identifier", fixFileIdentifier);
				payloadBuilder.setStore("status", intStatus.store());
				
				fixEventTransferSession.send(LICENSE_UPLOAD_STATUS_EVENT_NAME, payloadBuilder.build());
			}
		}
		
		/**
		 * Carries only the file identifier; the client learns the outcome from the status event
		 * sent just before.
		 */
		private void externalizeFinished() {
			PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
			
			payloadBuilder.setValueInt("identifier", fixFileIdentifier);
			
			fixEventTransferSession.send(LICENSE_UPLOAD_FINISHED_EVENT_NAME, payloadBuilder.build());
		}
		
		// Task
		
		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(Task task) {
				synchronized (isMonitor) {
					checkReleased();
					
					// A halt overrides whatever state is current: an error status is reported and
					// EndState is assigned, so the following proceed runs the end state in this
					// same run.
					if (extHalt) {
						externalizeStatus(LicenseUploadStatus.newInstance(LicenseUploadState.ERROR, "Upload failed: Service unavailable."));
						
						fixStateMachine.assignState(new EndState());
					}
					
					fixStateMachine.proceed();
				}
			}
		}
		
		// States
		
		private class UploadingState extends StateMachine.State {
			@Override
			public void enter() {
				// Registering the task's signalable makes the connection's end wake the task, so
				// completion is handled without waiting for the timer.
				fixConnection.addEndSignalable(isTask.asSignalable());
			}
			
			@Override
			public void execute() {
				// Progress is sent at most once per 500 ms; e.g. with a known total it reads
				// "Uploading: 2048 / 4096 Bytes", otherwise only the uploaded count.
				if (!fixStatusTimer.isScheduled()) {
					PbOptional<PbLongUnsigned> totalBytes = fixConnection.getTotalBytes();
					PbLongUnsigned uploadedBytes = fixConnection.getUploadedBytes();
					
					if (totalBytes.isPresent()) {
						externalizeStatus(LicenseUploadStatus.newInstance(LicenseUploadState.UPLOADING,
							String.format("Uploading: %d / %d Bytes", uploadedBytes.longValue(), totalBytes.get().longValue())));
					}
					else {
						externalizeStatus(LicenseUploadStatus.newInstance(LicenseUploadState.UPLOADING,
							String.format("Uploading: %d Bytes", uploadedBytes.longValue())));
					}
					
					fixStatusTimer.schedule(500, TimeUnit.MILLISECONDS);
				}
				
				// Until the connection ends there is nothing more to do; a later signal or timer
				// run re-enters execute.
				if (!fixConnection.isEnd()) {
					return;
				}
				
				PbOptional<PbBuffer> fileBuffer = fixConnection.getReceiveBuffer();
				if (!fileBuffer.isPresent()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", "File buffer not present.");
					
					externalizeStatus(LicenseUploadStatus.newInstance(LicenseUploadState.ERROR, "Upload failed: Canceled or maximum file size exceeded."));
					
					fixStateMachine.assignState(new EndState());
					return;
				}
				
				// Only restoration failures are caught here; the decoded text must form valid
				// LicLicenceOptions to become the license.
				PbStore store = PbStore.decodeFromTextBuffer(fileBuffer.get());
				try {
					extLicense = PbOptional.of(LicLicenceOptions.restore(store));
				}
				catch (PbRestorationException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "execute", "Invalid license.", e, false);
					
					externalizeStatus(LicenseUploadStatus.newInstance(LicenseUploadState.ERROR, "Upload failed: Invalid license."));
					
					fixStateMachine.assignState(new EndState());
					return;
				}
				
				isTrs.appendBuffer(getClass(), "execute", "Upload completed.", extLicense.get().store(), false);
				
				// extLicense is set before this status is sent, so a client reacting to the
				// completed event can already read it.
				externalizeStatus(LicenseUploadStatus.newInstance(LicenseUploadState.UPLOAD_COMPLETED, "Upload completed."));
				
				fixStateMachine.assignState(new EndState());
				return;
			}
			
			@Override
			public void leave() {
				// Leaving stops the timer and removes the end signal, so no further wakeups target
				// a state that is no longer active.
				fixStatusTimer.unschedule();
				
				fixConnection.removeEndSignalable(isTask.asSignalable());
			}
		}
		
		private class EndState extends StateMachine.State {
			@Override
			public void execute() {
				// Reached after success, every error path or a halt; it sends the finished event,
				// releases the connection and halts the task for good.
				externalizeFinished();
				
				References.cleanup(fixConnection);
				
				isTrs.append(getClass(), "execute", "Task halt.");
				isTask.halt();
			}
		}
	}
}
