/*
 * Represents a named configuration record of sort TELWEBRTC_STACK, whose config is a
 * TelephonyViaWebrtcOptions, together with its matching metadata type. Each table operation
 * (membership, adding, replacing, reference lookups and traversal) checks its table argument and
 * then delegates to the telephonyViaWebrtcStacks() section of ConfigStatusObjectTable or of its
 * builder. The nested Builder narrows the return types of the base setters and supplies the
 * default and restore hooks for the config and metadata. Conversion to and from TelwebrtcStack
 * goes through one shared XzwoConverter, whose overrides give the generic base converter this
 * type's builder and metadata factories.
 */
package de.galberex.anfe.config.telephony_via_webrtc;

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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telwebrtc.TelwebrtcOptions;
import de.galberex.xzwo.telwebrtc.TelwebrtcStack;

import java.util.HashSet;

public final class TelephonyViaWebrtcStack
        extends ConfigStatusObjectRecord<TelephonyViaWebrtcOptions, TelephonyViaWebrtcStackAnynodefeMetaData> {
    /**
     * Returned by getSort and passed to the base builder when a record is restored from a store.
     */
    public final static PbSort SORT = PbSort.newInstance("TELWEBRTC_STACK");
    /**
     * A single instance is shared by every conversion, because the converter declares no fields of
     * its own.
     */
    private final static XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    public static TelephonyViaWebrtcStack newInstance(CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Can throw PbRestorationException from the base builder constructor that reads the store.
     */
    public static TelephonyViaWebrtcStack restore(CsObjectRecordName name, PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    /**
     * Takes the options separately from the TelwebrtcStack object and hands both to the shared
     * converter.
     */
    public static TelephonyViaWebrtcStack fromXzwoObject(TelwebrtcStack object,
                                                         TelephonyViaWebrtcOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }

    private TelephonyViaWebrtcStack(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telephonyViaWebrtcStacks().contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telephonyViaWebrtcStacks().contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.telephonyViaWebrtcStacks().add(this);
    }

    /**
     * Passes oldName, this record and the replaceReferences flag to the table section and returns
     * whatever record that section gives back.
     */
    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
                                                                        ConfigStatusObjectTable.Builder objectTableBuilder,
                                                                        boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telephonyViaWebrtcStacks().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telephonyViaWebrtcStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable,
                                      ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.telephonyViaWebrtcStacks().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telephonyViaWebrtcStacks().getReferencingObject(this);
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        visitor.visit(this);
    }

    /**
     * The visitedObjects set is passed through unchanged so that the table section can track which
     * names the traversal has already reached.
     */
    @Override
    public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.telephonyViaWebrtcStacks().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Builds the result from the converter's builder, so it uses the same mapping as
     * toXzwoObjectBuilder.
     */
    public final TelwebrtcStack toXzwoObject(TelwebrtcOptions config,
                                             AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * Delegates to the shared converter, passing the TelwebrtcOptions and generation options
     * along.
     */
    public final TelwebrtcStack.Builder toXzwoObjectBuilder(TelwebrtcOptions config,
                                                              AnynodeCsConfigurationGenerationOptions options) {
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Ignores both flags and always stores the full config. Names that are absent are already left
     * out by TelephonyViaWebrtcOptions.store.
     */
    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        return getConfig().store();
    }

    /**
     * Each setter override calls the base setter and casts the result to this Builder, so chained
     * calls keep the subclass type and end in a build that returns TelephonyViaWebrtcStack.
     */
    public final static class Builder
            extends ConfigStatusObjectRecord.Builder<TelephonyViaWebrtcOptions, TelephonyViaWebrtcStackAnynodefeMetaData> {
        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(TelephonyViaWebrtcStack source) {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }

        public static Builder fromXzwoObject(TelwebrtcStack object,
                                             TelephonyViaWebrtcOptions config) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(TelephonyViaWebrtcStack source) {
            super(source);
        }

        /**
         * Passes SORT along with the name and store, so the base constructor receives this
         * record's sort for restoring.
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
        public Builder setConfig(TelephonyViaWebrtcOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(TelephonyViaWebrtcStackAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        /**
         * Returns this without changing any state.
         */
        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            return this;
        }

        @Override
        public TelephonyViaWebrtcStack build() {
            return new TelephonyViaWebrtcStack(this);
        }

        /**
         * Default and restore hooks for the base builder. The config defaults to the shared empty
         * options, and restoring goes through TelephonyViaWebrtcOptions.restore.
         */
        @Override
        protected TelephonyViaWebrtcOptions getConfigDefault() {
            return TelephonyViaWebrtcOptions.getDefaultInstance();
        }

        @Override
        protected TelephonyViaWebrtcOptions restoreConfig(PbStore store) {
            return TelephonyViaWebrtcOptions.restore(store);
        }

        /**
         * Metadata counterpart of the config hooks, using the default instance and restore of the
         * metadata type.
         */
        @Override
        protected TelephonyViaWebrtcStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return TelephonyViaWebrtcStackAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected TelephonyViaWebrtcStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return TelephonyViaWebrtcStackAnynodefeMetaData.restore(store);
        }
    }

    /**
     * Fills in the type parameters of the generic base converter and provides its factories. These
     * cover the metadata default and restore, a named builder of this record, and a TelwebrtcStack
     * builder that is created from a name and options.
     */
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<Builder,
                                                           TelephonyViaWebrtcOptions,
                                                           TelephonyViaWebrtcStackAnynodefeMetaData,
                                                           TelwebrtcStack.Builder,
                                                           TelwebrtcOptions> {
        @Override
        protected TelephonyViaWebrtcStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return TelephonyViaWebrtcStackAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected TelephonyViaWebrtcStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return TelephonyViaWebrtcStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        /**
         * The TelwebrtcStack builder receives the options when it is created, rather than having
         * them set afterwards.
         */
        @Override
        protected TelwebrtcStack.Builder newXzwoBuilderInstance(CsObjectRecordName name, TelwebrtcOptions config) {
            return TelwebrtcStack.Builder.newInstance(name, config);
        }
    }
}
