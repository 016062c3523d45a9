/*
 * Describes a telephony node wizard preset as an immutable value, writes it to a PbStore and reads
 * it back, and expands it into configuration objects. A Builder collects the fields over defaults,
 * build hands them to the private constructor, and restore turns a store back into a Builder where
 * only the name is mandatory. buildObjects first turns the pages into NodeWizardOptions. It then
 * either dispatches on the preset name to a dedicated algorithm class or, for any other name,
 * builds the objects step by step per nodeType through LegacyNodeWizardUtils and WebrtcUtils,
 * adding each one to the caller's ConfigStatusObjectTable.Builder. After either path the routing
 * domains page may add the node to routing domains, and the node plus an optional SIP registrar
 * come back in a BuildObjectsResult. Private helpers derive plain SIP routes and a user agent
 * registration from the proxy, remote station and registration pages.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Overwrite;
import de.galberex.anfe.object_information.ObjectInformationDb;
import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.interprocess_communication.client.UcmaInterprocessCommunicationClientImportWizardOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRouteAnynodefeMetaData;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationAnynodefeMetaData;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.node_wizard.algorithms.AmazonChimeSipTrunkUtils;
import de.galberex.anfe.node_wizard.algorithms.AnotherAnynodeUtils;
import de.galberex.anfe.node_wizard.algorithms.AutphoneAutTrunkUtils;
import de.galberex.anfe.node_wizard.algorithms.BandwidthComUtils;
import de.galberex.anfe.node_wizard.algorithms.CiscoWebexCallingUtils;
import de.galberex.anfe.node_wizard.algorithms.ClarityCommunicationCenterUtils;
import de.galberex.anfe.node_wizard.algorithms.DeutscheTelekomCompanyFlexSipTrunkUtils;
import de.galberex.anfe.node_wizard.algorithms.DeutscheTelekomDeutschlandlanCloudPbxSecureUtils;
import de.galberex.anfe.node_wizard.algorithms.DeutscheTelekomDeutschlandlanSipTrunkUtils;
import de.galberex.anfe.node_wizard.algorithms.GnTelSipTrunkUtils;
import de.galberex.anfe.node_wizard.algorithms.GoogleVoiceUtils;
import de.galberex.anfe.node_wizard.algorithms.HostProfisSipTrunkUtils;
import de.galberex.anfe.node_wizard.algorithms.LegacyNodeWizardUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftAzureCommunicationServicesUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftOperatorConnectUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsDirectRoutingCarrierUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsDirectRoutingUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsLocalMediaOptimizationProxySbcUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsLocalMediaOptimizationSideSbcUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsLocalMediaOptimizationUtils;
import de.galberex.anfe.node_wizard.algorithms.NetSolSipTrunkUtils;
import de.galberex.anfe.node_wizard.algorithms.NodeWizardUtils;
import de.galberex.anfe.node_wizard.algorithms.ReventixSipBaseSecureUtils;
import de.galberex.anfe.node_wizard.algorithms.WebrtcUtils;
import de.galberex.anfe.node_wizard.algorithms.ZoomContactCenterUtils;
import de.galberex.anfe.node_wizard.algorithms.ZoomPhonePremisePeeringPbxUtils;
import de.galberex.anfe.node_wizard.algorithms.ZoomPhoneProviderExchangeUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.ins.stack.InsStackDefaults;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.mns.transport.MnsTransportFlag;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipbn.SipbnScheme;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipdi.SipdiRouteSet;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnRoute;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.anfe.node_wizard.pages.ServerAuthenticationPageOptions;
import de.galberex.anfe.node_wizard.pages.UcmaServiceConnectionPageOptions;

/**
 * Immutable description of a telephony node wizard preset. It can be persisted to a Store and can
 * be expanded into configuration objects via buildObjects. Apart from the lazily cached hash,
 * every field is final and is copied from a Builder.
 */
public final class TelephonyStackPreset {
    /**
     * Written into every stored instance. restore reads neither this nor COMPATIBILITY back, so
     * changing them has no effect on reading older stores.
     */
    private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(1);

    /**
     * Written next to VERSION by store and returned unchanged by getCompatibility. Both constants
     * are 1, and there is only one restore path, so no stored compatibility value selects a
     * different reader.
     */
    private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(1);

    /**
     * Selects the generic build path in buildObjects: SIP, UCMA or WEBRTC, with any other value
     * throwing UnimplementedEnumError. Named presets never read it, because their algorithm class
     * decides what node to build. The Builder defaults it to SIP, and only the UCMA and WebRTC
     * factories change it.
     */
    private final NodeType nodeType;

    /**
     * Stored, restored, hashed and compared, but buildObjects does not read it. The SIP provider
     * factory sets SIP_PROVIDER, while the Builder default and the SIP system factory use
     * SIP_SYSTEM.
     */
    private final VoipEnvironmentType environmentType;

    /**
     * Key of the dispatch in buildObjects, where equality with each algorithm's NAME, or with a
     * fixed name string, decides which builder runs. It also labels the wizard metadata of generic
     * objects. It is the only field the Builder has no default for, and the only store entry whose
     * absence makes restore fail.
     */
    private final TelephonyStackPresetName name;

    /**
     * Never null, because the Builder starts it as the empty string and its setter rejects null.
     * The factories fill it with the product name. It takes part in equals and hashCode.
     */
    private final String comment;

    /**
     * Optional text that store writes only when present. It is ignored by equals and hashCode, so
     * two presets that differ only here compare equal and share a hash.
     */
    private final PbOptional<String> objectCommentProposal;

    /**
     * The entry of the object information database that describes the objects this preset builds.
     * Like objectCommentProposal it is left out of equals and hashCode.
     */
    private final PbOptional<PbIdentifier> objectInformationId;

    /**
     * Wizard page settings. They are the sole input of toNodeWizardOptions, and the generic path
     * also reads them directly for trust, authentication, registrar, proxy, remote station, domain
     * and routing domain decisions.
     */
    private final PagesOptions pages;

    /**
     * Per-object option sets used as the starting configuration of each generic build step, for
     * example network controller, SIP, media negotiation and UCMA options. Named presets do not
     * receive them, so changing them only affects presets built generically.
     */
    private final InitializationOptions initialization;

    /**
     * Chooses where route sets and domain IRIs come from, with the sources NONE, OPTIONS, PROXY,
     * REMOTE_STATION and, for domain IRIs, SIP_REGISTRATION_REGISTRAR. It is read by the SIP
     * branch of buildObjects and by the route and registration helpers.
     */
    private final MappingOptions mapping;

    /**
     * Passed to every named algorithm and to buildNode in the generic SIP branch. The UCMA and
     * WEBRTC branches call a buildNode overload without it, so for those node types it has no
     * effect on the built objects.
     */
    private final boolean voicemailSpecific;

    /**
     * Lazily computed hashCode cache. Zero means not yet computed. If the real hash is 0, it is
     * recomputed on every call, which is harmless.
     */
    private int hash;

    /**
     * Shorthand for Builder.restore(store).build(). A store without a valid name throws
     * PbRestorationException. Every other missing entry falls back to the Builder defaults.
     */
    public static TelephonyStackPreset restore(PbStore store)
            throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Copies the Builder's current values. Later setter calls on the Builder reassign its own
     * fields and do not reach this instance, but the option objects are the same references in
     * both.
     */
    private TelephonyStackPreset(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.nodeType = builder.nodeType;
        this.environmentType = builder.environmentType;
        this.name = builder.name;
        this.comment = builder.comment;
        this.objectCommentProposal = builder.objectCommentProposal;
        this.objectInformationId = builder.objectInformationId;
        this.pages = builder.pages;
        this.initialization = builder.initialization;
        this.mapping = builder.mapping;
        this.voicemailSpecific = builder.voicemailSpecific;
    }

    /**
     * Returns the class constant, not anything read from a store, so a restored preset always
     * reports 1 here whatever version its store carried.
     */
    public PbIntUnsigned getVersion() {
        return VERSION;
    }

    public PbIntUnsigned getCompatibility() {
        return COMPATIBILITY;
    }

    public NodeType getNodeType() {
        return this.nodeType;
    }

    public VoipEnvironmentType getEnvironmentType() {
        return this.environmentType;
    }

    public TelephonyStackPresetName getName() {
        return this.name;
    }

    public String getComment() {
        return this.comment;
    }

    public PbOptional<String> getObjectCommentProposal() {
        return this.objectCommentProposal;
    }

    public PbOptional<PbIdentifier> getObjectInformationId() {
        return this.objectInformationId;
    }

    public PagesOptions getPages() {
        return this.pages;
    }

    public InitializationOptions getInitialization() {
        return this.initialization;
    }

    public MappingOptions getMapping() {
        return this.mapping;
    }

    public boolean isVoicemailSpecific() {
        return this.voicemailSpecific;
    }

    /**
     * Serializes the preset. objectCommentProposal is written only when present, and
     * voicemailSpecific only when true. restore maps a missing entry back to empty or false, so a
     * round trip keeps the value.
     */
    public PbStore store(PbStoreOptions storeOptions) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Version and compatibility are written as plain ints taken from the unsigned constants.
        // Both are 1, so each stored preset carries 1 under both keys.
        storeBuilder.setValueInt(Values.VERSION.getAddress(), VERSION.intValue());
        storeBuilder.setValueInt(Values.COMPATIBILITY.getAddress(), COMPATIBILITY.intValue());
        // The two enums and the name go in through setValue. restore parses them back with the
        // matching fromString methods, so the stored form has to stay parseable by those for a
        // round trip to keep the value.
        storeBuilder.setValue(Values.NODE_TYPE.getAddress(), this.nodeType);
        storeBuilder.setValue(Values.ENVIRONMENT_TYPE.getAddress(), this.environmentType);
        storeBuilder.setValue(Values.NAME.getAddress(), this.name);
        storeBuilder.setValue(Values.COMMENT.getAddress(), this.comment);

