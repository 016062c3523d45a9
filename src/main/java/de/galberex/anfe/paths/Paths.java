/*
 * Provides static access to the root paths and maps an object sort to the path under which objects
 * of that sort are addressed. A static initializer fills two maps once when the class loads. One
 * map holds per-sort child paths under the configuration or auxiliary objects roots; the other
 * holds shared collection paths. getObjectSortPath checks the sort map first, then the collection
 * map, and otherwise falls back to an unknown-objects path under the auxiliary root. As a result,
 * every sort gets a sort path except those registered only as collection members.
 */
package de.galberex.anfe.paths;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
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
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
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
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;

import java.util.HashMap;
import java.util.Map;

/**
 * All state lives in the two immutable maps filled by the static initializer, and no method
 * changes them afterwards.
 */
public final class Paths {

  /**
   * Maps the sort of an individually addressed object to the child path that lists objects of that
   * sort, taken from either the configuration root or the auxiliary objects root.
   */
  private static final ImmutableMap<PbSort, ObjectSortChildPath<?, ?, ?>> OBJECT_SORT_PATHS;

  /**
   * Maps a sort to the collection path its objects belong to; several sorts share one collection,
   * e.g. every directory sort goes to the configuration root's directory collection path and every
   * route supervision sort to the auxiliary root's route supervision collection path.
   */
  private static final ImmutableMap<PbSort, ObjectCollectionChildPath<?, ?, ?>> OBJECT_COLLECTION_PATHS;

