/*
 * Finds the configuration paths that lead to a given config status object, so that a caller can
 * address that object inside a ConfigStatusConfiguration. The public getConfigStatusObjectPath
 * asks getConfigStatusObjectPathes for candidates and returns the first one whose resolved element
 * equals the object. getConfigStatusObjectPathes picks a private helper from the runtime kind of
 * the optional top-level object and from the object's sort. The helpers call each other like a
 * dependency graph: each takes parent paths from a more basic helper, extends every parent by one
 * step, and keeps the extended path only if the configuration resolves an element there. When no
 * branch applies, paths come from the sort and collection registrations in Paths. Nothing is
 * cached, so every call re-reads the configuration.
 */
package de.galberex.anfe.paths;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.Iterator;
import java.util.Set;

/**
 * Every member is static. Many helpers share a name and differ only in their first parameter: a
 * telephony stack path, a load balancer path, a directory collection path or a hot standby path.
 * Java picks the overload from the static type at the call site, so each top-level branch reaches
 * only the helpers built for its own kind of parent. For example, getNetworkControllerPathes has
 * four variants, and the hot standby variant never looks at SIP or SDP stacks.
 */
public class PathUtils {

    /**
     * Returns a path to the object, preferring one found below the top-level object whose element
     * is the object itself; returns empty when neither that search nor the fallback yields a path.
     */
    public static PbOptional<? extends Path<?, ?>> getConfigStatusObjectPath(ConfigStatusObjectRecord<?, ?> object, ConfigStatusConfiguration configuration,
        PbOptional<ConfigStatusObjectRecord<?, ?>> topLevelObject) {
        // prefer a path below the top-level object whose element is the object itself
        ImmutableSet<? extends Path<?, ?>> pathes = getConfigStatusObjectPathes(object, configuration, topLevelObject);
        // ImmutableSet iterates in insertion order, so when several candidates resolve to the same
        // object, the one that its helper added first wins. For a SIP stack under a telephony
        // stack, for instance, a path through a SIP user agent is tried before paths through
        // registrars, load balancing redirects, plain routes or registrations, because
        // getSipStackPathes adds them in that order.
        for (Path<?, ?> path : pathes) {
            Object optElement = path.getElement(configuration);
            // getElement is reached through a raw Path, so its result is checked as an Optional at
            // runtime before unwrapping; paths whose element is absent or not a config status
            // record are skipped.
            if ((optElement instanceof PbOptional) && ((PbOptional) optElement).isPresent()) {
                Object element = ((PbOptional) optElement).get();
                if (element instanceof ConfigStatusObjectRecord<?, ?>) {
                    // Only a path whose resolved element equals the requested object is chosen,
                    // because the derived sets can contain paths to other objects of the same
                    // sort.
                    if (((ConfigStatusObjectRecord<?, ?>)element).equals(object)) {
                        // Returning here skips the fallback below completely, even when the
                        // fallback would produce a shorter or different path to the same object.
                        return PbOptional.of(path);
                    }
                }
            }
        }

        // Fallback: first path derived from the object's own sort or collection path
        pathes = getConfigstatusObjectPathes(object, configuration);
        // An empty set here means the object's sort has neither a sort path nor a collection path
        // registered in Paths.
        if (!pathes.isEmpty()) {
            // The set keeps insertion order, so asList().get(0) is the sort path whenever the sort
            // is registered, and the collection path otherwise. With both registered the set is
            // [sortPath, collectionPath] and the sort path is returned.
            return PbOptional.of(pathes.asList().get(0));
        }
        // This is reached only when no candidate resolved to an equal object and the sort has no
        // registration at all.
        return PbOptional.empty();
    }

