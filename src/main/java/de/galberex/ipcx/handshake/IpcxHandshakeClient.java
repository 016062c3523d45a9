/*
 * Brokers a three-step handshake between a requester and an IPCX channel held by a channel server:
 * a start request names the channel, a validate request checks a supplied identifier against the
 * one that channel returned, and an end request tears the handshake down. The public methods queue
 * requests in Imp, and runImpl takes them one at a time as an asynchronous task cycle under the
 * shared monitor. A HandshakeCoroutine per named channel sends the server start function, answers
 * the start request, passes each validate request to a ValidateCoroutine, and sends the end
 * function when it is released. On a matching identifier the ValidateCoroutine creates an
 * application user with a random name and password, sends those credentials to the channel, saves
 * the configuration and binds the user to the channel. Each step resumes across work cycles by
 * processing again until its future ends; the future wakes the task through a registered
 * signalable.
 */
package de.galberex.ipcx.handshake;

import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxChannel;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.ipcx.IpcxRequestQueue;
import de.galberex.ipcx.IpcxVersion;
import de.galberex.ipcx.server.IpcxServerChannelServer;
import de.galberex.ipcx.server.IpcxServerClientChannel;
import de.galberex.ipcx.server.IpcxServerEndpointPlugin;
import de.galberex.main.MainStorageService;
import de.galberex.main.std.MainStdStorageService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.DateTime;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSecureIdentifier;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrCredentials;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrPasswordAlgorithm;
import de.galberex.usr.UsrUserName;
import de.galberex.usr.app_user.UsrAppUserEntity;
import de.galberex.usr.app_user.UsrAppUserEntityMapService;
import de.galberex.usr.app_user.UsrAppUserEntityOptions;
import de.galberex.usr.app_user.UsrAppUserEntityOptionsMap;
import de.galberex.usr.app_user.UsrAppUserEntityOptionsMapProvider;
import de.galberex.usr.app_user.UsrAppUserOptions;
import de.galberex.usr.auth.UsrAuthUtils;
import de.galberex.usr.local.UsrLocalCredentials;
import de.galberex.usr.local.UsrLocalPassword;
import de.galberex.usr.local.UsrLocalUserName;
import de.galberex.usr.std.UsrStdAppUserEntityMapService;
import de.galberex.usr.std.UsrStdAppUserEntityMapServiceOptionsProvider;

/**
 * Public face of the handshake handler: each method enters the shared monitor, refuses work once
 * released, and forwards to Imp, where all state and processing live.
 */
public final class IpcxHandshakeClient extends AsyncHaltTaskTemplate implements IpcxServerEndpointPlugin {
    /**
     * Gets the object sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxHandshakeClient.class);

    /**
     * Creates new instance.
     */
    public static IpcxHandshakeClient newInstance(final IpcxChannel channel, final IpcxServerChannelServer channelServer, final TraceAnchorFactory anchorFactory) {
        // The implementation is built first so that its constructor can retain the channel and
        // channel server and link their trace anchors before the facade exists.
        final IpcxHandshakeClient.Imp imp = new IpcxHandshakeClient.Imp(channel, channelServer, anchorFactory);
        try {
            return new IpcxHandshakeClient(imp);
        } finally {
            // The local reference to imp is released in finally whether or not the facade
            // constructor throws; the facade keeps reaching imp through the base template it was
            // handed to.
            References.cleanup(imp);
        }
    }

    private IpcxHandshakeClient(Imp imp) {
        // Passes the facade's object sort and imp to the base task template, whose imp field is
        // later narrowed by imp().
        super(SORT, imp);
    }

    /* API methods */

