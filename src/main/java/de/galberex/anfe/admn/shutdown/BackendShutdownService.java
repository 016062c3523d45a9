/*
 * Runs the shutdown or reboot of one backend as an asynchronous state machine that starts when a
 * new action is set. The public class forwards each call to an inner Imp, which keeps the
 * requested action (ext fields) apart from its own progress (int fields). Each task run steps
 * through state handlers until the state stops changing. Maintenance actions first switch
 * maintenance mode on and wait for zero active sessions, then become plain HALT/REBOOT, which
 * offer an event to the registered queues, wait one second and call the backend shutdown. Aborts
 * roll maintenance mode back, any outcome resets the action to NONE, and a task halt leads to END
 * and asserts the end signal.
 */
package de.galberex.anfe.admn.shutdown;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.anynode_session.AnynodeConfigServiceUtils;
import de.galberex.anfe.backend.anynode.AnynodeBackend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackendException;
import de.galberex.anynodead.ana_admin.shutdown.AnaAdminShutdownType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.originator.SystemOriginator;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.BooleanSystemData;

import java.util.concurrent.TimeUnit;

public final class BackendShutdownService extends AsyncHaltTaskTemplate {

    /**
     * Passed to the superclass constructor to tag instances of this wrapper class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, BackendShutdownService.class
    );

    public static BackendShutdownService newInstance(
            final AnynodeBackend anynodeBackend,
            final AnynodeConfigService anynodeConfigService,
            final AnynodeadBackend anynodeadBackend,
            final TraceAnchorFactory anchorFactory
    ) {
        // Builds the implementation first and hands it to the wrapper; the finally block drops
        // this method's own reference to imp whether or not the wrapper constructor throws.
        final Imp imp = new Imp(anynodeBackend, anynodeConfigService, anynodeadBackend, anchorFactory);
        try {
            return new BackendShutdownService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private BackendShutdownService(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * The current action for the associated backend. Setting an action implies to execute that action.
     */
    public ShutdownAction getAction() {
        // Like every public method here, takes the wrapper monitor and checks the object is not
        // released before forwarding to the implementation.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getAction();
        }
    }

    /**
     * Set an action for the associated backend. Setting an action implies to execute that action.
     *
     * @param action the type
     * @param originator the originator object
     */
    public void setAction(final ShutdownAction action, final Originator originator) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setAction(action, originator);
        }
    }

    /**
     * Add a signalable instance which is signaled, when the action is updated.
     *
     * @param signalable a signalable
     */
    public void addActionUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addActionUpdatedSignalable(signalable);
        }
    }

    /**
     * Remove a signalable instance which is signaled, when the action is updated.
     *
     * @param signalable a signalable
     */
    public void removeActionUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeActionUpdatedSignalable(signalable);
        }
    }

    public void addShutdownEventQueue(final ShutdownEventQueue shutdownEventQueue) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addShutdownEventQueue(shutdownEventQueue);
        }
    }

    public void removeShutdownEventQueue(final ShutdownEventQueue shutdownEventQueue) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeShutdownEventQueue(shutdownEventQueue);
        }
    }

    /**
     * If the task processes the halts, this method will always reply with true.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    public void addEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * The superclass field imp holds the Imp given to the constructor, so the cast cannot fail.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Holds all state, is driven by the task through runImpl, and guards the ext fields with its
     * own monitor for callers on other threads.
     */
    static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, Imp.class
        );

        private final AnynodeBackend fixAnynodeBackend;
        private final AnynodeConfigService fixAnynodeConfigService;
        private final AnynodeadBackend fixAnynodeadBackend;

        /**
         * Supplies the one-second pause between offering the shutdown event and calling the
         * backend; stateShutdown does nothing while it is scheduled.
         */
        private final Timer fixDelayTimer = isTask.newTimer();

        /**
         * Progress of the state machine; only runImpl and the state handlers change it.
         */
        private State intState = State.IDLE;
        /**
         * Null until PREPARE_SHUTDOWN picks HALT or REBOOT, and cleared again once the shutdown
         * result has ended, so each shutdown picks a fresh type.
         */
        private AnaAdminShutdownType intType;
        /**
         * Set when this task starts switching maintenance mode on, before the result is known, so
         * that ROLLBACK knows it has to switch the mode off again.
         */
        private boolean intMaintenanceModeActivated;
        /**
         * Each of these result fields is non-null only while its request is outstanding; the
         * handlers clear it once its result has been read or abandoned.
         */
        private PbFutureResult<Boolean, PbException> intSetMaintenanceModeTrueResult;
        private PbFutureResult<Boolean, PbException> intSetMaintenanceModeFalseResult;
        private PbFutureResult<PbOptional<Void>, AnynodeadBackendException> intShutdownResult;

        /**
         * The requested action; set from outside through setAction and reset or converted by the
         * handlers.
         */
        private ShutdownAction extAction = ShutdownAction.NONE;
        private Originator extOriginator = References.retain(SystemOriginator.instance());
        /**
         * Replaced by a fresh signal each time it is asserted, so signalables added before a
         * change are signaled once and must be added again to hear the next change.
         */
        private Signal extActionUpdatedSignal = Signal.newInstance();
        /**
         * Receives a ShutdownEvent each time a shutdown is prepared; released together with this
         * object.
         */
        private final ReferenceCountedObjectSet.Builder<ShutdownEventQueue> extShutdownEventQueues =
                ReferenceCountedObjectSet.Builder.newInstance();
        private final Signal extEndSignal = Signal.newInstance();

        private Imp(
                final AnynodeBackend anynodeBackend,
                final AnynodeConfigService anynodeConfigService,
                final AnynodeadBackend anynodeadBackend,
                final TraceAnchorFactory anchorFactory
        ) {
            super(SORT, BackendShutdownService.class, anchorFactory);
            PbArguments.checkNotNull(anynodeBackend, "anynodeBackend");
            PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
            PbArguments.checkNotNull(anynodeadBackend, "anynodeadBackend");
            // Each backend reference is retained here and cleaned up in onReleaseImpl.
            this.fixAnynodeBackend = References.retain(anynodeBackend);
            this.fixAnynodeConfigService = References.retain(anynodeConfigService);
            this.fixAnynodeadBackend = References.retain(anynodeadBackend);
        }

        public ShutdownAction getAction() {
            synchronized (isMonitor) {
                checkReleased();
                return extAction;
            }
        }

        public void setAction(final ShutdownAction action, final Originator originator) {
            PbArguments.checkNotNull(action, "action");
            synchronized (isMonitor) {
                checkReleased();
                // The originator is updated on every call, even when the action is unchanged and
                // nothing else happens.
                extOriginator = References.copy(extOriginator, originator);
                // Only a real change notifies listeners and schedules the task, so setting the
                // same action twice does not restart anything.
                if (!extAction.equals(action)) {
                    extAction = action;
                    // Asserting notifies current listeners; the new signal then collects later
                    // registrations.
                    extActionUpdatedSignal.setAsserted();
                    extActionUpdatedSignal = Signal.newInstance();
                    isTask.schedule();
                }
            }
        }

        public void addActionUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extActionUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeActionUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extActionUpdatedSignal.removeSignalable(signalable);
            }
        }

        public void addShutdownEventQueue(final ShutdownEventQueue shutdownEventQueue) {
            synchronized (isMonitor) {
                checkReleased();
                extShutdownEventQueues.add(shutdownEventQueue);
            }
        }

        public void removeShutdownEventQueue(final ShutdownEventQueue shutdownEventQueue) {
            synchronized (isMonitor) {
                checkReleased();
                extShutdownEventQueues.remove(shutdownEventQueue);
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

        @Override
        protected void onReleaseImpl() {
            // WAIT_ZERO_ACTIVE_SESSIONS may still have the task registered on maintenance mode and
            // active sessions, so both registrations are removed before the references are
            // released.
            this.fixAnynodeConfigService.maintenanceMode().removeUpdatedSignalable(
                    this.isTask.asSignalable()
            );

            this.fixAnynodeBackend.removeActiveSessionsUpdatedSignalable(this.isTask.asSignalable());

            References.cleanup(fixAnynodeBackend);
            References.cleanup(fixAnynodeConfigService);
            References.cleanup(fixAnynodeadBackend);
            References.cleanup(fixDelayTimer);
            References.cleanup(extOriginator);
            References.cleanup(extShutdownEventQueues);
        }

        @Override
        protected void startImpl() {
            // The first run lets runImpl act on an action that was set before start.
            isTask.schedule();
        }

        /**
         * Builds one event shared by all queues, but only when at least one queue exists; the
         * finally releases this method's reference after all queues have been offered it.
         */
        private void offerShutdownEventToQueues(final AnaAdminShutdownType type, final Originator originator) {
            if (extShutdownEventQueues.isEmpty()) {
                return;
            }
            final ShutdownEvent event = ShutdownEvent.newInstance(type, originator);
            try {
                for (final ShutdownEventQueue queue : extShutdownEventQueues) {
                    queue.offer(event);
                }
            } finally {
                References.cleanup(event);
            }
        }

        @Override
        protected void runImpl() {
            // A pending halt overrides any state, including outstanding requests, and sends the
            // machine straight to END.
            if (extHalt) {
                intState = State.END;
            }

            // Repeats handlers until one leaves the state as it was, so several transitions can
            // happen in one run. Example with action HALT from IDLE: stateIdle sets
            // PREPARE_SHUTDOWN, statePrepareShutdown sets type HALT, offers the event, starts the
            // timer and sets SHUTDOWN, and stateShutdown returns because the timer is still
            // scheduled, which ends the loop.
            State oldState;
            do {
                oldState = intState;
                switch (intState) {
                    case IDLE:
                        stateIdle();
                        break;
                    case START_MAINTENANCE_SHUTDOWN:
                        stateStartMaintenanceShutdown();
                        break;
                    case WAIT_ZERO_ACTIVE_SESSIONS:
                        stateWaitZeroActiveSessions();
                        break;
                    case PREPARE_SHUTDOWN:
                        statePrepareShutdown();
                        break;
                    case SHUTDOWN:
                        stateShutdown();
                        break;
                    case ROLLBACK:
                        stateRollback();
                        break;
                    case ERROR:
                        stateError();
                        break;
                    case END:
                        stateEnd();
                        break;
                    default:
                        throw new UnimplementedEnumError(intState);
                }
            } while (oldState != intState);
        }

        /**
         * With NONE the state stays IDLE, which ends the run loop until setAction schedules the
         * task again.
         */
        private void stateIdle() {
            switch (extAction) {
                case NONE:
                    return;
                case MAINTENANCE_HALT:
                case MAINTENANCE_REBOOT:
                    intState = State.START_MAINTENANCE_SHUTDOWN;
                    return;
                case HALT:
                case REBOOT:
                    intState = State.PREPARE_SHUTDOWN;
                    return;
            }
            throw new UnimplementedEnumError(extAction);
        }

        /**
         * Starts switching maintenance mode on and waits for it, or abandons the request when the
         * action is no longer a maintenance action.
         */
        private void stateStartMaintenanceShutdown() {
            switch (extAction) {
                case NONE:
                case HALT:
                case REBOOT:
                    // Stops listening to a request still in progress and drops it; the activation
                    // flag stays set, so ROLLBACK still switches the mode off when the action
                    // became NONE.
                    if (intSetMaintenanceModeTrueResult != null) {
                        intSetMaintenanceModeTrueResult.removeEndSignalable(isTask.asSignalable());
                        intSetMaintenanceModeTrueResult = null;
                    }
                    isTrs.append(getClass(), "stateStartMaintenanceShutdown", "Activating the maintenance mode aborted.");
                    // NONE leads to rollback, while HALT or REBOOT skip the wait for sessions and
                    // go straight to the shutdown.
                    intState = (extAction == ShutdownAction.NONE) ? State.ROLLBACK : State.PREPARE_SHUTDOWN;
                    return;
                case MAINTENANCE_HALT:
                case MAINTENANCE_REBOOT:
                    // Only the first visit sends the request; later runs, woken by the result's
                    // end signal, just check whether it has finished.
                    if (intSetMaintenanceModeTrueResult == null) {
                        isTrs.append(getClass(), "stateStartMaintenanceShutdown", "Activating the maintenance mode...");
                        intSetMaintenanceModeTrueResult = AnynodeConfigServiceUtils.setMaintenanceMode(
                                isTrs, fixAnynodeConfigService, true
                        );
                        intSetMaintenanceModeTrueResult.addEndSignalable(isTask.asSignalable());
                        intMaintenanceModeActivated = true;
                    }
                    // Returning without a state change ends the run; the task's signalable on the
                    // result brings it back when the request ends.
                    if (!intSetMaintenanceModeTrueResult.isEnd()) {
                        return;
                    }
                    try {
                        // Rethrows the failure of the request; the finally clears the field on
                        // both paths so a later visit would start a new request.
                        intSetMaintenanceModeTrueResult.get();
                    } catch (PbException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(
                                getClass(), "stateStartMaintenanceShutdown", "Activating the maintenance mode failed.",
                                e, false
                        );
                        // Going to ERROR resets the action without switching maintenance mode back
                        // off.
                        intState = State.ERROR;
                        return;
                    } finally {
                        intSetMaintenanceModeTrueResult = null;
                    }
                    isTrs.append(getClass(), "stateStartMaintenanceShutdown", "Activating the maintenance mode was successful.");
                    isTrs.append(getClass(), "stateStartMaintenanceShutdown", "Waiting for 0 active sessions...");
                    intState = State.WAIT_ZERO_ACTIVE_SESSIONS;
                    return;
            }
            throw new UnimplementedEnumError(extAction);
        }

        /**
         * Waits, with maintenance mode on, until the backend reports zero active sessions, and
         * gives up when the action changes or the mode is switched off elsewhere.
         */
        private void stateWaitZeroActiveSessions() {
            switch (extAction) {
                case NONE:
                case HALT:
                case REBOOT:
                    isTrs.append(getClass(), "stateWaitZeroActiveSessions", "Waiting for 0 active sessions aborted.");
                    // Drops the registrations made on earlier visits to this state, since the wait
                    // no longer needs wake-ups.
                    fixAnynodeConfigService.maintenanceMode().removeUpdatedSignalable(isTask.asSignalable());
                    fixAnynodeBackend.removeActiveSessionsUpdatedSignalable(isTask.asSignalable());
                    intState = (extAction == ShutdownAction.NONE) ? State.ROLLBACK : State.PREPARE_SHUTDOWN;
                    return;
                case MAINTENANCE_HALT:
                case MAINTENANCE_REBOOT:
                    // Registered on every visit so that changes to maintenance mode or to the
                    // session count wake the task.
                    fixAnynodeConfigService.maintenanceMode().addUpdatedSignalable(isTask.asSignalable());
                    final PbOptional<BooleanSystemData> maintenanceMode = fixAnynodeConfigService.maintenanceMode().get();
                    // Only a present false value counts as switched off; an absent value keeps the
                    // wait going.
                    if (maintenanceMode.isPresent() && !maintenanceMode.get().getData()) {
                        isTrs.append(getClass(), "stateWaitZeroActiveSessions", "Waiting for 0 active sessions aborted. Maintenance mode was deactivated.");
                        // The mode is already off, so clearing the flag keeps ROLLBACK from
                        // sending a second deactivation.
                        intMaintenanceModeActivated = false;
                        fixAnynodeConfigService.maintenanceMode().removeUpdatedSignalable(isTask.asSignalable());
                        fixAnynodeBackend.removeActiveSessionsUpdatedSignalable(isTask.asSignalable());
                        intState = State.ROLLBACK;
                        return;
                    }
                    fixAnynodeBackend.addActiveSessionsUpdatedSignalable(isTask.asSignalable());
                    final PbOptional<PbIntUnsigned> activeSessions = fixAnynodeBackend.getActiveSessions();
                    // An absent count or one above zero keeps the state unchanged and waits for
                    // the next update.
                    if (activeSessions.isPresent() && activeSessions.get().intValue() == 0) {
                        isTrs.append(getClass(), "stateWaitZeroActiveSessions", "Waiting for 0 active sessions was successful.");
                        // Turns the maintenance action into its plain form and tells listeners, so
                        // PREPARE_SHUTDOWN reads HALT or REBOOT from extAction; maintenance mode
                        // stays on.
                        if (extAction == ShutdownAction.MAINTENANCE_HALT) {
                            extAction = ShutdownAction.HALT;
                        } else if (extAction == ShutdownAction.MAINTENANCE_REBOOT) {
                            extAction = ShutdownAction.REBOOT;
                        } else {
                            throw new PbUnreachableCodeError();
                        }
                        extActionUpdatedSignal.setAsserted();
                        extActionUpdatedSignal = Signal.newInstance();
                        fixAnynodeConfigService.maintenanceMode().removeUpdatedSignalable(isTask.asSignalable());
                        fixAnynodeBackend.removeActiveSessionsUpdatedSignalable(isTask.asSignalable());
                        intState = State.PREPARE_SHUTDOWN;
                        return;
                    }
                    return;
            }
            throw new UnimplementedEnumError(extAction);
        }

        private void statePrepareShutdown() {
            // The type is chosen only once per shutdown; a non-maintenance, non-NONE action is
            // required here.
            if (intType == null) {
                switch (extAction) {
                    case NONE:
                    case MAINTENANCE_HALT:
                    case MAINTENANCE_REBOOT:
                        isTrs.append(getClass(), "statePrepareShutdown", "Executing shutdown aborted.");
                        intState = State.ROLLBACK;
                        return;
                    case HALT:
                        intType = AnaAdminShutdownType.HALT;
                        break;
                    case REBOOT:
                        intType = AnaAdminShutdownType.REBOOT;
                        break;
                    default:
                        throw new UnimplementedEnumError(extAction);
                }
            }
            PbAsserts.assertNotNull(intType, "intType");
            // The event goes out before the one-second delay, so queue consumers hear of the
            // shutdown before the backend is called.
            offerShutdownEventToQueues(intType, extOriginator);
            fixDelayTimer.schedule(1, TimeUnit.SECONDS);
            intState = State.SHUTDOWN;
        }

        private void stateShutdown() {
            // A scheduled timer means the one-second delay has not yet passed.
            if (fixDelayTimer.isScheduled()) {
                return;
            }

            PbAsserts.assertNotNull(intType, "intType");
            // The backend shutdown is requested once; later runs only wait for its result. Changes
            // to extAction are not checked in this state.
            if (intShutdownResult == null) {
                isTrs.appendFmt(
                        getClass(), "stateShutdown", "Executing shutdown. Type: %s", intType
                );
                intShutdownResult = fixAnynodeadBackend.shutdown(intType);
                intShutdownResult.addEndSignalable(isTask.asSignalable());
            }
            if (!intShutdownResult.isEnd()) {
                return;
            }
            try {
                // Rethrows the backend failure; the finally clears type and result on both paths
                // so the next shutdown starts cleanly.
                intShutdownResult.get();
            } catch (AnynodeadBackendException e) {
                isTrs.setNotable();
                isTrs.appendBuffer(getClass(), "stateShutdown", "Executing shutdown failed.", e, false);
                intState = State.ERROR;
                return;
            } finally {
                intType = null;
                intShutdownResult = null;
            }
            isTrs.append(getClass(), "stateShutdown", "Executing shutdown was successful.");
            // After a successful shutdown the action goes back to NONE and listeners are told, so
            // the service is ready for a new action.
            extAction = ShutdownAction.NONE;
            extActionUpdatedSignal.setAsserted();
            extActionUpdatedSignal = Signal.newInstance();
            intState = State.IDLE;
        }

        /**
         * Switches maintenance mode off only when this task switched it on and no deactivation is
         * already outstanding, then waits for the result before resetting the action.
         */
        private void stateRollback() {
            if (intMaintenanceModeActivated && (intSetMaintenanceModeFalseResult == null)) {
                isTrs.append(getClass(), "stateRollback", "Rollback: Deactivating the maintenance mode...");
                intSetMaintenanceModeFalseResult = AnynodeConfigServiceUtils.setMaintenanceMode(
                        isTrs, fixAnynodeConfigService, false
                );
                intSetMaintenanceModeFalseResult.addEndSignalable(isTask.asSignalable());
                intMaintenanceModeActivated = false;
            }

            // Skipped entirely when nothing was activated, so the rollback then only resets the
            // action.
            if (intSetMaintenanceModeFalseResult != null) {
                if (!intSetMaintenanceModeFalseResult.isEnd()) {
                    return;
                }
                try {
                    intSetMaintenanceModeFalseResult.get();
                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(
                            getClass(), "stateRollback", "Rollback: Deactivating the maintenance mode failed.",
                            e, false
                    );
                    intState = State.ERROR;
                    return;
                } finally {
                    intSetMaintenanceModeFalseResult = null;
                }
                isTrs.append(getClass(), "stateRollback", "Rollback: Deactivating the maintenance mode was successful.");
            }

            // Listeners are signaled only if the action actually changes, so an abort caused by
            // setting NONE does not signal twice.
            if (extAction != ShutdownAction.NONE) {
                extAction = ShutdownAction.NONE;
                extActionUpdatedSignal.setAsserted();
                extActionUpdatedSignal = Signal.newInstance();
            }
            intState = State.IDLE;
        }

        /**
         * Drops the failed action so listeners see NONE, and waits in IDLE for a new action.
         */
        private void stateError() {
            if (extAction != ShutdownAction.NONE) {
                extAction = ShutdownAction.NONE;
                extActionUpdatedSignal.setAsserted();
                extActionUpdatedSignal = Signal.newInstance();
            }
            intState = State.IDLE;
        }

        /**
         * Asserts the end signal so isEnd turns true, and halts the task; the state stays END, so
         * the run loop stops after this call.
         */
        private void stateEnd() {
            extEndSignal.setAsserted();
            isTask.halt();
            isTrs.append(getClass(), "stateEnd", "Task halt.");
        }

        /**
         * The machine starts in IDLE; END is reached only through a task halt.
         */
        private static enum State {
            IDLE,
            START_MAINTENANCE_SHUTDOWN,
            WAIT_ZERO_ACTIVE_SESSIONS,
            PREPARE_SHUTDOWN,
            SHUTDOWN,
            ROLLBACK,
            ERROR,
            END,
        }
    }
}
