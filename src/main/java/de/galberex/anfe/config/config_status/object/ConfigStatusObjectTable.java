/*
 * Keeps an immutable, name-sorted map of configuration records and, for each known sort, a typed
 * sort table over those records, plus separate tables for records whose sort has no typed class. A
 * mutable nested Builder is the only way to create a table: it holds a TreeMap of all records next
 * to one sort-table builder per known sort, and build() freezes them and binds each sort table to
 * the new table. Graph methods start at one record, let a visitor walk the records reachable from
 * it, and return the chosen records as a new table. Builder methods such as removeGraph,
 * setCommentGraph and setEnabledGraph use that result to change the builder. Tables also convert
 * to and from a PbStore, and to and from CsObjectTable builders.
 */
package de.galberex.anfe.config.config_status.object;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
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
import de.galberex.anfe.paths.DirectoryCollection;
import de.galberex.anfe.paths.MediaRecorderBackendCollection;
import de.galberex.anfe.paths.RouteSupervisionCollection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.pb.PbSortSet;
import java.util.Iterator;
import java.util.Map;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.condition.ConditionRewriteUtils;
import de.galberex.anfe.config.hot_standby.HotStandbyRewriteUtils;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionUtils;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import java.util.HashMap;
import java.util.TreeMap;
import de.galberex.base.ImmutableIterator;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbAsserts;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.pb.PbDefaultable;
import de.galberex.xzwo.cs.object.CsSortObjectTable;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siptp.SiptpFlag;
import java.util.NoSuchElementException;

/**
 * Iteration yields records in the key order of the name-sorted map, not grouped by sort. Apart
 * from the lazily cached hash, an instance does not change after construction, and every derived
 * view it hands out is read-only or a copy.
 */
