/*
 * Streams caller-supplied PbBuffers into the file at the options path, with a bounded queue
 * between callers and one background task. Each outer method takes the outer monitor, rejects use
 * after release and delegates to Imp, which takes its own monitor, so the lock order is always
 * outer then inner. write appends to Imp's queue and wakes the task through a barrier; the task
 * polls one buffer at a time and writes it to a buffered file stream. Alerts report whether the
 * queue has room and whether it has drained after a write; signals report an I/O failure and the
 * task's end. Releasing the outer object sets Imp's halt flag and interrupts the task.
 */
package de.galberex.anfe.file_stream;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.base.Barrier;
import de.galberex.pb.PbBuffer;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.TaskPriority;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Writes data stream into a file
 */
public final class FileStreamWriteClient extends BaseReferenceCountedObject {
    /**
     * Reference-counting sort shared by every instance of this type.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, FileStreamWriteClient.class);

    /**
     * Imp is created and its task scheduled here, so the file is opened in the background as soon
     * as this returns.
     */
    public static FileStreamWriteClient newInstance(final FileStreamWriteOptions options,
            final TraceAnchorFactory anchorFactory) {
        return new FileStreamWriteClient(options, anchorFactory);
    }

    /**
     * Owned exclusively; it is halted and cleaned up in onRelease.
     */
    private final Imp imp;

    private FileStreamWriteClient(final FileStreamWriteOptions options,
            final TraceAnchorFactory anchorFactory) {
        super(FileStreamWriteClient.SORT);

        this.imp = Imp.newInstance(options, anchorFactory);
    }

