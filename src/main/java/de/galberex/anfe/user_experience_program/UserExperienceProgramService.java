/*
 * Runs a user experience program that, once the user has agreed, gathers system details, product
 * versions and per-day node statistics and transmits them through the community request service,
 * remembering the last day sent. A public wrapper takes the monitor lock, runs the released check
 * and forwards each call to the nested Imp, which holds all state. Imp is a task: its public calls
 * change fields under the monitor and mostly schedule the task, and runImpl drives a state machine
 * from startup through agreement checks, collection and sending, back to INIT. Collection is done
 * by a pending operation that waits on two asynchronous queries and assembles their results; the
 * same operation serves one-off sample requests that collect without sending. Option and
 * sent-information changes are announced through signals that are swapped for fresh ones after
 * each assertion, and a timer paces repeated refreshes.
 */
package de.galberex.anfe.user_experience_program;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.community.CommunityRequestService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsVersion;
import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsVersionRecord;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryMetaDataRequestData;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Collects statistical data and sends it to Anynode Community.
 */
public final class UserExperienceProgramService extends SyncHaltTaskTemplate {

    /**
     * Reference-counting sort of the wrapper, passed to the superclass constructor; Imp has its
     * own separate sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            UserExperienceProgramService.class);

    /**
     * The only way to create the service, since the constructor is private. All argument checks
     * run in the Imp constructor, so a null dependency throws before any wrapper exists.
     */
    public static UserExperienceProgramService newInstance(UserExperienceProgramServiceOptions options,
                                                           AnynodeConfigService anynodeConfigService,
                                                           XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
                                                           CommunityRequestService communityRequestService,
                                                           MonitorBackend anynodemonBackend,
                                                           TraceAnchorFactory anchorFactory) {
        final UserExperienceProgramService.Imp imp = new UserExperienceProgramService.Imp(options, anynodeConfigService, anynodeadSessionEstablisher, communityRequestService, anynodemonBackend, anchorFactory);
        try {
            return new UserExperienceProgramService(imp);
        } finally {
            // Runs in finally so the creation reference to imp is given up both when wrapping
            // succeeds and when the wrapper constructor throws.
            References.cleanup(imp);
        }
    }

    private UserExperienceProgramService(UserExperienceProgramService.Imp imp) {
        super(SORT, imp);
    }