  static {
    // Entries are gathered in a mutable HashMap first; a repeated sort would overwrite the earlier
    // path without any error, so each sort appears once.
    final Map<PbSort, ObjectSortChildPath<?, ?, ?>> sortBuilder = new HashMap<>();
    // Most sorts sit under the auxiliary objects root; load balancers, XCAPI controller domains,
    // conditions, time ranges, SIP authentication stacks, telephony router forwarder domains,
    // telephony router stacks and telephony stacks are reached through getConfigurationRootPath
    // instead.
    sortBuilder.put(LoadBalancer.SORT, getConfigurationRootPath().loadBalancersPath());
    sortBuilder.put(StandardTransportConnection.SORT,
        getAuxiliaryObjectsRootPath().standardTransportConnectionsPath());
    sortBuilder.put(CapiClient.SORT, getAuxiliaryObjectsRootPath().capiClientsPath());
    sortBuilder.put(XcapiControllerDomain.SORT, getConfigurationRootPath().xcapiControllerDomainsPath());
    sortBuilder.put(XcapiController.SORT, getAuxiliaryObjectsRootPath().xcapiControllersPath());
    sortBuilder.put(Condition.SORT, getConfigurationRootPath().conditionsPath());
    sortBuilder.put(RateLimiter.SORT, getAuxiliaryObjectsRootPath().rateLimitersPath());
    sortBuilder.put(ConfigStatusStub.SORT, getAuxiliaryObjectsRootPath().configStatusStubsPath());
    sortBuilder.put(DigitalIdentityAndTrust.SORT, getAuxiliaryObjectsRootPath().digitalIdentityAndTrustsPath());
    sortBuilder.put(MediaTranscodingOptions.SORT, getAuxiliaryObjectsRootPath().mediaTranscodingOptionssPath());
    sortBuilder.put(TimeRange.SORT, getConfigurationRootPath().timeRangesPath());
    sortBuilder.put(HotStandby.SORT, getAuxiliaryObjectsRootPath().hotStandbysPath());
    sortBuilder.put(HttpClient.SORT, getAuxiliaryObjectsRootPath().httpClientsPath());
    sortBuilder.put(HttpServer.SORT, getAuxiliaryObjectsRootPath().httpServersPath());
    sortBuilder.put(NetworkPeerWhitelist.SORT, getAuxiliaryObjectsRootPath().networkPeerWhitelistsPath());
    sortBuilder.put(NetworkMapping.SORT, getAuxiliaryObjectsRootPath().networkMappingsPath());
    sortBuilder.put(NetworkStaticMapping.SORT, getAuxiliaryObjectsRootPath().networkStaticMappingsPath());
    sortBuilder.put(NetworkController.SORT, getAuxiliaryObjectsRootPath().networkControllersPath());
    sortBuilder.put(InterprocessCommunicationClient.SORT, getAuxiliaryObjectsRootPath().interprocessCommunicationClientsPath());
    sortBuilder.put(InterprocessCommunicationServer.SORT, getAuxiliaryObjectsRootPath().interprocessCommunicationServersPath());
    sortBuilder.put(LdapClientConnection.SORT, getAuxiliaryObjectsRootPath().ldapClientConnectionsPath());
    sortBuilder.put(MediaNegotiationForwarderDomain.SORT, getAuxiliaryObjectsRootPath().mediaNegotiationForwarderDomainsPath());
    sortBuilder.put(MediaNegotiationMsTeamsExt.SORT, getAuxiliaryObjectsRootPath().mediaNegotiationMsTeamsExtsPath());
    sortBuilder.put(MediaNegotiationViaSdpStack.SORT, getAuxiliaryObjectsRootPath().mediaNegotiationViaSdpStacksPath());
    sortBuilder.put(MediaRecorder.SORT, getAuxiliaryObjectsRootPath().mediaRecordersPath());
    sortBuilder.put(MediaFileRecorder.SORT, getAuxiliaryObjectsRootPath().mediaFileRecordersPath());
    sortBuilder.put(MediaRecordingMultiplexer.SORT, getAuxiliaryObjectsRootPath().mediaRecordingMultiplexersPath());
    sortBuilder.put(MediaTelephonyRecorder.SORT, getAuxiliaryObjectsRootPath().mediaTelephonyRecordersPath());
    sortBuilder.put(MediaSourcesAudioProvider.SORT, getAuxiliaryObjectsRootPath().mediaSourcesAudioProvidersPath());
    sortBuilder.put(MediaSourcesFileBasedProvider.SORT, getAuxiliaryObjectsRootPath().mediaSourcesFileBasedProvidersPath());
    sortBuilder.put(MsGraphClient.SORT, getAuxiliaryObjectsRootPath().msGraphClientsPath());
    sortBuilder.put(MsTeamsConnectivity.SORT, getAuxiliaryObjectsRootPath().msTeamsConnectivitysPath());
    sortBuilder.put(MsTeamsTenant.SORT, getAuxiliaryObjectsRootPath().msTeamsTenantsPath());
    sortBuilder.put(NetworkSecurityProfile.SORT, getAuxiliaryObjectsRootPath().networkSecurityProfilesPath());
    sortBuilder.put(OauthClient.SORT, getAuxiliaryObjectsRootPath().oauthClientsPath());
    sortBuilder.put(ProvisioningServer.SORT, getAuxiliaryObjectsRootPath().provisioningServersPath());
    sortBuilder.put(QosProfile.SORT, getAuxiliaryObjectsRootPath().qosProfilesPath());
    sortBuilder.put(SipAuthenticationStack.SORT, getConfigurationRootPath().sipAuthenticationStacksPath());
    sortBuilder.put(SipLoadBalancingStack.SORT, getAuxiliaryObjectsRootPath().sipLoadBalancingStacksPath());
    sortBuilder.put(SiprecMediaRecorder.SORT, getAuxiliaryObjectsRootPath().siprecMediaRecordersPath());
    sortBuilder.put(SipRegistrar.SORT, getAuxiliaryObjectsRootPath().sipRegistrarStacksPath());
    sortBuilder.put(SipRoutesPlainRoute.SORT, getAuxiliaryObjectsRootPath().sipRoutesPlainRoutesPath());
    sortBuilder.put(SipStack.SORT, getAuxiliaryObjectsRootPath().sipStacksPath());
    sortBuilder.put(SipUserAgentRegistration.SORT, getAuxiliaryObjectsRootPath().sipUserAgentRegistrationsPath());
    sortBuilder.put(SipUserAgentStack.SORT, getAuxiliaryObjectsRootPath().sipUserAgentStacksPath());
    sortBuilder.put(SrvLoadBalancer.SORT, getAuxiliaryObjectsRootPath().srvLoadBalancersPath());
    sortBuilder.put(TelephonyBasedMediaSourcesProvider.SORT, getAuxiliaryObjectsRootPath().telephonyBasedMediaSourcesProvidersPath());
    sortBuilder.put(TelephonyElinDomain.SORT, getAuxiliaryObjectsRootPath().telephonyElinDomainsPath());
    sortBuilder.put(TelephonyForwardingStack.SORT, getAuxiliaryObjectsRootPath().telephonyForwardingStacksPath());
    sortBuilder.put(TelephonyRewriteDomain.SORT, getAuxiliaryObjectsRootPath().telephonyRewriteDomainsPath());
    sortBuilder.put(TelephonyRouterForwarderDomain.SORT, getConfigurationRootPath().telephonyRouterForwarderDomainsPath());
    sortBuilder.put(TelephonyRouterStack.SORT, getConfigurationRootPath().telephonyRouterStacksPath());
    sortBuilder.put(TelephonyStack.SORT, getConfigurationRootPath().telephonyStacksPath());
    sortBuilder.put(CapiClientNode.SORT, getAuxiliaryObjectsRootPath().capiClientNodesPath());
    sortBuilder.put(XcapiControllerNode.SORT, getAuxiliaryObjectsRootPath().xcapiControllerNodesPath());
    sortBuilder.put(TelephonyViaSipStack.SORT, getAuxiliaryObjectsRootPath().telephonyViaSipStacksPath());
    sortBuilder.put(TelephonyViaUcmaStack.SORT, getAuxiliaryObjectsRootPath().telephonyViaUcmaStacksPath());
    sortBuilder.put(TelephonyViaWebrtcStack.SORT, getAuxiliaryObjectsRootPath().telephonyViaWebrtcStacksPath());
    sortBuilder.put(WebrtcServerStack.SORT, getAuxiliaryObjectsRootPath().webrtcServerStacksPath());
    sortBuilder.put(WebsocketStack.SORT, getAuxiliaryObjectsRootPath().websocketStacksPath());
    // Guava's copyOf throws a NullPointerException on a null key or value, so a SORT constant or
    // path getter yielding null makes class initialization fail rather than leaving a hole in the
    // map.
    OBJECT_SORT_PATHS = ImmutableMap.copyOf(sortBuilder);

    // The DirectoryCollection and RouteSupervisionCollection sorts are registered alongside their
    // member sorts, so a lookup by a concrete member sort such as LdapDirectory.SORT finds the
    // same shared collection path as the collection sort itself.
    final Map<PbSort, ObjectCollectionChildPath<?, ?, ?>> collectionBuilder = new HashMap<>();
    collectionBuilder.put(DirectoryCollection.SORT, getConfigurationRootPath().directoryCollectionPath());
    collectionBuilder.put(AggregateDirectory.SORT, getConfigurationRootPath().directoryCollectionPath());
    collectionBuilder.put(AzureActiveDirectory.SORT, getConfigurationRootPath().directoryCollectionPath());
    collectionBuilder.put(DbDirectory.SORT, getConfigurationRootPath().directoryCollectionPath());
    collectionBuilder.put(LdapDirectory.SORT, getConfigurationRootPath().directoryCollectionPath());
    collectionBuilder.put(StaticDialStringDirectory.SORT, getConfigurationRootPath().directoryCollectionPath());
    collectionBuilder.put(StaticUserDirectory.SORT, getConfigurationRootPath().directoryCollectionPath());
    collectionBuilder.put(RouteSupervisionCollection.SORT, getAuxiliaryObjectsRootPath().routeSupervisionCollectionPath());
    collectionBuilder.put(RestClientRouteSupervision.SORT, getAuxiliaryObjectsRootPath().routeSupervisionCollectionPath());
    collectionBuilder.put(NumberValidationRouteSupervision.SORT, getAuxiliaryObjectsRootPath().routeSupervisionCollectionPath());
    collectionBuilder.put(DirectoryRouteSupervision.SORT, getAuxiliaryObjectsRootPath().routeSupervisionCollectionPath());
    // WebsocketStack.SORT is in both maps, so getObjectSortPath returns its websocket stacks path
    // while getObjectCollectionPath returns the WebRTC server backend collection path; the two
    // lookups do not affect each other.
    collectionBuilder.put(WebsocketStack.SORT, getAuxiliaryObjectsRootPath().webrtcServerBackendCollectionPath());
    OBJECT_COLLECTION_PATHS = ImmutableMap.copyOf(collectionBuilder);
  }

