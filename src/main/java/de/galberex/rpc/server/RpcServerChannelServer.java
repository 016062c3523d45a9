/*
 * Runs the server side of multiplexed RPC channels. Requests from one request queue are sorted by
 * function into session start, in-session request and session stop, and each channel session is
 * kept in a map under the caller's client identifier plus the channel identifier from the payload.
 * The public class guards a private implementation and halts it on release, while the
 * implementation registers its task on the queue and drains the queue under its own monitor on
 * each run. Sessions come from a factory; they get a request wrapper carrying the inner function
 * and payload, and an event session that packs events into channel event data under one fixed
 * event name.
 */
package de.galberex.rpc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcChannelEventData;
import de.galberex.rpc.RpcChannelRequestRequestData;
import de.galberex.rpc.RpcChannelStartRequestData;
import de.galberex.rpc.RpcChannelStopRequestData;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcModule;
import de.galberex.task.Task;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerSession;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;

import java.util.Iterator;

/**
 * A RPC server side channel server implementation.
 */
public final class RpcServerChannelServer extends BaseReferenceCountedObject {
    /**
     * Sort shared by all instances and passed to the base class at construction.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, RpcServerChannelServer.class);
    
    /**
     * All work is delegated to this object, which is created in the constructor and cleaned up
     * only in onRelease, after halting has been requested.
     */
    private final Imp imp;
    
    /**
     * Creation already starts processing: the implementation registers its task on the request
     * queue before this returns, so requests may be handled before completeAnchor is called.
     */
    public static RpcServerChannelServer newInstance(TraceStream trs,
                                                     RpcRequestQueue rpcRequestQueue,
                                                     RpcFunction startFunction,
                                                     RpcFunction requestFunction,
                                                     RpcFunction stopFunction,
                                                     RpcEventName eventName,
                                                     RpcServerChannelSessionFactory sessionFactory) {
        return new RpcServerChannelServer(trs, rpcRequestQueue, startFunction, requestFunction, stopFunction, eventName, sessionFactory);
    }
    
    private RpcServerChannelServer(TraceStream trs,
                                   RpcRequestQueue rpcRequestQueue,
                                   RpcFunction startFunction,
                                   RpcFunction requestFunction,
                                   RpcFunction stopFunction,
                                   RpcEventName eventName,
                                   RpcServerChannelSessionFactory sessionFactory) {
        super(SORT);
        // The seven arguments are checked for null inside the implementation's constructor, not
        // here.
        imp = Imp.newInstance(trs, rpcRequestQueue, startFunction, requestFunction, stopFunction, eventName, sessionFactory);
    }
    
