package de.galberex.anfe.cdr_export_client;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.pb.PbSortSet;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cdrhook.CdrhookClient;
import de.galberex.xzwo.cdrhook.CdrhookOptions;
import de.galberex.xzwo.cdrhook.CdrhookRestOptions;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.module.AnmMonitorModule;
import de.galberex.xzwo.cs.module.AnmMonitorModuleConfig;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An immutable table of {@link CdrExportClientOptions CDR export client options},
 * keyed by the {@link CdrExportClientOptions#getIdentifier() identifiers} of those options.
 *
 */
public final class CdrExportClientTable extends PbBaseTreeTable<CsObjectRecordName, CdrExportClientOptions, CdrExportClientTable.Builder, CdrExportClientTable> {
    /**
     * Prefix for generated comments; getUniqueComment appends a counter starting at 1, giving for
     * example "CDR Event Notification Client 1".
     */
    private static final String UNIQUE_NAME_PREFIX = "CDR Event Notification Client ";

    /**
     * Shared instance returned by copyToTableImpl for every empty map, so all empty tables built
     * here are the same object.
     */
    private static final CdrExportClientTable EMPTY_INSTANCE = new CdrExportClientTable(ImmutableSortedMap.<CsObjectRecordName, CdrExportClientOptions>of());

    public static CdrExportClientTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static CdrExportClientTable copyOf(Collection<CdrExportClientOptions> collection) {
        return Builder.copyOf(collection).build();
    }

    public static CdrExportClientTable restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static CdrExportClientTable extractFrom(CsObjectTable.Builder objectTable) {
        return Builder.extractFrom(objectTable).build();
    }

    private CdrExportClientTable(ImmutableSortedMap<CsObjectRecordName, CdrExportClientOptions> table) {
        super(table);
    }

    public PbStore store(PbStoreOptions storeOptions) {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (CdrExportClientOptions record : table.values()) {
            storeBuilder.appendStore(record.store(storeOptions));
        }
        return storeBuilder.build();
    }

    /**
     * Inserts all CDR Event Notification clients of this table into the
     * provided object table. Also ensures that all CDR Event Notification
     * clients of that table are registered with the ANM Monitor. All
     * associated objects i.e., HTTP clients, will be registered too. The
     * actual CDR event notifications are filtered via the CDR filters of the
     * respective clients.
     *
     * @param objectTable the object table where to insert each CDR Event
     * Notification client
     * @param supportedSorts the list of object sorts supported by the
     * destination device
     * @param modules the table of registered modules of the destination device
     */
    public void insertInto(CsObjectTable.Builder objectTable, PbSortSet supportedSorts, ModuleTable.Builder modules) {
        // modules is not checked here; it is dereferenced after the loop, even when this table is
        // empty.
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(supportedSorts, "supportedSorts");

        CsObjectRecordNameSet.Builder newObjectsBuilder = CsObjectRecordNameSet.Builder.newInstance();

        // Iterates the entries in key order, so objects are written to the object table in
        // identifier order.
        for (CdrExportClientOptions options : this) {
            CsObjectRecordName identifier = options.getIdentifier();
            // A fresh UUID name is used whenever the options carry no name, so every export client
            // gets its own X.509 stack, network security profile, network controller and HTTP
            // client objects even when several clients use default options.
            CsObjectRecordName cryX509StackName = options.getDigitalIdentityAndTrustName().orElse(
                    CsObjectRecordName.newUuidInstance());
            CsObjectRecordName insStackName = options.getNetworkSecurityProfileName().orElse(CsObjectRecordName.newUuidInstance());
            CsObjectRecordName inStackName = options.getNetworkControllerName().orElse(
                    CsObjectRecordName.newUuidInstance());
            CsObjectRecordName httpClientName = options.getHttpClientName().orElse(
                    CsObjectRecordName.newUuidInstance());

            // create a new X.509 stack for this CDR Event Notification client
            de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions
                    // @formatter:off
                    = options.getDigitalIdentityAndTrustOptions().orElse(
                                de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions
                                    .getDefaultInstance()
                            );
                    // @formatter:on
            // transform to xzwo format
            CryX509StackOptions cryX509StackOptions = digitalIdentityAndTrustOptions.toXzwo();
            // and add to object table
            CryX509Stack cryX509Stack = CryX509Stack.Builder.newInstance(cryX509StackName, cryX509StackOptions)
                    // @formatter:off
                    .setComment(options.getComment())
                    .build();
                    // @formatter:on
            objectTable.cryX509Stacks().replace(cryX509Stack);

            // create a new Network Security Profile for this CDR Event Notification client,
            // linking to the newly created X.509 stack 
            de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions networkSecurityProfileOptions
                    // @formatter:off
                    = options.getNetworkSecurityProfileOptions().orElse(
                                de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions
                                    .getDefaultInstance()
                            );
                    // @formatter:on
            // transform to xzwo format
            InsStackOptions insStackOptions = networkSecurityProfileOptions.toXzwo();
            // adjust X.509 stack name
            insStackOptions = insStackOptions.newBuilder().setCryX509StackName(cryX509StackName).build();
            // and add to object table
            InsStack insStack = InsStack.Builder.newInstance(insStackName, insStackOptions)
                    // @formatter:off
                    .setComment(options.getComment())
                    .build();
                    // @formatter:on
            objectTable.insStacks().replace(insStack);

            // create a new Network Controller for this CDR Event Notification client
            de.galberex.anfe.config.network_controller.NetworkControllerOptions networkControllerOptions
                    // @formatter:off
                    = options.getNetworkControllerOptions().orElse(
                                de.galberex.anfe.config.network_controller.NetworkControllerOptions
                                    .getDefaultInstance()
                            );
                    // @formatter:on
            // transform to xzwo format
            InOptions inOptions = networkControllerOptions.toXzwo();
            // and add to object table
            InStack inStack = InStack.newInstance(inStackName, inOptions);
            // Each object is written with replace, so an existing object of the same name is
            // overwritten rather than duplicated; named objects shared by two export clients end
            // up holding whichever client was processed last.
            objectTable.inStacks().replace(inStack);

            // create a new HTTP client for this CDR Event Notification client
            de.galberex.anfe.config.http.client.HttpClientOptions httpClientOptions
                    // @formatter:off
                    = options.getHttpClientOptions().orElse(
                                de.galberex.anfe.config.http.client.HttpClientOptions
                                    .getDefaultInstance()
                            );
                    // @formatter:on
            // transform to xzwo format
            HttpClientOptions httpXzwoClientOptions = httpClientOptions.toXzwo();
            // and adjust the references to the newly created Ins/In Stack objects
            // prior, the references are those used by the original HTTP client
            httpXzwoClientOptions = httpXzwoClientOptions.newBuilder().
                    // @formatter:off
                    setInsStackName(insStackName)
                    .setInStackName(inStackName)
                    .build();
                    // @formatter:on
            HttpClient httpClient = HttpClient.Builder.newInstance(httpClientName, httpXzwoClientOptions)
                    // @formatter:off
                    .setComment(options.getComment())
                    .build();
                    // @formatter:on
            objectTable.httpClients().replace(httpClient);

            // create a new CDR Event Notification client
            CdrhookRestOptions cdrhookRestOptions
                    // @formatter:off
                    = options.getRestOptions().orElse(
                                CdrhookRestOptions
                                    .getDefaultInstance()
                            );
                    // @formatter:on
            // the newly created HTTP client is set as intended
            CdrhookRestOptions.Builder cdrhookRestOptionsBuilder = cdrhookRestOptions.newBuilder();
            // The HTTP client created above is always referenced here, whatever HTTP client name
            // the stored REST options carried.
            cdrhookRestOptionsBuilder.setHttpClientName(httpClientName);
            
            // remaining options are copied as they are
            CdrhookOptions.Builder optionsBuilder = CdrhookOptions.Builder.newInstance();
            optionsBuilder.setTransportProtocol(options.getTransportProtocol())
                    .setRestOptions(cdrhookRestOptionsBuilder.build())
                    .setFilterResultFlags(options.getFilterResultFlags())
                    .setFilterRouteName(options.getFilterRouteName())
                    .setFilterNodeName(options.getFilterNodeName())
                    .setFilterRecordings(options.getFilterRecordings());
            // add the newly created CDR Event Notification client to this object table
            CdrhookClient cdrhookClient = CdrhookClient.Builder.newInstance(identifier, optionsBuilder.build())
                    .setEnabled(options.isEnabled())
                    .setComment(options.getComment())
                    .build();
            // Unlike the helper objects, the export client itself is added rather than replaced,
            // keyed by its identifier.
            objectTable.cdrhookClients().add(cdrhookClient);

            // @formatter:off
            /*
             * the identifier of each newly created CDR event notification client is added to the
             * CsObjectRecordNameSet used to register the CDR export backends with the
             * ANM monitor module in the modules list.
             */
            // @formatter:on
            newObjectsBuilder.add(identifier);
        }

        // get the monitor module
        AnmMonitorModule monitorModule = modules.getAnmMonitor().orElse(AnmMonitorModule.getDefaultInstance());

        // get the module configuration
        AnmMonitorModuleConfig.Builder monitorConfigBuilder
                // @formatter:off
                = monitorModule.getConfig().orElse(
                            AnmMonitorModuleConfig.getNoChangesInstance()
                        ).newBuilder();
                // @formatter:on

        // set the CDR event notification backend names
        monitorConfigBuilder.setCdrExportBackendNames(newObjectsBuilder.build());

        // replace old config with new config
        monitorModule = monitorModule.newBuilder().setConfig(monitorConfigBuilder.build()).build();

        // finally add the module configuration to the module list
        modules.setAnmMonitor(monitorModule);
    }

    /**
     * Returns the first "prefix + n" comment, n counting up from 1, that no entry uses. For
     * comments "...Client 1" and "...Client 3" it returns "...Client 2". The loop always ends,
     * because a table of k entries can block at most k of the candidates.
     */
    public String getUniqueComment() {
        int i = 1;
        while (true) {
            String newComment = UNIQUE_NAME_PREFIX + i;
            if (!containsComment(newComment)) {
                return newComment;
            }
            i++;
        }
    }

    /**
     * Linear scan over all entries; getUniqueComment may call this up to one more time than there
     * are entries, so the search is quadratic in table size.
     */
    private boolean containsComment(String comment) {
        for (CdrExportClientOptions options : this) {
            if (options.getComment().equals(comment)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected CdrExportClientTable copyOfImpl(ImmutableSortedMap<CsObjectRecordName, CdrExportClientOptions> table) {
        return new CdrExportClientTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<CsObjectRecordName, CdrExportClientOptions> table) {
        return new Builder(table);
    }

    /**
     * Mutable builder of {@link CdrExportClientTable} instances
     *
     */
    public static final class Builder extends PbBaseTreeTable.Builder<CsObjectRecordName, CdrExportClientOptions, CdrExportClientTable, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<CdrExportClientOptions> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(CdrExportClientTable source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Sub-stores that fail to restore are skipped rather than failing the whole table, so
            // a partly broken store yields a smaller table instead of an exception.
            Builder builder = newInstance();
            for (PbStore subStore : store.stores()) {
                try {
                    CdrExportClientOptions options = CdrExportClientOptions.restore(subStore);
                    builder.add(options);
                } catch (PbRestorationException e) {
                    // just ignore
                }
            }
            return builder;
        }

        /**
         * This mutates the given object table: every export client and every HTTP client, network
         * controller, network security profile and X.509 stack it reaches is removed (the last
         * three once nothing else references them). insertInto rebuilds these objects.
         */
        public static Builder extractFrom(CsObjectTable.Builder objectTable) {
            PbArguments.checkNotNull(objectTable, "objectTable");

            Builder builder = newInstance();

            for (CdrhookClient client : objectTable.cdrhookClients()) {
                CdrhookOptions options = client.getConfig();
                CdrExportClientOptions.Builder optionsBuilder = CdrExportClientOptions.Builder.newInstance(client.getName());
                optionsBuilder.setComment(client.getComment().orElse(""))
                        // @formatter:off
                        .setEnabled(client.isEnabled());

                // The REST options are copied unchanged, so the stored HTTP client name stays the
                // one read here; insertInto later overrides it with the HTTP client name.
                PbOptional<CdrhookRestOptions> restOptions = options.getRestOptions();
                // @formatter:on
                optionsBuilder.setRestOptions(restOptions)
                        // @formatter:off
                        .setFilterResultFlags(options.getFilterResultFlags())
                        .setFilterRouteName(options.getFilterRouteName())
                        .setFilterNodeName(options.getFilterNodeName())
                        .setFilterRecordings(options.getFilterRecordings())
                        .setTransportProtocol(options.getTransportProtocol())
                        ;
                        // @formatter:on

                if (restOptions.isPresent()) {
                    // extract the options of the referenced HTTP Client
                    PbOptional<HttpClient> httpClient = objectTable.httpClients()
                            // @formatter:off
                            .remove(
                                        restOptions.get().getHttpClientName()
                                    );
                            // @formatter:on
                    if (httpClient.isPresent()) {
                        // The HTTP client name is only set when the referenced client actually
                        // exists; a dangling reference leaves the name empty, and insertInto then
                        // generates a UUID name.
                        optionsBuilder.setHttpClientName(httpClient.get().getName());
                        // @formatter:off
                        de.galberex.anfe.config.http.client.HttpClientOptions httpClientOptions 
                                = de.galberex.anfe.config.http.client.HttpClientOptions.fromXzwo(
                                            httpClient.get().getConfig()
                                        );
                        optionsBuilder.setHttpClientOptions(httpClientOptions);
                        // @formatter:on
                        // the referenced Network Controller name
                        PbOptional<InStack> inStack = objectTable.inStacks().get(httpClientOptions.getNetworkControllerName());
                        if (inStack.isPresent()) {
                            // clients on one network controller share it: only the last one removes it
                            if (!objectTable.inStacks().hasReferencingObjects(inStack.get())) {
                                objectTable.inStacks().remove(inStack.get().getName());
                            }
                            // if it exists, extract the configuration options
                            optionsBuilder.setNetworkControllerName(inStack.get().getName());
                            // @formatter:off
                            optionsBuilder.setNetworkControllerOptions(
                                    NetworkControllerOptions.fromXzwo(
                                            inStack.get().getConfig()
                                            )
                                    );
                            // @formatter:on
                        }
                        // the referenced NSP Name
                        PbOptional<InsStack> insStack = objectTable.insStacks().get(httpClientOptions.getNetworkSecurityProfileName());
                        if (insStack.isPresent()) {
                            // clients on one network security profile share it: only the last one removes it
                            if (!objectTable.insStacks().hasReferencingObjects(insStack.get())) {
                                objectTable.insStacks().remove(insStack.get().getName());
                            }
                            // if it exists, extract the configuration options
                            optionsBuilder.setNetworkSecurityProfileName(insStack.get().getName());
                            // @formatter:off
                            NetworkSecurityProfileOptions networkSecurityProfileOptions
                                    = NetworkSecurityProfileOptions.fromXzwoOptions(
                                            insStack.get().getConfig(),
                                            PbOptional.empty()
                                            );
                            optionsBuilder.setNetworkSecurityProfileOptions(networkSecurityProfileOptions);
                            // the referenced Digital Identity&Trust Name
                            PbOptional<CryX509Stack> cryX509Stack = objectTable.cryX509Stacks()
                                    // @formatter:off
                                    .get(
                                                insStack.get().getConfig()
                                                    .getCryX509StackName()
                                            );
                                    // @formatter:on
                            if (cryX509Stack.isPresent()) {
                                // shared like the network security profile: only the last one removes it
                                if (!objectTable.cryX509Stacks().hasReferencingObjects(cryX509Stack.get())) {
                                    objectTable.cryX509Stacks().remove(cryX509Stack.get().getName());
                                }
                                // if it exists, extract the configuration options
                                optionsBuilder.setDigitalIdentityAndTrustName(cryX509Stack.get().getName());
                                // @formatter:off
                                optionsBuilder.setDigitalIdentityAndTrustOptions(
                                        de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions
                                                .fromXzwo(cryX509Stack.get().getConfig())
                                        );
                                // @formatter:on
                            }
                        }
                    }
                }
                builder.add(optionsBuilder.build());
            }
            // Cleared after the loop so that the clients are not changed while they are being
            // iterated.
            objectTable.cdrhookClients().clear();

            return builder;
        }

        private Builder() {
            // nothing to do
        }

        private Builder(Collection<CdrExportClientOptions> collection) {
            super(collection);
        }

        private Builder(CdrExportClientTable source) {
            super(source);
        }

        private Builder(ImmutableSortedMap<CsObjectRecordName, CdrExportClientOptions> source) {
            super(source);
        }

        @Override
        protected CsObjectRecordName extractKey(CdrExportClientOptions value) {
            PbArguments.checkNotNull(value, "value");
            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(SortedMap<CsObjectRecordName, CdrExportClientOptions> table) {
            // Makes a sorted immutable copy, so later changes to the passed map do not reach the
            // builder.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected CdrExportClientTable copyToTableImpl(TreeMap<CsObjectRecordName, CdrExportClientOptions> table) {
            PbArguments.checkNotNull(table, "table");
            // Empty results reuse EMPTY_INSTANCE instead of allocating a new table.
            if (table.isEmpty()) {
                return getEmptyInstance();
            }
            return new CdrExportClientTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
