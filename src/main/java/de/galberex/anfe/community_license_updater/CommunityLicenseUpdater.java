/*
 * Runs one automatic license renewal as a task-driven state machine that fetches a replacement
 * license through the community request service and installs it into anynode. The public class
 * only guards each call with isMonitor and checkReleased and then forwards it to Imp, which holds
 * all state. Imp starts in InitState, which reads the LOD key, email address, company and first
 * system ID from the license. If any of these is missing, Imp marks the update impossible and
 * ends. Otherwise it loops through scheduling, waiting for the timer or an updateNow request,
 * acquiring exclusive license access, requesting, checking compatibility and installing. Failures
 * return to scheduling with backoff, and a successful install ends the task.
 */
package de.galberex.anfe.community_license_updater;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.anynode_session.AnynodeLicModuleStatusService;
import de.galberex.anfe.anynode_session.AnynodeLicensesUtils;
import de.galberex.anfe.community.CommunityRequestService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.lod.LodEmailAddress;
import de.galberex.lod.LodKey;
import de.galberex.lod.LodLicSvr;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.licence.LicSequence;
import de.galberex.xzwo.lic.system.LicSystemId;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;

/**
 * Automatically updates the license using the community request service.
 */
public final class CommunityLicenseUpdater extends AsyncHaltTaskTemplate {
    /**
     * Reference-counting sort that identifies instances of the public wrapper.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        AnynodefeModule.INSTANCE, CommunityLicenseUpdater.class);

    /**
     * Builds the Imp, which null-checks its arguments, retains the services and publishes the
     * default status to the trace, and wraps it. The task is not started here; startImpl in Imp
     * puts the state machine into InitState.
     */
    public static CommunityLicenseUpdater newInstance(
        AnynodeConfigService anynodeConfigService,
        AnynodeLicModuleStatusService anynodeLicModuleStatusService,
        MonitorBackend anynodemonBackend,
        CommunityRequestService communityRequestService,
        LicLicenceOptions license,
        PbDuration requestMinInterval,
        PbDuration requestMaxInterval,
        TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(
            anynodeConfigService,
            anynodeLicModuleStatusService,
            anynodemonBackend,
            communityRequestService,
            license,
            requestMinInterval,
            requestMaxInterval,
            anchorFactory);
        try {
            return new CommunityLicenseUpdater(imp);
        } finally {
            // The factory's own reference to imp is dropped in finally, so it is released whether
            // the wrapper constructor returns or throws.
            References.cleanup(imp);
        }
    }


    private CommunityLicenseUpdater(Imp imp) {
        super(SORT, imp);
    }


