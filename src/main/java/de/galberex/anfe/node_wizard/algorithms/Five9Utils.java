/*
 * Assembles the full set of configuration objects for one telephony node built from a fixed
 * preset, and adds each object to a shared ConfigStatusObjectTable.Builder. buildObjects calls the
 * builders in dependency order: network controller, security profile, static mapping, mapping and
 * peer whitelist first, then SIP transport, media negotiation and user agent, then the load
 * balancing stack, the SIP node and finally the telephony node. Each builder's returned reference
 * is passed into the builders after it. Local variants replace the generic NodeWizardUtils
 * builders in three places: the security profile relaxes certificate subject checks, the load
 * balancing stack gets one proxy transport connection per configured target, and the SIP node
 * takes its remote domain from the first target. A SIP node name is generated before the load
 * balancing stack so that the transport connections can reference the node before it exists.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.ConfigStatusObjectTableUtils;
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
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionAnynodefeMetaData;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.siplb.SiplbFlag;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.telsip.map.TelsipMapAddressFlag;

/**
 * Node Wizard utilities for Five9 configurations.
 */
public final class Five9Utils
{
    /** Product name of {@linkplain #getBaseObjectCommentProposal(ConfigStatusObjectTable) base objects}. */
    public static final String PRODUCT_NAME = "Five9";

    /** Name of the {@link TelephonyStackPresetName}. */
    public static final TelephonyStackPresetName NAME
            = TelephonyStackPresetName.newInstance( "0fbf8f9c-eaa1-4a60-9d63-edd7869f903d" );

    /** Object information ID used as default for meta-data. */
    public static final PbIdentifier OBJECT_INFORMATION_ID = PbIdentifier.newInstance( "0FBF8F9CEAA14A609D63EDD7869F903D" );

    /** Compatibility level stored in the node wizard meta-data. */
    public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf( 1 );

    /** @return Default {@link TelephonyViaSipOptions factory-default config} of the SIP node object */
    public static TelephonyViaSipOptions getSipNodeOptionsDefault()
    {
        // Starts from the builder's defaults and changes only the map address flags, so every
        // other SIP node setting keeps its factory default.
        final TelephonyViaSipOptions.Builder telephonyViaSipOptionsBuilder = TelephonyViaSipOptions.Builder.newInstance();

        /* MAP */
        final TelephonyViaSipMap.Builder telephonyViaSipMapBuilder = telephonyViaSipOptionsBuilder.getMap().newBuilder();

        /* Map of - Address */
        final TelephonyViaSipMapAddress.Builder telephonyViaSipMapAddressBuilder = telephonyViaSipMapBuilder.getAddress().newBuilder();

        // addKnownFlags extends the default address flag set with SIP_USER_ROUTE_ASSERTED_IRI
        // instead of replacing it; the empty array means no further flags are added.
        telephonyViaSipMapAddressBuilder
                .setFlags( TelephonyViaSipMapAddress.getFlagsDefault().addKnownFlags( TelsipMapAddressFlag.SIP_USER_ROUTE_ASSERTED_IRI, new TelsipMapAddressFlag[] {} ) );
        // Nested builders are applied from the inside out: the edited address is written into the
        // map here, and the map into the options on the next line. If either step is skipped, the
        // flag never reaches the returned options.
        telephonyViaSipMapBuilder.setAddress( telephonyViaSipMapAddressBuilder.build() );
        // The map only becomes part of the options once it is set here; the build below then
        // returns the finished config.
        telephonyViaSipOptionsBuilder.setMap( telephonyViaSipMapBuilder.build() );

        /* Return the SIP node config */
        return telephonyViaSipOptionsBuilder.build();
    }

    /**
     * A private constructor stops instantiation, because the class holds only static members.
     */
    private Five9Utils()
    {
    }

