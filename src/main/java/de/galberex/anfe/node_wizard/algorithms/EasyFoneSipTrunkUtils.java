/*
 * Builds the full set of configuration objects for one SIP trunk preset and records each of them
 * in a shared config status table builder. buildObjects calls the per-object builders in
 * dependency order: network controller, security profile, static mapping, mapping, peer whitelist,
 * SIP transport, media negotiation, user agent, client authentication, load balancing (with one
 * transport connection per wizard target), the SIP node, and last the telephony node it returns.
 * Each builder sets preset-specific options and mostly delegates to NodeWizardUtils, passing
 * either the caller's object information id or this preset's own id. The same wizard metadata,
 * extended with the selected region, is attached throughout. isSelectableNode later recognises the
 * nodes this preset made by that id and a compatibility level.
 */
package de.galberex.anfe.node_wizard.algorithms;

import com.google.common.collect.ImmutableList;

import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceKey;
import de.galberex.anfe.config.config_status.ConfigStatusObjectTableUtils;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionAnynodefeMetaData;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeySourceSelection;
import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.node_wizard.pages.AcmeAccountPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeOrderPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeServicePageOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cry.x509.CryX509StackIdentityMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.siplb.SiplbFlag;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnHostUtils;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.telsip.map.TelsipMapAddressFlag;

/**
 * Stateless holder of the preset constants and builder steps; every member is static and the
 * private constructor prevents instances.
 */
