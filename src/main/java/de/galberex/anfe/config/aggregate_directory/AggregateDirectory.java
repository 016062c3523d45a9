package de.galberex.anfe.config.aggregate_directory;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usragg.UsraggDirectory;
import de.galberex.xzwo.usragg.UsraggOptions;

import java.util.HashSet;

/**
 * Directory record of sort USRAGG_DIRECTORY. Instances are only built through Builder, and each
 * table operation below goes to the table's aggregateDirectorys() part, so a record of this type
 * never lands in another sort's section.
 */
public final class AggregateDirectory extends Directory<AggregateDirectoryOptions, AggregateDirectoryAnynodefeMetaData> {

    /**
     * The sort.
     */
    public static final PbSort SORT = PbSort.newInstance("USRAGG_DIRECTORY");

    /**
     * Creates a new instance.
     *
     * @param name The referenced name.
     * @return The new instance.
     * @throws NullPointerException When {@code name} is {@code null}.
     */
    public static AggregateDirectory newInstance(CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Restores an instance from a {@link Store}.
     *
     * @param name  The referenced name.
     * @param store The store.
     * @return The new instance.
     * @throws PbRestorationException       When a wrong store was passed.
     * @throws NullPointerException         When {@code name} is {@code null}.
     * @throws NullPointerException         When {@code store} is {@code null}.
     * @throws UnknownStoreVersionException When an unknown store version was passed.
     */
    public static AggregateDirectory restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    /**
     * Creates a new instance from a xzwo object.
     *
     * @param object The xzwo object.
     * @param config The corresponding config.
     * @return The new instance.
     * @throws NullPointerException     When {@code config} is {@code null}.
     * @throws IllegalArgumentException When the store is of a wrong type.
     */
    public static AggregateDirectory fromXzwoObject(final UsraggDirectory object,
                                                    final AggregateDirectoryOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }

    // the xzwo converter instance

    /**
     * The xzwo converter instance.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    //
    // CONSTRUCTOR
    //

    private AggregateDirectory(final Builder builder) {
        super(builder);
    }

    //
    // sorted data access methods
    //

    @Override
    public PbSort getSort() {
        return SORT;
    }

    // type dependent methods

    @Override
    public boolean containedIn(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is checked only in the aggregate directory part of the table, not across all
        // sorts.
        return objectTable.aggregateDirectorys().contains(this);
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.aggregateDirectorys().contains(this);
    }

    @Override
    public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Adds this record to the aggregate directory part of the builder; any handling of a
        // duplicate name is left to that part.
        objectTableBuilder.aggregateDirectorys().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName,
                                                                        final ConfigStatusObjectTable.Builder objectTableBuilder,
                                                                        final boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        //noinspection unchecked
        return objectTableBuilder.aggregateDirectorys().replace(oldName, this);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.aggregateDirectorys().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Referencing objects are added to the caller's builder rather than to a new table, so
        // results from several records can be collected into one table.
        objectTable.aggregateDirectorys().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.aggregateDirectorys().getReferencingObject(this);
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        visitor.visit(this);
    }

    @Override
    public void traverse(ConfigStatusObjectTable objectTable,
                         PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects,
                         ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // visitedObjects is handed on unchanged; the table part uses it to skip names already
        // seen, so a reference cycle ends instead of recursing forever.
        objectTable.aggregateDirectorys().traverse(this, parent, visitedObjects, visitor);
    }

    //
    // XZWO UTILS
    //

    /**
     * Converts the instance into a corresponding xzwo object.
     *
     * @param config  The corresponding config.
     * @param options The options.
     * @return The new xzwo object.
     * @throws NullPointerException       When {@code config} is {@code null}.
     * @throws NullPointerException       When {@code options} is {@code null}.
     * @throws de.galberex.base.SemanticException When the instance was wrongly configured.
     * @throws IllegalStateException      When this object is not enabled.
     */
    public final UsraggDirectory toXzwoObject(final UsraggOptions config, final AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * Converts the instance into a corresponding xzwo object builder.
     *
     * @param config  The corresponding config.
     * @param options The options.
     * @return The new xzwo object.
     * @throws NullPointerException       When {@code config} is {@code null}.
     * @throws NullPointerException       When {@code options} is {@code null}.
     * @throws de.galberex.base.SemanticException When the instance was wrongly configured.
     * @throws IllegalStateException      When this object is not enabled.
     */
    public final UsraggDirectory.Builder toXzwoObjectBuilder(final UsraggOptions config,
                                                             final AnynodeCsConfigurationGenerationOptions options) {
        // One shared stateless converter serves every instance; it starts from
        // newXzwoBuilderInstance and returns a builder, so callers can still adjust the result
        // before build().
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    //
    // builder methods
    //

    @Override
    public Builder newBuilder() {
        // The copy keeps every field, including the name, so a change made through the new builder
        // gives a new instance and leaves this one untouched.
        return Builder.copyOf(this);
    }

    //
    // store
    //

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        // Only the options are stored here; includeDefaults and includePrivateData are not passed
        // on to getConfig().store().
        return getConfig().store();
    }

    /**
     * The builder.
     */
    public static final class Builder extends Directory.Builder<AggregateDirectoryOptions, AggregateDirectoryAnynodefeMetaData> {

        /**
         * Creates a new instance.
         *
         * @param name The referenced name.
         * @return The new instance.
         * @throws NullPointerException When {@code name} is {@code null}.
         */
        public static Builder newInstance(final CsObjectRecordName name) {
            return new Builder(name);
        }

        /**
         * Creates a new instance as a copy of the passed instance.
         *
         * @param source The source instance.
         * @return The new instance.
         * @throws NullPointerException When {@code source} is {@code null}.
         */
        public static Builder copyOf(final AggregateDirectory source) {
            return new Builder(source);
        }

        /**
         * Restores an instance from a {@link Store}.
         *
         * @param name  The referenced name.
         * @param store The store.
         * @return The new instance.
         * @throws PbRestorationException       When a wrong store was passed.
         * @throws NullPointerException         When {@code name} is {@code null}.
         * @throws NullPointerException         When {@code store} is {@code null}.
         * @throws UnknownStoreVersionException When an unknown store version was passed.
         */
        public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }

        /**
         * Creates a new instance from a xzwo object.
         *
         * @param object The xzwo object.
         * @param config The corresponding config.
         * @return The new instance.
         * @throws NullPointerException     When {@code config} is {@code null}.
         * @throws IllegalArgumentException When the store is of a wrong type.
         */
        public static Builder fromXzwoObject(final UsraggDirectory object,
                                             final AggregateDirectoryOptions config) {
            // The converter creates the builder through newBuilderInstance and fills it from the
            // xzwo object, so fromXzwoObject and newInstance share the same builder constructor.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        //
        // CONSTRUCTORS
        //

        private Builder(final CsObjectRecordName name) {
            super(name);
        }

        private Builder(final AggregateDirectory source) {
            super(source);
        }

        private Builder(final CsObjectRecordName name, PbStore store) throws PbRestorationException {
            // SORT is passed so the base class can check the store against USRAGG_DIRECTORY and
            // fail with PbRestorationException on a store of another sort.
            super(name, SORT, store);
        }

        //
        // SETTER
        //

        @Override
        public Builder setName(CsObjectRecordName name) {
            // Setters are overridden only so chained calls keep the Builder type; each one passes
            // its value straight to the base class.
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
        public Builder setConfig(AggregateDirectoryOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(AggregateDirectoryAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        //
        // BUILD
        //

        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            // Clearing the name only when one is present keeps the config instance unchanged when
            // nothing is to be removed; with an empty name this method leaves the builder as it
            // was and just returns it.
            AggregateDirectoryOptions config = getConfig();
            if (config.getXzwoUsrDirectoryName().isPresent()) {
                // The options are rebuilt rather than changed in place: a copy is made with the
                // xzwo user directory name emptied, and it is then set back on this builder.
                config = config.newBuilder()
                        .setXzwoUsrDirectoryName(PbOptional.empty())
                        .build();
                setConfig(config);
            }
            return this;
        }

        /**
         * Creates the new instance.
         *
         * @return The new instance.
         */
        @Override
        public AggregateDirectory build() {
            return new AggregateDirectory(this);
        }

        //
        // GETTER
        //

        @Override
        protected AggregateDirectoryOptions getConfigDefault() {
            // Used when no options are set or stored.
            return AggregateDirectoryOptions.getDefaultInstance();
        }

        @Override
        protected AggregateDirectoryOptions restoreConfig(PbStore store) {
            return AggregateDirectoryOptions.restore(store);
        }

        /**
         * {@inheritDoc} Re-defined for covariant return types.
         */
        @Override
        protected AggregateDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return AggregateDirectoryAnynodefeMetaData.getDefaultInstance();
        }

        /**
         * {@inheritDoc} Re-defined for covariant return types.
         */
        @Override
        protected AggregateDirectoryAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return AggregateDirectoryAnynodefeMetaData.restore(store);
        }

    }

    /**
     * The xzwo converter.
     */
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<Builder,
            AggregateDirectoryOptions,
            AggregateDirectoryAnynodefeMetaData,
            UsraggDirectory.Builder,
            UsraggOptions> {

        //
        // COMPATIBILITY METHODS
        //

        @Override
        protected AggregateDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return AggregateDirectoryAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected AggregateDirectoryAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return AggregateDirectoryAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        //
        // BUILDER METHODS
        //

        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        @Override
        protected UsraggDirectory.Builder newXzwoBuilderInstance(CsObjectRecordName name, UsraggOptions config) {
            // The xzwo builder is created with both the record name and the xzwo options.
            return UsraggDirectory.Builder.newInstance(name, config);
        }
    }

}
