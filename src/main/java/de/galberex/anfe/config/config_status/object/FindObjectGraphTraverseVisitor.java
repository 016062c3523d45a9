/*
 * Passes configuration-status object records, one overload per record type, to a single
 * subclass-defined decision about which records belong in a result table. Each visit overload
 * overrides one from ConfigStatusObjectRecordTraverseVisitor and does the same thing: it calls
 * includeCandidate with the parent it received, the record itself and a strictInclude flag fixed
 * for that record's type. The boolean from includeCandidate is returned unchanged as the answer to
 * whether the walk should continue. The class declares no fields, so anything gathered from those
 * calls has to be kept by the subclass, which turns it into a ConfigStatusObjectTable in
 * buildResult. Only the HotStandby overload can be overridden; the other visit methods are final.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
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
import de.galberex.pb.PbOptional;

/** Visitor to find an object graph */
public abstract class FindObjectGraphTraverseVisitor extends ConfigStatusObjectRecordTraverseVisitor {
    /** Build result */
    public abstract ConfigStatusObjectTable buildResult();

    /**
     * Every visit overload only forwards to includeCandidate with a fixed strictInclude flag per
     * object type. The type-specific decision lives here, and the inclusion policy lives in the
     * subclass.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AggregateDirectory object) {
        // The false flag passes this directory to includeCandidate as a candidate that is not
        // itself considered a result. Whether its children are still visited depends only on the
        // boolean that includeCandidate returns.
        return includeCandidate(parent, object, false);
    }

    /**
     * A load balancer is offered with strictInclude false, like the aggregate directory above. So
     * a subclass that records only strict candidates would leave it out of its result. The
     * returned boolean still comes straight from includeCandidate, so a non-strict record can
     * still stop or continue the walk.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LoadBalancer object) {
        // The parent optional is forwarded untouched, so any check includeCandidate makes against
        // the parent sees exactly what the traversal supplied for this record.
        return includeCandidate(parent, object, false);
    }

    /**
     * This overload is final, so a subclass cannot change the flag for transport connections.
     * Moving StandardTransportConnection between the strict and non-strict groups means editing
     * this method, and that change reaches every subclass at once.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StandardTransportConnection object) {
        // The true flag marks a transport connection as a candidate that is itself considered a
        // result. That differs from the directory and load balancer visits above, which pass
        // false.
        return includeCandidate(parent, object, true);
    }

    /**
     * Azure Active Directory records pass false, as do AggregateDirectory, LdapDirectory and
     * StaticDialStringDirectory. DbDirectory and StaticUserDirectory pass true, so the flag cannot
     * be inferred from whether a type is a directory.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AzureActiveDirectory object) {
        return includeCandidate(parent, object, false);
    }

    /**
     * Worked case: visit(p, client) reduces to includeCandidate(p, client, true). If the subclass
     * answers false, that false goes back to the traversal unchanged, and the strict flag has no
     * effect on the continue answer beyond what the subclass does with it.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClient object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * Java picks among these overloads at compile time from the static type of the object
     * argument. An argument typed as XcapiControllerDomain therefore lands here and never in the
     * XcapiController overload, so each of the two types keeps its own flag.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerDomain object) {
        // The XCAPI controller domain uses false, while the controller and its nodes use true.
        return includeCandidate(parent, object, false);
    }

    /**
     * The controller passes true, so unlike its domain it is offered as a result in its own right.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiController object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * Nothing about the condition's content or its parent is checked here. The flag depends only
     * on the record's type, so every record routed to this overload gets false.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Condition object) {
        // Conditions and time ranges are passed with strictInclude false. They are offered to
        // includeCandidate but are not themselves considered results.
        return includeCandidate(parent, object, false);
    }

    /**
     * Rate limiters are another non-strict type. Whether the walk continues past a rate limiter is
     * still decided entirely by includeCandidate.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RateLimiter object) {
        return includeCandidate(parent, object, false);
    }

    /**
     * The stub, unknown-object and wrapped overloads pass the same flag. A subclass therefore
     * cannot tell these placeholder kinds apart from the flag alone and has to look at the
     * candidate itself if it needs to.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusStub object) {
        // Stubs, unknown objects and wrapped objects go through the same path with strictInclude
        // true. So placeholder records can appear in the built result just like concrete
        // configuration objects.
        return includeCandidate(parent, object, true);
    }

    /**
     * An unknown object record follows the same strict path as a stub, with the parent forwarded
     * as received.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusUnknownObject object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * Wrapped records also pass true, which completes the placeholder group handled above.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusWrapped object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * DbDirectory passes true, unlike the aggregate, Azure Active Directory, LDAP and static dial
     * string directory overloads, which pass false.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DbDirectory object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DigitalIdentityAndTrust object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DirectoryRouteSupervision object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * Media transcoding options are strict. A subclass recording only strict candidates would
     * include them directly.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaTranscodingOptions object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * Time ranges pass false. For example, visit(p, range) reduces to includeCandidate(p, range,
     * false), and whatever includeCandidate answers becomes the traversal's continue signal for
     * that range.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TimeRange object) {
        return includeCandidate(parent, object, false);
    }

    /**
     * Unlike the other overloads, this one is not final, so a subclass can replace how HotStandby
     * objects are handled. If it does, it must return its own continue-visiting answer.
     */
    @Override
    public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HotStandby object) {
        // The default body matches the final overloads: HotStandby is non-strict, and the continue
        // answer comes from includeCandidate. An override that does not call includeCandidate also
        // bypasses whatever recording the subclass does there for HotStandby records.
        return includeCandidate(parent, object, false);
    }

    /**
     * HTTP clients and the HTTP server in the next overload both pass true, so both ends of HTTP
     * configuration are offered as results.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HttpClient object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HttpServer object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * The network group in this class passes true: peer whitelist, mapping, static mapping,
     * controller and security profile.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkPeerWhitelist object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkMapping object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkStaticMapping object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * Both interprocess communication overloads, client and server, pass true.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationClient object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationServer object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * LDAP client connections pass true, the reverse of the LdapDirectory overload that follows.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LdapClientConnection object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LdapDirectory object) {
        // LDAP directories use false, while LDAP client connections use true.
        return includeCandidate(parent, object, false);
    }

    /**
     * The media recorder overloads pass true: file recorder, recorder, recording multiplexer,
     * telephony recorder and, further down, the SIPREC recorder.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaFileRecorder object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationMsTeamsExt object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationForwarderDomain object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationViaSdpStack object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecorder object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecordingMultiplexer object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * Media source providers are strict. This holds for the audio provider here, the file-based
     * provider next and the telephony-based provider further down.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesAudioProvider object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesFileBasedProvider object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaTelephonyRecorder object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * The Microsoft Graph client, Teams connectivity and Teams tenant overloads all pass true.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsGraphClient object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsConnectivity object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsTenant object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkController object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkSecurityProfile object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NumberValidationRouteSupervision object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * OAuth clients pass true. As with every final overload, the subclass sees only the record and
     * the flag, not which overload produced them.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, OauthClient object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ProvisioningServer object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, QosProfile object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RestClientRouteSupervision object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipAuthenticationStack object) {
        // The SIP authentication stack uses false, while the other SIP stacks in this visitor use
        // true. Changing the flag changes whether it can be reported as a result.
        return includeCandidate(parent, object, false);
    }

    /**
     * The SIP load balancing stack passes true even though the LoadBalancer overload near the top
     * passes false. SrvLoadBalancer also passes true, so the load-balancing types are not treated
     * alike.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipLoadBalancingStack object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SiprecMediaRecorder object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRegistrar object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRoutesPlainRoute object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * The plain SIP stack passes true, in contrast to the SIP authentication stack above.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipStack object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentRegistration object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentStack object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SrvLoadBalancer object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticDialStringDirectory object) {
        // The static dial string directory uses false, but the static user directory uses true.
        // The two directory kinds are not treated alike.
        return includeCandidate(parent, object, false);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticUserDirectory object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * Telephony-based media sources pass true, matching the audio and file-based providers.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                               TelephonyBasedMediaSourcesProvider object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyElinDomain object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyForwardingStack object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRewriteDomain object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterForwarderDomain object) {
        // The telephony router forwarder domain, telephony router stack and telephony stack all
        // pass false. The forwarding, rewrite, ELIN and via-SIP, UCMA and WebRTC stacks pass true.
        return includeCandidate(parent, object, false);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterStack object) {
        return includeCandidate(parent, object, false);
    }


    /**
     * RequestRouter passes false, matching the telephony router stack and router forwarder domain
     * just above. Routing-type records are offered but not considered results.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RequestRouter object) {
        return includeCandidate(parent, object, false);
    }


    /**
     * Shaken, Stir and StirDomain all pass true, so these three are offered as results.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Shaken object) {
        return includeCandidate(parent, object, true);
    }


    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Stir object) {
        return includeCandidate(parent, object, true);
    }


    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StirDomain object) {
        return includeCandidate(parent, object, true);
    }


    /**
     * The websocket controller passes true, as does WebsocketStack in the last overload.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketController object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * TelephonyStack passes false. A subclass that records only strict candidates would therefore
     * include the via-SIP, UCMA and WebRTC telephony stacks below but not this one.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyStack object) {
        return includeCandidate(parent, object, false);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClientNode object) {
        // Node records use strictInclude true, the same as their CAPI client and XCAPI controller
        // owners.
        return includeCandidate(parent, object, true);
    }

    /**
     * XCAPI controller nodes pass true, the same as CapiClientNode just above.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerNode object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaSipStack object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaUcmaStack object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaWebrtcStack object) {
        return includeCandidate(parent, object, true);
    }

    /**
     * The WebRTC server stack passes true, like TelephonyViaWebrtcStack before it.
     */
    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebrtcServerStack object) {
        return includeCandidate(parent, object, true);
    }

    @Override
    public final boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketStack object) {
        // This last overload, like the rest, returns includeCandidate's answer directly. The
        // continue-visiting result for every type therefore depends on that one subclass method,
        // with HotStandby as the only type whose default routing a subclass can replace.
        return includeCandidate(parent, object, true);
    }

    /**
     * Decides whether to include candidate.
     *
     * @param parent        Parent object
     * @param candidate     Current object
     * @param strictInclude Whether candidate is considered to be a result.
     * @return Whether to continue visiting
     */
    protected abstract boolean includeCandidate(PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                                                ConfigStatusObjectRecord<?, ?> candidate,
                                                boolean strictInclude);
}
