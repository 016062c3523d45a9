/*
 * Collects the body of an HTTP upload into one buffer and answers the client through the same
 * web-server connection. The public class wraps every call to an inner Imp object between
 * retainReference and releaseReference. When its own count drops to zero, it halts and releases
 * Imp. Imp registers one task with the connection for errors, incoming data and end of receive.
 * Each task run, under a shared monitor, either ends the upload or appends the next received chunk
 * and restarts a ten-second idle timer. After a normal end, the collected bytes are returned by
 * getValue_2 and the end signal is asserted.
 */
package de.galberex.anfe.rest.file_upload;

import de.galberex.anfe.AnfeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;

import java.util.concurrent.TimeUnit;

public final class DataUploadConnection extends PbRcBaseObject {
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, DataUploadConnection.class);
    private final Imp imp;

    /**
     * Creates a wrapper without a trace anchor; Imp.newInstance already calls start, so the task
     * is subscribed to the connection before this returns.
     */
    public static DataUploadConnection newInstance(WebServerConnection connection) {
        return newInstance(connection, PbOptional.empty());
    }

    public static DataUploadConnection newInstance(WebServerConnection connection, TraceAnchorFactory anchorFactory) {
        return newInstance(connection, PbOptional.of(anchorFactory));
    }

    public static DataUploadConnection newInstance(WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new DataUploadConnection(connection, anchorFactory);
    }

    private DataUploadConnection(WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        imp = Imp.newInstance(connection, anchorFactory);
    }

    /**
     * Completes an anchor from the given factory on Imp's trace stream; the constructor does the
     * same when a factory is passed there.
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
     * Holds the uploaded body only after receiving finished normally; it stays empty while data is
     * still arriving and after a timeout, error or size-limit end.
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
     * Sends a 400 answer, but unlike the task's own ends it neither stops the timer nor asserts
     * the end signal, so isEnd stays false and later connection events still run the task.
     */
    public void endWithBadRequest(String message) {
        retainReference();
        try {
            imp.endWithBadRequest(message);
        } finally {
            releaseReference();
        }
    }

    /**
     * Sends a 502 answer with an empty body; like the other public end methods it leaves the timer
     * and the end signal untouched.
     */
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
     * True once the task itself ended the upload, through success, timeout, connection error or
     * the size limit; none of the public end methods set it.
     */
    public boolean isEnd() {
        retainReference();
        try {
            return imp.isEnd();
        } finally {
            releaseReference();
        }
    }

    /**
     * The signalable is attached to Imp's end signal, which end() and the task's internal 400 path
     * assert.
     */
    public void addEndSignalable(PbSignalable signalable) {
        retainReference();
        try {
            imp.addEndSignalable(signalable);
        } finally {
            releaseReference();
        }
    }

    public void removeEndSignalable(PbSignalable signalable) {
        retainReference();
        try {
            imp.removeEndSignalable(signalable);
        } finally {
            releaseReference();
        }
    }

    /**
     * halt runs before the cleanup, so the task is detached from the connection and stopped before
     * Imp's reference is dropped.
     */
    @Override
    protected void onRelease() {
        imp.halt();
        PbRcReferences.cleanup(imp);
    }

    private static final class Imp extends PbRcBaseObject {
        public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);
        /**
         * Idle timeout in seconds; the timer is rescheduled after every received chunk, so it
         * limits the gap between chunks, not the whole upload.
         */
        private static final int TIMEOUT = 10;
        /**
         * Limit on the collected body, 1,048,576 bytes; the check is size greater than this, so
         * exactly that many bytes are accepted and one more ends the upload with 400.
         */
        private static final int MAX_BUFFER_SIZE = 1024 * 1024;

        /**
         * start is called only after construction has finished, because it hands the task to the
         * connection, and from then on connection events can run it.
         */
        public static Imp newInstance(WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {
            Imp imp = new Imp(connection, anchorFactory);
            imp.start();
            return imp;
        }

        private final TraceStream isTrs = Trace.newStream(DataUploadConnection.class);
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final Timer intTimer = isTask.newTimer();
        private final WebServerConnection fixConnection;
        private final PbBuffer.Builder intBufferBuilder = PbBuffer.Builder.newInstance();
        private final PbSignal intEndSignal = PbSignal.newInstance();
        /**
         * Written only by end(), under the monitor; it is empty until receiving finished normally.
         */
        private PbOptional<PbBuffer> extValue = PbOptional.empty();

        /**
         * The connection is retained here and released in onRelease; the optional anchor factory
         * must itself be non-null even when empty.
         */
        private Imp(WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }
            fixConnection = (WebServerConnection) PbRcReferences.retain(connection);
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
                endWithBadGateway(PbOptional.empty());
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

        public void endWithConflict(String message) {
            retainReference();
            try {
                fixConnection.setResponseStatus(409);
                fixConnection.sendUtf8String(message);
            } finally {
                releaseReference();
            }
        }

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

        public void addEndSignalable(PbSignalable signalable) {
            retainReference();
            try {
                intEndSignal.addSignalable(signalable);
            } finally {
                releaseReference();
            }
        }

        public void removeEndSignalable(PbSignalable signalable) {
            retainReference();
            try {
                intEndSignal.removeSignalable(signalable);
            } finally {
                releaseReference();
            }
        }

        /**
         * Stops the timer, unregisters the task from all three connection sources and halts it. It
         * holds the same monitor as TaskFunc.run, so halting cannot interleave with a run in
         * progress.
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
         * Releases the trace stream, the timer and the connection reference taken in the
         * constructor.
         */
        @Override
        protected void onRelease() {
            isTrs.append(getClass(), "onRelease", "Release.");
            PbRcReferences.cleanup(isTrs);
            PbRcReferences.cleanup(intTimer);
            PbRcReferences.cleanup(fixConnection);
        }

        /**
         * The timer is armed before subscribing; it comes from the task, and run treats an
         * unscheduled timer as a timeout, so a connection that never delivers data still ends with
         * 400.
         */
        private void start() {
            isTrs.append(getClass(), "start", "Start");
            intTimer.schedule(TIMEOUT, TimeUnit.SECONDS);
            fixConnection.addErrorSignalable(isTask.asSignalable());
            fixConnection.addReceiveReadyAlertable(isTask.asAlertable());
            fixConnection.addReceiveFinishedSignalable(isTask.asSignalable());
        }

        /**
         * external is false only for the task's own ends; only then is the timer stopped and the
         * end signal asserted, so later runs return at once.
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
         * Without a message an empty buffer is sent, so the 502 response still gets a body write.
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
         * Builds the body from all collected chunks and sets status 200 without sending anything.
         * It then stops the timer and asserts the end signal; a body can still be sent afterwards
         * through send or sendJson.
         */
        private void end() {
            isTrs.append(getClass(), "end", "End");
            extValue = PbOptional.of(intBufferBuilder.build());
            fixConnection.setResponseStatus(200);
            intTimer.unschedule();
            intEndSignal.setAsserted();
        }

        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                retainReference();
                try {
                    synchronized (isMonitor) {
                        // Every ending path asserts this signal, so runs triggered later by the
                        // timer or the connection do nothing.
                        if (intEndSignal.isAsserted()) {
                            return;
                        }
                        // Each run that continues reschedules the timer, and every internal end
                        // asserts the end signal first; an unscheduled timer that reaches this
                        // point therefore means it fired.
                        if (!intTimer.isScheduled()) {
                            isTrs.append(getClass(), "run", "Timeout");
                            endWithBadRequest("Connection timeout.", false);
                            return;
                        }
                        if (fixConnection.isError()) {
                            isTrs.append(getClass(), "run", "Error");
                            endWithBadRequest("An error occurred.", false);
                            return;
                        }
                        // The task is re-added for receive-finished before the check, so a finish
                        // after this point still triggers another run.
                        fixConnection.addReceiveFinishedSignalable(isTask.asSignalable());
                        if (fixConnection.isReceiveFinished()) {
                            end();
                            return;
                        }
                        // Timeout, error and finish are already excluded here, so the run must
                        // have been caused by ready data; any other state is treated as
                        // impossible.
                        if (!fixConnection.isReceiveReady()) {
                            isTrs.append(getClass(), "run", "Receive ready");
                            throw new PbUnreachableCodeError();
                        }
                        // The chunk is appended before the size check. For example, 1,048,000
                        // bytes plus a 1,000-byte chunk gives 1,049,000, which is over 1,048,576
                        // and ends the upload with 400.
                        intBufferBuilder.append(fixConnection.receive());
                        if (intBufferBuilder.size() > MAX_BUFFER_SIZE) {
                            endWithBadRequest("Max buffer size of " + MAX_BUFFER_SIZE + "Bytes exceeded.", false);
                            return;
                        }
                        // Re-subscribes for the next chunk and restarts the ten-second idle
                        // timeout.
                        fixConnection.addReceiveReadyAlertable(isTask.asAlertable());
                        intTimer.schedule(TIMEOUT, TimeUnit.SECONDS);
                    }
                } finally {
                    releaseReference();
                }
            }
        }
    }
}
