package de.galberex.anfe.config.config_status.translation;
import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.ConfigStatusWrapped;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.base.Arguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameMap;
import de.galberex.xzwo.cs.object.CsObjectTable;

/**
 * Translates configuration status objects into their XZWO counterparts.
 */
public final class ConfigStatusConfigurationTranslator {

    /**
     * Fills the builder with every configuration status object in two passes. The first pass calls
     * a type-specific toXzwo overload for each object kind. The second pass creates the shared
     * provider, route, route supervision and directory records. Nothing is returned; all output
     * goes into objectTableBuilder. An empty table adds no records to the builder.
     */
    @GwtIncompatible
    private static void toXzwo(ConfigStatusObjectTable objects, CsObjectTable.Builder objectTableBuilder, AnynodeCsConfigurationGenerationOptions options) {
        // Only objects and objectTableBuilder are checked here, while options is passed on to
        // every overload unchecked. Whether a null options value fails depends on the overloads,
        // not on this method.
        Arguments.checkNotNull(objects, "objects");
        Arguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Unknown objects are translated first. The order of the loops below decides the order in
        // which records reach the builder. The registrar and provisioning-server pair depends on
        // it directly.
        for (ConfigStatusUnknownObject object : objects.unknownObjects()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (AzureActiveDirectory object : objects.azureActiveDirectories()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (AggregateDirectory object : objects.aggregateDirectorys()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (LoadBalancer object : objects.loadBalancers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (StandardTransportConnection object : objects.standardTransportConnections()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (CapiClient object : objects.capiClients()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (XcapiControllerDomain object : objects.xcapiControllerDomains()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (XcapiController object : objects.xcapiControllers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (RateLimiter object : objects.rateLimiters()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (ConfigStatusStub object : objects.configStatusStubs()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (ConfigStatusWrapped object : objects.configStatusWrappeds()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (DbDirectory object : objects.dbDirectories()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (DirectoryRouteSupervision object : objects.directoryRouteSupervisions()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaTranscodingOptions object : objects.mediaTranscodingOptionss()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TimeRange object : objects.timeRanges()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (HttpClient object : objects.httpClients()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (HttpServer object : objects.httpServers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (NetworkPeerWhitelist object : objects.networkPeerWhitelists()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (NetworkMapping object : objects.networkMappings()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (NetworkStaticMapping object : objects.networkStaticMappings()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (NetworkController object : objects.networkControllers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (InterprocessCommunicationServer object : objects.interprocessCommunicationServers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (InterprocessCommunicationClient object : objects.interprocessCommunicationClients()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (LdapDirectory object : objects.ldapDirectories()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaNegotiationMsTeamsExt object : objects.mediaNegotiationMsTeamsExts()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaNegotiationForwarderDomain object : objects.mediaNegotiationForwarderDomains()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaNegotiationViaSdpStack object : objects.mediaNegotiationViaSdpStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaFileRecorder object : objects.mediaFileRecorders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaRecordingMultiplexer object : objects.mediaRecordingMultiplexers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaTelephonyRecorder object : objects.mediaTelephonyRecorders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SiprecMediaRecorder object : objects.siprecMediaRecorders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaRecorder object : objects.mediaRecorders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaSourcesAudioProvider object : objects.mediaSourcesAudioProviders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaSourcesFileBasedProvider object : objects.mediaSourcesFileBasedProviders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MsGraphClient object : objects.msGraphClients()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MsTeamsConnectivity object : objects.msTeamsConnectivitys()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MsTeamsTenant object : objects.msTeamsTenants()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (NumberValidationRouteSupervision object : objects.numberValidationRouteSupervisions()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (OauthClient object : objects.oauthClients()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (QosProfile object : objects.qosProfiles()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (RestClientRouteSupervision object : objects.restClientRouteSupervisions()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SipAuthenticationStack object : objects.sipAuthenticationStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SipLoadBalancingStack object : objects.sipLoadBalancingStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        // Registrars record their SIPREG stack names here; provisioning servers need them.
        CsObjectRecordNameMap.Builder sipRegistrarToXzwoSipregStackMapBuilder = CsObjectRecordNameMap.Builder.newInstance();
        // This loop must finish before the map is built and the provisioning-server loop starts. A
        // registrar translated after that point would be missing from the map the provisioning
        // servers read.
        for (SipRegistrar object : objects.sipRegistrars()) {
            toXzwo(object, objectTableBuilder, sipRegistrarToXzwoSipregStackMapBuilder, options);
        }
        // The map is built once after all registrars have been visited. Registrars added to the
        // builder after this line would not appear in sipRegistrarToXzwoSipregStackMap.
        CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap = sipRegistrarToXzwoSipregStackMapBuilder.build();

        // Provisioning servers are the only objects that receive the registrar map. With no
        // registrars the map is whatever an empty builder produces, and each server is still
        // translated against it.
        for (ProvisioningServer object : objects.provisioningServers()) {
            toXzwo(object, objectTableBuilder, sipRegistrarToXzwoSipregStackMap, options);
        }

        for (SipRoutesPlainRoute object : objects.sipRoutesPlainRoutes()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SipStack object : objects.sipStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SipUserAgentRegistration object : objects.sipUserAgentRegistrations()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SipUserAgentStack object : objects.sipUserAgentStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SrvLoadBalancer object : objects.srvLoadBalancers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (StaticDialStringDirectory object : objects.staticDialStringDirectories()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (StaticUserDirectory object : objects.staticUserDirectories()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyBasedMediaSourcesProvider object : objects.telephonyBasedMediaSourcesProviders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyElinDomain object : objects.telephonyElinDomains()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyForwardingStack object : objects.telephonyForwardingStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyRewriteDomain object : objects.telephonyRewriteDomains()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyRouterForwarderDomain object : objects.telephonyRouterForwarderDomains()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyRouterStack object : objects.telephonyRouterStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyStack object : objects.telephonyStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (CapiClientNode object : objects.capiClientNodes()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (XcapiControllerNode object : objects.xcapiControllerNodes()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyViaUcmaStack object : objects.telephonyViaUcmaStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyViaWebrtcStack object : objects.telephonyViaWebrtcStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (WebrtcServerStack object : objects.webrtcServerStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (WebsocketStack object : objects.websocketStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyViaSipStack object : objects.telephonyViaSipStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        // Without a configured record name, each created record gets a fresh UUID name.
        for (MediaSourcesAudioProvider object : objects.mediaSourcesAudioProviders()) {
            // The second pass starts here, after every per-type translation has run. The same
            // media source providers visited in the first pass are visited again to add their
            // provider record. The fallback UUID is created anew for each object that lacks a
            // configured name. Two runs over the same input can therefore produce different record
            // names for such objects.
            createMsProvider(object, options, objectTableBuilder, object.getConfig().getXzwoProviderName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (MediaSourcesFileBasedProvider object : objects.mediaSourcesFileBasedProviders()) {
            createMsProvider(object, options, objectTableBuilder, object.getConfig().getXzwoProviderName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (TelephonyBasedMediaSourcesProvider object : objects.telephonyBasedMediaSourcesProviders()) {
            createMsProvider(object, options, objectTableBuilder, object.getConfig().getXzwoProviderName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (StandardTransportConnection object : objects.standardTransportConnections()) {
            // Standard transport connections, SIP load balancing stacks, plain routes, user agent
            // registrations and SRV load balancers each get a SIPRT route record. Each record is
            // named by the object's own configured routes name, or by a fresh UUID when none is
            // set.
            createSiprtRoute(object, options, objectTableBuilder,
                    object.getConfig().getXzwoSiprtRoutesName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (SipLoadBalancingStack object : objects.sipLoadBalancingStacks()) {
            createSiprtRoute(object, options, objectTableBuilder,
                    object.getConfig().getXzwoSiprtRoutesName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (SipRoutesPlainRoute object : objects.sipRoutesPlainRoutes()) {
            createSiprtRoute(object, options, objectTableBuilder,
                    object.getConfig().getXzwoSiprtRoutesName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (SipUserAgentRegistration object : objects.sipUserAgentRegistrations()) {
            createSiprtRoute(object, options, objectTableBuilder,
                    object.getConfig().getXzwoSiprtRoutesName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (SrvLoadBalancer object : objects.srvLoadBalancers()) {
            createSiprtRoute(object, options, objectTableBuilder,
                    object.getConfig().getXzwoSiprtRoutesName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (NumberValidationRouteSupervision object : objects.numberValidationRouteSupervisions()) {
            // Number validation, REST client and directory route supervisions each get a TELRT
            // route supervision record. The naming rule is the same: the configured name,
            // otherwise a new UUID.
            createTelrtRouteSv(object, options, objectTableBuilder,
                    object.getConfig().getXzwoTelrtRouteSvName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (RestClientRouteSupervision object : objects.restClientRouteSupervisions()) {
            createTelrtRouteSv(object, options, objectTableBuilder,
                    object.getConfig().getXzwoTelrtRouteSvName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (DirectoryRouteSupervision object : objects.directoryRouteSupervisions()) {
            createTelrtRouteSv(object, options, objectTableBuilder,
                    object.getConfig().getXzwoTelrtRouteSvName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        // Every directory kind, including SIP registrars, gets a USR directory record here. That
        // puts registrars among the objects visited three times: once in the first pass and once
        // for this directory record, besides the stack-name map filled during the first pass.
        for (AzureActiveDirectory object : objects.azureActiveDirectories()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (AggregateDirectory object : objects.aggregateDirectorys()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (DbDirectory object : objects.dbDirectories()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (LdapDirectory object : objects.ldapDirectories()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        // Registrars get their directory record only after the provisioning servers have already
        // consumed the registrar map. This record's name therefore plays no part in that map.
        for (SipRegistrar object : objects.sipRegistrars()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (StaticDialStringDirectory object : objects.staticDialStringDirectories()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }
        // Static user directories are the last records added. Anything appended after this loop
        // would follow all generated directory records in the builder.
        for (StaticUserDirectory object : objects.staticUserDirectories()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }
    }

}
