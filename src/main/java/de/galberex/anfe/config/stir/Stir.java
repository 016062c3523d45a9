/*
 * Defines the record type for the "STIR" sort, which holds a StirOptions config and
 * StirAnynodefeMetaData, and can only be created through its nested Builder. Every table operation
 * (containment, adding, replacing, reference lookups and traversal) checks its argument for null
 * and then hands the work to the table's stirs() collection. Conversion to and from StiStir goes
 * through one shared XzwoConverter, which gives the generic base converter the builder factories
 * and metadata hooks for this sort. A builder can start from a name, a copy of a record, a PbStore
 * or a StiStir object.
 */
package de.galberex.anfe.config.stir;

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
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.sti.stir.StiStir;
import de.galberex.xzwo.sti.stir.StiStirOptions;

import java.util.HashSet;

public final class Stir extends ConfigStatusObjectRecord<StirOptions, StirAnynodefeMetaData> {

    /**
     * Sort key returned by getSort and passed to the restoring Builder constructor, so that stored
     * data is read as this sort.
     */
    public static final PbSort SORT = PbSort.newInstance("STIR");

    /**
     * Builds a record that has only its name set, so config and metadata come from the Builder's
     * default hooks.
     */
    public static Stir newInstance(CsObjectRecordName name) {
        return Stir.Builder.newInstance(name).build();
    }

