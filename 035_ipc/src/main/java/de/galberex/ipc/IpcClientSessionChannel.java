/*
 * Runs a message channel over an IpcClientSession as a state machine driven by a single task. The
 * public class only takes the monitor, calls checkReleased and forwards each call to an inner Imp,
 * which owns all channel state. Imp is built and its task scheduled at once. On each run the task
 * moves START to ACTIVE when the adapter-made start request succeeds, keeps receive and send
 * requests flowing while ACTIVE, sends a stop request under a timeout in STOP, and in END asserts
 * the end signal and halts the task. Request futures register the task as their end signalable,
 * the timers are created from the task, and halt() and receive() schedule it directly; Imp's
 * methods and the task function work on shared state inside synchronized blocks on the monitor.
 */
package de.galberex.ipc;

import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.Buffer;
import de.galberex.base.Count;
import de.galberex.base.FutureResult;
import de.galberex.base.Increment;
import de.galberex.base.Integers;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnexpectedException;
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
 * Holds a single Imp and serializes every public call on the monitor; each one calls checkReleased
 * before delegating, so calls after release never reach Imp through this object.
 */
public final class IpcClientSessionChannel <STR, SPR, RR, SR, RRES>
    extends BaseReferenceCountedObject
{

    /*
     * Channel Overview:
     *
     * A message channel on top of an IpcClientSession. Start, stop, receive and
     * send requests are created through adapters and identified by a random
     * channel identifier.
     *
     * Received messages are queued until fetched with receive(). Messages passed
     * to send() are queued and sent after the send interval once the channel is
     * active.
     *
     * Releasing the channel halts it; the channel then sends a stop request
     * (bounded by a timeout) and finally asserts its end signal. The channel also
     * ends when the session ends or a request fails.
     */

    /**
     * Interface for StartAdapter.
     */
    public static interface StartRequestAdapter <STR> {

        /**
         * Called from the task the first time stateStart runs; getResult is then called once for
         * the returned request, and the task reruns when that future ends.
         */
        public STR newStartRequest(IpcClientSession session, String channelIdentifier);
        public FutureResult<Optional<Void>, UnexpectedException> getResult(STR startRequest);

    }

    /**
     * Interface for StopAdapter.
     */
    public static interface StopRequestAdapter <SPR> {

        /**
         * Called on the first STOP run, whether STOP was reached through halt(), a failed receive
         * or send, or an oversized message; the future from getResult is then raced against
         * STOP_TIMEOUT.
         */
        public SPR newStopRequest(IpcClientSession session, String channelIdentifier);
        public FutureResult<Optional<Void>, UnexpectedException> getResult(SPR stopRequest);

    }

    /**
     * Interface for ReceiveAdapter.
     */
    public static interface ReceiveRequestAdapter <RR, RRES> {

        public RR newReceiveRequest(IpcClientSession session, String channelIdentifier);
        /**
         * Called again on every ACTIVE run for each outstanding request, so it must return the
         * future of that same request each time; stateActive reads these futures in creation order
         * and queues their values for receive().
         */
        public FutureResult<RRES, UnexpectedException> getResult(RR receiveRequest);

    }

    /**
     * Interface for SendAdapter.
     */
    public static interface SendRequestAdapter <SR> {

        /**
         * Each queued Buffer becomes one send request, created only after the buffer has passed
         * the size check against the maximum send message size.
         */
        public SR newSendRequest(IpcClientSession session, String channelIdentifier,
            Buffer message);
        /**
         * Like the receive adapter, this is called repeatedly for the same request on later ACTIVE
         * runs and must keep returning that request's future.
         */
        public FutureResult<Optional<Void>, UnexpectedException> getResult(SR sendRequest);

    }

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, IpcClientSessionChannel.class);

    /**
     * Bytes reserved per frame; with a session frame size of 4096 the largest sendable message is
     * 3996 bytes, and a frame size of 100 or less leaves 0, so only empty messages pass.
     */
    private static final int FRAME_OVERHEAD = 100;
    /**
     * Milliseconds the STOP state waits for the stop request's future before ending the channel
     * with the error signal set.
     */
    private static final int STOP_TIMEOUT = 3 * 1000;

    /**
     * Builds a channel without a trace anchor; one can be attached later through completeAnchor.
     */
    public static <STR, SPR, RR, SR, RRES> IpcClientSessionChannel<STR, SPR, RR, SR, RRES> newInstance(
        IpcClientSession session,
        StartRequestAdapter<STR> startRequestAdapter,
        StopRequestAdapter<SPR> stopRequestAdapter,
        ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
        SendRequestAdapter<SR> sendRequestAdapter,
        Increment maxReceiveBuffer,
        Increment minReceiveRequests,
        Count sendInterval)
    {
        return newInstance(session, Optional.empty(), startRequestAdapter, stopRequestAdapter,
            receiveRequestAdapter, sendRequestAdapter, maxReceiveBuffer, minReceiveRequests,
            sendInterval);
    }

    public static <STR, SPR, RR, SR, RRES> IpcClientSessionChannel<STR, SPR, RR, SR, RRES> newInstance(
        IpcClientSession session,
        TraceAnchorFactory anchorFactory,
        StartRequestAdapter<STR> startRequestAdapter,
        StopRequestAdapter<SPR> stopRequestAdapter,
        ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
        SendRequestAdapter<SR> sendRequestAdapter,
        Increment maxReceiveBuffer,
        Increment minReceiveRequests,
        Count sendInterval)
    {
        return newInstance(session, Optional.of(anchorFactory), startRequestAdapter, stopRequestAdapter,
            receiveRequestAdapter, sendRequestAdapter, maxReceiveBuffer, minReceiveRequests,
            sendInterval);
    }

    /**
     * The Imp is created and its task scheduled inside this call, so the start request may already
     * be in flight when the caller gets the channel.
     */
    public static <STR, SPR, RR, SR, RRES> IpcClientSessionChannel<STR, SPR, RR, SR, RRES> newInstance(
        IpcClientSession session,
        Optional<TraceAnchorFactory> anchorFactory,
        StartRequestAdapter<STR> startRequestAdapter,
        StopRequestAdapter<SPR> stopRequestAdapter,
        ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
        SendRequestAdapter<SR> sendRequestAdapter,
        Increment maxReceiveBuffer,
        Increment minReceiveRequests,
        Count sendInterval)
    {
        return new IpcClientSessionChannel<>(session, anchorFactory, startRequestAdapter,
            stopRequestAdapter, receiveRequestAdapter, sendRequestAdapter, maxReceiveBuffer,
            minReceiveRequests, sendInterval);
    }

    private IpcClientSessionChannel(
        IpcClientSession session,
        Optional<TraceAnchorFactory> anchorFactory,
        StartRequestAdapter<STR> startRequestAdapter,
        StopRequestAdapter<SPR> stopRequestAdapter,
        ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
        SendRequestAdapter<SR> sendRequestAdapter,
        Increment maxReceiveBuffer,
        Increment minReceiveRequests,
        Count sendInterval)
    {
        super(SORT);
        this.imp = Imp.newInstance(session, anchorFactory, startRequestAdapter, stopRequestAdapter,
            receiveRequestAdapter, sendRequestAdapter, maxReceiveBuffer, minReceiveRequests,
            sendInterval);
    }

    /**
     * Attaches this channel's trace stream to the given anchor factory after construction, as the
     * constructor does when a factory is passed in.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {

        synchronized (isMonitor) {

            checkReleased();

            imp.completeAnchor(anchorFactory);

        }

    }

    /**
     * Returns an empty Optional when nothing is queued and never waits for data, so callers rely
     * on the receive alert to know when to call again.
     */
    public Optional<RRES> receive() {

        synchronized (isMonitor) {

            checkReleased();

            return imp.receive();

        }

    }

    /**
     * The alert is set whenever a received message is queued and unset once receive() empties the
     * queue.
     */
    public void addReceiveAlertable(Alertable alertable) {

        synchronized (isMonitor) {

            checkReleased();

            imp.addReceiveAlertable(alertable);

        }

    }

    public void removeReceiveAlertable(Alertable  alertable) {

        synchronized (isMonitor) {

            checkReleased();

            imp.removeReceiveAlertable(alertable);

        }

    }

    /**
     * Fixed at construction from the session's maximum frame size; send() does not check it, and a
     * larger message only ends the channel later on the task.
     */
    public Count getMaxSendMessageSize() {

        synchronized (isMonitor) {

            checkReleased();

            return imp.getMaxSendMessageSize();

        }

    }

    /**
     * Queues the message only while the channel is starting or active; later messages are dropped
     * without notice. A too-large message is detected only when the batch is flushed, where it
     * sets the error signal and moves the channel to STOP.
     */
    public void send(Buffer message) {

        synchronized (isMonitor) {

            checkReleased();

            imp.send(message);

        }

    }

    /**
     * True once the END state has run, whichever path led there: a completed, failed or timed-out
     * stop, a failed start, or the session ending.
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

    /**
     * Imp is halted before the channel drops its reference, so the stop sequence is triggered on a
     * live instance; the stop itself runs later on the task.
     */
    protected void onRelease() {

        this.imp.halt();

        References.cleanup(imp);

    }

    /**
     * Owns all channel state; the outer object holds this single reference to it.
     */
    private final Imp<STR, SPR, RR, SR, RRES> imp;

    /**
     * Reference counted separately from the outer channel, so its timers, session reference and
     * trace stream are cleaned up in its own onRelease after the outer channel has let it go.
     */
    private static final class Imp <STR, SPR, RR, SR, RRES>
        extends BaseReferenceCountedObject
    {

        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, Imp.class);

        /**
         * The constructor only stores state; start() then hands the task its closure and schedules
         * the first run once the object is fully built.
         */
        public static <STR, SPR, RR, SR, RRES> Imp<STR, SPR, RR, SR, RRES> newInstance(
            IpcClientSession session,
            Optional<TraceAnchorFactory> anchorFactory,
            StartRequestAdapter<STR> startRequestAdapter,
            StopRequestAdapter<SPR> stopRequestAdapter,
            ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
            SendRequestAdapter<SR> sendRequestAdapter,
            Increment maxReceiveBuffer,
            Increment minReceiveRequests,
            Count sendInterval)
        {

            final Imp<STR, SPR, RR, SR, RRES> instance =
                new Imp<>(session, anchorFactory, startRequestAdapter, stopRequestAdapter,
                    receiveRequestAdapter, sendRequestAdapter, maxReceiveBuffer, minReceiveRequests,
                    sendInterval);

            instance.start();

            return instance;

        }

        private Imp(
            IpcClientSession session,
            Optional<TraceAnchorFactory> anchorFactory,
            StartRequestAdapter<STR> startRequestAdapter,
            StopRequestAdapter<SPR> stopRequestAdapter,
            ReceiveRequestAdapter<RR, RRES> receiveRequestAdapter,
            SendRequestAdapter<SR> sendRequestAdapter,
            Increment maxReceiveBuffer,
            Increment minReceiveRequests,
            Count sendInterval)
        {
            super(SORT);

            Arguments.checkNotNull(session, "session");
            Arguments.checkNotNull(anchorFactory, "anchorFactory");
            Arguments.checkNotNull(startRequestAdapter, "startRequestAdapter");
            Arguments.checkNotNull(stopRequestAdapter, "stopRequestAdapter");
            Arguments.checkNotNull(receiveRequestAdapter, "receiveRequestAdapter");
            Arguments.checkNotNull(sendRequestAdapter, "sendRequestAdapter");
            Arguments.checkNotNull(maxReceiveBuffer, "maxReceiveBuffer");
            Arguments.checkNotNull(minReceiveRequests, "minReceiveRequests");
            Arguments.checkNotNull(sendInterval, "sendInterval");

            // An empty Optional means no anchor for now; completeAnchor can supply one later.
            if (anchorFactory.isPresent()) {

                anchorFactory.get().createAndComplete(isTrs);

            }

            // The session is retained here and cleaned up in onRelease, so it stays held for every
            // request the task creates.
            fixSession = References.retain(session);
            fixStartRequestAdapter = startRequestAdapter;
            fixStopRequestAdapter = stopRequestAdapter;
            fixReceiveRequestAdapter = receiveRequestAdapter;
            fixSendRequestAdapter = sendRequestAdapter;
            fixMaxReceiveBuffer = maxReceiveBuffer;
            fixMinReceiveRequests = minReceiveRequests;
            fixSendInterval = sendInterval;

            // Computed once; Math.max keeps the limit from going negative when the frame size is
            // below FRAME_OVERHEAD.
            fixMaxSendMessageSize = Count.valueOf(Math.max(0, session.getMaxFrameSize().intValue() - FRAME_OVERHEAD));

            fixSession.completeAnchor(isTrs.parentAnchorFactory());

        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {

            Arguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {

                checkReleased();

                anchorFactory.createAndComplete(isTrs);

            }

        }

        public Optional<RRES> receive() {

            synchronized (isMonitor) {

                checkReleased();

                // poll returns null on an empty queue, which ofNullable turns into an empty
                // result.
                final Optional<RRES> result = Optional.ofNullable(extReceiveQueue.poll());

                if (!result.isPresent()) {

                    return result;

                }

                // Unset only when the last message is taken, so the alert stays set while any
                // message is waiting.
                if (extReceiveQueue.isEmpty()) {

                    extReceiveAlert.unset();

                }

                // Freeing a slot lets the next task run top up receive requests, since stateActive
                // stops issuing them once queued plus outstanding reach fixMaxReceiveBuffer.
                if (extReceiveQueue.size() <= fixMaxReceiveBuffer.intValue()) {

                    // just in case any receive tasks may wait for a free buffer slot

                    isTask.schedule();

                }

                return result;

            }

        }

        public void addReceiveAlertable(Alertable alertable) {

            synchronized (isMonitor) {

                checkReleased();

                extReceiveAlert.addAlertable(alertable);

            }

        }

        public void removeReceiveAlertable(Alertable alertable) {

            synchronized (isMonitor) {

                checkReleased();

                extReceiveAlert.removeAlertable(alertable);

            }

        }

        public Count getMaxSendMessageSize() {

            synchronized (isMonitor) {

                checkReleased();

                return fixMaxSendMessageSize;

            }

        }

        public void send(Buffer message) {

            synchronized (isMonitor) {

                checkReleased();

                // In STOP or END the message is discarded; the scheduling switch below then has no
                // matching case and does nothing.
                if (intState == State.START || intState == State.ACTIVE) {

                    extSendQueue.add(message);

                }

                // Only the first send after a flush schedules anything, and later sends join the
                // same batch. In START no timer is started, so the first ACTIVE run flushes at
                // once. In ACTIVE, with an interval of 50, sends at 0 and 20 ms both go out on the
                // task run after the timer ends at about 50 ms.
                if (intSendScheduled == false) {

                    switch (intState) {

                        case START:

                            intSendScheduled = true;

                            break;

                        case ACTIVE:

                            isTaskSendTimer.schedule(fixSendInterval.intValue(), TimeUnit.MILLISECONDS);
                            intSendScheduled = true;

                            break;

                    }

                }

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
         * Only records the request and wakes the task, which switches to STOP on its next run, so
         * the stop request is sent asynchronously; a second call fails the assertion on extHalt.
         */
        public void halt() {

            synchronized (isMonitor) {

                checkReleased();

                Asserts.assertFalse(extHalt, "extHalt");

                extHalt = true;

                isTrs.append(getClass(), "halt", "Initiate Halt...");

                isTask.schedule();

            }

        }

        /**
         * Cleans up the two timers, the retained session and the trace stream; it sends no stop
         * request itself, which is the task's job after halt().
         */
        protected void onRelease() {

            synchronized (isMonitor) {

                isTrs.append(getClass(), "onRelease", "Release");

                References.cleanup(isTaskSendTimer);
                References.cleanup(isTaskStopTimer);
                References.cleanup(fixSession);
                References.cleanup(isTrs);

            }

        }

        /**
         * Must run after construction completes, since the first task run may already call the
         * adapters and read every field.
         */
        private void start() {

            isTask.setClosure(this);
            isTask.schedule();

        }

        private final TraceStream isTrs = Trace.newStream("IPC_CLIENT_SESSION_CHANNEL");

        /**
         * The single task that runs every state transition; stateEnd halts it.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        /**
         * Delays batched sends by fixSendInterval; stateActive treats it as elapsed once it is no
         * longer scheduled.
         */
        private final Timer isTaskSendTimer = isTask.newTimer();
        /**
         * Bounds the stop request by STOP_TIMEOUT; if it is no longer scheduled while the stop
         * future is still open, STOP reports a timeout.
         */
        private final Timer isTaskStopTimer = isTask.newTimer();

        /**
         * A fresh random UUID string per channel, passed to every adapter call so the start, stop,
         * receive and send requests all name the same channel.
         */
        private final String fixChannelIdentifier = UUID.randomUUID().toString();
        private IpcClientSession fixSession;
        private final StartRequestAdapter<STR> fixStartRequestAdapter;
        private final StopRequestAdapter<SPR> fixStopRequestAdapter;
        private final ReceiveRequestAdapter<RR, RRES> fixReceiveRequestAdapter;
        private final SendRequestAdapter<SR> fixSendRequestAdapter;
        /**
         * Upper bound on queued messages plus outstanding receive requests.
         */
        private final Increment fixMaxReceiveBuffer;
        /**
         * Target number of outstanding receive requests while ACTIVE, lowered as needed to respect
         * fixMaxReceiveBuffer.
         */
        private final Increment fixMinReceiveRequests;
        private final Count fixSendInterval;
        private final Count fixMaxSendMessageSize;

        /**
         * Set once by halt(); while true, every task run forces the state to STOP before dispatch.
         */
        private boolean extHalt;
        private final Signal extEndSignal = Signal.newInstance();
        /**
         * Asserted on every failure path: a failed start, receive, send or stop, an oversized
         * message, or a stop timeout; a session end does not assert it.
         */
        private final Signal extErrorSignal = Signal.newInstance();
        private final Alert extReceiveAlert = Alert.newInstance();
        /**
         * Results of completed receive requests, in the order the requests were issued, until
         * receive() polls them.
         */
        private final LinkedList<RRES> extReceiveQueue = new LinkedList<>();
        /**
         * Messages accepted by send() and not yet turned into send requests.
         */
        private final LinkedList<Buffer> extSendQueue = new LinkedList<>();

        private IpcClientSessionChannel.State intState = IpcClientSessionChannel.State.START;
        /**
         * Outstanding receive requests in issue order; only the head is checked for completion, so
         * results are delivered in order even if a later request finishes first.
         */
        private final LinkedList<RR> intReceiveRequests = new LinkedList<>();
        /**
         * True while a flush is pending, from the first send after the last flush until
         * stateActive has moved the queue into send requests.
         */
        private boolean intSendScheduled;
        private final LinkedList<SR> intSendRequests = new LinkedList<>();
        /**
         * Non-null only while the start request is pending; cleared together with its result on
         * success.
         */
        private STR intStartRequest;
        private SPR intStopRequest;
        private FutureResult<Optional<Void>, UnexpectedException> intStartRequestResult;
        private FutureResult<Optional<Void>, UnexpectedException> intStopRequestResult;

        private final class TaskFunc implements Task.TaskFunction {

            public void run(Task task) {

                Arguments.checkNotNull(task, "task");

                synchronized (isMonitor) {

                    checkReleased();

                    // The halt takes effect here rather than in halt(), so only the task changes
                    // the state.
                    if (extHalt) {

                        intState = IpcClientSessionChannel.State.STOP;

                    }

                    // Checked after the halt, so a session end overrides STOP and ends the channel
                    // without sending a stop request.
                    if (fixSession.isEnd()) {

                        isTrs.setNotable();
                        isTrs.append(getClass(), "run", "Session is ended.");

                        intState = IpcClientSessionChannel.State.END;

                    }

                    // Dispatches repeatedly until a handler leaves the state unchanged, so one run
                    // can chain transitions; a finished start, for example, goes from START to
                    // ACTIVE and then issues receive requests in the same run.
                    do {

                        IpcClientSessionChannel.State oldState = intState;

                        switch (intState) {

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
                                throw new UnimplementedEnumError(intState);

                        }

                        if (oldState == intState) {

                            break;

                        }

                    } while (true);
                }

            }

            /**
             * Creates the start request on first entry and then returns until its future has
             * ended.
             */
            private void stateStart() {

                Asserts.assertNull(intStopRequest, "intStopRequest");

                if (intStartRequest == null) {

                    Asserts.assertNull(intStartRequestResult, "intStartRequestResult");

                    intStartRequest = fixStartRequestAdapter.newStartRequest(fixSession, fixChannelIdentifier);
                    intStartRequestResult = fixStartRequestAdapter.getResult(intStartRequest);
                    intStartRequestResult.addEndSignalable(isTask.asSignalable());

                }

                Asserts.assertNotNull(intStartRequestResult, "intStartRequestResult");

                if (!intStartRequestResult.isEnd()) {

                    return;

                }

                // A failed start goes straight to END with the error signal set, without a stop
                // request.
                try {

                    intStartRequestResult.get();

                } catch (UnexpectedException e) {

                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "stateStart", "Start request failed.", e, false);

                    extErrorSignal.setAsserted();
                    intState = IpcClientSessionChannel.State.END;
                    return;

                }

                isTrs.append(getClass(), "stateStart", "Start request successful.");

                intStartRequest = null;
                intStartRequestResult = null;
                intState = IpcClientSessionChannel.State.ACTIVE;

            }

            private void stateActive() {

                Asserts.assertNull(intStartRequest, "intStartRequest");
                Asserts.assertNull(intStopRequest, "intStopRequest");

                // Stops at the first unfinished request, so completed requests behind it wait and
                // results keep their issue order.
                while (!intReceiveRequests.isEmpty()) {

                    RR receiveRequest = intReceiveRequests.getFirst();
                    FutureResult<RRES, UnexpectedException> receiveRequestResult =
                        fixReceiveRequestAdapter.getResult(receiveRequest);

                    if (!receiveRequestResult.isEnd()) {

                        break;

                    }

                    intReceiveRequests.removeFirst();

                    RRES receiveBuffer;

                    try {

                        receiveBuffer = receiveRequestResult.get();

                    } catch (UnexpectedException e) {

                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "stateActive", "Receive request failed.", e, false);

                        // A failing receive ends the active phase; the remaining requests stay in
                        // the list and the channel moves to STOP.
                        extErrorSignal.setAsserted();
                        intState = IpcClientSessionChannel.State.STOP;
                        return;

                    }

                    extReceiveQueue.add(receiveBuffer);
                    extReceiveAlert.set();

                }

                // Send completions are checked only for failure; their results carry no data.
                while (!intSendRequests.isEmpty()) {

                    SR sendRequest = intSendRequests.getFirst();
                    FutureResult<Optional<Void>, UnexpectedException> sendRequestResult =
                        fixSendRequestAdapter.getResult(sendRequest);

                    if (!sendRequestResult.isEnd()) {

                        break;

                    }

                    intSendRequests.removeFirst();

                    try {

                        sendRequestResult.get();

                    } catch (UnexpectedException e) {

                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "stateActive", "Send request failed.", e, false);

                        extErrorSignal.setAsserted();
                        intState = IpcClientSessionChannel.State.STOP;
                        return;

                    }

                }

                // Tops up receive requests but keeps queued plus outstanding below
                // fixMaxReceiveBuffer. With a minimum of 4, a maximum of 10, 8 queued and 1
                // outstanding, 9 < 10 adds one; then 8 + 2 = 10 stops the loop, leaving 2
                // outstanding.
                while (intReceiveRequests.size() < fixMinReceiveRequests.intValue()) {

                    Integers.assertAddOk(extReceiveQueue.size(), "extReceiveQueue.size()",
                        intReceiveRequests.size(), "intReceiveRequests.size()");

                    if (extReceiveQueue.size() +
                        intReceiveRequests.size() >= fixMaxReceiveBuffer.intValue()) {

                        break;

                    }

                    RR receiveRequest = fixReceiveRequestAdapter.newReceiveRequest(fixSession, fixChannelIdentifier);
                    FutureResult<RRES, UnexpectedException> receiveRequestResult =
                        fixReceiveRequestAdapter.getResult(receiveRequest);
                    receiveRequestResult.addEndSignalable(isTask.asSignalable());
                    intReceiveRequests.add(receiveRequest);

                }

                // Flushes only when a batch is pending and its interval timer has elapsed or was
                // never started, as for sends made during START.
                if (intSendScheduled && !isTaskSendTimer.isScheduled()) {

                    while (!extSendQueue.isEmpty()) {

                        Buffer buffer = extSendQueue.removeFirst();

                        // A message over the limit stops the channel with the error signal; the
                        // messages after it stay in extSendQueue and intSendScheduled stays true.
                        if (buffer.size() > fixMaxSendMessageSize.intValue()) {

                            isTrs.setNotable();
                            isTrs.appendFmt(getClass(), "stateActive", "Message too large: %d Bytes", buffer.size());

                            extErrorSignal.setAsserted();
                            intState = IpcClientSessionChannel.State.STOP;
                            return;

                        }

                        SR sendRequest = fixSendRequestAdapter.newSendRequest(fixSession, fixChannelIdentifier, buffer);
                        FutureResult<Optional<Void>, UnexpectedException> sendRequestResult =
                            fixSendRequestAdapter.getResult(sendRequest);
                        sendRequestResult.addEndSignalable(isTask.asSignalable());
                        intSendRequests.add(sendRequest);

                    }

                    // Reset only after the whole queue was moved, so the next send() schedules a
                    // new batch.
                    intSendScheduled = false;

                }

            }

            private void stateStop() {

                // First entry sends the stop request and starts the timeout, whatever state came
                // before, including while a start request is still pending.
                if (intStopRequest == null) {

                    Asserts.assertNull(intStopRequestResult, "intStopRequestResult");

                    intStopRequest = fixStopRequestAdapter.newStopRequest(fixSession, fixChannelIdentifier);
                    intStopRequestResult = fixStopRequestAdapter.getResult(intStopRequest);
                    intStopRequestResult.addEndSignalable(isTask.asSignalable());
                    isTaskStopTimer.schedule(STOP_TIMEOUT, TimeUnit.MILLISECONDS);

                }

                Asserts.assertNotNull(intStopRequestResult, "intStopRequestResult");

                // Checked before the result, so once the timer has elapsed the channel ends with a
                // timeout even if the stop future has also ended by then.
                if (!isTaskStopTimer.isScheduled()) {

                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), "stateStop", "Stop request timeout.", false);

                    extErrorSignal.setAsserted();
                    intState = IpcClientSessionChannel.State.END;
                    return;

                }

                if (!intStopRequestResult.isEnd()) {

                    return;

                }

                // The stop request finished within STOP_TIMEOUT, so its timer is no longer needed.
                isTaskStopTimer.unschedule();

                try {

                    intStopRequestResult.get();

                } catch (UnexpectedException e) {

                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "stateStop", "Stop request failed.", e, false);

                    extErrorSignal.setAsserted();
                    intState = IpcClientSessionChannel.State.END;
                    return;

                }

                isTrs.append(getClass(), "stateStop", "Stop request successful.");

                intStopRequest = null;
                intStopRequestResult = null;
                intState = IpcClientSessionChannel.State.END;

            }

            /**
             * Final state: cancels both timers, asserts the end signal seen through isEnd() and
             * the end signalables, then halts the task.
             */
            private void stateEnd() {

                isTaskSendTimer.unschedule();
                isTaskStopTimer.unschedule();

                extEndSignal.setAsserted();
                isTask.halt();

                isTrs.append(getClass(), "stateEnd", "Task Halt.");

            }

        }

    }

    /**
     * Lifecycle of Imp: START moves to ACTIVE, or to END on a failed start; ACTIVE moves to STOP
     * on any failure; halt() forces STOP, and a session end forces END from any state.
     */
    private static enum State { START, ACTIVE, STOP, END }

}