    /**
     * Builds every object for the node and returns the telephony node, which references the rest
     * of the chain. Where objectInformationId is set, it overrides OBJECT_INFORMATION_ID in most
     * builders. voicemailSpecific is only passed on to the final node builder.
     */
    public static TelephonyStack buildObjects( NodeWizardOptions options,
                                               InNwInterfaceTable interfaceTable,
                                               boolean voicemailSpecific,
                                               ConfigStatusObjectTable.Builder builder,
                                               ObjectInformationDb objectInformationDb,
                                               Overwrite<PbIdentifier> objectInformationId )
    {
        // The argument checks run before anything is added to the builder, so a null argument
        // leaves the table unchanged.
        PbArguments.checkNotNull( options, "options" );
        // The interface table is only read by the peer whitelist builder, but it is checked up
        // front along with the other required arguments.
        PbArguments.checkNotNull( interfaceTable, "interfaceTable" );
        // builder is the shared output: every object created below is added to it.
        PbArguments.checkNotNull( builder, "builder" );

        /* --> Set the general meta-data for all objects created by this node wizard */
        NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData(NAME, COMPATIBILITY);

        /* --> Settings that are reused within multiple objects */
        Overwrite<String> newInstanceComment = Overwrite.nothing();
        // Takes a snapshot of the table before any object is added. Both the comment proposal and
        // the peer whitelist builder see only the objects that existed before this run.
        ConfigStatusObjectTable objectTable = builder.build();
        // Base objects (static mapping, mapping, SIP transport, media negotiation and user agent)
        // receive this proposed unique comment. Instance objects receive newInstanceComment, which
        // is empty, so the local builders fall back to the name-page comment.
        Overwrite<String> newBaseObjectComment = Overwrite.with( getBaseObjectCommentProposal( objectTable ) );

        /* --> Store some additional metadata */
        {
            // The region is optional, and an empty selection is stored as such.
            final PbOptional<Region> region = options.getRegionPageOptions().getRegionSelected();
            // The region is wrapped in its own meta-data type, so it can be serialised into the
            // generic node wizard meta-data.
            final RegionNodeMetaData metaData =
                    RegionNodeMetaData.Builder.newInstance().setRegion( region ).build();
            // The meta-data is replaced before any object is built, so every object created below
            // carries the stored region. Moving this block after a builder call would leave that
            // object without it.
            nodeWizardMetaData = nodeWizardMetaData.newBuilder().setData( metaData.store() ).build();
        }

        /* --> Build the objects */
        /* Network Controller */
        final PbOptional<NetworkController> networkController = NodeWizardUtils.buildNetworkController( options,
                builder,
                objectInformationDb,
                objectInformationId.orElse( OBJECT_INFORMATION_ID ),
                newInstanceComment,
                NetworkControllerOptions.getDefaultInstance(),
                nodeWizardMetaData );

        /* Network Security Profile */
        final NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile( options,
                builder,
                objectInformationDb,
                objectInformationId.orElse( OBJECT_INFORMATION_ID ),
                newInstanceComment,
                NetworkSecurityProfileOptions.getDefaultInstance(),
                nodeWizardMetaData );

        /* Network Static Mapping */
        final PbOptional<NetworkStaticMapping> networkStaticMapping = NodeWizardUtils.buildNetworkStaticMapping( options,
                builder,
                objectInformationDb,
                objectInformationId.orElse( OBJECT_INFORMATION_ID ),
                networkController,
                newBaseObjectComment,
                NetworkStaticMappingOptions.getDefaultInstance(),
                nodeWizardMetaData );

        /* Network Mapping */
        final PbOptional<NetworkMapping> networkMapping = NodeWizardUtils.buildNetworkMapping( options,
                builder,
                objectInformationDb,
                objectInformationId.orElse( OBJECT_INFORMATION_ID ),
                networkStaticMapping,
                newBaseObjectComment,
                NetworkMappingOptions.getDefaultInstance(),
                nodeWizardMetaData );

        /* Network Peer Whitelist */
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = NodeWizardUtils.buildNetworkPeerWhitelist( options,
                builder,
                objectInformationDb,
                OBJECT_INFORMATION_ID,
                networkController,
                interfaceTable,
                objectTable,
                newInstanceComment,
                NetworkPeerWhitelistOptions.getDefaultInstance(),
                nodeWizardMetaData );

        /* SIP Transport */
        final SipOptions.Builder sipTransportOptionsBuilder = SipOptions.Builder.newInstance();
        // The transport layer options are edited on a builder derived from the SIP options' own
        // transport options. Only the flags set below change.
        final SipTransportLayerOptions.Builder transportOptionsBuilder = sipTransportOptionsBuilder.getTransportOptions().newBuilder();

        /* -> Disable TCP, UDP, WS and WSS so that only TLS remains, and
         * address by IRI. */
        transportOptionsBuilder.setFlags(
                SiptpFlag.DISABLE_TCP,
                SiptpFlag.DISABLE_UDP,
                SiptpFlag.IRI_ADDRESS,
                SiptpFlag.DISABLE_WS,
                SiptpFlag.DISABLE_WSS
                );

        // The edited transport options are written back into the SIP options; without this step
        // the flags above would be lost.
        sipTransportOptionsBuilder.setTransportOptions( transportOptionsBuilder.build() );

        // The SIP transport references the controller, security profile, mapping and peer
        // whitelist, so those must be built before it.
        final SipStack sipTransport = NodeWizardUtils.buildSipTransport( options,
                builder,
                objectInformationDb,
                objectInformationId.orElse( OBJECT_INFORMATION_ID ),
                networkController,
                networkSecurityProfile,
                networkMapping,
                networkPeerWhitelist,
                newBaseObjectComment,
                sipTransportOptionsBuilder.build(),
                nodeWizardMetaData );

        /* Media Negotiation */
        final MediaNegotiationViaSdpStack mediaNegotiation = NodeWizardUtils.buildMediaNegotiation( options,
                builder,
                objectInformationDb,
                objectInformationId.orElse( OBJECT_INFORMATION_ID ),
                networkController,
                networkMapping,
                newBaseObjectComment,
                MediaNegotiationViaSdpOptions.Builder.newInstance().setDefaults( MnsDefaults.STANDARD_SECURE ).build(),
                nodeWizardMetaData );

        /* SIP USER-AGENT, no location profile */
        final PbOptional<SipUserAgentStack> sipUserAgent = PbOptional.of(
                NodeWizardUtils.buildSipUserAgent(
                        options,
                        builder,
                        objectInformationDb,
                        objectInformationId.orElse( OBJECT_INFORMATION_ID ),
                        sipTransport,
                        mediaNegotiation,
                        PbOptional.empty(),
                        PbOptional.empty(),
                        newBaseObjectComment,
                        SipUserAgentOptions.getDefaultInstance(),
                        nodeWizardMetaData
                        )
                );

        /* Name of the SIP node, referenced by the load balancing target connections */
        final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();

        /* SIP Load Balancing */
        final PbOptional<SipLoadBalancingStack> sipLoadBalancingStack = buildSipLoadBalancingStack( options,
                builder,
                objectInformationDb,
                objectInformationId,
                sipNodeName,
                newInstanceComment,
                SipLoadBalancingOptions.getDefaultInstance(),
                nodeWizardMetaData
                );

        /* SIP Node */
        final TelephonyViaSipStack sipNode = buildSipNode( options,
                builder,
                objectInformationDb,
                objectInformationId.orElse( OBJECT_INFORMATION_ID ),
                sipNodeName,
                sipUserAgent,
                PbOptional.empty(),
                sipLoadBalancingStack,
                newInstanceComment,
                getSipNodeOptionsDefault(),
                nodeWizardMetaData
                );

        /* Telephony Node */
        final TelephonyStack node = NodeWizardUtils.buildNode( options,
                builder,
                objectInformationDb,
                objectInformationId.orElse( OBJECT_INFORMATION_ID ),
                sipNode,
                voicemailSpecific,
                newInstanceComment,
                TelephonyOptions.getDefaultInstance(),
                nodeWizardMetaData );

        /* Return with the Telephony Node, where the other objects are
         * somewhere referenced. */
        return node;
    }