    /**
     * {@inheritDoc}
     */
    public void startHandshake(final IpcxRequest request) {
        // checkReleased runs before the hand-off, so a released client does not take in new
        // requests.
        synchronized (isMonitor) {
            checkReleased();
            imp().startHandshake(request);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void validate(final IpcxRequest request) {
        // Same pattern as startHandshake; the validate request goes into the same queue and is
        // handled in arrival order with the others.
        synchronized (isMonitor) {
            checkReleased();
            imp().validate(request);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void endHandshake(final IpcxRequest request) {
        // An end request joins the same queue, so an end queued behind a start is handled after
        // that start.
        synchronized (isMonitor) {
            checkReleased();
            imp().endHandshake(request);
        }
    }

    private IpcxHandshakeClient.Imp imp() {
        // Narrows the imp field held by the base template to Imp so the handshake methods can be
        // reached.
        return (IpcxHandshakeClient.Imp) (Object) imp;
    }

    /**
     * Implementation of {@link IpcxHandshakeClient}.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp implements IpcxServerEndpointPlugin {
        /**
         * Gets the object sort.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxHandshakeClient.Imp.class);

        /**
         * Function sent on the forwarded channel to start a server handshake; its reply store must
         * carry a secure identifier under "result".
         */
        public static final IpcxFunction START_HANDSHAKE_FUNCTION = IpcxFunction.newInstance(
            IpcxModule.INSTANCE,
            "handshakeServerStartHandshake"
        );

        /**
         * Function sent on the forwarded channel with the generated user name and password as
         * params after a matching validation.
         */
        public static final IpcxFunction SET_CREDENTIALS_FUNCTION = IpcxFunction.newInstance(
            IpcxModule.INSTANCE,
            "handshakeServerSetCredentials"
        );

        /**
         * Function sent on the forwarded channel when a HandshakeCoroutine is released, whether
         * its start succeeded or not.
         */
        public static final IpcxFunction END_HANDSHAKE_FUNCTION = IpcxFunction.newInstance(
            IpcxModule.INSTANCE,
            "handshakeServerEndHandshake"
        );

        /**
         * Channel this handler serves; retained for the life of Imp and released in onReleaseImpl.
         */
        private final IpcxChannel fixChannel;
        /**
         * Searched with the channelIdentifier parameter of each start request to find the channel
         * the handshake is forwarded to.
         */
        private final IpcxServerChannelServer fixChannelServer;

        /**
         * Slots for the request being handled, one per function; runImpl polls the queue only
         * while all three are null and fills at most one, so at most one slot holds a request at a
         * time.
         */
        private IpcxRequest intStartHandshakeRequest;
        private IpcxRequest intValidateRequest;
        private IpcxRequest intEndHandshakeRequest;
        /**
         * Coroutine for the single active handshake, or null; a new start request halts and
         * replaces it.
         */
        private HandshakeCoroutine intHandshakeCoroutine;

        /* External data */

        private final IpcxRequestQueue extRequestQueue = IpcxRequestQueue.newInstance();

        /* Lifecycle methods */

        private Imp(final IpcxChannel channel, final IpcxServerChannelServer channelServer, final TraceAnchorFactory anchorFactory) {
            super(SORT, IpcxHandshakeClient.class, anchorFactory);

            PbArguments.checkNotNull(channel, "channel");
            // Both collaborators are retained so they outlive the caller's references, and their
            // trace anchors are completed under this object's parent anchor factory.
            this.fixChannel = References.retain(channel);
            this.fixChannel.completeAnchor(this.isTrs.parentAnchorFactory());
            this.fixChannelServer = References.retain(channelServer);
            this.fixChannelServer.completeAnchor(this.isTrs.parentAnchorFactory());
        }

        /* API methods */

        /**
         * {@inheritDoc}
         */
        public void startHandshake(final IpcxRequest request) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // A full queue fails the request at once with an error response instead of
                // blocking the caller; such a request never reaches runImpl.
                if (!this.extRequestQueue.offer(request)) {
                    request.setResponseError(PbException.newInstance("The request queue is full."));
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        public void validate(final IpcxRequest request) {
            synchronized (this.isMonitor) {
                // Validate requests use the same bounded queue and the same error response when it
                // is full.
                if (!this.extRequestQueue.offer(request)) {
                    request.setResponseError(PbException.newInstance("The request queue is full."));
                }
                this.checkReleased();
            }
        }

        /**
         * {@inheritDoc}
         */
        public void endHandshake(final IpcxRequest request) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (!this.extRequestQueue.offer(request)) {
                    request.setResponseError(PbException.newInstance("The request queue is full."));
                }
            }
        }

        @Override
        protected void startImpl() {
            // Starting runs one work cycle at once, which registers for a queue alert when nothing
            // has been queued yet.
            this.runImpl();
        }

        @Override
        protected void onReleaseImpl() {
            // Releases the retained collaborators, any request still parked in a slot, and the
            // queue.
            References.cleanup(this.fixChannel);
            References.cleanup(this.fixChannelServer);

            References.cleanupNullable(this.intStartHandshakeRequest);
            References.cleanupNullable(this.intValidateRequest);
            References.cleanupNullable(this.intEndHandshakeRequest);

            References.cleanup(this.extRequestQueue);
        }

        /**
         * One work cycle: handle halt, take at most one queued request, act on it against the
         * current coroutine, advance that coroutine, then arrange the next cycle. An early return
         * leaves pending state in the fields, and the coroutine's future signalables wake the task
         * to retry.
         */
        @Override
        protected void runImpl() {
            final String trsMethod = "runImpl";

            // On halt the active coroutine is halted and processed until it finishes, which can
            // take several cycles because its release waits for the end-handshake reply; only then
            // is the task itself halted.
            if (this.extHalt) {

                /* Halt requested. */

                if (this.intHandshakeCoroutine != null) {
                    this.intHandshakeCoroutine.setHalt2();
                    if (this.intHandshakeCoroutine.process()) {
                        this.intHandshakeCoroutine = null;
                    } else {
                        // The coroutine is still releasing; a later cycle retries once its pending
                        // future signals the task.
                        return;
                    }
                }

                this.haltTask();
                return;
            }

            // A new request is taken only while every slot is empty, so a request held back by an
            // unfinished coroutine blocks further polling until it is dealt with.
            if (this.intStartHandshakeRequest == null && this.intValidateRequest == null && this.intEndHandshakeRequest == null) {

                /* Check for new request. */

                final PbOptional<IpcxRequest> request = this.extRequestQueue.poll();
                try {
                    if (!request.isPresent()) {
                        // Nothing queued: ask the queue to alert the task when a request can be
                        // polled.
                        this.extRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
                    } else if (request.get().getFunction().equals(IpcxHandshakeClientStartHandshakeFunc.FUNCTION)) {
                        // copyNullable stores the request with its own reference in the slot; the
                        // optional's reference from poll is released in the finally below.
                        this.intStartHandshakeRequest = References.copyNullable(this.intStartHandshakeRequest, request.get());
                        this.isTrs.append(this.getClass(), trsMethod, "\"Start Handshake\" request received.");
                    } else if (request.get().getFunction().equals(IpcxHandshakeClientValidateFunc.FUNCTION)) {
                        this.intValidateRequest = References.copyNullable(this.intValidateRequest, request.get());
                        this.isTrs.append(this.getClass(), trsMethod, "\"Validate\" request received.");
                    } else if (request.get().getFunction().equals(IpcxHandshakeClientEndHandshakeFunc.FUNCTION)) {
                        this.intEndHandshakeRequest = References.copyNullable(this.intEndHandshakeRequest, request.get());
                        this.isTrs.append(this.getClass(), trsMethod, "\"End Handshake\" request received.");
                    } else {
                        // Only the three handshake functions are expected in the queue; any other
                        // function raises PbUnreachableCodeError.
                        throw new PbUnreachableCodeError();
                    }
                } finally {
                    References.cleanup(request);
                }
            }

            if (this.intHandshakeCoroutine != null) {

                /* Ongoing coroutine. */

                if (this.intStartHandshakeRequest != null) {
                    // A start request while a handshake is active halts the old coroutine first;
                    // if it cannot finish this cycle the start request stays in its slot and the
                    // cycle ends, so the new handshake begins only after the old one has gone
                    // through its release, including the end function.
                    this.intHandshakeCoroutine.setHalt2();
                    if (this.intHandshakeCoroutine.process()) {
                        this.intHandshakeCoroutine = null;
                    } else {
                        return;
                    }
                }

                // A validate request is not handled here; it stays in its slot for the coroutine
                // to pick up. An end request halts the coroutine and gets its plain response only
                // once the coroutine has finished releasing.
                if (this.intEndHandshakeRequest != null) {
                    this.intHandshakeCoroutine.setHalt2();
                    if (this.intHandshakeCoroutine.process()) {
                        this.intHandshakeCoroutine = null;

                        this.intEndHandshakeRequest.setResponse();
                        this.intEndHandshakeRequest = References.unsetNullable(this.intEndHandshakeRequest);
                    } else {
                        return;
                    }
                }
            }

            if (this.intHandshakeCoroutine == null) {

                /* No ongoing coroutine. */

                if (this.intStartHandshakeRequest != null) {
                    try {
                        // The channelIdentifier parameter must parse as a PbIdentifier; an absent
                        // or unparsable value is answered with a bad-request error.
                        final PbOptional<PbIdentifier> channelIdentifier = PbIdentifier.fromString(this.intStartHandshakeRequest.getParams().getValue("channelIdentifier"));
                        if (!channelIdentifier.isPresent()) {
                            throw IpcxBadRequestException.newInstance("Missing or invalid IPCX endpoint identifier.");
                        }

                        final PbOptional<IpcxServerClientChannel> forwardChannel =
                            this.fixChannelServer.findChannel(channelIdentifier.get());
                        try {
                            if (!forwardChannel.isPresent()) {
                                throw PbException.newInstanceFmt("The IPCX channel is unknown. Identifier: %s", channelIdentifier.get());
                            }

                            // The coroutine retains the start request and answers it later, once
                            // the server handshake reply is in.
                            this.intHandshakeCoroutine = new HandshakeCoroutine(forwardChannel.get(), this.intStartHandshakeRequest);
                        } finally {
                            // The optional's reference from findChannel is dropped here; the
                            // coroutine holds its own reference on the channel.
                            References.cleanup(forwardChannel);
                        }
                    } catch (final PbException e) {
                        // Errors from parsing or lookup are sent back on the start request, and no
                        // coroutine is created.
                        this.intStartHandshakeRequest.setResponseError(e);
                    } finally {
                        // The slot is cleared on success and failure alike, releasing Imp's
                        // reference, so the next request can be polled.
                        this.intStartHandshakeRequest = References.unsetNullable(this.intStartHandshakeRequest);
                    }
                }

                if (this.intValidateRequest != null) {
                    /* The server must start a handshake before a client can request anything to validate. */

                    final String errorMsg = "Validation failed. Server handshake has not been started yet.";
                    // The refusal is traced as notable, answered with an error and the slot
                    // cleared so polling can continue.
                    this.isTrs.appendNotable(this.getClass(), trsMethod, errorMsg);
                    this.intValidateRequest.setResponseError(PbException.newInstance(errorMsg));
                    this.intValidateRequest = References.unsetNullable(this.intValidateRequest);
                }

                if (this.intEndHandshakeRequest != null) {
                    // Ending with no active handshake has nothing to tear down, so the request
                    // gets its plain response at once.
                    this.intEndHandshakeRequest.setResponse();
                    this.intEndHandshakeRequest = References.unsetNullable(this.intEndHandshakeRequest);
                }
            }

            if (this.intHandshakeCoroutine != null) {
                /* Continue the coroutine and drop it once it is finished. */

                if (this.intHandshakeCoroutine.process()) {
                    this.intHandshakeCoroutine = null;
                }
            }

            /* Request next work cycle or wait for new requests. */

            if (this.extRequestQueue.isEmpty()) {
                this.extRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
            } else if (this.intStartHandshakeRequest == null && this.intValidateRequest == null && this.intEndHandshakeRequest == null) {
                this.isTask.schedule();
            }
        }

        /* Internal classes */

        private final class HandshakeCoroutine extends PbNoExceptCoroutine<PbVoid> {
            /**
             * Drives one server handshake on the forwarded channel: it sends the start function,
             * keeps the returned identifier, runs validations against it one at a time, and on
             * release sends the end function. Its fields record progress so processImpl resumes
             * where the previous call left off.
             */
            private final IpcxServerClientChannel fixForwardChannel;
            private final IpcxRequest fixIncomingStartHandshakeRequest;

            /**
             * Null until the start reply has been parsed; once set, the start phase is skipped on
             * later calls.
             */
            private PbSecureIdentifier intStartHandshakeIdentifier;
            /**
             * Future of the start function, created once; the task is signalled when it ends.
             */
            private PbFutureResult<PbStore, PbException> intStartHandshakeResult;
            private ValidateCoroutine intValidateCoroutine;
            /**
             * Set after the end reply arrives, success or failure, so releaseImpl sends the end
             * function only once.
             */
            private boolean intEndHandshakeDone;
            private PbFutureResult<PbStore, PbException> intEndHandshakeResult;

            public HandshakeCoroutine(final IpcxServerClientChannel forwardChannel, final IpcxRequest incomingStartHandshakeRequest) {
                PbArguments.checkNotNull(forwardChannel, "forwardChannel");
                PbArguments.checkNotNull(incomingStartHandshakeRequest, "incomingStartHandshakeRequest");
                // Both are retained because Imp clears its own slot for the start request right
                // after construction.
                this.fixForwardChannel = References.retain(forwardChannel);
                this.fixIncomingStartHandshakeRequest = References.retain(incomingStartHandshakeRequest);
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                try {
                    // A halt set through setHalt2 aborts the handshake via the PbHaltException
                    // branch below, which sets the coroutine's result.
                    if (this.extHalt2) {
                        throw PbHaltException.newInstance();
                    }

                    if (this.intStartHandshakeIdentifier == null) {
                        if (this.intStartHandshakeResult == null) {
                            // The start function is sent once, with version 0.0 and empty params
                            // and payload, and the task is registered to be signalled when the
                            // reply ends.
                            final PbStore params = PbStore.getEmptyInstance();
                            final PbStore payload = PbStore.getEmptyInstance();

                            IpcxHandshakeClient.Imp.this.isTrs.append(this.getClass(), trsMethod, "Starting server handshake...");
                            this.intStartHandshakeResult =
                                this.fixForwardChannel.sendRequest(IpcxHandshakeClient.Imp.START_HANDSHAKE_FUNCTION, IpcxVersion.newInstance(0, 0), params, payload);

                            this.intStartHandshakeResult.addEndSignalable(IpcxHandshakeClient.Imp.this.isTask.asSignalable());
                        }
                        // Until the reply arrives each call returns here, leaving the coroutine
                        // unfinished.
                        if (!this.intStartHandshakeResult.isEnd()) {
                            return;
                        }

                        try {
                            final PbStore startHandshakeResultStore = this.intStartHandshakeResult.get();
                            final PbOptional<PbSecureIdentifier> startHandshakeIdentifier =
                                PbSecureIdentifier.fromString(startHandshakeResultStore.getValue("result"));
                            if (!startHandshakeIdentifier.isPresent()) {
                                throw PbException.newInstanceFmt(
                                    "IPCX function result is invalid. Function: %s",
                                    IpcxHandshakeClient.Imp.START_HANDSHAKE_FUNCTION
                                );
                            }
                            IpcxHandshakeClient.Imp.this.isTrs.appendFmt(
                                this.getClass(),
                                trsMethod,
                                "Starting server handshake successful. Identifier: %s",
                                startHandshakeIdentifier.get()
                            );

                            this.intStartHandshakeIdentifier = startHandshakeIdentifier.get();

                            // The incoming start request succeeds only now, after the server has
                            // produced its identifier.
                            this.fixIncomingStartHandshakeRequest.setResponse();
                        } catch (final PbException e) {
                            final PbException exception = PbException.newInstance("Starting server handshake failed.", e);

                            // The failure is reported on the start request and rethrown so the
                            // outer handler ends the coroutine; releaseImpl then finds the request
                            // already answered.
                            this.fixIncomingStartHandshakeRequest.setResponseError(exception);

                            throw exception;
                        }
                    }

                    // Validation begins only after the start phase; a validate request arriving
                    // earlier waits in Imp's slot because the start branch returns first.
                    if (IpcxHandshakeClient.Imp.this.intValidateRequest != null) {
                        if (this.intValidateCoroutine == null) {
                            this.intValidateCoroutine = new ValidateCoroutine(
                                this.fixForwardChannel,
                                this.intStartHandshakeIdentifier,
                                IpcxHandshakeClient.Imp.this.intValidateRequest
                            );

                            // The coroutine takes over the validate request and clears Imp's slot,
                            // letting runImpl poll further requests while this validation runs.
                            IpcxHandshakeClient.Imp.this.intValidateRequest =
                                References.unsetNullable(IpcxHandshakeClient.Imp.this.intValidateRequest);
                        }
                    }

                    // One ValidateCoroutine runs at a time; when it finishes and another validate
                    // request is already waiting in the slot, a cycle is scheduled so that request
                    // is started promptly.
                    if (this.intValidateCoroutine != null && this.intValidateCoroutine.process()) {
                        this.intValidateCoroutine = null;

                        if (IpcxHandshakeClient.Imp.this.intValidateRequest != null) {
                            IpcxHandshakeClient.Imp.this.isTask.schedule();
                        }
                    }
                } catch (final PbHaltException e) {
                    // A halt is traced as an abort and any other failure as notable; both set the
                    // result to end the coroutine.
                    IpcxHandshakeClient.Imp.this.isTrs.appendException(
                        this.getClass(),
                        trsMethod,
                        PbException.newInstance("IPCX handshake aborted.", e)
                    );
                    this.setResult(PbVoid.getInstance());
                } catch (final PbException e) {
                    IpcxHandshakeClient.Imp.this.isTrs.appendExceptionNotable(
                        this.getClass(),
                        trsMethod,
                        PbException.newInstance("IPCX handshake failed.", e)
                    );
                    this.setResult(PbVoid.getInstance());
                }
            }

            @Override
            protected boolean releaseImpl() {
                final String trsMethod = "releaseImpl";

                // Release runs in steps and returns false while a step is pending, so the caller
                // processes again later; first any running validation is halted and drained.
                if (this.intValidateCoroutine != null) {
                    this.intValidateCoroutine.setHalt2();
                    if (this.intValidateCoroutine.process()) {
                        this.intValidateCoroutine = null;
                    } else {
                        return false;
                    }
                }

                // A start request still unanswered, because the halt came before the reply, is
                // failed so its caller is not left waiting.
                if (!this.fixIncomingStartHandshakeRequest.hasResponse()) {
                    final String errorMsg = "Starting server handshake aborted.";
                    IpcxHandshakeClient.Imp.this.isTrs.appendNotable(this.getClass(), trsMethod, errorMsg);

                    this.fixIncomingStartHandshakeRequest.setResponseError(PbException.newInstance(errorMsg));
                }

                // A validate request waiting in Imp's slot would have no coroutine left to serve
                // it, so it is failed and cleared here.
                if (IpcxHandshakeClient.Imp.this.intValidateRequest != null) {
                    final String errorMsg = "Validating identifier aborted.";
                    IpcxHandshakeClient.Imp.this.isTrs.appendNotable(this.getClass(), trsMethod, errorMsg);

                    IpcxHandshakeClient.Imp.this.intValidateRequest.setResponseError(PbException.newInstance(errorMsg));
                    IpcxHandshakeClient.Imp.this.intValidateRequest = References.unsetNullable(IpcxHandshakeClient.Imp.this.intValidateRequest);
                }

                if (!this.intEndHandshakeDone) {
                    // The end function is sent once, even when the start failed or was never
                    // answered, with version 0.0 and empty params and payload, and the task is
                    // signalled when its reply ends.
                    if (this.intEndHandshakeResult == null) {
                        final PbStore params = PbStore.getEmptyInstance();
                        final PbStore payload = PbStore.getEmptyInstance();

                        this.intEndHandshakeResult =
                            this.fixForwardChannel.sendRequest(IpcxHandshakeClient.Imp.END_HANDSHAKE_FUNCTION, IpcxVersion.newInstance(0, 0), params, payload);

                        this.intEndHandshakeResult.addEndSignalable(IpcxHandshakeClient.Imp.this.isTask.asSignalable());

                        IpcxHandshakeClient.Imp.this.isTrs.append(this.getClass(), trsMethod, "Ending server handshake...");
                    }

                    if (!this.intEndHandshakeResult.isEnd()) {
                        return false;
                    }

                    try {
                        this.intEndHandshakeResult.get();

                        IpcxHandshakeClient.Imp.this.isTrs.append(this.getClass(), trsMethod, "Ending server handshake successful.");
                    } catch (final PbException e) {
                        // A failed end reply is only traced; release still completes.
                        IpcxHandshakeClient.Imp.this.isTrs.appendExceptionNotable(this.getClass(), trsMethod, PbException.newInstance("Ending server handshake failed.", e));
                    }

                    this.intEndHandshakeDone = true;
                }

                // References taken in the constructor are released only after every release step
                // is done.
                References.cleanup(this.fixForwardChannel);
                References.cleanup(this.fixIncomingStartHandshakeRequest);

                return true;
            }
        }

        private final class ValidateCoroutine extends PbNoExceptCoroutine<PbVoid> {
            /**
             * Checks one validate request's identifier against the handshake's identifier and, on
             * a match, provisions a new application user for the forwarded channel in three
             * asynchronous steps: store the user, send its credentials, save the configuration.
             * Each step has a result future and a done flag, so processImpl can return while a
             * future is pending and resume at the same step.
             */
            private final IpcxServerClientChannel fixForwardChannel;
            private final PbSecureIdentifier fixStartHandshakeIdentifier;
            private final IpcxRequest fixValidateRequest;

            private boolean intStartDone;
            /**
             * Boolean so that null means the comparison has not been made yet; afterwards the
             * request's identifier is not parsed again.
             */
            private Boolean intIdentifiersMatch;

            private boolean intCreateAppUserDone;
            private PbFutureResult<PbVoid, PbException> intCreateAppUserResult;
            private boolean intSetCredentialsDone;
            private PbFutureResult<PbStore, PbException> intSetCredentialsResult;
            private boolean intSaveConfigDone;
            private PbFutureResult<PbVoid, PbException> intSaveConfigResult;

            /**
             * Generated once when the user is created, then reused by the credentials step and the
             * final user lookup.
             */
            private PbIdentifier intUserIdentifier;
            private UsrUserName intUserName;
            private UsrPassword intPassword;

            public ValidateCoroutine(
                final IpcxServerClientChannel forwardChannel,
                final PbSecureIdentifier startHandshakeIdentifier,
                final IpcxRequest validateRequest
            ) {
                PbArguments.checkNotNull(forwardChannel, "forwardChannel");
                PbArguments.checkNotNull(startHandshakeIdentifier, "startHandshakeIdentifier");
                PbArguments.checkNotNull(validateRequest, "validateRequest");
                this.fixForwardChannel = References.retain(forwardChannel);
                this.fixStartHandshakeIdentifier = startHandshakeIdentifier;
                this.fixValidateRequest = References.retain(validateRequest);
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                try {
                    if (this.extHalt2) {
                        throw PbHaltException.newInstance();
                    }

                    // The start trace is written once, not on every resumed call.
                    if (!this.intStartDone) {
                        IpcxHandshakeClient.Imp.this.isTrs.append(this.getClass(), trsMethod, "Validating...");
                        this.intStartDone = true;
                    }

                    if (this.intIdentifiersMatch == null) {
                        final PbOptional<PbSecureIdentifier> identifier =
                            PbSecureIdentifier.fromString(this.fixValidateRequest.getParams().getValue("identifier"));
                        if (!identifier.isPresent()) {
                            throw IpcxBadRequestException.newInstance("Missing or invalid handshake identifier.");
                        }

                        this.intIdentifiersMatch = identifier.get().equals(this.fixStartHandshakeIdentifier);
                    }

                    // A mismatch skips user creation and still answers normally, with result
                    // false.
                    if (this.intIdentifiersMatch) {
                        if (!this.intCreateAppUserDone) {
                            if (this.intCreateAppUserResult == null) {
                                {
                                    // User identifier, user name and password are all fresh random
                                    // values; the name is the string form of a random PbIdentifier
                                    // and the password that of a random PbSecureIdentifier.
                                    this.intUserIdentifier = PbIdentifier.newRandomInstance();
                                    this.intUserName = UsrUserName.newInstance(PbIdentifier.newRandomInstance().toString());
                                    this.intPassword = UsrPassword.newInstance(PbSecureIdentifier.newRandomInstance().toString());

                                    // Only a salted SHA-512 digest with 10000 rounds is stored for
                                    // the password; the plain password stays in intPassword for
                                    // the credentials step.
                                    final UsrLocalPassword.Builder password = UsrLocalPassword.Builder.newInstance()
                                        .setAlgorithm(UsrPasswordAlgorithm.SHA_512_ROUNDS_10000)
                                        .setCreationTime(DateTime.newInstanceNow());
                                    password.setSalt(UsrAuthUtils.createPasswordSaltForSha512Rounds10000());
                                    password.setDigestBase64(UsrAuthUtils.createPasswordDigestBase64WithSha512Rounds10000(
                                        this.intPassword,
                                        password.getSalt()
                                    ));

                                    // The local credentials use the same random name and are
                                    // enabled at creation.
                                    final UsrLocalCredentials.Builder localCredentials = UsrLocalCredentials.Builder.newInstance(UsrLocalUserName.newInstance(
                                            this.intUserName.toString()
                                    ))
                                        .setPassword(password.build())
                                        .setEnabled(true);

                                    final UsrAppUserOptions.Builder appUser = UsrAppUserOptions.Builder.newInstance();
                                    // The user starts with a placeholder display name.
                                    appUser.setDisplayName("Determine name...");
                                    appUser.setLocalCredentials(localCredentials.build());

                                    final UsrAppUserEntityOptions.Builder entityOptions = UsrAppUserEntityOptions.Builder.newInstance().setBase(appUser.build());

                                    // A builder is taken from the provider's current entity
                                    // options map, the new user is added under its identifier, and
                                    // the whole map is written back with the validate request's
                                    // originator.
                                    final UsrAppUserEntityOptionsMap.Builder entityOptionsMap =
                                        ((UsrAppUserEntityOptionsMapProvider) UsrStdAppUserEntityMapServiceOptionsProvider.instance.get()).getValue().newBuilder();
                                    entityOptionsMap.put(this.intUserIdentifier, entityOptions.build());

                                    IpcxHandshakeClient.Imp.this.isTrs.appendFmt(
                                        this.getClass(),
                                        trsMethod,
                                        "Creating new application user... User identifier: %s",
                                        this.intUserIdentifier.toString()
                                    );
                                    this.intCreateAppUserResult =
                                        ((UsrAppUserEntityOptionsMapProvider) UsrStdAppUserEntityMapServiceOptionsProvider.instance.get()).setValue(
                                            entityOptionsMap.build(),
                                            this.fixValidateRequest.getOriginator()
                                        );

                                    this.intCreateAppUserResult.addEndSignalable(IpcxHandshakeClient.Imp.this.isTask.asSignalable());
                                }
                            }
                            // While the store update is pending the coroutine returns here and
                            // resumes at this check on the next call.
                            if (!this.intCreateAppUserResult.isEnd()) {
                                return;
                            }

                            try {
                                this.intCreateAppUserResult.get();

                                IpcxHandshakeClient.Imp.this.isTrs.append(this.getClass(), trsMethod, "Creating new application user successful.");
                            } catch (final PbException e) {
                                final PbException exception = PbException.newInstance("Creating new application user failed.", e);

                                IpcxHandshakeClient.Imp.this.isTrs.appendExceptionNotable(
                                    this.getClass(),
                                    trsMethod,
                                    exception
                                );

                                throw exception;
                            } finally {
                                // The future is cleared on success and failure alike, so release
                                // has nothing to unregister for this step.
                                this.intCreateAppUserResult = null;
                            }

                            this.intCreateAppUserDone = true;
                        }

                        if (!this.intSetCredentialsDone) {
                            if (this.intSetCredentialsResult == null) {
                                // The plain user name and password are serialized into the request
                                // params for the forwarded channel.
                                final UsrCredentials credentials = UsrCredentials.Builder.newInstance(this.intUserName, this.intPassword).build();

                                final PbStore params = credentials.store(PbStoreOptions.SERIALIZATION_INSTANCE);
                                final PbStore payload = PbStore.getEmptyInstance();

                                IpcxHandshakeClient.Imp.this.isTrs.appendFmt(
                                    this.getClass(),
                                    trsMethod,
                                    "Setting credentials... User name: %s",
                                    this.intUserName.toString()
                                );
                                // Sent with version 0.0 and an empty payload; the task is
                                // signalled when the reply ends.
                                this.intSetCredentialsResult =
                                    this.fixForwardChannel.sendRequest(IpcxHandshakeClient.Imp.SET_CREDENTIALS_FUNCTION, IpcxVersion.newInstance(0, 0), params, payload);

                                this.intSetCredentialsResult.addEndSignalable(IpcxHandshakeClient.Imp.this.isTask.asSignalable());
                            }
                            if (!this.intSetCredentialsResult.isEnd()) {
                                return;
                            }

                            try {
                                this.intSetCredentialsResult.get();

                                IpcxHandshakeClient.Imp.this.isTrs.append(this.getClass(), trsMethod, "Setting credentials successful.");
                            } catch (final PbException e) {
                                final PbException exception = PbException.newInstance("Setting credentials failed.", e);

                                IpcxHandshakeClient.Imp.this.isTrs.appendExceptionNotable(
                                    this.getClass(),
                                    trsMethod,
                                    exception
                                );

                                // Any step failure is rethrown to the outer handler, which answers
                                // the validate request with an error; later steps are not
                                // attempted.
                                throw exception;
                            }

                            this.intSetCredentialsDone = true;
                        }

                        if (!this.intSaveConfigDone) {
                            if (this.intSaveConfigResult == null) {
                                IpcxHandshakeClient.Imp.this.isTrs.append(this.getClass(), trsMethod, "Saving configuration...");
                                // Configuration is saved through the main storage service only
                                // after the user has been stored and the credentials accepted.
                                this.intSaveConfigResult = ((MainStorageService) MainStdStorageService.instance.get()).saveConfig();

                                this.intSaveConfigResult.addEndSignalable(IpcxHandshakeClient.Imp.this.isTask.asSignalable());
                            }
                            if (!this.intSaveConfigResult.isEnd()) {
                                return;
                            }

                            try {
                                this.intSaveConfigResult.get();

                                IpcxHandshakeClient.Imp.this.isTrs.append(this.getClass(), trsMethod, "Saving configuration successful.");
                            } catch (final PbException e) {
                                final PbException exception = PbException.newInstance("Saving configuration failed.", e);

                                IpcxHandshakeClient.Imp.this.isTrs.appendExceptionNotable(
                                    this.getClass(),
                                    trsMethod,
                                    exception
                                );

                                throw exception;
                            }

                            this.intSaveConfigDone = true;
                        }

                        final PbOptional<UsrAppUserEntity> userEntity =
                            ((UsrAppUserEntityMapService) UsrStdAppUserEntityMapService.instance.get()).getEntity(this.intUserIdentifier);
                        PbAsserts.assertPresent(userEntity, "userEntity");
                        try {
                            this.fixForwardChannel.setUser(userEntity.get().user());
                        } finally {
                            References.cleanup(userEntity);
                        }
                    }

                    {
                        // The response carries the comparison outcome as boolean "result"; it is
                        // true only when every provisioning step above has succeeded.
                        final PbStore.Builder responsePayload = PbStore.Builder.newInstance();
                        responsePayload.setValueBool("result", this.intIdentifiersMatch);
                        this.fixValidateRequest.setResponse(responsePayload.build());
                    }
                    IpcxHandshakeClient.Imp.this.isTrs.appendFmt(
                        this.getClass(),
                        trsMethod,
                        "Validating successful. Identifier match: %b",
                        this.intIdentifiersMatch
                    );
                } catch (final PbException e) {
                    final PbException exception = PbException.newInstance("Validating failed", e);

                    IpcxHandshakeClient.Imp.this.isTrs.appendExceptionNotable(this.getClass(), trsMethod, exception);

                    this.fixValidateRequest.setResponseError(exception);
                }

                // Reached after success or error handling; early returns for pending futures skip
                // it, so the coroutine stays unfinished and is processed again.
                this.setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                // Futures still pending at release are unregistered so they no longer signal the
                // task; release then finishes at once without waiting for them.
                if (this.intCreateAppUserResult != null) {
                    this.intCreateAppUserResult.removeEndSignalable(IpcxHandshakeClient.Imp.this.isTask.asSignalable());
                }
                if (this.intSetCredentialsResult != null) {
                    this.intSetCredentialsResult.removeEndSignalable(IpcxHandshakeClient.Imp.this.isTask.asSignalable());
                }
                if (this.intSaveConfigResult != null) {
                    this.intSaveConfigResult.removeEndSignalable(IpcxHandshakeClient.Imp.this.isTask.asSignalable());
                }

                // The retained channel and validate request are released last.
                References.cleanup(this.fixForwardChannel);
                References.cleanup(this.fixValidateRequest);

                return true;
            }
        }
    }
}
