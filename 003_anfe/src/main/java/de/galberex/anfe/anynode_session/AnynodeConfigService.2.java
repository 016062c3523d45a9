package de.galberex.anfe.anynode_session;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.anfe.network_interface_configs.NetworkInterfaceConfigTableSystemData;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.base.Arguments;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMap;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMapSystemData;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTableSystemData;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.BooleanSystemData;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.DeferredExclusiveAccessController;
import de.galberex.xzwo_system.DeferredExclusiveAccessDelegator;
import de.galberex.xzwo_system.DeferredExclusiveAccessFacadeImpl;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;

/**
 * Task that exposes the node configuration through one facade per data area. Each facade is
 * guarded by its own deferred exclusive-access controller, and all of them share a single monitor.
 */
public final class AnynodeConfigService extends AsyncHaltTaskTemplate {

    /**
     * Identifies instances of this class for reference counting within the module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeConfigService.class);


    private SystemIdentifierFacadeImpl fixSystemIdentifier;
    private ConfigFacade fixConfig;
    private LicensesFacade fixLicenses;
    private NetworkInterfaceConfigsFacade fixNetworkInterfaceConfigs;
    private IpcServersFacade fixIpcServers;
    private TracingOptionsFacade fixTracingOptions;
    private MaintenanceModeFacade fixMaintenanceMode;
    private UserFriendlySystemNameFacade fixUserFriendlySystemName;
    private HotStandbyMastersEnabledFacade fixHotStandbyMastersEnabled;
    private HotStandbySlavesEnabledFacade fixHotStandbySlavesEnabled;

    /**
     * Public view of the maintenance mode flag. Each call locks the delegate's monitor and checks
     * for release before forwarding to the implementation, so using the facade after release fails
     * instead of touching freed state.
     */
    public static final class MaintenanceModeFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.MaintenanceModeFacadeImp> {

        protected MaintenanceModeFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final Imp.MaintenanceModeFacadeImp imp) {
            super(delegate, delegateMonitor, imp);
        }

