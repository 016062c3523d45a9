/*
 * Streams one media recording file from the backend's storage to a web server connection as a
 * download, and reports the outcome through an error signal and an end signal. The public class is
 * a reference-counted facade: every public method locks, checks that it has not been released and
 * forwards the call to the inner Imp. Imp does the work on a Task driven by a state machine. It
 * first asks the backend for a stream read client (CreateClientState), then alternates between
 * reading up to about 1 MiB and sending it over the download connection (StreamingState), and
 * finishes in EndState, passing through ErrorState on any failure. Each signal the task waits on
 * reschedules the same task, whose run method steps the current state again.
 */
package de.galberex.anfe.media_recording;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.anynode.AnynodeBackend;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.file_download.FileDownloadConnection;
import de.galberex.anfe.file_download.FileDownloadConnectionException;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;

/**
 * Encapsulates the download of a media recording. Enables the export of the
 * recording.
 */
public final class MediaRecordingDownloadConnection extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            MediaRecordingDownloadConnection.class);

    /**
     * Creates a download without a trace anchor by passing an empty optional to the general
     * overload.
     */
    public static MediaRecordingDownloadConnection newInstance(AnynodeBackend anynodeBackend,
            WebServerConnection connection, ResNameComponent file) {
        return newInstance(anynodeBackend, connection, file, PbOptional.empty());
    }

    public static MediaRecordingDownloadConnection newInstance(AnynodeBackend anynodeBackend,
            WebServerConnection connection, ResNameComponent file, TraceAnchorFactory anchorFactory) {
        return newInstance(anynodeBackend, connection, file, PbOptional.of(anchorFactory));
    }

    public static MediaRecordingDownloadConnection newInstance(AnynodeBackend anynodeBackend,
            WebServerConnection connection, ResNameComponent file, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new MediaRecordingDownloadConnection(anynodeBackend, connection, file, anchorFactory);
    }

    private MediaRecordingDownloadConnection(AnynodeBackend anynodeBackend, WebServerConnection connection,
            ResNameComponent file, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Imp.newInstance also calls start(), so the stream request is already scheduled when this
        // constructor returns, and no separate start call is needed.
        this.imp = Imp.newInstance(anynodeBackend, connection, file, anchorFactory);
    }

    /**
     * Completes the specified anchor.
     *
     * @param anchorFactory
     *            Trace anchor will be completed
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Every public method follows this pattern: take this object's monitor, fail if it is
        // already released, then delegate to Imp, which takes its own monitor as well.
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * ErrorState always moves on to EndState, so after an error the end signal is asserted as
     * well.
     */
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
     * True once the download has stopped for any reason (success, error or halt), so check isError
     * to tell these apart.
     */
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

    @Override
    protected void onRelease() {
        // Stops the task through the halt flag before the reference is dropped. Imp.halt asserts
        // that it has not run before, and this is its only caller in this class.
        imp.halt();
        References.cleanup(imp);
    }

    /*
     * Privates
     */
    private final Imp imp;

    /**
     * Holds all download state; the state machine steps run under its monitor inside TaskFunc.run.
     */
    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                Imp.class);

        public static Imp newInstance(AnynodeBackend anynodeBackend, WebServerConnection connection,
                ResNameComponent file, PbOptional<TraceAnchorFactory> anchorFactory) {
            Imp instance = new Imp(anynodeBackend, connection, file, anchorFactory);
            // start() registers the task on the connection's signals and schedules it, so the
            // instance is fully constructed before its task can run.
            instance.start();
            return instance;
        }

        private Imp(AnynodeBackend anynodeBackend, WebServerConnection connection, ResNameComponent file,
                PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            PbArguments.checkNotNull(anynodeBackend, "anynodeBackend");
            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(file, "file");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // isTrs can already be used here because field initialisers run before the constructor
            // body.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }
            this.fixAnynodeBackend = References.retain(anynodeBackend);
            // The download connection wraps the web server connection and traces under this
            // object's stream; it is owned here and released in onRelease.
            this.fixConnection = FileDownloadConnection.newInstance(connection, isTrs.parentAnchorFactory());
            this.fixFile = file;
            // The offered file name is the component's string form, the same component that
            // CreateClientState appends to the recording directory path.
            this.fixConnection.setFileName(file.toString());
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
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
         * Only sets a flag and schedules the task; TaskFunc.run then assigns EndState, which
         * asserts the end signal and halts the task. A second call fails the assertion.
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

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                // The task is detached from the connection's signals before the connection and the
                // backend are released.
                fixConnection.removeErrorSignalable(isTask.asSignalable());
                fixConnection.removeEndSignalable(isTask.asSignalable());
                References.cleanup(fixAnynodeBackend);
                References.cleanup(fixConnection);
                References.cleanup(isTrs);
            }
        }

        private void start() {
            isTrs.appendFmt(getClass(), "start", "Download of media recording \"%s\" started.", fixFile.toString());
            isTask.setClosure(this);
            // A connection error or end reschedules the task, and TaskFunc.run then moves to
            // ErrorState.
            fixConnection.addErrorSignalable(isTask.asSignalable());
            fixConnection.addEndSignalable(isTask.asSignalable());
            // The state machine begins in CreateClientState, and the schedule call below triggers
            // the first step.
            fixStateMachine.start(new CreateClientState());
            isTask.schedule();
        }

        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                synchronized (isMonitor) {
                    checkReleased();
                    // The halt request is handled before the connection checks below, which may
                    // still assign ErrorState in the same run.
                    if (extHalt) {
                        fixStateMachine.assignState(new EndState());
                    }
                    if (fixConnection.isError()) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "run", "Web server connection error state detected.");
                        fixStateMachine.assignState(new ErrorState());
                    } else if (fixConnection.isEnd()) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "run", "Web server connection end state detected.");
                        fixStateMachine.assignState(new ErrorState());
                    }
                    // proceed steps the current state. A state that must wait registers the task
                    // on what it waits for and returns, and the next signal calls run again.
                    fixStateMachine.proceed();
                }
            }
        }

        private class CreateClientState extends StateMachine.State {
            @Override
            public void enter() {
                isTrs.appendFmt(getClass(), "execute", "Creating resource streaming client for %s ...", fixFile.toString());
                // The full resource name is the recording directory's components followed by the
                // file component under the STORAGE root, e.g. components [d1, d2] and file f give
                // [d1, d2, f].
                ResNameComponentList.Builder componentsBuilder = ResNameUtils.getRecordingDirectoryInstance()
                        .getComponents().newBuilder();
                componentsBuilder.add(fixFile);
                // The read window is MAXIMUM_OUTPUT_BUFFER_SIZE (1 << 20 = 1,048,576 bytes), the
                // same cap that StreamingState uses for its output buffer.
                newFileStreamReadResult = fixAnynodeBackend.newFileStreamRead(ResourceFileStreamReadIpcOptions.newInstance(
                        ResName.newInstance(ResRoot.STORAGE, componentsBuilder.build()), PbIntPositive.valueOf(5),
                        PbLongUnsigned.valueOf((long) MAXIMUM_OUTPUT_BUFFER_SIZE)), isTrs.parentAnchorFactory());
            }

            @Override
            public void execute() {
                // The future is not ready yet; its end signal reschedules the task, and this step
                // then runs again.
                if (!newFileStreamReadResult.isEnd()) {
                    newFileStreamReadResult.addEndSignalable(isTask.asSignalable());
                    return;
                }
                ResourceFileStreamReadClient client;
                try {
                    // get throws the backend failure, which ends the download through ErrorState.
                    client = newFileStreamReadResult.get();
                } catch (AnynodeBackendException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Creating resource streaming client failed.", e, false);
                    fixStateMachine.assignState(new ErrorState());
                    return;
                }
                isTrs.append(getClass(), "execute", "Creating resource streaming client successful.");
                // The client's end and error signals reschedule the task, so StreamingState is
                // stepped whenever the client changes.
                client.addEndSignalable(isTask.asSignalable());
                client.addErrorSignalable(isTask.asSignalable());
                fixStateMachine.assignState(new StreamingState(client));
            }

            @Override
            public void leave() {
                // Runs when this state is left, whether the next state is StreamingState or
                // ErrorState; the client itself has already been handed to StreamingState.
                References.cleanup(newFileStreamReadResult);
            }

            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, AnynodeBackendException> newFileStreamReadResult;
        }

        private class StreamingState extends StateMachine.State {

            /**
             * Takes ownership of the client, which is released once all data is read, or in
             * leave().
             */
            public StreamingState(ResourceFileStreamReadClient client) {
                PbArguments.checkNotNull(client, "client");
                this.client = client;
            }

            @Override
            public void enter() {
                PbAsserts.assertNotNull(this.client, "client");
                this.client.addErrorSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // client is null once all data has been read; from then on the step only drains
                // the buffer and the pending send.
                if (client != null) {
                    /*
                     * buffering
                     */
                    if (client.isError()) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "execute", "Resource streaming client error state detected.");
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    }
                    // Reading stops once the buffer reaches the cap, so it overshoots by at most
                    // one chunk. With 1,048,000 bytes buffered and a 4,096-byte chunk, the buffer
                    // grows to 1,052,096 bytes, the loop breaks, and the next step skips reading
                    // because the size is above the cap.
                    if (outputBuffer.size() <= MAXIMUM_OUTPUT_BUFFER_SIZE && !client.isAllDataRead()) {
                        PbOptional<PbBuffer> buffer = client.read();
                        while (buffer.isPresent()) {
                            isTrs.appendFmt(getClass(), "execute", "%d byte(s) received.", buffer.get().size());
                            outputBuffer.append(buffer.get());
                            if (outputBuffer.size() >= MAXIMUM_OUTPUT_BUFFER_SIZE) {
                                break;
                            }
                            buffer = client.read();
                        }
                        // Once all bytes are read the client is released and nulled; otherwise the
                        // task asks to be alerted when more buffers arrive.
                        if (client.isAllDataRead()) {
                            isTrs.append(getClass(), "execute", "Reading the file finished.");
                            References.cleanup(client);
                            client = null;
                        } else {
                            client.addBuffersAvailableAlertable(isTask.asAlertable());
                        }
                    }
                }

                // Only one send is outstanding at a time. While it is pending, the step returns
                // here, after the block above has already refilled the buffer.
                if (sendResult != null) {
                    /*
                     * sending result end
                     */
                    if (!sendResult.isEnd()) {
                        return;
                    }
                    try {
                        sendResult.get();
                    } catch (FileDownloadConnectionException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "execute", "Sending the file failed.", e, false);
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    } finally {
                        // Cleared on success and on failure alike, so a finished send is never
                        // waited for again.
                        sendResult = null;
                    }
                }

                if (!outputBuffer.isEmpty()) {
                    /*
                     * start sending
                     */
                    isTrs.appendFmt(getClass(), "execute", "%d bytes sent.", outputBuffer.size());
                    // build hands the buffered bytes to the send and clear empties the builder for
                    // the next round. The send's end signal reschedules the task so it can check
                    // the result.
                    sendResult = fixConnection.send(outputBuffer.build());
                    outputBuffer.clear();
                    sendResult.addEndSignalable(isTask.asSignalable());
                }

                // The download is complete only when all three conditions hold: the file is fully
                // read, nothing is buffered, and the last send has succeeded.
                if ((client == null) && outputBuffer.isEmpty() && (sendResult == null)) {
                    /*
                     * end
                     */
                    isTrs.append(getClass(), "execute", "Sending the file finished.");
                    fixStateMachine.assignState(new EndState());
                } else {
                    /*
                     * wait for sending end or for buffered data that allow new
                     * buffering
                     */
                }
            }

            @Override
            public void leave() {
                // Releases the client when the state is left before all data was read, e.g. on
                // error or halt.
                if (client != null) {
                    References.cleanup(client);
                    client = null;
                }
            }

            private ResourceFileStreamReadClient client;
            private final PbBuffer.Builder outputBuffer = PbBuffer.Builder.newInstance();
            private PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> sendResult;
        }

        private class ErrorState extends StateMachine.State {
            @Override
            public void execute() {
                // The error signal is asserted before the move to EndState, so on failure
                // observers see isError set by the time the end signal fires.
                extErrorSignal.setAsserted();
                fixStateMachine.assignState(new EndState());
            }
        }

        private class EndState extends StateMachine.State {
            @Override
            public void execute() {
                // Asserts the end signal for observers and halts the task, so the state machine is
                // not stepped again.
                extEndSignal.setAsserted();
                isTask.halt();
                isTrs.append(getClass(), "execute", "Task halt.");
            }
        }

        /*
         * Privates
         */
        private final TraceStream isTrs = Trace.newStream(MediaRecordingDownloadConnection.class);
        /**
         * One task drives every state; each wait inside the states registers this task's
         * signalable or alertable.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * The fix fields are set once in the constructor. The ext fields are what callers observe,
         * or set through halt.
         */
        private final AnynodeBackend fixAnynodeBackend;
        private final FileDownloadConnection fixConnection;
        private final ResNameComponent fixFile;
        private final StateMachine fixStateMachine = StateMachine.newInstance();

        /**
         * Callers observe these through isError, isEnd and their signalable lists; only ErrorState
         * and EndState assert them.
         */
        private final Signal extErrorSignal = Signal.newInstance();
        private final Signal extEndSignal = Signal.newInstance();
        private boolean extHalt;

        /**
         * 1 MiB, used both as the read window requested from the backend and as the size at which
         * StreamingState stops buffering.
         */
        private static final int MAXIMUM_OUTPUT_BUFFER_SIZE = 1 << 20;
    }

}