    /* Variant of the generic builder, which relaxes the certificate subject checks (disabled for IP address targets, lenient for IP address subjects) */
    public static NetworkSecurityProfile buildNetworkSecurityProfile( NodeWizardOptions options,
                                                                      ConfigStatusObjectTable.Builder builder,
                                                                      ObjectInformationDb objectInformationDb,
                                                                      PbIdentifier objectInformationId,
                                                                      Overwrite<String> newInstanceComment,
                                                                      NetworkSecurityProfileOptions newInstanceConfig,
                                                                      NodeWizardMetaData nodeWizardMetaData
                                                                      )
    {
        /* Check peer side IP address */
        boolean disableSubjectCheck = false;

        for ( SiplbTargetAndName target : options.getSiplbTargets().getTargetList() )
        {
            // Targets without an IRI take no part in this check.
            if ( !target.getIri().isPresent() )
            {
                // An absent IRI is skipped here, but buildSipLoadBalancingStack later asserts that
                // every target has one.
                continue;
            }

            // replace removes every occurrence of "sip:", not only a leading one. fromString
            // yields an empty optional when the rest is not an address, such as a host name.
            final PbOptional<InAddress> ipAddress = InAddress.fromString( target.getIri().get().toString().replace( "sip:", "" ) );

            // A single IP address target is enough to relax the checks for the whole profile,
            // because one profile serves all targets.
            if ( ipAddress.isPresent() )
            {
                // Subject checks are disabled for every peer using this profile, not only for the
                // target that matched.
                disableSubjectCheck = true;
                // Further targets cannot change the result, so the scan ends early.
                break;
            }
        }

        /* Add flags (keep existing flags) */
        {
            // Starts from the explicitly configured flags, or from the defaults for the config's
            // defaults setting. The flags added below therefore extend the existing set instead of
            // replacing it.
            PbFlagSet<InsStackCertificateFlag> certificateFlags = newInstanceConfig.getCertificateFlags()
                                                                                   .orDefault( NetworkSecurityProfileOptions.getCertificateFlagsDefault( newInstanceConfig.getDefaults() ) );

            // This flag is only added when the scan found a target whose IRI is an IP address.
            if ( disableSubjectCheck )
            {
                // addKnownFlags returns a new set, so the result must be assigned back to
                // certificateFlags.
                certificateFlags = certificateFlags.addKnownFlags( InsStackCertificateFlag.DISABLE_SUBJECT_CHECKS, new InsStackCertificateFlag[] {} );
            }
            
            /* Allow IP address subjects in the certificate. */
            certificateFlags = certificateFlags.addKnownFlags( InsStackCertificateFlag.LENIENT_IP_ADDRESS_SUBJECT_CHECKS, new InsStackCertificateFlag[] {} );

            // Reassigning the parameter means the generic builder below receives the config with
            // the added flags rather than the caller's original.
            newInstanceConfig = newInstanceConfig.newBuilder().setCertificateFlags( certificateFlags ).build();
        }

        /* Build the object */
        return NodeWizardUtils.buildNetworkSecurityProfile( options,
                                                            builder,
                                                            objectInformationDb,
                                                            objectInformationId,
                                                            newInstanceComment,
                                                            newInstanceConfig,
                                                            nodeWizardMetaData );
    }

