package de.galberex.anfe.anynode_session;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.anfe.network_interface_configs.NetworkInterfaceConfigTableSystemData;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMapSystemData;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTableSystemData;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.BooleanSystemData;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.DeferredExclusiveAccessController;
import de.galberex.xzwo_system.DeferredExclusiveAccessDelegator;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;

/**
 * Asynchronous task that takes one partitioning snapshot and publishes each part as its own value,
 * with a signal that fires whenever that part changes.
 */
public final class AnynodeConfigService extends AsyncHaltTaskTemplate {

    private MaintenanceModeFacade fixMaintenanceMode;
    private UserFriendlySystemNameFacade fixUserFriendlySystemName;
    private HotStandbyMastersEnabledFacade fixHotStandbyMastersEnabled;
    private HotStandbySlavesEnabledFacade fixHotStandbySlavesEnabled;

    /**
     * Holds all state; the outer class's fields are only views handed out to callers.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        private final StateMachine fixStateMachine = StateMachine.newInstance();
        private final CsConfigurationService fixCsConfigurationService;
        /**
         * Each part of the configuration gets its own deferred exclusive access controller, so a
         * holder of one part does not block the others. The name string only labels the controller
         * in the trace.
         */
        private final DeferredExclusiveAccessController fixSystemIdentifierExclusiveAccessController =
                DeferredExclusiveAccessController.newInstance(isTrs, "system identifier");
        private final DeferredExclusiveAccessController fixConfigExclusiveAccessController =
                DeferredExclusiveAccessController.newInstance(isTrs, "config");
        private final DeferredExclusiveAccessController fixLicensesExclusiveAccessController =
                DeferredExclusiveAccessController.newInstance(isTrs, "licenses");
        private final DeferredExclusiveAccessController
            fixNetworkInterfaceConfigsExclusiveAccessController =
                DeferredExclusiveAccessController.newInstance(isTrs, "network interfaces");
        private final DeferredExclusiveAccessController fixIpcServersExclusiveAccessController =
                DeferredExclusiveAccessController.newInstance(isTrs, "IPC servers");
        private final DeferredExclusiveAccessController fixTracingOptionsExclusiveAccessController =
                DeferredExclusiveAccessController.newInstance(isTrs, "tracing options");
        private final DeferredExclusiveAccessController
            fixMaintenanceModeExclusiveAccessController =
                DeferredExclusiveAccessController.newInstance(isTrs, "maintenance mode");
        private final DeferredExclusiveAccessController
            fixUserFriendlySystemNameExclusiveAccessController =
                DeferredExclusiveAccessController.newInstance(isTrs, "user friendly system name");
        private final DeferredExclusiveAccessController
            fixHotStandbyMastersEnabledExclusiveAccessController =
                DeferredExclusiveAccessController
                    .newInstance(isTrs, "hot standby masters enabled");
        private final DeferredExclusiveAccessController
            fixHotStandbySlavesEnabledExclusiveAccessController =
                DeferredExclusiveAccessController.newInstance(isTrs, "hot standby slaves enabled");
        private final DeferredExclusiveAccessDelegator fixDeferredExclusiveAccessDelegator;
        private MaintenanceModeFacadeImp fixMaintenanceMode;
        private UserFriendlySystemNameFacadeImp fixUserFriendlySystemName;
        private HotStandbyMastersEnabledFacadeImp fixHotStandbyMastersEnabled;
        private HotStandbySlavesEnabledFacadeImp fixHotStandbySlavesEnabled;

        /**
         * Operations queued from other threads, drained on the task's own run. This keeps every
         * ext* field change on the task thread.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations =
                ReferenceCountedPendingOperationList.newInstance();

        private Optional<AnynodePartitioningSystemData> extPartitioning = Optional.empty();

        private Optional<PbIdentifierSystemData> extSystemIdentifier = Optional.empty();
        /**
         * Every ext* value is paired with a signal. A waiter takes the current signal and is woken
         * once when the value changes. The signal is then replaced, so later waiters wait for the
         * next change.
         */
        private Signal extSystemIdentifierUpdatedSignal = Signal.newInstance();

        private Optional<AnynodeConfigSystemData> extConfig = Optional.empty();
        private Signal extConfigUpdatedSignal = Signal.newInstance();

