/*
 * Reference-counted proxy that fetches InModuleInfo over an IPC client session, refreshes it
 * periodically and reports changes, failure and shutdown to registered listeners. The outer class
 * wraps each call in its monitor with a release check and forwards it to Imp. Imp owns a Task that
 * runs a state machine on every wake-up: NO_SESSION waits for a session, TRANSACTING issues an
 * InModuleInfoRequest and re-arms a timer, ERROR follows the session's end, and END follows halt.
 * Releasing the outer object halts Imp, which eventually asserts the end signal and stops the
 * task.
 */
package de.galberex.anfe.backend.anynode;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.ipc.IpcClientSession;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo_system.ipc_modules.in.InModuleInfoRequest;

import java.util.concurrent.TimeUnit;

public final class AnynodeBackendInModuleInfoProxy extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeBackendInModuleInfoProxy.class);

    // variables

    private final Imp imp;

    // methods

    public static AnynodeBackendInModuleInfoProxy newInstance(final PbDuration updateInterval) {
        return newInstance(updateInterval, PbOptional.empty());
    }

    public static AnynodeBackendInModuleInfoProxy newInstance(final PbDuration updateInterval, final TraceAnchorFactory anchorFactory) {
        return newInstance(updateInterval, PbOptional.of(anchorFactory));
    }

    public static AnynodeBackendInModuleInfoProxy newInstance(final PbDuration updateInterval, final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new AnynodeBackendInModuleInfoProxy(updateInterval, anchorFactory);
    }

    /**
     * Imp.newInstance also calls start, so the task is bound before this proxy is returned.
     */
    private AnynodeBackendInModuleInfoProxy(final PbDuration updateInterval, final PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        imp = Imp.newInstance(updateInterval, anchorFactory);
    }

    /**
     * Lets a trace anchor be attached after construction when none was passed to newInstance.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Imp returns the session through References.retain, so the caller receives its own reference.
     */
    public PbOptional<IpcClientSession> getSession() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.getSession();
        }
    }

    /**
     * An empty optional detaches the current session; once the proxy has reached its end, the call
     * is ignored.
     */
    public void setSession(final PbOptional<IpcClientSession> session) {
        synchronized (isMonitor) {
            checkReleased();

            imp.setSession(session);
        }
    }

    public void setSession(final IpcClientSession session) {
        setSession(PbOptional.of(session));
    }

    /**
     * Empty until a request succeeds, and emptied again by a failed request, a session change, an
     * error or the end.
     */
    public PbOptional<InModuleInfo> getInfo() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.getInfo();
        }
    }

    /**
     * Imp replaces its info signal after every assertion, so a signalable added here is notified
     * of the next change only and must be added again for later ones; removal likewise affects
     * only the current signal.
     */
    public void addInfoUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.addInfoUpdatedSignalable(signalable);
        }
    }

    public void removeInfoUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.removeInfoUpdatedSignalable(signalable);
        }
    }

    /**
     * True from the time the session ends until setSession is given a different session, which
     * resets the state.
     */
    public boolean isError() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.isError();
        }
    }

    public void addErrorAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.addErrorAlertable(alertable);
        }
    }

    public void removeErrorAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.removeErrorAlertable(alertable);
        }
    }

    /**
     * True once the halt triggered by release has been processed by the task.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.isEnd();
        }
    }

    public void addEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.removeEndSignalable(signalable);
        }
    }

    // implementation of ReferenceCountedObject

    @Override
    protected void onRelease() {
        // halt only schedules the task, and END is reached later on the task, so the reference to
        // imp is dropped here without waiting for that.
        imp.halt();
        References.cleanup(imp);
    }

    // inner classes

    static final class Imp extends BaseReferenceCountedObject {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        public static Imp newInstance(final PbDuration updateInterval, final PbOptional<TraceAnchorFactory> anchorFactory) {
            final Imp imp = new Imp(updateInterval, anchorFactory);

            imp.start();

            return imp;
        }

        // finals

        private final TraceStream isTrs = Trace.newStream("ANYNODEFE_IN_MODULE_INFO_PROXY");

        /**
         * The state machine runs whenever this task is scheduled or woken by a signalable it
         * registered, namely session end, request end and the update timer.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final Timer isUpdateTimer = isTask.newTimer();

        private final PbDuration fixUpdateInterval;

        // variables

        private State intState = State.NO_SESSION;
        /**
         * The request and its result are non-null together only while a request is outstanding;
         * both are cleared when it finishes and by init.
         */
        private InModuleInfoRequest intInModuleInfoRequest;
        private PbFutureResult<InModuleInfo, PbException> intInModuleInfoRequestResult;

        private PbOptional<IpcClientSession> extSession = PbOptional.empty();
        private PbOptional<InModuleInfo> extInfo = PbOptional.empty();
        /**
         * Not final because it is swapped for a new Signal after each assertion.
         */
        private Signal extInfoUpdatedSignal = Signal.newInstance();
        private final Alert extErrorAlert = Alert.newInstance();
        private final Signal extEndSignal = Signal.newInstance();
        /**
         * Set once by halt and checked at the start of every task run.
         */
        private boolean extHalt;

        // methods

        private Imp(final PbDuration updateInterval, final PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);

            PbArguments.checkNotNull(updateInterval, "updateInterval");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            fixUpdateInterval = updateInterval;

            // An anchor given at creation is completed right away; otherwise completeAnchor can
            // supply one later.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }
        }

        public void completeAnchor(final TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                // reference may be released already!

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

        public void setSession(final PbOptional<IpcClientSession> session) {
            synchronized (isMonitor) {
                checkReleased();

                // After END the task is halted, so the session is not taken over any more.
                if (intState == State.END) {
                    return;
                }

                // Passing the current session again is a no-op, which keeps a running request from
                // being reset.
                if (!extSession.equals(session)) {
                    // The task's end watch moves from the old session to the new one, so only the
                    // current session's end can wake the task into ERROR.
                    if (extSession.isPresent()) {
                        extSession.get().removeEndSignalable(isTask.asSignalable());
                    }

                    extSession = References.copy(extSession, session);

                    if (extSession.isPresent()) {
                        extSession.get().addEndSignalable(isTask.asSignalable());
                    }

                    // From TRANSACTING or ERROR, cleanup drops the info, firing the info signal if
                    // it was present, and stops the timer, while init drops any pending request
                    // and clears the error alert, so the next run starts over with the new
                    // session.
                    if (intState != State.NO_SESSION) {
                        isTrs.append(getClass(), "setSession", "Resetting.");

                        cleanup();
                        init();

                        intState = State.NO_SESSION;
                    }

                    // The run then moves NO_SESSION to TRANSACTING if a session is present.
                    isTask.schedule();
                }
            }
        }

        public void setSession(final IpcClientSession session) {
            setSession(PbOptional.of(session));
        }

        public PbOptional<InModuleInfo> getInfo() {
            synchronized (isMonitor) {
                checkReleased();

                // Unlike getSession, the info is returned without any reference handling.
                return extInfo;
            }
        }

        public void addInfoUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extInfoUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeInfoUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extInfoUpdatedSignal.removeSignalable(signalable);
            }
        }

        public boolean isError() {
            synchronized (isMonitor) {
                checkReleased();

                return extErrorAlert.isSet();
            }
        }

        public void addErrorAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();

                extErrorAlert.addAlertable(alertable);
            }
        }

        public void removeErrorAlertable(final Alertable alertable) {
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

        public void addEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.removeSignalable(signalable);
            }
        }

        public void halt() {
            synchronized (isMonitor) {
                checkReleased();

                // The assertion rejects a second halt; the actual shutdown happens in the next
                // task run.
                PbAsserts.assertFalse(extHalt, "extHalt");

                extHalt = true;

                isTrs.append(getClass(), "halt", "Initiate Halt...");

                isTask.schedule();
            }
        }

        // implementation of ReferenceCountedObject

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");

                // Releases the timer, the held session and the trace stream.
                References.cleanup(isUpdateTimer);
                References.cleanup(extSession);

                References.cleanup(isTrs);
            }
        }

        // inner classes

        private final class TaskFunc implements Task.TaskFunction {
            // implementation of Task.TaskFunction

            public void run(final Task task) {
                synchronized (isMonitor) {
                    checkReleased();

                    // Halt and a session that has ended override whatever state is current; halt
                    // takes precedence as END, otherwise a session end leads to ERROR.
                    if (extHalt) {
                        intState = State.END;
                    } else if (extSession.isPresent() && extSession.get().isEnd()) {
                        intState = State.ERROR;
                    }

                    State oldState;

                    // Handlers run repeatedly until the state stops changing; for example, after a
                    // session is set, one pass moves NO_SESSION to TRANSACTING and the next pass
                    // issues the request and returns with the state unchanged, ending the loop.
                    do {
                        oldState = intState;

                        switch (intState) {
                            case NO_SESSION: {
                                stateNoSession();
                            }
                            break;

                            case TRANSACTING: {
                                stateTransacting();
                            }
                            break;

                            case ERROR: {
                                stateError();
                            }
                            break;

                            case END: {
                                stateEnd();
                            }
                            break;

                            default: {
                                throw new UnimplementedEnumError(intState);
                            }
                        }
                    } while (oldState != intState);
                }
            }

            // methods

            private void stateNoSession() {
                // Without a session the state stays NO_SESSION and the loop ends.
                if (extSession.isPresent()) {
                    isTrs.append(getClass(), "stateNoSession", "Transacting.");

                    intState = State.TRANSACTING;
                }
            }

            private void stateTransacting() {
                PbAsserts.assertPresent(extSession, "extSession");

                // A request is created on first entry and after every finished request; the task
                // is added to the result's end signal, so the answer wakes it.
                if (intInModuleInfoRequest == null) {
                    intInModuleInfoRequest = InModuleInfoRequest.newInstance(extSession.get());

                    intInModuleInfoRequestResult = intInModuleInfoRequest.getResult();
                    intInModuleInfoRequestResult.addEndSignalable(isTask.asSignalable());
                }

                PbAsserts.assertNotNull(intInModuleInfoRequestResult, "intInModuleInfoRequestResult");

                // While the answer is pending, the state is unchanged, so the loop exits until the
                // result ends.
                if (!intInModuleInfoRequestResult.isEnd()) {
                    return;
                }

                // On failure info stays empty, so any previously known info is cleared and
                // signalled; the state remains TRANSACTING and the next attempt follows the timer.
                PbOptional<InModuleInfo> info = PbOptional.empty();

                try {
                    info = PbOptional.of(intInModuleInfoRequestResult.get());
                } catch (final PbException exception) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "stateTransacting", "Getting the IN module status failed.", exception, false);
                } finally {
                    // Clearing both fields makes the next run in TRANSACTING send a fresh request.
                    intInModuleInfoRequest = null;
                    intInModuleInfoRequestResult = null;
                }

                // The signal fires only when the value really changed, and a new Signal replaces
                // the asserted one for the next change.
                if (!info.equals(extInfo)) {
                    extInfo = info;

                    extInfoUpdatedSignal.setAsserted();
                    extInfoUpdatedSignal = Signal.newInstance();
                }

                // The timer belongs to isTask, so when it expires the task runs again in
                // TRANSACTING with no request and issues the next one.
                isUpdateTimer.schedule(fixUpdateInterval, TimeUnit.MILLISECONDS);
            }

            /**
             * Runs on every wake-up while in ERROR, because run forces ERROR whenever the session
             * has ended; the state stays ERROR until setSession installs a different session.
             */
            private void stateError() {
                cleanup();

                extErrorAlert.set();
            }

            /**
             * Terminal state: once the task is halted, no further runs occur.
             */
            private void stateEnd() {
                cleanup();

                extEndSignal.setAsserted();

                isTask.halt();
                isTrs.append(getClass(), "stateEnd", "Task halt.");
            }
        }

        // constants

        private enum State {
            NO_SESSION, TRANSACTING, ERROR, END
        }

        // methods

        private void start() {
            // Called by newInstance right after construction, before the instance is handed out.
            isTask.setClosure(this);
        }

        /**
         * Used only when setSession resets an active state; it also clears the error alert so
         * isError turns false.
         */
        private void init() {
            intInModuleInfoRequest = null;
            intInModuleInfoRequestResult = null;

            extErrorAlert.unset();
        }

        private void cleanup() {
            isUpdateTimer.unschedule();

            // Clears the info only when present, so the signal fires only on an actual change.
            if (extInfo.isPresent()) {
                extInfo = PbOptional.empty();

                extInfoUpdatedSignal.setAsserted();
                extInfoUpdatedSignal = Signal.newInstance();
            }
        }
    }
}