        if (this.objectCommentProposal.isPresent()) {
            storeBuilder.setValue(Values.OBJECT_COMMENT_PROPOSAL.getAddress(), this.objectCommentProposal.get());
        }
        // With no identifier no entry is written. restore then keeps the Builder's empty default,
        // so the round trip preserves absence as well.
        if (this.objectInformationId.isPresent()) {
            storeBuilder.setValue(Values.OBJECT_INFORMATION_ID.getAddress(), this.objectInformationId.get());
        }

        // Each option group goes into its own nested store under the Stores addresses. restore
        // checks each nested store separately and falls back to the default instance for any that
        // is missing.
        storeBuilder.setStore(Stores.PAGES.getAddress(),
                this.pages.store(storeOptions));
        storeBuilder.setStore(Stores.INITIALIZATION.getAddress(),
                this.initialization.store(storeOptions));
        // MappingOptions.store takes no StoreOptions, unlike pages and initialization.
        storeBuilder.setStore(Stores.MAPPING.getAddress(),
                this.mapping.store());

        if (this.voicemailSpecific) {
            storeBuilder.setValueBool(Values.VOICEMAIL_SPECIFIC.getAddress(), this.voicemailSpecific);
        }
        return storeBuilder.build();
    }

    /**
     * Adds every object for this preset to builder and returns the resulting telephony node and
     * any SIP registrar. Named presets go to their dedicated Utils class. Any other name is built
     * generically from nodeType and the wizard pages. builder is mutated in place, even when the
     * method later throws UnimplementedEnumError.
     */
    public BuildObjectsResult buildObjects(InNwInterfaceTable interfaceTable,
                                           ConfigStatusObjectTable.Builder builder) {
        // Delegates with the empty object information database, so the newer algorithms that take
        // a database see no entries from this overload.
        return buildObjects(interfaceTable, builder, ObjectInformationDb.getEmptyInstance());
    }

    /**
     * As {@link #buildObjects(InNwInterfaceTable, ConfigStatusObjectTable.Builder)}; the object
     * information database is handed to the node wizard algorithms that take one.
     */
    public BuildObjectsResult buildObjects(InNwInterfaceTable interfaceTable,
                                           ConfigStatusObjectTable.Builder builder,
                                           ObjectInformationDb objectInformationDb) {
        // interfaceTable is not checked here. It is handed on unchanged to the algorithms and, in
        // the generic SIP branch, to the peer whitelist step.
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(objectInformationDb, "objectInformationDb");
        // Computed once before the dispatch and shared by every branch and by the routing domains
        // step. It holds only what the pages put into it.
        final NodeWizardOptions options = toNodeWizardOptions();
        final TelephonyStack node;
        final PbOptional<SipRegistrar> sipRegistrar;

        // The name is compared against each Utils NAME in order, and the first match wins. Every
        // chosen branch must assign both node and sipRegistrar, because the final locals are read
        // after the if chain.
        if (AmazonChimeSipTrunkUtils.NAME.equals(this.name)) {
            // Most named algorithms return just the node. For those the registrar is set to empty,
            // because the final local must be assigned on every path.
            node = AmazonChimeSipTrunkUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (AnotherAnynodeUtils.NAME.equals(this.name)) {
            // A few algorithms return their own result type carrying both node and registrar. The
            // two values are unpacked into the locals so that the common tail can treat every
            // branch alike.
            AnotherAnynodeUtils.BuildObjectsResult result =
                    AnotherAnynodeUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            node = result.getNode();
            sipRegistrar = result.getSipRegistrar();
        } else if (AutphoneAutTrunkUtils.NAME.equals(this.name)) {
            node = AutphoneAutTrunkUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (BandwidthComUtils.NAME.equals(this.name)) {
            node = BandwidthComUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (ClarityCommunicationCenterUtils.NAME.equals(this.name)) {
            ClarityCommunicationCenterUtils.BuildObjectsResult result =
                    ClarityCommunicationCenterUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            node = result.getNode();
            sipRegistrar = result.getSipRegistrar();
        } else if (DeutscheTelekomCompanyFlexSipTrunkUtils.NAME.equals(this.name)) {
            node = DeutscheTelekomCompanyFlexSipTrunkUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (DeutscheTelekomDeutschlandlanCloudPbxSecureUtils.NAME.equals(this.name)) {
            node = DeutscheTelekomDeutschlandlanCloudPbxSecureUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (DeutscheTelekomDeutschlandlanSipTrunkUtils.NAME.equals(this.name)) {
            node = DeutscheTelekomDeutschlandlanSipTrunkUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (CiscoWebexCallingUtils.NAME.equals(this.name)) {
            node = CiscoWebexCallingUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (GnTelSipTrunkUtils.NAME.equals(this.name)) {
            node = GnTelSipTrunkUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (GoogleVoiceUtils.NAME.equals(this.name)) {
            // Google Voice is the only named preset that also receives the raw pages.
            node = GoogleVoiceUtils.buildObjects(options, this.pages, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (HostProfisSipTrunkUtils.NAME.equals(this.name)) {
            node = HostProfisSipTrunkUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (MicrosoftAzureCommunicationServicesUtils.NAME.equals(this.name)) {
            node = MicrosoftAzureCommunicationServicesUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (MicrosoftTeamsDirectRoutingUtils.NAME.equals(this.name)) {
            node = MicrosoftTeamsDirectRoutingUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (MicrosoftOperatorConnectUtils.NAME.equals(this.name)) {
            node = MicrosoftOperatorConnectUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (MicrosoftTeamsDirectRoutingCarrierUtils.NAME.equals(this.name)) {
            node = MicrosoftTeamsDirectRoutingCarrierUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (MicrosoftTeamsLocalMediaOptimizationProxySbcUtils.NAME.equals(this.name)) {
            MicrosoftTeamsLocalMediaOptimizationProxySbcUtils.BuildObjectsResult result =
                    MicrosoftTeamsLocalMediaOptimizationProxySbcUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            node = result.getNode();
            sipRegistrar = result.getSipRegistrar();
        } else if (MicrosoftTeamsLocalMediaOptimizationSideSbcUtils.NAME.equals(this.name)) {
            MicrosoftTeamsLocalMediaOptimizationSideSbcUtils.BuildObjectsResult result =
                    MicrosoftTeamsLocalMediaOptimizationSideSbcUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            node = result.getNode();
            sipRegistrar = result.getSipRegistrar();
        } else if (MicrosoftTeamsLocalMediaOptimizationUtils.NAME.equals(this.name)) {
            node = MicrosoftTeamsLocalMediaOptimizationUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (NetSolSipTrunkUtils.NAME.equals(this.name)) {
            node = NetSolSipTrunkUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (ReventixSipBaseSecureUtils.NAME.equals(this.name)) {
            node = ReventixSipBaseSecureUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (ZoomPhonePremisePeeringPbxUtils.NAME.equals(this.name)) {
            node = ZoomPhonePremisePeeringPbxUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (ZoomPhoneProviderExchangeUtils.NAME.equals(this.name)) {
            node = ZoomPhoneProviderExchangeUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (ZoomContactCenterUtils.NAME.equals(this.name)) {
            node = ZoomContactCenterUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder);
            sipRegistrar = PbOptional.empty();
        } else if (de.galberex.anfe.node_wizard.algorithms.Anywhere365Utils.NAME.equals(this.name)) {
            // The newer algorithms additionally take the object information database and the
            // preset's id wrapped as an Overwrite. A preset without an id therefore passes nothing
            // and leaves the choice to the algorithm.
            node = de.galberex.anfe.node_wizard.algorithms.Anywhere365Utils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder,
                    objectInformationDb, newerAlgorithmObjectInformationId());
            sipRegistrar = PbOptional.empty();
        } else if (de.galberex.anfe.node_wizard.algorithms.EasyFoneSipTrunkUtils.NAME.equals(this.name)) {
            node = de.galberex.anfe.node_wizard.algorithms.EasyFoneSipTrunkUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder,
                    objectInformationDb, newerAlgorithmObjectInformationId());
            sipRegistrar = PbOptional.empty();
        } else if (de.galberex.anfe.node_wizard.algorithms.Five9Utils.NAME.equals(this.name)) {
            node = de.galberex.anfe.node_wizard.algorithms.Five9Utils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder,
                    objectInformationDb, newerAlgorithmObjectInformationId());
            sipRegistrar = PbOptional.empty();
        } else if (de.galberex.anfe.node_wizard.algorithms.GenesysCloudUtils.NAME.equals(this.name)) {
            node = de.galberex.anfe.node_wizard.algorithms.GenesysCloudUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder,
                    objectInformationDb, newerAlgorithmObjectInformationId());
            sipRegistrar = PbOptional.empty();
        } else if (de.galberex.anfe.node_wizard.algorithms.TelstraEpUtils.NAME.equals(this.name)) {
            node = de.galberex.anfe.node_wizard.algorithms.TelstraEpUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder,
                    objectInformationDb, newerAlgorithmObjectInformationId());
            sipRegistrar = PbOptional.empty();
        } else if (de.galberex.anfe.node_wizard.algorithms.WhatsappCallingUtils.NAME.equals(this.name)) {
            node = de.galberex.anfe.node_wizard.algorithms.WhatsappCallingUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder,
                    objectInformationDb, newerAlgorithmObjectInformationId());
            sipRegistrar = PbOptional.empty();
        } else if (TelephonyStackPresetName.newInstance("55190f14-fffb-4ab5-8860-3543e447318d").equals(this.name)) {
            node = de.galberex.anfe.node_wizard.algorithms.VodafoneIpAnlagenAnschlussRelease6MitRegistrierungUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder,
                    objectInformationDb, this.objectInformationId.orElse(PbIdentifier.newRandomInstance()), false);
            sipRegistrar = PbOptional.empty();
        } else if (TelephonyStackPresetName.newInstance("945783a3-e39d-4ea4-836f-f07b7ad23972").equals(this.name)) {
            // Same algorithm as the branch above, with the final flag set to true.
            node = de.galberex.anfe.node_wizard.algorithms.VodafoneIpAnlagenAnschlussRelease6MitRegistrierungUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder,
                    objectInformationDb, this.objectInformationId.orElse(PbIdentifier.newRandomInstance()), true);
            sipRegistrar = PbOptional.empty();
        } else if (TelephonyStackPresetName.newInstance("9e14b6d7-79ba-4139-a297-9ec87ea9cc3b").equals(this.name)) {
            // Second algorithm class of this group, with the final flag false. As above, a missing
            // id becomes a new random identifier.
            node = de.galberex.anfe.node_wizard.algorithms.VodafoneIpAnlagenAnschlussRelease6StaticUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder,
                    objectInformationDb, this.objectInformationId.orElse(PbIdentifier.newRandomInstance()), false);
            sipRegistrar = PbOptional.empty();
        } else if (TelephonyStackPresetName.newInstance("0c518fbb-0ff4-4385-8a57-3bc7f4304351").equals(this.name)) {
            // Same algorithm as the branch above, with the final flag set to true.
            node = de.galberex.anfe.node_wizard.algorithms.VodafoneIpAnlagenAnschlussRelease6StaticUtils.buildObjects(options, interfaceTable, this.voicemailSpecific, builder,
                    objectInformationDb, this.objectInformationId.orElse(PbIdentifier.newRandomInstance()), true);
            sipRegistrar = PbOptional.empty();
        } else {
            // Generic presets are assembled step by step from the wizard pages
            final SubjectAlternativeNamesPageOptions subjectAlternativeNamesPage = this.pages.getSubjectAlternativeNames();
            final TrustedCertificatesPageOptions trustedCertificatesPage = this.pages.getTrustedCertificates();
            final SipPhonesRegistrarPageOptions sipPhonesRegistrarPage = this.pages.getSipPhonesRegistrar();
            final ClientAuthenticationPageOptions clientAuthenticationPage = this.pages.getClientAuthentication();
            final ServerAuthenticationPageOptions serverAuthenticationPage = this.pages.getServerAuthentication();
            final SipRegistrationPageOptions sipRegistrationPage = this.pages.getSipRegistration();
            final ProxyPageOptions proxyPage = this.pages.getProxy();
            final LocalSipDomainPageOptions localSipDomainPage = this.pages.getLocalSipDomain();
            final RemoteSipDomainPageOptions remoteSipDomainPage = this.pages.getRemoteSipDomain();
            // The metadata is built with a count of 0 for every object of the generic path.
            final NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(this.name, PbIntUnsigned.valueOf(0));
            // This is a snapshot of builder taken before any generic object is added. The peer
            // whitelist step below therefore sees only objects that existed beforehand.
            final ConfigStatusObjectTable objectTable = builder.build();

            // An unknown node type throws from the default case. At that point the generic path
            // has taken its snapshot but has not added anything to builder yet.
            switch (this.nodeType) {
                case SIP: {
                    // The controller is optional. The same optional is passed unchanged to the
                    // static mapping, peer whitelist, transport and media negotiation steps below.
                    PbOptional<NetworkController> networkController =
                            LegacyNodeWizardUtils.buildNetworkController(options, builder, this.initialization.getNetworkControllerOptions(), nodeWizardMetaData);
                    // The private trust options are overridden with the SANs from the wizard.
                    // Trusted certificates are applied only when their page is activated.
                    // SET_UP_BELOW selects these private options over the preset defaults.
                    NetworkSecurityProfileOptions.Builder networkSecurityProfileConfig = this.initialization.getNetworkSecurityProfileOptions().newBuilder();
                    // Only the private trust options are changed. All other security profile
                    // options come from initialization as they are.
                    DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptions = networkSecurityProfileConfig.getPrivateDigitalIdentityAndTrustOptions().newBuilder();
                    privateDigitalIdentityAndTrustOptions.setTrustedSans(subjectAlternativeNamesPage.getSubjectAltNames());
                    if (trustedCertificatesPage.isActivated()) {
                        privateDigitalIdentityAndTrustOptions.setTrustedCertificates(trustedCertificatesPage.getTrustedCertificates());
                    }
                    networkSecurityProfileConfig
                            .setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)
                            .setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions.build());
                    // The adjusted options are turned into the profile and added here. The
                    // transport step below needs the returned profile object.
                    NetworkSecurityProfile networkSecurityProfile = LegacyNodeWizardUtils.buildNetworkSecurityProfile(options, builder, networkSecurityProfileConfig.build(), nodeWizardMetaData);
                    // Each step takes the objects produced by earlier steps, for example
                    // controller, then static mapping, then mapping, then transport. The calls
                    // cannot be reordered.
                    PbOptional<NetworkStaticMapping> networkStaticMapping = LegacyNodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);
                    PbOptional<NetworkMapping> networkMapping = LegacyNodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping, NetworkMappingOptions.getDefaultInstance(), nodeWizardMetaData);
                    // The whitelist step is the only one that takes interfaceTable and the earlier
                    // objectTable snapshot. It does not take the mapping or the security profile.
                    PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = LegacyNodeWizardUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, this.initialization.getNetworkPeerWhitelistOptions(), nodeWizardMetaData);
                    // The SIP transport joins controller, security profile, mapping and whitelist.
                    // In this branch only the user agent and the registrar consume it.
                    SipStack sipTransport = LegacyNodeWizardUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, this.initialization.getSipOptions(), nodeWizardMetaData);
                    // Media negotiation uses the same controller and mapping as the transport, but
                    // not the security profile.
                    MediaNegotiationViaSdpStack mediaNegotiation = LegacyNodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping, this.initialization.getMediaNegotiationViaSdpOptions(), nodeWizardMetaData);
                    PbOptional<? extends Directory<?, ?>> directory;
                    // With the SIP phones registrar page applied, the directory and server
                    // authentication use the SIP phones variants. Otherwise they follow the server
                    // authentication page's interconnection set.
                    if (sipPhonesRegistrarPage.isApply()) {
                        directory = LegacyNodeWizardUtils.buildDirectoryForSipPhones(options, builder, StaticUserDirectoryOptions.getDefaultInstance(), nodeWizardMetaData);
                    } else {
                        // Without the registrar page the directory depends on the interconnection
                        // types the server authentication page applies to. The result is optional
                        // and is handed as such to the server authentication step.
                        directory = LegacyNodeWizardUtils.buildStaticUserDirectory(options, builder, serverAuthenticationPage.getApplyForSipInterconnections(), StaticUserDirectoryOptions.getDefaultInstance(), nodeWizardMetaData);
                    }
                    // Client authentication is built whatever the registrar page says. The profile
                    // is then given to the user agent and to the standard transport connection.
                    PbOptional<SipAuthenticationStack> clientAuthenticationProfile = LegacyNodeWizardUtils.buildClientAuthenticationProfile(options, builder, clientAuthenticationPage.getApplyForSipInterconnections(), this.initialization.getClientSipAuthenticationOptions(), nodeWizardMetaData);
                    PbOptional<SipAuthenticationStack> serverAuthenticationProfile;
                    if (sipPhonesRegistrarPage.isApply()) {
                        // The server profile has to follow the directory, which it takes as input.
                        // Both variants receive the same initialization options.
                        serverAuthenticationProfile = LegacyNodeWizardUtils.buildServerAuthenticationProfileForSipPhones(options, builder, directory, this.initialization.getServerSipAuthenticationOptions(), nodeWizardMetaData);
                    } else {
                        serverAuthenticationProfile = LegacyNodeWizardUtils.buildServerAuthenticationProfile(options, builder, directory, serverAuthenticationPage.getApplyForSipInterconnections(), this.initialization.getServerSipAuthenticationOptions(), nodeWizardMetaData);
                    }
                    // The user agent receives both authentication profiles and, in addition, the
                    // raw interconnection sets and the registrar page flag.
                    SipUserAgentStack sipUserAgent = LegacyNodeWizardUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile, serverAuthenticationProfile, clientAuthenticationPage.getApplyForSipInterconnections(), serverAuthenticationPage.getApplyForSipInterconnections(), sipPhonesRegistrarPage.isApply(), this.initialization.getSipUserAgentOptions(), nodeWizardMetaData);
                    // In the generic path this is the only step that can yield a present
                    // registrar. UCMA and WEBRTC set it to empty.
                    sipRegistrar = LegacyNodeWizardUtils.buildSipRegistrar(options, builder, sipTransport, serverAuthenticationProfile, serverAuthenticationPage.getApplyForSipInterconnections(), sipPhonesRegistrarPage.isApply(), this.initialization.getSipRegistrarOptions(), nodeWizardMetaData);
                    final CsObjectRecordName sipNodeName;
                    final PbOptional<StandardTransportConnection> standardTransportConnection;
                    // Generic SIP nodes never get a load balancing transport connection.
                    final PbOptional<SipLoadBalancingStack> loadBalancingTransportConnection = PbOptional.empty();
                    // The name is created before the connection so that the standard transport
                    // connection and the SIP node can both refer to the same record name.
                    sipNodeName = CsObjectRecordName.newUuidInstance();
                    // Both sources come from the mapping options, not from the pages. They decide
                    // below which interconnection sets reach the standard transport connection,
                    // and both are passed to it as well.
                    SipUserAgentMappingOptions.Rfc3261InitialRouteSetSource rfc3261InitialRouteSetSource = this.mapping.getSipUserAgent().getRfc3261InitialRouteSetSource();
                    SipUserAgentRegistrationMappingOptions.DomainIriSource domainIriSource = this.mapping.getSipUserAgentRegistration().getDomainIriSource();
                    // These sets stay empty for NONE and OPTIONS. PROXY fills only the proxy set.
                    // REMOTE_STATION fills both sets from the remote station page.
                    ImmutableSet<SipInterconnectionType> applyProxyForSipInterconnections = ImmutableSet.of();
                    ImmutableSet<SipInterconnectionType> applyRegistrationForSipInterconnections = ImmutableSet.of();
                    ImmutableSet<SipInterconnectionType> applyClientAuthenticationForSipInterconnections = clientAuthenticationPage.getApplyForSipInterconnections();
                    // Any value not listed falls into default and leaves both sets empty, the same
                    // as NONE and OPTIONS. The client authentication set is filled whatever the
                    // source.
                    switch (rfc3261InitialRouteSetSource) {
                        case NONE:
                            break;
                        case OPTIONS:
                            break;
                        case PROXY:
                            // proxyPage, read before, is the same page object that
                            // this.pages.getProxy() returns here.
                            applyProxyForSipInterconnections = this.pages.getProxy().getApplyForSipInterconnections();
                            break;
                        case REMOTE_STATION:
                            applyProxyForSipInterconnections = this.pages.getRemoteStation().getApplyForSipInterconnections();
                            applyRegistrationForSipInterconnections = this.pages.getRemoteStation().getApplyForSipInterconnections();
                            break;
                        default:
                            break;
                    }
                    // The connection is keyed to sipNodeName. It gets the three interconnection
                    // sets, both route sources, and the flow, OPTIONS and omit-initial-route-set
                    // switches from the registration and proxy pages.
                    standardTransportConnection = LegacyNodeWizardUtils.buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile, applyProxyForSipInterconnections, applyRegistrationForSipInterconnections, applyClientAuthenticationForSipInterconnections, rfc3261InitialRouteSetSource, domainIriSource, sipRegistrationPage.isFlow(), proxyPage.isOptionsActivated(), proxyPage.isOmitInitialRouteSet(), this.initialization.getStandardTransportConnectionOptions(), nodeWizardMetaData);
                    // Besides the user agent, the standard transport connection and the registrar,
                    // two more optional slots are passed empty, along with the empty load
                    // balancing connection. The local and remote SIP domain pages supply their
                    // interconnection sets.
                    TelephonyViaSipStack sipNode = LegacyNodeWizardUtils.buildSipNode(options, builder, sipNodeName, sipUserAgent, PbOptional.empty(), standardTransportConnection, loadBalancingTransportConnection, PbOptional.empty(), sipRegistrar, localSipDomainPage.getApplyForSipInterconnections(), remoteSipDomainPage.getApplyForSipInterconnections(), this.initialization.getTelephonyViaSipOptions(), nodeWizardMetaData);
                    // buildNode wraps the SIP node into the TelephonyStack that is returned to the
                    // caller. Only this branch uses the overload that takes voicemailSpecific.
                    node = LegacyNodeWizardUtils.buildNode(options, builder, sipNode, this.voicemailSpecific, this.initialization.getTelephonyOptions(), nodeWizardMetaData);
                    break;
                }
                case UCMA: {
                    // The service connection page decides whether probe results and access data
                    // feed the IPC objects built below.
                    final UcmaServiceConnectionPageOptions ucmaServiceConnectionPage = this.pages.getUcmaServiceConnection();
                    NetworkController ipcNetworkController;
                    NetworkSecurityProfile ipcNetworkSecurityProfile;
                    InterprocessCommunicationClient ipcClient;
                    PbOptional<NetworkController> mediaNetworkController;

                    // All four start empty, so every build step below receives a value even when
                    // the page supplies no probe data.
                    PbOptional<IpcAccessData> accessData = PbOptional.empty();
                    PbOptional<InterprocessCommunicationClientOptions> ipcClientProbeResult = PbOptional.empty();
                    PbOptional<NetworkControllerOptions> networkControllerProbeResult = PbOptional.empty();
                    PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileProbeResult = PbOptional.empty();

                    // Only ACCESS_DATA with wizard options present supplies probe results and
                    // access data. NONE, or a missing options value, leaves all of them empty for
                    // the build steps below. An unknown selection throws UnimplementedEnumError.
                    switch (ucmaServiceConnectionPage.getSelection()) {
                        case ACCESS_DATA:
                            PbOptional<UcmaInterprocessCommunicationClientImportWizardOptions> wizardOptions = ucmaServiceConnectionPage.getOptions();
                            if (wizardOptions.isPresent()) {
                                ipcClientProbeResult = wizardOptions.get().getClientOptions();
                                networkControllerProbeResult = wizardOptions.get().getNetworkControllerOptions();
                                networkSecurityProfileProbeResult = wizardOptions.get().getNetworkSecurityProfileOptions();
                                // The access data comes from the local or the other set, depending
                                // on the import wizard's own selection. Any other selection throws
                                // after the probe results were taken but before anything is added
                                // to builder.
                                switch (wizardOptions.get().getSelection()) {
                                    case LOCALHOST:
                                        accessData = wizardOptions.get().getLocalAccessData();
                                        break;
                                    case OTHER:
                                        accessData = wizardOptions.get().getOtherAccessData();
                                        break;
                                    default:
                                        throw new UnimplementedEnumError(wizardOptions.get().getSelection());
                                }
                            }
                            break;
                        case NONE:
                            break;
                        default:
                            throw new UnimplementedEnumError(ucmaServiceConnectionPage.getSelection());
                    }

                    // IPC controller and security profile come first, because the client needs
                    // both. Each receives its probe result and the access data, which may be
                    // empty.
                    ipcNetworkController = LegacyNodeWizardUtils.buildUcmaIpcNetworkController(options, builder, networkControllerProbeResult, accessData, this.initialization.getUcmaIpcNetworkControllerOptions(), nodeWizardMetaData);
                    ipcNetworkSecurityProfile = LegacyNodeWizardUtils.buildUcmaIpcNetworkSecurityProfile(options, builder, networkSecurityProfileProbeResult, accessData, this.initialization.getUcmaIpcNetworkSecurityProfileOptions(), nodeWizardMetaData);
                    ipcClient = LegacyNodeWizardUtils.buildUcmaIpcClient(options, builder, ipcClientProbeResult, accessData, ipcNetworkController, ipcNetworkSecurityProfile, this.initialization.getUcmaInterprocessCommunicationClientOptions(), nodeWizardMetaData);
                    // The media controller is separate from the IPC controller and takes no probe
                    // data. Only UCMA-specific initialization options are used.
                    mediaNetworkController = LegacyNodeWizardUtils.buildUcmaMediaNetworkController(options, builder, this.initialization.getUcmaMediaNetworkControllerOptions(), nodeWizardMetaData);
                    // Media negotiation uses the UCMA media options and the media controller, not
                    // the SIP ones.
                    MediaNegotiationViaSdpStack mediaNegotiation = LegacyNodeWizardUtils.buildUcmaMediaNegotiation(options, builder, mediaNetworkController, this.initialization.getUcmaMediaNegotiationViaSdpOptions(), nodeWizardMetaData);
                    // The UCMA node ties the IPC client to media negotiation.
                    TelephonyViaUcmaStack sfbUcmaNode = LegacyNodeWizardUtils.buildSfbUcmaNode(options, builder, ipcClient, mediaNegotiation, this.initialization.getUcmaTelephonyViaUcmaOptions(), nodeWizardMetaData);
                    // This buildNode overload takes no voicemailSpecific, so the flag does not
                    // reach UCMA nodes built generically.
                    node = LegacyNodeWizardUtils.buildNode(options, builder, sfbUcmaNode, this.initialization.getTelephonyOptions(), nodeWizardMetaData);
                    sipRegistrar = PbOptional.empty();
                    break;
                }
                case WEBRTC: {
                    // The controller step is shared with the SIP branch and uses the same
                    // initialization options.
                    PbOptional<NetworkController> networkController =
                            LegacyNodeWizardUtils.buildNetworkController(options, builder, this.initialization.getNetworkControllerOptions(), nodeWizardMetaData);
                    // First build the signalling security profile, then derive a copy configured
                    // with DTLS-SRTP defaults and default certificate flags for media.
                    NetworkSecurityProfile networkSecurityProfile = LegacyNodeWizardUtils.buildNetworkSecurityProfile(options, builder, this.initialization.getNetworkSecurityProfileOptions(), nodeWizardMetaData);
                    // The media options start as a copy of the built signalling profile's config.
                    // As a result the two profiles differ only in defaults and certificate flags,
                    // and in whatever the build call assigns.
                    NetworkSecurityProfileOptions.Builder dtlsNetworkSecurityProfileOptionsBuilder = networkSecurityProfile.getConfig().newBuilder();
                    dtlsNetworkSecurityProfileOptionsBuilder.setDefaults(InsStackDefaults.DTLS_SRTP);
                    // PbDefaultable.getDefault() clears any explicit certificate flags, so the
                    // flags that follow from the new defaults apply.
                    dtlsNetworkSecurityProfileOptionsBuilder.setCertificateFlags(PbDefaultable.getDefault());
                    // The media profile gets the name page comment plus " (Media)". It is then put
                    // back with replace, because it was already added by the build call before the
                    // comment changed.
                    NetworkSecurityProfile dtlsNetworkSecurityProfile = LegacyNodeWizardUtils.buildNetworkSecurityProfile(options, builder, dtlsNetworkSecurityProfileOptionsBuilder.build(), nodeWizardMetaData).newBuilder().setComment(options.getNamePage().getComment() + " (Media)").build();
                    builder.networkSecurityProfiles().replace(dtlsNetworkSecurityProfile);
                    // Static mapping and then mapping are built from the controller in the same
                    // order as in the SIP branch.
                    PbOptional<NetworkStaticMapping> networkStaticMapping = LegacyNodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, NetworkStaticMappingOptions.getDefaultInstance(), nodeWizardMetaData);
                    PbOptional<NetworkMapping> networkMapping = LegacyNodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping, NetworkMappingOptions.getDefaultInstance(), nodeWizardMetaData);
                    // In the media negotiation options only the DTLS profile name is changed.
                    // Everything else stays as in initialization.
                    MediaNegotiationViaSdpOptions.Builder mediaNegotiationOptionsBuilder = this.initialization.getMediaNegotiationViaSdpOptions().newBuilder();
                    MediaNegotiationNetworkOptions.Builder mediaNegotiationNetworkOptionsBuilder = mediaNegotiationOptionsBuilder.getNetworkOptions().newBuilder();
                    // Media negotiation must refer to the DTLS profile by name, so the profile has
                    // to exist before this step.
                    mediaNegotiationNetworkOptionsBuilder.setDtlsNetworkSecurityProfileName(dtlsNetworkSecurityProfile.getName());
                    mediaNegotiationOptionsBuilder.setNetworkOptions(mediaNegotiationNetworkOptionsBuilder.build());
                    MediaNegotiationViaSdpStack mediaNegotiationStack = LegacyNodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping, mediaNegotiationOptionsBuilder.build(), nodeWizardMetaData);
                    final CsObjectRecordName directoryName;
                    // CREATE_NEW adds a fresh static user directory with a new UUID name. Any
                    // other selection requires an existing directory name, and the assertion fails
                    // if none is set.
                    if (options.getWebrtcWebsocketAuthentication().getSelection().equals(WebrtcDirectorySelection.CREATE_NEW)) {
                        // The new directory receives the user records and comment from the
                        // websocket authentication options. It is added to builder before the
                        // websocket and the server refer to it by name.
                        StaticUserDirectoryOptions.Builder directoryOptionsBuilder = StaticUserDirectoryOptions.Builder.newInstance();
                        directoryOptionsBuilder.setUserRecords(options.getWebrtcWebsocketAuthentication().getNewInstanceUserRecordTable());
                        directoryName = CsObjectRecordName.newUuidInstance();
                        StaticUserDirectory directory =
                                StaticUserDirectory.Builder.newInstance(directoryName)
                                        .setComment(options.getWebrtcWebsocketAuthentication().getNewInstanceComment())
                                        .setConfig(directoryOptionsBuilder.build())
                                        .build();
                        builder.staticUserDirectories().add(directory);
                    } else {
                        PbAsserts.assertPresent(options.getWebrtcWebsocketAuthentication().getAuthenticationDirectoryName(), "options.getWebrtcWebsocketAuthentication().getAuthenticationDirectoryName()");
                        directoryName = options.getWebrtcWebsocketAuthentication().getAuthenticationDirectoryName().get();
                    }
                    // The websocket uses the signalling profile, not the DTLS one, and
                    // authenticates against directoryName.
                    WebsocketStack websocket = WebrtcUtils.buildWebsocket(options, builder, networkController, networkSecurityProfile, directoryName, nodeWizardMetaData);
                    // The WebRTC server refers to the websocket by name and to the same directory
                    // as the websocket.
                    WebrtcServerStack webrtcServer = WebrtcUtils.builderWebrtcServer(options, builder, websocket.getName(), directoryName, nodeWizardMetaData);
                    // The telephony stack joins the WebRTC server and the media negotiation stack,
                    // both by name.
                    TelephonyViaWebrtcStack telephonyViaWebrtcStack =
                            WebrtcUtils.buildTelephonyViaWebrtcStack(options, builder, webrtcServer.getName(), mediaNegotiationStack.getName(), nodeWizardMetaData);
                    node = LegacyNodeWizardUtils.buildNode(options, builder, telephonyViaWebrtcStack, this.initialization.getTelephonyOptions(), nodeWizardMetaData);
                    sipRegistrar = PbOptional.empty();
                    break;
                }
                default:
                    // Reached only for node types other than the three cases above.
                    throw new UnimplementedEnumError(this.nodeType);
            }
        }

        {
            // Runs for both named and generic presets, once node is known.
            final RoutingDomainsPageOptions routingDomainsPage = this.pages.getRoutingDomains();
            // Because this step follows both paths, a named preset is also added to routing
            // domains when its pages apply that.
            if (routingDomainsPage.isApply()) {
                LegacyNodeWizardUtils.addNodeToRoutingDomains(options, builder, node);
            }
        }

        // Definite assignment of the two final locals holds on every path that reaches this line,
        // so both are always set here.
        return new BuildObjectsResult(node, sipRegistrar);
    }

    /**
     * Only the wizard pages contribute to the options. Initialization and mapping are not
     * included.
     */
    /**
     * The object information id handed to the newer node wizard algorithms: the preset's own, or
     * nothing, so that the algorithm uses its default.
     */
    private Overwrite<PbIdentifier> newerAlgorithmObjectInformationId() {
        return this.objectInformationId.isPresent() ? Overwrite.with(this.objectInformationId.get()) : Overwrite.nothing();
    }

    /**
     * A new NodeWizardOptions builder is filled by the pages on each call. Nothing is cached, so
     * each call returns a separate instance.
     */
    public NodeWizardOptions toNodeWizardOptions() {
        NodeWizardOptions.Builder builder = NodeWizardOptions.Builder.newInstance();
        this.pages.toNodeWizardOptions(builder);
        return builder.build();
    }

    /**
     * The returned Builder starts with this preset's values. Changing it and building again leaves
     * this instance unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * objectCommentProposal is left out of the hash, which matches equals. The cached field is
     * written without synchronization. A race only causes the same value to be computed again.
     */
    @Override
    public int hashCode() {
        // The cache is read once into a local, so a concurrent write cannot change the value
        // between the zero check and the return.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            // Standard 31-based folding. For two fields a and b the result would be 31 * (31 * 1 +
            // a) + b. Here eight fields are folded in the order nodeType, environmentType, name,
            // comment, pages, initialization, mapping, voicemailSpecific. objectInformationId is
            // not folded in either.
            result = 1;
            result = prime * result + this.nodeType.hashCode();
            result = prime * result + this.environmentType.hashCode();
            result = prime * result + this.name.hashCode();
            result = prime * result + this.comment.hashCode();
            result = prime * result + this.pages.hashCode();
            result = prime * result + this.initialization.hashCode();
            result = prime * result + this.mapping.hashCode();
            result = prime * result
                    + Booleans.hashCode(this.voicemailSpecific);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the same eight fields that hashCode folds, so equal presets have equal hashes.
        // objectCommentProposal and objectInformationId are ignored.
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TelephonyStackPreset)) {
            return false;
        }
        final TelephonyStackPreset other = (TelephonyStackPreset) obj;
        // A cached hash is compared only when both sides have one. Either side being zero means it
        // has not been computed yet, so the check is skipped.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.nodeType.equals(other.nodeType)) {
            return false;
        }
        if (!this.environmentType.equals(other.environmentType)) {
            return false;
        }
        if (!this.name.equals(other.name)) {
            return false;
        }
        if (!this.comment.equals(other.comment)) {
            return false;
        }
        if (!this.pages.equals(other.pages)) {
            return false;
        }
        if (!this.initialization.equals(other.initialization)) {
            return false;
        }
        if (!this.mapping.equals(other.mapping)) {
            return false;
        }
        if (this.voicemailSpecific != other.voicemailSpecific) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders through store with the to-string options. The text therefore shows the entries
        // store writes, including the omission of an absent proposal, an absent id and a false
        // voicemail flag.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Builds the plain SIP route that carries the initial route set, and adds it to builder. It
     * returns empty, and adds nothing, when the source is NONE. OPTIONS keeps the configured route
     * set unchanged.
     */
    private PbOptional<SipRoutesPlainRoute> buildSipRoutesPlainRoute(ConfigStatusObjectTable.Builder builder,
                                                                   SipStack sipStack, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipStack, "sipStack");

        final SipInterconnectionPageOptions sipInterconnection = this.pages.getSipInterconnection();
        final ProxyPageOptions proxy = this.pages.getProxy();
        final RemoteStationPageOptions remoteStation = this.pages.getRemoteStation();
        final SipUserAgentMappingOptions sipUserAgentMapping = this.mapping.getSipUserAgent();

        // NONE returns before a config builder is made, so no route and no UUID name are created.
        if (sipUserAgentMapping.getRfc3261InitialRouteSetSource() == SipUserAgentMappingOptions.Rfc3261InitialRouteSetSource.NONE) {
            return PbOptional.empty();
        } else {
            final SipRoutesPlainOptions.Builder configBuilder = SipRoutesPlainOptions.Builder.newInstance();
            // The route refers to the SIP stack by name only.
            configBuilder.setSipStackName(sipStack.getName());

            // NONE cannot reach this switch. OPTIONS sets nothing on the route set of the fresh
            // config builder.
            switch (sipUserAgentMapping.getRfc3261InitialRouteSetSource()) {
                case NONE:
                    break;
                case OPTIONS:
                    break;
                case PROXY:
                    // A proxy IRI that parses as SIP gets the lr parameter added, for example
                    // sip:proxy.example becomes sip:proxy.example;lr. An IRI that fails to parse,
                    // or already has lr, is used exactly as given.
                    PbOptional<SipsnIri> proxyIriWithLr = proxy.getIri();
                    if (proxy.getIri().isPresent()) {
                        SipbnSipIri proxyIri;
                        try {
                            proxyIri = SipbnSipIri.decode(proxy.getIri().get());
                        } catch (PbParsingException e) {
                            // A parse failure is swallowed. Null marks it, so proxyIriWithLr keeps
                            // the raw IRI.
                            proxyIri = null;
                        }
                        if (proxyIri != null && !proxyIri.isLrParameter()) {
                            proxyIriWithLr = PbOptional.of(proxyIri.newBuilder().setLrParameter(true).encodeToIri());
                        }
                    }
                    // The route is set only if the current interconnection type is one the proxy
                    // page applies to. Otherwise the route set is cleared explicitly.
                    if (sipInterconnection.getType().isPresent()
                            && proxy.getApplyForSipInterconnections().contains(sipInterconnection.getType().get())
                            && proxyIriWithLr.isPresent()) {
                        // A route set sized for one entry holds the single proxy route.
                        final SipdiRouteSet.Builder initialRouteSetBuilder = SipdiRouteSet.Builder.newInstance(1);
                        initialRouteSetBuilder.add(SipsnRoute.newInstance(proxyIriWithLr.get()));
                        configBuilder.setInitialRouteSet(initialRouteSetBuilder.build());
                    } else {
                        configBuilder.setInitialRouteSet(PbOptional.empty());
                    }
                    break;
                case REMOTE_STATION:
                    // REMOTE_STATION needs three things: a known interconnection type, that type
                    // in the remote station page's set, and a host. Otherwise the route set is
                    // cleared.
                    if (sipInterconnection.getType().isPresent()
                            && remoteStation.getApplyForSipInterconnections().contains(sipInterconnection.getType().get())
                            && remoteStation.getHost().isPresent()) {
                        final SipdiRouteSet.Builder initialRouteSetBuilder = SipdiRouteSet.Builder.newInstance(1);
                        // The remote station host becomes a sip: IRI with lr set as the single
                        // route.
                        initialRouteSetBuilder.add(SipsnRoute.newInstance(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, remoteStation.getHost().get()).setLrParameter(true).build().encodeToSipsnIri()));
                        configBuilder.setInitialRouteSet(initialRouteSetBuilder.build());
                    } else {
                        configBuilder.setInitialRouteSet(PbOptional.empty());
                    }
                    break;
                default:
                    throw new UnimplementedEnumError(sipUserAgentMapping.getRfc3261InitialRouteSetSource());
            }

            final SipRoutesPlainRouteAnynodefeMetaData metaData =
                    SipRoutesPlainRouteAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

            // Each call creates a route with a new UUID name and the name page's comment, so two
            // calls add two distinct routes.
            final PbOptional<SipRoutesPlainRoute> result =
                    PbOptional.of(
                            SipRoutesPlainRoute.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                                    .setComment(this.pages.getName().getComment())
                                    .setConfig(configBuilder.build())
                                    .setAnynodefeMetaData(metaData)
                                    .build());

            // The route is added to builder before it is returned. The caller receives the same
            // object in the optional.
            builder.sipRoutesPlainRoutes().add(result.get());

            return result;
        }
    }

    /**
     * Builds the inner route for registrations and adds it to builder. It is skipped only when
     * flow is off and the registration route set source is NONE. With flow on, a route is created
     * even for NONE.
     */
    private PbOptional<SipRoutesPlainRoute> buildRegistrationInnerSipRoutesPlainRoute(ConfigStatusObjectTable.Builder builder,
                                                                                    SipStack sipStack, NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipStack, "sipStack");

        final SipInterconnectionPageOptions sipInterconnection = this.pages.getSipInterconnection();
        final ProxyPageOptions proxy = this.pages.getProxy();
        final RemoteStationPageOptions remoteStation = this.pages.getRemoteStation();
        final SipRegistrationPageOptions sipRegistration = this.pages.getSipRegistration();
        final SipUserAgentMappingOptions sipUserAgentMapping = this.mapping.getSipUserAgent();

        // The route is skipped only when both conditions hold. For example, with flow on and NONE
        // the route gets FLOW and FLOW_PRIVATE, the registrar IRI as flow IRI, and an explicitly
        // empty route set.
        if (!sipRegistration.isFlow() && (sipUserAgentMapping.getRfc3261RegistrationRouteSetSource() == SipUserAgentMappingOptions.Rfc3261RegistrationRouteSetSource.NONE)) {
            return PbOptional.empty();
        } else {
            final SipRoutesPlainOptions.Builder configBuilder = SipRoutesPlainOptions.Builder.newInstance();

            if (sipRegistration.isFlow()) {
                // Flow adds FLOW and FLOW_PRIVATE on top of the default flags, and uses the
                // registrar IRI as the flow IRI.
                PbFlagSet<SiprtPlainFlag> flags = configBuilder.getFlags().orDefault(SipRoutesPlainOptions.getFlagsDefault());
                // When no flags were set, the class default is the starting point, so the default
                // flags stay and the two flow flags are added on top.
                flags = flags.addKnownFlags(SiprtPlainFlag.FLOW, SiprtPlainFlag.FLOW_PRIVATE);

                configBuilder.setFlags(flags);
                configBuilder.setFlowIri(sipRegistration.getRegistrarIri());
            }

            // Unlike the initial route helper, NONE here clears the route set explicitly. This
            // only matters when flow forced the route to be built.
            configBuilder.setSipStackName(sipStack.getName());
            switch (sipUserAgentMapping.getRfc3261RegistrationRouteSetSource()) {
                case NONE:
                    configBuilder.setInitialRouteSet(PbOptional.empty());
                    break;
                case OPTIONS:
                    break;
                case PROXY:
                    // Same lr handling as in the initial route: a SIP proxy IRI that parses and
                    // lacks lr gets lr added, and anything else is used as given.
                    PbOptional<SipsnIri> proxyIriWithLr = proxy.getIri();
                    if (proxy.getIri().isPresent()) {
                        SipbnSipIri proxyIri;
                        try {
                            proxyIri = SipbnSipIri.decode(proxy.getIri().get());
                        } catch (PbParsingException e) {
                            proxyIri = null;
                        }
                        if (proxyIri != null && !proxyIri.isLrParameter()) {
                            proxyIriWithLr = PbOptional.of(proxyIri.newBuilder().setLrParameter(true).encodeToIri());
                        }
                    }
                    // The proxy route set still requires the current interconnection type to be in
                    // the proxy page's set and an IRI to be present.
                    if (sipInterconnection.getType().isPresent()
                            && proxy.getApplyForSipInterconnections().contains(sipInterconnection.getType().get())
                            && proxyIriWithLr.isPresent()) {
                        final SipdiRouteSet.Builder registrationRouteSetBuilder = SipdiRouteSet.Builder.newInstance(1);
                        registrationRouteSetBuilder.add(SipsnRoute.newInstance(proxyIriWithLr.get()));
                        configBuilder.setInitialRouteSet(registrationRouteSetBuilder.build());
                    } else {
                        configBuilder.setInitialRouteSet(PbOptional.empty());
                    }
                    break;
                case REMOTE_STATION:
                    // Unlike the initial route, the remote station case here does not check the
                    // interconnection type. Only the host has to be present.
                    if (remoteStation.getHost().isPresent()) {
                        final SipdiRouteSet.Builder registrationRouteSetBuilder = SipdiRouteSet.Builder.newInstance(1);
                        registrationRouteSetBuilder.add(SipsnRoute.newInstance(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, remoteStation.getHost().get()).setLrParameter(true).build().encodeToSipsnIri()));
                        configBuilder.setInitialRouteSet(registrationRouteSetBuilder.build());
                    } else {
                        configBuilder.setInitialRouteSet(PbOptional.empty());
                    }
                    break;
                default:
                    throw new UnimplementedEnumError(sipUserAgentMapping.getRfc3261RegistrationRouteSetSource());
            }

            final SipRoutesPlainRouteAnynodefeMetaData metaData =
                    SipRoutesPlainRouteAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

            // A new UUID name and the name page's comment, as for the initial route, so each call
            // adds a separate route.
            final PbOptional<SipRoutesPlainRoute> result =
                    PbOptional.of(
                            SipRoutesPlainRoute.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                                    .setComment(this.pages.getName().getComment())
                                    .setConfig(configBuilder.build())
                                    .setAnynodefeMetaData(metaData)
                                    .build());

            builder.sipRoutesPlainRoutes().add(result.get());

            return result;
        }
    }

    /**
     * Creates a SIP user agent registration only for the REGISTRATION interconnection type, and
     * adds it to builder. Any other type, or no type, returns empty and adds nothing.
     */
    private PbOptional<SipUserAgentRegistration> buildSipUserAgentRegistration(ConfigStatusObjectTable.Builder builder,
                                                                             SipUserAgentStack sipUserAgentStack, PbOptional<SipAuthenticationStack> clientSipAuthenticationStack, PbOptional<SipRoutesPlainRoute> registrationInnerSipRoutesPlainRoute, NodeWizardMetaData nodeWizardMetaData) {
        // All four parameters must be non-null references, although the two optionals may be
        // empty.
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipUserAgentStack, "sipUserAgentStack");
        PbArguments.checkNotNull(clientSipAuthenticationStack, "clientSipAuthenticationStack");
        PbArguments.checkNotNull(registrationInnerSipRoutesPlainRoute, "registrationInnerSipRoutesPlainRoute");

        final SipInterconnectionPageOptions sipInterconnection = this.pages.getSipInterconnection();
        final ClientAuthenticationPageOptions clientAuthentication = this.pages.getClientAuthentication();
        final SipRegistrationPageOptions sipRegistration = this.pages.getSipRegistration();
        final AssertedAddressPageOptions assertedAddress = this.pages.getAssertedAddress();
        final RemoteStationPageOptions remoteStation = this.pages.getRemoteStation();
        final SipUserAgentRegistrationMappingOptions sipUserAgentRegistrationMapping = this.mapping.getSipUserAgentRegistration();

        if (sipInterconnection.getType().isPresent() && sipInterconnection.getType().get() == SipInterconnectionType.REGISTRATION) {
            // Starts from the initialization registration options, so every value not set below
            // keeps its preset value.
            final SipUserAgentRegistrationOptions.Builder configBuilder = this.initialization.getSipUserAgentRegistrationOptions().newBuilder();

            configBuilder.setSipUserAgentStackName(sipUserAgentStack.getName());
            // Without an inner route no route name is set, and the initialization value stays.
            if (registrationInnerSipRoutesPlainRoute.isPresent()) {
                configBuilder.setSipRoutesRouteName(registrationInnerSipRoutesPlainRoute.get().getName());
            }

            // NONE clears the domain IRI, OPTIONS keeps the initialization value, and
            // SIP_REGISTRATION_REGISTRAR copies the registration page's registrar IRI.
            switch (sipUserAgentRegistrationMapping.getDomainIriSource()) {
                case NONE:
                    configBuilder.setDomainIri(PbOptional.empty());
                    break;
                case OPTIONS:
                    break;
                case SIP_REGISTRATION_REGISTRAR:
                    configBuilder.setDomainIri(sipRegistration.getRegistrarIri());
                    break;
                case REMOTE_STATION:
                    // REMOTE_STATION builds sip:host with lr, for example host pbx.example gives
                    // sip:pbx.example;lr, but only when REGISTRATION is in the remote station set
                    // and a host exists. Otherwise the domain IRI is cleared.
                    if (sipInterconnection.getType().isPresent()
                            && remoteStation.getApplyForSipInterconnections().contains(sipInterconnection.getType().get())
                            && remoteStation.getHost().isPresent()) {
                        configBuilder.setDomainIri(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, remoteStation.getHost().get()).setLrParameter(true).build().encodeToSipsnIri());
                    } else
                        configBuilder.setDomainIri(PbOptional.empty());
                    break;
                default:
                    throw new UnimplementedEnumError(sipUserAgentRegistrationMapping.getDomainIriSource());
            }

            // Credentials are attached only when client authentication is activated and applies to
            // REGISTRATION. The same policy object serves both the authentication challenge and
            // the proxy authentication challenge.
            if (clientAuthentication.isActivated() && clientAuthentication.getApplyForSipInterconnections().contains(SipInterconnectionType.REGISTRATION)) {
                final SipDialogsClientAuthenticationPolicy.Builder clientBuilder = SipDialogsClientAuthenticationPolicy.Builder.newInstance();
                clientBuilder.setSipauthCredentials(clientAuthentication.getCredentials());
                // The authentication stack name is optional. The credentials are set either way.
                if (clientSipAuthenticationStack.isPresent()) {
                    clientBuilder.setSipAuthenticationStackName(clientSipAuthenticationStack.get().getName());
                }
                final SipDialogsClientAuthenticationPolicy client = clientBuilder.build();
                configBuilder.setClientAuthenticationPolicy(client);
                configBuilder.setClientProxyAuthenticationPolicy(client);
            }

            // The AOR is set to empty when there is no AOR IRI, which overrides any value coming
            // from initialization.
            configBuilder.setAddressOfRecordAddress(sipRegistration.getAorIri().isPresent() ? PbOptional.of(
                    SipbnAddress.newInstance(sipRegistration.getAorIri().get())) : PbOptional.empty());

            // The asserted address is set only when its page is activated. Otherwise the
            // initialization value stays.
            if (assertedAddress.isActivated()) {
                configBuilder.setAssertedAddress(assertedAddress.getAssertedAddress());
            }

            final SipUserAgentRegistrationAnynodefeMetaData metaData =
                    SipUserAgentRegistrationAnynodefeMetaData.Builder.newInstance().setNodeWizard(nodeWizardMetaData).build();

            // Each call creates a new UUID-named registration that carries the name page's comment
            // and the wizard metadata.
            final PbOptional<SipUserAgentRegistration> result =
                    PbOptional.of(
                            SipUserAgentRegistration.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                                    .setComment(this.pages.getName().getComment())
                                    .setConfig(configBuilder.build())
                                    .setAnynodefeMetaData(metaData)
                                    .build());

            builder.sipUserAgentRegistrations().add(result.get());

            return result;
        }
        return PbOptional.empty();
    }

    /**
     * Mutable builder whose defaults are SIP node, SIP_SYSTEM environment, empty comment and
     * default option sets. Its equals, hashCode and toString build a full preset on every call.
     */
    public static final class Builder {
        /**
         * @param name        TelephonyStackPresetName
         * @param productName String
         * @param udpOnly     boolean
         * @return Builder
         */
        public static Builder newSipProviderInstance(TelephonyStackPresetName name,
                                                     String productName, boolean udpOnly) {
            final Builder builder = new Builder(name);

            // The product name serves both as the preset comment and as the input for the provider
            // page defaults below.
            builder.setComment(productName);
            builder.setEnvironmentType(VoipEnvironmentType.SIP_PROVIDER);

            // Option groups are changed through newBuilder and written back with the matching
            // setter. Leaving out a set call would drop the change.
            final InitializationOptions.Builder initializationBuilder = builder.getInitialization().newBuilder();
            final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
            // The provider media defaults go to the SIP media negotiation options. The UCMA media
            // options are untouched.
            mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.PROVIDER);
            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
            // udpOnly only switches the SIP transport defaults. With false the transport options
            // stay as initialized.
            if (udpOnly) {
                final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
                final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
                sipTransportOptionsBuilder.setDefaults(SiptpDefaults.UDP_ONLY);
                sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
                initializationBuilder.setSipOptions(sipOptionsBuilder.build());
            }
            builder.setInitialization(initializationBuilder.build());

            // The pages come from the provider page factory for the product name and replace the
            // default pages.
            builder.setPages(PagesOptions.Builder.newSipProviderInstance(productName).build());

            return builder;
        }

        /**
         * As {@link #newSipProviderInstance(TelephonyStackPresetName, String, boolean)}, for a
         * preset whose objects are described by the given object information entry.
         */
        public static Builder newSipProviderInstance(TelephonyStackPresetName name,
                                                     PbIdentifier objectInformationId,
                                                     String productName, boolean udpOnly) {
            return newSipProviderInstance(name, productName, udpOnly).setObjectInformationId(objectInformationId);
        }

        /**
         * As {@link #newSipSystemInstance(TelephonyStackPresetName, String)}, for a preset whose
         * objects are described by the given object information entry.
         */
        public static Builder newSipSystemInstance(TelephonyStackPresetName name,
                                                   PbIdentifier objectInformationId,
                                                   String productName) {
            return newSipSystemInstance(name, productName).setObjectInformationId(objectInformationId);
        }

        public static Builder newSipSystemInstance(TelephonyStackPresetName name,
                                                   String productName) {
            // Unlike the provider factory, initialization stays at its defaults here. Only
            // comment, environment and pages change, and SIP_SYSTEM is the same as the Builder
            // default.
            final Builder builder = new Builder(name);

            builder.setComment(productName);
            builder.setEnvironmentType(VoipEnvironmentType.SIP_SYSTEM);

            builder.setPages(PagesOptions.Builder.newSipSystemInstance(productName).build());

            return builder;
        }

        /**
         * Sets the UCMA node type and the secure media defaults on the UCMA media options. Pages
         * and the SIP options keep their defaults.
         */
        public static Builder newUcmaNodeInstance(TelephonyStackPresetName name) {
            final Builder builder = new Builder(name);

            builder.setNodeType(NodeType.UCMA);

            final InitializationOptions.Builder initializationBuilder = builder.getInitialization().newBuilder();
            final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getUcmaMediaNegotiationViaSdpOptions().newBuilder();

            mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS_SECURE);
            // Removes SDES_FORCE_REKEY from the UCMA media transport flags. If the result equals
            // the defaults, the flags are stored as "default" instead of an explicit set, so later
            // changes to the defaults still apply.
            PbFlagSet<MnsTransportFlag> transportFlags =
                    mediaNegotiationViaSdpOptionsBuilder.getTransportFlags().orDefault(
                            MediaNegotiationViaSdpOptions.getTransportFlagsDefault(mediaNegotiationViaSdpOptionsBuilder.getDefaults()));
            // For example, with hypothetical defaults {A, SDES_FORCE_REKEY}, removal gives {A},
            // which differs from the defaults and is stored explicitly. If the defaults lack the
            // flag, removal changes nothing and the default marker is used.
            transportFlags = transportFlags.removeKnownFlags(MnsTransportFlag.SDES_FORCE_REKEY);
            if (transportFlags.equals(MediaNegotiationViaSdpOptions.getTransportFlagsDefault(mediaNegotiationViaSdpOptionsBuilder.getDefaults()))) {
                mediaNegotiationViaSdpOptionsBuilder.setTransportFlags(PbDefaultable.getDefault());
            } else {
                mediaNegotiationViaSdpOptionsBuilder.setTransportFlags(transportFlags);
            }

            initializationBuilder.setUcmaMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
            builder.setInitialization(initializationBuilder.build());

            return builder;
        }

        /**
         * Only the node type differs from newInstance. Pages and initialization keep their
         * defaults, and the WEBRTC branch of buildObjects reads them.
         */
        public static Builder newWebrtcNodeInstance(TelephonyStackPresetName name) {
            final Builder builder = new Builder(name);
            builder.setNodeType(NodeType.WEBRTC);
            return builder;
        }

        /**
         * A SIP node whose phones connect over WebRTC through a websocket; apart from the object
         * information entry that describes its objects it starts like any SIP preset.
         */
        public static Builder newSipBasedWebrtcNodeInstance(TelephonyStackPresetName name,
                                                            PbIdentifier objectInformationId) {
            return newInstance(name).setObjectInformationId(objectInformationId);
        }

        /**
         * Starts from all field defaults with the given name. A null name throws through setName.
         */
        public static Builder newInstance(TelephonyStackPresetName name) {
            return new Builder(name);
        }

        /**
         * The copy shares the option objects with source, and its setters only replace references.
         */
        public static Builder copyOf(TelephonyStackPreset source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
                throws PbRestorationException {
            // Only one compatibility version exists, so the stored version and compatibility are
            // not read before delegating.
            PbArguments.checkNotNull(store, "store");

            return restoreCurrentCompatibilityVersion(store);
        }

        /**
         * Every entry except name is optional. An absent or unparsable node type or environment
         * type keeps the Builder default and does not fail.
         */
        private static Builder restoreCurrentCompatibilityVersion(PbStore store)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The name is parsed from the stored text. An empty result, which includes a missing
            // entry, ends in the missing-address exception below.
            PbOptional<TelephonyStackPresetName> name = TelephonyStackPresetName
                    .fromString(store.getValue(Values.NAME.getAddress()));
            // The name is mandatory. Without it the builder could not be created, because the
            // constructor rejects null.
            if (!name.isPresent()) {
                throw PbRestorationException
                        .newMissingAddressInstance(Values.NAME.getAddress());
            }
            final Builder builder = newInstance(name.get());

            {
                PbOptional<NodeType> nodeType = NodeType.fromString(store.getValue(Values.NODE_TYPE.getAddress()));
                if (nodeType.isPresent()) {
                    builder.setNodeType(nodeType.get());
                }
            }
            {
                PbOptional<VoipEnvironmentType> environmentType = VoipEnvironmentType.fromString(store.getValue(Values.ENVIRONMENT_TYPE.getAddress()));
                if (environmentType.isPresent()) {
                    builder.setEnvironmentType(environmentType.get());
                }
            }
            {
                // A stored comment replaces the empty default. Without an entry the comment stays
                // empty.
                PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
                if (comment.isPresent()) {
                    builder.setComment(comment.get());
                }
            }
            {
                // The present optional is passed as a whole, so the builder keeps it as present.
                PbOptional<String> objectCommentProposal = store.getValue(Values.OBJECT_COMMENT_PROPOSAL.getAddress());
                if (objectCommentProposal.isPresent()) {
                    builder.setObjectCommentProposal(objectCommentProposal);
                }
            }
            {
                // The stored text is parsed through PbIdentifier.fromString, and only a present
                // result is set.
                PbOptional<PbIdentifier> objectInformationId = PbIdentifier.fromString(store.getValue(Values.OBJECT_INFORMATION_ID.getAddress()));
                if (objectInformationId.isPresent()) {
                    builder.setObjectInformationId(objectInformationId);
                }
            }
            {
                // Each nested store is restored by its own class. A missing one keeps the default
                // instance.
                PbOptional<PbStore> pages = store.getStore(Stores.PAGES.getAddress());
                if (pages.isPresent()) {
                    builder.setPages(PagesOptions.restore(pages.get()));
                }
            }
            {
                PbOptional<PbStore> initialization = store.getStore(Stores.INITIALIZATION.getAddress());
                if (initialization.isPresent()) {
                    builder.setInitialization(InitializationOptions.restore(initialization.get()));
                }
            }
            {
                PbOptional<PbStore> mapping = store.getStore(Stores.MAPPING.getAddress());
                if (mapping.isPresent()) {
                    builder.setMapping(MappingOptions.restore(mapping.get()));
                }
            }
            {
                // A missing entry leaves false, which matches store writing the flag only when it
                // is true.
                PbOptional<Boolean> voicemailSpecific = store.getValueBool(Values.VOICEMAIL_SPECIFIC.getAddress());
                if (voicemailSpecific.isPresent()) {
                    builder.setVoicemailSpecific(voicemailSpecific.get());
                }
            }
            return builder;
        }

        private NodeType nodeType = NodeType.SIP;

        private VoipEnvironmentType environmentType = VoipEnvironmentType.SIP_SYSTEM;

        /**
         * Set only through setName, which rejects null, so every built preset has a name.
         */
        private TelephonyStackPresetName name;

        private String comment = "";

        private PbOptional<String> objectCommentProposal = PbOptional.empty();

        private PbOptional<PbIdentifier> objectInformationId = PbOptional.empty();

        private PagesOptions pages = PagesOptions.getDefaultInstance();

        private InitializationOptions initialization = InitializationOptions
                .getDefaultInstance();

        private MappingOptions mapping = MappingOptions.getDefaultInstance();

        /**
         * Defaults to false, which store never writes.
         */
        private boolean voicemailSpecific;

        /**
         * Goes through setName so that a null name is rejected here as well.
         */
        private Builder(TelephonyStackPresetName name) {
            setName(name);
        }

        /**
         * The option objects are shared with the source instead of copied. That works because the
         * preset never modifies them.
         */
        private Builder(TelephonyStackPreset source) {
            PbArguments.checkNotNull(source, "source");
            this.nodeType = source.nodeType;
            this.environmentType = source.environmentType;
            this.name = source.name;
            this.comment = source.comment;
            this.objectCommentProposal = source.objectCommentProposal;
            this.objectInformationId = source.objectInformationId;
            this.pages = source.pages;
            this.initialization = source.initialization;
            this.mapping = source.mapping;
            this.voicemailSpecific = source.voicemailSpecific;
        }

        public NodeType getNodeType() {
            return this.nodeType;
        }

        public Builder setNodeType(NodeType nodeType) {
            PbArguments.checkNotNull(nodeType, "nodeType");
            this.nodeType = nodeType;
            return this;
        }

        public VoipEnvironmentType getEnvironmentType() {
            return this.environmentType;
        }

        public Builder setEnvironmentType(VoipEnvironmentType environmentType) {
            PbArguments.checkNotNull(environmentType, "environmentType");
            this.environmentType = environmentType;
            return this;
        }

        public TelephonyStackPresetName getName() {
            return this.name;
        }

        public Builder setName(TelephonyStackPresetName name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        /**
         * Wraps the text with TelephonyStackPresetName.newInstance, the same call buildObjects
         * uses for the fixed-name presets.
         */
        public Builder setName(String name) {
            return setName(TelephonyStackPresetName.newInstance(name));
        }

        public String getComment() {
            return this.comment;
        }

        public Builder setComment(String comment) {
            PbArguments.checkNotNull(comment, "comment");
            this.comment = comment;
            return this;
        }

        public PbOptional<String> getObjectCommentProposal() {
            return this.objectCommentProposal;
        }

        public Builder setObjectCommentProposal(PbOptional<String> objectCommentProposal) {
            PbArguments.checkNotNull(objectCommentProposal, "objectCommentProposal");
            this.objectCommentProposal = objectCommentProposal;
            return this;
        }

        /**
         * Wraps the text as present. Clearing it requires the optional overload with an empty
         * value.
         */
        public Builder setObjectCommentProposal(String objectCommentProposal) {
            return setObjectCommentProposal(PbOptional.of(objectCommentProposal));
        }

        public PbOptional<PbIdentifier> getObjectInformationId() {
            return this.objectInformationId;
        }

        public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
            PbArguments.checkNotNull(objectInformationId, "objectInformationId");
            this.objectInformationId = objectInformationId;
            return this;
        }

        /**
         * Wraps the identifier as present. Clearing it requires the optional overload with an
         * empty value.
         */
        public Builder setObjectInformationId(PbIdentifier objectInformationId) {
            return setObjectInformationId(PbOptional.of(objectInformationId));
        }

        public PagesOptions getPages() {
            return this.pages;
        }

        public Builder setPages(PagesOptions pages) {
            PbArguments.checkNotNull(pages, "pages");
            this.pages = pages;
            return this;
        }

        public InitializationOptions getInitialization() {
            return this.initialization;
        }

        public Builder setInitialization(InitializationOptions initialization) {
            PbArguments.checkNotNull(initialization, "initialization");
            this.initialization = initialization;
            return this;
        }

        public MappingOptions getMapping() {
            return this.mapping;
        }

        public Builder setMapping(MappingOptions mapping) {
            PbArguments.checkNotNull(mapping, "mapping");
            this.mapping = mapping;
            return this;
        }

        public boolean isVoicemailSpecific() {
            return this.voicemailSpecific;
        }

        public Builder setVoicemailSpecific(boolean voicemailSpecific) {
            this.voicemailSpecific = voicemailSpecific;
            return this;
        }

        /**
         * Each call creates a new preset. The builder can be changed and built again without
         * affecting earlier results.
         */
        public TelephonyStackPreset build() {
            return new TelephonyStackPreset(this);
        }

        public PbStore store(PbStoreOptions storeOptions) {
            // Builds a preset first, so the output is exactly what the built preset would store.
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // A full preset is built just to hash it. Its cache is discarded with it, so each call
            // recomputes the hash.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Builders are equal when their built presets are, so objectCommentProposal and
            // objectInformationId are ignored here as well.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Return value of buildObjects. This is a non-static inner class, so each instance holds a
     * reference to the preset that created it.
     */
    public final class BuildObjectsResult {
        /**
         * The telephony node built by buildObjects. The constructor rejects null.
         */
        private final TelephonyStack telephonyStack;

        /**
         * Present only when a registrar was built, either by the generic SIP branch or by an
         * algorithm that returns its own result type.
         */
        private final PbOptional<SipRegistrar> sipRegistrarStack;

        private BuildObjectsResult(TelephonyStack telephonyStack,
                                   PbOptional<SipRegistrar> sipRegistrarStack) {
            PbArguments.checkNotNull(telephonyStack, "telephonyStack");
            PbArguments.checkNotNull(sipRegistrarStack, "sipRegistrarStack");

            this.telephonyStack = telephonyStack;
            this.sipRegistrarStack = sipRegistrarStack;
        }

        public TelephonyStack getTelephonyStack() {
            return this.telephonyStack;
        }

        public PbOptional<SipRegistrar> getSipRegistrarStack() {
            return this.sipRegistrarStack;
        }
    }

    /**
     * The strings are the store keys. Renaming one breaks reading of stores written earlier.
     */
    private enum Values implements PbStoreField {
        VERSION("version"), COMPATIBILITY("compatibility"), NODE_TYPE(
                "nodeType"), ENVIRONMENT_TYPE("environmentType"), COMMENT(
                "comment"),
        OBJECT_COMMENT_PROPOSAL("objectCommentProposal"), OBJECT_INFORMATION_ID("objectInformationId"), NAME("name"), VOICEMAIL_SPECIFIC(
                "voicemailSpecific");

        /**
         * Each constant's address is created once, when the enum is initialized.
         */
        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Keys of the three nested stores for pages, initialization and mapping. As with Values,
     * renaming one breaks reading stores that were written earlier.
     */
    private enum Stores implements PbStoreField {
        PAGES("pages"), INITIALIZATION("initialization"), MAPPING("mapping");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
