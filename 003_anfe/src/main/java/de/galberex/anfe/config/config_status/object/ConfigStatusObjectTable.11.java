package de.galberex.anfe.config.config_status.object;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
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
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

import java.util.HashMap;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>> {

    private final class Candidate {

        private final ConfigStatusObjectRecord<?, ?> object;
        private final ConfigStatusObjectTable referencingObjects;

        /**
         * @param object              {@link #getObject()}
         * @param referencingObjects  {@link #getReferencingObjects()}
         */
        public Candidate(final ConfigStatusObjectRecord<?, ?> object, final ConfigStatusObjectTable referencingObjects) {
            Arguments.checkNotNull(object, "object");
            Arguments.checkNotNull(referencingObjects, "referencingObjects");
            this.object = object;
            this.referencingObjects = referencingObjects;
        }

        /**
         * @return  Configuration object that is a candidate for removal from configuration.
         */
        public ConfigStatusObjectRecord<?, ?> getObject() {
            return this.object;
        }

        /**
         * @return  Table of other configuration objects that reference {@link #getObject() the object}.
         *          May be empty.
         */
        public ConfigStatusObjectTable getReferencingObjects() {
            return this.referencingObjects;
        }

    }

    private final class RemoveGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor {

        private final CsObjectRecordNameSet blackList;
        private final CsObjectRecordNameSet whiteList;

        private final HashMap<CsObjectRecordName, Candidate> candidates = new HashMap<>();

        private RemoveGraphVisitor(final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
            this.blackList = blackList;
            this.whiteList = whiteList;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusWrapped object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final DbDirectory object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final DigitalIdentityAndTrust object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final DirectoryRouteSupervision object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTranscodingOptions object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TimeRange object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final HotStandby object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final HttpClient object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final HttpServer object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkPeerWhitelist object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkMapping object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkStaticMapping object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationClient object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationServer object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final LdapClientConnection object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final LdapDirectory object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaFileRecorder object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationMsTeamsExt object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationForwarderDomain object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationViaSdpStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecorder object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecordingMultiplexer object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesAudioProvider object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesFileBasedProvider object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTelephonyRecorder object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MsGraphClient object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MsTeamsConnectivity object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MsTeamsTenant object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkController object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkSecurityProfile object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NumberValidationRouteSupervision object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final OauthClient object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ProvisioningServer object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final QosProfile object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final RestClientRouteSupervision object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipAuthenticationStack object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipLoadBalancingStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SiprecMediaRecorder object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipRegistrar object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipRoutesPlainRoute object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipUserAgentRegistration object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipUserAgentStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SrvLoadBalancer object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final StaticDialStringDirectory object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final StaticUserDirectory object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyBasedMediaSourcesProvider object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyElinDomain object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyForwardingStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRewriteDomain object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRouterForwarderDomain object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRouterStack object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyStack object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final CapiClientNode object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiControllerNode object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaSipStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaUcmaStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaWebrtcStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final WebrtcServerStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final WebsocketStack object) {
            return this.addCandidate(parent, object, true);
        }

        private boolean addCandidate(
                final Optional<ConfigStatusObjectRecord<?, ?>> parent,
                final ConfigStatusObjectRecord<?, ?> object,
                boolean removeAllowedDefault
        ) {
            Arguments.checkNotNull(parent, "parent");
            Arguments.checkNotNull(object, "object");

            if (this.blackList.contains(object.getName())) {
                return false;
            }

            if (this.whiteList.contains(object.getName())) {
                this.candidates.put(object.getName(), new Candidate(object, ConfigStatusObjectTable.getEmptyInstance()));
                return true;
            }

            if (!parent.isPresent()) {
                // Objects at root level that are not black-listed are always allowed to be removed.
                removeAllowedDefault = true;
            }

            if (!removeAllowedDefault) {
                return false;
            }

            final ConfigStatusObjectTable referencingObjects;

            if (object instanceof TelephonyStack) {
                referencingObjects = ConfigStatusObjectTable
                        .this
                        .telephonyStacks()
                        .getReferencingObjectsExcludingSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
                                (TelephonyStack) object
                        );
            } else {
                referencingObjects = object.getReferencingObjects(ConfigStatusObjectTable.this);
            }

            this.candidates.put(object.getName(), new Candidate(object, referencingObjects));

            return true;
        }

    }

    /**
     * {@link ConfigStatusObjectRecordTraverseVisitor Visitor} for traversing an anfe configuration object graph
     * and identifying directory objects to be contained in a new {@link ConfigStatusObjectTable}.
     */
    private final class DirectoryGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor.VisitAll {

        private final Builder directoryObjectsBuilder;

        /**
         * @param directoryObjectsBuilder {@link Builder} for the new {@link ConfigStatusObjectTable} that
         *        will be filled by the visitor with directory objects.
         */
        private DirectoryGraphVisitor(final Builder directoryObjectsBuilder) {
            Arguments.checkNotNull(directoryObjectsBuilder, "directoryObjectsBuilder");
            this.directoryObjectsBuilder = directoryObjectsBuilder;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final AggregateDirectory object) {
            return object.isEnabled();
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final AzureActiveDirectory object) {
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.azureActiveDirectories().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final LdapClientConnection object) {
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.ldapClientConnections().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final LdapDirectory object) {
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.ldapDirectories().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SiprecMediaRecorder object) {
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.siprecMediaRecorders().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final SipRegistrar object) {
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.sipRegistrars().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final StaticDialStringDirectory object) {
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.staticDialStringDirectories().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final StaticUserDirectory object) {
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.staticUserDirectories().add(object);
            }

            return false;
        }

    }

}
