package de.galberex.rpc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcModule;
import de.galberex.rpc.RpcProtocolEventWaitRequest;
import de.galberex.rpc.RpcProtocolFunctionRequest;
import de.galberex.rpc.RpcProtocolRequest;
import de.galberex.rpc.RpcProtocolSeqNumRequest;
import de.galberex.rpc.RpcProtocolStopRequest;
import de.galberex.rpc.RpcProtocolUnsupportedRequestResponse;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * <h1>RPC server session</h1>
 * 
 * An RPC server session is an aggregate object for all necessary concepts on the server, like
 * thread management, events session and packet receiver. The server will be able to receive requests
 * and send events on this object.
 *
 */
public final class RpcServerSession extends BaseReferenceCountedObject
{
    /**
     * Sort of this ref. counted object.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, RpcServerSession.class);

    /**
     * Creates a new instance.
     * 
     * @param identifier Identifier of the session. Must be the same as fetched during the handshake between the client and server.
     * @param remoteSequenceNumber The remote sequence number from which the session should receive the next requests.
     * @param options Session configuration.
     * @param functions List of currently supported server functions.
     */
    public static RpcServerSession newInstance(String identifier, int remoteSequenceNumber, RpcServerSessionOptions options, ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> functions)
    {
        // Without an anchor factory no trace anchor is completed; completeAnchor can do it later.
        return newInstance(identifier, remoteSequenceNumber, options, functions, PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Creates a new instance and completes the related trace anchor.
     * 
     * @param identifier Identifier of the session. Must be the same as fetched during the handshake between the client and server.
     * @param remoteSequenceNumber The remote sequence number from which the session should receive the next requests.
     * @param options Session configuration.
     * @param functions List of currently supported server functions.
     * @param anchorFactory Trace anchor which was already created and can be completed with trace stream of this instance.
     */
    public static RpcServerSession newInstance(String identifier, int remoteSequenceNumber, RpcServerSessionOptions options, ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> functions, TraceAnchorFactory anchorFactory)
    {
        return newInstance(identifier, remoteSequenceNumber, options, functions, PbOptional.<TraceAnchorFactory>of(anchorFactory));
    }

    /**
     * Creates a new instance.
     * 
     * @param identifier Identifier of the session. Must be the same as fetched during the handshake between the client and server.
     * @param remoteSequenceNumber The remote sequence number from which the session should receive the next requests.
     * @param options Session configuration.
     * @param functions List of currently supported server functions.
     * @param anchorFactory Trace anchor which was already created and can be completed with trace stream of this instance.
     */
    public static RpcServerSession newInstance(String identifier, int remoteSequenceNumber, RpcServerSessionOptions options, ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> functions, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new RpcServerSession(identifier, remoteSequenceNumber, options, functions, anchorFactory);
    }

    private final Imp imp;

    private RpcServerSession(String identifier, int remoteSequenceNumber, RpcServerSessionOptions options, ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> functions, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);
        // The implementation starts its task while being created, so the session is active as soon
        // as the constructor returns.
        this.imp = Imp.newInstance(identifier, remoteSequenceNumber, options, functions, anchorFactory);
    }

    /**
     * Sets the trace anchor which should be completed with the trace stream of this instance.
     * 
     * @param anchorFactory Trace stream anchor factory.
     * 
     * @throws IllegalStateException
     *      If the instance was released.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Fetch session identifier.
     * 
     * @throws IllegalStateException If the instance was released.
     */
    public String getIdentifier()
    {
        synchronized (this.isMonitor) {
            checkReleased();
            return imp.getIdentifier();
        }
    }
 
    /**
     * Fetch the internal events session.
     * 
     * @throws IllegalStateException
     *      If the instance was released.
     */
    public RpcServerClientSessionImpl eventTransferSession()
    {
        synchronized (this.isMonitor) {
            checkReleased();
            // Returns the event session without retaining it, unlike getEventTransferSession, so
            // the caller must not release it.
            return imp.eventTransferSession();
        }
    }

    /**
     * Fetch the internal events session.
     * 
     * @throws IllegalStateException
     *      If the instance was released.
     */
    public RpcServerClientSessionImpl getEventTransferSession()
    {
        synchronized (this.isMonitor) {
            checkReleased();
            // Returned retained; the caller owns one reference and must release it.
            return imp.getEventTransferSession();
        }
    }

    /**
     * Fetch the related function map.
     * 
     * @throws IllegalStateException
     *      If the instance was released.
     */
    public ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> getFunctions()
    {
        synchronized (this.isMonitor) {
            checkReleased();
            // Returned retained; the caller owns one reference and must release it.
            return imp.getFunctions();
        }
    }

    /**
     * Set a new function map.
     * 
     * @param functions
     *      Function map.
     * 
     * @throws NullPointerException
     *      If {@code functions} is <code>null</code>.
     * @throws IllegalStateException
     *      If the instance was released.
     */
    public void setFunctions(ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> functions)
    {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.setFunctions(functions);
        }
    }

