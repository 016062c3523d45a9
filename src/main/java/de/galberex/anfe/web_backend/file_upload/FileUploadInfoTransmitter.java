/*
 * Pushes progress events for one IdBasedFileUploadConnection to an RPC client session. The public
 * class is a reference-counted wrapper: each method takes the monitor, checks release and
 * delegates to Imp. On release, it halts Imp and drops the reference. Imp retains the session and
 * the connection and runs one Task. The task is scheduled at start, when the session ends, when
 * the connection reports total bytes or receive finished, and again after each update interval.
 * While transmitting, a run sends the total bytes once they are known, then either the finished
 * event or an uploaded-bytes event; at END it asserts the end signal and halts the task.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.concurrent.TimeUnit;

public final class FileUploadInfoTransmitter extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FileUploadInfoTransmitter.class);

	/**
	 * Without an anchor factory, no trace anchor is created at construction; completeAnchor can
	 * attach one later.
	 */
	public static FileUploadInfoTransmitter newInstance(
			RpcServerClientSession eventTransferSession, IdBasedFileUploadConnection connection) {
		return newInstance(eventTransferSession, connection, PbOptional.empty());
	}

	public static FileUploadInfoTransmitter newInstance(
			RpcServerClientSession eventTransferSession, IdBasedFileUploadConnection connection,
			TraceAnchorFactory anchorFactory) {
		return newInstance(eventTransferSession, connection, PbOptional.of(anchorFactory));
	}

	public static FileUploadInfoTransmitter newInstance(RpcServerClientSession eventTransferSession,
			IdBasedFileUploadConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new FileUploadInfoTransmitter(eventTransferSession, connection, anchorFactory);
	}

	/**
	 * Creates and completes a trace anchor from the factory against Imp's trace stream.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}

	public FileUploadInfoTransmitterOptions getOptions() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getOptions();
		}
	}

	public void setOptions(FileUploadInfoTransmitterOptions options) {
		synchronized (isMonitor) {
			checkReleased();
			imp.setOptions(options);
		}
	}

	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.isEnd();
		}
	}

	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addEndSignalable(signalable);
		}
	}

	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeEndSignalable(signalable);
		}
	}

	public boolean isError() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.isError();
		}
	}

	public void addErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addErrorSignalable(signalable);
		}
	}

	public void removeErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeErrorSignalable(signalable);
		}
	}

	/**
	 * halt runs before the reference is dropped, so Imp sets its halt flag and schedules the task
	 * while it is still held; Imp.halt asserts that it has not been called before.
	 */
	@Override
	protected void onRelease() {
		imp.halt();
		References.cleanup(imp);
	}

	private FileUploadInfoTransmitter(RpcServerClientSession eventTransferSession,
			IdBasedFileUploadConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);

		// Imp.newInstance starts the task at once, so progress reporting begins as soon as the
		// wrapper exists.
		imp = FileUploadInfoTransmitter.Imp.newInstance(eventTransferSession, connection, anchorFactory);
	}

	private final FileUploadInfoTransmitter.Imp imp;

	static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, FileUploadInfoTransmitter.Imp.class);

		public static FileUploadInfoTransmitter.Imp newInstance(
				RpcServerClientSession eventTransferSession, IdBasedFileUploadConnection connection,
				PbOptional<TraceAnchorFactory> anchorFactory) {
			FileUploadInfoTransmitter.Imp instance =
				new FileUploadInfoTransmitter.Imp(eventTransferSession, connection, anchorFactory);
			// start is called only after the constructor has finished, so the task closure and the
			// signal registrations refer to a fully built Imp.
			instance.start();

			return instance;
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}

		public FileUploadInfoTransmitterOptions getOptions() {
			synchronized (isMonitor) {
				checkReleased();
				return extOptions;
			}
		}

		/**
		 * The new options take effect on the next task run, because event names and the reschedule
		 * interval are read from extOptions each time.
		 */
		public void setOptions(FileUploadInfoTransmitterOptions options) {
			PbArguments.checkNotNull(options, "options");

			synchronized (isMonitor) {
				checkReleased();
				extOptions = options;
			}
		}

		public boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();

				return extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extEndSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Errors come from the connection, not from this transmitter; the transmitter never sets
		 * an error itself.
		 */
		public boolean isError() {
			synchronized (isMonitor) {
				checkReleased();
				return fixConnection.isError();
			}
		}

		public void addErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixConnection.addErrorSignalable(signalable);
			}
		}

		public void removeErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixConnection.removeErrorSignalable(signalable);
			}
		}

		/**
		 * The task is only scheduled here. Its next run still sends one finished or uploaded-bytes
		 * event in stateTransmitting before the halt flag moves the state to END.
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
		 * The task's signalable is removed from the session and the connection before their
		 * references are released, so neither can schedule the task after release.
		 */
		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");

				fixEventTransferSession.removeEndSignalable(isTask.asSignalable());

				fixConnection.removeTotalBytesAvailableSignalable(isTask.asSignalable());
				fixConnection.removeReceiveFinishedSignalable(isTask.asSignalable());

				References.cleanup(fixEventTransferSession);
				References.cleanup(fixConnection);
				References.cleanup(isTrs);
			}
		}

		/**
		 * isTrs is a field initializer and is therefore set before this body runs, which lets the
		 * anchor be completed against it here.
		 */
		private Imp(RpcServerClientSession eventTransferSession, IdBasedFileUploadConnection connection,
				PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);

			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
			PbArguments.checkNotNull(connection, "connection");

			fixEventTransferSession = References.retain(eventTransferSession);
			fixConnection = References.retain(connection);

			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}
		}

		private static enum State {
			TRANSMITTING, END;
		}

		/**
		 * The first schedule triggers an initial run without waiting for any signal; the
		 * registrations then trigger further runs on session end and connection progress.
		 */
		private void start() {
			isTask.setClosure(this);
			isTask.schedule();

			fixEventTransferSession.addEndSignalable(isTask.asSignalable());

			fixConnection.addTotalBytesAvailableSignalable(isTask.asSignalable());
			fixConnection.addReceiveFinishedSignalable(isTask.asSignalable());
		}

		private final TraceStream isTrs = Trace.newStream("FILE_UPLOAD_TRANSMITTER");
		private final Task isTask = Task.newInstance(new TaskFunc());

		private State intState = State.TRANSMITTING;

		private final RpcServerClientSession fixEventTransferSession;
		private final IdBasedFileUploadConnection fixConnection;

		/**
		 * Guards against sending the total-bytes event more than once, even though the task runs
		 * many times.
		 */
		private boolean totalBytesSent = false;

		private FileUploadInfoTransmitterOptions extOptions =
			FileUploadInfoTransmitterOptions.getDefaultInstance();
		private boolean extHalt = false;
		private final Signal extEndSignal = Signal.newInstance();

		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(Task task) {
				synchronized (isMonitor) {
					checkReleased();

					// An ended session forces END before the handlers run, whatever the current
					// state, so no further events are sent to it.
					if (fixEventTransferSession.isEnd()) {
						isTrs.append(getClass(), "run", "RPC event transfer session is ended");
						intState = State.END;
					}

					// Run the state handlers until the state no longer changes.
					State oldState;
					// For example, a TRANSMITTING run that sees the receive finish sets END, so
					// the loop repeats and stateEnd runs in the same pass. stateEnd leaves the
					// state unchanged, which ends the loop.
					do {
						oldState = intState;
						switch (intState) {
						case TRANSMITTING:
							stateTransmitting();
							break;
						case END:
							stateEnd();
							break;
						default:
							throw new UnimplementedEnumError(intState);
						}
					} while (oldState != intState);
				}
			}

			private void stateTransmitting() {
				// The total bytes are sent only once the connection knows them; until then this
				// check is repeated on every run.
				if (!totalBytesSent && fixConnection.getTotalBytes().isPresent()) {
					sendTotalBytesEvent(fixConnection.getTotalBytes());
				}

				// A finished upload sends the finished event instead of a final uploaded-bytes
				// event.
				if (fixConnection.isReceiveFinished()) {
					sendUploadFinishedEvent();
					intState = State.END;
				} else {
					sendUploadedBytesEvent(fixConnection.getUploadedBytes());
				}

				if (extHalt) {
					intState = State.END;
				}

				// The reschedule happens on every pass, even one that has just set END; the
				// stateEnd that follows in the same run then halts the task. With an interval of
				// 500 ms, progress is sent about every 500 ms, plus extra runs triggered by
				// signals.
				isTask.schedule(
					extOptions.getUpdateUploadProgressMilliseconds().intValue(), TimeUnit.MILLISECONDS);
			}

			private void stateEnd() {
				isTrs.append(getClass(), "stateEnd", "Disconnecting...");

				// Asserting the end signal notifies the signalables registered through
				// addEndSignalable.
				extEndSignal.setAsserted();

				isTrs.append(getClass(), "stateEnd", "Task halt.");
				isTask.halt();
			}

			/**
			 * The optional is wrapped unchanged; the caller passes it only when it is present.
			 */
			private void sendTotalBytesEvent(PbOptional<PbLongUnsigned> totalBytes) {
				fixEventTransferSession.send(extOptions.getTotalBytesEventName(),
					FileUploadInfoTotalBytesEventData.newInstance(totalBytes).store());
				totalBytesSent = true;
			}

			private void sendUploadedBytesEvent(PbLongUnsigned uploadedBytes) {
				fixEventTransferSession.send(extOptions.getUploadedBytesEventName(),
					FileUploadInfoUploadedBytesEventData.newInstance(uploadedBytes).store());
			}

			/**
			 * The finished event carries no payload, only the configured event name.
			 */
			private void sendUploadFinishedEvent() {
				fixEventTransferSession.send(extOptions.getUploadFinishedEventName());
			}
		}
	}
}
