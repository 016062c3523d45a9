package de.galberex.anfe.config.config_status.object;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.base.Arguments;
import de.galberex.base.ImmutableIterator;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbSort;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>> {
    final ImmutableSortedMap<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> objects;
    final ImmutableMap<PbSort, ConfigStatusSortObjectTable<?>> sortTables;

    final ImmutableMap<PbSort, ConfigStatusUnknownObjectTable> unknownSortTables;

    private final MediaRecorderBackendGroup mediaRecorderBackends;
    private final MediaSourcesProviderGroup mediaSourcesProviders;
    private final SipRoutesRouteGroup sipRoutesRoutes;
    private final DirectoryGroup directories;
    private final RouteSupervisionGroup routeSupervisions;
    private final WebrtcServerBackendGroup webrtcServerBackends;

    public static final class Builder implements Iterable<ConfigStatusObjectRecord<?, ?>> {
        final TreeMap<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> objects;

        final Map<PbSort, ConfigStatusSortObjectTable.Builder<?>> sortTableBuilders;

        final Map<PbSort, ConfigStatusUnknownObjectTable.Builder> unknownSortTableBuilders = new HashMap<PbSort, ConfigStatusUnknownObjectTable.Builder>();

        private final MediaRecorderBackendGroup.Builder mediaRecorderBackendsBuilder;
        private final MediaSourcesProviderGroup.Builder mediaSourcesProvidersBuilder;
        private final SipRoutesRouteGroup.Builder sipRoutesRoutesBuilder;
        private final DirectoryGroup.Builder directoriesBuilder;
        private final RouteSupervisionGroup.Builder routeSupervisionsBuilder;
        private final WebrtcServerBackendGroup.Builder webrtcServerBackendsBuilder;

        private Builder(final ConfigStatusObjectTable source) {
            Arguments.checkNotNull(source, "source");
            this.objects = new TreeMap<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>>(source.objects);
            sortTableBuilders = new HashMap<PbSort, ConfigStatusSortObjectTable.Builder<?>>();
            for (Map.Entry<PbSort, ConfigStatusSortObjectTable<?>> builderEntry : source.sortTables
                    .entrySet()) {
                sortTableBuilders.put(builderEntry.getKey(), builderEntry.getValue()
                        .newBuilder(this));
            }
            for (Map.Entry<PbSort, ConfigStatusUnknownObjectTable> entry : source.unknownSortTables
                    .entrySet()) {
                unknownSortTableBuilders.put(entry.getKey(), entry.getValue().newBuilder(this));
            }
            this.mediaRecorderBackendsBuilder = new MediaRecorderBackendGroup.Builder(this);
            this.mediaSourcesProvidersBuilder = new MediaSourcesProviderGroup.Builder(this);
            this.sipRoutesRoutesBuilder = new SipRoutesRouteGroup.Builder(this);
            this.directoriesBuilder = new DirectoryGroup.Builder(this);
            this.routeSupervisionsBuilder = new RouteSupervisionGroup.Builder(this);
            this.webrtcServerBackendsBuilder = new WebrtcServerBackendGroup.Builder(this);
        }

        public ConfigStatusSortObjectTable.Builder<?> sortTable(final PbSort sort) {
            Arguments.checkNotNull(sort, "sort");
            ConfigStatusSortObjectTable.Builder<?> result = sortTableBuilders.get(sort);
            if (result == null) {
                // Sorts without a known table fall back to an unknown-object table.
                result = configStatusUnknownObjects(sort);
            }
            return result;
        }

        public ConfigStatusSortObjectTable.Builder<?> sortTable(final String sort) {
            return sortTable(PbSort.newInstance(sort));
        }

        @SuppressWarnings("unchecked")
        public AggregateDirectoryTable.Builder aggregateDirectorys() {
            return (AggregateDirectoryTable.Builder) sortTableBuilders
                    .get(AggregateDirectoryTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public AzureActiveDirectoryTable.Builder azureActiveDirectories() {
            return (AzureActiveDirectoryTable.Builder) sortTableBuilders
                    .get(AzureActiveDirectoryTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public CapiClientTable.Builder capiClients() {
            return (CapiClientTable.Builder) sortTableBuilders.get(CapiClientTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public CapiClientNodeTable.Builder capiClientNodes() {
            return (CapiClientNodeTable.Builder) sortTableBuilders.get(CapiClientNodeTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public ConditionTable.Builder conditions() {
            return (ConditionTable.Builder) sortTableBuilders.get(ConditionTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public ConfigStatusStubTable.Builder configStatusStubs() {
            return (ConfigStatusStubTable.Builder) sortTableBuilders.get(ConfigStatusStubTable.SORT);
        }

        public boolean hasConfigStatusUnknownObjects(final PbSort sort) {
            Arguments.checkNotNull(sort, "sort");
            return unknownSortTableBuilders.containsKey(sort);
        }

        public boolean hasConfigStatusUnknownObjects(final String sort) {
            return hasConfigStatusUnknownObjects(PbSort.newInstance(sort));
        }

        public ConfigStatusUnknownObjectTable.Builder configStatusUnknownObjects(
                final PbSort sort) {
            Arguments.checkNotNull(sort, "sort");
            ConfigStatusUnknownObjectTable.Builder result = unknownSortTableBuilders.get(sort);
            if (result == null) {
                result = ConfigStatusUnknownObjectTable.Builder.newInstance(this, sort);
                unknownSortTableBuilders.put(sort, result);
            }
            return result;
        }

        public ConfigStatusUnknownObjectTable.Builder configStatusUnknownObjects(
                final String sort) {
            return configStatusUnknownObjects(PbSort.newInstance(sort));
        }

        public Iterable<ConfigStatusUnknownObjectTable.Builder> configStatusUnknownObjectsTables() {
            return new Iterable<ConfigStatusUnknownObjectTable.Builder>() {

                @Override
                public Iterator<ConfigStatusUnknownObjectTable.Builder> iterator() {
                    return ImmutableIterator.newInstance(Builder.this.unknownSortTableBuilders.values().iterator());
                }
            };
        }

        public Iterable<ConfigStatusUnknownObject> configStatusUnknownObjects() {
            return new Iterable<ConfigStatusUnknownObject>() {

                @Override
                public Iterator<ConfigStatusUnknownObject> iterator() {
                    return new UnknownObjectsIterator();
                }
            };
        }

        @SuppressWarnings("unchecked")
        public ConfigStatusWrappedTable.Builder configStatusWrappeds() {
            return (ConfigStatusWrappedTable.Builder) sortTableBuilders
                    .get(ConfigStatusWrappedTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public DbDirectoryTable.Builder dbDirectories() {
            return (DbDirectoryTable.Builder) sortTableBuilders.get(DbDirectoryTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public DigitalIdentityAndTrustTable.Builder digitalIdentityAndTrusts() {
            return (DigitalIdentityAndTrustTable.Builder) sortTableBuilders
                    .get(DigitalIdentityAndTrustTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public DirectoryRouteSupervisionTable.Builder directoryRouteSupervisions() {
            return (DirectoryRouteSupervisionTable.Builder) sortTableBuilders
                    .get(DirectoryRouteSupervisionTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public HotStandbyTable.Builder hotStandbys() {
            return (HotStandbyTable.Builder) sortTableBuilders.get(HotStandbyTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public HttpClientTable.Builder httpClients() {
            return (HttpClientTable.Builder) sortTableBuilders.get(HttpClientTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public HttpServerTable.Builder httpServers() {
            return (HttpServerTable.Builder) sortTableBuilders.get(HttpServerTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public InterprocessCommunicationClientTable.Builder interprocessCommunicationClients() {
            return (InterprocessCommunicationClientTable.Builder) sortTableBuilders
                    .get(InterprocessCommunicationClientTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public InterprocessCommunicationServerTable.Builder interprocessCommunicationServers() {
            return (InterprocessCommunicationServerTable.Builder) sortTableBuilders
                    .get(InterprocessCommunicationServerTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public LdapClientConnectionTable.Builder ldapClientConnections() {
            return (LdapClientConnectionTable.Builder) sortTableBuilders
                    .get(LdapClientConnectionTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public LdapDirectoryTable.Builder ldapDirectories() {
            return (LdapDirectoryTable.Builder) sortTableBuilders.get(LdapDirectoryTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public LoadBalancerTable.Builder loadBalancers() {
            return (LoadBalancerTable.Builder) sortTableBuilders.get(LoadBalancerTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MediaFileRecorderTable.Builder mediaFileRecorders() {
            return (MediaFileRecorderTable.Builder) sortTableBuilders
                    .get(MediaFileRecorderTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MediaNegotiationForwarderDomainTable.Builder mediaNegotiationForwarderDomains() {
            return (MediaNegotiationForwarderDomainTable.Builder) sortTableBuilders
                    .get(MediaNegotiationForwarderDomainTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MediaNegotiationMsTeamsExtTable.Builder mediaNegotiationMsTeamsExts() {
            return (MediaNegotiationMsTeamsExtTable.Builder) sortTableBuilders
                    .get(MediaNegotiationMsTeamsExtTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MediaNegotiationViaSdpStackTable.Builder mediaNegotiationViaSdpStacks() {
            return (MediaNegotiationViaSdpStackTable.Builder) sortTableBuilders
                    .get(MediaNegotiationViaSdpStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MediaRecorderTable.Builder mediaRecorders() {
            return (MediaRecorderTable.Builder) sortTableBuilders.get(MediaRecorderTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MediaRecordingMultiplexerTable.Builder mediaRecordingMultiplexers() {
            return (MediaRecordingMultiplexerTable.Builder) sortTableBuilders
                    .get(MediaRecordingMultiplexerTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MediaSourcesAudioProviderTable.Builder mediaSourcesAudioProviders() {
            return (MediaSourcesAudioProviderTable.Builder) sortTableBuilders
                    .get(MediaSourcesAudioProviderTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MediaSourcesFileBasedProviderTable.Builder mediaSourcesFileBasedProviders() {
            return (MediaSourcesFileBasedProviderTable.Builder) sortTableBuilders
                    .get(MediaSourcesFileBasedProviderTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MediaTelephonyRecorderTable.Builder mediaTelephonyRecorders() {
            return (MediaTelephonyRecorderTable.Builder) sortTableBuilders
                    .get(MediaTelephonyRecorderTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MediaTranscodingOptionsTable.Builder mediaTranscodingOptionss() {
            return (MediaTranscodingOptionsTable.Builder) sortTableBuilders
                    .get(MediaTranscodingOptionsTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MsGraphClientTable.Builder msGraphClients() {
            return (MsGraphClientTable.Builder) sortTableBuilders.get(MsGraphClientTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MsTeamsConnectivityTable.Builder msTeamsConnectivitys() {
            return (MsTeamsConnectivityTable.Builder) sortTableBuilders
                    .get(MsTeamsConnectivityTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public MsTeamsTenantTable.Builder msTeamsTenants() {
            return (MsTeamsTenantTable.Builder) sortTableBuilders.get(MsTeamsTenantTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public NetworkControllerTable.Builder networkControllers() {
            return (NetworkControllerTable.Builder) sortTableBuilders
                    .get(NetworkControllerTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public NetworkMappingTable.Builder networkMappings() {
            return (NetworkMappingTable.Builder) sortTableBuilders.get(NetworkMappingTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public NetworkPeerWhitelistTable.Builder networkPeerWhitelists() {
            return (NetworkPeerWhitelistTable.Builder) sortTableBuilders
                    .get(NetworkPeerWhitelistTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public NetworkSecurityProfileTable.Builder networkSecurityProfiles() {
            return (NetworkSecurityProfileTable.Builder) sortTableBuilders
                    .get(NetworkSecurityProfileTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public NetworkStaticMappingTable.Builder networkStaticMappings() {
            return (NetworkStaticMappingTable.Builder) sortTableBuilders
                    .get(NetworkStaticMappingTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public NumberValidationRouteSupervisionTable.Builder numberValidationRouteSupervisions() {
            return (NumberValidationRouteSupervisionTable.Builder) sortTableBuilders
                    .get(NumberValidationRouteSupervisionTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public OauthClientTable.Builder oauthClients() {
            return (OauthClientTable.Builder) sortTableBuilders.get(OauthClientTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public ProvisioningServerTable.Builder provisioningServers() {
            return (ProvisioningServerTable.Builder) sortTableBuilders
                    .get(ProvisioningServerTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public QosProfileTable.Builder qosProfiles() {
            return (QosProfileTable.Builder) sortTableBuilders.get(QosProfileTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public RateLimiterTable.Builder rateLimiters() {
            return (RateLimiterTable.Builder) sortTableBuilders.get(RateLimiterTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public RestClientRouteSupervisionTable.Builder restClientRouteSupervisions() {
            return (RestClientRouteSupervisionTable.Builder) sortTableBuilders
                    .get(RestClientRouteSupervisionTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public SipAuthenticationStackTable.Builder sipAuthenticationStacks() {
            return (SipAuthenticationStackTable.Builder) sortTableBuilders
                    .get(SipAuthenticationStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public SipLoadBalancingStackTable.Builder sipLoadBalancingStacks() {
            return (SipLoadBalancingStackTable.Builder) sortTableBuilders
                    .get(SipLoadBalancingStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public SiprecMediaRecorderTable.Builder siprecMediaRecorders() {
            return (SiprecMediaRecorderTable.Builder) sortTableBuilders
                    .get(SiprecMediaRecorderTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public SipRegistrarTable.Builder sipRegistrars() {
            return (SipRegistrarTable.Builder) sortTableBuilders.get(SipRegistrarTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public SipRoutesPlainRouteTable.Builder sipRoutesPlainRoutes() {
            return (SipRoutesPlainRouteTable.Builder) sortTableBuilders
                    .get(SipRoutesPlainRouteTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public SipStackTable.Builder sipStacks() {
            return (SipStackTable.Builder) sortTableBuilders.get(SipStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public SipUserAgentRegistrationTable.Builder sipUserAgentRegistrations() {
            return (SipUserAgentRegistrationTable.Builder) sortTableBuilders
                    .get(SipUserAgentRegistrationTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public SipUserAgentStackTable.Builder sipUserAgentStacks() {
            return (SipUserAgentStackTable.Builder) sortTableBuilders
                    .get(SipUserAgentStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public SrvLoadBalancerTable.Builder srvLoadBalancers() {
            return (SrvLoadBalancerTable.Builder) sortTableBuilders.get(SrvLoadBalancerTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public StandardTransportConnectionTable.Builder standardTransportConnections() {
            return (StandardTransportConnectionTable.Builder) sortTableBuilders
                    .get(StandardTransportConnectionTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public StaticDialStringDirectoryTable.Builder staticDialStringDirectories() {
            return (StaticDialStringDirectoryTable.Builder) sortTableBuilders
                    .get(StaticDialStringDirectoryTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public StaticUserDirectoryTable.Builder staticUserDirectories() {
            return (StaticUserDirectoryTable.Builder) sortTableBuilders
                    .get(StaticUserDirectoryTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public TelephonyBasedMediaSourcesProviderTable.Builder telephonyBasedMediaSourcesProviders() {
            return (TelephonyBasedMediaSourcesProviderTable.Builder) sortTableBuilders
                    .get(TelephonyBasedMediaSourcesProviderTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public TelephonyElinDomainTable.Builder telephonyElinDomains() {
            return (TelephonyElinDomainTable.Builder) sortTableBuilders
                    .get(TelephonyElinDomainTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public TelephonyForwardingStackTable.Builder telephonyForwardingStacks() {
            return (TelephonyForwardingStackTable.Builder) sortTableBuilders
                    .get(TelephonyForwardingStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public TelephonyRewriteDomainTable.Builder telephonyRewriteDomains() {
            return (TelephonyRewriteDomainTable.Builder) sortTableBuilders
                    .get(TelephonyRewriteDomainTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public TelephonyRouterForwarderDomainTable.Builder telephonyRouterForwarderDomains() {
            return (TelephonyRouterForwarderDomainTable.Builder) sortTableBuilders
                    .get(TelephonyRouterForwarderDomainTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public TelephonyRouterStackTable.Builder telephonyRouterStacks() {
            return (TelephonyRouterStackTable.Builder) sortTableBuilders
                    .get(TelephonyRouterStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public TelephonyStackTable.Builder telephonyStacks() {
            return (TelephonyStackTable.Builder) sortTableBuilders.get(TelephonyStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public TelephonyViaSipStackTable.Builder telephonyViaSipStacks() {
            return (TelephonyViaSipStackTable.Builder) sortTableBuilders
                    .get(TelephonyViaSipStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public TelephonyViaUcmaStackTable.Builder telephonyViaUcmaStacks() {
            return (TelephonyViaUcmaStackTable.Builder) sortTableBuilders
                    .get(TelephonyViaUcmaStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public TelephonyViaWebrtcStackTable.Builder telephonyViaWebrtcStacks() {
            return (TelephonyViaWebrtcStackTable.Builder) sortTableBuilders
                    .get(TelephonyViaWebrtcStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public TimeRangeTable.Builder timeRanges() {
            return (TimeRangeTable.Builder) sortTableBuilders.get(TimeRangeTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public WebrtcServerStackTable.Builder webrtcServerStacks() {
            return (WebrtcServerStackTable.Builder) sortTableBuilders
                    .get(WebrtcServerStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public WebsocketStackTable.Builder websocketStacks() {
            return (WebsocketStackTable.Builder) sortTableBuilders.get(WebsocketStackTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public XcapiControllerTable.Builder xcapiControllers() {
            return (XcapiControllerTable.Builder) sortTableBuilders.get(XcapiControllerTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public XcapiControllerDomainTable.Builder xcapiControllerDomains() {
            return (XcapiControllerDomainTable.Builder) sortTableBuilders
                    .get(XcapiControllerDomainTable.SORT);
        }

        @SuppressWarnings("unchecked")
        public XcapiControllerNodeTable.Builder xcapiControllerNodes() {
            return (XcapiControllerNodeTable.Builder) sortTableBuilders
                    .get(XcapiControllerNodeTable.SORT);
        }

        public MediaRecorderBackendGroup.Builder mediaRecorderBackends() {
            return mediaRecorderBackendsBuilder;
        }

        public MediaSourcesProviderGroup.Builder mediaSourcesProviders() {
            return mediaSourcesProvidersBuilder;
        }

        public SipRoutesRouteGroup.Builder sipRoutesRoutes() {
            return sipRoutesRoutesBuilder;
        }

        public DirectoryGroup.Builder directories() {
            return directoriesBuilder;
        }

        public RouteSupervisionGroup.Builder routeSupervisions() {
            return routeSupervisionsBuilder;
        }

        public WebrtcServerBackendGroup.Builder webrtcServerBackends() {
            return webrtcServerBackendsBuilder;
        }

        public boolean isEmpty() {
            return objects.isEmpty();
        }

        public int size() {
            return objects.size();
        }

        @Override
        public Iterator<ConfigStatusObjectRecord<?, ?>> iterator() {
            return ImmutableIterator.newInstance(objects.values().iterator());
        }
    }
}
