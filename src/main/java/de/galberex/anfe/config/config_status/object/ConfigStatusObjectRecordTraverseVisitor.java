/*
 * Declares the typed visitor that a traversal of ConfigStatusObjectRecord objects calls, with one
 * visit overload per config type, each given the object and its parent record wrapped in
 * PbOptional. Two implementations sit beside the abstract overloads. A static factory wraps a
 * ConfigStatusObjectRecordUniformTraverseVisitor and forwards every typed call to it, and the
 * nested VisitAll class answers true for every type. All three lists must cover the same set of
 * parameter types, and the compiler enforces that. The adapter keeps no state of its own and
 * VisitAll has none, so any state lives in the wrapped uniform visitor or in a subclass.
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
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Visitor with one abstract visit overload per config object type that a ConfigStatusObjectRecord
 * can carry. Overloads, not a single method, let each caller pick its handling by the static type
 * of the object. Every overload takes the parent record as an Optional, so the absence of a parent
 * is expressed without null. Every overload returns a boolean whose meaning is set by the
 * traversal that calls it; the implementations here only pass it on or answer true.
 */
public abstract class ConfigStatusObjectRecordTraverseVisitor {

    /**
     * Adding a type means adding an abstract overload here, plus a matching override in the
     * anonymous adapter and in VisitAll. Otherwise both stop compiling, because neither may stay
     * abstract. The order of the overloads has no effect on dispatch; only the parameter type
     * selects which one runs.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AggregateDirectory object);

    /**
     * LoadBalancer and SrvLoadBalancer each have their own overload. If one type extends the
     * other, an argument whose static type is the narrower one resolves to the narrower overload,
     * and the wider overload only receives references typed as the wider type.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LoadBalancer object);

    /**
     * This overload has no body, so a concrete subclass decides the answer for
     * StandardTransportConnection. Through the factory adapter that is the uniform visitor's
     * answer; through VisitAll it is true.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StandardTransportConnection object);

    /**
     * A caller holding a reference typed only as Object, or as a supertype that has no overload
     * here, cannot reach this method directly. Java picks overloads from static types, so the
     * caller needs the concrete type in hand or must cast first.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AzureActiveDirectory object);

    /**
     * CapiClient and CapiClientNode are separate parameter types with separate overloads. A
     * visitor that needs both handles them in two methods, and nothing in this class routes one to
     * the other.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClient object);

    /**
     * XcapiControllerDomain, XcapiController and XcapiControllerNode each get a distinct overload,
     * and the node variant is declared far down the list. Position in the list carries no meaning.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerDomain object);

    /**
     * Calling visit with a bare null literal as the object would be ambiguous across these
     * overloads and fail to compile, unless one parameter type were a subtype of all the others. A
     * typed null variable selects one overload and reaches the implementation as null.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiController object);

    /**
     * Condition here is the config type from the condition package, not
     * java.util.concurrent.locks.Condition. Importing the other one would change which type this
     * overload accepts.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Condition object);

    /**
     * The parent is typed with wildcards, ConfigStatusObjectRecord<?, ?>, so an implementation can
     * use the parent record but cannot rely on its type arguments without an unchecked cast.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RateLimiter object);

    /**
     * ConfigStatusStub, ConfigStatusUnknownObject and ConfigStatusWrapped come from the
     * config_status package itself rather than a component package. They still get their own
     * overloads, so a traversal must handle them explicitly like any component type.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusStub object);

    /**
     * ConfigStatusUnknownObject has its own overload. A visitor can therefore tell it apart from
     * ConfigStatusStub and ConfigStatusWrapped by which method runs, with no instanceof check.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusUnknownObject object);

    /**
     * Nothing in this class looks inside a ConfigStatusWrapped. The overload receives it as a
     * single object, and any further descent is left to the caller or the implementation.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusWrapped object);

    /**
     * DbDirectory, LdapDirectory, StaticUserDirectory, StaticDialStringDirectory,
     * AzureActiveDirectory and AggregateDirectory are all separate overloads. A visitor that wants
     * common handling for them must repeat it or delegate to a shared helper.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DbDirectory object);

    /**
     * Every overload is public, so any code holding a visitor may call visit directly, not only
     * the traversal. Implementations cannot assume a particular caller.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DigitalIdentityAndTrust object);

    /**
     * DirectoryRouteSupervision, NumberValidationRouteSupervision and RestClientRouteSupervision
     * are three independent overloads with no common visit method here.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DirectoryRouteSupervision object);

    /**
     * The boolean result is the only thing a visit hands back to its caller. An implementation
     * that must report more keeps it in its own fields.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaTranscodingOptions object);

    /**
     * Returning false from one overload matters only to the calling traversal. No other visit
     * method in this class reads that answer.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TimeRange object);

    /**
     * The abstract methods declare no checked exceptions, so overrides cannot throw checked
     * exceptions either. Failures must be unchecked or folded into the boolean result.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HotStandby object);

    /**
     * HttpClient is the config type imported from the http.client package, not
     * java.net.http.HttpClient. An import mix-up would change which type this overload takes.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HttpClient object);

    /**
     * HttpServer is likewise the config type from the http.server package, not
     * com.sun.net.httpserver.HttpServer.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HttpServer object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkPeerWhitelist object);

    /**
     * NetworkMapping and NetworkStaticMapping are unrelated overloads as far as this class is
     * concerned. A visitor that handles one does not thereby handle the other.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkMapping object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkStaticMapping object);

    /**
     * NetworkController reaches only its own method. It is dispatched separately from
     * NetworkPeerWhitelist, NetworkMapping and NetworkSecurityProfile.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkController object);

    /**
     * The client type comes from the interprocess_communication.client sub-package, while the
     * server type comes from interprocess_communication itself. Both imports are needed for these
     * two overloads to compile.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationClient object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationServer object);

    /**
     * LdapClientConnection and LdapDirectory are separate overloads, so a visitor interested in
     * both writes two methods.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LdapClientConnection object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LdapDirectory object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationMsTeamsExt object);

    /**
     * MediaNegotiationForwarderDomain and TelephonyRouterForwarderDomain come from different
     * packages and have separate overloads, even though both names end in ForwarderDomain.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationForwarderDomain object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationViaSdpStack object);

    /**
     * MediaRecorder, MediaRecordingMultiplexer, MediaFileRecorder, MediaTelephonyRecorder and
     * SiprecMediaRecorder are five separate overloads. Nothing in this class groups them.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecorder object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecordingMultiplexer object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaFileRecorder object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaTelephonyRecorder object);

    /**
     * MediaSourcesAudioProvider is imported from media_sources.audio. The file-based provider
     * below comes from media_sources_file and is a different type with its own overload.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesAudioProvider object);

    /**
     * TelephonyBasedMediaSourcesProvider further down is a third media-sources type with its own
     * overload, separate from this one and from the audio provider.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesFileBasedProvider object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsGraphClient object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsConnectivity object);

    /**
     * MsTeamsTenant, MsTeamsConnectivity and MediaNegotiationMsTeamsExt each have their own
     * overload, and none is forwarded to another here.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsTenant object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkSecurityProfile object);

    /**
     * OauthClient is declared before NumberValidationRouteSupervision here but after it in both
     * implementations. Only the parameter type links an override to its abstract method, so the
     * different order has no effect.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, OauthClient object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NumberValidationRouteSupervision object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ProvisioningServer object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, QosProfile object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RestClientRouteSupervision object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipAuthenticationStack object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipLoadBalancingStack object);

    /**
     * Here SiprecMediaRecorder precedes SipRoutesPlainRoute, SipStack and SipRegistrar, whereas
     * both implementations list SipRegistrar before it. When checking coverage, match overloads by
     * parameter type, not by position.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SiprecMediaRecorder object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRoutesPlainRoute object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipStack object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRegistrar object);

    /**
     * SipUserAgentRegistration is imported from the sip_user_agent.registration sub-package. It is
     * distinct from SipUserAgentStack below and from SipRegistrar above.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentRegistration object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentStack object);

    /**
     * SrvLoadBalancer is declared far from LoadBalancer. The LoadBalancer overload above describes
     * how a static type picks between the two.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SrvLoadBalancer object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticDialStringDirectory object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticUserDirectory object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyBasedMediaSourcesProvider object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyElinDomain object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyForwardingStack object);

    /**
     * TelephonyRewriteDomain comes from telephony.rewrite and TelephonyRouterForwarderDomain from
     * telephony_router.forwarder. Both sub-package imports must stay in place for these overloads.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRewriteDomain object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterForwarderDomain object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterStack object);

    /**
     * RequestRouter, Shaken, Stir, StirDomain and WebsocketController sit between
     * TelephonyRouterStack and TelephonyStack in all three lists, always in the same relative
     * order.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RequestRouter object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Shaken object);

    /**
     * Stir and StirDomain are separate overloads. Handling one leaves the other to its own method.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Stir object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StirDomain object);

    /**
     * WebsocketController and WebsocketStack are separate types from separate packages, each with
     * its own overload.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketController object);

    /**
     * TelephonyStack has its own overload, apart from the TelephonyVia stacks,
     * TelephonyForwardingStack and TelephonyRouterStack. A visitor that treats them alike must
     * repeat the handling in each.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyStack object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClientNode object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerNode object);

    /**
     * When called with an argument whose static type is TelephonyViaSipStack, this overload runs
     * rather than the SipStack one, because Java picks the most specific applicable overload.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaSipStack object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaUcmaStack object);

    /**
     * TelephonyViaWebrtcStack and WebrtcServerStack come from different packages and are separate
     * overloads.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaWebrtcStack object);

    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebrtcServerStack object);

    /**
     * WebsocketStack is the last abstract overload, and both implementations also end with it.
     * That makes it a convenient marker when comparing the three lists.
     */
    public abstract boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketStack object);

    /**
     * Builds a visitor that hands every typed visit to a single uniform visitor. A caller that
     * treats all object types alike then writes one class instead of one override per type. The
     * parent and the object are passed through unchanged, and the uniform visitor's answer is
     * returned as is. Each call forwards with the object's static type, so which of the uniform
     * visitor's methods runs is decided by its own signatures at compile time.
     */
    public static ConfigStatusObjectRecordTraverseVisitor newInstanceFromUniformTraverseVisitor(final ConfigStatusObjectRecordUniformTraverseVisitor uniformTraverseVisitor) {
        // The null check runs once, at creation. A null argument is rejected here instead of
        // surfacing later, on the first visit of a traversal, as a failure far from the call that
        // passed it. The parameter is final because the anonymous class below captures it.
        PbArguments.checkNotNull(uniformTraverseVisitor, "uniformTraverseVisitor");

        // Anonymous adapter. Every override has the same body and keeps no state of its own, so
        // the returned visitor is only as stateful as the uniform visitor it wraps. Two instances
        // built from the same uniform visitor behave identically.
        return new ConfigStatusObjectRecordTraverseVisitor() {

            // Every override below only forwards. Keep the set in step with the abstract overloads
            // above; a type left out here makes this anonymous class fail to compile.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AggregateDirectory object) {
                // There is no try block, logging or fallback around the forwarding call. Any
                // exception the uniform visitor throws propagates unchanged to the traversal.
                return uniformTraverseVisitor.visit(parent, object);
            }

            // The call binds to the most specific uniform visit method applicable to LoadBalancer.
            // If no applicable method exists at all, this override fails to compile.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LoadBalancer object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // No check is made on the arguments before forwarding. A null object reaches the
            // uniform visitor as null.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StandardTransportConnection object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // uniformTraverseVisitor is read from the captured parameter on every call. The
            // adapter holds that reference for as long as it lives, so the uniform visitor stays
            // reachable with it.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AzureActiveDirectory object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // No synchronization is added here. If the adapter is called from several threads at
            // once, the uniform visitor is called the same way and must cope with that itself.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClient object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // Because the factory is static, the anonymous class has no enclosing visitor
            // instance. The captured uniformTraverseVisitor is its only outside reference.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerDomain object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // The adapter extends the abstract base directly, not VisitAll. An instanceof VisitAll
            // check on it is false, even though both are concrete visitors of the same base type.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiController object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // Condition is forwarded like every other type. The adapter never evaluates or
            // inspects it and only passes the reference on.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Condition object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RateLimiter object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // The stub, unknown and wrapped placeholders are forwarded like every real component
            // type. A uniform visitor therefore also sees objects that are not ordinary
            // components, and has to cope with them.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusStub object) {
                // Forwarding a ConfigStatusStub binds to whichever uniform visit method best fits
                // that static type, which may be a different method from the one a component type
                // reaches.
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusUnknownObject object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusWrapped object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DbDirectory object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DigitalIdentityAndTrust object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DirectoryRouteSupervision object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaTranscodingOptions object) {
                // The adapter has no side effects of its own. Any counting, collecting or logging
                // must happen inside the uniform visitor.
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TimeRange object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // Wrapping a uniform visitor that always returns true gives a visitor that answers
            // like VisitAll, at the cost of one extra call per visit.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HotStandby object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HttpClient object) {
                // HttpClient resolves to the config import from the http.client package, so this
                // override matches the abstract overload for that type and not any JDK client.
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HttpServer object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkPeerWhitelist object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkMapping object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkStaticMapping object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkController object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // The client and server overloads for interprocess communication forward
            // independently. The adapter does not pair them.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationClient object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationServer object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LdapClientConnection object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LdapDirectory object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationMsTeamsExt object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationForwarderDomain object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationViaSdpStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecorder object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecordingMultiplexer object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaFileRecorder object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaTelephonyRecorder object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesAudioProvider object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesFileBasedProvider object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsGraphClient object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsConnectivity object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsTenant object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkSecurityProfile object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // NumberValidationRouteSupervision is listed before OauthClient here, the reverse of
            // the abstract list. Overriding links by signature, so the position is irrelevant.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NumberValidationRouteSupervision object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, OauthClient object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ProvisioningServer object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, QosProfile object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RestClientRouteSupervision object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipAuthenticationStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipLoadBalancingStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // SipRegistrar comes before SiprecMediaRecorder here, while the abstract list has it
            // after SipStack. A missing or duplicated type would show up as a compile error, not
            // as a silent gap.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRegistrar object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SiprecMediaRecorder object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRoutesPlainRoute object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentRegistration object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SrvLoadBalancer object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticDialStringDirectory object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticUserDirectory object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyBasedMediaSourcesProvider object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyElinDomain object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyForwardingStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRewriteDomain object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterForwarderDomain object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }


            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RequestRouter object) {
                return uniformTraverseVisitor.visit(parent, object);
            }


            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Shaken object) {
                return uniformTraverseVisitor.visit(parent, object);
            }


            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Stir object) {
                return uniformTraverseVisitor.visit(parent, object);
            }


            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StirDomain object) {
                return uniformTraverseVisitor.visit(parent, object);
            }


            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketController object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClientNode object) {
                // CapiClientNode is forwarded separately from CapiClient above, and the uniform
                // visitor receives it with CapiClientNode as the static type.
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerNode object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            // The three TelephonyVia stacks each forward separately. A uniform visitor that
            // declares its own overloads for them can still tell them apart.
            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaSipStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaUcmaStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaWebrtcStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebrtcServerStack object) {
                return uniformTraverseVisitor.visit(parent, object);
            }

            @Override
            public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketStack object) {
                // This is the last forwarding override. The factory creates a new adapter on every
                // call, so no instance is cached or shared between callers.
                return uniformTraverseVisitor.visit(parent, object);
            }

        };
    }

    /**
     * Concrete visitor that answers true for every object type and ignores both the parent and the
     * object. It can serve as a base class: a subclass overrides only the types it cares about and
     * inherits true for all the others. Because it holds no state, one instance can be shared
     * between traversals.
     */
    public static class VisitAll extends ConfigStatusObjectRecordTraverseVisitor {

        /**
         * Each override below returns true without inspecting its arguments, so a null parent or
         * object is never touched here. A subclass that overrides one of them takes over
         * responsibility for its own return value for that type.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AggregateDirectory object) {
            // A subclass that overrides this method but wants the default as a fallback can call
            // super.visit(parent, object), which yields true.
            return true;
        }

        /**
         * VisitAll declares no constructor, so it gets the implicit public no-argument one. A
         * subclass can be created with a plain new and no setup.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LoadBalancer object) {
            return true;
        }

        /**
         * Neither VisitAll nor any of its overrides is final, so a subclass may replace any of
         * them.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StandardTransportConnection object) {
            return true;
        }

        /**
         * Unlike the adapter, VisitAll needs no uniform visitor. There is no null check, and
         * nothing can fail at construction.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AzureActiveDirectory object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClient object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerDomain object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiController object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Condition object) {
            return true;
        }

        /**
         * True is the default for every type, so a subclass that wants a type to answer false must
         * override that type. No single switch here changes the default for all types.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RateLimiter object) {
            return true;
        }

        /**
         * The stub, unknown and wrapped placeholders also answer true. A subclass that must treat
         * them differently from real components has to override these three explicitly.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusStub object) {
            // The stub gets true just as a component does. How the traversal reacts to true on a
            // stub is decided by the traversal, not by this class.
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusUnknownObject object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusWrapped object) {
            return true;
        }

        /**
         * When a new type is added here with true, existing VisitAll subclasses pick up true for
         * it without edits, whether or not that is the answer they need.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DbDirectory object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DigitalIdentityAndTrust object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DirectoryRouteSupervision object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaTranscodingOptions object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TimeRange object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HotStandby object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HttpClient object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HttpServer object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkPeerWhitelist object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkMapping object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkStaticMapping object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkController object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationClient object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationServer object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LdapClientConnection object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LdapDirectory object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationMsTeamsExt object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationForwarderDomain object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationViaSdpStack object) {
            return true;
        }

        /**
         * Overrides are independent. A subclass that overrides MediaRecorder does not change what
         * MediaFileRecorder, MediaTelephonyRecorder or SiprecMediaRecorder return.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecorder object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecordingMultiplexer object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaFileRecorder object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaTelephonyRecorder object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesAudioProvider object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesFileBasedProvider object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsGraphClient object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsConnectivity object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsTenant object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkSecurityProfile object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NumberValidationRouteSupervision object) {
            return true;
        }

        /**
         * OauthClient follows NumberValidationRouteSupervision here, matching the adapter and not
         * the abstract list. Position does not matter for overriding.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, OauthClient object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ProvisioningServer object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, QosProfile object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RestClientRouteSupervision object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipAuthenticationStack object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipLoadBalancingStack object) {
            return true;
        }

        /**
         * As in the adapter, SipRegistrar sits ahead of SiprecMediaRecorder. Compare the lists by
         * parameter type.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRegistrar object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SiprecMediaRecorder object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRoutesPlainRoute object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipStack object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentRegistration object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentStack object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SrvLoadBalancer object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticDialStringDirectory object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticUserDirectory object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyBasedMediaSourcesProvider object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyElinDomain object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyForwardingStack object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRewriteDomain object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterForwarderDomain object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterStack object) {
            return true;
        }


        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RequestRouter object) {
            return true;
        }


        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Shaken object) {
            return true;
        }


        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Stir object) {
            return true;
        }


        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StirDomain object) {
            return true;
        }


        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketController object) {
            return true;
        }

        /**
         * Overriding TelephonyStack in a subclass leaves the three TelephonyVia stacks below
         * answering true unless they are overridden too.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyStack object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClientNode object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerNode object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaSipStack object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaUcmaStack object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaWebrtcStack object) {
            return true;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebrtcServerStack object) {
            // No override in VisitAll returns anything other than true, so overriding one type in
            // a subclass changes the answer for that type only.
            return true;
        }

        /**
         * Last overload. A new type added to the abstract class needs a matching override here as
         * well, or VisitAll can no longer be instantiated.
         */
        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketStack object) {
            // As with every override here, the result does not depend on the arguments. Calls may
            // be repeated or reordered without changing any answer.
            return true;
        }

    }
}
