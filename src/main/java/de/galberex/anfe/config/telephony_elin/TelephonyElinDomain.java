package de.galberex.anfe.config.telephony_elin;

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
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telelin.TelelinDomain;
import de.galberex.xzwo.telelin.TelelinDomainOptions;

import java.util.HashSet;

public final class TelephonyElinDomain
    extends ConfigStatusObjectRecord<TelephonyElinDomainOptions, TelephonyElinDomainAnynodefeMetaData> {
    // constants

    /**
     * The sort of this object.
     */
    public static final PbSort SORT = PbSort.newInstance("TELEPHONY_ELIN_DOMAIN");

    /**
     * Instantiates a new object of this class with default options.
     *
     * @param name The {@link CsObjectRecordName} of the new object.
     *
     * @return The corresponding object.
     */
    public static TelephonyElinDomain newInstance(final CsObjectRecordName name) {
        // The Builder starts from the defaults in getConfigDefault and
        // getAnynodefeMetaDataDefault.
        return Builder.newInstance(name).build();
    }

    /**
     * Restores an object of this class from the passed {@link Store}.
     *
     * @param name The {@link CsObjectRecordName} of the object to be restored.
     * @param store The {@link Store} from which options of the new object are restored.
     *
     * @return The restored object.
     *
     * @throws PbRestorationException If restoring of this class failed.
     */
    public static TelephonyElinDomain restore(final CsObjectRecordName name, final PbStore store)
        throws PbRestorationException
    {
        // Both options and meta data are read from the store through restoreConfig and
        // restoreAnynodefeMetaData.
        return Builder.restore(name, store).build();
    }

    /**
     * Builds an {@link TelephonyElinDomain}.
     *
     * @param object The underlying object of this {@link CsObjectRecord}.
     * @param config The {@link TelephonyElinDomainOptions}.
     *
     * @return The corresponding {@link TelephonyElinDomain}.
     */
    public static TelephonyElinDomain fromXzwoObject(final TelelinDomain object, final TelephonyElinDomainOptions config) {
        // Goes through the shared converter, which creates its builder with newBuilderInstance.
        return Builder.fromXzwoObject(object, config).build();
    }

    /**
     * Constructs an {@link TelephonyElinDomain} using the passed {@link Builder}.
     *
     * @param builder The {@link Builder}.
     */
    private TelephonyElinDomain(final Builder builder) {
        // All state lives in the superclass. This class adds no fields, so the copy made by the
        // builder is the entire state.
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is checked only in the table's ELIN domain collection. Records of other sorts
        // with the same name are not considered.
        return objectTable.telephonyElinDomains().contains(this);
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telephonyElinDomains().contains(this);
    }

    @Override
    public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Adds to the builder's ELIN domain collection. How a duplicate name is treated is decided
        // by that collection.
        objectTableBuilder.telephonyElinDomains().add(this);
    }

    @Override
    public PbOptional< ? extends ConfigStatusObjectRecord< ? , ? > > replaceIn(
        final CsObjectRecordName oldName,
        final ConfigStatusObjectTable.Builder objectTableBuilder,
        final boolean replaceReferences)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // The replacement may fail to find oldName, so the result is an Optional instead of a
        // record. replaceReferences is passed through to decide whether referencing records are
        // updated too.
        return objectTableBuilder.telephonyElinDomains().replace(oldName, this, replaceReferences);
    }

    // Methods related to references

    @Override
    public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telephonyElinDomains().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
        final ConfigStatusObjectTable objectTable,
        final ConfigStatusObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Records that reference this domain are added to the passed builder instead of being
        // returned, so results can be gathered into one table across several calls.
        objectTable.telephonyElinDomains().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telephonyElinDomains().getReferencingObject(this);
    }

    // Methods related to traversing

    @Override
    public void visit(final ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        // Double dispatch: the visitor is called with the concrete type, so it reaches its
        // TelephonyElinDomain overload.
        visitor.visit(this);
    }

    @Override
    public void traverse(
        final ConfigStatusObjectTable objectTable,
        final PbOptional<ConfigStatusObjectRecord< ? , ? >> parent,
        final HashSet<CsObjectRecordName> visitedObjects,
        final ConfigStatusObjectRecordTraverseVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Traversal is handled by the ELIN domain collection of the table. parent and
        // visitedObjects are passed on unchanged, so that collection decides how repeats are
        // skipped.
        objectTable.telephonyElinDomains().traverse(this, parent, visitedObjects, visitor);
    }

    // Methods related to XZWO conversion

    /**
     * Builds a {@link TelelinDomain} from this {@link TelephonyElinDomain}.
     *
     * @param config The {@link TelelinDomainOptions} of the resulting XZWO object.
     * @param options An {@link AnynodeCsConfigurationGenerationOptions}.
     *
     * @return The corresponding {@link TelelinDomain}.
     */
    public final TelelinDomain toXzwoObject(
        final TelelinDomainOptions config,
        final AnynodeCsConfigurationGenerationOptions options)
    {
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * Returns a {@link TelelinDomain.Builder} built from this {@link TelephonyElinDomain}.
     *
     * @param config The {@link TelelinDomainOptions} of the resulting XZWO object.
     * @param options An {@link AnynodeCsConfigurationGenerationOptions}.
     *
     * @return The corresponding {@link TelelinDomain.Builder}.
     */
    public final TelelinDomain.Builder toXzwoObjectBuilder(
        final TelelinDomainOptions config,
        final AnynodeCsConfigurationGenerationOptions options)
    {
        // The conversion is delegated to the shared converter. toXzwoObject builds on the returned
        // builder, so both methods always yield the same result for the same config and options.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    // Methods related to builder

    @Override
    public Builder newBuilder() {
        // Goes through copyOf, so the builder starts with every value of this record, including
        // name, config and meta data.
        return Builder.copyOf(this);
    }

    // Misc methods

    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
        // Only the options are written, and only includeDefaults is passed on to them. The
        // includePrivateData flag has no effect on the stored form of this record.
        return getConfig().store(includeDefaults);
    }

    // nested types

    /**
     * The {@link Builder} for this {@link TelephonyElinDomain}.
     */
    public static final class Builder
        extends ConfigStatusObjectRecord.Builder<TelephonyElinDomainOptions, TelephonyElinDomainAnynodefeMetaData>
    {
        // construction/destruction

        /**
         * Instantiates a new {@link Builder} using default options.
         *
         * @param name The {@link CsObjectRecordName}.
         *
         * @return The {@link Builder}.
         */
        public static Builder newInstance(final CsObjectRecordName name) {
            return new Builder(name);
        }

        /**
         * Instantiates a {@link Builder} by copying the corresponding values from the passed source.
         *
         * @param source The source.
         *
         * @return The {@link Builder}.
         */
        public static Builder copyOf(final TelephonyElinDomain source) {
            return new Builder(source);
        }

        /**
         * Instantiates a {@link Builder} by restoring the corresponding values from the passed {@link Store}.
         *
         * @param name The {@link CsObjectRecordName}.
         * @param store The {@link Store}.
         *
         * @return The {@link Builder}.
         *
         * @throws PbRestorationException If restoring of this {@link Builder} failed.
         */
        public static Builder restore(final CsObjectRecordName name, final PbStore store)
            throws PbRestorationException
        {
            return new Builder(name, store);
        }

        /**
         * Instantiates a {@link Builder} from the passed {@link TelelinDomain}.
         *
         * @param object The {@link TelelinDomain}.
         * @param config The {@link TelephonyElinDomainOptions}.
         *
         * @return The {@link Builder}.
         */
        public static Builder fromXzwoObject(final TelelinDomain object, final TelephonyElinDomainOptions config) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        /**
         * Instantiates a new {@link Builder} using default options.
         *
         * @param name The {@link CsObjectRecordName}.
         */
        private Builder(final CsObjectRecordName name) {
            super(name);
        }

        /**
         * Instantiates a new {@link Builder} based on an existing {@link TelephonyElinDomain}.
         *
         * @param source The {@link TelephonyElinDomain} that this builder should be based on.
         */
        private Builder(final TelephonyElinDomain source) {
            super(source);
        }

        /**
         * Constructs this {@link Builder} by restoring the corresponding values from the passed {@link Store}.
         *
         * @param name The {@link CsObjectRecordName}.
         * @param store The {@link Store}.
         *
         * @throws PbRestorationException If restoring of this {@link Builder} failed.
         */
        private Builder(final CsObjectRecordName name, final PbStore store)
            throws PbRestorationException
        {
            // SORT is passed to the superclass together with the store, so restoration is tied to
            // this record's sort. Restore errors surface as PbRestorationException.
            super(name, SORT, store);
        }

        // Methods to set

        @Override
        public Builder setName(final CsObjectRecordName value) {
            return (Builder)super.setName(value);
        }

        @Override
        public Builder setEnabled(final boolean value) {
            return (Builder)super.setEnabled(value);
        }

        @Override
        public Builder setDisabledHere(final boolean value) {
            return (Builder)super.setDisabledHere(value);
        }

        @Override
        public Builder setFallback(final boolean value) {
            return (Builder)super.setFallback(value);
        }

        @Override
        public Builder setVisible(final boolean value) {
            return (Builder)super.setVisible(value);
        }

        @Override
        public Builder setProtected(final boolean value) {
            return (Builder)super.setProtected(value);
        }

        @Override
        public Builder setTrMark(final boolean value) {
            return (Builder)super.setTrMark(value);
        }

        @Override
        public Builder setName(final String value) {
            return (Builder)super.setName(value);
        }

        @Override
        public Builder setComment(final String value) {
            return (Builder)super.setComment(value);
        }

        @Override
        public Builder setMetaData(final PbStore value) {
            return (Builder)super.setMetaData(value);
        }

        @Override
        public Builder setConfig(final TelephonyElinDomainOptions value) {
            return (Builder)super.setConfig(value);
        }

        @Override
        public Builder setReplication(final ReplicationOptions value) {
            return (Builder)super.setReplication(value);
        }

        @Override
        public Builder setAnynodefeMetaData(final TelephonyElinDomainAnynodefeMetaData value) {
            return (Builder)super.setAnynodefeMetaData(value);
        }

        /**
         * Returns this builder unchanged instead of delegating, so calling it never alters this
         * record's state.
         */
        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            return this;
        }

        // Methods to get

        /**
         * Builds an {@link TelephonyElinDomain} using the values set in this {@link Builder}.
         *
         * @return The {@link TelephonyElinDomain}.
         */
        @Override
        public TelephonyElinDomain build() {
            return new TelephonyElinDomain(this);
        }

        /**
         * Used by superclass to get the default options.
         *
         * @return The default options.
         */
        @Override
        protected TelephonyElinDomainOptions getConfigDefault() {
            // A shared default instance is used, so every new builder starts from the same default
            // options.
            return TelephonyElinDomainOptions.getDefaultInstance();
        }

        /**
         * Used by superclass to restore {@link TelephonyElinDomainOptions}.
         *
         * @param store The {@link Store}.
         *
         * @return The {@link TelephonyElinDomainOptions}.
         */
        @Override
        protected TelephonyElinDomainOptions restoreConfig(final PbStore store) {
            return TelephonyElinDomainOptions.restore(store);
        }

        /**
         * Used by superclass to get the default meta data.
         *
         * @return The default meta data.
         */
        @Override
        protected TelephonyElinDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return TelephonyElinDomainAnynodefeMetaData.getDefaultInstance();
        }

        /**
         * Used by superclass to restore the meta data.
         *
         * @param store The {@link Store}.
         *
         * @return The restored meta data.
         */
        @Override
        protected TelephonyElinDomainAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
            return TelephonyElinDomainAnynodefeMetaData.restore(store);
        }
    }

    // XZWO converter

    /**
     * The used converter to convert to/from XZWO object.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    /**
     * {@link XzwoConverter} for this class.
     */
    private static final class XzwoConverter
        extends ConfigStatusObjectRecord.XzwoConverter<Builder,
        TelephonyElinDomainOptions,
        TelephonyElinDomainAnynodefeMetaData,
        TelelinDomain.Builder,
        TelelinDomainOptions>
    {
        /**
         * Used by superclass to get the default meta data.
         *
         * @return The default meta data.
         */
        @Override
        protected TelephonyElinDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return TelephonyElinDomainAnynodefeMetaData.getDefaultInstance();
        }

        /**
         * Used by superclass to restore the meta data.
         *
         * @param anynodefeMetaDataStore A {@link Store} containing meta data permitted for this class.
         *
         * @return The restored meta data.
         */
        @Override
        protected TelephonyElinDomainAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
            return TelephonyElinDomainAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        /**
         * Used by superclass to instantiate a builder of this class using default options.
         *
         * @param name The name.
         *
         * @return The instantiated builder.
         */
        @Override
        protected Builder newBuilderInstance(final CsObjectRecordName name) {
            // Must return this class's Builder, because fromXzwoObject casts the converter's
            // result to it.
            return Builder.newInstance(name);
        }

        /**
         * Used by superclass to instantiate a builder of the XZWO object.
         */
        @Override
        protected TelelinDomain.Builder newXzwoBuilderInstance(
            final CsObjectRecordName name,
            final TelelinDomainOptions config)
        {
            // The name and the passed XZWO options go straight to the TelelinDomain builder. None
            // of this record's own options are applied here.
            return TelelinDomain.Builder.newInstance(name, config);
        }
    }
}
