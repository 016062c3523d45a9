/*
 * Builds the configuration objects of one telephony node for the autphone aut-trunk template and
 * returns the top-level TelephonyStack. buildObjects creates each object in dependency order, from
 * the network controller and the security profile through the SIP transport, media negotiation and
 * user agent to the SIP node and the node itself. Each result is handed to the later steps that
 * need it, so the call order cannot be rearranged freely. Every object is created through the one
 * shared ConfigStatusObjectTable.Builder and carries the same metadata made from NAME and
 * COMPATIBILITY. Most build methods pass their arguments unchanged to NodeWizardUtils.
 * buildSipUserAgent, buildStandardTransportConnection, buildSipNode and buildNode fix
 * template-specific values before delegating.
 */
package de.galberex.anfe.node_wizard.algorithms;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.config.directory.Directory;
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
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Algorithms and utility methods for setting up {@link TelephonyStack}
 * object structures according to the autphone aut-trunk template.
 */
public final class AutphoneAutTrunkUtils {
	
	
	/**
	 * Name of the product that is configured by
	 * "autphone aut-trunk" presets.
	 */
	public static final String PRODUCT_NAME = "autphone aut-trunk";

	
	/**
	 * Unique name of the autphone aut-trunk template. If
	 * you modify that template, you should change its unique
	 * name.
	 */
	public static final TelephonyStackPresetName NAME = TelephonyStackPresetName.newInstance( "5DCFB570-D3D3-4966-BA32-8E55C0AAE9F2" );

	
	/**
	 * Compatibility version of the autphone aut-trunk template.
	 * Increment this value every time you change the template
	 * in an incompatible way.
	 */
	public static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf( 0 );
	
	
	/*
	 * 
	 * Constructors
	 * 
	 */

	/* Class should not be instantiated */
	private AutphoneAutTrunkUtils() {
		/* No implementation required */
	}
	
	
	/*
	 * 
	 * Preset
	 * 
	 */
	
