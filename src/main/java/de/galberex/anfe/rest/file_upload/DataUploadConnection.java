/*
 * Receives an HTTP request body from a WebServerConnection into one buffer, limited to 1 MiB and
 * to 10 seconds without a new chunk, and lets the caller send the response. The outer class is a
 * reference-counted wrapper: each public method holds a reference while forwarding to the private
 * Imp, and its onRelease halts Imp and then cleans it up. Imp starts on creation by arming its
 * timer and registering its task with the connection. TaskFunc.run then handles timeout, error,
 * chunks and finish under isMonitor, and success stores the buffer, sets 200 and asserts the end
 * signal.
 */
package de.galberex.anfe.rest.file_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;

import java.util.concurrent.TimeUnit;

public final class DataUploadConnection
        extends de.galberex.base.refcount.BaseReferenceCountedObject {

    public final static ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, DataUploadConnection.class);

    private final Imp imp;

    public static DataUploadConnection newInstance(WebServerConnection connection) {
        return DataUploadConnection.newInstance(connection, PbOptional.<TraceAnchorFactory>empty());
    }

    public static DataUploadConnection newInstance(WebServerConnection connection, TraceAnchorFactory anchorFactory) {
        return DataUploadConnection.newInstance(connection, PbOptional.of(anchorFactory));
    }

    public static DataUploadConnection newInstance(WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new DataUploadConnection(connection, anchorFactory);
    }

    private DataUploadConnection(WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        imp = Imp.newInstance(connection, anchorFactory);
    }

    /**
     * Every public method follows this pattern: the reference is retained before forwarding and
     * released in finally, so the count stays raised for the whole call even when Imp throws.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        retainReference();
        try {
            imp.completeAnchor(anchorFactory);
        } finally {
            releaseReference();
        }
    }

    /**
     * Stays empty until the upload has finished successfully, and then holds the received bytes.
     */
    public PbOptional<PbBuffer> getValue_2() {
        retainReference();
        try {
            return imp.getValue_2();
        } finally {
            releaseReference();
        }
    }

    /**
     * Called from outside Imp, this writes only the 400 response. The internal variant used by the
     * task also ends the upload.
     */
    public void endWithBadRequest(String message) {
        retainReference();
        try {
            imp.endWithBadRequest(message);
        } finally {
            releaseReference();
        }
    }

    public void endWithBadGateway() {
        retainReference();
        try {
            imp.endWithBadGateway();
        } finally {
            releaseReference();
        }
    }

    public void endWithBadGateway(String message) {
        retainReference();
        try {
            imp.endWithBadGateway(message);
        } finally {
            releaseReference();
        }
    }

    public void endWithConflict(String message) {
        retainReference();
        try {
            imp.endWithConflict(message);
        } finally {
            releaseReference();
        }
    }

    public void sendJson(String jsonString) {
        retainReference();
        try {
            imp.sendJson(jsonString);
        } finally {
            releaseReference();
        }
    }

    public void send(String message) {
        retainReference();
        try {
            imp.send(message);
        } finally {
            releaseReference();
        }
    }

    /**
     * True once Imp has ended the upload, either by success or by an internal 400 for timeout,
     * error or oversize.
     */
    public boolean isEnd() {
        retainReference();
        try {
            return imp.isEnd();
        } finally {
            releaseReference();
        }
    }

    public void addEndSignalable(Signalable signalable) {
        retainReference();
        try {
            imp.addEndSignalable(signalable);
        } finally {
            releaseReference();
        }
    }

    public void removeEndSignalable(Signalable signalable) {
        retainReference();
        try {
            imp.removeEndSignalable(signalable);
        } finally {
            releaseReference();
        }
    }

    /**
     * Halts Imp before releasing it, so its task is stopped and its registrations are removed from
     * the connection before the cleanup.
     */
    @Override
    protected void onRelease() {
        imp.halt();
        References.cleanup(imp);
    }

    private static final class Imp
            extends BaseReferenceCountedObject {

        public final static ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Seconds the upload may go without a new chunk; the timer is rescheduled after every
         * received chunk.
         */
        private static final int TIMEOUT = 10;
        /**
         * 1 * 1024 * 1024 = 1,048,576 bytes. A body of exactly that size passes; one byte more
         * ends with 400.
         */
        private static final int MAX_BUFFER_SIZE = 1 * 1024 * 1024;

        /**
         * start runs only after the constructor has returned, since it needs fixConnection and the
         * timer to be set.
         */
        public static Imp newInstance(WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {
            Imp imp = new Imp(connection, anchorFactory);
            imp.start();
            return imp;
        }

        private final TraceStream isTrs = Trace.newStream(DataUploadConnection.class);
        /**
         * Declared before intTimer because intTimer's initializer calls isTask.newTimer, and field
         * initializers run in declaration order.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        private final WebServerConnection fixConnection;

        private final Timer intTimer = isTask.newTimer();
        private final PbBuffer.Builder intBufferBuilder = PbBuffer.Builder.newInstance();
        private final Signal intEndSignal = Signal.newInstance();

        /**
         * Written only by end, which is the successful path.
         */
        private PbOptional<PbBuffer> extValue = PbOptional.empty();

        private Imp(WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);

            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Anchoring the trace stream here is optional; completeAnchor can do it later.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }

            // The retained reference is released in onRelease through References.cleanup.
            this.fixConnection = References.retain(connection);
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            retainReference();
            try {
                anchorFactory.createAndComplete(isTrs);
            } finally {
                releaseReference();
            }
        }

        public PbOptional<PbBuffer> getValue_2() {
            retainReference();
            try {
                return extValue;
            } finally {
                releaseReference();
            }
        }

        public void endWithBadRequest(String message) {
            retainReference();
            try {
                endWithBadRequest(message, true);
            } finally {
                releaseReference();
            }
        }

        public void endWithBadGateway() {
            retainReference();
            try {
                endWithBadGateway(PbOptional.<String>empty());
            } finally {
                releaseReference();
            }
        }

        public void endWithBadGateway(String message) {
            retainReference();
            try {
                endWithBadGateway(PbOptional.of(message));
            } finally {
                releaseReference();
            }
        }

        /**
         * Writes status 409 with the message as the body. Like the other responses sent from
         * outside, it leaves the timer and the end signal alone.
         */
        public void endWithConflict(String message) {
            retainReference();
            try {
                fixConnection.setResponseStatus(409);
                fixConnection.sendUtf8String(message);
            } finally {
                releaseReference();
            }
        }

        /**
         * Sets a JSON content type with UTF-8 charset before sending the string, and leaves the
         * status as it is, for example the 200 set by end.
         */
        public void sendJson(String jsonString) {
            retainReference();
            try {
                fixConnection.setResponseContentType("application/json; charset=utf-8");
                fixConnection.sendUtf8String(jsonString);
            } finally {
                releaseReference();
            }
        }

        public void send(String message) {
            retainReference();
            try {
                fixConnection.sendUtf8String(message);
            } finally {
                releaseReference();
            }
        }

        public boolean isEnd() {
            retainReference();
            try {
                return intEndSignal.isAsserted();
            } finally {
                releaseReference();
            }
        }

        public void addEndSignalable(Signalable signalable) {
            retainReference();
            try {
                intEndSignal.addSignalable(signalable);
            } finally {
                releaseReference();
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            retainReference();
            try {
                intEndSignal.removeSignalable(signalable);
            } finally {
                releaseReference();
            }
        }

        /**
         * Runs under isMonitor, so it cannot interleave with TaskFunc.run. It undoes every
         * registration that start made and then stops the task.
         */
        public void halt() {
            retainReference();
            try {
                synchronized (isMonitor) {
                    isTrs.append(getClass(), "halt", "Halt.");

                    intTimer.unschedule();

                    fixConnection.removeErrorSignalable(isTask.asSignalable());
                    fixConnection.removeReceiveReadyAlertable(isTask.asAlertable());
                    fixConnection.removeReceiveFinishedSignalable(isTask.asSignalable());

                    isTask.halt();
                }
            } finally {
                releaseReference();
            }
        }

        /**
         * Cleans up the trace stream, the timer and the connection reference retained in the
         * constructor.
         */
        @Override
        protected void onRelease() {
            isTrs.append(getClass(), "onRelease", "Release.");
            References.cleanup(isTrs);

            References.cleanup(intTimer);

            References.cleanup(fixConnection);
        }

        /**
         * Registers the task for connection error, receive-ready and receive-finished events and
         * arms the 10-second timer. halt removes exactly these three registrations.
         */
        private void start() {
            isTrs.append(getClass(), "start", "Start");
            intTimer.schedule(TIMEOUT, TimeUnit.SECONDS);
            fixConnection.addErrorSignalable(isTask.asSignalable());
            fixConnection.addReceiveReadyAlertable(isTask.asAlertable());
            fixConnection.addReceiveFinishedSignalable(isTask.asSignalable());
        }

        /**
         * With external false, as when called from TaskFunc, the timer is also unscheduled and the
         * end signal asserted, so later task runs return at once. With external true, as from the
         * public method, only the 400 response is written.
         */
        private void endWithBadRequest(String message, boolean external) {
            fixConnection.setResponseStatus(400);
            fixConnection.sendUtf8String(message);

            if (!external) {
                intTimer.unschedule();
                intEndSignal.setAsserted();
            }
        }

        /**
         * An absent message sends the empty buffer instead of a string. Neither form stops the
         * timer or asserts the end signal.
         */
        private void endWithBadGateway(PbOptional<String> utf8String) {
            fixConnection.setResponseStatus(502);
            if (utf8String.isPresent()) {
                fixConnection.sendUtf8String(utf8String.get());
            } else {
                fixConnection.send(PbBuffer.getEmptyInstance());
            }
        }

        /**
         * Builds the buffer into extValue before asserting the end signal, so anyone woken by the
         * signal already sees the value.
         */
        private void end() {
            isTrs.append(getClass(), "end", "End");

            extValue = PbOptional.of(intBufferBuilder.build());

            fixConnection.setResponseStatus(200);

            /* unschedule timer */
            intTimer.unschedule();

            /* assert end signal */
            intEndSignal.setAsserted();
        }

        private final class TaskFunc
                implements Task.TaskFunction {

            /**
             * The checks run in a fixed order under isMonitor. An ended upload is left alone, an
             * expired timer or a connection error ends it with 400, a finished receive ends it
             * with 200, and a ready chunk is appended.
             */
            @Override
            public void run(Task task) {
                retainReference();
                try {
                    synchronized (isMonitor) {
                        /* if already ended */
                        if (intEndSignal.isAsserted()) {
                            return;
                        }

                        /* if timeout */
                        if (!intTimer.isScheduled()) {
                            // An unscheduled timer is read as a timeout here, because the end
                            // paths that unschedule it also assert the end signal, and that signal
                            // was checked above.
                            isTrs.append(getClass(), "run", "Timeout");
                            endWithBadRequest("Connection timeout.", false);
                            return;
                        }

                        /* if error */
                        if (fixConnection.isError()) {
                            isTrs.append(getClass(), "run", "Error");
                            endWithBadRequest("An error occurred.", false);
                            return;
                        }

                        // Re-registers for the finished event before testing it, so a finish
                        // arriving after the test still reaches the task.
                        fixConnection.addReceiveFinishedSignalable(isTask.asSignalable());
                        if (fixConnection.isReceiveFinished()) {
                            //finished
                            end();
                            return;
                        }

                        if (fixConnection.isReceiveReady()) {
                            // The size is checked after appending, so the chunk that crosses the
                            // limit is already in the builder when the 400 is sent. For example,
                            // 1,048,000 bytes plus a 1,000-byte chunk gives 1,049,000, which
                            // fails.
                            intBufferBuilder.append(fixConnection.receive());

                            /* size check */
                            if (intBufferBuilder.size() > MAX_BUFFER_SIZE) {
                                endWithBadRequest("Max buffer size of " + MAX_BUFFER_SIZE + "Bytes exceeded.", false);
                                return;
                            }

                            /* receive again */
                            fixConnection.addReceiveReadyAlertable(isTask.asAlertable());
                            // Restarting the timer after each chunk makes the 10 seconds an
                            // inactivity limit measured from the latest chunk, not a limit on the
                            // whole upload.
                            intTimer.schedule(TIMEOUT, TimeUnit.SECONDS);
                            return;
                        }

                        // Reached only when none of the checked states holds. The run is traced
                        // and PbUnreachableCodeError is thrown, while the reference is still
                        // released in finally.
                        isTrs.append(getClass(), "run", "Receive ready");
                        throw new PbUnreachableCodeError();
                    }
                } finally {
                    releaseReference();
                }
            }

        }

    }

}
