/*
 * Defines one kind of configuration record, a WebRTC server stack, whose config is a
 * WebrtcServerOptions and whose extra metadata is a WebrtcServerStackAnynodefeMetaData. A record
 * is only ever made by its Builder, which can start from a name, a copy of a record, a PbStore or
 * a WebrtcStack plus server options. The table methods each check their argument and then forward
 * to the webrtcServerStacks collection, so they hold no logic of their own. Conversion runs both
 * ways through the base converter, with XzwoConverter supplying the builders and the metadata
 * hooks for this type.
 */
package de.galberex.anfe.config.webrtc;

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
import de.galberex.xzwo.webrtc.WebrtcOptions;
import de.galberex.xzwo.webrtc.WebrtcStack;

import java.util.HashSet;

/**
 * Configuration record for a WebRTC server stack. Table operations delegate to the
 * webrtcServerStacks collection of the object table, and conversion to and from WebrtcStack goes
 * through a shared stateless converter.
 */
public final class WebrtcServerStack
        extends ConfigStatusObjectRecord<WebrtcServerOptions, WebrtcServerStackAnynodefeMetaData> {
    /**
     * getSort returns this constant and the restoring Builder constructor passes it to the base,
     * so both use the same sort value.
     */
    public static final PbSort SORT = PbSort.newInstance("WEBRTC_STACK");

    /**
     * One converter instance is shared by all records; it holds no per-record state.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    /**
     * The constructor is private, so every record comes from Builder.build and holds whatever that
     * builder held when it was built.
     */
    private WebrtcServerStack(Builder builder) {
        super(builder);
    }

    /**
     * Same as Builder.newInstance(name).build(): only the name is set.
     */
    public static WebrtcServerStack newInstance(CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Any PbRestorationException is thrown by the Builder constructor, before build is reached, so
     * a store that fails never yields a record.
     */
    public static WebrtcServerStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    /**
     * Builds a record from a WebrtcStack object plus server options; both are passed to the
     * converter.
     */
    public static WebrtcServerStack fromXzwoObject(WebrtcStack object, WebrtcServerOptions config) {
        // The converter returns a filled Builder and build turns it into the record.
        return Builder.fromXzwoObject(object, config).build();

    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        // Each override rejects a null argument with checkNotNull before it touches the table, so
        // a null fails here and not inside the collection.
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Membership is decided by the webrtcServerStacks collection alone, so records of other
        // kinds in the table are never consulted.
        return objectTable.webrtcServerStacks().contains(this);
    }

    /**
     * The same test against a table that is still being built, so membership can be checked before
     * build.
     */
    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.webrtcServerStacks().contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // The passed builder is changed in place and nothing is returned.
        objectTableBuilder.webrtcServerStacks().add(this);
    }

    /**
     * Delegates renaming to the table collection. replaceReferences is passed through to control
     * whether records that referred to oldName are updated too.
     */
    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
                                                                        ConfigStatusObjectTable.Builder objectTableBuilder,
                                                                        boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // The optional that is returned comes straight from the collection's replace.
        return objectTableBuilder.webrtcServerStacks().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Returns a new table, unlike addReferencingObjects, which fills a builder the caller
        // passes in.
        return objectTable.webrtcServerStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Writing into the caller's builder lets the referencing objects of several records be
        // gathered into one table.
        objectTable.webrtcServerStacks().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // The collection method here is getReferencingObject, in the singular.
        return objectTable.webrtcServerStacks().getReferencingObject(this);
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");

        // Because this has the static type WebrtcServerStack, Java overload resolution picks the
        // visit overload that the visitor declares for this type.
        visitor.visit(this);
    }

    /**
     * visitedObjects is shared across the whole traversal and is handed to the collection, which
     * uses it to keep traversal from revisiting records.
     */
    @Override
    public void traverse(ConfigStatusObjectTable objectTable,
                         PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects,
                         ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // parent, visitedObjects and visitor are passed on unchanged.
        objectTable.webrtcServerStacks().traverse(this, parent, visitedObjects, visitor);
    }

    public final WebrtcStack toXzwoObject(WebrtcOptions config,
                                          AnynodeCsConfigurationGenerationOptions options) {
        // Builds the builder that toXzwoObjectBuilder returns, so both methods give the same
        // WebrtcStack content for the same arguments.
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * Returns the builder so callers can adjust the WebrtcStack before building it.
     */
    public final WebrtcStack.Builder toXzwoObjectBuilder(WebrtcOptions config,
                                                         AnynodeCsConfigurationGenerationOptions options) {
        // The converter creates the WebrtcStack builder through newXzwoBuilderInstance, seeded
        // with the record name and config.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public Builder newBuilder() {
        // Starts a builder from this record via copyOf; edits take effect only in the new record
        // that build returns.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        // includePrivateData is not passed on; the stored config depends only on includeDefaults.
        return getConfig().store(includeDefaults);
    }

    public static final class Builder
            extends ConfigStatusObjectRecord.Builder<WebrtcServerOptions, WebrtcServerStackAnynodefeMetaData> {
        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(WebrtcServerStack source) {
            super(source);
        }

        /**
         * Restores from a store under this record's SORT; a mismatched or malformed store surfaces
         * as PbRestorationException.
         */
        private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            super(name, WebrtcServerStack.SORT, store);
        }

        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(WebrtcServerStack source) {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }

        public static Builder fromXzwoObject(WebrtcStack object, WebrtcServerOptions config) {
            // Unlike the other factories, this builder comes from the converter, whose
            // newBuilderInstance hook calls newInstance(name) before the fields are filled from
            // object and config.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        @Override
        public WebrtcServerStack build() {
            // Each call makes a new record from the builder's state at that moment.
            return new WebrtcServerStack(this);
        }

        /**
         * The overrides below only narrow the return type so that chained calls keep this Builder
         * type.
         */
        @Override
        public Builder setName(CsObjectRecordName name) {
            return (Builder) super.setName(name);
        }

        @Override
        public WebrtcServerStack.Builder setEnabled(boolean enabled) {
            // WebrtcServerStack.Builder and Builder name the same nested class; both spellings
            // appear among these overrides.
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public WebrtcServerStack.Builder setDisabledHere(boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public WebrtcServerStack.Builder setFallback(boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public WebrtcServerStack.Builder setVisible(boolean visible) {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public WebrtcServerStack.Builder setProtected(boolean value) {
            return (Builder) super.setProtected(value);
        }

        @Override
        public WebrtcServerStack.Builder setTrMark(boolean trMark) {
            return (Builder) super.setTrMark(trMark);
        }

        @Override
        public WebrtcServerStack.Builder setName(String name) {
            // This overload takes a plain String, next to the CsObjectRecordName overload above.
            return (Builder) super.setName(name);
        }

        @Override
        public WebrtcServerStack.Builder setComment(String comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public WebrtcServerStack.Builder setMetaData(PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(WebrtcServerOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(WebrtcServerStackAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public WebrtcServerStack.Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        /**
         * This record has no generated objects, so there are no names to remove and the builder is
         * returned unchanged.
         */
        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            return this;
        }

        @Override
        protected WebrtcServerOptions getConfigDefault() {
            // A hook the base builder calls for this type's default config.
            return WebrtcServerOptions.getDefaultInstance();
        }

        @Override
        protected WebrtcServerOptions restoreConfig(PbStore store) {
            // Reads the config back from a store; anything the restore throws is not caught here.
            return WebrtcServerOptions.restore(store);
        }

        @Override
        protected WebrtcServerStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // Builder and XzwoConverter both implement this pair of metadata hooks with the same
            // factories, so a change to the metadata default or its restoration has to be made in
            // both.
            return WebrtcServerStackAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected WebrtcServerStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            // The same restore call is used in XzwoConverter.restoreAnynodefeMetaData.
            return WebrtcServerStackAnynodefeMetaData.restore(store);
        }
    }

    /**
     * Supplies the type-specific factories and metadata handling; the actual field mapping is in
     * the base converter.
     */
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<Builder, WebrtcServerOptions,
            WebrtcServerStackAnynodefeMetaData, WebrtcStack.Builder, WebrtcOptions> {
        @Override
        protected WebrtcServerStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // Mirrors Builder.getAnynodefeMetaDataDefault, so records made by conversion get the
            // same default metadata as those made by the builder.
            return WebrtcServerStackAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected WebrtcServerStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            // Mirrors Builder.restoreAnynodefeMetaData for metadata read during conversion.
            return WebrtcServerStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            // Gives the base converter a new Builder, so a record from fromXzwoObject starts out
            // the same as one from newInstance(name).
            return Builder.newInstance(name);
        }

        @Override
        protected WebrtcStack.Builder newXzwoBuilderInstance(CsObjectRecordName name, WebrtcOptions config) {
            // The WebrtcStack builder is seeded with the record name and the WebrtcOptions passed
            // to toXzwoObject.
            return WebrtcStack.Builder.newInstance(name, config);
        }
    }
}
