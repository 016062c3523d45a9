/*
 * Publishes an object information database chosen from a signed file under the resource root and a
 * signed file in storage that later downloads replace. The public class locks, checks release and
 * delegates to Imp, whose task drives a state machine: StartupState reads both files once the
 * anynodead session and anynode config services have started, InitState clears the refreshing
 * flag, IdleState applies options and decides whether to refresh, RefreshingState downloads and
 * publishes, and EndState halts the task. setOptions and refresh only record requests that
 * IdleState acts on later. Which database is published depends on an active SUS license and on
 * both files' generation times.
 */
package de.galberex.anfe.object_information;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.community.CommunityRequestService;
import de.galberex.anfe.community_license_updater.CommunityLicenseUpdateService;
import de.galberex.anfe.community_license_updater.LicenseAndExtendedStatus;
import de.galberex.anfe.community_license_updater.LicenseOverallStatusSystemData;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.frontend.Resource.ResourceFileCachingService;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamReadJnaClient;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamReadJnaOptions;
import de.galberex.cry.trust.jna.CryTrustJnaBundle;
import de.galberex.cry.trust.jna.CryTrustJnaToken;
import de.galberex.lod.LodKey;
import de.galberex.lod.LodLicSvr;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbConversionException;
import de.galberex.base.Coroutine;
import de.galberex.base.DateTime;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimeInterval;
import de.galberex.pb.PbTimestamp;
import de.galberex.base.events.EventQueueRegistrar;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.runtime.PbJnaRuntimeInfo;
import de.galberex.base.JsonObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.xzwo_jna.res.JnaResFile;
import de.galberex.xzwo_jna.res.JnaResName;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsResponseData;
import de.galberex.xzwo.lic.licence.LicLicence;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTableSystemData;
import de.galberex.xzwo.lic.licence.LicLicenceStatus;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Object information database service.
 * <p>
 * This service maintains the current database version using a persisted
 * object information file and a downloaded object information database from
 * community.
 * This service requires connections to anynodead service and community
 * anynode.
 */