public final class EasyFoneSipTrunkUtils {
    /**
     * Base text handed to getBaseObjectCommentProposal, which derives a comment from it that is
     * unique within the current object table.
     */
    public static final String PRODUCT_NAME = "EasyFone SIP Trunk";
    /**
     * Preset name stored in the wizard metadata by buildMetaData in buildObjects, so a generated
     * node records which preset produced it.
     */
    public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("43963faa-8169-4401-8e1b-4c90848a0380");
    /**
     * Fallback object information id: every builder that delegates to NodeWizardUtils resolves the
     * caller's Overwrite with orElse against this value, and isSelectableNode compares a node's
     * stored id with it.
     */
    public static final PbIdentifier OBJECT_INFORMATION_ID = PbIdentifier.newInstance("43963FAA816944018E1B4C90848A0380");
    /**
     * Compatibility level written into the wizard metadata; isSelectableNode accepts nodes whose
     * stored level is at least 1.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(1);

    private EasyFoneSipTrunkUtils() {
    }

    /**
     * Entry point that creates every object of the preset in one pass and returns the top-level
     * telephony node. Each step adds its object to builder, and later steps receive earlier
     * results so that references between the objects line up. options, interfaceTable and builder
     * must not be null.
     */
    public static TelephonyStack buildObjects(
            NodeWizardOptions options,
            InNwInterfaceTable interfaceTable,
            boolean voicemailSpecific,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // Metadata starts with the preset name and compatibility; the region is added below, and
        // the final value is what each builder attaches to its object.
        NodeWizardMetaData nodeWizardMetaDataBuilder = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

        // Left as nothing for the controller, client authentication, load balancing, SIP node and
        // telephony node, so those builders apply their own fallback instead of the shared product
        // comment.
        Overwrite<String> comment = Overwrite.nothing();

        // compute the base object comment once from the current table and reuse it:
        ConfigStatusObjectTable objectTable = builder.build();
        // The snapshot is taken before any object of this preset is added, so the proposed comment
        // is unique only against pre-existing objects. All objects that receive objectComment
        // share this single text rather than each getting its own proposal.
        Overwrite<String> objectComment = Overwrite.with(getBaseObjectCommentProposal(objectTable));

        // add region meta data:
        final PbOptional<Region> region = options.getRegionPageOptions().getRegionSelected();
        // The region may be empty when none was selected on the region page; it is stored either
        // way.
        RegionNodeMetaData regionMetaData = RegionNodeMetaData.Builder.newInstance().setRegion(region).build();
        // Rebuilds the metadata with the region payload, which is why the variable is reassigned
        // before any builder receives it.
        nodeWizardMetaDataBuilder = nodeWizardMetaDataBuilder.newBuilder().setData(regionMetaData.store()).build();

        // The optional controller is passed on to static mapping, whitelist, transport and media
        // negotiation, each of which takes it into account.
        PbOptional<NetworkController> networkController = buildNetworkController(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                comment,
                NetworkControllerOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder);
        NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                objectComment,
                NetworkSecurityProfileOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder);
        // Static mapping depends on the controller; the mapping below is built from the static
        // mapping, giving a chain controller, static mapping, mapping.
        PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                networkController,
                objectComment,
                NetworkStaticMappingOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder);
        PbOptional<NetworkMapping> networkMapping = buildNetworkMapping(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                networkStaticMapping,
                objectComment,
                NetworkMappingOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder);
        // Receives the early snapshot objectTable, not a fresh build, so the whitelist helper sees
        // the table as it was before this preset's objects were added.
        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                networkController,
                interfaceTable,
                objectTable,
                objectComment,
                NetworkPeerWhitelistOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder);
        // The transport joins controller, security profile, mapping and whitelist; the whitelist
        // passed here is the version carrying the provider host entries.
        SipStack sipTransport = buildSipTransport(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                networkController,
                networkSecurityProfile,
                networkMapping,
                networkPeerWhitelist,
                objectComment,
                SipOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder);
        MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                networkController,
                networkMapping,
                objectComment,
                MediaNegotiationViaSdpOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder);
        // Wrapped into an optional because buildSipNode takes the user agent as optional, although
        // this preset always creates one.
        PbOptional<SipUserAgentStack> sipUserAgent = PbOptional.of(buildSipUserAgent(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                sipTransport,
                mediaNegotiation,
                objectComment,
                SipUserAgentOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder));
        // The SIP node's name is fixed before the node exists because the standard transport
        // connections created during load balancing reference it, and buildSipNode must later
        // receive the same name so those references resolve.
        CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
        // Built before load balancing because each target connection's authentication policy names
        // this stack when it is present.
        PbOptional<SipAuthenticationStack> authenticationStackStack = buildClientAuthenticationProfile(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                comment,
                SipAuthenticationOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder);
        PbOptional<SipLoadBalancingStack> sipLoadBalancingStack = buildSipLoadBalancingStack(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                sipNodeName,
                authenticationStackStack,
                comment,
                SipLoadBalancingOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder);
        // No registrar is created for this preset, so the registrar slot is empty; routing goes
        // through the load balancing stack instead.
        TelephonyViaSipStack sipNode = buildSipNode(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                sipNodeName,
                sipUserAgent,
                PbOptional.empty(),
                sipLoadBalancingStack,
                comment,
                TelephonyViaSipOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder);
        // The telephony node references the SIP node by name and is the only object returned;
        // everything else reaches the caller through builder.
        TelephonyStack node = buildNode(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                sipNode,
                voicemailSpecific,
                comment,
                TelephonyOptions.getDefaultInstance(),
                nodeWizardMetaDataBuilder);
        return node;
    }

    /**
     * Returns true only if the node carries wizard metadata and this preset's object information
     * id, and its compatibility is at least 1. A node with no metadata or no id is not selectable.
     */
    public static boolean isSelectableNode(TelephonyStack node) {
        PbArguments.checkNotNull(node, "node");
        // Converting the optional to null allows one early exit for nodes not made by the wizard.
        NodeWizardMetaData nodeWizard = node.getAnynodefeMetaData()
                .getNodeWizard().orElse(null);
        if (nodeWizard == null) {
            return false;
        }
        PbOptional<PbIdentifier> objectInformationId = node.getAnynodefeMetaData()
                .getObjectInformationId();
        if (!objectInformationId.isPresent()) {
            return false;
        }
        int minimumCompatibility = 1;
        // Both conditions must hold: a node with this preset's id but a stored compatibility of 0
        // is rejected.
        return objectInformationId.get().equals(OBJECT_INFORMATION_ID)
                && nodeWizard.getCompatibility().intValue() >= minimumCompatibility;
    }

    /**
     * Delegates to the table utility, which makes the product name unique against the objects
     * already in objectTable.
     */
    public static String getBaseObjectCommentProposal(
            ConfigStatusObjectTable objectTable) {
        return ConfigStatusObjectTableUtils.proposeUniqueComment(PRODUCT_NAME, objectTable);
    }

    /**
     * Ensures the controller options carry explicit DNS options before delegating to
     * NodeWizardUtils.
     */
    public static PbOptional<NetworkController> buildNetworkController(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            Overwrite<String> comment,
            NetworkControllerOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        // if necessary, set config default values
        {
            // orDefault takes the configured DNS options or, if none are set, the class default,
            // so the rebuilt config below always holds a DNS value.
            InDnsOptions.Builder dnsBuilder = config
                    .getDnsOptions()
                    .orDefault(NetworkControllerOptions.getDnsOptionsDefault())
                    .newBuilder();
            InDnsOptions dnsConfig = dnsBuilder.build();

            // The passed config is immutable, so a builder copy is changed and config is
            // reassigned to the result.
            NetworkControllerOptions.Builder controllerBuilder = config.newBuilder();
            controllerBuilder.setDnsOptions(dnsConfig);
            config = controllerBuilder.build();
        }

        return NodeWizardUtils.buildNetworkController(
                options,
                builder,
                objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID),
                comment,
                config,
                nodeWizardMetaData);
    }

    /**
     * Sets up the private digital identity: with ACME selected it points identity at the vault
     * with an issuance key; otherwise the private options from config are kept as they are. In
     * both cases the set-up mode is switched to SET_UP_BELOW.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            Overwrite<String> comment,
            NetworkSecurityProfileOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        NetworkSecurityProfileOptions.Builder configBuilder = config.newBuilder();

        // set let's encrypt configuration:
        DigitalIdentityAndTrustOptions.Builder privateDigitalIdentityAndTrustOptionsBuilder = configBuilder
                .getPrivateDigitalIdentityAndTrustOptions().newBuilder();
        // Only the ACME selection changes the identity settings; every other selection leaves
        // privateDigitalIdentityAndTrustOptionsBuilder as copied from config.
        if (options.getCertificateAndPrivateKeySourceSelectionPage().getSelection()
                == CertificateAndPrivateKeySourceSelection.ACME) {
            AcmeServicePageOptions acmeServicePage = options.getAcmeServicePage();
            AcmeAccountPageOptions acmeAccountPage = options.getAcmeAccountPage();
            AcmeOrderPageOptions acmeOrderPage = options.getAcmeOrderPage();
            // The issuance key combines the service, account and order identifiers from the three
            // ACME pages; all three must be present, since each optional is read with get().
            AcmeCertificateIssuanceKey lets_encrypt_issuance_key = AcmeCertificateIssuanceKey
                    .Builder
                    .newInstance(
                            acmeServicePage.getServiceIdentifier().get(),
                            acmeAccountPage.getAccountIdentifier().get(),
                            acmeOrderPage.getOrderIdentifier().get())
                    .build();
            // The let's encrypt certificate will be located in Vault:
            privateDigitalIdentityAndTrustOptionsBuilder
                    .setIdentityMode(CryX509StackIdentityMode.VAULT);
            // set let's encrypt DigitalIdentityAndTrustOptions
            privateDigitalIdentityAndTrustOptionsBuilder
                    .setIdentityCertificateIssuanceKey(lets_encrypt_issuance_key)
                    .setIdentityVaultIdentifier(PbIdentifier.newRandomInstance());
        }
        // Applied whether or not ACME was chosen, so the profile always uses the private options
        // set up here.
        configBuilder
                .setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)
                .setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptionsBuilder.build());

        return NodeWizardUtils.buildNetworkSecurityProfile(
                options,
                builder,
                objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID),
                comment,
                configBuilder.build(),
                nodeWizardMetaData);
    }

    /**
     * Thin delegate that only resolves the object information id; the static mapping is built from
     * the controller.
     */
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            PbOptional<NetworkController> networkController,
            Overwrite<String> comment,
            NetworkStaticMappingOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkStaticMapping(
                options,
                builder,
                objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID),
                networkController,
                comment,
                config,
                nodeWizardMetaData);
    }

    /**
     * Thin delegate that resolves the object information id and builds the mapping on top of the
     * static mapping.
     */
    public static PbOptional<NetworkMapping> buildNetworkMapping(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            PbOptional<NetworkStaticMapping> networkStaticMapping,
            Overwrite<String> comment,
            NetworkMappingOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildNetworkMapping(
                options,
                builder,
                objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID),
                networkStaticMapping,
                comment,
                config,
                nodeWizardMetaData);
    }

    /**
     * Creates the whitelist via NodeWizardUtils, then replaces its entries with the two fixed
     * provider SIP hosts and writes the changed object back into the table.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            PbOptional<NetworkController> networkController,
            InNwInterfaceTable interfaceTable,
            ConfigStatusObjectTable objectTable,
            Overwrite<String> comment,
            NetworkPeerWhitelistOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        // whitelist entries for the provider's SIP hosts
        NetworkPeerWhitelistOptions.Builder configBuilder = config.newBuilder();
        // Each host is converted to a filter entry with get(), so both fixed host strings must be
        // accepted by toInFilterEntry.
        InFilterEntryList defaultNetworkPeerWhitelistEntries = InFilterEntryList.copyOf(ImmutableList.of(
                SipsnHostUtils.toInFilterEntry(SipsnHost.newInstance("sip1.easyfone.de")).get(),
                SipsnHostUtils.toInFilterEntry(SipsnHost.newInstance("sip2.easyfone.de")).get()));

        // The helper's result is read with get() below, so it must return a whitelist here; an
        // empty result would fail this method.
        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = NodeWizardUtils.buildNetworkPeerWhitelist(
                options,
                builder,
                objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID),
                networkController,
                interfaceTable,
                objectTable,
                comment,
                configBuilder.build(),
                nodeWizardMetaData);
        // but then modify it directly in the table:
        NetworkPeerWhitelistOptions networkPeerWhitelistConfig = networkPeerWhitelist.get().getConfig()
                .newBuilder().setEntries(defaultNetworkPeerWhitelistEntries).build();
        // setEntries above replaces rather than extends the helper's entry list, so only the two
        // provider hosts remain.
        networkPeerWhitelist = PbOptional
                .of(networkPeerWhitelist.get().newBuilder().setConfig(networkPeerWhitelistConfig).build());
        // The table already holds the helper's version; replace swaps in the changed one so the
        // table and the returned value agree.
        builder.networkPeerWhitelists().replace(networkPeerWhitelist.get());
        // The transport built next receives this rebuilt whitelist, not the helper's original.
        return networkPeerWhitelist;
    }

    /**
     * Forces the SIP transport layer to UDP-only defaults and delegates the rest to
     * NodeWizardUtils.
     */
    public static SipStack buildSipTransport(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            PbOptional<NetworkController> networkController,
            NetworkSecurityProfile networkSecurityProfile,
            PbOptional<NetworkMapping> networkMapping,
            PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,
            Overwrite<String> comment,
            SipOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        SipTransportLayerOptions.Builder siptpBuilder = config.getTransportOptions().newBuilder();
        // Any transport defaults present in config are overwritten; the preset always uses
        // UDP_ONLY.
        siptpBuilder.setDefaults(SiptpDefaults.UDP_ONLY);
        SipTransportLayerOptions siptpConfig = siptpBuilder.build();

        SipOptions.Builder configBuilder = config.newBuilder();
        configBuilder.setTransportOptions(siptpConfig);
        config = configBuilder.build();

        return NodeWizardUtils.buildSipTransport(
                options,
                builder,
                objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID),
                networkController,
                networkSecurityProfile,
                networkMapping,
                networkPeerWhitelist,
                comment,
                config,
                nodeWizardMetaData);
    }

    /**
     * Applies the PROVIDER media negotiation defaults to a copy of the passed options and
     * delegates.
     */
    public static MediaNegotiationViaSdpStack buildMediaNegotiation(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            PbOptional<NetworkController> networkController,
            PbOptional<NetworkMapping> networkMapping,
            Overwrite<String> comment,
            final MediaNegotiationViaSdpOptions mediaNegotiationViaSdpConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // The parameter is final and immutable, so changes go into this builder, which is built
        // once for the delegate call.
        MediaNegotiationViaSdpOptions.Builder mnsConfigBuilder = mediaNegotiationViaSdpConfig.newBuilder();

        // set defaults:
        mnsConfigBuilder.setDefaults(MnsDefaults.PROVIDER);

        return NodeWizardUtils.buildMediaNegotiation(
                options,
                builder,
                objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID),
                networkController,
                networkMapping,
                comment,
                mnsConfigBuilder.build(),
                nodeWizardMetaData);
    }

    /**
     * Thin delegate; its result may be empty, and buildStandardTransportConnection then leaves the
     * stack name unset in the authentication policy.
     */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            Overwrite<String> comment,
            SipAuthenticationOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        return NodeWizardUtils.buildClientAuthenticationProfile(
                options,
                builder,
                objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID),
                comment,
                config,
                nodeWizardMetaData);
    }

    /**
     * Configures the address mapping of the user agent in a fixed source order and delegates;
     * config must not be null.
     */
    public static SipUserAgentStack buildSipUserAgent(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            SipStack sipTransport,
            MediaNegotiationViaSdpStack mediaNegotiation,
            Overwrite<String> comment,
            SipUserAgentOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(config, "newInstanceConfig");

        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = config.newBuilder();

        // incoming remote destination: TARGET, then TO
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO);
        // outgoing PAI: ROUTE, then ROUTE_ASSERTED
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE,
                SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);

        // The outgoing From address comes from SIPST first, then LOCAL, matching the two-source
        // pattern used above.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);

        // The two empty optionals leave those optional inputs of the shared helper unset for this
        // preset.
        return NodeWizardUtils.buildSipUserAgent(
                options,
                builder,
                objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID),
                sipTransport,
                mediaNegotiation,
                PbOptional.empty(),
                PbOptional.empty(),
                comment,
                sipUserAgentOptionsBuilder.build(),
                nodeWizardMetaData);
    }

    /**
     * Creates one standard transport connection, fully configured here instead of through
     * NodeWizardUtils, and adds it to the table. Called once per load balancing target, so each
     * call adds a new record under a new UUID name.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            CsObjectRecordName sipNodeName,
            PbOptional<SipAuthenticationStack> authStack,
            Overwrite<String> comment,
            StandardTransportConnectionOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        // Flow, OPTIONS sending and omitting the initial route set are all off, and the connection
        // is not a proxy.
        boolean flow = false;
        boolean sendOptions = false;
        boolean omitInitialRouteSet = false;

        StandardTransportConnectionOptions.Builder optionBuilder = config.newBuilder();
        // setTelephonyViaSipStackName stores the node name before the node exists; buildObjects
        // later creates the SIP node under exactly that name.
        optionBuilder
                .setProxyFlow(flow)
                .setProxyOptions(sendOptions)
                .setTelephonyViaSipStackName(sipNodeName)
                .setProxy(false)
                .setProxyOmitInitialRouteSet(omitInitialRouteSet);

        // Starts from the existing authentication policy or the default one, so other policy
        // fields survive while credentials and stack name are set.
        SipDialogsClientAuthenticationPolicy.Builder policyBuilder = optionBuilder
                .getAuthenticationPolicy().orElse(SipDialogsClientAuthenticationPolicy.getDefaultInstance())
                .newBuilder();
        // Every target connection uses the same credentials from the client authentication page.
        policyBuilder.setSipauthCredentials(options.getClientAuthenticationPage().getCredentials());
        // With no authentication stack the stack name stays as in the starting policy.
        if (authStack.isPresent()) {
            policyBuilder.setSipAuthenticationStackName(authStack.get().getName());
        }
        optionBuilder.setAuthenticationPolicy(policyBuilder.build());

        PbOptional<StandardTransportConnection> connection;
        {
            StandardTransportConnectionAnynodefeMetaData anynodeMetaData = StandardTransportConnectionAnynodefeMetaData.Builder.newInstance()
                    .setNodeWizard(nodeWizardMetaData).build();
            // comment carries the target's name from the caller; when it yields nothing, orElse
            // falls back to the name page comment.
            connection = PbOptional.of(StandardTransportConnection.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment.orElse(options.getNamePage().getComment())).setConfig(optionBuilder.build())
                    .setAnynodefeMetaData(anynodeMetaData).build());
        }
        // add rather than replace, because each connection has a fresh UUID name and no earlier
        // record to update.
        builder.standardTransportConnections().add(connection.get());
        // Always present; the caller reads its name with get() to build the load balancing route.
        return connection;
    }

    /**
     * Turns each wizard target with an IRI into a registering transport connection, lists the
     * connections as load balancing targets with failover in sequence, and adds the stack to the
     * table. Targets without an IRI are skipped; with none left, the stack is still created with
     * an empty target list.
     */
    private static PbOptional<SipLoadBalancingStack> buildSipLoadBalancingStack(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            CsObjectRecordName sipNodeName,
            PbOptional<SipAuthenticationStack> authStack,
            Overwrite<String> comment,
            SipLoadBalancingOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        // create targets:
        SiplbTargetList.Builder targetListBuilder = SiplbTargetList.Builder.newInstance();
        SiplbTargetAndNameList targets = options.getSiplbTargets().getTargetList();
        // Targets are processed in list order, and the target list is filled in the same order,
        // which is the order the failover sequence follows.
        for (SiplbTargetAndName targetAndName : targets) {
            if (!targetAndName.getIri().isPresent()) {
                // skip targets for which no Iri was set
                continue;
            }
            // create options for target:
            StandardTransportConnectionOptions.Builder targetOptionsBuilder = StandardTransportConnectionOptions.Builder
                    .newInstance();
            // The target's IRI serves as registration domain, and registration is switched on for
            // every target connection.
            targetOptionsBuilder.setRegistrationDomainIri(targetAndName.getIri());
            targetOptionsBuilder.setRegistration(true);

            // set the AOR in the registration and the asserted address in the connection
            String assertedAddressUserInfo = options.getAssertedAddressPage().getUserInfo();
            {
                // When the IRI cannot be turned into a SIP IRI, no AOR is set; the connection
                // still registers to the domain IRI.
                final PbOptional<SipbnSipIri> builderOptional = SipbnSipIri.fromSipsnIri(targetAndName.getIri());
                if (builderOptional.isPresent()) {
                    targetOptionsBuilder.setRegistrationAorIri(builderOptional.get().newBuilder()
                            .setUser(assertedAddressUserInfo).build().encodeToSipsnIri());
                }
            }
            // The plus is added only after the AOR is built, so the AOR keeps the user info
            // exactly as entered.
            if (!assertedAddressUserInfo.startsWith("+")) {
                assertedAddressUserInfo = "+" + assertedAddressUserInfo;
            }
            {
                // Parses the IRI again because the first builder was consumed for the AOR; if
                // parsing fails, no asserted address is set.
                final PbOptional<SipbnSipIri> builderOptional = SipbnSipIri.fromSipsnIri(targetAndName.getIri());
                if (builderOptional.isPresent()) {
                    targetOptionsBuilder.setAssertedAddress(
                            SipbnAddress.newInstance(builderOptional.get().newBuilder()
                                    .setUser(assertedAddressUserInfo)
                                    .build().encodeToSipsnIri()));
                }
            }
            // create the transport connection and get the unique name
            PbOptional<StandardTransportConnection> targetConnection = buildStandardTransportConnection(
                    options,
                    builder,
                    objectInformationDb,
                    objectInformationId,
                    sipNodeName,
                    authStack,
                    Overwrite.ofNullable(targetAndName.getName()),
                    targetOptionsBuilder.build(),
                    nodeWizardMetaData);
            // A target refers to its connection by the name generated in
            // buildStandardTransportConnection, read from the connection just added to the table.
            SiplbTarget newTarget = SiplbTarget.Builder.newInstance()
                    .setRouteName(targetConnection.get().getName())
                    .build();
            targetListBuilder.add(newTarget);
        }

        // set new targets in options:
        SipLoadBalancingOptions.Builder optionsBuilder = config.newBuilder();
        optionsBuilder.setTargets(targetListBuilder.build());

        // failover:
        optionsBuilder.setFlags(SiplbFlag.FAILOVER, SiplbFlag.FAILOVER_SEQUENCE);

        // create stack:
        SipLoadBalancingStack newObject = SipLoadBalancingStack.Builder.newInstance(
                CsObjectRecordName.newUuidInstance())
                .setConfig(optionsBuilder.build())
                .setComment(comment.orElse(options.getNamePage().getComment()))
                .setVisible(true)
                .build();
        // The metadata is attached by rebuilding the finished stack, starting from its existing
        // metadata so that other metadata fields are kept.
        SipLoadBalancingStackAnynodefeMetaData lbStackMetaData = newObject
                .getAnynodefeMetaData().newBuilder().setNodeWizard(nodeWizardMetaData).build();
        newObject = newObject.newBuilder().setAnynodefeMetaData(lbStackMetaData).build();
        // Added once, after all target connections, so its targets resolve to connections already
        // in the table.
        builder.sipLoadBalancingStacks().add(newObject);
        return PbOptional.of(newObject);
    }

    /**
     * Configures routing, the remote SIP domain and the address map flags for the SIP node, then
     * delegates creation under the name that the transport connections already reference.
     */
    public static TelephonyViaSipStack buildSipNode(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            CsObjectRecordName sipNodeName,
            PbOptional<SipUserAgentStack> sipUserAgent,
            PbOptional<SipRegistrar> sipRegistrar,
            PbOptional<SipLoadBalancingStack> sipLoadBalancingStack,
            Overwrite<String> comment,
            TelephonyViaSipOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(sipLoadBalancingStack, "sipRegistration");
        PbArguments.checkNotNull(config, "newInstanceConfig");

        TelephonyViaSipOptions.Builder configBuilder = config.newBuilder();

        // add route:
        TelephonyViaSipRouteList baseTransportConnections = TelephonyViaSipRouteList.getEmptyInstance();
        // With a load balancing stack, a single route (hence capacity 1) matching every local
        // number sends all calls to that stack; without one, the base routes stay empty.
        if (sipLoadBalancingStack.isPresent()) {
            TelephonyViaSipRouteList.Builder baseTransportConnectionsBuilder = TelephonyViaSipRouteList.Builder
                    .newInstance(1);
            baseTransportConnectionsBuilder.add(TelephonyViaSipRoute.Builder.newInstance()
                    .setLocalMatch(TelMatch.getMatchAlwaysInstance())
                    .setSipRoutesRouteName(sipLoadBalancingStack.get().getName()).build());
            baseTransportConnections = baseTransportConnectionsBuilder.build();
        }
        // Base routes in config are replaced, never merged, with the list built here.
        configBuilder.setBaseRoutes(baseTransportConnections);

        // The local domain is never set here, so the helper applies its own handling; only the
        // remote domain may be overwritten.
        Overwrite<PbOptional<SipsnIri>> localSipDomainIri = Overwrite.nothing();
        Overwrite<PbOptional<SipsnIri>> remoteSipDomainIri = Overwrite.nothing();
        // A domain entered on the remote SIP domain page wins; otherwise the fixed provider SIP
        // URI is used.
        if (options.getRemoteSipDomainPage().getSipDomain().getIri().isPresent()) {
            remoteSipDomainIri = Overwrite.ofNullable(options.getRemoteSipDomainPage().getSipDomain().getIri());
        } else {
            // If the fixed URI fails to parse, remoteSipDomainIri stays nothing and the node is
            // built without a remote domain overwrite.
            try {
                remoteSipDomainIri = Overwrite
                        .ofNullable(PbOptional.of(SipsnIri.fromUri("sip:sip1.easyfone.de")));
            } catch (PbParsingException e) {
                // intentionally ignored
            }
        }

        // add the SIP_USER_ROUTE_IRI flag to the address map:
        {
            TelephonyViaSipMap map = configBuilder.getMap();
            TelephonyViaSipMapAddress maspAddress = map.getAddress();
            // Starts from the configured flags or the class default, so existing flags are kept
            // and SIP_USER_ROUTE_IRI is added on top.
            PbFlagSet<TelsipMapAddressFlag> flags = maspAddress.getFlags()
                    .orDefault(TelephonyViaSipMapAddress.getFlagsDefault());
            flags = flags.addKnownFlags(TelsipMapAddressFlag.SIP_USER_ROUTE_IRI, new TelsipMapAddressFlag[] {});
            // Map, address and flags are immutable, so each level is rebuilt bottom-up and the new
            // map is put back into configBuilder.
            maspAddress = maspAddress.newBuilder().setFlags(flags).build();
            map = map.newBuilder().setAddress(maspAddress).build();
            configBuilder.setMap(map);
        }

        // sipNodeName must be the name handed earlier to buildSipLoadBalancingStack, or the
        // transport connections' node references would not match this node.
        TelephonyViaSipStack newObject = NodeWizardUtils.buildSipNode(
                options,
                builder,
                objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID),
                sipNodeName,
                sipUserAgent,
                PbOptional.empty(),
                sipRegistrar,
                localSipDomainIri,
                remoteSipDomainIri,
                comment,
                configBuilder.build(),
                nodeWizardMetaData);
        return newObject;
    }

    /**
     * Creates the top-level telephony node that references the SIP node by name; sipNode must not
     * be null.
     */
    public static TelephonyStack buildNode(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            Overwrite<PbIdentifier> objectInformationId,
            TelephonyViaSipStack sipNode,
            boolean voicemailSpecific,
            Overwrite<String> comment,
            TelephonyOptions config,
            NodeWizardMetaData nodeWizardMetaData) {
        PbArguments.checkNotNull(sipNode, "sipNode");
        // The voicemailSpecific flag is passed on unchanged for the helper to apply.
        return NodeWizardUtils.buildNode(
                options,
                builder,
                objectInformationDb,
                objectInformationId.orElse(OBJECT_INFORMATION_ID),
                PbOptional.of(sipNode.getName()),
                voicemailSpecific,
                comment,
                config,
                nodeWizardMetaData);
    }
}