    // - imports ---------------------------------------------------------------

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.completeAnchor(anchorFactory);
        }
    }

    public boolean isWritingPossible() {
        synchronized (this.isMonitor) {
            checkReleased();

            return this.imp.isWritingPossible();
        }
    }

    public void addWritingPossibleAlertable(final Alertable alertable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.addWritingPossibleAlertable(alertable);
        }
    }

    public void removeWritingPossibleAlertable(final Alertable alertable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.removeWritingPossibleAlertable(alertable);
        }
    }

    /**
     * There can be multiple consecutive write operations while there is no successful write
     * operation necessary in between.
     *
     * @param buffer
     *            Buffer containing the data to be written
     * @throws ResourceFileStreamWriteException
     *             if the stream is closed or the queue is full
     */
    public void write(final PbBuffer buffer) throws ResourceFileStreamWriteException {
        // The exception is thrown while both monitors are held, so no buffer from a rejected call
        // is ever queued.
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.write(buffer);
        }
    }

    public boolean isWritingFinished() {
        synchronized (this.isMonitor) {
            checkReleased();

            return this.imp.isWritingFinished();
        }
    }

    public void addWritingFinishedAlertable(final Alertable alertable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.addWritingFinishedAlertable(alertable);
        }
    }

    public void removeWritingFinishedAlertable(final Alertable alertable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.removeWritingFinishedAlertable(alertable);
        }
    }

    /**
     * If signaled, an error has occurred.
     */
    public boolean isError() {
        synchronized (this.isMonitor) {
            checkReleased();

            return this.imp.isError();
        }
    }

    public void addErrorSignalable(final Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(final Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.removeErrorSignalable(signalable);
        }
    }

    public boolean isEnd() {
        synchronized (this.isMonitor) {
            checkReleased();

            return this.imp.isEnd();
        }
    }

    public void addEndSignalable(final Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(final Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.removeEndSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // halt must run before cleanup because halt calls checkReleased on Imp; it sets the halt
        // flag and interrupts the writing task.
        this.imp.halt();

        References.cleanup(this.imp);
    }

    // =========================================================================
    // Implementation
    // =========================================================================

    public static final class Imp extends BaseReferenceCountedObject {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * start runs only after the constructor has finished, so the task never sees a half-built
         * Imp.
         */
        public static Imp newInstance(final FileStreamWriteOptions options,
                final TraceAnchorFactory anchorFactory) {
            final var instance = new Imp(options, anchorFactory);
            instance.start();
            return instance;
        }

        // - fix -----------------------------------------------------------------

        private final TraceStream isTrs;
        /**
         * Exclusive task that runs TaskFunc; it is interrupted by halt and halts itself when the
         * loop ends.
         */
        private final Task isTask;

        private final FileStreamWriteOptions fixOptions;

        // - int -----------------------------------------------------------------

        /**
         * Blocks the writing task until data is queued
         */
        private final Barrier intWaitBarrier;

        // - ext -----------------------------------------------------------------

        private final Alert extWritingPossibleAlert;
        /**
         * Starts unset and is set only by the task after a write leaves the queue empty, so it
         * stays false until data has been written.
         */
        private final Alert extWritingFinishedAlert;

        // - int -----------------------------------------------------------------

        private final LinkedList<PbBuffer> intAvailableBuffers;

        // - ext (signals) -------------------------------------------------------

        private final Signal extErrorSignal;
        /**
         * Asserted in the task's final block on every exit path, normal or failing.
         */
        private final Signal extEndSignal;

        // - ext (halt) ----------------------------------------------------------

        private boolean extHalt;

        // - construction --------------------------------------------------------

        private Imp(final FileStreamWriteOptions options, final TraceAnchorFactory anchorFactory) {
            super(Imp.SORT);

            PbArguments.checkNotNull(options, "options");

            // incoming pushed data
            this.intWaitBarrier = Barrier.newInstance(false);

            // Starts set because the queue starts empty; this matches the room check in write only
            // when the configured max queue size is above zero.
            this.extWritingPossibleAlert = Alert.newInstance();
            this.extWritingPossibleAlert.set();
            this.extWritingFinishedAlert = Alert.newInstance();

            this.intAvailableBuffers = new LinkedList<>();

            this.extErrorSignal = Signal.newInstance();
            this.extEndSignal = Signal.newInstance();

            // trace
            this.isTrs = Trace.newStream(FileStreamWriteClient.class);
            // Trace configuration comes from the options' stored form.
            this.isTrs.setConfiguration(options.store());
            anchorFactory.createAndComplete(this.isTrs);

            // The task is created here but not scheduled; start attaches the closure and schedules
            // it.
            this.isTask = Task.newExclusiveInstance(TaskPriority.HIGH, new TaskFunc());
            this.fixOptions = options;
        }

        // - import --------------------------------------------------------------

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (this.isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public FileStreamWriteOptions getOptions() {
            synchronized (this.isMonitor) {
                checkReleased();

                return this.fixOptions;
            }
        }

        public boolean isWritingPossible() {
            synchronized (this.isMonitor) {
                checkReleased();

                return this.extWritingPossibleAlert.isSet();
            }
        }

        public void write(final PbBuffer buffer) throws ResourceFileStreamWriteException {
            synchronized (this.isMonitor) {
                checkReleased();

                // reject writing not possible
                if (this.extHalt) {
                    throw ResourceFileStreamWriteException.newInstance("Stream is closed.");
                }
                // With a max queue size of 3 and 3 buffers waiting, this throws, so the queue
                // never holds more than the maximum.
                if (this.intAvailableBuffers.size() >= this.fixOptions.getMaxQueueSize().intValue()) {
                    throw ResourceFileStreamWriteException.newInstance("Writing not possible.");
                }
                // solve queue max size by writing possible flag
                this.intAvailableBuffers.add(buffer);
                // Clears the finished alert and unblocks the barrier, both under the monitor, so
                // the task cannot block the barrier between this enqueue and its own wait.
                if (!this.intAvailableBuffers.isEmpty()) {
                    this.extWritingFinishedAlert.unset();
                    this.intWaitBarrier.unblock();
                }
                // With a max of 3, a queue of 2 after the add keeps writing possible; a queue of 3
                // unsets it until the task polls a buffer.
                if (this.intAvailableBuffers.size() < this.fixOptions.getMaxQueueSize().intValue()) {
                    this.extWritingPossibleAlert.set();
                } else {
                    this.extWritingPossibleAlert.unset();
                }
            }
        }

        public boolean isWritingFinished() {
            synchronized (this.isMonitor) {
                checkReleased();

                return this.extWritingFinishedAlert.isSet();
            }
        }

        public void addWritingFinishedAlertable(final Alertable alertable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extWritingFinishedAlert.addAlertable(alertable);
            }
        }

        public void removeWritingFinishedAlertable(final Alertable alertable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extWritingFinishedAlert.removeAlertable(alertable);
            }
        }

        public void addWritingPossibleAlertable(final Alertable alertable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extWritingPossibleAlert.addAlertable(alertable);
            }
        }

        public void removeWritingPossibleAlertable(final Alertable alertable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extWritingPossibleAlert.removeAlertable(alertable);
            }
        }

        public boolean isError() {
            synchronized (this.isMonitor) {
                checkReleased();

                return this.extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extErrorSignal.removeSignalable(signalable);
            }
        }

        public boolean isEnd() {
            synchronized (this.isMonitor) {
                checkReleased();

                return this.extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extEndSignal.removeSignalable(signalable);
            }
        }

        public void halt() {
            synchronized (this.isMonitor) {
                checkReleased();

                // The order inside the monitor matters: the flag is set before the interrupt, so
                // the task sees halt when it handles the InterruptedException.
                this.isTrs.append(this.getClass(), "halt", "Initiate Halt...");

                this.extHalt = true;

                // Interrupting wakes the task if it is waiting in the barrier's pass.
                this.isTask.interrupt();
            }
        }

        @Override
        protected void onRelease() {
            // Only the trace stream is released here; the task ends by itself once halt has taken
            // effect.
            References.cleanup(this.isTrs);
        }

        private void start() {
            // The closure is set before scheduling, so it is in place when run starts.
            this.isTask.setClosure(this);
            this.isTask.schedule();
        }

        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(final Task task) {

                PbArguments.checkNotNull(task, "task");

                // - fix -------------------------------------------------------------

                final String trsMethod = "run";

                try {
                    // The file is opened on the task thread; if it cannot be opened,
                    // FileNotFoundException reaches the outer catch, which asserts the error
                    // signal.
                    final BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(new File(Imp.this.fixOptions.getPath())));

                    try {
                        while (true) {
                            // - waiting ---------------------------------------------------------

                            synchronized (Imp.this.isMonitor) {
                                // The barrier is blocked only while there is nothing to do, and
                                // the check runs under the same monitor that write uses to
                                // unblock, so an enqueue can never slip in unseen.
                                if (Imp.this.intAvailableBuffers.isEmpty() && !Imp.this.extHalt) {
                                    Imp.this.intWaitBarrier.block();
                                }
                            }

                            try {
                                // Waiting happens outside the monitor so callers can keep
                                // enqueueing while the task sleeps.
                                Imp.this.intWaitBarrier.pass();
                            } catch (final InterruptedException e) {
                                // An interrupt during halt is expected and is not traced; any
                                // other interrupt is traced as notable. Either way the interrupt
                                // flag is restored and the loop ends.
                                if (!Imp.this.extHalt) {
                                    Imp.this.isTrs.setNotable();
                                    Imp.this.isTrs.append(this.getClass(), trsMethod, "Unexpected shutdown");
                                }
                                Thread.currentThread().interrupt();
                                break;
                            }

                            byte[] buffer = null;
                            boolean closeStream = false;
                            synchronized (Imp.this.isMonitor) {
                                // check available data in internal queue
                                if (!Imp.this.intAvailableBuffers.isEmpty()) {
                                    // One buffer is taken and copied to bytes under the lock; the
                                    // slow file write then happens outside the lock.
                                    buffer = Imp.this.intAvailableBuffers.poll().toByteArray();
                                    // Polling frees a slot: with a max of 3, a queue of 3 becomes
                                    // 2 and writing is allowed again.
                                    if (Imp.this.intAvailableBuffers.size() < Imp.this.fixOptions.getMaxQueueSize()
                                            .intValue()) {
                                        Imp.this.extWritingPossibleAlert.set();
                                    }
                                }

                                // halt
                                if (Imp.this.extHalt) {
                                    // Halt is noted here but acted on only after this iteration's
                                    // buffer has been written.
                                    closeStream = true;
                                }
                            }

                            if (buffer != null) {
                                // Written outside the monitor so callers are not blocked by file
                                // I/O; data may stay in the buffered stream until close flushes
                                // it.
                                bos.write(buffer);
                                synchronized (Imp.this.isMonitor) {
                                    Imp.this.isTrs.append(this.getClass(), trsMethod,
                                            String.format("%d bytes written", Integer.valueOf(buffer.length)));

                                    // be sure there's no new data fetched meanwhile
                                    if (Imp.this.intAvailableBuffers.isEmpty()) {
                                        // Finished is set only if no buffer arrived while the file
                                        // write ran; otherwise the next write must finish first.
                                        Imp.this.extWritingFinishedAlert.set();
                                    }
                                }
                            }

                            if (closeStream) {
                                synchronized (Imp.this.isMonitor) {
                                    // While buffers remain, the loop keeps going without blocking
                                    // the barrier, so the queue drains one buffer per pass before
                                    // the task stops.
                                    if (Imp.this.intAvailableBuffers.isEmpty()) {
                                        break;
                                    }
                                }
                            }
                        }
                        // Normal exit: the inner finally still closes the stream and the outer
                        // finally asserts end.
                        return;
                    } catch (final IOException e) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendBuffer(this.getClass(), trsMethod, "Error writing file", e, false);
                        // A failed write asserts the error signal; the stream is then closed and
                        // end is asserted.
                        Imp.this.extErrorSignal.setAsserted();
                    } finally {
                        // An IOException from close (which also flushes) escapes to the outer
                        // catch for close errors.
                        bos.close();
                    }
                } catch (final FileNotFoundException e) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.appendBuffer(this.getClass(), trsMethod, "File not found", e, false);
                    Imp.this.extErrorSignal.setAsserted();

                } catch (final IOException e) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.appendBuffer(this.getClass(), trsMethod, "Error closing file stream.", e, false);
                    Imp.this.extErrorSignal.setAsserted();
                } finally {
                    synchronized (Imp.this.isMonitor) {
                        // Reached on every path, so end is asserted even after an error; the task
                        // then halts itself.
                        Imp.this.extEndSignal.setAsserted();
                        Imp.this.isTask.halt();
                        Imp.this.isTrs.append(this.getClass(), trsMethod, "Task halt.");
                    }
                }
            }
        }

    }
}
