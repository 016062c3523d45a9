/*
 * Runs a client-side IPC channel over an IpcClientSession as a reference-counted object. Its
 * public calls delegate, under the object's monitor, to an inner Imp that does the work on a Task.
 * Imp drives four states: START sends a start request, ACTIVE keeps receive requests outstanding
 * and turns queued messages into send requests, STOP sends a stop request bounded by a timeout,
 * and END asserts the end signal and halts the task. send() only queues; the task creates the
 * requests through the adapters. Releasing the object requests a halt, which sends the machine to
 * STOP.
 */
package de.galberex.ipc;

import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The type parameters are the request types made by the four adapters, plus RRES, the receive
 * result type that receive() hands out.
 */
public final class IpcClientSessionChannel<STR, SPR, RR, SR, RRES> extends BaseReferenceCountedObject {

    /** Sort */

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, IpcClientSessionChannel.class);

    /** Interface */

    public interface StartRequestAdapter<STR> {

        /**
         * Builds the request that opens the channel named by channelIdentifier on the session; it
         * is called only when no start request is pending in START.
         */
        STR newStartRequest(final IpcClientSession session, final String channelIdentifier);

        /**
         * The state machine waits until this future ends; a PbException from get() counts as a
         * failed start and moves the machine to END.
         */
        PbFutureResult<PbOptional<Void>, PbException> getResult(final STR startRequest);
    }

    public interface StopRequestAdapter<SPR> {

        /**
         * Builds the request that closes the channel; it is called on the first STOP pass only,
         * together with arming the stop timeout.
         */
        SPR newStopRequest(final IpcClientSession session, final String channelIdentifier);

        /**
         * Success, a PbException, or no end within STOP_TIMEOUT all lead to END; only the error
         * signal differs.
         */
        PbFutureResult<PbOptional<Void>, PbException> getResult(final SPR stopRequest);
    }

    /**
     * RRES is the value each finished receive request yields, queued in order for receive().
     */
    public interface ReceiveRequestAdapter<RR, RRES> {

        /**
         * Called repeatedly while ACTIVE, each call adding one outstanding receive request.
         */
        RR newReceiveRequest(final IpcClientSession session, final String channelIdentifier);

        /**
         * Queried when a request is created, to register the task on its end, and again on later
         * ACTIVE passes to see whether it has finished.
         */
        PbFutureResult<RRES, PbException> getResult(final RR receiveRequest);
    }

    public interface SendRequestAdapter<SR> {

        /**
         * Builds one request per queued message; the message has already passed the maximum send
         * size check.
         */
        SR newSendRequest(
            final IpcClientSession session, final String channelIdentifier,
            final PbBuffer message
        );

        /**
         * A PbException from get() asserts the error signal and moves the machine to STOP.
         */
        PbFutureResult<PbOptional<Void>, PbException> getResult(final SR sendRequest);
    }

    /** Factory */

    public static <STR, SPR, RR, SR, RRES> IpcClientSessionChannel<STR, SPR, RR, SR, RRES> newInstance(
        final IpcClientSession session,
        final StartRequestAdapter<STR> startRequestAdapter,
        final StopRequestAdapter<SPR> stopRequestAdapter,
        final ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
        final SendRequestAdapter<SR> sendRequestAdapter,
        final PbIntPositive maxReceiveBuffer,
        final PbIntPositive minReceiveRequests,
        final PbIntUnsigned sendInterval
    ) {
        // Passes an empty anchor factory, so the trace stream is not anchored at construction;
        // completeAnchor can do it later.
        return newInstance(
            session, PbOptional.<TraceAnchorFactory>empty(),
            startRequestAdapter, stopRequestAdapter,
            receiveRequestAdapter, sendRequestAdapter,
            maxReceiveBuffer, minReceiveRequests, sendInterval
        );
    }

    public static <STR, SPR, RR, SR, RRES> IpcClientSessionChannel<STR, SPR, RR, SR, RRES> newInstance(
        final IpcClientSession session,
        final TraceAnchorFactory anchorFactory,
        final StartRequestAdapter<STR> startRequestAdapter,
        final StopRequestAdapter<SPR> stopRequestAdapter,
        final ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
        final SendRequestAdapter<SR> sendRequestAdapter,
        final PbIntPositive maxReceiveBuffer,
        final PbIntPositive minReceiveRequests,
        final PbIntUnsigned sendInterval
    ) {
        // Wraps the factory so the Imp constructor anchors its trace stream at once.
        return newInstance(
            session, PbOptional.of(anchorFactory),
            startRequestAdapter, stopRequestAdapter,
            receiveRequestAdapter, sendRequestAdapter,
            maxReceiveBuffer, minReceiveRequests, sendInterval
        );
    }

    public static <STR, SPR, RR, SR, RRES> IpcClientSessionChannel<STR, SPR, RR, SR, RRES> newInstance(
        final IpcClientSession session,
        final PbOptional<TraceAnchorFactory> anchorFactory,
        final StartRequestAdapter<STR> startRequestAdapter,
        final StopRequestAdapter<SPR> stopRequestAdapter,
        final ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
        final SendRequestAdapter<SR> sendRequestAdapter,
        final PbIntPositive maxReceiveBuffer,
        final PbIntPositive minReceiveRequests,
        final PbIntUnsigned sendInterval
    ) {
        // Imp is created and started here, so the task is already scheduled to issue the start
        // request when this returns.
        return new IpcClientSessionChannel<STR, SPR, RR, SR, RRES>(
            session, anchorFactory, startRequestAdapter, stopRequestAdapter,
            receiveRequestAdapter, sendRequestAdapter,
            maxReceiveBuffer, minReceiveRequests, sendInterval
        );
    }

    private IpcClientSessionChannel(
        final IpcClientSession session,
        final PbOptional<TraceAnchorFactory> anchorFactory,
        final StartRequestAdapter<STR> startRequestAdapter,
        final StopRequestAdapter<SPR> stopRequestAdapter,
        final ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
        final SendRequestAdapter<SR> sendRequestAdapter,
        final PbIntPositive maxReceiveBuffer,
        final PbIntPositive minReceiveRequests,
        final PbIntUnsigned sendInterval
    ) {
        super(SORT);

        // Imp's constructor checks every argument for null before it retains the session.
        this.imp =
            Imp.newInstance(
                session, anchorFactory,
                startRequestAdapter, stopRequestAdapter,
                receiveRequestAdapter, sendRequestAdapter,
                maxReceiveBuffer, minReceiveRequests, sendInterval
            );
    }

    /** Public */

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // Each public method takes this wrapper's monitor and runs checkReleased before delegating
        // to Imp.
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<RRES> receive() {
        synchronized (this.isMonitor) {
            checkReleased();

            // Non-blocking; gives an empty result when no received data is queued.
            return this.imp.receive();
        }
    }

    public void addReceiveAlertable(final Alertable alertable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.addReceiveAlertable(alertable);
        }
    }

    public void removeReceiveAlertable(final Alertable alertable) {
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.removeReceiveAlertable(alertable);
        }
    }

    public PbIntUnsigned getMaxSendMessageSize() {
        synchronized (this.isMonitor) {
            checkReleased();

            return this.imp.getMaxSendMessageSize();
        }
    }

    public void send(final PbBuffer message) {
        synchronized (this.isMonitor) {
            checkReleased();

            // Only queues the message; the send request is created later on Imp's task.
            this.imp.send(message);
        }
    }

    public boolean isEnd() {
        synchronized (this.isMonitor) {
            checkReleased();

            // Turns true once the state machine reaches END, whether after a stop, a failure or a
            // session end.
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

    /** PbRcBaseObject */

    @Override
    protected void onRelease() {
        // Halt must come before the cleanup, because halt runs checkReleased on Imp and schedules
        // the task that runs the STOP sequence.
        this.imp.halt();

        // Drops this wrapper's reference to Imp; the stop sequence itself runs on Imp's task.
        References.cleanup(this.imp);
    }

    /** Imp */

    private static final class Imp<STR, SPR, RR, SR, RRES> extends BaseReferenceCountedObject {

        /** Constants */

        private static final int FRAME_OVERHEAD = 100;

        /**
         * Milliseconds that STOP waits for the stop result before it asserts the error signal and
         * ends: 3000.
         */
        private static final int STOP_TIMEOUT = 3 * 1000;

        /** Sort */

        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, Imp.class);

        /** Factory */

        public static <STR, SPR, RR, SR, RRES> Imp<STR, SPR, RR, SR, RRES> newInstance(
            final IpcClientSession session,
            final PbOptional<TraceAnchorFactory> anchorFactory,
            final StartRequestAdapter<STR> startRequestAdapter,
            final StopRequestAdapter<SPR> stopRequestAdapter,
            final ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
            final SendRequestAdapter<SR> sendRequestAdapter,
            final PbIntPositive maxReceiveBuffer,
            final PbIntPositive minReceiveRequests,
            final PbIntUnsigned sendInterval
        ) {
            final Imp<STR, SPR, RR, SR, RRES> instance =
                new Imp<STR, SPR, RR, SR, RRES>(
                    session, anchorFactory,
                    startRequestAdapter, stopRequestAdapter,
                    receiveRequestAdapter, sendRequestAdapter,
                    maxReceiveBuffer, minReceiveRequests, sendInterval
                );

            // The task is scheduled only after construction, so its first run sees every field
            // assigned.
            instance.start();

            return instance;
        }

        /** State */

        private final TraceStream isTrs = Trace.newStream("IPC_CLIENT_SESSION_CHANNEL");

        /**
         * The single task that runs TaskFunc; all state changes and request creation happen on it,
         * under isMonitor.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * Armed by send() while ACTIVE to batch messages for fixSendInterval milliseconds; ACTIVE
         * flushes the send queue only when this timer is not scheduled.
         */
        private final Timer isTaskSendTimer = isTask.newTimer();

        /**
         * Armed when the stop request is issued; if STOP finds it no longer scheduled while still
         * waiting, the stop counts as timed out.
         */
        private final Timer isTaskStopTimer = isTask.newTimer();

        /** Fix */

        private final String fixChannelIdentifier = UUID.randomUUID().toString();

        /**
         * Retained in the constructor and cleaned up in onRelease; the task checks its end state
         * on every run.
         */
        private IpcClientSession fixSession;

        private final StartRequestAdapter<STR> fixStartRequestAdapter;

        private final StopRequestAdapter<SPR> fixStopRequestAdapter;

        private final ReceiveRequestAdapter<RR, RRES> fixReceiveRequestAdapter;

        private final SendRequestAdapter<SR> fixSendRequestAdapter;

        /**
         * Upper bound on queued results plus outstanding receive requests; receive() also compares
         * the queue size to it before waking the task.
         */
        private final PbIntPositive fixMaxReceiveBuffer;

        /**
         * Target count of outstanding receive requests while ACTIVE, limited by
         * fixMaxReceiveBuffer.
         */
        private final PbIntPositive fixMinReceiveRequests;

        /**
         * Batching delay in milliseconds between the first send() while ACTIVE and the flush of
         * the send queue.
         */
        private final PbIntUnsigned fixSendInterval;

        /**
         * Largest message that ACTIVE turns into a send request; a larger one moves the channel to
         * STOP.
         */
        private final PbIntUnsigned fixMaxSendMessageSize;

        /** Ext */

        private boolean extHalt;

        /**
         * Asserted only in stateEnd, which is what isEnd() reports.
         */
        private final Signal extEndSignal = Signal.newInstance();

        /**
         * Asserted on each failure: a failed start, receive, send or stop request, an oversized
         * message, or a stop timeout.
         */
        private final Signal extErrorSignal = Signal.newInstance();

        /**
         * Set whenever a result is queued and unset by receive() once the queue is empty, so it
         * stays set while data is available.
         */
        private final Alert extReceiveAlert = Alert.newInstance();

        /**
         * Results of finished receive requests in issue order, waiting for receive().
         */
        private final LinkedList<RRES> extReceiveQueue = new LinkedList<RRES>();

        /**
         * Messages accepted by send() for which no send request has been made yet.
         */
        private final LinkedList<PbBuffer> extSendQueue = new LinkedList<PbBuffer>();

        /** Int */

        private State intState = State.START;

        /**
         * Outstanding receive requests in issue order; only the head is checked for completion, so
         * results keep that order.
         */
        private final LinkedList<RR> intReceiveRequests = new LinkedList<RR>();

        /**
         * True while a flush of extSendQueue is pending; send() sets it and a completed flush
         * clears it.
         */
        private boolean intSendScheduled;

        /**
         * Outstanding send requests, checked head first like the receive requests.
         */
        private final LinkedList<SR> intSendRequests = new LinkedList<SR>();

        /**
         * Non-null only while a start request is pending in START; it is cleared together with its
         * result on success.
         */
        private STR intStartRequest;

        /**
         * Non-null only while the stop request is pending in STOP.
         */
        private SPR intStopRequest;

        private PbFutureResult<PbOptional<Void>, PbException> intStartRequestResult;

        private PbFutureResult<PbOptional<Void>, PbException> intStopRequestResult;

        /** Ctor */

        private Imp(
            final IpcClientSession session,
            final PbOptional<TraceAnchorFactory> anchorFactory,
            final StartRequestAdapter<STR> startRequestAdapter,
            final StopRequestAdapter<SPR> stopRequestAdapter,
            final ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
            final SendRequestAdapter<SR> sendRequestAdapter,
            final PbIntPositive maxReceiveBuffer,
            final PbIntPositive minReceiveRequests,
            final PbIntUnsigned sendInterval
        ) {
            super(SORT);

            // Every argument is checked before anything is retained, so a null argument leaves no
            // reference behind.
            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            PbArguments.checkNotNull(startRequestAdapter, "startRequestAdapter");
            PbArguments.checkNotNull(stopRequestAdapter, "stopRequestAdapter");
            PbArguments.checkNotNull(receiveRequestAdapter, "receiveRequestAdapter");
            PbArguments.checkNotNull(sendRequestAdapter, "sendRequestAdapter");
            PbArguments.checkNotNull(maxReceiveBuffer, "maxReceiveBuffer");
            PbArguments.checkNotNull(minReceiveRequests, "minReceiveRequests");
            PbArguments.checkNotNull(sendInterval, "sendInterval");

            // An anchor factory given at construction anchors the trace stream immediately.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(this.isTrs);
            }

            // Kept referenced until onRelease, so the session stays available for every request
            // this channel makes.
            this.fixSession = References.retain(session);
            this.fixStartRequestAdapter = startRequestAdapter;
            this.fixStopRequestAdapter = stopRequestAdapter;
            this.fixReceiveRequestAdapter = receiveRequestAdapter;
            this.fixSendRequestAdapter = sendRequestAdapter;
            this.fixMaxReceiveBuffer = maxReceiveBuffer;
            this.fixMinReceiveRequests = minReceiveRequests;
            this.fixSendInterval = sendInterval;
            // Leaves FRAME_OVERHEAD (100) bytes of each frame for framing; a 1024-byte max frame
            // gives 924, and a max frame below 100 gives 0 instead of a negative size.
            this.fixMaxSendMessageSize =
                PbIntUnsigned.valueOf(Math.max(0, session.getMaxFrameSize().intValue() - FRAME_OVERHEAD));

            // Anchors the session's trace through a factory taken from this channel's stream.
            this.fixSession.completeAnchor(this.isTrs.parentAnchorFactory());
        }

        /** Public */

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (this.isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public PbOptional<RRES> receive() {
            synchronized (this.isMonitor) {
                checkReleased();

                // poll() returns null on an empty queue, which ofNullable turns into an empty
                // result.
                final PbOptional<RRES> result = PbOptional.ofNullable(this.extReceiveQueue.poll());
                if (!result.isPresent()) {
                    return result;
                }

                // The alert stays set while any result remains queued.
                if (this.extReceiveQueue.isEmpty()) {
                    this.extReceiveAlert.unset();
                }

                // Taking a result frees buffer room, so the task is woken to top up receive
                // requests; with fixMaxReceiveBuffer 4 and 3 results left, 3 <= 4 schedules it.
                if (this.extReceiveQueue.size() <= this.fixMaxReceiveBuffer.intValue()) {
                    this.isTask.schedule();
                }

                return result;
            }
        }

        public void addReceiveAlertable(final Alertable alertable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extReceiveAlert.addAlertable(alertable);
            }
        }

        public void removeReceiveAlertable(final Alertable alertable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extReceiveAlert.removeAlertable(alertable);
            }
        }

        public PbIntUnsigned getMaxSendMessageSize() {
            synchronized (this.isMonitor) {
                checkReleased();

                return this.fixMaxSendMessageSize;
            }
        }

        public void send(final PbBuffer message) {
            synchronized (this.isMonitor) {
                checkReleased();

                // In STOP or END the message is not queued, and no error is raised.
                if (this.intState == State.START || this.intState == State.ACTIVE) {
                    this.extSendQueue.add(message);
                }

                // Only the first send of a batch arms anything; later sends join the queue until
                // the flush clears the flag.
                if (!this.intSendScheduled) {
                    switch (this.intState) {
                        // No timer is armed in START, so the first ACTIVE pass flushes at once
                        // because the send timer is not scheduled.
                        case START:
                            this.intSendScheduled = true;
                            break;
                        case ACTIVE:
                            // With fixSendInterval 20, messages sent within 20 ms of the first one
                            // go out in one flush, once the timer is no longer scheduled.
                            this.isTaskSendTimer.schedule(
                                this.fixSendInterval.intValue(), TimeUnit.MILLISECONDS
                            );
                            this.intSendScheduled = true;
                            break;
                    }
                }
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
                // halt may be called only once per Imp; a second call fails this assertion.
                PbAsserts.assertFalse(this.extHalt, "extHalt");

                this.extHalt = true;

                this.isTrs.append(getClass(), "halt", "Initiate Halt...");

                // The task does the transition itself: run maps extHalt to STOP before
                // dispatching.
                this.isTask.schedule();
            }
        }

        /** PbRcBaseObject */

        @Override
        protected void onRelease() {
            // Cleans up both timers, the retained session and the trace stream under the monitor.
            synchronized (this.isMonitor) {
                this.isTrs.append(getClass(), "onRelease", "Release");

                References.cleanup(this.isTaskSendTimer);
                References.cleanup(this.isTaskStopTimer);
                References.cleanup(this.fixSession);
                References.cleanup(this.isTrs);
            }
        }

        /** Start */

        private void start() {
            this.isTask.setClosure(this);
            // The first run dispatches to START, which issues the start request.
            this.isTask.schedule();
        }

        /** Task Function */

        private final class TaskFunc implements Task.TaskFunction {

            /** Task Function */

            public void run(final Task task) {
                PbArguments.checkNotNull(task, "task");

                synchronized (Imp.this.isMonitor) {
                    checkReleased();

                    // A requested halt overrides the current state on every run, sending the
                    // machine to STOP.
                    if (Imp.this.extHalt) {
                        Imp.this.intState = State.STOP;
                    }

                    // Checked after the halt, so an ended session wins and the machine goes to END
                    // without a stop request.
                    if (Imp.this.fixSession.isEnd()) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.append(getClass(), "run", "Session is ended.");
                        Imp.this.intState = State.END;
                    }

                    // Handlers repeat until a pass leaves the state unchanged, so one run can
                    // chain states; a start result that has already ended moves START to ACTIVE,
                    // and the ACTIVE handler runs in the same run.
                    for (;;) {
                        final State oldState = Imp.this.intState;

                        switch (Imp.this.intState) {
                            case START:
                                stateStart();
                                break;
                            case ACTIVE:
                                stateActive();
                                break;
                            case STOP:
                                stateStop();
                                break;
                            case END:
                                stateEnd();
                                break;
                            default:
                                throw new UnimplementedEnumError(Imp.this.intState);
                        }

                        if (oldState == Imp.this.intState) {
                            break;
                        }
                    }
                }
            }

            /** States */

            private void stateStart() {
                PbAsserts.assertNull(Imp.this.intStopRequest, "intStopRequest");

                // The request is created once per START; later runs only recheck its result.
                if (Imp.this.intStartRequest == null) {
                    PbAsserts.assertNull(Imp.this.intStartRequestResult, "intStartRequestResult");

                    Imp.this.intStartRequest =
                        Imp.this.fixStartRequestAdapter.newStartRequest(
                            Imp.this.fixSession, Imp.this.fixChannelIdentifier
                        );
                    Imp.this.intStartRequestResult =
                        Imp.this.fixStartRequestAdapter.getResult(Imp.this.intStartRequest);
                    Imp.this.intStartRequestResult.addEndSignalable(Imp.this.isTask.asSignalable());
                }

                PbAsserts.assertNotNull(Imp.this.intStartRequestResult, "intStartRequestResult");

                // Still pending: stay in START, which also ends the loop in run.
                if (!Imp.this.intStartRequestResult.isEnd()) {
                    return;
                }

                try {
                    // get() only brings out a failure; the success value is ignored.
                    Imp.this.intStartRequestResult.get();
                }
                catch (final PbException e) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.appendBuffer(getClass(), "stateStart", "Start request failed.", e, false);

                    Imp.this.extErrorSignal.setAsserted();

                    // A failed start goes straight to END and skips the stop request.
                    Imp.this.intState = State.END;

                    return;
                }

                Imp.this.isTrs.append(getClass(), "stateStart", "Start request successful.");

                // Clearing both keeps the rule, asserted in stateActive, that no start request
                // exists while ACTIVE.
                Imp.this.intStartRequest = null;
                Imp.this.intStartRequestResult = null;

                Imp.this.intState = State.ACTIVE;
            }

            private void stateActive() {
                PbAsserts.assertNull(Imp.this.intStartRequest, "intStartRequest");
                PbAsserts.assertNull(Imp.this.intStopRequest, "intStopRequest");

                // Finished receive requests are taken from the head; the loop stops at the first
                // unfinished one even if later ones have finished, which keeps results in issue
                // order.
                for (; !Imp.this.intReceiveRequests.isEmpty();) {
                    final RR receiveRequest = Imp.this.intReceiveRequests.getFirst();

                    final PbFutureResult<RRES, PbException> receiveRequestResult =
                        Imp.this.fixReceiveRequestAdapter.getResult(receiveRequest);

                    if (!receiveRequestResult.isEnd()) {
                        break;
                    }

                    Imp.this.intReceiveRequests.removeFirst();

                    final RRES receiveBuffer;
                    try {
                        receiveBuffer = receiveRequestResult.get();
                    }
                    catch (final PbException e) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendBuffer(getClass(), "stateActive", "Receive request failed.", e, false);

                        Imp.this.extErrorSignal.setAsserted();

                        Imp.this.intState = State.STOP;

                        return;
                    }

                    // The result is queued before the alert is set, so an alerted caller finds it.
                    Imp.this.extReceiveQueue.add(receiveBuffer);

                    Imp.this.extReceiveAlert.set();
                }

                // Send results are checked only for failure; a success just removes the request.
                for (; !Imp.this.intSendRequests.isEmpty();) {
                    final SR sendRequest = Imp.this.intSendRequests.getFirst();

                    final PbFutureResult<PbOptional<Void>, PbException> sendRequestResult =
                        Imp.this.fixSendRequestAdapter.getResult(sendRequest);

                    if (!sendRequestResult.isEnd()) {
                        break;
                    }

                    Imp.this.intSendRequests.removeFirst();

                    try {
                        sendRequestResult.get();
                    }
                    catch (final PbException e) {
                        Imp.this.isTrs.setNotable();
                        Imp.this.isTrs.appendBuffer(getClass(), "stateActive", "Send request failed.", e, false);

                        Imp.this.extErrorSignal.setAsserted();

                        Imp.this.intState = State.STOP;

                        return;
                    }
                }

                // Tops up outstanding receive requests to fixMinReceiveRequests while queued plus
                // outstanding stays below fixMaxReceiveBuffer; with min 2, max 8, 7 queued and
                // none outstanding, one request is issued, then 7 + 1 reaches 8 and the loop
                // stops.
                for (; Imp.this.intReceiveRequests.size() < Imp.this.fixMinReceiveRequests.intValue();) {
                    // Checks that the sum compared below cannot overflow an int.
                    PbIntegers.assertAddOk(
                        Imp.this.extReceiveQueue.size(), "extReceiveQueue.size()",
                        Imp.this.intReceiveRequests.size(), "intReceiveRequests.size()"
                    );
                    if (Imp.this.extReceiveQueue.size() + Imp.this.intReceiveRequests.size() >=
                        Imp.this.fixMaxReceiveBuffer.intValue()
                    ) {
                        break;
                    }

                    final RR receiveRequest =
                        Imp.this.fixReceiveRequestAdapter.newReceiveRequest(
                            Imp.this.fixSession, Imp.this.fixChannelIdentifier
                        );

                    final PbFutureResult<RRES, PbException> receiveRequestResult =
                        Imp.this.fixReceiveRequestAdapter.getResult(receiveRequest);
                    receiveRequestResult.addEndSignalable(Imp.this.isTask.asSignalable());

                    Imp.this.intReceiveRequests.add(receiveRequest);
                }

                // Flushes only when a send() marked a flush pending and the batching timer, if
                // armed, is no longer scheduled.
                if (Imp.this.intSendScheduled &&
                    !Imp.this.isTaskSendTimer.isScheduled()
                ) {
                    for (; !Imp.this.extSendQueue.isEmpty();) {
                        final PbBuffer buffer = Imp.this.extSendQueue.removeFirst();
                        // An oversized message moves the channel to STOP instead of being skipped;
                        // requests already made in this pass stay outstanding.
                        if (buffer.size() > Imp.this.fixMaxSendMessageSize.intValue()) {
                            Imp.this.isTrs.setNotable();
                            Imp.this.isTrs.appendFmt(
                                getClass(), "stateActive",
                                "Message too large: %d Bytes", buffer.size()
                            );

                            Imp.this.extErrorSignal.setAsserted();

                            Imp.this.intState = State.STOP;

                            return;
                        }

                        final SR sendRequest =
                            Imp.this.fixSendRequestAdapter.newSendRequest(
                                Imp.this.fixSession, Imp.this.fixChannelIdentifier, buffer
                            );

                        final PbFutureResult<PbOptional<Void>, PbException> sendRequestResult =
                            Imp.this.fixSendRequestAdapter.getResult(sendRequest);
                        sendRequestResult.addEndSignalable(Imp.this.isTask.asSignalable());

                        Imp.this.intSendRequests.add(sendRequest);
                    }

                    // Reached only when the whole queue has been flushed; the early return for an
                    // oversized message leaves the flag set.
                    Imp.this.intSendScheduled = false;
                }
            }

            private void stateStop() {
                // The first entry issues the stop request and arms the timeout together; later
                // runs only check them.
                if (Imp.this.intStopRequest == null) {
                    PbAsserts.assertNull(Imp.this.intStopRequestResult, "intStopRequestResult");

                    Imp.this.intStopRequest =
                        Imp.this.fixStopRequestAdapter.newStopRequest(
                            Imp.this.fixSession, Imp.this.fixChannelIdentifier
                        );
                    Imp.this.intStopRequestResult =
                        Imp.this.fixStopRequestAdapter.getResult(Imp.this.intStopRequest);
                    Imp.this.intStopRequestResult.addEndSignalable(Imp.this.isTask.asSignalable());

                    Imp.this.isTaskStopTimer.schedule(STOP_TIMEOUT, TimeUnit.MILLISECONDS);
                }

                PbAsserts.assertNotNull(Imp.this.intStopRequestResult, "intStopRequestResult");

                // The timer was armed above, so if it is no longer scheduled here, STOP_TIMEOUT
                // has elapsed; this check comes first, so a timeout wins even if the result has
                // ended by now.
                if (!Imp.this.isTaskStopTimer.isScheduled()) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.appendFmt(
                        getClass(), "stateStop", "Stop request timeout.", false
                    );

                    Imp.this.extErrorSignal.setAsserted();

                    Imp.this.intState = State.END;

                    return;
                }

                if (!Imp.this.intStopRequestResult.isEnd()) {
                    return;
                }

                // Disarmed once the result has ended, so it can no longer count as a timeout.
                Imp.this.isTaskStopTimer.unschedule();

                try {
                    Imp.this.intStopRequestResult.get();
                }
                catch (final PbException e) {
                    Imp.this.isTrs.setNotable();
                    Imp.this.isTrs.appendBuffer(getClass(), "stateStop", "Stop request failed.", e, false);

                    Imp.this.extErrorSignal.setAsserted();

                    // A failed stop still ends the machine; only the error signal differs from
                    // success.
                    Imp.this.intState = State.END;

                    return;
                }

                Imp.this.isTrs.append(getClass(), "stateStop", "Stop request successful.");

                Imp.this.intStopRequest = null;
                Imp.this.intStopRequestResult = null;

                Imp.this.intState = State.END;
            }

            private void stateEnd() {
                // Both timers are disarmed so that neither stays armed after the machine reaches
                // END.
                Imp.this.isTaskSendTimer.unschedule();
                Imp.this.isTaskStopTimer.unschedule();

                // Publishes the end to isEnd() and to the registered signalables before the task
                // is halted.
                Imp.this.extEndSignal.setAsserted();

                Imp.this.isTask.halt();

                Imp.this.isTrs.append(getClass(), "stateEnd", "Task Halt.");
            }

        }

        /** State */

        private enum State {
            /**
             * Waiting for the start request; send() queues messages here without arming the timer.
             */
            START,
            /**
             * Channel open: receive requests are kept up and queued messages are sent.
             */
            ACTIVE,
            /**
             * Stop request issued and bounded by STOP_TIMEOUT; entered on halt or on a receive,
             * send or size failure.
             */
            STOP,
            /**
             * Final state, entered after the stop, after a failed start, or when the session ends.
             */
            END,
        }

    }

    /** Member */

    private final Imp<STR, SPR, RR, SR, RRES> imp;

}