    public static TelephonyStack buildObjects( final NodeWizardOptions options, final InNwInterfaceTable interfaceTable, final boolean voicemailSpecific, final ConfigStatusObjectTable.Builder builder ) {

        // The three object arguments are checked before the metadata is made and before any build
        // call reaches the builder, so a missing argument fails before any object is created.
        // voicemailSpecific is a primitive and needs no check. The other build methods in this
        // class mostly leave their own arguments unchecked and rely on this method or on
        // NodeWizardUtils.
        PbArguments.checkNotNull( options, "options" );
        PbArguments.checkNotNull( interfaceTable, "interfaceTable" );
        PbArguments.checkNotNull( builder, "builder" );
        
        /* Meta data */
        final NodeWizardMetaData nodeWizardMetaData = NodeWizardUtils.buildMetaData( NAME, COMPATIBILITY );
        
        /* Config status object table */
        final ConfigStatusObjectTable objectTable = builder.build();
        
        
        /*
         * 
         * Network Controller
         * 
         */
        /* No overwrite required */
        final Overwrite<String> newInstanceComment = Overwrite.nothing();
        
        /* Presets */
        final NetworkControllerOptions newInstanceConfig = NetworkControllerOptions.getDefaultInstance();
        
        /* Instantiation */
        final PbOptional<NetworkController> networkController = buildNetworkController( options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData );
        

        /*
         * 
         * Network Security Profile
         * 
         */
        /* Presets */
        final NetworkSecurityProfileOptions newInstanceConfig2 = NetworkSecurityProfileOptions.getDefaultInstance();
        
        /* Instantiation */
        final NetworkSecurityProfile networkSecurityProfile = buildNetworkSecurityProfile( options, builder, newInstanceComment, newInstanceConfig2, nodeWizardMetaData );
        
        
        /*
         * 
         * Network Static Mapping
         * 
         */
        /* Presets */
        final NetworkStaticMappingOptions newInstanceConfig3 = NetworkStaticMappingOptions.getDefaultInstance();
        
        /* Instantiation */
        final PbOptional<NetworkStaticMapping> networkStaticMapping = buildNetworkStaticMapping( options, builder, networkController, newInstanceComment, newInstanceConfig3, nodeWizardMetaData );
         
        
        /*
         * 
         * Network Mapping
         * 
         */
        /* Presets */
        final NetworkMappingOptions newInstanceConfig4 = NetworkMappingOptions.getDefaultInstance();
        
        /* Instantiation */
        final PbOptional<NetworkMapping> networkMapping = buildNetworkMapping( options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig4, nodeWizardMetaData ); 
        
        
        /*
         * 
         * Network Peer Whitelist
         * 
         */
        /* Presets */
        final NetworkPeerWhitelistOptions newInstanceConfig5 = NetworkPeerWhitelistOptions.getDefaultInstance();
        
        /* Instantiation */
        final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = buildNetworkPeerWhitelist( options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig5, nodeWizardMetaData ); 
 
      
        /*
         * 
         * SIP Transport
         * 
         */
        /* Presets */
        final SipOptions newInstanceConfig6 = SipOptions.getDefaultInstance();
        
        /* Instantiation */
        final SipStack sipTransport = buildSipTransport( options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, newInstanceConfig6, nodeWizardMetaData );

        
        /*
         * 
         * Media Negotiation
         * 
         */
        /* Presets */
        final MediaNegotiationViaSdpOptions newInstanceConfig7 = MediaNegotiationViaSdpOptions.getDefaultInstance();
        
        /* Instantiation */
        final MediaNegotiationViaSdpStack mediaNegotiation = buildMediaNegotiation( options, builder, networkController, networkMapping, newInstanceComment, newInstanceConfig7, nodeWizardMetaData );

        /*
         * 
         * Client Authentication Profile
         * 
         */
        /* Presets */
        final SipAuthenticationOptions newInstanceConfig8 = SipAuthenticationOptions.getDefaultInstance();
        
        /* Instantiation */
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile = buildClientAuthenticationProfile( options, builder, newInstanceComment, newInstanceConfig8, nodeWizardMetaData );

        
        // skip Static User Directory
        
        // skip Server Authentication Profile

        
        /*
         * 
         * SIP User Agent
         * 
         */
        /* Presets */
        final SipUserAgentOptions newInstanceConfig9 = SipUserAgentOptions.getDefaultInstance();
        
        /* Instantiation */
        final SipUserAgentStack sipUserAgent = buildSipUserAgent( options, builder, sipTransport, mediaNegotiation, newInstanceComment, newInstanceConfig9, nodeWizardMetaData );
        
        
        // Skip SIP Registrar
        
        
        /*
         * 
         * Standard Transport Connection
         * 
         */
        final CsObjectRecordName sipNodeName = CsObjectRecordName.newUuidInstance();
        
        /* Presets */
        final StandardTransportConnectionOptions newInstanceConfig10 = StandardTransportConnectionOptions.getDefaultInstance();
        
        /* Instantiation */
        final PbOptional<StandardTransportConnection> standardTransportConnection = buildStandardTransportConnection( options, builder, sipNodeName, clientAuthenticationProfile, newInstanceComment, newInstanceConfig10, nodeWizardMetaData );
        
        
        /*
         * 
         * SIP Connector
         * 
         */
        /* Presets */
        final TelephonyViaSipOptions newInstanceConfig11 = TelephonyViaSipOptions.getDefaultInstance();
        
        /* Instantiation */
        final TelephonyViaSipStack sipNode = buildSipNode( options, builder, sipNodeName, sipUserAgent, standardTransportConnection, newInstanceComment, newInstanceConfig11, nodeWizardMetaData );
        
        
        /*
         * 
         * Node
         * 
         */
        /* Presets */
        final TelephonyOptions newInstanceConfig12 = TelephonyOptions.getDefaultInstance();
        
        /* Instantiation */
        final TelephonyStack node = buildNode( options, builder, sipNode, voicemailSpecific, newInstanceComment, newInstanceConfig12, nodeWizardMetaData );        
      
        // Only the top-level node is returned. Every intermediate object was created through the
        // builder, which the caller still holds. The later objects are linked to the earlier ones
        // because each result was passed on, so the caller needs only this root.
        return node;
    }
    
    
	/*
	 * 
	 * Object instantiation
	 * 
	 */
    
