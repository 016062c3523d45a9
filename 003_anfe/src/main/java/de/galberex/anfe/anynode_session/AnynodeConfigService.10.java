package de.galberex.anfe.anynode_session;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.anfe.network_interface_configs.NetworkInterfaceConfigTableSystemData;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.base.Optional;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMapSystemData;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTableSystemData;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.BooleanSystemData;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.XzwoSystemSession;

/**
 * Runs configuration changes as asynchronous tasks. Each settable value has a pair of nested
 * operations: one that ensures preconditions and one that sets the value and saves it.
 */
public final class AnynodeConfigService extends AsyncHaltTaskTemplate {
    private SystemIdentifierFacadeImpl fixSystemIdentifier;

    /**
     * Holds the values the operations read back through resultFromClosureImpl. Every operation
     * receives this instance as fixClosure, so the ext fields are state shared by all of them.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        private SystemIdentifierFacadeImp fixSystemIdentifier;
        /**
         * Starts empty, so SetSystemIdentifierOperation reports an empty result until something
         * assigns this field.
         */
        private Optional<PbIdentifierSystemData> extSystemIdentifier = Optional.empty();
        /**
         * Starts empty, so SetConfigOperation reports an empty result until something assigns this
         * field.
         */
        private Optional<AnynodeConfigSystemData> extConfig = Optional.empty();
        /**
         * Checks preconditions for the system identifier, then builds a
         * SetSystemIdentifierOperation with the same closure, token, identifier and configuration.
         */
        private static final class EnsurePreconditionsSetSystemIdentifierOperation
            extends EnsurePreconditionsAndSetValueAndSaveOperation<PbIdentifierSystemData, SetSystemIdentifierOperation> {

            public EnsurePreconditionsSetSystemIdentifierOperation(final Imp fixClosure, final XzwoSystemSession fixSession, 
                                                                   final ExclusiveAccessToken fixToken, 
                                                                   final PbIdentifier fixSystemIdentifier, 
                                                                   final CsConfiguration fixCsConfiguration) {
            // All three flags are false. The first flag is the one the tracing operation fills
            // from its caller; every other operation fixes it at false.
            super(fixClosure, fixSession, fixToken, fixSystemIdentifier, fixCsConfiguration, false, false, false);
        }

            @Override
            protected SetSystemIdentifierOperation newSetValueAndSaveOperation() {
                // Passes on only the closure, token, identifier and configuration. The session
                // stays with this precondition step and does not reach the save step.
                return new SetSystemIdentifierOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }
        /**
         * Checks preconditions for the whole config and then hands off to SetConfigOperation.
         */
        private static final class EnsurePreconditionsSetConfigOperation
            extends EnsurePreconditionsAndSetValueAndSaveOperation<AnynodeConfigSystemData, SetConfigOperation> {

            public EnsurePreconditionsSetConfigOperation(final Imp fixClosure, final XzwoSystemSession fixSession, 
                                                         final ExclusiveAccessToken fixToken, 
                                                         final PbIdentifier fixSystemIdentifier, 
                                                         final CsConfiguration fixCsConfiguration) {
            // This is the only operation that passes true for the last two flags; all the others
            // pass false. Changing them changes this operation alone.
            super(fixClosure, fixSession, fixToken, fixSystemIdentifier, fixCsConfiguration, false, true, true);
        }

            @Override
            protected SetConfigOperation newSetValueAndSaveOperation() {
                return new SetConfigOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }
        /**
         * Checks preconditions for the licence table and then hands off to SetLicensesOperation.
         */
        private static final class EnsurePreconditionsSetLicensesOperation
            extends EnsurePreconditionsAndSetValueAndSaveOperation<LicLicenceObjectTableSystemData, SetLicensesOperation> {

            public EnsurePreconditionsSetLicensesOperation(final Imp fixClosure, final XzwoSystemSession fixSession, 
                                                           final ExclusiveAccessToken fixToken, 
                                                           final PbIdentifier fixSystemIdentifier, 
                                                           final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixSession, fixToken, fixSystemIdentifier, fixCsConfiguration, false, false, false);
        }

            @Override
            protected SetLicensesOperation newSetValueAndSaveOperation() {
                return new SetLicensesOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }
        /**
         * Checks preconditions for the network interface config table and then hands off to
         * SetNetworkInterfaceConfigsOperation.
         */
        private static final class EnsurePreconditionsSetNetworkInterfaceConfigsOperation
            extends EnsurePreconditionsAndSetValueAndSaveOperation<NetworkInterfaceConfigTableSystemData, SetNetworkInterfaceConfigsOperation> {

            public EnsurePreconditionsSetNetworkInterfaceConfigsOperation(final Imp fixClosure, 
                                                                          final XzwoSystemSession fixSession, 
                                                                          final ExclusiveAccessToken fixToken, 
                                                                          final PbIdentifier fixSystemIdentifier, 
                                                                          final CsConfiguration
                                                                          fixCsConfiguration) {
            super(fixClosure, fixSession, fixToken, fixSystemIdentifier, fixCsConfiguration, false, false, false);
        }

            @Override
            protected SetNetworkInterfaceConfigsOperation newSetValueAndSaveOperation() {
                return new SetNetworkInterfaceConfigsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }
        /**
         * Checks preconditions for the IPC server table and then hands off to
         * SetIpcServersOperation.
         */
        private static final class EnsurePreconditionsSetIpcServersOperation
            extends EnsurePreconditionsAndSetValueAndSaveOperation<IpcServerRecordTableSystemData, SetIpcServersOperation> {

            public EnsurePreconditionsSetIpcServersOperation(final Imp fixClosure, 
                                                             final XzwoSystemSession fixSession, 
                                                             final ExclusiveAccessToken fixToken, 
                                                             final PbIdentifier fixSystemIdentifier, 
                                                             final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixSession, fixToken, fixSystemIdentifier, fixCsConfiguration, false, false, false);
        }

            @Override
            protected SetIpcServersOperation newSetValueAndSaveOperation() {
                return new SetIpcServersOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }
        /**
         * Checks preconditions for the tracing options and then hands off to
         * SetTracingOptionsOperation. Its extra constructor argument is passed on as the first
         * flag.
         */
        private static final class EnsurePreconditionsSetTracingOptionsOperation
            extends EnsurePreconditionsAndSetValueAndSaveOperation<TracingOptionsSystemData, SetTracingOptionsOperation> {

            public EnsurePreconditionsSetTracingOptionsOperation(final Imp fixClosure, 
                                                                 final XzwoSystemSession fixSession, 
                                                                 final ExclusiveAccessToken fixToken, 
                                                                 final PbIdentifier fixSystemIdentifier, 
                                                                 final CsConfiguration fixCsConfiguration, 
                                                                 final boolean fixRemoveTraceDirectory) {
            // The caller's fixRemoveTraceDirectory is used as the first flag. The two flags after
            // it stay false, as in most other operations.
            super(fixClosure, fixSession, fixToken, fixSystemIdentifier, fixCsConfiguration, fixRemoveTraceDirectory, false, false);
        }

            @Override
            protected SetTracingOptionsOperation newSetValueAndSaveOperation() {
                // The remove-trace-directory choice is not passed to the save operation. It only
                // affects the precondition step.
                return new SetTracingOptionsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }
        /**
         * Checks preconditions for the maintenance mode boolean and then hands off to
         * SetMaintenanceModeOperation.
         */
        private static final class EnsurePreconditionsSetMaintenanceModeOperation
            extends EnsurePreconditionsAndSetValueAndSaveOperation<BooleanSystemData, SetMaintenanceModeOperation> {

            public EnsurePreconditionsSetMaintenanceModeOperation(final Imp fixClosure, 
                                                                  final XzwoSystemSession fixSession, 
                                                                  final ExclusiveAccessToken fixToken, 
                                                                  final PbIdentifier fixSystemIdentifier, 
                                                                  final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixSession, fixToken, fixSystemIdentifier, fixCsConfiguration, false, false, false);
        }

            @Override
            protected SetMaintenanceModeOperation newSetValueAndSaveOperation() {
                return new SetMaintenanceModeOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }
        /**
         * Checks preconditions for the user-friendly system name and then hands off to
         * SetSystemNameOperation.
         */
        private static final class EnsurePreconditionsSetSystemNameOperation
            extends EnsurePreconditionsAndSetValueAndSaveOperation<UserFriendlySystemName, SetSystemNameOperation> {

            public EnsurePreconditionsSetSystemNameOperation(final Imp fixClosure, final XzwoSystemSession fixSession, 
                                                             final ExclusiveAccessToken fixToken, 
                                                             final PbIdentifier fixSystemIdentifier, 
                                                             final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixSession, fixToken, fixSystemIdentifier, fixCsConfiguration, false, false, false);
        }

            @Override
            protected SetSystemNameOperation newSetValueAndSaveOperation() {
                return new SetSystemNameOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }
        /**
         * Masters and slaves use the same value type, a map from object record name to a
         * defaultable boolean. They are told apart only by the operation class and the save key.
         */
        private static final class EnsurePreconditionsSetHotStandbyMastersEnabledOperation
            extends EnsurePreconditionsAndSetValueAndSaveOperation<CsObjectRecordNameToDefaultableBooleanMapSystemData,
                                                                   SetHotStandbyMastersEnabledOperation> {

            public EnsurePreconditionsSetHotStandbyMastersEnabledOperation(final Imp fixClosure, 
                                                                           final XzwoSystemSession fixSession, 
                                                                           final ExclusiveAccessToken fixToken, 
                                                                           final PbIdentifier fixSystemIdentifier, 
                                                                           final CsConfiguration
                                                                           fixCsConfiguration) {
            super(fixClosure, fixSession, fixToken, fixSystemIdentifier, fixCsConfiguration, false, false, false);
        }

            @Override
            protected SetHotStandbyMastersEnabledOperation newSetValueAndSaveOperation() {
                return new SetHotStandbyMastersEnabledOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }
        private static final class EnsurePreconditionsSetHotStandbySlavesEnabledOperation
            extends EnsurePreconditionsAndSetValueAndSaveOperation<CsObjectRecordNameToDefaultableBooleanMapSystemData,
                                                                   SetHotStandbySlavesEnabledOperation> {

            public EnsurePreconditionsSetHotStandbySlavesEnabledOperation(final Imp fixClosure, 
                                                                          final XzwoSystemSession fixSession, 
                                                                          final ExclusiveAccessToken fixToken, 
                                                                          final PbIdentifier fixSystemIdentifier, 
                                                                          final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixSession, fixToken, fixSystemIdentifier, fixCsConfiguration, false, false, false);
        }

            @Override
            protected SetHotStandbySlavesEnabledOperation newSetValueAndSaveOperation() {
                return new SetHotStandbySlavesEnabledOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }
        /**
         * Saves the system identifier under the key "SYSTEM_IDENTIFIER".
         */
        private static final class SetSystemIdentifierOperation extends SetValueAndSaveOperation<PbIdentifierSystemData> {

            public SetSystemIdentifierOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                                final PbIdentifier fixSystemIdentifier, 
                                                final CsConfiguration fixCsConfiguration) {
            // This is the only save operation that passes false for this flag; every other one
            // passes true. Keep that in mind before bringing it in line with the rest.
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,false,"SYSTEM_IDENTIFIER");
        }

            @Override
            protected Optional<PbIdentifierSystemData> resultFromClosureImpl() {
                // Returns the shared field itself, so the result is whatever the closure holds
                // when this is called.
                return fixClosure.extSystemIdentifier;
            }
        }
        /**
         * Saves the config under the key "CONFIG".
         */
        private static final class SetConfigOperation extends SetValueAndSaveOperation<AnynodeConfigSystemData> {

            public SetConfigOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                      final PbIdentifier fixSystemIdentifier, 
                                      final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"CONFIG");
        }

            @Override
            protected Optional<AnynodeConfigSystemData> resultFromClosureImpl() {
                // Reads extConfig from the closure at call time, so the result is empty if nothing
                // has set it.
                return fixClosure.extConfig;
            }
        }
        /**
         * Saves the licence table under the key "LICENSES".
         */
        private static final class SetLicensesOperation extends SetValueAndSaveOperation<LicLicenceObjectTableSystemData> {

            public SetLicensesOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                        final PbIdentifier fixSystemIdentifier, 
                                        final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"LICENSES");
        }