    /**
     * Throws PbRestorationException when the store cannot be restored into a record of this sort.
     */
    public static Stir restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        return Stir.Builder.restore(name, store).build();
    }

    /**
     * Delegates to Builder.fromXzwoObject, which delegates to the shared converter, and then
     * builds at once.
     */
    public static Stir fromXzwoObject(
            StiStir object,
            StirOptions config
    ) {
        return Stir.Builder.fromXzwoObject(object, config).build();
    }

    /**
     * Private, so that Builder.build is the only way to create an instance.
     */
    private Stir(Stir.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        // The null check comes first, so a missing table fails here instead of inside the
        // collection lookup.
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is decided entirely by the table's stirs() collection.
        return objectTable.stirs().contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Same check as above, but against the table that is still being built.
        return objectTableBuilder.stirs().contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Registers this record in the builder's stirs() collection.
        objectTableBuilder.stirs().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
            CsObjectRecordName oldName,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            boolean replaceReferences
    ) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Asks the stirs() collection to put this record where the record named oldName was and
        // passes replaceReferences through unchanged, so the outcome and the returned optional
        // both come from that collection.
        return objectTableBuilder.stirs().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Returns a table of the objects this record references, as resolved by the stirs()
        // collection.
        return objectTable.stirs().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
            ConfigStatusObjectTable objectTable,
            ConfigStatusObjectTable.Builder builder
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Adds the objects that reference this record into the given builder rather than returning
        // a new table.
        objectTable.stirs().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Returns a table of the objects that reference this record, as resolved by the stirs()
        // collection.
        return objectTable.stirs().getReferencingObject(this);
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        // Double dispatch: calling visitor.visit(this) with the static type Stir selects the
        // visitor's overload for this sort.
        visitor.visit(this);
    }

    @Override
    public void traverse(
            ConfigStatusObjectTable objectTable,
            PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            ConfigStatusObjectRecordTraverseVisitor visitor
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The parent and the visitedObjects set are passed on as they are, so the collection's
        // traversal works on the caller's set.
        objectTable.stirs().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Builds the StiStir in one step; use toXzwoObjectBuilder to adjust the builder before
     * building.
     */
    public final StiStir toXzwoObject(StiStirOptions config, AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config, options).build();
    }

    public final StiStir.Builder toXzwoObjectBuilder(StiStirOptions config, AnynodeCsConfigurationGenerationOptions options) {
        // All conversion work is done by the shared converter, which receives this record, the
        // StiStirOptions and the generation options.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public Stir.Builder newBuilder() {
        // Starts a builder from a copy of this record's values, so changes made there produce a
        // new Stir and leave this one untouched.
        return Stir.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        // Only the options are stored, honouring includeDefaults; includePrivateData has no effect
        // for this sort.
        return getConfig().store(includeDefaults);
    }

    /**
     * A single converter instance with no fields of its own, shared by all conversions in both
     * directions.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    public static final class Builder
            extends ConfigStatusObjectRecord.Builder<StirOptions, StirAnynodefeMetaData> {

        public static Stir.Builder newInstance(CsObjectRecordName name) {
            return new Stir.Builder(name);
        }

        public static Stir.Builder copyOf(Stir source) {
            return new Stir.Builder(source);
        }

        public static Stir.Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            return new Stir.Builder(name, store);
        }

        public static Stir.Builder fromXzwoObject(
                StiStir object,
                StirOptions config
        ) {
            // Passes the object to the converter typed as CsObjectRecord, together with the
            // options, and gets back a Stir.Builder.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
        }

        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(Stir source) {
            super(source);
        }

        private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            // Passes SORT to the base constructor so that the store is restored as a record of
            // this sort.
            super(name, Stir.SORT, store);
        }

        @Override
        public Stir.Builder setName(CsObjectRecordName name) {
            // Each setter override narrows the return type so that chained calls keep the
            // Stir.Builder type; the cast succeeds only because the base setter returns this
            // builder.
            return (Stir.Builder) super.setName(name);
        }

        @Override
        public Stir.Builder setEnabled(boolean enabled) {
            return (Stir.Builder) super.setEnabled(enabled);
        }

        @Override
        public Stir.Builder setDisabledHere(boolean disabledHere) {
            return (Stir.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Stir.Builder setFallback(boolean fallback) {
            return (Stir.Builder) super.setFallback(fallback);
        }

        @Override
        public Stir.Builder setVisible(boolean visible) {
            return (Stir.Builder) super.setVisible(visible);
        }

        @Override
        public Stir.Builder setProtected(boolean value) {
            return (Stir.Builder) super.setProtected(value);
        }

        @Override
        public Stir.Builder setTrMark(boolean trMark) {
            return (Stir.Builder) super.setTrMark(trMark);
        }

        @Override
        public Stir.Builder setName(String name) {
            return (Stir.Builder) super.setName(name);
        }

        @Override
        public Stir.Builder setComment(String comment) {
            return (Stir.Builder) super.setComment(comment);
        }

        @Override
        public Stir.Builder setMetaData(PbStore metaData) {
            return (Stir.Builder) super.setMetaData(metaData);
        }

        @Override
        public Stir.Builder setConfig(StirOptions config) {
            return (Stir.Builder) super.setConfig(config);
        }

        @Override
        public Stir.Builder setAnynodefeMetaData(StirAnynodefeMetaData anynodefeMetaData) {
            return (Stir.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Stir.Builder setReplication(ReplicationOptions replication) {
            return (Stir.Builder) super.setReplication(replication);
        }

        @Override
        public Stir.Builder removeNamesOfObjectsToBeGenerated() {
            // No-op for this sort: nothing is removed and the same builder is returned.
            return this;
        }

        @Override
        public Stir build() {
            return new Stir(this);
        }

        @Override
        protected StirOptions getConfigDefault() {
            // Supplies the shared default StirOptions as this sort's config default.
            return StirOptions.getDefaultInstance();
        }

        @Override
        protected StirOptions restoreConfig(PbStore store) {
            // Turns a stored config back into StirOptions.
            return StirOptions.restore(store);
        }

        @Override
        protected StirAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // Supplies the default metadata for a builder of this sort.
            return StirAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected StirAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return StirAnynodefeMetaData.restore(store);
        }
    }

    /**
     * Fixes the generic parameters of the base converter for this sort; the four hooks below
     * supply the builder factories and metadata handling it needs.
     */
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<
            Stir.Builder,
            StirOptions, StirAnynodefeMetaData, StiStir.Builder, StiStirOptions> {

        @Override
        protected StirAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return StirAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected StirAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return StirAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected Stir.Builder newBuilderInstance(CsObjectRecordName name) {
            // Creates a fresh Stir.Builder that has only the given name set.
            return Stir.Builder.newInstance(name);
        }

        @Override
        protected StiStir.Builder newXzwoBuilderInstance(
                CsObjectRecordName name,
                StiStirOptions config
        ) {
            // Creates the StiStir builder from the record name and the StiStirOptions passed to
            // toXzwoObject.
            return StiStir.Builder.newInstance(name, config);
        }
    }
}
