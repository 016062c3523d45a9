/*
 * Polls the licence status of one named object over a system session at a fixed interval and keeps
 * the latest value. Listeners are signalled whenever the value changes. The public class is a
 * synchronized facade over the inner Imp, which owns a task that drives a state machine. IdleState
 * waits for the update timer, UpdatingState sends a licenceStatus request and waits for its
 * future, and EndState removes the task's registrations and halts it. The task runs when it is
 * scheduled, when the session ends or when a pending request finishes. Releasing the facade calls
 * Imp.halt and then releases Imp.
 */
package de.galberex.xzwo_system.ipc_modules.lic;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceStatus;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.concurrent.TimeUnit;

public final class LicLicenceStatusIpcProxy extends BaseReferenceCountedObject {
    public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, LicLicenceStatusIpcProxy.class);

    /**
     * Holds all polling state under its own monitor; each facade method forwards here.
     */
    private final static class Imp extends BaseReferenceCountedObject {
        public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

        /**
         * start runs right after construction. The first task run finds the timer unscheduled, so
         * IdleState moves straight to UpdatingState and the first request goes out without waiting
         * an interval.
         */
        public static Imp newInstance(XzwoSystemSession session,
                                      CsObjectRecordName objectName,
                                      PbIntUnsigned updateIntervalMsecs,
                                      PbOptional<TraceAnchorFactory> anchorFactory) {
            final Imp instance = new Imp(session, objectName, updateIntervalMsecs, anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * Each run checks for halt or session end first, then lets the state machine proceed once.
         * extHalt takes priority; the session is checked only when no halt is pending, and both
         * lead to EndState.
         */
        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                synchronized (isMonitor) {
                    checkReleased();

                    if (extHalt) {
                        fixStateMachine.assignState(new EndState());
                    } else {
                        if (fixSession.isEnd()) {
                            isTrs.append(getClass(), "run", "Session ended.");

                            fixStateMachine.assignState(new EndState());
                        }
                    }

                    fixStateMachine.proceed();
                }
            }
        }

        /**
         * Undoes the registrations that start and the timer made, so that no further signal or
         * timeout wakes the task, then halts the task.
         */
        private class EndState extends StateMachine.State {
            @Override
            public void execute() {
                fixSession.removeEndSignalable(isTask.asSignalable());
                fixUpdateTimer.unschedule();
                isTask.halt();
                isTrs.append(getClass(), "execute", "Task halt.");
            }
        }

        /**
         * Does nothing while the timer is pending. Once the timer is no longer scheduled, either
         * because it fired or because it was never set on the first run, a new update begins.
         */
        private class IdleState extends StateMachine.State {
            @Override
            public void execute() {
                if (fixUpdateTimer.isScheduled()) {
                    return;
                }

                fixStateMachine.assignState(new UpdatingState());
            }
        }

        /**
         * result is non-null exactly while a request is outstanding; leave relies on this to
         * detect an update that was cut short.
         */
        private class UpdatingState extends StateMachine.State {
            private PbFutureResult<LicLicenceStatus, PbException> result;

            @Override
            public void enter() {
                isTrs.append(getClass(), "enter", "Updating license status...");
                // Registering the task on the future's end makes the task run again when the reply
                // arrives, so execute then sees isEnd.
                result = fixSession.lic().licenceStatus(fixObjectName);
                result.addEndSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // Runs caused by other signals while the request is still pending leave the state
                // unchanged.
                if (! result.isEnd()) {
                    return;
                }

                LicLicenceStatus newValue;

                // A failed request is traced as notable and the stored value is kept. result is
                // cleared in finally so that leave does not report a finished request as aborted.
                try {
                    newValue = result.get();
                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Updating license status failed.", e, false);
                    newValue = null;
                } finally {
                    result = null;
                }

                if (newValue != null) {
                    // Clears the notable flag left by an earlier failure once a request succeeds
                    // again.
                    isTrs.delNotable();
                    isTrs.append(getClass(), "execute", "Updating license status successful.");
                    // Only a status that differs from the stored one updates the value and fires
                    // the signal; an equal reply leaves listeners untouched.
                    if (! extValue.isPresent() || !extValue.get().equals(newValue)) {
                        isTrs.setProperty("value", newValue);
                        extValue = PbOptional.of(newValue);
                        extValueUpdatedSignal.setAsserted();

                        // The asserted signal is dropped and a fresh one is created. Listeners
                        // added earlier stay on the fired instance, and later add or remove calls
                        // act on the new one, so each registration observes only the next change.
                        extValueUpdatedSignal = Signal.newInstance();
                    }
                }

                // The timer is rescheduled after success and after failure alike. With an interval
                // of 5000, the next request starts about 5 s after this reply, so the period is
                // the interval plus the request time.
                fixUpdateTimer.schedule(fixUpdateIntervalMsecs.intValue(), TimeUnit.MILLISECONDS);
                fixStateMachine.assignState(new IdleState());
            }

            /**
             * Runs when EndState replaces an update in progress; the task is detached from the
             * pending future, so its completion no longer wakes the task.
             */
            @Override
            public void leave() {
                if (result != null) {
                    isTrs.append(getClass(), "leave", "Updating license status aborted.");
                    result.removeEndSignalable(isTask.asSignalable());
                }
            }
        }

        // configurations
        private final TraceStream isTrs = Trace.newStream(LicLicenceStatusIpcProxy.class);
        /**
         * The single task that runs TaskFunc; state transitions happen only inside its runs.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        // references
        private final XzwoSystemSession fixSession;
        /**
         * Object whose licence status is queried on every update.
         */
        private final CsObjectRecordName fixObjectName;
        private final PbIntUnsigned fixUpdateIntervalMsecs;

        // components
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        /**
         * Timer created on the task; a scheduled timer keeps IdleState waiting.
         */
        private final Timer fixUpdateTimer = Timer.newInstance(isTask);

        // external status
        private PbOptional<LicLicenceStatus> extValue = PbOptional.empty();
        /**
         * Signal for the next value change; it is replaced after each change.
         */
        private Signal extValueUpdatedSignal = Signal.newInstance();

        /**
         * Set once by halt and read by TaskFunc on the task's next run.
         */
        private boolean extHalt;

        /**
         * Only checks arguments and sets up tracing and references. Polling begins when
         * newInstance calls start. The session is retained here and cleaned up in onRelease.
         */
        private Imp(XzwoSystemSession session,
                     CsObjectRecordName objectName,
                     PbIntUnsigned updateIntervalMsecs,
                     PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);

            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(objectName, "objectName");
            PbArguments.checkNotNull(updateIntervalMsecs, "updateIntervalMsecs");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }
            isTrs.setProperty("objectName", objectName);

            // references
            this.fixSession = References.retain(session);
            this.fixSession.completeAnchor(isTrs.parentAnchorFactory());
            this.fixObjectName = objectName;
            this.fixUpdateIntervalMsecs = updateIntervalMsecs;
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        public CsObjectRecordName getObjectName() {
            synchronized (isMonitor) {
                checkReleased();

                return fixObjectName;
            }
        }

        /**
         * Empty until the first successful update; after a failure it keeps the last good value.
         */
        public PbOptional<LicLicenceStatus> getValue() {
            synchronized (isMonitor) {
                checkReleased();

                return extValue;
            }
        }

        public void addValueUpdateSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                this.extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                this.extValueUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * May be called only once, as the assertion rejects a second call. It does not stop
         * anything directly: it sets the flag and schedules the task, whose next run switches to
         * EndState.
         */
        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                PbAsserts.assertFalse(extHalt, "extHalt");

                this.extHalt = true;
                isTrs.append(getClass(), "halt", "Initiate Halt...");

                isTask.schedule();
            }
        }

        /**
         * Releases the session, timer and trace stream acquired by this object.
         */
        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");

                References.cleanup(fixSession);
                References.cleanup(fixUpdateTimer);
                References.cleanup(isTrs);
            }
        }

        /**
         * Hooks the task to the session's end signal so that the end of the session triggers a
         * run. It then enters IdleState and schedules the first run.
         */
        private void start() {
            isTask.setClosure(this);
            fixSession.addEndSignalable(isTask.asSignalable());

            fixStateMachine.start(new IdleState());

            isTask.schedule();
        }
    }

    /**
     * Factory without a trace anchor; delegates to the four-argument form.
     */
    public static LicLicenceStatusIpcProxy newInstance(XzwoSystemSession session,
                                                        CsObjectRecordName objectName,
                                                        PbIntUnsigned updateIntervalMsecs) {
        return newInstance(session, objectName, updateIntervalMsecs, PbOptional.empty());
    }

    public static LicLicenceStatusIpcProxy newInstance(XzwoSystemSession session,
                                                        CsObjectRecordName objectName,
                                                        PbIntUnsigned updateIntervalMsecs,
                                                        TraceAnchorFactory anchorFactory) {
        return newInstance(session, objectName, updateIntervalMsecs, PbOptional.of(anchorFactory));
    }

    public static LicLicenceStatusIpcProxy newInstance(XzwoSystemSession session,
                                                        CsObjectRecordName objectName,
                                                        PbIntUnsigned updateIntervalMsecs,
                                                        PbOptional<TraceAnchorFactory> anchorFactory) {
        return new LicLicenceStatusIpcProxy(session, objectName, updateIntervalMsecs, anchorFactory);
    }

    /**
     * Owned by the facade: created in the constructor, halted and cleaned up in onRelease.
     */
    private final Imp imp;

    private LicLicenceStatusIpcProxy(XzwoSystemSession session,
                                      CsObjectRecordName objectName,
                                      PbIntUnsigned updateIntervalMsecs,
                                      PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        this.imp = Imp.newInstance(session, objectName, updateIntervalMsecs, anchorFactory);
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    public CsObjectRecordName getObjectName() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.getObjectName();
        }
    }

    public PbOptional<LicLicenceStatus> getValue() {
        synchronized (isMonitor) {
            checkReleased();

            return imp.getValue();
        }
    }

    public void addValueUpdateSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            this.imp.addValueUpdateSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            this.imp.removeValueUpdatedSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // halt must come before cleanup so that the task still gets its EndState run to remove its
        // registrations.
        this.imp.halt();
        References.cleanup(this.imp);
    }
}
