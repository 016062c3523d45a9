/*
 * Runs one HTTP request of a client domain on a background task and keeps its outcome for callers
 * on other threads. The outer object is a handle that forwards each call to a reference-counted
 * Imp under its own monitor. Creating the handle starts the Imp, which applies the URL and headers
 * from the options, lets a subclass set up a body, and schedules TaskFunc. TaskFunc executes the
 * request with the domain's client and stores either an HttpClientResponse or a PbException,
 * asserting the error signal on failure and the end signal on every outcome. Releasing the handle
 * halts a running request and drops its reference to the Imp.
 */
package de.galberex.http.client;

import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnexpectedIOException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * A request of a client domain. It is executed in the background as soon as it is created; the
 * caller waits for the end event and then takes the response (or the error) with getResponse().
 * It wraps a reference-counted Imp, so the executing task can outlive handles to this object.
 * Every public method synchronizes on isMonitor and rejects calls after release.
 */
public abstract class HttpClientRequest
        extends BaseReferenceCountedObject {

    protected final Imp imp;

    protected HttpClientRequest(ReferenceCountedObjectSort sort,
                                Imp imp) {
        super(sort);
        PbArguments.checkNotNull(imp, "imp");
        // The handle takes its own reference on imp with References.retain, and onRelease gives it
        // back with References.cleanup.
        this.imp = References.retain(imp);
        // Starting in the constructor means setup errors surface as an ended request carrying an
        // error, not as an exception from the constructor.
        this.imp.start();
    }

    public final void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    public final HttpClientRequestOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.getOptions();
        }
    }

    /**
     * The response, once the request ended without error.
     *
     * @throws IllegalStateException when the request has not ended yet.
     * @throws PbException when the request failed.
     */
    public final HttpClientResponse getResponse()
            throws PbException {
        synchronized (isMonitor) {
            checkReleased();

            return imp.getResponse();
        }
    }

    public final PbOptional<PbException> getError() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.getError();
        }
    }

    public final void addErrorSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.addErrorSignalable(signalable);
        }
    }

    public final void removeErrorSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.removeErrorSignalable(signalable);
        }
    }

    public final boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.isEnd();
        }
    }

    public final void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.addEndSignalable(signalable);
        }
    }

    public final void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.removeEndSignalable(signalable);
        }
    }

    /**
     * Aborts a request still running before the implementation reference is dropped.
     */
    @Override
    protected void onRelease() {
        // halt comes first, so an unfinished exchange is aborted and its task interrupted while
        // the Imp is still referenced; on a request that has already ended it only records the
        // halt in the trace.
        imp.halt();
        References.cleanup(imp);
    }

    protected static abstract class Imp
            extends BaseReferenceCountedObject {
        /**
         * Trace stream of this request; it is anchored under the caller's parent anchor and passed
         * on to the response as its parent.
         */
        protected final TraceStream isTrs;
        protected final HttpRequestBase fixRequest;
        private final Task isTask;
        private final HttpClientDomain fixDomain;
        private final HttpClientRequestOptions fixOptions;
        /**
         * Set only when the task got a response and was not halted; it stays null on every error
         * path.
         */
        private HttpClientResponse extResponse;
        private PbOptional<PbException> extError = PbOptional.empty();
        private final Signal extErrorSignal = Signal.newInstance();
        private final Signal extEndSignal = Signal.newInstance();
        /**
         * Makes halt act only once, and tells the task, after execute has returned, that the
         * response is no longer wanted.
         */
        private boolean intHalted;

        protected Imp(ReferenceCountedObjectSort sort,
                      Class<?> clazz,
                      HttpRequestBase fixRequest,
                      HttpClientDomain domain,
                      HttpClientRequestOptions options,
                      TraceAnchorFactory trsParentRa) {
            super(sort);
            PbArguments.checkNotNull(clazz, "clazz");
            PbArguments.checkNotNull(fixRequest, "fixRequest");
            PbArguments.checkNotNull(domain, "domain");
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(trsParentRa, "trsParentRa");

            this.isTrs = Trace.newStream(clazz);
            trsParentRa.createAndComplete(this.isTrs);
            // Records the options without defaults as the trace configuration.
            this.isTrs.setConfiguration(options.store(false));

            this.fixRequest = fixRequest;
            this.fixDomain = References.retain(domain);
            // Anchors the domain's trace under this request's stream, so the two appear together.
            this.fixDomain.completeAnchor(this.isTrs.parentAnchorFactory());
            this.fixOptions = options;
            // An exclusive task will run TaskFunc; the closure is set and the task scheduled only
            // later, in start, after the request has been set up.
            this.isTask = Task.newExclusiveInstance(new TaskFunc());
        }

        public final void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        public final HttpClientRequestOptions getOptions() {
            // No lock is needed: fixOptions is final and set in the constructor.
            return fixOptions;
        }

        public final HttpClientResponse getResponse()
                throws PbException {
            synchronized (isMonitor) {
                checkReleased();

                // Callers must wait for the end signal (isEnd or an end signalable) before asking;
                // calling earlier throws instead of blocking.
                if (!extEndSignal.isAsserted()) {
                    throw new IllegalStateException("Request not ended.");
                }
                if (extError.isPresent()) {
                    // The stored exception is rethrown as is, so every caller after a failure
                    // receives the same instance.
                    throw extError.get();
                }
                // Each call passes the response through References.retain, so each caller gets a
                // reference of its own, apart from the one the Imp cleans up in onRelease.
                return References.retain(extResponse);
            }
        }

        public final PbOptional<PbException> getError() {
            synchronized (isMonitor) {
                checkReleased();

                return extError;
            }
        }

        public final void addErrorSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extErrorSignal.addSignalable(signalable);
            }
        }

        public final void removeErrorSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extErrorSignal.removeSignalable(signalable);
            }
        }

        public final boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();

                return extEndSignal.isAsserted();
            }
        }

        public final void addEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.addSignalable(signalable);
            }
        }

        public final void removeEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * Sets up the request body of the request types that carry one. contentLength is taken
         * from a Content-Length header of the options, if any. Requests without a body do nothing.
         */
        protected void initializeRequestBody(PbOptional<PbLongUnsigned> contentLength)
                throws PbException {
        }

        /**
         * Aborts the running exchange and interrupts the task; a second call does nothing.
         */
        final void halt() {
            synchronized (isMonitor) {
                if (intHalted) {
                    return;
                }
                intHalted = true;
                isTrs.append(getClass(), "halt", "Initiate Halt...");
                // Once the end signal is set there is nothing left to abort; before that, abort
                // stops the exchange in the HTTP library and interrupt wakes the task.
                if (!extEndSignal.isAsserted()) {
                    fixRequest.abort();
                    isTask.interrupt();
                }
            }
        }

        /**
         * Sets the URL and the headers and starts the task.
         */
        final void start() {
            synchronized (isMonitor) {
                // Stays empty unless the options carry a Content-Length header; if there are
                // several, a later one overwrites an earlier one.
                PbOptional<PbLongUnsigned> contentLength = PbOptional.empty();
                try {
                    fixRequest.setURI(new URI(fixOptions.getUrl().convertToUri()));
                    for (HttpHeader header : fixOptions.getHeaders()) {
                        // The HTTP library writes the framing headers itself from the entity.
                        if (header.getName().equalsIgnoreCase("Content-Length")) {
                            try {
                                // Whitespace is trimmed first, so " 42 " becomes 42; a value like
                                // "abc" makes parseLong throw NumberFormatException, an
                                // IllegalArgumentException, which becomes a PbException and ends
                                // the request with that error.
                                contentLength = PbOptional.of(PbLongUnsigned.valueOf(Long.parseLong(header.getValue().trim())));
                            } catch (IllegalArgumentException e) {
                                throw PbException.newInstance("Invalid Content-Length: " + header.getValue(), e);
                            }
                            // The header itself is not added; its value reaches the body setup
                            // only through contentLength.
                            continue;
                        }
                        // Names are compared ignoring case, so "transfer-encoding" is dropped just
                        // like "Transfer-Encoding".
                        if (header.getName().equalsIgnoreCase("Transfer-Encoding")) {
                            continue;
                        }
                        fixRequest.addHeader(header.getName(), header.getValue());
                    }
                    // Runs after all headers are added, with the Content-Length found among them;
                    // a PbException thrown here ends the request just as a header error does.
                    initializeRequestBody(contentLength);
                } catch (URISyntaxException e) {
                    isTrs.setNotable();
                    isTrs.appendException(getClass(), "start", "Invalid request URI.", e);
                    // The task is never scheduled on this path; the end signal is already set, so
                    // waiters return at once and getResponse throws the error.
                    setErrorAndEnd(PbException.newInstance(e));
                    return;
                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendException(getClass(), "start", "Request setup failed.", e);
                    setErrorAndEnd(e);
                    return;
                }
            }
            // Runs outside the monitor, and only when setup succeeded.
            isTask.setClosure(this);
            isTask.schedule();
        }

        /**
         * Called under the monitor.
         */
        private void setErrorAndEnd(PbException error) {
            // The error is stored before either signal is asserted, so code that checks getError
            // after seeing the end signal finds it there.
            extError = PbOptional.of(error);
            extErrorSignal.setAsserted();
            extEndSignal.setAsserted();
        }

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                // extResponse is null after a failed or unfinished request, hence the nullable
                // cleanup; the field is then cleared so later code cannot reach a released
                // response.
                References.cleanupNullable(extResponse);
                extResponse = null;
                References.cleanup(fixDomain);
                References.cleanup(isTrs);
            }
        }

        /**
         * Executes the request with the domain's client and wraps the result: a response object on
         * success (its body is read by the response's own task), an error otherwise.
         */
        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {
                try {
                    // With no client, the request ends with an error instead of being executed.
                    PbOptional<CloseableHttpClient> client = fixDomain.getHandle();
                    if (!client.isPresent()) {
                        synchronized (isMonitor) {
                            isTrs.setNotable();
                            isTrs.append(getClass(), "run", "The client domain holds no client.");
                            setErrorAndEnd(PbException.newInstance(
                                    "The HTTP client domain could not be set up; see its options."));
                        }
                        return;
                    }

                    CloseableHttpResponse response;
                    try {
                        PbOptional<HttpClientContext> context = fixDomain.getContext();
                        // When the domain holds a context, every request of that domain is
                        // executed with that same context.
                        if (context.isPresent()) {
                            response = client.get().execute(fixRequest, context.get());
                        } else {
                            response = client.get().execute(fixRequest);
                        }
                    } catch (IOException e) {
                        synchronized (isMonitor) {
                            isTrs.setNotable();
                            isTrs.appendException(getClass(), "run", "Executing the request failed.", e);
                            // I/O failures are wrapped with UnexpectedIOException.newInstance and
                            // runtime failures with PbException.newInstance; both end the request
                            // with an error.
                            setErrorAndEnd(UnexpectedIOException.newInstance(e));
                        }
                        return;
                    } catch (RuntimeException e) {
                        synchronized (isMonitor) {
                            isTrs.setNotable();
                            isTrs.appendException(getClass(), "run", "Executing the request failed.", e);
                            setErrorAndEnd(PbException.newInstance(e));
                        }
                        return;
                    }

                    synchronized (isMonitor) {
                        // A halt can land between execute returning and this lock being taken; the
                        // response is then closed and the request ends with a "Request halted."
                        // error.
                        if (intHalted) {
                            try {
                                response.close();
                            } catch (IOException e) {
                                isTrs.appendException(getClass(), "run", "Closing response failed.", e);
                            }
                            setErrorAndEnd(PbException.newInstance("Request halted."));
                            return;
                        }
                        // The response gets the domain, the response options and this stream's
                        // parent anchor factory; it reads the body itself, so the end signal here
                        // does not mean the body has been read.
                        extResponse = new HttpClientResponse(response, fixDomain, fixOptions.getResponse(),
                                PbOptional.of(isTrs.parentAnchorFactory()));
                        isTrs.append(getClass(), "run", "Response received.");
                        // On success only the end signal is asserted; the error signal stays
                        // unasserted and extError stays empty.
                        extEndSignal.setAsserted();
                    }
                } finally {
                    // Runs on every way out of run, including the early returns, so the task is
                    // halted once the request has ended.
                    isTask.halt();
                }
            }
        }
    }
}
