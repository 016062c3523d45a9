/*
 * Represents one Telucma stack as a config-status record that holds TelephonyViaUcmaOptions as its
 * config and TelephonyViaUcmaStackAnynodefeMetaData as its metadata. Records are created only
 * through the nested Builder, from a name, a PbStore or a TelucmaStack. Each table operation
 * (membership, add, replace, reference lookup, traversal) is handed to the object table's
 * telephonyViaUcmaStacks collection. Conversion in both directions between this record and
 * TelucmaStack runs through one shared converter, which creates the builders on each side.
 */
package de.galberex.anfe.config.telephony_via_ucma;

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
import de.galberex.xzwo.telucma.TelucmaOptions;
import de.galberex.xzwo.telucma.TelucmaStack;

import java.util.HashSet;

/**
 * Wrapper for the ANFE CS config object for {@link TelucmaStack}.
 */
public final class TelephonyViaUcmaStack
        extends ConfigStatusObjectRecord<TelephonyViaUcmaOptions, TelephonyViaUcmaStackAnynodefeMetaData> {

    /**
     * Sort tag that getSort reports for every instance, and that the restoring Builder constructor
     * passes on to the base builder together with the store.
     */
    public static final PbSort SORT = PbSort.newInstance("TELUCMA_STACK");

    /**
     * Shared by toXzwoObjectBuilder and Builder.fromXzwoObject. The subclass declares no fields of
     * its own, so one instance serves every call.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    public static TelephonyViaUcmaStack newInstance(CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Reads name-keyed state back from a PbStore. A PbRestorationException from the Builder
     * constructor reaches the caller without any record being built.
     */
    public static TelephonyViaUcmaStack restore(CsObjectRecordName name, PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    /**
     * Turns a TelucmaStack back into a record, taking config as the options the converter uses to
     * build it.
     */
    public static TelephonyViaUcmaStack fromXzwoObject(TelucmaStack object,
            TelephonyViaUcmaOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private TelephonyViaUcmaStack(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Checks membership in the stack collection of a finished table. The overload below asks the
     * same of a table that is still being built.
     */
    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telephonyViaUcmaStacks().contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.telephonyViaUcmaStacks().contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.telephonyViaUcmaStacks().add(this);
    }

    /**
     * Puts this record in place of the entry stored under oldName. replaceReferences is passed
     * through unchanged, and the collection decides what the returned optional holds.
     */
    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.telephonyViaUcmaStacks().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telephonyViaUcmaStacks().getReferencedObjects(this);
    }

    /**
     * Collects the records that point at this stack into the given builder rather than returning a
     * new table as getReferencingObjects does.
     */
    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable,
            ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.telephonyViaUcmaStacks().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telephonyViaUcmaStacks().getReferencingObject(this);
    }

    /**
     * Double dispatch: the visitor's overload for this exact type is chosen.
     */
    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");

        visitor.visit(this);
    }

    /**
     * visitedObjects is shared across the whole walk and handed on unchanged, so the collection
     * can recognise names it has already seen. parent identifies the record this one was reached
     * from.
     */
    @Override
    public void traverse(ConfigStatusObjectTable objectTable,
            PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.telephonyViaUcmaStacks()
                .traverse(this, parent, visitedObjects, visitor);
    }

    public final TelucmaStack toXzwoObject(TelucmaOptions config,
            AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * Returns the unbuilt TelucmaStack.Builder so a caller can adjust it before building.
     * toXzwoObject above simply builds it straight away.
     */
    public final TelucmaStack.Builder toXzwoObjectBuilder(TelucmaOptions config,
            AnynodeCsConfigurationGenerationOptions options) {
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    /**
     * Seeds a Builder with this record's state so that a changed copy can be built.
     */
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Serialises only the config, forwarding both flags to the options' own store method.
     */
    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        return getConfig().store(includeDefaults, includePrivateData);
    }

    /**
     * Each setter overrides the base setter only to narrow the return type, so chained calls keep
     * the Builder type and end in this class's build.
     */
    public static final class Builder
            extends
            ConfigStatusObjectRecord.Builder<TelephonyViaUcmaOptions, TelephonyViaUcmaStackAnynodefeMetaData> {

        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(TelephonyViaUcmaStack source) {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, PbStore store)
                throws PbRestorationException {
            return new Builder(name, store);
        }

        /**
         * Casts the stack to CsObjectRecord, the type in which the shared converter's
         * fromXzwoObject receives it.
         */
        public static Builder fromXzwoObject(TelucmaStack object,
                TelephonyViaUcmaOptions config) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
        }

        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(TelephonyViaUcmaStack source) {
            super(source);
        }

        /**
         * Passes SORT along with the store to the base builder's restoring constructor.
         */
        private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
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
        public Builder setConfig(TelephonyViaUcmaOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(TelephonyViaUcmaStackAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        /**
         * Changes no state and just returns this builder so chains continue.
         */
        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            return this;
        }

        @Override
        public TelephonyViaUcmaStack build() {
            return new TelephonyViaUcmaStack(this);
        }

        /**
         * Hook that supplies the default config.
         */
        @Override
        protected TelephonyViaUcmaOptions getConfigDefault() {
            return TelephonyViaUcmaOptions.getDefaultInstance();
        }

        /**
         * Hook that supplies the config read back from a store. The anynodefe metadata hooks that
         * follow do the same for metadata.
         */
        @Override
        protected TelephonyViaUcmaOptions restoreConfig(PbStore store) {
            return TelephonyViaUcmaOptions.restore(store);
        }

        @Override
        protected TelephonyViaUcmaStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return TelephonyViaUcmaStackAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected TelephonyViaUcmaStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return TelephonyViaUcmaStackAnynodefeMetaData.restore(store);
        }

    }

    /**
     * Supplies the type-specific factories the base converter needs. newBuilderInstance creates
     * the record side, newXzwoBuilderInstance creates the TelucmaStack side, and the metadata
     * hooks give the default or the restored metadata.
     */
    private static final class XzwoConverter extends
            ConfigStatusObjectRecord.XzwoConverter<Builder, TelephonyViaUcmaOptions, TelephonyViaUcmaStackAnynodefeMetaData, TelucmaStack.Builder, TelucmaOptions> {

        @Override
        protected TelephonyViaUcmaStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return TelephonyViaUcmaStackAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected TelephonyViaUcmaStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return TelephonyViaUcmaStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        /**
         * A TelucmaStack builder needs both the record name and the TelucmaOptions, which are
         * passed in from toXzwoObject.
         */
        @Override
        protected TelucmaStack.Builder newXzwoBuilderInstance(CsObjectRecordName name, TelucmaOptions config) {
            return TelucmaStack.Builder.newInstance(name, config);
        }

    }

}
