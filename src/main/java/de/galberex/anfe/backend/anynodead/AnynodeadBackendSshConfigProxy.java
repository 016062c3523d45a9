package de.galberex.anfe.backend.anynodead;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anynodead.ana_admin.AnaAdminSshConfig;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetSshdConfigResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSshdConfigResponseData;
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
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetSshdConfigRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSshdConfigRequest;

import java.util.Iterator;
import java.util.LinkedList;

public final class AnynodeadBackendSshConfigProxy extends BaseReferenceCountedObject {

    // ==== constants ====

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, AnynodeadBackendSshConfigProxy.class);

    // ==== factory ====

    /**
     * Creates a new AnynodeadBackendSshConfigProxy with the given parameters.
     *
     * @return A new AnynodeadBackendSshConfigProxy.
     */
    public static AnynodeadBackendSshConfigProxy newInstance() {
        return newInstance(PbOptional.empty());
    }

    /**
     * Creates a new AnynodeadBackendSshConfigProxy with the given parameters.
     *
     * @param anchorFactory A trace anchor factory for creating the internal trace stream. It will
     *     be used immediately to create and complete the trace stream.
     * @return A new AnynodeadBackendSshConfigProxy.
     */
    public static AnynodeadBackendSshConfigProxy newInstance(
        TraceAnchorFactory anchorFactory
    ) {
        return newInstance(PbOptional.of(anchorFactory));
    }

    /**
     * Creates a new AnynodeadBackendSshConfigProxy with the given parameters.
     *
     * @param anchorFactory An optional trace anchor factory for creating the internal trace stream.
     *     If the anchor factory is present, it will be used immediately to create and complete the
     *     trace stream.
     * @return A new AnynodeadBackendSshConfigProxy.
     */
    public static AnynodeadBackendSshConfigProxy newInstance(
        PbOptional<TraceAnchorFactory> anchorFactory
    ) {
        return new AnynodeadBackendSshConfigProxy(anchorFactory);
    }

    // ==== constructor ====

    private AnynodeadBackendSshConfigProxy(
        PbOptional<TraceAnchorFactory> anchorFactory
    ) {
        super(SORT);
        imp = Imp.newInstance(anchorFactory);
    }

    // ==== interface ====

    /**
     * Complete the trace anchor of the internal trace stream.
     *
     * @param anchorFactory A trace anchor factory to complete the trace anchor of the internal
     *     trace stream.
     */
    public void completeAnchor(
        TraceAnchorFactory anchorFactory
    ) {
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Get the IPC session, if any.
     *
     * <p>Important: If an IPC session is returned, it has to be released by the caller!</p>
     *
     * @return An optional with the currently set IPC session, if any. Note, if one is returned, it
     *     has to be released by the caller.
     */
    public PbOptional<IpcClientSession> getSession() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getSession();
        }
    }

    /**
     * Set the IPC session to communicate with the instance.
     *
     * @param session An optional with the IPC session to communicate with the instance, if
     *     available. A session has to be provided and be in an operable state. If none is
     *     provided, this backend will not be able to communicate with the instance. This backend
     *     is also required to release the provided session instance later on.
     */
    public void setSession(
        PbOptional<IpcClientSession> session
    ) {
        synchronized (isMonitor) {
            checkReleased();
            imp.setSession(session);
        }
    }

    /**
     * Set the IPC session to communicate with the instance.
     *
     * <p>This is a convenience wrapper around {@link #setSession(Optional)}.</p>
     *
     * @param session The IPC session to communicate with the instance. A session has to be
     *     provided and be in an operable state. If none is provided, this backend will not be able
     *     to communicate with the instance. This backend is also required to release the provided
     *     session instance later on.
     */
    public void setSession(
        IpcClientSession session
    ) {
        setSession(PbOptional.of(session));
    }

    /**
     * Get the current SSH config from the instance, if any.
     *
     * <p>If this backend is in a valid operable state, at most one SSH config getter request may
     * run at a time.</p>
     *
     * @return An optional with the last config from the instance, if any.
     */
    public PbOptional<AnaAdminSshConfig> getConfig() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getConfig();
        }
    }

    /**
     * Set a new SSH config on the instance.
     *
     * <p>If this provider is in a valid operable state, a set config request will be scheduled.
     * Multiple requests are always sequentialized. In an operable state, this instance executes
     * always all requests and will not miss any.</p>
     *
     * @param config An SSH config to set on the instance.
     * @return ANFE backend exception with the old state, if this instance is in an invalid state.
     *     Otherwise, a future result is returned to wait for the set config request to finish.
     */
    public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setConfig(
        AnaAdminSshConfig config
    ) {
        synchronized (isMonitor) {
            checkReleased();
            return imp.setConfig(config);
        }
    }

    /**
     * Add a signalable to signal when the config was updated.
     *
     * @param signalable Signalable to signal on config updates. Only signaled, if at least one
     *     update occured after the signalable was added.
     */
    public void addConfigUpdatedSignalable(
        Signalable signalable
    ) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addConfigUpdatedSignalable(signalable);
        }
    }

    /**
     * Remove a signalable to no longer signal upon updates to the config.
     *
     * <p>This has no effect, if the signalable was not added to this signal before.</p>
     *
     * @param signalable Signalable to no longer signal on config update. This has no effect, if
     *     the signalable was not added to this signal before.
     */
    public void removeConfigUpdatedSignalable(
        Signalable signalable
    ) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeConfigUpdatedSignalable(signalable);
        }
    }

    /**
     * Whether this instance is in the error state and needs reinitialization.
     *
     * <p>In error state, a reinitialization can be done by resetting the session. If the
     * instance no longer works even after a reinitialization, reinitialization of the object
     * does not make sense and the end state can be reached by halting the instance instead to
     * remove it completely.</p>
     *
     * @return Whether this instance is in the error state.
     */
    public boolean isError() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.isError();
        }
    }

    /**
     * Add an alertable, which is asserted on error.
     *
     * <p>The provided alertable will be set if the instance was / is in the error state.</p>
     *
     * @param alertable An alertable to be asserted on error state.
     */
    public void addErrorAlertable(
        Alertable alertable
    ) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addErrorAlertable(alertable);
        }
    }

    /**
     * Remove an alertable, which is to be de-asserted on error.
     *
     * <p>This has no effect on non-added or already removed alertables.</p>
     *
     * @param alertable An alertable to be de-asserted on error state.
     */
    public void removeErrorAlertable(
        Alertable alertable
    ) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeErrorAlertable(alertable);
        }
    }

    /**
     * Whether this instance is in the end state.
     *
     * <p>In end state, this instance can no longer be used.</p>
     *
     * @return Whether this instance is in the end state.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.isEnd();
        }
    }

    /**
     * Add a signalable, which is asserted on end state.
     *
     * <p>As soon as the end of this backend is reached, the signalable will be notified. For
     * example, this happens if this instance was halted. If the instance is already in the end
     * state, it is notified immediately.</p>
     *
     * @param signalable Signalable to signal on the end state of this backend.
     */
    public void addEndSignalable(
        Signalable signalable
    ) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addEndSignalable(signalable);
        }
    }

    /**
     * Remove an added signalable to no longer signal upon the end state of this backend.
     *
     * <p>This has no effect on non-added or already removed signalables.</p>
     *
     * @param signalable Signalable to no longer signal on the end state of this backend.
     */
    public void removeEndSignalable(
        Signalable signalable
    ) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeEndSignalable(signalable);
        }
    }

    /**
     * The Imp is halted before its reference is dropped, so the task finishes cleanup, aborts
     * pending transactions and asserts the end signal.
     */
    @Override
    protected void onRelease() {
        imp.halt();
        References.cleanup(imp);
    }

    // ---- fields ----

    private final Imp imp;

    // ---- classes ----

    static final class Imp extends BaseReferenceCountedObject {
        // ==== constants ====

        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, Imp.class);

        // ==== factory ====

        /**
         * Creates a new Imp with the given parameters.
         *
         * @param anchorFactory An optional trace anchor factory for creating the internal trace
         *     stream. If the anchor factory is present, it will be used immediately to create and
         *     complete the trace stream.
         * @return A new Imp.
         */
        public static Imp newInstance(
            PbOptional<TraceAnchorFactory> anchorFactory
        ) {
            // The task closure is set right after construction, before the instance is handed out.
            Imp instance = new Imp(anchorFactory);
            instance.start();
            return instance;
        }

        // ==== constructor ====

        private Imp(
            PbOptional<TraceAnchorFactory> anchorFactory
        ) {
            super(SORT);
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Without a factory the trace anchor stays open until completeAnchor is called.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }
        }

        // ==== interface ====

        /**
         * Complete the trace anchor of the internal trace stream.
         *
         * @param anchorFactory A trace anchor factory to complete the trace anchor of the internal
         *     trace stream.
         */
        public void completeAnchor(
            TraceAnchorFactory anchorFactory
        ) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }

        /**
         * Get the IPC session, if any.
         *
         * <p>Important: If an IPC session is returned, it has to be released by the caller!</p>
         *
         * @return An optional with the currently set IPC session, if any. Note, if one is returned,
         *     it has to be released by the caller.
         */
        public PbOptional<IpcClientSession> getSession() {
            synchronized (isMonitor) {
                checkReleased();
                // Hands out an extra retained reference; this object keeps its own.
                return References.retain(extSession);
            }
        }

        /**
         * Set the IPC session to communicate with the instance.
         *
         * @param session An optional with the IPC session to communicate with the instance, if
         *     available. A session has to be provided and be in an operable state. If none is
         *     provided, this backend will not be able to communicate with the instance. This
         *     backend is also required to release the provided session instance later on.
         */
        public void setSession(
            PbOptional<IpcClientSession> session
        ) {
            synchronized (isMonitor) {
                checkReleased();
                // After END the session is never replaced, so a released backend cannot be
                // revived.
                if (intState == State.END) {
                    return;
                }

                // Setting the same session again is ignored, so no reset occurs and queued
                // transactions are kept.
                if (!extSession.equals(session)) {
                    // References.copy swaps the held session, so this object owns its own
                    // reference and onRelease releases it.
                    extSession = References.copy(extSession, session);
                    // In any state other than NO_SESSION, data tied to the old session is
                    // discarded: transactions are aborted, the config is cleared, in-flight reads
                    // are forgotten and the error alert is unset.
                    if (intState != State.NO_SESSION) {
                        isTrs.append(getClass(), "setSession", "Resetting.");

                        // cleanup runs before init so aborted transactions and the cleared config
                        // are signaled before the error alert is unset.
                        cleanup();
                        init();
                        intState = State.NO_SESSION;
                    }
                    isTask.schedule();
                }
            }
        }

        /**
         * Set the IPC session to communicate with the instance.
         *
         * <p>This is a convenience wrapper around {@link #setSession(Optional)}.</p>
         *
         * @param session The IPC session to communicate with the instance. A session has to be
         *     provided and be in an operable state. If none is provided, this backend will not be
         *     able to communicate with the instance. This backend is also required to release the
         *     provided session instance later on.
         */
        public void setSession(
            IpcClientSession session
        ) {
            setSession(PbOptional.of(session));
        }

        /**
         * Get the current SSH config from the instance, if any.
         *
         * <p>If this backend is in a valid operable state, at most one SSH config getter request
         * may run at a time.</p>
         *
         * @return An optional with the last config from the instance, if any.
         */
        public PbOptional<AnaAdminSshConfig> getConfig() {
            synchronized (isMonitor) {
                checkReleased();
                // This is the cached result of the last read or successful set, not a live query;
                // it is empty while no session is set, after errors and after a failed set.
                return extConfig;
            }
        }

        /**
         * Set a new SSH config on the instance.
         *
         * <p>If this provider is in a valid operable state, a set config request will be scheduled.
         * Multiple requests are always sequentialized. In an operable state, this instance
         * executes always all requests and will not miss any.</p>
         *
         * @param config An SSH config to set on the instance.
         * @return ANFE backend exception with the old state, if this instance is in an invalid
         *     state. Otherwise, a future result is returned to wait for the set config request to
         *     finish.
         */
        public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> setConfig(
            AnaAdminSshConfig config
        ) {
            synchronized (isMonitor) {
                checkReleased();
                // Only accepted once a session works; in NO_SESSION, SESSION_ERROR or END an
                // already failed future is returned and nothing is queued.
                if (intState != State.GET_CONFIG && intState != State.TRANSACTING) {
                    return ConstFutureResult.newInstance(new AnynodeadBackendException(
                        "Invalid state: " + intState));
                }

                // Queued in call order; stateTransacting consumes results in this order, which
                // makes the last accepted config win.
                SetConfigTransaction transaction = new SetConfigTransaction(config);
                intSetConfigTransactions.add(transaction);

                isTask.schedule();

                return PbTransformedFutureResult.newInstance(
                    transaction.getResult(),
                    new PbTransformedFutureResult.Transformation<
                        AnaAdminSetSshdConfigResponseData, PbOptional<Void>,
                        AnynodeadBackendException, AnynodeadBackendException
                    >() {
                        @Override
                        public PbOptional<Void> transform(
                            AnaAdminSetSshdConfigResponseData data
                        ) throws AnynodeadBackendException {
                            PbArguments.checkNotNull(data, "data");
                            // A completed request without success fails the caller's future, even
                            // though the backend itself goes back to rereading the config rather
                            // than to error.
                            if (!data.isSuccess()) {
                                throw new AnynodeadBackendException(
                                    "Setting the SSH config returned without success.");
                            }
                            return PbOptional.empty();
                        }

                        @Override
                        public AnynodeadBackendException transform(
                            AnynodeadBackendException exception
                        ) {
                            return exception;
                        }
                    });
            }
        }

        /**
         * Add a signalable to signal when the config was updated.
         *
         * @param signalable Signalable to signal on config updates. Only signaled, if at least one
         *     update occured after the signalable was added.
         */
        public void addConfigUpdatedSignalable(
            Signalable signalable
        ) {
            synchronized (isMonitor) {
                checkReleased();
                extConfigUpdatedSignal.addSignalable(signalable);
            }
        }

        /**
         * Remove a signalable to no longer signal upon updates to the config.
         *
         * <p>This has no effect, if the signalable was not added to this signal before.</p>
         *
         * @param signalable Signalable to no longer signal on config update. This has no effect, if
         *     the signalable was not added to this signal before.
         */
        public void removeConfigUpdatedSignalable(
            Signalable signalable
        ) {
            synchronized (isMonitor) {
                checkReleased();
                extConfigUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Whether this instance is in the error state and needs reinitialization.
         *
         * <p>In error state, a reinitialization can be done by resetting the session. If the
         * instance no longer works even after a reinitialization, reinitialization of the object
         * does not make sense and the end state can be reached by halting the instance instead to
         * remove it completely.</p>
         *
         * @return Whether this instance is in the error state.
         */
        public boolean isError() {
            synchronized (isMonitor) {
                checkReleased();
                return extErrorAlert.isSet();
            }
        }

        /**
         * Add an alertable, which is asserted on error.
         *
         * <p>The provided alertable will be set if the instance was / is in the error state.</p>
         *
         * @param alertable An alertable to be asserted on error state.
         */
        public void addErrorAlertable(
            Alertable alertable
        ) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorAlert.addAlertable(alertable);
            }
        }

        /**
         * Remove an alertable, which is to be de-asserted on error.
         *
         * <p>This has no effect on non-added or already removed alertables.</p>
         *
         * @param alertable An alertable to be de-asserted on error state.
         */
        public void removeErrorAlertable(
            Alertable alertable
        ) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorAlert.removeAlertable(alertable);
            }
        }

        /**
         * Whether this instance is in the end state.
         *
         * <p>In end state, this instance can no longer be used.</p>
         *
         * @return Whether this instance is in the end state.
         */
        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        /**
         * Add a signalable, which is asserted on end state.
         *
         * <p>As soon as the end of this backend is reached, the signalable will be notified. For
         * example, this happens if this instance was halted. If the instance is already in the end
         * state, it is notified immediately.</p>
         *
         * @param signalable Signalable to signal on the end state of this backend.
         */
        public void addEndSignalable(
            Signalable signalable
        ) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        /**
         * Remove an added signalable to no longer signal upon the end state of this backend.
         *
         * <p>This has no effect on non-added or already removed signalables.</p>
         *
         * @param signalable Signalable to no longer signal on the end state of this backend.
         */
        public void removeEndSignalable(
            Signalable signalable
        ) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * Halts this instance and transitions to the end state.
         *
         * <p>The halt has to be completed outside of this synchronized context. Hence, the end
         * state is not reached when this method returns but at the end of the current or next task
         * run.</p>
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                // halt is allowed once only; a second call fails the assertion.
                PbAsserts.assertFalse(extHalt, "extHalt");

                extHalt = true;
                isTrs.append(getClass(), "halt", "Initiate Halt...");
                // The state change happens in the task run, so the end state is reached only after
                // the task has run.
                isTask.schedule();
            }
        }

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");

                References.cleanup(extSession);
                References.cleanup(isTrs);
            }
        }

        // ---- init ----

        private void start() {
            isTask.setClosure(this);
        }

        /**
         * Only resets per-session request data and the error alert; the state is set by the
         * caller.
         */
        private void init() {
            intConfigRequest = null;
            intConfigRequestResult = null;

            extErrorAlert.unset();
        }

        private void cleanup() {
            // Every pending transaction fails with an abort exception, so no caller future stays
            // open after a reset, an error or the end.
            if (!intSetConfigTransactions.isEmpty()) {
                for (SetConfigTransaction t : intSetConfigTransactions) {
                    t.abort();
                }
                intSetConfigTransactions.clear();
            }

            // Signals only when a config was cached; with none cached nothing fires.
            if (extConfig.isPresent()) {
                extConfig = PbOptional.empty();
                // The signal is asserted once and then replaced by a fresh one, so each registered
                // signalable hears one update; signalables added afterwards go onto the new signal
                // and only hear later updates.
                extConfigUpdatedSignal.setAsserted();
                // Because the signal is replaced, signalables added before an update stay on the
                // old, asserted signal and are not carried over to later updates.
                extConfigUpdatedSignal = Signal.newInstance();
            }
        }

        // ---- fields - init ----

        private final TraceStream isTrs = Trace.newStream(AnynodeadBackendSshConfigProxy.class);
        /**
         * One task drives all state transitions; callers only schedule it or wake it through
         * signalables.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        // ---- fields - state ----

        private State intState = State.NO_SESSION;

        /**
         * Non-null exactly while a config read is in flight.
         */
        private AnaAdminSshdConfigRequest intConfigRequest;
        private PbFutureResult<AnaAdminSshdConfigResponseData, PbException> intConfigRequestResult;
        /**
         * Transactions are kept in submission order; the head is the oldest one not yet consumed.
         */
        private LinkedList<SetConfigTransaction> intSetConfigTransactions = new LinkedList<>();

        // ---- fields - public ----

        private PbOptional<IpcClientSession> extSession = PbOptional.empty();
        private PbOptional<AnaAdminSshConfig> extConfig = PbOptional.empty();

        private Signal extConfigUpdatedSignal = Signal.newInstance();
        private final Alert extErrorAlert = Alert.newInstance();
        private final Signal extEndSignal = Signal.newInstance();
        /**
         * Set once by halt and read by the task, which then moves into END.
         */
        private boolean extHalt;

        // ---- classes ----

        private final class TaskFunc implements Task.TaskFunction {
            // ---- methods ----

            @Override
            public void run(Task task) {
                synchronized (isMonitor) {
                    checkReleased();

                    // Halt is applied here, inside the task and under the monitor, so END always
                    // wins over any other state and stateEnd does the cleanup on the task side.
                    if (extHalt) {
                        intState = State.END;
                    }

                    State stateHist;
                    // The loop reruns the handler until a pass leaves the state unchanged, so
                    // chains such as NO_SESSION to GET_CONFIG to TRANSACTING finish in one task
                    // run instead of waiting for another schedule.
                    do {
                        stateHist = intState;

                        switch (intState) {
                            case NO_SESSION: {
                                stateNoSession();
                                break;
                            }
                            case GET_CONFIG: {
                                stateGetConfig();
                                break;
                            }
                            case TRANSACTING: {
                                stateTransacting();
                                break;
                            }
                            case SESSION_ERROR: {
                                stateSessionError();
                                break;
                            }
                            case END: {
                                stateEnd();
                                break;
                            }
                            default: {
                                throw new UnimplementedEnumError(intState);
                            }
                        }
                    } while (stateHist != intState);
                }
            }

            /**
             * Waits without any action until a session is set; setSession schedules the task
             * again.
             */
            private void stateNoSession() {
                if (extSession.isPresent()) {
                    intState = State.GET_CONFIG;
                }
            }

            private void stateGetConfig() {
                // Any state that reads or sends requires a session; a reset leaves GET_CONFIG only
                // by passing through NO_SESSION.
                PbAsserts.assertPresent(extSession, "extSession");

                // A null request means no read is in flight; a pending read survives task wakeups,
                // so only one getter request exists at a time.
                if (intConfigRequest == null) {
                    isTrs.append(getClass(), "stateGetConfig", "Getting the config...");

                    intConfigRequest = AnaAdminSshdConfigRequest.newInstance(extSession.get());
                    intConfigRequestResult = intConfigRequest.getResult();
                    // The task is woken when the request ends; until then the early return below
                    // keeps the state at GET_CONFIG.
                    intConfigRequestResult.addEndSignalable(isTask.asSignalable());
                }

                PbAsserts.assertNotNull(intConfigRequestResult, "intConfigRequestResult");
                if (!intConfigRequestResult.isEnd()) {
                    return;
                }

                PbOptional<AnaAdminSshConfig> config;
                try {
                    config = intConfigRequestResult.get().getConfig();
                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "stateGetConfig", "Getting the SSH config failed.", e, false);
                    intState = State.SESSION_ERROR;
                    return;
                } finally {
                    intConfigRequest = null;
                    intConfigRequestResult = null;
                }

                if (config.isPresent()) {
                    isTrs.appendBuffer(getClass(), "stateGetConfig", "SSH config: (available)", config.get().store(), true);
                } else {
                    isTrs.append(getClass(), "stateGetConfig", "SSH config: (unavailable)");
                }

                // Compared by equals, so rereading an unchanged config does not signal listeners.
                if (!extConfig.equals(config)) {
                    extConfig = config;
                    extConfigUpdatedSignal.setAsserted();
                    extConfigUpdatedSignal = Signal.newInstance();
                }

                // Only reached after a successful read, so transactions are sent only once the
                // current config is known.
                intState = State.TRANSACTING;
            }

            private void stateTransacting() {
                if (intSetConfigTransactions.isEmpty()) {
                    return;
                }

                // Starts from the current config and takes the config of the last successful
                // transaction in order; for example, with A and B both done and successful,
                // extConfig becomes B and the updated signal fires only once.
                PbOptional<AnaAdminSshConfig> config = extConfig;
                Iterator<SetConfigTransaction> iter = intSetConfigTransactions.iterator();
                // Stops at the first transaction still in flight, so transactions are driven and
                // their results consumed strictly in queue order; a later one is sent only once
                // every earlier one has ended. Completions wake the task through the end
                // signalable added in execute.
                while (iter.hasNext()) {
                    SetConfigTransaction transaction = iter.next();
                    transaction.execute();
                    if (!transaction.getResult().isEnd()) {
                        break;
                    }

                    iter.remove();

                    AnaAdminSetSshdConfigResponseData response;
                    try {
                        response = transaction.getResult().get();
                    } catch (AnynodeadBackendException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "stateTransacting", "Setting the SSH config failed.", e, false);
                        intState = State.SESSION_ERROR;
                        return;
                    }

                    // A request that ran but reported no success leaves the instance's config
                    // unknown, so the cached config is dropped and GET_CONFIG reads it again; any
                    // remaining transactions stay queued and are executed after that read.
                    if (!response.isSuccess()) {
                        if (extConfig.isPresent()) {
                            extConfig = PbOptional.empty();
                            extConfigUpdatedSignal.setAsserted();
                            extConfigUpdatedSignal = Signal.newInstance();
                        }

                        // Returning here leaves the remaining transactions in the queue; they are
                        // not aborted.
                        intState = State.GET_CONFIG;
                        return;
                    }

                    config = PbOptional.of(transaction.getConfig());
                }

                // Only a real change asserts the signal; a batch that sets the config already held
                // leaves listeners unsignaled.
                if (!extConfig.equals(config)) {
                    extConfig = config;
                    extConfigUpdatedSignal.setAsserted();
                    extConfigUpdatedSignal = Signal.newInstance();
                }
            }

            /**
             * SESSION_ERROR has no way out from the task itself; setSession with a different
             * session or halt is needed to leave it.
             */
            private void stateSessionError() {
                cleanup();
                // The alert is set after cleanup, so anyone reacting to it sees the transactions
                // already aborted and the config cleared.
                extErrorAlert.set();
            }

            /**
             * cleanup aborts pending transactions before the end signal fires, so no caller future
             * is left pending once the backend reports the end.
             */
            private void stateEnd() {
                cleanup();

                extEndSignal.setAsserted();

                // The task is halted last, so the state loop finishes this pass with END unchanged
                // and no further run occurs.
                isTask.halt();
                isTrs.append(getClass(), "stateEnd", "Task halt.");
            }
        }

        // ---- classes ----

        private enum State {
            NO_SESSION, GET_CONFIG, TRANSACTING, SESSION_ERROR, END
        }

        /**
         * Holds one requested config and the caller's future; the IPC request is created lazily on
         * the first execute and is sent only once.
         */
        private final class SetConfigTransaction {
            // ---- constructor ----

            public SetConfigTransaction(AnaAdminSshConfig config) {
                this.config = config;
            }

            // ---- methods ----

            public AnaAdminSshConfig getConfig() {
                return config;
            }

            public PbFutureResult<AnaAdminSetSshdConfigResponseData, AnynodeadBackendException> getResult() {
                return result;
            }

            /**
             * Safe to call on every task run: it returns at once when finished, sends the request
             * only the first time and otherwise waits for it.
             */
            public void execute() {
                PbAsserts.assertPresent(extSession, "extSession");
                // After an abort the future has ended, so no request is sent for this transaction.
                if (result.isEnd()) {
                    return;
                }

                if (intSetConfigRequest == null) {
                    isTrs.appendBuffer(SetConfigTransaction.class, "execute", "Setting the SSH config...", config.store(), false);

                    intSetConfigRequest = AnaAdminSetSshdConfigRequest.newInstance(extSession.get(), config);
                    intSetConfigRequestResult = intSetConfigRequest.getResult();
                    intSetConfigRequestResult.addEndSignalable(isTask.asSignalable());
                }

                PbAsserts.assertNotNull(intSetConfigRequestResult, "intSetStateRequestResult");
                if (!intSetConfigRequestResult.isEnd()) {
                    return;
                }

                AnaAdminSetSshdConfigResponseData data;
                try {
                    data = intSetConfigRequestResult.get();
                } catch (PbException e) {
                    // An IPC failure is wrapped so the caller's future and stateTransacting both
                    // see an AnynodeadBackendException.
                    result.setException(new AnynodeadBackendException(e));
                    return;
                }

                isTrs.appendFmt(SetConfigTransaction.class, "execute", "Setting the SSH config done. Success: %b", data.isSuccess());

                // The response is stored even when it did not succeed; callers and
                // stateTransacting check isSuccess themselves.
                result.set(data);
            }

            /**
             * Does nothing if already finished, so a transaction that ended before a reset keeps
             * its real result.
             */
            public void abort() {
                if (result.isEnd()) {
                    return;
                }

                result.setException(new AnynodeadBackendException("Setting the SSH config was aborted."));
            }

            // ---- fields ----

            private final AnaAdminSshConfig config;
            private final SimpleFutureResult<AnaAdminSetSshdConfigResponseData, AnynodeadBackendException> result;
            {
                // Each transaction owns one future, created with it and filled exactly once by
                // execute or abort.
                result = SimpleFutureResult.newInstance();
            }

            private AnaAdminSetSshdConfigRequest intSetConfigRequest;
            private PbFutureResult<AnaAdminSetSshdConfigResponseData, PbException> intSetConfigRequestResult;
        }
    }
}
