package de.galberex.http.client;

import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Barrier;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnexpectedIOException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;

/**
 * Response wrapper whose body is read in the background into a fixed-size buffer; callers poll or
 * subscribe to the ready, finished, error and end events and drain data with receive.
 */
public final class HttpClientResponse extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, HttpClientResponse.class);

    /**
     * The outer object only guards access with checkReleased and delegates; all buffering state
     * and the receive task live in this separately reference-counted object, so the task's closure
     * can outlive handles to the outer object.
     */
    private final Imp imp;

    HttpClientResponse(CloseableHttpResponse response,
                       HttpClientDomain domain,
                       HttpClientResponseOptions options,
                       PbOptional<TraceAnchorFactory> anchorFactory) {
        // The task is scheduled from the constructor, so reading begins as soon as the response
        // object exists and events may fire before any listener is added.
        super(SORT);
        this.imp = new Imp(response, domain, options, anchorFactory);
        this.imp.start();
    }

    /**
     * Complete trace anchor by specified trace anchor factory.
     *
     * @param anchorFactory trace anchor factory.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Get response options.
     *
     * @return response options.
     */
    public HttpClientResponseOptions getOptions() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getOptions();
        }
    }

    /**
     * Get status line.
     *
     * @return status line.
     */
    public HttpStatusLine getStatusLine() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getStatusLine();
        }
    }

    /**
     * Get headers.
     *
     * @return headers.
     */
    public HttpHeaderList getHeaders() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getHeaders();
        }
    }

    /**
     * Get charset defined in content type header.
     *
     * @return charset.
     */
    public Charset getCharset() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getCharset();
        }
    }

    /**
     * Get MIME type defined in content type header.
     *
     * @return MIME type.
     */
    public String getMimeType() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getMimeType();
        }
    }

    /**
     * Get locale of response definition in HTTP response object exposed by apache dependency.
     *
     * @return locale.
     */
    public Locale getLocale() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getLocale();
        }
    }

    /**
     * Get state that receive buffer has data to read.
     *
     * @return state that receive buffer has data to read.
     */
    public boolean isReceiveReady() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.isReceiveReady();
        }
    }

    /**
     * Add an alertable that is notified when receive buffer has data to read.
     *
     * @param alertable the alertable.
     */
    public void addReceiveReadyAlertable(Alertable alertable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addReceiveReadyAlertable(alertable);
        }
    }

    /**
     * Remove an alertable from receive ready event.
     *
     * @param alertable the alertable.
     */
    public void removeReceiveReadyAlertable(Alertable alertable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeReceiveReadyAlertable(alertable);
        }
    }

    /**
     * Get state that receive is finished and has no more data to read from.
     *
     * @return state  that receive is finished and has no more data to read.
     */
    public boolean isReceiveFinished() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.isReceiveFinished();
        }
    }

    /**
     * Add a signalable that will be notified when receive is finished and has no more data to read.
     *
     * @param signalable signalable
     */
    public void addReceiveFinishedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addReceiveFinishedSignalable(signalable);
        }
    }

    /**
     * Remove a signalable from receive finished signal.
     *
     * @param signalable signalable
     */
    public void removeReceiveFinishedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeReceiveFinishedSignalable(signalable);
        }
    }

    /**
     * Get the number of bytes available to read.
     *
     * @return number of bytes available to read.
     */
    public int available() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.available();
        }
    }

    /**
     * Receive all currently available data.
     *
     * @return buffer containing all currently available data.
     */
    public PbBuffer receive() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.receive();
        }
    }

    /**
     * Receive up to maxBytesCount of data.
     *
     * @param maxBytesCount maximum number of bytes count.
     * @return buffer containing currently available data up to specified maximum number of bytes count.
     */
    public PbBuffer receive(int maxBytesCount) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.receive(maxBytesCount);
        }
    }

    /**
     * Get total number of received bytes.
     *
     * <p>{@link #getTotalReceived()} - already read data size = {@link #available()}</p>
     *
     * @return total number of received bytes.
     */
    public PbLongUnsigned getTotalReceived() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getTotalReceived();
        }
    }

    /**
     * Get possible error.
     *
     * @return error or none if error not occurred.
     */
    public PbOptional<PbException> getError() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.getError();
        }
    }

    /**
     * Add an error signalable.
     *
     * @param signalable signalable.
     */
    public void addErrorSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addErrorSignalable(signalable);
        }
    }

    /**
     * Remove an error signalable.
     *
     * @param signalable signalable.
     */
    public void removeErrorSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeErrorSignalable(signalable);
        }
    }

    /**
     * Get state that end was reached and error is last error or none if no error occurred.
     *
     * @return state that end was reached and error is last error or none if no error occurred.
     */
    public boolean isEnd() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.imp.isEnd();
        }
    }

    /**
     * Add an end signalable that is notified when end is reached.
     *
     * @param signalable signalable.
     */
    public void addEndSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.addEndSignalable(signalable);
        }
    }

    /**
     * Remove an end signalable that is notified when end is reached.
     *
     * @param signalable signalable.
     */
    public void removeEndSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.removeEndSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // Halting interrupts the receive task before the implementation reference is dropped; the
        // task itself closes the stream and response and asserts the end signal when it leaves its
        // loop.
        imp.halt();
        References.cleanup(imp);
    }

    /**
     * Implementation reference counted target.
     */
    static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT
                = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, Imp.class);

        private final TraceStream isTrs = Trace.newStream(HttpClientResponse.class);
        private final Task isTask;
        private final CloseableHttpResponse fixResponse;
        private final HttpClientDomain fixDomain;
        private final HttpClientResponseOptions fixOptions;
        private final HttpStatusLine fixStatusLine;
        private final HttpHeaderList fixHeaders;
        private final Charset fixCharset;
        private final String fixMimeType;
        /**
         * Blocked by the receive task when the buffer is full and unblocked by a receive call that
         * drains a full buffer, giving back-pressure to the stream read.
         */
        private final Barrier fixReadBarrier;
        /**
         * Buffer that receives all read data.
         */
        private final byte[] intReceiveBuffer;
        /**
         * Current receive buffer offset.
         */
        private int intReceiveBufferOffset;
        /**
         * Receive is finished when true.
         */
        private boolean intReceiveFinished;
        /**
         * Read ready event.
         */
        private final Alert extReceiveReadyAlert;
        /**
         * Read finished event.
         */
        private final Signal extReceiveFinishedSignal;
        /**
         * Total received data size.
         */
        private long extTotalReceived;
        /**
         * Error or none.
         */
        protected PbOptional<PbException> extError = PbOptional.empty();
        /**
         * Error event.
         */
        private final Signal extErrorSignal;
        /**
         * End event, set when the receive task has finished, with or without error.
         */
        private final Signal extEndSignal;

        /**
         * Construct instance.
         *
         * @param response      apache client HTTP response.
         * @param domain        HTTP client domain.
         * @param options       HTTP client response options.
         * @param anchorFactory HTTP client response trace anchor factory.
         */
        private Imp(CloseableHttpResponse response,
                    HttpClientDomain domain,
                    HttpClientResponseOptions options,
                    PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            this.isTask = Task.newExclusiveInstance(new TaskFunc());
            this.extReceiveReadyAlert = Alert.newInstance();
            this.extReceiveFinishedSignal = Signal.newInstance();
            this.extErrorSignal = Signal.newInstance();
            this.extEndSignal = Signal.newInstance();

            PbArguments.checkNotNull(response, "response");
            PbArguments.checkNotNull(domain, "domain");
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(this.isTrs);
            }

            this.fixResponse = response;

            this.fixDomain = References.retain(domain);
            this.fixDomain.completeAnchor(this.isTrs.parentAnchorFactory());

            this.fixOptions = options;

            this.fixReadBarrier = Barrier.newInstance(false);

            // The buffer size comes from the options or the default; a size of zero makes the
            // response finished at once, as the following branch shows.
            this.intReceiveBuffer = new byte[this.fixOptions.getReceiveBufferSize().orDefault
                    (HttpClientResponseOptions.getReceiveBufferSizeDefault())
                    .intValue()];
            // With an empty buffer the read loop would see remaining equal to zero and block
            // forever, so receive is declared finished here instead.
            if (this.intReceiveBuffer.length == 0) {
                this.intReceiveFinished = true;
                this.extReceiveFinishedSignal.setAsserted();
            }

            // Status line, headers, charset and MIME type are copied once at construction so the
            // getters never touch the apache response after the task has closed it.
            StatusLine statusLine = this.fixResponse.getStatusLine();
            PbAsserts.assertNotNull(statusLine, "statusLine");
            HttpProtocolVersion protocolVersion = HttpProtocolVersion.newInstance
                    (statusLine.getProtocolVersion().getProtocol(),
                            statusLine.getProtocolVersion().getMajor(), statusLine.getProtocolVersion().getMinor());
            this.fixStatusLine = HttpStatusLine.newInstance
                    (protocolVersion, statusLine.getStatusCode(), statusLine.getReasonPhrase());
            this.isTrs.setProperty("statusLine", this.fixStatusLine.store());

            Header[] headers = this.fixResponse.getAllHeaders();
            HttpHeaderList.Builder headerList = HttpHeaderList.Builder.newInstance(headers.length);
            for (int i = 0; i < headers.length; i++) {
                Header header = headers[i];
                headerList.add(HttpHeader.newInstance(header.getName(), header.getValue()));
            }
            this.fixHeaders = headerList.build();
            this.isTrs.setProperty("headers", this.fixHeaders.store());

            HttpEntity entity = this.fixResponse.getEntity();
            // ContentType.getOrDefault falls back to a default type when the entity or its header
            // is missing, so the charset may be null when the type names none.
            ContentType contentType = ContentType.getOrDefault(entity);
            this.fixCharset = contentType.getCharset();
            this.fixMimeType = contentType.getMimeType();
        }

        /**
         * Complete trace anchor by specified trace anchor factory.
         *
         * @param anchorFactory trace anchor factory.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (this.isMonitor) {
                this.checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        /**
         * Get response options.
         *
         * @return response options.
         */
        public HttpClientResponseOptions getOptions() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.fixOptions;
            }
        }

        /**
         * Get status line.
         *
         * @return status line.
         */
        public HttpStatusLine getStatusLine() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return fixStatusLine;
            }
        }

        /**
         * Get headers in order received.
         *
         * @return headers in order received.
         */
        public HttpHeaderList getHeaders() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return fixHeaders;
            }
        }

        /**
         * Get charset defined in content type header.
         *
         * @return charset.
         */
        public Charset getCharset() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.fixCharset;
            }
        }

        /**
         * Get MIME type defined in content type header.
         *
         * @return MIME type.
         */
        public String getMimeType() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.fixMimeType;
            }
        }

        /**
         * Get locale of response definition in HTTP response object exposed by apache dependency.
         *
         * @return locale.
         */
        public Locale getLocale() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Reads the locale from the apache response each time rather than from a copy, so
                // this value comes from the response object even after the task has closed it.
                return this.fixResponse.getLocale();
            }
        }

        /**
         * Get state that receive buffer has data to read.
         *
         * @return state that receive buffer has data to read.
         */
        public boolean isReceiveReady() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.extReceiveReadyAlert.isSet();
            }
        }

        /**
         * Add an alertable that is notified when receive buffer has data to read.
         *
         * @param alertable the alertable.
         */
        public void addReceiveReadyAlertable(Alertable alertable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extReceiveReadyAlert.addAlertable(alertable);
            }
        }

        /**
         * Remove an alertable from receive ready event.
         *
         * @param alertable the alertable.
         */
        public void removeReceiveReadyAlertable(Alertable alertable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extReceiveReadyAlert.removeAlertable(alertable);
            }
        }

        /**
         * Get state that receive is finished and has no more data to read from.
         *
         * @return state  that receive is finished and has no more data to read.
         */
        public boolean isReceiveFinished() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.extReceiveFinishedSignal.isAsserted();
            }
        }

        /**
         * Add a signalable that will be notified when receive is finished and has no more data to read.
         *
         * @param signalable signalable
         */
        public void addReceiveFinishedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extReceiveFinishedSignal.addSignalable(signalable);
            }
        }

        /**
         * Remove a signalable from receive finished signal.
         *
         * @param signalable signalable
         */
        public void removeReceiveFinishedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extReceiveFinishedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Get the number of bytes available to read.
         *
         * @return number of bytes available to read.
         */
        public int available() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // The offset doubles as the count of unread bytes, because data is always kept
                // packed at the start of the buffer.
                return this.intReceiveBufferOffset;
            }
        }

        /**
         * Receive all currently available data.
         *
         * @return buffer containing all currently available data.
         */
        public PbBuffer receive() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                PbBuffer result;
                boolean unblock = false;
                // The offset must be read before it is reset: a completely full buffer means the
                // task may be parked on the barrier and must be woken.
                result = PbBuffer.copyOf(this.intReceiveBuffer, 0, this.intReceiveBufferOffset);
                // A full buffer while reading is still open is the only case in which the task
                // blocks the barrier, so unblocking is limited to that case.
                unblock = this.intReceiveBufferOffset == this.intReceiveBuffer.length && !this.intReceiveFinished;
                this.intReceiveBufferOffset = 0;
                this.extReceiveReadyAlert.unset();
                // Draining everything after the task has ended is what finally asserts the
                // finished signal, since the task asserts it only when the buffer was already
                // empty.
                if (this.intReceiveFinished) {
                    this.extReceiveFinishedSignal.setAsserted();
                }
                if (unblock) {
                    this.fixReadBarrier.unblock();
                }
                return result;
            }
        }

        /**
         * Receive up to maxBytesCount of data.
         *
         * @param maxBytesCount maximum number of bytes count.
         * @return buffer containing currently available data up to specified maximum number of bytes count.
         */
        public PbBuffer receive(int maxBytesCount) {
            PbArguments.checkGreaterOrEqual(maxBytesCount, "maxBytesCount", 0, "0");
            synchronized (this.isMonitor) {
                this.checkReleased();
                // A zero request returns an empty buffer without touching the state, so it neither
                // clears the ready alert nor wakes the task.
                if (maxBytesCount == 0) {
                    return PbBuffer.getEmptyInstance();
                }
                PbBuffer result;
                boolean unblock = false;
                // Takes the oldest bytes first and shifts the rest to the front; for example an
                // offset of 10 and a maximum of 4 returns bytes 0 to 3 and moves 6 bytes to
                // position 0.
                int count = Math.min(this.intReceiveBufferOffset, maxBytesCount);
                result = PbBuffer.copyOf(this.intReceiveBuffer, 0, count);
                // The full-buffer check is made before the offset is reduced; any partial drain of
                // a full buffer frees room, so the blocked task can continue.
                unblock = this.intReceiveBufferOffset == this.intReceiveBuffer.length && !this.intReceiveFinished;
                this.intReceiveBufferOffset -= count;
                System.arraycopy(this.intReceiveBuffer, count, this.intReceiveBuffer, 0, this.intReceiveBufferOffset);
                // The ready alert stays set while any unread bytes remain and is cleared only when
                // the buffer becomes empty.
                if (this.intReceiveBufferOffset == 0) {
                    this.extReceiveReadyAlert.unset();
                    if (this.intReceiveFinished) {
                        this.extReceiveFinishedSignal.setAsserted();
                    }
                }
                if (unblock) {
                    this.fixReadBarrier.unblock();
                }
                return result;
            }
        }

        /**
         * Get total number of received bytes.
         *
         * <p>{@link #getTotalReceived()} - already read data size = {@link #available()}</p>
         *
         * @return total number of received bytes.
         */
        public PbLongUnsigned getTotalReceived() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return PbLongUnsigned.valueOf(extTotalReceived);
            }
        }

        /**
         * Get possible error.
         *
         * @return error or none if error not occurred.
         */
        public PbOptional<PbException> getError() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return extError;
            }
        }

        /**
         * Add an error signalable.
         *
         * @param signalable signalable.
         */
        public void addErrorSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extErrorSignal.addSignalable(signalable);
            }
        }

        /**
         * Remove an error signalable.
         *
         * @param signalable signalable.
         */
        public void removeErrorSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extErrorSignal.removeSignalable(signalable);
            }
        }

        /**
         * Get state that end was reached and error is last error or none if no error occurred.
         *
         * @return state that end was reached and error is last error or none if no error occurred.
         */
        public boolean isEnd() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.extEndSignal.isAsserted();
            }
        }

        /**
         * Add an end signalable that is notified when end is reached.
         *
         * @param signalable signalable.
         */
        public void addEndSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extEndSignal.addSignalable(signalable);
            }
        }

        /**
         * Remove an end signalable that is notified when end is reached.
         *
         * @param signalable signalable.
         */
        public void removeEndSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * Halt target.
         */
        public void halt() {
            synchronized (this.isMonitor) {
                // Asserts that halt is requested only once; a second halt on the same task fails
                // this assertion.
                PbAsserts.assertFalse(isTask.isInterrupted(), "isTask.isInterrupted()");
                this.isTask.interrupt();
                this.isTrs.append(getClass(), "halt", "Initiate Halt...");
            }
        }

        @Override
        protected void onRelease() {
            synchronized (this.isMonitor) {
                this.isTrs.append(getClass(), "onRelease", "Release");
                References.cleanup(this.fixDomain);
                References.cleanup(this.isTrs);
            }
        }

        /**
         * Start target.
         */
        private void start() {
            // The task closure keeps this object reachable for as long as the task runs.
            this.isTask.setClosure(this);
            this.isTask.schedule();
        }

        /**
         * Called under the monitor. Marks receive as finished, but the finished signal waits while
         * unread bytes remain, so callers can still drain data received before the error.
         */
        private void setError(PbException error) {
            this.intReceiveFinished = true;
            if (this.intReceiveBufferOffset == 0) {
                this.extReceiveFinishedSignal.setAsserted();
            }
            this.extError = PbOptional.of(error);
            this.extErrorSignal.setAsserted();
        }

        /**
         * Receive task function: Do read the complete response content:
         * <ol>
         * <li>Get response entity object.</li>
         * <li>Get response input stream from entity.</li>
         * <li>Do read all data until either end is reached or task is halted.</li>
         * </ol>
         * The read-loop is left:
         * <ul>
         * <li>normally after read end or error.</li>
         * <li>or when the task is interrupted because the response is released.</li>
         * </ul>
         */
        private final class TaskFunc implements Task.TaskFunction {

            /**
             * Task run function.
             *
             * @param task task.
             */
            @Override
            public void run(Task task) {
                try {
                    HttpEntity entity = fixResponse.getEntity();
                    if (entity == null) {
                        isTrs.append(getClass(), "run", "Entity not present.");
                    } else {
                        InputStream inputStream;
                        try {
                            inputStream = entity.getContent();
                        } catch (UnsupportedOperationException e) {
                            synchronized (isMonitor) {
                                isTrs.setNotable();
                                isTrs.appendBuffer(getClass(), "run", "Entity content could not be represented " +
                                                "as input stream.",
                                        e, false);
                                setError(PbException.newInstance(e));
                                return;
                            }
                        } catch (IOException e) {
                            synchronized (isMonitor) {
                                isTrs.setNotable();
                                isTrs.appendBuffer(getClass(), "run", "Getting content input stream failed.", e,
                                        false);
                                setError(UnexpectedIOException.newInstance(e));
                                return;
                            }
                        }
                        try {
                            // Reads go into a private buffer outside the monitor so blocking I/O
                            // never holds the lock; only the copy into the shared buffer is
                            // synchronized.
                            byte[] receiveBuffer = new byte[intReceiveBuffer.length];
                            endless:
                            for (; ; ) {
                                int remaining;
                                boolean blocked = false;
                                synchronized (isMonitor) {
                                    PbIntegers.assertSubOk(intReceiveBuffer.length, "intReceiveBuffer.length",
                                            intReceiveBufferOffset, "intReceiveBufferOffset");
                                    remaining = intReceiveBuffer.length - intReceiveBufferOffset;
                                    // The barrier is blocked inside the monitor, so a receive that
                                    // empties the buffer afterwards always sees a full buffer and
                                    // unblocks it; no wake-up is lost.
                                    if (remaining == 0) {
                                        fixReadBarrier.block();
                                        blocked = true;
                                    }
                                }
                                // Passing the barrier waits only when it is blocked; an interrupt
                                // from halt ends the loop with the thread's interrupt flag
                                // restored.
                                try {
                                    fixReadBarrier.pass();
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                    break endless;
                                }
                                // After waiting on a full buffer, the loop starts over to
                                // recompute the free space rather than reading with a stale value.
                                if (blocked) {
                                    continue;
                                }
                                PbAsserts.assertGreater(remaining, "remaining", 0, "0");
                                PbAsserts.assertLessOrEqual(remaining, "remaining", receiveBuffer.length, "receiveBuffer" +
                                        ".length");
                                int res;
                                try {
                                    // Reads at most the free space, so the copy below always fits
                                    // into the shared buffer.
                                    res = inputStream.read(receiveBuffer, 0, remaining);
                                } catch (SocketTimeoutException e) {
                                    synchronized (isMonitor) {
                                        isTrs.setNotable();
                                        isTrs.appendFmtBuffer(getClass(), "run", "Reading failed: %s", e,
                                                false, e.getMessage());
                                        setError(UnexpectedIOException.newInstance(e));
                                        return;
                                    }
                                } catch (InterruptedIOException e) {
                                    Thread.currentThread().interrupt();
                                    break endless;
                                } catch (IOException e) {
                                    synchronized (isMonitor) {
                                        isTrs.setNotable();
                                        isTrs.appendFmtBuffer(getClass(), "run", "Reading failed: %s", e,
                                                false, e.getMessage());
                                        setError(UnexpectedIOException.newInstance(e));
                                        return;
                                    }
                                }
                                // End of stream leaves the loop normally; the finally blocks then
                                // close the stream and the response.
                                if (res == -1) {
                                    break endless;
                                }
                                // A read of zero bytes changes nothing and the loop simply reads
                                // again.
                                if (res > 0) {
                                    PbAsserts.assertLessOrEqual(res, "res", remaining, "remaining");
                                    synchronized (isMonitor) {
                                        isTrs.append(getClass(), "run", "Bytes read: " + res);
                                        System.arraycopy(receiveBuffer, 0, intReceiveBuffer, intReceiveBufferOffset
                                                , res);
                                        intReceiveBufferOffset += res;
                                        PbLongs.assertAddOk(extTotalReceived, "intTotalReceived", (long) res, "res");
                                        extTotalReceived += res;
                                        // The alert is set after the offset and total are updated,
                                        // all within one monitor hold, so listeners never see the
                                        // alert without the data.
                                        extReceiveReadyAlert.set();
                                    }
                                }
                            }
                        } finally {
                            // A failed close is only traced; it does not set an error, so a fully
                            // read body is still reported without one.
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                synchronized (isMonitor) {
                                    isTrs.setNotable();
                                    isTrs.appendBuffer(getClass(), "run", "Closing the input stream failed.",
                                            e, false);
                                }
                            }
                        }
                    }
                } finally {
                    // Runs on every exit, including early returns after an error, so the response
                    // is always closed and end is always signalled.
                    try {
                        fixResponse.close();
                    } catch (IOException e) {
                        synchronized (isMonitor) {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), "run", "Closing response failed.", e, false);
                        }
                    }
                    synchronized (isMonitor) {
                        isTrs.append(getClass(), "run", "Total bytes read: " + extTotalReceived);
                        intReceiveFinished = true;
                        // Finished is asserted here only when nothing is left to read; otherwise
                        // the receive call that empties the buffer asserts it.
                        if (intReceiveBufferOffset == 0) {
                            extReceiveFinishedSignal.setAsserted();
                        }
                        // End is asserted after finished is set, whether the task stopped
                        // normally, on error or on halt.
                        extEndSignal.setAsserted();
                        isTrs.append(getClass(), "run", "Task halt.");
                    }
                    isTask.halt();
                }
            }
        }
    }

}
