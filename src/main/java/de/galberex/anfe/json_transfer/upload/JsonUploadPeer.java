/*
 * Receives one uploaded file into memory, parses it as a JSON array, and reports progress to an
 * RPC client session. JsonUploadPeer is a reference-counted wrapper that forwards each call under
 * its monitor to Imp, which owns a task, a state machine and a status timer. Each task run drives
 * the state machine: UploadingState sends throttled progress events and, once the connection ends,
 * parses the buffer and moves to EndState. EndState sends a finished event, cleans up the
 * connection and halts the task. Releasing the peer calls halt, which makes the next task run
 * report an error and go to EndState.
 */
package de.galberex.anfe.json_transfer.upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.MemoryFileUploadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.JsonArray;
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

public final class JsonUploadPeer
extends BaseReferenceCountedObject
{
	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, JsonUploadPeer.class);
	
	/**
	 * Creates a peer without a trace anchor; one can be attached later through completeAnchor.
	 */
	public static JsonUploadPeer newInstance
	(IdBasedFileUploadConnection idBasedFileUploadConnection,
	RpcServerClientSession eventTransferSession)
	{
		return newInstance(idBasedFileUploadConnection, eventTransferSession, PbOptional.empty());
	}
	
	public static JsonUploadPeer newInstance
	(IdBasedFileUploadConnection idBasedFileUploadConnection,
	RpcServerClientSession eventTransferSession,
	TraceAnchorFactory anchorFactory)
	{
		return newInstance(idBasedFileUploadConnection, eventTransferSession, PbOptional.of(anchorFactory));
	}
	
	public static JsonUploadPeer newInstance
	(IdBasedFileUploadConnection idBasedFileUploadConnection,
	RpcServerClientSession eventTransferSession,
	PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new JsonUploadPeer(idBasedFileUploadConnection, eventTransferSession, anchorFactory);
	}
	private final Imp imp;
	/**
	 * Imp starts its task inside newInstance, so upload monitoring begins as soon as the peer is
	 * built.
	 */
	private JsonUploadPeer
	(IdBasedFileUploadConnection idBasedFileUploadConnection,
	RpcServerClientSession eventTransferSession,
	PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);
		
		imp = Imp.newInstance(idBasedFileUploadConnection, eventTransferSession, anchorFactory);
	}
	
	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			imp.completeAnchor(anchorFactory);
		}
	}
	
	/**
	 * Stays empty until UploadingState has parsed a valid JSON array, and remains empty after any
	 * error or halt.
	 */
	public PbOptional<JsonArray> getJsonData()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			
			return imp.getJsonData();
		}
	}
	
	/**
	 * Imp.halt asserts it runs only once, so this relies on the peer being released a single time.
	 */
	@Override
	protected void onRelease()
	{
		imp.halt();
		
		References.cleanup(imp);
	}

	
	/**
	 * Holds all upload state; its monitor is taken by both the public methods and TaskFunc.run, so
	 * they never touch the state at the same time.
	 */
	final static class Imp
	extends BaseReferenceCountedObject
	{
		public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		/**
		 * Every payload carries the file identifier, so a client with several uploads can match
		 * events to the right one.
		 */
		private final static RpcEventName JSON_UPLOAD_STATUS_EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_JSON_UPLOAD_STATUS");
		private final static RpcEventName JSON_UPLOAD_FINISHED_EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_JSON_UPLOAD_FINISHED");
		
		public static Imp newInstance
		(IdBasedFileUploadConnection idBasedFileUploadConnection,
		RpcServerClientSession eventTransferSession,
		PbOptional<TraceAnchorFactory> anchorFactory)
		{
			Imp instance = new Imp(idBasedFileUploadConnection, eventTransferSession, anchorFactory);
			
			instance.start();
			return instance;
		}
		
		private final TraceStream isTrs = Trace.newStream(JsonUploadPeer.class);
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final int fixFileIdentifier;
		private final MemoryFileUploadConnection fixConnection;
		private final RpcServerClientSession fixEventTransferSession; 
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		private final Timer fixStatusTimer = isTask.newTimer();
		/**
		 * Last status sent to the client; starting at the default instance means the first real
		 * status always differs and is sent.
		 */
		private JsonUploadStatus intStatus = JsonUploadStatus.getDefaultInstance();
		private PbOptional<JsonArray> extJsonData = PbOptional.empty();
		private boolean extHalt;

		
		private Imp
		(IdBasedFileUploadConnection idBasedFileUploadConnection,
		RpcServerClientSession eventTransferSession,
		PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);
			
			PbArguments.checkNotNull(idBasedFileUploadConnection, "idBasedFileUploadConnection");
			PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			// With no factory here, the trace stream stays unanchored until completeAnchor is
			// called.
			if (anchorFactory.isPresent()) anchorFactory.get().createAndComplete(isTrs);
			
			fixFileIdentifier = idBasedFileUploadConnection.getFileIdentifier();
			// Uploads are limited to 10 MiB.
			fixConnection = MemoryFileUploadConnection.newInstance(idBasedFileUploadConnection, PbIntUnsigned.valueOf(10 * 1024 * 1024), isTrs.parentAnchorFactory());
			// Retained because Imp keeps sending events until release; balanced by the cleanup in
			// onRelease.
			fixEventTransferSession = References.retain(eventTransferSession);
			
			isTrs.setProperty("identifier", fixFileIdentifier);
		}
		
		public void completeAnchor(TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		public PbOptional<JsonArray> getJsonData()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				return extJsonData;
			}
		}
		
		/**
		 * Only sets the flag and schedules the task, so the switch to the error state happens
		 * inside TaskFunc.run.
		 */
		public void halt()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				PbAsserts.assertFalse(extHalt, "extHalt");
				extHalt = true;
				isTrs.append(getClass(), "halt", "Initiate Halt...");
				isTask.schedule();
			}
		}
		
		/**
		 * The upload connection is not cleaned up here; EndState does that when it runs.
		 */
		@Override
		protected void onRelease()
		{
			synchronized (isMonitor)
			{
				isTrs.append(getClass(), "onRelease", "Release");
				
				References.cleanup(fixEventTransferSession);
				References.cleanup(fixStatusTimer);
				References.cleanup(isTrs);
			}
		}
		
		/**
		 * The closure is set before the first schedule, and that first run sends the initial
		 * uploading status.
		 */
		private void start()
		{
			isTask.setClosure(this);
			fixStateMachine.start(new UploadingState());
			isTask.schedule();
		}
		
		/**
		 * Sends only on change: two runs that both produce "Uploading: 1024 / 4096 Bytes" yield a
		 * single event.
		 */
		private void externalizeStatus(JsonUploadStatus status)
		{
			if (intStatus.equals(status) == false)
			{
				intStatus = status;
				isTrs.setProperty("status", intStatus.store());
				
				PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
				payloadBuilder.setValueInt("identifier", fixFileIdentifier);
				payloadBuilder.setStore("status", intStatus.store());
				
				fixEventTransferSession.send(JSON_UPLOAD_STATUS_EVENT_NAME, payloadBuilder.build());
			}
		}
		
		/**
		 * Carries only the identifier; the outcome is in the status event sent just before it.
		 */
		private void externalizeFinished()
		{
			PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
			payloadBuilder.setValueInt("identifier", fixFileIdentifier);
			
			fixEventTransferSession.send(JSON_UPLOAD_FINISHED_EVENT_NAME, payloadBuilder.build());
		}
		
		
		private final class TaskFunc
		implements Task.TaskFunction
		{
			public void run(Task task)
			{
				synchronized (isMonitor)
				{
					checkReleased();
					
					// The error status and EndState are set before proceed, so this same pass runs
					// EndState instead of continuing the upload.
					if (extHalt)
					{
						externalizeStatus(JsonUploadStatus.newInstance(JsonUploadState.ERROR, "Upload failed: Service unavailable."));
						fixStateMachine.assignState(new EndState());
					}
					
					fixStateMachine.proceed();
				}
			}
		}

		private class UploadingState
		extends StateMachine.State
		{
			public void enter()
			{
				// Registers the task so that the connection schedules it when the upload ends,
				// even between status timer firings.
				fixConnection.addEndSignalable(isTask.asSignalable());
			}
			
			public void execute()
			{
				// Throttles progress: a status is built only when the timer is not pending, then
				// the timer is set for 500 ms, so there is at most one progress event per
				// interval.
				if (fixStatusTimer.isScheduled() == false)
				{
					PbOptional<PbLongUnsigned> totalBytes = fixConnection.getTotalBytes();
					PbLongUnsigned uploadedBytes = fixConnection.getUploadedBytes();
					
					// The total may be unknown; then only the received count is shown, for example
					// "Uploading: 2048 Bytes".
					if (totalBytes.isPresent())
					{
						externalizeStatus(JsonUploadStatus.newInstance(JsonUploadState.UPLOADING,
							String.format("Uploading: %d / %d Bytes", uploadedBytes.longValue(), totalBytes.get().longValue())));
					}
					else
					{
						externalizeStatus(JsonUploadStatus.newInstance(JsonUploadState.UPLOADING,
							String.format("Uploading: %d Bytes", uploadedBytes.longValue())));
					}
					
					fixStatusTimer.schedule(500, TimeUnit.MILLISECONDS);
				}
				
				// The upload is still running; wait for the next timer or end signal.
				if (fixConnection.isEnd() == false)
				{
					return;
				}
				
				PbOptional<PbBuffer> fileBuffer = fixConnection.getReceiveBuffer();
				
				// At the end, an absent buffer means the upload was canceled or exceeded the size
				// limit.
				if (fileBuffer.isPresent() == false)
				{
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", "File buffer not present.");
					
					externalizeStatus(JsonUploadStatus.newInstance(JsonUploadState.ERROR, "Upload failed: Canceled or maximum file size exceeded."));
					fixStateMachine.assignState(new EndState());
					return;
				}
				
				// Decodes the whole buffer as UTF-8 and parses it; an empty result means the
				// content is not a valid JSON array.
				extJsonData = JsonArray.fromString(fileBuffer.get().readUtf8String());
				
				if (extJsonData.isPresent() == false)
				{
					isTrs.setNotable();
					// The raw content goes to the trace so the rejected file can be inspected.
					isTrs.appendBuffer(getClass(), "execute", "Invalid .json file content.", fileBuffer.get(), false);
					
					externalizeStatus(JsonUploadStatus.newInstance(JsonUploadState.ERROR, "Upload failed: Invalid .json file content."));
					fixStateMachine.assignState(new EndState());
					return;
				}
				
				isTrs.appendBuffer(getClass(), "execute", "Upload completed.", fileBuffer.get(), false);
				externalizeStatus(JsonUploadStatus.newInstance(JsonUploadState.UPLOAD_COMPLETED, "Upload completed."));
				fixStateMachine.assignState(new EndState());
			}
			
			/**
			 * Stops the timer and unregisters the task, so a later end signal no longer schedules
			 * it.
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
			 * Runs after every outcome (success, error or halt), so the client always gets a
			 * finished event after the final status.
			 */
			public void execute()
			{
				externalizeFinished();
				
				References.cleanup(fixConnection);
				
				isTrs.append(getClass(), "execute", "Task halt.");
				// Halting the task stops further runs, so the connection released above is never
				// read again.
				isTask.halt();
			}
		}
	}
}