  /**
   * No instances; everything is reached statically.
   */
  private Paths() {
    // Do nothing
  }

  /**
   * Each root getter delegates to the matching implementation's getInstance; the configuration and
   * auxiliary root getters are already called by the static initializer above, so those roots are
   * used during this class's initialization.
   */
  public static InfoRootPath getInfoRootPath() {
    return InfoRootPathImpl.getInstance();
  }

  public static TracingRootPath getTracingRootPath() {
    return TracingRootPathImpl.getInstance();
  }

  public static LicensesRootPath getLicensesRootPath() {
    return LicensesRootPathImpl.getInstance();
  }

  public static NetworkInterfacesRootPath getNetworkInterfacesPath() {
    return NetworkInterfacesRootPathImpl.getInstance();
  }

  public static SearchRootPath getSearchPath() {
    return SearchRootPathImpl.getInstance();
  }

  public static ConfigurationRootPath getConfigurationRootPath() {
    return ConfigurationRootPathImpl.getInstance();
  }

  public static AuxiliaryObjectsRootPath getAuxiliaryObjectsRootPath() {
    return AuxiliaryObjectsRootPathImpl.getInstance();
  }

  /**
   * Resolution order: the sort map wins; a sort found only in the collection map yields empty,
   * because its objects are reached through the collection path; any other sort gets an
   * unknown-objects child path built for it. E.g. SipStack.SORT gives sipStacksPath,
   * DbDirectory.SORT gives empty, and a sort registered nowhere gives
   * configStatusUnknownObjectsChildPath(sort).
   */
  public static PbOptional<? extends ObjectSortChildPath<?, ?, ?>> getObjectSortPath(final PbSort sort) {
    // The null check runs before both lookups, including the nested getObjectCollectionPath call
    // below.
    PbArguments.checkNotNull(sort, "sort");
    ObjectSortChildPath<?, ?, ?> objectSortPath = OBJECT_SORT_PATHS.get(sort);
    // Only a sort missing from the sort map reaches the collection check and the fallback.
    if (objectSortPath == null) {
      // Collection members get empty here rather than the unknown-objects fallback, so callers
      // switch to getObjectCollectionPath for them.
      if (getObjectCollectionPath(sort).isPresent()) {
        return PbOptional.empty();
      }
      // The fallback path is created on each call for the given sort and is never stored in the
      // map.
      objectSortPath = getAuxiliaryObjectsRootPath().configStatusUnknownObjectsChildPath(sort);
    }
    // Every path that reaches this point is wrapped as present, whether it came from the map or
    // from the fallback.
    return PbOptional.of(objectSortPath);
  }

  /**
   * Plain lookup in the collection map: present for the collection and member sorts registered
   * above, empty for everything else, including sorts that only have a sort path.
   */
  public static PbOptional<? extends ObjectCollectionChildPath<?, ?, ?>> getObjectCollectionPath(final PbSort sort) {
    PbArguments.checkNotNull(sort, "sort");
    final ObjectCollectionChildPath<?, ?, ?> objectCollectionPath = OBJECT_COLLECTION_PATHS.get(sort);
    if (objectCollectionPath == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(objectCollectionPath);
  }

}