    /* Variant of the generic builder, which uses the IRI of the first SIP load balancing target as remote SIP domain */
    private static TelephonyViaSipStack buildSipNode( NodeWizardOptions options,
                                                      ConfigStatusObjectTable.Builder builder,
                                                      ObjectInformationDb objectInformationDb,
                                                      PbIdentifier objectInformationId,
                                                      CsObjectRecordName sipNodeName,
                                                      PbOptional<SipUserAgentStack> sipUserAgent,
                                                      PbOptional<SipRegistrar> empty,
                                                      PbOptional<SipLoadBalancingStack> sipLoadBalancingStack,
                                                      Overwrite<String> newInstanceComment,
                                                      TelephonyViaSipOptions newInstanceConfig,
                                                      NodeWizardMetaData nodeWizardMetaData
                                                      )
    {
        /* At least one load balancing target is required, its IRI becomes the remote SIP domain */
        PbAsserts.assertGreater( options.getSiplbTargets().getTargetList().size(), "options.getSiplbTargets().getTargetList().size()", 0, "0" );
        // The assertion above guarantees that element 0 exists. The IRI get() relies on
        // buildObjects building the load balancing stack first, which asserts that every target's
        // IRI is present.
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.ofNullable( PbOptional.of( options.getSiplbTargets().getTargetList().get( 0 ).getIri().get() ) );

        /* Build the SIP Node with load balancing transport connection */
        return NodeWizardUtils.buildSipNodeWithLoadBalancingTransportConnection( options,
                builder,
                objectInformationDb,
                objectInformationId,
                sipNodeName,
                sipUserAgent,
                PbOptional.empty(),
                PbOptional.empty(),
                sipLoadBalancingStack,
                Overwrite.nothing(),
                remoteSipDomain,
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData
                );
    }

