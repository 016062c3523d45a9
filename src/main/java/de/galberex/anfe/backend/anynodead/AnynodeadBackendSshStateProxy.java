/*
 * Keeps a local copy of a remote SSH daemon state and lets callers request changes to it over an
 * IPC client session. The public proxy checks that it has not been released, then hands every call
 * to a nested Imp, which runs a task-driven state machine. Setting a session starts a read of the
 * current state. Queued set-state transactions are then sent, and their results are applied in
 * queue order. Listeners hear about state updates, session errors and the end through Signal and
 * Alert objects. Releasing the proxy halts the task and then drops the Imp.
 */
package de.galberex.anfe.backend.anynodead;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anynodead.ana_admin.AnaAdminServiceState;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetSshdStateResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSshdStateResponseData;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.ipc.IpcClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetSshdStateRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSshdStateRequest;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Public facade: each operation takes the monitor, rejects use after release through
 * checkReleased, and delegates to imp, which does the same checks under its own monitor.
 */
public final class AnynodeadBackendSshStateProxy extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadBackendSshStateProxy.class);

    //
    // instance life
    //
    public static AnynodeadBackendSshStateProxy newInstance() {
        return newInstance(PbOptional.empty());
    }

    public static AnynodeadBackendSshStateProxy newInstance(TraceAnchorFactory anchorFactory) {
        return newInstance(PbOptional.of(anchorFactory));
    }

    public static AnynodeadBackendSshStateProxy newInstance(PbOptional<TraceAnchorFactory> anchorFactory) {
        return new AnynodeadBackendSshStateProxy(anchorFactory);
    }

    /**
     * Owned by this proxy; created and started in the constructor and halted and cleaned up only
     * in onRelease.
     */
    private final Imp imp;

    private AnynodeadBackendSshStateProxy(PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        imp = Imp.newInstance(anchorFactory);
    }

    //
    // instance operations
    //
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    public PbOptional<IpcClientSession> getSession() {
        synchronized (isMonitor) {
            checkReleased();

            // The returned optional has passed through References.retain inside Imp, unlike
            // getState, which hands back the stored field directly.
            return imp.getSession();
        }
    }

    public void setSession(PbOptional<IpcClientSession> session) {
        synchronized (isMonitor) {
            checkReleased();

            imp.setSession(session);
        }
    }

    public void setSession(IpcClientSession session) {
        setSession(PbOptional.of(session));
    }

    public PbOptional<PbFlagSet<AnaAdminServiceState>> getState() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.getState();
        }
    }

    /**
     * Fails at once through the returned future unless a session is present and the initial state
     * read has begun, i.e. Imp is in GET_CONFIG or TRANSACTING.
     */
    public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setState(PbFlagSet<AnaAdminServiceState> state) {
        synchronized (isMonitor) {
            checkReleased();

            return imp.setState(state);
        }
    }

    /**
     * The signalable goes onto the current update signal; Imp replaces that signal with a new one
     * after each assertion, so a listener must register again to be told of the next update.
     */
    public void addStateUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.addStateUpdatedSignalable(signalable);
        }
    }

    public void removeStateUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.removeStateUpdatedSignalable(signalable);
        }
    }

    /**
     * Reports the error alert, set once a state read or set request fails and cleared only when a
     * different session is supplied.
     */
    public boolean isError() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.isError();
        }
    }

    public void addErrorAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.addErrorAlertable(alertable);
        }
    }

    public void removeErrorAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.removeErrorAlertable(alertable);
        }
    }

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

    //
    // BaseReferenceCountedObject
    //
    @Override
    protected void onRelease() {
        // Halt first so the task can reach END, abort pending transactions and assert the end
        // signal; only then give up this proxy's reference to imp.
        imp.halt();
        References.cleanup(imp);
    }

    //
    // nested: Imp
    //
    static final class Imp extends BaseReferenceCountedObject {
        /**
         * Imp holds all state and runs the state machine on isTask; every public method and the
         * task function synchronize on isMonitor, so the machine never interleaves with callers.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        //
        // instance life
        //
        public static Imp newInstance(PbOptional<TraceAnchorFactory> anchorFactory) {
            Imp instance = new Imp(anchorFactory);
            // The closure must be set before the first schedule, which happens no earlier than
            // setSession or halt.
            instance.start();
            return instance;
        }

        private final TraceStream isTrs = Trace.newStream(AnynodeadBackendSshStateProxy.class);
        private final Task isTask = Task.newInstance(new TaskFunc());
        /**
         * NO_SESSION waits for a session, GET_CONFIG reads the remote state, TRANSACTING sends
         * queued changes, SESSION_ERROR parks after a failed request, and END is final.
         */
        private enum State { NO_SESSION, GET_CONFIG, TRANSACTING, SESSION_ERROR, END }
        private State intState = State.NO_SESSION;
        /**
         * Both are non-null only while a state read is outstanding; a null request makes
         * stateGetState start a new one.
         */
        private AnaAdminSshdStateRequest intStateRequest;
        private PbFutureResult<AnaAdminSshdStateResponseData, PbException> intStateRequestResult;
        /**
         * FIFO queue of set requests; results are applied in this order even when a later request
         * finishes first.
         */
        private LinkedList<SetStateTransaction> intSetStateTransactions = new LinkedList<>();
        private PbOptional<IpcClientSession> extSession = PbOptional.empty();
        /**
         * Empty until the first successful read, and emptied again on reset, on cleanup or after a
         * set request reports no success.
         */
        private PbOptional<PbFlagSet<AnaAdminServiceState>> extState = PbOptional.empty();
        /**
         * Not final because each update asserts this one-shot signal and then swaps in a fresh
         * one.
         */
        private Signal extStateUpdatedSignal = Signal.newInstance();
        private final Alert extErrorAlert = Alert.newInstance();
        private final Signal extEndSignal = Signal.newInstance();
        /**
         * Set once by halt; the task checks it at the start of every run and then jumps straight
         * to END.
         */
        private boolean extHalt;

        private Imp(PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);

            //
            // Args
            //
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            //
            // Trace
            //
            if (anchorFactory.isPresent()) {
                // Without a factory the trace stream stays unanchored until completeAnchor is
                // called.
                anchorFactory.get().createAndComplete(isTrs);
            }
        }

        //
        // instance operations
        //
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        public PbOptional<IpcClientSession> getSession() {
            synchronized (isMonitor) {
                checkReleased();

                return References.retain(extSession);
            }
        }

        public void setSession(PbOptional<IpcClientSession> session) {
            synchronized (isMonitor) {
                checkReleased();

                // After END the machine never restarts, so new sessions are ignored.
                if (intState == State.END) return;

                // Supplying the same session again does nothing, so a session stuck in
                // SESSION_ERROR is only left by supplying a different or empty session.
                if (!extSession.equals(session)) {
                    extSession = References.copy(extSession, session);

                    // A machine already past NO_SESSION must drop pending transactions, the cached
                    // state, any outstanding read and the error alert before it starts again from
                    // NO_SESSION.
                    if (intState != State.NO_SESSION) {
                        isTrs.append(getClass(), "setSession", "Resetting.");

                        cleanup();
                        init();

                        intState = State.NO_SESSION;
                    }

                    // Run the task so stateNoSession can see the new session and start a read.
                    isTask.schedule();
                }
            }
        }

        public void setSession(IpcClientSession session) {
            setSession(PbOptional.of(session));
        }

        public PbOptional<PbFlagSet<AnaAdminServiceState>> getState() {
            synchronized (isMonitor) {
                checkReleased();

                return extState;
            }
        }

        public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setState(final PbFlagSet<AnaAdminServiceState> state) {
            synchronized (isMonitor) {
                checkReleased();

                // In NO_SESSION, SESSION_ERROR or END no session can carry the request, so the
                // caller gets an already-failed future instead of a queued transaction.
                if (intState != State.GET_CONFIG && intState != State.TRANSACTING) {
                    return ConstFutureResult.newInstance(new AnynodeadBackendException("Invalid state: " + intState));
                }

                SetStateTransaction transaction = new SetStateTransaction(state);
                intSetStateTransactions.add(transaction);
                // The transaction is only queued here; the task sends it the next time it is in
                // TRANSACTING.
                isTask.schedule();

                // Turns the raw response into an empty optional on success; a response whose
                // isSuccess is false becomes an exception for the caller, while exceptions from
                // the transaction pass through unchanged.
                return PbTransformedFutureResult.newInstance(transaction.getResult(), new PbTransformedFutureResult.Transformation<AnaAdminSetSshdStateResponseData, PbOptional<Void>, AnynodeadBackendException, AnynodeadBackendException>() {
                    @Override
                    public PbOptional<Void> transform(AnaAdminSetSshdStateResponseData data) throws AnynodeadBackendException {
                        PbArguments.checkNotNull(data, "data");

                        if (!data.isSuccess()) {
                            throw new AnynodeadBackendException("Setting the SSH state returned without success.");
                        }

                        return PbOptional.empty();
                    }

                    @Override
                    public AnynodeadBackendException transform(AnynodeadBackendException e) {
                        return e;
                    }
                });
            }
        }

        public void addStateUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extStateUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeStateUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extStateUpdatedSignal.removeSignalable(signalable);
            }
        }

        public boolean isError() {
            synchronized (isMonitor) {
                checkReleased();

                return extErrorAlert.isSet();
            }
        }

        public void addErrorAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();

                extErrorAlert.addAlertable(alertable);
            }
        }

        public void removeErrorAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();

                extErrorAlert.removeAlertable(alertable);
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

        public void halt() {
            synchronized(isMonitor) {
                checkReleased();

                // A second halt is an assertion failure; the outer proxy calls halt only from
                // onRelease.
                PbAsserts.assertFalse(extHalt, "extHalt");
                extHalt = true;

                isTrs.append(getClass(), "halt", "Initiate Halt...");
                // The state change to END happens in the task run, not here, so pending
                // transactions are aborted there.
                isTask.schedule();
            }
        }

        //
        // BaseReferenceCountedObject
        //
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");

                // Releases the held session and the trace stream; the task is expected to have
                // reached END after halt.
                References.cleanup(extSession);
                References.cleanup(isTrs);
            }
        }

        // helper

        /**
         * Sets this object as the closure of the task.
         */
        private void start() {
            isTask.setClosure(this);
        }

        /**
         * Initializes some variables. To be used in the transition to {@link State#NO_SESSION}.
         */
        private void init() {
            intStateRequest = null;
            intStateRequestResult = null;

            // Clearing the alert here is what lets a new session leave the error condition.
            extErrorAlert.unset();
        }

        /**
         * Resets objects. Is also run when the task ends. Therefore it should not make any assumptions about state.
         */
        private void cleanup() {
            // cleanup transactions
            if (!intSetStateTransactions.isEmpty()) {
                // Aborting only fails futures that have not ended yet; the list is then emptied so
                // no later run touches them.
                for (SetStateTransaction transaction : intSetStateTransactions) {
                    transaction.abort();
                }
                intSetStateTransactions.clear();
            }

            // cleanup variables
            if (extState.isPresent()) {
                // Listeners are told the state became unavailable only when a value was present,
                // which avoids a spurious update on repeated cleanup.
                extState = PbOptional.empty();
                extStateUpdatedSignal.setAsserted();
                extStateUpdatedSignal = Signal.newInstance();
            }
        }

        //
        // nested: TaskFunc
        //
        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                synchronized (isMonitor) {
                    checkReleased();

                    // Halt overrides any current state, including one waiting on an outstanding
                    // request.
                    if (extHalt) intState = State.END;

                    // Runs handlers until one leaves the state unchanged, so chains such as
                    // NO_SESSION to GET_CONFIG to TRANSACTING happen in one scheduling; handlers
                    // that wait on a request return without changing state, which ends the loop.
                    for (;;) {
                        State oldState = intState;

                        switch (intState) {
                        case NO_SESSION: stateNoSession(); break;
                        case GET_CONFIG: stateGetState(); break;
                        case TRANSACTING: stateTransacting(); break;
                        case SESSION_ERROR: stateSessionError(); break;
                        case END: stateEnd(); break;
                        default: throw new UnimplementedEnumError(intState);
                        }

                        if (oldState == intState) break;
                    }
                }
            }

            private void stateNoSession() {
                // Without a session the state stays NO_SESSION and the loop ends until setSession
                // schedules the task again.
                if (extSession.isPresent()) {
                    intState = State.GET_CONFIG;
                }
            }

            private void stateGetState() {
                // GET_CONFIG is only entered from NO_SESSION with a session present or from
                // TRANSACTING, and a session change resets to NO_SESSION, so a session is always
                // present here.
                PbAsserts.assertPresent(extSession, "extSession");

                // if a new request should be created
                if (intStateRequest == null) {
                    isTrs.append(getClass(), "stateGetState", "Getting the state...");

                    intStateRequest = AnaAdminSshdStateRequest.newInstance(extSession.get());
                    intStateRequestResult = intStateRequest.getResult();
                    // Reschedules the task when the request ends, so the read result is picked up
                    // in a later run.
                    intStateRequestResult.addEndSignalable(isTask.asSignalable());
                }
                PbAsserts.assertNotNull(intStateRequestResult, "intStateRequestResult");

                // if the request is not done
                if (!intStateRequestResult.isEnd()) return;

                // get result
                PbOptional<PbFlagSet<AnaAdminServiceState>> newState = null;
                try {
                    // The service state is itself optional, so a successful read can still yield
                    // an empty state.
                    newState = intStateRequestResult.get().getServiceState();
                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "stateGetState", "Getting the SSH state failed.", e, false);
                    intState = State.SESSION_ERROR;
                    return;
                } finally {
                    // Runs on success and on failure so that the next entry into GET_CONFIG issues
                    // a fresh request.
                    intStateRequest = null;
                    intStateRequestResult = null;
                }

                isTrs.appendFmt(getClass(), "stateGetState", "SSH State: %s", newState.isPresent() ? newState.get() : "(unavailable)");

                // if the state changed
                if (!extState.equals(newState)) {
                    // Only a real change asserts the update signal, so listeners are not woken by
                    // an identical re-read.
                    extState = newState;

                    // signal
                    extStateUpdatedSignal.setAsserted();
                    extStateUpdatedSignal = Signal.newInstance();
                }

                // action
                intState = State.TRANSACTING;
            }

            private void stateTransacting() {
                // With nothing queued the state stays TRANSACTING and the task idles until
                // setState or setSession schedules it.
                if (intSetStateTransactions.isEmpty()) return;

                // execute transactions
                for (SetStateTransaction transaction : intSetStateTransactions) {
                    // execute is repeatable: it sends a request only once and returns early while
                    // that request is pending or after the result is set, so every queued
                    // transaction is in flight at the same time.
                    transaction.execute();
                }

                // update state
                PbOptional<PbFlagSet<AnaAdminServiceState>> newState = extState;
                // Consumes finished transactions from the head only; e.g. with A done and B
                // pending, A's state is applied and B waits, but with A pending and B done,
                // nothing is applied yet.
                for (final Iterator<SetStateTransaction> it = intSetStateTransactions.iterator(); it.hasNext(); ) {
                    SetStateTransaction transaction = it.next();
                    if (!transaction.getResult().isEnd()) break;

                    // Removed before its outcome is checked, so neither a failed nor an
                    // unsuccessful transaction is handled twice.
                    it.remove();

                    // if an error occurred
                    AnaAdminSetSshdStateResponseData responseData;
                    try {
                        responseData = transaction.getResult().get();
                    } catch (AnynodeadBackendException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "stateTransacting", "Setting the SSH state failed.", e, false);
                        // A transport failure ends transacting; the error handler's cleanup then
                        // aborts the transactions still queued.
                        intState = State.SESSION_ERROR;
                        return;
                    }

                    // if the result contains an error
                    if (!responseData.isSuccess()) {
                        // reset the state
                        if (extState.isPresent()) {
                            // After an unsuccessful set the remote state is unknown, so the cache
                            // is cleared and states from earlier transactions in this pass are
                            // discarded.
                            extState = PbOptional.empty();
                            extStateUpdatedSignal.setAsserted();
                            extStateUpdatedSignal = Signal.newInstance();
                        }

                        // get the state again
                        intState = State.GET_CONFIG;
                        // Transactions still queued remain and are executed again after the
                        // re-read brings the machine back to TRANSACTING.
                        return;
                    }
                    // The last successful transaction in queue order wins; e.g. successes for A
                    // then B leave B's state as the new value.
                    newState = PbOptional.of(transaction.getState());
                }

                if (!extState.equals(newState)) {
                    extState = newState;

                    // signal
                    extStateUpdatedSignal.setAsserted();
                    extStateUpdatedSignal = Signal.newInstance();
                }
            }

            private void stateSessionError() {
                // Runs on every task run while in SESSION_ERROR; since the state does not change,
                // the loop then stops and the machine stays here.
                cleanup();

                // Raised after cleanup, so listeners reacting to the alert already see no cached
                // state and no pending transactions.
                extErrorAlert.set();
            }

            private void stateEnd() {
                cleanup();

                // The end signal is asserted after cleanup has failed all pending futures; halting
                // the task stops further runs.
                extEndSignal.setAsserted();
                isTask.halt();

                isTrs.append(getClass(), "stateEnd", "Task halt.");
            }
        }

        //
        // nested: SetStateTransaction
        //
        private final class SetStateTransaction {
            /**
             * The state to request; it becomes the cached state once its response reports success.
             */
            private final PbFlagSet<AnaAdminServiceState> state;
            private final SimpleFutureResult<AnaAdminSetSshdStateResponseData, AnynodeadBackendException> result = SimpleFutureResult.newInstance();
            /**
             * Null until the first execute creates the request; used together with result to make
             * execute safe to call on every task run.
             */
            private AnaAdminSetSshdStateRequest intSetStateRequest;
            private PbFutureResult<AnaAdminSetSshdStateResponseData, PbException> intSetStateRequestResult;

            //
            // instance life
            //
            public SetStateTransaction(PbFlagSet<AnaAdminServiceState> state) {
                this.state = state;
            }

            //
            // instance operations
            //
            public PbFlagSet<AnaAdminServiceState> getState() {
                return state;
            }

            public PbFutureResult<AnaAdminSetSshdStateResponseData, AnynodeadBackendException> getResult() {
                return result;
            }

            public void execute() {
                // Called only from stateTransacting, which a session change leaves, so a session
                // is present whenever this runs.
                PbAsserts.assertPresent(extSession, "extSession");

                // if the transaction ended
                if (result.isEnd()) return;

                // if a new request should be created
                if (intSetStateRequest == null) {
                    isTrs.appendFmt(getClass(), "execute", "Setting the SSH state (State: %s)...", state);

                    intSetStateRequest = AnaAdminSetSshdStateRequest.newInstance(extSession.get(), state);
                    intSetStateRequestResult = intSetStateRequest.getResult();
                    // Reschedules the task on completion so stateTransacting can collect this
                    // result.
                    intSetStateRequestResult.addEndSignalable(isTask.asSignalable());
                }
                PbAsserts.assertNotNull(intSetStateRequestResult, "intSetStateRequestResult");

                // if the request is not done
                if (!intSetStateRequestResult.isEnd()) return;

                // get result
                AnaAdminSetSshdStateResponseData responseData;
                try {
                    responseData = intSetStateRequestResult.get();
                } catch (PbException e) {
                    // The transport exception is wrapped so that every failure of this future has
                    // the backend exception type.
                    result.setException(new AnynodeadBackendException(e));
                    return;
                }

                // A response without success still completes the future normally; stateTransacting
                // and the caller's transformation each decide what that means.
                isTrs.appendFmt(getClass(), "execute", "Setting the SSH state done. Success: %b", responseData.isSuccess());

                // set future
                result.set(responseData);
            }

            /**
             * Called from cleanup for every queued transaction; one that already ended keeps its
             * result, and any request still outstanding is left to end on its own.
             */
            public void abort() {
                // if the transaction already ended
                if (result.isEnd()) return;

                // set future
                result.setException(new AnynodeadBackendException("Setting the state was aborted."));
            }
        }
    }
}
