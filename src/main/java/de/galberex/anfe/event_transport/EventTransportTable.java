/*
 * Holds event transport records in a sorted table keyed by record identifier and converts them to
 * and from a configuration object table. insertInto turns each record into a generic event object
 * plus a backend object of its transport type. For HTTP it also writes the network stack, TLS
 * stack, certificate stack, HTTP client and optional OAuth client that the backend needs. It then
 * sets the monitor module's event log backend list to the new event names. Builder.extractFrom
 * does the reverse, removing consumed objects from the object table builder it reads. The network
 * controller methods move network options between this table and a network controller table.
 */
package de.galberex.anfe.event_transport;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.config.config_status.object.NetworkControllerTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.oauth.client.OauthClientOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.module.AnmMonitorModule;
import de.galberex.xzwo.cs.module.AnmMonitorModuleConfig;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.ev.Ev;
import de.galberex.xzwo.ev.EvOptions;
import de.galberex.xzwo.ev.http.EvHttp;
import de.galberex.xzwo.ev.http.EvHttpOptions;
import de.galberex.xzwo.ev.http.EvHttpParameterMode;
import de.galberex.xzwo.ev.ipc.EvIpc;
import de.galberex.xzwo.ev.ipc.EvIpcOptions;
import de.galberex.xzwo.ev.smtp.EvSmtp;
import de.galberex.xzwo.ev.smtp.EvSmtpOptions;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.oauth.OauthGrantType;
import de.galberex.xzwo.oauth.client.OauthClient;
import de.galberex.xzwo.pb.PbSortSet;
import de.galberex.xzwo.smtp.client.SmtpClient;
import de.galberex.xzwo.smtp.client.SmtpClientOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Event transport table
 */