        private Optional<PbRuntimeInfo> extRuntimeInfo = Optional.empty();
        private Signal extRuntimeInfoUpdatedSignal = Signal.newInstance();

        private Optional<LicLicenceObjectTableSystemData> extLicenses = Optional.empty();
        private Signal extLicensesUpdatedSignal = Signal.newInstance();

        private Optional<NetworkInterfaceConfigTableSystemData> extNetworkInterfaceConfigs =
                Optional.empty();
        private Signal extNetworkInterfaceConfigsUpdatedSignal = Signal.newInstance();

        private Optional<IpcServerRecordTableSystemData> extIpcServers = Optional.empty();
        private Signal extIpcServersUpdatedSignal = Signal.newInstance();

        private Optional<TracingOptionsSystemData> extTracingOptions = Optional.empty();
        private Signal extTracingOptionsUpdatedSignal = Signal.newInstance();

        /**
         * First state: stays here until the configuration service reports that startup is
         * complete.
         */
        private class WaitingForCsConfigurationServiceStartupCompletedState
                extends StateMachine.State {

            @Override
            public void enter() {
                // Registering the task's signalable means the task is rescheduled when startup
                // completes. Without it, execute would only be retried on unrelated wakeups.
                fixCsConfigurationService.addStartupCompletedSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // The signal only reschedules the task, so the flag is checked on every run. This
                // also covers a startup that had already completed before enter.
                if (fixCsConfigurationService.isStartupCompleted()) {
                    fixStateMachine.assignState(new ActiveState());
                }
            }

            @Override
            public void leave() {
                // Removed on leave so a later completion signal does not keep waking the task
                // after this state is gone.
                fixCsConfigurationService.removeStartupCompletedSignalable(isTask.asSignalable());
            }
        }

        /**
         * Final state: halts the task on its next proceed.
         */
        private class EndState extends StateMachine.State {
            @Override
            public void execute() {
                haltTask();
            }
        }

        public MaintenanceModeFacadeImp maintenanceMode() {
            return fixMaintenanceMode;
        }

        public UserFriendlySystemNameFacadeImp userFriendlySystemName() {
            return fixUserFriendlySystemName;
        }

        public HotStandbyMastersEnabledFacadeImp hotStandbyMastersEnabled() {
            return fixHotStandbyMastersEnabled;
        }

        public HotStandbySlavesEnabledFacadeImp hotStandbySlavesEnabled() {
            return fixHotStandbySlavesEnabled;
        }

        /**
         * Empty when compatibility is not yet known. The monitor and checkReleased make sure the
         * service is not queried after onReleaseImpl has cleaned it up.
         */
        public Optional<Boolean> isCompatible() {
            synchronized (isMonitor) {
                checkReleased();
                return fixCsConfigurationService
                    .value()
                    .isCompatible();
            }
        }

        /**
         * Throws when the configuration service reports an incompatible system. It is guarded the
         * same way as isCompatible.
         */
        public void checkCompatibility() throws XzwoSystemIncompatibleException {
            synchronized (isMonitor) {
                checkReleased();
                fixCsConfigurationService
                    .value()
                    .checkCompatibility();
            }
        }

        @Override
        protected void startImpl() {
            // Starting in the waiting state means no part is served before the configuration
            // service is ready.
            fixStateMachine.start(new WaitingForCsConfigurationServiceStartupCompletedState());
            // Schedules a first run so the waiting state's execute runs at least once, even if no
            // signal ever arrives.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // The halt is assigned before pending operations are processed, so the state machine
            // leaves its current state on this same run.
            if (extHalt) {
                fixStateMachine.assignState(new EndState());
            }
            // Pending operations run before proceed, so any state change they make is visible to
            // the state's execute in this pass.
            intPendingOperations.processAll();
            fixStateMachine.proceed();
        }

