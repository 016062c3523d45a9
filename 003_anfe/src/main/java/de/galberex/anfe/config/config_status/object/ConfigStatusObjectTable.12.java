package de.galberex.anfe.config.config_status.object;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.ConfigStatusWrapped;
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
import de.galberex.base.Arguments;
import de.galberex.base.Optional;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>> {
	public enum CloneCommentFallbackUsage {
		USE_AS_PREFIX, USE_AS_SUFFIX, USE_ENTIRE_STRING
	}

	/*
	 * Collects every visited object together with the objects it references.
	 */
	private final class SearchGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor {
		private final ConfigStatusObjectTable.Builder objectsBuilder = ConfigStatusObjectTable.Builder.newInstance();

		public ConfigStatusObjectTable buildResult() {
			return objectsBuilder.build();
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, AggregateDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, LoadBalancer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, StandardTransportConnection object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, AzureActiveDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, CapiClient object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerDomain object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, XcapiController object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, Condition object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, RateLimiter object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusStub object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusUnknownObject object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusWrapped object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, DbDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, DigitalIdentityAndTrust object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, DirectoryRouteSupervision object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MediaTranscodingOptions object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TimeRange object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, HotStandby object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, HttpClient object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, HttpServer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, NetworkPeerWhitelist object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, NetworkMapping object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, NetworkStaticMapping object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, NetworkController object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationClient object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationServer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, LdapClientConnection object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, LdapDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationMsTeamsExt object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationForwarderDomain object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationViaSdpStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecorder object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecordingMultiplexer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MediaFileRecorder object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MediaTelephonyRecorder object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesAudioProvider object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesFileBasedProvider object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MsGraphClient object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsConnectivity object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsTenant object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, NetworkSecurityProfile object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, NumberValidationRouteSupervision object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, OauthClient object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, ProvisioningServer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, QosProfile object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, RestClientRouteSupervision object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipAuthenticationStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipLoadBalancingStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SiprecMediaRecorder object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipRegistrar object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipRoutesPlainRoute object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentRegistration object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, SrvLoadBalancer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, StaticDialStringDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, StaticUserDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyBasedMediaSourcesProvider object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyElinDomain object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyForwardingStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRewriteDomain object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterForwarderDomain object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, CapiClientNode object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerNode object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaSipStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaUcmaStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaWebrtcStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, WebrtcServerStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(Optional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketStack object) {
			return addCandidate(parent, object);
		}

		private boolean addCandidate(Optional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusObjectRecord<?, ?> object) {
			Arguments.checkNotNull(parent, "parent");
			Arguments.checkNotNull(object, "object");

			final boolean result;

			objectsBuilder.add(object);
			objectsBuilder.addAll(object.getReferencedObjects(ConfigStatusObjectTable.this));
			result = true;

			return result;
		}
	}
}