public final class EventTransportTable
    extends PbBaseTreeTable<CsObjectRecordName,EventTransportOptions,EventTransportTable.Builder,EventTransportTable>
{
    /**
     * Prefix for generated comments; getUniqueComment appends a counter starting at 1, giving for
     * example "Event Transport 1".
     */
    private static final String UNIQUE_NAME_PREFIX = "Event Transport ";

    /**
     * Shared empty table, also returned by the builder whenever it builds from an empty map, so
     * every empty table built that way is this same instance.
     */
    private static final EventTransportTable EMPTY_INSTANCE = new EventTransportTable(ImmutableSortedMap.of());

    /**
     * Get empty instance
     *
     * @return empty instance, never <code>null</code>
     */
    public static EventTransportTable getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Create new instance
     *
     * @param collection collection with event transport options, can't be <code>null</code>.
     * @return new instance, never <code>null</code>
     *
     */
    public static EventTransportTable copyOf(Collection<EventTransportOptions> collection)
    {
        // Goes through the builder, so each record is keyed by its identifier through
        // Builder.extractKey.
        return EventTransportTable.Builder.copyOf(collection).build();
    }

    /**
     * Restore instance from store
     *
     * @param store store object to restore from, can't be <code>null</code>.
     * @return new instance, never <code>null</code>
     */
    public static EventTransportTable restore(PbStore store)
    {
        // Each sub-store of the given store becomes one record, in the order the store yields
        // them.
        return EventTransportTable.Builder.restore(store).build();
    }

    /**
     * Extract instance from XZWO object table instance
     *
     * @param objectTable object table, can't be <code>null</code>.
     * @return new instance, never <code>null</code>
     *
     */
    public static EventTransportTable extractFrom(CsObjectTable.Builder objectTable)
    {
        // The given object table builder is changed: extraction removes every generic event object
        // and each backend, client and stack object it consumes.
        return EventTransportTable.Builder.extractFrom(objectTable).build();
    }

    /**
     * Reached only through the static factories, copyOfImpl and Builder.copyToTableImpl, which
     * supply an already sorted immutable map.
     */
    private EventTransportTable(ImmutableSortedMap<CsObjectRecordName,EventTransportOptions> recordTable)
    {
        super(recordTable);
    }

    /**
     * Serializes records in key order, each as a sub-store whose address is formed from its
     * position and the table size. Both flags are passed through to every record, always with the
     * ANYNODE variant. Example: three records get addresses built from indices 0, 1 and 2 with
     * size 3, and restore reads them back through store.stores().
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        // Iteration follows the map's sorted key order, so a record's index depends on its
        // identifier's rank rather than on insertion order.
        for (final EventTransportOptions eventTransport : table.values()) {
            storeBuilder.setStore(
                PbStoreAddress.fromIndex(index++, table.size()),
                eventTransport.store(includeDefaults, includePrivateData, CsConfigurationVariant.ANYNODE));
        }
        return storeBuilder.build();
    }

    /**
     * Insert event transport configuration in XZWO object table (for configured system).
     *
     * @param objectTable object table to insert event transports, can't be <code>null</code>.
     * @param supportedSorts sorts supported by resource manager, can't be <code>null</code>.
     * @param modules module table for configured system, can't be <code>null</code>.
     */
    public void insertInto(
        CsObjectTable.Builder objectTable,
        PbSortSet supportedSorts,
        ModuleTable.Builder modules)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(supportedSorts, "supportedSorts");

        // One name per record, in sorted key order; this list later becomes the monitor module's
        // backend list.
        final List<CsObjectRecordName> newObjects = new ArrayList<>();
        for (final EventTransportOptions options : this) {
            final CsObjectRecordName eventTransportName;
            // Each transport type writes into its own backend subtable of the object table. An
            // unhandled type throws UnimplementedEnumError, after the objects for earlier records
            // in key order have already been written.
            switch (options.getTransportType()) {
                case HTTP:
                    eventTransportName = insertAsHttpTransport(objectTable, supportedSorts, options);
                    break;

                case SMTP:
                    eventTransportName = insertAsSmtpTransport(objectTable, supportedSorts, options);
                    break;

                case IPC:
                    eventTransportName = insertAsIpcTransport(objectTable, supportedSorts, options);
                    break;

                default:
                    throw new UnimplementedEnumError(options.getTransportType());
            }

            newObjects.add(eventTransportName);
        }

        // Builds an indexed list of the new event names. newObjects holds exactly one entry per
        // record, so addressing by index against table.size() covers it exactly.
        final PbStore.Builder newEventTransportNames = PbStore.Builder.newInstance();
        int index = 0;
        for (final CsObjectRecordName newObject : newObjects) {
            newEventTransportNames.setValue(
                PbStoreAddress.fromIndex(index++, table.size()),
                newObject);
        }

        // With no monitor module configured, the default module is the base. With no module
        // config, the "no changes" config is the base, so only the event log backend names are set
        // on top of it.
        AnmMonitorModule monitorModule = modules.getAnmMonitor().orElse(AnmMonitorModule.getDefaultInstance());
        AnmMonitorModuleConfig.Builder monitorConfigBuilder = monitorModule.getConfig().orElse(AnmMonitorModuleConfig.getNoChangesInstance()).newBuilder();
        // The backend name list is replaced outright, not merged with names already configured.
        monitorConfigBuilder.setEventLogBackendNames(newEventTransportNames.build());
        // The module and its config are rebuilt through builders and then written back to the
        // module table, because the objects themselves are built immutably.
        monitorModule = monitorModule.newBuilder().setConfig(monitorConfigBuilder.build()).build();
        modules.setAnmMonitor(monitorModule);
    }

    /**
     * Insert network controller for each event transport with a network controller name into network controller table.
     *
     * @param tableBuilder builder for network controller table, can't be <code>null</code>.
     */
    public void insertNetworkController(NetworkControllerTable.Builder tableBuilder)
    {
        PbArguments.checkNotNull(tableBuilder, "tableBuilder");

        // Only records that name a network controller produce an entry; the rest are skipped.
        for (final EventTransportOptions options : this) {
            if (!options.getNetworkControllerName().isPresent()) {
                continue;
            }

            // The record's network options are converted into controller options; the record's
            // comment becomes the controller's comment.
            final NetworkControllerOptions networkControllerOptions =
                NetworkControllerOptions.fromXzwo(options.getNetworkOptions());

            final NetworkController networkController =
                NetworkController.Builder
                    .newInstance(options.getNetworkControllerName().get())
                    .setComment(options.getComment())
                    .setConfig(networkControllerOptions)
                    .build();

            tableBuilder.replace(networkController);
        }
    }

    /**
     * Writes an SMTP backend and a generic event object that refers to it by backend name, and
     * returns the event object's name. The null checks run before anything is written.
     */
    private static CsObjectRecordName insertAsSmtpTransport(
        CsObjectTable.Builder objectTable,
        PbSortSet supportedSorts,
        EventTransportOptions object)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(supportedSorts, "supportedSorts");
        PbArguments.checkNotNull(object, "object");

        final EvOptions.Builder optionsBuilder = EvOptions.Builder.newInstance();
        final EvSmtpOptions.Builder smtpOptionsBuilder = EvSmtpOptions.Builder.newInstance();

        // A record without a backend identifier gets a freshly generated UUID name, so inserting
        // the same such record twice produces two different backend names.
        final CsObjectRecordName backendName =
            object.getBackendIdentifier().orElse(CsObjectRecordName.newUuidInstance());

        // These common event settings are copied in the same way for all three transport types.
        optionsBuilder.setBackendName(backendName)
            .setExcludeEventFilter(object.getExcludeEventFilter())
            .setIncludeEventFilter(object.getIncludeEventFilter())
            .setFrontendLink(object.getFrontendLink())
            .setSeverityFlags(object.getSeverityFlags());

        // The SMTP client is looked up by the record's client name. If the client is absent, the
        // client name and maximum duration stay unset. If it is present, the maximum duration
        // comes from the client's send timeout or, failing that, the SmtpClientOptions default.
        final PbOptional<SmtpClient> smtpClient = objectTable.smtpClients().get(object.getSmtpClientName());
        if (smtpClient.isPresent()) {
            smtpOptionsBuilder.setSmtpClientName(smtpClient.get().getName())
                .setMaxDurationSeconds(smtpClient.get().getConfig().getSendTimeout()
                    .orDefault(SmtpClientOptions.getSendTimeoutDefault()));
        }

        smtpOptionsBuilder.setFromAddress(object.getFromAddress())
            .setMessagePriorityError(object.getMessagePriorityError())
            .setMessagePriorityInformational(object.getMessagePriorityInformational())
            .setMessagePriorityWarning(object.getMessagePriorityWarning())
            .setMessageProfile(object.getMessageProfile())
            .setMessageTemplate(object.getTemplate())
            .setMessageTemplateType(object.getMessageTemplateType())
            .setReplyToAddress(object.getReplyToAddress())
            .setToAddressCollection(object.getToAddressCollection())
            .setSubjectTemplate(object.getSubjectTemplate());

        // The event object is named by the record identifier. This is the name returned and listed
        // in the monitor module.
        final Ev newObject =
            Ev.Builder.newInstance(object.getIdentifier(), optionsBuilder.build())
                .setComment(object.getComment())
                .setEnabled(object.isEnabled())
                .build();

        final EvSmtp newSmtpTransport =
            EvSmtp.newInstance(backendName, smtpOptionsBuilder.build());

        // Both writes use replace, so inserting a record again overwrites the objects stored under
        // the same names.
        objectTable.evSmtpTransports().replace(newSmtpTransport);
        objectTable.evTransports().replace(newObject);

        return newObject.getName();
    }

    /**
     * Writes an IPC backend and its generic event object; the IPC type and maximum duration come
     * directly from the record.
     */
    private static CsObjectRecordName insertAsIpcTransport(
        CsObjectTable.Builder objectTable,
        PbSortSet supportedSorts,
        EventTransportOptions object)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(supportedSorts, "supportedSorts");
        PbArguments.checkNotNull(object, "object");

        final EvOptions.Builder optionsBuilder = EvOptions.Builder.newInstance();
        final EvIpcOptions.Builder ipcOptionsBuilder = EvIpcOptions.Builder.newInstance();

        final CsObjectRecordName backendName =
            object.getBackendIdentifier().orElse(CsObjectRecordName.newUuidInstance());

        optionsBuilder.setBackendName(backendName)
            .setExcludeEventFilter(object.getExcludeEventFilter())
            .setIncludeEventFilter(object.getIncludeEventFilter())
            .setFrontendLink(object.getFrontendLink())
            .setSeverityFlags(object.getSeverityFlags());

        ipcOptionsBuilder.setMaxDurationSeconds(object.getMaxDurationSeconds())
            .setType(object.getIpcType());

        final Ev newObject =
            Ev.Builder.newInstance(object.getIdentifier(), optionsBuilder.build())
                .setComment(object.getComment())
                .setEnabled(object.isEnabled())
                .build();

        final EvIpc newIpcTransport =
            EvIpc.newInstance(backendName, ipcOptionsBuilder.build());

        // The backend goes in first, then the event object that points to it through the backend
        // name.
        objectTable.evIpcTransports().replace(newIpcTransport);
        objectTable.evTransports().replace(newObject);

        return newObject.getName();
    }

    /**
     * Builds a chain in which each object's name feeds the next: network stack, certificate stack,
     * TLS stack, HTTP client, optional OAuth client, HTTP backend and event object. Unlike the
     * other two insert methods, it does no argument checks.
     */
    private static CsObjectRecordName insertAsHttpTransport(
        CsObjectTable.Builder objectTable,
        PbSortSet supportedSorts,
        EventTransportOptions object)
    {
        final EvOptions.Builder optionsBuilder = EvOptions.Builder.newInstance();
        final EvHttpOptions.Builder httpOptionsBuilder = EvHttpOptions.Builder.newInstance();

        final CsObjectRecordName backendName =
            object.getBackendIdentifier().orElse(CsObjectRecordName.newUuidInstance());

        httpOptionsBuilder.setProfile(object.getHttpProfile());

        optionsBuilder.setBackendName(backendName)
            .setExcludeEventFilter(object.getExcludeEventFilter())
            .setIncludeEventFilter(object.getIncludeEventFilter())
            .setFrontendLink(object.getFrontendLink())
            .setSeverityFlags(object.getSeverityFlags());

        // The network stack takes the network controller name when there is one, so records
        // sharing a controller name write the same stack. Without a controller name it gets a
        // fresh UUID name.
        final InStack inStack =
            InStack.Builder.newInstance(object.getNetworkControllerName().orElse(CsObjectRecordName.newUuidInstance()), object.getNetworkOptions())
                .setComment(object.getComment())
                .build();

        objectTable.inStacks().replace(inStack);

        // The certificate stack takes the name stored in the TLS options, or a fresh UUID name
        // when there is none.
        final CryX509Stack cryX509Stack =
            CryX509Stack
                .newInstance(object.getNetworkTlsOptions().getCryX509StackName().orElse(CsObjectRecordName.newUuidInstance()), object.getCryX509StackOptions());

        objectTable.cryX509Stacks().replace(cryX509Stack);

        // The TLS options are rewritten to point at the certificate stack's actual name. This
        // matters when a UUID name was generated just above, because the original options would
        // not contain it.
        final InsStackOptions insStackOptions =
            object.getNetworkTlsOptions()
                .newBuilder()
                .setCryX509StackName(cryX509Stack.getName())
                .build();

        // The TLS stack always gets a new UUID name, so every insert creates a fresh one.
        // Extraction removes it unconditionally.
        final InsStack insStack =
            InsStack
                .Builder
                .newInstance(CsObjectRecordName.newUuidInstance(), insStackOptions)
                .setComment(object.getComment())
                .build();

        objectTable.insStacks().replace(insStack);

        final HttpClientOptions.Builder httpClientOptionsBuilder = HttpClientOptions.Builder.newInstance();
        httpClientOptionsBuilder
            .setInStackName(inStack.getName())
            .setInsStackName(insStack.getName());

        // The same HTTP client name is used for the client object, the HTTP backend options and
        // any OAuth client, which keeps all three linked.
        final CsObjectRecordName httpClientName = object.getHttpClientName().orElse(CsObjectRecordName.newUuidInstance());

        final HttpClient httpClient =
            HttpClient.newInstance(httpClientName, httpClientOptionsBuilder.build());

        objectTable.httpClients().replace(httpClient);

        // This default applies only when the record has no parameter mode of its own. An unhandled
        // profile throws after the network, TLS, certificate and HTTP client objects have already
        // been written.
        final EvHttpParameterMode defaultParameterMode;
        switch (object.getHttpProfile()) {
            case BODY:
                defaultParameterMode = EvHttpOptions.getDefaultParameterModeBody();
                break;

            case QUERY:
                defaultParameterMode = EvHttpOptions.getDefaultParameterModeQuery();
                break;

            case REST:
                defaultParameterMode = EvHttpOptions.getDefaultParameterModeRest();
                break;

            default:
                 throw new UnimplementedEnumError(object.getHttpProfile());
        }

        // The request URI is stored in its string form, and the password is passed on as the
        // record's Base64 value.
        httpOptionsBuilder
            .setContentType(object.getContentType())
            .setHttpAuthenticationPasswordBase64(object.getPassword())
            .setHttpAuthenticationUserName(object.getUsername())
            .setHttpClientName(httpClientName)
            .setMaxDurationSeconds(object.getMaxDurationSeconds())
            .setParameterMode(object.getParameterMode().orDefault(defaultParameterMode))
            .setRequestType(object.getRequestType())
            .setRequestUri(object.getRequestUri().toString())
            .setTemplate(object.getTemplate());

        // The OAuth client is created only when the record carries OAuth options. Its grant type
        // is forced to client credentials and it is bound to this transport's HTTP client.
        if (object.getOauthClientOptions().isPresent()) {
            final CsObjectRecordName oauthClientName =
                object.getOauthClientName().orElse(CsObjectRecordName.newUuidInstance());

            // The config-side OAuth options are converted with toXzwo before the object-table
            // client is built.
            final OauthClientOptions.Builder oauthOptionsBuilder =
                object.getOauthClientOptions().get()
                    .newBuilder()
                    .setGrantType(OauthGrantType.CLIENT_CREDENTIALS)
                    .setHttpClientName(httpClientName);

            final OauthClient oauthClient =
                OauthClient.newInstance(oauthClientName, oauthOptionsBuilder.toXzwo());

            objectTable.oauthClients().replace(oauthClient);

            httpOptionsBuilder.setOauthClientName(oauthClientName);
        }

        final Ev newObject =
            Ev.Builder.newInstance(object.getIdentifier(), optionsBuilder.build())
                .setComment(object.getComment())
                .setEnabled(object.isEnabled())
                .build();

        final EvHttp newHttpTransport =
            EvHttp.newInstance(backendName, httpOptionsBuilder.build());

        // Unlike the SMTP and IPC paths, the event object is written before its backend; both use
        // replace.
        objectTable.evTransports().replace(newObject);
        objectTable.evHttpTransports().replace(newHttpTransport);

        return newObject.getName();
    }

    /**
     * Create unique comment for event transport.
     *
     * @return unique comment, never <code>null</code>
     */
    public String getUniqueComment()
    {
        // Probes counters upward from 1 and scans all records for each probe. Example: if "Event
        // Transport 1" and "Event Transport 2" are taken but 3 is not, the loop checks 1, 2 and 3
        // and returns "Event Transport 3".
        int count = 1;
        while (true) {
            final String newComment = UNIQUE_NAME_PREFIX + count;
            if (!containsComment(newComment)) {
                return newComment;
            }

            count++;
        }
    }

    /**
     * Matching is exact and case-sensitive, using String.equals on each record's comment.
     */
    private boolean containsComment(String comment)
    {
        for (final EventTransportOptions options : this) {
            if (options.getComment().equals(comment)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString()
    {
        // Renders the stored form without default values or private data.
        return store(false, false).toString();
    }

    /**
     * Called by the base table to wrap a new map in this concrete type.
     */
    @Override
    protected EventTransportTable copyOfImpl(ImmutableSortedMap<CsObjectRecordName,EventTransportOptions> recordTable)
    {
        return new EventTransportTable(recordTable);
    }

    /**
     * Called by the base table to start a builder that is already filled with the given records.
     */
    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<CsObjectRecordName,EventTransportOptions> recordTable)
    {
        return new Builder(recordTable);
    }

    /**
     * Builder for {@link EventTransportTable}
     */
    public static final class Builder
        extends PbBaseTreeTable.Builder<CsObjectRecordName,EventTransportOptions,EventTransportTable,Builder>
    {
        /**
         * Create new instance
         *
         * @return new instance, never <code>null</code>
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Create new instance with collection
         *
         * @param collection collection to copy, can't be <code>null</code>.
         * @return new instance, never <code>null</code>
         *
         */
        public static Builder copyOf(Collection<EventTransportOptions> collection)
        {
            return new Builder(collection);
        }

        /**
         * Create new instance with table
         *
         * @param recordTable table to copy, can't be <code>null</code>.
         * @return new instance, never <code>null</code>
         *
         */
        public static Builder copyOf(EventTransportTable recordTable)
        {
            return new Builder(recordTable);
        }

        /**
         * Restore builder from store
         *
         * @param store store object to restore from, can't be <code>null</code>.
         * @return new instance, never <code>null</code>
         */
        public static Builder restore(PbStore store)
        {
            // Restores each sub-store as a record in turn and adds it to a new builder, keyed by
            // identifier.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            for (final PbStore subStore : store.stores()) {
                final EventTransportOptions eventTransport =
                    EventTransportOptions.restore(subStore);

                builder.add(eventTransport);
            }

            return builder;
        }

        /**
         * Extract table builder from XZWO object table builder
         *
         * @param objectTable object table builder, can't be <code>null</code>.
         * @return new instance, never <code>null</code>
         *
         */
        public static Builder extractFrom(CsObjectTable.Builder objectTable)
        {
            PbArguments.checkNotNull(objectTable, "objectTable");
            final Builder builder = Builder.newInstance();

            // Iterates over the generic event objects; each one becomes one record, whatever
            // backend it has.
            for (final Ev transportStack : objectTable.evTransports()) {
                final EvOptions options = transportStack.getConfig();
                final EventTransportOptions.Builder eventTransportOptionsBuilder =
                    EventTransportOptions.Builder.newInstance()
                        .setIdentifier(transportStack.getName())
                        .setComment(transportStack.getComment().orElse(""))
                        .setFrontendLink(options.getFrontendLink())
                        .setBackendIdentifier(options.getBackendName())
                        .setSeverityFlags(options.getSeverityFlags())
                        .setIncludeEventFilter(options.getIncludeEventFilter())
                        .setExcludeEventFilter(options.getExcludeEventFilter())
                        ;

                // The backend table that contains the backend name decides the type, checked in
                // the order SMTP, HTTP, IPC. If none contains it, no transport type is set here
                // and only the common fields are filled.
                if (objectTable.evSmtpTransports().contains(options.getBackendName())) {
                    extractSmtpTransport(objectTable, options, eventTransportOptionsBuilder);
                }
                else if (objectTable.evHttpTransports().contains(options.getBackendName())) {
                    extractHttpTransport(objectTable, options, eventTransportOptionsBuilder);
                }
                else if (objectTable.evIpcTransports().contains(options.getBackendName())) {
                    extractIpcTransport(objectTable, options, eventTransportOptionsBuilder);
                }

                // Enabled state comes from the generic event object and is set after the
                // type-specific fields.
                eventTransportOptionsBuilder.setEnabled(transportStack.isEnabled());

                builder.add(eventTransportOptionsBuilder.build());
            }

            // All generic event objects are dropped at once after the loop that iterates over
            // them. Backends that matched no event object are not removed here.
            objectTable.evTransports().clear();

            return builder;
        }

        /**
         * Copies an SMTP backend's settings into the record builder and removes that backend from
         * the object table.
         */
        private static void extractSmtpTransport(
            CsObjectTable.Builder objectTable,
            EvOptions options,
            EventTransportOptions.Builder builder)
        {
            PbArguments.checkNotNull(objectTable, "objectTable");
            PbArguments.checkNotNull(options, "options");

            final PbOptional<EvSmtp> smtpTransport =
                objectTable.evSmtpTransports().get(options.getBackendName());

            // The type is set before the presence check, so the record is typed SMTP even if the
            // lookup comes back empty.
            builder.setTransportType(EventTransportType.SMTP);

            if (!smtpTransport.isPresent()) {
                return;
            }

            // Removal happens before the config is read, but the config is taken from the object
            // already obtained from the lookup.
            objectTable.evSmtpTransports().remove(smtpTransport.get().getName());

            final EvSmtpOptions smtpOptions = smtpTransport.get().getConfig();
            builder.setSmtpClientName(smtpOptions.getSmtpClientName())
                .setMessageProfile(smtpOptions.getMessageProfile())
                .setSubjectTemplate(smtpOptions.getSubjectTemplate())
                .setMessageTemplateType(smtpOptions.getMessageTemplateType())
                .setMessagePriorityInformational(smtpOptions.getMessagePriorityInformational())
                .setMessagePriorityWarning(smtpOptions.getMessagePriorityWarning())
                .setMessagePriorityError(smtpOptions.getMessagePriorityError())
                .setFromAddress(smtpOptions.getFromAddress())
                .setReplyToAddress(smtpOptions.getReplyToAddress())
                .setToAddressCollection(smtpOptions.getToAddressCollection())
                .setMaxDurationSeconds(smtpOptions.getMaxDurationSeconds())
                .setTemplate(smtpOptions.getMessageTemplate())
                ;
        }

        /**
         * Copies the IPC type and maximum duration from an IPC backend and removes that backend
         * from the object table.
         */
        private static void extractIpcTransport(
            CsObjectTable.Builder objectTable,
            EvOptions options,
            EventTransportOptions.Builder builder)
        {
            PbArguments.checkNotNull(objectTable, "objectTable");
            PbArguments.checkNotNull(options, "options");

            final PbOptional<EvIpc> ipcTransport =
                objectTable.evIpcTransports().get(options.getBackendName());

            // The type is set even when the backend lookup finds nothing.
            builder.setTransportType(EventTransportType.IPC);

            if (!ipcTransport.isPresent()) {
                return;
            }

            objectTable.evIpcTransports().remove(ipcTransport.get().getName());

            final EvIpcOptions ipcOptions = ipcTransport.get().getConfig();
            builder.setIpcType(ipcOptions.getType())
                .setMaxDurationSeconds(ipcOptions.getMaxDurationSeconds());
        }

        /**
         * Reverses the HTTP insert chain. It follows the backend to its HTTP client, then to the
         * client's network and TLS stacks and the certificate stack, and separately to the OAuth
         * client. It copies their settings into the record and removes most of those objects.
         */
        private static void extractHttpTransport(
            CsObjectTable.Builder objectTable,
            EvOptions options,
            EventTransportOptions.Builder builder)
        {
            PbArguments.checkNotNull(objectTable, "objectTable");
            PbArguments.checkNotNull(options, "options");

            final PbOptional<EvHttp> httpTransport =
                objectTable.evHttpTransports().get(options.getBackendName());

            builder.setTransportType(EventTransportType.HTTP);

            if (!httpTransport.isPresent()) {
                return;
            }

            final EvHttpOptions httpOptions = httpTransport.get().getConfig();
            // A missing profile falls back to the EvHttpOptions default, and a missing request URI
            // becomes the empty string.
            builder.setHttpProfile(httpOptions.getProfile().orDefault(EvHttpOptions.getDefaultProfileType()))
                .setParameterMode(httpOptions.getParameterMode())
                .setContentType(httpOptions.getContentType())
                .setHttpClientName(httpOptions.getHttpClientName())
                .setOauthClientName(httpOptions.getOauthClientName())
                .setRequestUri(httpOptions.getRequestUri().orElse(""))
                .setRequestType(httpOptions.getRequestType())
                .setMaxDurationSeconds(httpOptions.getMaxDurationSeconds())
                .setTemplate(httpOptions.getTemplate())
                .setUsername(httpOptions.getHttpAuthenticationUserName())
                .setPassword(httpOptions.getHttpAuthenticationPasswordBase64())
                ;

            // The backend is removed only after all of its options have been copied.
            objectTable.evHttpTransports().remove(httpTransport.get().getName());

            // The HTTP client links to the network stack and the TLS stack through the names
            // stored in its options.
            final PbOptional<HttpClient> httpClient =
                objectTable.httpClients().get(httpOptions.getHttpClientName());

            if (httpClient.isPresent()) {
                final HttpClientOptions httpClientOptions = httpClient.get().getConfig();

                final PbOptional<InStack> inStack =
                    objectTable.inStacks().get(httpClientOptions.getInStackName());

                // The client is removed before the reference check below, so the client being
                // extracted no longer counts as referencing the network stack.
                objectTable.httpClients().remove(httpClient.get().getName());

                if (inStack.isPresent()) {
                    // The network stack's name becomes the controller name, which mirrors
                    // insertAsHttpTransport naming the stack after the controller.
                    builder.setNetworkOptions(inStack.get().getConfig());
                    builder.setNetworkControllerName(inStack.get().getName());
                    // Clients on one network controller share its stack, so only the last one
                    // removes it.
                    if (!objectTable.inStacks().hasReferencingObjects(inStack.get())) {
                        objectTable.inStacks().remove(inStack.get().getName());
                    }
                }

                final PbOptional<InsStack> insStack =
                    objectTable.insStacks().get(httpClientOptions.getInsStackName());

                if (insStack.isPresent()) {
                    // The TLS options are copied unchanged, including the certificate stack name,
                    // so a later insert can reuse that name.
                    builder.setNetworkTlsOptions(insStack.get().getConfig());

                    final PbOptional<CryX509Stack> cryX509Stack =
                        objectTable.cryX509Stacks().get(insStack.get().getConfig().getCryX509StackName());

                    if (cryX509Stack.isPresent()) {
                        // Only the certificate stack's config is copied; this method leaves the
                        // certificate stack itself in the object table.
                        builder.setCryX509StackOptions(cryX509Stack.get().getConfig());
                    }

                    // The TLS stack is removed unconditionally, since insert always creates a new
                    // one for each transport.
                    objectTable.insStacks().remove(insStack.get().getName());
                }
            }

            // The OAuth client is looked up whether or not the HTTP client was found.
            final PbOptional<OauthClient> oauthClient =
                objectTable.oauthClients().get(httpOptions.getOauthClientName());

            if (oauthClient.isPresent()) {
                // The fully qualified name is the object-table options class, which differs from
                // the imported config-side OauthClientOptions; fromXzwo converts between the two.
                final de.galberex.xzwo.oauth.client.OauthClientOptions oauthOptions = oauthClient.get().getConfig();
                objectTable.oauthClients().remove(oauthClient.get().getName());
                builder.setOauthClientOptions(OauthClientOptions.fromXzwo(oauthOptions));
            }
        }

        /**
         * Starts with no records.
         */
        private Builder()
        {
            super();
        }

        /**
         * Fills the builder from the collection, keying each record by extractKey.
         */
        private Builder(Collection<EventTransportOptions> collection)
        {
            super(collection);
        }

        private Builder(EventTransportTable recordTable)
        {
            super(recordTable);
        }

        /**
         * Used by copyToBuilderImpl in the outer table.
         */
        private Builder(ImmutableSortedMap<CsObjectRecordName,EventTransportOptions> recordTable)
        {
            super(recordTable);
        }

        /**
         * Replace event transports net controller options from the objects in a network controller table.
         *
         * @param networkControllerTable table with new network controller options, can't be <code>null</code>.
         */
        public void replaceNetworkControllerOptions(NetworkControllerTable networkControllerTable)
        {
            PbArguments.checkNotNull(networkControllerTable, "networkControllerTable");
            // For each record whose controller name is found in the given table, rebuilds the
            // record with that controller's options converted back through toXzwo. The record is
            // then replaced under its unchanged identifier. Records without a match stay as they
            // are.
            for (EventTransportOptions options : this) {
                final PbOptional<NetworkController> networkController =
                    networkControllerTable.get(options.getNetworkControllerName());

                if (networkController.isPresent()) {
                    options = options.newBuilder()
                        .setNetworkOptions(networkController.get().getConfig().toXzwo())
                        .build();

                    replace(options);
                }
            }
        }

        @Override
        protected CsObjectRecordName extractKey(EventTransportOptions value)
        {
            // The key is the record identifier, so two records with the same identifier share one
            // slot in the table.
            PbArguments.checkNotNull(value, "value");

            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(SortedMap<CsObjectRecordName,EventTransportOptions> recordTable)
        {
            // Copies the sorted map into an immutable sorted map, keeping its order.
            return new Builder(ImmutableSortedMap.copyOfSorted(recordTable));
        }

        @Override
        protected EventTransportTable copyToTableImpl(TreeMap<CsObjectRecordName,EventTransportOptions> table)
        {
            PbArguments.checkNotNull(table, "table");
            // An empty map yields the shared empty instance rather than a new table.
            if (table.isEmpty()) {
                return EventTransportTable.getEmptyInstance();
            }

            // The mutable tree map is copied so that later builder changes do not reach the built
            // table.
            return new EventTransportTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