        public final Optional<BooleanSystemData> get() {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.get();
            }
        }

        /**
         * Writing requires the exclusive access token for this area together with the target
         * system identifier; the result completes asynchronously with the stored value or an
         * unexpected failure.
         */
        public FutureResult<BooleanSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final boolean value) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.set(token, systemIdentifier, value);
            }
        }

        public final void addUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.addUpdatedSignalable(signalable);
            }
        }

        public final void removeUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.removeUpdatedSignalable(signalable);
            }
        }
    }

    /**
     * Public view of the user friendly system name; it follows the same lock-and-check pattern as
     * the other facades.
     */
    public static final class UserFriendlySystemNameFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.UserFriendlySystemNameFacadeImp> {

        protected UserFriendlySystemNameFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final Imp.UserFriendlySystemNameFacadeImp imp) {
            super(delegate, delegateMonitor, imp);
        }

        public Optional<UserFriendlySystemName> get() {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.get();
            }
        }

        /**
         * Unlike the other setters, the token here is optional, so this value can be written
         * without holding exclusive access.
         */
        public FutureResult<UserFriendlySystemName, UnexpectedException> set(final Optional<ExclusiveAccessToken> token, final PbIdentifier systemIdentifier, final UserFriendlySystemName value) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.set(token, systemIdentifier, value);
            }
        }

        public final void addUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.addUpdatedSignalable(signalable);
            }
        }

        public final void removeUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.removeUpdatedSignalable(signalable);
            }
        }
    }

    /**
     * Public view of the per-record map for hot standby masters; a set call takes a plain map,
     * while get returns it wrapped as system data.
     */
    public static final class HotStandbyMastersEnabledFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.HotStandbyMastersEnabledFacadeImp> {

        protected HotStandbyMastersEnabledFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final Imp.HotStandbyMastersEnabledFacadeImp imp) {
            super(delegate, delegateMonitor, imp);
        }

        public final Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> get() {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.get();
            }
        }

        public FutureResult<CsObjectRecordNameToDefaultableBooleanMapSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsObjectRecordNameToDefaultableBooleanMap value) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.set(token, systemIdentifier, value);
            }
        }

        public final void addUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.addUpdatedSignalable(signalable);
            }
        }

        public final void removeUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.removeUpdatedSignalable(signalable);
            }
        }
    }

    /**
     * Mirrors the masters facade but for the slaves map, guarded by its own controller.
     */
    public static final class HotStandbySlavesEnabledFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.HotStandbySlavesEnabledFacadeImp> {

        protected HotStandbySlavesEnabledFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final Imp.HotStandbySlavesEnabledFacadeImp imp) {
            super(delegate, delegateMonitor, imp);
        }

        public final Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> get() {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.get();
            }
        }

        public FutureResult<CsObjectRecordNameToDefaultableBooleanMapSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsObjectRecordNameToDefaultableBooleanMap value) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.set(token, systemIdentifier, value);
            }
        }

        public final void addUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.addUpdatedSignalable(signalable);
            }
        }

        public final void removeUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.removeUpdatedSignalable(signalable);
            }
        }
    }

    /**
     * Holds the state behind the public facades. Every accessor takes the shared monitor and
     * checks that the object has not been released, so a call after release fails rather than
     * reading stale state.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Tracks the lifecycle of this task; it is created once and never replaced.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        private final CsConfigurationService fixCsConfigurationService;
        /**
         * Asserted once startup has finished; listeners added afterwards can check
         * isStartupCompleted instead of waiting for a change.
         */
        private final Signal fixStartupCompletedSignal = Signal.newInstance();

        /**
         * Each data area gets its own controller, named for tracing, so exclusive access to one
         * area does not block the others. All are created from the same trace source before the
         * constructor body runs, which the delegator relies on.
         */
        private final DeferredExclusiveAccessController fixSystemIdentifierExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "system identifier");
        private final DeferredExclusiveAccessController fixConfigExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "config");
        private final DeferredExclusiveAccessController fixLicensesExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "licenses");
        private final DeferredExclusiveAccessController fixNetworkInterfaceConfigsExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "network interfaces");
        private final DeferredExclusiveAccessController fixIpcServersExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "IPC servers");
        private final DeferredExclusiveAccessController fixTracingOptionsExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "tracing options");
        private final DeferredExclusiveAccessController fixMaintenanceModeExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "maintenance mode");
        private final DeferredExclusiveAccessController fixUserFriendlySystemNameExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "user friendly system name");
        private final DeferredExclusiveAccessController fixHotStandbyMastersEnabledExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "hot standby masters enabled");
        private final DeferredExclusiveAccessController fixHotStandbySlavesEnabledExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "hot standby slaves enabled");
        private final DeferredExclusiveAccessDelegator fixDeferredExclusiveAccessDelegator;

        private SystemIdentifierFacadeImp fixSystemIdentifier;
        private ConfigFacadeImp fixConfig;
        private LicensesFacadeImp fixLicenses;
        private NetworkInterfaceConfigsFacadeImp fixNetworkInterfaceConfigs;
        private IpcServersFacadeImp fixIpcServers;
        private TracingOptionsFacadeImp fixTracingOptions;
        private MaintenanceModeFacadeImp fixMaintenanceMode;
        private UserFriendlySystemNameFacadeImp fixUserFriendlySystemName;
        private HotStandbyMastersEnabledFacadeImp fixHotStandbyMastersEnabled;
        private HotStandbySlavesEnabledFacadeImp fixHotStandbySlavesEnabled;

        /**
         * Starts empty until a configuration has been received; consumers must handle the empty
         * case.
         */
        private Optional<CsConfigurationSystemData> intLastCsConfiguration = Optional.empty();
        /**
         * Holds operations still in progress; being reference counted, entries keep their targets
         * alive until they complete.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

        /**
         * All ext fields start empty and are only meaningful after data has arrived; each value is
         * paired with a signal that is raised when that value changes.
         */
        private Optional<AnynodePartitioningSystemData> extPartitioning = Optional.empty();
        private Optional<PbIdentifierSystemData> extSystemIdentifier = Optional.empty();
        private Signal extSystemIdentifierUpdatedSignal = Signal.newInstance();
        private Optional<AnynodeConfigSystemData> extConfig = Optional.empty();
        private Signal extConfigUpdatedSignal = Signal.newInstance();
        private Optional<PbRuntimeInfo> extRuntimeInfo = Optional.empty();
        private Signal extRuntimeInfoUpdatedSignal = Signal.newInstance();
        private Optional<LicLicenceObjectTableSystemData> extLicenses = Optional.empty();
        private Signal extLicensesUpdatedSignal = Signal.newInstance();
        private Optional<NetworkInterfaceConfigTableSystemData> extNetworkInterfaceConfigs = Optional.empty();
        private Signal extNetworkInterfaceConfigsUpdatedSignal = Signal.newInstance();
        private Optional<IpcServerRecordTableSystemData> extIpcServers = Optional.empty();
        private Signal extIpcServersUpdatedSignal = Signal.newInstance();
        private Optional<TracingOptionsSystemData> extTracingOptions = Optional.empty();
        private Signal extTracingOptionsUpdatedSignal = Signal.newInstance();
        private Optional<BooleanSystemData> extMaintenanceMode = Optional.empty();
        private Signal extMaintenanceModeUpdatedSignal = Signal.newInstance();
        private Optional<UserFriendlySystemName> extUserFriendlySystemName = Optional.empty();
        private Signal extUserFriendlySystemNameUpdatedSignal = Signal.newInstance();
        private Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> extHotStandbyMastersEnabled = Optional.empty();
        private Signal extHotStandbyMastersEnabledUpdatedSignal = Signal.newInstance();
        private Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> extHotStandbySlavesEnabled = Optional.empty();
        private Signal extHotStandbySlavesEnabledUpdatedSignal = Signal.newInstance();

        private Imp(final CsConfigurationService csConfigurationService, final TraceAnchorFactory anchorFactory) {
            super(SORT, AnynodeConfigService.class, anchorFactory);

            // Fails fast on a null service before anything is retained or any controller is wired
            // to it.
            Arguments.checkNotNull(csConfigurationService, "csConfigurationService");
            // The configuration service is retained here, so this object holds a reference it must
            // give back when it is released; the cast keeps the retained value typed as the
            // service.
            this.fixCsConfigurationService = (CsConfigurationService) References.retain(csConfigurationService);
            // The service's trace anchor is completed from this task's parent anchor factory so
            // that its tracing nests under the same parent as this task.
            this.fixCsConfigurationService.completeAnchor(this.isTrs.parentAnchorFactory());

            // The system identifier controller is passed apart from the other nine, and the array
            // lists the remaining controllers; all of them are coordinated by one delegator that
            // wraps the configuration service's own facade and wakes this task through its
            // signalable. Adding a new exclusive-access area means adding its controller to this
            // array as well, or it is never coordinated with the others.
            this.fixDeferredExclusiveAccessDelegator = DeferredExclusiveAccessDelegator.newInstance(this.isTrs, this.isTask.asSignalable(), (DeferredExclusiveAccessFacadeImpl) this.fixCsConfigurationService.value(), this.fixSystemIdentifierExclusiveAccessController, new DeferredExclusiveAccessController[]{this.fixConfigExclusiveAccessController, this.fixLicensesExclusiveAccessController, this.fixNetworkInterfaceConfigsExclusiveAccessController, this.fixIpcServersExclusiveAccessController, this.fixTracingOptionsExclusiveAccessController, this.fixMaintenanceModeExclusiveAccessController, this.fixUserFriendlySystemNameExclusiveAccessController, this.fixHotStandbyMastersEnabledExclusiveAccessController, this.fixHotStandbySlavesEnabledExclusiveAccessController});

            // Every facade implementation shares this object's monitor and receives the controller
            // for its own area, so its reads and writes serialize with the rest of this object's
            // state.
            this.fixSystemIdentifier = new SystemIdentifierFacadeImp(this, this.isMonitor, this.fixSystemIdentifierExclusiveAccessController);
            this.fixConfig = new ConfigFacadeImp(this, this.isMonitor, this.fixConfigExclusiveAccessController);
            this.fixLicenses = new LicensesFacadeImp(this, this.isMonitor, this.fixLicensesExclusiveAccessController);
            this.fixNetworkInterfaceConfigs = new NetworkInterfaceConfigsFacadeImp(this, this.isMonitor, this.fixNetworkInterfaceConfigsExclusiveAccessController);
            this.fixIpcServers = new IpcServersFacadeImp(this, this.isMonitor, this.fixIpcServersExclusiveAccessController);
            this.fixTracingOptions = new TracingOptionsFacadeImp(this, this.isMonitor, this.fixTracingOptionsExclusiveAccessController);
            this.fixMaintenanceMode = new MaintenanceModeFacadeImp(this, this.isMonitor, this.fixMaintenanceModeExclusiveAccessController);
            this.fixUserFriendlySystemName = new UserFriendlySystemNameFacadeImp(this, this.isMonitor, this.fixUserFriendlySystemNameExclusiveAccessController);
            this.fixHotStandbyMastersEnabled = new HotStandbyMastersEnabledFacadeImp(this, this.isMonitor, this.fixHotStandbyMastersEnabledExclusiveAccessController);
            this.fixHotStandbySlavesEnabled = new HotStandbySlavesEnabledFacadeImp(this, this.isMonitor, this.fixHotStandbySlavesEnabledExclusiveAccessController);
        }

        /**
         * Reports whether startup has finished, taken under the monitor so the answer is
         * consistent with concurrent updates.
         */
        public boolean isStartupCompleted() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.fixStartupCompletedSignal.isAsserted();
            }
        }

        /**
         * Registers a listener for the startup-completed signal; the same signalable must be
         * removed again with removeStartupCompletedSignalable.
         */
        public void addStartupCompletedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.fixStartupCompletedSignal.addSignalable(signalable);
            }
        }

        public void removeStartupCompletedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.fixStartupCompletedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Returns empty until partitioning data has been received.
         */
        public Optional<AnynodePartitioningSystemData> getPartitioning() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.extPartitioning;
            }
        }

        /**
         * Returns empty until runtime info has been received.
         */
        public final Optional<PbRuntimeInfo> getRuntimeInfo() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.extRuntimeInfo;
            }
        }

        public final void addRuntimeInfoUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extRuntimeInfoUpdatedSignal.addSignalable(signalable);
            }
        }

        /**
         * Despite its name this removes a listener from the runtime info signal, the same one
         * addRuntimeInfoUpdatedSignalable adds to.
         */
        public final void removeConfigRuntimeInfoUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extRuntimeInfoUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * These accessors return fixed facade implementations that are set once in the
         * constructor, so no lock is needed to read them.
         */
        public SystemIdentifierFacadeImp systemIdentifier() {
            return this.fixSystemIdentifier;
        }

        public ConfigFacadeImp config() {
            return this.fixConfig;
        }

        public LicensesFacadeImp licenses() {
            return this.fixLicenses;
        }

        public NetworkInterfaceConfigsFacadeImp networkInterfaceConfigs() {
            return this.fixNetworkInterfaceConfigs;
        }

        public IpcServersFacadeImp ipcServers() {
            return this.fixIpcServers;
        }

        public TracingOptionsFacadeImp tracingOptions() {
            return this.fixTracingOptions;
        }
    }

}
