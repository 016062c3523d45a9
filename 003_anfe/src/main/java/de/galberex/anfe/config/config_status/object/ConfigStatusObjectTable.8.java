package de.galberex.anfe.config.config_status.object;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.capi_client.CapiClient;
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
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

import java.util.HashMap;
import java.util.Iterator;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>> {
	private static final ConfigStatusObjectTable EMPTY_INSTANCE = new ConfigStatusObjectTable(ConfigStatusObjectTable.Builder.newInstance());

	private final class Candidate {
		private final ConfigStatusObjectRecord<?, ?> object;
		private final ConfigStatusObjectTable referencingObjects;

		public Candidate(final ConfigStatusObjectRecord<?, ?> object, final ConfigStatusObjectTable referencingObjects) {
			super();
			Arguments.checkNotNull(object, "object");
			Arguments.checkNotNull(referencingObjects, "referencingObjects");
			this.object = object;
			this.referencingObjects = referencingObjects;
		}

		public ConfigStatusObjectRecord<?, ?> getObject() {
			return this.object;
		}

		public ConfigStatusObjectTable getReferencingObjects() {
			return this.referencingObjects;
		}
	}

	private final class CloneGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor {
		private final CsObjectRecordNameSet blackList;
		private final CsObjectRecordNameSet whiteList;
		private final ConfigStatusObjectTable.Builder objectsToCloneBuilder = ConfigStatusObjectTable.Builder.newInstance();

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaSipStack object) {
			boolean cloneAllowedDefault = true;
			if (parent.isPresent()) {
				if (parent.get() instanceof StandardTransportConnection) {
					cloneAllowedDefault = false;
				}
			}
			if (this.isCloneAllowed(parent, object, cloneAllowedDefault)) {
				this.objectsToCloneBuilder.telephonyViaSipStacks().add(object);
				return true;
			}
			return false;
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaUcmaStack object) {
			if (this.isCloneAllowed(parent, object, true)) {
				this.objectsToCloneBuilder.telephonyViaUcmaStacks().add(object);
				return true;
			}
			return false;
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaWebrtcStack object) {
			if (this.isCloneAllowed(parent, object, true)) {
				this.objectsToCloneBuilder.telephonyViaWebrtcStacks().add(object);
				return true;
			}
			return false;
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final WebrtcServerStack object) {
			if (this.isCloneAllowed(parent, object, true)) {
				this.objectsToCloneBuilder.webrtcServerStacks().add(object);
				return true;
			}
			return false;
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final WebsocketStack object) {
			if (this.isCloneAllowed(parent, object, true)) {
				this.objectsToCloneBuilder.websocketStacks().add(object);
				return true;
			}
			return false;
		}

		private boolean isCloneAllowed(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusObjectRecord<?, ?> object, final boolean cloneAllowedDefault) {
			Arguments.checkNotNull(parent, "parent");
			Arguments.checkNotNull(object, "object");
			if (this.blackList.contains(object.getName())) {
				return false;
			}
			if (this.whiteList.contains(object.getName())) {
				return true;
			}
			if (!parent.isPresent()) {
				return true;
			}
			if (!object.isVisible()) {
				return true;
			}
			if (!cloneAllowedDefault) {
				return false;
			}
			return true;
		}
	}

	private final class SetEnabledGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor {
		private final boolean enabled;
		private final CsObjectRecordNameSet blackList;
		private final CsObjectRecordNameSet whiteList;

		private final HashMap<CsObjectRecordName, ConfigStatusObjectTable.Candidate> candidates = new HashMap<CsObjectRecordName, ConfigStatusObjectTable.Candidate>();

		private SetEnabledGraphVisitor(final boolean enabled, final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
			super();
			Arguments.checkNotNull(blackList, "blackList");
			Arguments.checkNotNull(whiteList, "whiteList");
			this.enabled = enabled;
			this.blackList = blackList;
			this.whiteList = whiteList;
		}

		public ConfigStatusObjectTable buildResult() {
			if (!this.enabled) {
				// When disabling, drop candidates still referenced by an enabled object outside
				// the candidate set, repeating until the set no longer shrinks.
				while (true) {
					final int candidatesCount = this.candidates.size();
					for (final Iterator<ConfigStatusObjectTable.Candidate> candidatesIt = this.candidates.values().iterator(); candidatesIt.hasNext();) {
						final ConfigStatusObjectTable.Candidate candidate = candidatesIt.next();
						for (final ConfigStatusObjectRecord<?, ?> referencingObject : candidate.getReferencingObjects()) {
							if (referencingObject.isEnabled() && !this.candidates.containsKey(referencingObject.getName())) {
								candidatesIt.remove();
								break;
							}
						}
					}
					if (candidatesCount == this.candidates.size()) {
						break;
					}
				}
			}

			if (this.candidates.isEmpty()) {
				return ConfigStatusObjectTable.EMPTY_INSTANCE;
			}

			final ConfigStatusObjectTable.Builder objectsToRemoveBuilder = ConfigStatusObjectTable.Builder.newInstance();
			for (final ConfigStatusObjectTable.Candidate candidate : this.candidates.values()) {
				candidate.getObject().addTo(objectsToRemoveBuilder);
			}
			return objectsToRemoveBuilder.build();
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final AggregateDirectory object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final LoadBalancer object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final StandardTransportConnection object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final AzureActiveDirectory object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final CapiClient object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiControllerDomain object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiController object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final Condition object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final RateLimiter object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusStub object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusUnknownObject object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusWrapped object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final DbDirectory object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final DigitalIdentityAndTrust object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final DirectoryRouteSupervision object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTranscodingOptions object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TimeRange object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final HotStandby object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final HttpClient object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final HttpServer object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkPeerWhitelist object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkMapping object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkStaticMapping object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationClient object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationServer object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final LdapClientConnection object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final LdapDirectory object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaFileRecorder object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationMsTeamsExt object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationForwarderDomain object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationViaSdpStack object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecorder object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecordingMultiplexer object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesAudioProvider object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesFileBasedProvider object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTelephonyRecorder object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MsGraphClient object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MsTeamsConnectivity object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MsTeamsTenant object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkController object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkSecurityProfile object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NumberValidationRouteSupervision object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final OauthClient object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ProvisioningServer object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final QosProfile object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final RestClientRouteSupervision object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipAuthenticationStack object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipLoadBalancingStack object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SiprecMediaRecorder object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipRegistrar object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipRoutesPlainRoute object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipStack object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipUserAgentRegistration object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipUserAgentStack object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SrvLoadBalancer object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final StaticDialStringDirectory object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final StaticUserDirectory object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyBasedMediaSourcesProvider object) {
			return addCandidate(parent, object, true);
		}

	}

}