            @Override
            protected Optional<LicLicenceObjectTableSystemData> resultFromClosureImpl() {
                return fixClosure.extLicenses;
            }
        }
        /**
         * Saves the network interface configs under the key "NETWORK_INTERFACE_CONFIGS".
         */
        private static final class SetNetworkInterfaceConfigsOperation
            extends SetValueAndSaveOperation<NetworkInterfaceConfigTableSystemData> {

            public SetNetworkInterfaceConfigsOperation(final Imp fixClosure, 
                                                       final ExclusiveAccessToken fixToken, 
                                                       final PbIdentifier fixSystemIdentifier, 
                                                       final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"NETWORK_INTERFACE_CONFIGS");
        }

            @Override
            protected Optional<NetworkInterfaceConfigTableSystemData> resultFromClosureImpl() {
                return fixClosure.extNetworkInterfaceConfigs;
            }
        }
        /**
         * Saves the IPC servers under the key "IPC_SERVERS".
         */
        private static final class SetIpcServersOperation
            extends SetValueAndSaveOperation<IpcServerRecordTableSystemData> {

            public SetIpcServersOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                          final PbIdentifier fixSystemIdentifier, 
                                          final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"IPC_SERVERS");
        }

            @Override
            protected Optional<IpcServerRecordTableSystemData> resultFromClosureImpl() {
                return fixClosure.extIpcServers;
            }
        }
        /**
         * Saves the tracing options under the key "TRACING_OPTIONS".
         */
        private static final class SetTracingOptionsOperation
            extends SetValueAndSaveOperation<TracingOptionsSystemData> {

            public SetTracingOptionsOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                              final PbIdentifier fixSystemIdentifier, 
                                              final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"TRACING_OPTIONS");
        }

            @Override
            protected Optional<TracingOptionsSystemData> resultFromClosureImpl() {
                return fixClosure.extTracingOptions;
            }
        }
        /**
         * Saves the maintenance mode under the key "MAINTENANCE_MODE".
         */
        private static final class SetMaintenanceModeOperation
            extends SetValueAndSaveOperation<BooleanSystemData> {

            public SetMaintenanceModeOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                               final PbIdentifier fixSystemIdentifier, 
                                               final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"MAINTENANCE_MODE");
        }

            @Override
            protected Optional<BooleanSystemData> resultFromClosureImpl() {
                return fixClosure.extMaintenanceMode;
            }
        }
        /**
         * Saves the user-friendly system name under the key "SYSTEM_NAME".
         */
        private static final class SetSystemNameOperation
            extends SetValueAndSaveOperation<UserFriendlySystemName> {

            public SetSystemNameOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                          final PbIdentifier fixSystemIdentifier, 
                                          final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"SYSTEM_NAME");
        }

            @Override
            protected Optional<UserFriendlySystemName> resultFromClosureImpl() {
                return fixClosure.extUserFriendlySystemName;
            }
        }
        /**
         * Saves the masters map under the key "HOT_STANDBY_MASTERS_ENABLED". It must stay
         * different from the slaves key, because both operations store the same value type.
         */
        private static final class SetHotStandbyMastersEnabledOperation
            extends SetValueAndSaveOperation<CsObjectRecordNameToDefaultableBooleanMapSystemData> {

            public SetHotStandbyMastersEnabledOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                                        final PbIdentifier fixSystemIdentifier, 
                                                        final CsConfiguration fixCsConfiguration) {
            // Each key string must be unique across these operations. If two matched, two settings
            // would save to the same place.
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"HOT_STANDBY_MASTERS_ENABLED");
        }

            @Override
            protected Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> resultFromClosureImpl() {
                return fixClosure.extHotStandbyMastersEnabled;
            }
        }
        /**
         * Saves the slaves map under the key "HOT_STANDBY_SLAVES_ENABLED". It must stay separate
         * from the masters key.
         */
        private static final class SetHotStandbySlavesEnabledOperation
            extends SetValueAndSaveOperation<CsObjectRecordNameToDefaultableBooleanMapSystemData> {

            public SetHotStandbySlavesEnabledOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                                       final PbIdentifier fixSystemIdentifier, 
                                                       final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"HOT_STANDBY_SLAVES_ENABLED");
        }

            @Override
            protected Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> resultFromClosureImpl() {
                // Reads the slaves field, not the masters field. Both fields have the same type,
                // so mixing them up would still compile.
                return fixClosure.extHotStandbySlavesEnabled;
            }
        }
    }
}
