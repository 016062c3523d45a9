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
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

import java.util.HashMap;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>>
{
    private final class Candidate
    {
        private final ConfigStatusObjectRecord<?, ?> object;
        private final ConfigStatusObjectTable referencingObjects;

        /**
         * @param object             must not be {@code null}.
         * @param referencingObjects must not be {@code null}.
         */
        public Candidate( final ConfigStatusObjectRecord<?, ?> object, final ConfigStatusObjectTable referencingObjects )
        {
            Arguments.checkNotNull( object, "object" );
            Arguments.checkNotNull( referencingObjects, "referencingObjects" );

            this.object = object;
            this.referencingObjects = referencingObjects;
        }

        public ConfigStatusObjectRecord<?, ?> getObject()
        {
            return this.object;
        }

        public ConfigStatusObjectTable getReferencingObjects()
        {
            return this.referencingObjects;
        }
    }

    private final class SetEnabledGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor
    {
        private final CsObjectRecordNameSet blackList;
        private final CsObjectRecordNameSet whiteList;
        private final HashMap<CsObjectRecordName, Candidate> candidates = new HashMap<>();

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyElinDomain object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyForwardingStack object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRewriteDomain object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRouterForwarderDomain object )
        {
            return addCandidate( parent, object, false );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRouterStack object )
        {
            return addCandidate( parent, object, false );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyStack object )
        {
            return addCandidate( parent, object, false );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final CapiClientNode object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiControllerNode object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaSipStack object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaUcmaStack object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaWebrtcStack object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final WebrtcServerStack object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final WebsocketStack object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        private boolean addCandidate( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusObjectRecord<?, ?> object,
                                      final boolean setEnabledAllowedDefault )
        {
            Arguments.checkNotNull( parent, "parent" );
            Arguments.checkNotNull( object, "object" );

            if ( this.blackList.contains( object.getName() ) )
            {
                return false;
            }

            // Objects reached through a parent and not white-listed are only taken if their type allows it by default.
            if ( !this.whiteList.contains( object.getName() ) && parent.isPresent() )
            {
                if ( !setEnabledAllowedDefault )
                {
                    return false;
                }

                final ConfigStatusObjectTable referencingObjects = object.getReferencingObjects( ConfigStatusObjectTable.this );
                candidates.put( object.getName(), new Candidate( object, referencingObjects ) );
                return true;
            }

            candidates.put( object.getName(), new Candidate( object, ConfigStatusObjectTable.getEmptyInstance() ) );
            return true;
        }
    }

    private final class SetCommentGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor
    {
        private final String oldComment;
        private final CsObjectRecordNameSet blackList;
        private final CsObjectRecordNameSet whiteList;
        private final Builder objectsToSetCommentBuilder = Builder.newInstance();

        /**
         * @param oldComment must not be {@code null}.
         * @param blackList  must not be {@code null}.
         * @param whiteList  must not be {@code null}.
         */
        private SetCommentGraphVisitor( final String oldComment, final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList )
        {
            Arguments.checkNotNull( oldComment, "oldComment" );
            Arguments.checkNotNull( blackList, "blackList" );
            Arguments.checkNotNull( whiteList, "whiteList" );

            this.oldComment = oldComment.trim();
            this.blackList = blackList;
            this.whiteList = whiteList;
        }

        public ConfigStatusObjectTable buildResult()
        {
            return this.objectsToSetCommentBuilder.build();
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final AggregateDirectory object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, false ) )
            {
                this.objectsToSetCommentBuilder.aggregateDirectorys().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final LoadBalancer object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, false ) )
            {
                this.objectsToSetCommentBuilder.loadBalancers().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final StandardTransportConnection object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.standardTransportConnections().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final AzureActiveDirectory object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, false ) )
            {
                this.objectsToSetCommentBuilder.azureActiveDirectories().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final CapiClient object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.capiClients().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiControllerDomain object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, false ) )
            {
                this.objectsToSetCommentBuilder.xcapiControllerDomains().add( object );
                return true;
            }

            return false;
        }


        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiController object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.xcapiControllers().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final Condition object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, false ) )
            {
                this.objectsToSetCommentBuilder.conditions().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final RateLimiter object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, false ) )
            {
                this.objectsToSetCommentBuilder.rateLimiters().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusStub object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.configStatusStubs().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusUnknownObject object )
        {
            Arguments.checkNotNull( object, "object" );

            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.configStatusUnknownObjects( object.getSort() ).add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusWrapped object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.configStatusWrappeds().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final DbDirectory object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.dbDirectories().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final DigitalIdentityAndTrust object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.digitalIdentityAndTrusts().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final DirectoryRouteSupervision object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.directoryRouteSupervisions().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTranscodingOptions object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.mediaTranscodingOptionss().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final TimeRange object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, false ) )
            {
                this.objectsToSetCommentBuilder.timeRanges().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final HotStandby object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, false ) )
            {
                this.objectsToSetCommentBuilder.hotStandbys().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final HttpClient object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.httpClients().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final HttpServer object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.httpServers().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkPeerWhitelist object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.networkPeerWhitelists().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkMapping object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.networkMappings().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkStaticMapping object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.networkStaticMappings().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationClient object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.interprocessCommunicationClients().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationServer object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.interprocessCommunicationServers().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final LdapClientConnection object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.ldapClientConnections().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final LdapDirectory object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, false ) )
            {
                this.objectsToSetCommentBuilder.ldapDirectories().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaFileRecorder object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.mediaFileRecorders().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationMsTeamsExt object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.mediaNegotiationMsTeamsExts().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationForwarderDomain object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.mediaNegotiationForwarderDomains().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationViaSdpStack object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.mediaNegotiationViaSdpStacks().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecorder object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.mediaRecorders().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecordingMultiplexer object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.mediaRecordingMultiplexers().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesAudioProvider object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.mediaSourcesAudioProviders().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesFileBasedProvider object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.mediaSourcesFileBasedProviders().add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final Optional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTelephonyRecorder object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.mediaTelephonyRecorders().add( object );
                return true;
            }

            return false;
        }
    }

}