    /**
     * Returns the paths to the given object below the given top-level object, falling back to the
     * object's own sort or collection path.
     */
    public static ImmutableSet<? extends Path<?, ?>> getConfigStatusObjectPathes(ConfigStatusObjectRecord<?, ?> object, ConfigStatusConfiguration configuration,
        PbOptional<ConfigStatusObjectRecord<?, ?>> topLevelObject) {
        // The object is checked before any branch reads its sort or name. configuration is first
        // used by the helpers' getElement calls, or by the null check in the fallback helper.
        PbArguments.checkNotNull(object, "object");

        // With no top-level object, or with a top-level object or object sort not handled below,
        // the object's own sort or collection path is used instead.
        if (topLevelObject.isPresent())  {
            if (topLevelObject.get() instanceof TelephonyStack) {
                // The raw Optional cast is needed because getObjectSortPath returns a wildcard
                // path type; the path registered for this sort is expected to be a
                // TelephonyStacksChildPath.
                PbOptional<TelephonyStacksChildPath<?, ?>> telephonyStacksPath = (PbOptional<TelephonyStacksChildPath<?, ?>>) (PbOptional) Paths.getObjectSortPath(topLevelObject.get().getSort());
                // No path is registered for the top-level sort, so there is nothing below it to
                // search and an empty set is returned instead of falling back.
                if (!telephonyStacksPath.isPresent()) {
                    return ImmutableSet.of();
                }
                // The top-level object's name selects the concrete telephony stack. Every
                // telephony helper below starts from this single base path and walks down from it,
                // so two telephony stacks with different names never share candidates.
                BaseTelephonyStackPath<?, ?> telephonyStackPath = telephonyStacksPath.get().objectPath(topLevelObject.get().getName());

                if (object.getSort().equals(TelephonyViaSipStack.SORT)) {
                    // A telephony-via-SIP stack is collected as the telephony stack's own backend
                    // and as the cloud and SBA SIP nodes of a Teams connectivity. This call can
                    // therefore return up to three paths.
                    return getTelephonyViaSipStackPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(MsTeamsTenant.SORT)) {
                    // A tenant is found only when the telephony stack's backend itself resolves as
                    // a Teams tenant, so this set holds zero or one path.
                    return getMsTeamsTenantPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(MsTeamsConnectivity.SORT)) {
                    return getMsTeamsConnectivityPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(SipUserAgentStack.SORT)) {
                    return getSipUserAgentPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(SipRegistrar.SORT)) {
                    return getSipRegistrarPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(SipRoutesPlainRoute.SORT)) {
                    return getSipRoutesPlainRoutePathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(SipUserAgentRegistration.SORT)) {
                    return getSipUserAgentRegistrationPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(SipLoadBalancingStack.SORT)) {
                    return getSipLoadBalancingStackPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(StandardTransportConnection.SORT)) {
                    return getStandardTransportConnectionPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(SipStack.SORT)) {
                    // SIP stacks are gathered from five kinds of referrers under the telephony
                    // stack. One request can therefore yield several paths that end at the same
                    // SIP stack, and the caller's equality check keeps the first one.
                    return getSipStackPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(MediaNegotiationViaSdpStack.SORT)) {
                    return getMediaNegotiationStackPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(NetworkController.SORT)) {
                    return getNetworkControllerPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(NetworkSecurityProfile.SORT)) {
                    return getNetworkSecurityProfilePathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(NetworkPeerWhitelist.SORT)) {
                    return getNetworkPeerWhitelistPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(NetworkMapping.SORT)) {
                    return getNetworkMappingStackPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(QosProfile.SORT)) {
                    return getQosProfilePathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(TelephonyViaWebrtcStack.SORT)) {
                    return getTelephonyViaWebrtcStackPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(WebrtcServerStack.SORT)) {
                    return getWebrtcServerStackPathes(telephonyStackPath, configuration);
                } else if (object.getSort().equals(WebsocketStack.SORT)) {
                    return getWebsocketStackPathes(telephonyStackPath, configuration);
                }
            } else if (topLevelObject.get() instanceof TelephonyRouterForwarderDomain) {
                // Unlike the telephony stack branch, the sort comes from the class constant rather
                // than from the top-level object.
                PbOptional<TelephonyRouterForwarderDomainsChildPath<?, ?>> telephonyRouterForwarderDomainsPath = (PbOptional<TelephonyRouterForwarderDomainsChildPath<?, ?>>) (PbOptional) Paths.getObjectSortPath(TelephonyRouterForwarderDomain.SORT);
                if (!telephonyRouterForwarderDomainsPath.isPresent()) {
                    return ImmutableSet.of();
                }
                // The base path is built once from the top-level object's name and shared by every
                // forwarder helper in this branch. Those helpers rebuild the chains below it on
                // each call.
                BaseTelephonyRouterForwarderDomainPath<?, ?> telephonyRouterForwarderDomainPath
                    = telephonyRouterForwarderDomainsPath.get().objectPath(topLevelObject.get().getName());

                if (object.getSort().equals(TelephonyForwardingStack.SORT)) {
                    return getTelephonyForwardingStackPathes(telephonyRouterForwarderDomainPath, configuration);
                } else if (object.getSort().equals(MediaRecorder.SORT)) {
                    // true makes the result hold recorders that are targets of a multiplexer as
                    // well as the domain's own recorder. With a domain recorder and one
                    // multiplexer with two existing targets, up to three paths come back.
                    return getMediaRecorderPathes(telephonyRouterForwarderDomainPath, configuration, true);
                } else if (object.getSort().equals(MediaFileRecorder.SORT)) {
                    return getMediaFileRecorderPathes(telephonyRouterForwarderDomainPath, configuration);
                } else if (object.getSort().equals(MediaRecordingMultiplexer.SORT)) {
                    // Multiplexers are looked up only as backends of the domain's own recorder,
                    // because that helper asks for recorders with the multiplexer flag off.
                    return getMediaRecordingMultiplexerPathes(telephonyRouterForwarderDomainPath, configuration);
                } else if (object.getSort().equals(MediaTelephonyRecorder.SORT)) {
                    return getMediaTelephonyRecorderPathes(telephonyRouterForwarderDomainPath, configuration);
                } else if (object.getSort().equals(SiprecMediaRecorder.SORT)) {
                    return getSiprecMediaRecorderPathes(telephonyRouterForwarderDomainPath, configuration);
                } else if (object.getSort().equals(MediaNegotiationForwarderDomain.SORT)) {
                    return getMediaNegotiationForwarderDomainPathes(telephonyRouterForwarderDomainPath, configuration);
                } else if (object.getSort().equals(MediaTranscodingOptions.SORT)) {
                    // Transcoding options are matched by name as well as sort, because several
                    // forwarder paths can lead to different options objects.
                    return getMediaTranscodingOptionsPathes(telephonyRouterForwarderDomainPath, configuration, object.getName());
                }
            } else if (topLevelObject.get() instanceof Directory) {
                // Directories are looked up by collection path, not sort path, and the directory
                // name is passed to each helper to pick the concrete directory object.
                PbOptional<DirectoryCollectionChildPath<?, ?>> directoryCollectionPath = (PbOptional<DirectoryCollectionChildPath<?, ?>>) (PbOptional) Paths.getObjectCollectionPath(topLevelObject.get().getSort());
                if (!directoryCollectionPath.isPresent()) {
                    return ImmutableSet.of();
                }

                if (object.getSort().equals(MsGraphClient.SORT)) {
                    // Directory helpers receive the collection path and the directory name rather
                    // than an object path. Each builds the object path itself: as an Azure Active
                    // Directory object for Graph, HTTP and OAuth clients and the network
                    // controllers and profiles reached from them, and as an LDAP directory object
                    // for LDAP connections.
                    return getMsGraphClientPathes(directoryCollectionPath.get(), configuration, topLevelObject.get().getName());
                } else if (object.getSort().equals(HttpClient.SORT)) {
                    return getHttpClientPathes(directoryCollectionPath.get(), configuration, topLevelObject.get().getName());
                } else if (object.getSort().equals(OauthClient.SORT)) {
                    return getOauthClientPathes(directoryCollectionPath.get(), configuration, topLevelObject.get().getName());
                } else if (object.getSort().equals(NetworkController.SORT)) {
                    return getNetworkControllerPathes(directoryCollectionPath.get(), configuration, topLevelObject.get().getName());
                } else if (object.getSort().equals(NetworkSecurityProfile.SORT)) {
                    return getNetworkSecurityProfilePathes(directoryCollectionPath.get(), configuration, topLevelObject.get().getName());
                } else if (object.getSort().equals(LdapClientConnection.SORT)) {
                    return getLdapClientConnectionPathes(directoryCollectionPath.get(), configuration, topLevelObject.get().getName());
                }
            } else if (topLevelObject.get() instanceof HotStandby) {
                // No object path is built here. The hot standby helpers take the collection-level
                // path plus the name and rebuild the chain to the master's IPC client each time
                // they run.
                PbOptional<HotStandbysChildPath<?, ?>> hotStandbyPath = (PbOptional<HotStandbysChildPath<?, ?>>) (PbOptional) Paths.getObjectSortPath(HotStandby.SORT);
                if (!hotStandbyPath.isPresent()) {
                    return ImmutableSet.of();
                }

                if (object.getSort().equals(InterprocessCommunicationClient.SORT)) {
                    // This yields at most one path, because a hot standby's IPC client is reached
                    // only through its master.
                    return getInterprocessCommunicationClientPathes(hotStandbyPath.get(), configuration, topLevelObject.get().getName());
                } else if (object.getSort().equals(NetworkController.SORT)) {
                    return getNetworkControllerPathes(hotStandbyPath.get(), configuration, topLevelObject.get().getName());
                } else if (object.getSort().equals(NetworkSecurityProfile.SORT)) {
                    return getNetworkSecurityProfilePathes(hotStandbyPath.get(), configuration, topLevelObject.get().getName());
                } else if (object.getSort().equals(NetworkPeerWhitelist.SORT)) {
                    return getNetworkPeerWhitelistPathes(hotStandbyPath.get(), configuration, topLevelObject.get().getName());
                } else if (object.getSort().equals(QosProfile.SORT)) {
                    return getQosProfilePathes(hotStandbyPath.get(), configuration, topLevelObject.get().getName());
                }
            } else if (topLevelObject.get() instanceof LoadBalancer) {
                PbOptional<LoadBalancersChildPath<?, ?>> loadBalancerPath = (PbOptional<LoadBalancersChildPath<?, ?>>) (PbOptional) Paths.getObjectSortPath(LoadBalancer.SORT);
                if (!loadBalancerPath.isPresent()) {
                    return ImmutableSet.of();
                }
                // The load balancer's name selects its base path. Every load balancer helper
                // derives its SIP chains from the single load balancing stack under that base
                // path.
                BaseLoadBalancerPath<?, ?> baseLoadBalancerPath = loadBalancerPath.get().objectPath(topLevelObject.get().getName());

                if (object.getSort().equals(SipLoadBalancingStack.SORT)) {
                    // A load balancer has one load balancing stack slot, so this returns zero or
                    // one path.
                    return getSipLoadBalancingStackPathes(baseLoadBalancerPath, configuration);
                } else if (object.getSort().equals(SipStack.SORT)) {
                    // Under a load balancer the only SIP stack source is the redirect target of
                    // its load balancing stack, so this returns zero or one path.
                    return getSipStackPathes(baseLoadBalancerPath, configuration);
                } else if (object.getSort().equals(NetworkController.SORT)) {
                    return getNetworkControllerPathes(baseLoadBalancerPath, configuration);
                } else if (object.getSort().equals(NetworkSecurityProfile.SORT)) {
                    return getNetworkSecurityProfilePathes(baseLoadBalancerPath, configuration);
                } else if (object.getSort().equals(NetworkMapping.SORT)) {
                    return getNetworkMappingStackPathes(baseLoadBalancerPath, configuration);
                } else if (object.getSort().equals(NetworkPeerWhitelist.SORT)) {
                    return getNetworkPeerWhitelistPathes(baseLoadBalancerPath, configuration);
                } else if (object.getSort().equals(QosProfile.SORT)) {
                    return getQosProfilePathes(baseLoadBalancerPath, configuration);
                }
            }
        }
        // This is reached when topLevelObject is empty, when its kind matches none of the five
        // branches, or when the object's sort is not handled inside the matching branch.
        return getConfigstatusObjectPathes(object, configuration);
    }