    /* Returns a unique base object comment of the next to be pushed object */
    public static String getBaseObjectCommentProposal( ConfigStatusObjectTable objectTable )
    {
        // Delegates to the table utility with PRODUCT_NAME as the base. The comment is unique only
        // among the objects in the table passed in, so a table snapshot taken earlier does not
        // reflect objects added after it.
        return ConfigStatusObjectTableUtils.proposeUniqueComment( PRODUCT_NAME, objectTable );
    }

    /* @see NodeWizardUtils.buildClientAuthenticationProfile */
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile( NodeWizardOptions options,
                                                                                       ConfigStatusObjectTable.Builder builder,
                                                                                       ObjectInformationDb objectInformationDb,
                                                                                       Overwrite<PbIdentifier> objectInformationId,
                                                                                       Overwrite<String> newInstanceComment,
                                                                                       SipAuthenticationOptions newInstanceConfig,
                                                                                       NodeWizardMetaData nodeWizardMetaData
                                                                                       )
    {
        // Resolves the optional ID override to OBJECT_INFORMATION_ID and otherwise passes all
        // arguments unchanged to the generic builder.
        return NodeWizardUtils.buildClientAuthenticationProfile( options,
                builder,
                objectInformationDb,
                objectInformationId.orElse( OBJECT_INFORMATION_ID ),
                newInstanceComment,
                newInstanceConfig,
                nodeWizardMetaData
                );
    }

    /* Builds a proxy transport connection to the asserted address and adds it to the configuration table */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection( NodeWizardOptions options,
                                                                                            ConfigStatusObjectTable.Builder builder,
                                                                                            ObjectInformationDb objectInformationDb,
                                                                                            Overwrite<PbIdentifier> objectInformationId,
                                                                                            CsObjectRecordName sipNodeName,
                                                                                            SipbnAddress assertedAddress,
                                                                                            Overwrite<String> newInstanceComment,
                                                                                            StandardTransportConnectionOptions newInstanceConfig,
                                                                                            NodeWizardMetaData nodeWizardMetaData
                                                                                            )
    {
        /* Overwrite the proxy settings */
        final boolean flow = false;
        // Sets the proxy options flag on every connection created here.
        final boolean sendOptions = true;
        // Keeps the initial route set for each proxy connection.
        final boolean omitInitialRouteSet = false;
        // Overrides the caller's proxy settings and binds the connection to sipNodeName, which may
        // not exist yet. The proxy IRI is always taken from assertedAddress, which replaces any
        // proxy IRI already in the config. In buildSipLoadBalancingStack both come from the same
        // target IRI, so the value stays the same.
        newInstanceConfig = newInstanceConfig.newBuilder().setProxyFlow( flow ).setProxyOptions( sendOptions ).setAssertedAddress( assertedAddress ).setTelephonyViaSipStackName( sipNodeName ).setProxy( true ).setProxyIri( assertedAddress.getIri() ).setProxyOmitInitialRouteSet( omitInitialRouteSet ).build();

        /* Store the node wizard meta data and the object information ID */
        final StandardTransportConnectionAnynodefeMetaData metaData = StandardTransportConnectionAnynodefeMetaData.Builder.newInstance().setNodeWizard( nodeWizardMetaData ).setObjectInformationId( objectInformationId.orElse( OBJECT_INFORMATION_ID ) ).build();

        /* Construct the object */
        final PbOptional<StandardTransportConnection> result = PbOptional.of( StandardTransportConnection.Builder
                        .newInstance( CsObjectRecordName.newUuidInstance() )
                        .setComment( newInstanceComment.orElse( options.getNamePage().getComment() ) )
                        .setConfig( newInstanceConfig )
                        .setAnynodefeMetaData( metaData )
                        .build()
                );

        /* Add the object to the configuration table */
        builder.standardTransportConnections().add( result.get() );

        // The result is always present here, because the object was built and added to the table
        // just above.
        return result;
    }

