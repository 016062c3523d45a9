/*
 * Turns the wizard's options into configuration objects and adds them to a ConfigStatusObjectTable
 * builder. createObjects first reads the hot-standby type and creation method. For types with a
 * main system, it creates a network security profile, an optional network controller, an optional
 * IPC client linked to those, and the master options. For types with a standby system, it creates
 * the slave options. It then adds one hot-standby object holding both sides, plus any conditions
 * selected on the conditions page. With replication, the master-side objects carry replication
 * options with the master system identifier and a generator marker, while the slave side is
 * disabled here and tagged with the chosen backend's system identifier. Every early empty return
 * happens before anything is added to the table.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.backend.ui.BackendUiInfo;
import de.galberex.anfe.backend.ui.BackendUiInfoTable;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.hot_standby.HotStandbyAnynodefeMetaData;
import de.galberex.anfe.config.hot_standby.HotStandbyConditionsUtils;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyOptions;
import de.galberex.anfe.config.hot_standby.HotStandbySlaveOptions;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientAnynodefeMetaData;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerAnynodefeMetaData;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.client.IpcClientOptionsHost;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.xzwo.pb.PbSortSet;

public final class HotStandbyWizardUtils {

    //----------------------------------------------------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------------------------------------------------

    private static final String GENERATOR_UUID = "5E6A13DC-B2D9-46D4-A5D3-E98D92AFA11B";

    //----------------------------------------------------------------------------------------------------------------------
    // Business methods
    //----------------------------------------------------------------------------------------------------------------------

    /**
     * <p>
     * Creates the objects defined by the wizard's options and adds them the builder.
     * <p>
     * If configured the conditions 'Is main system', 'Is system active', etc. will be created as well.
     *
     * @param builder                  Builder to add objects to
     * @param masterSystemIdentifier   Identifier of the main system
     * @param options                  Wizard options defined by user input
     * @param wizardProperties         Static properties of the wizard
     * @return Identifier of the root object created or empty if the object is not yet configured fully enough
     */
    public static PbOptional<CsObjectRecordName> createObjects(final ConfigStatusObjectTable.Builder builder,
                                                             final PbOptional<PbIdentifier> masterSystemIdentifier,
                                                             final HotStandbyWizardOptions options,
                                                             final HotStandbyWizardProperties wizardProperties,
                                                             final PbSortSet sorts) {
        // Without a chosen type nothing can be built; the method returns empty and leaves the
        // table untouched.
        if (!options.getTypePage().getType().isPresent()) {
            return PbOptional.empty();
        }

        final HotStandbyType type = options.getTypePage().getType().get();

        // The creation method may still be unset. It is checked only on paths that need it, so
        // STANDBY_SYSTEM_ONLY works without one.
        final CreationMethod creationMethod = options.getTypePage().getCreationMethod().orElse(null);

        ReplicationOptions masterReplication = null;
        ReplicationOptions slaveReplication = null;
        // Only the both-systems type gets replication options; for the single-system types, both
        // replication variables stay null, and that null later suppresses replication and
        // generator metadata.
        if (type == HotStandbyType.BOTH_SYSTEMS_WITH_REPLICATION) {
            // The master identifier set holds the given main system identifier, or is empty when
            // none was passed.
            masterReplication = ReplicationOptions.Builder.newInstance()
                    .setSystemIdentifiersEnabled(true)
                    .setSystemIdentifiers(masterSystemIdentifier.isPresent() ?
                            PbIdentifierSet.newInstance(masterSystemIdentifier.get()) : PbIdentifierSet.getEmptyInstance())
                    .build();

            // This check comes after building the master replication but before any table change,
            // so returning empty here still adds nothing.
            if (creationMethod == null) {
                return PbOptional.empty();
            }

            switch (creationMethod) {

                case DERIVE_FROM_BACKEND:
                    // An unset backend selection makes the result empty.
                    final PbOptional<AnynodefeBackendName> backendName = options.getBackendSelectionPage().getBackendName()
                            .orElse(null);
                    if (backendName == null) {
                        return PbOptional.empty();
                    }
                    final BackendUiInfoTable backendInfos = wizardProperties.getBackendSelectionPage().getBackendInfos();
                    // A selected backend missing from the properties' backend table also yields
                    // empty, so the slave can only be tied to a known backend.
                    final BackendUiInfo slaveBackendInfo = backendInfos.get(backendName).orElse(null);
                    if (slaveBackendInfo == null) {
                        return PbOptional.empty();
                    }
                    // The slave's identifier set holds the backend's system identifier, or is
                    // empty when the backend reports none.
                    slaveReplication = ReplicationOptions.Builder.newInstance()
                            .setSystemIdentifiersEnabled(true)
                            .setSystemIdentifiers(slaveBackendInfo.getSystemIdentifier().isPresent() ?
                                    PbIdentifierSet.newInstance(slaveBackendInfo.getSystemIdentifier().get()) :
                                    PbIdentifierSet.getEmptyInstance())
                            .build();
                    break;

                // Custom creation has no backend to read from, so the slave replication starts
                // with an empty identifier set.
                case CUSTOM:
                    slaveReplication = ReplicationOptions.Builder.newInstance()
                            .setSystemIdentifiersEnabled(true)
                            .setSystemIdentifiers(PbIdentifierSet.getEmptyInstance())
                            .build();
                    break;

                default:
                    // Any creation method added later must get its own case here and in the three
                    // switches below, or it fails at run time.
                    throw new UnimplementedEnumError(creationMethod);

            }
        }

        HotStandbyMasterOptions.Builder master = null;
        HotStandbySlaveOptions.Builder slave = null;

        CsObjectRecordName hotStandbyName = null;

        if (type == HotStandbyType.MAIN_SYSTEM_ONLY || type == HotStandbyType.BOTH_SYSTEMS_WITH_REPLICATION) {

            // For MAIN_SYSTEM_ONLY this is the first check of the creation method; for the
            // replication type it repeats the one above.
            if (creationMethod == null) {
                return PbOptional.empty();
            }

            // Network controller
            NetworkController.Builder networkController = null;

            // First determine configuration and then set up object
            final NetworkControllerOptions networkControllerConfig;
            switch (creationMethod) {

                case DERIVE_FROM_BACKEND:
                    // When deriving from a backend without probed controller options, the config
                    // stays null; no network controller is created, and the IPC client is then not
                    // linked to one.
                    networkControllerConfig = options.getProbeIpcPage().getNetworkControllerOptions().orElse(null);
                    break;

                case CUSTOM:
                    networkControllerConfig = NetworkControllerOptions.getDefaultInstance();
                    break;

                default:
                    throw new UnimplementedEnumError(creationMethod);

            }

            if (networkControllerConfig != null) {
                // Each created object gets a fresh UUID record name and the comment from the
                // comment page.
                networkController = NetworkController.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(options.getCommentPage().getComment())
                        .setConfig(networkControllerConfig);
                // Replication and the generator metadata are attached only when masterReplication
                // was built, which means only for the both-systems type.
                if (masterReplication != null) {
                    networkController.setReplication(masterReplication)
                            .setAnynodefeMetaData(NetworkControllerAnynodefeMetaData.Builder.newInstance()
                                    .setGeneratedBy(GENERATOR_UUID).build());
                }
                builder.networkControllers().add(networkController.build());
            }

            // Network security profile
            NetworkSecurityProfile.Builder networkSecurityProfile = null;
            // First determine configuration and then set up object
            final NetworkSecurityProfileOptions networkSecurityProfileConfig;
            switch (creationMethod) {

                case DERIVE_FROM_BACKEND:
                    // Unlike the controller, the security profile is always created; missing
                    // probed options fall back to the defaults.
                    networkSecurityProfileConfig = options.getProbeIpcPage().getNetworkSecurityProfileOptions()
                            .orElse(NetworkSecurityProfileOptions.getDefaultInstance());
                    break;

                case CUSTOM:
                    networkSecurityProfileConfig = NetworkSecurityProfileOptions.getDefaultInstance();
                    break;

                default:
                    throw new UnimplementedEnumError(creationMethod);

            }
            networkSecurityProfile = NetworkSecurityProfile.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getCommentPage().getComment())
                    .setConfig(networkSecurityProfileConfig);
            if (masterReplication != null) {
                networkSecurityProfile.setReplication(masterReplication)
                        .setAnynodefeMetaData(NetworkSecurityProfileAnynodefeMetaData.Builder.newInstance()
                                .setGeneratedBy(GENERATOR_UUID).build());
            }
            builder.networkSecurityProfiles().add(networkSecurityProfile.build());

            // IPC client
            InterprocessCommunicationClient.Builder ipcClient = null;
            InterprocessCommunicationClientOptions.Builder ipcClientConfig = null;
            // First determine configuration and then set up object
            switch (creationMethod) {

                case DERIVE_FROM_BACKEND:
                    // The IPC client is built only when the probe page has client options. The
                    // custom host and port replace the probed values only if the user overwrote
                    // them.
                    if (options.getProbeIpcPage().getClientOptions().isPresent()) {
                        ipcClientConfig = options.getProbeIpcPage().getClientOptions().get().newBuilder();
                        final Overwrite<IpcClientOptionsHost> host = options.getProbeIpcPage().getCustomRemoteAddress();
                        final Overwrite<TcpPort> port = options.getProbeIpcPage().getCustomRemotePort();
                        if (host.isOverwritten()) {
                            ipcClientConfig.setHost(host.get());
                        }
                        if (port.isOverwritten()) {
                            ipcClientConfig.setPort(port.get());
                        }
                    }
                    break;

                case CUSTOM:
                    // Custom creation starts from an empty options builder, so an IPC client is
                    // always created on this path.
                    ipcClientConfig = InterprocessCommunicationClientOptions.Builder.newInstance();
                    break;

                default:
                    throw new UnimplementedEnumError(creationMethod);

            }
            if (ipcClientConfig != null) {
                // Links the client to the objects created above by their record names; the
                // controller link is set only when a controller was actually created.
                if (networkController != null || networkSecurityProfile != null) {
                    if (networkController != null) {
                        ipcClientConfig.setNetworkControllerName(networkController.getName());
                    }
                    if (networkSecurityProfile != null) {
                        ipcClientConfig.setNetworkSecurityProfileName(networkSecurityProfile.getName());
                    }
                }
                ipcClient = InterprocessCommunicationClient.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(options.getCommentPage().getComment())
                        .setConfig(ipcClientConfig.build());
                if (masterReplication != null) {
                    ipcClient.setReplication(masterReplication)
                            .setAnynodefeMetaData(InterprocessCommunicationClientAnynodefeMetaData.Builder.newInstance()
                                    .setGeneratedBy(GENERATOR_UUID).build());
                }
                builder.interprocessCommunicationClients().add(ipcClient.build());
            }

            // A fresh UUID that names the master options and also becomes the hot-standby object's
            // own name.
            final CsObjectRecordName masterName = CsObjectRecordName.newUuidInstance();
            master = HotStandbyMasterOptions.Builder.newInstance()
                    .setXzwoName(masterName);
            // The link is set only when an IPC client was created above.
            if (ipcClient != null) {
                master.setLinkIpcClientName(ipcClient.getName());
            }
            if (masterReplication != null) {
                master.setReplication(masterReplication);
            }

            hotStandbyName = masterName;
        }

        if (type == HotStandbyType.STANDBY_SYSTEM_ONLY || type == HotStandbyType.BOTH_SYSTEMS_WITH_REPLICATION) {
            // The slave options get their own fresh UUID name.
            final CsObjectRecordName slaveName = CsObjectRecordName.newUuidInstance();
            slave = HotStandbySlaveOptions.Builder.newInstance()
                    .setXzwoName(slaveName);
            if (slaveReplication != null) {
                // With replication, the slave side is marked disabled here and carries the
                // backend's identifier set built earlier.
                slave.setDisabledHere(true)
                        .setReplication(slaveReplication);
            }

            // The slave's name is used only when no master was built, that is for
            // STANDBY_SYSTEM_ONLY.
            if (hotStandbyName == null) {
                hotStandbyName = slaveName;
            }
        }

        // Guards that one of the two branches above set a name, which holds for each of the three
        // types handled there.
        PbAsserts.assertNotNull(hotStandbyName, "hotStandbyName");

        final HotStandbyOptions.Builder hotStandbyConfig = HotStandbyOptions.Builder.newInstance()
                .setLinkIdentifier(PbIdentifier.newRandomInstance());
        if (master != null) {
            hotStandbyConfig.setMaster(master.build());
        }
        if (slave != null) {
            hotStandbyConfig.setSlave(slave.build());
        }

        final HotStandby.Builder hotStandbyBuilder = HotStandby.Builder.newInstance(hotStandbyName)
                .setComment(options.getCommentPage().getComment())
                .setConfig(hotStandbyConfig.build());
        // The generator metadata is attached whenever either side uses replication, which in this
        // code means the both-systems type.
        if (masterReplication != null || slaveReplication != null) {
            hotStandbyBuilder.setAnynodefeMetaData(HotStandbyAnynodefeMetaData.Builder.newInstance()
                    .setGeneratedBy(GENERATOR_UUID)
                    .build());
        }

        final HotStandby hotStandby = hotStandbyBuilder.build();
        builder.hotStandbys().add(hotStandby);

        // Conditions are created from the finished hot-standby object after it is added, so they
        // refer to its final name and config.
        createConditions(builder, hotStandby, options, sorts);

        return PbOptional.of(hotStandby.getName());
    }

    /**
     * Reads the flags from the wizard's conditions page. Each selected condition gets a fresh UUID
     * name and the generator marker, and they are added in a fixed order. The sort set is passed
     * only to the main and standby system conditions.
     */
    private static void createConditions(final ConfigStatusObjectTable.Builder builder, final HotStandby hotStandby,
                                         final HotStandbyWizardOptions options, final PbSortSet sorts) {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(hotStandby, "hotStandby");
        PbArguments.checkNotNull(options, "options");

        if (options.getConditionsPage().isCreateIsMainSystemCondition()) {
            final Condition condition = HotStandbyConditionsUtils.createIsMainSystemCondition(CsObjectRecordName.newUuidInstance(),
                    hotStandby, GENERATOR_UUID, sorts);
            builder.conditions().add(condition);
        }
        if (options.getConditionsPage().isCreateIsStandbySystemCondition()) {
            final Condition condition = HotStandbyConditionsUtils.createIsStandbySystemCondition(CsObjectRecordName.newUuidInstance(),
                    hotStandby, GENERATOR_UUID, sorts);
            builder.conditions().add(condition);
        }
        if (options.getConditionsPage().isCreateIsSystemActiveCondition()) {
            final Condition condition = HotStandbyConditionsUtils.createIsSystemActiveCondition(CsObjectRecordName.newUuidInstance(),
                    hotStandby, GENERATOR_UUID);
            builder.conditions().add(condition);
        }
        if (options.getConditionsPage().isCreateIsSystemNotActiveCondition()) {
            final Condition condition = HotStandbyConditionsUtils.createIsSystemNotActiveCondition(CsObjectRecordName.newUuidInstance(),
                    hotStandby, GENERATOR_UUID);
            builder.conditions().add(condition);
        }
        if (options.getConditionsPage().isCreateIsSystemIntentToBecomeActiveCondition()) {
            final Condition condition = HotStandbyConditionsUtils.createIsSystemIntentToBecomeActiveCondition(
                    CsObjectRecordName.newUuidInstance(), hotStandby, GENERATOR_UUID);
            builder.conditions().add(condition);
        }
        if (options.getConditionsPage().isCreateIsNotSystemIntentToBecomeActiveCondition()) {
            final Condition condition = HotStandbyConditionsUtils.createIsNotSystemIntentToBecomeActiveCondition(
                    CsObjectRecordName.newUuidInstance(), hotStandby, GENERATOR_UUID);
            builder.conditions().add(condition);
        }
    }

    /**
     * Adds the conditions selected in options for an existing hot-standby object, as the wizard
     * does for a new one. Each condition gets a new UUID name; unselected conditions are skipped.
     */
    public static void createConditions(final ConfigStatusObjectTable.Builder builder, final HotStandby hotStandby,
                                        final ConditionsCreationOptions options, final PbSortSet sorts) {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(hotStandby, "hotStandby");
        PbArguments.checkNotNull(options, "options");

        // Same order and naming as the wizard variant above, but the flags come straight from the
        // given options rather than from a wizard page; the sort set is again used only by the
        // first two conditions.
        if (options.isCreateIsMainSystemCondition()) {
            builder.conditions().add(HotStandbyConditionsUtils.createIsMainSystemCondition(CsObjectRecordName.newUuidInstance(),
                    hotStandby, GENERATOR_UUID, sorts));
        }
        if (options.isCreateIsStandbySystemCondition()) {
            builder.conditions().add(HotStandbyConditionsUtils.createIsStandbySystemCondition(CsObjectRecordName.newUuidInstance(),
                    hotStandby, GENERATOR_UUID, sorts));
        }
        if (options.isCreateIsSystemActiveCondition()) {
            builder.conditions().add(HotStandbyConditionsUtils.createIsSystemActiveCondition(CsObjectRecordName.newUuidInstance(),
                    hotStandby, GENERATOR_UUID));
        }
        if (options.isCreateIsSystemNotActiveCondition()) {
            builder.conditions().add(HotStandbyConditionsUtils.createIsSystemNotActiveCondition(CsObjectRecordName.newUuidInstance(),
                    hotStandby, GENERATOR_UUID));
        }
        if (options.isCreateIsSystemIntentToBecomeActiveCondition()) {
            builder.conditions().add(HotStandbyConditionsUtils.createIsSystemIntentToBecomeActiveCondition(
                    CsObjectRecordName.newUuidInstance(), hotStandby, GENERATOR_UUID));
        }
        if (options.isCreateIsNotSystemIntentToBecomeActiveCondition()) {
            builder.conditions().add(HotStandbyConditionsUtils.createIsNotSystemIntentToBecomeActiveCondition(
                    CsObjectRecordName.newUuidInstance(), hotStandby, GENERATOR_UUID));
        }
    }

    /**
     * Utility class is not instantiable
     */
    private HotStandbyWizardUtils() {
    }

}
