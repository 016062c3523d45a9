/*
 * Defines the configuration record for a media recorder object. Instances are made only by the
 * nested Builder, which can start from a bare name, copy an existing record, restore from a
 * PbStore, or convert from a RecStack. Each table-related override checks its argument for null
 * and then hands the work to the table's mediaRecorders() collection, so membership, replacement,
 * references and traversal are decided there rather than here. Conversion in both directions runs
 * through one shared XzwoConverter, which supplies default or restored metadata and fresh builders
 * to the generic base converter.
 */
package de.galberex.anfe.config.media_recorder;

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
import de.galberex.xzwo.rec.RecOptions;
import de.galberex.xzwo.rec.RecStack;

import java.util.HashSet;

public final class MediaRecorder
        extends ConfigStatusObjectRecord<MediaRecorderOptions, MediaRecorderAnynodefeMetaData> {

    /**
     * Returned by getSort and passed to the restoring builder constructor as the sort expected for
     * this record type.
     */
    public static final PbSort SORT = PbSort.newInstance("MEDIA_RECORDER");
    /**
     * One converter instance serves both toXzwoObjectBuilder and Builder.fromXzwoObject. The
     * subclass declares no fields of its own.
     */
    private static final MediaRecorder.XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    /**
     * @param name The name of the object.
     * @return A new object. Cannot be {@code null}.
     */
    public static MediaRecorder newInstance(final CsObjectRecordName name) {
        // Equivalent to Builder.newInstance(name).build(), so every field other than the name
        // keeps whatever the base builder starts with.
        return Builder.newInstance(name).build();
    }

    /**
     * @param name  The name of the object. Cannot be {@code null}.
     * @param store A store holding the configuration of the object. Cannot be {@code null}.
     * @return The restored object. Cannot be {@code null}.
     * @throws PbRestorationException If errors occurred during restoration of the configuration of the object.
     */
    public static MediaRecorder restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        // A PbRestorationException from the builder constructor propagates unchanged, so a failed
        // restore yields no object at all.
        return Builder.restore(name, store).build();
    }

    public static MediaRecorder fromXzwoObject(RecStack object, MediaRecorderOptions config) {
        // Builder.fromXzwoObject casts the RecStack to CsObjectRecord, so passing any other kind
        // of RecStack throws ClassCastException.
        return Builder.fromXzwoObject(object, config).build();
    }

    /**
     * Private, so the only way to create an instance is Builder.build.
     */
    private MediaRecorder(final MediaRecorder.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Checks a finished table; the overload below does the same check against a table builder
        // that is still being assembled.
        return objectTable.mediaRecorders().contains(this);
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.mediaRecorders().contains(this);
    }

    @Override
    public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Whether a record that is already present is added again is left to the mediaRecorders()
        // collection of the builder.
        objectTableBuilder.mediaRecorders().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName, final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // oldName selects the entry that this record takes the place of. replaceReferences is
        // passed through unchanged, and the optional result comes straight from the collection.
        return objectTableBuilder.mediaRecorders().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.mediaRecorders().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Unlike the two getters around it, this writes its results into the given builder instead
        // of returning a table. Only objectTable is null-checked.
        objectTable.mediaRecorders().addReferencingObjects(this, builder);
    }

    @Override
    public void visit(final ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        // Passes this with its static type MediaRecorder, so the visitor's overload for that type
        // is chosen.
        visitor.visit(this);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.mediaRecorders().getReferencingObject(this);
    }

    @Override
    public void traverse(final ConfigStatusObjectTable objectTable, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The same HashSet instance is handed on, so any names the collection adds to it are
        // visible to the caller and to later steps of the walk.
        objectTable.mediaRecorders().traverse(this, parent, visitedObjects, visitor);
    }

    public final RecStack toXzwoObject(RecOptions config,
                                       AnynodeCsConfigurationGenerationOptions options) {
        // One-step form. Use toXzwoObjectBuilder instead when the RecStack must be adjusted before
        // it is built.
        return toXzwoObjectBuilder(config, options).build();
    }

    public final RecStack.Builder toXzwoObjectBuilder(RecOptions config,
                                                      AnynodeCsConfigurationGenerationOptions options) {
        // Returns a builder rather than a finished RecStack; the caller must call build on it.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public Builder newBuilder() {
        // Returns a builder pre-filled from this record. Calling build on it creates a new
        // MediaRecorder.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
        // Only the options object is serialized here; both flags are passed straight to
        // MediaRecorderOptions.store.
        return getConfig().store(includeDefaults, includePrivateData);
    }

    /**
     * The setter overrides only narrow the return type to MediaRecorder.Builder, so that chained
     * calls can reach build without casts at the call site.
     */
    public static final class Builder
            extends ConfigStatusObjectRecord.Builder<MediaRecorderOptions, MediaRecorderAnynodefeMetaData> {

        /**
         * @param name The name of the object.
         * @return A new builder. Cannot be {@code null}.
         */
        public static Builder newInstance(final CsObjectRecordName name) {
            return new Builder(name);
        }

        /**
         * @param source The source object. Cannot be {@code null}.
         * @return A new builder. Cannot be {@code null}.
         */
        public static Builder copyOf(final MediaRecorder source) {
            return new Builder(source);
        }

        /**
         * @param name  The name of the object. Cannot be {@code null}.
         * @param store A store holding the configuration of the object. Cannot be {@code null}.
         * @return A new builder. Cannot be {@code null}.
         * @throws PbRestorationException If errors occurred during restoration of the configuration of the object.
         */
        public static Builder restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }

        public static Builder fromXzwoObject(RecStack object, MediaRecorderOptions config) {
            // Unlike restore, this path does not pass SORT. The cast to CsObjectRecord throws if
            // the stack is of another kind.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
        }

        /**
         * @param name The name of the object. Cannot be {@code null}.
         */
        private Builder(final CsObjectRecordName name) {
            super(name);
        }

        /**
         * @param source The source object. Cannot be {@code null}.
         */
        private Builder(final MediaRecorder source) {
            super(source);
        }

        /**
         * @param name  The name of the object. Cannot be {@code null}.
         * @param store A store holding the configuration of the object. Cannot be {@code null}.
         * @throws PbRestorationException If errors occurred during restoration of the configuration of the object.
         */
        private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
            // SORT is passed as the expected sort of the stored data for this record type.
            super(name, SORT, store);
        }

        @Override
        public Builder setName(final CsObjectRecordName name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setEnabled(final boolean enabled) {
            return (MediaRecorder.Builder) super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(final boolean disabledHere) {
            return (MediaRecorder.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(final boolean fallback) {
            return (MediaRecorder.Builder) super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(final boolean visible) {
            return (MediaRecorder.Builder) super.setVisible(visible);
        }

        @Override
        public Builder setProtected(final boolean value) {
            return (MediaRecorder.Builder) super.setProtected(value);
        }

        @Override
        public Builder setTrMark(final boolean trMark) {
            return (MediaRecorder.Builder) super.setTrMark(trMark);
        }

        @Override
        public Builder setName(final String name) {
            return (MediaRecorder.Builder) super.setName(name);
        }

        @Override
        public Builder setComment(final String comment) {
            return (MediaRecorder.Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(final PbStore metaData) {
            return (MediaRecorder.Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(final MediaRecorderOptions config) {
            return (MediaRecorder.Builder) super.setConfig(config);
        }

        @Override
        public Builder setReplication(final ReplicationOptions replication) {
            return (MediaRecorder.Builder) super.setReplication(replication);
        }

        @Override
        public Builder setAnynodefeMetaData(final MediaRecorderAnynodefeMetaData anynodefeMetaData) {
            return (MediaRecorder.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            // Returns this without changing any state, so for this record type the call has no
            // effect.
            return this;
        }

        @Override
        public MediaRecorder build() {
            // Each call creates a new MediaRecorder from the builder's current state.
            return new MediaRecorder(this);
        }

        @Override
        protected MediaRecorderOptions getConfigDefault() {
            // Overridden hooks that supply MediaRecorderOptions, either as its default instance or
            // restored from a store.
            return MediaRecorderOptions.getDefaultInstance();
        }

        @Override
        protected MediaRecorderOptions restoreConfig(final PbStore store) {
            return MediaRecorderOptions.restore(store);
        }

        @Override
        protected MediaRecorderAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // Metadata counterparts of the config hooks above. They match the converter's hooks
            // below, so built, restored and converted records get the same metadata defaults.
            return MediaRecorderAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected MediaRecorderAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
            return MediaRecorderAnynodefeMetaData.restore(store);
        }
    }

    /**
     * Supplies the type-specific factory hooks of the generic base converter: metadata defaults,
     * metadata restored from a store, and fresh MediaRecorder and RecStack builders keyed by name.
     */
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<MediaRecorder.Builder, MediaRecorderOptions, MediaRecorderAnynodefeMetaData, RecStack.Builder, RecOptions> {

        @Override
        protected MediaRecorderAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return MediaRecorderAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected MediaRecorderAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return MediaRecorderAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected MediaRecorder.Builder newBuilderInstance(CsObjectRecordName name) {
            return MediaRecorder.Builder.newInstance(name);
        }

        @Override
        protected RecStack.Builder newXzwoBuilderInstance(CsObjectRecordName name, RecOptions config) {
            // The RecStack builder receives both the record name and the RecOptions passed to
            // toXzwoObjectBuilder.
            return RecStack.Builder.newInstance(name, config);
        }

    }
}
