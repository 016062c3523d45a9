/*
 * Writes a named resource file over an IPC session as a stream. newInstance asks the remote side
 * to open the file under a random UUID identifier and, on success, yields a client that buffers
 * caller bytes up to the configured buffer size. The public class only locks, checks it is not
 * released and forwards to Imp. Imp's task is a state machine (WRITING, ERROR, SHUTDOWN, END),
 * scheduled by write, halt and finished IPC requests. It sends buffered bytes as chunked write
 * requests within the configured concurrency, then, after halt or a failed write, closes the
 * remote file and asserts the end signal.
 */
package de.galberex.anfe.file_stream;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.rc.PbRcSimpleFutureResult;
import de.galberex.ipc.IpcClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.res.ResFileStreamWriteResult;
import de.galberex.xzwo_system.ipc_modules.res.ResFileStreamCloseRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileStreamOpenWriteRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileStreamWriteRequest;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

public final class ResourceFileStreamWriteIpcClient extends BaseReferenceCountedObject implements ResourceFileStreamWriteClient {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ResourceFileStreamWriteIpcClient.class);

	public static ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ResourceFileStreamWriteException> newInstance(IpcClientSession session, ResourceFileStreamWriteOptions options) {

		return newInstance(session, options, PbOptional.<TraceAnchorFactory>empty());
	}

	public static ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ResourceFileStreamWriteException> newInstance(IpcClientSession session, ResourceFileStreamWriteOptions options, TraceAnchorFactory anchorFactory) {

		return newInstance(session, options, PbOptional.of(anchorFactory));
	}

	/**
	 * Opening is asynchronous: the returned future ends with the client if the open request
	 * answers true, or with an exception if it answers false or fails.
	 */
	public static ReferenceCountedFutureResult<ResourceFileStreamWriteClient, ResourceFileStreamWriteException> newInstance(IpcClientSession session, ResourceFileStreamWriteOptions options, PbOptional<TraceAnchorFactory> anchorFactory) {

		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(options, "options");
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// A fresh random identifier names this stream in the open, write and close requests, so
		// several streams on one session stay apart.
		final String identifier = UUID.randomUUID().toString();

		final ResFileStreamOpenWriteRequest request = ResFileStreamOpenWriteRequest.newInstance(session, identifier, options.getResName());

		final PbRcSimpleFutureResult<ResourceFileStreamWriteClient, ResourceFileStreamWriteException> result = PbRcSimpleFutureResult.newInstance();

		// Keeps the session alive until the open result arrives; the finally block of the task
		// below releases this extra reference on every path.
		References.retain(session);

		request.getResult().addEndSignalable(Task.newInstance(result, new Task.TaskFunction() {

			@Override
			public void run(Task task) {

				Boolean resultOpen = null;

				try {
					// Only runs once the open request has ended, because the task is attached to
					// its end signal.
					resultOpen = request.getResult().get();

					if (resultOpen) {
						final ResourceFileStreamWriteIpcClient client = new ResourceFileStreamWriteIpcClient(session, options, identifier, anchorFactory);
						try {
							result.set(client);
						} finally {
							// Drops this method's own reference to the new client once it has been
							// handed to the result.
							References.cleanup(client);
						}
					} else {
						result.setException(ResourceFileStreamWriteException.newInstance("Could not write file."));
					}
				} catch (PbException e) {
					result.setException(ResourceFileStreamWriteException.newInstance("Could not write file.", e));
				} finally {
					References.cleanup(session);
					// The task is needed only for this single open result, so it stops itself
					// after one run.
					task.halt();
				}
			}
		}).asSignalable());

		return result;
	}

	/**
	 * Holds all state and the worker task; the outer object adds only release checks and releases
	 * it in onRelease.
	 */
	final private Imp imp;

	private ResourceFileStreamWriteIpcClient(IpcClientSession session, ResourceFileStreamWriteOptions options, String identifier, PbOptional<TraceAnchorFactory> anchorFactory) {

		super(SORT);

		this.imp = Imp.newInstance(session, options, identifier, anchorFactory);
	}

	@Override
	public void completeAnchor(TraceAnchorFactory anchorFactory) {

		synchronized (isMonitor) {

			checkReleased();

			imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Every public method follows this pattern: lock, fail if released, then forward to imp, which
	 * locks and checks again.
	 */
	@Override
	public void write(PbBuffer buffer) throws ResourceFileStreamWriteException {

		synchronized (isMonitor) {

			checkReleased();

			imp.write(buffer);
		}
	}

	@Override
	public boolean isWritingPossible() {

		synchronized (isMonitor) {

			checkReleased();

			return imp.isWritingPossible();
		}
	}

	@Override
	public void addWritingPossibleAlertable(Alertable alertable) {

		synchronized (isMonitor) {

			checkReleased();

			imp.addWritingPossibleAlertable(alertable);
		}
	}

	@Override
	public void removeWritingPossibleAlertable(Alertable alertable) {

		synchronized (isMonitor) {

			checkReleased();

			imp.removeWritingPossibleAlertable(alertable);
		}
	}

	@Override
	public boolean isWritingFinished() {

		synchronized (isMonitor) {

			checkReleased();

			return imp.isWritingFinished();
		}
	}

	@Override
	public void addWritingFinishedAlertable(Alertable alertable) {

		synchronized (isMonitor) {

			checkReleased();

			imp.addWritingFinishedAlertable(alertable);
		}
	}

	@Override
	public void removeWritingFinishedAlertable(Alertable alertable) {

		synchronized (isMonitor) {

			checkReleased();

			imp.removeWritingFinishedAlertable(alertable);
		}
	}

	@Override
	public int writeAvailable() {

		synchronized (isMonitor) {

			checkReleased();

			return imp.writeAvailable();
		}
	}

	@Override
	public boolean isError() {

		synchronized (isMonitor) {

			checkReleased();

			return imp.isError();
		}
	}

	@Override
	public void addErrorSignalable(Signalable signalable) {

		synchronized (isMonitor) {

			checkReleased();

			imp.addErrorSignalable(signalable);
		}
	}

	@Override
	public void removeErrorSignalable(Signalable signalable) {

		synchronized (isMonitor) {

			checkReleased();

			imp.removeErrorSignalable(signalable);
		}
	}

	@Override
	public boolean isEnd() {

		synchronized (isMonitor) {

			checkReleased();

			return imp.isEnd();
		}
	}

	@Override
	public void addEndSignalable(Signalable signalable) {

		synchronized (isMonitor) {

			checkReleased();

			imp.addEndSignalable(signalable);
		}
	}

	@Override
	public void removeEndSignalable(Signalable signalable) {

		synchronized (isMonitor) {

			checkReleased();

			imp.removeEndSignalable(signalable);
		}
	}

	/**
	 * Halting asks the task to send what is still buffered and close the remote file; only then is
	 * the reference to imp dropped.
	 */
	@Override
	protected void onRelease() {

		imp.halt();

		References.cleanup(imp);
	}

	/**
	 * Owns the write buffer, the outstanding write requests and the alerts and signals. All of
	 * them change only under isMonitor, either from caller methods or from the task function.
	 */
	public static final class Imp extends BaseReferenceCountedObject {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * The task is started only after the constructor has finished, so its first run sees fully
		 * initialised fields.
		 */
		public static Imp newInstance(IpcClientSession session, ResourceFileStreamWriteOptions options, String identifier, PbOptional<TraceAnchorFactory> anchorFactory) {

			final Imp instance = new Imp(session, options, identifier, anchorFactory);

			instance.start();

			return instance;
		}

		final private TraceStream isTrs = Trace.newStream("ANYNODEFE_RESOURCE_FILE_STREAM_WRITE_CLIENT");

		final private Task isTask = Task.newInstance(new TaskFunc());

		final private IpcClientSession fixSession;
		final private String fixIdentifier;
		final private ResourceFileStreamWriteOptions fixOptions;

		/**
		 * Starts in WRITING; the task moves it forward to END and never back.
		 */
		private State intState = State.WRITING;

		/**
		 * Bytes accepted by write but not yet sent; its size never exceeds the configured buffer
		 * size, which write enforces.
		 */
		final private PbBuffer.Builder intBufferToSend = PbBuffer.Builder.newInstance();

		/**
		 * Outstanding write requests in send order; stateWriting checks them only from the head,
		 * so a finished request waits behind an earlier one still running.
		 */
		final private LinkedList<PbFutureResult<ResFileStreamWriteResult, PbException>> intStreamWriteResults = new LinkedList<PbFutureResult<ResFileStreamWriteResult, PbException>>();

		final private Alert extWritingPossibleAlert = Alert.newInstance();
		final private Alert extWritingFinishedAlert = Alert.newInstance();

		/**
		 * Stays null until SHUTDOWN is first entered, so the close request is sent only once.
		 */
		private ResFileStreamCloseRequest closeRequest = null;

		final private Signal extErrorSignal = Signal.newInstance();

		final private Signal extEndSignal = Signal.newInstance();

		/**
		 * Set once by halt; WRITING moves on to SHUTDOWN only when this is set and all data has
		 * been sent and confirmed.
		 */
		private boolean extHalt;

		private Imp(IpcClientSession session, ResourceFileStreamWriteOptions options, String identifier, PbOptional<TraceAnchorFactory> anchorFactory) {

			super(SORT);

			PbArguments.checkNotNull(options, "options");

			isTrs.appendBuffer(getClass(), "Imp", "Stream write options", options, false);

			if (anchorFactory.isPresent()) {

				anchorFactory.get().createAndComplete(isTrs);
			}

			// Retained here and released in onRelease, so the session outlives every request this
			// object sends.
			this.fixSession = References.retain(session);

			this.fixOptions = options;

			this.fixIdentifier = identifier;
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory) {

			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (isMonitor) {

				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		public ResourceFileStreamWriteOptions getOptions() {

			synchronized (isMonitor) {

				checkReleased();

				return fixOptions;
			}
		}

		/**
		 * Either the whole buffer is accepted or none of it; sending happens later in the task.
		 */
		public void write(PbBuffer buffer) throws ResourceFileStreamWriteException {

			synchronized (isMonitor) {

				checkReleased();

				PbIntegers.checkSubOk(fixOptions.getBufferSize().intValue(), "fixOptions.getBufferSize().intValue()", intBufferToSend.size(), "intBufferToSend.size()");

				// Free space is buffer size minus pending bytes. With 100000 and 60000 pending,
				// 40000 bytes fit, so a 50000-byte write throws and nothing is appended.
				if (fixOptions.getBufferSize().intValue() - intBufferToSend.size() < buffer.size()) {

					throw ResourceFileStreamWriteException.newInstance("Data Overflow.");
				}

				intBufferToSend.append(buffer);

				if (!intBufferToSend.isEmpty()) {

					extWritingFinishedAlert.unset();
				}

				// Writing-possible stays unset only while the buffer is exactly full; the task
				// sets it again once bytes leave the buffer.
				if (fixOptions.getBufferSize().intValue() == intBufferToSend.size()) {

					extWritingPossibleAlert.unset();
				}

				// Wakes the task so the new bytes are sent without waiting for another event.
				isTask.schedule();
			}
		}

		public boolean isWritingPossible() {

			synchronized (isMonitor) {

				checkReleased();

				return extWritingPossibleAlert.isSet();
			}
		}

		public void addWritingPossibleAlertable(Alertable alertable) {

			synchronized (isMonitor) {

				checkReleased();

				extWritingPossibleAlert.addAlertable(alertable);
			}
		}

		public void removeWritingPossibleAlertable(Alertable alertable) {

			synchronized (isMonitor) {

				checkReleased();

				extWritingPossibleAlert.removeAlertable(alertable);
			}
		}

		public boolean isWritingFinished() {

			synchronized (isMonitor) {

				checkReleased();

				return extWritingFinishedAlert.isSet();
			}
		}

		public void addWritingFinishedAlertable(Alertable alertable) {

			synchronized (isMonitor) {

				checkReleased();

				extWritingFinishedAlert.addAlertable(alertable);
			}
		}

		public void removeWritingFinishedAlertable(Alertable alertable) {

			synchronized (isMonitor) {

				checkReleased();

				extWritingFinishedAlert.removeAlertable(alertable);
			}
		}

		/**
		 * Same free-space formula as write, so a buffer of this size is always accepted.
		 */
		public int writeAvailable() {

			synchronized (isMonitor) {

				checkReleased();

				PbIntegers.checkSubOk(fixOptions.getBufferSize().intValue(), "fixOptions.getBufferSize().intValue()", intBufferToSend.size(), "intBufferToSend.size()");

				return fixOptions.getBufferSize().intValue() - intBufferToSend.size();
			}
		}

		public boolean isError() {

			synchronized (isMonitor) {

				checkReleased();

				return extErrorSignal.isAsserted();
			}
		}

		public void addErrorSignalable(Signalable signalable) {

			synchronized (isMonitor) {

				checkReleased();

				extErrorSignal.addSignalable(signalable);
			}
		}

		public void removeErrorSignalable(Signalable signalable) {

			synchronized (isMonitor) {

				checkReleased();

				extErrorSignal.removeSignalable(signalable);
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
		 * Only requests shutdown; the task still sends the buffered data and waits for all write
		 * results before closing, unless a write error goes straight to ERROR.
		 */
		public void halt() {

			synchronized (isMonitor) {

				checkReleased();

				// halt may be called only once.
				PbAsserts.assertFalse(extHalt, "extHalt");

				extHalt = true;

				isTrs.append(getClass(), "halt", "Initiate Halt...");

				isTask.schedule();
			}
		}

		@Override
		protected void onRelease() {

			References.cleanup(fixSession);
			References.cleanup(isTrs);
		}

		/**
		 * Binds the task to this object and gives it a first run, which sets the writing-finished
		 * and writing-possible alerts for the empty buffer.
		 */
		private void start() {

			isTask.setClosure(this);

			isTask.schedule();
		}

		private enum State {

			WRITING,

			ERROR,

			SHUTDOWN,

			END,
		}

		private final class TaskFunc implements Task.TaskFunction {

			public TaskFunc() {
			}

			/**
			 * Repeats the state handlers until a pass leaves the state unchanged, so chained moves
			 * finish in one run. For example, WRITING to ERROR, then SHUTDOWN, which sends the
			 * close request and waits.
			 */
			@Override
			public void run(Task task) {

				PbArguments.checkNotNull(task, "task");

				synchronized (isMonitor) {

					checkReleased();

					State oldState = null;
					do {

						oldState = intState;

						switch (intState) {

							case WRITING:
								stateWriting();
								break;

							case SHUTDOWN:
								stateShutdown();
								break;

							case ERROR:
								stateError();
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

			/**
			 * Works in three steps. It collects finished writes from the head of the list, sends
			 * new chunks from the buffer, then updates the alerts.
			 */
			private void stateWriting() {

				Iterator<PbFutureResult<ResFileStreamWriteResult, PbException>> streamWriteResultsIterator = intStreamWriteResults.iterator();

				while (streamWriteResultsIterator.hasNext()) {

					PbFutureResult<ResFileStreamWriteResult, PbException> result = streamWriteResultsIterator.next();

					// Stops at the first request that has not ended, keeping results in send
					// order.
					if (result.isEnd()) {

						try {

							ResFileStreamWriteResult resFileStreamWriteResult = result.get();

							// A byte-sink error or failed request moves to ERROR at once. Bytes
							// still buffered are then never sent, and the file is closed.
							if (resFileStreamWriteResult.isByteSinkError()) {

								isTrs.setNotable();
								isTrs.append(getClass(), "stateWriting", "Error on writing file.");

								intState = State.ERROR;

								return;
							}
						} catch (PbException e) {

							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), "stateWriting", "Error on writing file.", e, false);

							intState = State.ERROR;

							return;
						}

						streamWriteResultsIterator.remove();
					} else {

						break;
					}
				}

				// Sends only while bytes are pending; when nothing is pending and nothing is
				// outstanding, writing counts as finished.
				if (!intBufferToSend.isEmpty()) {

					// Free request slots. With a maximum of 4 and 1 outstanding, 3 slots; 150000
					// pending bytes go out as 65536, 65536 and 18928.
					int maxNewRequests = fixOptions.getMaxConcurrentWrites().intValue() - intStreamWriteResults.size();

					isTrs.append(getClass(), "stateWriting", "Start max " + maxNewRequests + " stream write requests");

					for (; maxNewRequests > 0; maxNewRequests--) {

						if (intBufferToSend.isEmpty()) {

							break;
						}

						ResFileStreamWriteRequest request = null;

						// A single request never carries more than 65536 bytes; larger buffers are
						// split across loop passes.
						if (intBufferToSend.size() > 65536) {

							isTrs.append(getClass(), "stateWriting", "Write " + 65536 + " bytes.");

							request = ResFileStreamWriteRequest.newInstance(fixSession, fixIdentifier, intBufferToSend.subBuffer(0, 65536));

							intBufferToSend.removeLeading(65536);
						} else {

							isTrs.append(getClass(), "stateWriting", "Write " + intBufferToSend.size() + " bytes.");

							request = ResFileStreamWriteRequest.newInstance(fixSession, fixIdentifier, intBufferToSend.build());

							intBufferToSend.clear();
						}

						// Each request's completion reschedules the task, which then collects its
						// result and can use the freed slot.
						request.getResult().addEndSignalable(isTask.asSignalable());

						intStreamWriteResults.add(request.getResult());
					}
				} else if (intStreamWriteResults.isEmpty()) {

					extWritingFinishedAlert.set();

					// Shutdown waits for this point, so no data is lost on a normal halt.
					if (extHalt) {

						intState = State.SHUTDOWN;

						return;
					}
				}

				// After sending, the buffer has room again, so writers waiting on writing-possible
				// are woken.
				if (fixOptions.getBufferSize().intValue() > intBufferToSend.size()) {

					extWritingPossibleAlert.set();
				}
			}

			/**
			 * The error signal is asserted before the file is closed, so it is always seen before
			 * the end signal.
			 */
			private void stateError() {

				extErrorSignal.setAsserted();

				intState = State.SHUTDOWN;
			}

			private void stateShutdown() {

				if (closeRequest == null) {

					isTrs.append(getClass(), "stateShutdown", "Closing file...");

					closeRequest = ResFileStreamCloseRequest.newInstance(fixSession, fixIdentifier);

					closeRequest.getResult().addEndSignalable(isTask.asSignalable());
				}

				// Until the close result arrives the state stays SHUTDOWN, the run loop exits, and
				// the close's end signal schedules the task again.
				if (closeRequest.getResult().isEnd()) {

					Boolean resultIsError = null;
					try {

						resultIsError = closeRequest.getResult().get();

						// A false result is logged as a successful close.
						if (resultIsError == false) {

							isTrs.append(getClass(), "stateShutdown", "File closed.");
						} else {

							isTrs.setNotable();
							isTrs.append(getClass(), "stateShutdown", "Could not close file.");
						}
					} catch (PbException e) {

						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "stateShutdown", "Could not close file.", e, false);
					}

					// Either close outcome leads to END; a failed close is only traced and not
					// reported through the error signal.
					intState = State.END;
				}
			}

			/**
			 * The state stays END, so the run loop exits after this pass, and halting the task
			 * stops any further runs.
			 */
			private void stateEnd() {

				extEndSignal.setAsserted();

				isTask.halt();

				isTrs.append(getClass(), "stateEnd", "Task halt.");
			}
		}
	}
}
