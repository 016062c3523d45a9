/*
 * Adapts a Jetty websocket Session to a task with a polled receive queue, bounded asynchronous
 * sends and a staged close. The outer class only checks that it is not released and forwards each
 * call to its Imp. In the Imp, incoming events come from an HttpWsEventQueue and are drained by
 * runImpl into a receive queue for callers. Each send becomes a SendCoroutine in a bounded pending
 * list, and Jetty's WriteCallback later completes its future and reschedules the task. Once the
 * task is halting or a remote close arrives, runImpl stops taking sends, waits for them, closes
 * the session, waits for the peer's close, and then halts the task.
 */
package de.galberex.http.ws;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.iri.Iri;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WriteCallback;

/**
 * Every public method takes isMonitor and calls checkReleased, so a released socket is rejected
 * before anything reaches the Imp. The Imp methods then take their own isMonitor block for their
 * state.
 */
public abstract class HttpWsBaseSocket extends AsyncHaltTaskTemplate implements HttpWsSocket
{
    /**
     * The imp passed here is what imp() later casts back, so it must be an HttpWsBaseSocket.Imp or
     * that cast fails.
     */
    protected HttpWsBaseSocket(ReferenceCountedObjectSort sort, Imp imp)
    {
        super(sort, imp);
    }

    public final PbRcOptional<UsrUser> initiatingUser()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().initiatingUser();
        }
    }

    public final PbRcOptional<UsrUser> getInitiatingUser()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getInitiatingUser();
        }
    }

    public final PbRcOptional<UsrUser> getUser()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getUser();
        }
    }

    public final void setUser(PbRcOptional<UsrUser> user)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().setUser(user);
        }
    }

    public final void setUser(UsrUser user)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().setUser(user);
        }
    }

    public void addUserUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addUserUpdatedSignalable(signalable);
        }
    }

    public void removeUserUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeUserUpdatedSignalable(signalable);
        }
    }

    public final Iri getIri()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getIri();
        }
    }

    public PbOptional<InAddress> getRemoteAddress()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getRemoteAddress();
        }
    }

    public PbOptional<TcpPort> getRemotePort()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getRemotePort();
        }
    }

    public PbOptional<String> getRemoteUserAgent()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getRemoteUserAgent();
        }
    }

    public final boolean isReceiveReady()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isReceiveReady();
        }
    }

    public final void addReceiveReadyAlertable(Alertable alertable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addReceiveReadyAlertable(alertable);
        }
    }

    public final void removeReceiveReadyAlertable(Alertable alertable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeReceiveReadyAlertable(alertable);
        }
    }

    public final PbOptional<HttpWsMessage> receive()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().receive();
        }
    }

    public final boolean isSendReady()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isSendReady();
        }
    }

    /**
     * Only the released check runs under the lock. The wait runs outside it, so other callers of
     * this monitor, such as the send methods, are not blocked for the whole wait.
     */
    public final void sendReadyWait() throws InterruptedException
    {
        synchronized (isMonitor)
        {
            checkReleased();
        }

        imp().sendReadyWait();
    }

    public final void addSendReadyAlertable(Alertable alertable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addSendReadyAlertable(alertable);
        }
    }

    public final void removeSendReadyAlertable(Alertable alertable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeSendReadyAlertable(alertable);
        }
    }

    /**
     * Passes through the Imp's three outcomes: a failed future after processing stopped, an empty
     * optional when the pending list is full, or the future of the queued send.
     */
    public final PbOptional<PbFutureResult<PbVoid, PbException>> sendBinaryMessage(PbBuffer message)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().sendBinaryMessage(message);
        }
    }

    public final PbOptional<PbFutureResult<PbVoid, PbException>> sendTextMessage(String message)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().sendTextMessage(message);
        }
    }

    public final PbOptional<PbException> getError()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getError();
        }
    }

    public final void addErrorSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addErrorSignalable(signalable);
        }
    }

    public final void removeErrorSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeErrorSignalable(signalable);
        }
    }

    public final HttpWsCloseState getCloseStateToSend()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getCloseStateToSend();
        }
    }

    public final void setCloseStateToSend(HttpWsCloseState closeStateToSend)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().setCloseStateToSend(closeStateToSend);
        }
    }

    public final boolean isClosed()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isClosed();
        }
    }

    public final PbOptional<HttpWsCloseState> getClosedState()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getClosedState();
        }
    }

    public final void addClosedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addClosedSignalable(signalable);
        }
    }

    public final void removeClosedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeClosedSignalable(signalable);
        }
    }

    /**
     * The cast holds because the constructor accepts only an Imp of this class.
     */
    private Imp imp()
    {
        return (Imp) imp;
    }

    protected abstract static class Imp extends AsyncHaltTaskTemplate.Imp implements HttpWsSocket
    {
        /**
         * Jetty session used to read the remote address and User-Agent, to send frames and to
         * close.
         */
        private final Session fixSession;
        private final Iri fixIri;
        private final PbOptional<InAddress> fixRemoteAddress;
        private final PbOptional<TcpPort> fixRemotePort;
        private final PbOptional<String> fixRemoteUserAgent;
        /**
         * Source of text, binary, close and error events, which runImpl drains.
         */
        private final HttpWsEventQueue intEventQueue;

        /**
         * Starts true. runImpl sets it false once it sees a halt or a received close, and from
         * then on both send methods return a halt-exception future.
         */
        private boolean intProcessing = true;
        /**
         * Set by runImpl on an HttpWsCloseEvent. After that, further events are only traced and
         * skipped, and the close reply uses NORMAL_CLOSURE.
         */
        private boolean intCloseReceived;
        /**
         * Guards the one-time fixSession.close call in runImpl.
         */
        private boolean intCloseSent;
        /**
         * Next send id. It is read and incremented in the SendCoroutine constructor, which the
         * send methods call under isMonitor, so ids are 0, 1, 2, and so on in send order.
         */
        private int intSendId;

        /**
         * Pending sends. The list's canAdd decides both whether a send is accepted and whether
         * extSendReadyAlert is set.
         */
        private final PendingNoExceptCoroutineList intSendCoroutines;
        /**
         * Mutable message counters. extState below caches a built snapshot of them, and that cache
         * is reset to null whenever a counter changes.
         */
        private final HttpWsSocketState.Builder intState = HttpWsSocketState.Builder.newInstance();

        /**
         * Bounds how long runImpl waits for pending sends once closing starts. The flag below
         * marks that the wait phase is active, separately from whether the timer is still pending.
         */
        private final Timer intSendTimeoutTimer = isTask.newTimer();
        private boolean intSendTimeoutTimerScheduled;
        /**
         * Bounds how long runImpl waits for the peer's close after this side closed first. Its
         * flag plays the same role as the send timer's flag.
         */
        private final Timer intCloseReceivedTimeoutTimer = isTask.newTimer();
        private boolean intCloseReceivedTimeoutTimerScheduled;

        /**
         * Messages handed to callers by receive(). When it cannot take more, runImpl stops
         * draining events until a poll makes room.
         */
        private final HttpWsMessageQueue extReceiveQueue = HttpWsMessageQueue.newInstance();
        /**
         * Set while the pending send list can take another send. Callers wait on it or register
         * alertables after a send returned empty.
         */
        private final Alert extSendReadyAlert = Alert.newInstance();
        /**
         * Null means the snapshot is stale, and getState rebuilds it from intState on the next
         * call.
         */
        private HttpWsSocketState extState;
        /**
         * Holds only the first error event. Later errors are traced but do not replace it or
         * assert the signal again.
         */
        private PbOptional<PbException> extError = PbOptional.empty();
        private final Signal extErrorSignal = Signal.newInstance();
        /**
         * Close status and reason sent when this side closes first. It is ignored when the peer's
         * close arrived first.
         */
        private HttpWsCloseState extCloseStateToSend = HttpWsCloseState.getDefaultInstance();
        /**
         * Nothing in this class assigns it after construction, so getClosedState returns this
         * initial empty value.
         */
        private PbOptional<HttpWsCloseState> extClosedState = PbOptional.empty();
        /**
         * Asserted by runImpl once the peer's close was received and the receive queue is empty or
         * the task is halting.
         */
        private final Signal extClosedSignal = Signal.newInstance();

        /**
         * All four reference arguments must be non-null. Remote address, port and User-Agent are
         * read from the session once and then fixed for the socket's lifetime.
         */
        protected Imp(
            ReferenceCountedObjectSort sort,
            Class<?> clazz,
            Iri iri,
            Session session,
            HttpWsEventQueue eventQueue,
            PbRcOptional<UsrUser> initiatingUser,
            TraceAnchorFactory anchorFactory)
        {
            super(sort, clazz, anchorFactory);
            PbArguments.checkNotNull(iri, "iri");
            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(eventQueue, "eventQueue");
            PbArguments.checkNotNull(initiatingUser, "initiatingUser");

            fixSession = session;
            // The pending list starts empty, so sending is possible from the start.
            extSendReadyAlert.set();
            fixIri = iri;

            PbOptional<InAddress> remoteAddress = PbOptional.empty();
            PbOptional<TcpPort> remotePort = PbOptional.empty();

            // Address and port are filled only when the session reports an InetSocketAddress. A
            // null or any other SocketAddress type leaves both empty.
            SocketAddress remoteSocketAddress = fixSession.getRemoteAddress();
            if (remoteSocketAddress != null)
            {
                if (remoteSocketAddress instanceof InetSocketAddress)
                {
                    InetSocketAddress remoteInetSocketAddress = (InetSocketAddress) remoteSocketAddress;
                    remoteAddress = PbOptional.of(InAddress.valueOfInetAddress(remoteInetSocketAddress.getAddress()));
                    // TcpPort.fromInt already returns an optional, so it is assigned directly
                    // rather than wrapped.
                    remotePort = TcpPort.fromInt(remoteInetSocketAddress.getPort());
                }
            }

            fixRemoteAddress = remoteAddress;
            fixRemotePort = remotePort;
            // A missing header yields null from getHeader, which ofNullable turns into an empty
            // optional.
            fixRemoteUserAgent =
                PbOptional.ofNullable(fixSession.getUpgradeRequest().getHeader("User-Agent"));
            intEventQueue = eventQueue;
            // The capacity argument of 10 bounds how many sends can be pending at once. canAdd
            // reports when that bound leaves no room.
            intSendCoroutines = PendingNoExceptCoroutineList.newInstance(PbIntPositive.valueOf(10));
        }

        public abstract PbRcOptional<UsrUser> initiatingUser();

        public abstract PbRcOptional<UsrUser> getInitiatingUser();

        public abstract PbRcOptional<UsrUser> getUser();

        public abstract void setUser(PbRcOptional<UsrUser> user);

        public abstract void setUser(UsrUser user);

        public abstract void addUserUpdatedSignalable(Signalable signalable);

        public abstract void removeUserUpdatedSignalable(Signalable signalable);

        public final Iri getIri()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return fixIri;
            }
        }

        public PbOptional<InAddress> getRemoteAddress()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return fixRemoteAddress;
            }
        }

        public PbOptional<TcpPort> getRemotePort()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return fixRemotePort;
            }
        }

        public PbOptional<String> getRemoteUserAgent()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return fixRemoteUserAgent;
            }
        }

        /**
         * True while a received message waits in the queue. runImpl fills it and receive() drains
         * it.
         */
        public final boolean isReceiveReady()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return extReceiveQueue.canPoll();
            }
        }

        public final void addReceiveReadyAlertable(Alertable alertable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                extReceiveQueue.addCanPollAlertable(alertable);
            }
        }

        public final void removeReceiveReadyAlertable(Alertable alertable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                extReceiveQueue.removeCanPollAlertable(alertable);
            }
        }

        /**
         * Returns empty when nothing is queued. Each poll can free room that lets a stalled
         * runImpl continue draining events.
         */
        public final PbOptional<HttpWsMessage> receive()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return extReceiveQueue.poll();
            }
        }

        /**
         * Mirrors extSendReadyAlert, which is unset when a send fills the pending list and set
         * again by runImpl once processing frees room.
         */
        public final boolean isSendReady()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return extSendReadyAlert.isSet();
            }
        }

        public final void sendReadyWait() throws InterruptedException
        {
            synchronized (isMonitor)
            {
                checkReleased();
            }

            // Blocks until runImpl sets the alert. Nothing here sets it after processing has
            // stopped, so the caller relies on whatever else ends the wait.
            extSendReadyAlert.waitSet();
        }

        public final void addSendReadyAlertable(Alertable alertable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                extSendReadyAlert.addAlertable(alertable);
            }
        }

        public final void removeSendReadyAlertable(Alertable alertable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                extSendReadyAlert.removeAlertable(alertable);
            }
        }

        /**
         * Returns a future that has already failed with a halt exception once processing has
         * stopped. Returns empty when the pending list is full, as back-pressure, and otherwise
         * the future of the new send. The write itself starts later, on the task.
         */
        public final PbOptional<PbFutureResult<PbVoid, PbException>> sendBinaryMessage(PbBuffer message)
        {
            PbArguments.checkNotNull(message, "message");

            synchronized (isMonitor)
            {
                checkReleased();

                // After a halt or a received close, new sends are refused with a failed future
                // rather than an empty optional, so a caller waiting for send readiness does not
                // retry forever.
                if (!intProcessing)
                    return PbOptional.of(ConstFutureResult.<PbVoid, PbException>newInstance(PbHaltException
                        .newInstance()));

                // A full list gives empty, and the caller should wait for send readiness and
                // retry.
                if (!intSendCoroutines.canAdd())
                    return PbOptional.empty();

                SendCoroutine sendCoroutine = new SendCoroutine(HttpWsBinaryMessage.newInstance(message));
                // The canAdd check just above, made under the same lock, means this add cannot
                // fail.
                PbAsserts.assertTrue(intSendCoroutines.add(sendCoroutine), "intSendCoroutines.add(sendCoroutine)");

                // If this send used the last free slot, readiness is withdrawn so callers stop
                // offering until runImpl frees room.
                if (!intSendCoroutines.canAdd())
                    extSendReadyAlert.unset();

                // The coroutine only starts its write when runImpl processes the list, so the task
                // must be woken.
                isTask.schedule();
                return PbOptional.of(sendCoroutine.getSendResult());
            }
        }

        /**
         * Same flow as sendBinaryMessage, with the text wrapped as an HttpWsTextMessage.
         */
        public final PbOptional<PbFutureResult<PbVoid, PbException>> sendTextMessage(String message)
        {
            PbArguments.checkNotNull(message, "message");

            synchronized (isMonitor)
            {
                checkReleased();

                if (!intProcessing)
                    return PbOptional.of(ConstFutureResult.<PbVoid, PbException>newInstance(PbHaltException
                        .newInstance()));

                if (!intSendCoroutines.canAdd())
                    return PbOptional.empty();

                SendCoroutine sendCoroutine = new SendCoroutine(HttpWsTextMessage.newInstance(message));
                PbAsserts.assertTrue(intSendCoroutines.add(sendCoroutine), "intSendCoroutines.add(sendCoroutine)");

                if (!intSendCoroutines.canAdd())
                    extSendReadyAlert.unset();

                isTask.schedule();
                return PbOptional.of(sendCoroutine.getSendResult());
            }
        }

        public final void setSendCompleted()
        {
        }

        /**
         * Builds the snapshot lazily. Counter changes in runImpl and writeSuccess only null the
         * cache, so repeated calls between changes return the same object.
         */
        public final HttpWsSocketState getState()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                if (extState == null)
                {
                    // update state

                    extState = intState.build();
                }

                return extState;
            }
        }

        /**
         * Empty until the first HttpWsErrorEvent is drained by runImpl. After that it stays fixed.
         */
        public final PbOptional<PbException> getError()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return extError;
            }
        }

        public final void addErrorSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                extErrorSignal.addSignalable(signalable);
            }
        }

        public final void removeErrorSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                extErrorSignal.removeSignalable(signalable);
            }
        }

        public final HttpWsCloseState getCloseStateToSend()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return extCloseStateToSend;
            }
        }

        /**
         * Read by runImpl only when it closes the session before any close was received from the
         * peer.
         */
        public final void setCloseStateToSend(HttpWsCloseState closeStateToSend)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                extCloseStateToSend = closeStateToSend;
            }
        }

        /**
         * True once runImpl has asserted the closed signal, which needs a received close and,
         * unless halting, a fully drained receive queue.
         */
        public final boolean isClosed()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return extClosedSignal.isAsserted();
            }
        }

        public final PbOptional<HttpWsCloseState> getClosedState()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return extClosedState;
            }
        }

        public final void addClosedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                extClosedSignal.addSignalable(signalable);
            }
        }

        public final void removeClosedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                extClosedSignal.removeSignalable(signalable);
            }
        }

        // ********************************************************************************************************************

        protected final void startImpl()
        {
            // The first run drains any events queued before start and processes pending sends.
            isTask.schedule();
        }

        /**
         * Runs on every task wake-up and drives the socket through these phases in order: drain
         * events, process sends, then, once halting or a close was received, stop sends, assert
         * closed, wait up to 5 seconds for sends, close the session, wait up to 3 seconds for the
         * peer's close, abort what is left and halt. Each waiting step returns early, and later
         * runs pass the finished steps by their flags.
         */
        protected final void runImpl()
        {
            String trsMethod = "runImpl";

            // Drains while the receive queue has room. When halting, it drains regardless, and
            // messages are then discarded by the !extHalt checks below.
            while (extReceiveQueue.canOffer() || extHalt)
            {
                PbOptional<HttpWsEvent> event = intEventQueue.poll();
                // With no event queued, it registers the task on the event queue so the next event
                // runs this method again, then leaves the loop.
                if (!event.isPresent())
                {
                    intEventQueue.addCanPollAlertable(isTask.asAlertable());
                    break;
                }

                // Events after a close are traced and skipped, without being counted or delivered.
                if (intCloseReceived)
                {
                    isTrs.setNotable();
                    isTrs.appendFmt(getClass(), trsMethod, "Unexpected event received. Event: %s", event.get()
                        .getType());
                    continue;
                }

                // Every accepted event is counted, including close and error events. For example,
                // a text message followed by a close gives messagesReceived 2. The assert guards
                // the long from overflowing on the +1.
                PbLongs.assertAddOk(intState.getMessagesReceived(), "intState.getMessagesReceived()", 1, "1");
                intState.setMessagesReceived(intState.getMessagesReceived() + 1);
                // Drops the cached snapshot so getState rebuilds it with the new count.
                extState = null;

                if (event.get() instanceof HttpWsTextMessageEvent)
                {
                    HttpWsTextMessageEvent eventCasted = (HttpWsTextMessageEvent) event.get();
                    isTrs.appendFmtBuffer(
                        getClass(),
                        trsMethod,
                        "Text message received. Length: %d",
                        eventCasted.getMessage(),
                        true,
                        eventCasted.getMessage().length());
                    // While halting, the message is traced and counted but not queued for callers.
                    if (!extHalt)
                        extReceiveQueue.offer(HttpWsTextMessage.newInstance(eventCasted.getMessage()));
                }
                else if (event.get() instanceof HttpWsBinaryMessageEvent)
                {
                    HttpWsBinaryMessageEvent eventCasted = (HttpWsBinaryMessageEvent) event.get();

                    isTrs.appendFmt(
                        getClass(),
                        trsMethod,
                        "Binary message received. Bytes: %d",
                        eventCasted.getMessage().size());
                    if (!extHalt)
                        extReceiveQueue.offer(HttpWsBinaryMessage.newInstance(eventCasted.getMessage()));
                }
                else if (event.get() instanceof HttpWsCloseEvent)
                {
                    HttpWsCloseEvent eventCasted = (HttpWsCloseEvent) event.get();

                    isTrs.appendFmt(
                        getClass(),
                        trsMethod,
                        "Close event received. Status code: %d, Reason: %s",
                        eventCasted.getStatusCode().intValue(),
                        eventCasted.getReason());
                    // Only marks the close. Delivery of queued messages continues, and the closing
                    // steps below react to this flag.
                    intCloseReceived = true;
                }
                else if (event.get() instanceof HttpWsErrorEvent)
                {
                    HttpWsErrorEvent eventCasted = (HttpWsErrorEvent) event.get();

                    isTrs.setNotable();
                    isTrs.appendException(getClass(), trsMethod, "Error event received.", eventCasted.getError());

                    // Keeps only the first error, so getError stays stable once set.
                    if (!extError.isPresent())
                    {
                        extError = PbOptional.of(eventCasted.getError());
                        extErrorSignal.setAsserted();
                    }
                }
                else
                    throw new PbUnreachableCodeError();
            }

            // A full queue stopped the drain. Registering on can-offer reruns this method once a
            // caller's receive() frees room.
            if (!extReceiveQueue.canOffer())
                extReceiveQueue.addCanOfferAlertable(isTask.asAlertable());

            if (intProcessing)
            {
                // Starts writes for newly added coroutines and finishes those whose write has
                // completed, freeing slots.
                intSendCoroutines.processAll();

                // Restores send readiness after a full list drained, matching the unset done in
                // the send methods.
                if (intSendCoroutines.canAdd())
                    extSendReadyAlert.set();

                if (extHalt || intCloseReceived)
                {
                    // Gives pending writes 5 seconds. From the next line on, the send methods
                    // refuse new messages with a halt-exception future.
                    intSendTimeoutTimer.schedule(5L, TimeUnit.SECONDS);
                    intSendTimeoutTimerScheduled = true;

                    isTrs.append(getClass(), trsMethod, "Waiting for the send operations to complete...");
                    intProcessing = false;
                }
                else
                {
                    // Still open: the closing steps below wait for a halt or a received close.
                    return;
                }
            }

            // Asserted only after the peer's close. Unless halting, it also waits until callers
            // have received every queued message, so isClosed never hides unread data.
            if (!extClosedSignal.isAsserted())
                if (intCloseReceived && (extReceiveQueue.isEmpty() || extHalt))
                {
                    isTrs.setProperty("closed", true);
                    extClosedSignal.setAsserted();
                }

            // Runs only in the closing phase started above. It returns while sends remain and the
            // timer is still pending, and continues once they finish or the timer has run out.
            if (intSendTimeoutTimerScheduled)
            {
                intSendCoroutines.processAll();

                if (!intSendCoroutines.isEmpty())
                {
                    if (intSendTimeoutTimer.isScheduled())
                        return;

                    isTrs.appendNotable(
                        getClass(),
                        trsMethod,
                        "A timeout occurred while waiting for the send operations to complete.");
                }
                else
                {
                    isTrs.append(getClass(), trsMethod, "Waiting for the send operations to complete done.");
                }

                // Clearing the flag makes this wait happen once, so later runs go straight to the
                // close steps.
                intSendTimeoutTimerScheduled = false;
            }

            // Sends the close frame exactly once. When the peer closed first, the reply is
            // NORMAL_CLOSURE with reason "-".
            if (!intCloseSent)
            {
                HttpWsStatusCode statusCode;
                String reason;

                if (intCloseReceived)
                {
                    statusCode = HttpWsStatusCode.NORMAL_CLOSURE;
                    reason = "-";
                }
                else
                {
                    statusCode = extCloseStateToSend.getStatusCode();
                    // Uses the caller-configured close state, passing "-" as the fallback text for
                    // an absent reason.
                    reason = extCloseStateToSend.getReason().toString("-");
                }

                isTrs.appendFmt(
                    getClass(),
                    trsMethod,
                    "Closing websocket session. Status code: %s, Reason: %s",
                    statusCode,
                    reason);
                fixSession.close(statusCode.intValue(), reason);

                // Only when this side closes first does it wait up to 3 seconds for the peer's
                // close event.
                if (!intCloseReceived)
                {
                    intCloseReceivedTimeoutTimer.schedule(3L, TimeUnit.SECONDS);
                    intCloseReceivedTimeoutTimerScheduled = true;
                    isTrs.appendNotable(getClass(), trsMethod, "Waiting for the remote party's close event...");
                }

                intCloseSent = true;
            }

            // Returns while the peer's close is missing and the timer is still pending. Otherwise
            // it traces the outcome and clears the flag so this wait happens once.
            if (intCloseReceivedTimeoutTimerScheduled)
            {
                if (!intCloseReceived)
                {
                    if (intCloseReceivedTimeoutTimer.isScheduled())
                        return;

                    isTrs.appendNotable(
                        getClass(),
                        trsMethod,
                        "A timeout occurred while waiting for the remote party's close event.");
                }
                else
                {
                    isTrs.appendNotable(getClass(), trsMethod, "Waiting for the remote party's close event done.");
                }

                intCloseReceivedTimeoutTimerScheduled = false;
            }

            // Sends still pending after the timeouts are pushed to finish. Any coroutine whose
            // write never completed ends with a halt exception through processImpl or releaseImpl.
            if (!intSendCoroutines.isEmpty())
            {
                intSendCoroutines.setHalt2();
                intSendCoroutines.processAll();
            }

            // The task halts only after the closed signal is asserted and the pending list is
            // empty. The subclass hook runs just before haltTask.
            if (extClosedSignal.isAsserted() && intSendCoroutines.isEmpty())
            {
                onHaltTaskImpl();
                haltTask();
                return;
            }
        }

        /**
         * Subclass hook called from runImpl immediately before the task halts.
         */
        protected void onHaltTaskImpl()
        {
        }

        /**
         * Subclass hook run first during release, before the timers are cleaned up.
         */
        protected void onBaseSocketReleaseImpl()
        {
        }

        protected final void onReleaseImpl()
        {
            onBaseSocketReleaseImpl();

            // Both timers come from isTask.newTimer and are cleaned up here when the Imp is
            // released.
            References.cleanup(intSendTimeoutTimer);
            References.cleanup(intCloseReceivedTimeoutTimer);
        }

        // ********************************************************************************************************************

        private final class SendCoroutine extends PbNoExceptCoroutine<PbVoid>
        {
            /**
             * Fixed at construction. The id appears only in trace lines, and the message decides
             * whether a binary or a text frame is written.
             */
            private final int fixSendId;
            private final HttpWsMessage fixMessage;

            /**
             * Ensures the Jetty write is started at most once, however often the list processes
             * this coroutine.
             */
            private boolean intSendDone;
            /**
             * Serializes the Jetty callbacks, which run outside the task, with releaseImpl, so the
             * future is ended exactly once.
             */
            private final Object intSendMonitor = new Object();

            /**
             * Future handed to the caller of the send method. It is ended by writeSuccess,
             * writeFailed or releaseImpl, whichever comes first.
             */
            private final SimpleFutureResult<PbVoid, PbException> extSendResult =
                SimpleFutureResult.<PbVoid, PbException>newInstance();

            /**
             * Built only inside the send methods' isMonitor block, which is what keeps the
             * intSendId++ sequence consistent.
             */
            public SendCoroutine(HttpWsMessage message)
            {
                PbArguments.checkNotNull(message, "message");

                fixSendId = intSendId++;
                fixMessage = message;
            }

            public PbFutureResult<PbVoid, PbException> getSendResult()
            {
                return extSendResult;
            }

            /**
             * The first call starts the asynchronous write. Each later call only checks whether a
             * callback has ended the future, and the coroutine finishes once it has.
             */
            @Override
            protected void processImpl()
            {
                String trsMethod = "processImpl";

                // The write is non-blocking: Jetty reports completion through a new
                // WriteCallbackImpl, which ends extSendResult and reschedules the task.
                if (!intSendDone)
                {
                    if (fixMessage.isBinary())
                    {
                        HttpWsBinaryMessage binaryMessage = fixMessage.asBinary();

                        isTrs.appendFmt(
                            getClass(),
                            trsMethod,
                            "Sending binary message... ID: %d, Size: %d",
                            fixSendId,
                            binaryMessage.getMessage().size());
                        fixSession.getRemote().sendBytes(binaryMessage.getMessage().toByteBuffer(), new WriteCallbackImpl());
                    }
                    else if (fixMessage.isText())
                    {
                        HttpWsTextMessage textMessage = fixMessage.asText();

                        isTrs.appendFmt(
                            getClass(),
                            trsMethod,
                            "Sending text message... ID: %d, Length: %d",
                            fixSendId,
                            textMessage.getMessage().length());
                        fixSession.getRemote().sendString(textMessage.getMessage(), new WriteCallbackImpl());
                    }
                    else
                        throw new PbUnreachableCodeError();

                    intSendDone = true;
                }

                // While the write is still in flight the coroutine stays pending, unless the halt
                // flag is set, in which case it ends through setHaltException.
                if (!extSendResult.isEnd())
                {
                    if (extHalt)
                        setHaltException();

                    return;
                }

                // The coroutine completes even if the future ended with a failure. The caller
                // learns the outcome from the future, not from this result.
                setResult(PbVoid.getInstance());
            }

            /**
             * Fails a future whose write never finished with a halt exception, so no caller is
             * left waiting on it. Returning true lets the release go ahead.
             */
            @Override
            protected boolean releaseImpl()
            {
                String trsMethod = "releaseImpl";

                // Taking the same monitor as the callbacks keeps a late writeSuccess from also
                // ending a future that was just aborted here, and the reverse.
                synchronized (intSendMonitor)
                {
                    if (!extSendResult.isEnd())
                    {
                        if (fixMessage.isBinary())
                            isTrs.appendFmtNotable(getClass(), trsMethod, "Sending binary message aborted. ID: %d", fixSendId);
                        else if (fixMessage.isText())
                            isTrs.appendFmtNotable(getClass(), trsMethod, "Sending text message aborted. ID: %d", fixSendId);
                        else
                            throw new PbUnreachableCodeError();

                        extSendResult.setException(PbHaltException.newInstance());
                    }
                }

                return true;
            }

            // ****************************************************************************************************************

            private final class WriteCallbackImpl implements WriteCallback
            {
                /**
                 * Called by Jetty when the frame is written. It ends the future, counts the
                 * message as sent and wakes the task so runImpl can free the slot.
                 */
                @Override
                public void writeSuccess()
                {
                    String trsMethod = "writeSuccess";

                    synchronized (intSendMonitor)
                    {
                        // An abort in releaseImpl may already have ended the future. In that case
                        // the success is neither recorded nor counted.
                        if (extSendResult.isEnd())
                            return;

                        if (fixMessage.isBinary())
                            isTrs.appendFmt(
                                getClass(),
                                trsMethod,
                                "Sending binary message successful. ID: %d",
                                fixSendId);
                        else if (fixMessage.isText())
                            isTrs.appendFmt(
                                getClass(),
                                trsMethod,
                                "Sending text message successful. ID: %d",
                                fixSendId);
                        else
                            throw new PbUnreachableCodeError();

                        extSendResult.set(PbVoid.getInstance());

                        // Only successful writes are counted. The assert guards the long counter
                        // from overflowing on the +1.
                        PbLongs.assertAddOk(intState.getMessagesSent(), "intState.getMessagesSent()", 1, "1");
                        intState.setMessagesSent(intState.getMessagesSent() + 1);
                        extState = null;
                        // Without this wake-up, the coroutine would stay pending and send
                        // readiness would not be restored until some other event ran the task.
                        isTask.schedule();
                    }
                }

                /**
                 * Called by Jetty when the write fails. The future ends with a PbException
                 * wrapping Jetty's cause, and messagesSent is left unchanged.
                 */
                @Override
                public void writeFailed(Throwable e)
                {
                    String trsMethod = "writeFailed";

                    synchronized (intSendMonitor)
                    {
                        if (extSendResult.isEnd())
                            return;

                        if (fixMessage.isBinary())
                        {
                            isTrs.appendFmtExceptionNotable(
                                getClass(),
                                trsMethod,
                                "Sending binary message failed. ID: %d",
                                e,
                                fixSendId);
                            extSendResult.setException(PbException.newInstance("Sending binary message failed.", e));
                        }
                        else if (fixMessage.isText())
                        {
                            isTrs.appendFmtExceptionNotable(
                                getClass(),
                                trsMethod,
                                "Sending text message failed. ID: %d",
                                e,
                                fixSendId);
                            extSendResult.setException(PbException.newInstance("Sending text message failed.", e));
                        }
                        else
                            throw new PbUnreachableCodeError();

                        // Wakes the task so runImpl removes the finished coroutine and can restore
                        // send readiness.
                        isTask.schedule();
                    }
                }
            }
        }
    }
}