    public static PbOptional<NetworkController> buildNetworkController( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment, final NetworkControllerOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        // Delegates unchanged and returns an optional. buildObjects passes that optional as it is
        // to the static mapping, peer whitelist, SIP transport and media negotiation steps. An
        // empty controller therefore reaches all four of them without any check in this class.
        return NodeWizardUtils.buildNetworkController(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
    
    /**
     * Unlike the controller, this step returns a plain object, and buildObjects later passes it
     * straight to buildSipTransport.
     */
    public static NetworkSecurityProfile buildNetworkSecurityProfile( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment, final NetworkSecurityProfileOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        return NodeWizardUtils.buildNetworkSecurityProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
    
    public static PbOptional<NetworkStaticMapping> buildNetworkStaticMapping( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkController> networkController, final Overwrite<String> newInstanceComment, final NetworkStaticMappingOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        // The static mapping depends only on the controller optional produced earlier. Its own
        // optional result is the sole input that ties buildNetworkMapping to it.
        return NodeWizardUtils.buildNetworkStaticMapping(options, builder, networkController, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
    
    public static PbOptional<NetworkMapping> buildNetworkMapping( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkStaticMapping> networkStaticMapping, final Overwrite<String> newInstanceComment, final NetworkMappingOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        // The returned network mapping is used twice in buildObjects, once by the SIP transport
        // and once by media negotiation. Both steps therefore receive the same instance, whether
        // it holds a value or is empty.
        return NodeWizardUtils.buildNetworkMapping(options, builder, networkStaticMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
    
    /**
     * Besides the controller, this step takes the host's interface table and the object table that
     * buildObjects produced from the builder. buildObjects takes that table before it creates any
     * object of its own.
     */
    public static PbOptional<NetworkPeerWhitelist> buildNetworkPeerWhitelist( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkController> networkController, final InNwInterfaceTable interfaceTable, final ConfigStatusObjectTable objectTable, final Overwrite<String> newInstanceComment, final NetworkPeerWhitelistOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        // Forwards all eight arguments in their declared order with no change.
        return NodeWizardUtils.buildNetworkPeerWhitelist(options, builder, networkController, interfaceTable, objectTable, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
    
    public static SipStack buildSipTransport( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkController> networkController, final NetworkSecurityProfile networkSecurityProfile, final PbOptional<NetworkMapping> networkMapping, final PbOptional<NetworkPeerWhitelist> networkPeerWhitelist,  final Overwrite<String> newInstanceComment, final SipOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        // Collects four earlier results into the SIP transport. The security profile is required
        // here, while the controller, mapping and whitelist are passed as optionals. In
        // buildObjects the result feeds only buildSipUserAgent.
        return NodeWizardUtils.buildSipTransport(options, builder, networkController, networkSecurityProfile, networkMapping, networkPeerWhitelist, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
    
    public static MediaNegotiationViaSdpStack buildMediaNegotiation( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<NetworkController> networkController, final PbOptional<NetworkMapping> networkMapping, final Overwrite<String> newInstanceComment, final MediaNegotiationViaSdpOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        // Media negotiation shares the controller and network mapping instances with the SIP
        // transport, so both point at the same network objects.
        return NodeWizardUtils.buildMediaNegotiation(options, builder, networkController, networkMapping, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
    
    public static PbOptional<SipAuthenticationStack> buildClientAuthenticationProfile( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final Overwrite<String> newInstanceComment, final SipAuthenticationOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        // In buildObjects this profile goes to the standard transport connection, not to the SIP
        // user agent. buildSipUserAgent always passes empty authentication profiles of its own.
        return NodeWizardUtils.buildClientAuthenticationProfile(options, builder, newInstanceComment, newInstanceConfig, nodeWizardMetaData);   
    }
    
    /**
     * Plain pass-through that also forwards the useRegistrarUserAddressMatch flag. It takes no
     * earlier object as input.
     */
    public static PbOptional<StaticUserDirectory> buildStaticUserDirectory( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final boolean useRegistrarUserAddressMatch, final Overwrite<String> newInstanceComment, final StaticUserDirectoryOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        return NodeWizardUtils.buildStaticUserDirectory(options, builder, useRegistrarUserAddressMatch, newInstanceComment, newInstanceConfig, nodeWizardMetaData);              
    }
    
    public static PbOptional<SipAuthenticationStack> buildServerAuthenticationProfile( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final PbOptional<? extends Directory<?, ?>> directory, final Overwrite<String> newInstanceComment, final SipAuthenticationOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        // The directory parameter accepts any Directory subtype through a wildcard and may be
        // empty. It is forwarded unchanged together with the other arguments.
        return NodeWizardUtils.buildServerAuthenticationProfile(options, builder, directory, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
    
    /**
     * Builds the user agent from the caller's options but overrides three address mappings with
     * the values this template needs. It also supplies empty client and server authentication
     * profiles, so the caller cannot attach either one through this method.
     */
    public static SipUserAgentStack buildSipUserAgent( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final SipStack sipTransport, final MediaNegotiationViaSdpStack mediaNegotiation, final Overwrite<String> newInstanceComment, final SipUserAgentOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
    	
    	// Starts from the given options so that every setting other than the three mappings set
    	// below stays as the caller passed it. The overrides are applied to this builder, and
    	// NodeWizardUtils receives the built result instead of the original options.
    	SipUserAgentOptions.Builder config = newInstanceConfig.newBuilder();
    	
    	// The default configuration (used by node wizard if left unchanged) does not match the desired autphone sn default settings
    	
    	config.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);

        // Each mapping setter takes two sources in a fixed order; here SIPST is given first and
        // LOCAL second. Swapping the two arguments would produce a different configuration.
        config.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
        
        // The outgoing PAI mapping uses ROUTE and then ROUTE_ASSERTED. This is the last of the
        // three overrides that differ from the wizard defaults.
        config.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE, SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
        
        // end special trunk configuration
        
        final PbOptional<SipAuthenticationStack> clientAuthenticationProfile = PbOptional.empty();
    	// Both authentication profiles are fixed as empty optionals, so the user agent is always
    	// created here with neither a client nor a server profile.
    	final PbOptional<SipAuthenticationStack> serverAuthenticationProfile = PbOptional.empty();
    	
        // Passes config.build() rather than newInstanceConfig. Without it the three mapping
        // overrides above would never reach NodeWizardUtils.
        return NodeWizardUtils.buildSipUserAgent(options, builder, sipTransport, mediaNegotiation, clientAuthenticationProfile, serverAuthenticationProfile, newInstanceComment, config.build(), nodeWizardMetaData);
    }
    
    public static PbOptional<SipRegistrar> buildSipRegistrar( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final SipStack sipTransport, final PbOptional<SipAuthenticationStack> serverAuthenticationProfile, final Overwrite<String> newInstanceComment, final SipRegistrarOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        // Plain pass-through. In buildSipNode this template supplies an empty registrar.
        return NodeWizardUtils.buildSipRegistrar(options, builder, sipTransport, serverAuthenticationProfile, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
    
    /**
     * Delegates with three behaviour flags fixed to false and forwards the client authentication
     * profile from buildObjects. The connection is tied to the SIP node only through the shared
     * sipNodeName.
     */
    public static PbOptional<StandardTransportConnection> buildStandardTransportConnection( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final CsObjectRecordName sipNodeName, final PbOptional<SipAuthenticationStack> clientAuthenticationProfile, final Overwrite<String> newInstanceComment, final StandardTransportConnectionOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        
        // Only options is checked here, before the flags are set. Builder, sipNodeName and the
        // profile are forwarded without a check.
        PbArguments.checkNotNull(options, "options");
        
        // These three flags are not parameters, so every call through this template passes false
        // for flow, sendOptions and omitInitialRouteSet. Changing the template means editing these
        // constants.
        final boolean flow = false;
        final boolean sendOptions = false;
        final boolean omitInitialRouteSet = false;
            
        // The three booleans go in the order flow, sendOptions, omitInitialRouteSet, which matches
        // the order of the local declarations above.
        return NodeWizardUtils.buildStandardTransportConnection(options, builder, sipNodeName, clientAuthenticationProfile, flow, sendOptions, omitInitialRouteSet, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
    
    
    /**
     * In buildObjects, sipNodeName is the same UUID-based name generated before
     * buildStandardTransportConnection, so the connection and this SIP node share one record name.
     * The transport connection and the user agent created earlier are attached to the node here.
     */
    public static TelephonyViaSipStack buildSipNode( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final CsObjectRecordName sipNodeName, final SipUserAgentStack sipUserAgent, final PbOptional<StandardTransportConnection> standardTransportConnection, final Overwrite<String> newInstanceComment, final TelephonyViaSipOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        
        // skip object instantiation
        final Overwrite<PbOptional<SipsnIri>> localSipDomain = Overwrite.nothing();
        // Both SIP domain overwrites are Overwrite.nothing(), so neither the local nor the remote
        // domain is set by this template.
        final Overwrite<PbOptional<SipsnIri>> remoteSipDomain = Overwrite.nothing();
        // No registrar is attached to the SIP node, which matches buildObjects creating none.
        final PbOptional<SipRegistrar> sipRegistrar =  PbOptional.empty();
        
        // The user agent is wrapped in PbOptional.of because the shared helper expects an
        // optional. The standard transport connection is already optional and is passed through as
        // it is.
        return NodeWizardUtils.buildSipNodeWithStandardTransportConnection(options, builder, sipNodeName, PbOptional.of(sipUserAgent), sipRegistrar, standardTransportConnection, localSipDomain, remoteSipDomain, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }
    
    
    public static TelephonyStack buildNode( final NodeWizardOptions options, final ConfigStatusObjectTable.Builder builder, final TelephonyViaSipStack sipNode, final boolean voicemailSpecific, final Overwrite<String> newInstanceComment, final TelephonyOptions newInstanceConfig, final NodeWizardMetaData nodeWizardMetaData ) {
        // The argument is checked here because sipNode.getName() is called on the next line.
        PbArguments.checkNotNull(sipNode, "sipNode");
        // Only the SIP node's name, wrapped in an optional, is passed on, so the node refers to
        // its SIP connector by record name. The voicemailSpecific flag from buildObjects is
        // forwarded here unchanged.
        return NodeWizardUtils.buildNode(options, builder, PbOptional.of(sipNode.getName()), voicemailSpecific, newInstanceComment, newInstanceConfig, nodeWizardMetaData);
    }

}
