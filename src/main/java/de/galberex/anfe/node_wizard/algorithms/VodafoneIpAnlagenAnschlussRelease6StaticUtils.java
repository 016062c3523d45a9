/*
 * Builds and registers the chain of configuration objects for one SIP telephony node, in the plain
 * or secure variant selected by a flag. buildObjects creates the pieces in dependency order and
 * passes each result into the next builder call: network controller, security profile, static
 * mapping, mapping and peer whitelist, then SIP transport, media negotiation and user agent, then
 * a failover load balancer over two proxy connections, the SIP node and finally the telephony node
 * it returns. Every step shares the same config status builder, object information id, node wizard
 * metadata and comment override. The registration and SRV load balancer builders are separate
 * public entry points, and buildSipLoadBalancingStack is the private helper behind the load
 * balancer step.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationAnynodefeMetaData;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.PrimaryAndSecondaryProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbErrorable;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.siplb.SiplbFlag;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationDialogMode;

/**
 * Provides static utilites to generate IP-Anlagen-Anschluss Release 6 compatible configuration objects.
 *
 */
public class VodafoneIpAnlagenAnschlussRelease6StaticUtils {

    /**
     * Compatibility value handed to NodeWizardUtils.buildMetaData, so every object created in one
     * buildObjects run carries the same node wizard metadata with compatibility 0.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Builds the complete chain of configuration objects and returns the resulting telephony node.
     */
    public static TelephonyStack buildObjects(
            NodeWizardOptions options,
            InNwInterfaceTable interfaceTable,
            boolean voicemailSpecific,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            PbIdentifier objectInformationId,
            boolean secure) {
        // Only options, interfaceTable and builder are checked here; a null in any of them fails
        // before any object is added to the builder.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");


        // compatibility for all new objects

        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData((secure ? de.galberex.anfe.config.telephony.presets.instances.SipProviderVodafoneIpAnlagenAnschlussRelease6StaticSecurePreset.getInstance() : de.galberex.anfe.config.telephony.presets.instances.SipProviderVodafoneIpAnlagenAnschlussRelease6StaticPreset.getInstance()).getName(), COMPATIBILITY);

        // Built before any helper below adds objects to the builder, and used only by the peer
        // whitelist step.
        ConfigStatusObjectTable objectTable = builder.build();

        // An empty override, so each helper falls back to the comment from the node wizard name
        // page; the helpers in this file do this through
        // newInstanceComment.orElse(options.getNamePage().getComment()).
        Overwrite<String> newInstanceComment = Overwrite.<String>nothing();

        // chain of objects
        // network controller -> (network static mapping ->) network mapping -> sip transport ...

        PbOptional<NetworkController> networkController = VodafoneIpAnlagenAnschlussUtils.buildNetworkController(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                newInstanceComment,
                NetworkControllerOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // common

        NetworkSecurityProfile networkSecurityProfile = VodafoneIpAnlagenAnschlussUtils.buildNetworkSecurityProfile(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                newInstanceComment,
                NetworkSecurityProfileOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // The static mapping needs the network controller built above, and the mapping below needs
        // this static mapping, so these calls must stay in this order.
        PbOptional<NetworkStaticMapping> networkStaticMapping = VodafoneIpAnlagenAnschlussUtils.buildNetworkStaticMapping(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                networkController,
                newInstanceComment,
                NetworkStaticMappingOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Consumes the optional static mapping; the mapping is in turn passed to both the SIP
        // transport and the media negotiation builders.
        PbOptional<NetworkMapping> networkMapping = VodafoneIpAnlagenAnschlussUtils.buildNetworkMapping(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                networkStaticMapping,
                newInstanceComment,
                NetworkMappingOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // The whitelist is derived from the controller, the interface table and the object table
        // snapshot taken before any new objects were added.
        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = VodafoneIpAnlagenAnschlussUtils.buildNetworkPeerWhitelist(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                networkController,
                interfaceTable,
                objectTable,
                newInstanceComment,
                NetworkPeerWhitelistOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // SIP

        // restrict transport to explicit flows only

        SipOptions.Builder sipOptionsBuilder = SipOptions.getDefaultInstance().newBuilder();

        // Starts from the transport options held by the default SipOptions, so settings not
        // touched below keep their default values.
        SipTransportLayerOptions.Builder transportOptionsBuilder =
                sipOptionsBuilder.getTransportOptions().newBuilder();
        // In the plain variant this disables UDP, TLS, WS and WSS, which leaves TCP as the only
        // transport, and only explicit flows are allowed.
        transportOptionsBuilder.setFlags(
                SiptpFlag.DISABLE_UDP,
                SiptpFlag.DISABLE_TLS,
                SiptpFlag.EXPLICIT_FLOWS_ONLY,
                SiptpFlag.DISABLE_WS,
                SiptpFlag.DISABLE_WSS);

        // overwrites previous settings
        if (secure) {
            // The secure variant swaps DISABLE_TLS for DISABLE_TCP, so TLS is the only remaining
            // transport; the other flags match the plain set.
            transportOptionsBuilder
                    .setDefaults(SiptpDefaults.STANDARD_SECURE)
                    .setFlags(
                            SiptpFlag.DISABLE_UDP,
                            SiptpFlag.DISABLE_TCP,
                            SiptpFlag.EXPLICIT_FLOWS_ONLY,
                            SiptpFlag.DISABLE_WS,
                            SiptpFlag.DISABLE_WSS);
        }

        // The transport options were edited on a separate builder and have to be written back, or
        // the flag changes above would not reach the SIP options passed to buildSipTransport.
        sipOptionsBuilder.setTransportOptions(transportOptionsBuilder.build());

        // The SIP transport is the first object to combine all the network level results:
        // controller, security profile, mapping and whitelist.
        SipStack sipTransport = VodafoneIpAnlagenAnschlussUtils.buildSipTransport(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                networkController,
                networkSecurityProfile,
                networkMapping,
                networkPeerWhitelist,
                newInstanceComment,
                sipOptionsBuilder.build(),
                nodeWizardMetaData);

        // Starts from the default media negotiation options; only the defaults set is replaced
        // below.
        MediaNegotiationViaSdpOptions mediaNegotiationOptions = MediaNegotiationViaSdpOptions.getDefaultInstance();
        // The secure variant uses the STANDARD_SECURE media defaults and the plain variant uses
        // the PROVIDER defaults, matching the TLS or TCP choice made for the transport.
        if (secure) {
            mediaNegotiationOptions = mediaNegotiationOptions.newBuilder()
                    .setDefaults(MnsDefaults.STANDARD_SECURE)
                    .build();
        } else {
            mediaNegotiationOptions = mediaNegotiationOptions.newBuilder()
                    .setDefaults(MnsDefaults.PROVIDER)
                    .build();
        }

        MediaNegotiationViaSdpStack mediaNegotiation = VodafoneIpAnlagenAnschlussUtils.buildMediaNegotiation(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                networkController,
                networkMapping,
                newInstanceComment,
                mediaNegotiationOptions,
                nodeWizardMetaData);

        // Outgoing user agent settings: the P-Asserted-Identity is taken from the route asserted
        // source, and the Contact is built from local addresses only.
        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = SipUserAgentOptions.Builder.newInstance();
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingContact(SipuaMapAddressOutgoingSource.LOCAL);
        // The registration dialog mode is REUSE and non-local Contact addresses are not permitted.
        sipUserAgentOptionsBuilder.setTweakRegistrationDialogMode(SipuaRegistrationDialogMode.REUSE);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingContactPermitNonLocal(false);
        // Per RFC 4028 these are seconds; with Min-SE and Session-Expires both set to 1800, the
        // session refresh interval is fixed at 1800 seconds (30 minutes).
        sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(1800);
        sipUserAgentOptionsBuilder.setRfc4028SessionExpires(1800);

        // The user agent ties together the SIP transport and the media negotiation built above.
        SipUserAgentStack sipUserAgent = VodafoneIpAnlagenAnschlussUtils.buildSipUserAgent(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                sipTransport,
                mediaNegotiation,
                newInstanceComment,
                sipUserAgentOptionsBuilder.build(),
                nodeWizardMetaData);

        // The SIP node name is generated before the node exists, because the load balancer's
        // transport connections must reference it and the node below is created under the same
        // name.
        CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

        // Creates the primary and secondary proxy connections plus the failover load balancing
        // stack, all registered in the builder.
        PbOptional<SipLoadBalancingStack> loadBalancer = buildSipLoadBalancingStack(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                sipNodeName,
                newInstanceComment,
                SipLoadBalancingOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // The node uses the user agent and the load balancer as its transport connection; the two
        // empty optionals and the empty overwrite leave those inputs unset, and the SIP domain IRI
        // comes from the remote SIP domain page.
        TelephonyViaSipStack sipNode = NodeWizardUtils.buildSipNodeWithLoadBalancingTransportConnection(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                sipNodeName,
                PbOptional.<SipUserAgentStack>of(sipUserAgent), // use user agent
                PbOptional.empty(),
                PbOptional.empty(),
                loadBalancer,
                Overwrite.ofNullable(PbOptional.empty()),
                Overwrite.ofNullable(options.getRemoteSipDomainPage().getSipDomain().getIri()),
                newInstanceComment,
                TelephonyViaSipOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // The telephony node wraps the SIP node, and voicemailSpecific is passed through
        // unchanged; this node is the result of the whole chain.
        TelephonyStack node = VodafoneIpAnlagenAnschlussUtils.buildNode(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                sipNode,
                voicemailSpecific,
                newInstanceComment,
                TelephonyOptions.getDefaultInstance(),
                nodeWizardMetaData);

        return node;
    }

    /**
     * builds and registers {@linkplain SipUserAgentRegistration}.
     *
     * @param options                    node wizard options
     * @param builder                    current config status builder
     * @param objectInformationDb        object information database
     * @param objectInformationId        this value will be used for {@linkplain AnynodefeMetaData#getObjectInformationId()}
     * @param clientAuthenticationProfile client authentication profile
     * @param transportConnection        client transport connection
     * @param sipUserAgent               sip user agent stack
     * @param newInstanceComment         this value overrules the default comment from node wizard options
     * @param newInstanceConfig          used as template to build new object
     * @param nodeWizardMetaData         a valid {@linkplain NodeWizardMetaData} object.
     * @return the registered {@linkplain SipUserAgentRegistration}
     */
    public static PbOptional<SipUserAgentRegistration> buildSipUserAgentRegistration(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            PbIdentifier objectInformationId,
            PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            PbOptional<SrvLoadBalancer> transportConnection,
            SipUserAgentStack sipUserAgent,
            Overwrite<String> newInstanceComment,
            SipUserAgentRegistrationOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        // objectInformationDb and objectInformationId are not checked; every other argument must
        // be non-null, and the two PbOptional arguments must be non-null even when they are empty.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(clientAuthenticationProfile, "clientAuthenticationProfile");
        PbArguments.checkNotNull(transportConnection, "plainTransportConnection");
        PbArguments.checkNotNull(sipUserAgent, "sipUserAgent");
        PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
        PbArguments.checkNotNull(newInstanceConfig, "newInstanceConfig");
        PbArguments.checkNotNull(nodeWizardMetaData, "nodeWizardMetaData");

        RemoteSipDomainPageOptions remoteSipDomainPage = options.getRemoteSipDomainPage();
        ClientAuthenticationPageOptions clientAuthenticationPage = options.getClientAuthenticationPage();
        SipRegistrationPageOptions sipRegistrationPage = options.getSipRegistrationPage();

        // The caller's template is copied into a builder, so fields set below replace the template
        // values and all other fields are kept.
        SipUserAgentRegistrationOptions.Builder config = newInstanceConfig.newBuilder();
        // Caps the registration expiry at 480, whatever value the template carried.
        config.setMaxExpires(480);
        config.setSipUserAgentStackName(sipUserAgent.getName());
        config.setAssertedAddress(options.getAssertedAddressPage().getAssertedAddress());

        // The address of record comes from the registration page, otherwise from the remote SIP
        // domain converted to an IRI; if both are empty, no address of record is set.
        PbOptional<SipsnIri> aorIri = sipRegistrationPage.getAorIri();
        if (!aorIri.isPresent()) {
            aorIri = remoteSipDomainPage.getSipDomain().toSipsnIri();
        }
        if (aorIri.isPresent()) {
            SipbnAddress aorAddr =  SipbnAddress.newInstance(aorIri.get());
            config.setAddressOfRecordAddress(aorAddr);
        }

        // An explicit registrar IRI from the registration page always wins over the value derived
        // from the address of record below.
        PbOptional<SipsnIri> domainIri = sipRegistrationPage.getRegistrarIri();
        // default: use aor sip iri, but do not carry over password and user.
        if (!domainIri.isPresent() && aorIri.isPresent()) {
            // If the address of record does not decode as a SIP IRI, the parse error is swallowed,
            // sipIri stays null and the domain IRI stays empty.
            SipbnSipIri sipIri = null;
            try {
                sipIri = SipbnSipIri.decode(aorIri.get());
            } catch (PbParsingException ignored) {
            }
            if (sipIri != null) {
                // The registrar is the address of record with user and password removed, so an
                // address of record of the form user:secret@host becomes just host.
                domainIri = PbOptional.of(
                        sipIri.newBuilder()
                                .setUser(PbOptional.empty())
                                .setPassword(PbOptional.empty())
                                .encodeToIri());
            }
        }
        // This can receive an empty optional, namely when neither a registrar nor a decodable
        // address of record exists.
        config.setDomainIri(domainIri);

        // The SIP route name is set only when a transport connection was given; otherwise it keeps
        // the template value.
        if (transportConnection.isPresent()) {
            config.setSipRoutesRouteName(transportConnection.get().getName());
        }

        // One policy, built from the page credentials and the authentication stack name, is used
        // for both server and proxy authentication challenges; without a profile, neither policy
        // is touched.
        if (clientAuthenticationProfile.isPresent()) {
            SipDialogsClientAuthenticationPolicy.Builder clientAuthenticationPolicyBuilder =
                    SipDialogsClientAuthenticationPolicy.Builder.newInstance();
            clientAuthenticationPolicyBuilder.setSipauthCredentials(clientAuthenticationPage.getCredentials());
            clientAuthenticationPolicyBuilder.setSipAuthenticationStackName(clientAuthenticationProfile.get().getName());

            SipDialogsClientAuthenticationPolicy clientAuthenticationPolicy = clientAuthenticationPolicyBuilder.build();

            config.setClientAuthenticationPolicy(clientAuthenticationPolicy);
            config.setClientProxyAuthenticationPolicy(clientAuthenticationPolicy);
        }

        // Metadata links the registration to the node wizard run and to the object information id.
        SipUserAgentRegistrationAnynodefeMetaData metaData = SipUserAgentRegistrationAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .setObjectInformationId(objectInformationId)
                .build();

        // Each call creates a new object under a fresh UUID name; the comment is the override if
        // one is present, otherwise the name page comment.
        PbOptional<SipUserAgentRegistration> result = PbOptional.of(
                SipUserAgentRegistration.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                        .setConfig(config.build())
                        .setAnynodefeMetaData(metaData)
                        .build());
        // Adding to the builder is a side effect the caller relies on; the returned optional is
        // always present and holds the same object.
        builder.sipUserAgentRegistrations().add(result.get());

        return result;
    }

    /**
     * Builds a {@linkplain SrvLoadBalancer} object.
     *
     * @param options                     options
     * @param builder                     config status builder
     * @param objectInformationDb         object information database
     * @param objectInformationId         this value will be used for {@linkplain AnynodefeMetaData#getObjectInformationId()}
     * @param sipTransportName            sip transport name
     * @param newInstanceComment          optional overwrites node wizard comment
     * @param newInstanceConfig           initial config where some or all values can be overwritten
     * @param nodeWizardMetaData          a valid {@linkplain NodeWizardMetaData} object.
     * @return the {@linkplain SrvLoadBalancer} object built by {@linkplain NodeWizardUtils}.
     */
    public static PbOptional<SrvLoadBalancer> buildSrvLoadBalancer(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            PbIdentifier objectInformationId,
            CsObjectRecordName sipTransportName,
            Overwrite<String> newInstanceComment,
            SrvLoadBalancerOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {

        // The SRV domain comes from the SRV proxy address page; this method does no null checks of
        // its own before delegating.
        SrvProxyAddressPageOptions srvProxyAddressPage = options.getSrvProxyAddressPage();

        // The transport is forced to TLS while the following argument is left at its default,
        // whatever the page options say.
        return NodeWizardUtils.buildSrvLoadBalancer(
                options,
                builder,
                objectInformationDb,
                objectInformationId,
                sipTransportName,
                srvProxyAddressPage.getDomain(),
                PbDefaultable.of(SipbnTransport.TLS), // force use of TLS
                PbDefaultable.getDefault(),
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData);
    }

    // helpers

    private static PbOptional<SipLoadBalancingStack> buildSipLoadBalancingStack(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            PbIdentifier objectInformationId,
            CsObjectRecordName sipNodeName,
            Overwrite<String> newInstanceComment,
            SipLoadBalancingOptions newInstanceOptions,
            NodeWizardMetaData nodeWizardMetaData) {
        // Targets are added in call order, primary first and secondary second, so that is their
        // order in the list.
        SiplbTargetList.Builder targetListBuilder = SiplbTargetList.Builder.newInstance();

        // proxies

        PrimaryAndSecondaryProxyPageOptions proxiesPageOptions = options.getPrimaryAndSecondaryProxyPage();
        // Both proxy IRIs must be present; a missing one fails the assertion before any connection
        // object is added to the builder.
        PbAsserts.assertPresent(PbErrorable.toOptional(proxiesPageOptions.getPrimaryProxyIri()), "proxiesPageOptions.getPrimaryProxyIri()");
        PbAsserts.assertPresent(PbErrorable.toOptional(proxiesPageOptions.getSecondaryProxyIri()), "proxiesPageOptions.getSecondaryProxyIri()");

        StandardTransportConnectionOptions.Builder primaryTargetOptionsBuilder =
                StandardTransportConnectionOptions.Builder.newInstance();
        // The primary connection uses the primary proxy IRI, with a proxy flow that also accepts
        // incoming requests.
        primaryTargetOptionsBuilder.setProxyIri(PbErrorable.toOptional(proxiesPageOptions.getPrimaryProxyIri()));
        primaryTargetOptionsBuilder.setProxyFlow(true);
        primaryTargetOptionsBuilder.setProxyFlowIncoming(true);

        // The connection is created for the SIP node name chosen by the caller, and its comment
        // comes from the proxy page instead of the shared override.
        PbOptional<StandardTransportConnection> primaryTargetConnection =
                VodafoneIpAnlagenAnschlussUtils.buildStandardTransportConnection(
                        options,
                        builder,
                        objectInformationDb,
                        objectInformationId,
                        sipNodeName,
                        Overwrite.ofNullable(proxiesPageOptions.getPrimaryProxyComment()),
                        primaryTargetOptionsBuilder.build(),
                        nodeWizardMetaData);

        // get() assumes the helper returned a present connection; the target refers to that
        // connection only by name.
        SiplbTarget primaryTarget = SiplbTarget.Builder.newInstance()
                .setRouteName(primaryTargetConnection.get().getName())
                .build();
        targetListBuilder.add(primaryTarget);

        // Same settings as the primary connection, but pointing at the secondary proxy IRI.
        StandardTransportConnectionOptions.Builder secondaryTargetOptionsBuilder =
                StandardTransportConnectionOptions.Builder.newInstance();
        secondaryTargetOptionsBuilder.setProxyIri(PbErrorable.toOptional(proxiesPageOptions.getSecondaryProxyIri()));
        secondaryTargetOptionsBuilder.setProxyFlow(true);
        secondaryTargetOptionsBuilder.setProxyFlowIncoming(true);

        // Also registered under the SIP node name, with the secondary proxy comment from the page.
        PbOptional<StandardTransportConnection> secondaryTargetConnection =
                VodafoneIpAnlagenAnschlussUtils.buildStandardTransportConnection(
                        options,
                        builder,
                        objectInformationDb,
                        objectInformationId,
                        sipNodeName,
                        Overwrite.ofNullable(proxiesPageOptions.getSecondaryProxyComment()),
                        secondaryTargetOptionsBuilder.build(),
                        nodeWizardMetaData);

        // Added to the list after the primary, so it becomes the second target.
        SiplbTarget secondaryTarget = SiplbTarget.Builder.newInstance()
                .setRouteName(secondaryTargetConnection.get().getName())
                .build();
        targetListBuilder.add(secondaryTarget);

        // The caller's options are copied, then the target list and the flags are replaced.
        SipLoadBalancingOptions.Builder optionsBuilder = newInstanceOptions.newBuilder();
        optionsBuilder.setTargets(targetListBuilder.build());
        // Enables FAILOVER together with FAILOVER_SEQUENCE for the two-entry target list built
        // above.
        optionsBuilder.setFlags(
                SiplbFlag.FAILOVER,
                SiplbFlag.FAILOVER_SEQUENCE);

        // The stack is built first with a fresh UUID name and made visible; its metadata is added
        // in a second pass below.
        SipLoadBalancingStack newObject =
                SipLoadBalancingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setConfig(optionsBuilder.build())
                        .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                        .setVisible(true)
                        .build();

        // update anynode metadata

        SipLoadBalancingStackAnynodefeMetaData lbStackMetaData = newObject.getAnynodefeMetaData().newBuilder()
                .setNodeWizard(nodeWizardMetaData)
                .setObjectInformationId(objectInformationId)
                .build();


        // The object is rebuilt with metadata derived from its own metadata plus the node wizard
        // data and object information id, so the registered instance carries both.
        newObject = newObject.newBuilder().setAnynodefeMetaData(lbStackMetaData).build();

        // Only the rebuilt object is added to the builder, and it is the object returned to the
        // caller.
        builder.sipLoadBalancingStacks().add(newObject);

        return PbOptional.of(newObject);
    }


}