        @Override
        protected void onReleaseImpl() {
            // Pending operations are cleaned up first, so none of them can run against controllers
            // that are already released. super runs last because the fields cleaned here belong to
            // this subclass.
            References.cleanup(intPendingOperations);
            References.cleanup(fixCsConfigurationService);
            References.cleanup(fixSystemIdentifierExclusiveAccessController);
            References.cleanup(fixConfigExclusiveAccessController);
            References.cleanup(fixLicensesExclusiveAccessController);
            References.cleanup(fixNetworkInterfaceConfigsExclusiveAccessController);
            References.cleanup(fixIpcServersExclusiveAccessController);
            References.cleanup(fixTracingOptionsExclusiveAccessController);
            References.cleanup(fixMaintenanceModeExclusiveAccessController);
            References.cleanup(fixUserFriendlySystemNameExclusiveAccessController);
            References.cleanup(fixHotStandbyMastersEnabledExclusiveAccessController);
            References.cleanup(fixHotStandbySlavesEnabledExclusiveAccessController);
            References.cleanup(fixDeferredExclusiveAccessDelegator);
            super.onReleaseImpl();
        }

        /**
         * Splits one partitioning snapshot into its parts. An empty partitioning sets every part
         * to empty, so callers never see parts left over from an earlier snapshot.
         */
        private void externalizePartitioning(Optional<AnynodePartitioningSystemData> partitioning) {
            Arguments.checkNotNull(partitioning, "partitioning");

            extPartitioning = partitioning;

            // Every part starts empty and is filled only when a partitioning is present. This way
            // each externalize call below always receives a value.
            Optional<PbIdentifierSystemData> newSystemIdentifier = Optional.empty();
            Optional<PbRuntimeInfo> newRuntimeInfo = Optional.empty();
            Optional<AnynodeConfigSystemData> newConfig = Optional.empty();
            Optional<LicLicenceObjectTableSystemData> newLicenses = Optional.empty();
            Optional<NetworkInterfaceConfigTableSystemData> newNetworkInterfaceConfigs =
                    Optional.empty();
            Optional<IpcServerRecordTableSystemData> newIpcServers = Optional.empty();
            Optional<TracingOptionsSystemData> newTracingOptions = Optional.empty();
            Optional<BooleanSystemData> newMaintenanceMode = Optional.empty();
            Optional<UserFriendlySystemName> newUserFriendlySystemName = Optional.empty();
            Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> newHotStandbyMastersEnabled =
                    Optional.empty();
            Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> newHotStandbySlavesEnabled =
                    Optional.empty();

            if (partitioning.isPresent()) {
                // The same top-level system identifier tags every derived part, so every published
                // part can be matched to the same system.
                PbIdentifier systemIdentifier = partitioning
                    .get()
                    .getSystemIdentifier();

                // The system identifier value pairs the outer identifier with the one stored
                // inside the data.
                newSystemIdentifier = Optional.of(PbIdentifierSystemData.newInstance(
                                                                                     systemIdentifier,
                                                                                     partitioning
                                                                                         .get()
                                                                                         .getData()
                                                                                         .getSystemIdentifier()));

                // This is already an Optional, so the runtime info can be empty even when the
                // partitioning is present.
                newRuntimeInfo = partitioning
                    .get()
                    .getData()
                    .getConfig()
                    .getInfo();

                newConfig = Optional.of(
                                        AnynodeConfigSystemData.newInstance(systemIdentifier,
                                                                            partitioning
                                                                                .get()
                                                                                .getData()
                                                                                .getConfig()));

                newLicenses =
                        Optional.of(LicLicenceObjectTableSystemData.newInstance(systemIdentifier,
                                                                                partitioning
                                                                                    .get()
                                                                                    .getData()
                                                                                    .getLicenses()));

                newNetworkInterfaceConfigs = Optional.of(NetworkInterfaceConfigTableSystemData
                    .newInstance(systemIdentifier,
                                 partitioning
                                     .get()
                                     .getData()
                                     .getNetworkInterfaceConfigs()));

                newIpcServers = Optional.of(IpcServerRecordTableSystemData.newInstance(
                                                                                       systemIdentifier,
                                                                                       partitioning
                                                                                           .get()
                                                                                           .getData()
                                                                                           .getIpcServers()));

                newTracingOptions = Optional.of(TracingOptionsSystemData.newInstance(
                                                                                     systemIdentifier,
                                                                                     partitioning
                                                                                         .get()
                                                                                         .getData()
                                                                                         .getTracingOptions()));

                newMaintenanceMode = Optional.of(BooleanSystemData.newInstance(
                                                                               systemIdentifier,
                                                                               partitioning
                                                                                   .get()
                                                                                   .getData()
                                                                                   .isMaintenanceMode()));

                // The user friendly system name is published as it is, without the system
                // identifier wrapper the other parts get.
                newUserFriendlySystemName = Optional.of(partitioning
                    .get()
                    .getData()
                    .getUserFriendlySystemName());

                newHotStandbyMastersEnabled = Optional
                    .of(CsObjectRecordNameToDefaultableBooleanMapSystemData
                        .newInstance(systemIdentifier,
                                     partitioning
                                         .get()
                                         .getData()
                                         .getHotStandbyMastersEnabled()));

                newHotStandbySlavesEnabled = Optional.of(CsObjectRecordNameToDefaultableBooleanMapSystemData
                    .newInstance(systemIdentifier,
                                 partitioning
                                     .get()
                                     .getData()
                                     .getHotStandbySlavesEnabled()));
            }

            // The system identifier is published first, before the parts that are tagged with it.
            externalizeSystemIdentifier(newSystemIdentifier);
            externalizeRuntimeInfo(newRuntimeInfo);
            externalizeConfig(newConfig);
            externalizeLicenses(newLicenses);
            externalizeNetworkInterfaceConfigs(newNetworkInterfaceConfigs);
            externalizeIpcServers(newIpcServers);
            externalizeTracingOptions(newTracingOptions);
            externalizeMaintenanceMode(newMaintenanceMode);
            externalizeUserFriendlySystemName(newUserFriendlySystemName);
            externalizeHotStandbyMastersEnabled(newHotStandbyMastersEnabled);
            externalizeHotStandbySlavesEnabled(newHotStandbySlavesEnabled);
        }

