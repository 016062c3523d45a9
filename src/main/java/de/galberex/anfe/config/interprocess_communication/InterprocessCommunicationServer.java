/*
 * Models one IPC server as a configuration record and connects it to the generic record machinery
 * of its base class. Instances are created only through the nested Builder, which can start from a
 * name, copy an existing server, restore from a PbStore, or convert an xzwo IpcServer through the
 * shared private converter. Each table operation (membership, adding, replacing, reference
 * lookups, traversal) hands this record to the table's interprocessCommunicationServers
 * collection. The same converter turns a record back into an xzwo IpcServer builder when
 * configuration is generated.
 */
package de.galberex.anfe.config.interprocess_communication;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.commons.java.ipc.server.InterprocessCommunicationServerOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ipc.access.IpcAccessToolInitialize;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.ipc.server.IpcServerOptions;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * An interprocess communication server.
 */
public final class InterprocessCommunicationServer
        extends ConfigStatusObjectRecord<InterprocessCommunicationServerOptions, InterprocessCommunicationServerAnynodefeMetaData> {
    /**
     * Sort tag returned by getSort and passed to the base Builder when restoring from a store, so
     * stored records of this kind carry it.
     */
    public static final PbSort SORT = PbSort.newInstance("IPC_SERVER");

    public static InterprocessCommunicationServer newInstance(final CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Rebuilds a server under the given name from a store; the private Builder constructor
     * supplies SORT to the base, and any PbRestorationException from there propagates to the
     * caller.
     */
    public static InterprocessCommunicationServer restore(final CsObjectRecordName name, final PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    /**
     * Converts an xzwo IpcServer together with separately supplied options; the shared converter
     * does the work and obtains the target builder through newBuilderInstance below.
     */
    public static InterprocessCommunicationServer fromXzwoObject(
            final de.galberex.xzwo.ipc.server.IpcServer object,
            final InterprocessCommunicationServerOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }

    /**
     * Private, so Builder.build is the only way to create an instance; the base class takes its
     * state from the builder.
     */
    private InterprocessCommunicationServer(final Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is decided by the table's server collection, not by this record.
        return objectTable.interprocessCommunicationServers().contains(this);
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.interprocessCommunicationServers().contains(this);
    }

    @Override
    public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Adds to the builder's server collection, so the record appears in a table only once that
        // builder is built.
        objectTableBuilder.interprocessCommunicationServers().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName,
            final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Puts this record in place of the entry named oldName; replaceReferences is passed
        // through unchanged, and the optional result is whatever the collection's replace returns.
        return objectTableBuilder.interprocessCommunicationServers().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.interprocessCommunicationServers().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final ConfigStatusObjectTable objectTable,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Unlike getReferencingObjects below, this writes the referencing records into the given
        // builder instead of returning a new table.
        objectTable.interprocessCommunicationServers().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.interprocessCommunicationServers().getReferencingObject(this);
    }

    @Override
    public void visit(final ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        visitor.visit(this);
    }

    @Override
    public void traverse(final ConfigStatusObjectTable objectTable,
            final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects,
            final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // visitedObjects is shared across the whole traversal and parent is the record that led
        // here; both go unchanged to the collection's traverse, which drives the visitor.
        objectTable.interprocessCommunicationServers().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Returns {@code true} if this IPC server was created by IpcAccessTool, and {@code false} otherwise.
     */
    public boolean isCreatedByIpcAccessTool() {
        // Depends only on this record's name, as judged by IpcAccessToolInitialize.isIpcServer.
        return IpcAccessToolInitialize.isIpcServer(getName());
    }

    public final IpcServer toXzwoObject(final IpcServerOptions config,
            final AnynodeCsConfigurationGenerationOptions options) {
        // Builds the result of toXzwoObjectBuilder at once; use the builder variant to adjust the
        // xzwo object before building.
        return toXzwoObjectBuilder(config, options).build();
    }

    public final IpcServer.Builder toXzwoObjectBuilder(final IpcServerOptions config,
            final AnynodeCsConfigurationGenerationOptions options) {
        // The shared converter produces the xzwo builder from this record, the target server
        // options and the generation options; it creates that builder through
        // newXzwoBuilderInstance below.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public Builder newBuilder() {
        // Seeds a builder with this record's state; building it yields a separate instance.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
        // Only the options are stored here; both flags are forwarded to the options' own store
        // method.
        return getConfig().store(includeDefaults, includePrivateData);
    }

    /**
     * Each setter overrides the base one only to narrow the return type, so chained calls keep
     * this Builder type; the casts rely on the base setters returning the builder they were called
     * on.
     */
    public static final class Builder
            extends ConfigStatusObjectRecord.Builder<InterprocessCommunicationServerOptions, InterprocessCommunicationServerAnynodefeMetaData> {
        public static Builder newInstance(final CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(final InterprocessCommunicationServer source) {
            return new Builder(source);
        }

        public static Builder restore(final CsObjectRecordName name, final PbStore store)
                throws PbRestorationException {
            return new Builder(name, store);
        }

        public static Builder fromXzwoObject(final de.galberex.xzwo.ipc.server.IpcServer object,
                final InterprocessCommunicationServerOptions config) {
            // Returns a Builder rather than a record, so callers can still change fields before
            // build.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        private Builder(final CsObjectRecordName name) {
            super(name);
        }

        private Builder(final InterprocessCommunicationServer source) {
            super(source);
        }

        private Builder(final CsObjectRecordName name, final PbStore store)
                throws PbRestorationException {
            // SORT is handed to the base so the store is restored as this kind of record.
            super(name, SORT, store);
        }

        @Override
        public Builder setName(final CsObjectRecordName name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setEnabled(final boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(final boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(final boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(final boolean visible) {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public Builder setProtected(final boolean value) {
            return (Builder) super.setProtected(value);
        }

        @Override
        public Builder setTrMark(final boolean trMark) {
            return (Builder) super.setTrMark(trMark);
        }

        @Override
        public Builder setName(final String name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setComment(final String comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(final PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(final InterprocessCommunicationServerOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(
                final InterprocessCommunicationServerAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(final ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            // Does nothing and returns this builder.
            return this;
        }

        @Override
        public InterprocessCommunicationServer build() {
            return new InterprocessCommunicationServer(this);
        }

        @Override
        protected InterprocessCommunicationServerOptions getConfigDefault() {
            // Supplies the default options to the base builder.
            return InterprocessCommunicationServerOptions.getDefaultInstance();
        }

        @Override
        protected InterprocessCommunicationServerOptions restoreConfig(final PbStore store) {
            // Restores the options part of a stored record for the base builder.
            return InterprocessCommunicationServerOptions.restore(store);
        }

        @Override
        protected InterprocessCommunicationServerAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // Metadata counterparts of the two option hooks above.
            return InterprocessCommunicationServerAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected InterprocessCommunicationServerAnynodefeMetaData restoreAnynodefeMetaData(
                final PbStore store) {
            return InterprocessCommunicationServerAnynodefeMetaData.restore(store);
        }
    }

    /**
     * Binds the generic base converter to this record type and the xzwo IpcServer types; it
     * supplies only metadata and builder factory hooks, while the conversion itself comes from the
     * base class.
     */
    private static final class XzwoConverter
            extends de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord.XzwoConverter<InterprocessCommunicationServer.Builder, InterprocessCommunicationServerOptions, InterprocessCommunicationServerAnynodefeMetaData, de.galberex.xzwo.ipc.server.IpcServer.Builder, de.galberex.xzwo.ipc.server.IpcServerOptions> {
        @Override
        protected InterprocessCommunicationServerAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return InterprocessCommunicationServerAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected InterprocessCommunicationServerAnynodefeMetaData restoreAnynodefeMetaData(
                final PbStore anynodefeMetaDataStore) {
            return InterprocessCommunicationServerAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected InterprocessCommunicationServer.Builder newBuilderInstance(
                final CsObjectRecordName name) {
            return InterprocessCommunicationServer.Builder.newInstance(name);
        }

        @Override
        protected de.galberex.xzwo.ipc.server.IpcServer.Builder newXzwoBuilderInstance(
                final CsObjectRecordName name,
                final de.galberex.xzwo.ipc.server.IpcServerOptions config) {
            // Creates the xzwo builder from the record name and the target options given to the
            // conversion.
            return de.galberex.xzwo.ipc.server.IpcServer.Builder.newInstance(name, config);
        }
    }

    /**
     * One converter, with no fields of its own, shared by all instances and builders; it is
     * declared last, but it is used only inside methods, which run after static initialisation has
     * finished.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();
}
