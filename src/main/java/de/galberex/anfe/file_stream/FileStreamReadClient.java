/*
 * Reads a file on a background task in chunks of the configured buffer size and hands each chunk
 * to consumers through a bounded queue. The outer class runs every call under its monitor after
 * the released check, then delegates to the inner Imp, which owns the queue, the alert, the
 * signals and the exclusive task. Creating a client schedules the task at once. The task blocks a
 * barrier when the queue holds the maximum number of buffers, and read() unblocks it once the
 * queue falls below that bound. At end of file the all-data signal is asserted, on an I/O failure
 * the error signal, and the task's finally block asserts the end signal.
 */
package de.galberex.anfe.file_stream;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.base.Barrier;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;

public final class FileStreamReadClient extends BaseReferenceCountedObject {
	final public static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FileStreamReadClient.class);
	
	/* ============================================================ */
	/* Object Construction */

	public static FileStreamReadClient newInstance(FileStreamReadOptions options, TraceAnchorFactory anchorFactory) {
		return new FileStreamReadClient(options, anchorFactory);
	}

	/* ============================================================ */

	private final Imp imp;
	
	/* ============================================================ */
	/* Object Construction */

	private FileStreamReadClient(FileStreamReadOptions options, TraceAnchorFactory anchorFactory) {
		super(SORT);
		// Imp.newInstance also schedules the reading task, so chunks may already be queued and
		// signals asserted before the caller registers any alertables or signalables.
		this.imp = Imp.newInstance(options, anchorFactory);
	}
	
	/* ============================================================ */
	/* Interface */

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			this.checkReleased();
			
			this.imp.completeAnchor(anchorFactory);
		}
	}
	
	/**
	 * Does not wait: returns an empty optional when nothing is queued yet, so callers normally
	 * wait on the buffers-available alert and then call this.
	 */
	public PbOptional<PbBuffer> read() {
		synchronized (isMonitor) {
			this.checkReleased();
			
			return this.imp.read();
		}
	}

	public boolean isAllDataRead() {
		synchronized (isMonitor) {
			this.checkReleased();
			
			return this.imp.isAllDataRead();
		}
	}
	
	public boolean isBuffersAvailable() {
		synchronized (isMonitor) {
			this.checkReleased();
			
			return this.imp.isBuffersAvailable();
		}
	}
	
	public void addBuffersAvailableAlertable(Alertable alertable) {
		synchronized (isMonitor) {
			this.checkReleased();
			
			this.imp.addBuffersAvailableAlertable(alertable);
		}
	}
	
	public void removeBuffersAvailableAlertable(Alertable alertable) {
		synchronized (isMonitor) {
			this.checkReleased();
			
			this.imp.removeBuffersAvailableAlertable(alertable);
		}
	}
	
	public boolean isAllDataAvailable() {
		synchronized (isMonitor) {
			this.checkReleased();
			
			return this.imp.isAllDataAvailable();
		}
	}

	public void addAllDataAvailableSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			this.checkReleased();
			
			this.imp.addAllDataAvailableSignalable(signalable);
		}
	}
	
	public void removeAllDataAvailableSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			this.checkReleased();
			
			this.imp.removeAllDataAvailableSignalable(signalable);
		}
	}
	
	public boolean isError() {
		synchronized (isMonitor) {
			this.checkReleased();
			
			return this.imp.isError();
		}
	}
	
	public void addErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			this.checkReleased();
			
			this.imp.addErrorSignalable(signalable);
		}
	}
	
	public void removeErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			this.checkReleased();
			
			this.imp.removeErrorSignalable(signalable);
		}
	}

	public boolean isEnd() {
		synchronized (isMonitor) {
			this.checkReleased();
			
			return this.imp.isEnd();
		}
	}
	
	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			this.checkReleased();
			
			this.imp.addEndSignalable(signalable);
		}
	}
	
	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			this.checkReleased();
			
			this.imp.removeEndSignalable(signalable);
		}
	}
	
	/* ============================================================ */
	/* Interface Termination */

	@Override
	protected void onRelease() {
		// Interrupts the task first, so the read loop returns at its next interruption check, and
		// only then drops this client's reference to the Imp.
		this.imp.halt();
		References.cleanup(this.imp);
	}

	/* ============================================================ */
	/* Imp */
	
	static public final class Imp extends BaseReferenceCountedObject {
		final public static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/* ============================================================ */
		/* Object Construction */

		public static Imp newInstance(FileStreamReadOptions options, TraceAnchorFactory anchorFactory) {
			// start() runs only after the constructor has finished, so the task's closure is a
			// fully built Imp.
			Imp instance = new Imp(options, anchorFactory);
			instance.start();
			return instance;
		}

		/* ============================================================ */

		private final TraceStream isTrs = Trace.newStream(FileStreamReadClient.class);
		/**
		 * Exclusive task running TaskFunc; it is interrupted by halt() and halted by TaskFunc
		 * itself in its finally block.
		 */
		private final Task isTask;
		
		/**
		 * Throttle between the task and readers: the task blocks it when the queue is full and
		 * waits on it, and read() unblocks it once a slot is free.
		 */
		private final Barrier intWaitBarrier = Barrier.newInstance(false);
		
		/**
		 * Set by the task whenever it queues a buffer or reaches end of file with buffers left,
		 * unset by read() when it takes the last queued buffer.
		 */
		private final Alert extBuffersAvailableAlert = Alert.newInstance();
		/**
		 * FIFO of chunks guarded by isMonitor; the task checks the maxQueueSize bound before
		 * reading each chunk, so the queue does not grow past that bound.
		 */
		private final LinkedList<PbBuffer> extAvailableBuffers = new LinkedList<PbBuffer>();
		private final Signal extAllDataAvailableSignal = Signal.newInstance();
		private final Signal extErrorSignal = Signal.newInstance();
		private final Signal extEndSignal = Signal.newInstance();

		private final FileStreamReadOptions fixOptions;

		/* ============================================================ */
		/* Object Construction */

		private Imp(FileStreamReadOptions options, TraceAnchorFactory anchorFactory) {
			super(SORT);
			
			/* ============================================================ */
			/* Create private Synchronization Resources */

			this.isTask = Task.newExclusiveInstance(new TaskFunc());

			/* ============================================================ */
			/* Options */

			PbArguments.checkNotNull(options, "options");
			// The trace stream is configured with the options' stored form.
			this.isTrs.setConfiguration(options.store());

			/* ============================================================ */
			/* Trace Anchor */

			anchorFactory.createAndComplete(this.isTrs);

			/* ============================================================ */

			this.fixOptions = options;
		}

		/* ============================================================ */
		/* Interface */
		
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			synchronized (isMonitor) {
				this.checkReleased();
				
				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		public FileStreamReadOptions getOptions() {
			synchronized (isMonitor) {
				this.checkReleased();

				return this.fixOptions;
			}
		}

		public PbOptional<PbBuffer> read() {
			synchronized (isMonitor) {
				this.checkReleased();
				
				// poll() returns null on an empty list, which becomes an empty optional.
				PbOptional<PbBuffer> buffer = PbOptional.ofNullable(this.extAvailableBuffers.poll());
				if (this.extAvailableBuffers.isEmpty()) {
					this.extBuffersAvailableAlert.unset();
				}
				
				// Example with maxQueueSize 1: the task queues one buffer, sees size 1 >= 1 and
				// blocks; read() takes it, size 0 < 1 unblocks, and the task reads the next chunk.
				if (this.extAvailableBuffers.size() < this.fixOptions.getMaxQueueSize().intValue()) {
					this.intWaitBarrier.unblock();
				}
				
				return buffer;
			}
		}

		public boolean isAllDataRead() {
			synchronized (isMonitor) {
				this.checkReleased();
				
				// True only after end of file and once every queued buffer has been taken; after a
				// read error the all-data signal is never asserted, so this stays false.
				return this.extAvailableBuffers.isEmpty() && this.extAllDataAvailableSignal.isAsserted();
			}
		}
		
		public boolean isBuffersAvailable() {
			synchronized (isMonitor) {
				this.checkReleased();
				
				return this.extBuffersAvailableAlert.isSet();
			}
		}
		
		public void addBuffersAvailableAlertable(Alertable alertable) {
			synchronized (isMonitor) {
				this.checkReleased();
				
				this.extBuffersAvailableAlert.addAlertable(alertable);
			}
		}
		
		public void removeBuffersAvailableAlertable(Alertable alertable) {
			synchronized (isMonitor) {
				this.checkReleased();
				
				this.extBuffersAvailableAlert.removeAlertable(alertable);
			}
		}
		
		public boolean isAllDataAvailable() {
			synchronized (isMonitor) {
				this.checkReleased();
				
				return this.extAllDataAvailableSignal.isAsserted();
			}
		}

		public void addAllDataAvailableSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				this.checkReleased();
				
				this.extAllDataAvailableSignal.addSignalable(signalable);
			}
		}
		
		public void removeAllDataAvailableSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				this.checkReleased();
				
				this.extAllDataAvailableSignal.removeSignalable(signalable);
			}
		}
		
		public boolean isError() {
			synchronized (isMonitor) {
				this.checkReleased();
				
				return this.extErrorSignal.isAsserted();
			}
		}
		
		public void addErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				this.checkReleased();
				
				this.extErrorSignal.addSignalable(signalable);
			}
		}
		
		public void removeErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				this.checkReleased();
				
				this.extErrorSignal.removeSignalable(signalable);
			}
		}
		
		public boolean isEnd() {
			synchronized (isMonitor) {
				this.checkReleased();
				
				return this.extEndSignal.isAsserted();
			}
		}
		
		public void addEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				this.checkReleased();
				
				this.extEndSignal.addSignalable(signalable);
			}
		}
		
		public void removeEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				this.checkReleased();
				
				this.extEndSignal.removeSignalable(signalable);
			}
		}
		
		/**
		 * Only interrupts the task; the end signal and the task halt come from the task's own
		 * finally block.
		 */
		public void halt() {
			synchronized (isMonitor) {
				this.checkReleased();
				
				this.isTrs.append(getClass(), "halt", "Initiate Halt...");
				this.isTask.interrupt();
			}
		}
		
		/* ============================================================ */
		/* Interface Termination */

		@Override
		protected void onRelease() {
			// Releases only the trace stream; the task is stopped through halt(), which the outer
			// onRelease calls first.
			References.cleanup(this.isTrs);
		}

		/* ============================================================ */
		/* Starts the Task; does not check for release. */
		
		private void start() {
			// The closure is set to this Imp before scheduling so the task holds the Imp while it
			// runs.
			this.isTask.setClosure(this);
			this.isTask.schedule();
		}
		
		/* ============================================================ */
		/* Internal Task */

		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(Task task) {
				PbArguments.checkNotNull(task, "task");
				
				final String trsMethod = "run";
				
				try {
					/* ============================================================ */
					/* Task Startup Checks */
					
					if (isTask.isInterrupted()) {
						/* interruption also means that the Imp and the Task may have been
						 * already released */
						return;
					}
					
					/* ============================================================ */
					/* Open Stream and prepare to read */
					
					try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(fixOptions.getPath())), fixOptions.getBufferSize().intValue())) {
						
						/* ============================================================ */
						/* Begin read */
		
						for (;;) {
							// Checked before each chunk, so an interrupt from halt() takes effect
							// between chunks.
							if (isTask.isInterrupted()) {
								return;
							}
							
							/* ============================================================ */
							/* Block in case max number of buffers is reached. */

							synchronized (isMonitor) {
								// The size check and block() happen under the monitor, so read()
								// cannot unblock between them and leave the task waiting on a
								// queue that has room.
								final int queueSize = extAvailableBuffers.size();
								if (queueSize >= fixOptions.getMaxQueueSize().intValue()) {
									intWaitBarrier.block();
								}
							} /* synchronized (isMonitor) */
							
							/* ============================================================ */
							/* Pass barrier */
							
							try {
								// Waits outside the monitor, so read() can still take the monitor,
								// drain the queue and unblock the barrier.
								intWaitBarrier.pass();
								
							} catch (InterruptedException e) {
								/* This is an unexpected action */
								isTrs.setNotable();
								isTrs.append(getClass(), trsMethod, "Unexpected shutdown");
								// Restores the thread's interrupt flag that catching
								// InterruptedException cleared, before the finally block runs.
								Thread.currentThread().interrupt();
								return;
							}
		
							/* ============================================================ */
							
							byte[] buffer = new byte[fixOptions.getBufferSize().intValue()];
							// InputStream.read returns -1 at end of file, so the non-positive
							// branch marks the end of the data.
							final long readBytes = bis.read(buffer);
							if (readBytes <= 0) {
								synchronized (isMonitor) {
									if (!extAvailableBuffers.isEmpty()) {
										// Buffers queued earlier may still be unread; the alert is
										// set again so waiting readers wake up and drain them.
										extBuffersAvailableAlert.set();
									}
									
									// From here isAllDataRead() turns true as soon as the queue is
									// empty.
									extAllDataAvailableSignal.setAsserted();
									
									isTrs.append(getClass(), trsMethod, "All data read.");
									break;
								}
							}
							
							PbIntegers.assertOk(readBytes, "readBytes");
							final int readBytesInt = (int) readBytes;
							// Copies only the bytes actually read, so the last chunk may be
							// shorter: a 2.5 MiB file with a 1 MiB buffer gives two full chunks
							// and one of 0.5 MiB.
							PbBuffer outputBuffer = PbBuffer.copyOf(buffer, 0, readBytesInt);
							
							synchronized (isMonitor) {
								extAvailableBuffers.add(outputBuffer);
								if (!extAvailableBuffers.isEmpty()) {
									extBuffersAvailableAlert.set();
								}
							}
						} /* for (;;) */
						
					}  catch (FileNotFoundException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), trsMethod, "File not found", e, false);
						// Only the error signal is asserted here; the all-data signal stays
						// unasserted, and the finally block still asserts the end signal.
						extErrorSignal.setAsserted();

					} catch (IOException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), trsMethod, "Error reading file", e, false);
						extErrorSignal.setAsserted();
					}
					
				} finally {
					// Runs after end of file, read errors, interruption and the early returns
					// alike, so the end signal is asserted however the task stops.
					synchronized (isMonitor) {
						/* Assert the end Signal, then halt the Task. */
						extEndSignal.setAsserted();

						isTask.halt();
						isTrs.append(getClass(), trsMethod, "Task halt.");
					}				
				}
			} /* public void run() */
		} /* private final class TaskFunc */
		
		/* ============================================================ */

	} /* static public final class Imp */
	
	/* ============================================================ */

} /* public final class FileStreamReadClient */
