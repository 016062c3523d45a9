/*
 * Declares a visitor with one abstract boolean visit overload for each configuration status record
 * type, and provides two ready implementations of it. newInstanceFromUniformTraverseVisitor wraps
 * a ConfigStatusObjectRecordUniformVisitor in an anonymous subclass that forwards each record to
 * it, while VisitAll answers true for every record without reading it. Neither the abstract class
 * nor VisitAll declares any fields, and the adapter keeps only the captured uniform visitor. The
 * same set of record types has to appear in all three places, because the compiler rejects either
 * implementation when an abstract overload has no matching override.
 */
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
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.shaken.Shaken;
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
import de.galberex.anfe.config.stir.Stir;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.pb.PbArguments;

/**
 * Visitor over the config status object records, with one abstract visit overload per record type.
 * Java picks an overload from the compile-time type of the argument, so each call reaches the
 * method for the type the caller declares, not the runtime class. Adding a record type means
 * adding an abstract overload here, plus an override in the adapter built by
 * newInstanceFromUniformTraverseVisitor and in VisitAll. Until both exist, the anonymous class and
 * VisitAll stop compiling, which keeps the three lists in step.
 */
public abstract class ConfigStatusObjectRecordVisitor {
    /**
     * Adapts a ConfigStatusObjectRecordUniformVisitor to this per-type visitor. Every override
     * forwards the object unchanged and returns the uniform visitor's boolean as is. This adapter
     * adds no filtering or early exit of its own, so any stop or continue decision comes only from
     * the wrapped visitor. The anonymous class captures uniformVisitor, so the returned visitor
     * keeps that same instance for its whole life.
     */
    public static ConfigStatusObjectRecordVisitor newInstanceFromUniformTraverseVisitor(ConfigStatusObjectRecordUniformVisitor uniformVisitor) {
        // The null check runs here, before the anonymous visitor is built. A null argument fails
        // at construction, rather than with a NullPointerException on the first visit call.
        PbArguments.checkNotNull(uniformVisitor, "uniformVisitor");
        // Each override passes an argument whose static type is the record type. The call
        // therefore binds to the uniformVisitor overload for that exact type if one exists;
        // otherwise Java picks the most specific applicable overload at compile time.
        return new ConfigStatusObjectRecordVisitor() {
            // The adapter holds no cache or counter of its own, so each call reaches the wrapped
            // visitor fresh, and any state that visitor keeps between calls is seen by every later
            // forward.
            @Override
            public boolean visit(AggregateDirectory object) {
                // The result is returned without change, so the caller sees exactly the wrapped
                // visitor's decision for this record.
                return uniformVisitor.visit(object);
            }

            // There is no null check on the object here. A null LoadBalancer is handed to
            // uniformVisitor as null, and what happens next depends only on that visitor.
            @Override
            public boolean visit(LoadBalancer object) {
                // Same forwarding rule as for AggregateDirectory: the static type LoadBalancer
                // selects the matching uniformVisitor overload, and the result is returned
                // unchanged.
                return uniformVisitor.visit(object);
            }

            // The caller's reference is passed through as is, so the uniform visitor works on the
            // same StandardTransportConnection instance the caller supplied.
            @Override
            public boolean visit(StandardTransportConnection object) {
                return uniformVisitor.visit(object);
            }

            // Nothing is caught here. An exception thrown by the wrapped visitor's visit passes
            // through this method unchanged and reaches whoever called the adapter.
            @Override
            public boolean visit(AzureActiveDirectory object) {
                return uniformVisitor.visit(object);
            }

            // CapiClient and CapiClientNode are separate parameter types, and each has its own
            // forward. If either override were removed, the anonymous class would not compile,
            // because an anonymous class cannot be abstract.
            @Override
            public boolean visit(CapiClient object) {
                return uniformVisitor.visit(object);
            }

            // XcapiControllerDomain, XcapiController and XcapiControllerNode each have a distinct
            // overload, and the adapter sends each one only to the uniform visitor call chosen for
            // its own static type.
            @Override
            public boolean visit(XcapiControllerDomain object) {
                return uniformVisitor.visit(object);
            }

            // Like every forward here, this returns the wrapped result directly. The adapter
            // supplies no default value of its own when the uniform visitor does nothing specific
            // for a controller.
            @Override
            public boolean visit(XcapiController object) {
                return uniformVisitor.visit(object);
            }

            // The adapter does not decide the order in which records arrive. A Condition is
            // forwarded whenever the caller visits it, before or after any other record.
            @Override
            public boolean visit(Condition object) {
                return uniformVisitor.visit(object);
            }

            // Each visit here makes exactly one call to the wrapped visitor, so the number of
            // forwarded calls always equals the number of visits made on the adapter.
            @Override
            public boolean visit(RateLimiter object) {
                return uniformVisitor.visit(object);
            }

            // ConfigStatusStub, ConfigStatusUnknownObject and ConfigStatusWrapped are forwarded
            // like every other record type, so the uniform visitor sees them too.
            @Override
            public boolean visit(ConfigStatusStub object) {
                // The stub is forwarded through the same path as the concrete records, so a
                // uniform visitor that treats all objects alike needs no special case for it.
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(ConfigStatusUnknownObject object) {
                // An unknown object is forwarded too, so the uniform visitor decides what happens
                // with records this class has no specific type for.
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(ConfigStatusWrapped object) {
                // A wrapped object is forwarded as the wrapper itself. This adapter does not
                // unwrap it.
                return uniformVisitor.visit(object);
            }

            // DbDirectory follows the common pattern. This line is the single place to change if
            // DbDirectory records need different treatment before they reach the uniform visitor.
            @Override
            public boolean visit(DbDirectory object) {
                return uniformVisitor.visit(object);
            }

            // The adapter reads no field of the record, so the record's contents affect the
            // returned boolean only through what the uniform visitor does with them.
            @Override
            public boolean visit(DigitalIdentityAndTrust object) {
                return uniformVisitor.visit(object);
            }

            // DirectoryRouteSupervision, NumberValidationRouteSupervision and
            // RestClientRouteSupervision are three separate overloads. Each is forwarded on its
            // own rather than through a shared helper.
            @Override
            public boolean visit(DirectoryRouteSupervision object) {
                return uniformVisitor.visit(object);
            }

            // MediaTranscodingOptions is passed on with its declared type intact, so overload
            // selection in the uniform visitor sees MediaTranscodingOptions and not a broader
            // type.
            @Override
            public boolean visit(MediaTranscodingOptions object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(TimeRange object) {
                return uniformVisitor.visit(object);
            }

            // The wrapped visitor runs on the calling thread, and the adapter adds no locking, so
            // any threading rules are those of the uniform visitor.
            @Override
            public boolean visit(HotStandby object) {
                return uniformVisitor.visit(object);
            }

            // HttpClient and HttpServer are distinct overloads here. A client record never reaches
            // the server forward, and a server record never reaches the client forward.
            @Override
            public boolean visit(HttpClient object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(HttpServer object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(NetworkPeerWhitelist object) {
                return uniformVisitor.visit(object);
            }

            // NetworkPeerWhitelist, NetworkMapping and NetworkStaticMapping each get their own
            // forward. Dropping any one of them breaks compilation of this anonymous class.
            @Override
            public boolean visit(NetworkMapping object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(NetworkStaticMapping object) {
                return uniformVisitor.visit(object);
            }

            // The interprocess communication client and server are separate record types. The
            // client type is imported from a subpackage, but forwarding works the same way for
            // both.
            @Override
            public boolean visit(InterprocessCommunicationClient object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(InterprocessCommunicationServer object) {
                return uniformVisitor.visit(object);
            }

            // LdapClientConnection and LdapDirectory are forwarded independently. The adapter
            // keeps no link between a connection and a directory that uses it.
            @Override
            public boolean visit(LdapClientConnection object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(LdapDirectory object) {
                return uniformVisitor.visit(object);
            }

            // The media recorder family, from MediaFileRecorder through MediaTelephonyRecorder and
            // SiprecMediaRecorder, is split into distinct overloads. Each one is forwarded by its
            // exact type.
            @Override
            public boolean visit(MediaFileRecorder object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(MediaNegotiationMsTeamsExt object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(MediaNegotiationForwarderDomain object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(MediaNegotiationViaSdpStack object) {
                return uniformVisitor.visit(object);
            }

            // MediaRecorder and MediaRecordingMultiplexer are separate types. Visiting one does
            // not cause the adapter to visit the other.
            @Override
            public boolean visit(MediaRecorder object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(MediaRecordingMultiplexer object) {
                return uniformVisitor.visit(object);
            }

            // MediaSourcesAudioProvider, MediaSourcesFileBasedProvider and
            // TelephonyBasedMediaSourcesProvider are three unrelated overloads in this class, each
            // forwarded on its own.
            @Override
            public boolean visit(MediaSourcesAudioProvider object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(MediaSourcesFileBasedProvider object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(MediaTelephonyRecorder object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(MsGraphClient object) {
                return uniformVisitor.visit(object);
            }

            // MsGraphClient, MsTeamsConnectivity and MsTeamsTenant each reach the uniform visitor
            // through their own overload, with no grouping by the adapter.
            @Override
            public boolean visit(MsTeamsConnectivity object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(MsTeamsTenant object) {
                return uniformVisitor.visit(object);
            }

            // NetworkController is forwarded as is. The adapter makes no connection between it and
            // NetworkSecurityProfile or the network mapping types.
            @Override
            public boolean visit(NetworkController object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(NetworkSecurityProfile object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(NumberValidationRouteSupervision object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(OauthClient object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(ProvisioningServer object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(QosProfile object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(RestClientRouteSupervision object) {
                return uniformVisitor.visit(object);
            }

            // Shaken, Stir and StirDomain are three separate overloads, and each is forwarded only
            // as its own type.
            @Override
            public boolean visit(Shaken object) {
                return uniformVisitor.visit(object);
            }

            // The SIP stack types, from SipAuthenticationStack through SipUserAgentStack, each
            // have a dedicated forward here. No shared SIP method exists in this class.
            @Override
            public boolean visit(SipAuthenticationStack object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(SipLoadBalancingStack object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(RequestRouter object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(SiprecMediaRecorder object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(SipRegistrar object) {
                return uniformVisitor.visit(object);
            }

            // SipRoutesPlainRoute is imported from a nested plain package, but it is forwarded
            // exactly like the other SIP types.
            @Override
            public boolean visit(SipRoutesPlainRoute object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(SipStack object) {
                return uniformVisitor.visit(object);
            }

            // SipUserAgentRegistration and SipUserAgentStack are distinct overloads. A
            // registration is forwarded as itself and not as part of its stack.
            @Override
            public boolean visit(SipUserAgentRegistration object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(SipUserAgentStack object) {
                return uniformVisitor.visit(object);
            }

            // SrvLoadBalancer has an overload separate from LoadBalancer, so each type reaches the
            // uniform visitor under its own static type.
            @Override
            public boolean visit(SrvLoadBalancer object) {
                return uniformVisitor.visit(object);
            }

            // StaticDialStringDirectory and StaticUserDirectory are forwarded independently, in
            // the same way as the other directory record types.
            @Override
            public boolean visit(StaticDialStringDirectory object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(StaticUserDirectory object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(Stir object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(StirDomain object) {
                return uniformVisitor.visit(object);
            }

            // The telephony family from TelephonyBasedMediaSourcesProvider to TelephonyStack is a
            // run of separate overloads, and each one is forwarded unchanged.
            @Override
            public boolean visit(TelephonyBasedMediaSourcesProvider object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(TelephonyElinDomain object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(TelephonyForwardingStack object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(TelephonyRewriteDomain object) {
                return uniformVisitor.visit(object);
            }

            // TelephonyRouterForwarderDomain and TelephonyRouterStack share a package root, but
            // they remain separate overloads with separate forwards.
            @Override
            public boolean visit(TelephonyRouterForwarderDomain object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(TelephonyRouterStack object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(TelephonyStack object) {
                return uniformVisitor.visit(object);
            }

            // The node types CapiClientNode and XcapiControllerNode come after the telephony
            // stacks here. This placement has no effect on which forward runs.
            @Override
            public boolean visit(CapiClientNode object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(XcapiControllerNode object) {
                return uniformVisitor.visit(object);
            }

            // TelephonyViaSipStack, TelephonyViaUcmaStack and TelephonyViaWebrtcStack each have
            // their own forward, distinct from TelephonyStack.
            @Override
            public boolean visit(TelephonyViaSipStack object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(TelephonyViaUcmaStack object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(TelephonyViaWebrtcStack object) {
                return uniformVisitor.visit(object);
            }

            // WebrtcServerStack is a different overload from TelephonyViaWebrtcStack, so each one
            // is forwarded under its own type.
            @Override
            public boolean visit(WebrtcServerStack object) {
                return uniformVisitor.visit(object);
            }

            @Override
            public boolean visit(WebsocketController object) {
                return uniformVisitor.visit(object);
            }

            // WebsocketStack is the last forward. Any new record type goes in as another override
            // in this anonymous class, matching a new abstract overload.
            @Override
            public boolean visit(WebsocketStack object) {
                return uniformVisitor.visit(object);
            }
        };
    }

    /**
     * The abstract overloads are listed in a slightly different order from the adapter and
     * VisitAll, for example Stir and StirDomain, or OauthClient and
     * NumberValidationRouteSupervision. Overload matching in Java ignores declaration order, so
     * the order can change freely. Only the set of parameter types has to stay the same across all
     * three lists.
     */
    public abstract boolean visit(AggregateDirectory object);

    /**
     * This overload has no body in the base class, so every concrete visitor, anonymous ones
     * included, must give LoadBalancer a result of its own.
     */
    public abstract boolean visit(LoadBalancer object);

    public abstract boolean visit(StandardTransportConnection object);

    public abstract boolean visit(AzureActiveDirectory object);

    /**
     * CapiClient needs its own implementation, separate from the CapiClientNode overload further
     * down.
     */
    public abstract boolean visit(CapiClient object);

    public abstract boolean visit(XcapiControllerDomain object);

    /**
     * XcapiController has no default. The two other Xcapi types also have their own abstract
     * overloads.
     */
    public abstract boolean visit(XcapiController object);

    public abstract boolean visit(Condition object);

    /**
     * RateLimiter is one more required overload. No base behavior is inherited for it.
     */
    public abstract boolean visit(RateLimiter object);

    /**
     * ConfigStatusStub is one of the types every subclass must handle, next to the concrete
     * configuration records.
     */
    public abstract boolean visit(ConfigStatusStub object);

    /**
     * ConfigStatusUnknownObject has its own overload, so subclasses must give it an explicit
     * result like any known record type.
     */
    public abstract boolean visit(ConfigStatusUnknownObject object);

    /**
     * ConfigStatusWrapped also has its own overload. Any handling of what it wraps is left to the
     * implementing visitor.
     */
    public abstract boolean visit(ConfigStatusWrapped object);

    /**
     * DbDirectory starts the second run of concrete record types that follows the three status
     * wrapper types.
     */
    public abstract boolean visit(DbDirectory object);

    public abstract boolean visit(DigitalIdentityAndTrust object);

    public abstract boolean visit(DirectoryRouteSupervision object);

    public abstract boolean visit(MediaTranscodingOptions object);

    /**
     * TimeRange is part of the required set like the network and telephony records, so it has no
     * base behavior either.
     */
    public abstract boolean visit(TimeRange object);

    public abstract boolean visit(HotStandby object);

    /**
     * HttpClient and HttpServer are declared back to back, and subclasses must implement both.
     */
    public abstract boolean visit(HttpClient object);

    public abstract boolean visit(HttpServer object);

    public abstract boolean visit(NetworkPeerWhitelist object);

    public abstract boolean visit(NetworkMapping object);

    public abstract boolean visit(NetworkStaticMapping object);

    /**
     * The interprocess communication client overload comes before the server here, matching the
     * order in both implementations.
     */
    public abstract boolean visit(InterprocessCommunicationClient object);

    public abstract boolean visit(InterprocessCommunicationServer object);

    public abstract boolean visit(LdapClientConnection object);

    public abstract boolean visit(LdapDirectory object);

    /**
     * Each media record type below has a separate abstract overload, and a subclass that handles
     * only some of them stays abstract.
     */
    public abstract boolean visit(MediaFileRecorder object);

    public abstract boolean visit(MediaNegotiationMsTeamsExt object);

    public abstract boolean visit(MediaNegotiationForwarderDomain object);

    public abstract boolean visit(MediaNegotiationViaSdpStack object);

    public abstract boolean visit(MediaRecorder object);

    public abstract boolean visit(MediaRecordingMultiplexer object);

    public abstract boolean visit(MediaSourcesAudioProvider object);

    public abstract boolean visit(MediaSourcesFileBasedProvider object);

    public abstract boolean visit(MediaTelephonyRecorder object);

    /**
     * MsGraphClient through MsTeamsTenant form a required block with no shared default.
     */
    public abstract boolean visit(MsGraphClient object);

    public abstract boolean visit(MsTeamsConnectivity object);

    public abstract boolean visit(MsTeamsTenant object);

    public abstract boolean visit(NetworkController object);

    public abstract boolean visit(NetworkSecurityProfile object);

    /**
     * OauthClient is declared before NumberValidationRouteSupervision here, while both
     * implementations list them in the other order.
     */
    public abstract boolean visit(OauthClient object);

    public abstract boolean visit(NumberValidationRouteSupervision object);

    public abstract boolean visit(ProvisioningServer object);

    public abstract boolean visit(QosProfile object);

    /**
     * RestClientRouteSupervision is required in its own right. Subclasses do not get a fallback
     * from the other route supervision overloads.
     */
    public abstract boolean visit(RestClientRouteSupervision object);

    public abstract boolean visit(Shaken object);

    public abstract boolean visit(SipAuthenticationStack object);

    /**
     * SipLoadBalancingStack and RequestRouter are adjacent here, and they are also adjacent in
     * both implementations.
     */
    public abstract boolean visit(SipLoadBalancingStack object);

    public abstract boolean visit(RequestRouter object);

    /**
     * In this list SipRoutesPlainRoute comes before SipStack and SiprecMediaRecorder. Both
     * implementations place it after SipRegistrar instead.
     */
    public abstract boolean visit(SipRoutesPlainRoute object);

    public abstract boolean visit(SipStack object);

    public abstract boolean visit(SiprecMediaRecorder object);

    public abstract boolean visit(SipRegistrar object);

    public abstract boolean visit(SipUserAgentRegistration object);

    public abstract boolean visit(SipUserAgentStack object);

    /**
     * SrvLoadBalancer is separate from LoadBalancer, which is declared near the top of this list.
     */
    public abstract boolean visit(SrvLoadBalancer object);

    public abstract boolean visit(StaticDialStringDirectory object);

    public abstract boolean visit(StaticUserDirectory object);

    /**
     * StirDomain is declared before Stir only in this list and in VisitAll. The adapter declares
     * Stir first.
     */
    public abstract boolean visit(StirDomain object);

    public abstract boolean visit(Stir object);

    public abstract boolean visit(TelephonyBasedMediaSourcesProvider object);

    public abstract boolean visit(TelephonyElinDomain object);

    /**
     * The telephony overloads from TelephonyElinDomain to TelephonyStack all have to be
     * implemented. No supertype overload is shown to absorb them.
     */
    public abstract boolean visit(TelephonyForwardingStack object);

    public abstract boolean visit(TelephonyRewriteDomain object);

    public abstract boolean visit(TelephonyRouterForwarderDomain object);

    public abstract boolean visit(TelephonyRouterStack object);

    public abstract boolean visit(TelephonyStack object);

    /**
     * CapiClientNode and XcapiControllerNode are declared apart from CapiClient and the Xcapi
     * controller types.
     */
    public abstract boolean visit(CapiClientNode object);

    public abstract boolean visit(XcapiControllerNode object);

    public abstract boolean visit(TelephonyViaSipStack object);

    public abstract boolean visit(TelephonyViaUcmaStack object);

    /**
     * TelephonyViaWebrtcStack is followed by WebrtcServerStack. These are separate requirements
     * for a subclass.
     */
    public abstract boolean visit(TelephonyViaWebrtcStack object);

    public abstract boolean visit(WebrtcServerStack object);

    public abstract boolean visit(WebsocketController object);

    /**
     * WebsocketStack ends the abstract list. The adapter and VisitAll each end with an override
     * for the same type.
     */
    public abstract boolean visit(WebsocketStack object);

    /**
     * Base implementation that returns true for every record type. A subclass can extend it and
     * override only the types it cares about, and inherits true for all the others. A new record
     * type needs an override here too, or VisitAll becomes abstract and every class extending it,
     * and every place that creates one, stops compiling.
     */
    public static class VisitAll extends ConfigStatusObjectRecordVisitor {
        @Override
        public boolean visit(AggregateDirectory object) {
            // A constant true, returned without looking at the object, so a null argument is
            // accepted here without error.
            return true;
        }

        /**
         * The result does not depend on the LoadBalancer passed in. The same call returns true for
         * any instance, including null.
         */
        @Override
        public boolean visit(LoadBalancer object) {
            return true;
        }

        /**
         * VisitAll declares no fields, so every instance behaves the same way and one instance can
         * be reused for any number of visits.
         */
        @Override
        public boolean visit(StandardTransportConnection object) {
            return true;
        }

        @Override
        public boolean visit(AzureActiveDirectory object) {
            return true;
        }

        /**
         * A subclass overriding only CapiClient still inherits true for CapiClientNode and every
         * other type.
         */
        @Override
        public boolean visit(CapiClient object) {
            return true;
        }

        @Override
        public boolean visit(XcapiControllerDomain object) {
            return true;
        }

        @Override
        public boolean visit(XcapiController object) {
            return true;
        }

        /**
         * Condition records get the same constant result. Nothing in VisitAll treats any record
         * type differently.
         */
        @Override
        public boolean visit(Condition object) {
            return true;
        }

        @Override
        public boolean visit(RateLimiter object) {
            return true;
        }

        @Override
        public boolean visit(ConfigStatusStub object) {
            // The stub type is treated the same as real records here and also gets the constant
            // true.
            return true;
        }

        @Override
        public boolean visit(ConfigStatusUnknownObject object) {
            // An unknown object also returns true, so a VisitAll subclass does not have to handle
            // unknown records unless it overrides this method.
            return true;
        }

        @Override
        public boolean visit(ConfigStatusWrapped object) {
            // A wrapped object returns true without being unwrapped. Any deeper handling belongs
            // to a subclass override.
            return true;
        }

        /**
         * A subclass that needs a different answer for DbDirectory overrides just this method and
         * keeps true everywhere else.
         */
        @Override
        public boolean visit(DbDirectory object) {
            return true;
        }

        @Override
        public boolean visit(DigitalIdentityAndTrust object) {
            return true;
        }

        @Override
        public boolean visit(DirectoryRouteSupervision object) {
            return true;
        }

        @Override
        public boolean visit(MediaTranscodingOptions object) {
            return true;
        }

        /**
         * TimeRange returns true like every other type, so the record's range or contents never
         * change the result here.
         */
        @Override
        public boolean visit(TimeRange object) {
            return true;
        }

        @Override
        public boolean visit(HotStandby object) {
            return true;
        }

        /**
         * HttpClient and HttpServer both return true. Overriding one leaves the other at true.
         */
        @Override
        public boolean visit(HttpClient object) {
            return true;
        }

        @Override
        public boolean visit(HttpServer object) {
            return true;
        }

        @Override
        public boolean visit(NetworkPeerWhitelist object) {
            return true;
        }

        @Override
        public boolean visit(NetworkMapping object) {
            return true;
        }

        @Override
        public boolean visit(NetworkStaticMapping object) {
            return true;
        }

        /**
         * The interprocess client and server overloads both answer true on their own.
         */
        @Override
        public boolean visit(InterprocessCommunicationClient object) {
            return true;
        }

        @Override
        public boolean visit(InterprocessCommunicationServer object) {
            return true;
        }

        @Override
        public boolean visit(LdapClientConnection object) {
            return true;
        }

        @Override
        public boolean visit(LdapDirectory object) {
            return true;
        }

        /**
         * Every media type overload here returns the constant true. None of them delegates to
         * another visit method.
         */
        @Override
        public boolean visit(MediaFileRecorder object) {
            return true;
        }

        @Override
        public boolean visit(MediaNegotiationMsTeamsExt object) {
            return true;
        }

        @Override
        public boolean visit(MediaNegotiationForwarderDomain object) {
            return true;
        }

        @Override
        public boolean visit(MediaNegotiationViaSdpStack object) {
            return true;
        }

        @Override
        public boolean visit(MediaRecorder object) {
            return true;
        }

        @Override
        public boolean visit(MediaRecordingMultiplexer object) {
            return true;
        }

        @Override
        public boolean visit(MediaSourcesAudioProvider object) {
            return true;
        }

        @Override
        public boolean visit(MediaSourcesFileBasedProvider object) {
            return true;
        }

        @Override
        public boolean visit(MediaTelephonyRecorder object) {
            return true;
        }

        /**
         * MsGraphClient returns true without touching the object, so nothing on it is read or
         * changed.
         */
        @Override
        public boolean visit(MsGraphClient object) {
            return true;
        }

        @Override
        public boolean visit(MsTeamsConnectivity object) {
            return true;
        }

        @Override
        public boolean visit(MsTeamsTenant object) {
            return true;
        }

        @Override
        public boolean visit(NetworkController object) {
            return true;
        }

        @Override
        public boolean visit(NetworkSecurityProfile object) {
            return true;
        }

        /**
         * NumberValidationRouteSupervision appears before OauthClient here, the reverse of the
         * abstract list. The result is the same either way.
         */
        @Override
        public boolean visit(NumberValidationRouteSupervision object) {
            return true;
        }

        @Override
        public boolean visit(OauthClient object) {
            return true;
        }

        @Override
        public boolean visit(ProvisioningServer object) {
            return true;
        }

        @Override
        public boolean visit(QosProfile object) {
            return true;
        }

        @Override
        public boolean visit(RestClientRouteSupervision object) {
            return true;
        }

        /**
         * Shaken returns true without checking anything, just as Stir and StirDomain do below.
         */
        @Override
        public boolean visit(Shaken object) {
            return true;
        }

        @Override
        public boolean visit(SipAuthenticationStack object) {
            return true;
        }

        @Override
        public boolean visit(SipLoadBalancingStack object) {
            return true;
        }

        /**
         * RequestRouter is grouped with the SIP overloads, and it gets the same constant answer.
         */
        @Override
        public boolean visit(RequestRouter object) {
            return true;
        }

        @Override
        public boolean visit(SiprecMediaRecorder object) {
            return true;
        }

        /**
         * SipRegistrar returns true. A subclass can replace this one method without affecting the
         * SIP stack overloads.
         */
        @Override
        public boolean visit(SipRegistrar object) {
            return true;
        }

        /**
         * SipRoutesPlainRoute follows the order used in the adapter, not the order of the abstract
         * declarations. The order has no effect on which method runs.
         */
        @Override
        public boolean visit(SipRoutesPlainRoute object) {
            // Constant true, matching every other method in VisitAll. The object is ignored.
            return true;
        }

        @Override
        public boolean visit(SipStack object) {
            // SipStack returns true. The SIP user agent and authentication overloads each return
            // true separately.
            return true;
        }

        @Override
        public boolean visit(SipUserAgentRegistration object) {
            return true;
        }

        @Override
        public boolean visit(SipUserAgentStack object) {
            return true;
        }

        @Override
        public boolean visit(SrvLoadBalancer object) {
            // SrvLoadBalancer returns true on its own, with no relation to the LoadBalancer
            // overload near the top.
            return true;
        }

        @Override
        public boolean visit(StaticDialStringDirectory object) {
            return true;
        }

        @Override
        public boolean visit(StaticUserDirectory object) {
            return true;
        }

        @Override
        public boolean visit(StirDomain object) {
            // StirDomain returns true before Stir is declared. Each of the two stands alone.
            return true;
        }

        /**
         * Stir is declared after StirDomain here. The order has no effect, since each overload is
         * matched by parameter type.
         */
        @Override
        public boolean visit(Stir object) {
            return true;
        }

        @Override
        public boolean visit(TelephonyBasedMediaSourcesProvider object) {
            // TelephonyBasedMediaSourcesProvider returns true and begins the block of telephony
            // overloads.
            return true;
        }

        @Override
        public boolean visit(TelephonyElinDomain object) {
            return true;
        }

        @Override
        public boolean visit(TelephonyForwardingStack object) {
            return true;
        }

        @Override
        public boolean visit(TelephonyRewriteDomain object) {
            return true;
        }

        @Override
        public boolean visit(TelephonyRouterForwarderDomain object) {
            return true;
        }

        /**
         * TelephonyRouterStack and TelephonyRouterForwarderDomain each return true by themselves.
         */
        @Override
        public boolean visit(TelephonyRouterStack object) {
            return true;
        }

        @Override
        public boolean visit(TelephonyStack object) {
            return true;
        }

        /**
         * The node types return true like the rest. CapiClientNode is separate from the CapiClient
         * overload.
         */
        @Override
        public boolean visit(CapiClientNode object) {
            return true;
        }

        @Override
        public boolean visit(XcapiControllerNode object) {
            return true;
        }

        /**
         * TelephonyViaSipStack returns true, and so do the UCMA and WebRTC variants below it.
         */
        @Override
        public boolean visit(TelephonyViaSipStack object) {
            return true;
        }

        @Override
        public boolean visit(TelephonyViaUcmaStack object) {
            return true;
        }

        @Override
        public boolean visit(TelephonyViaWebrtcStack object) {
            return true;
        }

        /**
         * WebrtcServerStack gets the constant true, and so does TelephonyViaWebrtcStack above it.
         */
        @Override
        public boolean visit(WebrtcServerStack object) {
            return true;
        }

        @Override
        public boolean visit(WebsocketController object) {
            return true;
        }

        @Override
        public boolean visit(WebsocketStack object) {
            // The last constant true. A record type added to the abstract list needs one more
            // method like this in VisitAll.
            return true;
        }
    }
}