public final class ObjectInformationDbService extends AsyncHaltTaskTemplate {
    /**
     * Sort identity handed to the reference-counted base through the private constructor; Imp
     * declares its own.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, ObjectInformationDbService.class);

    /**
     * Creates an instance of this class.
     *
     * @param options initial service options
     * @param eventQueueRegistrar event registrar for event sending
     * @param resourceFileCachingService Resource file caching service
     * @param communityRequestService community request service
     * @param anynodeadSessionEstablisher anynodead session establisher
     * @param anynodeConfigService anynode config service
     * @param communityLicenseUpdateService community license update service
     * @param anchorFactory trace anchor factory
     * @return new instance
     */
    public static ObjectInformationDbService newInstance(ObjectInformationDbServiceOptions options,
        EventQueueRegistrar eventQueueRegistrar,
        ResourceFileCachingService resourceFileCachingService,
        CommunityRequestService communityRequestService,
        XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
        AnynodeConfigService anynodeConfigService,
        CommunityLicenseUpdateService communityLicenseUpdateService,
        TraceAnchorFactory anchorFactory) {
        // Imp starts with one reference owned by this method.
        final Imp imp =
            new Imp(options, eventQueueRegistrar, resourceFileCachingService, communityRequestService,
                anynodeadSessionEstablisher, anynodeConfigService, communityLicenseUpdateService, anchorFactory);
        // The finally block drops the reference taken by new Imp on both the normal and the
        // throwing path; afterwards the wrapper reaches imp only through the base's imp field.
        try {
            return new ObjectInformationDbService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Reachable only through newInstance, so every wrapper gets a freshly built Imp.
     */
    private ObjectInformationDbService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Gets the current service options.
     *
     * @return current options
     */
    public ObjectInformationDbServiceOptions getOptions() {
        // Returns the options most recently passed to setOptions, which may not yet be the ones
        // IdleState has applied.
        synchronized(isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }

    /**
     * Sets new options.
     * <P>
     * Setting new options schedules the service if the new options are not equal
     * to current options.
     *
     * If the <code>refreshIntervalMinutes</code> setting changes and there
     * was a recent refresh the new refresh interval is calculated respecting
     * the moment of the last successful refresh. So {@link #setOptions} does
     * not push a refresh operation if the last one is too recent.
     *
     * @param options new options
     * @return <b>true</b> if options were changed, <b>false</b> if new options
     * were equal to current options
     */
    public boolean setOptions(ObjectInformationDbServiceOptions options) {
        synchronized(isMonitor) {
            checkReleased();
            return imp().setOptions(options);
        }
    }

    /**
     * Asks for a download and returns a future that completes with the published value after the
     * refresh. It completes at once with the current value on the next IdleState pass when the
     * service is disabled or the database is end of life. Calls made before IdleState takes up the
     * request share one future; a call made during a download gets a new one and causes another
     * refresh after it.
     */
    public PbFutureResult<ObjectInformationDbWithLoadInformation, PbException> refresh() {
        synchronized(isMonitor) {
            checkReleased();
            return imp().refresh();
        }
    }

    /**
     * Returns the last published value; until StartupState finishes this is the default instance.
     */
    public ObjectInformationDbWithLoadInformation getValue() {
        synchronized(isMonitor) {
            checkReleased();
            return imp().getValue();
        }
    }

    /**
     * A registration is attached to the signal that exists now. Each publication asserts that
     * signal and replaces it with a fresh one, so a signalable hears only the next change and must
     * be added again to hear later ones.
     */
    public void addValueUpdatedSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized(isMonitor) {
            checkReleased();
            imp().addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized(isMonitor) {
            checkReleased();
            imp().removeValueUpdatedSignalable(signalable);
        }
    }

    /**
     * True from the first RefreshingState pass until the InitState pass after it, so callers see
     * one true period per refresh.
     */
    public boolean isRefreshing() {
        synchronized(isMonitor) {
            checkReleased();
            return imp().isRefreshing();
        }
    }

    /**
     * The refreshing signal is replaced on each flip like the value signal, so a registration
     * covers one change of isRefreshing.
     */
    public void addRefreshingUpdatedSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            imp().addRefreshingUpdatedSignalable(signalable);
        }
    }

    public void removeRefreshingUpdatedSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            imp().removeRefreshingUpdatedSignalable(signalable);
        }
    }

    /**
     * Becomes true when StartupState is left, also when it is left because of a halt, and stays
     * true because that signal field is final and never replaced.
     */
    public boolean isStartupCompleted() {
        synchronized(isMonitor) {
            checkReleased();
            return imp().isStartupCompleted();
        }
    }

    public void addStartupCompletedSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            imp().addStartupCompletedSignalable(signalable);
        }
    }

    public void removeStartupCompletedSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            imp().removeStartupCompletedSignalable(signalable);
        }
    }

    /**
     * The base stores imp under its own type; the cast recovers the Imp passed to the constructor.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Holds all state behind the public wrapper. Public methods write only extOptions, the refresh
     * alert and future, and signal registrations, under isMonitor; the states read these on the
     * task's next run.
     */
    static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);
        /**
         * 104,857,600 bytes. A file read fails with FILE_TOO_LARGE as soon as the collected bytes
         * reach this size, so a file of exactly this length is rejected.
         */
        private static final int MAXIMUM_OUTPUT_BUFFER_SIZE = 100 * 1024 * 1024;
        /**
         * 10,485,760 bytes of free storage; with less, the download request is made without a
         * cache file name.
         */
        private static final long MINIMUM_FREE_SPACE = 10 * 1024 * 1024;
        private final EventQueueRegistrar fixEventQueueRegistrar;
        /**
         * Set by refresh(); IdleState reads it as an external refresh request.
         */
        private final Alert fixRefreshScheduleAlert = Alert.newInstance();
        private final Alert fixRefreshTimerScheduleAlert = Alert.newInstance();
        /**
         * Timer built on the timer alert; IdleState reads that alert as the refresh interval
         * having expired.
         */
        private final Timer fixRefreshTimer = Timer
            .newInstance(fixRefreshTimerScheduleAlert);
        private final CommunityRequestService fixCommunityRequestService;
        private final AnynodeConfigService fixAnynodeConfigService;
        private final XzwoSystemSessionEstablisher fixAnynodeadSessionEstablisher;
        private final CommunityLicenseUpdateService fixCommunityLicenseUpdateService;
        /**
         * Runs the states below; runImpl advances it once per task run.
         */
        private final StateMachine intStateMachine = StateMachine.newInstance();
        /**
         * Options the states act on. They change only in IdleState, copied from extOptions.
         */
        private ObjectInformationDbServiceOptions intOptions = ObjectInformationDbServiceOptions.getDefaultInstance();
        /**
         * null until StartupState has read the install file, and empty afterwards if that read
         * failed, so null and empty mean different things.
         */
        private PbOptional<ObjectInformationDb> intInstallFileDb = null;
        /**
         * Same three-way rule as intInstallFileDb for the startup read of the cache file;
         * afterwards a successful download that returns a database replaces it.
         */
        private PbOptional<ObjectInformationDb> intCacheFileDb = null;
        /**
         * Whether some license has ACTIVE status and a SUS end time in the future. Computed in
         * StartupState and rechecked on every IdleState pass.
         */
        private boolean intSusActive = false;
        /**
         * Future handed out by refresh() and not yet taken up by IdleState; null when no refresh
         * is pending.
         */
        private SimpleFutureResult<ObjectInformationDbWithLoadInformation, PbException> extRefreshResult = null;
        /**
         * Future taken over from extRefreshResult for the refresh now running. It is completed
         * by externalizeValue with the current value, whether or not anything changed.
         */
        private SimpleFutureResult<ObjectInformationDbWithLoadInformation, PbException> intRefreshResult = null;
        /**
         * Time of the last successful download. IdleState uses it to reschedule the timer when the
         * refresh interval option changes.
         */
        private PbOptional<PbTimestamp> intLastSuccessfulTimestamp = PbOptional.empty();
        /**
         * Sent with each download request and replaced only after a successful one.
         */
        private PbOptional<String> etag = PbOptional.empty();
        /**
         * Latest options passed to setOptions; this is what getOptions returns.
         */
        private ObjectInformationDbServiceOptions extOptions = ObjectInformationDbServiceOptions.getDefaultInstance();
        /**
         * Published value; rebuilt only in StartupState and externalizeValue.
         */
        private ObjectInformationDbWithLoadInformation extValue = ObjectInformationDbWithLoadInformation
            .getDefaultInstance();
        /**
         * Asserted once per publication and then replaced, so registrations on it are one-shot.
         */
        private Signal extValueUpdatedSignal = Signal.newInstance();
        /**
         * Backs isRefreshing; set by RefreshingState and cleared by InitState.
         */
        private boolean extRefreshing;
        private Signal extRefreshingUpdatedSignal = Signal.newInstance();
        private final Signal extStartupCompletedSignal = Signal.newInstance();

        private Imp(ObjectInformationDbServiceOptions options, EventQueueRegistrar eventQueueRegistrar,
            ResourceFileCachingService resourceFileCachingService, CommunityRequestService communityRequestService,
            XzwoSystemSessionEstablisher anynodeadSessionEstablisher,
            AnynodeConfigService anynodeConfigService,
            CommunityLicenseUpdateService communityLicenseUpdateService,
            TraceAnchorFactory anchorFactory) {
            // The base is built before the argument checks, so a null argument throws after super
            // has run.
            super(SORT, ObjectInformationDbService.class, anchorFactory);
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(eventQueueRegistrar, "eventQueueRegistrar");
            PbArguments.checkNotNull(resourceFileCachingService, "resourceFileCachingService");
            PbArguments.checkNotNull(communityRequestService, "communityRequestService");
            PbArguments.checkNotNull(anynodeadSessionEstablisher, "anynodeadSessionEstablisher");
            PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
            PbArguments.checkNotNull(communityLicenseUpdateService, "communityLicenseUpdateService");
            // Both option copies start equal, so the first IdleState pass sees no option change
            // and does not touch the timer for the initial options.
            this.intOptions = options;
            this.extOptions = options;
            // Each service is retained here and released in onReleaseImpl.
            this.fixEventQueueRegistrar = References.retain(eventQueueRegistrar);
            this.isTrs.setConfiguration(options.store(PbStoreOptions.TRACING_INSTANCE));
            this.fixCommunityRequestService = References.retain(communityRequestService);
            // Links the community request service's tracing to this task's trace anchors.
            this.fixCommunityRequestService.completeAnchor(this.isTrs.parentAnchorFactory());
            this.fixAnynodeadSessionEstablisher = References.retain(anynodeadSessionEstablisher);
            this.fixAnynodeConfigService = References.retain(anynodeConfigService);
            this.fixCommunityLicenseUpdateService = References.retain(communityLicenseUpdateService);
            // Both the external refresh alert and the timer alert are wired to the task here.
            // IdleState rearms each of them after it fires.
            this.fixRefreshScheduleAlert.addAlertable(this.isTask.asAlertable());
            this.fixRefreshTimerScheduleAlert.addAlertable(this.isTask.asAlertable());
        }

        public ObjectInformationDbServiceOptions getOptions() {
            synchronized(isMonitor) {
                checkReleased();
                return extOptions;
            }
        }

        /**
         * Equality, not identity, decides: equal options return false and do not wake the task.
         */
        public boolean setOptions(ObjectInformationDbServiceOptions options) {
            PbArguments.checkNotNull(options, "options");
            synchronized(isMonitor) {
                checkReleased();
                if(this.extOptions.equals(options)) {
                    // already applied
                    return false;
                }
                extOptions = options;
                // Only wakes the task; IdleState copies extOptions into intOptions on its next
                // pass, so options set during startup or a download take effect when IdleState
                // next runs.
                isTask.schedule();
                return true;
            }
        }

        public PbFutureResult<ObjectInformationDbWithLoadInformation, PbException> refresh() {
            synchronized(isMonitor) {
                checkReleased();
                // Setting the alert wakes the task through the alertable added in the constructor
                // or rearmed by IdleState.
                fixRefreshScheduleAlert.set();
                // A pending future is reused: two calls before IdleState runs both get the same
                // future and cause one refresh.
                if(this.extRefreshResult == null) {
                    this.extRefreshResult = SimpleFutureResult.newInstance();
                }
                return this.extRefreshResult;
            }
        }

        public ObjectInformationDbWithLoadInformation getValue() {
            synchronized(isMonitor) {
                checkReleased();
                return extValue;
            }
        }

        public void addValueUpdatedSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized(isMonitor) {
                checkReleased();
                this.extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized(isMonitor) {
                checkReleased();
                this.extValueUpdatedSignal.removeSignalable(signalable);
            }
        }

        public boolean isRefreshing() {
            synchronized(isMonitor) {
                checkReleased();
                return extRefreshing;
            }
        }

        public void addRefreshingUpdatedSignalable(Signalable signalable) {
            synchronized(isMonitor) {
                checkReleased();
                this.extRefreshingUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeRefreshingUpdatedSignalable(Signalable signalable) {
            synchronized(isMonitor) {
                checkReleased();
                this.extRefreshingUpdatedSignal.removeSignalable(signalable);
            }
        }

        public boolean isStartupCompleted() {
            synchronized(isMonitor) {
                checkReleased();
                // Read from the signal's assertion, which StartupState.leave sets.
                return extStartupCompletedSignal.isAsserted();
            }
        }

        public void addStartupCompletedSignalable(Signalable signalable) {
            synchronized(isMonitor) {
                checkReleased();
                this.extStartupCompletedSignal.addSignalable(signalable);
            }
        }

        public void removeStartupCompletedSignalable(Signalable signalable) {
            synchronized(isMonitor) {
                checkReleased();
                this.extStartupCompletedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // Every run of the service begins by reading both files in StartupState.
            intStateMachine.start(new StartupState());
        }

        @Override
        protected final void runImpl() {
            // On each run the current state's execute either returns to wait for a signal or
            // assigns the next state.
            intStateMachine.proceed();
        }

        @Override
        protected final void onReleaseImpl() {
            // Detaches the task from both alerts and from the licenses updates, then releases the
            // timer and each service retained in the constructor.
            fixRefreshScheduleAlert.removeAlertable(isTask.asAlertable());
            fixRefreshTimerScheduleAlert.removeAlertable(isTask.asAlertable());

            this.fixAnynodeConfigService.licenses().removeUpdatedSignalable(this.isTask.asSignalable());

            References.cleanup(fixEventQueueRegistrar);
            References.cleanup(fixRefreshTimer);
            References.cleanup(fixCommunityRequestService);
            References.cleanup(fixAnynodeConfigService);
            References.cleanup(fixAnynodeadSessionEstablisher);
            References.cleanup(fixCommunityLicenseUpdateService);
        }

        /**
         * Picks the database to publish. The cache database can win only while SUS is active and
         * it exists; it then wins unless the install database has a strictly later generation
         * time. Example: SUS active, install generated at t=100 and cache at t=200 gives cache;
         * install at t=300 gives install; equal times give cache; SUS inactive gives install
         * whatever the cache holds. Requires both fields to be non-null, which holds after
         * StartupState's reads.
         */
        private PbOptional<ObjectInformationDb> checkActiveDb() {
            if(this.intSusActive && this.intCacheFileDb.isPresent()) {
                if(this.intInstallFileDb.isPresent() &&
                    this.intInstallFileDb.get().getInfo().getGenerationTime().
                        after(this.intCacheFileDb.get().getInfo().getGenerationTime())) {
                    this.isTrs.setProperty("fileActive", "install");
                    return this.intInstallFileDb;
                } else {
                    this.isTrs.setProperty("fileActive", "cache");
                    return this.intCacheFileDb;
                }
            } else {
                this.isTrs.setProperty("fileActive", "install");
                return this.intInstallFileDb;
            }
        }

        /**
         * Reads the install file without waiting on anything, then waits for the anynodead session
         * and anynode config services to finish startup, creates the storage directory, reads the
         * cache file named after the system identifier, checks SUS, publishes the first value and
         * moves to InitState.
         */
        private class StartupState extends StateMachine.State {
            /**
             * Path components of the storage directory that holds the cache file;
             * ReadCacheFileCoroutine and RefreshingState build the same first component.
             */
            private final ResNameComponentList OBJECT_INFORMATION_COMPONENTS =
                ResNameComponentList.of(ResNameComponent.newInstance("object-information"));
            /**
             * Set before the first attempt, so the directory is checked or created once per
             * StartupState even if creation fails.
             */
            private boolean intObjectInformationDirectoryCreated = false;
            private ReadCacheFileCoroutine intReadCacheFileCoroutine = null;
            private ReadInstallFileCoroutine intReadInstallFileCoroutine = null;

            @Override
            public void enter() {
                isTrs.setProperty("state", getClass().getSimpleName());
                // Both startup signals wake the task so execute rechecks the waits below; leave()
                // removes them.
                fixAnynodeadSessionEstablisher.addStartupCompletedSignalable(isTask.asSignalable());
                fixAnynodeConfigService.addStartupCompletedSignalable(isTask.asSignalable());
                super.enter();
            }

            @Override
            public void execute() {
                final String trsMethod = "execute";

                // A halt takes precedence over every read still in progress; leave() then halts
                // the coroutines.
                if(extHalt) {
                    intStateMachine.assignState(new EndState());
                    return;
                }

                // The install file lives under the resource root and needs no service, so it is
                // read before anything else is waited for.
                if(intInstallFileDb == null) {
                    if(intReadInstallFileCoroutine == null) {
                        intReadInstallFileCoroutine = new ReadInstallFileCoroutine();
                    }
                    // false is treated as not finished: execute returns and runs again when a
                    // signalable registered by the coroutine fires.
                    if(intReadInstallFileCoroutine.process() == false) {
                        return;
                    }
                    ObjectInformationDb result = null;
                    try {
                        result = intReadInstallFileCoroutine.getResult();
                    } catch(PbException e) {
                        isTrs.setNotable();
                        isTrs.appendException(getClass(), trsMethod, "Error on reading install file.", e);
                    }
                    // A read exception leaves result null, so the field becomes empty rather than
                    // staying null and the read is not repeated; the notable mark is cleared only
                    // when a database was read.
                    intInstallFileDb = PbOptional.ofNullable(result);
                    if(intInstallFileDb.isPresent()) {
                        isTrs.delNotable();
                    }
                }

                // Wait until the anynodead session establisher has completed its startup.
                if(fixAnynodeadSessionEstablisher.isStartupCompleted() == false) {
                    isTrs.append(getClass(), trsMethod, "Anynode administration is not ready, yet.");
                    // A halt arriving while waiting ends the task here rather than on a later
                    // pass.
                    if(extHalt) {
                        intStateMachine.assignState(new EndState());
                    }
                    return;
                }

                // Same for the anynode config to get the object information file name from the system identifier.
                if(fixAnynodeConfigService.isStartupCompleted() == false) {
                    isTrs.append(getClass(), trsMethod, "Anynode config service is not ready, yet.");
                    if(extHalt) {
                        intStateMachine.assignState(new EndState());
                    }
                    return;
                }

                if(intObjectInformationDirectoryCreated == false) {
                    // Create object information directory if not already present.
                    intObjectInformationDirectoryCreated = true;
                    PbOptional<JnaResName> objectInformationDirectoryResName =
                        JnaResName.tryDecode(
                            ResName.newInstance(ResRoot.STORAGE, OBJECT_INFORMATION_COMPONENTS).encode());
                    // The directory name is built from constants, and the assert documents that
                    // decoding it is expected to succeed.
                    PbAsserts.assertPresent(objectInformationDirectoryResName, "objectInformationDirectoryResName");
                    try {
                        if(JnaResFile.isDirectory(objectInformationDirectoryResName.get())) {
                            isTrs.append(getClass(), trsMethod, "Object information directory already exists.");
                        } else {
                            isTrs.append(getClass(), trsMethod, "Creating object information directory...");
                            final boolean result = JnaResFile.createDirectory(objectInformationDirectoryResName.get());
                            if(result) {
                                isTrs.append(getClass(), trsMethod, "Object information directory created.");
                            } else {
                                isTrs.append(getClass(), trsMethod, "Could not create object information directory.");
                            }
                        }
                    } finally {
                        // Releases the decoded name on every path, including when a JnaResFile
                        // call throws.
                        References.cleanup(objectInformationDirectoryResName);
                    }
                }

                // The cache file name needs the system identifier from the config data, so the
                // coroutine is created only once that data is present.
                if(intCacheFileDb == null) {
                    if(intReadCacheFileCoroutine == null) {
                        // Wait for system identifier.
                        fixAnynodeConfigService.config().addUpdatedSignalable(isTask.asSignalable());
                        // The config updated signalable registered just above wakes the task when
                        // config data arrives while this returns to wait; leave() removes it.
                        final PbOptional<AnynodeConfigSystemData> configSystemData =
                            fixAnynodeConfigService.config().get();
                        if(configSystemData.isPresent() == false) {
                            isTrs.append(getClass(), trsMethod, "Waiting for system identifier...");
                            return;
                        }
                        // Start caching coroutine.
                        intReadCacheFileCoroutine = new ReadCacheFileCoroutine(configSystemData.get().getSystemIdentifier());
                    }
                    // Always non-null here, because the branch above either created the coroutine
                    // or returned.
                    if(intReadCacheFileCoroutine != null) {
                        if(intReadCacheFileCoroutine.process() == false) {
                            return;
                        }
                        ObjectInformationDb result = null;
                        try {
                            result = intReadCacheFileCoroutine.getResult();
                        } catch(PbException e) {
                            isTrs.setNotable();
                            isTrs.appendException(getClass(), trsMethod, "Error on reading cache file.", e);
                        }
                        // Same rule as for the install file: a failed read ends as empty, not
                        // null.
                        intCacheFileDb = PbOptional.ofNullable(result);
                        if(intCacheFileDb.isPresent()) {
                            isTrs.delNotable();
                        }
                    }
                }

                isTrs.append(getClass(), trsMethod, "Checking SUS state...");
                // Reset before the scan, so only the scan below can make it true.
                intSusActive = false;
                // The labeled block stops at the first qualifying license. Example: with one
                // license whose SUS ended and a second that is ACTIVE with SUS ending next year,
                // the second sets intSusActive. Missing license status data leaves it false.
                startupSusCheck: {
                    if(fixCommunityLicenseUpdateService.getStatus().isPresent()) {
                        final LicenseOverallStatusSystemData licenseOverallStatus =
                            fixCommunityLicenseUpdateService.getStatus().get();
                        for(final LicenseAndExtendedStatus license :
                            licenseOverallStatus.getData().getLicenses()) {
                            final PbOptional<DateTime> susUntil = license.getLicense().getSusUntil();
                            if(susUntil.isPresent() &&
                                susUntil.get().after(DateTime.newInstanceNow())) {
                                if(license.getStatus().isPresent()
                                    && license.getStatus().get().equals(LicLicenceStatus.ACTIVE)) {
                                    intSusActive = true;
                                    break startupSusCheck;
                                }
                            }
                        }
                    }
                }

                isTrs.setProperty("susState", intSusActive);

                // With SUS inactive the install database is published even when a cache file was
                // read.
                final PbOptional<ObjectInformationDb> objectInformationDb = checkActiveDb();

                // The coroutine reports FILE_LOADED or the failure kind; NOT_LOADED remains only
                // when no coroutine exists.
                ObjectInformationDbLoadInformation cacheFileLoadInformation =
                    ObjectInformationDbLoadInformation.NOT_LOADED;
                if(intReadCacheFileCoroutine != null) {
                    cacheFileLoadInformation = intReadCacheFileCoroutine.getLoadInformation();
                }

                PbAsserts.assertNotNull(intReadInstallFileCoroutine, "intReadInstallFileCoroutine");

                // The first published value carries the load outcomes of both files; later
                // publications keep the install file's outcome from this value.
                extValue = ObjectInformationDbWithLoadInformation.newInstance(
                    objectInformationDb, cacheFileLoadInformation, intReadInstallFileCoroutine.getLoadInformation());
                isTrs.setProperty("value", extValue.store(PbStoreOptions.TRACING_INSTANCE));
                // Asserting and then replacing the signal notifies the current registrations once
                // and leaves new ones for the next publication.
                extValueUpdatedSignal.setAsserted();
                extValueUpdatedSignal = Signal.newInstance();
                intStateMachine.assignState(new InitState());
            }

            @Override
            public void leave() {
                // Only on halt: setHalt followed by one more process lets each unfinished
                // coroutine end itself through its halt path.
                if((intReadInstallFileCoroutine != null) && (extHalt)) {
                    intReadInstallFileCoroutine.setHalt();
                    intReadInstallFileCoroutine.process();
                }
                if((intReadCacheFileCoroutine != null) && (extHalt)) {
                    intReadCacheFileCoroutine.setHalt();
                    intReadCacheFileCoroutine.process();
                }
                // IdleState then reads this alert as an expired interval and starts a download on
                // its first pass.
                if(intSusActive) {
                    // Activate a refresh if the SUS is active
                    fixRefreshTimerScheduleAlert.set();
                }

                // Startup counts as completed on every exit from this state, also when it is left
                // for EndState.
                extStartupCompletedSignal.setAsserted();
                // The startup-only registrations are removed so later changes in those services no
                // longer wake the task.
                fixAnynodeadSessionEstablisher.removeStartupCompletedSignalable(isTask.asSignalable());
                fixAnynodeConfigService.removeStartupCompletedSignalable(isTask.asSignalable());
                fixAnynodeConfigService.config().removeUpdatedSignalable(isTask.asSignalable());

                super.leave();
            }
        }

        /**
         * Transit state after startup and after each refresh: clears the refreshing flag and moves
         * on to IdleState.
         */
        private class InitState extends StateMachine.State {
            @Override
            public void enter() {
                isTrs.setProperty("state", getClass().getSimpleName());
                super.enter();
            }

            @Override
            public void execute() {
                if(extHalt) {
                    intStateMachine.assignState(new EndState());
                    return;
                }

                // The flag and its signal change only when it was set, so the pass right after
                // startup notifies nobody.
                if(extRefreshing) {
                    extRefreshing = false;
                    extRefreshingUpdatedSignal.setAsserted();
                    extRefreshingUpdatedSignal = Signal.newInstance();
                }

                intStateMachine.assignState(new IdleState());
            }

            @Override
            public void leave() {
                super.leave();
            }
        }

        /**
         * Waits for a reason to refresh: an external request, the interval timer or a change in
         * SUS state. It also applies new options, and answers pending refresh futures at once when
         * the service is disabled or the database is end of life.
         */
        private class IdleState extends StateMachine.State {
            @Override
            public void enter() {
                isTrs.setProperty("state", getClass().getSimpleName());
                super.enter();
            }

            @Override
            public void execute() {
                final String trsMethod = "execute";

                if(extHalt) {
                    intStateMachine.assignState(new EndState());
                    return;
                }

                // Options are applied only here, so a change made during a download waits for the
                // next IdleState pass.
                if(intOptions.equals(extOptions) == false) {
                    // Apply options.
                    intOptions = extOptions;
                    isTrs.setConfiguration(intOptions.store(PbStoreOptions.TRACING_INSTANCE));
                    // An absent option falls back to the default interval; the result can still be
                    // empty, which means no timed refresh.
                    final PbOptional<PbIntPositive> refreshIntervalMinutes =
                        intOptions.getRefreshIntervalMinutes()
                            .orDefault(ObjectInformationDbServiceOptions.getRefreshIntervalMinutesDefault());
                    if(refreshIntervalMinutes.isPresent()) {
                        // Refresh interval set. So reschedule timer according to last successful run.
                        // If no successful run is present, trigger a refresh via the timer alert.
                        if(intLastSuccessfulTimestamp.isPresent()) {
                            // The next timed run counts from the last success, not from now.
                            // Example: last success at 10:00 with a new interval of 60 minutes
                            // schedules 11:00.
                            fixRefreshTimer.
                                scheduleAt(intLastSuccessfulTimestamp.get().
                                    addInterval(PbTimeInterval.newInstance(refreshIntervalMinutes.get().intValue(),
                                        TimeUnit.MINUTES)));
                        } else {
                            // Unschedule timer and set alert.
                            fixRefreshTimer.unschedule();
                            // The timer alert is set while the task is detached from it, so
                            // setting it does not wake the task; this same pass reads it as set a
                            // few lines below and reattaches the task there.
                            fixRefreshTimerScheduleAlert.removeAlertable(isTask.asAlertable());
                            fixRefreshTimerScheduleAlert.set();
                        }
                    } else {
                        // Refresh interval not set. So stop background refresh by unscheduling refresh timer.
                        fixRefreshTimer.unschedule();
                    }
                }

                isTrs.append(getClass(), trsMethod, "Checking preconditions...");

                // When disabled, a pending refresh future is completed with the current value
                // instead of being left open. The refresh alert is rearmed, so a later refresh()
                // is answered as well; a set timer alert stays set for later.
                if(intOptions.getEnabled().orDefault(ObjectInformationDbServiceOptions.isEnabledDefault()) == false) {
                    isTrs.delNotable();
                    isTrs.append(getClass(), trsMethod, "Service disabled.");
                    if(extRefreshResult != null) {
                        extRefreshResult.set(extValue);
                        extRefreshResult = null;
                    }
                    fixRefreshScheduleAlert.unset();
                    fixRefreshScheduleAlert.addAlertable(isTask.asAlertable());
                    return;
                }

                // An end-of-life database stops all refreshes. A pending future is completed with
                // the current value, and the refresh alert is rearmed for the next refresh().
                if(extValue.getDatabase().isPresent() &&
                    extValue.getDatabase().get().getInfo().isEndOfLife()) {
                    isTrs.delNotable();
                    isTrs.append(getClass(), trsMethod, "Service end of life.");
                    if(extRefreshResult != null) {
                        extRefreshResult.set(extValue);
                        extRefreshResult = null;
                    }
                    fixRefreshScheduleAlert.unset();
                    fixRefreshScheduleAlert.addAlertable(isTask.asAlertable());
                    return;
                }

                // Any of the three triggers below sets this; several at once still cause a single
                // refresh.
                boolean refreshObjectInformationDatabase = false;

                if(fixRefreshScheduleAlert.isSet()) {
                    isTrs.append(getClass(), trsMethod, "Refresh requested externally.");
                    refreshObjectInformationDatabase = true;
                    fixRefreshScheduleAlert.unset();
                    // The pending future moves to intRefreshResult, which externalizeValue
                    // completes, so refresh() calls during the download get a new future and a new
                    // request.
                    intRefreshResult = extRefreshResult;
                    extRefreshResult = null;
                    // Reset schedule alert to rearm signalable.
                    fixRefreshScheduleAlert.addAlertable(isTask.asAlertable());
                }

                // Set by fixRefreshTimer on expiry, or directly by startup or an option change
                // when no successful download exists.
                if(fixRefreshTimerScheduleAlert.isSet()) {
                    isTrs.append(getClass(), trsMethod, "Refresh interval expired.");
                    refreshObjectInformationDatabase = true;
                    fixRefreshTimerScheduleAlert.unset();
                    // Reset schedule alert to rearm signalable.
                    fixRefreshTimerScheduleAlert.addAlertable(isTask.asAlertable());
                }

                // License status updates wake the task so the SUS recheck below runs again;
                // leave() removes the registration.
                fixCommunityLicenseUpdateService.addStatusUpdatedSignalable(isTask.asSignalable());

                boolean newSusActive = false;
                // Same rule as at startup, but one now is taken for all licenses. A license
                // without a SUS end time is skipped.
                refreshSusCheck: {
                    if(fixCommunityLicenseUpdateService.getStatus().isPresent()) {
                        LicenseOverallStatusSystemData licenseOverallStatus =
                            fixCommunityLicenseUpdateService.getStatus().get();
                        final DateTime now = DateTime.newInstanceNow();
                        licenseCheck:
                        for(final LicenseAndExtendedStatus license :
                            licenseOverallStatus.getData().getLicenses()) {
                            final PbOptional<DateTime> susUntil = license.getLicense().getSusUntil();
                            if(susUntil.isPresent()) {
                                if(susUntil.get().after(now)) {
                                    if(license.getStatus().isPresent()
                                        && license.getStatus().get().equals(LicLicenceStatus.ACTIVE)) {
                                        newSusActive = true;
                                        break refreshSusCheck;
                                    }
                                }
                                continue licenseCheck;
                            }
                        }
                    }
                }
                // A change in either direction refreshes: becoming active leads to a download,
                // becoming inactive to a publication with SUS_EXPIRED.
                if(intSusActive != newSusActive) {
                    intSusActive = newSusActive;
                    isTrs.setProperty("susState", intSusActive);
                    refreshObjectInformationDatabase = true;
                }

                if(refreshObjectInformationDatabase == true) {
                    isTrs.append(getClass(), trsMethod, "Refreshing database...");
                    // Unschedule refresh timer
                    fixRefreshTimer.unschedule();
                    // The timer stays unscheduled until RefreshingState reschedules it after a
                    // download; with SUS inactive it stays unscheduled.
                    intStateMachine.assignState(new RefreshingState());
                } else {
                    isTrs.append(getClass(), trsMethod, "No precondition met.");
                }
            }

            @Override
            public void leave() {
                fixCommunityLicenseUpdateService.removeStatusUpdatedSignalable(isTask.asSignalable());
                super.leave();
            }
        }

        /**
         * Runs over several task passes: first the file system stats request, then one download
         * request, then publication. Without active SUS it skips both requests and publishes the
         * current choice with SUS_EXPIRED.
         */
        private class RefreshingState extends StateMachine.State {
            /**
             * Each future is created once per state instance and kept across passes; non-null
             * means that request was already issued.
             */
            private PbFutureResult<AnaAdminFileSystemStatsResponseData, PbException> intGetFileSystemStatsResult = null;
            private PbFutureResult<Pair<PbOptional<ObjectInformationDb>, PbOptional<String>>, PbException>
                intObjectInformationDbResult = null;

            @Override
            public void enter() {
                isTrs.setProperty("state", getClass().getSimpleName());
                super.enter();
            }

            @Override
            public void execute() {
                final String trsMethod = "execute";

                if(extHalt) {
                    intStateMachine.assignState(new EndState());
                    return;
                }

                // Set on the first pass only; InitState clears it after this state.
                if(extRefreshing == false) {
                    // Activate refresh flag.
                    extRefreshing = true;
                    extRefreshingUpdatedSignal.setAsserted();
                    extRefreshingUpdatedSignal = Signal.newInstance();
                }

                if(intSusActive) {
                    if(intObjectInformationDbResult == null) {
                        // Free space is asked of anynodead; without a session an already failed
                        // future is used, so the code below handles both cases alike.
                        if(intGetFileSystemStatsResult == null) {
                            // Obtain anynodead anynode system session
                            final PbOptional<XzwoSystemSession> anynodeadSession =
                                fixAnynodeadSessionEstablisher.getSession();
                            try {
                                if(anynodeadSession.isPresent()) {
                                    // Request file system stats from anynodead anynode.
                                    isTrs.append(getClass(), trsMethod, "Getting file system products and stats...");
                                    anynodeadSession.get().completeAnchor(isTrs.parentAnchorFactory());
                                    PbAsserts.assertNull(intGetFileSystemStatsResult, "intGetFileSystemStatsResult");
                                    intGetFileSystemStatsResult =
                                        anynodeadSession.get().anaAdmin().
                                            fileSystemStats(AnaAdminFileSystemStatsRequestData.getDefaultInstance());
                                } else {
                                    // A failed stats request does not stop the download; it only
                                    // skips the free space check.
                                    intGetFileSystemStatsResult = ConstFutureResult.
                                        newInstance(PbException.newInstance("No connection to anynodead service."));
                                }
                            } finally {
                                // The session reference obtained above is dropped on both
                                // branches.
                                References.cleanup(anynodeadSession);
                            }
                        }

                        // Waits for the stats answer; the end signalable wakes the task.
                        if(intGetFileSystemStatsResult.isEnd() == false) {
                            intGetFileSystemStatsResult.addEndSignalable(isTask.asSignalable());
                            return;
                        }

                        // File stats request finished.

                        PbOptional<AnaAdminFileSystemStatsResponseData> fileSystemStats = PbOptional.empty();
                        try {
                            fileSystemStats =
                                PbOptional.of(intGetFileSystemStatsResult.get());
                        } catch(PbException e) {
                            isTrs.appendBufferNotable(
                                getClass(), trsMethod, "Could not get current file system stats.", e, false);
                        }

                        // The cache file name is object-information/<system identifier>.xzcus
                        // under the storage root, the same file ReadCacheFileCoroutine reads.
                        // Without config data the name and the identifier stay empty.
                        PbOptional<ResName> cacheFileResName = PbOptional.empty();
                        final PbOptional<AnynodeConfigSystemData> configSystemData =
                            fixAnynodeConfigService.config().get();
                        PbOptional<PbIdentifier> anynodeSystemIdentifier = PbOptional.empty();
                        if(configSystemData.isPresent()) {
                            anynodeSystemIdentifier = PbOptional.of(configSystemData.get().getSystemIdentifier());
                            ResNameComponentList.Builder listBuilder =
                                ResNameComponentList.Builder.newInstance(2);
                            listBuilder.add(ResNameComponent.newInstance("object-information"));
                            listBuilder.add(ResNameComponent.newInstance(configSystemData.get().getSystemIdentifier() + ".xzcus"));
                            cacheFileResName = PbOptional
                                .of(ResName.newInstance(ResRoot.STORAGE, listBuilder.build()));
                            isTrs.appendFmt(getClass(), trsMethod, "Cache file res name %s.",
                                cacheFileResName.get().encode());
                        }

                        if(fileSystemStats.isPresent()) {
                            // Check if there is enough free space.
                            if(fileSystemStats.get().getFreeBytes().isPresent()) {
                                // Example: 8,000,000 free bytes is below 10,485,760, so the name
                                // is cleared and the request carries no cache file name. Unknown
                                // free space or failed stats keep the name.
                                if(fileSystemStats.get().getFreeBytes().get().longValue() < MINIMUM_FREE_SPACE) {
                                    isTrs.appendNotable(getClass(), trsMethod, "Not enough free space available.");
                                    cacheFileResName = PbOptional.empty();
                                } else {
                                    isTrs.appendFmt(getClass(), trsMethod, "More than %d bytes free space available.",
                                        fileSystemStats.get().getFreeBytes().get().longValue());
                                }
                            } else {
                                isTrs.appendNotable(getClass(), trsMethod, "No free space information available.");
                            }
                        }

                        // Put all the LodKeys from the licenses in a set.
                        final TreeSet<LodKey> lodKeys = new TreeSet<LodKey>();

                        // LodKeys from all licenses are gathered in the TreeSet above, which keeps
                        // them sorted and drops duplicates; licenses without a LicSvr or without a
                        // LodKey add nothing.
                        final PbOptional<LicLicenceObjectTableSystemData> licLicenseSystemData =
                            fixAnynodeConfigService.licenses().get();

                        if(licLicenseSystemData.isPresent()) {
                            for(final LicLicence licLicence : licLicenseSystemData.get().getData()) {
                                // Get the LicSvr from the license.
                                final PbOptional<LodLicSvr> licSrv =
                                    LodLicSvr.fromLicense(licLicence.getConfig());
                                if(licSrv.isPresent()) {
                                    if(licSrv.get().getLod().isPresent() == false) {
                                        // The license has no LodKey.
                                        continue;
                                    }
                                    // Store the LodKey from the current LicSvr.
                                    lodKeys.add(licSrv.get().getLod().get());
                                } else {
                                    // No LicSvr could be derived from the license.
                                    continue;
                                }
                            }
                        }
                        // Issued once per state instance; the etag from the last successful
                        // download goes along with the name, identifier and keys.
                        intObjectInformationDbResult =
                            fixCommunityRequestService.getObjectInformationDatabase(
                                cacheFileResName, etag, anynodeSystemIdentifier, lodKeys);
                    }

                    PbAsserts.assertNotNull(intObjectInformationDbResult, "intObjectInformationDbResult");

                    // Later passes come straight here until the download future ends.
                    if(intObjectInformationDbResult.isEnd() == false) {
                        intObjectInformationDbResult.addEndSignalable(isTask.asSignalable());
                        return;
                    }

                    // Stays FILE_LOADED on success; a failure replaces it with the kind carried by
                    // ObjectInformationDbDownloadException, or with FILE_NOT_FOUND for any other
                    // exception.
                    ObjectInformationDbLoadInformation cacheFileLoadInformation =
                        ObjectInformationDbLoadInformation.FILE_LOADED;
                    Pair<PbOptional<ObjectInformationDb>, PbOptional<String>> objectInformationDbPair = null;
                    try {
                        objectInformationDbPair = intObjectInformationDbResult.get();
                    } catch(PbException e) {
                        isTrs.setNotable();
                        isTrs.appendException(
                            getClass(), trsMethod, "Error on requesting object information database.", e);
                        if(e instanceof ObjectInformationDbDownloadException) {
                            cacheFileLoadInformation = ((ObjectInformationDbDownloadException) e).getLoadInformation();
                        } else {
                            cacheFileLoadInformation = ObjectInformationDbLoadInformation.FILE_NOT_FOUND;
                        }
                    }

                    // On failure, etag and the last successful time stay as they were, and the
                    // value is published with the failure load information. The timer is
                    // rescheduled from now, so a failure is retried after a full interval.
                    if(objectInformationDbPair != null) {
                        isTrs.delNotable();
                        // An empty database in a successful answer keeps the previous cache
                        // database, so only the etag and the timestamp change.
                        if(objectInformationDbPair.getValue0().isPresent()) {
                            intCacheFileDb = objectInformationDbPair.getValue0();
                        }
                        // Published with the database checkActiveDb now picks, which for a new
                        // cache database depends on its generation time against the install
                        // file's.
                        externalizeValue(checkActiveDb(), cacheFileLoadInformation);
                        // Replaced by whatever the answer carries, including empty.
                        etag = objectInformationDbPair.getValue1();
                        isTrs.setProperty("etag", etag.orElse("-"));
                        intLastSuccessfulTimestamp = PbOptional.of(PbTimestamp.newInstanceNow());
                    } else {
                        externalizeValue(checkActiveDb(), cacheFileLoadInformation);
                    }
                    rescheduleRefreshTimer();
                } else {
                    // Without SUS no timer is rescheduled, so further refreshes come only from
                    // refresh(), a new refresh interval option or a SUS change.
                    externalizeValue(checkActiveDb(), ObjectInformationDbLoadInformation.SUS_EXPIRED);
                }

                // Jump back to InitState.
                intStateMachine.assignState(new InitState());
            }
        }

        /**
         * Halts the task; every other state moves here once extHalt is set.
         */
        private class EndState extends StateMachine.State {
            @Override
            public void enter() {
                isTrs.setProperty("state", getClass().getSimpleName());
                super.enter();
            }

            @Override
            public void execute() {
                final String trsMethod = "execute";

                isTrs.append(getClass(), trsMethod, "Task halt.");
                isTask.halt();
            }
        }

        /**
         * Publishes only when the database or the cache load information differs from the current
         * value, keeping the install file's load information. A changed database also checks which
         * network security profiles and digital identities it affects and queues an event when any
         * are.
         */
        private void externalizeValue(PbOptional<ObjectInformationDb> objectInformationDb,
            ObjectInformationDbLoadInformation cacheFileLoadInformation) {
            final String trsMethod = "externalizeValue";

            // Compared with equals on the optionals, so empty against empty counts as unchanged.
            final boolean newDatabase = (extValue.getDatabase().equals(objectInformationDb) == false);

            if((newDatabase) ||
                (extValue.getCacheFileLoadInformation().equals(cacheFileLoadInformation) == false)) {
                // New database or new load information.

                extValue =
                    ObjectInformationDbWithLoadInformation.
                        newInstance(objectInformationDb, cacheFileLoadInformation,
                            extValue.getInstalledFileLoadInformation());
                isTrs.setProperty("value", extValue.store(PbStoreOptions.TRACING_INSTANCE));

                // Only a new database, not a new load status, leads to the affected objects check;
                // without config data no event is sent.
                if(newDatabase == true) {
                    final PbOptional<AnynodeConfigSystemData> anynodeConfigSystemData =
                        fixAnynodeConfigService.config().get();
                    if(anynodeConfigSystemData.isPresent()) {
                        final ConfigStatusObjectTable configStatusObjectTable =
                            anynodeConfigSystemData.get().getData().getObjects();
                        final CsObjectRecordNameToObjectInformationMap affectedObjects =
                            ObjectInformationDbApplicationToDoTaskServiceUtils.determineAffectedObjects(
                                configStatusObjectTable.networkSecurityProfiles(),
                                configStatusObjectTable.digitalIdentityAndTrusts(), extValue);
                        if(affectedObjects.isEmpty()) {
                            isTrs.append(getClass(), trsMethod, "New certificate information available, but no affected objects.");
                        } else {
                            // The event carries the number of affected objects and the published
                            // value.
                            fixEventQueueRegistrar.offerEvent(
                                () -> ObjectInformationDbUpdatedEvent.newInstance(affectedObjects.size(), extValue));
                        }
                    }
                }

                extValueUpdatedSignal.setAsserted();
                extValueUpdatedSignal = Signal.newInstance();

            }

            // The refresh future is completed with the current value, whether or not something
            // changed.
            if(intRefreshResult != null) {
                intRefreshResult.set(extValue);
                intRefreshResult = null;
            }
        }

        /**
         * Counts from now, unlike IdleState's option change path, which counts from the last
         * success. Example: an interval of 1440 minutes schedules the next run 24 hours after this
         * refresh. An empty interval leaves the timer unscheduled.
         */
        private void rescheduleRefreshTimer() {
            final PbOptional<PbIntPositive> refreshIntervalMinutes =
                intOptions.getRefreshIntervalMinutes()
                    .orDefault(ObjectInformationDbServiceOptions.getRefreshIntervalMinutesDefault());
            if(refreshIntervalMinutes.isPresent()) {
                fixRefreshTimer.schedule(refreshIntervalMinutes.get().intValue(), TimeUnit.MINUTES);
            }
        }

        /**
         * Coroutine reading the cached object information database file.
         * This file meant to be downloaded from community.
         */
        private final class ReadCacheFileCoroutine extends Coroutine<ObjectInformationDb> {
            /**
             * System identifier used as the cache file's base name.
             */
            private final PbIdentifier fixName;
            /**
             * Opened asynchronously; non-null once the open has been started.
             */
            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, PbException> intReadClientResult;
            /**
             * Outcome read by StartupState after processing ends; NOT_LOADED until a result or
             * failure is recorded.
             */
            private ObjectInformationDbLoadInformation extLoadInformation =
                ObjectInformationDbLoadInformation.NOT_LOADED;
            private ResourceFileStreamReadClient intReadClient;
            /**
             * Collects all bytes of the file across passes before unpacking.
             */
            private PbJnaBuffer intBundleBuffer = PbJnaBuffer.create();
            /**
             * Separate from Imp's extHalt, which it hides inside this class; set only by setHalt.
             */
            private boolean extHalt;

            /**
             * Constructor.
             *
             * @param name file name
             */
            private ReadCacheFileCoroutine(PbIdentifier name) {
                PbArguments.checkNotNull(name, "name");
                fixName = name;
            }

            public boolean isHalt() {
                return extHalt;
            }

            public void setHalt() {
                extHalt = true;
            }

            public ObjectInformationDbLoadInformation getLoadInformation() {
                return extLoadInformation;
            }

            /**
             * Reentered on each task run: opens the stream once, waits for the client, drains
             * available buffers until all data is read, then unpacks, verifies the signature,
             * parses the JSON and converts it. Each failure records its load information before
             * setting the exception.
             */
            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                // A halt ends the coroutine before any further I/O.
                if(extHalt) {
                    setHaltException();
                    return;
                }

                if(intReadClientResult == null) {
                    // Open file stream read server connection.
                    ResNameComponentList.Builder listBuilder =
                        ResNameComponentList.Builder.newInstance(2);
                    listBuilder.add(ResNameComponent.newInstance("object-information"));
                    listBuilder.add(ResNameComponent.newInstance(fixName + ".xzcus"));
                    final ResName resName = ResName.newInstance(ResRoot.STORAGE, listBuilder.build());
                    isTrs.appendFmt(getClass(), trsMethod, "Start reading file \"%s\"", resName.encode());
                    final ResourceFileStreamReadJnaOptions options =
                        ResourceFileStreamReadJnaOptions.newInstance(resName);
                    // The client is created once; later passes only check its future.
                    intReadClientResult = ResourceFileStreamReadJnaClient.newInstance(options, isTrs.parentAnchorFactory());
                }

                if(intReadClient == null) {
                    // Waits for the open to finish; the end signalable runs the task again.
                    if(intReadClientResult.isEnd() == false) {
                        isTrs.append(getClass(), trsMethod, "Reading file is not ready, yet.");
                        intReadClientResult.addEndSignalable(isTask.asSignalable());
                        return;
                    }

                    try {
                        intReadClient = intReadClientResult.get();
                    } catch(PbException e) {
                        // A failed open counts as a missing file.
                        extLoadInformation = ObjectInformationDbLoadInformation.FILE_NOT_FOUND;
                        setException(PbException.newInstance("Error on reading file.", e));
                        return;
                    }
                    // From now on, errors and end of stream on the client wake the task.
                    intReadClient.addErrorSignalable(isTask.asSignalable());
                    intReadClient.addEndSignalable(isTask.asSignalable());
                }

                // Checked before reading, so a stream error on any pass ends with FILE_NOT_FOUND
                // even if some bytes were already collected.
                if(intReadClient.isError()) {
                    extLoadInformation = ObjectInformationDbLoadInformation.FILE_NOT_FOUND;
                    setException(PbException.newInstance("Error on reading file."));
                    return;
                }

                // Read stream.

                if((intBundleBuffer.length() > MAXIMUM_OUTPUT_BUFFER_SIZE) ||
                    (intReadClient.isAllDataRead())) {
                    // File read complete. Validate and parse file.
                } else {
                    // Drains every buffer available now; the loop ends when data runs out for the
                    // moment or when the size limit is hit.
                    for(PbOptional<PbBuffer> buffer = intReadClient.read(); buffer.isPresent();
                        buffer = intReadClient.read()) {
                        isTrs.appendFmt(getClass(), trsMethod, "%d byte(s) read.", buffer.get().size());
                        intBundleBuffer.appendBytes(buffer.get().toByteArray());
                        // Example: a chunk raising the total from 104,800,000 to 104,857,600 bytes
                        // reaches the limit and fails with FILE_TOO_LARGE.
                        if((intBundleBuffer.length() >= MAXIMUM_OUTPUT_BUFFER_SIZE)) {
                            extLoadInformation = ObjectInformationDbLoadInformation.FILE_TOO_LARGE;
                            setException(PbException.newInstance("Maximum file size exceeded."));
                            return;
                        }
                    }
                    if(intReadClient.isAllDataRead()) {
                        isTrs.append(getClass(), trsMethod, "Reading file finished.");
                    } else {
                        // More data is pending, so the task waits for the buffers-available alert
                        // and resumes collecting on the next pass.
                        intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());
                        return;
                    }
                }

                // The collected bytes are a signed bundle; unpacking yields the trust token and
                // the data it covers.
                final PbOptional<Pair<CryTrustJnaToken, PbJnaBuffer>> result =
                    CryTrustJnaBundle.tryUnpackWithBuffer(intBundleBuffer);
                if(result.isPresent() == false) {
                    extLoadInformation = ObjectInformationDbLoadInformation.INVALID_FILE_FORMAT;
                    setException(PbException.newInstance("Unpacking file failed."));
                    return;
                }
                final CryTrustJnaToken trustToken = result.get().getValue0();
                final PbJnaBuffer dataBuffer = result.get().getValue1();
                // The finally block releases token and data buffer on every exit: verification
                // failure, parse or conversion failure, and success.
                try {
                    // Parsing happens only after this signature check passes.
                    if(trustToken.verifyWithBuffer(dataBuffer) == false) {
                        extLoadInformation = ObjectInformationDbLoadInformation.INVALID_FILE_SIGNATURE;
                        setException(PbException.newInstance("File verification failed."));
                        return;
                    }
                    JsonObject objectInformationDbJson;
                    try {
                        // The verified data must be UTF-8 JSON; a parse error, a conversion error
                        // and a failed unpack all report INVALID_FILE_FORMAT.
                        objectInformationDbJson = JsonObject.parseUtf8(dataBuffer.toBuffer());
                    } catch(PbParsingException e) {
                        extLoadInformation = ObjectInformationDbLoadInformation.INVALID_FILE_FORMAT;
                        setException(PbException.newInstance("Parsing file failed."));
                        return;
                    }
                    isTrs.append(getClass(), trsMethod, "Parsing file finished.");

                    ObjectInformationDb objectInformationDb;
                    try {
                        objectInformationDb = ObjectInformationDb.fromCommunityJson(objectInformationDbJson);
                    } catch(PbConversionException e) {
                        extLoadInformation = ObjectInformationDbLoadInformation.INVALID_FILE_FORMAT;
                        setException(PbException.newInstance("Invalid content of file."));
                        return;
                    }
                    isTrs.append(getClass(), trsMethod, "File successfully loaded.");
                    // FILE_LOADED is set only on this path.
                    extLoadInformation = ObjectInformationDbLoadInformation.FILE_LOADED;
                    setResult(objectInformationDb);
                } finally {
                    References.cleanup(trustToken);
                    References.cleanup(dataBuffer);
                }
            }

            @Override
            protected boolean releaseImpl() {
                // Releases whatever was created; fields never set are skipped by the nullable
                // cleanups.
                References.cleanupNullable(intReadClientResult);
                References.cleanupNullable(intReadClient);
                References.cleanupNullable(intBundleBuffer);
                return true;
            }
        }

        /**
         * Coroutine reading the installed object information database file.
         * This file must be decodable by this version of anynode.
         */
        private final class ReadInstallFileCoroutine extends Coroutine<ObjectInformationDb> {
            /**
             * Same fields and stages as ReadCacheFileCoroutine, but the file path is fixed and a
             * build time check follows conversion.
             */
            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, PbException> intReadClientResult;
            private ObjectInformationDbLoadInformation extLoadInformation =
                ObjectInformationDbLoadInformation.NOT_LOADED;
            private ResourceFileStreamReadClient intReadClient;
            private PbJnaBuffer intBundleBuffer = PbJnaBuffer.create();
            private boolean extHalt;

            public boolean isHalt() {
                return extHalt;
            }

            public void setHalt() {
                this.extHalt = true;
            }

            public ObjectInformationDbLoadInformation getLoadInformation() {
                return extLoadInformation;
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                if(extHalt) {
                    setHaltException();
                    return;
                }

                if(intReadClientResult == null) {
                    // Open file stream read server connection.
                    ResNameComponentList.Builder listBuilder =
                        ResNameComponentList.Builder.newInstance(2);
                    listBuilder.add(ResNameComponent.newInstance("object-information"));
                    listBuilder.add(ResNameComponent.newInstance("database.xzcus"));
                    // Read from the resource root, unlike the cache file in storage, under a fixed
                    // name rather than one derived from the system identifier.
                    final ResName resName = ResName.newInstance(ResRoot.RES, listBuilder.build());
                    isTrs.appendFmt(getClass(), trsMethod, "Start reading file \"%s\"", resName.encode());
                    final ResourceFileStreamReadJnaOptions options =
                        ResourceFileStreamReadJnaOptions.
                            newInstance(resName);
                    intReadClientResult = ResourceFileStreamReadJnaClient.newInstance(options, isTrs.parentAnchorFactory());
                }

                if(intReadClient == null) {
                    if(intReadClientResult.isEnd() == false) {
                        isTrs.append(getClass(), trsMethod, "Reading file is not ready, yet.");
                        intReadClientResult.addEndSignalable(isTask.asSignalable());
                        return;
                    }

                    try {
                        intReadClient = intReadClientResult.get();
                    } catch(PbException e) {
                        extLoadInformation = ObjectInformationDbLoadInformation.FILE_NOT_FOUND;
                        setException(PbException.newInstance("Error on reading file.", e));
                        return;
                    }
                    intReadClient.addErrorSignalable(isTask.asSignalable());
                    intReadClient.addEndSignalable(isTask.asSignalable());
                }

                if(intReadClient.isError()) {
                    extLoadInformation = ObjectInformationDbLoadInformation.FILE_NOT_FOUND;
                    setException(PbException.newInstance("Error on reading file."));
                    return;
                }

                // Read stream.

                if((intBundleBuffer.length() > MAXIMUM_OUTPUT_BUFFER_SIZE) ||
                    (intReadClient.isAllDataRead())) {
                    // File read complete. Validate and parse file.
                } else {
                    for(PbOptional<PbBuffer> buffer = intReadClient.read(); buffer.isPresent();
                        buffer = intReadClient.read()) {
                        isTrs.appendFmt(getClass(), trsMethod, "%d byte(s) read.", buffer.get().size());
                        intBundleBuffer.appendBytes(buffer.get().toByteArray());
                        if((intBundleBuffer.length() >= MAXIMUM_OUTPUT_BUFFER_SIZE)) {
                            extLoadInformation = ObjectInformationDbLoadInformation.FILE_TOO_LARGE;
                            setException(PbException.newInstance("Maximum file size exceeded."));
                            return;
                        }
                    }
                    if(intReadClient.isAllDataRead()) {
                        isTrs.append(getClass(), trsMethod, "Reading file finished.");
                    } else {
                        intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());
                        return;
                    }
                }

                final PbOptional<Pair<CryTrustJnaToken, PbJnaBuffer>> result =
                    CryTrustJnaBundle.tryUnpackWithBuffer(intBundleBuffer);
                if(result.isPresent() == false) {
                    extLoadInformation = ObjectInformationDbLoadInformation.INVALID_FILE_FORMAT;
                    setException(PbException.newInstance("Unpacking file failed."));
                    return;
                }
                final CryTrustJnaToken trustToken = result.get().getValue0();
                final PbJnaBuffer dataBuffer = result.get().getValue1();
                try {
                    if(trustToken.verifyWithBuffer(dataBuffer) == false) {
                        extLoadInformation = ObjectInformationDbLoadInformation.INVALID_FILE_SIGNATURE;
                        setException(PbException.newInstance("File verification failed."));
                        return;
                    }
                    JsonObject objectInformationDbJson;
                    try {
                        objectInformationDbJson = JsonObject.parseUtf8(dataBuffer.toBuffer());
                    } catch(PbParsingException e) {
                        extLoadInformation = ObjectInformationDbLoadInformation.INVALID_FILE_FORMAT;
                        setException(PbException.newInstance("Parsing file failed."));
                        return;
                    }
                    isTrs.append(getClass(), trsMethod, "Parsing file finished.");

                    ObjectInformationDb objectInformationDb;
                    try {
                        objectInformationDb = ObjectInformationDb.fromCommunityJson(objectInformationDbJson);
                    } catch(PbConversionException e) {
                        extLoadInformation = ObjectInformationDbLoadInformation.INVALID_FILE_FORMAT;
                        setException(PbException.newInstance("Invalid content of file."));
                        return;
                    }
                    isTrs.append(getClass(), trsMethod, "File successfully loaded.");

                    // A database generated after the running build is refused. Example: build time
                    // t=100 and generation time t=120 fail with BUILD_TIME_TOO_NEW; t=100 exactly
                    // passes because after is strict. Without a build time the check is skipped.
                    final PbRuntimeInfo runtimeInfo = PbJnaRuntimeInfo.info();
                    if((runtimeInfo.getBuildTime().isPresent() == true) &&
                        (objectInformationDb.getInfo().getGenerationTime()
                            .after(runtimeInfo.getBuildTime().get()))) {
                        extLoadInformation = ObjectInformationDbLoadInformation.BUILD_TIME_TOO_NEW;
                        setException(PbException.newInstance("Too new file."));
                        return;
                    }

                    extLoadInformation = ObjectInformationDbLoadInformation.FILE_LOADED;
                    setResult(objectInformationDb);
                } finally {
                    References.cleanup(trustToken);
                    References.cleanup(dataBuffer);
                }
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanupNullable(intReadClientResult);
                References.cleanupNullable(intReadClient);
                References.cleanupNullable(intBundleBuffer);
                return true;
            }
        }
    }
}
