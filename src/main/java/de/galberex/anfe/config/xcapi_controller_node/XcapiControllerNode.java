/*
 * Defines a config-status record with fixed options and metadata types, and a builder that can
 * start it empty, copy it, restore it from a PbStore, or convert it from a TelcapisStack. The
 * overrides for table membership, adding, replacing, reference lookups and traversal all pass the
 * given table or table builder's xcapiControllerNodes() collection the call, so the record keeps
 * no table state of its own. Conversion to and from TelcapisStack goes through one shared
 * XzwoConverter, whose subclass here supplies the type-specific factories and metadata hooks.
 * Records come only from Builder.build(), because the constructor is private.
 */
package de.galberex.anfe.config.xcapi_controller_node;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telcapis.TelcapisOptions;
import de.galberex.xzwo.telcapis.TelcapisStack;

import java.util.HashSet;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class XcapiControllerNode
        extends ConfigStatusObjectRecord<XcapiControllerNodeOptions, XcapiControllerNodeAnynodefeMetaData> {

    /**
     * Returned by getSort and also passed to the base builder when restoring from a store, so both
     * paths use the same sort for this record type.
     */
    public static final PbSort SORT = PbSort.newInstance("TELCAPIS_STACK");

    /**
     * One converter shared by every record and builder of this type, used by toXzwoObjectBuilder
     * and Builder.fromXzwoObject.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();


    /**
     * The builder is given only the name; option and metadata defaults are whatever the base
     * builder applies, for which this type supplies getConfigDefault and
     * getAnynodefeMetaDataDefault.
     */
    public static XcapiControllerNode newInstance(CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * The base builder constructor receives the name, SORT and the store, and any
     * PbRestorationException it raises propagates out of here.
     */
    public static XcapiControllerNode restore(
            CsObjectRecordName name,
            PbStore store
    ) throws PbRestorationException {
        return Builder.restore(name, store).build();
    }


    /**
     * Delegates to Builder.fromXzwoObject, which hands the stack and the given options to the
     * shared converter, and then builds the result.
     */
    public static XcapiControllerNode fromXzwoObject(
            TelcapisStack object,
            XcapiControllerNodeOptions config
    ) {
        return Builder.fromXzwoObject(object, config).build();
    }


    private XcapiControllerNode(Builder builder) {
        super(builder);
    }


    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");

        // Membership is decided by the table's xcapiControllerNodes collection, not by any field
        // of this record.
        return objectTable.xcapiControllerNodes().contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Same test against a table that is still being built, so membership can be checked before
        // that table exists.
        return objectTableBuilder.xcapiControllerNodes().contains(this);
    }


    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.xcapiControllerNodes().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
            CsObjectRecordName oldName,
            ConfigStatusObjectTable.Builder objectTableBuilder,
            boolean replaceReferences
    ) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");

        // The replacement happens in the builder's collection; replaceReferences is passed on
        // unchanged, and the returned optional comes straight from that collection.
        return objectTableBuilder.xcapiControllerNodes().replace(oldName, this, replaceReferences);
    }


    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");

        return objectTable.xcapiControllerNodes().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
            ConfigStatusObjectTable objectTable,
            ConfigStatusObjectTable.Builder builder
    ) {
        checkNotNull(objectTable, "objectTable");

        // Results are added into the caller's builder rather than returned; the builder itself is
        // passed on without a check here.
        objectTable.xcapiControllerNodes().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");

        // Unlike addReferencingObjects, this returns the table produced by the collection's lookup
        // instead of filling a builder the caller supplies.
        return objectTable.xcapiControllerNodes().getReferencingObject(this);
    }


    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        checkNotNull(visitor, "visitor");

        // The static type of this picks the visitor method for this record type.
        visitor.visit(this);
    }

    @Override
    public void traverse(
            ConfigStatusObjectTable objectTable,
            PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            ConfigStatusObjectRecordTraverseVisitor visitor
    ) {
        checkNotNull(objectTable, "objectTable");

        // parent, visitedObjects and visitor are passed on as they are, and the collection's
        // traverse does the walk starting from this record.
        objectTable.xcapiControllerNodes().traverse(this, parent, visitedObjects, visitor);
    }

    public final TelcapisStack toXzwoObject(
            TelcapisOptions config,
            AnynodeCsConfigurationGenerationOptions options
    ) {
        // Each call creates a fresh stack builder and builds it immediately.
        return toXzwoObjectBuilder(config, options).build();
    }

    public final TelcapisStack.Builder toXzwoObjectBuilder(
            TelcapisOptions config,
            AnynodeCsConfigurationGenerationOptions options
    ) {
        // The converter receives this record together with the target options and the generation
        // options, and returns a builder so callers can still adjust the stack before building it.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }


    @Override
    public Builder newBuilder() {
        // The copy is a separate builder; build() always creates a new record, so edits made
        // through it do not alter this record.
        return Builder.copyOf(this);
    }


    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        // Only the options are serialized, through XcapiControllerNodeOptions.store, which
        // receives includeDefaults; includePrivateData has no effect here.
        return getConfig().store(includeDefaults);
    }


    /**
     * Each setter override only narrows the return type to this Builder, so chained calls keep
     * access to build() and the type-specific methods.
     */
    public static final class Builder
            extends ConfigStatusObjectRecord.Builder<XcapiControllerNodeOptions, XcapiControllerNodeAnynodefeMetaData> {

        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }


        public static Builder copyOf(XcapiControllerNode source) {
            return new Builder(source);
        }


        public static Builder restore(
                CsObjectRecordName name,
                PbStore store
        ) throws PbRestorationException {
            return new Builder(name, store);
        }


        public static Builder fromXzwoObject(
                TelcapisStack object,
                XcapiControllerNodeOptions config
        ) {
            // The cast widens the stack to CsObjectRecord for the converter call; the result is
            // returned unbuilt so callers can change it.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
        }


        private Builder(CsObjectRecordName name) {
            super(name);
        }


        private Builder(XcapiControllerNode source) {
            super(source);
        }


        private Builder(
                CsObjectRecordName name,
                PbStore store
        ) throws PbRestorationException {
            // Restoration itself is done by the base constructor, given this type's SORT along
            // with the name and the store.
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
        public Builder setConfig(XcapiControllerNodeOptions config) {
            return (Builder) super.setConfig(config);
        }


        @Override
        public Builder setAnynodefeMetaData(XcapiControllerNodeAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }


        @Override
        public Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }


        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            // This record type has nothing of that kind to remove, so the call returns the builder
            // untouched.
            return this;
        }


        @Override
        public XcapiControllerNode build() {
            // Each call creates a new record from the builder's current state.
            return new XcapiControllerNode(this);
        }


        /**
         * The four hooks below supply defaults and restoration for options and metadata by
         * delegating to those classes' own factories.
         */
        @Override
        protected XcapiControllerNodeOptions getConfigDefault() {
            return XcapiControllerNodeOptions.getDefaultInstance();
        }


        @Override
        protected XcapiControllerNodeOptions restoreConfig(PbStore store) {
            return XcapiControllerNodeOptions.restore(store);
        }


        @Override
        protected XcapiControllerNodeAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return XcapiControllerNodeAnynodefeMetaData.getDefaultInstance();
        }


        @Override
        protected XcapiControllerNodeAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return XcapiControllerNodeAnynodefeMetaData.restore(store);
        }

    }

    /**
     * Supplies the base converter with the metadata default and restore hooks, plus factories for
     * a record builder by name and a TelcapisStack builder by name and options.
     */
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<
            XcapiControllerNode.Builder,
            XcapiControllerNodeOptions,
            XcapiControllerNodeAnynodefeMetaData,
            TelcapisStack.Builder,
            TelcapisOptions
            > {

        @Override
        protected XcapiControllerNodeAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return XcapiControllerNodeAnynodefeMetaData.getDefaultInstance();
        }


        @Override
        protected XcapiControllerNodeAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return XcapiControllerNodeAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }


        @Override
        protected XcapiControllerNode.Builder newBuilderInstance(CsObjectRecordName name) {
            return XcapiControllerNode.Builder.newInstance(name);
        }

        @Override
        protected TelcapisStack.Builder newXzwoBuilderInstance(
                CsObjectRecordName name,
                TelcapisOptions config
        ) {
            // The new stack builder receives the record's name and the given TelcapisOptions.
            return TelcapisStack.Builder.newInstance(name, config);
        }

    }

}