    /**
     * Each helper in this class builds a path chain and keeps a path only when its element is
     * present in the configuration, so returned sets never hold dangling paths.
     */
    private static ImmutableSet<SubQosProfilePath<?, ?, ?>> getQosProfilePathes(HotStandbysChildPath<?, ?> hotStandbysChildPath, ConfigStatusConfiguration configuration, CsObjectRecordName hotStandbyName) {
        // The only parent is the hot standby's IPC client, of which there is at most one, so this
        // QoS profile set holds zero or one path.
        ImmutableSet.Builder<SubQosProfilePath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubInterprocessCommunicationClientPath<?, ?, ?>> interprocessCommunicationClientPathes
                = getInterprocessCommunicationClientPathes(hotStandbysChildPath, configuration, hotStandbyName);

        for (SubInterprocessCommunicationClientPath<?, ?, ?> interprocessCommunicationClientPath : interprocessCommunicationClientPathes) {
            SubQosProfilePath<?, ?, ?> path = interprocessCommunicationClientPath.qosProfilePath();
            PbOptional<QosProfile> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubNetworkPeerWhitelistPath<?, ?, ?>> getNetworkPeerWhitelistPathes(HotStandbysChildPath<?, ?> hotStandbysChildPath, ConfigStatusConfiguration configuration, CsObjectRecordName hotStandbyName) {
        // This has the same single-parent shape as the QoS lookup above: zero or one whitelist
        // path, taken straight from the IPC client.
        ImmutableSet.Builder<SubNetworkPeerWhitelistPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubInterprocessCommunicationClientPath<?, ?, ?>> interprocessCommunicationClientPathes
                = getInterprocessCommunicationClientPathes(hotStandbysChildPath, configuration, hotStandbyName);

        for (SubInterprocessCommunicationClientPath<?, ?, ?> interprocessCommunicationClientPath : interprocessCommunicationClientPathes) {
            SubNetworkPeerWhitelistPath<?, ?, ?> path = interprocessCommunicationClientPath.networkPeerWhitelistPath();
            PbOptional<NetworkPeerWhitelist> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubNetworkSecurityProfilePath<?, ?, ?>> getNetworkSecurityProfilePathes(HotStandbysChildPath<?, ?> hotStandbysChildPath, ConfigStatusConfiguration configuration, CsObjectRecordName hotStandbyName) {
        // The security profile is read off the IPC client only. Unlike the telephony and load
        // balancer variants, no transport options or websocket stacks are consulted here.
        ImmutableSet.Builder<SubNetworkSecurityProfilePath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubInterprocessCommunicationClientPath<?, ?, ?>> interprocessCommunicationClientPathes
                = getInterprocessCommunicationClientPathes(hotStandbysChildPath, configuration, hotStandbyName);

        for (SubInterprocessCommunicationClientPath<?, ?, ?> interprocessCommunicationClientPath : interprocessCommunicationClientPathes) {
            SubNetworkSecurityProfilePath<?, ?, ?> path = interprocessCommunicationClientPath.networkSecurityProfilePath();
            PbOptional<NetworkSecurityProfile> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubNetworkControllerPath<?, ?, ?>> getNetworkControllerPathes(HotStandbysChildPath<?, ?> hotStandbysChildPath, ConfigStatusConfiguration configuration, CsObjectRecordName hotStandbyName) {
        // Up to two paths result: one from the IPC client and one from the peer whitelist's stack.
        // The whitelist lookup below rebuilds the IPC client path on its own, so the chain to the
        // master is built twice.
        ImmutableSet.Builder<SubNetworkControllerPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubInterprocessCommunicationClientPath<?, ?, ?>> interprocessCommunicationClientPathes
                = getInterprocessCommunicationClientPathes(hotStandbysChildPath, configuration, hotStandbyName);

        for (SubInterprocessCommunicationClientPath<?, ?, ?> interprocessCommunicationClientPath : interprocessCommunicationClientPathes) {
            SubNetworkControllerPath<?, ?, ?> path = interprocessCommunicationClientPath.networkControllerPath();
            PbOptional<NetworkController> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        // A network controller is also reached through the peer whitelist's stack path, in
        // addition to the IPC client's own controller.
        ImmutableSet<SubNetworkPeerWhitelistPath<?, ?, ?>> networkPeerWhitelistPathes
                = getNetworkPeerWhitelistPathes(hotStandbysChildPath, configuration, hotStandbyName);

        for (SubNetworkPeerWhitelistPath<?, ?, ?> networkPeerWhitelistPath : networkPeerWhitelistPathes) {
            // A whitelist's stackPath is typed as a network controller path, which lets it go into
            // the same builder as the IPC client's controller. If both paths are equal under
            // equals, the set keeps one of them.
            SubNetworkControllerPath<?, ?, ?> path = networkPeerWhitelistPath.stackPath();
            PbOptional<NetworkController> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * A hot standby has a single IPC client, found through its master; the result holds at most
     * one path.
     */
    private static ImmutableSet<SubInterprocessCommunicationClientPath<?, ?, ?>> getInterprocessCommunicationClientPathes(HotStandbysChildPath<?, ?> hotStandbysChildPath, ConfigStatusConfiguration configuration, CsObjectRecordName hotStandbyName) {
        ImmutableSet.Builder<SubInterprocessCommunicationClientPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        // The path chain is built without checking intermediate elements; only the final element
        // is checked for presence.
        SubInterprocessCommunicationClientPath<?, ?, ?> path = hotStandbysChildPath.objectPath(hotStandbyName).masterPath().linkIpcClientPath();
        PbOptional<InterprocessCommunicationClient> object = path.getElement(configuration);
        if (object.isPresent()) {
            setBuilder.add(path);
        }
        return setBuilder.build();
    }

    /**
     * Directory lookups go through the LDAP object path of the named directory; the set holds at
     * most one path.
     */
    private static ImmutableSet<SubLdapClientConnectionPath<?, ?, ?>> getLdapClientConnectionPathes(DirectoryCollectionChildPath<?, ?> directoryCollectionChildPath, ConfigStatusConfiguration configuration, CsObjectRecordName directoryName) {
        ImmutableSet.Builder<SubLdapClientConnectionPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        // Unlike the Graph, HTTP and OAuth lookups, this chain does not pass through the MS Graph
        // client. An LDAP connection is therefore found even when the directory has no Graph
        // client.
        SubLdapClientConnectionPath<?, ?, ?> path = directoryCollectionChildPath.ldapDirectoryObjectPath(directoryName).ldapClientConnectionPath();
        PbOptional<LdapClientConnection> object = path.getElement(configuration);
        if (object.isPresent()) {
            setBuilder.add(path);
        }

        return setBuilder.build();
    }

    private static ImmutableSet<SubNetworkSecurityProfilePath<?, ?, ?>> getNetworkSecurityProfilePathes(DirectoryCollectionChildPath<?, ?> directoryCollectionChildPath, ConfigStatusConfiguration configuration, CsObjectRecordName directoryName) {
        // Under a directory, a security profile is reached only along the chain directory, Graph
        // client, HTTP client, profile. If the Graph client or the HTTP client does not resolve,
        // the set is empty.
        ImmutableSet.Builder<SubNetworkSecurityProfilePath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubHttpClientPath<?, ?, ?>> httpClientPathes
                = getHttpClientPathes(directoryCollectionChildPath, configuration, directoryName);

        for (SubHttpClientPath<?, ?, ?> httpClientPath : httpClientPathes) {
            SubNetworkSecurityProfilePath<?, ?, ?> path = httpClientPath.networkSecurityProfilePath();
            PbOptional<NetworkSecurityProfile> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubNetworkControllerPath<?, ?, ?>> getNetworkControllerPathes(DirectoryCollectionChildPath<?, ?> directoryCollectionChildPath, ConfigStatusConfiguration configuration, CsObjectRecordName directoryName) {
        // This follows the same chain as the directory security profile lookup, but ends at the
        // HTTP client's network controller.
        ImmutableSet.Builder<SubNetworkControllerPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubHttpClientPath<?, ?, ?>> httpClientPathes
                = getHttpClientPathes(directoryCollectionChildPath, configuration, directoryName);

        for (SubHttpClientPath<?, ?, ?> httpClientPath : httpClientPathes) {
            SubNetworkControllerPath<?, ?, ?> path = httpClientPath.networkControllerPath();
            PbOptional<NetworkController> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubOauthClientPath<?, ?, ?>> getOauthClientPathes(DirectoryCollectionChildPath<?, ?> directoryCollectionChildPath, ConfigStatusConfiguration configuration, CsObjectRecordName directoryName) {
        // The OAuth client is read off the Graph client, not off the HTTP client, so it sits
        // beside the HTTP client in the chain. It holds zero or one path.
        ImmutableSet.Builder<SubOauthClientPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubMsGraphClientPath<?, ?, ?>> msGraphClientPathes
                = getMsGraphClientPathes(directoryCollectionChildPath, configuration, directoryName);

        for (SubMsGraphClientPath<?, ?, ?> msGraphClientPath : msGraphClientPathes) {
            SubOauthClientPath<?, ?, ?> path = msGraphClientPath.oauthClientPath();
            PbOptional<OauthClient> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubHttpClientPath<?, ?, ?>> getHttpClientPathes(DirectoryCollectionChildPath<?, ?> directoryCollectionChildPath, ConfigStatusConfiguration configuration, CsObjectRecordName directoryName) {
        // This holds zero or one path, because the Graph client set it extends holds at most one.
        ImmutableSet.Builder<SubHttpClientPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubMsGraphClientPath<?, ?, ?>> msGraphClientPathes
                = getMsGraphClientPathes(directoryCollectionChildPath, configuration, directoryName);

        for (SubMsGraphClientPath<?, ?, ?> msGraphClientPath : msGraphClientPathes) {
            SubHttpClientPath<?, ?, ?> path = msGraphClientPath.httpClientPath();
            PbOptional<HttpClient> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * The MS Graph client of the named directory, reached as an Azure Active Directory object; it
     * is the root for the HTTP and OAuth client lookups.
     */
    private static ImmutableSet<SubMsGraphClientPath<?, ?, ?>> getMsGraphClientPathes(DirectoryCollectionChildPath<?, ?> directoryCollectionChildPath, ConfigStatusConfiguration configuration, CsObjectRecordName directoryName) {
        ImmutableSet.Builder<SubMsGraphClientPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        // The directory name is used as an Azure Active Directory object below the collection. A
        // directory whose Graph client does not resolve there yields an empty set, and so do the
        // HTTP, OAuth, controller and profile lookups built on it.
        SubMsGraphClientPath<?, ?, ?> path = directoryCollectionChildPath.azureActiveDirectoryObjectPath(directoryName).msGraphClientPath();
        PbOptional<MsGraphClient> object = path.getElement(configuration);
        if (object.isPresent()) {
            setBuilder.add(path);
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubMediaTranscodingOptionsPath<?, ?, ?>> getMediaTranscodingOptionsPathes(BaseTelephonyRouterForwarderDomainPath<?, ?> telephonyRouterForwarderDomainPath, ConfigStatusConfiguration configuration, CsObjectRecordName objectName) {
        ImmutableSet.Builder<SubMediaTranscodingOptionsPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        // Both sources below start from the forwarding stacks, and those include forwarders
        // referenced by telephony recorder backends. Options belonging to those forwarders are
        // therefore candidates too.
        ImmutableSet<SubTelephonyForwardingStackPath<?, ?, ?>> telephonyForwardingStackPathes
                = getTelephonyForwardingStackPathes(telephonyRouterForwarderDomainPath, configuration);

        for (SubTelephonyForwardingStackPath<?, ?, ?> telephonyForwardingStackPath : telephonyForwardingStackPathes) {
            // The forwarding stack's domain is read as transcoding options; when the domain is of
            // another kind the element is expected to be absent and is skipped.
            SubMediaTranscodingOptionsPath<?, ?, ?> transcodingOptionsPath = telephonyForwardingStackPath.domainAsMediaTranscodingOptionsPath();
            PbOptional<MediaTranscodingOptions> object = transcodingOptionsPath.getElement(configuration);
            // Only options whose name equals the requested object's name are kept; other
            // transcoding options reached through the same stack are dropped.
            if (object.isPresent() && object.get().getName().equals(objectName)) {
                setBuilder.add(transcodingOptionsPath);
            }
        }
        // getMediaNegotiationForwarderDomainPathes recomputes the same forwarding stack set from
        // the same domain path. Both loops walk the same stacks: the first reads each domain as
        // options, the second reads it as a negotiation forwarder domain and then follows that
        // domain's options.
        ImmutableSet<SubMediaNegotiationForwarderDomainPath<?, ?, ?>> mediaNegotiationForwarderDomainPathes
                = getMediaNegotiationForwarderDomainPathes(telephonyRouterForwarderDomainPath, configuration);

        for (SubMediaNegotiationForwarderDomainPath<?, ?, ?> mediaNegotiationForwarderDomainPath : mediaNegotiationForwarderDomainPathes) {
            // A second route to transcoding options: through the media negotiation forwarder
            // domain. The set removes a path found by both routes only if the two paths are equal.
            SubMediaTranscodingOptionsPath<?, ?, ?> transcodingOptionsPath = mediaNegotiationForwarderDomainPath.mediaTranscodingOptionsPath();
            PbOptional<MediaTranscodingOptions> object = transcodingOptionsPath.getElement(configuration);
            if (object.isPresent() && object.get().getName().equals(objectName)) {
                setBuilder.add(transcodingOptionsPath);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubMediaNegotiationForwarderDomainPath<?, ?, ?>> getMediaNegotiationForwarderDomainPathes(BaseTelephonyRouterForwarderDomainPath<?, ?> telephonyRouterForwarderDomainPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubMediaNegotiationForwarderDomainPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubTelephonyForwardingStackPath<?, ?, ?>> telephonyForwardingStackPathes
                = getTelephonyForwardingStackPathes(telephonyRouterForwarderDomainPath, configuration);

        for (SubTelephonyForwardingStackPath<?, ?, ?> telephonyForwardingStackPath : telephonyForwardingStackPathes) {
            // The forwarding stack's domain is read as a media negotiation forwarder domain. Only
            // stacks whose domain resolves that way add a path.
            SubMediaNegotiationForwarderDomainPath<?, ?, ?> path = telephonyForwardingStackPath.domainAsMediaNegotiationForwarderDomainPath();
            PbOptional<MediaNegotiationForwarderDomain> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * Recorders are gathered including multiplexer targets, so telephony recorders behind a
     * multiplexer are found too.
     */
    private static ImmutableSet<SubMediaTelephonyRecorderPath<?, ?, ?>> getMediaTelephonyRecorderPathes(BaseTelephonyRouterForwarderDomainPath<?, ?> telephonyRouterForwarderDomainPath, ConfigStatusConfiguration configuration) {
        // With the multiplexer flag on, a telephony recorder backend is looked for on the domain's
        // own recorder and on each multiplexer target recorder. One multiplexer with targets 0 and
        // 1 gives up to three recorders to check.
        ImmutableSet.Builder<SubMediaTelephonyRecorderPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubMediaRecorderPath<?, ?, ?>> mediaRecorderPathes
                = getMediaRecorderPathes(telephonyRouterForwarderDomainPath, configuration, true);

        for (SubMediaRecorderPath<?, ?, ?> mediaRecorderPath : mediaRecorderPathes) {
            // Only recorders whose backend resolves as a telephony recorder add a path. The same
            // recorder path list feeds the SIPREC and file recorder lookups, each reading the
            // backend as its own kind.
            SubMediaTelephonyRecorderPath<?, ?, ?> path = mediaRecorderPath.backendAsMediaTelephonyRecorderPath();
            PbOptional<MediaTelephonyRecorder> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubSiprecMediaRecorderPath<?, ?, ?>> getSiprecMediaRecorderPathes(BaseTelephonyRouterForwarderDomainPath<?, ?> telephonyRouterForwarderDomainPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubSiprecMediaRecorderPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        // true is passed here as well, so SIPREC recorders behind multiplexer targets are
        // included.
        ImmutableSet<SubMediaRecorderPath<?, ?, ?>> mediaRecorderPathes
                = getMediaRecorderPathes(telephonyRouterForwarderDomainPath, configuration, true);

        for (SubMediaRecorderPath<?, ?, ?> mediaRecorderPath : mediaRecorderPathes) {
            SubSiprecMediaRecorderPath<?, ?, ?> path = mediaRecorderPath.backendAsSiprecMediaRecorderPath();
            PbOptional<SiprecMediaRecorder> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubMediaFileRecorderPath<?, ?, ?>> getMediaFileRecorderPathes(BaseTelephonyRouterForwarderDomainPath<?, ?> telephonyRouterForwarderDomainPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubMediaFileRecorderPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        // File recorders behind multiplexer targets are included because true is passed here as
        // well.
        ImmutableSet<SubMediaRecorderPath<?, ?, ?>> mediaRecorderPathes
                = getMediaRecorderPathes(telephonyRouterForwarderDomainPath, configuration, true);

        for (SubMediaRecorderPath<?, ?, ?> mediaRecorderPath : mediaRecorderPathes) {
            SubMediaFileRecorderPath<?, ?, ?> path = mediaRecorderPath.backendAsMediaFileRecorderPath();
            PbOptional<MediaFileRecorder> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubMediaRecordingMultiplexerPath<?, ?, ?>> getMediaRecordingMultiplexerPathes(BaseTelephonyRouterForwarderDomainPath<?, ?> telephonyRouterForwarderDomainPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubMediaRecordingMultiplexerPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        // Only the domain's own recorder is examined. A multiplexer that sits behind a target of
        // another multiplexer is not found through this lookup.
        ImmutableSet<SubMediaRecorderPath<?, ?, ?>> mediaRecorderPathes
                = getMediaRecorderPathes(telephonyRouterForwarderDomainPath, configuration, false);

        for (SubMediaRecorderPath<?, ?, ?> mediaRecorderPath : mediaRecorderPathes) {
            SubMediaRecordingMultiplexerPath<?, ?, ?> path = mediaRecorderPath.backendAsMediaRecordingMultiplexerPath();
            PbOptional<MediaRecordingMultiplexer> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * Collects the recorder directly under the forwarder domain and, when includeMultiplexerPathes
     * is true, every existing target recorder of the multiplexers reachable from it.
     */
    private static ImmutableSet<SubMediaRecorderPath<?, ?, ?>> getMediaRecorderPathes(BaseTelephonyRouterForwarderDomainPath<?, ?> telephonyRouterForwarderDomainPath, ConfigStatusConfiguration configuration, boolean includeMultiplexerPathes) {
        ImmutableSet.Builder<SubMediaRecorderPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        // The recorder directly under the forwarder domain is checked first, so in the returned
        // set it comes before any multiplexer target.
        SubMediaRecorderPath<?, ?, ?> path = telephonyRouterForwarderDomainPath.mediaRecorderPath();
        PbOptional<MediaRecorder> object = path.getElement(configuration);
        if (object.isPresent()) {
            setBuilder.add(path);
        }

        // The false flag is what ends the recursion: the multiplexer lookup calls back here with
        // false, so multiplexer targets are collected one level deep only and the two methods
        // cannot call each other forever.
        if (includeMultiplexerPathes) {
            ImmutableSet<SubMediaRecordingMultiplexerPath<?, ?, ?>> mediaRecordingMultiplexerPathes
                    = getMediaRecordingMultiplexerPathes(telephonyRouterForwarderDomainPath, configuration);

            for (SubMediaRecordingMultiplexerPath<?, ?, ?> mediaRecordingMultiplexerPath : mediaRecordingMultiplexerPathes) {
                // Targets are addressed by index, so the count is read from the current
                // configuration; a count of zero adds nothing for that multiplexer.
                int targetsCount = mediaRecordingMultiplexerPath.targetsCount(configuration);
                // With targetsCount 3, the indices 0, 1 and 2 are tried. A target whose element is
                // absent is skipped without ending the loop, so later targets are still collected.
                for (int i=0; i<targetsCount; i++) {
                    SubMediaRecorderPath<?, ?, ?> mediaRecorderPath = mediaRecordingMultiplexerPath.targetPath(i);
                    // object is reused for each target. The direct recorder's result has already
                    // been used above, so overwriting it loses nothing.
                    object = mediaRecorderPath.getElement(configuration);
                    if (object.isPresent()) {
                        setBuilder.add(mediaRecorderPath);
                    }
                }
            }
        }
        return setBuilder.build();
    }

    /**
     * Collects the forwarding stack directly under the domain plus the forwarder referenced by
     * each telephony recorder backend.
     */
    private static ImmutableSet<SubTelephonyForwardingStackPath<?, ?, ?>> getTelephonyForwardingStackPathes(BaseTelephonyRouterForwarderDomainPath<?, ?> telephonyRouterForwarderDomainPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubTelephonyForwardingStackPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        // The domain's own forwarding stack is added first, so it precedes the forwarders found
        // through recorders in the returned set.
        SubTelephonyForwardingStackPath<?, ?, ?> path = telephonyRouterForwarderDomainPath.telephonyForwardingStackPath();
        PbOptional<TelephonyForwardingStack> object = path.getElement(configuration);
        if (object.isPresent()) {
            setBuilder.add(path);
        }

        // This goes through getMediaTelephonyRecorderPathes, which does not call back into this
        // method, so there is no cycle.
        ImmutableSet<SubMediaTelephonyRecorderPath<?, ?, ?>> mediaTelephonyRecordPathes
                = getMediaTelephonyRecorderPathes(telephonyRouterForwarderDomainPath, configuration);

        for (SubMediaTelephonyRecorderPath<?, ?, ?> mediaTelephonyRecordPath : mediaTelephonyRecordPathes) {
            // path and object are reassigned for each recorder's forwarder. The domain's own stack
            // was added before the loop, so overwriting the variables does not drop it.
            path = mediaTelephonyRecordPath.telephonyForwarderPath();
            object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubTelephonyViaWebrtcStackPath<?, ?, ?>> getTelephonyViaWebrtcStackPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubTelephonyViaWebrtcStackPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        // The telephony stack's backend is read as a WebRTC telephony stack. Only a backend that
        // resolves that way adds a path, so the result holds zero or one path.
        SubTelephonyViaWebrtcStackPath<?, ?, ?> telWebrtcStackPath = telephonyStackPath.backendStackAsTelephonyViaWebrtcStackPath();
        PbOptional<TelephonyViaWebrtcStack> telwebrtcStack = telWebrtcStackPath.getElement(configuration);
        if (telwebrtcStack.isPresent()) {
            setBuilder.add(telWebrtcStackPath);
        }
        return setBuilder.build();
    }

    /**
     * The chain is telephony stack backend, then WebRTC telephony stack, then its WebRTC server,
     * so the result has at most one path.
     */
    private static ImmutableSet<SubWebrtcServerStackPath<?, ?, ?>> getWebrtcServerStackPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubWebrtcServerStackPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubTelephonyViaWebrtcStackPath<?, ?, ?>> telWebrtcStackPathes
                = getTelephonyViaWebrtcStackPathes(telephonyStackPath, configuration);

        for (SubTelephonyViaWebrtcStackPath<?, ?, ?> telWebrtcStackPath : telWebrtcStackPathes) {
            SubWebrtcServerStackPath<?, ?, ?> path = telWebrtcStackPath.webrtcServerPath();
            PbOptional<WebrtcServerStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * Websocket stacks are the backends of WebRTC servers, which in turn hang off the WebRTC
     * telephony stack.
     */
    private static ImmutableSet<SubWebsocketStackPath<?, ?, ?>> getWebsocketStackPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        // The set has at most one path, because the WebRTC server set it extends holds at most
        // one.
        ImmutableSet.Builder<SubWebsocketStackPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubWebrtcServerStackPath<?, ?, ?>> webrtcServerStackPathes
                = getWebrtcServerStackPathes(telephonyStackPath, configuration);

        for (SubWebrtcServerStackPath<?, ?, ?> webrtcServerStackPath : webrtcServerStackPathes) {
            SubWebsocketStackPath<?, ?, ?> path = webrtcServerStackPath.backendAsWebsocketPath();
            PbOptional<WebsocketStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * QoS profiles come from SIP transport options and from SDP network options.
     */
    private static ImmutableSet<SubQosProfilePath<?, ?, ?>> getQosProfilePathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        // SIP transport options are searched before SDP network options. When both lead to the
        // same QoS profile, this order decides which path the public lookup returns, since it
        // keeps the first equal element.
        ImmutableSet.Builder<SubQosProfilePath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubSipStackPath<?, ?, ?>> siptStackPathes
                = getSipStackPathes(telephonyStackPath, configuration);

        for (SubSipStackPath<?, ?, ?> siptStackPath : siptStackPathes) {
            // The transport options step is not resolved on its own; only the QoS profile at the
            // end of the chain is checked.
            SubQosProfilePath<?, ?, ?> path = siptStackPath.transportOptionsPath().qosProfilePath();
            PbOptional<QosProfile> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        ImmutableSet<SubMediaNegotiationViaSdpStackPath<?, ?, ?>> mediaNegotiationViaSdpStackPathes
                = getMediaNegotiationStackPathes(telephonyStackPath, configuration);

        for (SubMediaNegotiationViaSdpStackPath<?, ?, ?> mediaNegotiationViaSdpStackPath : mediaNegotiationViaSdpStackPathes) {
            SubQosProfilePath<?, ?, ?> path = mediaNegotiationViaSdpStackPath.networkOptionsPath().qosProfilePath();
            PbOptional<QosProfile> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * The load balancer variant has only the SIP transport options source, because it has no SDP
     * stack helper. Since its SIP stack set holds at most one path, so does this.
     */
    private static ImmutableSet<SubQosProfilePath<?, ?, ?>> getQosProfilePathes(BaseLoadBalancerPath<?, ?> loadBalancerPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubQosProfilePath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        Set<SubSipStackPath<?, ?, ?>> sipStackPathes = getSipStackPathes(loadBalancerPath, configuration);
        for (SubSipStackPath<?, ?, ?> sipStackPath : sipStackPathes) {
            SubQosProfilePath<?, ?, ?> path = sipStackPath.transportOptionsPath().qosProfilePath();
            PbOptional<QosProfile> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * Network mappings come from SIP transport options and from SDP network options.
     */
    private static ImmutableSet<SubNetworkMappingPath<?, ?, ?>> getNetworkMappingStackPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        // Mappings from SIP transport options come first, then those from SDP network options. A
        // mapping shared by several stacks can appear once per distinct path.
        ImmutableSet.Builder<SubNetworkMappingPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubSipStackPath<?, ?, ?>> sipStackPathes
                = getSipStackPathes(telephonyStackPath, configuration);

        for (SubSipStackPath<?, ?, ?> sipStackPath : sipStackPathes) {
            SubNetworkMappingPath<?, ?, ?> path = sipStackPath.transportOptionsPath().networkMappingPath();
            PbOptional<NetworkMapping> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        ImmutableSet<SubMediaNegotiationViaSdpStackPath<?, ?, ?>> mediaNegotiationViaSdpStackPathes
                = getMediaNegotiationStackPathes(telephonyStackPath, configuration);

        for (SubMediaNegotiationViaSdpStackPath<?, ?, ?> mediaNegotiationViaSdpStackPath : mediaNegotiationViaSdpStackPathes) {
            SubNetworkMappingPath<?, ?, ?> path = mediaNegotiationViaSdpStackPath.networkOptionsPath().networkMappingPath();
            PbOptional<NetworkMapping> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * This has one source: the transport options of the load balancer's redirect SIP stack, giving
     * zero or one path.
     */
    private static ImmutableSet<SubNetworkMappingPath<?, ?, ?>> getNetworkMappingStackPathes(BaseLoadBalancerPath<?, ?> loadBalancerPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubNetworkMappingPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        Set<SubSipStackPath<?, ?, ?>> sipStackPathes = getSipStackPathes(loadBalancerPath, configuration);

        for (SubSipStackPath<?, ?, ?> sipStackPath : sipStackPathes) {
            SubNetworkMappingPath<?, ?, SipTransportLayerOptions> path = sipStackPath.transportOptionsPath().networkMappingPath();
            PbOptional<NetworkMapping> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * Peer whitelists come from SIP transport options and from SDP network options.
     */
    private static ImmutableSet<SubNetworkPeerWhitelistPath<?, ?, ?>> getNetworkPeerWhitelistPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        // Whitelists from SIP transport options are added before those from SDP network options,
        // which fixes the order the public lookup searches them in.
        ImmutableSet.Builder<SubNetworkPeerWhitelistPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubSipStackPath<?, ?, ?>> sipStackPathes
                = getSipStackPathes(telephonyStackPath, configuration);

        for (SubSipStackPath<?, ?, ?> sipStackPath : sipStackPathes) {
            SubNetworkPeerWhitelistPath<?, ?, ?> path = sipStackPath.transportOptionsPath().networkPeerWhitelistPath();
            PbOptional<NetworkPeerWhitelist> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        ImmutableSet<SubMediaNegotiationViaSdpStackPath<?, ?, ?>> mediaNegotiationViaSdpStackPathes
                = getMediaNegotiationStackPathes(telephonyStackPath, configuration);

        for (SubMediaNegotiationViaSdpStackPath<?, ?, ?> mediaNegotiationViaSdpStackPath : mediaNegotiationViaSdpStackPathes) {
            SubNetworkPeerWhitelistPath<?, ?, ?> path = mediaNegotiationViaSdpStackPath.networkOptionsPath().networkPeerWhitelistPath();
            PbOptional<NetworkPeerWhitelist> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * This has a single source, the redirect SIP stack's transport options, so it yields zero or
     * one path.
     */
    private static ImmutableSet<SubNetworkPeerWhitelistPath<?, ?, ?>> getNetworkPeerWhitelistPathes(BaseLoadBalancerPath<?, ?> loadBalancerPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubNetworkPeerWhitelistPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        Set<SubSipStackPath<?, ?, ?>> sipStackPathes = getSipStackPathes(loadBalancerPath, configuration);

        for (SubSipStackPath<?, ?, ?> sipStackPath : sipStackPathes) {
            SubNetworkPeerWhitelistPath<?, ?, ?> path = sipStackPath.transportOptionsPath().networkPeerWhitelistPath();
            PbOptional<NetworkPeerWhitelist> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * Security profiles are gathered from three sources: DTLS on SDP negotiation, SIP transport
     * options and websocket stacks.
     */
    private static ImmutableSet<SubNetworkSecurityProfilePath<?, ?, ?>> getNetworkSecurityProfilePathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubNetworkSecurityProfilePath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubMediaNegotiationViaSdpStackPath<?, ?, ?>> mediaNegotiationViaSdpStackPathes
                = getMediaNegotiationStackPathes(telephonyStackPath, configuration);

        for (SubMediaNegotiationViaSdpStackPath<?, ?, ?> mediaNegotiationViaSdpStackPath : mediaNegotiationViaSdpStackPathes) {
            // For SDP negotiation the DTLS security profile of the network options is taken. Other
            // profile slots on those options are not consulted here.
            SubNetworkSecurityProfilePath<?, ?, ?> path = mediaNegotiationViaSdpStackPath.networkOptionsPath().dtlsNetworkSecurityProfilePath();
            PbOptional<NetworkSecurityProfile> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        ImmutableSet<SubSipStackPath<?, ?, ?>> sipStackPathes
                = getSipStackPathes(telephonyStackPath, configuration);

        for (SubSipStackPath<?, ?, ?> sipStackPath : sipStackPathes) {
            SubNetworkSecurityProfilePath<?, ?, ?> path = sipStackPath.transportOptionsPath().networkSecurityProfilePath();
            PbOptional<NetworkSecurityProfile> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        // The websocket source is the longest chain in this class: telephony stack backend, WebRTC
        // telephony stack, WebRTC server, websocket stack, profile. It yields at most one path.
        ImmutableSet<SubWebsocketStackPath<?, ?, ?>> websocketStackPathes
                = getWebsocketStackPathes(telephonyStackPath, configuration);

        for (SubWebsocketStackPath<?, ?, ?> websocketStackPath : websocketStackPathes) {
            SubNetworkSecurityProfilePath<?, ?, ?> path = websocketStackPath.networkSecurityProfilePath();
            PbOptional<NetworkSecurityProfile> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * Only the transport options of the redirect SIP stack are consulted, giving zero or one path.
     */
    private static ImmutableSet<SubNetworkSecurityProfilePath<?, ?, ?>> getNetworkSecurityProfilePathes(BaseLoadBalancerPath<?, ?> loadBalancerPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubNetworkSecurityProfilePath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        Set<SubSipStackPath<?, ?, ?>> sipStackPathes = getSipStackPathes(loadBalancerPath, configuration);

        for (SubSipStackPath<?, ?, ?> sipStackPath : sipStackPathes) {
            SubNetworkSecurityProfilePath<?, ?, ?> path = sipStackPath.transportOptionsPath().networkSecurityProfilePath();
            PbOptional<NetworkSecurityProfile> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * Network controllers are gathered from SDP network options, SIP transport options and
     * websocket stacks.
     */
    private static ImmutableSet<SubNetworkControllerPath<?, ?, ?>> getNetworkControllerPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        // Sources are added in the order SDP network options, SIP transport options, websocket
        // stacks. This is the same order as the security profile lookup, and it decides which path
        // wins when several resolve to the same controller.
        ImmutableSet.Builder<SubNetworkControllerPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubMediaNegotiationViaSdpStackPath<?, ?, ?>> mediaNegotiationViaSdpStackPathes
                = getMediaNegotiationStackPathes(telephonyStackPath, configuration);

        for (SubMediaNegotiationViaSdpStackPath<?, ?, ?> mediaNegotiationViaSdpStackPath : mediaNegotiationViaSdpStackPathes) {
            SubNetworkControllerPath<?, ?, ?> path = mediaNegotiationViaSdpStackPath.networkOptionsPath().networkControllerPath();
            PbOptional<NetworkController> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        ImmutableSet<SubSipStackPath<?, ?, ?>> sipStackPathes
                = getSipStackPathes(telephonyStackPath, configuration);

        for (SubSipStackPath<?, ?, ?> sipStackPath : sipStackPathes) {
            SubNetworkControllerPath<?, ?, ?> path = sipStackPath.transportOptionsPath().networkControllerPath();
            PbOptional<NetworkController> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        ImmutableSet<SubWebsocketStackPath<?, ?, ?>> websocketStackPathes
                = getWebsocketStackPathes(telephonyStackPath, configuration);

        for (SubWebsocketStackPath<?, ?, ?> websocketStackPath : websocketStackPathes) {
            // A websocket stack's own controller is included, so a controller used only by a
            // WebRTC websocket is still found.
            SubNetworkControllerPath<?, ?, ?> path = websocketStackPath.networkControllerPath();
            PbOptional<NetworkController> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * This is the same single-source shape as the other load balancer helpers: the controller of
     * the redirect SIP stack's transport options.
     */
    private static ImmutableSet<SubNetworkControllerPath<?, ?, ?>> getNetworkControllerPathes(BaseLoadBalancerPath<?, ?> loadBalancerPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubNetworkControllerPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        Set<SubSipStackPath<?, ?, ?>> sipStackPathes = getSipStackPathes(loadBalancerPath, configuration);

        for (SubSipStackPath<?, ?, ?> sipStackPath : sipStackPathes) {
            SubNetworkControllerPath<?, ?, ?> path = sipStackPath.transportOptionsPath().networkControllerPath();
            PbOptional<NetworkController> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * SDP negotiation stacks come from SIP user agents and from WebRTC telephony stacks.
     */
    private static ImmutableSet<SubMediaNegotiationViaSdpStackPath<?, ?, ?>> getMediaNegotiationStackPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        // User agents here include those reached through registration routes, so an SDP stack of a
        // registration's user agent is found too.
        ImmutableSet.Builder<SubMediaNegotiationViaSdpStackPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubSipUserAgentStackPath<?, ?, ?>> sipUserAgentPathes
                = getSipUserAgentPathes(telephonyStackPath, configuration);

        for (SubSipUserAgentStackPath<?, ?, ?> sipUserAgentPath : sipUserAgentPathes) {
            // Each user agent contributes at most one SDP stack path, and a stack shared by
            // several user agents can appear once per distinct path.
            SubMediaNegotiationViaSdpStackPath<?, ?, ?> path = sipUserAgentPath.mediaMediaNegotiationViaSdpStackPath();
            PbOptional<MediaNegotiationViaSdpStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        ImmutableSet<SubTelephonyViaWebrtcStackPath<?, ?, ?>> telephonyViaWebrtcStackPathes
                = getTelephonyViaWebrtcStackPathes(telephonyStackPath, configuration);

        for (SubTelephonyViaWebrtcStackPath<?, ?, ?> telephonyViaWebrtcStackPath : telephonyViaWebrtcStackPathes) {
            SubMediaNegotiationViaSdpStackPath<?, ?, ?> path = telephonyViaWebrtcStackPath.mediaNegotiationPath();
            PbOptional<MediaNegotiationViaSdpStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * Collects every SIP stack reachable under the telephony stack: via user agents, registrars,
     * load balancing redirects, plain routes and registration user agents.
     */
    private static ImmutableSet<SubSipStackPath<?, ?, ?>> getSipStackPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        // Sources are added in the order user agents, registrars, load balancing redirects, plain
        // routes, registrations. The public lookup relies on this order when several paths resolve
        // to the same stack.
        ImmutableSet.Builder<SubSipStackPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubSipUserAgentStackPath<?, ?, ?>> sipUserAgentPathes
                = getSipUserAgentPathes(telephonyStackPath, configuration);

        for (SubSipUserAgentStackPath<?, ?, ?> sipUserAgentPath : sipUserAgentPathes) {
            // baseSipStackPath is the user agent's underlying SIP stack. A user agent whose stack
            // does not resolve adds nothing.
            SubSipStackPath<?, ?, ?> path = sipUserAgentPath.baseSipStackPath();
            PbOptional<SipStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        ImmutableSet<SubSipRegistrarPath<?, ?, ?>> sipRegistrarPathes
                = getSipRegistrarPathes(telephonyStackPath, configuration);

        for (SubSipRegistrarPath<?, ?, ?> sipRegistrarPath : sipRegistrarPathes) {
            SubSipStackPath<?, ?, ?> path = sipRegistrarPath.sipStackPath();
            PbOptional<SipStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        ImmutableSet<SubSipLoadBalancingStackPath<?, ?, ?>> sipLoadBalancingStackPathes
                = getSipLoadBalancingStackPathes(telephonyStackPath, configuration);

        for (SubSipLoadBalancingStackPath<?, ?, ?> sipLoadBalancingStackPath : sipLoadBalancingStackPathes) {
            // For a load balancing stack, the SIP stack taken is its redirect target.
            SubSipStackPath<?, ?, ?> path = sipLoadBalancingStackPath.redirectSipStackPath();
            PbOptional<SipStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        ImmutableSet<SubSipRoutesPlainRoutePath<?, ?, ?>> sipRoutesPlainRoutePathes
                = getSipRoutesPlainRoutePathes(telephonyStackPath, configuration);

        for (SubSipRoutesPlainRoutePath<?, ?, ?> sipRoutesPlainRoutePath : sipRoutesPlainRoutePathes) {
            SubSipStackPath<?, ?, ?> path = sipRoutesPlainRoutePath.sipStackPath();
            PbOptional<SipStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        ImmutableSet<SubSipUserAgentRegistrationPath<?, ?, ?>> sipUserAgentRegistrationPathes
                = getSipUserAgentRegistrationPathes(telephonyStackPath, configuration);

        for (SubSipUserAgentRegistrationPath<?, ?, ?> sipUserAgentRegistrationPath : sipUserAgentRegistrationPathes) {
            // For registrations the SIP stack is reached through the registration's user agent.
            SubSipStackPath<?, ?, ?> path = sipUserAgentRegistrationPath.sipUserAgentStackPath().baseSipStackPath();
            PbOptional<SipStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * Under a load balancer SIP stacks come only from the load balancing stack's redirect target.
     */
    private static ImmutableSet<SubSipStackPath<?, ?, ?>> getSipStackPathes(BaseLoadBalancerPath<?, ?> loadBalancerPath, ConfigStatusConfiguration configuration) {
        // Zero or one path results, since the load balancer has one load balancing stack and each
        // stack has one redirect target.
        ImmutableSet.Builder<SubSipStackPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        ImmutableSet<SubSipLoadBalancingStackPath<?, ?, ?>> sipLoadBalancingStackPathes
                = getSipLoadBalancingStackPathes(loadBalancerPath, configuration);

        for (SubSipLoadBalancingStackPath<?, ?, ?> sipLoadBalancingStackPath : sipLoadBalancingStackPathes) {
            SubSipStackPath<?, ?, ?> path = sipLoadBalancingStackPath.redirectSipStackPath();
            PbOptional<SipStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubStandardTransportConnectionPath<?, ?, ?>> getStandardTransportConnectionPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        // Standard transport connections are taken from indexed routes of each SIP telephony stack
        // and from the two Teams explicit routes.
        ImmutableSet.Builder<SubStandardTransportConnectionPath<?, ?, ?>>  setBuilder = ImmutableSet.builder();

        Set<SubTelephonyViaSipStackPath<?, ?, ?>> telephonyViaSipStackPathes
                = getTelephonyViaSipStackPathes(telephonyStackPath, configuration);

        for (SubTelephonyViaSipStackPath<?, ?, ?> telephonyViaSipStackPath : telephonyViaSipStackPathes) {
            // Each route is read as a standard transport connection; routes of another kind yield
            // an absent element and are skipped.
            int routeCount = telephonyViaSipStackPath.baseRoutePathCount(configuration);
            // With routeCount 2, indices 0 and 1 are tried, and a count of zero adds nothing for
            // that stack.
            for (int i = 0; i < routeCount; i++) {
                SubStandardTransportConnectionPath<?, ?, ?> path = telephonyStackPath.backendStackAsTelephonyViaSipStackPath().baseRoutePath(i).sipRoutesRouteAsStandardTransportConnectionPath();
                PbOptional<StandardTransportConnection> object = path.getElement(configuration);
                if (object.isPresent()) {
                    setBuilder.add(path);
                }
            }
        }

        Set<SubMsTeamsConnectivityPath<?, ?, ?>> msTeamsConnectivityPathes
                = getMsTeamsConnectivityPathes(telephonyStackPath, configuration);

        for (SubMsTeamsConnectivityPath<?, ?, ?> msTeamsConnectivityPath : msTeamsConnectivityPathes) {
            // Teams connectivity has two explicit routes, cloud and SBA; each is checked on its
            // own, so either one may be missing.
            SubStandardTransportConnectionPath<?, ?, ?> aynnodeSipRoutePath = msTeamsConnectivityPath.cloudExplicitRouteAsStandardTransportConnectionPath();
            PbOptional<StandardTransportConnection> object = aynnodeSipRoutePath.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(aynnodeSipRoutePath);
            }
            // The same variable is reused for the SBA route. The cloud route was already added or
            // dropped above.
            aynnodeSipRoutePath = msTeamsConnectivityPath.sbaExplicitRouteAsStandardTransportConnectionPath();
            object = aynnodeSipRoutePath.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(aynnodeSipRoutePath);
            }
        }

        return setBuilder.build();
    }

    /**
     * Load balancing stacks used as routes, from indexed base routes and from Teams explicit
     * routes.
     */
    private static ImmutableSet<SubSipLoadBalancingStackPath<?, ?, ?>> getSipLoadBalancingStackPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        // This has the same two sources as the transport connection lookup, with each route read
        // as a load balancing stack instead.
        ImmutableSet.Builder<SubSipLoadBalancingStackPath<?, ?, ?>>  setBuilder = ImmutableSet.builder();

        Set<SubTelephonyViaSipStackPath<?, ?, ?>> telephonyViaSipStackPathes
                = getTelephonyViaSipStackPathes(telephonyStackPath, configuration);

        for (SubTelephonyViaSipStackPath<?, ?, ?> telephonyViaSipStackPath : telephonyViaSipStackPathes) {
            int routeCount = telephonyViaSipStackPath.baseRoutePathCount(configuration);
            for (int i = 0; i < routeCount; i++) {
                // Each route index is read as a load balancing stack. Routes of another kind
                // resolve to absent and are skipped.
                SubSipLoadBalancingStackPath<?, ?, ?> path = telephonyStackPath.backendStackAsTelephonyViaSipStackPath().baseRoutePath(i).sipRoutesRouteAsSipLoadBalancingStackPath();
                PbOptional<SipLoadBalancingStack> object = path.getElement(configuration);
                if (object.isPresent()) {
                    setBuilder.add(path);
                }
            }
        }

        Set<SubMsTeamsConnectivityPath<?, ?, ?>> msTeamsConnectivityPathes
                = getMsTeamsConnectivityPathes(telephonyStackPath, configuration);

        for (SubMsTeamsConnectivityPath<?, ?, ?> msTeamsConnectivityPath : msTeamsConnectivityPathes) {
            // Both the cloud and the SBA explicit route are checked, so one Teams connectivity can
            // add up to two load balancing stacks.
            SubSipLoadBalancingStackPath<?, ?, ?> aynnodeSipRoutePath = msTeamsConnectivityPath.cloudExplicitRouteAsSipLoadBalancingStackPath();
            PbOptional<SipLoadBalancingStack> object = aynnodeSipRoutePath.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(aynnodeSipRoutePath);
            }
            aynnodeSipRoutePath = msTeamsConnectivityPath.sbaExplicitRouteAsSipLoadBalancingStackPath();
            object = aynnodeSipRoutePath.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(aynnodeSipRoutePath);
            }
        }

        return setBuilder.build();
    }

    /**
     * A load balancer holds a single load balancing stack; the set has at most one path.
     */
    private static ImmutableSet<SubSipLoadBalancingStackPath<?, ?, ?>> getSipLoadBalancingStackPathes(BaseLoadBalancerPath<?, ?> loadBalancerPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubSipLoadBalancingStackPath<?, ?, ?>>  setBuilder = ImmutableSet.builder();

        // The load balancing stack sits directly on the load balancer path, with no intermediate
        // step to resolve.
        SubSipLoadBalancingStackPath<?, ?, ?> path = loadBalancerPath.sipLoadBalancingStackPath();
        PbOptional<SipLoadBalancingStack> object = path.getElement(configuration);
        if (object.isPresent()) {
            setBuilder.add(path);
        }
        return setBuilder.build();
    }

    /**
     * Plain routes, from indexed base routes and from Teams explicit routes.
     */
    private static ImmutableSet<SubSipRoutesPlainRoutePath<?, ?, ?>> getSipRoutesPlainRoutePathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubSipRoutesPlainRoutePath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        Set<SubTelephonyViaSipStackPath<?, ?, ?>> telephonyViaSipStackPathes
                = getTelephonyViaSipStackPathes(telephonyStackPath, configuration);

        for (SubTelephonyViaSipStackPath<?, ?, ?> telephonyViaSipStackPath : telephonyViaSipStackPathes) {
            // Routes are indexed from 0 to the count read from the configuration; a count of zero
            // adds nothing.
            int routeCount = telephonyViaSipStackPath.baseRoutePathCount(configuration);
            for (int i = 0; i < routeCount; i++) {
                // Each route index is read as a plain route, and only indices whose route resolves
                // that way add a path.
                SubSipRoutesPlainRoutePath<?, ?, ?> path = telephonyStackPath.backendStackAsTelephonyViaSipStackPath().baseRoutePath(i).sipRoutesRouteAsSipRoutesPlainRoutePath();
                PbOptional<SipRoutesPlainRoute> object = path.getElement(configuration);
                if (object.isPresent()) {
                    setBuilder.add(path);
                }
            }
        }

        Set<SubMsTeamsConnectivityPath<?, ?, ?>> msTeamsConnectivityPathes
                = getMsTeamsConnectivityPathes(telephonyStackPath, configuration);

        for (SubMsTeamsConnectivityPath<?, ?, ?> msTeamsConnectivityPath : msTeamsConnectivityPathes) {
            // The cloud route is checked before the SBA route, so a cloud plain route precedes an
            // SBA one in the set.
            SubSipRoutesPlainRoutePath<?, ?, ?> aynnodeSipRoutePath = msTeamsConnectivityPath.cloudExplicitRouteAsSipRoutesPlainRoutePath();
            PbOptional<SipRoutesPlainRoute> object = aynnodeSipRoutePath.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(aynnodeSipRoutePath);
            }
            aynnodeSipRoutePath = msTeamsConnectivityPath.sbaExplicitRouteAsSipRoutesPlainRoutePath();
            object = aynnodeSipRoutePath.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(aynnodeSipRoutePath);
            }
        }

        return setBuilder.build();
    }

    /**
     * Registrations are found among the indexed base routes of each SIP telephony stack and among
     * the Teams cloud and SBA explicit routes.
     */
    private static ImmutableSet<SubSipUserAgentRegistrationPath<?, ?, ?>> getSipUserAgentRegistrationPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubSipUserAgentRegistrationPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        Set<SubTelephonyViaSipStackPath<?, ?, ?>> telephonyViaSipStackPathes
                = getTelephonyViaSipStackPathes(telephonyStackPath, configuration);

        for (SubTelephonyViaSipStackPath<?, ?, ?> telephonyViaSipStackPath : telephonyViaSipStackPathes) {
            int routeCount = telephonyViaSipStackPath.baseRoutePathCount(configuration);
            for (int i = 0; i < routeCount; i++) {
                // Each route index is read as a user agent registration. Routes of another kind
                // resolve to absent and are skipped.
                SubSipUserAgentRegistrationPath<?, ?, ?> path = telephonyStackPath.backendStackAsTelephonyViaSipStackPath().baseRoutePath(i).sipRoutesRouteAsSipUserAgentRegistrationPath();
                PbOptional<SipUserAgentRegistration> object = path.getElement(configuration);
                if (object.isPresent()) {
                    setBuilder.add(path);
                }
            }
        }

        Set<SubMsTeamsConnectivityPath<?, ?, ?>> msTeamsConnectivityPathes
                = getMsTeamsConnectivityPathes(telephonyStackPath, configuration);

        for (SubMsTeamsConnectivityPath<?, ?, ?> msTeamsConnectivityPath : msTeamsConnectivityPathes) {
            // Teams explicit routes can themselves be registrations. Their user agents and SIP
            // stacks are then picked up by the helpers built on this set.
            SubSipUserAgentRegistrationPath<?, ?, ?> aynnodeSipRoutePath = msTeamsConnectivityPath.cloudExplicitRouteAsSipUserAgentRegistrationPath();
            PbOptional<SipUserAgentRegistration> object = aynnodeSipRoutePath.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(aynnodeSipRoutePath);
            }
            aynnodeSipRoutePath = msTeamsConnectivityPath.sbaExplicitRouteAsSipUserAgentRegistrationPath();
            object = aynnodeSipRoutePath.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(aynnodeSipRoutePath);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubSipRegistrarPath<?, ?, ?>> getSipRegistrarPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubSipRegistrarPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        Set<SubTelephonyViaSipStackPath<?, ?, ?>> telephonyViaSipStackPathes
                = getTelephonyViaSipStackPathes(telephonyStackPath, configuration);

        for (SubTelephonyViaSipStackPath<?, ?, ?> telephonyViaSipStackPath : telephonyViaSipStackPathes) {
            // The registrar is found through the registrar options of each SIP telephony stack.
            // With the backend plus both Teams SIP nodes, up to three paths can result.
            SubSipRegistrarPath<?, ?, ?> path = telephonyViaSipStackPath.registrarOptionsPath().sipRegistrarPath();
            PbOptional<SipRegistrar> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * A user agent stack is found both directly on each SIP telephony stack and through each
     * registration route; duplicates collapse in the set.
     */
    private static ImmutableSet<SubSipUserAgentStackPath<?, ?, ?>> getSipUserAgentPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubSipUserAgentStackPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        Set<SubTelephonyViaSipStackPath<?, ?, ?>> telephonyViaSipStackPathes
                = getTelephonyViaSipStackPathes(telephonyStackPath, configuration);

        for (SubTelephonyViaSipStackPath<?, ?, ?> telephonyViaSipStackPath : telephonyViaSipStackPathes) {
            // Each SIP telephony stack's own user agent comes first, before the registration user
            // agents added below.
            SubSipUserAgentStackPath<?, ?, ?> path = telephonyViaSipStackPath.baseSipUserAgentStackPath();
            PbOptional<SipUserAgentStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }

        Set<SubSipUserAgentRegistrationPath<?, ?, ?>> sipUserAgentRegistrationPathes
                = getSipUserAgentRegistrationPathes(telephonyStackPath, configuration);

        for (SubSipUserAgentRegistrationPath<?, ?, ?> sipUserAgentRegistrationPath : sipUserAgentRegistrationPathes) {
            // A registration's user agent is included even when it differs from the stack's base
            // user agent. A path equal to one already added is kept once.
            SubSipUserAgentStackPath<?, ?, ?> path = sipUserAgentRegistrationPath.sipUserAgentStackPath();
            PbOptional<SipUserAgentStack> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    private static ImmutableSet<SubMsTeamsTenantPath<?, ?, ?>> getMsTeamsTenantPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        // The path is built before the builder, but nothing reads either until the element check,
        // so the order of these two statements has no effect.
        SubMsTeamsTenantPath<?, ?, ?> path = telephonyStackPath.backendStackAsMsTeamsTenantPath();
        ImmutableSet.Builder<SubMsTeamsTenantPath<?, ?, ?>> setBuilder = ImmutableSet.builder();
        PbOptional<MsTeamsTenant> object = path.getElement(configuration);
        if (object.isPresent()) {
            setBuilder.add(path);
        }
        return setBuilder.build();
    }

    /**
     * At most one tenant exists per telephony stack backend, so at most one connectivity path is
     * returned.
     */
    private static ImmutableSet<SubMsTeamsConnectivityPath<?, ?, ?>> getMsTeamsConnectivityPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        ImmutableSet<SubMsTeamsTenantPath<?, ?, ?>> tenantPathes = getMsTeamsTenantPathes(telephonyStackPath, configuration);
        ImmutableSet.Builder<SubMsTeamsConnectivityPath<?, ?, ?>> setBuilder = ImmutableSet.builder();
        for (SubMsTeamsTenantPath<?, ?, ?> tenantPath : tenantPathes) {
            // The connectivity is read off the tenant, so without a tenant resolving as the
            // backend there is no connectivity and every Teams-based source in this class is
            // empty.
            SubMsTeamsConnectivityPath<?, ?, ?> path = tenantPath.connectivityPath();
            PbOptional<MsTeamsConnectivity> object = path.getElement(configuration);
            if (object.isPresent()) {
                setBuilder.add(path);
            }
        }
        return setBuilder.build();
    }

    /**
     * Collects the SIP stack used as the telephony backend and the cloud and SBA SIP nodes of any
     * Teams connectivity; this is the root of most SIP lookups under a telephony stack.
     */
    private static ImmutableSet<SubTelephonyViaSipStackPath<?, ?, ?>> getTelephonyViaSipStackPathes(BaseTelephonyStackPath<?, ?> telephonyStackPath, ConfigStatusConfiguration configuration) {
        ImmutableSet.Builder<SubTelephonyViaSipStackPath<?, ?, ?>> setBuilder = ImmutableSet.builder();

        // The backend is checked first, so the set holds the backend SIP stack, then the Teams
        // cloud SIP node, then the SBA SIP node. That gives up to three paths, in that order.
        SubTelephonyViaSipStackPath<?, ?, ?> telSipStackPath = telephonyStackPath.backendStackAsTelephonyViaSipStackPath();
        PbOptional<TelephonyViaSipStack> telsipStack = telSipStackPath.getElement(configuration);
        if (telsipStack.isPresent()) {
            setBuilder.add(telSipStackPath);
        }

        Set<SubMsTeamsConnectivityPath<?, ?, ?>> teamsConnectivityPathes
                = getMsTeamsConnectivityPathes(telephonyStackPath, configuration);

        for (SubMsTeamsConnectivityPath<?, ?, ?> teamsConnectivityPath : teamsConnectivityPathes) {
            // telSipStackPath and telsipStack are reused for both nodes. Each node is resolved and
            // added on its own, so a missing cloud node does not stop the SBA node from being
            // added.
            telSipStackPath = teamsConnectivityPath.cloudSipNodePath();
            telsipStack = telSipStackPath.getElement(configuration);
            if (telsipStack.isPresent()) {
                setBuilder.add(telSipStackPath);
            }
            telSipStackPath = teamsConnectivityPath.sbaSipNodePath();
            telsipStack = telSipStackPath.getElement(configuration);
            if (telsipStack.isPresent()) {
                setBuilder.add(telSipStackPath);
            }
        }
        return setBuilder.build();
    }

    /**
     * Builds up to two paths from the object's sort and collection registrations; the set is empty
     * when neither is registered.
     */
    private static ImmutableSet<ObjectChildPath<?, ?, ?, ?>> getConfigstatusObjectPathes(ConfigStatusObjectRecord<?, ?> object,
        ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(object, "object");
        // configuration is checked although it is not read below; only the Paths registrations and
        // the object's sort and name build the result.
        PbArguments.checkNotNull(configuration, "configuration");

        ImmutableSet.Builder<ObjectChildPath<?, ?, ?, ?>> setBuilder = ImmutableSet.builder();

        // The registration is looked up by the object's sort, so two objects of the same sort get
        // paths from the same registration and differ only by name.
        PbOptional<? extends ObjectSortChildPath<?, ?, ?>> sortPath
                = Paths.getObjectSortPath(object.getSort());
        if (sortPath.isPresent()) {
            // A sort path needs only the name, since the registration already fixes the sort.
            setBuilder.add(sortPath.get().objectPath(object.getName()));
        }

        PbOptional<? extends ObjectCollectionChildPath<?, ?, ?>> collectionPath
            = Paths.getObjectCollectionPath(object.getSort());
        if (collectionPath.isPresent()) {
            // Collection paths need the sort as well as the name, since a collection can hold
            // objects of several sorts.
            setBuilder.add(collectionPath.get().objectPath(object.getSort(), object.getName()));
        }

        // The set is empty, or holds the sort path, the collection path or both. When both are
        // present the sort path comes first, which the public fallback relies on.
        return setBuilder.build();
    }

    /**
     * Static utility class; not meant to be instantiated.
     */
    private PathUtils() {

    }
}
