package de.galberex.anfe.config.standard_transport_connection;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.an_siprt.AnSiprtOptions;
import de.galberex.xzwo.an_siprt.route.AnSiprtRoute;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * A standard transport connection, stored as an anynode SIP route.
 */
public final class StandardTransportConnection
        extends SipRoutesRoute<StandardTransportConnectionOptions, StandardTransportConnectionAnynodefeMetaData> {

    /** Sort. */
    public static final PbSort SORT = PbSort.newInstance("AN_SIPRT_ROUTE"); //$NON-NLS-1$

    /** XZWO converter. */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    /**
     * Creates a new instance.
     *
     * @param name the name
     * @return the new instance
     */
    public static StandardTransportConnection newInstance(CsObjectRecordName name) {
        // The name is the only input; every other field starts from the builder's defaults, such
        // as the config default.
        return Builder.newInstance(name).build();
    }

    /**
     * Creates a new instance from a Store.
     *
     * @param name the name
     * @param store the Store to restore from
     * @return the new instance
     */
    public static StandardTransportConnection restore(CsObjectRecordName name, PbStore store)
            throws PbRestorationException {
        // A Store that cannot be restored raises PbRestorationException here, and no instance is
        // created.
        return Builder.restore(name, store).build();
    }

    /**
     * Creates a new instance from a XZWO object.
     *
     * @param object the XZWO object
     * @return the new instance
     */
    public static StandardTransportConnection fromXzwoObject(
            AnSiprtRoute object, StandardTransportConnectionOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }

    /**
     * The constructor is private, so instances come only from a Builder, and the factory methods
     * here all go through one.
     */
    private StandardTransportConnection(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable"); //$NON-NLS-1$
        // Membership is checked in the standard transport connection list only, not in the table
        // as a whole.
        return objectTable.standardTransportConnections().contains(this);
    }

    @Override
    public boolean containedIn(de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder"); //$NON-NLS-1$
        return objectTableBuilder.standardTransportConnections().contains(this);
    }

    @Override
    public void addTo(
            de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder"); //$NON-NLS-1$
        objectTableBuilder.standardTransportConnections().add(this);
    }

    /**
     * The replaceReferences flag is not used here; only this record's entry under oldName is
     * replaced in the standard transport connection list.
     */
    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
            CsObjectRecordName oldName,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder"); //$NON-NLS-1$
        // The result is whatever the list's replace returns, which may be empty.
        return objectTableBuilder.standardTransportConnections().replace(oldName, this);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable"); //$NON-NLS-1$
        return objectTable.standardTransportConnections().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
            ConfigStatusObjectTable objectTable,
            de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable"); //$NON-NLS-1$
        objectTable.standardTransportConnections().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable"); //$NON-NLS-1$
        return objectTable.standardTransportConnections().getReferencingObject(this);
    }

    @Override
    public void visit(final ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor"); //$NON-NLS-1$
        visitor.visit(this);
    }

    @Override
    public void traverse(
            ConfigStatusObjectTable objectTable,
            PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable"); //$NON-NLS-1$
        // Traversal is handed to the list, which receives the shared visitedObjects set and the
        // parent.
        objectTable.standardTransportConnections().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Converts the object to a XZWO object.
     *
     * @param config the configuration for the conversion
     * @param options additional options for the conversion
     * @return the XZWO object
     */
    public final AnSiprtRoute toXzwoObject(AnSiprtOptions config, AnynodeCsConfigurationGenerationOptions options) {
        // This builds the result of toXzwoObjectBuilder immediately, so callers that need to
        // adjust the route first should use the builder variant.
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * Converts the object to a XZWO object builder.
     *
     * @param config the configuration for the conversion
     * @param options additional options for the conversion
     * @return the XZWO object builder
     */
    public final AnSiprtRoute.Builder toXzwoObjectBuilder(
            AnSiprtOptions config, AnynodeCsConfigurationGenerationOptions options) {
        // A single stateless converter instance is shared by all records of this type.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        // Only the config is stored here, and the two flags are passed through unchanged to decide
        // whether defaults and private data are written.
        return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
    }

    /**
     * Builder.
     */
    public static final class Builder
            extends SipRoutesRoute.Builder<StandardTransportConnectionOptions,
                    StandardTransportConnectionAnynodefeMetaData> {

        /**
         * Creates a new builder.
         *
         * @param name the name
         * @return the new builder
         */
        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        /**
         * Creates a new builder that is a copy of some existing object.
         *
         * @param source the object to copy
         * @return the new builder
         */
        public static Builder copyOf(StandardTransportConnection source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder from a Store.
         *
         * @param name the name
         * @param store the Store to restore from
         * @return the new builder
         */
        public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }

        /**
         * Creates a new builder from a XZWO object.
         *
         * @param object the XZWO object
         * @return the new builder
         */
        public static Builder fromXzwoObject(AnSiprtRoute object, StandardTransportConnectionOptions config) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        /**
         * Creates a new builder.
         *
         * @param name the name
         */
        private Builder(CsObjectRecordName name) {
            super(name);
        }

        /**
         * Creates a new builder that is a copy of some existing object.
         *
         * @param source the object to copy
         */
        private Builder(StandardTransportConnection source) {
            super(source);
        }

        /**
         * Creates a new builder from a Store.
         *
         * @param name the name
         * @param store the Store to restore from
         */
        private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            // SORT is passed so that restoring reads the store as an AN_SIPRT_ROUTE record.
            super(name, SORT, store);
        }

        @Override
        public Builder setName(CsObjectRecordName name) {
            // The cast keeps the chained calls typed as this Builder; super returns the parent
            // builder type.
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setEnabled(boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(boolean visible) {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public Builder setProtected(boolean value) {
            return (Builder) super.setProtected(value);
        }

        @Override
        public Builder setTrMark(boolean trMark) {
            return (Builder) super.setTrMark(trMark);
        }

        @Override
        public Builder setName(String name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setComment(String comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(StandardTransportConnectionOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(StandardTransportConnectionAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            // If the generated routes name is already absent, nothing changes and the config
            // object is left as it is.
            StandardTransportConnectionOptions config = getConfig();
            if (config.getXzwoSiprtRoutesName().isPresent()) {
                // Options are immutable, so the name is cleared on a copy and the copy is set back
                // on the builder.
                config = config.newBuilder().setXzwoSiprtRoutesName(PbOptional.empty()).build();
                setConfig(config);
            }
            return this;
        }

        @Override
        public StandardTransportConnection build() {
            return new StandardTransportConnection(this);
        }

        @Override
        protected StandardTransportConnectionOptions getConfigDefault() {
            return StandardTransportConnectionOptions.getDefaultInstance();
        }

        @Override
        protected StandardTransportConnectionOptions restoreConfig(PbStore store) {
            return StandardTransportConnectionOptions.restore(store);
        }

        @Override
        protected StandardTransportConnectionAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return StandardTransportConnectionAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected StandardTransportConnectionAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return StandardTransportConnectionAnynodefeMetaData.restore(store);
        }
    }

    /**
     * XZWO converter.
     */
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<Builder,
                    StandardTransportConnectionOptions,
                    StandardTransportConnectionAnynodefeMetaData,
                    AnSiprtRoute.Builder,
                    AnSiprtOptions> {

        /**
         * These two methods return the same values as the Builder's own metadata defaults and
         * restore, so conversions and Store restores start from identical metadata.
         */
        @Override
        protected StandardTransportConnectionAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return StandardTransportConnectionAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected StandardTransportConnectionAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return StandardTransportConnectionAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected StandardTransportConnection.Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        @Override
        protected AnSiprtRoute.Builder newXzwoBuilderInstance(CsObjectRecordName name, AnSiprtOptions config) {
            // The route is created with the target's SIP route options, not with this record's own
            // options.
            return AnSiprtRoute.Builder.newInstance(name, config);
        }
    }

}
