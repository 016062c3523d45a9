/*
 * Converts between a sorted, immutable set of IPC server records and an object table that holds
 * separate server, stack and filter objects, in both directions, and also saves or loads the set
 * as a PbStore. insertInto expands each record into an IpcServer plus an optional InStack,
 * InsStack with its CryX509Stack, and InFilter, and links them to the server by name.
 * Builder.extractFrom walks the table's IpcServers the other way and folds each server's linked
 * objects back into one record. Along the way it removes from the object table the objects that
 * nothing else references. Records are keyed by their common options, so the table's order and the
 * store indices follow that key.
 */
package de.galberex.anfe.ipc_servers;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.filter.InFilterOptions;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.ipc.server.IpcServerOptions;
import de.galberex.xzwo.pb.PbSortSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Immutable sorted table of {@link IpcServerRecord}.
 */
public final class IpcServerRecordTable extends PbBaseTreeTable<IpcServerCommonOptions, IpcServerRecord, IpcServerRecordTable.Builder, IpcServerRecordTable> {

    /**
     * Store address inside each IpcServer's metadata that holds this code's own per-record data
     * (the purpose); insertInto writes it and extractFrom reads it back.
     */
    private static final PbStoreAddress ANYNODEFE_META_DATA = PbStoreAddress.newInstance("anynodefe");
    /**
     * Shared empty table; copyToTableImpl returns it for every empty build, so all empty tables
     * built here are this one object.
     */
    private static final IpcServerRecordTable EMPTY_INSTANCE = new IpcServerRecordTable(ImmutableSortedMap.of());

    public static IpcServerRecordTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public IpcServerRecordTable copyOf(Collection<IpcServerRecord> collection) {
        return Builder.copyOf(collection).build();
    }

    /**
     * Rebuilds a table from the layout written by store, with one child store per record.
     */
    public static IpcServerRecordTable restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Unlike the other factories this changes its argument, because the objects folded into
     * records are removed from objectTable.
     */
    public static IpcServerRecordTable extractFrom(CsObjectTable.Builder objectTable) {
        return Builder.extractFrom(objectTable).build();
    }

    private IpcServerRecordTable(ImmutableSortedMap<IpcServerCommonOptions, IpcServerRecord> table) {
        super(table);
    }