    /**
     * Completes the anchor of the trace stream provided at construction using the given anchor factory.
     * 
     * @param anchorFactory
     *            Trace anchor factory, non {@code null}.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Each public method locks this wrapper's monitor and runs checkReleased before
        // forwarding, so in these methods the wrapper's lock is always taken before the
        // implementation's.
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }
    
    /**
     * @return
     * <code>true</code>
     *              if an end / completed state is reached,
     * <br>
     * <code>false</code>
     *              otherwise.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            // The implementation reports its end signal, which is asserted only in its end state,
            // and that state is entered only after halt has been requested.
            return imp.isEnd();
        }
    }
    
    /**
     * Adds a signalable that is signaled on entry of end state.
     * 
     * @param signalable
     *                   Signalable, non {@code null}.
     */
    public void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Use this to learn when halting has finished, since onRelease only requests the halt
            // and returns.
            imp.addEndSignalable(signalable);
        }
    }
    
    /**
     * Removes the signalable from the end signal.
     * 
     * @param signalable
     *                   Signalable, non {@code null}.
     */
    public void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeEndSignalable(signalable);
        }
    }
    
    /**
     * Requests halting of the asynchronous activity and releases the implementation.
     */
    @Override
    protected void onRelease() {
        // Halt must come before cleanup: it sets the halt flag and schedules the task, whose next
        // run clears the sessions and asserts the end signal. halt asserts it was not called
        // before, and this is its only caller in the shown code.
        imp.halt();
        References.cleanup(imp);
    }
    
    /**
     * Mutable state (current state, session map, halt flag, end signal) is touched only while
     * holding this object's monitor, from the public methods or from the task function.
     */
    private static final class Imp extends BaseReferenceCountedObject {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, Imp.class);
        
        /** Interface variable: tracing. */
        private final TraceStream isTrs;
        /** Interface variable: task. */
        private final Task isTask = Task.newInstance(new TaskFunc());
        /** Fix: request queue. */
        private final RpcRequestQueue fixRequestQueue;
        /** Fix: request function, start. */
        private final RpcFunction fixStartFunction;
        /** Fix: request function, other. */
        private final RpcFunction fixRequestFunction;
        /** Fix: request function, stop. */
        private final RpcFunction fixStopFunction;
        /** Fix: Event name. */
        private final RpcEventName fixEventName;
        /** Fix: Session factory. */
        private final RpcServerChannelSessionFactory fixSessionFactory;
        
        /** State. */
        private State intState = State.RUNNING;
        
        /** Map: sessions. */
        private final ReferenceCountedObjectMap.Builder<SessionKey, SessionRecord> intSessionRecords = ReferenceCountedObjectMap.Builder.newInstance();
        
        /** External state: end signal. */
        private final Signal extEndSignal = Signal.newInstance();
        
        /** External variable: Halt flag. */
        private boolean extHalt;
        
        /**
         * Construction and start are split so the task closure and the queue registration happen
         * only after the constructor has set every field.
         */
        public static Imp newInstance(TraceStream trs,
                                      RpcRequestQueue rpcRequestQueue,
                                      RpcFunction startFunction,
                                      RpcFunction requestFunction,
                                      RpcFunction stopFunction,
                                      RpcEventName eventName,
                                      RpcServerChannelSessionFactory sessionFactory) {
            // Create the instance...
            final Imp instance = new Imp(trs, rpcRequestQueue, startFunction, requestFunction, stopFunction, eventName, sessionFactory);
            // Initialize the instance...
            instance.start();
            return instance;
        }
        
        private Imp(TraceStream trs,
                    RpcRequestQueue rpcRequestQueue,
                    RpcFunction startFunction,
                    RpcFunction requestFunction,
                    RpcFunction stopFunction,
                    RpcEventName eventName,
                    RpcServerChannelSessionFactory sessionFactory) {
            super(SORT);
            // All seven arguments are required. Only the trace stream and the request queue are
            // retained, and onRelease cleans them up; the functions, event name and factory are
            // stored as given.
            PbArguments.checkNotNull(trs, "trs");
            PbArguments.checkNotNull(rpcRequestQueue, "rpcRequestQueue");
            PbArguments.checkNotNull(startFunction, "startFunction");
            PbArguments.checkNotNull(requestFunction, "requestFunction");
            PbArguments.checkNotNull(stopFunction, "stopFunction");
            PbArguments.checkNotNull(eventName, "eventName");
            PbArguments.checkNotNull(sessionFactory, "sessionFactory");
            //
            // Set variables...
            this.isTrs = References.retain(trs);
            this.fixRequestQueue = References.retain(rpcRequestQueue);
            this.fixStartFunction = startFunction;
            this.fixRequestFunction = requestFunction;
            this.fixStopFunction = stopFunction;
            this.fixEventName = eventName;
            this.fixSessionFactory = sessionFactory;
        }
        
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            // The argument is checked before the lock is taken. The anchor completed here belongs
            // to this server's trace stream, under which each request's anchor is later completed
            // as a child in stateRunning.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }
        
        /**
         * @return
         * <code>true</code>
         *              if an end / completed state is reached,
         * <br>
         * <code>false</code>
         *              otherwise.
         */
        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                // Only stateEnd asserts this signal, so the result stays false until a halt has
                // been requested and the task has run once after it.
                return extEndSignal.isAsserted();
            }
        }
        
        /**
         * Adds a signalable that is signaled on entry of end state.
         * 
         * @param signalable
         *                   Signalable, non {@code null}.
         */
        public void addEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                // Signalables added here fire when stateEnd asserts the end signal.
                extEndSignal.addSignalable(signalable);
            }
        }
        
        /**
         * Removes the signalable from the end signal.
         * 
         * @param signalable
         *                   Signalable, non {@code null}.
         */
        public void removeEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }
        
        /**
         * Requests halting of the asynchronous activity of this instance.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                // Calling halt twice fails this assertion.
                PbAsserts.assertFalse(extHalt, "extHalt");
                extHalt = true;
                isTrs.append(getClass(), "halt", "Initiate Halt...");
                // The flag alone changes nothing: scheduling the task makes run see it and switch
                // to the end state even when the request queue has nothing new.
                isTask.schedule();
            }
        }
        
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                // Releases only what this object retained: the queue, the session map with its
                // records, and the trace stream.
                References.cleanup(fixRequestQueue);
                References.cleanup(intSessionRecords);
                References.cleanup(isTrs);
            }
        }
        
        private void start() {
            // The closure is set before registration, so it is in place before any alert from the
            // queue can schedule the task.
            isTask.setClosure(this);
            // The task is alerted when the queue can be polled; stateRunning adds the same
            // alertable again after every drain, so the task keeps being woken for later requests.
            fixRequestQueue.addCanPollAlertable(isTask.asAlertable());
        }
        
        /**
         * Body of the task. Each run executes the state machine under the implementation's
         * monitor, so request handling never overlaps with the public methods or with halt.
         */
        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                synchronized (isMonitor) {
                    checkReleased();
                    // A pending halt overrides the current state, so once halt has been requested
                    // and the task runs, no more requests are drained.
                    if (extHalt) {
                        intState = State.END;
                    }
                    State oldState;
                    // Handlers repeat until one leaves the state unchanged. RUNNING drains the
                    // queue and stays RUNNING, so the loop ends after one pass; END also keeps its
                    // state, so stateEnd runs once per call of run.
                    do {
                        oldState = intState;
                        switch (intState) {
                            case RUNNING:
                                stateRunning();
                                break;
                            case END:
                                stateEnd();
                                break;
                            default:
                                // A state without a case here is a programming error and fails at
                                // once.
                                throw new UnimplementedEnumError(intState);
                        }
                    } while (oldState != intState);
                }
            }
            
            private void stateRunning() {
                // Cleanup session map...
                {
                    // Ended sessions are dropped first. Each session's end signal is tied to this
                    // task in processStart, so a session that ends between runs is removed on the
                    // next run. Removing through the iterator is what makes removal during
                    // iteration possible.
                    final Iterator<SessionRecord> sessionRecordIt = intSessionRecords.values().iterator();
                    while (sessionRecordIt.hasNext()) {
                        final SessionRecord sessionRecord = sessionRecordIt.next();
                        if (sessionRecord.session().isEnd()) {
                            sessionRecordIt.remove();
                        }
                    }
                }
                // Process all queued requests...
                while (true) {
                    // The loop drains until poll returns empty. The finally cleans up each polled
                    // result, whichever branch handled it, including the empty result that ends
                    // the loop.
                    final PbOptional<RpcRequest> request = fixRequestQueue.poll();
                    try {
                        if (!request.isPresent()) {
                            break;
                        }
                        // Ties the request's trace anchor to a child of this server's trace stream
                        // before any handler writes to the request's stream.
                        request.get().completeAnchor(isTrs.childAnchorFactory());
                        // Functions are matched with equals against the three configured functions
                        // in the order start, request, stop, so if two of them were equal, the
                        // earlier branch would take the request.
                        if (request.get().getFunction().equals(fixStartFunction)) {
                            processStart(request.get());
                        } else if (request.get().getFunction().equals(fixRequestFunction)) {
                            processRequest(request.get());
                        } else if (request.get().getFunction().equals(fixStopFunction)) {
                            processStop(request.get());
                        } else {
                            // Any other function is traced as notable and answered with an
                            // internal server error, so the caller still gets a completion.
                            isTrs.setNotable();
                            isTrs.appendFmt(getClass(), "stateRunning", "Unexpected request: %s", request.get().getFunction());
                            request.get().completeWithInternalServerError();
                        }
                    } finally {
                        References.cleanup(request);
                    }
                }
                // Registering again after the queue is empty keeps the task woken for requests
                // that arrive later.
                fixRequestQueue.addCanPollAlertable(isTask.asAlertable());
            }
            
            private void stateEnd() {
                // Release all channel sessions...
                intSessionRecords.clear();
                // Signal end...
                extEndSignal.setAsserted();
                // Stop processing...
                isTask.halt();
            }
            
            private void processStart(RpcRequest request) {
                // Get start request data as protobuffer object...
                final RpcChannelStartRequestData startRequestData;
                try {
                    // The start payload decodes into start data that carries the channel
                    // identifier and an inner payload. A decoding failure is traced on the
                    // request's own stream and answered with bad request.
                    startRequestData = RpcChannelStartRequestData.restore(request.getPayload());
                } catch (PbRestorationException e) {
                    request.traceStream().setNotable();
                    request.traceStream().appendBuffer(getClass(), "processStart", "Invalid request.", e, false);
                    request.completeWithBadRequest();
                    return;
                }
                // Construct session key...
                final SessionKey sessionKey = new SessionKey(request.getClientIdentifier(), startRequestData.getIdentifier());
                // Session identifier must be unique...
                if (intSessionRecords.containsKey(sessionKey)) {
                    request.traceStream().setNotable();
                    request.traceStream().appendFmt(getClass(), "processStart", "Session identifier already in use. Identifier: %s", startRequestData.getIdentifier());
                    request.completeWithBadRequest();
                    return;
                }
                // Construct event transfer implementation for delivered event from the server side channel to
                // this server's client side channel...
                final ServerClientSessionImpl eventTransferSession = new ServerClientSessionImpl(startRequestData.getIdentifier(), fixEventName, request.eventTransferSession());
                try {
                    // Create request object and start the session...
                    final RequestImpl requestImpl = new RequestImpl(request, eventTransferSession, request.getFunction(), startRequestData.getPayload());
                    try {
                        final PbOptional<? extends RpcServerChannelSession> session = fixSessionFactory.startSession(requestImpl);
                        try {
                            // An empty result means the factory started no session. Nothing is put
                            // in the map, and this method does not complete the request in that
                            // case.
                            if (!session.isPresent()) {
                                // No session started...
                                return;
                            }
                            // Put into session map...
                            final SessionRecord sessionRecord = new SessionRecord(session.get(), eventTransferSession);
                            try {
                                isTrs.appendFmt(getClass(), "processStart", "New channel session started. Identifier: %s", startRequestData.getIdentifier());
                                // Ties the task to the session's end signal, so the end of a
                                // session leads to a run in which stateRunning removes its record.
                                sessionRecord.session().addEndSignalable(isTask.asSignalable());
                                intSessionRecords.put(sessionKey, sessionRecord);
                            } finally {
                                // Each finally releases only the reference created in its own
                                // scope, on every exit path, including the early return for an
                                // empty session.
                                References.cleanup(sessionRecord);
                            }
                        } finally {
                            References.cleanup(session);
                        }
                    } finally {
                        References.cleanup(requestImpl);
                    }
                } finally {
                    References.cleanup(eventTransferSession);
                }
            }
            
            private void processRequest(RpcRequest request) {
                final RpcChannelRequestRequestData requestData;
                try {
                    // Request payloads carry the channel identifier, an inner function and an
                    // inner payload; a decoding failure is answered with bad request, as in
                    // processStart.
                    requestData = RpcChannelRequestRequestData.restore(request.getPayload());
                } catch (PbRestorationException e) {
                    request.traceStream().setNotable();
                    request.traceStream().appendBuffer(getClass(), "processRequest", "Invalid request payload.", e, false);
                    request.completeWithBadRequest();
                    return;
                }
                // Same key construction as in processStart, so a request only reaches sessions
                // that the same client started.
                final SessionKey sessionKey = new SessionKey(request.getClientIdentifier(), requestData.getIdentifier());
                // A missing key covers sessions removed in stateRunning because they ended, and
                // sessions already removed by a stop.
                final PbOptional<SessionRecord> sessionRecord = intSessionRecords.get(sessionKey);
                try {
                    // Session must exist: otherwise a complete with end is immediately sent to the client side...
                    if (!sessionRecord.isPresent()) {
                        request.traceStream().appendFmt(getClass(), "processRequest", "Request attempt for a session that no longer exists, received and ignored: %s", requestData.getIdentifier());
                        request.completeWithChannelSessionEnd();
                        return;
                    }
                    // Trace...
                    isTrs.appendFmt(getClass(), "processRequest", "Channel session request received. Identifier: %s", requestData.getIdentifier());
                    // Create request object and execute...
                    final RequestImpl requestImpl = new RequestImpl(request, sessionRecord.get().eventTransferSession(), requestData.getFunction(), requestData.getPayload());
                    try {
                        // handleRequest runs while this implementation's monitor is held, so a
                        // slow session handler delays every other channel of this server.
                        sessionRecord.get().session().handleRequest(requestImpl);
                    } finally {
                        References.cleanup(requestImpl);
                    }
                } finally {
                    References.cleanup(sessionRecord);
                }
            }
            
            private void processStop(RpcRequest request) {
                final RpcChannelStopRequestData requestData;
                try {
                    // Stop payloads carry the channel identifier; a decoding failure is answered
                    // with bad request.
                    requestData = RpcChannelStopRequestData.restore(request.getPayload());
                } catch (PbRestorationException e) {
                    request.traceStream().setNotable();
                    request.traceStream().appendBuffer(getClass(), "processStop", "Invalid stop request payload.", e, false);
                    request.completeWithBadRequest();
                    return;
                }
                final SessionKey sessionKey = new SessionKey(request.getClientIdentifier(), requestData.getIdentifier());
                // The record is removed and returned in one step, so a repeated stop for the same
                // key finds nothing and gets channel session end.
                final PbOptional<SessionRecord> sessionRecord = intSessionRecords.removeAndGet(sessionKey);
                try {
                    // Session must exist: otherwise a complete with end is immediately sent to the client side...
                    if (!sessionRecord.isPresent()) {
                        request.traceStream().appendFmt(getClass(), "processStop", "Stop attempt for a session that no longer exists, received and ignored: %s", requestData.getIdentifier());
                        request.completeWithChannelSessionEnd();
                        return;
                    }
                    // Trace...
                    isTrs.appendFmt(getClass(), "processStop", "Channel session stop received. Identifier: %s", requestData.getIdentifier());
                } finally {
                    // Cleaning up the removed record releases its references to the session and
                    // the wrapping event session.
                    References.cleanup(sessionRecord);
                }
                // We are done: Reply...
                request.complete();
            }
        }
        
        /**
         * RUNNING is the initial state. END is entered only when run sees the halt flag, and it is
         * never left.
         */
        private static enum State {
            /** Running. */
            RUNNING,
            /** End. */
            END;
        }
        
        /**
         * Map key for a channel session. Both parts must be non-null, so equals and hashCode can
         * call them directly.
         */
        private static final class SessionKey {
            private final String clientIdentifier;
            private final String channelServerClientIdentifier;
            
            public SessionKey(String clientIdentifier, String channelServerClientIdentifier) {
                PbArguments.checkNotNull(clientIdentifier, "clientIdentifier");
                PbArguments.checkNotNull(channelServerClientIdentifier, "channelServerClientIdentifier");
                this.clientIdentifier = clientIdentifier;
                this.channelServerClientIdentifier = channelServerClientIdentifier;
            }
            
            public String getClientIdentifier() {
                return clientIdentifier;
            }
            
            public String getChannelServerClientIdentifier() {
                return channelServerClientIdentifier;
            }
            
            @Override
            public int hashCode() {
                // Standard 31-based combination: for string hash codes 2 and 5, the result is
                // 31*1+2=33, then 31*33+5=1028. Larger values wrap around in int arithmetic.
                final int prime = 31;
                int result = 1;
                result = prime * result + clientIdentifier.hashCode();
                result = prime * result + channelServerClientIdentifier.hashCode();
                return result;
            }
            
            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                // instanceof also rejects null, so equals(null) returns false.
                if (!(obj instanceof SessionKey)) {
                    return false;
                }
                final SessionKey other = (SessionKey) obj;
                // Two keys are equal only when both identifiers match, which keeps equals
                // consistent with hashCode over the same two fields.
                if (!clientIdentifier.equals(other.clientIdentifier)) {
                    return false;
                }
                if (!channelServerClientIdentifier.equals(other.channelServerClientIdentifier)) {
                    return false;
                }
                return true;
            }
        }
        
        /**
         * Pairs one channel session with the event session wrapper created for it at start. Both
         * are retained here and released in onRelease.
         */
        private static final class SessionRecord extends BaseReferenceCountedObject {
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, SessionRecord.class);
            
            private final RpcServerChannelSession fixSession;
            private final RpcServerClientSession fixEventTransferSession;
            
            public SessionRecord(RpcServerChannelSession session, RpcServerClientSession eventTransferSession) {
                super(SORT);
                PbArguments.checkNotNull(session, "session");
                PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
                this.fixSession = References.retain(session);
                this.fixEventTransferSession = References.retain(eventTransferSession);
            }
            
            /** Returns the session without retaining it. */
            public RpcServerChannelSession session() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixSession;
                }
            }
            
            /**
             * Retaining variant: the caller owns the returned reference and has to clean it up,
             * unlike session().
             */
            public RpcServerChannelSession getSession() {
                synchronized (isMonitor) {
                    checkReleased();
                    return References.retain(fixSession);
                }
            }
            
            /** Returns the event transfer session without retaining it. */
            public RpcServerClientSession eventTransferSession() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixEventTransferSession;
                }
            }
            
            /**
             * Retaining variant of eventTransferSession(); the caller owns the returned reference.
             */
            public RpcServerClientSession getEventTransferSession() {
                synchronized (isMonitor) {
                    checkReleased();
                    return References.retain(fixEventTransferSession);
                }
            }
            
            @Override
            protected void onRelease() {
                // Releases the two references taken in the constructor.
                References.cleanup(fixSession);
                References.cleanup(fixEventTransferSession);
            }
        }
        
        /**
         * Request seen by channel sessions. Every call is forwarded to the outer request, except
         * that the function, payload and event transfer session are replaced by the ones given at
         * construction.
         */
        private static final class RequestImpl extends BaseReferenceCountedObject implements RpcRequest {
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, RequestImpl.class);
            
            /** Fix: delegate. */
            private final RpcRequest fixDelegate;
            /** Fix: Delegating event transfer session. */
            private final RpcServerClientSession fixDelegatingEventTransferSession;
            /** Fix: Function. */
            private final RpcFunction fixFunction;
            /** Fix: Payload. */
            private final PbStore fixPayload;
            
            public RequestImpl(RpcRequest delegate,
                               RpcServerClientSession delegatingEventTransferSession,
                               RpcFunction function,
                               PbStore payload) {
                super(SORT);
                PbArguments.checkNotNull(delegate, "delegate");
                PbArguments.checkNotNull(delegatingEventTransferSession, "delegatingEventTransferSession");
                PbArguments.checkNotNull(function, "function");
                PbArguments.checkNotNull(payload, "payload");
                // The delegate and the event session are retained and released in onRelease. The
                // function and payload are kept as given, without retaining.
                this.fixDelegate = References.retain(delegate);
                this.fixDelegatingEventTransferSession = References.retain(delegatingEventTransferSession);
                this.fixFunction = function;
                this.fixPayload = payload;
            }
            
            @Override
            public String getClientIdentifier() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getClientIdentifier();
                }
            }
            
            @Override
            public void completeAnchor(TraceAnchorFactory anchorFactory) {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.completeAnchor(anchorFactory);
                }
            }
            
            @Override
            public TraceStream traceStream() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.traceStream();
                }
            }
            
            @Override
            public RpcFunction getFunction() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixFunction;
                }
            }
            
            @Override
            public PbStore getPayload() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixPayload;
                }
            }
            
            @Override
            public RpcServerClientSession getEventTransferSession() {
                synchronized (isMonitor) {
                    checkReleased();
                    return References.retain(fixDelegatingEventTransferSession);
                }
            }
            
            /** Returns the event transfer session without retaining it. */
            @Override
            public RpcServerClientSession eventTransferSession() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegatingEventTransferSession;
                }
            }
            
            @Override
            public void complete() {
                // Completes with an empty result store through the locked overload.
                complete(PbStore.getEmptyInstance());
            }
            
            @Override
            public void complete(PbStore result) {
                synchronized (isMonitor) {
                    checkReleased();
                    // Every completion variant below goes straight to the outer request, so the
                    // reply reaches the original caller.
                    fixDelegate.complete(result);
                }
            }
            
            @Override
            public void completeWithError(RpcClientSessionRequestErrorException exception) {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.completeWithError(exception);
                }
            }
            
            @Override
            public void completeWithBadRequest() {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.completeWithBadRequest();
                }
            }
            
            @Override
            public void completeWithInternalServerError() {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.completeWithInternalServerError();
                }
            }
            
            @Override
            public void completeWithChannelSessionEnd() {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.completeWithChannelSessionEnd();
                }
            }
            
            @Override
            public void completeWithServiceUnavailable() {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.completeWithServiceUnavailable();
                }
            }
            
            @Override
            public void completeWithConflict() {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.completeWithConflict();
                }
            }
            
            @Override
            public void completeWithExpired() {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.completeWithExpired();
                }
            }
            
            @Override
            public boolean isCompleted() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.isCompleted();
                }
            }
            
            @Override
            public void addCompletedSignalable(Signalable signalable) {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.addCompletedSignalable(signalable);
                }
            }
            
            @Override
            public void removeCompletedSignalable(Signalable signalable) {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.removeCompletedSignalable(signalable);
                }
            }
            
            /**
             * Web session, user and connection data are passed through unchanged, so a channel
             * session sees the same caller as the outer request.
             */
            @Override
            public PbOptional<WebServerSession> session() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.session();
                }
            }
            
            @Override
            public PbOptional<WebServerSession> getSession() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getSession();
                }
            }
            
            @Override
            public WebServerSession sessionOrCreateSession() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.sessionOrCreateSession();
                }
            }
            
            @Override
            public WebServerSession getSessionOrCreateSession() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getSessionOrCreateSession();
                }
            }
            
            @Override
            public PbOptional<UsrUser> initiatingUser() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.initiatingUser();
                }
            }
            
            @Override
            public PbOptional<UsrUser> getInitiatingUser() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getInitiatingUser();
                }
            }
            
            @Override
            public PbOptional<UsrUser> getUser() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getUser();
                }
            }
            
            @Override
            public void setUser(PbOptional<UsrUser> user) {
                synchronized (isMonitor) {
                    checkReleased();
                    // Setting the user acts on the outer request directly; this wrapper keeps no
                    // user of its own.
                    fixDelegate.setUser(user);
                }
            }
            
            @Override
            public void setUser(UsrUser user) {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.setUser(user);
                }
            }
            
            @Override
            public WebServerConnectorName getConnectorName() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getConnectorName();
                }
            }
            
            @Override
            public PbOptional<String> getPermutationStrongName() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getPermutationStrongName();
                }
            }
            
            @Override
            public InAddress getLocalAddress() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getLocalAddress();
                }
            }
            
            @Override
            public TcpPort getLocalPort() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getLocalPort();
                }
            }
            
            @Override
            public InAddress getRemoteAddress() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getRemoteAddress();
                }
            }
            
            @Override
            public TcpPort getRemotePort() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getRemotePort();
                }
            }
            
            @Override
            public PbOptional<String> getHeader(String headerName) {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getHeader(headerName);
                }
            }
            
            @Override
            protected void onRelease() {
                // Releases the delegate and event session retained in the constructor.
                References.cleanup(fixDelegate);
                References.cleanup(fixDelegatingEventTransferSession);
            }
        }
        
        /**
         * Event session handed to channel sessions. It forwards everything to the outer event
         * session, but sending wraps each event in channel event data, so several channels can use
         * one event name.
         */
        private static final class ServerClientSessionImpl extends BaseReferenceCountedObject implements RpcServerClientSession {
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, ServerClientSessionImpl.class);
            
            private final String fixIdentifier;
            private final RpcEventName fixEventName;
            private final RpcServerClientSession fixDelegate;
            
            public ServerClientSessionImpl(String identifier, RpcEventName eventName, RpcServerClientSession delegate) {
                super(SORT);
                PbArguments.checkNotNull(identifier, "identifier");
                PbArguments.checkNotNull(eventName, "eventName");
                PbArguments.checkNotNull(delegate, "delegate");
                this.fixIdentifier = identifier;
                this.fixEventName = eventName;
                // Only the delegate is retained; the identifier and event name are plain values.
                this.fixDelegate = References.retain(delegate);
            }
            
            @Override
            public void completeAnchor(TraceAnchorFactory anchorFactory) {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.completeAnchor(anchorFactory);
                }                
            }
            
            @Override
            public String getClientIdentifier() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixDelegate.getClientIdentifier();
                }
            }
            
            @Override
            public PbOptional<InAddress> getLocalAddress() {
                // Note: Delegates without synchronizing on this instance...
                return fixDelegate.getLocalAddress();
            }
            
            @Override
            public void addLocalAddressUpdatedSignalable(Signalable signalable) {
                // Note: Delegates without synchronizing on this instance...
                fixDelegate.addLocalAddressUpdatedSignalable(signalable);
            }
            
            @Override
            public void removeLocalAddressUpdatedSignalable(Signalable signalable) {
                // Note: Delegates without synchronizing on this instance...
                fixDelegate.removeLocalAddressUpdatedSignalable(signalable);
            }
            
            @Override
            public PbOptional<UsrUser> getUser() {
                synchronized (isMonitor) {
                    checkReleased();
                    // User queries and user update listeners all act on the outer event session.
                    return fixDelegate.getUser();
                }
            }
            
            @Override
            public void addUserUpdatedSignalable(Signalable signalable) {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.addUserUpdatedSignalable(signalable);
                }                
            }
            
            @Override
            public void removeUserUpdatedSignalable(Signalable signalable) {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.removeUserUpdatedSignalable(signalable);
                }
            }
            
            @Override
            public void addUserUpdatedQueue(ReferenceCountedObjectConcurrentQueue<UserUpdatedEvent> queue) {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.addUserUpdatedQueue(queue);
                }                
            }
            
            @Override
            public void removeUserUpdatedQueue(ReferenceCountedObjectConcurrentQueue<UserUpdatedEvent> queue) {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.removeUserUpdatedQueue(queue);
                }
            }
            
            @Override
            public void send(RpcEventName name) {
                // The five shorter send overloads all end in the three-argument form, which fills
                // in an empty payload and an absent user as needed.
                send(name, PbStore.getEmptyInstance());
            }

            @Override
            public void send(RpcEventName name, PbStore payload) {
                send(PbOptional.empty(), name, payload);
            }

            @Override
            public void send(UsrUser user, RpcEventName name) {
                send(user, name, PbStore.getEmptyInstance());
            }

            @Override
            public void send(UsrUser user, RpcEventName name, PbStore payload) {
                send(PbOptional.of(user), name, payload);
            }

            @Override
            public void send(PbOptional<UsrUser> user, RpcEventName name) {
                send(user, name, PbStore.getEmptyInstance());
            }

            @Override
            public void send(PbOptional<UsrUser> user, RpcEventName name, PbStore payload) {
                synchronized (isMonitor) {
                    checkReleased();
                    // Build channel event...
                    final RpcChannelEventData eventData = RpcChannelEventData.Builder.newInstance(fixIdentifier, name).setPayload(payload).build();
                    // The user argument is passed through unchanged; only the name and payload are
                    // replaced.
                    fixDelegate.send(user, fixEventName, eventData.store());
                }
            }
            
            @Override
            public void setExpirationEnabled(boolean expirationEnabled) {
                synchronized (isMonitor) {
                   checkReleased();
                   // Expiration is set on the outer event session.
                   fixDelegate.setExpirationEnabled(expirationEnabled);
                }                
            }
            
            @Override
            public boolean isEnd() {
                synchronized (isMonitor) {
                   checkReleased();
                   // The end state reported is the outer event session's, not the channel
                   // session's.
                   return fixDelegate.isEnd(); 
                }                
            }

            @Override
            public void addEndSignalable(Signalable signalable) {
                synchronized (isMonitor) {
                   checkReleased();
                   fixDelegate.addEndSignalable(signalable);
                }                
            }

            @Override
            public void removeEndSignalable(Signalable signalable) {
                synchronized (isMonitor) {
                    checkReleased();
                    fixDelegate.removeEndSignalable(signalable);
                }                
            }
            
            @Override
            public void cancel() {
                synchronized (isMonitor) {
                    checkReleased();
                    // Cancel is forwarded to the outer event session itself.
                    fixDelegate.cancel();
                }                
            }
            
            
            @Override
            protected void onRelease() {
                // Only the delegate was retained, so it is the only reference released here.
                References.cleanup(fixDelegate);
            }            
        }
    }
}