public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>> {

    /**
     * The sorts this table is prepared for. The set also names the collection sorts from the paths
     * package (directories, media recorder backends, route supervisions), which get no sort-table
     * builder of their own in the Builder constructor. Adding a sort means extending this set
     * together with the Builder constructor's registrations, the typed accessors on both classes,
     * the addAll and replaceAll sequences, and each visitor's visit overloads.
     */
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
            RequestRouter.SORT, Shaken.SORT, Stir.SORT, StirDomain.SORT, WebsocketController.SORT,
            TimeRange.SORT, WebrtcServerStack.SORT, WebsocketStack.SORT, XcapiController.SORT,
            XcapiControllerDomain.SORT, XcapiControllerNode.SORT);

    /**
     * Made through the private constructor rather than Builder.build(), because build() returns
     * this very field for an empty builder, and the field is still null while the class
     * initialises. The fresh builder still registers a builder for every known sort, so the typed
     * accessors on this instance find an entry for each of those sorts.
     */
    private static final ConfigStatusObjectTable EMPTY_INSTANCE = new ConfigStatusObjectTable(Builder.newInstance());

    /**
     * Shared singleton. Builder.build() returns it whenever the builder holds no records by name,
     * so every empty result of build() is this same instance. That includes builders that still
     * had empty unknown-sort builders registered.
     */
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
        // Deletions run before replacements, so for a name listed both in deletedObjects and in
        // the delta, the delta's record is what the builder receives last. The work is done by the
        // Builder method of the same name, and this wrapper only freezes its result.
        return Builder.appyDeltaObjectTable(oldObjectTable, deltaObjectTable, deletedObjects).build();
    }

    /**
     * Creates a new object table by restoring the given object table stored in the
     * store.
     *
     * @param store to restore from.
     * @return Returns the object table.
     */
    public static ConfigStatusObjectTable restore(PbStore store) {
        // Builder.restore skips entries it cannot read and throws nothing for them, so the
        // returned table can hold fewer records than the store has sub-stores.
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
        // Linear scan over all records using exact, case-sensitive String.equals. The first match
        // returns true, and an empty map gives false. The table and its Builder both call this
        // with their own maps, so the two classes share one rule.
        PbArguments.checkNotNull(comment, "comment");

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
        // Same scan as containsComment but with equalsIgnoreCase, so "Trunk" matches a record
        // whose comment is "TRUNK". Leading and trailing whitespace still counts here, unlike the
        // trimmed comparison that SetCommentGraphVisitor uses.
        PbArguments.checkNotNull(comment, "comment");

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

    /**
     * One typed table per sort that was registered in the building Builder, including empty
     * tables. The field is package-private so that the Builder copy constructor and the diff
     * methods can read another table's map directly.
     */
    final ImmutableMap<PbSort, ConfigStatusSortObjectTable<?>> sortTables;

    /**
     * Tables for sorts that have no typed class. Unlike sortTables, this map only holds tables
     * that had records at build time, because the constructor drops the empty ones.
     */
    final ImmutableMap<PbSort, ConfigStatusUnknownObjectTable> unknownSortTables;

    /* Helper tables */
    private final MediaRecorderBackendGroup mediaRecorderBackends;
    /**
     * Each of the six helper groups receives this table in the constructor, but only after objects
     * and both sort-table maps have been assigned, so the groups are created from a table whose
     * fields are all set.
     */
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
        // The sort tables are built first. Each receives this table as its owner while
        // this.objects and this.sortTables are still null; those fields are only assigned once
        // both loops have finished.
        PbArguments.checkNotNull(builder, "builder");

        // ImmutableMap.Builder keeps insertion order. The sort tables therefore iterate in the
        // HashMap order of builder.sortTableBuilders, which is unspecified and not the order of
        // the Builder constructor's registrations.
        ImmutableMap.Builder<PbSort, ConfigStatusSortObjectTable<?>> sortTablesBuilder = ImmutableMap.builder();
        for (Map.Entry<PbSort, ConfigStatusSortObjectTable.Builder<?>> builderEntry : builder.sortTableBuilders.entrySet()) {
            sortTablesBuilder.put(builderEntry.getKey(), builderEntry.getValue().build(this));
        }

        // Empty tables of unknown sorts are left out
        ImmutableMap.Builder<PbSort, ConfigStatusUnknownObjectTable> unknownSortTablesBuilder = ImmutableMap.builder();
        // Keys come from the builder's HashMap. That map can also hold empty entries that were
        // created merely by asking Builder.sortTable or configStatusUnknownObjects for an unseen
        // sort, which is why emptiness is checked here.
        for (Map.Entry<PbSort, ConfigStatusUnknownObjectTable.Builder> builderEntry : builder.unknownSortTableBuilders.entrySet()) {
            if (!builderEntry.getValue().isEmpty()) {
                unknownSortTablesBuilder.put(builderEntry.getKey(), builderEntry.getValue().build(this));
            }
        }

        this.sortTables = sortTablesBuilder.build();
        this.unknownSortTables = unknownSortTablesBuilder.build();

        // copyOfSorted keeps the TreeMap's comparator. Iteration, names(), store() and hashCode
        // therefore all follow the name order of CsObjectRecordName.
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
        // Iterates the values of an immutable Guava map, so remove() on the returned iterator
        // throws UnsupportedOperationException. Records come in name order, with records of
        // different sorts interleaved.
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
        PbArguments.checkNotNull(name, "name");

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
        PbArguments.checkNotNull(object, "object");

        // Lookup is by name, but the answer comes from equals on the stored record. A record with
        // the same name but different content therefore yields false; use the name overload to
        // ignore content.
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
        // Stops at the first record that is missing or differs from the stored one. An empty
        // iterable gives true. A null element fails inside contains, after earlier elements were
        // already checked.
        PbArguments.checkNotNull(objects, "objects");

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
        // Checks names only, stopping at the first missing one. An empty iterable gives true.
        PbArguments.checkNotNull(names, "names");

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
        // Name-only counterpart of containsAll. A record whose stored version differs still counts
        // as contained, because only its name is looked up.
        PbArguments.checkNotNull(objects, "objects");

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
    public PbOptional<ConfigStatusObjectRecord<?, ?>> getObject(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");

        // PbOptional.ofNullable turns a missed map lookup into an empty result, so callers never
        // receive null.
        return PbOptional.ofNullable(objects.get(name));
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
    public PbOptional<ConfigStatusObjectRecord<?, ?>> getObject(PbOptional<CsObjectRecordName> name) {
        PbArguments.checkNotNull(name, "name");

        // An absent name short-circuits to empty without consulting the map, so callers can pass
        // an optional reference field straight through.
        if(!name.isPresent()) {
            return PbOptional.empty();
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
        // Returns the key-set view of the immutable map itself, not a copy. It is in name order
        // and cannot be modified.
        return objects.keySet();
    }

    /**
     * Returns an immutable set of names that are contained by this table.
     *
     * @return Returns an immutable set of names.
     */
    public CsObjectRecordNameSet namesSet() {
        // copyOf takes a snapshot, so the set stays fixed even though it is built from the live
        // key set.
        return CsObjectRecordNameSet.copyOf(objects.keySet());
    }

    /**
     * Returns a mutable set of names that are contained by this table.
     *
     * @return Returns a mutable set of names.
     */
    public CsObjectRecordNameSet.Builder namesSetBuilder() {
        // The returned builder is independent of this table. Adding or removing names there has no
        // effect here.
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
    public PbOptional<ConfigStatusSortObjectTable<?>> sortTable(PbSort sort) {
        // Typed tables take precedence over unknown ones. An unknown sort whose table was empty at
        // build time has no entry, so it yields empty just like a sort that was never seen.
        PbArguments.checkNotNull(sort, "sort");

        ConfigStatusSortObjectTable<?> result = sortTables.get(sort);
        if (result == null) {
            result = unknownSortTables.get(sort);
        }

        return PbOptional.ofNullable(result);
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
    public PbOptional<ConfigStatusSortObjectTable<?>> sortTable(String sort) {
        return sortTable(PbSort.newInstance(sort));
    }

    /**
     * Returns an iterable over all unknown objects of this table.
     *
     * @return Returns an iterable over all unknown objects of this table.
     */
    public Iterable<ConfigStatusUnknownObject> unknownObjects() {
        // Each call to iterator() starts a fresh UnknownObjectsIterator, which walks the unknown
        // tables one after another and their records within each table.
        return new Iterable<ConfigStatusUnknownObject>() {
            @Override
            public Iterator<ConfigStatusUnknownObject> iterator() {
                return new UnknownObjectsIterator();
            }
        };
    }

    /* ConfigStatusSortObject accessors */
    public AggregateDirectoryTable aggregateDirectorys() {
        // The typed accessors cast whatever is stored under their SORT key. Every builder made
        // here registers a sort-table builder for each of these sorts, so a table made by build()
        // has an entry for each of them, possibly an empty one.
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

    /**
     * Empty when the sort is unknown to this table or when its table had no records at build time.
     * Typed sorts never appear here, because the constructor keeps them in sortTables.
     */
    public PbOptional<ConfigStatusUnknownObjectTable> configStatusUnknownObjects(PbSort sort) {
        PbArguments.checkNotNull(sort, "sort");

        return PbOptional.ofNullable(unknownSortTables.get(sort));
    }

    public PbOptional<ConfigStatusUnknownObjectTable> configStatusUnknownObjects(String sort) {
        return configStatusUnknownObjects(PbSort.newInstance(sort));
    }

    /**
     * A values view of the immutable map. It holds only non-empty unknown tables, in the order in
     * which the constructor added them.
     */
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

    /**
     * The routing domains are the telephony router stacks under the name the routing domain
     * callers use.
     */
    public TelephonyRouterStackTable routingDomains() {
        // Both names reach the same typed table, so changes visible through one are visible
        // through the other.
        return telephonyRouterStacks();
    }

    public RequestRouterTable requestRouter() {
        return (RequestRouterTable) sortTables.get(RequestRouterTable.SORT);
    }

    public ShakenTable shakens() {
        return (ShakenTable) sortTables.get(ShakenTable.SORT);
    }

    public StirTable stirs() {
        return (StirTable) sortTables.get(StirTable.SORT);
    }

    public StirDomainTable stirDomains() {
        return (StirDomainTable) sortTables.get(StirDomainTable.SORT);
    }

    public WebsocketControllerTable websocketControllers() {
        return (WebsocketControllerTable) sortTables.get(WebsocketControllerTable.SORT);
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

    /**
     * These return the group instances that the constructor created, one per table, so repeated
     * calls give the same object.
     */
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

    /**
     * Collects records that no other record of this table refers to, leaving out the sorts listed
     * below. Only typed sort tables are scanned, so records of unknown sorts are never reported.
     * The result is a new table of unreferenced records, or the shared empty instance.
     */
    public ConfigStatusObjectTable getUnreferencedObjects() {
        final ConfigStatusObjectTable.Builder objectTableBuilder = ConfigStatusObjectTable.Builder
            .newInstance();

        // PbSortSet.of gives a fixed set, hence the copy into a builder before the directory sorts
        // and RequestRouter are added.
        final PbSortSet.Builder topLevelObjectSortsBuilder = PbSortSet.Builder.copyOf(PbSortSet.of(
            TelephonyStack.SORT, TelephonyRouterStack.SORT, TelephonyRouterForwarderDomain.SORT,
            SipAuthenticationStack.SORT, HotStandby.SORT, Condition.SORT, LoadBalancer.SORT,
            TimeRange.SORT));
        topLevelObjectSortsBuilder.addAll(DirectoryGroup.SORTS);
        topLevelObjectSortsBuilder.add(RequestRouter.SORT);

        final PbSortSet topLevelObjectSorts = topLevelObjectSortsBuilder.build();
        for(final ConfigStatusSortObjectTable<?> sortTable : sortTables.values()) {
            if(topLevelObjectSorts.contains(sortTable.getSort())) {
                continue;
            }

            for(final ConfigStatusObjectRecord<?, ?> object : sortTable) {
                // getReferencingObjects is asked against this whole table. Example: if
                // unreferenced record A refers to B, B's referencing set is {A}, which is not
                // empty, so only A is reported in this pass, even though B would become
                // unreferenced once A is gone.
                if(object.getReferencingObjects(this).isEmpty()) {
                    objectTableBuilder.add(object);
                }
            }
        }

        return objectTableBuilder.build();
    }

    /**
     * The base record's own comment becomes the comparison key. Records reached through a parent
     * are selected only when their trimmed comment equals that key ignoring case, as
     * isSetCommentAllowed checks. An unknown base name yields the empty table, and blackList and
     * whiteList are checked for null by the visitor.
     */
    public ConfigStatusObjectTable getSetCommentGraph(final CsObjectRecordName baseObjectName,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        PbArguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final SetCommentGraphVisitor visitor = new SetCommentGraphVisitor(baseObject.getComment(),
            blackList, whiteList);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    /**
     * Returns the records that Builder.setEnabledGraph should switch. When enabled is false, the
     * visitor also drops records that are still used by enabled records outside the selection.
     * When enabled is true, nothing is dropped after the walk.
     */
    public ConfigStatusObjectTable getSetEnabledGraph(final CsObjectRecordName baseObjectName,
        final boolean enabled, final CsObjectRecordNameSet blackList,
        final CsObjectRecordNameSet whiteList) {
        PbArguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return EMPTY_INSTANCE;
        }

        final SetEnabledGraphVisitor visitor = new SetEnabledGraphVisitor(enabled, blackList,
            whiteList);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    /**
     * Selects the records to copy along with the base. The base is taken unless black-listed, and
     * any other reached record is taken when white-listed, invisible or allowed by its type's
     * default.
     */
    public ConfigStatusObjectTable getCloneGraph(final CsObjectRecordName baseObjectName,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        PbArguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final CloneGraphVisitor visitor = new CloneGraphVisitor(blackList, whiteList);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    /**
     * Returns what Builder.removeGraph deletes: the reached records that no record outside the
     * selection refers to. RemoveGraphVisitor.buildResult repeats that pruning until it stops
     * shrinking.
     */
    public ConfigStatusObjectTable getRemoveGraph(final CsObjectRecordName baseObjectName,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        PbArguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return EMPTY_INSTANCE;
        }

        final RemoveGraphVisitor visitor = new RemoveGraphVisitor(blackList, whiteList);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    /**
     * Unlike the other graph methods, the result builder is created here and handed to
     * DirectoryGraphVisitor. The visitor adds enabled directory-like records, and its
     * AggregateDirectory visit returns the aggregate's enabled flag while its other visits return
     * false.
     */
    public ConfigStatusObjectTable getDirectoryGraph(final CsObjectRecordName baseObjectName) {
        PbArguments.checkNotNull(baseObjectName, "baseObjectName");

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

    /**
     * The base is added explicitly, with an empty parent, before traverse is called, so the result
     * always holds the base and every record it references directly.
     */
    public ConfigStatusObjectTable getSearchGraph(final CsObjectRecordName baseObjectName) {
        PbArguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final SearchGraphVisitor visitor = new SearchGraphVisitor();
        visitor.addCandidate(PbOptional.empty(), baseObject);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    /**
     * Unlike the remove variant, the add visitor receives only the identifier and the two lists,
     * not this table.
     */
    public ConfigStatusObjectTable getAddReplicationTargetIdentifierGraph(
        final CsObjectRecordName baseObjectName, final PbIdentifier identifier,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        PbArguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final AddReplicationSystemIdentifierGraphTraverseVisitor visitor = AddReplicationSystemIdentifierGraphTraverseVisitor
            .newInstance(identifier, blackList, whiteList);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    /**
     * The remove visitor also receives this table, next to the identifier and the two lists.
     */
    public ConfigStatusObjectTable getRemoveReplicationTargetIdentifierGraph(
        final CsObjectRecordName baseObjectName, final PbIdentifier identifier,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        PbArguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final RemoveReplicationSystemIdentifierGraphTraverseVisitor visitor = RemoveReplicationSystemIdentifierGraphTraverseVisitor
            .newInstance(identifier, blackList, whiteList, this);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    /**
     * Same pattern as the replication-target pair, applied to role identifiers. Again, only the
     * remove variant is given this table.
     */
    public ConfigStatusObjectTable getAddReplicationRoleIdentifierGraph(
        final CsObjectRecordName baseObjectName, final PbIdentifier identifier,
        final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
        PbArguments.checkNotNull(baseObjectName, "baseObjectName");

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
        PbArguments.checkNotNull(baseObjectName, "baseObjectName");

        final ConfigStatusObjectRecord<?, ?> baseObject = objects.get(baseObjectName);
        if(baseObject == null) {
            return ConfigStatusObjectTable.getEmptyInstance();
        }

        final RemoveReplicationRoleIdentifierGraphTraverseVisitor visitor = RemoveReplicationRoleIdentifierGraphTraverseVisitor
            .newInstance(identifier, blackList, whiteList, this);
        baseObject.traverse(this, visitor);
        return visitor.buildResult();
    }

    /**
     * Returns the names that are present in both tables with equal records. Names found only in
     * this table or with changed records are left out, and names found only in other are never
     * looked at. The builder is created lazily, so when nothing matches, the shared empty set is
     * returned without allocating.
     */
    public CsObjectRecordNameSet findUnmodifiedObjects(final ConfigStatusObjectTable other) {
        PbArguments.checkNotNull(other, "other");

        CsObjectRecordNameSet.Builder builder = null;
        for(final Map.Entry<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> entry : objects
            .entrySet()) {
            final PbOptional<ConfigStatusObjectRecord<?, ?>> otherObject = other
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

	/**
	 * Compares the set of objects of the base and other object table and returns the
	 * set of objects that are new or have changed.
	 */
	public ConfigStatusObjectTable findModifiedObjects(ConfigStatusObjectTable other) {
		// Walks typed sort tables only, so records of unknown sorts are never reported as new or
		// as changed. The result holds this table's versions of new or changed records.
		PbArguments.checkNotNull(other, "other");

		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
			for (Map.Entry<PbSort, ConfigStatusSortObjectTable<?>> sortEntry : sortTables.entrySet()) {
				final ConfigStatusSortObjectTable<?> otherSortTable = other.sortTables.get(sortEntry.getKey());
				// The same sort-table instance in both tables is taken to mean the sort is
				// unchanged, and its records are skipped without being compared.
				if (sortEntry.getValue() == otherSortTable) {
					continue;
				}
				for (ConfigStatusObjectRecord<?, ?> object : sortEntry.getValue()) {
					// The lookup goes through other.getObject, which searches by name across all
					// sorts. A record missing from other counts as new, and one present but
					// unequal counts as changed.
					final PbOptional<ConfigStatusObjectRecord<?, ?>> otherObject = other.getObject(object.getName());
					if (!otherObject.isPresent()) {
						builder.add(object);
						continue;
					}
					if (!object.equals(otherObject.get())) {
						builder.add(object);
					}
				}
			}
		return builder.build();
	}

	/** Compares the set of objects of the base and other object table and returns the
	 * set of objects that are gone.
	 */
	public CsObjectRecordNameSet findDeletedObjects(ConfigStatusObjectTable other) {
		// Works in the opposite direction to findModifiedObjects. It walks other's typed sort
		// tables and reports the names that this table's table for the same sort lacks. Example:
		// other holds SIP stacks s1 and s2 and this table holds only s1, so the result is {s2}.
		PbArguments.checkNotNull(other, "other");

		final CsObjectRecordNameSet.Builder builder = CsObjectRecordNameSet.Builder.newInstance();
		for (Map.Entry<PbSort, ConfigStatusSortObjectTable<?>> sortEntry : other.sortTables.entrySet()) {
			final ConfigStatusSortObjectTable<?> sortTable = sortTables.get(sortEntry.getKey());
			// Identical sort-table instances are skipped without checking any name, just as
			// findModifiedObjects does.
			if (sortEntry.getValue() == sortTable) {
				continue;
			}
			for (CsObjectRecordName recordName : sortEntry.getValue().objects.keySet()) {
				if (!sortTable.contains(recordName)) {
					builder.add(recordName);
				}
			}
		}
		return builder.build();
	}

	/**
	 * Each record's sub-store is written under its name's store address, in name order.
	 * includeDefaults and includePrivateData are passed unchanged to every record, and
	 * Builder.restore reads this layout back.
	 */
	public PbStore store(boolean includeDefaults, boolean includePrivateData) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (ConfigStatusObjectRecord<?, ?> object : objects.values()) {
			storeBuilder.setStore(object.getName().asStoreAddress(), object.store(includeDefaults, includePrivateData));
		}
		return storeBuilder.build();
	}

	/* ***********************************************************************
	 * insertDigitalIdentityAndTrustsInto
	 * ***********************************************************************
	 *
	 * Used in insertInto() below */
	public void insertDigitalIdentityAndTrustsInto(CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
		// Each DigitalIdentityAndTrust becomes one CryX509Stack built from its own converted
		// config and the generation options. Records are taken in the typed table's order.
		for (DigitalIdentityAndTrust digitalIdentityAndTrust : digitalIdentityAndTrusts()) {
			builder.cryX509Stacks().add(digitalIdentityAndTrust.toXzwoObject(digitalIdentityAndTrust.getConfig().toXzwo(), options));
		}
	}

	/* ***********************************************************************
	 * insertNetworkSecurityProfilesInto
	 * ***********************************************************************
	 *
	 * Used in insertInto() below */
	public void insertNetworkSecurityProfilesInto(CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
		for (NetworkSecurityProfile networkSecurityProfile : networkSecurityProfiles()) {
			final NetworkSecurityProfileOptions config = networkSecurityProfile.getConfig();
			PbOptional<CsObjectRecordName> xzwoPrivateCryX509StackName = config.getXzwoPrivateCryX509StackName();
			// The options are converted once. Only the SET_UP_BELOW case below rebuilds them with
			// a generated stack name.
			InsStackOptions insStackOptions = config.toXzwo();

			// A private X.509 stack is generated only when the profile does not name one yet and
			// its identity setting holds the SET_UP_BELOW value. The new name is a fresh UUID each
			// time this runs, so converting the same table twice gives different names.
			if (!xzwoPrivateCryX509StackName.isPresent()
					&& config.getDigitalIdentityAndTrustSetUpOrName().isValueV0()
					&& config.getDigitalIdentityAndTrustSetUpOrName().getValue0().equals(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)) {
				xzwoPrivateCryX509StackName = PbOptional.of(CsObjectRecordName.newUuidInstance());
				// The generated name is written into the ins-stack options before they are
				// converted, so the ins stack and the X.509 stack added below carry the same name.
				insStackOptions = insStackOptions.newBuilder().setCryX509StackName(xzwoPrivateCryX509StackName).build();
			}

			// The ins stack is added whether or not a private X.509 stack follows it.
			builder.insStacks().add(networkSecurityProfile.toXzwoObject(insStackOptions, options));
			if (xzwoPrivateCryX509StackName.isPresent()) {
				// tryToXzwoCryX509Stack may produce nothing. In that case only the ins stack is
				// added, and no X.509 stack is added under the name it carries.
				final PbOptional<CryX509Stack> cryX509Stack = networkSecurityProfile.tryToXzwoCryX509Stack(options, xzwoPrivateCryX509StackName);
				if (cryX509Stack.isPresent()) {
					builder.cryX509Stacks().add(cryX509Stack.get());
				}
			}
		}
	}

	/**
	 * Writes into dst in a fixed order: X.509 stacks from identities, then the profiles' ins
	 * stacks and private X.509 stacks, then hot standby, LDAP client connections and conditions
	 * through their helper classes. Builder.extractFrom reads these kinds back.
	 */
	public void insertInto(CsObjectTable.Builder dst, AnynodeCsConfigurationGenerationOptions options) {
		// 1. Digital identity and trusts.
		insertDigitalIdentityAndTrustsInto(dst, options);
		// 2. Network security profiles.
		insertNetworkSecurityProfilesInto(dst, options);
		// 3. Hot standby.
		HotStandbyRewriteUtils.insertInto(dst, this, options);
		// 4. LDAP client connections.
		LdapClientConnectionUtils.insertAllInto(dst, this, options);
		// 5. Conditions.
		ConditionRewriteUtils.insertInto(dst, this, options);
	}

	public Builder newBuilder() {
		// The builder copies the record map and asks each sort table for a builder of its own, so
		// changing the builder never touches this table.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Combines record hashes in name order as 31 * result + hash, starting from 1, and caches
		// the outcome in hash. Example: an empty table gives 1, and one record with hash 5 gives
		// 31 + 5 = 36. A combined value of 0 is recomputed on every call, because 0 also means not
		// cached.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			for (ConfigStatusObjectRecord<?, ?> e : objects.values()) {
				result = prime * result + e.hashCode();
			}
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigStatusObjectTable)) {
			return false;
		}

		final ConfigStatusObjectTable other = (ConfigStatusObjectTable) obj;
		// Cached hashes only serve to reject quickly. When either side has not cached its hash
		// yet, or both hashes agree, the record maps decide.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		// ImmutableSortedMap equality compares names and records. The sort-table maps and helper
		// groups are not compared.
		if (!objects.equals(other.objects)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The store format serves as the string form.
		return store(false, false).toString();
	}

	/**
	 * Mutable counterpart of the table. objects indexes every record by name, while the sort-table
	 * builders hold the records by type, and build() freezes both. It uses a TreeMap and HashMaps
	 * without any synchronisation.
	 */
	public static final class Builder implements Iterable<ConfigStatusObjectRecord<?, ?>> {
		/**
		 * Name index of the records. contains, get, rename, remove and retainAll consult it, while
		 * add goes through the record's addTo. The Builder's UnknownObjectsIterator also removes
		 * entries from it directly.
		 */
		final TreeMap<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> objects;
		/**
		 * A HashMap, so iteration order, and therefore the built table's sort-table order, is
		 * unspecified.
		 */
		final Map<PbSort, ConfigStatusSortObjectTable.Builder<?>> sortTableBuilders = new HashMap<>();
		/**
		 * Grows on demand when configStatusUnknownObjects or sortTable is asked for an unseen
		 * sort. It shrinks only through packUnknownObjects, clear, or the constructor copy, which
		 * starts from non-empty tables only.
		 */
		final Map<PbSort, ConfigStatusUnknownObjectTable.Builder> unknownSortTableBuilders = new HashMap<>();
		private final MediaRecorderBackendGroup.Builder mediaRecorderBackendsBuilder;
		private final MediaSourcesProviderGroup.Builder mediaSourcesProvidersBuilder;
		private final SipRoutesRouteGroup.Builder sipRoutesRoutesBuilder;
		private final DirectoryGroup.Builder directoriesBuilder;
		private final RouteSupervisionGroup.Builder routeSupervisionsBuilder;
		private final WebrtcServerBackendGroup.Builder webrtcServerBackendsBuilder;

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(ConfigStatusObjectTable source) {
			return new Builder(source);
		}

		/**
		 * Applies an (incremental) ConfigStatus delta update to an old object table.
		 */
		public static Builder appyDeltaObjectTable(
				ConfigStatusObjectTable oldObjectTable,
				ConfigStatusObjectTable deltaObjectTable,
				CsObjectRecordNameSet deletedObjects)
		{
			PbArguments.checkNotNull(oldObjectTable, "oldObjectTable");
			PbArguments.checkNotNull(deltaObjectTable, "deltaObjectTable");
			PbArguments.checkNotNull(deletedObjects, "deletedObjects");

			// Starts from a full copy of the old table, so untouched records stay the same
			// instances.
			final Builder builder = oldObjectTable.newBuilder();
			// Deletions use remove(name), which also removes references to the deleted record.
			// Names that are not present are ignored, because remove returns empty for them.
			for (CsObjectRecordName deletedObject : deletedObjects) {
				builder.remove(deletedObject);
			}
			for (ConfigStatusObjectRecord<?, ?> modifiedObject : deltaObjectTable) {
				// replace(record) uses replaceReferences = true and keys the replacement by the
				// record's own name.
				builder.replace(modifiedObject);
			}
			return builder;
		}

		/* *******************************************************************
		 * restore
		 * ******************************************************************* */

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			// Only entries with a nested store are treated as records, and plain top-level values
			// are skipped. Each entry's address is turned back into the record name.
			for (PbStore.Entry entry : store.entries()) {
				if (!entry.hasStore()) {
					continue;
				}

				ConfigStatusObjectRecord<?, ?> object;
				try {
					object = ConfigStatusObjectRecord.restore(CsObjectRecordName.newInstance(entry.getAddress()), entry.getStore());
				}
				catch (PbRestorationException e) {
					// Objects that cannot be restored are skipped.
					continue;
				}
				builder.add(object);
			}

			return builder;
		}

		/* *******************************************************************
		 * constructor
		 * ******************************************************************* */

		private Builder() {
			// A TreeMap, so that the table constructor can copy it with copyOfSorted and keep the
			// name order.
			objects = new TreeMap<>();
			// Registers a builder for every typed sort, each bound to this builder. The typed
			// accessors below cast these entries, so a sort missing here would make its accessor
			// return null.
			sortTableBuilders.put(AggregateDirectoryTable.SORT, AggregateDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(AzureActiveDirectoryTable.SORT, AzureActiveDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(CapiClientTable.SORT, CapiClientTable.Builder.newInstance(this));
			sortTableBuilders.put(CapiClientNodeTable.SORT, CapiClientNodeTable.Builder.newInstance(this));
			sortTableBuilders.put(ConditionTable.SORT, ConditionTable.Builder.newInstance(this));
			sortTableBuilders.put(ConfigStatusStubTable.SORT, ConfigStatusStubTable.Builder.newInstance(this));
			sortTableBuilders.put(ConfigStatusWrappedTable.SORT, ConfigStatusWrappedTable.Builder.newInstance(this));
			sortTableBuilders.put(DbDirectoryTable.SORT, DbDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(DigitalIdentityAndTrustTable.SORT, DigitalIdentityAndTrustTable.Builder.newInstance(this));
			sortTableBuilders.put(DirectoryRouteSupervisionTable.SORT, DirectoryRouteSupervisionTable.Builder.newInstance(this));
			sortTableBuilders.put(HotStandbyTable.SORT, HotStandbyTable.Builder.newInstance(this));
			sortTableBuilders.put(HttpClientTable.SORT, HttpClientTable.Builder.newInstance(this));
			sortTableBuilders.put(HttpServerTable.SORT, HttpServerTable.Builder.newInstance(this));
			sortTableBuilders.put(InterprocessCommunicationClientTable.SORT, InterprocessCommunicationClientTable.Builder.newInstance(this));
			sortTableBuilders.put(InterprocessCommunicationServerTable.SORT, InterprocessCommunicationServerTable.Builder.newInstance(this));
			sortTableBuilders.put(LdapClientConnectionTable.SORT, LdapClientConnectionTable.Builder.newInstance(this));
			sortTableBuilders.put(LdapDirectoryTable.SORT, LdapDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(LoadBalancerTable.SORT, LoadBalancerTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaFileRecorderTable.SORT, MediaFileRecorderTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaNegotiationForwarderDomainTable.SORT, MediaNegotiationForwarderDomainTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaNegotiationMsTeamsExtTable.SORT, MediaNegotiationMsTeamsExtTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaNegotiationViaSdpStackTable.SORT, MediaNegotiationViaSdpStackTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaRecorderTable.SORT, MediaRecorderTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaRecordingMultiplexerTable.SORT, MediaRecordingMultiplexerTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaSourcesAudioProviderTable.SORT, MediaSourcesAudioProviderTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaSourcesFileBasedProviderTable.SORT, MediaSourcesFileBasedProviderTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaTelephonyRecorderTable.SORT, MediaTelephonyRecorderTable.Builder.newInstance(this));
			sortTableBuilders.put(MediaTranscodingOptionsTable.SORT, MediaTranscodingOptionsTable.Builder.newInstance(this));
			sortTableBuilders.put(MsGraphClientTable.SORT, MsGraphClientTable.Builder.newInstance(this));
			sortTableBuilders.put(MsTeamsConnectivityTable.SORT, MsTeamsConnectivityTable.Builder.newInstance(this));
			sortTableBuilders.put(MsTeamsTenantTable.SORT, MsTeamsTenantTable.Builder.newInstance(this));
			sortTableBuilders.put(NetworkControllerTable.SORT, NetworkControllerTable.Builder.newInstance(this));
			sortTableBuilders.put(NetworkMappingTable.SORT, NetworkMappingTable.Builder.newInstance(this));
			sortTableBuilders.put(NetworkPeerWhitelistTable.SORT, NetworkPeerWhitelistTable.Builder.newInstance(this));
			sortTableBuilders.put(NetworkSecurityProfileTable.SORT, NetworkSecurityProfileTable.Builder.newInstance(this));
			sortTableBuilders.put(NetworkStaticMappingTable.SORT, NetworkStaticMappingTable.Builder.newInstance(this));
			sortTableBuilders.put(NumberValidationRouteSupervisionTable.SORT, NumberValidationRouteSupervisionTable.Builder.newInstance(this));
			sortTableBuilders.put(OauthClientTable.SORT, OauthClientTable.Builder.newInstance(this));
			sortTableBuilders.put(ProvisioningServerTable.SORT, ProvisioningServerTable.Builder.newInstance(this));
			sortTableBuilders.put(QosProfileTable.SORT, QosProfileTable.Builder.newInstance(this));
			sortTableBuilders.put(RateLimiterTable.SORT, RateLimiterTable.Builder.newInstance(this));
			sortTableBuilders.put(RestClientRouteSupervisionTable.SORT, RestClientRouteSupervisionTable.Builder.newInstance(this));
			sortTableBuilders.put(SipAuthenticationStackTable.SORT, SipAuthenticationStackTable.Builder.newInstance(this));
			sortTableBuilders.put(SipLoadBalancingStackTable.SORT, SipLoadBalancingStackTable.Builder.newInstance(this));
			sortTableBuilders.put(SiprecMediaRecorderTable.SORT, SiprecMediaRecorderTable.Builder.newInstance(this));
			sortTableBuilders.put(SipRegistrarTable.SORT, SipRegistrarTable.Builder.newInstance(this));
			sortTableBuilders.put(SipRoutesPlainRouteTable.SORT, SipRoutesPlainRouteTable.Builder.newInstance(this));
			sortTableBuilders.put(SipStackTable.SORT, SipStackTable.Builder.newInstance(this));
			sortTableBuilders.put(SipUserAgentRegistrationTable.SORT, SipUserAgentRegistrationTable.Builder.newInstance(this));
			sortTableBuilders.put(SipUserAgentStackTable.SORT, SipUserAgentStackTable.Builder.newInstance(this));
			sortTableBuilders.put(SrvLoadBalancerTable.SORT, SrvLoadBalancerTable.Builder.newInstance(this));
			sortTableBuilders.put(StandardTransportConnectionTable.SORT, StandardTransportConnectionTable.Builder.newInstance(this));
			sortTableBuilders.put(StaticDialStringDirectoryTable.SORT, StaticDialStringDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(StaticUserDirectoryTable.SORT, StaticUserDirectoryTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyBasedMediaSourcesProviderTable.SORT, TelephonyBasedMediaSourcesProviderTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyElinDomainTable.SORT, TelephonyElinDomainTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyForwardingStackTable.SORT, TelephonyForwardingStackTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyRewriteDomainTable.SORT, TelephonyRewriteDomainTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyRouterForwarderDomainTable.SORT, TelephonyRouterForwarderDomainTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyRouterStackTable.SORT, TelephonyRouterStackTable.Builder.newInstance(this));
			sortTableBuilders.put(RequestRouterTable.SORT, RequestRouterTable.Builder.newInstance(this));
			sortTableBuilders.put(ShakenTable.SORT, ShakenTable.Builder.newInstance(this));
			sortTableBuilders.put(StirTable.SORT, StirTable.Builder.newInstance(this));
			sortTableBuilders.put(StirDomainTable.SORT, StirDomainTable.Builder.newInstance(this));
			sortTableBuilders.put(WebsocketControllerTable.SORT, WebsocketControllerTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyStackTable.SORT, TelephonyStackTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyViaSipStackTable.SORT, TelephonyViaSipStackTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyViaUcmaStackTable.SORT, TelephonyViaUcmaStackTable.Builder.newInstance(this));
			sortTableBuilders.put(TelephonyViaWebrtcStackTable.SORT, TelephonyViaWebrtcStackTable.Builder.newInstance(this));
			sortTableBuilders.put(TimeRangeTable.SORT, TimeRangeTable.Builder.newInstance(this));
			sortTableBuilders.put(WebrtcServerStackTable.SORT, WebrtcServerStackTable.Builder.newInstance(this));
			sortTableBuilders.put(WebsocketStackTable.SORT, WebsocketStackTable.Builder.newInstance(this));
			sortTableBuilders.put(XcapiControllerTable.SORT, XcapiControllerTable.Builder.newInstance(this));
			sortTableBuilders.put(XcapiControllerDomainTable.SORT, XcapiControllerDomainTable.Builder.newInstance(this));
			sortTableBuilders.put(XcapiControllerNodeTable.SORT, XcapiControllerNodeTable.Builder.newInstance(this));
			// The group builders are created last, after every sort-table builder is registered.
			this.mediaRecorderBackendsBuilder = new MediaRecorderBackendGroup.Builder(this);
			this.mediaSourcesProvidersBuilder = new MediaSourcesProviderGroup.Builder(this);
			this.sipRoutesRoutesBuilder = new SipRoutesRouteGroup.Builder(this);
			this.directoriesBuilder = new DirectoryGroup.Builder(this);
			this.routeSupervisionsBuilder = new RouteSupervisionGroup.Builder(this);
			this.webrtcServerBackendsBuilder = new WebrtcServerBackendGroup.Builder(this);
		}

        private Builder(final ConfigStatusObjectTable source) {
            PbArguments.checkNotNull(source, "source");
            // A new TreeMap holding the same record instances. The map is copied, but the records
            // are not.
            this.objects = new TreeMap<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>>(source.objects);
            // Each sort table produces its own builder bound to this one, so the set of registered
            // sorts stays the same as in the source.
            for (Map.Entry<PbSort, ConfigStatusSortObjectTable<?>> builderEntry : source.sortTables
                    .entrySet()) {
                sortTableBuilders.put(builderEntry.getKey(), builderEntry.getValue()
                        .newBuilder(this));
            }
            // The source only holds non-empty unknown tables, so the copy starts without any empty
            // unknown builders.
            for (Map.Entry<PbSort, ConfigStatusUnknownObjectTable> entry : source.unknownSortTables
                    .entrySet()) {
                unknownSortTableBuilders.put(entry.getKey(), entry.getValue().newBuilder(this));
            }
            // The group builders are created fresh rather than taken from the source's groups.
            this.mediaRecorderBackendsBuilder = new MediaRecorderBackendGroup.Builder(this);
            this.mediaSourcesProvidersBuilder = new MediaSourcesProviderGroup.Builder(this);
            this.sipRoutesRoutesBuilder = new SipRoutesRouteGroup.Builder(this);
            this.directoriesBuilder = new DirectoryGroup.Builder(this);
            this.routeSupervisionsBuilder = new RouteSupervisionGroup.Builder(this);
            this.webrtcServerBackendsBuilder = new WebrtcServerBackendGroup.Builder(this);
        }

        /**
         * Never returns null. An unknown sort gets an unknown-object builder, which is created and
         * registered on the spot if it does not exist yet.
         */
        public ConfigStatusSortObjectTable.Builder<?> sortTable(final PbSort sort) {
            PbArguments.checkNotNull(sort, "sort");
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

        /**
         * These unchecked casts rely on the constructor having registered the matching typed
         * builder under each SORT key. A wrong entry would surface as a ClassCastException at the
         * call site.
         */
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

        /**
         * True as soon as a builder for the sort is registered, even an empty one created by a
         * plain lookup through sortTable or configStatusUnknownObjects.
         */
        public boolean hasConfigStatusUnknownObjects(final PbSort sort) {
            PbArguments.checkNotNull(sort, "sort");
            return unknownSortTableBuilders.containsKey(sort);
        }

        public boolean hasConfigStatusUnknownObjects(final String sort) {
            return hasConfigStatusUnknownObjects(PbSort.newInstance(sort));
        }

        public ConfigStatusUnknownObjectTable.Builder configStatusUnknownObjects(
                final PbSort sort) {
            PbArguments.checkNotNull(sort, "sort");
            // This lookup has a side effect: the first request for a sort creates and registers an
            // empty builder. That builder stays until packUnknownObjects or clear, and build()
            // drops it if it is still empty.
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

        /**
         * Yields every registered unknown builder, empty ones included, in HashMap order.
         */
        public Iterable<ConfigStatusUnknownObjectTable.Builder> configStatusUnknownObjectsTables() {
            return new Iterable<ConfigStatusUnknownObjectTable.Builder>() {

                @Override
                public Iterator<ConfigStatusUnknownObjectTable.Builder> iterator() {
                    return ImmutableIterator.newInstance(Builder.this.unknownSortTableBuilders.values().iterator());
                }
            };
        }

        /**
         * Flattens all unknown builders into one sequence of records through the Builder's own
         * UnknownObjectsIterator, whose remove also updates the name index.
         */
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

        /**
         * Returns the same builder as telephonyRouterStacks(), matching the table's
         * routingDomains() alias.
         */
        public TelephonyRouterStackTable.Builder routingDomains() {
            return telephonyRouterStacks();
        }

        public RequestRouterTable.Builder requestRouters() {
            return (RequestRouterTable.Builder) sortTableBuilders.get(RequestRouterTable.SORT);
        }

        public ShakenTable.Builder shakens() {
            return (ShakenTable.Builder) sortTableBuilders.get(ShakenTable.SORT);
        }

        public StirTable.Builder stirs() {
            return (StirTable.Builder) sortTableBuilders.get(StirTable.SORT);
        }

        public StirDomainTable.Builder stirDomains() {
            return (StirDomainTable.Builder) sortTableBuilders.get(StirDomainTable.SORT);
        }

        public WebsocketControllerTable.Builder websocketControllers() {
            return (WebsocketControllerTable.Builder) sortTableBuilders.get(WebsocketControllerTable.SORT);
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

        /**
         * These group builders were created in the constructor, so each call returns the same
         * instance. build() does not pass them on; the new table creates its own groups from
         * itself.
         */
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

        /**
         * Emptiness is judged by the name index alone. A builder whose only content is empty
         * unknown-sort builders counts as empty, and build() returns the shared empty table for
         * it.
         */
        public boolean isEmpty() {
            return objects.isEmpty();
        }

        public int size() {
            return objects.size();
        }

        @Override
        public Iterator<ConfigStatusObjectRecord<?, ?>> iterator() {
            // TreeMap values in name order. cloneAll iterates one builder this way while adding to
            // a different builder, never to the one being iterated.
            return ImmutableIterator.newInstance(objects.values().iterator());
        }

    /** @return true if there is a object with the same {@code CsObjectRecordName} in this table, false otherwise. */
    public boolean contains(final CsObjectRecordName name) {
      PbArguments.checkNotNull(name, "name");
      return objects.containsKey(name);
    }

    /** @return true if the exact object exists in this table, false otherwise. */
    public boolean contains(final ConfigStatusObjectRecord<?, ?> object) {
      PbArguments.checkNotNull(object, "object");
      final ConfigStatusObjectRecord<?, ?> internalObject = objects.get(object.getName());
      if (internalObject == null) {
        return false;
      }
      return internalObject.equals(object);
    }

    /** Returns false if the {@link Optional} is absent. Otherwise returns {@link #contains(CsObjectRecordName)}. */
    public boolean contains (final PbOptional<CsObjectRecordName   > name) {
      PbArguments.checkNotNull(name, "name");
      if (name.isPresent()) {
         return contains(name.get());
      } else {
         return false;
      }
    }

    /** @return true if a object with the same comment exists in this table, false otherwise. */
    public boolean containsComment(final String comment) {
      // Shares the static scan with the table, passing the builder's TreeMap, so comments are
      // matched the same way on both classes.
      return ConfigStatusObjectTable.containsComment(objects, comment);
    }

    public boolean containsAll(final Iterable<ConfigStatusObjectRecord<?, ?>> objects) {
      PbArguments.checkNotNull(objects, "objects");
      for (final ConfigStatusObjectRecord<?, ?> object: objects) {
        if (! contains(object)) {
          return false;
        }
      }
      return true;
    }

    /**
     * Returns {@code true} if this table contains an object for each of the {@link CsObjectRecordName CsObjectRecordNames}.
     */
    public boolean containsAllNames(final Iterable<CsObjectRecordName   > names) {
      PbArguments.checkNotNull(names, "names");
      for (final CsObjectRecordName    name: names) {
        if (! contains(name)) {
          return false;
        }
      }
      return true;
    }

    public boolean containsAllByName(final Iterable<ConfigStatusObjectRecord<?, ?>> objects) {
      PbArguments.checkNotNull(objects, "objects");
      for (final ConfigStatusObjectRecord<?, ?> object: objects) {
        if (! contains(object.getName())) {
          return false;
        }
      }
      return true;
    }

    /**
     * @return true if there is a object matching the comment {@code comment} (ignoring case) in this table, false otherwise.
     */
    public boolean containsCommentIgnoreCase(final String comment) {
      return ConfigStatusObjectTable.containsCommentIgnoreCase(objects, comment);
    }

    public PbOptional<ConfigStatusObjectRecord<?, ?>> get (final CsObjectRecordName   name) {
      PbArguments.checkNotNull(name, "name");
      return PbOptional.ofNullable(objects.get(name));
    }

    /**
     * Returns {@link Optional#empty() empty} if {@code name} is absent.
     * Otherwise returns {@link #get(CsObjectRecordName)}.
     */
    public final PbOptional<ConfigStatusObjectRecord<?, ?>> get(final PbOptional<CsObjectRecordName    > name) {
      PbArguments.checkNotNull(name, "name");
      if (name.isPresent()) {
        return get(name.get());
      }
      return PbOptional.empty();
    }

    public Iterable<CsObjectRecordName   > names() {
      // Each call to iterator() reads the key set as it is at that moment, so the names follow the
      // current content in name order.
      return new Iterable<CsObjectRecordName   >() {
        @Override
        public Iterator<CsObjectRecordName   > iterator() {
          return ImmutableIterator.newInstance(objects.keySet().iterator());
        }
      };
    }

    public CsObjectRecordNameSet namesSet() {
      return CsObjectRecordNameSet.copyOf(objects.keySet());
    }

    public CsObjectRecordNameSet.Builder namesSetBuilder() {
      return CsObjectRecordNameSet.Builder.copyOf(objects.keySet());
    }

    public void add (final ConfigStatusObjectRecord<?, ?> object) {
      // Hands the record to its own addTo together with this builder. A null record fails here,
      // before any builder state is touched.
      PbArguments.checkNotNull(object, "object");
      object.addTo(this);
    }

    public void addAll(final Iterable<ConfigStatusObjectRecord<?, ?>> objects) {
      // Records are added one by one, so a failure part-way through leaves the earlier records in
      // this builder.
      PbArguments.checkNotNull(objects, "objects");
      for (final ConfigStatusObjectRecord<?, ?> object: objects) {
        add(object);
      }
    }

    public void addAll(final ConfigStatusObjectTable objectTable) {
      // Copies sort by sort through the typed accessors on both sides. Then every unknown table of
      // the source is added to the unknown builder of the same sort here, which is created if
      // needed.
      PbArguments.checkNotNull(objectTable, "objectTable");

      aggregateDirectorys().addAll(objectTable.aggregateDirectorys());
      azureActiveDirectories().addAll(objectTable.azureActiveDirectories());
      capiClients().addAll(objectTable.capiClients());
      capiClientNodes().addAll(objectTable.capiClientNodes());
      conditions().addAll(objectTable.conditions());
      configStatusStubs().addAll(objectTable.configStatusStubs());
      configStatusWrappeds().addAll(objectTable.configStatusWrappeds());
      dbDirectories().addAll(objectTable.dbDirectories());
      digitalIdentityAndTrusts().addAll(objectTable.digitalIdentityAndTrusts());
      directoryRouteSupervisions().addAll(objectTable.directoryRouteSupervisions());
      hotStandbys().addAll(objectTable.hotStandbys());
      httpClients().addAll(objectTable.httpClients());
      httpServers().addAll(objectTable.httpServers());
      interprocessCommunicationClients().addAll(objectTable.interprocessCommunicationClients());
      interprocessCommunicationServers().addAll(objectTable.interprocessCommunicationServers());
      ldapClientConnections().addAll(objectTable.ldapClientConnections());
      ldapDirectories().addAll(objectTable.ldapDirectories());
      loadBalancers().addAll(objectTable.loadBalancers());
      mediaFileRecorders().addAll(objectTable.mediaFileRecorders());
      mediaNegotiationForwarderDomains().addAll(objectTable.mediaNegotiationForwarderDomains());
      mediaNegotiationMsTeamsExts().addAll(objectTable.mediaNegotiationMsTeamsExts());
      mediaNegotiationViaSdpStacks().addAll(objectTable.mediaNegotiationViaSdpStacks());
      mediaRecorders().addAll(objectTable.mediaRecorders());
      mediaRecordingMultiplexers().addAll(objectTable.mediaRecordingMultiplexers());
      mediaSourcesAudioProviders().addAll(objectTable.mediaSourcesAudioProviders());
      mediaSourcesFileBasedProviders().addAll(objectTable.mediaSourcesFileBasedProviders());
      mediaTelephonyRecorders().addAll(objectTable.mediaTelephonyRecorders());
      mediaTranscodingOptionss().addAll(objectTable.mediaTranscodingOptionss());
      msGraphClients().addAll(objectTable.msGraphClients());
      msTeamsConnectivitys().addAll(objectTable.msTeamsConnectivitys());
      msTeamsTenants().addAll(objectTable.msTeamsTenants());
      networkControllers().addAll(objectTable.networkControllers());
      networkMappings().addAll(objectTable.networkMappings());
      networkPeerWhitelists().addAll(objectTable.networkPeerWhitelists());
      networkSecurityProfiles().addAll(objectTable.networkSecurityProfiles());
      networkStaticMappings().addAll(objectTable.networkStaticMappings());
      numberValidationRouteSupervisions().addAll(objectTable.numberValidationRouteSupervisions());
      oauthClients().addAll(objectTable.oauthClients());
      provisioningServers().addAll(objectTable.provisioningServers());
      qosProfiles().addAll(objectTable.qosProfiles());
      rateLimiters().addAll(objectTable.rateLimiters());
      restClientRouteSupervisions().addAll(objectTable.restClientRouteSupervisions());
      sipAuthenticationStacks().addAll(objectTable.sipAuthenticationStacks());
      sipLoadBalancingStacks().addAll(objectTable.sipLoadBalancingStacks());
      siprecMediaRecorders().addAll(objectTable.siprecMediaRecorders());
      sipRegistrars().addAll(objectTable.sipRegistrars());
      sipRoutesPlainRoutes().addAll(objectTable.sipRoutesPlainRoutes());
      sipStacks().addAll(objectTable.sipStacks());
      sipUserAgentRegistrations().addAll(objectTable.sipUserAgentRegistrations());
      sipUserAgentStacks().addAll(objectTable.sipUserAgentStacks());
      srvLoadBalancers().addAll(objectTable.srvLoadBalancers());
      standardTransportConnections().addAll(objectTable.standardTransportConnections());
      staticDialStringDirectories().addAll(objectTable.staticDialStringDirectories());
      staticUserDirectories().addAll(objectTable.staticUserDirectories());
      telephonyBasedMediaSourcesProviders().addAll(objectTable.telephonyBasedMediaSourcesProviders());
      telephonyElinDomains().addAll(objectTable.telephonyElinDomains());
      telephonyForwardingStacks().addAll(objectTable.telephonyForwardingStacks());
      telephonyRewriteDomains().addAll(objectTable.telephonyRewriteDomains());
      telephonyRouterForwarderDomains().addAll(objectTable.telephonyRouterForwarderDomains());
      telephonyRouterStacks().addAll(objectTable.telephonyRouterStacks());
      requestRouters().addAll(objectTable.requestRouter());
      shakens().addAll(objectTable.shakens());
      stirs().addAll(objectTable.stirs());
      stirDomains().addAll(objectTable.stirDomains());
      websocketControllers().addAll(objectTable.websocketControllers());
      telephonyStacks().addAll(objectTable.telephonyStacks());
      telephonyViaSipStacks().addAll(objectTable.telephonyViaSipStacks());
      telephonyViaUcmaStacks().addAll(objectTable.telephonyViaUcmaStacks());
      telephonyViaWebrtcStacks().addAll(objectTable.telephonyViaWebrtcStacks());
      timeRanges().addAll(objectTable.timeRanges());
      webrtcServerStacks().addAll(objectTable.webrtcServerStacks());
      websocketStacks().addAll(objectTable.websocketStacks());
      xcapiControllers().addAll(objectTable.xcapiControllers());
      xcapiControllerDomains().addAll(objectTable.xcapiControllerDomains());
      xcapiControllerNodes().addAll(objectTable.xcapiControllerNodes());
      // configStatusUnknownObjects(sort) registers a builder for any sort that this builder has
      // not seen yet.
      for (final ConfigStatusUnknownObjectTable unknownObjectsTable: objectTable.configStatusUnknownObjectsTables()) {
        configStatusUnknownObjects(unknownObjectsTable.getSort()).addAll(unknownObjectsTable);
      }
    }

    public void addAll(final ConfigStatusObjectTable.Builder objectTableBuilder) {
      // Same sort-by-sort copy as the table overload, but reading the other builder's typed
      // builders. Unknown builders of the source are visited even when they are empty, which
      // registers an empty builder for that sort here.
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

      aggregateDirectorys().addAll(objectTableBuilder.aggregateDirectorys());
      azureActiveDirectories().addAll(objectTableBuilder.azureActiveDirectories());
      capiClients().addAll(objectTableBuilder.capiClients());
      capiClientNodes().addAll(objectTableBuilder.capiClientNodes());
      conditions().addAll(objectTableBuilder.conditions());
      configStatusStubs().addAll(objectTableBuilder.configStatusStubs());
      configStatusWrappeds().addAll(objectTableBuilder.configStatusWrappeds());
      dbDirectories().addAll(objectTableBuilder.dbDirectories());
      digitalIdentityAndTrusts().addAll(objectTableBuilder.digitalIdentityAndTrusts());
      directoryRouteSupervisions().addAll(objectTableBuilder.directoryRouteSupervisions());
      hotStandbys().addAll(objectTableBuilder.hotStandbys());
      httpClients().addAll(objectTableBuilder.httpClients());
      httpServers().addAll(objectTableBuilder.httpServers());
      interprocessCommunicationClients().addAll(objectTableBuilder.interprocessCommunicationClients());
      interprocessCommunicationServers().addAll(objectTableBuilder.interprocessCommunicationServers());
      ldapClientConnections().addAll(objectTableBuilder.ldapClientConnections());
      ldapDirectories().addAll(objectTableBuilder.ldapDirectories());
      loadBalancers().addAll(objectTableBuilder.loadBalancers());
      mediaFileRecorders().addAll(objectTableBuilder.mediaFileRecorders());
      mediaNegotiationForwarderDomains().addAll(objectTableBuilder.mediaNegotiationForwarderDomains());
      mediaNegotiationMsTeamsExts().addAll(objectTableBuilder.mediaNegotiationMsTeamsExts());
      mediaNegotiationViaSdpStacks().addAll(objectTableBuilder.mediaNegotiationViaSdpStacks());
      mediaRecorders().addAll(objectTableBuilder.mediaRecorders());
      mediaRecordingMultiplexers().addAll(objectTableBuilder.mediaRecordingMultiplexers());
      mediaSourcesAudioProviders().addAll(objectTableBuilder.mediaSourcesAudioProviders());
      mediaSourcesFileBasedProviders().addAll(objectTableBuilder.mediaSourcesFileBasedProviders());
      mediaTelephonyRecorders().addAll(objectTableBuilder.mediaTelephonyRecorders());
      mediaTranscodingOptionss().addAll(objectTableBuilder.mediaTranscodingOptionss());
      msGraphClients().addAll(objectTableBuilder.msGraphClients());
      msTeamsConnectivitys().addAll(objectTableBuilder.msTeamsConnectivitys());
      msTeamsTenants().addAll(objectTableBuilder.msTeamsTenants());
      networkControllers().addAll(objectTableBuilder.networkControllers());
      networkMappings().addAll(objectTableBuilder.networkMappings());
      networkPeerWhitelists().addAll(objectTableBuilder.networkPeerWhitelists());
      networkSecurityProfiles().addAll(objectTableBuilder.networkSecurityProfiles());
      networkStaticMappings().addAll(objectTableBuilder.networkStaticMappings());
      numberValidationRouteSupervisions().addAll(objectTableBuilder.numberValidationRouteSupervisions());
      oauthClients().addAll(objectTableBuilder.oauthClients());
      provisioningServers().addAll(objectTableBuilder.provisioningServers());
      qosProfiles().addAll(objectTableBuilder.qosProfiles());
      rateLimiters().addAll(objectTableBuilder.rateLimiters());
      restClientRouteSupervisions().addAll(objectTableBuilder.restClientRouteSupervisions());
      sipAuthenticationStacks().addAll(objectTableBuilder.sipAuthenticationStacks());
      sipLoadBalancingStacks().addAll(objectTableBuilder.sipLoadBalancingStacks());
      siprecMediaRecorders().addAll(objectTableBuilder.siprecMediaRecorders());
      sipRegistrars().addAll(objectTableBuilder.sipRegistrars());
      sipRoutesPlainRoutes().addAll(objectTableBuilder.sipRoutesPlainRoutes());
      sipStacks().addAll(objectTableBuilder.sipStacks());
      sipUserAgentRegistrations().addAll(objectTableBuilder.sipUserAgentRegistrations());
      sipUserAgentStacks().addAll(objectTableBuilder.sipUserAgentStacks());
      srvLoadBalancers().addAll(objectTableBuilder.srvLoadBalancers());
      standardTransportConnections().addAll(objectTableBuilder.standardTransportConnections());
      staticDialStringDirectories().addAll(objectTableBuilder.staticDialStringDirectories());
      staticUserDirectories().addAll(objectTableBuilder.staticUserDirectories());
      telephonyBasedMediaSourcesProviders().addAll(objectTableBuilder.telephonyBasedMediaSourcesProviders());
      telephonyElinDomains().addAll(objectTableBuilder.telephonyElinDomains());
      telephonyForwardingStacks().addAll(objectTableBuilder.telephonyForwardingStacks());
      telephonyRewriteDomains().addAll(objectTableBuilder.telephonyRewriteDomains());
      telephonyRouterForwarderDomains().addAll(objectTableBuilder.telephonyRouterForwarderDomains());
      telephonyRouterStacks().addAll(objectTableBuilder.telephonyRouterStacks());
      requestRouters().addAll(objectTableBuilder.requestRouters());
      shakens().addAll(objectTableBuilder.shakens());
      stirs().addAll(objectTableBuilder.stirs());
      stirDomains().addAll(objectTableBuilder.stirDomains());
      websocketControllers().addAll(objectTableBuilder.websocketControllers());
      telephonyStacks().addAll(objectTableBuilder.telephonyStacks());
      telephonyViaSipStacks().addAll(objectTableBuilder.telephonyViaSipStacks());
      telephonyViaUcmaStacks().addAll(objectTableBuilder.telephonyViaUcmaStacks());
      telephonyViaWebrtcStacks().addAll(objectTableBuilder.telephonyViaWebrtcStacks());
      timeRanges().addAll(objectTableBuilder.timeRanges());
      webrtcServerStacks().addAll(objectTableBuilder.webrtcServerStacks());
      websocketStacks().addAll(objectTableBuilder.websocketStacks());
      xcapiControllers().addAll(objectTableBuilder.xcapiControllers());
      xcapiControllerDomains().addAll(objectTableBuilder.xcapiControllerDomains());
      xcapiControllerNodes().addAll(objectTableBuilder.xcapiControllerNodes());
      for (final ConfigStatusUnknownObjectTable.Builder unknownObjectsTableBuilder: objectTableBuilder.configStatusUnknownObjectsTables()) {
        configStatusUnknownObjects(unknownObjectsTableBuilder.getSort()).addAll(unknownObjectsTableBuilder);
      }
    }

    /** Replace all objects contained in {@code newObjects}. See {@link #replaceAll(Iterable, boolean)}. */
    public final boolean replaceAll(final Iterable<? extends ConfigStatusObjectRecord<?, ?>> newObjects) {
      // Defaults replaceReferences to true.
      return replaceAll(newObjects, true);
    }

    /**
     * Replace all objects contained in {@code newObjects}.
     *
     * @param newObjects objects to replace.
     * @param replaceReferences passed on to {@link #replace(ConfigStatusObjectRecord, boolean)} for each object in {@code newObjects}.
     * @return {@code true} if one of the objects was present and replaced, {@code false} otherwise.
     * @see #replace(ConfigStatusObjectRecord, boolean)
     */
    public final boolean replaceAll(final Iterable<? extends ConfigStatusObjectRecord<?, ?>> newObjects, final boolean replaceReferences) {
      // Every record is tried, even after a replacement has happened. The result is true if at
      // least one replace returned a replaced record; records with no match are simply not
      // counted.
      PbArguments.checkNotNull(newObjects, "newObjects");
      boolean anyObjectReplaced = false;
      for (final ConfigStatusObjectRecord<?, ?> newObject: newObjects) {
        if (replace(newObject, replaceReferences).isPresent()) {
          anyObjectReplaced = true;
        }
      }
      return anyObjectReplaced;
    }

    /**
     * Clones all of the {@code objectsToClone} and adds them to this {@link Builder}.
     * The clones receive a new UUID as name, unless {@code leaveUniqueObjectsUnchanged} is set
     * and the name is not yet used in this {@link Builder}. References between the cloned
     * objects are renamed accordingly. {@code commentMapping} and {@code commentFallback} are used to
     * determine the comment value of the cloned objects.
     *
     * If an object is renamed, but no mapping was found for its comment, {@code commentFallback} is used.
     * {@code commentFallbackUsage} determines how {@code commentFallback} is used in that case.
     *
     * @param objectsToClone the objects to clone.
     * @param commentMapping maps trimmed original comments to the comments of the clones.
     * @param commentFallback a comment fallback to use if {@code commentMapping} has no entry.
     * @param commentFallbackUsage how to use the comment fallback.
     * @param leaveUniqueObjectsUnchanged if true, clones of objects whose names don't exist in this {@link Builder} don't change their name.
     * @return a mapping from the original names to the names of the clones.
     */
    public ImmutableMap<CsObjectRecordName, CsObjectRecordName> cloneAll(
        final ConfigStatusObjectTable objectsToClone,
        final ImmutableMap<String, String> commentMapping,
        final String commentFallback,
        final CloneCommentFallbackUsage commentFallbackUsage,
        final boolean leaveUniqueObjectsUnchanged
    ) {
      // Two builders are used: the objects are first renamed in a copy of objectsToClone,
      // then cloned and added to this builder.
      PbArguments.checkNotNull(objectsToClone, "objectsToClone");
      PbArguments.checkNotNull(commentMapping, "commentMapping");
      PbArguments.checkNotNull(commentFallback, "commentFallback");

      // Records a mapping from original name to clone name for every record, including those that
      // keep their name, so the caller can follow references in both cases.
      final ImmutableMap.Builder<CsObjectRecordName   , CsObjectRecordName   > mappingBuilder = ImmutableMap.builder();

      // A builder copy of the source is renamed in place. References among the cloned records
      // follow the renames, while the source table and this builder stay untouched until the
      // second loop.
      final ConfigStatusObjectTable.Builder objectsToCloneBuilder = objectsToClone.newBuilder();
      for (final ConfigStatusObjectRecord<?, ?> objectToClone: objectsToClone) {
        final CsObjectRecordName    clonedObjectName;
        // A name is kept only when leaveUniqueObjectsUnchanged is set and this builder does not
        // yet hold that name. Otherwise a fresh UUID name is drawn.
        if (leaveUniqueObjectsUnchanged && ! objects.containsKey(objectToClone.getName())) {
          // "clone" is unique for this Builder
          clonedObjectName = objectToClone.getName();
        } else {
          clonedObjectName = CsObjectRecordName.newUuidInstance();
          // The two-argument rename passes renameReferences = true, which is what rewrites the
          // other copied records that pointed at the old name.
          objectsToCloneBuilder.rename(objectToClone.getName(), clonedObjectName);
        }
        mappingBuilder.put(objectToClone.getName(), clonedObjectName);
      }
      // objectsToCloneBuilder now contains the renamed objects

      for (final ConfigStatusObjectRecord<?, ?> objectToClone: objectsToCloneBuilder) {
        // Determine comment
        final String comment;
        // A name still present in objectsToClone marks a record that kept its name, because
        // renamed records now carry a UUID name that the source does not contain.
        if (objectsToClone.contains(objectToClone.getName())) {
          // Keep the comment of objects that were not renamed
          comment = objectToClone.getComment();
        } else {
          // The lookup key is the trimmed comment, but the fallbacks use the untrimmed one.
          // Example: comment "Trunk " with mapping {"Trunk" -> "Trunk B"} gives "Trunk B". With no
          // mapping, prefix "Copy of " gives "Copy of Trunk ", suffix "(2)" gives "Trunk (2)", and
          // USE_ENTIRE_STRING gives just the fallback.
          final String newComment = commentMapping.get(objectToClone.getComment().trim());
          if (newComment != null) {
            comment = newComment;
          } else {
            switch (commentFallbackUsage) {
              case USE_AS_PREFIX:
                comment = commentFallback + objectToClone.getComment();
                break;
              case USE_AS_SUFFIX:
                comment = objectToClone.getComment() + commentFallback;
                break;
              case USE_ENTIRE_STRING:
                comment = commentFallback;
                break;
              default:
                // Reached only by an enum constant that has no case here.
                throw new UnimplementedEnumError(commentFallbackUsage);
            }
          }
        }
        final ConfigStatusObjectRecord<?, ?> clonedObject = objectToClone.cloneObjectRecord(comment);
        // add places the clone in this builder through its addTo, so the clone lands in the
        // sort-table builder chosen by the record itself.
        add(clonedObject);
      }
      // The map follows the iteration order of objectsToClone, which is the name order of the
      // source table.
      return mappingBuilder.build();
    }

    /** Replaces an objects with {@code newObject}. See {@link #replace(CsObjectRecordName, ConfigStatusObjectRecord, boolean)}. */
    public final <O extends ConfigStatusObjectRecord<?, ?>> PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(
        final CsObjectRecordName oldName,
        final O newObject
    ) {
      return replace(oldName, newObject, true);
    }

    /**
     * Replaces the object named {@code oldName} with {@code newObject}.
     *
     * @param oldName the name of the object to replace.
     * @param newObject the replacement object.
     * @param replaceReferences whether references to the replaced object are replaced as well.
     * @return the replaced object, if there was any.
     */
    public final <O extends ConfigStatusObjectRecord<?, ?>> PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace (
        final CsObjectRecordName oldName, final O newObject, final boolean replaceReferences
    ) {
      PbArguments.checkNotNull(newObject, "newObject");
      // oldName and the new record's own name are passed on separately, so a replacement may carry
      // a different name than the record it replaces. replaceIn decides how the record is put in.
      return newObject.replaceIn(oldName, this, replaceReferences);
    }

    /** Replaces an objects with {@code newObject}. See {@link #replace(CsObjectRecordName, ConfigStatusObjectRecord, boolean)}. */
    public final <O extends ConfigStatusObjectRecord<?, ?>> PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace (final O newObject) {
      return replace(newObject, true);
    }

    /** Replaces an objects with {@code newObject}. See {@link #replace(CsObjectRecordName, ConfigStatusObjectRecord, boolean)}. */
    public final <O extends ConfigStatusObjectRecord<?, ?>> PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace (
        final O newObject, final boolean replaceReferences
    ) {
      PbArguments.checkNotNull(newObject, "newObject");
      // Keyed by the record's own name, so this only replaces a record that already has the same
      // name.
      return replace(newObject.getName(), newObject, replaceReferences);
    }

    /**
     * Replaces the objects of {@code objectTable} in this {@link Builder}, including references.
     */
    public void replaceAll(final ConfigStatusObjectTable objectTable) {
      // Defaults replaceReferences to true.
      replaceAll(objectTable, true);
    }

    /**
     * Replaces all objects of this table with the objects of the given {@link ConfigStatusObjectTable}.
     * 
     * @param objectTable The {@link ConfigStatusObjectTable}
     *          to get the objects from (which replace the objects of this table).
     * @param replaceReferences Flag, which controls the replacement of reference properties of objects with the same {@link CsObjectRecordName} name.
     */
    public void replaceAll(final ConfigStatusObjectTable objectTable, final boolean replaceReferences) {
      PbArguments.checkNotNull(objectTable, "objectTable");
      
      // Replaces sort by sort from the source table's typed tables, passing replaceReferences to
      // each sort-table builder. The unknown tables follow after the typed ones.
      aggregateDirectorys().replaceAll(objectTable.aggregateDirectorys(), replaceReferences);
      azureActiveDirectories().replaceAll(objectTable.azureActiveDirectories(), replaceReferences);
      capiClients().replaceAll(objectTable.capiClients(), replaceReferences);
      capiClientNodes().replaceAll(objectTable.capiClientNodes(), replaceReferences);
      conditions().replaceAll(objectTable.conditions(), replaceReferences);
      configStatusStubs().replaceAll(objectTable.configStatusStubs(), replaceReferences);
      configStatusWrappeds().replaceAll(objectTable.configStatusWrappeds(), replaceReferences);
      dbDirectories().replaceAll(objectTable.dbDirectories(), replaceReferences);
      digitalIdentityAndTrusts().replaceAll(objectTable.digitalIdentityAndTrusts(), replaceReferences);
      directoryRouteSupervisions().replaceAll(objectTable.directoryRouteSupervisions(), replaceReferences);
      hotStandbys().replaceAll(objectTable.hotStandbys(), replaceReferences);
      httpClients().replaceAll(objectTable.httpClients(), replaceReferences);
      httpServers().replaceAll(objectTable.httpServers(), replaceReferences);
      interprocessCommunicationClients().replaceAll(objectTable.interprocessCommunicationClients(), replaceReferences);
      interprocessCommunicationServers().replaceAll(objectTable.interprocessCommunicationServers(), replaceReferences);
      ldapClientConnections().replaceAll(objectTable.ldapClientConnections(), replaceReferences);
      ldapDirectories().replaceAll(objectTable.ldapDirectories(), replaceReferences);
      loadBalancers().replaceAll(objectTable.loadBalancers(), replaceReferences);
      mediaFileRecorders().replaceAll(objectTable.mediaFileRecorders(), replaceReferences);
      mediaNegotiationForwarderDomains().replaceAll(objectTable.mediaNegotiationForwarderDomains(), replaceReferences);
      mediaNegotiationMsTeamsExts().replaceAll(objectTable.mediaNegotiationMsTeamsExts(), replaceReferences);
      mediaNegotiationViaSdpStacks().replaceAll(objectTable.mediaNegotiationViaSdpStacks(), replaceReferences);
      mediaRecorders().replaceAll(objectTable.mediaRecorders(), replaceReferences);
      mediaRecordingMultiplexers().replaceAll(objectTable.mediaRecordingMultiplexers(), replaceReferences);
      mediaSourcesAudioProviders().replaceAll(objectTable.mediaSourcesAudioProviders(), replaceReferences);
      mediaSourcesFileBasedProviders().replaceAll(objectTable.mediaSourcesFileBasedProviders(), replaceReferences);
      mediaTelephonyRecorders().replaceAll(objectTable.mediaTelephonyRecorders(), replaceReferences);
      mediaTranscodingOptionss().replaceAll(objectTable.mediaTranscodingOptionss(), replaceReferences);
      msGraphClients().replaceAll(objectTable.msGraphClients(), replaceReferences);
      msTeamsConnectivitys().replaceAll(objectTable.msTeamsConnectivitys(), replaceReferences);
      msTeamsTenants().replaceAll(objectTable.msTeamsTenants(), replaceReferences);
      networkControllers().replaceAll(objectTable.networkControllers(), replaceReferences);
      networkMappings().replaceAll(objectTable.networkMappings(), replaceReferences);
      networkPeerWhitelists().replaceAll(objectTable.networkPeerWhitelists(), replaceReferences);
      networkSecurityProfiles().replaceAll(objectTable.networkSecurityProfiles(), replaceReferences);
      networkStaticMappings().replaceAll(objectTable.networkStaticMappings(), replaceReferences);
      numberValidationRouteSupervisions().replaceAll(objectTable.numberValidationRouteSupervisions(), replaceReferences);
      oauthClients().replaceAll(objectTable.oauthClients(), replaceReferences);
      provisioningServers().replaceAll(objectTable.provisioningServers(), replaceReferences);
      qosProfiles().replaceAll(objectTable.qosProfiles(), replaceReferences);
      rateLimiters().replaceAll(objectTable.rateLimiters(), replaceReferences);
      restClientRouteSupervisions().replaceAll(objectTable.restClientRouteSupervisions(), replaceReferences);
      sipAuthenticationStacks().replaceAll(objectTable.sipAuthenticationStacks(), replaceReferences);
      sipLoadBalancingStacks().replaceAll(objectTable.sipLoadBalancingStacks(), replaceReferences);
      siprecMediaRecorders().replaceAll(objectTable.siprecMediaRecorders(), replaceReferences);
      sipRegistrars().replaceAll(objectTable.sipRegistrars(), replaceReferences);
      sipRoutesPlainRoutes().replaceAll(objectTable.sipRoutesPlainRoutes(), replaceReferences);
      sipStacks().replaceAll(objectTable.sipStacks(), replaceReferences);
      sipUserAgentRegistrations().replaceAll(objectTable.sipUserAgentRegistrations(), replaceReferences);
      sipUserAgentStacks().replaceAll(objectTable.sipUserAgentStacks(), replaceReferences);
      srvLoadBalancers().replaceAll(objectTable.srvLoadBalancers(), replaceReferences);
      standardTransportConnections().replaceAll(objectTable.standardTransportConnections(), replaceReferences);
      staticDialStringDirectories().replaceAll(objectTable.staticDialStringDirectories(), replaceReferences);
      staticUserDirectories().replaceAll(objectTable.staticUserDirectories(), replaceReferences);
      telephonyBasedMediaSourcesProviders().replaceAll(objectTable.telephonyBasedMediaSourcesProviders(), replaceReferences);
      telephonyElinDomains().replaceAll(objectTable.telephonyElinDomains(), replaceReferences);
      telephonyForwardingStacks().replaceAll(objectTable.telephonyForwardingStacks(), replaceReferences);
      telephonyRewriteDomains().replaceAll(objectTable.telephonyRewriteDomains(), replaceReferences);
      telephonyRouterForwarderDomains().replaceAll(objectTable.telephonyRouterForwarderDomains(), replaceReferences);
      telephonyRouterStacks().replaceAll(objectTable.telephonyRouterStacks(), replaceReferences);
      telephonyStacks().replaceAll(objectTable.telephonyStacks(), replaceReferences);
      telephonyViaSipStacks().replaceAll(objectTable.telephonyViaSipStacks(), replaceReferences);
      telephonyViaUcmaStacks().replaceAll(objectTable.telephonyViaUcmaStacks(), replaceReferences);
      telephonyViaWebrtcStacks().replaceAll(objectTable.telephonyViaWebrtcStacks(), replaceReferences);
      timeRanges().replaceAll(objectTable.timeRanges(), replaceReferences);
      webrtcServerStacks().replaceAll(objectTable.webrtcServerStacks(), replaceReferences);
      websocketStacks().replaceAll(objectTable.websocketStacks(), replaceReferences);
      xcapiControllers().replaceAll(objectTable.xcapiControllers(), replaceReferences);
      xcapiControllerDomains().replaceAll(objectTable.xcapiControllerDomains(), replaceReferences);
      xcapiControllerNodes().replaceAll(objectTable.xcapiControllerNodes(), replaceReferences);
      // A source unknown table creates the matching unknown builder here if it is missing.
      for (final ConfigStatusUnknownObjectTable unknownObjectsTable : objectTable.configStatusUnknownObjectsTables()) {
        configStatusUnknownObjects(unknownObjectsTable.getSort()).replaceAll(unknownObjectsTable, replaceReferences);
      }
    }

    /**
     * Replaces all objects of this table with the objects of the given {@link ConfigStatusObjectTable.Builder}.
     * All reference properties of objects with the same {@link CsObjectRecordName} name are also replaced.
     * 
     * @param objectTableBuilder The {@link ConfigStatusObjectTable.Builder}
     *          to get the objects from (which replace the objects of this table).
     */
    public void replaceAll(final Builder objectTableBuilder) {
      replaceAll(objectTableBuilder, true);
    }

    /**
     * Replaces all objects of this table with the objects of the given {@link ConfigStatusObjectTable.Builder}.
     * 
     * @param objectTableBuilder The {@link ConfigStatusObjectTable.Builder}
     *          to get the objects from (which replace the objects of this table).
     * @param replaceReferences Flag, which controls the replacement of reference properties of objects with the same {@link CsObjectRecordName} name.
     */
    public void replaceAll(final Builder objectTableBuilder, final boolean replaceReferences) {
      PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
      
      // Same sequence as the table overload, but reading the other builder's typed builders and
      // then its registered unknown builders.
      aggregateDirectorys().replaceAll(objectTableBuilder.aggregateDirectorys(), replaceReferences);
      azureActiveDirectories().replaceAll(objectTableBuilder.azureActiveDirectories(), replaceReferences);
      capiClients().replaceAll(objectTableBuilder.capiClients(), replaceReferences);
      capiClientNodes().replaceAll(objectTableBuilder.capiClientNodes(), replaceReferences);
      conditions().replaceAll(objectTableBuilder.conditions(), replaceReferences);
      configStatusStubs().replaceAll(objectTableBuilder.configStatusStubs(), replaceReferences);
      configStatusWrappeds().replaceAll(objectTableBuilder.configStatusWrappeds(), replaceReferences);
      dbDirectories().replaceAll(objectTableBuilder.dbDirectories(), replaceReferences);
      digitalIdentityAndTrusts().replaceAll(objectTableBuilder.digitalIdentityAndTrusts(), replaceReferences);
      directoryRouteSupervisions().replaceAll(objectTableBuilder.directoryRouteSupervisions(), replaceReferences);
      hotStandbys().replaceAll(objectTableBuilder.hotStandbys(), replaceReferences);
      httpClients().replaceAll(objectTableBuilder.httpClients(), replaceReferences);
      httpServers().replaceAll(objectTableBuilder.httpServers(), replaceReferences);
      interprocessCommunicationClients().replaceAll(objectTableBuilder.interprocessCommunicationClients(), replaceReferences);
      interprocessCommunicationServers().replaceAll(objectTableBuilder.interprocessCommunicationServers(), replaceReferences);
      ldapClientConnections().replaceAll(objectTableBuilder.ldapClientConnections(), replaceReferences);
      ldapDirectories().replaceAll(objectTableBuilder.ldapDirectories(), replaceReferences);
      loadBalancers().replaceAll(objectTableBuilder.loadBalancers(), replaceReferences);
      mediaFileRecorders().replaceAll(objectTableBuilder.mediaFileRecorders(), replaceReferences);
      mediaNegotiationForwarderDomains().replaceAll(objectTableBuilder.mediaNegotiationForwarderDomains(), replaceReferences);
      mediaNegotiationMsTeamsExts().replaceAll(objectTableBuilder.mediaNegotiationMsTeamsExts(), replaceReferences);
      mediaNegotiationViaSdpStacks().replaceAll(objectTableBuilder.mediaNegotiationViaSdpStacks(), replaceReferences);
      mediaRecorders().replaceAll(objectTableBuilder.mediaRecorders(), replaceReferences);
      mediaRecordingMultiplexers().replaceAll(objectTableBuilder.mediaRecordingMultiplexers(), replaceReferences);
      mediaSourcesAudioProviders().replaceAll(objectTableBuilder.mediaSourcesAudioProviders(), replaceReferences);
      mediaSourcesFileBasedProviders().replaceAll(objectTableBuilder.mediaSourcesFileBasedProviders(), replaceReferences);
      mediaTelephonyRecorders().replaceAll(objectTableBuilder.mediaTelephonyRecorders(), replaceReferences);
      mediaTranscodingOptionss().replaceAll(objectTableBuilder.mediaTranscodingOptionss(), replaceReferences);
      msGraphClients().replaceAll(objectTableBuilder.msGraphClients(), replaceReferences);
      msTeamsConnectivitys().replaceAll(objectTableBuilder.msTeamsConnectivitys(), replaceReferences);
      msTeamsTenants().replaceAll(objectTableBuilder.msTeamsTenants(), replaceReferences);
      networkControllers().replaceAll(objectTableBuilder.networkControllers(), replaceReferences);
      networkMappings().replaceAll(objectTableBuilder.networkMappings(), replaceReferences);
      networkPeerWhitelists().replaceAll(objectTableBuilder.networkPeerWhitelists(), replaceReferences);
      networkSecurityProfiles().replaceAll(objectTableBuilder.networkSecurityProfiles(), replaceReferences);
      networkStaticMappings().replaceAll(objectTableBuilder.networkStaticMappings(), replaceReferences);
      numberValidationRouteSupervisions().replaceAll(objectTableBuilder.numberValidationRouteSupervisions(), replaceReferences);
      oauthClients().replaceAll(objectTableBuilder.oauthClients(), replaceReferences);
      provisioningServers().replaceAll(objectTableBuilder.provisioningServers(), replaceReferences);
      qosProfiles().replaceAll(objectTableBuilder.qosProfiles(), replaceReferences);
      rateLimiters().replaceAll(objectTableBuilder.rateLimiters(), replaceReferences);
      restClientRouteSupervisions().replaceAll(objectTableBuilder.restClientRouteSupervisions(), replaceReferences);
      sipAuthenticationStacks().replaceAll(objectTableBuilder.sipAuthenticationStacks(), replaceReferences);
      sipLoadBalancingStacks().replaceAll(objectTableBuilder.sipLoadBalancingStacks(), replaceReferences);
      siprecMediaRecorders().replaceAll(objectTableBuilder.siprecMediaRecorders(), replaceReferences);
      sipRegistrars().replaceAll(objectTableBuilder.sipRegistrars(), replaceReferences);
      sipRoutesPlainRoutes().replaceAll(objectTableBuilder.sipRoutesPlainRoutes(), replaceReferences);
      sipStacks().replaceAll(objectTableBuilder.sipStacks(), replaceReferences);
      sipUserAgentRegistrations().replaceAll(objectTableBuilder.sipUserAgentRegistrations(), replaceReferences);
      sipUserAgentStacks().replaceAll(objectTableBuilder.sipUserAgentStacks(), replaceReferences);
      srvLoadBalancers().replaceAll(objectTableBuilder.srvLoadBalancers(), replaceReferences);
      standardTransportConnections().replaceAll(objectTableBuilder.standardTransportConnections(), replaceReferences);
      staticDialStringDirectories().replaceAll(objectTableBuilder.staticDialStringDirectories(), replaceReferences);
      staticUserDirectories().replaceAll(objectTableBuilder.staticUserDirectories(), replaceReferences);
      telephonyBasedMediaSourcesProviders().replaceAll(objectTableBuilder.telephonyBasedMediaSourcesProviders(), replaceReferences);
      telephonyElinDomains().replaceAll(objectTableBuilder.telephonyElinDomains(), replaceReferences);
      telephonyForwardingStacks().replaceAll(objectTableBuilder.telephonyForwardingStacks(), replaceReferences);
      telephonyRewriteDomains().replaceAll(objectTableBuilder.telephonyRewriteDomains(), replaceReferences);
      telephonyRouterForwarderDomains().replaceAll(objectTableBuilder.telephonyRouterForwarderDomains(), replaceReferences);
      telephonyRouterStacks().replaceAll(objectTableBuilder.telephonyRouterStacks(), replaceReferences);
      telephonyStacks().replaceAll(objectTableBuilder.telephonyStacks(), replaceReferences);
      telephonyViaSipStacks().replaceAll(objectTableBuilder.telephonyViaSipStacks(), replaceReferences);
      telephonyViaUcmaStacks().replaceAll(objectTableBuilder.telephonyViaUcmaStacks(), replaceReferences);
      telephonyViaWebrtcStacks().replaceAll(objectTableBuilder.telephonyViaWebrtcStacks(), replaceReferences);
      timeRanges().replaceAll(objectTableBuilder.timeRanges(), replaceReferences);
      webrtcServerStacks().replaceAll(objectTableBuilder.webrtcServerStacks(), replaceReferences);
      websocketStacks().replaceAll(objectTableBuilder.websocketStacks(), replaceReferences);
      xcapiControllers().replaceAll(objectTableBuilder.xcapiControllers(), replaceReferences);
      xcapiControllerDomains().replaceAll(objectTableBuilder.xcapiControllerDomains(), replaceReferences);
      xcapiControllerNodes().replaceAll(objectTableBuilder.xcapiControllerNodes(), replaceReferences);
      for (final ConfigStatusUnknownObjectTable.Builder unknownObjectsTableBuilder : objectTableBuilder.configStatusUnknownObjectsTables()) {
        // Empty unknown builders of the source are visited too, registering an empty builder here
        // for their sort.
        configStatusUnknownObjects(unknownObjectsTableBuilder.getSort()).replaceAll(unknownObjectsTableBuilder, replaceReferences);
      }
    }

    /**
     * Renames the object with the given old {@link CsObjectRecordName} name to the given new one (updates also references).
     * 
     * @param oldName This name specifies the object to be renamed.
     * @param newName This name will be used as the new name for the renamed object.
     * @return The object, which has been renamed, as an {@link Optional},
     *          if rename was successful, or as an empty {@link Optional}, if old object is not present.
     */
    public PbOptional<? extends ConfigStatusObjectRecord<?,?>> rename(
        final CsObjectRecordName oldName, final CsObjectRecordName newName) {
      return rename(oldName, newName, true);
    }

    /**
     * Renames the object with the given old {@link CsObjectRecordName} name to the given new one.
     * 
     * @param oldName This name specifies the object to be renamed.
     * @param newName This name will be used as the new name for the renamed object.
     * @param renameReferences Flag, which controls whether change the old name of the renamed object to the new one,
     *          by the references of all other objects,
     *          which (might) reference the old name of the renamed object.
     * @return The object, which has been renamed, as an {@link Optional},
     *          if rename was successful, or as an empty {@link Optional}, if old object is not present.
     */
    public PbOptional<? extends ConfigStatusObjectRecord<?,?>> rename(
        final CsObjectRecordName oldName, final CsObjectRecordName newName,
        final boolean renameReferences) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      
      if (oldName.equals(newName)) {
        // Easy case
        // Rename object from old to new name does not change object record, if old and new name are equal
        // Returns object with old and new name, if it is present, otherwise returns an empty optional
        return PbOptional.ofNullable(objects.get(oldName));
      }
      
      // Get possible object with old name    
      final ConfigStatusObjectRecord<?,?> oldObject = objects.get(oldName);
      if (oldObject == null) {
        // Old object to rename is not present
        // Return empty optional
        return PbOptional.empty();
      }
      
      // Get internal sort-specific object table builder by sort of old object and rename old name object to given new one
      final ConfigStatusSortObjectTable.Builder<?> sortObjectTableBuilder = sortTable(oldObject.getSort());
      // The sort is read from the stored record, so a record of an unknown sort is renamed through
      // its unknown-object builder.
      return sortObjectTableBuilder.rename(oldName, newName, renameReferences);
    }

    /**
     * Removes the object with the given {@link CsObjectRecordName} name (including references).
     * 
     * @param name The {@link CsObjectRecordName} of the object which should be removed.
     * @return The removed object as an {@link Optional} or an empty {@link Optional}, if such an object does not exist.
     */
    public PbOptional<? extends ConfigStatusObjectRecord<?,?>> remove(
        final CsObjectRecordName name) {
      return remove(name, true);
    }

    /**
     * Removes the object with the given {@link CsObjectRecordName} name.
     * 
     * @param name The {@link CsObjectRecordName} of the object which should be removed.
     * @param removeReferences Flag, which controls the removal of
     *          all references, which (might) reference the given name.
     * @return The removed object as an {@link Optional} or an empty {@link Optional}, if such an object does not exist.
     */
    public PbOptional<? extends ConfigStatusObjectRecord<?,?>> remove(
        final CsObjectRecordName name, final boolean removeReferences) {
      PbArguments.checkNotNull(name, "name");
      
      // Check, if object with given name is present
      final ConfigStatusObjectRecord<?,?> object = objects.get(name);
      if (object == null) {
        // Object with name, which should be removed, is not present
        // Return empty optional
        return PbOptional.empty();
      }
      
      // Get identified builder table by sort of object to remove given object
      final ConfigStatusSortObjectTable.Builder<?> sortObjectTableBuilder = sortTable(object.getSort());
      // The sort-table builder does the actual removal, and its result is returned unchanged.
      return sortObjectTableBuilder.remove(name, removeReferences);
    }

    /**
     * Removes a given object (including references).
     * 
     * @param object The object which should be removed.
     * @return True, if a given object was successfully removed, false, otherwise.
     */
    public boolean remove(final ConfigStatusObjectRecord<?,?> object) {
      return remove(object, true);
    }

    /**
     * Removes a given object.
     * 
     * @param object The object which should be removed.
     * @param removeReferences Flag, which controls the removal of
     *          all references, which (might) reference the given object.
     * @return True, if a given object was successfully removed, false, otherwise.
     */
    public boolean remove(final ConfigStatusObjectRecord<?,?> object, final boolean removeReferences) {
      PbArguments.checkNotNull(object, "object");
      
      // Check, if any object is known for given object name
      final ConfigStatusObjectRecord<?,?> internalObject = objects.get(object.getName());
      // equals is called on the argument, so an absent name, where internalObject is null, yields
      // false instead of a NullPointerException.
      if (object.equals(internalObject) == false) {
        // Internal object with name of given object is absent or does not equal to given object
        // Return false to visualize this
        return false;
      }
      
      // Get identified builder table by sort of object to remove given object
      final ConfigStatusSortObjectTable.Builder<?> sortObjectTableBuilder = sortTable(object.getSort());
      
      // Remove given object from identified sort-specific object builder table
      final PbOptional<? extends ConfigStatusObjectRecord<?,?>> removeObject = sortObjectTableBuilder.remove(object.getName(), removeReferences);
      // The record was found under its name just above, so the sort-table builder is expected to
      // return it; the assertion enforces that.
      PbAsserts.assertPresent(removeObject, "removeObject");
      
      return true;
    }

    /**
     * Removes objects with the given {@link CsObjectRecordName} names.
     * 
     * @param names The collection of {@link CsObjectRecordName names}, whose objects should be removed.
     * @return True, if objects with one of the given {@link CsObjectRecordName names} was successfully removed, false, otherwise.
     */
    public boolean removeAll(final Iterable<CsObjectRecordName> names) {
      return removeAll(names, true);
    }

    /**
     * Removes objects with the given {@link CsObjectRecordName} names.
     * 
     * @param names The collection of {@link CsObjectRecordName names}, whose objects should be removed.
     * @param removeReferences Flag, which controls the removal of
     *          all references, which (might) reference at least one of the given names.
     * @return True, if objects with one of the given {@link CsObjectRecordName names} was successfully removed, false, otherwise.
     */
    public boolean removeAll(final Iterable<CsObjectRecordName> names, final boolean removeReferences) {
      PbArguments.checkNotNull(names, "names");
      
      // Every name is tried, and missing names are skipped. The result is true if at least one
      // removal happened.
      boolean modified = false;
      for (final CsObjectRecordName name : names) {
        if (remove(name, removeReferences).isPresent()) {
          modified = true;
        }
      }
      
      return modified;
    }

    /**
     * Removes all objects with such a {@link CsObjectRecordName name},
     * which is <b>not</b> in the given collection of {@link CsObjectRecordName names} (including references).
     * 
     * @param names The collection of {@link CsObjectRecordName names}, whose objects should be retained.
     * @return True, if all objects with such a {@link CsObjectRecordName name},
     *          which is not in the given collection of {@link CsObjectRecordName names},
     *          was successfully removed, false, otherwise.
     */
    public boolean retainAll(final CsObjectRecordNameSet names) {
      return retainAll(names, true);
    }

    /**
     * Removes all objects with such a {@link CsObjectRecordName name},
     * which is <b>not</b> in the given collection of {@link CsObjectRecordName names}.
     * 
     * @param names The collection of {@link CsObjectRecordName names}, whose objects should be retained.
     * @param removeReferences Flag, which controls the removal of
     *          all references, which (might) reference at least one of the given names.
     * @return True, if all objects with such a {@link CsObjectRecordName name},
     *          which is not in the given collection of {@link CsObjectRecordName names},
     *          was successfully removed, false, otherwise.
     */
    public boolean retainAll(final CsObjectRecordNameSet names, final boolean removeReferences) {
      PbArguments.checkNotNull(names, "names");
      
      // The loop iterates a copy because each remove changes the builder during the loop; the
      // TreeMap's own iterator is fail-fast and would throw ConcurrentModificationException.
      final TreeMap<CsObjectRecordName,ConfigStatusObjectRecord<?,?>> objectsCopy = new TreeMap<CsObjectRecordName,ConfigStatusObjectRecord<?,?>>(objects);
      
      boolean modified = false;
      for (final CsObjectRecordName name : objectsCopy.keySet()) {
        // Example: the builder holds {a, b, c} and names is {b}, so a and c are removed and the
        // result is true. With names {a, b, c} nothing is removed and the result is false.
        if (names.contains(name) == false) {
          // Name is not contained in collection
          // Remove object with this name
          PbAsserts.assertTrue(remove(name, removeReferences).isPresent(), "remove(name).isPresent()");
          modified = true;
        }
      }
      
      return modified;
    }

    /**
     * Removes object (and references), which is referenced directly or indirectly by a given base object.
     * 
     * @param baseObjectName The {@link CsObjectRecordName} of the base object,
     *          from where to start the removal of it and all referenced objects,
     *          which are at least referenced by exactly one of the other objects, which should be removed,
     *          with except of the given base object.
     * @return True, if object referenced by given base object could be removed, false, otherwise (if object is absent, then nothing can be removed).
     */
    public boolean removeGraph(final CsObjectRecordName baseObjectName) {
      return removeGraph(baseObjectName, true);
    }

    /**
     * Removes object (with or without references), which is referenced directly or indirectly by a given base object.
     * 
     * @param baseObjectName The {@link CsObjectRecordName} of the base object,
     *          from where to start the removal of it and all referenced objects,
     *          which are at least referenced by exactly one of the other objects, which should be removed,
     *          with except of the given base object.
     * @param removeReferences Flag, which controls the removal of
     *          all references, which (might) reference at least one of the given base object.
     * @return True, if object referenced by given base object could be removed, false, otherwise (if object is absent, then nothing can be removed).
     */
    public boolean removeGraph(final CsObjectRecordName baseObjectName, final boolean removeReferences) {
      // Empty black and white lists leave the decision to the visitor's per-type defaults alone.
      return removeGraph(baseObjectName, CsObjectRecordNameSet.getEmptyInstance(), CsObjectRecordNameSet.getEmptyInstance(), removeReferences);
    }

        /**
         * Behaves as {@link #removeGraph(CsObjectRecordName, CsObjectRecordNameSet, CsObjectRecordNameSet, boolean) 
         * removeGraph} with <code>removeReferences = true</code> passed as argument.
         */
        public boolean removeGraph(
            final CsObjectRecordName baseObjectName, 
            final CsObjectRecordNameSet blackList,
            final CsObjectRecordNameSet whiteList)
        {
            // Defaults removeReferences to true.
            return removeGraph(baseObjectName, blackList, whiteList, true);
        }

        /**
         * Removes a complete graph from this {@link Builder}.
         * 
         * The graph starts from the base object and is then defined by the objects it is
         * referencing.
         * 
         * @param baseObjectName            the name of the base-object defining the graph
         * @param blackList                 excluding objects when traversing the graph
         * @param whiteList                 keeping objects when traversing the graph
         * @param removeReferences          whether or not remove references to the removed objects
         * @return                          <code>true</code> if at least one graph object had been removed 
         *                                  from this {@link Builder} or <code>false</code> otherwise
         */
        public boolean removeGraph(
            final CsObjectRecordName baseObjectName, 
            final CsObjectRecordNameSet blackList,
            final CsObjectRecordNameSet whiteList,
            final boolean removeReferences)
        {
            //- 1.) Collect all objects that shall be removed because they are part of the graph:
            final ConfigStatusObjectTable objectsToRemove = build().getRemoveGraph(baseObjectName, blackList, whiteList);

            //- 2.) Do the remove
            return removeAll(objectsToRemove.names(), removeReferences);
        }

        /**
         * Behaves as {@link #setCommentGraph(CsObjectRecordName, String, CsObjectRecordNameSet, CsObjectRecordNameSet) 
         * setCommentGraph} with empty-set arguments passed for <code>blackList</code> and <code>whiteList</code>.
         */
        public void setCommentGraph(
            final CsObjectRecordName baseObjectName,
            final String comment)
        {
            // Empty lists leave the decision to the per-type defaults and the comment match.
            setCommentGraph(baseObjectName, comment, CsObjectRecordNameSet.getEmptyInstance(), CsObjectRecordNameSet.getEmptyInstance());
        }

        /**
         * Sets a common comment for all objects of the graph
         * 
         * @param baseObjectName            the name of the base-object defining the graph
         * @param comment                   the comment to set
         * @param blackList                 excluding objects when traversing the graph
         * @param whiteList                 keeping objects when traversing the graph
         */
        public void setCommentGraph(final CsObjectRecordName baseObjectName,
                                    final String comment,
                                    final CsObjectRecordNameSet blackList,
                                    final CsObjectRecordNameSet whiteList)
        {
            // build() makes a full table from this builder on every call, and the graph is
            // computed on that snapshot. Each selected record is then looked up again here and
            // replaced under its own name with a copy that carries the new comment.
            final ConfigStatusObjectTable objectsToSetComment = build().getSetCommentGraph(baseObjectName,
                                                                                           blackList,
                                                                                           whiteList);
            for (final ConfigStatusObjectRecord<?, ?> objectToSetComment : objectsToSetComment) {
                final PbOptional<ConfigStatusObjectRecord<?, ?>> internalObject = get(objectToSetComment.getName());
                // The selected records come from a snapshot of this builder, so each one must
                // still be here; the assertion turns any mismatch into a failure.
                PbAsserts.assertPresent(internalObject, "internalObject");
                replace(internalObject.get().getName(),
                        internalObject.get().newBuilder().setComment(comment).build());
            }
        }

        /**
         * Behaves as {@link #setEnabledGraph(CsObjectRecordName, boolean, CsObjectRecordNameSet, CsObjectRecordNameSet) 
         * setEnabledGraph} with empty-set arguments passed for <code>blackList</code> and <code>whiteList</code>.
         */
        public void setEnabledGraph(
            final CsObjectRecordName baseObjectName,
            final boolean enabled)
        {
            // Empty lists leave the decision to the per-type defaults and, when disabling, to the
            // pruning of records still used by enabled ones.
            setEnabledGraph(baseObjectName, enabled,
                            CsObjectRecordNameSet.getEmptyInstance(), CsObjectRecordNameSet.getEmptyInstance());
        }

        /**
         * Sets a common enabled state for all objects of the graph
         * 
         * @param baseObjectName            the name of the base-object defining the graph
         * @param enabled                   whether or not the object is active
         * @param blackList                 excluding objects when traversing the graph
         * @param whiteList                 keeping objects when traversing the graph
         */
        public void setEnabledGraph(final CsObjectRecordName baseObjectName,
                                    final boolean enabled,
                                    final CsObjectRecordNameSet blackList,
                                    final CsObjectRecordNameSet whiteList)
        {
            final ConfigStatusObjectTable objectsToSetEnabled = build().getSetEnabledGraph(baseObjectName,
                                                                                           enabled,
                                                                                           blackList,
                                                                                           whiteList);
            for (final ConfigStatusObjectRecord<?, ?> object : objectsToSetEnabled) {
                // Records that are already in the wanted state are skipped, so replace only
                // touches actual changes. The result of replace is not used.
                if (object.isEnabled() == enabled) {
                    continue;
                }
                replace(object.newBuilder().setEnabled(enabled).build()).isPresent();
            }
        }

        /**
         * Removes all objects from this {@link Builder}.
         */
        public void clear() {
            // Typed builders are emptied but stay registered, so the accessors keep working.
            // Unknown builders are dropped altogether.
            objects.clear();
            for (final ConfigStatusSortObjectTable.Builder<?> sortTableBuilder : sortTableBuilders.values()) {
                sortTableBuilder.clear();
            }
            unknownSortTableBuilders.clear();
        }

        /**
         * Turns every ins stack of src into a NetworkSecurityProfile, removing each ins stack from
         * src as it goes.
         */
        private Builder extractNetworkSecurityProfilesFrom(final CsObjectTable.Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            final CsSortObjectTable.Builder.ObjectIterator<InsStack> insStackIterator = builder.insStacks().iterator();
            while (insStackIterator.hasNext()) {
                final InsStack insStack = insStackIterator.next();
                // remove(false) takes the current ins stack out of src before its X.509 stack is
                // looked up.
                insStackIterator.remove(false);
                final PbOptional<CryX509Stack> cryX509Stack =
                    builder.cryX509Stacks().get(insStack.getConfig().getCryX509StackName());

                NetworkSecurityProfile networkSecurityProfile;
                // Only an invisible X.509 stack is folded into the profile. A visible one, or a
                // missing one, leaves the profile with options built without a stack, and a
                // visible stack stays in src for extractDigitalIdentityAndTrustsFrom.
                if (cryX509Stack.isPresent() && !cryX509Stack.get().isVisible()) {
                    
                    NetworkSecurityProfileOptions networkSecurityProfileOptions = NetworkSecurityProfileOptions
                        .fromXzwoOptions(insStack.getConfig(), cryX509Stack);
                    // The count is read after this ins stack was taken out of src. Example: a
                    // count of 2 keeps the stack in src and gives the profile a new UUID private
                    // stack name; a count of 1 deletes the stack from src.
                    if (builder.cryX509Stacks().getReferencedObjectCount(cryX509Stack.get()) > 1) {
                        
                        // if the x509 stack is shared and referenced by other objects:
                        // create a "hidden" private x509 stack for the nsp object
                        networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setXzwoPrivateCryX509StackName(
                            CsObjectRecordName.newUuidInstance()).build();
                    } else {
                        // we can silently remove the x509 stack object from the
                        // builder, because it is an invisible x509 stack that is
                        // not referenced by other objects
                        builder.cryX509Stacks().remove(cryX509Stack.get().getName()); 
                    }
                    
                    networkSecurityProfile = NetworkSecurityProfile.fromXzwoObject(
                        insStack, networkSecurityProfileOptions);
                } else {
                    networkSecurityProfile = NetworkSecurityProfile.fromXzwoObject(
                        insStack, NetworkSecurityProfileOptions.fromXzwoOptions(insStack.getConfig(), PbOptional.empty()));
                }
                // Profiles are added in the order of src's ins stacks.
                networkSecurityProfiles().add(networkSecurityProfile);
            }
            return this;
        }

        /**
         * Converts every X.509 stack still in src into a DigitalIdentityAndTrust, then clears them
         * all from src.
         */
        private Builder extractDigitalIdentityAndTrustsFrom(final CsObjectTable.Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            for (final CryX509Stack cryX509Stack : builder.cryX509Stacks()) {
                digitalIdentityAndTrusts().add(DigitalIdentityAndTrust.fromXzwoObject(
                    cryX509Stack, DigitalIdentityAndTrustOptions.fromXzwo(cryX509Stack.getConfig())));
            }
            // clear(false) empties src's X.509 stacks once all of them have been converted.
            builder.cryX509Stacks().clear(false);
            return this;
        }

        /**
         * Extracts objects of the given {@link CsObjectTable.Builder} into this {@link Builder}:
         * conditions, ldap client connections, hot standby objects, network security profiles
         * and digital identity and trusts.
         * 
         * @param src the builder to extract the objects from
         */
        public Builder extractFrom(final CsObjectTable.Builder src) {
            PbArguments.checkNotNull(src, "src");
            
            // The snapshot is built before any extraction, so ConditionRewriteUtils sees src as it
            // was passed in, while each later step works on src as the previous steps left it.
            final CsObjectTable objectTableSnapshot = src.build();
            ConditionRewriteUtils.extractFrom(this, src, objectTableSnapshot);
            LdapClientConnectionUtils.extractAllFrom(this, src);
            HotStandbyRewriteUtils.extractFrom(this, src);
            
            // Profiles must come before identities. extractDigitalIdentityAndTrustsFrom converts
            // whatever X.509 stacks remain and then clears them, so running it first would turn
            // stacks that belong to profiles into standalone identities.
            extractNetworkSecurityProfilesFrom(src);
            extractDigitalIdentityAndTrustsFrom(src);
            
            return this;
        }

        /**
         * Assigns a new unique port pair to each of the given sip stacks.
         *
         * @param sipTransportNames              the unique names of the sip stacks
         * @param reassignPortsOnCollisionOnly   whether the current ports are kept as proposal
         *                                       (otherwise the default ports are proposed)
         * @param interfaces                     the interfaces
         * 
         * @return  <code>true</code> if any sip stack has been modified,
         *          <code>false</code> otherwise
         */
        public boolean assignSipStackNewUniquePortPair(CsObjectRecordNameSet sipTransportNames, 
                                                       boolean reassignPortsOnCollisionOnly,
                                                       InNwInterfaceTable interfaces)
        {
            // Names are processed in turn against this builder as already changed by the earlier
            // ones, so each later stack is checked against the ports just assigned. Names without
            // a SIP stack are skipped.
            PbArguments.checkNotNull(sipTransportNames, "sipTransportNames");
 
            boolean modified = false;
            for (CsObjectRecordName sipTransportName : sipTransportNames) {
                if (assignSipStackNewUniquePortPair(sipTransportName, reassignPortsOnCollisionOnly, interfaces)) {
                    modified = true;
                }
            }
            return modified;
        }

        /**
         * Assigns a new unique port pair to the given sip stack.
         *
         * @param sipTransportName               the unique name of the sip stack
         * @param reassignPortsOnCollisionOnly   whether the current ports are kept as proposal
         *                                       (otherwise the default ports are proposed)
         * @param interfaces                     the interfaces
         *
         * @return  <code>true</code> if the sip stack has been modified,
         *          <code>false</code> otherwise
         */
        public boolean assignSipStackNewUniquePortPair(CsObjectRecordName sipTransportName,
                                                       boolean reassignPortsOnCollisionOnly,
                                                       InNwInterfaceTable interfaces)
        { 
            // An unknown name is not an error; the method reports that nothing changed.
            SipStack sipTransport = sipStacks().get(sipTransportName).orElse(null);
            if (sipTransport == null) {
                return false;
            }
            
            SipTransportLayerOptions transportOptions = sipTransport.getConfig().getTransportOptions();
            final SipStackTable.PortPair proposalPorts;
            // Example: with reassignPortsOnCollisionOnly set, the current pair, say 5060 and 5061,
            // is what the unassigned-port search starts from. Without it, the default values are
            // proposed instead, so a stack on non-default ports is moved toward the defaults.
            if (reassignPortsOnCollisionOnly) {
                proposalPorts = SipStackTable.PortPair.
                    newInstance(transportOptions.getPort(),
                                transportOptions.getTlsPort());
            } else {
                proposalPorts = SipStackTable.PortPair.
                    newInstance(PbDefaultable.getDefault(), PbDefaultable.getDefault());   
            }
            
            // The network filter for the collision check comes from the stack's network
            // controller. Without a controller, the proposal is used unchecked.
            final PbOptional<NetworkController> networkController = networkControllers().get(transportOptions.getNetworkControllerName());
            final SipStackTable.PortPair newPorts;
            if (networkController.isPresent()) {
                // The stack itself is ignored, so its own current ports do not count as a
                // collision.
                CsObjectRecordNameSet objectsToIgnore = CsObjectRecordNameSet.newInstance(sipTransportName);
                // Explicit flags take precedence; otherwise the flag defaults derived from the
                // transport's defaults apply. The plain port counts for UDP unless DISABLE_UDP is
                // set and for TCP unless DISABLE_TCP is set, and the TLS port counts unless
                // DISABLE_TLS is set.
                PbFlagSet<SiptpFlag> flags = transportOptions.getFlags().orDefault(
                    SipTransportLayerOptions.getFlagsDefault(transportOptions.getDefaults()));
                boolean portUsedForUdp = !flags.getKnownFlags().contains(SiptpFlag.DISABLE_UDP);
                boolean portUsedForTcp = !flags.getKnownFlags().contains(SiptpFlag.DISABLE_TCP);
                boolean tlsPortUsedForTcp = !flags.getKnownFlags().contains(SiptpFlag.DISABLE_TLS);
                newPorts = sipStacks().getUnassignedPortPair(proposalPorts, 
                                                             portUsedForUdp,
                                                             portUsedForTcp,
                                                             tlsPortUsedForTcp,
                                                             networkController.get().getConfig().getNetworkFilter(), interfaces,
                                                             objectsToIgnore);
            } else {
                newPorts = proposalPorts;
            }
            
            // Both ports unchanged means no rebuild and a result of false.
            if (transportOptions.getPort().equals(newPorts.getPort()) &&
                transportOptions.getTlsPort().equals(newPorts.getTlsPort()))
            {
                // no changes
                return false;
            }
            
            // apply the new port pair
            transportOptions = transportOptions.newBuilder()
                .setPort(newPorts.getPort())
                .setTlsPort(newPorts.getTlsPort())
                .build();
            // The change is rebuilt from the inside out: transport options, then SipOptions, then
            // the stack record, which then replaces the old record under the same name.
            SipOptions config = sipTransport.getConfig().newBuilder().setTransportOptions(transportOptions).build();
            sipTransport = sipTransport.newBuilder().setConfig(config).build();
            
            sipStacks().replace(sipTransport);
            return true;
        }

        /**
         * Removes all empty unknown-object sort tables from this {@link Builder}.
         */
        public void packUnknownObjects() {
            // Uses the entry iterator's remove, because removing from the HashMap inside a
            // for-each loop would throw ConcurrentModificationException.
            final Iterator<Map.Entry<PbSort, ConfigStatusUnknownObjectTable.Builder>> builderIterator =
                unknownSortTableBuilders.entrySet().iterator();
            while (builderIterator.hasNext()) {
                if (builderIterator.next().getValue().isEmpty()) {
                    builderIterator.remove();
                }
            }
        }

        public ConfigStatusObjectTable build() {
            // Empty means no records by name. Empty unknown builders do not stop the builder from
            // returning the shared instance.
            if (size() == 0) {
                return ConfigStatusObjectTable.getEmptyInstance();
            }
            return new ConfigStatusObjectTable(this);
        }

        @Override
        public String toString() {
            // Builds a full table just to print it, using the store form without defaults or
            // private data.
            return build().toString();
        }

        void checkForNamingCollision(final CsObjectRecordName name) {
            // Throws as soon as any record, of any sort, already uses the name, because the check
            // runs against the shared name index.
            if (contains(name)) {
                throw ConfigStatusObjectNamingCollisionException.newInstance(name);
            }
        }

        /*===========================================================================
         * Inner classes
         */
        private final class UnknownObjectsIterator implements Iterator<ConfigStatusUnknownObject> {
            
            /**
             * Reads the live unknown builders rather than a snapshot. next holds a look-ahead
             * element so that hasNext needs no further work, and current holds the element last
             * returned, which remove clears.
             */
            private final Iterator<ConfigStatusUnknownObjectTable.Builder> unknownSortTableIterator;
            private Iterator<ConfigStatusUnknownObject> tableIterator;
            private ConfigStatusUnknownObject current;
            private ConfigStatusUnknownObject next;


            
            /*===========================================================================
             * Construction
             */

            public UnknownObjectsIterator() {
                this.unknownSortTableIterator = Builder.this.unknownSortTableBuilders.values().iterator();
                // The first element is fetched in the constructor, so an iterator over no unknown
                // records reports hasNext as false straight away.
                this.next = findNext();
            }

            

            /*===========================================================================
             * Operations
             */

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public ConfigStatusUnknownObject next() {
                // Hands out the look-ahead element and immediately fetches the one after it.
                if (next == null) {
                    throw new NoSuchElementException();
                }
                current = next;
                next = findNext();
                return current;
            }

            @Override
            public void remove() {
                // remove is allowed once per next(). A second call, or a call before the first
                // next(), throws IllegalStateException.
                if (current == null) {
                    throw new IllegalStateException();
                }
                Builder.this.objects.remove(current.getName());
                tableIterator.remove();
                current = null;
            }


            private ConfigStatusUnknownObject findNext() {
                // Skips exhausted or empty tables until one has an element left. Null marks the
                // end of all tables.
                while (tableIterator == null || !tableIterator.hasNext()) {
                    if (!unknownSortTableIterator.hasNext()) {
                        return null;
                    }
                    tableIterator = unknownSortTableIterator.next().iterator();
                }
                return tableIterator.next();
            }

        }
	}

  /**
   * Tells cloneAll how to use commentFallback for a renamed record whose trimmed comment has no
   * mapping: put it before the comment, put it after the comment, or replace the comment entirely.
   */
  public enum CloneCommentFallbackUsage {
    USE_AS_PREFIX,
    USE_AS_SUFFIX,
    USE_ENTIRE_STRING
  }

    /**
     * Read-only counterpart of the Builder's iterator, running over the table's non-empty unknown
     * tables; remove always throws.
     */
    private final class UnknownObjectsIterator implements Iterator<ConfigStatusUnknownObject> {
        
        private final Iterator<ConfigStatusUnknownObjectTable> unknownSortTableIterator;
        private Iterator<ConfigStatusUnknownObject> tableIterator;
        private ConfigStatusUnknownObject next;

        public UnknownObjectsIterator() {
            // The table keeps only non-empty unknown tables, so findNext moves on to another table
            // only when the current one runs out.
            this.unknownSortTableIterator = ConfigStatusObjectTable.this.unknownSortTables.values().iterator();
            this.next = findNext();
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public ConfigStatusUnknownObject next() {
            if (next == null) {
                throw new NoSuchElementException();
            }
            final ConfigStatusUnknownObject current = next;
            next = findNext();
            return current;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }


        /**
         * Loops until it finds a table with an element remaining, or until the tables run out and
         * it returns null.
         */
        private ConfigStatusUnknownObject findNext() {
            while (tableIterator == null || !tableIterator.hasNext()) {
                if (!unknownSortTableIterator.hasNext()) {
                    return null;
                }
                tableIterator = unknownSortTableIterator.next().iterator();
            }
            return tableIterator.next();
        }
    }

    // an object together with the objects referencing it
    private final class Candidate {
        /**
         * Pairs a selected record with the records that referenced it at selection time. The
         * pruning loops in the enable and remove visitors test that second part.
         */
        private final ConfigStatusObjectRecord<?, ?> object;
        /**
         * An empty table means no record can hold this candidate back. White-listed records get
         * one in both visitors, and root records get one in SetEnabledGraphVisitor.
         */
        private final ConfigStatusObjectTable referencingObjects;

        public Candidate(final ConfigStatusObjectRecord<?, ?> object, final ConfigStatusObjectTable referencingObjects) {
            PbArguments.checkNotNull(object, "object");
            PbArguments.checkNotNull(referencingObjects, "referencingObjects");
            this.object = object;
            this.referencingObjects = referencingObjects;
        }

        public ConfigStatusObjectRecord<?, ?> getObject() {
            return object;
        }

        public ConfigStatusObjectTable getReferencingObjects() {
            return referencingObjects;
        }
    }

    // collects the objects of a traversed graph that may be cloned
    private final class CloneGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor {
        /**
         * The lists only steer which records are selected. Selected records are added unchanged to
         * objectsToCloneBuilder, which buildResult freezes.
         */
        private final CsObjectRecordNameSet blackList;
        private final CsObjectRecordNameSet whiteList;
        private final ConfigStatusObjectTable.Builder objectsToCloneBuilder = ConfigStatusObjectTable.Builder.newInstance();

        private CloneGraphVisitor(final CsObjectRecordNameSet blackList,
                                  final CsObjectRecordNameSet whiteList)
        {
            PbArguments.checkNotNull(blackList, "blackList");
            PbArguments.checkNotNull(whiteList, "whiteList");
            this.blackList = blackList;
            this.whiteList = whiteList;
        }

        public ConfigStatusObjectTable buildResult() {
            return objectsToCloneBuilder.build();
        }


        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final AggregateDirectory object) {
            // Default false: an aggregate directory reached through another record is copied only
            // when white-listed or invisible. As the base record it is copied unless black-listed.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.aggregateDirectorys().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LoadBalancer object) {
            // Load balancers use the same false default as aggregate directories, so a visible,
            // non-white-listed load balancer under another record is left out.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.loadBalancers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StandardTransportConnection object) {
            // Default true: a transport connection is copied whenever it is reached, unless
            // black-listed.
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.standardTransportConnections().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final AzureActiveDirectory object) {
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.azureActiveDirectories().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final CapiClient object) {
            // Default true: CAPI clients follow their parent into the copy.
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.capiClients().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiControllerDomain object) {
            // Default false for controller domains, while the controllers and controller nodes
            // below use true, so a visible domain reached from elsewhere is copied only when
            // white-listed.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.xcapiControllerDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiController object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.xcapiControllers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final Condition object) {
            // Conditions default to false, so a visible condition that is not white-listed and is
            // reached through another record is not copied.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.conditions().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final RateLimiter object) {
            // Rate limiters also default to false and are copied only as the base, when
            // white-listed, or when invisible.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.rateLimiters().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusStub object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.configStatusStubs().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusUnknownObject object) {
            PbArguments.checkNotNull(object, "object");
            // Unknown records go into the result builder's unknown table for their own sort, which
            // is created on first use.
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.configStatusUnknownObjects(object.getSort()).add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusWrapped object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.configStatusWrappeds().add(object);
                return true;
            }
            return false;
        }


		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaSipStack object) {
			// The default depends on the parent. Reached from a StandardTransportConnection it is
			// false, so the SIP telephony stack is then copied only if white-listed or invisible;
			// from any other parent, or as the base, it is copied.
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
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaUcmaStack object) {
			// UCMA telephony stacks use a fixed true default, with no parent-dependent rule like
			// the SIP one above.
			if (this.isCloneAllowed(parent, object, true)) {
				this.objectsToCloneBuilder.telephonyViaUcmaStacks().add(object);
				return true;
			}
			return false;
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaWebrtcStack object) {
			if (this.isCloneAllowed(parent, object, true)) {
				this.objectsToCloneBuilder.telephonyViaWebrtcStacks().add(object);
				return true;
			}
			return false;
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final WebrtcServerStack object) {
			if (this.isCloneAllowed(parent, object, true)) {
				this.objectsToCloneBuilder.webrtcServerStacks().add(object);
				return true;
			}
			return false;
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final WebsocketStack object) {
			if (this.isCloneAllowed(parent, object, true)) {
				this.objectsToCloneBuilder.websocketStacks().add(object);
				return true;
			}
			return false;
		}

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final CapiClientNode object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.capiClientNodes().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DbDirectory object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.dbDirectories().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DigitalIdentityAndTrust object) {
            // Default false: a visible digital identity reached through another record is copied
            // only when white-listed.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.digitalIdentityAndTrusts().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DirectoryRouteSupervision object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.directoryRouteSupervisions().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HotStandby object) {
            // Hot standby records default to false and are copied only as the base, when
            // white-listed, or when invisible.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.hotStandbys().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HttpClient object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.httpClients().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HttpServer object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.httpServers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationClient object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.interprocessCommunicationClients().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationServer object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.interprocessCommunicationServers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LdapClientConnection object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.ldapClientConnections().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LdapDirectory object) {
            // LDAP directories default to false, while the LDAP client connections above default
            // to true.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.ldapDirectories().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaFileRecorder object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.mediaFileRecorders().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationForwarderDomain object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.mediaNegotiationForwarderDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationMsTeamsExt object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.mediaNegotiationMsTeamsExts().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationViaSdpStack object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.mediaNegotiationViaSdpStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecorder object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.mediaRecorders().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecordingMultiplexer object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.mediaRecordingMultiplexers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesAudioProvider object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.mediaSourcesAudioProviders().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesFileBasedProvider object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.mediaSourcesFileBasedProviders().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTelephonyRecorder object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.mediaTelephonyRecorders().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTranscodingOptions object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.mediaTranscodingOptionss().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MsGraphClient object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.msGraphClients().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MsTeamsConnectivity object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.msTeamsConnectivitys().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MsTeamsTenant object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.msTeamsTenants().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkController object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.networkControllers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkMapping object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.networkMappings().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkPeerWhitelist object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.networkPeerWhitelists().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkSecurityProfile object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.networkSecurityProfiles().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkStaticMapping object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.networkStaticMappings().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NumberValidationRouteSupervision object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.numberValidationRouteSupervisions().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final OauthClient object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.oauthClients().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ProvisioningServer object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.provisioningServers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final QosProfile object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.qosProfiles().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final RestClientRouteSupervision object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.restClientRouteSupervisions().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipAuthenticationStack object) {
            // SIP authentication stacks default to false, unlike the other SIP stacks in this
            // visitor.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.sipAuthenticationStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipLoadBalancingStack object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.sipLoadBalancingStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipRegistrar object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.sipRegistrars().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipRoutesPlainRoute object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.sipRoutesPlainRoutes().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipStack object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.sipStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipUserAgentRegistration object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.sipUserAgentRegistrations().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipUserAgentStack object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.sipUserAgentStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SiprecMediaRecorder object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.siprecMediaRecorders().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SrvLoadBalancer object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.srvLoadBalancers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StaticDialStringDirectory object) {
            // Static dial-string directories default to false, while static user directories below
            // default to true.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.staticDialStringDirectories().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StaticUserDirectory object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.staticUserDirectories().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyBasedMediaSourcesProvider object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.telephonyBasedMediaSourcesProviders().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyElinDomain object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.telephonyElinDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyForwardingStack object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.telephonyForwardingStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRewriteDomain object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.telephonyRewriteDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRouterForwarderDomain object) {
            // Router forwarder domains, router stacks, request routers and telephony stacks all
            // default to false here, so they are copied from inside a graph only when white-listed
            // or invisible.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.telephonyRouterForwarderDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRouterStack object) {
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.telephonyRouterStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final RequestRouter object) {
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.requestRouters().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final Shaken object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.shakens().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final Stir object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.stirs().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StirDomain object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.stirDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final WebsocketController object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.websocketControllers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyStack object) {
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.telephonyStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TimeRange object) {
            // Time ranges default to false.
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.timeRanges().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiControllerNode object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.xcapiControllerNodes().add(object);
                return true;
            }
            return false;
        }

		/**
		 * Checks in priority order: black-list (no), white-list (yes), no parent (yes), invisible
		 * record (yes), then the per-type default. Example: an invisible LDAP directory under a
		 * telephony stack is copied despite its false default, while a visible one is copied only
		 * if white-listed.
		 */
		private boolean isCloneAllowed(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusObjectRecord<?, ?> object, final boolean cloneAllowedDefault) {
			PbArguments.checkNotNull(parent, "parent");
			PbArguments.checkNotNull(object, "object");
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

	/**
	 * Collects candidates keyed by name, each with the records referencing it. Only a disable
	 * request prunes them in buildResult; an enable request keeps every candidate.
	 */
	private final class SetEnabledGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor {
		private final boolean enabled;
		private final CsObjectRecordNameSet blackList;
		private final CsObjectRecordNameSet whiteList;

		/**
		 * Keyed by name, so a record reached twice keeps only the candidate from its last visit.
		 */
		private final HashMap<CsObjectRecordName, ConfigStatusObjectTable.Candidate> candidates = new HashMap<CsObjectRecordName, ConfigStatusObjectTable.Candidate>();

		private SetEnabledGraphVisitor(final boolean enabled, final CsObjectRecordNameSet blackList, final CsObjectRecordNameSet whiteList) {
			super();
			PbArguments.checkNotNull(blackList, "blackList");
			PbArguments.checkNotNull(whiteList, "whiteList");
			this.enabled = enabled;
			this.blackList = blackList;
			this.whiteList = whiteList;
		}

		public ConfigStatusObjectTable buildResult() {
			if (!this.enabled) {
				// When disabling, drop candidates still referenced by an enabled object outside
				// the candidate set, repeating until the set no longer shrinks.
				while (true) {
					// Example: disabling S, which uses transport T and route R, where T is also
					// used by enabled stack U outside the graph. T is dropped in the first pass, R
					// is used only by S and stays, the second pass drops nothing, and the loop
					// ends. One dropped record can cause more drops in the next pass.
					final int candidatesCount = this.candidates.size();
					for (final Iterator<ConfigStatusObjectTable.Candidate> candidatesIt = this.candidates.values().iterator(); candidatesIt.hasNext();) {
						final ConfigStatusObjectTable.Candidate candidate = candidatesIt.next();
						for (final ConfigStatusObjectRecord<?, ?> referencingObject : candidate.getReferencingObjects()) {
							// A disabled referencing record does not hold a candidate back, so
							// records used only by already disabled records still get switched
							// off.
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

			// Returns EMPTY_INSTANCE directly; build() would also return that same instance for an
			// empty builder.
			if (this.candidates.isEmpty()) {
				return ConfigStatusObjectTable.EMPTY_INSTANCE;
			}

			final ConfigStatusObjectTable.Builder objectsToRemoveBuilder = ConfigStatusObjectTable.Builder.newInstance();
			for (final ConfigStatusObjectTable.Candidate candidate : this.candidates.values()) {
				// addTo places each record into the result builder's typed tables. The HashMap
				// order here does not affect the result, because the built table sorts by name.
				candidate.getObject().addTo(objectsToRemoveBuilder);
			}
			return objectsToRemoveBuilder.build();
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final AggregateDirectory object) {
			// Default false: a visible aggregate directory reached through a parent is never
			// switched unless white-listed. As the base it always is.
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LoadBalancer object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StandardTransportConnection object) {
			// Default true: transport connections follow their parent, subject to the pruning done
			// when disabling.
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final AzureActiveDirectory object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final CapiClient object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiControllerDomain object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiController object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final Condition object) {
			// Conditions default to false, so enabling or disabling a graph leaves shared
			// conditions as they are unless they are named in the white-list.
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final RateLimiter object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusStub object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusUnknownObject object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusWrapped object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DbDirectory object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DigitalIdentityAndTrust object) {
			// Unlike the clone and remove visitors, this one switches digital identity records by
			// default.
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DirectoryRouteSupervision object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTranscodingOptions object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TimeRange object) {
			// Time ranges default to false, as they do in the other three visitors.
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HotStandby object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HttpClient object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HttpServer object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkPeerWhitelist object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkMapping object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkStaticMapping object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationClient object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationServer object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LdapClientConnection object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LdapDirectory object) {
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaFileRecorder object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationMsTeamsExt object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationForwarderDomain object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationViaSdpStack object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecorder object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecordingMultiplexer object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesAudioProvider object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesFileBasedProvider object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTelephonyRecorder object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MsGraphClient object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MsTeamsConnectivity object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MsTeamsTenant object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkController object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkSecurityProfile object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NumberValidationRouteSupervision object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final OauthClient object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ProvisioningServer object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final QosProfile object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final RestClientRouteSupervision object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipAuthenticationStack object) {
			// SIP authentication stacks default to false.
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipLoadBalancingStack object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SiprecMediaRecorder object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipRegistrar object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipRoutesPlainRoute object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipStack object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipUserAgentRegistration object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipUserAgentStack object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SrvLoadBalancer object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StaticDialStringDirectory object) {
			// Static dial-string directories default to false.
			return addCandidate(parent, object, false);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StaticUserDirectory object) {
			return addCandidate(parent, object, true);
		}

		@Override
		public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyBasedMediaSourcesProvider object) {
			return addCandidate(parent, object, true);
		}


        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyElinDomain object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyForwardingStack object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRewriteDomain object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRouterForwarderDomain object )
        {
            // Router forwarder domains, router stacks, request routers and telephony stacks keep
            // false defaults here too.
            return addCandidate( parent, object, false );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRouterStack object )
        {
            return addCandidate( parent, object, false );
        }

        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final RequestRouter object )
        {
            return addCandidate( parent, object, false );
        }

        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final Shaken object )
        {
            return addCandidate( parent, object, true );
        }

        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final Stir object )
        {
            return addCandidate( parent, object, true );
        }

        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StirDomain object )
        {
            return addCandidate( parent, object, true );
        }

        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final WebsocketController object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyStack object )
        {
            return addCandidate( parent, object, false );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final CapiClientNode object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiControllerNode object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaSipStack object )
        {
            // SIP telephony stacks use a fixed true default here, with no special case for a
            // StandardTransportConnection parent as the clone and comment visitors have.
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaUcmaStack object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaWebrtcStack object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final WebrtcServerStack object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final WebsocketStack object )
        {
            return addCandidate( parent, object, true );
        }

        /**
         * @param object must not be {@code null}.
         */
        private boolean addCandidate( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusObjectRecord<?, ?> object,
                                      final boolean setEnabledAllowedDefault )
        {
            // Order of checks: the black-list rejects. A white-listed or root record becomes a
            // candidate with an empty referencing table, so pruning cannot drop it. Any other
            // record needs a true default and carries the records currently referencing it.
            PbArguments.checkNotNull( parent, "parent" );
            PbArguments.checkNotNull( object, "object" );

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

                // Referencing records are looked up in the whole table, not only among the reached
                // records, which is what lets buildResult notice users outside the graph.
                final ConfigStatusObjectTable referencingObjects = object.getReferencingObjects( ConfigStatusObjectTable.this );
                candidates.put( object.getName(), new Candidate( object, referencingObjects ) );
                return true;
            }

            candidates.put( object.getName(), new Candidate( object, ConfigStatusObjectTable.getEmptyInstance() ) );
            return true;
        }
	}

    /**
     * Selects records to receive a new comment: the base, white-listed records, and reached
     * records whose comment matches the base's comment and whose type default allows it.
     */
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
            PbArguments.checkNotNull( oldComment, "oldComment" );
            PbArguments.checkNotNull( blackList, "blackList" );
            PbArguments.checkNotNull( whiteList, "whiteList" );

            // Trimmed once here; isSetCommentAllowed trims each record's comment before the
            // case-insensitive comparison.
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final AggregateDirectory object )
        {
            // Default false: an aggregate directory reached through another record is re-commented
            // only when white-listed, even if its comment matches.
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LoadBalancer object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StandardTransportConnection object )
        {
            // Default true: a transport connection is selected when its comment matches the
            // base's.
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final AzureActiveDirectory object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final CapiClient object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiControllerDomain object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiController object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final Condition object )
        {
            // Conditions default to false, so shared conditions keep their comment unless they are
            // white-listed.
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final RateLimiter object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusStub object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusUnknownObject object )
        {
            // Checked explicitly because object.getSort() is needed for the builder lookup below.
            PbArguments.checkNotNull( object, "object" );

            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                // Unknown records go into the result's unknown table for their own sort.
                this.objectsToSetCommentBuilder.configStatusUnknownObjects( object.getSort() ).add( object );
                return true;
            }

            return false;
        }

        /**
         * @param object must not be {@code null}.
         */
        @Override
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusWrapped object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DbDirectory object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DigitalIdentityAndTrust object )
        {
            // Digital identities default to true here, while the clone visitor uses false for
            // them.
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DirectoryRouteSupervision object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTranscodingOptions object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TimeRange object )
        {
            // Time ranges default to false.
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HotStandby object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HttpClient object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HttpServer object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkPeerWhitelist object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkMapping object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkStaticMapping object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationClient object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationServer object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LdapClientConnection object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LdapDirectory object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaFileRecorder object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationMsTeamsExt object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationForwarderDomain object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationViaSdpStack object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecorder object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecordingMultiplexer object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesAudioProvider object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesFileBasedProvider object )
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
        public boolean visit( final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTelephonyRecorder object )
        {
            if ( isSetCommentAllowed( this.oldComment, parent, object, true ) )
            {
                this.objectsToSetCommentBuilder.mediaTelephonyRecorders().add( object );
                return true;
            }

            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsGraphClient object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.msGraphClients().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsConnectivity object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.msTeamsConnectivitys().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsTenant object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.msTeamsTenants().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkController object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.networkControllers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkSecurityProfile object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.networkSecurityProfiles().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NumberValidationRouteSupervision object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.numberValidationRouteSupervisions().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, OauthClient object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.oauthClients().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ProvisioningServer object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.provisioningServers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, QosProfile object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.qosProfiles().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RestClientRouteSupervision object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.restClientRouteSupervisions().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipAuthenticationStack object) {
            // SIP authentication stacks default to false.
            if (isSetCommentAllowed(oldComment, parent, object, false)) {
                objectsToSetCommentBuilder.sipAuthenticationStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipLoadBalancingStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipLoadBalancingStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SiprecMediaRecorder object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.siprecMediaRecorders().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRegistrar object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipRegistrars().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRoutesPlainRoute object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipRoutesPlainRoutes().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentRegistration object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipUserAgentRegistrations().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.sipUserAgentStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SrvLoadBalancer object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.srvLoadBalancers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticDialStringDirectory object) {
            // Static dial-string directories default to false.
            if (isSetCommentAllowed(oldComment, parent, object, false)) {
                objectsToSetCommentBuilder.staticDialStringDirectories().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticUserDirectory object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.staticUserDirectories().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyBasedMediaSourcesProvider object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyBasedMediaSourcesProviders().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyElinDomain object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyElinDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyForwardingStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyForwardingStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRewriteDomain object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyRewriteDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterForwarderDomain object) {
            // Router forwarder domains, router stacks, request routers and telephony stacks keep
            // false defaults here as well.
            if (isSetCommentAllowed(oldComment, parent, object, false)) {
                objectsToSetCommentBuilder.telephonyRouterForwarderDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, false)) {
                objectsToSetCommentBuilder.telephonyRouterStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RequestRouter object) {
            if (isSetCommentAllowed(oldComment, parent, object, false)) {
                objectsToSetCommentBuilder.requestRouters().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Shaken object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.shakens().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Stir object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.stirs().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StirDomain object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.stirDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketController object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.websocketControllers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, false)) {
                objectsToSetCommentBuilder.telephonyStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClientNode object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.capiClientNodes().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerNode object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.xcapiControllerNodes().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaSipStack object) {
            // This is the same parent-dependent default as in CloneGraphVisitor, applied before
            // the comment comparison.
            boolean setCommentAllowedDefault = true;
            // Unter einer StandardTransportConnection nur per whiteList oder ohne parent setzen
            if (parent.isPresent() && parent.get() instanceof StandardTransportConnection) {
                setCommentAllowedDefault = false;
            }
            if (isSetCommentAllowed(oldComment, parent, object, setCommentAllowedDefault)) {
                objectsToSetCommentBuilder.telephonyViaSipStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaUcmaStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyViaUcmaStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaWebrtcStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.telephonyViaWebrtcStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebrtcServerStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.webrtcServerStacks().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketStack object) {
            if (isSetCommentAllowed(oldComment, parent, object, true)) {
                objectsToSetCommentBuilder.websocketStacks().add(object);
                return true;
            }
            return false;
        }

        /**
         * Unlike isCloneAllowed there is no shortcut for invisible records, and the last check
         * compares comments. Example: base comment "Office" selects a child commented " office "
         * but not one commented "Office 2".
         */
        private boolean isSetCommentAllowed(String oldComment, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusObjectRecord<?, ?> object, boolean setCommentAllowedDefault) {
            PbArguments.checkNotNull(oldComment, "oldComment");
            PbArguments.checkNotNull(parent, "parent");
            PbArguments.checkNotNull(object, "object");

            // blackList hat hoechste Prioritaet, whiteList zweit-hoechste
            if (this.blackList.contains(object.getName())) {
                return false;
            }
            if (this.whiteList.contains(object.getName())) {
                return true;
            }

            // Wenn kein parent vorhanden ist dann auf jeden Fall setzen
            if (!parent.isPresent()) {
                return true;
            }

            // Wenn der Edge-Case eintritt, dann nicht setzen
            if (!setCommentAllowedDefault) {
                return false;
            }

            // Wenn das Objekt nicht den alten Kommentar hat, dann nicht setzen
            if (!oldComment.equalsIgnoreCase(object.getComment().trim())) {
                return false;
            }

            return true;
        }
    }

    /**
     * Collects removal candidates with their referencing records and, in buildResult, keeps only
     * those that no outside record refers to.
     */
    private final class RemoveGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor {

        private final CsObjectRecordNameSet blackList;
        private final CsObjectRecordNameSet whiteList;

        /**
         * Keyed by name, so a record reached twice keeps only the candidate from its last visit.
         */
        private final HashMap<CsObjectRecordName, Candidate> candidates = new HashMap<>();

        private RemoveGraphVisitor(CsObjectRecordNameSet blackList, CsObjectRecordNameSet whiteList) {
            PbArguments.checkNotNull(blackList, "blackList");
            PbArguments.checkNotNull(whiteList, "whiteList");
            this.blackList = blackList;
            this.whiteList = whiteList;
        }

        public ConfigStatusObjectTable buildResult() {
            // (1) entferne diejenigen Kandidaten, die von Objekten referenziert werden, die selbst
            // keine Kandidaten (mehr) sind

            int candidatesCount;
            // Example: base A uses B and C, and B is also used by D outside the graph, so B is
            // dropped in the first pass. If A itself is used from outside, A is dropped too, then
            // C loses its only referrer, and the result is empty. A base that is still in use
            // therefore removes nothing unless it is white-listed.
            do {
                candidatesCount = this.candidates.size();
                Iterator<Candidate> candidatesIt = this.candidates.values().iterator();
                while (candidatesIt.hasNext()) {
                    Candidate candidate = candidatesIt.next();
                    for (ConfigStatusObjectRecord<?, ?> referencingObject : candidate.getReferencingObjects()) {
                        // Unlike SetEnabledGraphVisitor, every outside referencing record counts
                        // here, whether it is enabled or not.
                        if (!this.candidates.containsKey(referencingObject.getName())) {
                            candidatesIt.remove();
                            break;
                        }
                    }
                }

            } while (candidatesCount != this.candidates.size());

            if (this.candidates.isEmpty()) {
                return EMPTY_INSTANCE;
            }

            // (2) Resultat zusammenstellen
            Builder objectsToRemoveBuilder = ConfigStatusObjectTable.Builder.newInstance();
            for (Candidate candidate : this.candidates.values()) {
                candidate.getObject().addTo(objectsToRemoveBuilder);
            }

            return objectsToRemoveBuilder.build();
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AggregateDirectory object) {
            // Default false: an aggregate directory is removed from inside a graph only when
            // white-listed. As the base it is still subject to pruning.
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LoadBalancer object) {
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StandardTransportConnection object) {
            // Default true: transport connections go with their parent unless something outside
            // still uses them.
            return addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AzureActiveDirectory object) {
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClient object) {
            return addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerDomain object) {
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiController object) {
            return addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Condition object) {
            // Conditions default to false, so removing a graph leaves its conditions in place
            // unless they are white-listed.
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RateLimiter object) {
            return addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusStub object) {
            return addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusUnknownObject object) {
            return addCandidate(parent, object, true);
        }


        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusWrapped object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DbDirectory object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DigitalIdentityAndTrust object) {
            // Digital identities default to false for removal, while SetEnabledGraphVisitor takes
            // them by default.
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final DirectoryRouteSupervision object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTranscodingOptions object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TimeRange object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HotStandby object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HttpClient object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HttpServer object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkPeerWhitelist object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkMapping object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkStaticMapping object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationClient object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final InterprocessCommunicationServer object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LdapClientConnection object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LdapDirectory object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaFileRecorder object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationMsTeamsExt object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationForwarderDomain object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaNegotiationViaSdpStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecorder object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaRecordingMultiplexer object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesAudioProvider object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaSourcesFileBasedProvider object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MediaTelephonyRecorder object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MsGraphClient object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MsTeamsConnectivity object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final MsTeamsTenant object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkController object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NetworkSecurityProfile object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final NumberValidationRouteSupervision object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final OauthClient object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final ProvisioningServer object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final QosProfile object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final RestClientRouteSupervision object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipAuthenticationStack object) {
            // SIP authentication stacks default to false.
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipLoadBalancingStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SiprecMediaRecorder object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipRegistrar object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipRoutesPlainRoute object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipUserAgentRegistration object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipUserAgentStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SrvLoadBalancer object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StaticDialStringDirectory object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StaticUserDirectory object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyBasedMediaSourcesProvider object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyElinDomain object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyForwardingStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRewriteDomain object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRouterForwarderDomain object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyRouterStack object) {
            // Router stacks default to false; the telephony stacks below get their own referencing
            // query in addCandidate.
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final RequestRouter object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final Shaken object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final Stir object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StirDomain object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final WebsocketController object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyStack object) {
            return this.addCandidate(parent, object, false);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final CapiClientNode object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiControllerNode object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaSipStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaUcmaStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final TelephonyViaWebrtcStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final WebrtcServerStack object) {
            return this.addCandidate(parent, object, true);
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final WebsocketStack object) {
            return this.addCandidate(parent, object, true);
        }

        private boolean addCandidate(
                final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                final ConfigStatusObjectRecord<?, ?> object,
                boolean removeAllowedDefault
        ) {
            PbArguments.checkNotNull(parent, "parent");
            PbArguments.checkNotNull(object, "object");

            if (this.blackList.contains(object.getName())) {
                return false;
            }

            if (this.whiteList.contains(object.getName())) {
                // White-listed records carry an empty referencing table, so pruning never drops
                // them, even when they are still used elsewhere.
                this.candidates.put(object.getName(), new Candidate(object, ConfigStatusObjectTable.getEmptyInstance()));
                return true;
            }

            if (!parent.isPresent()) {
                // Objects at root level that are not black-listed are always allowed to be removed.
                removeAllowedDefault = true;
            }

            // A record reached through a parent whose type default is false does not become a
            // candidate at all.
            if (!removeAllowedDefault) {
                return false;
            }

            final ConfigStatusObjectTable referencingObjects;

            // Telephony stacks take their referencing records from the telephony-stack table's
            // dedicated query instead of the generic one. All other records use
            // getReferencingObjects against the whole table.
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

            // The candidate is stored under the record's name, replacing any earlier candidate for
            // that name.
            this.candidates.put(object.getName(), new Candidate(object, referencingObjects));

            return true;
        }
    }

    /**
     * {@link ConfigStatusObjectRecordTraverseVisitor Visitor} for traversing an anfe configuration object graph
     * and identifying directory objects to be contained in a new {@link ConfigStatusObjectTable}.
     */
    private final class DirectoryGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor.VisitAll {

        /**
         * Receives its builder from getDirectoryGraph, which builds the result once traversal has
         * finished.
         */
        private final Builder directoryObjectsBuilder;

        /**
         * @param directoryObjectsBuilder {@link Builder} for the new {@link ConfigStatusObjectTable} that
         *        will be filled by the visitor with directory objects.
         */
        private DirectoryGraphVisitor(final Builder directoryObjectsBuilder) {
            PbArguments.checkNotNull(directoryObjectsBuilder, "directoryObjectsBuilder");
            this.directoryObjectsBuilder = directoryObjectsBuilder;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final AggregateDirectory object) {
            // Aggregate directories are not collected themselves; the visit only reports whether
            // the directory is enabled.
            return object.isEnabled();
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final AzureActiveDirectory object) {
            // Enabled records are collected, and the visit returns false either way.
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.azureActiveDirectories().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LdapClientConnection object) {
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.ldapClientConnections().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final LdapDirectory object) {
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.ldapDirectories().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SiprecMediaRecorder object) {
            if (object.isEnabled()) {
                // SIPREC media recorders and SIP registrars are collected here in the same way as
                // the directory sorts.
                this.directoryObjectsBuilder.siprecMediaRecorders().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final SipRegistrar object) {
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.sipRegistrars().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StaticDialStringDirectory object) {
            if (object.isEnabled()) {
                // Disabled static dial-string directories are left out of the result.
                this.directoryObjectsBuilder.staticDialStringDirectories().add(object);
            }

            return false;
        }

        @Override
        public boolean visit(final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final StaticUserDirectory object) {
            if (object.isEnabled()) {
                this.directoryObjectsBuilder.staticUserDirectories().add(object);
            }

            return false;
        }

    }

	/*
	 * Collects every visited object together with the objects it references.
	 */
	private final class SearchGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor {
		/**
		 * Every visit is accepted. The builder gathers each visited record and everything it
		 * references directly.
		 */
		private final ConfigStatusObjectTable.Builder objectsBuilder = ConfigStatusObjectTable.Builder.newInstance();

		public ConfigStatusObjectTable buildResult() {
			return objectsBuilder.build();
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AggregateDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LoadBalancer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StandardTransportConnection object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, AzureActiveDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClient object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerDomain object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiController object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Condition object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RateLimiter object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusStub object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusUnknownObject object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusWrapped object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DbDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DigitalIdentityAndTrust object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, DirectoryRouteSupervision object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaTranscodingOptions object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TimeRange object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HotStandby object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HttpClient object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HttpServer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkPeerWhitelist object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkMapping object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkStaticMapping object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkController object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationClient object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, InterprocessCommunicationServer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LdapClientConnection object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, LdapDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationMsTeamsExt object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationForwarderDomain object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaNegotiationViaSdpStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecorder object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaRecordingMultiplexer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaFileRecorder object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaTelephonyRecorder object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesAudioProvider object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MediaSourcesFileBasedProvider object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsGraphClient object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsConnectivity object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, MsTeamsTenant object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NetworkSecurityProfile object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, NumberValidationRouteSupervision object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, OauthClient object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ProvisioningServer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, QosProfile object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RestClientRouteSupervision object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipAuthenticationStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipLoadBalancingStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SiprecMediaRecorder object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRegistrar object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipRoutesPlainRoute object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentRegistration object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SipUserAgentStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, SrvLoadBalancer object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticDialStringDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StaticUserDirectory object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyBasedMediaSourcesProvider object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyElinDomain object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyForwardingStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRewriteDomain object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterForwarderDomain object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyRouterStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, RequestRouter object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Shaken object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, Stir object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, StirDomain object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketController object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, CapiClientNode object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, XcapiControllerNode object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaSipStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaUcmaStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, TelephonyViaWebrtcStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebrtcServerStack object) {
			return addCandidate(parent, object);
		}

		@Override
		public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, WebsocketStack object) {
			return addCandidate(parent, object);
		}

		private boolean addCandidate(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusObjectRecord<?, ?> object) {
			PbArguments.checkNotNull(parent, "parent");
			PbArguments.checkNotNull(object, "object");

			final boolean result;

			// The references come from getReferencedObjects against the whole table, so each
			// referenced record is added here whether or not traversal visits it later.
			objectsBuilder.add(object);
			objectsBuilder.addAll(object.getReferencedObjects(ConfigStatusObjectTable.this));
			// Always true, so no visit rejects a record.
			result = true;

			return result;
		}
	}
}
