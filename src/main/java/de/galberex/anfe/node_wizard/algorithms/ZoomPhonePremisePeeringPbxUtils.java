/*
 * Creates, inside a shared ConfigStatusObjectTable builder, the whole chain of configuration
 * objects for one telephony node preset, and recognizes nodes that were made from it. buildObjects
 * is the entry point. It stamps wizard metadata (preset name, compatibility level, chosen region)
 * and has helper classes build the network, SIP transport, media and user-agent objects. It then
 * builds the load-balancing stack and its transport connections, the SIP node and finally the
 * telephony node. Each step adds its object to the builder and hands its result to later steps, so
 * the calls must run in this order. isSelectableNode reads the stored metadata back, and
 * findPlainTransportConnection walks an existing node through its SIP node, base routes and
 * registrations to a plain route.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.ConfigStatusObjectTableUtils;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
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
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionAnynodefeMetaData;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.TelephonyStackAnynodefeMetaData;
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
import de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.siplb.SiplbFlag;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.telsip.map.TelsipMapAddressFlag;

public final class ZoomPhonePremisePeeringPbxUtils {
      
      /**
       * Stem from which getBaseObjectCommentProposal derives the comment given to every base
       * object that buildObjects creates.
       */
      public static final String PRODUCT_NAME = "Zoom Phone Premise Peering";
      
      /**
       * Preset identifier written into each object's wizard metadata; isSelectableNode compares a
       * node's stored preset against this exact value.
       */
      public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance("d21d0b22-995b-4d47-92b0-eff1a2c39b78");
      
      /**
       * Compatibility level stored with the preset; isSelectableNode accepts stored levels of 1 or
       * higher.
       */
      public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(1);
      
      /**
       * Returns the default options for the SIP node.
       *
       * @return the {@link TelephonyViaSipOptions} value.
       */
      public static TelephonyViaSipOptions getSipNodeOpitonsDefault() {
        TelephonyViaSipOptions.Builder telephonyViaSipOptionsBuilder = TelephonyViaSipOptions.Builder.newInstance();
        TelephonyViaSipMap.Builder telephonyViaSipMapBuilder = telephonyViaSipOptionsBuilder.getMap().newBuilder();
        TelephonyViaSipMapAddress.Builder telephonyViaSipMapAddressBuilder = telephonyViaSipMapBuilder.getAddress()
            .newBuilder();
        // Starts from the default address flags and adds two more, so the defaults stay set
        // alongside the additions.
        telephonyViaSipMapAddressBuilder.setFlags(TelephonyViaSipMapAddress
            .getFlagsDefault()
            .addKnownFlags(TelsipMapAddressFlag.SIP_USER_ROUTE_ASSERTED_IRI)
            .addKnownFlags(TelsipMapAddressFlag.SIP_USER_LOCAL_TRANSPORT_IRI));
        // Each nested builder was copied from its parent's current value, so the pieces must be
        // put back inside-out (address into map, map into options), or the flag change is lost.
        telephonyViaSipMapBuilder.setAddress(telephonyViaSipMapAddressBuilder.build());
        telephonyViaSipOptionsBuilder.setMap(telephonyViaSipMapBuilder.build());
        return telephonyViaSipOptionsBuilder.build();
      }
      
      /**
       * Holds only static members, so it is never instantiated.
       */
      private ZoomPhonePremisePeeringPbxUtils() {
      }
      
      public static TelephonyStack buildObjects(
          NodeWizardOptions options,
          InNwInterfaceTable interfaceTable,
          boolean voicemailSpecific,
          ConfigStatusObjectTable.Builder builder
          ) {
        // interfaceTable and builder are checked too; voicemailSpecific is a primitive and needs
        // no check.
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(interfaceTable, "interfaceTable");
        PbArguments.checkNotNull(builder, "builder");
        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);
        // An empty overwrite makes per-instance objects fall back to the name page comment, as the
        // orElse calls further down show.
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        // Snapshot taken before anything is added: the comment proposal and the whitelist see only
        // objects that existed before this call, not the ones it creates.
        ConfigStatusObjectTable objectTable = builder.build();
        // Every shared base object gets the same comment, derived from PRODUCT_NAME and checked
        // against the snapshot.
        Overwrite<String> newBaseObjectComment = Overwrite.with(getBaseObjectCommentProposal(objectTable));
        // Region
        PbOptional<Region> region = options.getRegionPageOptions().getRegionSelected();
        // The region is stored even when none was selected, so the metadata always carries the
        // optional as chosen on the region page.
        RegionNodeMetaData metaData =
            RegionNodeMetaData.Builder.newInstance().setRegion(region).build();
        // The metadata is rebuilt before any object is created, so every object below carries the
        // region data.
        nodeWizardMetaData = nodeWizardMetaData.newBuilder().setData(metaData.store()).build();
        // Build base objects
        PbOptional<NetworkController> networkController = ZoomPhoneUtils.buildNetworkController(
            options,
            builder,
            newInstanceComment,
            NetworkControllerOptions.getDefaultInstance(),
            nodeWizardMetaData
            );
        // Unlike the controller, the security profile comes back as a plain value and is always
        // passed on to the transport.
        NetworkSecurityProfile networkSecurityProfile = ZoomPhoneUtils.buildNetworkSecurityProfile(
            options,
            builder,
            newBaseObjectComment,
            NetworkSecurityProfileOptions.getDefaultInstance(),
            nodeWizardMetaData
            );
        // Depends on the controller result; its own result feeds buildNetworkMapping, which in
        // turn feeds transport and media.
        PbOptional<NetworkStaticMapping> networkStaticMapping = ZoomPhoneUtils.buildNetworkStaticMapping(
            options,
            builder,
            networkController,
            newBaseObjectComment,
            NetworkStaticMappingOptions.getDefaultInstance(),
            nodeWizardMetaData
            );
        PbOptional<NetworkMapping> networkMapping = ZoomPhoneUtils.buildNetworkMapping(
            options,
            builder,
            networkStaticMapping,
            newBaseObjectComment,
            NetworkMappingOptions.getDefaultInstance(),
            nodeWizardMetaData
            );
        // Uses the interface table and the pre-call snapshot, so it only sees objects that existed
        // before this build.
        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = ZoomPhoneUtils.buildNetworkPeerWhitelist(
            options,
            builder,
            networkController,
            interfaceTable,
            objectTable,
            newBaseObjectComment,
            NetworkPeerWhitelistOptions.getDefaultInstance(),
            nodeWizardMetaData
            );
        // Combines controller, security profile, mapping and whitelist; it must come after all
        // four.
        SipStack sipTransport = ZoomPhoneUtils.buildSipTransport(
            options,
            builder,
            networkController,
            networkSecurityProfile,
            networkMapping,
            networkPeerWhitelist,
            newBaseObjectComment,
            SipOptions.getDefaultInstance(),
            nodeWizardMetaData
            );
        MediaNegotiationViaSdpStack mediaNegotiation = ZoomPhoneUtils.buildMediaNegotiation(
            options,
            builder, networkController,
            networkMapping,
            newBaseObjectComment,
            MediaNegotiationViaSdpOptions.getDefaultInstance(),
            nodeWizardMetaData
            );
        // Wrapped in an optional because buildSipNode takes the user agent as an optional
        // argument.
        PbOptional<SipUserAgentStack> sipUserAgent = PbOptional.of(ZoomPhoneUtils.buildSipUserAgent(
            options,
            builder,
            sipTransport,
            mediaNegotiation,
            newBaseObjectComment,
            SipUserAgentOptions.getDefaultInstance(),
            nodeWizardMetaData
            ));
        // Create siplb stack
        CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
        // The SIP node name is generated first because each transport connection made here records
        // it before the SIP node exists; buildSipNode then receives that same name.
        PbOptional<SipLoadBalancingStack> sipLoadBalancingStack = buildSipLoadBalancingStack(
            options,
            builder,
            sipNodeName,
            newInstanceComment,
            SipLoadBalancingOptions.getDefaultInstance(),
            nodeWizardMetaData
            );
        // Build sip node
        TelephonyViaSipStack sipNode = ZoomPhoneUtils.buildSipNode(
            options,
            builder,
            sipNodeName,
            sipUserAgent,
            PbOptional.empty(),
            sipLoadBalancingStack,
            newInstanceComment,
            getSipNodeOpitonsDefault(),
            nodeWizardMetaData
            );
        // Build node
        TelephonyStack node = ZoomPhoneUtils.buildNode(
            options,
            builder,
            sipNode,
            voicemailSpecific,
            newInstanceComment,
            TelephonyOptions.getDefaultInstance(),
            nodeWizardMetaData
            );
        // Only the top node is returned; everything else reaches the caller through the objects
        // added to builder.
        return node;
      }
      
      /**
       * Returns whether this node should be offered for the given node configuration
       * as a preset selection result in the node wizard.
       *
       * @param node the node configuration.
       * @return whether the standard preset should be selected as result.
       */
      public static boolean isSelectableNode(TelephonyStack node) {
        PbArguments.checkNotNull(node, "node");
        // Nodes created outside the wizard have no wizard metadata, which turns into null here.
        NodeWizardMetaData nodeWizard = node
            .getAnynodefeMetaData()
            .getNodeWizard()
            .orElse(null);
        if (nodeWizard == null) {
          // Not created with node wizard. Selection not possible.
          return false;
        }
        int minimumCompatibility = 1;
        // Both checks must pass: a node with this preset and compatibility 1 is selectable, while
        // the same preset with a stored level of 0 is not.
        return nodeWizard.getPreset().equals(NAME)
            && nodeWizard.getCompatibility().intValue() >= minimumCompatibility;
      }
      
      public static String getBaseObjectCommentProposal(ConfigStatusObjectTable objectTable) {
        // Returns a proposal derived from PRODUCT_NAME and the given table; buildObjects passes
        // its pre-build snapshot.
        return ConfigStatusObjectTableUtils.proposeUniqueComment(PRODUCT_NAME, objectTable);
      }
      
      public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile(
          NodeWizardOptions options,
          ConfigStatusObjectTable.Builder builder,
          Overwrite<String> newInstanceComment,
          SipAuthenticationOptions newInstanceConfig,
          NodeWizardMetaData nodeWizardMetaData) {
        // Pure pass-through: the arguments go unchanged to the shared wizard helper, and this
        // method adds no argument checks.
        return NodeWizardUtils.buildClientAuthenticationProfile(
            options,
            builder,
            newInstanceComment,
            newInstanceConfig,
            nodeWizardMetaData
            );
      }
      
      public static PbOptional<SipRoutesPlainRoute> findPlainTransportConnection(
          NodeWizardOptions options,
          ConfigStatusObjectTable.Builder builder
          ) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        // The node name is read from the basis page options, not from any object this class
        // builds.
        DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage = options
            .getDeutscheTelekomNodeBasisPage();
        {
          // Lookups run node, then SIP node via the backend stack name; a missing link at either
          // step yields empty.
          PbOptional<TelephonyStack> node = builder
              .telephonyStacks()
              .get(deutscheTelekomNodeBasisPage.getNodeName());
          if (!node.isPresent()) {
            return PbOptional.empty();
          }
          PbOptional<TelephonyViaSipStack> sipNode = builder
              .telephonyViaSipStacks()
              .get(node.get().getConfig().getBackendStackName());
          if (!sipNode.isPresent()) {
            return PbOptional.empty();
          }
          TelephonyViaSipRouteList baseRoutes = sipNode.get().getConfig().getBaseRoutes();
          // Base routes are tried in list order, and the first one that resolves to a plain route
          // wins.
          for (TelephonyViaSipRoute baseRoute : baseRoutes) {
            PbOptional<SipUserAgentRegistration> sipRegistration = builder
                .sipUserAgentRegistrations()
                .get(baseRoute.getSipRoutesRouteName());
            // Routes with no matching registration are skipped instead of ending the search.
            if (!sipRegistration.isPresent()) {
              continue;
            }
            PbOptional<SipRoutesPlainRoute> result = builder
                .sipRoutesPlainRoutes()
                .get(sipRegistration.get().getConfig().getSipRoutesRouteName());
            if (result.isPresent()) {
              return result;
            }
          }
        }
        // Reached when no base route leads through a registration to a plain route, including when
        // the route list is empty.
        return PbOptional.empty();
      }
      
      public static PbOptional<StandardTransportConnection> buildStandardTransportConnection(
          NodeWizardOptions options,
          ConfigStatusObjectTable.Builder builder,
          CsObjectRecordName sipNodeName,
          SipbnAddress assertedAddress,
          Overwrite<String> newInstanceComment,
          StandardTransportConnectionOptions newInstanceConfig,
          NodeWizardMetaData nodeWizardMetaData
          ) {
        // Build
        //   - Siplb target: stp
        boolean flow = false;
        boolean sendOptions = true;
        boolean omitInitialRouteSet = false;
        // Overrides the proxy fields of the caller's config: proxy on, options sent, flow off,
        // initial route set kept. Fields set earlier, such as the proxy IRI from
        // buildSipLoadBalancingStack, are kept.
        newInstanceConfig = newInstanceConfig
            .newBuilder()
            .setProxyFlow(flow)
            .setProxyOptions(sendOptions)
            .setAssertedAddress(assertedAddress)
            .setTelephonyViaSipStackName(sipNodeName)
            .setProxy(true)
            .setProxyOmitInitialRouteSet(omitInitialRouteSet)
            .build();
        // Metadata holds only the wizard data, so the connection can later be traced back to this
        // preset.
        StandardTransportConnectionAnynodefeMetaData metaData =
            StandardTransportConnectionAnynodefeMetaData.Builder.newInstance().setNodeWizard(
                nodeWizardMetaData
                ).build();
        // A fresh UUID name is used on each call, so two calls for the same target create two
        // separate connections.
        PbOptional<StandardTransportConnection> result = PbOptional.of(StandardTransportConnection.Builder
            .newInstance(CsObjectRecordName.newUuidInstance())
            .setComment(newInstanceComment.orElse(options.getNamePage().getComment()))
            .setConfig(newInstanceConfig)
            .setAnynodefeMetaData(metaData)
            .build());
        // Added before returning, so the load-balancing target that refers to this name finds it
        // in the same table.
        builder.standardTransportConnections().add(result.get());
        return result;
      }
      
      private static PbOptional<SipLoadBalancingStack> buildSipLoadBalancingStack(
          NodeWizardOptions options,
          ConfigStatusObjectTable.Builder builder,
          CsObjectRecordName sipNodeName,
          Overwrite<String> newInstanceComment,
          SipLoadBalancingOptions newInstanceOptions,
          NodeWizardMetaData nodeWizardMetaData
          ) {
        // Build siplb
        //   - siplb_stack
        //     - options
        //     - comment
        // Build standard transport connections
        //   - Options:
        //     - proxy_options: true
        //   - Used: by siplb stack
        SiplbTargetList.Builder targetListBuilder = SiplbTargetList.Builder.newInstance();
        // Creates one transport connection and one load-balancing target per wizard entry, in list
        // order. For example, entries A and B give connections cA and cB and the target list [cA,
        // cB]. An empty list gives a stack with no targets.
        SiplbTargetAndNameList targets = options.getSiplbTargets().getTargetList();
        for (SiplbTargetAndName target : targets) {
          // Every entry must carry an IRI, because the asserted address below calls get on it.
          PbAsserts.assertPresent(target.getIri(), "target.getIri()");
          // Only the proxy IRI is set here; buildStandardTransportConnection adds the remaining
          // proxy settings.
          StandardTransportConnectionOptions.Builder targetOptionsBuilder =
              StandardTransportConnectionOptions.Builder.newInstance();
          targetOptionsBuilder.setProxyIri(target.getIri());
          // The entry's name, when present, becomes the connection comment; otherwise the name
          // page comment is used.
          PbOptional<StandardTransportConnection> targetConnection = buildStandardTransportConnection(
              options,
              builder,
              sipNodeName,
              SipbnAddress.newInstance(target.getIri().get()),
              Overwrite.ofNullable(target.getName()),
              targetOptionsBuilder.build(),
              nodeWizardMetaData
              );
          // The target refers to its connection only by the connection's generated name.
          SiplbTarget newTarget = SiplbTarget.Builder .newInstance() .setRouteName(targetConnection
              .get()
              .getName())
              .build();
          targetListBuilder.add(newTarget);
        }
        // Starts from the caller's options, so only targets and flags are replaced.
        SipLoadBalancingOptions.Builder optionsBuilder = newInstanceOptions.newBuilder();
        optionsBuilder.setTargets(targetListBuilder.build());
        optionsBuilder.setFlags(
            SiplbFlag.FAILOVER,
            SiplbFlag.FAILOVER_SEQUENCE
            );
        // The stack is created visible, with the same comment fallback as the connections.
        SipLoadBalancingStack newObject =
            SipLoadBalancingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setConfig(
                optionsBuilder.build()
                ).setComment(newInstanceComment.orElse(options.getNamePage().getComment())).setVisible(
                    true
                    ).build();
        // The metadata is derived from the new object's existing metadata so its other fields stay
        // intact, then the object is rebuilt because it was first built without the wizard data.
        SipLoadBalancingStackAnynodefeMetaData lbStackMetaData =
            newObject.getAnynodefeMetaData().newBuilder().setNodeWizard(nodeWizardMetaData).build();
        newObject = newObject.newBuilder().setAnynodefeMetaData(lbStackMetaData).build();
        // Added to the builder so buildSipNode can use it as the load-balancing stack of the SIP
        // node.
        builder.sipLoadBalancingStacks().add(newObject);
        return PbOptional.of(newObject);
      }
}