    /**
     * Returns the externally visible options, which can hold changes the state machine has not
     * taken over yet, such as a new agreement or sent-until date.
     */
    public UserExperienceProgramServiceOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }

    /**
     * Returns false and changes nothing when the given options equal the current ones; otherwise
     * the change is announced and the task is scheduled.
     */
    public boolean setOptions(UserExperienceProgramServiceOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().setOptions(options);
        }
    }

    public void addOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addOptionsUpdatedSignalable(signalable);
        }
    }

    public void removeOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeOptionsUpdatedSignalable(signalable);
        }
    }

    /**
     * Collects data for the given number of past days without sending it, and independently of the
     * agreement and the state machine's current state.
     */
    public PbFutureResult<UserExperienceProgramData, PbException> getSampleData(SampleDataDays numberOfLastDays) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getSampleData(numberOfLastDays);
        }
    }

    /**
     * Moves the sent-until date back and asks for a refresh; the returned future fails while no
     * valid agreement is in force.
     */
    public PbFutureResult<UserExperienceProgramData, PbException> sendAgainFor(SampleDataDays numberOfLastDays) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().sendAgainFor(numberOfLastDays);
        }
    }

    public PbOptional<UserExperienceProgramAgreement> getAgreement() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getAgreement();
        }
    }

    public void setAgreement(UserExperienceProgramAgreement agreement) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setAgreement(agreement);
        }
    }

    /**
     * Holds the last sent data and its time, plus the last error message and its time, replaced
     * after every send attempt that ends.
     */
    public UserExperienceProgramSentInformation getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getValue();
        }
    }

    public void addValueUpdatedSignalable(Signalable signalable) {
        // Null is rejected here, before taking the lock; the Imp method for value signalables has
        // no check of its own.
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().removeValueUpdatedSignalable(signalable);
        }
    }

    /**
     * True once the state machine has left STARTUP, which needs both dependencies ready or a
     * pending sendAgainFor request.
     */
    public boolean isStartupCompleted() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isStartupCompleted();
        }
    }

    public void addStartupCompletedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addStartupCompletedSignalable(signalable);
        }
    }

    public void removeStartupCompletedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeStartupCompletedSignalable(signalable);
        }
    }

    /**
     * Casts the inherited imp field back to Imp; the private constructor is only reached from
     * newInstance, which always passes an Imp.
     */
    private UserExperienceProgramService.Imp imp() {
        return (UserExperienceProgramService.Imp) (Object) imp;
    }

    /**
     * Holds all state of the service and runs it as a task. Public methods only touch ext-prefixed
     * fields under the monitor, while the state handlers work on int-prefixed fields and take over
     * external changes when they pass through INIT or IDLE.
     */
    static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                UserExperienceProgramService.Imp.class);

        /**
         * Retained in the constructor and cleaned up in onReleaseImpl; the collect operation
         * reaches into these fields directly.
         */
        private final AnynodeConfigService fixAnynodeConfigService;
        private final XzwoSystemSessionEstablisher fixAnynodeadSessionEstablisher;
        private final CommunityRequestService fixCommunityRequestService;
        private final MonitorBackend fixAnynodemonBackend;

        /**
         * The timer is built on this alert. stateIdle treats a set alert as the refresh interval
         * having passed, and startImpl sets it so the first IDLE pass refreshes at once.
         */
        private final Alert fixRefreshTimerScheduleAlert;
        private final Timer fixRefreshTimer;

        /**
         * Changed only by the state handlers; runImpl keeps calling handlers until one leaves this
         * value unchanged.
         */
        private State intState = State.STARTUP;
        /**
         * Snapshot the state machine works with; extOptions is what callers read and write.
         * stateInit copies ext into int, and the handlers compare the two by reference, so any
         * replacement of extOptions sends the machine back through INIT.
         */
        private UserExperienceProgramServiceOptions intOptions;
        private UserExperienceProgramServiceOptions extOptions;
        /**
         * Asserted once and then replaced by a fresh signal on each change, so signalables added
         * before the swap stay on the asserted one and later additions wait for the next change.
         */
        private Signal extOptionsUpdatedSignal = Signal.newInstance();

        /**
         * Request from sendAgainFor not yet taken over; shared by every caller until stateIdle
         * moves it to intRefreshResult or another state fails it.
         */
        private SimpleFutureResult<UserExperienceProgramData, PbException> extRefreshResult = null;
        /**
         * Request being served by the current refresh; completed by stateSending or failed by
         * setError, then cleared.
         */
        private SimpleFutureResult<UserExperienceProgramData, PbException> intRefreshResult = null;

        /**
         * Collection started by stateRefreshing; non-null only while REFRESHING waits for it.
         */
        private CollectUserExperienceProgramDataPendingOperation intCollectPendingOperation = null;
        /**
         * Data handed from REFRESHING to SENDING; stays set afterwards until the next collection
         * overwrites it.
         */
        private UserExperienceProgramData intUserExperienceProgramData = null;
        /**
         * Newest day in the current collection; becomes the sent-until date after a successful
         * send.
         */
        private PbDate intLastCollectedDate = null;
        /**
         * Transmission started by stateSending; null whenever no send is in flight.
         */
        private PbFutureResult<PbVoid, PbException> intTransmitDataResult;

        private UserExperienceProgramSentInformation extValue = UserExperienceProgramSentInformation.getDefaultInstance();
        private Signal extValueUpdatedSignal = Signal.newInstance();

        /**
         * Operations created by getSampleData; runImpl processes all of them at the end of every
         * run.
         */
        private final ReferenceCountedPendingOperationList intExternalPendingOperations = ReferenceCountedPendingOperationList.newInstance();

        /**
         * Final, never replaced: asserted once when STARTUP ends, so isStartupCompleted stays true
         * afterwards.
         */
        private final Signal extStartupCompletedSignal = Signal.newInstance();

        private Imp(UserExperienceProgramServiceOptions options, AnynodeConfigService anynodeConfigService,
                    XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
                    CommunityRequestService communityRequestService, MonitorBackend anynodemonBackend, TraceAnchorFactory anchorFactory) {
            // Runs before the argument checks below, as Java requires the super call first.
            super(SORT, UserExperienceProgramService.class, anchorFactory);

            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
            PbArguments.checkNotNull(anynodeadSessionEstablisher, "anynodeadSessionEstablisher");
            PbArguments.checkNotNull(communityRequestService, "communityRequestService");
            PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");

            this.fixRefreshTimerScheduleAlert = Alert.newInstance();
            this.fixRefreshTimer = Timer.newInstance(fixRefreshTimerScheduleAlert);

            this.intOptions = options;
            this.extOptions = options;
            // Trace configuration starts from the given options; stateInit sets it again whenever
            // the options are replaced.
            this.isTrs.setConfiguration(options.store());
            this.fixAnynodeConfigService = References.retain(anynodeConfigService);
            this.fixAnynodeadSessionEstablisher = References.retain(anynodeadSessionEstablisher);
            this.fixCommunityRequestService = References.retain(communityRequestService);
            this.fixAnynodemonBackend = References.retain(anynodemonBackend);
        }

        public UserExperienceProgramServiceOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                return extOptions;
            }
        }

        public boolean setOptions(UserExperienceProgramServiceOptions options) {
            PbArguments.checkNotNull(options, "options");
            synchronized (isMonitor) {
                checkReleased();
                // Compared by equals here, while the state handlers compare by reference; equal
                // options are therefore never stored twice and never trigger an extra INIT pass.
                if (extOptions.equals(options)) {
                    return false;
                } else {
                    extOptions = options;
                    // Notify current listeners, then swap in an empty signal for the next change.
                    extOptionsUpdatedSignal.setAsserted();
                    extOptionsUpdatedSignal = Signal.newInstance();
                    // Wakes the task so IDLE or NO_AGREEMENT sees the new reference and returns to
                    // INIT.
                    isTask.schedule();
                    return true;
                }
            }
        }

        public void addOptionsUpdatedSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extOptionsUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeOptionsUpdatedSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extOptionsUpdatedSignal.removeSignalable(signalable);
            }
        }

        public PbFutureResult<UserExperienceProgramData, PbException> getSampleData(SampleDataDays numberOfLastDays) {
            PbArguments.checkNotNull(numberOfLastDays, "numberOfLastDays");
            synchronized (isMonitor) {
                checkReleased();
                // Dates come from getLastDates; with 3 and today D they are D-3, D-2 and D-1,
                // never today.
                CollectUserExperienceProgramDataPendingOperation pendingOperation = new CollectUserExperienceProgramDataPendingOperation(this, getLastDates(numberOfLastDays.intValue()));
                try {
                    // No schedule call is needed: the operation's constructor hooks this task to
                    // the end of both of its queries, and runImpl then calls process through
                    // processAll.
                    intExternalPendingOperations.add(pendingOperation);
                    return pendingOperation.getResult();
                } finally {
                    // Drops the local creation reference once the operation has been handed to the
                    // list and its result obtained.
                    References.cleanup(pendingOperation);
                }
            }
        }

        public PbFutureResult<UserExperienceProgramData, PbException> sendAgainFor(SampleDataDays numberOfLastDays) {
            PbArguments.checkNotNull(numberOfLastDays, "numberOfLastDays");
            synchronized (isMonitor) {
                checkReleased();
                // With 3 and today D this gives D-3, so stateRefreshing collects from D-2 up to
                // D-1.
                final PbDate newDateSentUntil = PbDate.newInstanceNow().subtractDays(numberOfLastDays.intValue());
                // The options are only replaced when the date differs, so repeated calls for the
                // same day raise no extra signal.
                if (!extOptions.getDataSentUntil().isPresent() || !extOptions.getDataSentUntil().get().equals(newDateSentUntil)) {
                    extOptions = extOptions.newBuilder()
                            .setDataSentUntil(newDateSentUntil)
                            .build();
                    extOptionsUpdatedSignal.setAsserted();
                    extOptionsUpdatedSignal = Signal.newInstance();
                    isTask.schedule();
                }
                // A refresh already pending is shared: a second caller before stateIdle takes it
                // over gets the same future.
                if (extRefreshResult == null) {
                    extRefreshResult = SimpleFutureResult.newInstance();
                    isTask.schedule();
                }
                return extRefreshResult;
            }
        }

        public PbOptional<UserExperienceProgramAgreement> getAgreement() {
            synchronized (isMonitor) {
                checkReleased();
                return extOptions.getAgreement();
            }
        }

        public void setAgreement(UserExperienceProgramAgreement agreement) {
            PbArguments.checkNotNull(agreement, "agreement");
            synchronized (isMonitor) {
                checkReleased();
                // A changed agreement also gets the current time as decision time, which stateInit
                // requires before treating AGREED as valid.
                if (!extOptions.getAgreement().isPresent() || !extOptions.getAgreement().get().equals(agreement)) {
                    extOptions = extOptions.newBuilder()
                            .setAgreement(agreement)
                            .setDateTimeOfDecision(DateTime.newInstanceNow())
                            .build();
                    extOptionsUpdatedSignal.setAsserted();
                    extOptionsUpdatedSignal = Signal.newInstance();
                    isTask.schedule();
                }
            }
        }

        public UserExperienceProgramSentInformation getValue() {
            synchronized (isMonitor) {
                checkReleased();
                return extValue;
            }
        }

        public void addValueUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.removeSignalable(signalable);
            }
        }

        public boolean isStartupCompleted() {
            synchronized (isMonitor) {
                checkReleased();
                return extStartupCompletedSignal.isAsserted();
            }
        }

        public void addStartupCompletedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extStartupCompletedSignal.addSignalable(signalable);
            }
        }

        public void removeStartupCompletedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extStartupCompletedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Undoes the hooks from startImpl and stateIdle so released dependencies no longer
            // wake this task.
            fixAnynodeadSessionEstablisher.removeStartupCompletedSignalable(isTask.asSignalable());
            fixRefreshTimerScheduleAlert.removeAlertable(isTask.asAlertable());
            fixAnynodeConfigService.removeStartupCompletedSignalable(isTask.asSignalable());
            fixAnynodeConfigService.licenses().removeUpdatedSignalable(isTask.asSignalable());
            References.cleanup(fixRefreshTimer);
            References.cleanup(fixAnynodeConfigService);
            References.cleanup(fixAnynodeadSessionEstablisher);
            References.cleanup(fixCommunityRequestService);
            References.cleanup(fixAnynodemonBackend);
            References.cleanup(intExternalPendingOperations);
            // Releases a running collection and clears the field; the collection's own onRelease
            // aborts its result.
            intCollectPendingOperation = References.unsetNullable(intCollectPendingOperation);
            // Any caller still waiting on a refresh gets an "Aborted." failure instead of a future
            // that never ends.
            if (intRefreshResult != null) {
                intRefreshResult.setException(PbException.newInstance("Aborted."));
                intRefreshResult = null;
            }
            if (extRefreshResult != null) {
                extRefreshResult.setException(PbException.newInstance("Aborted."));
                extRefreshResult = null;
            }

            // Called last so the dependencies and futures are dealt with before the base class
            // finishes the release.
            super.onReleaseImpl();
        }

        @Override
        protected void startImpl() {
            // Each dependency wakes the task when its startup completes, letting stateStartup
            // re-check both.
            fixAnynodeadSessionEstablisher.addStartupCompletedSignalable(isTask.asSignalable());
            fixAnynodeConfigService.addStartupCompletedSignalable(isTask.asSignalable());
            // Set at start so the first pass through IDLE refreshes without waiting for the timer.
            fixRefreshTimerScheduleAlert.set();
        }

        @Override
        protected void runImpl() {
            State oldState;
            // Repeats while a handler changed the state, so several transitions happen in one run.
            // Example: with both dependencies ready, an AGREED option with decision time and the
            // alert set, one run goes STARTUP, INIT, IDLE, REFRESHING and stops there while the
            // queries are pending.
            do {
                oldState = intState;
                isTrs.append(getClass(), "run", "Handle state: " + intState);
                switch (intState) {
                    case STARTUP:
                        stateStartup();
                        break;
                    case INIT:
                        stateInit();
                        break;
                    case NO_AGREEMENT:
                        stateNoAgreement();
                        break;
                    case IDLE:
                        stateIdle();
                        break;
                    case REFRESHING:
                        stateRefreshing();
                        break;
                    case SENDING:
                        stateSending();
                        break;
                    default:
                        throw new UnimplementedEnumError(intState);
                }
            } while (oldState != intState);

            // Sample operations from getSampleData are advanced on every run, whatever state the
            // machine is in.
            intExternalPendingOperations.processAll();
        }

        private void stateStartup() {
            // A pending sendAgainFor request skips the wait for both dependencies and completes
            // startup at once.
            if (extRefreshResult == null) {
                if (!fixAnynodeadSessionEstablisher.isStartupCompleted()) {
                    isTrs.append(getClass(), "stateStartup", "Anynodead session establisher is not ready, yet.");
                    return;
                }
                if (!fixAnynodeConfigService.isStartupCompleted()) {
                    isTrs.append(getClass(), "stateStartup", "Anynode config service is not ready, yet.");
                    return;
                }
            } else {
                isTrs.append(getClass(), "stateStartup", "External refresh triggered startup.");
            }

            extStartupCompletedSignal.setAsserted();
            intState = State.INIT;
        }

        private void stateInit() {
            // Reference comparison: every replacement of extOptions by a setter or by stateSending
            // is taken over here.
            if (intOptions != extOptions) {
                intOptions = extOptions;
                isTrs.append(getClass(), "stateInit", "Options updated.");
                isTrs.setConfiguration(intOptions.store());
            }

            isTrs.append(getClass(), "stateInit", "Checking preconditions...");

            // Without a decision there is nothing to send; NO_AGREEMENT fails pending refresh
            // requests until the options change.
            if (!intOptions.getAgreement().isPresent()) {
                isTrs.append(getClass(), "stateInit", "No decision has been made yet.");
                intState = State.NO_AGREEMENT;
                return;
            }

            switch (intOptions.getAgreement().get()) {
                case AGREED:
                    // AGREED counts only with a decision time; setAgreement always sets one, but
                    // options passed through setOptions may lack it.
                    if (intOptions.getDateTimeOfDecision().isPresent()) {
                        intState = State.IDLE;
                    } else {
                        isTrs.append(getClass(), "stateInit", "No date of decision present.");
                        intState = State.NO_AGREEMENT;
                    }
                    break;
                case DECLINED:
                    isTrs.append(getClass(), "stateInit", "Sending the data was refused.");
                    intState = State.NO_AGREEMENT;
                    break;
                default:
                    throw new UnimplementedEnumError(intOptions.getAgreement().get());
            }
        }

        private void stateNoAgreement() {
            if (intOptions != extOptions) {
                intState = State.INIT;
            } else {
                // A refresh request that arrives without agreement fails right away rather than
                // waiting for a decision.
                if (extRefreshResult != null) {
                    extRefreshResult.setException(PbException.newInstance("No permission has yet been given to send the user experience program data."));
                    extRefreshResult = null;
                }
            }
        }

        private void stateIdle() {
            if (intOptions != extOptions) {
                intState = State.INIT;
            } else {
                isTrs.append(getClass(), "stateIdle", "Checking refresh conditions...");

                boolean refreshData = false;

                // The pending request becomes the one served, so a later sendAgainFor creates a
                // new future for a following refresh.
                if (extRefreshResult != null) {
                    isTrs.append(getClass(), "stateIdle", "Refreshing scheduled externally.");
                    refreshData = true;
                    intRefreshResult = extRefreshResult;
                    extRefreshResult = null;
                }

                // Clearing the alert and adding the task as its alertable means the next time the
                // timer sets it, the task is woken again.
                if (fixRefreshTimerScheduleAlert.isSet()) {
                    isTrs.append(getClass(), "stateIdle", "Update interval expired.");
                    refreshData = true;
                    fixRefreshTimerScheduleAlert.unset();
                    fixRefreshTimerScheduleAlert.addAlertable(isTask.asAlertable());
                }

                if (refreshData) {
                    isTrs.append(getClass(), "stateIdle", "Refreshing user experience program data...");
                    // The timer is stopped during a refresh; stateSending and setError schedule it
                    // again when the attempt ends.
                    fixRefreshTimer.unschedule();
                    intState = State.REFRESHING;
                } else {
                    isTrs.append(getClass(), "stateIdle", "No refresh condition met.");
                }
            }
        }

        private void stateRefreshing() {
            if (intCollectPendingOperation == null) {
                final ArrayList<PbDate> dates;

                // Days after the sent-until date up to yesterday, but no earlier than 14 days ago.
                // With today D: sent-until D-3 gives D-2 and D-1; sent-until D-1 gives no days;
                // sent-until D-30 is clamped to D-14 through D-1, 14 days.
                if (intOptions.getDataSentUntil().isPresent()) {
                    final PbDate nowDate = PbDate.newInstanceNow();
                    final PbDate earliestStartDate = nowDate.subtractDays(14);
                    dates = new ArrayList<PbDate>();
                    PbDate startDate = intOptions.getDataSentUntil()
                            .get()
                            .addDays(1);
                    if (startDate.before(earliestStartDate)) {
                        startDate = earliestStartDate;
                    }
                    while (startDate.before(nowDate)) {
                        dates.add(startDate);
                        startDate = startDate.addDays(1);
                    }
                } else {
                    // With no day sent so far, the last three days, D-3 to D-1, are collected.
                    dates = getLastDates(3);
                }

                // An empty list means yesterday is already sent; this ends the attempt as an error
                // with its own exception type so waiting callers can tell it apart.
                if (dates.isEmpty()) {
                    setError("Data from the last few days has already been sent successfully.", UserExperienceProgramDataAlreadySentException.newInstance());
                    return;
                }

                // The list is in ascending order, so the last element is the newest day.
                this.intLastCollectedDate = dates.get(dates.size() - 1);
                intCollectPendingOperation = new CollectUserExperienceProgramDataPendingOperation(this, dates);
            }
            // While pending, the task is hooked to the result's end and process is called; if it
            // finishes now, the state stays REFRESHING and the end signal brings the task back to
            // the else branch.
            if (!intCollectPendingOperation.getResult().isEnd()) {
                intCollectPendingOperation.getResult().addEndSignalable(isTask.asSignalable());
                intCollectPendingOperation.process();
            } else {
                try {
                    // The finally releases the operation on both success and failure, so the next
                    // refresh always starts a new collection.
                    intUserExperienceProgramData = intCollectPendingOperation.getResult().get();
                } catch (PbException e) {
                    setError("Error on collecting user experience program data.", e);
                    return;
                } finally {
                    intCollectPendingOperation = References.unsetNullable(intCollectPendingOperation);
                }

                intState = State.SENDING;
            }
        }

        private void stateSending() {
            PbAsserts.assertNotNull(intUserExperienceProgramData, "intUserExperienceProgramData");
            // Started once and kept across runs so a wake-up while waiting does not send the data
            // again.
            if (intTransmitDataResult == null) {
                intTransmitDataResult = fixCommunityRequestService.transmitData(intUserExperienceProgramData);
            }

            // The task is woken again when the transmission ends, and this state is re-entered.
            if (!intTransmitDataResult.isEnd()) {
                intTransmitDataResult.addEndSignalable(isTask.asSignalable());
                return;
            } else {
                try {
                    intTransmitDataResult.get();
                } catch (PbException e) {
                    // The finally clears the transmission, so a later SENDING pass starts a new
                    // one.
                    setError("Could not send data.", PbException.newInstance(e));
                    return;
                } finally {
                    intTransmitDataResult = null;
                }
            }

            PbAsserts.assertNotNull(intLastCollectedDate, "intLastCollectedDate");
            isTrs.append(getClass(), "run", "Data sent successfully until " + intLastCollectedDate + ".");
            // Only after a successful send is the sent-until date moved to the newest collected
            // day. No schedule is needed because the state turns INIT below and the running loop
            // takes over the new options in this same run.
            extOptions = extOptions.newBuilder()
                    .setDataSentUntil(intLastCollectedDate)
                    .build();
            extOptionsUpdatedSignal.setAsserted();
            extOptionsUpdatedSignal = Signal.newInstance();

            // A caller of sendAgainFor whose request was served gets the data that was sent.
            if (intRefreshResult != null) {
                intRefreshResult.set(intUserExperienceProgramData);
                intRefreshResult = null;
            }
            // Built new rather than from the old value, so the last error message and time are
            // dropped after a successful send.
            extValue = UserExperienceProgramSentInformation.Builder.newInstance()
                    .setLastSentData(intUserExperienceProgramData)
                    .setLastSentDateTime(DateTime.newInstanceNow())
                    .build();
            extValueUpdatedSignal.setAsserted();
            extValueUpdatedSignal = Signal.newInstance();

            // Clearing the date, rescheduling the timer and returning to INIT let IDLE wait for
            // the next timer alert or request.
            intLastCollectedDate = null;
            rescheduleTimer();
            intState = State.INIT;
        }

        /**
         * Common end of a failed attempt: fails the served request, records the error in extValue,
         * reschedules the timer and goes back to INIT, so a failed day is retried on the next
         * timer run.
         */
        private void setError(final String errorMessage, final PbException exception) {
            isTrs.appendExceptionNotable(getClass(), "setError", errorMessage, exception);
            if (intRefreshResult != null) {
                intRefreshResult.setException(exception);
                intRefreshResult = null;
            }
            // Built from the current value, so the last successfully sent data and its time are
            // kept next to the error.
            extValue = extValue.newBuilder()
                    .setLastErrorMessage(errorMessage)
                    .setLastErrorDateTime(DateTime.newInstanceNow())
                    .build();
            extValueUpdatedSignal.setAsserted();
            extValueUpdatedSignal = Signal.newInstance();

            intLastCollectedDate = null;
            rescheduleTimer();
            intState = State.INIT;
        }

        /**
         * Picks the delay from the current hour: at hour 0 it waits 25 hours, landing at hour 1
         * the next day; at hour 23 it waits 23 hours, landing at hour 22; any other hour waits one
         * day.
         */
        private void rescheduleTimer() {
            final int currentHour = DateTime.newInstanceNow().getHour();
            if (currentHour <= 0) {
                fixRefreshTimer.schedule(25, TimeUnit.HOURS);
            } else if (currentHour >= 23) {
                fixRefreshTimer.schedule(23, TimeUnit.HOURS);
            } else {
                fixRefreshTimer.schedule(1, TimeUnit.DAYS);
            }
        }

        /**
         * Returns numberOfDates days ending yesterday in ascending order, today excluded; 0 or a
         * negative count gives an empty list.
         */
        private static ArrayList<PbDate> getLastDates(int numberOfDates) {
            final PbDate nowDate = PbDate.newInstanceNow();
            final ArrayList<PbDate> result = new ArrayList<PbDate>();
            for (int i = numberOfDates; i > 0; i--) {
                result.add(nowDate.subtractDays(i));
            }
            return result;
        }

        /**
         * States handled by runImpl; any state the switch does not cover throws
         * UnimplementedEnumError.
         */
        private enum State {
            STARTUP, INIT, NO_AGREEMENT, IDLE, REFRESHING, SENDING
        }

        /**
         * Gathers system data, product versions and node statistics for a list of days into one
         * result. The two queries start in the constructor, and process assembles the result only
         * once both have ended; it is used both by stateRefreshing and by getSampleData.
         */
        private static final class CollectUserExperienceProgramDataPendingOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                    CollectUserExperienceProgramDataPendingOperation.class);

            /**
             * Own trace stream, anchored under Imp's trace in the constructor and cleaned up in
             * onRelease.
             */
            private final TraceStream isTrs = Trace.newStream(CollectUserExperienceProgramDataPendingOperation.class);

            /**
             * Back link to the service, used for its dependencies and to wake its task; not
             * retained.
             */
            private final Imp fixImp;
            /**
             * Fails at once when no administration session is present, so process never waits for
             * it in that case.
             */
            private final PbFutureResult<AnaAdminVersionsResponseData, PbException> intProductVersionsResult;
            private final PbFutureResult<PbStore, ? extends MonitorBackendException> intNodeStatisticsResult;
            /**
             * Ends with data or an exception exactly once: in process, or with "Aborted." in
             * onRelease if still pending.
             */
            private final SimpleFutureResult<UserExperienceProgramData, PbException> extResult;

            public CollectUserExperienceProgramDataPendingOperation(UserExperienceProgramService.Imp imp, ArrayList<PbDate> dates) {
                super(SORT);

                PbArguments.checkNotNull(imp, "imp");
                PbArguments.checkNotNull(dates, "dates");

                this.fixImp = imp;
                this.extResult = SimpleFutureResult.newInstance();

                // Links this operation's trace under the service's trace so its entries appear
                // beneath it.
                fixImp.isTrs.parentAnchorFactory()
                        .createAndComplete(this.isTrs);

                // Records the requested days in the trace configuration for later diagnosis.
                this.isTrs.setConfiguration(PbStore.Builder.newInstance(1)
                        .setValue("dates", dates.toString())
                        .build());

                // A missing session does not abort the operation; it turns into an already failed
                // future that process reports as a version error.
                final PbOptional<XzwoSystemSession> anynodeadSession = fixImp.fixAnynodeadSessionEstablisher.getSession();
                try {
                    if (anynodeadSession.isPresent()) {
                        this.intProductVersionsResult = anynodeadSession.get()
                                .anaAdmin()
                                .versions();
                    } else {
                        this.intProductVersionsResult = ConstFutureResult.newInstance(PbException.newInstance("No connection to anynode administration service."));
                    }
                } finally {
                    // The session optional is cleaned up in finally once its versions query has
                    // been started or skipped.
                    References.cleanup(anynodeadSession);
                }

                // No days means no monitor query; an empty store stands in as an already ended
                // result.
                if (dates.isEmpty()) {
                    this.intNodeStatisticsResult = ConstFutureResult.newInstance(PbStore.getEmptyInstance());
                } else {
                    this.intNodeStatisticsResult = fixImp.fixAnynodemonBackend.queryMetaData(AnynodeMonitorQueryMetaDataRequestData.newInstance(dates));
                }

                // Either query ending wakes the service task, which then calls process through
                // stateRefreshing or processAll.
                this.intProductVersionsResult.addEndSignalable(fixImp.isTask.asSignalable());
                this.intNodeStatisticsResult.addEndSignalable(fixImp.isTask.asSignalable());
            }

            public PbFutureResult<UserExperienceProgramData, PbException> getResult() {
                return extResult;
            }

            /**
             * Returns false while either query is pending; otherwise sets extResult, with data or
             * with the first failure met, and returns true.
             */
            public boolean process() {
                if (intProductVersionsResult.isEnd() && intNodeStatisticsResult.isEnd()) {
                    final UserExperienceProgramData.Builder userExperienceProgramDataBuilder = UserExperienceProgramData.Builder.newInstance();

                    // System
                    final UserExperienceProgramSystemData.Builder systemBuilder = UserExperienceProgramSystemData.Builder.newInstance();
                    // The system identifier is required: without system configuration the whole
                    // result fails, even if both queries succeeded.
                    final PbOptional<AnynodeConfigSystemData> anynodeConfigSystemData = fixImp.fixAnynodeConfigService.config()
                            .get();
                    if (anynodeConfigSystemData.isPresent()) {
                        systemBuilder.setIdentifier(anynodeConfigSystemData.get()
                                .getSystemIdentifier());

                        final PbOptional<PbRuntimeInfo> runtimeInfo = fixImp.fixAnynodeConfigService.getRuntimeInfo();
                        // Runtime details are optional; without them the system part carries only
                        // the identifier.
                        if (runtimeInfo.isPresent()) {
                            systemBuilder.setOperatingSystem(runtimeInfo.get()
                                    .getOs())
                                    .setOsInfo(runtimeInfo.get()
                                            .getOperatingSystemInfo())
                                    .setArchitecture(runtimeInfo.get()
                                            .getHardware())
                                    .setCpuInfo(runtimeInfo.get()
                                            .getCpuInfo());
                        }

                        userExperienceProgramDataBuilder.setSystem(systemBuilder.build());
                    } else {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "process", "No system identifier available.");
                        extResult.setException(PbException.newInstance("No system identifier available."));
                        return true;
                    }

                    final AnaAdminVersionsResponseData productVersions;
                    try {
                        // A failed versions query fails the whole result, wrapping the cause.
                        productVersions = intProductVersionsResult.get();
                    } catch (PbException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "process", "Could not get product versions.", e, false);
                        extResult.setException(PbException.newInstance("Could not get product versions.", e));
                        return true;
                    }
                    // A null version response leaves out the modules part instead of failing.
                    if (productVersions != null) {
                        final UserExperienceProgramModulesData.Builder modulesBuilder = UserExperienceProgramModulesData.Builder.newInstance();
                        // Each module version is added only when both the module entry and its
                        // version are present; the same check is repeated for each of the six
                        // modules.
                        if (productVersions.getAnynodeVersion().isPresent() && productVersions.getAnynodeVersion()
                                .get()
                                .getVersion()
                                .isPresent()) {
                            modulesBuilder.setAnynode(UserExperienceProgramModuleData.Builder.newInstance()
                                    .setVersion(productVersions.getAnynodeVersion()
                                            .get()
                                            .getVersion()
                                            .get()
                                            .toString())
                                    .build());
                        }
                        if (productVersions.getAnynodeadVersion().isPresent() && productVersions.getAnynodeadVersion()
                                .get()
                                .getVersion()
                                .isPresent()) {
                            modulesBuilder.setAnynodead(UserExperienceProgramModuleData.Builder.newInstance()
                                    .setVersion(productVersions.getAnynodeadVersion()
                                            .get()
                                            .getVersion()
                                            .get()
                                            .toString())
                                    .build());
                        }
                        if (productVersions.getAnynodefeVersion().isPresent() && productVersions.getAnynodefeVersion()
                                .get()
                                .getVersion()
                                .isPresent()) {
                            modulesBuilder.setAnynodefe(UserExperienceProgramModuleData.Builder.newInstance()
                                    .setVersion(productVersions.getAnynodefeVersion()
                                            .get()
                                            .getVersion()
                                            .get()
                                            .toString())
                                    .build());
                        }
                        if (productVersions.getAnynodemonVersion().isPresent() && productVersions.getAnynodemonVersion()
                                .get()
                                .getVersion()
                                .isPresent()) {
                            modulesBuilder.setAnynodemon(UserExperienceProgramModuleData.Builder.newInstance()
                                    .setVersion(productVersions.getAnynodemonVersion()
                                            .get()
                                            .getVersion()
                                            .get()
                                            .toString())
                                    .build());
                        }
                        if (productVersions.getAnynodetrVersion().isPresent() && productVersions.getAnynodetrVersion()
                                .get()
                                .getVersion()
                                .isPresent()) {
                            modulesBuilder.setAnynodetr(UserExperienceProgramModuleData.Builder.newInstance()
                                    .setVersion(productVersions.getAnynodetrVersion()
                                            .get()
                                            .getVersion()
                                            .get()
                                            .toString())
                                    .build());
                        }
                        if (productVersions.getAnynodeucmaVersion().isPresent() && productVersions.getAnynodeucmaVersion()
                                .get()
                                .getVersion()
                                .isPresent()) {
                            modulesBuilder.setAnynodeucma(UserExperienceProgramModuleData.Builder.newInstance()
                                    .setVersion(productVersions.getAnynodeucmaVersion()
                                            .get()
                                            .getVersion()
                                            .get()
                                            .toString())
                                    .build());
                        }

                        userExperienceProgramDataBuilder.setModules(modulesBuilder.build());
                    }

                    final PbStore nodeInformation;
                    try {
                        // A failed statistics query fails the whole result; the catch names
                        // MonitorBackendException, the bound of the query's exception type.
                        nodeInformation = intNodeStatisticsResult.get();
                    } catch (MonitorBackendException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "process", "Could not get node statistics.", e, false);
                        extResult.setException(PbException.newInstance("Could not get node statistics.", e));
                        return true;
                    }
                    // A null store leaves out the nodes part.
                    if (nodeInformation != null) {
                        userExperienceProgramDataBuilder.setNodes(nodeInformation);
                    }

                    // All parts present by now are built into the result and logged before it is
                    // handed over.
                    final UserExperienceProgramData result = userExperienceProgramDataBuilder.build();
                    isTrs.appendBuffer(getClass(), "process", "New user experience program data collected.", result, false);
                    extResult.set(result);
                    return true;
                } else {
                    return false;
                }
            }

            /**
             * Aborts a result still pending and unhooks the service task from both queries so they
             * no longer wake it.
             */
            @Override
            protected void onRelease() {
                isTrs.append(getClass(), "onRelease", "Release");

                if (!extResult.isEnd()) {
                    extResult.setException(PbException.newInstance("Aborted."));
                }
                intProductVersionsResult.removeEndSignalable(fixImp.isTask.asSignalable());
                intNodeStatisticsResult.removeEndSignalable(fixImp.isTask.asSignalable());
                References.cleanup(isTrs);
            }
        }

    }

}
