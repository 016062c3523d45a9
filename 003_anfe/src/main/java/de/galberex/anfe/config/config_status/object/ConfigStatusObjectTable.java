package de.galberex.anfe.config.config_status.object;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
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
import de.galberex.anfe.paths.DirectoryCollection;
import de.galberex.anfe.paths.MediaRecorderBackendCollection;
import de.galberex.anfe.paths.RouteSupervisionCollection;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.pb.PbSort;
import de.galberex.xzwo.pb.PbSortSet;
import java.util.Iterator;
import java.util.Map;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>> {

    public static final PbSortSet SORTS = PbSortSet.of(
            AggregateDirectory.SORT, AzureActiveDirectory.SORT, CapiClient.SORT, CapiClientNode.SORT,
            Condition.SORT, ConfigStatusStub.SORT, ConfigStatusWrapped.SORT, DbDirectory.SORT,
            DigitalIdentityAndTrust.SORT, DirectoryCollection.SORT, DirectoryRouteSupervision.SORT,
            HotStandby.SORT, HttpClient.SORT, HttpServer.SORT, InterprocessCommunicationClient.SORT,
            InterprocessCommunicationServer.SORT, LdapClientConnection.SORT, LdapDirectory.SORT,
            LoadBalancer.SORT, MediaFileRecorder.SORT, MediaNegotiationForwarderDomain.SORT,
            MediaNegotiationMsTeamsExt.SORT, MediaNegotiationViaSdpStack.SORT, MediaRecorder.SORT,
            MediaRecorderBackendCollection.SORT, MediaRecordingMultiplexer.SORT,
            MediaSourcesAudioProvider.SORT, MediaSourcesFileBasedProvider.SORT,
            MediaTelephonyRecorder.SORT, MediaTranscodingOptions.SORT, MsGraphClient.SORT,
            MsTeamsConnectivity.SORT, MsTeamsTenant.SORT, NetworkController.SORT,
            NetworkMapping.SORT, NetworkPeerWhitelist.SORT, NetworkSecurityProfile.SORT,
            NetworkStaticMapping.SORT, NumberValidationRouteSupervision.SORT, OauthClient.SORT,
            ProvisioningServer.SORT, QosProfile.SORT, RateLimiter.SORT,
            RestClientRouteSupervision.SORT, RouteSupervisionCollection.SORT,
            SipAuthenticationStack.SORT, SipLoadBalancingStack.SORT, SiprecMediaRecorder.SORT,
            SipRegistrar.SORT, SipRoutesPlainRoute.SORT, SipStack.SORT,
            SipUserAgentRegistration.SORT, SipUserAgentStack.SORT, SrvLoadBalancer.SORT,
            StandardTransportConnection.SORT, StaticDialStringDirectory.SORT, StaticUserDirectory.SORT,
            TelephonyBasedMediaSourcesProvider.SORT, TelephonyElinDomain.SORT,
            TelephonyForwardingStack.SORT, TelephonyRewriteDomain.SORT,
            TelephonyRouterForwarderDomain.SORT, TelephonyRouterStack.SORT, TelephonyStack.SORT,
            TelephonyViaSipStack.SORT, TelephonyViaUcmaStack.SORT, TelephonyViaWebrtcStack.SORT,
            TimeRange.SORT, WebrtcServerStack.SORT, WebsocketStack.SORT, XcapiController.SORT,
            XcapiControllerDomain.SORT, XcapiControllerNode.SORT);

    private static final ConfigStatusObjectTable EMPTY_INSTANCE = new ConfigStatusObjectTable(Builder.newInstance());

    public static ConfigStatusObjectTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new object table by applying a given delta and deleting a set of
     * objects from the old one.
     *
     * @param oldObjectTable  object table to be used as basis.
     * @param deltaObjectTable object table containing changes and additions to apply
     *                      to the <code>oldObjectTable</code>.
     * @param deletedObjects names of objects to delete.
     * @return new table
     */
    public static ConfigStatusObjectTable appyDeltaObjectTable(
            ConfigStatusObjectTable oldObjectTable, ConfigStatusObjectTable deltaObjectTable,
            CsObjectRecordNameSet deletedObjects) {
        return Builder.appyDeltaObjectTable(oldObjectTable, deltaObjectTable, deletedObjects).build();
    }

    /**
     * Creates a new object table by restoring the given object table stored in the
     * store.
     *
     * @param store to restore from.
     * @return Returns the object table.
     */
    public static ConfigStatusObjectTable restore(Store store) {
        return ConfigStatusObjectTable.Builder.restore(store).build();
    }

    /**
     * Reports whether the {@code ConfigStatusObjectTable} contains a given comment.
     *
     * @param objects to filter.
     * @param comment to lookup.
     * @return Returns {@code true} if the {@code ConfigStatusObjectTable} contains the
     * given {@code String} object, {@code false} otherwise.
     * @throws NullPointerException if {@code comment} is {@code null}.
     */
    private static boolean containsComment(Map<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> objects, String comment) {
        Arguments.checkNotNull(comment, "comment");

        for (ConfigStatusObjectRecord<?, ?> object : objects.values()) {
            if (object.getComment().equals(comment)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reports whether the {@code ConfigStatusObjectTable} contains a given comment
     * (case insensitive).
     *
     * @param objects to filter.
     * @param comment to lookup.
     * @return Returns {@code true} if the {@code ConfigStatusObjectTable} contains the
     * given {@code String} object ignoring case, {@code false} otherwise.
     * @throws NullPointerException if {@code comment} is {@code null}.
     */
    private static boolean containsCommentIgnoreCase(Map<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> objects,
                                                     String comment) {
        Arguments.checkNotNull(comment, "comment");

        for (ConfigStatusObjectRecord<?, ?> object : objects.values()) {
            if (object.getComment().equalsIgnoreCase(comment)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The map with all elements of the table.
     */
    final ImmutableSortedMap<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> objects;

    final ImmutableMap<PbSort, ConfigStatusSortObjectTable<?>> sortTables;

    final ImmutableMap<PbSort, ConfigStatusUnknownObjectTable> unknownSortTables;

    /* Helper tables */
    private final MediaRecorderBackendGroup mediaRecorderBackends;
    private final MediaSourcesProviderGroup mediaSourcesProviders;
    private final SipRoutesRouteGroup sipRoutesRoutes;
    private final DirectoryGroup directories;
    private final RouteSupervisionGroup routeSupervisions;
    private final WebrtcServerBackendGroup webrtcServerBackends;

    /** Cached hash code of the table. */
    private transient int hash;

    /**
     * Constructs an {@code ConfigStatusObjectTable} from the given builder.
     *
     * @param builder to take the tables from.
     * @throws NullPointerException if {@code builder} is {@code null}.
     */
    private ConfigStatusObjectTable(Builder builder) {
        Arguments.checkNotNull(builder, "builder");

        ImmutableMap.Builder<PbSort, ConfigStatusSortObjectTable<?>> sortTablesBuilder = ImmutableMap.builder();
        for (Map.Entry<PbSort, ConfigStatusSortObjectTable.Builder<?>> builderEntry : builder.sortTableBuilders.entrySet()) {
            sortTablesBuilder.put(builderEntry.getKey(), builderEntry.getValue().build(this));
        }

        // Empty tables of unknown sorts are left out
        ImmutableMap.Builder<PbSort, ConfigStatusUnknownObjectTable> unknownSortTablesBuilder = ImmutableMap.builder();
        for (Map.Entry<PbSort, ConfigStatusUnknownObjectTable.Builder> builderEntry : builder.unknownSortTableBuilders.entrySet()) {
            if (!builderEntry.getValue().isEmpty()) {
                unknownSortTablesBuilder.put(builderEntry.getKey(), builderEntry.getValue().build(this));
            }
        }

        this.sortTables = sortTablesBuilder.build();
        this.unknownSortTables = unknownSortTablesBuilder.build();

        this.objects = ImmutableSortedMap.copyOfSorted(builder.objects);

        this.mediaRecorderBackends = new MediaRecorderBackendGroup(this);
        this.mediaSourcesProviders = new MediaSourcesProviderGroup(this);
        this.sipRoutesRoutes = new SipRoutesRouteGroup(this);
        this.directories = new DirectoryGroup(this);
        this.routeSupervisions = new RouteSupervisionGroup(this);
        this.webrtcServerBackends = new WebrtcServerBackendGroup(this);
    }

    /* Basic methods */

    /**
     * Returns a boolean indicating whether this table contains no elements.
     *
     * @return Returns {@code true} if this table contains no elements, {@code false}
     * otherwise.
     */
    public boolean isEmpty() {
        return objects.isEmpty();
    }

    /**
     * Returns the number of elements in the table.
     *
     * @return Returns the number of elements in this table.
     */
    public int size() {
        return objects.size();
    }

    /**
     * Returns an iterator over the elements of this table. The returned iterator
     * provides the elements in a specific order.
     *
     * @return Returns an iterator over the elements of this table.
     * @see Iterable#iterator()
     */
    @Override
    public Iterator<ConfigStatusObjectRecord<?, ?>> iterator() {
        return objects.values().iterator();
    }

    /**
     * Reports whether the {@code ConfigStatusObjectTable} contains a given name.
     *
     * @param name to lookup.
     * @return Returns {@code true} if the {@code ConfigStatusObjectTable} contains an
     * object with the given name, {@code false} otherwise.
     * @throws NullPointerException if {@code name} is {@code null}.
     */
    public boolean contains(CsObjectRecordName name) {
        Arguments.checkNotNull(name, "name");

        return objects.containsKey(name);
    }

    /**
     * Returns a boolean indicating whether this table contains an element equal
     * to the specified object.
     *
     * @param object the object to be searched for.
     * @return Returns {@code true} if this table contains an object with identical
     * name that equals the given object, {@code false} otherwise.
     */
    public boolean contains(ConfigStatusObjectRecord<?, ?> object) {
        Arguments.checkNotNull(object, "object");

        ConfigStatusObjectRecord<?, ?> internalObject = objects.get(object.getName());
        if (internalObject == null) {
            return false;
        } else {
            return internalObject.equals(object);
        }
    }

    /**
     * Reports whether the {@code ConfigStatusObjectTable} contains a given comment.
     *
     * @param comment to lookup.
     * @return Returns {@code true} if the {@code ConfigStatusObjectTable} contains the
     * given {@code String} object, {@code false} otherwise.
     * @throws NullPointerException if {@code comment} is {@code null}.
     */
    public boolean containsComment(String comment) {
        return containsComment(objects, comment);
    }

    /**
     * Reports whether the {@code ConfigStatusObjectTable} contains a given comment
     * (case insensitive).
     *
     * @param comment to lookup.
     * @return Returns {@code true} if the {@code ConfigStatusObjectTable} contains the
     * given {@code String} object ignoring case, {@code false} otherwise.
     * @throws NullPointerException if {@code comment} is {@code null}.
     */
    public boolean containsCommentIgnoreCase(String comment) {
        return containsCommentIgnoreCase(objects, comment);
    }

    /**
     * Returns a boolean indicating whether this table contains all given objects.
     *
     * @param objects elements to be checked for containment in this table.
     * @return Returns {@code true} if this table contains all objects generated by the
     * argument.
     * @throws NullPointerException if argument {@code objects} is {@code null}.
     * @see #contains
     */
    public boolean containsAll(Iterable<ConfigStatusObjectRecord<?, ?>> objects) {
        Arguments.checkNotNull(objects, "objects");

        for (ConfigStatusObjectRecord<?, ?> object : objects) {
            if (!contains(object)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a boolean indicating whether this table contains elements denoted by
     * the given names.
     *
     * @param names elements to be checked for containment in this table.
     * @return Returns {@code true} if this table contains all names from the argument,
     * {@code false} otherwise.
     * @throws NullPointerException if argument {@code names} is {@code null}.
     * @see #contains
     */
    public boolean containsAllNames(Iterable<CsObjectRecordName> names) {
        Arguments.checkNotNull(names, "names");

        for (CsObjectRecordName name : names) {
            if (!contains(name)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a boolean indicating whether this table contains objects with the same
     * names as implied by the given objects.
     *
     * @param objects elements to be checked for containment in this table.
     * @return Returns {@code true} if this table contains elements from the argument,
     * {@code false} otherwise.
     * @throws NullPointerException if argument {@code objects} is {@code null}.
     * @see #contains
     */
    public boolean containsAllByName(Iterable<ConfigStatusObjectRecord<?, ?>> objects) {
        Arguments.checkNotNull(objects, "objects");

        for (ConfigStatusObjectRecord<?, ?> object : objects) {
            if (!contains(object.getName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the object with the specified name.
     *
     * @param name to search the object for.
     * @return The {@code Optional} containing the matching object, or an empty
     * {@code Optional} if this table does not contain an object with that name.
     * @throws NullPointerException if {@code name} is {@code null}.
     */
    public Optional<ConfigStatusObjectRecord<?, ?>> getObject(CsObjectRecordName name) {
        Arguments.checkNotNull(name, "name");

        return Optional.ofNullable(objects.get(name));
    }

    /**
     * Returns the object with the specified name.
     *
     * @param name to search the object for.
     * @return The {@code Optional} containing the matching object, or an empty
     * {@code Optional} if {@code name} is empty or this table does not contain an
     * object with that name.
     * @throws NullPointerException if {@code name} is {@code null}.
     */
    public Optional<ConfigStatusObjectRecord<?, ?>> getObject(Optional<CsObjectRecordName> name) {
        Arguments.checkNotNull(name, "name");

        if(!name.isPresent()) {
            return Optional.empty();
        }

        return getObject(name.get());
    }

    /* Object name accessor */

    /**
     * Returns an iterable over names of this table. The iterable provides the names
     * in the tables defined order.
     *
     * @return Returns an iterable over names of this table.
     */
    public Iterable<CsObjectRecordName> names() {
        return objects.keySet();
    }

    /**
     * Returns an immutable set of names that are contained by this table.
     *
     * @return Returns an immutable set of names.
     */
    public CsObjectRecordNameSet namesSet() {
        return CsObjectRecordNameSet.copyOf(objects.keySet());
    }

    /**
     * Returns a mutable set of names that are contained by this table.
     *
     * @return Returns a mutable set of names.
     */
    public CsObjectRecordNameSet.Builder namesSetBuilder() {
        return CsObjectRecordNameSet.Builder.copyOf(objects.keySet());
    }

    /**
     * Returns a sort table for a given sort. The result can also be an
     * {@link ConfigStatusUnknownObjectTable}.
     *
     * @param sort the requested sort.
     * @return The {@code Optional} containing the requested sort table or
     * {@link Optional#empty() Optional.empty()} if there is no table for
     * that sort.
     * @throws NullPointerException if {@code sort} is {@code null}.
     */
    public Optional<ConfigStatusSortObjectTable<?>> sortTable(PbSort sort) {
        Arguments.checkNotNull(sort, "sort");

        ConfigStatusSortObjectTable<?> result = sortTables.get(sort);
        if (result == null) {
            result = unknownSortTables.get(sort);
        }

        return Optional.ofNullable(result);
    }

    /**
     * Returns a sort table for a given sort. The result can also be an
     * {@link ConfigStatusUnknownObjectTable}.
     *
     * @param sort the requested sort.
     * @return The {@code Optional} containing the requested sort table or
     * {@link Optional#empty() Optional.empty()} if there is no table for
     * that sort.
     */
    public Optional<ConfigStatusSortObjectTable<?>> sortTable(String sort) {
        return sortTable(PbSort.newInstance(sort));
    }

    /**
     * Returns an iterable over all unknown objects of this table.
     *
     * @return Returns an iterable over all unknown objects of this table.
     */
    public Iterable<ConfigStatusUnknownObject> unknownObjects() {
        return new Iterable<ConfigStatusUnknownObject>() {
            @Override
            public Iterator<ConfigStatusUnknownObject> iterator() {
                return new UnknownObjectsIterator();
            }
        };
    }

    /* ConfigStatusSortObject accessors */
    public AggregateDirectoryTable aggregateDirectorys() {
        return (AggregateDirectoryTable) sortTables.get(AggregateDirectoryTable.SORT);
    }

    public AzureActiveDirectoryTable azureActiveDirectories() {
        return (AzureActiveDirectoryTable) sortTables.get(AzureActiveDirectoryTable.SORT);
    }

    public CapiClientTable capiClients() {
        return (CapiClientTable) sortTables.get(CapiClientTable.SORT);
    }

    public CapiClientNodeTable capiClientNodes() {
        return (CapiClientNodeTable) sortTables.get(CapiClientNodeTable.SORT);
    }

    public ConditionTable conditions() {
        return (ConditionTable) sortTables.get(ConditionTable.SORT);
    }

    public ConfigStatusStubTable configStatusStubs() {
        return (ConfigStatusStubTable) sortTables.get(ConfigStatusStubTable.SORT);
    }

    public Optional<ConfigStatusUnknownObjectTable> configStatusUnknownObjects(PbSort sort) {
        Arguments.checkNotNull(sort, "sort");

        return Optional.ofNullable(unknownSortTables.get(sort));
    }

    public Optional<ConfigStatusUnknownObjectTable> configStatusUnknownObjects(String sort) {
        return configStatusUnknownObjects(PbSort.newInstance(sort));
    }

    public ImmutableCollection<ConfigStatusUnknownObjectTable> configStatusUnknownObjectsTables() {
        return unknownSortTables.values();
    }

    public ConfigStatusWrappedTable configStatusWrappeds() {
        return (ConfigStatusWrappedTable) sortTables.get(ConfigStatusWrappedTable.SORT);
    }

    public DbDirectoryTable dbDirectories() {
        return (DbDirectoryTable) sortTables.get(DbDirectoryTable.SORT);
    }

    public DigitalIdentityAndTrustTable digitalIdentityAndTrusts() {
        return (DigitalIdentityAndTrustTable) sortTables.get(DigitalIdentityAndTrustTable.SORT);
    }

    public DirectoryRouteSupervisionTable directoryRouteSupervisions() {
        return (DirectoryRouteSupervisionTable) sortTables.get(DirectoryRouteSupervisionTable.SORT);
    }

    public HotStandbyTable hotStandbys() {
        return (HotStandbyTable) sortTables.get(HotStandbyTable.SORT);
    }

    public HttpClientTable httpClients() {
        return (HttpClientTable) sortTables.get(HttpClientTable.SORT);
    }

    public HttpServerTable httpServers() {
        return (HttpServerTable) sortTables.get(HttpServerTable.SORT);
    }

    public InterprocessCommunicationClientTable interprocessCommunicationClients() {
        return (InterprocessCommunicationClientTable) sortTables.get(InterprocessCommunicationClientTable.SORT);
    }

    public InterprocessCommunicationServerTable interprocessCommunicationServers() {
        return (InterprocessCommunicationServerTable) sortTables.get(InterprocessCommunicationServerTable.SORT);
    }

    public LdapClientConnectionTable ldapClientConnections() {
        return (LdapClientConnectionTable) sortTables.get(LdapClientConnectionTable.SORT);
    }

    public LdapDirectoryTable ldapDirectories() {
        return (LdapDirectoryTable) sortTables.get(LdapDirectoryTable.SORT);
    }

    public LoadBalancerTable loadBalancers() {
        return (LoadBalancerTable) sortTables.get(LoadBalancerTable.SORT);
    }

    public MediaFileRecorderTable mediaFileRecorders() {
        return (MediaFileRecorderTable) sortTables.get(MediaFileRecorderTable.SORT);
    }

    public MediaNegotiationForwarderDomainTable mediaNegotiationForwarderDomains() {
        return (MediaNegotiationForwarderDomainTable) sortTables.get(MediaNegotiationForwarderDomainTable.SORT);
    }

    public MediaNegotiationMsTeamsExtTable mediaNegotiationMsTeamsExts() {
        return (MediaNegotiationMsTeamsExtTable) sortTables.get(MediaNegotiationMsTeamsExtTable.SORT);
    }

}
