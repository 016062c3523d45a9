package de.galberex.anfe.config.shaken;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.sti.shaken.StiShaken;
import de.galberex.xzwo.sti.shaken.StiShakenOptions;

import java.util.HashSet;

/**
 * Represents a {@code Shaken} object of the Anynode configuration.
 * Instances of this class are immutable and record objects; use the {@link Builder} to create a new
 * instance (initialized with the data of an existing instance).
 *
 */
public final class Shaken extends ConfigStatusObjectRecord<ShakenOptions, ShakenAnynodefeMetaData> {

    /**
     * Sort tag passed to the record base when restoring, which ties a restored store to this
     * record kind.
     */
    public static final PbSort SORT = PbSort.newInstance("SHAKEN");

    /**
     * The converter has no state of its own, so one shared instance serves every conversion in
     * both directions.
     */
    private final static Shaken.XzwoConverter XZWO_CONVERTER_INSTANCE =
            new Shaken.XzwoConverter();


    /**
     * Creates a new instance.
     * Equivalent to {@code Shaken.Builder.newInstance(name).build()}.
     *
     * @param name name of the new object. Must not be {@code null}.
     * @return the new instance
     */
    public static Shaken newInstance(CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Restores an object instance from a store.
     * Equivalent to {@code Shaken.Builder.restore(name, store).build()}.
     *
     * @param name  name of the restored object. Must not be {@code null}.
     * @param store the store
     * @return the restored instance
     * @throws PbRestorationException if the object cannot be restored from the store
     */
    public static Shaken restore(CsObjectRecordName name, PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    /**
     * Creates an instance of this anynodefe object from an xzwo object.
     * Equivalent to {@code Shaken.Builder.fromXzwoObject(object, config).build()}.
     *
     * @param object an xzwo object (see {@link ConfigStatusObjectRecord.XzwoConverter} for a description of
     *               which data fields are extracted from the xzwo object)
     * @param config the configuration options of the created anynodefe object
     * @return the created instance
     */
    public static Shaken fromXzwoObject(StiShaken object, ShakenOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }


    /**
     * Private so that instances come only from Builder.build. All fields are held by the record
     * base and taken from the builder.
     */
    private Shaken(Builder builder) {
        super(builder);
    }


    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Looks up membership in the shaken section of the table; other record kinds use their own
        // sections.
        return objectTable.shakens()
                .contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.shakens()
                .contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.shakens()
                .add(this);
    }

    /**
     * Delegates to the shaken section, which is where oldName is looked up and replaced by this
     * record. Whether references to the old name are rewritten is controlled by replaceReferences.
     */
    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
                                                                          ConfigStatusObjectTable.Builder objectTableBuilder,
                                                                          boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.shakens().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.shakens()
                .getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.shakens()
                .addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // This reads getReferencingObject in the singular, unlike the sibling
        // addReferencingObjects method; the name is kept as the table section declares it.
        return objectTable.shakens()
                .getReferencingObject(this);
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");

        visitor.visit(this);
    }

    /**
     * The visitedObjects set is passed on unchanged, so that the traversal of the section can use
     * it to detect records it has already visited.
     */
    @Override
    public void traverse(ConfigStatusObjectTable objectTable,
                         PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects,
                         ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.shakens().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Converts this instance to an xzwo object.
     * Equivalent to {@code toXzwoObjectBuilder(config, options).build()}.
     *
     * @param config  the xzwo configuration options
     * @param options the generation options
     * @return the new xzwo object
     */
    public final StiShaken toXzwoObject(StiShakenOptions config, AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * Creates an xzwo builder instance using data from this object.
     *
     * @param config  the xzwo configuration options
     * @param options the generation options
     * @return the new xzwo builder instance
     */
    public final StiShaken.Builder toXzwoObjectBuilder(StiShakenOptions config, AnynodeCsConfigurationGenerationOptions options) {
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }


    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /**
     * Converts the config to a store.
     *
     * @param includeDefaults    whether default values are included in the store
     * @param includePrivateData not used
     * @return the store
     */
    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        // includePrivateData is ignored, because the options store takes only the defaults flag.
        return getConfig().store(includeDefaults);
    }

    /**
     * Every setter below overrides the base setter only to narrow the return type to this Builder,
     * so that chained calls keep the subclass type. Each cast is valid because the base method
     * returns this.
     */
    public static final class Builder extends ConfigStatusObjectRecord.Builder<ShakenOptions, ShakenAnynodefeMetaData> {

        /**
         * Creates a new builder for a new instance.
         *
         * @param name name of the new object. Must not be {@code null}.
         * @return the builder instance
         */
        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        /**
         * Creates a new builder initialized with the data from an existing {@link Shaken} instance.
         *
         * @param source existing {@link Shaken} instance from which the data is taken.
         * @return the builder instance
         */
        public static Builder copyOf(Shaken source) {
            return new Builder(source);
        }

        /**
         * Restores a builder instance from a store.
         *
         * @param name  name of the restored object. Must not be {@code null}.
         * @param store the store
         * @return the restored builder instance
         * @throws PbRestorationException if the object cannot be restored from the store
         */
        public static Builder restore(CsObjectRecordName name, PbStore store)
                throws PbRestorationException {
            return new Builder(name, store);
        }

        /**
         * Creates a new instance of this object record from an xzwo object.
         *
         * @param object an xzwo object (see
         *               {@link de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord.XzwoConverter}
         *               for a description of which data fields are extracted from the xzwo object)
         * @param config the configuration options of the created anynodefe object record
         * @return the builder instance
         */
        public static Builder fromXzwoObject(StiShaken object, ShakenOptions config) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }


        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(Shaken source) {
            super(source);
        }

        private Builder(CsObjectRecordName name, PbStore store)
                throws PbRestorationException {
            // Passes SORT so that the base class restores the store as a record of this kind; if
            // restoring fails, PbRestorationException is raised.
            super(name, SORT, store);
        }

        @Override
        public Builder setName(CsObjectRecordName name) {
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
        public Builder setConfig(ShakenOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(ShakenAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        /**
         * Returns this without making any change.
         */
        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            return this;
        }

        @Override
        public Shaken build() {
            return new Shaken(this);
        }

        @Override
        protected ShakenOptions getConfigDefault() {
            // Used when no config has been set or restored, so a new record starts with the
            // default options.
            return ShakenOptions.getDefaultInstance();
        }

        @Override
        protected ShakenOptions restoreConfig(PbStore store) {
            return ShakenOptions.restore(store);
        }

        @Override
        protected ShakenAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return ShakenAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected ShakenAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return ShakenAnynodefeMetaData.restore(store);
        }
    }

    /**
     * Supplies the type-specific factories and metadata defaults; the shared field mapping between
     * this record and the xzwo object is done by the generic base converter.
     */
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<Builder,
            ShakenOptions,
            ShakenAnynodefeMetaData,
            StiShaken.Builder,
            StiShakenOptions> {

        @Override
        protected ShakenAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return ShakenAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected ShakenAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return ShakenAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        @Override
        protected StiShaken.Builder newXzwoBuilderInstance(CsObjectRecordName name, StiShakenOptions config) {
            // The xzwo builder is created with the record name and the xzwo config; the generic
            // converter then copies the remaining fields.
            return StiShaken.Builder.newInstance(name, config);
        }
    }
}