    /**
     * <b>3) Transfer connection to this {@link RpcServerSession}</b>
     * 
     * The associated packet was already read and can be processed now. In addition, the network
     * connection for write can also used.
     * 
     * @param connection Network connection that has already received a packet.
     * 
     * @throws NullPointerException
     *      If {@code connection} is <code>null</code>.
     * @throws IllegalArgumentException
     *      If no packet was received on the connection yet.
     * @throws IllegalStateException
     *      If the instance was released.
     */
    public void transferConnection(RpcServerConnection connection)
    {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.transferConnection(connection);
        }
    }

    /**
     * Send an event asynchronously to the remote application.
     * 
     * @param name Event name
     * @param payload Event payload.
     */
    public void sendEvent(RpcEventName name, PbStore payload)
    {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.sendEvent(name, payload);
        }
    }

    /**
     * <b>Is connection ended?</b>
     * 
     * If the events session ended or a <i>Stop</i> packet was recognized on the stream, the end state of the
     * session is reached and no other packets can and will processed. The events session too will be
     * cancelled.
     * 
     * @throws IllegalStateException
     *      If the instance was released.
     */
    public boolean isEnd()
    {
        synchronized (this.isMonitor) {
            checkReleased();
            return imp.isEnd();
        }
    }

    /**
     * @see Signal#addSignalable(Signalable)
     */
    public void addEndSignalable(Signalable signalable)
    {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.addEndSignalable(signalable);
        }
    }

    /**
     * @see Signal#removeSignalable(Signalable)
     */
    public void removeEndSignalable(Signalable signalable)
    {
        synchronized (this.isMonitor) {
            checkReleased();
            imp.removeEndSignalable(signalable);
        }
    }

    @Override
    protected void onRelease()
    {
        // Halt is requested before cleanup so the task runs its end state, releasing queued
        // connections and executors and asserting the end signal.
        this.imp.halt();
        References.cleanup(this.imp);
    }

    /**
     * Internal implementation.
     *
     */
    private static final class Imp extends BaseReferenceCountedObject
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, Imp.class);

        /**
         * Window of out-of-order requests that can be buffered ahead of the next expected sequence
         * number.
         */
        private final int QUEUE_LENGTH = 300;

        /**
         * Fetch a new instance.
         */
        public static Imp newInstance(String identifier, int remoteSequenceNumber, RpcServerSessionOptions options, ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> functions, PbOptional<TraceAnchorFactory> anchorFactory)
        {
            final Imp instance = new Imp(identifier, remoteSequenceNumber, options, functions, anchorFactory);
            instance.start();
            return instance;
        }

        private final TraceStream isTrs = Trace.newStream("RPC_SERVER_SESSION");
        private final Task isTask = Task.newInstance(new TaskFunc());

        private final String fixIdentifier;
        private final RpcServerSessionOptions fixOptions;
        private final RpcServerClientSessionImpl fixEventTransferSession;

        /**
         * Only EXECUTING to END happens; END is never left.
         */
        private State intState = State.EXECUTING;
        private int intRemoteSequenceNumber;
        private final LinkedList<RpcRequestExecutor> intRequestExecutors = new LinkedList<RpcRequestExecutor>();
        /**
         * Asserted at construction so the first request executor may start at once; each later
         * executor waits on the signal its predecessor sets when executed.
         */
        private Signal intNextRequestExecutorStartSignal = Signal.newInstance();

        private ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> extFunctions;
        /**
         * Slot i holds the request with sequence number intRemoteSequenceNumber + 1 + i; the task
         * only drains a gap-free prefix starting at slot 0.
         */
        private final RpcServerConnection[] extConnectionQueue = new RpcServerConnection[QUEUE_LENGTH];
        private final Signal extEndSignal = Signal.newInstance();

        private boolean extHalt;

        private Imp(String identifier, int remoteSequenceNumber, RpcServerSessionOptions options, ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> functions, PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);

            PbArguments.checkNotNull(identifier, "identifier");
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(functions, "functions");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            this.fixIdentifier = identifier;
            this.fixOptions = options;

            this.intRemoteSequenceNumber = remoteSequenceNumber;
            // Retained because this instance owns one reference to the map and releases it in
            // onRelease.
            this.extFunctions = References.retain(functions);

            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(this.isTrs);
            }
                
            this.fixEventTransferSession = RpcServerClientSessionImpl.newInstance(
                this.fixIdentifier, 
                options.getEventsSessionMinWaitTime(), 
                options.getEventsSessionMaxWaitTime(), 
                options.getEventsSessionTimeout(), 
                this.isTrs.parentAnchorFactory()
            );

            // An ending event session wakes the task, which then moves to END.
            this.fixEventTransferSession.addEndSignalable(this.isTask.asSignalable());

            this.intNextRequestExecutorStartSignal.setAsserted();
        }

        /**
         * @see RpcServerSession#completeAnchor(TraceAnchorFactory)
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (this.isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        /**
         * @see RpcServerSession#getIdentifier()
         */
        public String getIdentifier()
        {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.fixIdentifier;
            }
        }
         
        /**
         * @see RpcServerSession#eventTransferSession()
         */
        public RpcServerClientSessionImpl eventTransferSession()
        {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.fixEventTransferSession;
            }
        }
         
        /**
         * @see RpcServerSession#getEventTransferSession()
         */
        public RpcServerClientSessionImpl getEventTransferSession()
        {
            synchronized (this.isMonitor) {
                checkReleased();
                // Retained for the caller, who must release it.
                return References.retain(this.fixEventTransferSession);
            }
        }

        /**
         * @see RpcServerSession#getFunctions()
         */
        public ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> getFunctions()
        {
            synchronized (this.isMonitor) {
                checkReleased();
                return References.retain(this.extFunctions);
            }
        }

        /**
         * @see RpcServerSession#setFunctions(ReferenceCountedObjectMap)
         */
        public void setFunctions(ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> functions)
        {
            PbArguments.checkNotNull(functions, "functions");
            
            synchronized (this.isMonitor) {
                checkReleased();
                // References.copy releases the old map and retains the new one in a single step.
                this.extFunctions = References.copy(this.extFunctions, functions);
            }
        }

        /**
         * @see RpcServerSession#transferConnection(RpcServerConnection)
         */
        public void transferConnection(RpcServerConnection connection)
        {
            PbArguments.checkNotNull(connection, "connection");

            synchronized (this.isMonitor) {
                checkReleased();

                final PbOptional<RpcProtocolRequest> request = connection.getRequest();
                if (!request.isPresent()) {
                    throw new IllegalArgumentException("Connection has no request available yet.");
                }
                if (request.get() instanceof RpcProtocolEventWaitRequest) {
                    this.fixEventTransferSession.transferConnection(connection);
                } else if (request.get() instanceof RpcProtocolSeqNumRequest) {
                    final RpcProtocolSeqNumRequest seqNumRequest = (RpcProtocolSeqNumRequest)request.get();
                    // Example: with intRemoteSequenceNumber 10, sequence number 11 maps to slot 0
                    // and 310 to slot 299; 10 or 311 are out of range, are only traced and are
                    // dropped.
                    int index = seqNumRequest.getSequenceNumber() - this.intRemoteSequenceNumber - 1;
                    if ((index < 0) || (index >= this.extConnectionQueue.length)) {
                        this.isTrs.setNotable();
                        this.isTrs.appendFmt(getClass(), "transferConnection", "Invalid sequence number received (Current: %d, Received: %d)", intRemoteSequenceNumber, seqNumRequest.getSequenceNumber());
                    } else if (this.extConnectionQueue[index] != null) {
                        this.isTrs.setNotable();
                        this.isTrs.appendFmt(getClass(), "transferConnection", "Sequence number already received: %d", seqNumRequest.getSequenceNumber());
                    } else {
                        // The queue keeps its own reference, released once the task handles the
                        // connection or in the end state.
                        this.extConnectionQueue[index] = References.retain(connection);
                        // Only slot 0 lets the task make progress, so later slots wait until the
                        // gap before them is filled.
                        if (index == 0)
                            this.isTask.schedule();
                    }
                } else {
                    // Any other request type is only traced; the connection is not queued.
                    this.isTrs.setNotable();
                    this.isTrs.appendFmt(getClass(), "transferConnection", "Invalid request packet received: %s", request.get().getClass().getName());
                }
            }
        }

        /**
         * @see RpcServerSession#sendEvent(RpcEventName, Store)
         */
        public void sendEvent(RpcEventName name, PbStore payload)
        {
            synchronized (this.isMonitor) {
                checkReleased();
                this.fixEventTransferSession.send(name, payload);
            }
        }

        /**
         * @see RpcServerSession#isEnd()
         */
        public boolean isEnd()
        {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.extEndSignal.isAsserted();
            }
        }

        /**
         * @see RpcServerSession#addEndSignalable(Signalable)
         */
        public void addEndSignalable(Signalable signalable)
        {
            synchronized (this.isMonitor) {
                checkReleased();
                this.extEndSignal.addSignalable(signalable);
            }
        }

        /**
         * @see RpcServerSession#removeEndSignalable(Signalable)
         */
        public void removeEndSignalable(Signalable signalable)
        {
            synchronized (this.isMonitor) {
                checkReleased();
                this.extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * Initiates the halt of the session task.
         */
        public void halt()
        {
            synchronized (this.isMonitor) {
                checkReleased();
                // Halt may be requested only once.
                PbAsserts.assertFalse(this.extHalt, "extHalt");
                this.extHalt = true;
                this.isTrs.append(getClass(), "halt", "Initiate Halt...");
                this.isTask.schedule();
            }
        }

        @Override
        protected void onRelease()
        {
            synchronized (this.isMonitor) {
                this.fixEventTransferSession.removeEndSignalable(this.isTask.asSignalable());
                References.cleanup(this.fixEventTransferSession);
                References.cleanup(this.extFunctions);
                References.cleanup(this.isTrs);
            }
        }

        private void start()
        {
            // The closure keeps this instance linked to the task while it is scheduled.
            isTask.setClosure(this);
            isTask.schedule();
        }

        private static enum State
        {
            EXECUTING,
            END;
        }

        private final class TaskFunc implements Task.TaskFunction
        {
            public TaskFunc()
            {
                // Do nothing
            }

            public void run(Task task)
            {
                synchronized (Imp.this.isMonitor) {
                    Imp.this.checkReleased();

                    // A halt request or an ended event session forces END before any queued
                    // request is handled.
                    if (Imp.this.extHalt) {
                        Imp.this.intState = State.END;
                    } else if (Imp.this.fixEventTransferSession.isEnd()) {
                        // DEBUG
                        Imp.this.isTrs.appendFmt(getClass(), "run", "Event queue is ended.", false);
                        Imp.this.intState = State.END;
                    }

                    State oldState;

                    // Runs again after a state change so that an END reached during EXECUTING gets
                    // its cleanup in the same run.
                    do {
                        oldState = Imp.this.intState;

                        switch (Imp.this.intState) {
                            case EXECUTING :
                                stateExecuting();
                                break;

                            case END :
                                stateEnd();
                                break;

                            default :
                                throw new UnimplementedEnumError(Imp.this.intState);
                        }
                    } while (oldState != Imp.this.intState);
                }
            }

            private void stateExecuting()
            {
                int i;

                for (i = 0; i < Imp.this.extConnectionQueue.length; i++) {
                    final RpcServerConnection connection = Imp.this.extConnectionQueue[i];
                    if (connection == null) {
                        // Stops at the first gap; later slots must wait for the missing sequence
                        // number.
                        break;
                    }
                    try {
                        if (!handleConnection(connection)) {
                            Imp.this.intState = State.END;
                            // On a stop or invalid packet the queue is not shifted; stateEnd
                            // releases the rest, and the handled connection is released here in
                            // finally.
                            return;
                        }
                    } finally {
                        // Releases the queue's reference, whether handling succeeds or throws.
                        Imp.this.extConnectionQueue[i] = null;
                        References.cleanup(connection);
                    }
                }

                // Example: if slots 0 to 2 were handled, the expected number moves forward by 3
                // and slot 3 becomes slot 0.
                Imp.this.intRemoteSequenceNumber += i;
                System.arraycopy(Imp.this.extConnectionQueue, i, Imp.this.extConnectionQueue, 0,
                    Imp.this.extConnectionQueue.length - i);
                // Clears the freed tail so that no stale references are left behind.
                Arrays.fill(Imp.this.extConnectionQueue, Imp.this.extConnectionQueue.length - i, Imp.this.extConnectionQueue.length, null);

                final Iterator<RpcRequestExecutor> executorIt = Imp.this.intRequestExecutors.iterator();
                while (executorIt.hasNext()) {
                    final RpcRequestExecutor executor = executorIt.next();
                    // Only finished executors are removed; running ones stay until their end
                    // signal wakes the task again.
                    if (!executor.isEnd())
                        continue;
                    executorIt.remove();
                    References.cleanup(executor);
                }
            }

            private void stateEnd()
            {
                Imp.this.fixEventTransferSession.cancel();

                // Releases every buffered connection, including ones behind a gap.
                for (int i = 0; i < Imp.this.extConnectionQueue.length; i++) {
                    if (Imp.this.extConnectionQueue[i] == null)
                        continue;
                    References.cleanup(Imp.this.extConnectionQueue[i]);
                }

                for (RpcRequestExecutor executor : Imp.this.intRequestExecutors) {
                    // Unhooks the task first so executors ending later do not schedule a halted
                    // task.
                    executor.removeEndSignalable(Imp.this.isTask.asSignalable());
                    References.cleanup(executor);
                }
                Imp.this.intRequestExecutors.clear();

                // Asserted only here, so isEnd is true only once this cleanup has finished.
                Imp.this.extEndSignal.setAsserted();
                Imp.this.isTask.halt();

                // DEBUG
                Imp.this.isTrs.append(getClass(), "stateEnd", "Task halt.");
            }

            /**
             * 
             * @return {@code true} if the session can process further requests, {@code false}
             *         otherwise.
             */
            private boolean handleConnection(RpcServerConnection connection)
            {
                PbArguments.checkNotNull(connection, "connection");

                {
                    final PbOptional<RpcProtocolRequest> request = connection.getRequest();
                    // Only connections that already had a request are queued, so the request is
                    // always present here.
                    PbAsserts.assertPresent(request, "request");

                    if (request.get() instanceof RpcProtocolFunctionRequest) {
                        final RpcProtocolFunctionRequest functionRequest = (RpcProtocolFunctionRequest)request.get();

                        final PbOptional<RpcFuctionRecord> record = Imp.this.extFunctions.get(functionRequest.getFunction());

                        try {
                            if (!record.isPresent()) {
                                Imp.this.isTrs.setNotable();
                                Imp.this.isTrs.append(this.getClass(), "handleConnection", "Unsupported Request: " + functionRequest.getFunction());
                                // An unknown function is answered at once and the session keeps
                                // going.
                                connection.setResponse(RpcProtocolUnsupportedRequestResponse.newInstance());
                            } else {
                                final RpcRequestExecutor executor = RpcRequestExecutor.newInstance(
                                    connection,
                                    functionRequest.getFunction(),
                                    record.get().handler(),
                                    functionRequest.getPayload(),
                                    record.get().getTimeoutMsec().orDefault(Imp.this.fixOptions.getRequestHandlerTimeout()),
                                    Imp.this.fixIdentifier,
                                    Imp.this.fixEventTransferSession,
                                    Imp.this.intNextRequestExecutorStartSignal
                                );

                                // A new signal for the next executor, asserted by this executor
                                // once it has executed, so the requests start in sequence order.
                                Imp.this.intNextRequestExecutorStartSignal = Signal.newInstance();

                                executor.addExecutedSignalable(Imp.this.intNextRequestExecutorStartSignal.asSignalable());
                                executor.addEndSignalable(Imp.this.isTask.asSignalable());
                                Imp.this.intRequestExecutors.add(executor);
                            }
                        } finally {
                            // Releases the record returned by the map lookup, whether or not it
                            // was found.
                            References.cleanup(record);
                        }

                        return true;
                    } else if (request.get() instanceof RpcProtocolStopRequest) {
                        // DEBUG
                        Imp.this.isTrs.append(this.getClass(), "handleConnection", "Stop request packet received.");
                        // A stop request ends the session; this connection gets no response here.
                        return false;
                    } else {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendFmt(getClass(), "handleConnection", "Invalid request packet received: %s", request.get().getClass().getName());
                        return false;
                    }
                }
            }
        }
    }
}
