package de.galberex.anfe.config.config_status.object;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbSort;
import de.galberex.xzwo.pb.PbSortSet;
import java.util.Map;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>> {
    private static final ConfigStatusObjectTable EMPTY_INSTANCE = new ConfigStatusObjectTable(Builder.newInstance());

    final ImmutableSortedMap<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> objects;
    final ImmutableMap<PbSort, ConfigStatusSortObjectTable<?>> sortTables;

    private final MediaRecorderBackendGroup mediaRecorderBackends;
    private final MediaSourcesProviderGroup mediaSourcesProviders;
    private final SipRoutesRouteGroup sipRoutesRoutes;
    private final DirectoryGroup directories;
    private final RouteSupervisionGroup routeSupervisions;
    private final WebrtcServerBackendGroup webrtcServerBackends;

    public MediaNegotiationViaSdpStackTable mediaNegotiationViaSdpStacks() {
        return (MediaNegotiationViaSdpStackTable) sortTables.get(MediaNegotiationViaSdpStackTable.SORT);
    }

    public MediaRecorderTable mediaRecorders() {
        return (MediaRecorderTable) sortTables.get(MediaRecorderTable.SORT);
    }

    public MediaRecordingMultiplexerTable mediaRecordingMultiplexers() {
        return (MediaRecordingMultiplexerTable) sortTables.get(MediaRecordingMultiplexerTable.SORT);
    }

    public MediaSourcesAudioProviderTable mediaSourcesAudioProviders() {
        return (MediaSourcesAudioProviderTable) sortTables.get(MediaSourcesAudioProviderTable.SORT);
    }

    public MediaSourcesFileBasedProviderTable mediaSourcesFileBasedProviders() {
        return (MediaSourcesFileBasedProviderTable) sortTables.get(MediaSourcesFileBasedProviderTable.SORT);
    }

    public MediaTelephonyRecorderTable mediaTelephonyRecorders() {
        return (MediaTelephonyRecorderTable) sortTables.get(MediaTelephonyRecorderTable.SORT);
    }

    public MediaTranscodingOptionsTable mediaTranscodingOptionss() {
        return (MediaTranscodingOptionsTable) sortTables.get(MediaTranscodingOptionsTable.SORT);
    }

    public MsGraphClientTable msGraphClients() {
        return (MsGraphClientTable) sortTables.get(MsGraphClientTable.SORT);
    }

    public MsTeamsConnectivityTable msTeamsConnectivitys() {
        return (MsTeamsConnectivityTable) sortTables.get(MsTeamsConnectivityTable.SORT);
    }

    public MsTeamsTenantTable msTeamsTenants() {
        return (MsTeamsTenantTable) sortTables.get(MsTeamsTenantTable.SORT);
    }

    public NetworkControllerTable networkControllers() {
        return (NetworkControllerTable) sortTables.get(NetworkControllerTable.SORT);
    }

    public NetworkMappingTable networkMappings() {
        return (NetworkMappingTable) sortTables.get(NetworkMappingTable.SORT);
    }

    public NetworkPeerWhitelistTable networkPeerWhitelists() {
        return (NetworkPeerWhitelistTable) sortTables.get(NetworkPeerWhitelistTable.SORT);
    }

    public NetworkSecurityProfileTable networkSecurityProfiles() {
        return (NetworkSecurityProfileTable) sortTables.get(NetworkSecurityProfileTable.SORT);
    }

    public NetworkStaticMappingTable networkStaticMappings() {
        return (NetworkStaticMappingTable) sortTables.get(NetworkStaticMappingTable.SORT);
    }

    public NumberValidationRouteSupervisionTable numberValidationRouteSupervisions() {
        return (NumberValidationRouteSupervisionTable) sortTables.get(NumberValidationRouteSupervisionTable.SORT);
    }

    public OauthClientTable oauthClients() {
        return (OauthClientTable) sortTables.get(OauthClientTable.SORT);
    }

    public ProvisioningServerTable provisioningServers() {
        return (ProvisioningServerTable) sortTables.get(ProvisioningServerTable.SORT);
    }

    public QosProfileTable qosProfiles() {
        return (QosProfileTable) sortTables.get(QosProfileTable.SORT);
    }

    public RateLimiterTable rateLimiters() {
        return (RateLimiterTable) sortTables.get(RateLimiterTable.SORT);
    }

    public RestClientRouteSupervisionTable restClientRouteSupervisions() {
        return (RestClientRouteSupervisionTable) sortTables.get(RestClientRouteSupervisionTable.SORT);
    }

    public SipAuthenticationStackTable sipAuthenticationStacks() {
        return (SipAuthenticationStackTable) sortTables.get(SipAuthenticationStackTable.SORT);
    }

    public SipLoadBalancingStackTable sipLoadBalancingStacks() {
        return (SipLoadBalancingStackTable) sortTables.get(SipLoadBalancingStackTable.SORT);
    }

    public SiprecMediaRecorderTable siprecMediaRecorders() {
        return (SiprecMediaRecorderTable) sortTables.get(SiprecMediaRecorderTable.SORT);
    }

    public SipRegistrarTable sipRegistrars() {
        return (SipRegistrarTable) sortTables.get(SipRegistrarTable.SORT);
    }

    public SipRoutesPlainRouteTable sipRoutesPlainRoutes() {
        return (SipRoutesPlainRouteTable) sortTables.get(SipRoutesPlainRouteTable.SORT);
    }

    public SipStackTable sipStacks() {
        return (SipStackTable) sortTables.get(SipStackTable.SORT);
    }

    public SipUserAgentRegistrationTable sipUserAgentRegistrations() {
        return (SipUserAgentRegistrationTable) sortTables.get(SipUserAgentRegistrationTable.SORT);
    }

    public SipUserAgentStackTable sipUserAgentStacks() {
        return (SipUserAgentStackTable) sortTables.get(SipUserAgentStackTable.SORT);
    }

    public SrvLoadBalancerTable srvLoadBalancers() {
        return (SrvLoadBalancerTable) sortTables.get(SrvLoadBalancerTable.SORT);
    }

    public StandardTransportConnectionTable standardTransportConnections() {
        return (StandardTransportConnectionTable) sortTables.get(StandardTransportConnectionTable.SORT);
    }

    public StaticDialStringDirectoryTable staticDialStringDirectories() {
        return (StaticDialStringDirectoryTable) sortTables.get(StaticDialStringDirectoryTable.SORT);
    }

    public StaticUserDirectoryTable staticUserDirectories() {
        return (StaticUserDirectoryTable) sortTables.get(StaticUserDirectoryTable.SORT);
    }

    public TelephonyBasedMediaSourcesProviderTable telephonyBasedMediaSourcesProviders() {
        return (TelephonyBasedMediaSourcesProviderTable) sortTables.get(TelephonyBasedMediaSourcesProviderTable.SORT);
    }

    public TelephonyElinDomainTable telephonyElinDomains() {
        return (TelephonyElinDomainTable) sortTables.get(TelephonyElinDomainTable.SORT);
    }

    public TelephonyForwardingStackTable telephonyForwardingStacks() {
        return (TelephonyForwardingStackTable) sortTables.get(TelephonyForwardingStackTable.SORT);
    }

    public TelephonyRewriteDomainTable telephonyRewriteDomains() {
        return (TelephonyRewriteDomainTable) sortTables.get(TelephonyRewriteDomainTable.SORT);
    }

    public TelephonyRouterForwarderDomainTable telephonyRouterForwarderDomains() {
        return (TelephonyRouterForwarderDomainTable) sortTables.get(TelephonyRouterForwarderDomainTable.SORT);
    }

    public TelephonyRouterStackTable telephonyRouterStacks() {
        return (TelephonyRouterStackTable) sortTables.get(TelephonyRouterStackTable.SORT);
    }

    public TelephonyStackTable telephonyStacks() {
        return (TelephonyStackTable) sortTables.get(TelephonyStackTable.SORT);
    }

    public TelephonyViaSipStackTable telephonyViaSipStacks() {
        return (TelephonyViaSipStackTable) sortTables.get(TelephonyViaSipStackTable.SORT);
    }

    public TelephonyViaUcmaStackTable telephonyViaUcmaStacks() {
        return (TelephonyViaUcmaStackTable) sortTables.get(TelephonyViaUcmaStackTable.SORT);
    }

    public TelephonyViaWebrtcStackTable telephonyViaWebrtcStacks() {
        return (TelephonyViaWebrtcStackTable) sortTables.get(TelephonyViaWebrtcStackTable.SORT);
    }

    public TimeRangeTable timeRanges() {
        return (TimeRangeTable) sortTables.get(TimeRangeTable.SORT);
    }

    public WebrtcServerStackTable webrtcServerStacks() {
        return (WebrtcServerStackTable) sortTables.get(WebrtcServerStackTable.SORT);
    }

    public WebsocketStackTable websocketStacks() {
        return (WebsocketStackTable) sortTables.get(WebsocketStackTable.SORT);
    }

    public XcapiControllerTable xcapiControllers() {
        return (XcapiControllerTable) sortTables.get(XcapiControllerTable.SORT);
    }

    public XcapiControllerDomainTable xcapiControllerDomains() {
        return (XcapiControllerDomainTable) sortTables.get(XcapiControllerDomainTable.SORT);
    }

    public XcapiControllerNodeTable xcapiControllerNodes() {
        return (XcapiControllerNodeTable) sortTables.get(XcapiControllerNodeTable.SORT);
    }

    public MediaRecorderBackendGroup mediaRecorderBackends() {
        return mediaRecorderBackends;
    }

    public MediaSourcesProviderGroup mediaSourcesProviders() {
        return mediaSourcesProviders;
    }

    public DirectoryGroup directories() {
        return directories;
    }

    public RouteSupervisionGroup routeSupervisions() {
        return routeSupervisions;
    }

    public SipRoutesRouteGroup sipRoutesRoutes() {
        return sipRoutesRoutes;
    }

    public WebrtcServerBackendGroup webrtcServerBackends() {
        return webrtcServerBackends;
    }

    public ConfigStatusObjectTable getUnreferencedObjects() {
        final ConfigStatusObjectTable.Builder objectTableBuilder = ConfigStatusObjectTable.Builder
            .newInstance();

        final PbSortSet.Builder topLevelObjectSortsBuilder = PbSortSet.Builder.copyOf(PbSortSet.of(
            TelephonyStack.SORT, TelephonyRouterStack.SORT, TelephonyRouterForwarderDomain.SORT,
            SipAuthenticationStack.SORT, HotStandby.SORT, Condition.SORT, LoadBalancer.SORT,
            TimeRange.SORT));
        topLevelObjectSortsBuilder.addAll(DirectoryGroup.SORTS);

        final PbSortSet topLevelObjectSorts = topLevelObjectSortsBuilder.build();
        for(final ConfigStatusSortObjectTable<?> sortTable : sortTables.values()) {
            if(topLevelObjectSorts.contains(sortTable.getSort())) {
                continue;
            }

            for(final ConfigStatusObjectRecord<?, ?> object : sortTable) {
                if(object.getReferencingObjects(this).isEmpty()) {
                    objectTableBuilder.add(object);
                }
            }
        }

        return objectTableBuilder.build();
    }

    public ConfigStatusObjectTable getSetCommentGraph(final CsObjectRecordName baseObjectName,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        Arguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final SetCommentGraphVisitor visitor = new SetCommentGraphVisitor(baseObject.getComment(),
            blackList, whiteList);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    public ConfigStatusObjectTable getSetEnabledGraph(final CsObjectRecordName baseObjectName,
        final boolean enabled, final CsObjectRecordNameSet blackList,
        final CsObjectRecordNameSet whiteList) {
        Arguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return EMPTY_INSTANCE;
        }

        final SetEnabledGraphVisitor visitor = new SetEnabledGraphVisitor(enabled, blackList,
            whiteList);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    public ConfigStatusObjectTable getCloneGraph(final CsObjectRecordName baseObjectName,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        Arguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final CloneGraphVisitor visitor = new CloneGraphVisitor(blackList, whiteList);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    public ConfigStatusObjectTable getRemoveGraph(final CsObjectRecordName baseObjectName,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        Arguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return EMPTY_INSTANCE;
        }

        final RemoveGraphVisitor visitor = new RemoveGraphVisitor(blackList, whiteList);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    public ConfigStatusObjectTable getDirectoryGraph(final CsObjectRecordName baseObjectName) {
        Arguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final ConfigStatusObjectTable.Builder directoryObjectsBuilder = ConfigStatusObjectTable.Builder
            .newInstance();
        baseObject
            .traverse(this, new DirectoryGraphVisitor(directoryObjectsBuilder));
        return directoryObjectsBuilder.build();
    }

    public ConfigStatusObjectTable getSearchGraph(final CsObjectRecordName baseObjectName) {
        Arguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final SearchGraphVisitor visitor = new SearchGraphVisitor();
        visitor.addCandidate(Optional.empty(), baseObject);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    public ConfigStatusObjectTable getAddReplicationTargetIdentifierGraph(
        final CsObjectRecordName baseObjectName, final PbIdentifier identifier,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        Arguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final AddReplicationSystemIdentifierGraphTraverseVisitor visitor = AddReplicationSystemIdentifierGraphTraverseVisitor
            .newInstance(identifier, blackList, whiteList);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    public ConfigStatusObjectTable getRemoveReplicationTargetIdentifierGraph(
        final CsObjectRecordName baseObjectName, final PbIdentifier identifier,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        Arguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final RemoveReplicationSystemIdentifierGraphTraverseVisitor visitor = RemoveReplicationSystemIdentifierGraphTraverseVisitor
            .newInstance(identifier, blackList, whiteList, this);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    public ConfigStatusObjectTable getAddReplicationRoleIdentifierGraph(
        final CsObjectRecordName baseObjectName, final PbIdentifier identifier,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        Arguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final AddReplicationRoleIdentifierGraphTraverseVisitor visitor = AddReplicationRoleIdentifierGraphTraverseVisitor
            .newInstance(identifier, blackList, whiteList);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    public ConfigStatusObjectTable getRemoveReplicationRoleIdentifierGraph(
        final CsObjectRecordName baseObjectName, final PbIdentifier identifier,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        Arguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final RemoveReplicationRoleIdentifierGraphTraverseVisitor visitor = RemoveReplicationRoleIdentifierGraphTraverseVisitor
            .newInstance(identifier, blackList, whiteList, this);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    public CsObjectRecordNameSet findUnmodifiedObjects(final ConfigStatusObjectTable other) {
        Arguments.checkNotNull(other, "other");

        CsObjectRecordNameSet.Builder builder = null;
        for(final Map.Entry<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> entry : objects
            .entrySet()) {
            final Optional<ConfigStatusObjectRecord<?, ?>> otherObject = other
                .getObject(entry.getKey());
            if(!otherObject.isPresent() || !entry.getValue().equals(otherObject.get())) {
                continue;
            }

            if(builder == null) {
                builder = CsObjectRecordNameSet.Builder.newInstance();
            }

            builder.add(entry.getKey());
        }

        if(builder == null) {
            return CsObjectRecordNameSet.getEmptyInstance();
        } else {
            return builder.build();
        }
    }

}
