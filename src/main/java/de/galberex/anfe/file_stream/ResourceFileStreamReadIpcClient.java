/*
 * Opens a named resource over an IPC session and streams its contents as an ordered queue of
 * buffers. The static factory sends an open request and, once that request ends, completes a
 * future with a client whose methods lock the client monitor and delegate to an Imp. Imp runs a
 * task-driven state machine: READING keeps read requests and unread chunks within the
 * maxConcurrentReads budget and moves finished chunks to the queue in request order, SHUTDOWN
 * sends one close request, and ERROR and END assert the matching signals. Releasing the client
 * halts Imp, which closes the file before signalling end.
 */
package de.galberex.anfe.file_stream;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFutureResult;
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
import de.galberex.xzwo.res.ResFileStreamReadResult;
import de.galberex.xzwo_system.ipc_modules.res.ResFileStreamCloseRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileStreamOpenReadRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileStreamReadRequest;

import java.util.LinkedList;
import java.util.UUID;

public final class ResourceFileStreamReadIpcClient extends BaseReferenceCountedObject implements ResourceFileStreamReadClient {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ResourceFileStreamReadIpcClient.class);

	// Creation
	public static ReferenceCountedFutureResult<ResourceFileStreamReadClient, ResourceFileStreamReadException> newInstance(IpcClientSession session, ResourceFileStreamReadIpcOptions options) {
		// Without an anchor factory, Imp's trace stream gets no parent anchor until completeAnchor
		// is called on the client.
		return newInstance(session, options, PbOptional.empty());
	}

	public static ReferenceCountedFutureResult<ResourceFileStreamReadClient, ResourceFileStreamReadException> newInstance(IpcClientSession session, ResourceFileStreamReadIpcOptions options, TraceAnchorFactory anchorFactory) {
		return newInstance(session, options, PbOptional.of(anchorFactory));
	}

	public static ReferenceCountedFutureResult<ResourceFileStreamReadClient, ResourceFileStreamReadException> newInstance(IpcClientSession session, ResourceFileStreamReadIpcOptions options, PbOptional<TraceAnchorFactory> anchorFactory) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(options, "options");
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// A fresh random identifier names this stream in the open request; every later read and
		// close request sends the same identifier.
		final var identifier = UUID.randomUUID().toString();
		final var request = ResFileStreamOpenReadRequest.newInstance(session,
		                                                             identifier, options.getResName());

		final var result = PbRcSimpleFutureResult.<ResourceFileStreamReadClient, ResourceFileStreamReadException>newInstance();
		// The session is retained because the task below uses it after this method returns; the
		// task's finally block cleans up this reference on every path.
		References.retain(session);
		// The task is registered as the open request's end signalable below, so it runs once that
		// request ends; it resolves the future and then halts itself.
		var task = Task.newInstance(result, (theTask) -> {
			try {
				// A true result means the open succeeded; false and a thrown PbException both fail
				// the future with the same message, the latter keeping the cause.
				if (request.getResult().get()) {
					// The reader is built only after a successful open, and building it starts
					// Imp's task, so read requests go out right away.
					var reader = new ResourceFileStreamReadIpcClient(session, options, identifier, anchorFactory);
					try {
						result.set(reader);
					} finally {
						// The finally drops this method's reference to the reader even when
						// setting the result throws.
						References.cleanup(reader);
					}
				} else {
					result.setException(ResourceFileStreamReadException.newInstance("Could not open file."));
				}
			} catch (final PbException e) {
				result.setException(ResourceFileStreamReadException.newInstance("Could not open file.", e));
			} finally {
				References.cleanup(session);
				theTask.halt();
			}
		});

		// Connects the end of the open request to the task; without it the future would never be
		// resolved.
		request.getResult().addEndSignalable(task.asSignalable());

		return result;
	}

	// Private Members
	private final Imp imp;

	// Construction
	private ResourceFileStreamReadIpcClient(IpcClientSession session, ResourceFileStreamReadIpcOptions options, String identifier, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);

		this.imp = Imp.newInstance(session, options, identifier, anchorFactory);
	}

	// ResourceFileStreamReadClient Implementation
	@Override
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.imp.completeAnchor(anchorFactory);
		}
	}

	@Override
	public PbOptional<PbBuffer> read() {
		// As in every delegating method here, the outer monitor is taken and the release check
		// runs before Imp is called, and Imp then takes its own monitor.
		synchronized (this.isMonitor) {
			this.checkReleased();

			return this.imp.read();
		}
	}

	@Override
	public boolean isAllDataRead() {
		synchronized (this.isMonitor) {
			this.checkReleased();

			return this.imp.isAllDataRead();
		}
	}

	@Override
	public boolean isBuffersAvailable() {
		synchronized (this.isMonitor) {
			this.checkReleased();

			return this.imp.isBuffersAvailable();
		}
	}

	@Override
	public void addBuffersAvailableAlertable(Alertable alertable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.imp.addBuffersAvailableAlertable(alertable);
		}
	}

	@Override
	public void removeBuffersAvailableAlertable(Alertable alertable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.imp.removeBuffersAvailableAlertable(alertable);
		}
	}

	/**
	 * Reports whether the final chunk has arrived, unlike isAllDataRead, which also requires every
	 * queued buffer to have been read.
	 */
	public boolean isAllDataAvailable() {
		synchronized (this.isMonitor) {
			this.checkReleased();

			return this.imp.isAllDataAvailable();
		}
	}

	@Override
	public void addAllDataAvailableSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.imp.addAllDataAvailableSignalable(signalable);
		}
	}

	@Override
	public void removeAllDataAvailableSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.imp.removeAllDataAvailableSignalable(signalable);
		}
	}

	@Override
	public boolean isError() {
		synchronized (this.isMonitor) {
			this.checkReleased();

			return this.imp.isError();
		}
	}

	@Override
	public void addErrorSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.imp.addErrorSignalable(signalable);
		}
	}

	@Override
	public void removeErrorSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.imp.removeErrorSignalable(signalable);
		}
	}

	@Override
	public boolean isEnd() {
		synchronized (this.isMonitor) {
			this.checkReleased();

			return this.imp.isEnd();
		}
	}

	@Override
	public void addEndSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.imp.addEndSignalable(signalable);
		}
	}

	@Override
	public void removeEndSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.imp.removeEndSignalable(signalable);
		}
	}

	// BaseReferenceCountedObject Overrides
	@Override
	protected void onRelease() {
		// Halting first lets Imp's task move to SHUTDOWN and send the close request before this
		// client's reference to Imp is cleaned up.
		this.imp.halt();
		References.cleanup(this.imp);
	}


	// Inner Classes
	public static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		// Creation
		public static Imp newInstance(final IpcClientSession session, final ResourceFileStreamReadIpcOptions options, String identifier, PbOptional<TraceAnchorFactory> anchorFactory) {
			final var instance = new Imp(session, options, identifier, anchorFactory);
			instance.start();
			return instance;
		}

		// Private Constants
		private final TraceStream isTrs = Trace.newStream("ANYNODEFE_RESOURCE_FILE_STREAM_READ");
		/**
		 * Drives TaskFunc; it is scheduled by start, halt and read, and by the end of every read
		 * and close request.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());

		// Private Members
		private State intState = State.READING;
		/**
		 * Set by the task when extAvailableBuffers holds data; read unsets it once the queue is
		 * drained.
		 */
		private final Alert extBuffersAvailableAlert = Alert.newInstance();
		/**
		 * Finished chunks waiting for read, oldest first.
		 */
		private final LinkedList<PbBuffer> extAvailableBuffers = new LinkedList<>();
		/**
		 * Issued read requests in issue order; only the head is consumed, so chunks reach the
		 * queue in file order even when later requests end first.
		 */
		private final LinkedList<PbFutureResult<ResFileStreamReadResult, PbException>> intStreamReadResults = new LinkedList<>();
		private final Signal extAllDataAvailableSignal = Signal.newInstance();
		private final Signal extErrorSignal = Signal.newInstance();
		private final Signal extEndSignal = Signal.newInstance();
		/**
		 * Set once by halt; the next task run switches to SHUTDOWN regardless of the current
		 * state.
		 */
		private boolean extHalt;

		/**
		 * Null until shutdown begins; checking it keeps shutdown to a single close request across
		 * repeated task runs.
		 */
		private ResFileStreamCloseRequest closeRequest = null;

		// Fixes
		private final IpcClientSession fixSession;
		private final String fixIdentifier;
		private final ResourceFileStreamReadIpcOptions fixOptions;

		// Construction
		private Imp(IpcClientSession session, ResourceFileStreamReadIpcOptions options, String identifier, PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);

			PbArguments.checkNotNull(options, "options");

			this.isTrs.appendBuffer(this.getClass(), "Imp", "Stream read options", options, false);
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(this.isTrs);
			}

			// Retained for Imp's lifetime and cleaned up in onRelease.
			this.fixSession = References.retain(session);
			// Places the session's tracing under this stream's trace parent anchor.
			this.fixSession.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixOptions = options;
			this.fixIdentifier = identifier;
		}

		// Public Methods
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (this.isMonitor) {
				this.checkReleased();

				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		public ResourceFileStreamReadIpcOptions getOptions() {
			synchronized (this.isMonitor) {
				this.checkReleased();

				return this.fixOptions;
			}
		}

		public PbOptional<PbBuffer> read() {
			synchronized (this.isMonitor) {
				this.checkReleased();

				// Takes the oldest chunk and unsets the alert once the queue is empty, so waiters
				// see no data.
				final var buffer = PbOptional.ofNullable(this.extAvailableBuffers.poll());
				if (this.extAvailableBuffers.isEmpty()) {
					this.extBuffersAvailableAlert.unset();
				}

				if (buffer.isPresent()) {
					// A taken chunk frees a slot in the concurrency budget, so the task runs again
					// to issue another read request.
					this.isTask.schedule();
				}

				return buffer;
			}
		}

		public boolean isAllDataRead() {
			synchronized (this.isMonitor) {
				this.checkReleased();

				// True only after the final chunk arrived and the caller has read every queued
				// buffer.
				return this.extAvailableBuffers.isEmpty() && this.extAllDataAvailableSignal.isAsserted();
			}
		}

		public boolean isBuffersAvailable() {
			synchronized (this.isMonitor) {
				this.checkReleased();

				return this.extBuffersAvailableAlert.isSet();
			}
		}

		public void addBuffersAvailableAlertable(Alertable alertable) {
			synchronized (this.isMonitor) {
				this.checkReleased();

				this.extBuffersAvailableAlert.addAlertable(alertable);
			}
		}

		public void removeBuffersAvailableAlertable(Alertable alertable) {
			synchronized (this.isMonitor) {
				this.checkReleased();

				this.extBuffersAvailableAlert.removeAlertable(alertable);
			}
		}

		public boolean isAllDataAvailable() {
			synchronized (this.isMonitor) {
				this.checkReleased();

				return this.extAllDataAvailableSignal.isAsserted();
			}
		}

		public void addAllDataAvailableSignalable(Signalable signalable) {
			synchronized (this.isMonitor) {
				this.checkReleased();

				this.extAllDataAvailableSignal.addSignalable(signalable);
			}
		}

		public void removeAllDataAvailableSignalable(Signalable signalable) {
			synchronized (this.isMonitor) {
				this.checkReleased();

				this.extAllDataAvailableSignal.removeSignalable(signalable);
			}
		}

		public boolean isError() {
			synchronized (this.isMonitor) {
				this.checkReleased();

				return this.extErrorSignal.isAsserted();
			}
		}

		public void addErrorSignalable(Signalable signalable) {
			synchronized (this.isMonitor) {
				this.checkReleased();

				this.extErrorSignal.addSignalable(signalable);
			}
		}

		public void removeErrorSignalable(Signalable signalable) {
			synchronized (this.isMonitor) {
				this.checkReleased();

				this.extErrorSignal.removeSignalable(signalable);
			}
		}

		public boolean isEnd() {
			synchronized (this.isMonitor) {
				this.checkReleased();

				return this.extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable signalable) {
			synchronized (this.isMonitor) {
				this.checkReleased();

				this.extEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable(Signalable signalable) {
			synchronized (this.isMonitor) {
				this.checkReleased();

				this.extEndSignal.removeSignalable(signalable);
			}
		}

		public void halt() {
			synchronized (this.isMonitor) {
				this.checkReleased();

				// A second halt fails this assertion; the outer onRelease is the caller.
				PbAsserts.assertFalse(this.extHalt, "extHalt");
				this.extHalt = true;

				this.isTrs.append(this.getClass(), "halt", "Initiate Halt...");

				// The next run sees extHalt and starts the shutdown.
				this.isTask.schedule();
			}
		}

		// BaseReferenceCountedObject Overrides
		@Override
		protected void onRelease() {
			References.cleanup(this.fixSession);

			References.cleanup(this.isTrs);
		}

		// Private Methods
		private void start() {
			// The task gets this Imp as closure before its first run; that run finds no issued
			// requests and starts maxConcurrentReads reads, for example 10 reads of 65536 bytes
			// with default options.
			this.isTask.setClosure(this);
			this.isTask.schedule();
		}

		// Inner Classes
		private final class TaskFunc implements Task.TaskFunction {
			// TaskFunction Implementation
			public void run(Task task) {
				PbArguments.checkNotNull(task, "task");

				synchronized (Imp.this.isMonitor) {
					Imp.this.checkReleased();

					// A halt overrides the current state, even READING with requests still
					// outstanding.
					if (Imp.this.extHalt) {
						Imp.this.intState = State.SHUTDOWN;
					}

					State oldState;
					// Handlers run until one leaves the state unchanged, so ERROR moves to
					// SHUTDOWN within one run; SHUTDOWN then returns unchanged while the close
					// request is still running, and the run waits for its end signal.
					do {
						oldState = Imp.this.intState;
						switch (Imp.this.intState) {
							case READING: {
								this.stateReading();
								break;
							}
							case SHUTDOWN: {
								this.stateShutdown();
								break;
							}
							case ERROR: {
								this.stateError();
								break;
							}
							case END: {
								this.stateEnd();
								break;
							}
							default:
								throw new UnimplementedEnumError(Imp.this.intState);
						}
					} while (oldState != Imp.this.intState);
				}
			}

			// Private Methods
			private void stateReading() {
				// Check not finished results
				final var streamReadResultsIterator = Imp.this.intStreamReadResults.iterator();
				// An unfinished head stops the scan even if later requests have already ended.
				while (streamReadResultsIterator.hasNext()) {
					final var result = streamReadResultsIterator.next();

					// Stop at the first unfinished read to keep the data in order
					if (!result.isEnd()) {
						break;
					}

					// Read first FutureResult
					try {
						// A byte-source error aborts reading; buffers already queued can still be
						// read.
						if (result.get().isByteSourceError()) {
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.append(this.getClass(), "stateReading", "Error on reading file.");
							Imp.this.intState = State.ERROR;
							return;
						}
						Imp.this.isTrs.appendFmt(this.getClass(), "stateReading", "Read %d bytes.", result.get().getBuffer().size());
						Imp.this.extAvailableBuffers.add(result.get().getBuffer());

						// An ordinary chunk's request is dropped from the list and the scan moves
						// on to the next request.
						if (!result.get().isByteSourceEnd()) {
							streamReadResultsIterator.remove();
							continue;
						}

						// All data read
						if (!Imp.this.extAvailableBuffers.isEmpty()) {
							Imp.this.extBuffersAvailableAlert.set();
						}

						// The final chunk asserts all-data-available and hands over to SHUTDOWN;
						// its request stays in the list, but no later state enters READING again.
						Imp.this.extAllDataAvailableSignal.setAsserted();

						Imp.this.isTrs.append(this.getClass(), "stateReading", "All data read.");
						Imp.this.intState = State.SHUTDOWN;
					} catch (final PbException e) {
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.appendBuffer(this.getClass(), "stateReading", "Error on reading file.", e, false);
						Imp.this.intState = State.ERROR;
						return;
					}

					// Reached only after the final chunk; returning here skips issuing new
					// requests.
					return;
				}

				// Some reads finished, make data available
				if (!Imp.this.extAvailableBuffers.isEmpty()) {
					Imp.this.extBuffersAvailableAlert.set();
				}

				// Start new requests
				var newRequests = Imp.this.fixOptions.getMaxConcurrentReads().intValue() - Imp.this.extAvailableBuffers.size() - Imp.this.intStreamReadResults.size();

				Imp.this.isTrs.appendFmt(this.getClass(), "stateReading", "Start %d stream read requests", newRequests);

				while (newRequests > 0) {
					final var request = ResFileStreamReadRequest.newInstance(Imp.this.fixSession,
					                                                         Imp.this.fixIdentifier,
					                                                         Imp.this.fixOptions.getBufferSize());
					// Each request's end reschedules the task so its chunk is collected.
					request.getResult().addEndSignalable(Imp.this.isTask.asSignalable());
					Imp.this.intStreamReadResults.add(request.getResult());

					newRequests--;
				}
			}

			private void stateShutdown() {
				if (Imp.this.closeRequest == null) {
					Imp.this.isTrs.append(this.getClass(), "stateShutdown", "Closing file...");
					Imp.this.closeRequest = ResFileStreamCloseRequest.newInstance(Imp.this.fixSession, Imp.this.fixIdentifier);
					Imp.this.closeRequest.getResult().addEndSignalable(Imp.this.isTask.asSignalable());
				}

				// Waits for the close request; its end signal reschedules the task.
				if (!Imp.this.closeRequest.getResult().isEnd()) {
					return;
				}

				// The state becomes END whatever the close outcome; the result and any exception
				// only change what is traced.
				try {
					if (!Imp.this.closeRequest.getResult().get()) {
						Imp.this.isTrs.append(this.getClass(), "stateShutdown", "File closed.");
					} else {
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.append(this.getClass(), "stateShutdown", "Could not close file.");
					}
				} catch (final PbException e) {
					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.appendBuffer(this.getClass(), "stateShutdown", "Could not close file.", e, false);
				}

				Imp.this.intState = State.END;
			}

			private void stateError() {
				// The error signal is asserted before the file is closed, so listeners see isError
				// before isEnd.
				Imp.this.extErrorSignal.setAsserted();
				Imp.this.intState = State.SHUTDOWN;
			}

			private void stateEnd() {
				// End is signalled last and the task is halted; the state stays END, so the run
				// loop exits.
				Imp.this.extEndSignal.setAsserted();
				Imp.this.isTask.halt();
				Imp.this.isTrs.append(this.getClass(), "stateEnd", "Task halt.");
			}
		}

		private enum State {
			READING,
			SHUTDOWN,
			ERROR,
			END,
		}
	}
}