        /**
         * Each externalize method follows the same pattern. Nothing happens when the new value
         * equals the current one, so neither the signal nor the trace fires on a snapshot that
         * repeats an unchanged part.
         */
        private void externalizeSystemIdentifier(Optional<PbIdentifierSystemData> newSystemIdentifier) {

            if (!extSystemIdentifier.equals(newSystemIdentifier)) {
                extSystemIdentifier = newSystemIdentifier;
                // The old signal is asserted before it is replaced. Waiters that hold it are
                // released, and the new instance stays unasserted until the next change.
                extSystemIdentifierUpdatedSignal.setAsserted();
                extSystemIdentifierUpdatedSignal = Signal.newInstance();
                // The trace records either the new value or an explicit empty marker, so clearing
                // a part is also visible in the log.
                if (extSystemIdentifier.isPresent()) {
                    isTrs.appendFmt(getClass(),
                                    "externalizeSystemIdentifier",
                                    "System identifier updated: %s",
                                    new Object[] {extSystemIdentifier
                                        .get()
                                        .getData()});
                } else {
                    isTrs.append(getClass(),
                                 "externalizeSystemIdentifier",
                                 "System identifier updated: [empty]");
                }
            }
        }

        /**
         * The parameter holds the new runtime info. The change check and signal swap work the same
         * as for the system identifier.
         */
        private void externalizeRuntimeInfo(Optional<PbRuntimeInfo> newConfig) {

            if (!extRuntimeInfo.equals(newConfig)) {
                extRuntimeInfo = newConfig;
                extRuntimeInfoUpdatedSignal.setAsserted();
                extRuntimeInfoUpdatedSignal = Signal.newInstance();
                if (extRuntimeInfo.isPresent()) {
                    // The stored form goes to the trace as a buffer rather than as formatted text.
                    isTrs.appendBuffer(getClass(),
                                       "externalizeRuntimeInfo",
                                       "Runtime info updated: [present]",
                                       extRuntimeInfo
                                           .get()
                                           .store(),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeRuntimeInfo",
                                 "Runtime info updated: [empty]");
                }
            }
        }