    /**
     * Returns the license given at construction, never the one installed by a successful update.
     */
    public LicLicenceOptions getLicense() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getLicense();
        }
    }


    /**
     * Requests an immediate attempt; repeated calls while one is pending get the same future, and
     * calls after the machine is in UpdateImpossibleState or EndState get an already completed
     * result.
     */
    public PbFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException> updateNow() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().updateNow();
        }
    }


    /**
     * Returns the last published status snapshot, which changes only when the built status differs
     * from the previous one.
     */
    public CommunityLicenseUpdaterStatus getStatus() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getStatus();
        }
    }


    /**
     * The signal this adds to is asserted once and then replaced on the next status change, so a
     * listener is notified once per registration and must add itself again to hear later changes.
     */
    public void addStatusUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addStatusUpdatedSignalable(signalable);
        }
    }


    public void removeStatusUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeStatusUpdatedSignalable(signalable);
        }
    }


    /**
     * True once InitState found required license data missing; that state leads straight to
     * EndState, so isEnd also becomes true.
     */
    public boolean isUpdateImpossible() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isUpdateImpossible();
        }
    }


    public void addUpdateImpossibleSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addUpdateImpossibleSignalable(signalable);
        }
    }


    public void removeUpdateImpossibleSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeUpdateImpossibleSignalable(signalable);
        }
    }


    /**
     * True once EndState has run, after success, impossibility or a halt.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isEnd();
        }
    }


    public void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addEndSignalable(signalable);
        }
    }


    public void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeEndSignalable(signalable);
        }
    }


    /**
     * Safe cast because the only constructor receives an Imp from newInstance.
     */
    private Imp imp() {
        return (Imp)imp;
    }


    /**
     * Owns the state machine, the update timer, the collected license metadata, backoff values and
     * the published status. Every state runs on the task via runImpl, while the public accessors
     * read and register under isMonitor.
     */
    static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, Imp.class);


        /**
         * Retained in the constructor and released in onReleaseImpl, like the other three services
         * below.
         */
        private final AnynodeConfigService fixAnynodeConfigService;
        private final AnynodeLicModuleStatusService fixAnynodeLicModuleStatusService;
        private final MonitorBackend fixAnynodemonBackend;
        private final CommunityRequestService fixCommunityRequestService;
        /**
         * License being renewed; its sequences give the auto-update time and its identifier tells
         * whether a response is actually new.
         */
        private final LicLicenceOptions fixLicense;
        /**
         * Lower and upper bound for the failure backoff interval computed in UpdateErrorState.
         */
        private final PbDuration fixRequestMinInterval;
        private final PbDuration fixRequestMaxInterval;

        /**
         * Started in startImpl and advanced once per task run by runImpl.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        /**
         * Fires at the computed next update time. It is armed in DetermineNextAutoUpdateState and
         * always unscheduled when WaitForUpdateState is left.
         */
        private final Timer fixUpdateTimer = isTask.newTimer();

        /**
         * True while the timer was armed by this code, so a timer that is not scheduled can be
         * told apart from one that was never armed.
         */
        private boolean intUpdateScheduled;
        /**
         * Records that the current attempt was started by the timer; only such failures grow the
         * backoff interval.
         */
        private boolean intUpdateTimerExpired;
        /**
         * Current backoff step, null until the first timer-triggered failure and reset when the
         * license's own update time comes first.
         */
        private PbDuration intUpdateInterval;
        /**
         * Earliest time for the next attempt after a failure, or null when no backoff applies.
         */
        private DateTime intNextUpdateAfterFailure;

        /**
         * The four fields below are filled by InitState and asserted non-null before each request.
         */
        private LodKey intLodKey;
        private LicSystemId intSystemId;
        private LodEmailAddress intEmailAddress;
        private String intCompany;

        /**
         * Mutable draft of the status; externalizeStatus turns it into the published extStatus.
         */
        private CommunityLicenseUpdaterStatus.Builder intStatusBuilder =
                CommunityLicenseUpdaterStatus.Builder.newInstance();
        /**
         * Non-null from acquiring exclusive license access until UpdateErrorState or EndState
         * releases it. AcquireExclusiveAccessState asserts it is null before each new acquisition.
         */
        private ExclusiveAccessToken intToken;

        /**
         * Pending result shared by all updateNow callers. It is completed and cleared by
         * PutLicenseState on success, by UpdateErrorState on failure and by EndState on abort.
         */
        private SimpleFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException> extUpdateNowResult;
        /**
         * Set only after a successful install, so later updateNow calls can return the installed
         * license.
         */
        private PbOptional<LicLicenceOptions> extNewLicense = PbOptional.empty();
        private CommunityLicenseUpdaterStatus extStatus = CommunityLicenseUpdaterStatus.getDefaultInstance();
        /**
         * Not final because externalizeStatus replaces it after each assertion.
         */
        private Signal extStatusUpdatedSignal = Signal.newInstance();
        private final Signal extUpdateImpossibleSignal = Signal.newInstance();
        private final Signal extEndSignal = Signal.newInstance();


        private Imp(
            AnynodeConfigService anynodeConfigService,
            AnynodeLicModuleStatusService anynodeLicModuleStatusService,
            MonitorBackend anynodemonBackend,
            CommunityRequestService communityRequestService,
            LicLicenceOptions license,
            PbDuration requestMinInterval,
            PbDuration requestMaxInterval,
            TraceAnchorFactory anchorFactory) {
            super(SORT, CommunityLicenseUpdater.class, anchorFactory);

            PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
            PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");
            PbArguments.checkNotNull(communityRequestService, "communityRequestService");
            PbArguments.checkNotNull(license, "license");
            PbArguments.checkNotNull(requestMinInterval, "requestMinInterval");
            PbArguments.checkNotNull(requestMaxInterval, "requestMaxInterval");

            this.fixAnynodeConfigService = References.retain(anynodeConfigService);
            this.fixAnynodeLicModuleStatusService = References.retain(anynodeLicModuleStatusService);
            this.fixAnynodemonBackend = References.retain(anynodemonBackend);
            this.fixCommunityRequestService = References.retain(communityRequestService);
            this.fixLicense = license;
            this.fixRequestMinInterval = requestMinInterval;
            this.fixRequestMaxInterval = requestMaxInterval;

            // Publishes the default status to the trace before any state runs.
            isTrs.setProperty("status", extStatus.store());
        }


        public LicLicenceOptions getLicense() {
            synchronized (isMonitor) {
                checkReleased();

                return fixLicense;
            }
        }


        public PbFutureResult<LicLicenceOptions, CommunityLicenseUpdaterException> updateNow() {
            synchronized (isMonitor) {
                checkReleased();

                // Once the machine is in UpdateImpossibleState or EndState, no new attempt is
                // started, and the outcome is fixed to the installed license if one exists,
                // otherwise an exception.
                if (fixStateMachine.isIn(UpdateImpossibleState.class) || fixStateMachine.isIn(EndState.class)) {
                    if (extNewLicense.isPresent()) {
                        return ConstFutureResult.newInstance(extNewLicense.get());
                    } else {
                        return ConstFutureResult.newInstance(
                            CommunityLicenseUpdaterException.newInstance("A license update is impossible with this license."));
                    }
                } else {
                    if (extUpdateNowResult != null) {
                        return extUpdateNowResult;
                    } else {
                        extUpdateNowResult = SimpleFutureResult.newInstance();

                        isTrs.append(this.getClass(), "execute", "Update attempt requested and scheduled.");

                        // Wakes the task so WaitForUpdateState sees the pending result and starts
                        // the attempt without waiting for the timer.
                        isTask.schedule();

                        return extUpdateNowResult;
                    }
                }
            }
        }


        public CommunityLicenseUpdaterStatus getStatus() {
            synchronized (isMonitor) {
                checkReleased();

                return extStatus;
            }
        }


        public void addStatusUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extStatusUpdatedSignal.addSignalable(signalable);
            }
        }


        public void removeStatusUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extStatusUpdatedSignal.removeSignalable(signalable);
            }
        }


        public boolean isUpdateImpossible() {
            synchronized (isMonitor) {
                checkReleased();

                return extUpdateImpossibleSignal.isAsserted();
            }
        }


        public void addUpdateImpossibleSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extUpdateImpossibleSignal.addSignalable(signalable);
            }
        }


        public void removeUpdateImpossibleSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extUpdateImpossibleSignal.removeSignalable(signalable);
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


        @Override
        protected void onReleaseImpl() {
            // Releases the timer and exactly the four services retained in the constructor; the
            // license and durations were not retained.
            References.cleanup(fixUpdateTimer);
            References.cleanup(fixAnynodeConfigService);
            References.cleanup(fixAnynodeLicModuleStatusService);
            References.cleanup(fixAnynodemonBackend);
            References.cleanup(fixCommunityRequestService);
        }


        @Override
        protected void startImpl() {
            // InitState is the single entry point; the schedule call makes the task run it right
            // away.
            fixStateMachine.start(new InitState());

            isTask.schedule();
        }


        @Override
        protected void runImpl() {
            // Each task run advances the current state once; states that wait for a future return
            // early and are run again when the future's end signal schedules the task.
            fixStateMachine.proceed();
        }


        /**
         * Publishes only real changes. For example, setting active to true twice in a row signals
         * once, because the second build equals extStatus.
         */
        private void externalizeStatus() {
            final CommunityLicenseUpdaterStatus newStatus = intStatusBuilder.build();

            if (!newStatus.equals(extStatus)) {
                extStatus = newStatus;

                // Asserting wakes every listener registered so far; the fresh instance then
                // collects registrations for the next change.
                extStatusUpdatedSignal.setAsserted();
                extStatusUpdatedSignal = Signal.newInstance();

                isTrs.setProperty("status", extStatus.store());
            }
        }


        /**
         * Joins the identifiers of all license sequences with ", ", for example "A, B", or an
         * empty string when there are none. The event log entry gets that list and the reason.
         */
        private void writeToEventLog(String reason) {
            final StringBuilder sequenceIdsBuilder = new StringBuilder();
            for (LicSequence sequence : fixLicense.getSequences()) {
                if (sequenceIdsBuilder.length() > 0) {
                    sequenceIdsBuilder.append(", ");
                }

                sequenceIdsBuilder.append(sequence.getIdentifier());
            }

            fixAnynodemonBackend.writeEventLog(
                AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(
                    AnmMonitorEventlogEventIdentifier.LICENSE_AUTO_UPDATE_FAILED)
                    .setEventParam1(sequenceIdsBuilder.toString())
                    .setEventParam2(reason)
                    .build());
        }


        /**
         * Validates the license metadata in a fixed order and stops at the first missing item.
         * Only the missing licsvr store skips the notable marker and the event log entry.
         */
        private class InitState extends StateMachine.State {
            @Override
            public void enter() {
                isTrs.setProperty("state", this.getClass().getSimpleName());
            }


            @Override
            public void execute() {
                isTrs.appendBuffer(this.getClass(), "execute", "Current license.", fixLicense, true);

                final PbOptional<LodLicSvr> licSrv = LodLicSvr.fromLicense(fixLicense);
                if (!licSrv.isPresent()) {
                    isTrs.append(this.getClass(), "execute", "No licsvr store found in metadata.");

                    fixStateMachine.assignState(new UpdateImpossibleState());

                    return;
                }

                if (!licSrv.get().getLod().isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(this.getClass(), "execute", "No LOD key found in licSrv metadata.");

                    writeToEventLog("Current license contains no LOD key in metadata.");

                    fixStateMachine.assignState(new UpdateImpossibleState());

                    return;
                }
                intLodKey = licSrv.get().getLod().get();

                isTrs.appendFmt(this.getClass(), "execute", "LOD key: %s", intLodKey);

                if (!licSrv.get().getEmailAddress().isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(this.getClass(), "execute", "No email address found in licSrv metadata.");

                    writeToEventLog("Current license contains no email address in metadata.");

                    fixStateMachine.assignState(new UpdateImpossibleState());

                    return;
                }
                intEmailAddress = licSrv.get().getEmailAddress().get();

                isTrs.appendFmt(this.getClass(), "execute", "Email address: %s", intEmailAddress);

                if (!licSrv.get().getCompany().isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(this.getClass(), "execute", "No company found in licSrv metadata.");

                    writeToEventLog("Current license contains no company in metadata.");

                    fixStateMachine.assignState(new UpdateImpossibleState());

                    return;
                }
                intCompany = licSrv.get().getCompany().get();

                isTrs.appendFmt(this.getClass(), "execute", "Company: %s", intCompany);

                // Only the first system ID of the license is used for the request.
                final PbOptional<LicSystemId> systemId = fixLicense.getSystemIds().first();
                if (!systemId.isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(this.getClass(), "execute", "No system ID found in license.");

                    writeToEventLog("Current license contains no system ID.");

                    fixStateMachine.assignState(new UpdateImpossibleState());

                    return;
                }
                intSystemId = systemId.get();

                isTrs.appendFmt(this.getClass(), "execute", "System ID: %s", intSystemId);

                // All four values are present, so automatic scheduling can begin.
                fixStateMachine.assignState(new DetermineNextAutoUpdateState(fixAnynodeLicModuleStatusService.getValue()));
            }
        }


        /**
         * Chooses the next attempt time: the earliest time among the license sequences, unless a
         * backoff time lies after it.
         */
        private class DetermineNextAutoUpdateState extends StateMachine.State {
            private final PbOptional<LicModuleStatus> licModuleStatus;


            public DetermineNextAutoUpdateState(PbOptional<LicModuleStatus> licModuleStatus) {
                PbArguments.checkNotNull(licModuleStatus, "licModuleStatus");

                this.licModuleStatus = licModuleStatus;
            }


            @Override
            public void enter() {
                isTrs.setProperty("state", this.getClass().getSimpleName());
            }


            @Override
            public void execute() {
                DateTime nextUpdate = null;
                for (LicSequence sequence : fixLicense.getSequences()) {
                    if (nextUpdate == null || nextUpdate.compareTo(sequence.getTime()) > 0) {
                        nextUpdate = sequence.getTime();
                    }
                }

                // A backoff later than the license's own time is kept; otherwise it is dropped
                // with its interval. For example, with sequence time 100 and backoff 160, the
                // backoff wins and 160 is used; with sequence time 500, the backoff is cleared and
                // 500 is used. When there are no sequences, any backoff is cleared too.
                if (intNextUpdateAfterFailure != null && (nextUpdate == null || nextUpdate.compareTo(intNextUpdateAfterFailure) > 0)) {
                    intNextUpdateAfterFailure = null;
                    intUpdateInterval = null;
                }

                if (intNextUpdateAfterFailure != null) {
                    nextUpdate = intNextUpdateAfterFailure;
                }

                if (nextUpdate != null) {
                    isTrs.appendFmt(this.getClass(), "execute", "Auto update attempt scheduled at %s.", nextUpdate);

                    final DateTime now = DateTime.newInstanceNow();
                    // A time already in the past is shown as now, so the status never reports an
                    // overdue time.
                    intStatusBuilder.setNextUpdate(now.compareTo(nextUpdate) > 0 ? now : nextUpdate);

                    fixUpdateTimer.scheduleAt(nextUpdate);

                    intUpdateScheduled = true;
                } else {
                    isTrs.append(this.getClass(), "execute", "No auto update attempt scheduled.");

                    intStatusBuilder.setNextUpdate(PbOptional.empty());
                }

                externalizeStatus();

                // Passes on the module status it was given.
                fixStateMachine.assignState(new WaitForUpdateState(licModuleStatus));
            }
        }


        /**
         * Idles until a halt, the timer firing or an updateNow request. The task re-runs it on
         * each wake-up.
         */
        private class WaitForUpdateState extends StateMachine.State {
            private final PbOptional<LicModuleStatus> licModuleStatus;


            public WaitForUpdateState(PbOptional<LicModuleStatus> licModuleStatus) {
                PbArguments.checkNotNull(licModuleStatus, "licModuleStatus");

                this.licModuleStatus = licModuleStatus;
            }


            @Override
            public void enter() {
                isTrs.setProperty("state", this.getClass().getSimpleName());
            }


            @Override
            public void execute() {
                if (extHalt) {
                    fixStateMachine.assignState(new EndState());

                    return;
                }

                // The timer is no longer scheduled only after it fired, given that this code armed
                // it.
                intUpdateTimerExpired = intUpdateScheduled && !fixUpdateTimer.isScheduled();

                final boolean updateNow = extUpdateNowResult != null;
                if (updateNow || intUpdateTimerExpired) {
                    isTrs.appendFmt(this.getClass(), "execute", "Starting update. Requested: %b, Timer expired: %b",
                        updateNow, intUpdateTimerExpired);

                    fixStateMachine.assignState(new AcquireExclusiveAccessState());
                }
            }


            @Override
            public void leave() {
                // Disarming the timer here ensures a late firing cannot trigger a second attempt;
                // DetermineNextAutoUpdateState re-arms it after a failure.
                fixUpdateTimer.unschedule();
                intUpdateScheduled = false;
            }
        }


        /**
         * Waits for exclusive access to anynode licenses, without enforcing and at standard
         * priority. PutLicenseState then uses the token.
         */
        private class AcquireExclusiveAccessState extends StateMachine.State {
            private PbFutureResult<PbOptional<Void>, PbException> intAcquireExclusiveAccessResult;


            @Override
            public void enter() {
                final String trsMethod = "enter";

                // The previous attempt must have released its token in UpdateErrorState or
                // EndState.
                PbAsserts.assertNull(intToken, "intToken");

                intToken = ExclusiveAccessToken.newRandomInstance();
                final boolean enforce = false;
                final ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;
                isTrs.appendFmt(this.getClass(), trsMethod, "Acquiring exclusive anynode licenses access... " +
                                                                "Token: %s, Enforce: %b, Priority: %s",
                    intToken, enforce, priority);
                intAcquireExclusiveAccessResult =
                        fixAnynodeConfigService.licenses().acquireExclusiveAccess(intToken, enforce, priority);
                // Registers the task so it is scheduled again when the acquisition ends; leave
                // removes the registration.
                intAcquireExclusiveAccessResult.addEndSignalable(isTask.asSignalable());
            }


            @Override
            public void execute() {
                final String trsMethod = "execute";

                if (extHalt) {
                    fixStateMachine.assignState(new EndState());

                    return;
                }

                if (!intAcquireExclusiveAccessResult.isEnd()) {
                    return;
                }

                try {
                    // Called only for its exception; a normal return means access was granted.
                    intAcquireExclusiveAccessResult.get();
                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendExceptionNotable(this.getClass(), trsMethod,
                        "Acquiring exclusive anynode licenses access failed.", e);

                    // intToken stays set here, so UpdateErrorState releases it.
                    fixStateMachine.assignState(new UpdateErrorState(CommunityLicenseUpdaterException.newInstance(e), true));

                    return;
                }

                isTrs.append(this.getClass(), trsMethod, "Acquiring exclusive anynode licenses access successful.");

                fixStateMachine.assignState(new RequestLicenseState());
            }


            @Override
            public void leave() {
                intAcquireExclusiveAccessResult.removeEndSignalable(isTask.asSignalable());
            }
        }


        /**
         * Sends the collected metadata and the anynode system identifier to the community request
         * service and decides whether the response is a new license.
         */
        private class RequestLicenseState extends StateMachine.State {
            private PbFutureResult<LicLicenceOptions, PbException> getLicenseFromLodKeyResult;
            private LicLicenceOptions newLicense;


            @Override
            public void enter() {
                isTrs.setProperty("state", this.getClass().getSimpleName());

                final PbOptional<AnynodeConfigSystemData> configSystemData =
                        fixAnynodeConfigService.config().get();
                // Without the system identifier no request is sent and the attempt fails at once.
                if (!configSystemData.isPresent()) {
                    isTrs.appendNotable(this.getClass(), "execute", "No anynode system identifier available.");

                    writeToEventLog("No anynode system identifier available.");

                    fixStateMachine.assignState(new UpdateErrorState(CommunityLicenseUpdaterException.newInstance(), true));

                    return;
                }

                isTrs.append(this.getClass(), "execute", "Requesting new license...");

                // Marks an attempt as running, hides the next update time while it runs and counts
                // the attempt. A later "no new license" outcome takes the count back.
                intStatusBuilder
                        .setActive(true)
                        .setNextUpdate(PbOptional.empty())
                        .incrementUpdateAttempts();
                externalizeStatus();

                getLicenseFromLodKeyResult = fixCommunityRequestService.getLicense(
                    configSystemData.get().getSystemIdentifier(),
                    intLodKey,
                    intSystemId,
                    intEmailAddress,
                    intCompany);
                getLicenseFromLodKeyResult.addEndSignalable(isTask.asSignalable());
            }


            @Override
            public void execute() {
                PbAsserts.assertNotNull(intLodKey, "intLodKey");
                PbAsserts.assertNotNull(intEmailAddress, "intEmailAddress");
                PbAsserts.assertNotNull(intCompany, "intCompany");
                PbAsserts.assertNotNull(intSystemId, "intSystemId");

                if (extHalt) {
                    fixStateMachine.assignState(new EndState());

                    return;
                }

                // Returns until the request future ends; its end signal schedules the task again.
                if (!getLicenseFromLodKeyResult.isEnd()) {
                    return;
                }

                try {
                    newLicense = getLicenseFromLodKeyResult.get();
                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendException(this.getClass(), "execute", "Requesting new license failed.", e);

                    writeToEventLog("Requesting a new license from Example Vendor failed.");

                    fixStateMachine.assignState(new UpdateErrorState(CommunityLicenseUpdaterException.newInstance(e), true));

                    return;
                }

                isTrs.appendBuffer(this.getClass(), "execute", "New license received.", newLicense.store(), true);

                // The same identifier means the service returned the current license; this is
                // reported without counting the attempt.
                if (fixLicense.getIdentifier().equals(newLicense.getIdentifier())) {
                    isTrs.append(this.getClass(), "execute", "Requesting new license failed. No new license available.");

                    fixStateMachine.assignState(new UpdateErrorState(CommunityLicenseUpdaterNoNewLicenseException.newInstance(), false));

                    return;
                }

                fixStateMachine.assignState(new CheckCompatibilityState(newLicense));
            }


            @Override
            public void leave() {
                // The request is never started when no system identifier was available.
                if (getLicenseFromLodKeyResult != null) {
                    getLicenseFromLodKeyResult.removeEndSignalable(isTask.asSignalable());
                }
            }
        }


        /**
         * Installs only when anynode reports it is compatible with this frontend; an unknown
         * status counts as a failure.
         */
        private class CheckCompatibilityState extends StateMachine.State {
            private final LicLicenceOptions newLicense;


            private CheckCompatibilityState(LicLicenceOptions newLicense) {
                PbArguments.checkNotNull(newLicense, "newLicense");

                this.newLicense = newLicense;
            }


            @Override
            public void enter() {
                isTrs.setProperty("state", this.getClass().getSimpleName());
            }


            @Override
            public void execute() {
                isTrs.append(this.getClass(), "execute", "Getting the anynode compatible status...");

                final PbOptional<Boolean> compatible = fixAnynodeConfigService.isCompatible();
                if (!compatible.isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(this.getClass(), "execute", "Getting anynode compatible status failed.");

                    writeToEventLog("Getting the anynode compatible status failed.");

                    fixStateMachine.assignState(new UpdateErrorState(
                        CommunityLicenseUpdaterException.newInstance("Getting the anynode compatible status failed."),
                        true));

                    return;
                }

                isTrs.append(this.getClass(), "execute", "Getting the anynode compatible status successful.");

                // The incompatibility exception is wrapped so that every updateNow failure has the
                // same exception type.
                if (!compatible.get()) {
                    isTrs.setNotable();
                    isTrs.append(this.getClass(), "execute", "The frontend is incompatible with anynode.");

                    writeToEventLog("The frontend is incompatible with anynode.");

                    fixStateMachine.assignState(new UpdateErrorState(
                        CommunityLicenseUpdaterException.newInstance(XzwoSystemIncompatibleException.newInstance(
                            "The frontend is incompatible with anynode.")),
                        true));

                    return;
                }

                isTrs.append(this.getClass(), "execute", "The frontend is compatible with anynode.");

                fixStateMachine.assignState(new PutLicenseState(newLicense));
            }
        }


        /**
         * Drives the install coroutine with the token, a fresh UUID record name and the new
         * license. On success the task ends and the token is released in EndState.
         */
        private class PutLicenseState extends StateMachine.State {
            private final LicLicenceOptions newLicense;
            private AnynodeLicensesUtils.PutLicenseCoroutine putLicenseCoroutine;


            private PutLicenseState(LicLicenceOptions newLicense) {
                PbArguments.checkNotNull(newLicense, "newLicense");

                this.newLicense = newLicense;
            }


            @Override
            public void enter() {
                isTrs.setProperty("state", this.getClass().getSimpleName());

                PbAsserts.assertNotNull(intToken, "intToken");

                isTrs.append(this.getClass(), "execute", "Installing new license...");
                putLicenseCoroutine = AnynodeLicensesUtils.PutLicenseCoroutine.newInstance(
                    isTrs,
                    isTask,
                    fixAnynodeConfigService,
                    intToken,
                    CsObjectRecordName.newUuidInstance(),
                    newLicense,
                    true);
            }


            @Override
            public void execute() {
                final String trsMethod = "execute";

                // A halt is passed to the coroutine rather than leaving at once, so the coroutine
                // decides how to stop and the result is still read below.
                if (extHalt) {
                    putLicenseCoroutine.setHalt2();
                }

                // Returns false while the coroutine still has work; the task is run again until it
                // returns true.
                if (!putLicenseCoroutine.process()) {
                    return;
                }

                try {
                    putLicenseCoroutine.getResult();
                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendException(this.getClass(), trsMethod,
                        "Installing new license failed.", e);

                    writeToEventLog("Installing the new license in anynode failed.");

                    fixStateMachine.assignState(new UpdateErrorState(CommunityLicenseUpdaterException.newInstance(e), true));

                    return;
                }

                isTrs.append(this.getClass(), trsMethod, "New license installed.");

                // Stored before the pending future is completed, so later updateNow calls return
                // this license.
                extNewLicense = PbOptional.of(newLicense);

                if (extUpdateNowResult != null) {
                    extUpdateNowResult.set(newLicense);
                    extUpdateNowResult = null;
                }

                intStatusBuilder.setActive(false);

                externalizeStatus();

                fixStateMachine.assignState(new EndState());
            }


            @Override
            public void leave() {

            }
        }


        /**
         * Handles any failed attempt: releases access, computes the backoff, fails the pending
         * request, updates the status and goes back to scheduling.
         */
        private class UpdateErrorState extends StateMachine.State {
            private final CommunityLicenseUpdaterException exception;
            private final boolean countUpdateAttempt;


            private UpdateErrorState(CommunityLicenseUpdaterException exception, boolean countUpdateAttempt) {
                PbArguments.checkNotNull(exception, "exception");

                this.exception = exception;
                this.countUpdateAttempt = countUpdateAttempt;
            }


            @Override
            public void enter() {
                isTrs.setProperty("state", this.getClass().getSimpleName());
            }


            @Override
            public void execute() {
                final String trsMethod = "execute";

                if (intToken != null) {
                    isTrs.append(this.getClass(), trsMethod, "Releasing exclusive anynode licenses access done.");

                    fixAnynodeConfigService.licenses().releaseExclusiveAccess(intToken);
                    intToken = null;
                }

                // Only timer-triggered failures grow the backoff: first the minimum, then
                // doubling, capped at the maximum. For example, with min 60 and max 3600, the
                // steps are 60, 120, 240 … 1920, and then 3600 because 3840 is not below 3600. The
                // overflow check also falls back to the maximum.
                if (intUpdateTimerExpired) {
                    if (intUpdateInterval == null) {
                        intUpdateInterval = fixRequestMinInterval;
                    } else {
                        if (PbIntegers.isMulOk(2, intUpdateInterval.intValue()) && (2 * intUpdateInterval.intValue() < fixRequestMaxInterval.intValue())) {
                            intUpdateInterval = PbDuration.valueOf(2 * intUpdateInterval.intValue());
                        } else {
                            intUpdateInterval = fixRequestMaxInterval;
                        }
                    }

                    intNextUpdateAfterFailure = DateTime.newInstanceNow().addSeconds(intUpdateInterval);
                    intUpdateTimerExpired = false;
                } else if (intUpdateInterval != null) {
                    intNextUpdateAfterFailure = DateTime.newInstanceNow().addSeconds(intUpdateInterval);
                }

                if (extUpdateNowResult != null) {
                    extUpdateNowResult.setException(exception);
                    extUpdateNowResult = null;
                }

                intStatusBuilder.setActive(false);
                // Undoes the increment made when the request began, for outcomes that should not
                // count as attempts.
                if (!countUpdateAttempt) {
                    intStatusBuilder.decrementUpdateAttempts();
                }

                externalizeStatus();

                // Takes a fresh module status and schedules again, so the loop continues.
                fixStateMachine.assignState(new DetermineNextAutoUpdateState(fixAnynodeLicModuleStatusService.getValue()));
            }
        }


        /**
         * Published through extUpdateImpossibleSignal; the machine then ends.
         */
        private class UpdateImpossibleState extends StateMachine.State {
            @Override
            public void enter() {
                isTrs.setProperty("state", this.getClass().getSimpleName());
            }


            @Override
            public void execute() {
                extUpdateImpossibleSignal.setAsserted();

                fixStateMachine.assignState(new EndState());
            }
        }


        /**
         * Final state for success, impossibility and halts. It releases any held access, fails a
         * pending request, asserts the end signal and halts the task.
         */
        private class EndState extends StateMachine.State {
            @Override
            public void enter() {
                isTrs.setProperty("state", this.getClass().getSimpleName());
            }


            @Override
            public void execute() {
                final String trsMethod = "execute";

                if (intToken != null) {
                    isTrs.append(this.getClass(), trsMethod, "Releasing exclusive anynode licenses access done.");

                    fixAnynodeConfigService.licenses().releaseExclusiveAccess(intToken);
                    intToken = null;
                }

                // A request still pending at this point, for example after a halt, is failed so
                // its callers are not left waiting.
                if (extUpdateNowResult != null) {
                    extUpdateNowResult.setException(
                        CommunityLicenseUpdaterException.newInstance("Operation aborted: Updater is in the end state."));
                    extUpdateNowResult = null;
                }

                extEndSignal.setAsserted();

                isTask.halt();
                isTrs.append(this.getClass(), "execute", "Task halt.");
            }
        }
    }
}
