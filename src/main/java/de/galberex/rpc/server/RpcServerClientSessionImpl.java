/*
 * Manages the server side of one RPC client's long-polling event channel. Callers queue events
 * with send, and transferConnection parks a client connection; a task answers that connection with
 * the batched events once the timing rules allow. The public class is a locked facade: it rejects
 * calls after release and forwards each one to the inner Imp, which owns all state and one Task
 * whose run method drives an EXECUTING/END state machine. Three timers made from that task bound
 * the batching: a minimum wait started by the first queued event, a maximum wait started by each
 * parked connection, and an expiration wait started after a connection is answered. Imp also
 * tracks the web session reported for connections and that session's user, and publishes changes
 * through signals and registered queues. The channel ends on cancel, on halt during release, or on
 * expiration.
 */
package de.galberex.rpc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEvent;
import de.galberex.rpc.RpcEventList;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcModule;
import de.galberex.rpc.RpcProtocolEventResponse;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerSession;
import de.galberex.xzwo.in.InAddress;

import java.util.concurrent.TimeUnit;

// Función: Consolida de forma lógica las notificaciones que se envían a una sesión de cliente en el servidor RPC.
public final class RpcServerClientSessionImpl
        extends BaseReferenceCountedObject
        implements RpcServerClientSession {
    /**
     * Reference-counting sort under which instances of this facade are counted for the RPC module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            RpcModule.INSTANCE,
            RpcServerClientSessionImpl.class
    );


    /**
     * Overload without a trace anchor; it forwards an empty optional, so the session's trace
     * stream is linked only if completeAnchor is called later.
     */
    public static RpcServerClientSession newInstance(
            final String clientIdentifier,
            final PbDuration minWaitTime,
            final PbDuration maxWaitTime,
            final PbDuration expirationTime
    ) {
        return newInstance(
                clientIdentifier,
                minWaitTime,
                maxWaitTime,
                expirationTime,
                PbOptional.empty()
        );
    }

    /**
     * Same as the overload without an anchor, except that the given anchor factory is completed
     * against the session's trace stream during construction.
     */
    public static RpcServerClientSessionImpl newInstance(
            final String clientIdentifier,
            final PbDuration minWaitTime,
            final PbDuration maxWaitTime,
            final PbDuration expirationTime,
            final TraceAnchorFactory anchor
    ) {
        return newInstance(
                clientIdentifier,
                minWaitTime,
                maxWaitTime,
                expirationTime,
                PbOptional.of(anchor)
        );
    }

    /**
     * Every factory overload lands here; the Imp behind the returned facade has already been
     * started, so its task is scheduled before this returns.
     */
    public static RpcServerClientSessionImpl newInstance(
            final String clientIdentifier,
            final PbDuration minWaitTime,
            final PbDuration maxWaitTime,
            final PbDuration expirationTime,
            final PbOptional<TraceAnchorFactory> anchor
    ) {
        return new RpcServerClientSessionImpl(
                clientIdentifier,
                minWaitTime,
                maxWaitTime,
                expirationTime,
                anchor
        );
    }


    /**
     * The Imp constructor checks all five arguments for null, so a null argument throws here
     * before the facade exists.
     */
    private RpcServerClientSessionImpl(
            final String clientIdentifier,
            final PbDuration minWaitTime,
            final PbDuration maxWaitTime,
            final PbDuration expirationTime,
            final PbOptional<TraceAnchorFactory> anchor
    ) {
        super(SORT);
        imp = Imp.newInstance(
                clientIdentifier,
                minWaitTime,
                maxWaitTime,
                expirationTime,
                anchor
        );
    }


    /**
     * Every public method of the facade follows one pattern: take this object's monitor, fail
     * through checkReleased once released, then forward to Imp, which takes its own monitor and
     * checks its own release state again.
     */
    @Override
    public void completeAnchor(final TraceAnchorFactory anchor) {
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchor);
        }
    }

    @Override
    public String getClientIdentifier() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getClientIdentifier();
        }
    }

    /**
     * Stays empty until the first connection has been transferred, because only transferConnection
     * sets the address.
     */
    @Override
    public PbOptional<InAddress> getLocalAddress() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getLocalAddress();
        }
    }

    @Override
    public void addLocalAddressUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addLocalAddressUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removeLocalAddressUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeLocalAddressUpdatedSignalable(signalable);
        }
    }

    /**
     * Passes on the retained optional from Imp.getUser, so the caller owns that reference and must
     * clean it up.
     */
    @Override
    public PbOptional<UsrUser> getUser() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getUser();
        }
    }

    @Override
    public void addUserUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addUserUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removeUserUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeUserUpdatedSignalable(signalable);
        }
    }

    /**
     * A registered queue is offered a UserUpdatedEvent for each user change, including the final
     * change to empty when the session ends.
     */
    @Override
    public void addUserUpdatedQueue(final ReferenceCountedObjectConcurrentQueue<UserUpdatedEvent> queue) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addUserUpdatedQueue(queue);
        }
    }

    @Override
    public void removeUserUpdatedQueue(final ReferenceCountedObjectConcurrentQueue<UserUpdatedEvent> queue) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeUserUpdatedQueue(queue);
        }
    }

    /**
     * All send overloads funnel into the three-argument PbOptional form. An absent user makes the
     * event go to whichever connection collects the batch; the empty PbStore instance is used when
     * no payload is given.
     */
    @Override
    public void send(
            final RpcEventName name
    ) {
        send(
                name,
                PbStore.getEmptyInstance()
        );
    }

    @Override
    public void send(
            final RpcEventName name,
            final PbStore payload
    ) {
        send(
                PbOptional.empty(),
                name,
                payload
        );
    }

    @Override
    public void send(
            final UsrUser user,
            final RpcEventName name
    ) {
        send(
                user,
                name,
                PbStore.getEmptyInstance()
        );
    }

    @Override
    public void send(
            final UsrUser user,
            final RpcEventName name,
            final PbStore payload
    ) {
        send(
                PbOptional.of(user),
                name,
                payload
        );
    }

    @Override
    public void send(
            final PbOptional<UsrUser> user,
            final RpcEventName name
    ) {
        send(
                user,
                name,
                PbStore.getEmptyInstance()
        );
    }

    /**
     * An event sent after the session has ended is dropped without error inside Imp.send.
     */
    @Override
    public void send(
            final PbOptional<UsrUser> user,
            final RpcEventName name,
            final PbStore payload
    ) {
        synchronized (isMonitor) {
            checkReleased();
            imp.send(
                    user,
                    name,
                    payload
            );
        }
    }

    /**
     * While a connection is parked, the flag changes but no timer is touched; the new value is
     * read when that connection is answered.
     */
    @Override
    public void setExpirationEnabled(final boolean expirationEnabled) {
        synchronized (isMonitor) {
            checkReleased();
            imp.setExpirationEnabled(expirationEnabled);
        }
    }

    @Override
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.isEnd();
        }
    }

    @Override
    public void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addEndSignalable(signalable);
        }
    }

    @Override
    public void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeEndSignalable(signalable);
        }
    }

    public void transferConnection(final RpcServerConnection connection) {
        synchronized (isMonitor) {
            checkReleased();
            imp.transferConnection(connection);
        }
    }

    /**
     * Unlike setSession, this ignores a session equal to the last one reported through a
     * connection, so repeated reports cause no work.
     */
    public void setSessionOfNewConnection(final PbOptional<WebServerSession> session) {
        synchronized (isMonitor) {
            checkReleased();
            imp.setSessionOfNewConnection(session);
        }
    }

    /**
     * Wraps the argument in PbOptional.of, so this path can assign or replace a session but cannot
     * clear one.
     */
    public void setSession(final WebServerSession session) {
        synchronized (isMonitor) {
            checkReleased();
            imp.setSession(session);
        }
    }

    /**
     * The end is not carried out in this call; cancel only flags it and schedules the task, which
     * moves to END on its next run.
     */
    @Override
    public void cancel() {
        synchronized (isMonitor) {
            checkReleased();
            imp.cancel();
        }
    }

    /**
     * Runs once the last facade reference is released. halt asks the task to end, and then the
     * facade drops its reference to Imp. halt asserts that it was not already halted, so this path
     * must run only once per Imp.
     */
    protected void onRelease() {
        imp.halt();
        References.cleanup(imp);
    }


    /**
     * Owns all session state; the facade adds only locking and the release check.
     */
    private final Imp imp;

    // Propósito:
    // Implementación del RpcServerClientSessionImpl.
    static final class Imp
            extends BaseReferenceCountedObject {
        /**
         * Separate sort, so the inner implementation is counted apart from the facade.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                RpcModule.INSTANCE,
                Imp.class
        );


        /**
         * start runs after the constructor has returned, so the task's closure is set and first
         * scheduled only when all final fields are assigned.
         */
        public static Imp newInstance(
                final String clientIdentifier,
                final PbDuration minWaitTime,
                final PbDuration maxWaitTime,
                final PbDuration expirationTime,
                final PbOptional<TraceAnchorFactory> anchor
        ) {
            final Imp instance = new Imp(
                    clientIdentifier,
                    minWaitTime,
                    maxWaitTime,
                    expirationTime,
                    anchor
            );
            instance.start();
            return instance;
        }

        private Imp(
                final String clientIdentifier,
                final PbDuration minWaitTime,
                final PbDuration maxWaitTime,
                final PbDuration expirationTime,
                final PbOptional<TraceAnchorFactory> anchor
        ) {
            super(SORT);
            PbArguments.checkNotNull(
                    clientIdentifier,
                    "clientIdentifier"
            );
            PbArguments.checkNotNull(
                    minWaitTime,
                    "minWaitTime"
            );
            PbArguments.checkNotNull(
                    maxWaitTime,
                    "maxWaitTime"
            );
            PbArguments.checkNotNull(
                    expirationTime,
                    "expirationTime"
            );
            PbArguments.checkNotNull(
                    anchor,
                    "anchor"
            );
            // A present anchor links this session's trace stream at once; without one,
            // completeAnchor can supply the link later.
            if (anchor.isPresent())
                anchor.get().createAndComplete(isTrs);
            this.fixClientIdentifier = clientIdentifier;
            this.fixMinWaitTime = minWaitTime;
            this.fixMaxWaitTime = maxWaitTime;
            this.fixExpirationTime = expirationTime;
        }


        /**
         * The null check runs outside the lock. Nothing stops repeated calls, and each call
         * completes another anchor against the same stream.
         */
        public void completeAnchor(final TraceAnchorFactory anchor) {
            PbArguments.checkNotNull(
                    anchor,
                    "anchor"
            );
            synchronized (isMonitor) {
                checkReleased();
                anchor.createAndComplete(isTrs);
            }
        }

        /**
         * Parks a long-polling connection. Any previously parked one gets an empty event list, so
         * at most one connection is held. The max-wait timer restarts from now, and expiration
         * stops while a connection waits. After the session has ended, the new connection is left
         * untouched and returns without a response from here.
         */
        public void transferConnection(final RpcServerConnection connection) {
            PbArguments.checkNotNull(
                    connection,
                    "connection"
            );
            synchronized (isMonitor) {
                checkReleased();
                if (extEndSignal.isAsserted())
                    return;

                // Responde conexión anterior si existe.
                if (extConnection.isPresent()) {
                    isTrs.append(
                            this.getClass(),
                            "transferConnection",
                            "Answering the previous event connection with an empty response."
                    );
                    final RpcProtocolEventResponse response = RpcProtocolEventResponse.newInstance(RpcEventList.getEmptyInstance());
                    extConnection.get().setResponse(response);
                }

                // Adopta la nueva conexión.
                isTrs.append(
                        this.getClass(),
                        "transferConnection",
                        "Accepting new event connection."
                );
                // The held optional is swapped to the new connection, which is then linked to the
                // session's trace and set not to shut down gracefully.
                extConnection = References.copy(extConnection, connection);
                extConnection.get().completeAnchor(isTrs.parentAnchorFactory());
                extConnection.get().setShutdownGracefully(false);
                // Worked example: with maxWaitTime 30000 and no events, the parked connection is
                // answered with an empty list about 30000 ms later, when the task sees the expired
                // timer.
                isMaxWaitTimer.schedule(fixMaxWaitTime, TimeUnit.MILLISECONDS);
                intMaxWaitScheduled = true;

                // Elimina el tiempo de conclusión suspendido.
                isExpirationTimer.unschedule();
                intExpirationScheduled = false;

                // Si el tiempo mínimo ya expiró, entrega los eventos pendientes.
                if (intMinWaitScheduled && !isMinWaitTimer.isScheduled())
                    isTask.schedule();

                // Actualiza la dirección local.
                final InAddress newLocalAddress = extConnection.get().getLocalAddress();
                // Only a changed address asserts the signal. The asserted signal is then replaced
                // by a fresh one, so signalables added afterwards wait for the next change.
                if (!extLocalAddress.isPresent() || !extLocalAddress.get().equals(newLocalAddress)) {
                    extLocalAddress = PbOptional.of(newLocalAddress);
                    extLocalAddressUpdatedSignal.setAsserted();
                    extLocalAddressUpdatedSignal = Signal.newInstance();
                }

                // Actualiza la sesión.
                final PbOptional<WebServerSession> session = extConnection.get().getSession();
                try {
                    setSessionOfNewConnectionImpl(
                            session,
                            true
                    );
                } finally {
                    References.cleanup(session);
                }
            }
        }

        public void setSessionOfNewConnection(final PbOptional<WebServerSession> session) {
            synchronized (isMonitor) {
                checkReleased();
                setSessionOfNewConnectionImpl(
                        session,
                        false
                );
            }
        }

        public void setSession(final WebServerSession session) {
            synchronized (isMonitor) {
                checkReleased();
                setSessionImpl(
                        PbOptional.of(session),
                        false
                );
            }
        }

        public String getClientIdentifier() {
            synchronized (isMonitor) {
                checkReleased();
                return fixClientIdentifier;
            }
        }

        /**
         * Returned without References.retain, unlike getUser.
         */
        public PbOptional<InAddress> getLocalAddress() {
            synchronized (isMonitor) {
                checkReleased();
                return extLocalAddress;
            }
        }

        public void addLocalAddressUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLocalAddressUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeLocalAddressUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLocalAddressUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Retained for the caller, who must clean up the returned optional.
         */
        public PbOptional<UsrUser> getUser() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(extUser);
            }
        }

        public void addUserUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUserUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeUserUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUserUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * The queue is held in a reference-counted list and cleaned up with that list when Imp is
         * released.
         */
        public void addUserUpdatedQueue(final ReferenceCountedObjectConcurrentQueue<UserUpdatedEvent> queue) {
            synchronized (isMonitor) {
                checkReleased();
                extUserUpdatedQueues.add(queue);
            }
        }

        public void removeUserUpdatedQueue(final ReferenceCountedObjectConcurrentQueue<UserUpdatedEvent> queue) {
            synchronized (isMonitor) {
                checkReleased();
                extUserUpdatedQueues.remove(queue);
            }
        }

        /**
         * Appends an event to the pending batch. Only the first event into an empty batch starts
         * the min-wait timer, so later events join the batch without extending the wait. Example:
         * with minWait 50 and a parked connection, events sent at t=0 and t=40 become eligible
         * together at t=50.
         */
        public void send(
                final PbOptional<UsrUser> user,
                final RpcEventName name,
                final PbStore payload
        ) {
            synchronized (isMonitor) {
                checkReleased();
                if (extEndSignal.isAsserted())
                    return;

                // Prepara el tiempo de temporización mínimo si necesario.
                if (extEventRecords.isEmpty()) {
                    isMinWaitTimer.schedule(fixMinWaitTime, TimeUnit.MILLISECONDS);
                    intMinWaitScheduled = true;
                }

                // Añade el evento.
                final EventRecord eventRecord = new EventRecord(user, name, payload);
                // The list is left holding the record. The local reference from the constructor is
                // cleaned up in finally, whether or not add succeeds.
                try {
                    extEventRecords.add(eventRecord);
                } finally {
                    References.cleanup(eventRecord);
                }
            }
        }

        /**
         * Returns early when the value does not change. Otherwise the timer is touched only when
         * no connection is parked: enabling starts a full expirationTime, and disabling cancels a
         * running one. With a connection parked, the flag is read when stateExecuting answers it.
         */
        public void setExpirationEnabled(final boolean expirationEnabled) {
            synchronized (isMonitor) {
                checkReleased();
                if (this.extExpirationEnabled == expirationEnabled)
                    return;
                this.extExpirationEnabled = expirationEnabled;
                if (this.extExpirationEnabled && !extConnection.isPresent()) {
                    isExpirationTimer.schedule(this.fixExpirationTime, TimeUnit.MILLISECONDS);
                    intExpirationScheduled = true;
                }
                if (!this.extExpirationEnabled && !extConnection.isPresent()) {
                    isExpirationTimer.unschedule();
                    intExpirationScheduled = false;
                }
            }
        }

        /**
         * Cancelling twice has no further effect. The first call schedules the task, whose next
         * run moves EXECUTING to END.
         */
        public void cancel() {
            synchronized (isMonitor) {
                checkReleased();
                if (this.extCancel)
                    return;
                extCancel = true;
                isTask.schedule();
            }
        }

        /**
         * Becomes true only once stateEnd has asserted the end signal, not when cancel or halt is
         * called.
         */
        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(final Signalable signalable) {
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
         * The assert makes a second halt fail. The shutdown itself happens on the task's next run
         * through stateEnd.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                PbAsserts.assertFalse(
                        extHalt,
                        "extHalt"
                );
                this.extHalt = true;
                isTrs.append(
                        this.getClass(),
                        "halt",
                        "Initiate Halt..."
                );
                isTask.schedule();
            }
        }

        /**
         * Releases every held reference. A connection still parked at this point is cleaned up
         * here without being given a response.
         */
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(
                        this.getClass(),
                        "onRelease",
                        "Release"
                );
                References.cleanup(isMinWaitTimer);
                References.cleanup(isMaxWaitTimer);
                References.cleanup(isExpirationTimer);
                References.cleanup(extConnection);
                References.cleanup(extEventRecords);
                References.cleanup(extSession);
                References.cleanup(extSessionClient);
                References.cleanup(extUser);
                References.cleanup(extUserUpdatedQueues);
                References.cleanup(isTrs);
            }
        }

        /**
         * The task function reads and writes this Imp's fields under isMonitor. The first
         * scheduled run evaluates EXECUTING before any caller has acted.
         */
        private void start() {
            isTask.setClosure(this);
            isTask.schedule();
        }


        private final TraceStream isTrs = Trace.newStream(RpcServerClientSessionImpl.class);

        /**
         * EXECUTING handles delivery. END is entered from halt, cancel or an expired expiration
         * timer, and nothing leads back out of it.
         */
        private enum State {
            EXECUTING,
            END
        }

        private final class TaskFunc
                implements Task.TaskFunction {
            /**
             * The do-while reruns the handler whenever it changed the state, so an END decided in
             * stateExecuting has stateEnd applied in the same run. stateEnd leaves the state as
             * END, so the loop stops after it.
             */
            public void run(final Task task) {
                synchronized (isMonitor) {
                    checkReleased();
                    State oldState;
                    do {
                        oldState = intState;
                        switch (intState) {
                            case EXECUTING:
                                stateExecuting();
                                break;
                            case END:
                                stateEnd();
                                break;
                            default:
                                throw new UnimplementedEnumError(intState);
                        }
                    } while (oldState != intState);
                }
            }


            /**
             * The end conditions are checked first. When the state has just become END and a
             * connection is parked, the delivery check below answers that connection before
             * stateEnd runs.
             */
            private void stateExecuting() {
                // Cambia al estado final si es necesario.
                if (extHalt)
                    intState = State.END;
                if (extCancel)
                    intState = State.END;
                // An int flag records that this code armed the timer. A set flag together with a
                // timer that is no longer scheduled means the time ran out. The min and max waits
                // below use the same test.
                if (intExpirationScheduled && !isExpirationTimer.isScheduled()) {
                    isTrs.append(
                            this.getClass(),
                            "stateExecuting",
                            "Expired."
                    );
                    intState = State.END;
                }

                // Actualiza el usuario.
                adjustSessionUser();

                // ¿La conexión está lista para la entrega de eventos?
                if (extConnection.isPresent()) {
                    final boolean timeoutMaxWait = intMaxWaitScheduled && !isMaxWaitTimer.isScheduled();
                    final boolean timeoutMinWait = intMinWaitScheduled && !isMinWaitTimer.isScheduled();
                    // Answers the connection when ending, when max wait ran out (possibly with an
                    // empty list), or when min wait ran out and events are pending. Example:
                    // minWait 50, maxWait 30000, a connection parked at t=0 and an event at t=10:
                    // delivery happens at t=60, triggered by the min wait.
                    if (((intState == State.END) ||
                            (timeoutMaxWait ||
                                    (timeoutMinWait && !extEventRecords.isEmpty())))) {
                        isTrs.appendFmt(
                                this.getClass(),
                                "stateExecuting",
                                "Sending %d event(s). Min wait timeout: %b, Max wait timeout: %b, End: %b",
                                extEventRecords.size(),
                                timeoutMinWait,
                                timeoutMaxWait,
                                intState == State.END
                        );
                        // Transfiere el evento.
                        final RpcEventList.Builder eventsBuilder = RpcEventList.Builder.newInstance(extEventRecords.size());
                        // The connection's user comes back as a reference owned here, so it is
                        // cleaned up in finally even if building the list throws.
                        final PbOptional<UsrUser> connectionUser = extConnection.get().getUser();
                        try {
                            for (EventRecord eventRecord : extEventRecords) {
                                // An event with a user goes only to a connection of an equal user.
                                // Example: records [none:A, u1:B, u2:C] and connection user u1
                                // give a response of A and B. C is discarded by the clear below,
                                // not kept for a later connection.
                                if (!eventRecord.user().isPresent() ||        // The event is for everyone.
                                        (connectionUser.isPresent() &&
                                                connectionUser.get().equals(eventRecord.user().get())))
                                    eventsBuilder.add(RpcEvent.newInstance(eventRecord.getName(), eventRecord.getPayload()));
                            }
                        } finally {
                            References.cleanup(connectionUser);
                        }
                        extConnection.get().setResponse(RpcProtocolEventResponse.newInstance(eventsBuilder.build()));
                        // After answering, the connection is dropped and the batch emptied. Both
                        // wait timers and their flags are reset, so the next event and the next
                        // connection start fresh cycles.
                        extConnection = References.unset(extConnection);
                        extEventRecords.clear();
                        isMinWaitTimer.unschedule();
                        intMinWaitScheduled = false;
                        isMaxWaitTimer.unschedule();
                        intMaxWaitScheduled = false;

                        // Inicia el tiempo de expiración si necesario.
                        if (extExpirationEnabled) {
                            isExpirationTimer.schedule(fixExpirationTime, TimeUnit.MILLISECONDS);
                            intExpirationScheduled = true;
                        }
                    }
                }
            }

            /**
             * Detaches from the session, publishes the user change to empty, stops all timers,
             * asserts the end signal and halts the task. The parked connection is not touched
             * here, because stateExecuting has already answered it in this same run.
             */
            private void stateEnd() {
                // Apaga la sesión si necesario.
                if (extSession.isPresent()) {
                    extSession.get().removeInvalidSignalable(isTask.asSignalable());
                    extSession.get().removeUserUpdatedSignalable(isTask.asSignalable());
                    extSession = References.unset(extSession);
                    extSessionUpdatedSignal.setAsserted();
                    extSessionUpdatedSignal = Signal.newInstance();
                }

                // Apaga el usuario si necesario.
                if (extUser.isPresent()) {
                    // The event is built from the current user before extUser is unset, so it
                    // carries the old user and an empty new one.
                    final UserUpdatedEvent userUpdatedEvent = UserUpdatedEvent.newInstance(extUser, PbOptional.empty());
                    try {
                        extUser = References.unset(extUser);
                        extUserUpdatedSignal.setAsserted();
                        extUserUpdatedSignal = Signal.newInstance();
                        offerUserUpdatedEventToQueues(userUpdatedEvent);
                    } finally {
                        References.cleanup(userUpdatedEvent);
                    }
                }

                // Cancela todos los timers.
                isMinWaitTimer.unschedule();
                isMaxWaitTimer.unschedule();
                isExpirationTimer.unschedule();

                // Acerta la señal final.
                extEndSignal.setAsserted();

                // Apaga la tarea.
                isTask.halt();
                isTrs.append(
                        this.getClass(),
                        "stateEnd",
                        "Task halt."
                );
            }
        }

        /**
         * Deduplicates against extSessionClient, the last session reported for a connection, not
         * against extSession, which setSession can also change. Example: two connections reporting
         * session S run setSessionImpl only once.
         */
        public void setSessionOfNewConnectionImpl(final PbOptional<WebServerSession> session,
                                                  final boolean longPollingConnection) {
            if (extSessionClient.equals(session))
                return;
            extSessionClient = References.copy(extSessionClient, session);
            setSessionImpl(extSessionClient, longPollingConnection);
        }

        private void setSessionImpl(final PbOptional<WebServerSession> session,
                                    final boolean longPollingConnection) {
            PbArguments.checkNotNull(session, "session");
            // Equal optionals mean nothing changed, including both being empty.
            if (extSession.equals(session))
                return;
            // Example: with session S assigned, a connection that reports no session leaves S in
            // place, and the user it supplies stays in effect.
            if (extSession.isPresent() && !session.isPresent())
                return;     // Una sesión asignada no se retira.
            // Separación de la antigua.
            if (extSession.isPresent()) {
                // The old session's signalables are removed first, so its invalidation and user
                // updates no longer wake this task after the switch.
                extSession.get().removeInvalidSignalable(isTask.asSignalable());
                extSession.get().removeUserUpdatedSignalable(isTask.asSignalable());
            }
            // Adoptar una nueva sesión.
            extSession = References.copy(extSession, session);
            extSessionUpdatedSignal.setAsserted();
            extSessionUpdatedSignal = Signal.newInstance();
            // Uniéndose al nuevo.
            String sessionId = "-";
            if (extSession.isPresent()) {
                extSession.get().addInvalidSignalable(isTask.asSignalable());
                sessionId = extSession.get().getId();
            }
            isTrs.appendFmt(
                    this.getClass(),
                    "setSessionImpl",
                    "Session updated. Session ID: %s, Set by long-polling connection: %b",
                    sessionId,
                    longPollingConnection
            );

            // Acerta y actualiza el usuario de la sesión.
            adjustSessionUser();
        }

        /**
         * Registers the task for the session's user updates on every call, both from
         * setSessionImpl and from each EXECUTING run. An invalidated session wakes the task
         * through its invalid signalable and then yields an empty user. That clears the user but
         * does not end the channel.
         */
        private void adjustSessionUser() {
            // Sigue las actualizaciones del usuario de la sesión.
            if (extSession.isPresent()) {
                extSession.get().addUserUpdatedSignalable(isTask.asSignalable());
            }

            // Una sesión inválida no aporta usuario.
            final PbOptional<UsrUser> newUser = (extSession.isPresent() && !extSession.get().isInvalid())
                    ? extSession.get().getUser()
                    : PbOptional.empty();
            try {
                if (!newUser.equals(extUser)) {
                    // The event captures the old extUser before it is replaced, so listeners see
                    // both the old and the new user.
                    final UserUpdatedEvent userUpdatedEvent = UserUpdatedEvent.newInstance(
                            extUser,
                            newUser
                    );
                    try {
                        extUser = References.copy(extUser, newUser);
                        extUserUpdatedSignal.setAsserted();
                        extUserUpdatedSignal = Signal.newInstance();
                        offerUserUpdatedEventToQueues(userUpdatedEvent);
                        // The trace records the user object's identity hash rather than any of its
                        // contents.
                        isTrs.appendFmt(
                                this.getClass(),
                                "adjustSessionUser",
                                "User updated. User-Object-ID: %s",
                                extUser.isPresent()
                                        ? Integer.toString(System.identityHashCode(extUser.get()))
                                        : "-"
                        );
                    } finally {
                        References.cleanup(userUpdatedEvent);
                    }
                }
            } finally {
                References.cleanup(newUser);
            }
        }

        /**
         * Every registered queue is offered the same event object, in list order.
         */
        private void offerUserUpdatedEventToQueues(final UserUpdatedEvent event) {
            if (extUserUpdatedQueues.isEmpty())
                return;
            for (ReferenceCountedObjectConcurrentQueue<UserUpdatedEvent> queue : extUserUpdatedQueues) {
                queue.offer(event);
            }
        }


        /**
         * Construction-time settings. The three durations are passed to the timers with
         * TimeUnit.MILLISECONDS.
         */
        private final String fixClientIdentifier;
        private final PbDuration fixMinWaitTime;
        private final PbDuration fixMaxWaitTime;
        private final PbDuration fixExpirationTime;
        /**
         * The timers are created from this task, and the task function tests their scheduled state
         * to see which waits have run out.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final Timer isMinWaitTimer = isTask.newTimer();
        private final Timer isMaxWaitTimer = isTask.newTimer();
        private final Timer isExpirationTimer = isTask.newTimer();

        // Estado interno de la tarea.
        private State intState = State.EXECUTING;
        /**
         * Each flag is true from the moment this code arms the matching timer until it explicitly
         * resets it, so a flag that is set while the timer is idle marks an expiry.
         */
        private boolean intMinWaitScheduled;
        private boolean intMaxWaitScheduled;
        private boolean intExpirationScheduled;
        // Estado compartido con los llamadores externos.
        private boolean extExpirationEnabled = true;
        /**
         * Holds at most one parked connection; transferConnection answers the previous one before
         * replacing it.
         */
        private PbOptional<RpcServerConnection> extConnection = PbOptional.empty();
        private final ReferenceCountedObjectList.Builder<EventRecord> extEventRecords = ReferenceCountedObjectList.Builder.newInstance();
        private PbOptional<InAddress> extLocalAddress = PbOptional.empty();
        private Signal extLocalAddressUpdatedSignal = Signal.newInstance();
        private PbOptional<WebServerSession> extSession = PbOptional.empty();
        /**
         * Last session reported for a connection, kept only to deduplicate those reports;
         * extSession is the session in effect.
         */
        private PbOptional<WebServerSession> extSessionClient = PbOptional.empty();
        private Signal extSessionUpdatedSignal = Signal.newInstance();
        private PbOptional<UsrUser> extUser = PbOptional.empty();
        private Signal extUserUpdatedSignal = Signal.newInstance();
        private ReferenceCountedObjectList.Builder<ReferenceCountedObjectConcurrentQueue<UserUpdatedEvent>> extUserUpdatedQueues = ReferenceCountedObjectList.Builder.newInstance();
        /**
         * Unlike the other signals, this one is final and never replaced, so once asserted it
         * stays asserted.
         */
        private final Signal extEndSignal = Signal.newInstance();
        private boolean extCancel;
        private boolean extHalt;


        /**
         * One pending event. The user optional is retained here and cleaned up on release; name
         * and payload are held as given.
         */
        private static final class EventRecord
                extends BaseReferenceCountedObject {
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                    RpcModule.INSTANCE,
                    EventRecord.class
            );


            private EventRecord(
                    final PbOptional<UsrUser> user,
                    final RpcEventName name,
                    final PbStore payload
            ) {
                super(SORT);
                PbArguments.checkNotNull(
                        user,
                        "user"
                );
                PbArguments.checkNotNull(
                        name,
                        "name"
                );
                PbArguments.checkNotNull(
                        payload,
                        "payload"
                );
                // The retain gives the record its own reference, independent of the caller's
                // optional, and onRelease cleans that reference up.
                this.fixUser = References.retain(user);
                this.fixName = name;
                this.fixPayload = payload;
            }


            public PbOptional<UsrUser> user() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixUser;
                }
            }

            public RpcEventName getName() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixName;
                }
            }

            public PbStore getPayload() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixPayload;
                }
            }

            protected void onRelease() {
                References.cleanup(fixUser);
            }


            private final PbOptional<UsrUser> fixUser;
            private final RpcEventName fixName;
            private final PbStore fixPayload;
        }
    }
}
