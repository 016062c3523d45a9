/*
 * Assembles the full set of configuration objects for one SIP provider preset with registration,
 * in a plain (TCP) or secure (TLS with SRTP) variant chosen by one flag. buildObjects runs the
 * builders in dependency order: the network controller, security profile, static mapping, mapping
 * and peer whitelist feed the SIP transport; the transport and media negotiation feed the user
 * agent; the transport name feeds an SRV load balancer; the load balancer, authentication profile
 * and user agent feed the registration; and the user agent and registration feed the SIP node,
 * which the top telephony node wraps. Every step gets the same ConfigStatusObjectTable.Builder,
 * object information db and id, one comment override and one metadata record. Most steps go to
 * shared helpers, while the registration and SRV load balancer are set up here with
 * preset-specific settings.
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
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationAnynodefeMetaData;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerTargetTemplateOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.imn.rtp.ImnRtpSrtpSuite;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationDialogMode;

/**
 * All members are static, and the only state is the COMPATIBILITY constant, which ends up in the
 * node wizard metadata.
 */
@SuppressWarnings("unused")
public class VodafoneIpAnlagenAnschlussRelease6MitRegistrierungUtils {

    /**
     * Compatibility level stored in the node wizard metadata next to the preset name; buildObjects
     * hands it to NodeWizardUtils.buildMetaData.
     */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

    /**
     * Builds every object of the preset into builder and returns the top-level telephony stack.
     * options, interfaceTable and builder are checked for null first, while the object information
     * arguments are passed on unchecked. secure switches the transport flags, media security, the
     * SRV target transport and the preset name in the metadata; voicemailSpecific reaches only the
     * final node builder.
     */
    public static TelephonyStack buildObjects(NodeWizardOptions options, InNwInterfaceTable interfaceTable,
                                                  boolean voicemailSpecific,
                                                  ConfigStatusObjectTable.Builder builder,
                                                  ObjectInformationDb objectInformationDb,
                                                  PbIdentifier objectInformationId,
                                                  boolean secure) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");

        // The preset name stored in the metadata depends on secure, so plain and secure builds are
        // tagged with different presets even though they share every other step.
        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData((secure ? de.galberex.anfe.config.telephony.presets.instances.SipProviderVodafoneIpAnlagenAnschlussRelease6MitRegistrierungSecurePreset.getInstance() : de.galberex.anfe.config.telephony.presets.instances.SipProviderVodafoneIpAnlagenAnschlussRelease6MitRegistrierungPreset.getInstance()).getName(), COMPATIBILITY);

        // Built here, before any object of this run is added, and given to the peer whitelist
        // builder along with interfaceTable.
        ConfigStatusObjectTable objectTable = builder.build();

        // One shared override is passed to every builder; buildSipUserAgentRegistration resolves
        // it with orElse against the name page comment, so this value decides which comment the
        // new registration gets.
        Overwrite<String> newInstanceComment = Overwrite.nothing();

        // network controller

