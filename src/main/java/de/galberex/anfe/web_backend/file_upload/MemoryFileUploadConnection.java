/*
 * Collects an entire upload from a FileUploadConnectionBase into one in-memory buffer and reports
 * completion or failure through signals. The public class is a reference-counted facade: each
 * method locks its own monitor, checks that it is not released and forwards to Imp; releasing the
 * facade halts Imp and drops its reference. Imp is driven by a Task whose runs advance a state
 * machine. ReadingState appends received data until the connection finishes, fails, is halted or
 * the buffer passes the maximum size. ErrorState then raises the error signal, and EndState raises
 * the end signal and halts the task. File name and byte counts come straight from the connection.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * File upload connection implementation which stores the complete received upload.
 */
public final class MemoryFileUploadConnection extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT
        = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MemoryFileUploadConnection.class);

    /**
     * The one worker this facade owns; its reference is given up in onRelease after halting it.
     */
    private final Imp imp;

    // Create functions
    public static MemoryFileUploadConnection newInstance(FileUploadConnectionBase connection, PbIntUnsigned maxFileSize) {
        // Without an anchor factory, no trace anchor is made for the internal stream at
        // construction; completeAnchor can add one later.
        MemoryFileUploadConnection instance = new MemoryFileUploadConnection(connection, maxFileSize, 
            PbOptional.<TraceAnchorFactory>empty());
        return instance;
    }

    /**
     * Convenience overload that wraps the given factory in a present optional.
     */
    public static MemoryFileUploadConnection newInstance(
        FileUploadConnectionBase connection,
        PbIntUnsigned maxFileSize,
        TraceAnchorFactory anchorFactory)
    {
        MemoryFileUploadConnection instance = new MemoryFileUploadConnection(connection, maxFileSize, 
            PbOptional.of(anchorFactory));
        return instance;
    }

    /**
     * The optional itself must not be null; Imp checks it, while an empty optional just skips
     * anchoring.
     */
    public static MemoryFileUploadConnection newInstance(
        FileUploadConnectionBase connection,
        PbIntUnsigned maxFileSize,
        PbOptional<TraceAnchorFactory> anchorFactory)
    {
        MemoryFileUploadConnection instance = new MemoryFileUploadConnection(connection, maxFileSize, 
            anchorFactory);
        return instance;
    }

    /**
     * Constructor.
     *
     * @param connection Source connection of upload.
     * @param maxFileSize Maximum file size.
     * @param anchorFactory Anchor factory.
     */
    private MemoryFileUploadConnection(FileUploadConnectionBase connection, final PbIntUnsigned maxFileSize, 
        final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);
        // Imp.newInstance also starts the reading task, so data begins to be collected as soon as
        // this object exists.
        imp = Imp.newInstance(connection, maxFileSize, anchorFactory);
    }

    //-------------
    // Trace
    //-------------

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // Each facade method locks the outer monitor first and then Imp locks its own, giving a
        // fixed lock order of facade then worker.
        synchronized (super.isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    //-------------
    // Common
    //-------------

    public PbIntUnsigned getMaxFileSize() {
        synchronized (super.isMonitor) {
            checkReleased();
            // The limit passed at creation; it never changes.
            return imp.getMaxFileSize();
        }
    }

    //-------------------
    // Up-Front Info
    //-------------------

    public PbOptional<String> getFileName() {
        synchronized (super.isMonitor) {
            checkReleased();
            // Passed through from the connection without caching, so each call reflects the
            // connection's current state.
            return imp.getFileName();
        }
    }

    public boolean isFileNameReady() {
        synchronized (super.isMonitor) {
            checkReleased();
            return imp.isFileNameReady();
        }
    }

    public void addFileNameReadySignalable(final Signalable signalable) {
        synchronized (super.isMonitor) {
            checkReleased();
            imp.addFileNameReadySignalable(signalable);
        }
    }

    public void removeFileNameReadySignalable(final Signalable signalable) {
        synchronized (super.isMonitor) {
            checkReleased();
            imp.removeFileNameReadySignalable(signalable);
        }
    }

    public PbOptional<PbLongUnsigned> getTotalBytes() {
        synchronized (super.isMonitor) {
            checkReleased();
            return imp.getTotalBytes();
        }
    }

    public void addTotalBytesAvailableSignalable(final Signalable signalable) {
        synchronized (super.isMonitor) {
            checkReleased();
            imp.addTotalBytesAvailableSignalable(signalable);
        }
    }

    public void removeTotalBytesAvailableSignalable(final Signalable signalable) {
        synchronized (super.isMonitor) {
            checkReleased();
            imp.removeTotalBytesAvailableSignalable(signalable);
        }
    }

    //------------------
    // Receive
    //------------------

    public PbLongUnsigned getUploadedBytes() {
        synchronized (super.isMonitor) {
            checkReleased();
            return imp.getUploadedBytes();
        }
    }

    /**
     * Empty until the upload finished within the size limit; it stays empty after an error or a
     * halt.
     */
    public PbOptional<PbBuffer> getReceiveBuffer() {
        synchronized (super.isMonitor) {
            checkReleased();
            return imp.getReceiveBuffer();
        }
    }

    public boolean isEnd() {
        synchronized (super.isMonitor) {
            checkReleased();
            // Becomes true after any outcome: a completed upload, an error or a halt, because each
            // path ends in EndState.
            return imp.isEnd();
        }
    }

    public void addEndSignalable(final Signalable signalable) {
        synchronized (super.isMonitor) {
            checkReleased();
            imp.addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(final Signalable signalable) {
        synchronized (super.isMonitor) {
            checkReleased();
            imp.removeEndSignalable(signalable);
        }
    }

    public boolean isError() {
        synchronized (super.isMonitor) {
            checkReleased();
            // An error is always followed by end, so a caller woken by the end signal should check
            // isError to tell a failure from a success.
            return imp.isError();
        }
    }

    public void addErrorSignalable(final Signalable signalable) {
        synchronized (super.isMonitor) {
            checkReleased();
            imp.addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(final Signalable signalable) {
        synchronized (super.isMonitor) {
            checkReleased();
            imp.removeErrorSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // Halting first sets the flag and schedules the task, so the worker moves to EndState and
        // stops; the facade's reference is dropped afterwards.
        imp.halt();
        References.cleanup(imp);
    }

    /**
     * Worker that owns the retained connection, the receive buffer, the task and the state
     * machine; its methods hold its monitor and reject calls after release.
     */
    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        // Create functions
        public static Imp newInstance(
            final FileUploadConnectionBase connection,
            final PbIntUnsigned maxFileSize,
            final PbOptional<TraceAnchorFactory> anchorFactory)
        {
            Imp instance = new Imp(connection, maxFileSize, anchorFactory);
            // start runs only after the constructor has finished, so the task and state machine
            // begin with a fully initialised object.
            instance.start();
            return instance;
        }

        /**
         * Constructor.
         *
         * @param connection Source connection of upload.
         * @param maxFileSize Maximum file size.
         * @param anchorFactory Anchor factory.
         */
        private Imp(
            final FileUploadConnectionBase connection,
            final PbIntUnsigned maxFileSize,
            final PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);

            // Check
            PbArguments.checkNotNull(maxFileSize, "maxFileSize");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Create trace
            if (anchorFactory.isPresent()) {
                // The internal trace stream is anchored only when a factory is given.
                anchorFactory.get().createAndComplete(isTrs);
            }

            // Init
            fixConnection = References.retain(connection);
            // Field initialisers run before this body, so the trace stream already exists here;
            // anchoring the connection under it links the connection's trace to this worker's.
            fixConnection.completeAnchor(isTrs.parentAnchorFactory());
            fixMaxFileSize = maxFileSize;
        }

        //-------------
        // Trace
        //-------------

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (super.isMonitor) {
                checkReleased();
                // Adds another anchor for the trace stream after construction, for example when no
                // factory was given to newInstance.
                anchorFactory.createAndComplete(isTrs);
            }
        }

        //-------------
        // Common
        //-------------

        public PbIntUnsigned getMaxFileSize() {
            synchronized (super.isMonitor) {
                checkReleased();
                return fixMaxFileSize;
            }
        }

        //-------------------
        // Up-Front Info
        //-------------------

        public PbOptional<String> getFileName() {
            synchronized (super.isMonitor) {
                checkReleased();

                return fixConnection.getFileName();
            }
        }

        public boolean isFileNameReady() {
            synchronized (super.isMonitor) {
                checkReleased();

                return fixConnection.isFileNameReady();
            }
        }

        public void addFileNameReadySignalable(final Signalable signalable) {
            synchronized (super.isMonitor) {
                checkReleased();

                fixConnection.addFileNameReadySignalable(signalable);
            }
        }

        public void removeFileNameReadySignalable(final Signalable signalable) {
            synchronized (super.isMonitor) {
                checkReleased();

                fixConnection.removeFileNameReadySignalable(signalable);
            }
        }

        public PbOptional<PbLongUnsigned> getTotalBytes() {
            synchronized (super.isMonitor) {
                checkReleased();

                return fixConnection.getTotalBytes();
            }
        }

        public void addTotalBytesAvailableSignalable(final Signalable signalable) {
            synchronized (super.isMonitor) {
                checkReleased();

                fixConnection.addTotalBytesAvailableSignalable(signalable);
            }
        }

        public void removeTotalBytesAvailableSignalable(final Signalable signalable) {
            synchronized (super.isMonitor) {
                checkReleased();

                fixConnection.removeTotalBytesAvailableSignalable(signalable);
            }
        }

        //------------------
        // Receive
        //------------------

        public PbLongUnsigned getUploadedBytes() {
            synchronized (super.isMonitor) {
                checkReleased();

                return fixConnection.getUploadedBytes();
            }
        }

        public PbOptional<PbBuffer> getReceiveBuffer() {
            synchronized (super.isMonitor) {
                checkReleased();
                // Holds the finished buffer only once ReadingState has published it.
                return extReceiveBuffer;
            }
        }

        public boolean isEnd() {
            synchronized (super.isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(final Signalable signalable) {
            synchronized (super.isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(final Signalable signalable) {
            synchronized (super.isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        public boolean isError() {
            synchronized (super.isMonitor) {
                checkReleased();
                return extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(final Signalable signalable) {
            synchronized (super.isMonitor) {
                checkReleased();
                extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(final Signalable signalable) {
            synchronized (super.isMonitor) {
                checkReleased();
                extErrorSignal.removeSignalable(signalable);
            }
        }

        //-------------------
        // Imp
        //-------------------

        public void halt() {
            synchronized (super.isMonitor) {
                checkReleased();

                // Halt may be called only once; a second call fails this assertion. Scheduling the
                // task makes ReadingState see the flag on its next run rather than waiting for
                // connection activity.
                PbAsserts.assertFalse(extHalt, "extHalt");
                extHalt = true;
                isTrs.append(getClass(), "halt", "Initiate Halt...");
                isTask.schedule();
            }
        }

        @Override
        protected void onRelease() {
            synchronized (super.isMonitor) {
                // Releases the retained connection, then the trace stream last, so the release
                // message above is still written.
                isTrs.append(getClass(), "onRelease", "Release");

                // Release
                References.cleanup(fixConnection);

                // Release objects which are valid until now
                References.cleanup(isTrs);
            }
        }

        private void start() {
            // Attach
            isTask.setClosure(this);
            // Start
            fixStateMachine.start(new ReadingState());
            // One initial run lets ReadingState handle data that is already available without
            // waiting for a signal from the connection.
            isTask.schedule();
        }

        //----------------------------------------------------------------
        // Classes
        //----------------------------------------------------------------

        private final class TaskFunc implements Task.TaskFunction {
            public TaskFunc() {
                // Nothing to do
            }

            @Override
            public void run(final Task task) {
                // Every state step runs under the worker's monitor, so transitions never
                // interleave with the accessors, halt or release.
                synchronized (isMonitor) {
                    checkReleased();
                    // Runs the current state, which may assign the next one; checkReleased stops
                    // this when the worker is already released.
                    fixStateMachine.proceed();
                }
            }
        }

        private class ReadingState extends StateMachine.State {
            public ReadingState() {
                // Nothing to do
            }

            @Override
            public void enter() {
                // Wakes the task when reception finishes or the connection fails; the
                // receive-ready alertable is added separately in each execute.
                fixConnection.addReceiveFinishedSignalable(isTask.asSignalable());
                fixConnection.addErrorSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // Halt is checked first, so it wins even when data or an error is pending; on a
                // halt the receive buffer stays empty.
                if (extHalt) {
                    fixStateMachine.assignState(new EndState());
                } else if (fixConnection.isError()) {
                    // A connection error skips any pending data and marks the trace as notable
                    // before moving to ErrorState.
                    isTrs.setNotable();
                    isTrs.append(getClass(), "execute", "Unexpected connection error.");
                    fixStateMachine.assignState(new ErrorState());
                } else {
                    // Append
                    intReceiveBuffer.append(fixConnection.receive());

                    // Register receive
                    fixConnection.addReceiveReadyAlertable(isTask.asAlertable());

                    // Check limit
                    if (intReceiveBuffer.size() > fixMaxFileSize.intValue()) {
                        // Reached after the latest data has been appended, when the buffer holds
                        // more bytes than the maximum; equal is allowed. For example, with a
                        // maximum of 1000, 1000 bytes keeps reading, while 1001 bytes moves to
                        // ErrorState and leaves the receive buffer empty.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "execute",
                            "Maximum file size exceeded. Maximum file size: %d, Current file size: %d",
                            fixMaxFileSize.intValue(), intReceiveBuffer.size());
                        fixStateMachine.assignState(new ErrorState());
                    } else if (fixConnection.isReceiveFinished()) {
                        // Finish is checked only after the final data has been appended and
                        // size-checked, so the last chunk is both included and counted against the
                        // limit.
                        isTrs.appendFmt(getClass(), "execute", "Upload finished. Total file size: %d",
                            intReceiveBuffer.size());
                        // The buffer is published only here, so callers never see partial data.
                        extReceiveBuffer = PbOptional.of(intReceiveBuffer.build());
                        fixStateMachine.assignState(new EndState());
                    } else {
                        // Nothing to do
                    }
                }
            }

            @Override
            public void leave() {
                // Removes all three registrations, including the receive-ready alertable added on
                // each execute, so the connection no longer wakes the task once reading is over.
                fixConnection.removeReceiveFinishedSignalable(isTask.asSignalable());
                fixConnection.removeErrorSignalable(isTask.asSignalable());
                fixConnection.removeReceiveReadyAlertable(isTask.asAlertable());
            }
        }

        private class ErrorState extends StateMachine.State {
            public ErrorState() {
                // Nothing to do
            }

            @Override
            public void execute() {
                // Error is asserted before moving on, so anyone woken by the end signal already
                // sees isError as true.
                extErrorSignal.setAsserted();
                fixStateMachine.assignState(new EndState());
            }
        }

        private class EndState extends StateMachine.State {
            public EndState() {
                // Nothing to do
            }

            @Override
            public void execute() {
                // Terminal state: halting the task ends further runs, so the state machine stays
                // here and the end signal stays asserted.
                extEndSignal.setAsserted();
                isTrs.append(getClass(), "execute", "Task halt.");
                isTask.halt();
            }
        }

        //-------------------------
        // Trace
        //-------------------------

        private final TraceStream isTrs = Trace.newStream(MemoryFileUploadConnection.class);

        //-------------------------
        // State machine (1)
        //-------------------------

        private final Task isTask = Task.newInstance(new TaskFunc());

        //---------------------
        // Fix attributes
        //---------------------

        private final FileUploadConnectionBase fixConnection;

        /**
         * Compared through its int value against the buffer size in ReadingState.
         */
        private final PbIntUnsigned fixMaxFileSize;

        //-----------------------------
        // State machine (2)
        //-----------------------------

        private final StateMachine fixStateMachine = StateMachine.newInstance();

        //------------------------
        // For receive
        //------------------------

        private final PbBuffer.Builder intReceiveBuffer = PbBuffer.Builder.newInstance();

        /**
         * Stays empty unless ReadingState finishes an upload within the limit; it is then set
         * once.
         */
        private PbOptional<PbBuffer> extReceiveBuffer = PbOptional.empty();

        //-------------------------
        // For end (1)
        //-------------------------

        private boolean extHalt;

        //-------------------------
        // For error
        //-------------------------

        private final Signal extErrorSignal = Signal.newInstance();

        //-------------------------
        // For end (2)
        //-------------------------

        private final Signal extEndSignal = Signal.newInstance();
    }

}