        /**
         * Same change-then-signal pattern as above, applied to the config.
         */
        private void externalizeConfig(Optional<AnynodeConfigSystemData> newConfig) {

            if (!extConfig.equals(newConfig)) {
                extConfig = newConfig;
                extConfigUpdatedSignal.setAsserted();
                extConfigUpdatedSignal = Signal.newInstance();
                if (extConfig.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeConfig",
                                       "Config updated: [present]",
                                       extConfig
                                           .get()
                                           .store(false, false, true),
                                       false);
                } else {
                    isTrs.append(getClass(), "externalizeConfig", "Config updated: [empty]");
                }
            }
        }

        /**
         * Same pattern, applied to the licenses.
         */
        private void externalizeLicenses(Optional<LicLicenceObjectTableSystemData> newLicenses) {

            if (!extLicenses.equals(newLicenses)) {
                extLicenses = newLicenses;
                extLicensesUpdatedSignal.setAsserted();
                extLicensesUpdatedSignal = Signal.newInstance();
                if (extLicenses.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeLicenses",
                                       "Licenses updated: [present]",
                                       extLicenses
                                           .get()
                                           .store(false, false, CsConfigurationVariant.ANYNODE),
                                       false);
                } else {
                    isTrs.append(getClass(), "externalizeLicenses", "Licenses updated: [empty]");
                }
            }
        }

        /**
         * Same pattern, applied to the network interface configurations.
         */
        private void externalizeNetworkInterfaceConfigs(Optional<NetworkInterfaceConfigTableSystemData> newNetworkInterfaceConfigs) {

            if (!extNetworkInterfaceConfigs.equals(newNetworkInterfaceConfigs)) {
                extNetworkInterfaceConfigs = newNetworkInterfaceConfigs;
                extNetworkInterfaceConfigsUpdatedSignal.setAsserted();
                extNetworkInterfaceConfigsUpdatedSignal = Signal.newInstance();
                if (extNetworkInterfaceConfigs.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeNetworkInterfaceConfigs",
                                       "Network interface configurations updated: [present]",
                                       extNetworkInterfaceConfigs
                                           .get()
                                           .store(),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeNetworkInterfaceConfigs",
                                 "Network interface configurations updated: [empty]");
                }
            }
        }

        /**
         * Same pattern, applied to the IPC servers.
         */
        private void externalizeIpcServers(Optional<IpcServerRecordTableSystemData> newIpcServers) {

            if (!extIpcServers.equals(newIpcServers)) {
                extIpcServers = newIpcServers;
                extIpcServersUpdatedSignal.setAsserted();
                extIpcServersUpdatedSignal = Signal.newInstance();
                if (extIpcServers.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeIpcServers",
                                       "IPC Servers updated: [present]",
                                       extIpcServers
                                           .get()
                                           .store(false, false),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeIpcServers",
                                 "IPC Servers updated: [empty]");
                }
            }
        }

        /**
         * Same pattern, applied to the tracing options.
         */
        private void externalizeTracingOptions(Optional<TracingOptionsSystemData> newTracingOptions) {

            if (!extTracingOptions.equals(newTracingOptions)) {
                extTracingOptions = newTracingOptions;
                extTracingOptionsUpdatedSignal.setAsserted();
                extTracingOptionsUpdatedSignal = Signal.newInstance();
                if (extTracingOptions.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeTracingOptions",
                                       "Tracing options updated: [present]",
                                       extTracingOptions
                                           .get()
                                           .store(false),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeTracingOptions",
                                 "Tracing options updated: [empty]");
                }
            }
        }

        /**
         * Same pattern, applied to the maintenance mode flag.
         */
        private void externalizeMaintenanceMode(Optional<BooleanSystemData> newMaintenanceMode) {

            if (!extMaintenanceMode.equals(newMaintenanceMode)) {
                extMaintenanceMode = newMaintenanceMode;
                extMaintenanceModeUpdatedSignal.setAsserted();
                extMaintenanceModeUpdatedSignal = Signal.newInstance();
                if (extMaintenanceMode.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeMaintenanceMode",
                                       "Maintenance mode updated: [present]",
                                       extMaintenanceMode
                                           .get()
                                           .store(),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeMaintenanceMode",
                                 "Maintenance mode updated: [empty]");
                }
            }
        }

        /**
         * Same pattern, applied to the user friendly system name.
         */
        private void externalizeUserFriendlySystemName(Optional<UserFriendlySystemName> newUserFriendlySystemName) {

            if (!extUserFriendlySystemName.equals(newUserFriendlySystemName)) {
                extUserFriendlySystemName = newUserFriendlySystemName;
                extUserFriendlySystemNameUpdatedSignal.setAsserted();
                extUserFriendlySystemNameUpdatedSignal = Signal.newInstance();
                if (extUserFriendlySystemName.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeUserFriendlySystemName",
                                       "User friendly system name updated: [present]",
                                       extUserFriendlySystemName
                                           .get()
                                           .store(),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeUserFriendlySystemName",
                                 "User friendly system name updated: [empty]");
                }
            }
        }
    }
}