        PbOptional<NetworkController> networkController = VodafoneIpAnlagenAnschlussUtils.buildNetworkController(
                options, builder,
                objectInformationDb, objectInformationId,
                newInstanceComment,
                NetworkControllerOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // network security profile

        NetworkSecurityProfile networkSecurityProfile = VodafoneIpAnlagenAnschlussUtils.buildNetworkSecurityProfile(
                options,
                builder,
                objectInformationDb, objectInformationId,
                newInstanceComment,
                NetworkSecurityProfileOptions.getDefaultInstance(),
                nodeWizardMetaData);


        // network static mapping

        PbOptional<NetworkStaticMapping> networkStaticMapping = VodafoneIpAnlagenAnschlussUtils.buildNetworkStaticMapping(
                options,
                builder,
                objectInformationDb, objectInformationId,
                networkController,
                newInstanceComment,
                NetworkStaticMappingOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // network mapping

        PbOptional<NetworkMapping> networkMapping = VodafoneIpAnlagenAnschlussUtils.buildNetworkMapping(
                options, builder,
                objectInformationDb, objectInformationId,
                networkStaticMapping,
                newInstanceComment,
                NetworkMappingOptions.getDefaultInstance(),
                nodeWizardMetaData);


        // network peer whitelist

        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = VodafoneIpAnlagenAnschlussUtils.buildNetworkPeerWhitelist(
                options, builder,
                objectInformationDb, objectInformationId,
                networkController,
                interfaceTable,
                objectTable,
                newInstanceComment,
                NetworkPeerWhitelistOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // transport layer

        SipOptions.Builder sipTransportOptionsBuilder = SipOptions.getDefaultInstance().newBuilder();
        // Starts from the transport options already inside the default SipOptions, so only the
        // flags, and in the secure case the defaults, differ from them.
        SipTransportLayerOptions.Builder transportLayerOptionsBuilder = sipTransportOptionsBuilder.getTransportOptions().newBuilder();
        // Both branches disable UDP, WS and WSS and set EXPLICIT_FLOWS_ONLY, VIA_ADDRESS and
        // IRI_OMIT_MADDR; they differ in which stream transport stays on: secure disables TCP and
        // plain disables TLS.
        if (secure) {
            // The secure variant also takes the STANDARD_SECURE transport defaults before its
            // flags are set.
            transportLayerOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE).build();
            //noinspection DuplicatedCode
            transportLayerOptionsBuilder.setFlags(
                    SiptpFlag.DISABLE_UDP,
                    SiptpFlag.DISABLE_TCP,
                    SiptpFlag.EXPLICIT_FLOWS_ONLY,
                    SiptpFlag.VIA_ADDRESS,
                    SiptpFlag.IRI_OMIT_MADDR,
                    SiptpFlag.DISABLE_WS,
                    SiptpFlag.DISABLE_WSS
            );
            sipTransportOptionsBuilder.setTransportOptions(transportLayerOptionsBuilder.build()).build();
        } else {
            transportLayerOptionsBuilder.setFlags(
                    SiptpFlag.DISABLE_UDP,
                    SiptpFlag.DISABLE_TLS,
                    SiptpFlag.EXPLICIT_FLOWS_ONLY,
                    SiptpFlag.VIA_ADDRESS,
                    SiptpFlag.IRI_OMIT_MADDR,
                    SiptpFlag.DISABLE_WS,
                    SiptpFlag.DISABLE_WSS
            );
            sipTransportOptionsBuilder.setTransportOptions(transportLayerOptionsBuilder.build());
        }

        // Needs the controller, security profile, mapping and whitelist from the steps above, so
        // it cannot move earlier; the name of the stack it returns is later used to build the SRV
        // load balancer.
        SipStack sipTransport = VodafoneIpAnlagenAnschlussUtils.buildSipTransport(
                options,
                builder,
                objectInformationDb, objectInformationId,
                networkController,
                networkSecurityProfile,
                networkMapping,
                networkPeerWhitelist,
                newInstanceComment,
                sipTransportOptionsBuilder.build(),
                nodeWizardMetaData);

        // media negotiation

        MediaNegotiationViaSdpOptions.Builder mediaNegotiationOptionsBuilder = MediaNegotiationViaSdpOptions.getDefaultInstance().newBuilder();
        // Only the secure variant changes the media options, so the plain variant passes the
        // defaults through unchanged.
        if (secure) {
            MnsDefaults defaults = MnsDefaults.STANDARD_SECURE;
            mediaNegotiationOptionsBuilder.setDefaults(defaults);

            // Takes the IMN options already set or, if none, the default for the current defaults;
            // because setDefaults ran just above, that default belongs to STANDARD_SECURE, so
            // these two steps must stay in this order.
            ImnOptions.Builder imnOptionsBuilder = mediaNegotiationOptionsBuilder.getTransportImnOptions()
                    .orDefault(MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(mediaNegotiationOptionsBuilder.getDefaults())).newBuilder();
            // Limits SRTP to the single suite AES_CM_128_HMAC_SHA1_80.
            imnOptionsBuilder.setRtpSrtpSuites(
                    ImnRtpSrtpSuite.AES_CM_128_HMAC_SHA1_80
            );

            // Matches setTweakEndToAccessEdgeMediaSecurity on the user agent further down; both
            // are turned on only when secure.
            mediaNegotiationOptionsBuilder.setEndToAccessEdgeMediaSecurity(true);
            mediaNegotiationOptionsBuilder.setTransportImnOptions(imnOptionsBuilder.build());
        }

        // Uses the controller and mapping from the network steps; the returned stack is needed by
        // the user agent.
        MediaNegotiationViaSdpStack mediaNegotiation = VodafoneIpAnlagenAnschlussUtils.buildMediaNegotiation(
                options,
                builder,
                objectInformationDb, objectInformationId,
                networkController,
                networkMapping,
                newInstanceComment,
                mediaNegotiationOptionsBuilder.build(),
                nodeWizardMetaData);

        // sip authentication profile

        PbOptional<SipAuthenticationStack> clientAuthenticationProfile = VodafoneIpAnlagenAnschlussUtils.buildClientAuthenticationProfile(
                options,
                builder,
                objectInformationDb, objectInformationId,
                newInstanceComment,
                SipAuthenticationOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // user agent

        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = SipUserAgentOptions.Builder.newInstance();
        // Address mapping for both directions: incoming local from PCPI, incoming remote
        // destination from TO and PCPI, outgoing From from SIPST and LOCAL, and outgoing PAI from
        // ROUTE_ASSERTED, each given in the order listed.
        sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(
                SipuaMapAddressIncomingSource.PCPI
        );
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
                SipuaMapAddressIncomingSource.TO,
                SipuaMapAddressIncomingSource.PCPI
        );
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoingSource.SIPST,
                SipuaMapAddressOutgoingSource.LOCAL
        );
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(
                SipuaMapAddressOutgoingSource.ROUTE_ASSERTED
        );
        // REUSE is set as the registration dialog mode for the user agent.
        sipUserAgentOptionsBuilder.setTweakRegistrationDialogMode(
                SipuaRegistrationDialogMode.REUSE
        );
        // Minimum and requested session expiry both get 1800, so the requested interval never
        // falls below the minimum.
        sipUserAgentOptionsBuilder.setRfc4028MinSessionExpires(1800);
        sipUserAgentOptionsBuilder.setRfc4028SessionExpires(1800);
        if (secure) {
            sipUserAgentOptionsBuilder.setTweakEndToAccessEdgeMediaSecurity(true);
        }

        // Takes the transport and media stacks built above; its name is needed later by the
        // registration and by the SIP node.
        SipUserAgentStack sipUserAgent = VodafoneIpAnlagenAnschlussUtils.buildSipUserAgent(
                options,
                builder,
                objectInformationDb, objectInformationId,
                sipTransport,
                mediaNegotiation,
                newInstanceComment,
                sipUserAgentOptionsBuilder.build(),
                nodeWizardMetaData);

        // sip node

        CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

        SrvLoadBalancerOptions.Builder srvLoadBalancerOptionsBuilder = SrvLoadBalancerOptions.Builder.newInstance();
        // TCP fits the plain transport, which leaves TCP on; the secure variant switches to TLS,
        // which fits its transport that disables TCP.
        SipbnTransport srvTargetTransport = SipbnTransport.TCP;
        if (secure) {
            srvTargetTransport = SipbnTransport.TLS;
        }
        // Only the transport's name is passed, and the fresh options builder gets its target
        // template filled in by buildSrvLoadBalancer below.
        PbOptional<SrvLoadBalancer> srvLoadBalancer = buildSrvLoadBalancer(
                options,
                builder,
                objectInformationDb, objectInformationId, sipTransport.getName(),
                PbDefaultable.of(srvTargetTransport),
                newInstanceComment,
                srvLoadBalancerOptionsBuilder.build(),
                nodeWizardMetaData);

        // user agent registration

        PbOptional<SipUserAgentRegistration> sipRegistration = buildSipUserAgentRegistration(
                options,
                builder,
                objectInformationDb, objectInformationId,
                clientAuthenticationProfile, srvLoadBalancer,
                sipUserAgent,
                newInstanceComment,
                SipUserAgentRegistrationOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Both the user agent and the registration must already exist at this step, which is why
        // it comes after them.
        TelephonyViaSipStack sipNode = VodafoneIpAnlagenAnschlussUtils.buildSipNodeWithSipRegistration(
                options,
                builder,
                objectInformationDb, objectInformationId,
                sipNodeName,
                sipUserAgent,
                sipRegistration,
                newInstanceComment,
                TelephonyViaSipOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // node

        TelephonyStack node = VodafoneIpAnlagenAnschlussUtils.buildNode(
                options,
                builder,
                objectInformationDb, objectInformationId,
                sipNode,
                voicemailSpecific,
                newInstanceComment,
                TelephonyOptions.getDefaultInstance(),
                nodeWizardMetaData);

        // Only the top-level stack is returned; the registration, for one, reaches the caller only
        // through what was added to builder.
        return node;

    }

    /**
     * Creates one registration under a new UUID name, adds it to builder and returns it in a
     * present optional, so the result is never empty here. The address of record comes from the
     * registration page or else the remote SIP domain, and the registrar IRI comes from the page
     * or is derived from that address. Routing and authentication are set only when the load
     * balancer and authentication profile are present; objectInformationDb is never read.
     */
    public static PbOptional<SipUserAgentRegistration> buildSipUserAgentRegistration(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            @SuppressWarnings("unused") ObjectInformationDb objectInformationDb,
            PbIdentifier objectInformationId,
            PbOptional<SipAuthenticationStack> clientAuthenticationProfile,
            PbOptional<SrvLoadBalancer> transportConnection,
            SipUserAgentStack sipUserAgent,
            Overwrite<String> newInstanceComment,
            SipUserAgentRegistrationOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData
    ) {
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

        // Starts from the caller's config, so settings in newInstanceConfig remain unless a line
        // below sets them again.
        SipUserAgentRegistrationOptions.Builder config = newInstanceConfig.newBuilder();
        config.setSipUserAgentStackName(sipUserAgent.getName());
        // The asserted address comes from its own wizard page, apart from the address of record.
        config.setAssertedAddress(options.getAssertedAddressPage().getAssertedAddress());

        PbOptional<SipsnIri> aorIri = sipRegistrationPage.getAorIri();
        // Fallback: with no AOR on the registration page, the remote SIP domain is turned into an
        // IRI; if that is empty too, no address of record is set.
        if (!aorIri.isPresent()) {
            aorIri = remoteSipDomainPage.getSipDomain().toSipsnIri();
        }
        if (aorIri.isPresent()) {
            SipbnAddress aorAddr = SipbnAddress.newInstance(aorIri.get());
            config.setAddressOfRecordAddress(aorAddr);
        }

        PbOptional<SipsnIri> domainIri = sipRegistrationPage.getRegistrarIri();
        // A registrar is derived only when none is configured and an AOR exists: the AOR is
        // decoded as a SIP IRI and its user and password are removed, so an AOR such as
        // sip:alice@h yields an IRI that names only h.
        if (!domainIri.isPresent() && aorIri.isPresent()) {
            SipbnSipIri sipIri;
            try {
                sipIri = SipbnSipIri.decode(aorIri.get());
            } catch (PbParsingException e) {
                sipIri = null;
            }
            if (sipIri != null) {
                domainIri = PbOptional.<SipsnIri>of(sipIri.newBuilder()
                        .setUser(PbOptional.empty())
                        .setPassword(PbOptional.empty())
                        .encodeToIri());
            }
        }
        // Called in every case, including with an empty optional when neither the page nor the
        // derivation gave a registrar.
        config.setDomainIri(domainIri);

        // The registration is routed through the SRV load balancer by its name, and only when one
        // was built.
        if (transportConnection.isPresent()) {
            config.setSipRoutesRouteName(transportConnection.get().getName());
        }

        if (clientAuthenticationProfile.isPresent()) {
            // One policy, holding the client authentication page credentials and the
            // authentication stack name, serves as both the client and the proxy authentication
            // policy.
            SipDialogsClientAuthenticationPolicy.Builder clientAuthenticationPolicyBuilder = SipDialogsClientAuthenticationPolicy.Builder.newInstance();
            clientAuthenticationPolicyBuilder.setSipauthCredentials(clientAuthenticationPage.getCredentials());
            clientAuthenticationPolicyBuilder.setSipAuthenticationStackName(clientAuthenticationProfile.get().getName());
            SipDialogsClientAuthenticationPolicy clientAuthenticationPolicy = clientAuthenticationPolicyBuilder.build();
            config.setClientAuthenticationPolicy(clientAuthenticationPolicy);
            config.setClientProxyAuthenticationPolicy(clientAuthenticationPolicy);
        }

        // Links the registration to this wizard run's metadata and to objectInformationId.
        SipUserAgentRegistrationAnynodefeMetaData metaData = SipUserAgentRegistrationAnynodefeMetaData.Builder.newInstance()
                .setNodeWizard(nodeWizardMetaData)
                .setObjectInformationId(objectInformationId)
                .build();

        PbOptional<SipUserAgentRegistration> result = PbOptional.of(SipUserAgentRegistration.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
                .setConfig(config.build())
                .setAnynodefeMetaData(metaData)
                .build());
        // Adding it here puts the registration into the table being built; the same object is then
        // passed on to the SIP node builder.
        builder.sipUserAgentRegistrations().add(result.get());
        return result;
    }

    /**
     * Sets up the SRV load balancer for the SIP transport named sipTransportName, with targets for
     * the SRV proxy page domain using targetTransport, and leaves creation and entry into builder
     * to NodeWizardUtils.buildSrvLoadBalancer. Only the target template of newInstanceConfig is
     * replaced here, and the second transport argument stays at its default.
     */
    public static PbOptional<SrvLoadBalancer> buildSrvLoadBalancer(
            NodeWizardOptions options,
            ConfigStatusObjectTable.Builder builder,
            ObjectInformationDb objectInformationDb,
            PbIdentifier objectInformationId,
            CsObjectRecordName sipTransportName,
            PbDefaultable<SipbnTransport> targetTransport,
            Overwrite<String> newInstanceComment,
            SrvLoadBalancerOptions newInstanceConfig,
            NodeWizardMetaData nodeWizardMetaData) {
        SrvProxyAddressPageOptions srvProxyAddressPage = options.getSrvProxyAddressPage();

        SrvLoadBalancerOptions.Builder configBuilder = newInstanceConfig.newBuilder();
        {
            SrvLoadBalancerTargetTemplateOptions.Builder targetTemplateBuilder = SrvLoadBalancerTargetTemplateOptions.Builder.newInstance();
            // Every target created from this template carries the FLOW and OPTIONS flags.
            targetTemplateBuilder.setFlags(
                    SiprtPlainFlag.FLOW,
                    SiprtPlainFlag.OPTIONS
            );

            // SIP status codes 408 and 503 each map to the DOWN and FAILOVER error flags; any
            // other code from 400 to 999 has no entry in this map.
            SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder statusCodesMapBuilder = SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder.newInstance();
            statusCodesMapBuilder.put(
                    SipsnStatusCodeFrom400To999.newInstance(408),
                    PbFlagSet.of(SiprtPlainErrorFlag.DOWN, SiprtPlainErrorFlag.FAILOVER)
            );
            statusCodesMapBuilder.put(
                    SipsnStatusCodeFrom400To999.newInstance(503),
                    PbFlagSet.of(SiprtPlainErrorFlag.DOWN, SiprtPlainErrorFlag.FAILOVER)
            );
            targetTemplateBuilder.setStatusCodeErrorFlags(statusCodesMapBuilder.build());

            // Overwrites any target template that newInstanceConfig already held.
            configBuilder.setTargetTemplateOptions(targetTemplateBuilder.build());
        }

        // The domain to resolve comes from the SRV proxy address page and not from the remote SIP
        // domain used for the address of record.
        return NodeWizardUtils.buildSrvLoadBalancer(options, builder, objectInformationDb, objectInformationId,
                sipTransportName,
                srvProxyAddressPage.getDomain(),
                targetTransport, PbDefaultable.getDefault(),
                newInstanceComment,
                configBuilder.build(),
                nodeWizardMetaData);
    }

}