    /**
     * Creates one proxy transport connection per target, in list order, and then a load balancing
     * stack that routes to them by name. For example, targets A and B produce two connections and
     * a stack whose targets are those two connection names, in that order, with failover enabled.
     * An empty list produces a stack with no targets, but buildSipNode then fails its size
     * assertion.
     */
    private static PbOptional<SipLoadBalancingStack> buildSipLoadBalancingStack( NodeWizardOptions options,
                                                                                 ConfigStatusObjectTable.Builder builder,
                                                                                 ObjectInformationDb objectInformationDb,
                                                                                 Overwrite<PbIdentifier> objectInformationId,
                                                                                 CsObjectRecordName sipNodeName,
                                                                                 Overwrite<String> newInstanceComment,
                                                                                 SipLoadBalancingOptions newInstanceOptions,
                                                                                 NodeWizardMetaData nodeWizardMetaData
                                                                                 )
    {
        /* Initialize the server list builder */
        final SiplbTargetList.Builder targetListBuilder = SiplbTargetList.Builder.newInstance();
        // The list order becomes the order of the load balancing targets, which FAILOVER_SEQUENCE
        // relies on.
        final SiplbTargetAndNameList targets = options.getSiplbTargets().getTargetList();

        /* Iterate through the target list */
        for ( SiplbTargetAndName target : targets )
        {
            /* -> The IRI must be set */
            PbAsserts.assertPresent( target.getIri(), "target.getIri()" );

            /* -> Create a server with name for each value within the server list */
            final StandardTransportConnectionOptions.Builder targetOptionsBuilder = StandardTransportConnectionOptions.Builder.newInstance();
            // This proxy IRI is overwritten by buildStandardTransportConnection with the asserted
            // address IRI, which is built from the same target IRI.
            targetOptionsBuilder.setProxyIri( target.getIri() );

            // The assertion above makes get() safe. The target name is passed as the comment
            // override; when it gives nothing, the connection falls back to the name-page comment.
            final PbOptional<StandardTransportConnection> targetConnection = buildStandardTransportConnection( options,
                    builder,
                    objectInformationDb,
                    objectInformationId,
                    sipNodeName,
                    SipbnAddress.newInstance( target.getIri().get() ),
                    Overwrite.ofNullable( target.getName() ),
                    targetOptionsBuilder.build(),
                    nodeWizardMetaData
                    );

            /* -> Add to the builder */
            final SiplbTarget newTarget = SiplbTarget.Builder.newInstance().setRouteName( targetConnection.get().getName() ).build();
            // The target refers to its connection only through the route name, so the connection
            // must already be in the table under that name.
            targetListBuilder.add( newTarget );
        }

        /* Set the targets and flags */
        SipLoadBalancingOptions.Builder optionsBuilder = newInstanceOptions.newBuilder();
        // Builds the target list only once the loop has finished, so the stack contains every
        // connection created in the loop.
        optionsBuilder.setTargets( targetListBuilder.build() );
        // Sets failover with a fixed sequence on the stack options, combined with the targets set
        // just above.
        optionsBuilder.setFlags(
                SiplbFlag.FAILOVER,
                SiplbFlag.FAILOVER_SEQUENCE
                );

        /* Build the new SIP LB node */
        SipLoadBalancingStack newObject = SipLoadBalancingStack.Builder.newInstance( CsObjectRecordName.newUuidInstance() )
                .setConfig( optionsBuilder.build() )
                .setComment( newInstanceComment.orElse( options.getNamePage().getComment() ) )
                .setVisible( true )
                .build();

        /* Store the node wizard meta data and the object information ID */
        final SipLoadBalancingStackAnynodefeMetaData lbStackMetaData = newObject.getAnynodefeMetaData()
                .newBuilder()
                .setNodeWizard( nodeWizardMetaData )
                .setObjectInformationId( objectInformationId.orElse( OBJECT_INFORMATION_ID ) )
                .build();

        /* Write the object */
        newObject = newObject.newBuilder().setAnynodefeMetaData( lbStackMetaData ).build();
        // Only the version with meta-data is added to the table. The meta-data is attached by
        // rebuilding the stack, because the built object is modified through newBuilder rather
        // than in place.
        builder.sipLoadBalancingStacks().add( newObject );
        // Always present, so callers such as buildSipNode can pass it straight on as the node's
        // load balancing stack.
        return PbOptional.of( newObject );
    }
}