    /**
     * Writes one child store per record at an index address running from 0 to size - 1 in key
     * order, and fromIndex is also given the size; for example three records land at indices 0, 1
     * and 2. Both flags are passed unchanged to each record's store.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (IpcServerRecord e : table.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), e.store(includeDefaults, includePrivateData));
        }
        return storeBuilder.build();
    }

    /**
     * Adds objects to objectTable for each record and leaves this table unchanged. Every object
     * built here is enabled, carries the record's comment, and is marked as fallback when
     * supportedSorts lacks its sort. Any object whose name is empty in the record gets a fresh
     * UUID name, so inserting the same record twice yields objects with different names.
     */
    public void insertInto(CsObjectTable.Builder objectTable, PbSortSet supportedSorts) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(supportedSorts, "supportedSorts");
        for (IpcServerRecord e : table.values()) {
            IpcServerCommonOptions common = e.getCommon();
            IpcServerXzwoSystemOptions xzwoSystem = e.getXzwoSystem();
            // The server config is only built at the end of the loop body, because the blocks
            // below first add to it the names of the stack and filter objects they create.
            IpcServerOptions.Builder ipcServerConfig = IpcServerOptions.Builder.newInstance()
                    .setIdentifier(xzwoSystem.getIdentifier())
                    .setTransport(xzwoSystem.getTransport())
                    .setPort(xzwoSystem.getPort())
                    .setMaxFrameSize(xzwoSystem.getMaxFrameSize())
                    .setUnknownOptions(xzwoSystem.getUnknownOptions());
            if (common.getNetworkController().isPresent()) {
                IpcServerNetworkControllerOptions networkController = common.getNetworkController().get();
                InOptions config = networkController.toXzwo();
                // Built before the server so that its name, whether stored or generated, can be
                // set on the server config.
                InStack inStack = InStack.Builder.newInstance(networkController.getXzwoName().orElse(CsObjectRecordName.newUuidInstance()), config)
                        .setEnabled(true)
                        .setFallback(!supportedSorts.contains(InStack.SORT))
                        .setComment(common.getComment())
                        .build();
                objectTable.inStacks().add(inStack);
                ipcServerConfig.setInStackName(inStack.getName());
            }
            if (xzwoSystem.getNetworkSecurityProfile().isPresent()) {
                IpcServerNetworkSecurityProfileOptions networkSecurityProfile = xzwoSystem.getNetworkSecurityProfile().get();
                // The name is fixed up front because both the InsStack options and the
                // CryX509Stack built below must use this same name to stay linked.
                CsObjectRecordName cryX509StackName = networkSecurityProfile.getXzwoCryX509StackName().orElse(CsObjectRecordName.newUuidInstance());
                InsStackOptions insStackOptions = InsStackOptions.Builder.newInstance()
                        .setDefaults(networkSecurityProfile.getDefaults())
                        .setFlags(networkSecurityProfile.getFlags())
                        .setCertificateFlags(networkSecurityProfile.getCertificateFlags())
                        .setCryX509StackName(cryX509StackName)
                        .setUnknownOptions(networkSecurityProfile.getUnknownOptions())
                        .build();
                InsStack insStack = InsStack.Builder.newInstance(networkSecurityProfile.getXzwoName().orElse(CsObjectRecordName.newUuidInstance()), insStackOptions)
                        .setEnabled(true)
                        .setFallback(!supportedSorts.contains(InsStack.SORT))
                        .setComment(common.getComment())
                        .build();
                objectTable.insStacks().add(insStack);
                ipcServerConfig.setInsStackName(insStack.getName());
                // The profile's private key, certificate and extra certificates form the stack's
                // identity; the trusted certificates and SANs are set beside it in the stack
                // options.
                CryX509Identity identity = CryX509Identity.Builder.newInstance()
                        .setPrivateKey(networkSecurityProfile.getPrivateKey())
                        .setCertificate(networkSecurityProfile.getCertificate())
                        .setExtraCertificates(networkSecurityProfile.getExtraCertificates())
                        .build();
                CryX509StackOptions cryX509StackOptions = CryX509StackOptions.Builder.newInstance()
                        .setIdentity(identity)
                        .setTrustedCertificates(networkSecurityProfile.getTrustedCertificates())
                        .setTrustedSans(networkSecurityProfile.getTrustedSans())
                        .build();
                // Unlike the other objects built here, this stack is marked not visible.
                CryX509Stack cryX509Stack = CryX509Stack.Builder.newInstance(cryX509StackName, cryX509StackOptions)
                        .setEnabled(true)
                        .setVisible(false)
                        .setFallback(!supportedSorts.contains(CryX509Stack.SORT))
                        .setComment(common.getComment())
                        .build();
                objectTable.cryX509Stacks().add(cryX509Stack);
            }
            // The peer whitelist becomes an InFilter that is linked to the server by name.
            if (common.getNetworkPeerWhitelist().isPresent()) {
                IpcServerNetworkPeerWhitelistOptions networkPeerWhitelist = common.getNetworkPeerWhitelist().get();
                InFilterOptions config = InFilterOptions.Builder.newInstance()
                        .setEntries(networkPeerWhitelist.getEntries())
                        .setStackAddressPermitted(networkPeerWhitelist.getStackAddressPermitted())
                        .setRebuildInterval(networkPeerWhitelist.getRebuildInterval())
                        .setUnknownOptions(networkPeerWhitelist.getUnknownOptions())
                        .build();
                InFilter inFilter = InFilter.Builder.newInstance(networkPeerWhitelist.getXzwoName().orElse(CsObjectRecordName.newUuidInstance()), config)
                        .setEnabled(true)
                        .setFallback(!supportedSorts.contains(InFilter.SORT))
                        .setComment(common.getComment())
                        .build();
                objectTable.inFilters().add(inFilter);
                ipcServerConfig.setInFilterName(inFilter.getName());
            }
            IpcServerRecordAnynodefeMetaData anynodefeMetaData = IpcServerRecordAnynodefeMetaData.Builder.newInstance()
                    .setPurpose(common.getPurpose())
                    .build();
            // The purpose travels only in the server's metadata under ANYNODEFE_META_DATA;
            // extractFrom reads it back from there.
            PbStore metaData = PbStore.Builder.newInstance().setStore(ANYNODEFE_META_DATA, anynodefeMetaData.store()).build();
            // Added last, after the objects it names, with the config that now holds those names.
            IpcServer ipcServer = IpcServer.Builder.newInstance(xzwoSystem.getXzwoName().orElse(CsObjectRecordName.newUuidInstance()), ipcServerConfig.build())
                    .setEnabled(true)
                    .setFallback(!supportedSorts.contains(IpcServer.SORT))
                    .setComment(common.getComment())
                    .setMetaData(metaData)
                    .build();
            objectTable.ipcServers().add(ipcServer);
        }
    }

    @Override
    public String toString() {
        // Both flags are false, so the text is built from the stored form without defaults or
        // private data.
        return store(false, false).toString();
    }

    @Override
    protected IpcServerRecordTable copyOfImpl(ImmutableSortedMap<IpcServerCommonOptions, IpcServerRecord> table) {
        // Hook the base table calls to wrap a map in this subclass.
        return new IpcServerRecordTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<IpcServerCommonOptions, IpcServerRecord> table) {
        return new Builder(table);
    }

    /**
     * Mutable counterpart keyed the same way as the table; building ends in copyToTableImpl.
     */
    public static final class Builder extends PbBaseTreeTable.Builder<IpcServerCommonOptions, IpcServerRecord, IpcServerRecordTable, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<IpcServerRecord> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(IpcServerRecordTable source) {
            return new Builder(source);
        }

        /**
         * Adds one record per child store, in the order stores() gives them; the final order is
         * set by the record keys in any case.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            for (PbStore s : store.stores()) {
                builder.add(IpcServerRecord.restore(s));
            }
            return builder;
        }

        /**
         * Turns each IpcServer in objectTable into a record. Linked objects are found by the names
         * in the server config: the InStack, the InsStack and, through the InsStack's config, the
         * CryX509Stack, and the InFilter. An unreferenced object is removed and its name is kept
         * in the record. A referenced object stays in the table, and the record keeps its options
         * with an empty name, so a later insertInto would create a copy under a UUID name.
         */
        public static Builder extractFrom(CsObjectTable.Builder objectTable) {
            PbArguments.checkNotNull(objectTable, "objectTable");
            Builder builder = newInstance();
            // An explicit iterator is used so that the current server can be removed with
            // iterator.remove while the loop continues.
            for (Iterator<IpcServer> iterator = objectTable.ipcServers().iterator(); iterator.hasNext();) {
                IpcServer ipcServer = iterator.next();
                // The server with this fixed name is skipped: it stays in the table and yields no
                // record.
                if (ipcServer.getName().equals(IpcAccessToolInitializeIpcServerOptions.IPC_SERVER_NAME)) {
                    continue;
                }
                // Objects not referenced by anything else are taken over by the record and removed from the object table.
                PbOptional<CsObjectRecordName> ipcServerXzwoName = PbOptional.empty();
                // On removal the record keeps the server's name; otherwise the name stays empty.
                if (!objectTable.ipcServers().hasReferencingObjects(ipcServer)) {
                    ipcServerXzwoName = PbOptional.of(ipcServer.getName());
                    iterator.remove();
                }
                PbOptional<IpcServerNetworkControllerOptions> networkController = PbOptional.empty();
                PbOptional<IpcServerNetworkPeerWhitelistOptions> networkPeerWhitelist = PbOptional.empty();
                PbOptional<IpcServerNetworkSecurityProfileOptions> networkSecurityProfile = PbOptional.empty();
                // If no InStack has this name, networkController stays empty and the record has no
                // network controller.
                PbOptional<InStack> inStack = objectTable.inStacks().get(ipcServer.getConfig().getInStackName());
                if (inStack.isPresent()) {
                    PbOptional<CsObjectRecordName> xzwoName = PbOptional.empty();
                    if (!objectTable.inStacks().hasReferencingObjects(inStack.get())) {
                        xzwoName = PbOptional.of(inStack.get().getName());
                        objectTable.inStacks().remove(inStack.get().getName());
                    }
                    InOptions config = inStack.get().getConfig();
                    // The options come from fromXzwo on the stack's config, and the name is set
                    // only when the stack was removed above.
                    networkController = PbOptional.of(IpcServerNetworkControllerOptions.fromXzwo(config).newBuilder()
                            .setXzwoName(xzwoName)
                            .build());
                }
                PbOptional<InsStack> insStack = objectTable.insStacks().get(ipcServer.getConfig().getInsStackName());
                if (insStack.isPresent()) {
                    PbOptional<CsObjectRecordName> xzwoName = PbOptional.empty();
                    if (!objectTable.insStacks().hasReferencingObjects(insStack.get())) {
                        xzwoName = PbOptional.of(insStack.get().getName());
                        objectTable.insStacks().remove(insStack.get().getName());
                    }
                    InsStackOptions config = insStack.get().getConfig();
                    IpcServerNetworkSecurityProfileOptions.Builder ipcServerNetworkSecurityProfileOptionsBuilder = IpcServerNetworkSecurityProfileOptions.Builder.newInstance()
                            .setXzwoName(xzwoName)
                            .setDefaults(config.getDefaults())
                            .setFlags(config.getFlags())
                            .setCertificateFlags(config.getCertificateFlags())
                            .setUnknownOptions(config.getUnknownOptions());
                    // The CryX509Stack is looked up through the InsStack's own config, not through
                    // the server config.
                    PbOptional<CryX509Stack> cryX509Stack = objectTable.cryX509Stacks().get(config.getCryX509StackName());
                    if (cryX509Stack.isPresent()) {
                        PbOptional<CsObjectRecordName> xzwoCryX509StackName = PbOptional.empty();
                        if (!objectTable.cryX509Stacks().hasReferencingObjects(cryX509Stack.get())) {
                            xzwoCryX509StackName = PbOptional.of(cryX509Stack.get().getName());
                            objectTable.cryX509Stacks().remove(cryX509Stack.get().getName());
                        }
                        CryX509StackOptions cryX509StackOptions = cryX509Stack.get().getConfig();
                        // Without an identity, the private key, certificate and extra certificates
                        // stay unset in the profile, while the trusted certificates and SANs below
                        // are still copied.
                        PbOptional<CryX509Identity> identity = cryX509StackOptions.getIdentity();
                        if (identity.isPresent()) {
                            ipcServerNetworkSecurityProfileOptionsBuilder
                                    .setPrivateKey(identity.get().getPrivateKey())
                                    .setCertificate(identity.get().getCertificate())
                                    .setExtraCertificates(identity.get().getExtraCertificates());
                        }
                        ipcServerNetworkSecurityProfileOptionsBuilder
                                .setXzwoCryX509StackName(xzwoCryX509StackName)
                                .setTrustedCertificates(cryX509StackOptions.getTrustedCertificates())
                                .setTrustedSans(cryX509StackOptions.getTrustedSans());
                    }
                    // A profile is produced whenever the InsStack exists, even when its
                    // CryX509Stack is missing; in that case only the InsStack options are filled
                    // in.
                    networkSecurityProfile = PbOptional.of(ipcServerNetworkSecurityProfileOptionsBuilder.build());
                }
                PbOptional<InFilter> inFilter = objectTable.inFilters().get(ipcServer.getConfig().getInFilterName());
                if (inFilter.isPresent()) {
                    PbOptional<CsObjectRecordName> xzwoName = PbOptional.empty();
                    if (!objectTable.inFilters().hasReferencingObjects(inFilter.get())) {
                        xzwoName = PbOptional.of(inFilter.get().getName());
                        objectTable.inFilters().remove(inFilter.get().getName());
                    }
                    InFilterOptions config = inFilter.get().getConfig();
                    networkPeerWhitelist = PbOptional.of(IpcServerNetworkPeerWhitelistOptions.Builder.newInstance()
                            .setXzwoName(xzwoName)
                            .setEntries(config.getEntries())
                            .setStackAddressPermitted(config.getStackAddressPermitted())
                            .setRebuildInterval(config.getRebuildInterval())
                            .setUnknownOptions(config.getUnknownOptions())
                            .build());
                }
                // Servers without this metadata entry get the default metadata, so their purpose
                // is the default purpose.
                IpcServerRecordAnynodefeMetaData anynodefeMetaData = IpcServerRecordAnynodefeMetaData.getDefaultInstance();
                PbOptional<PbStore> anynodefeMetaDataStore = ipcServer.getMetaData().getStore(ANYNODEFE_META_DATA);
                if (anynodefeMetaDataStore.isPresent()) {
                    anynodefeMetaData = IpcServerRecordAnynodefeMetaData.restore(anynodefeMetaDataStore.get());
                }
                // An absent server comment becomes an empty string.
                IpcServerCommonOptions common = IpcServerCommonOptions.Builder.newInstance()
                        .setComment(ipcServer.getComment().orElse(""))
                        .setPurpose(anynodefeMetaData.getPurpose())
                        .setNetworkController(networkController)
                        .setNetworkPeerWhitelist(networkPeerWhitelist)
                        .build();
                IpcServerOptions config = ipcServer.getConfig();
                IpcServerXzwoSystemOptions xzwoSystem = IpcServerXzwoSystemOptions.Builder.newInstance()
                        .setXzwoName(ipcServerXzwoName)
                        .setIdentifier(config.getIdentifier())
                        .setTransport(config.getTransport())
                        .setPort(config.getPort())
                        .setMaxFrameSize(config.getMaxFrameSize())
                        .setNetworkSecurityProfile(networkSecurityProfile)
                        .setUnknownOptions(config.getUnknownOptions())
                        .build();
                IpcServerRecord record = IpcServerRecord.Builder.newInstance()
                        .setCommon(common)
                        .setXzwoSystem(xzwoSystem)
                        .build();
                builder.add(record);
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(Collection<IpcServerRecord> collection) {
            super(collection);
        }

        private Builder(IpcServerRecordTable source) {
            super(source);
        }

        private Builder(ImmutableSortedMap<IpcServerCommonOptions, IpcServerRecord> source) {
            super(source);
        }

        @Override
        protected IpcServerCommonOptions extractKey(IpcServerRecord value) {
            PbArguments.checkNotNull(value, "value");
            return value.getCommon();
        }

        @Override
        protected Builder copyOfImpl(SortedMap<IpcServerCommonOptions, IpcServerRecord> table) {
            // Takes an immutable sorted copy of the map so that the new builder keeps the same
            // order.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected IpcServerRecordTable copyToTableImpl(TreeMap<IpcServerCommonOptions, IpcServerRecord> table) {
            PbArguments.checkNotNull(table, "table");
            // Empty results reuse the shared empty instance instead of allocating a new table.
            if (table.isEmpty()) {
                return IpcServerRecordTable.getEmptyInstance();
            }
            return new IpcServerRecordTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }

}
