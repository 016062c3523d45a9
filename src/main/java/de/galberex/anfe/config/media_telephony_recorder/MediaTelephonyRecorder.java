/*
 * A telephony recorder record in the config status object table, pairing
 * MediaTelephonyRecorderOptions as its config with MediaTelephonyRecorderAnynodefeMetaData.
 * Instances come only from the Builder, which starts from a name, copies an existing record,
 * restores from a PbStore, or is produced from a RecTelStack by the shared XzwoConverter.
 * toXzwoObject runs the same converter the other way. Every table operation (membership, add,
 * replace, references, traversal) delegates to the table's mediaTelephonyRecorders() collection,
 * which does the actual work. The Builder supplies the default and restore functions for config
 * and metadata that its base class calls.
 */
package de.galberex.anfe.config.media_telephony_recorder;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_recorder.MediaRecorderBackend;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.rectel.RecTelOptions;
import de.galberex.xzwo.rectel.RecTelStack;

import java.util.HashSet;

public final class MediaTelephonyRecorder
        extends MediaRecorderBackend<MediaTelephonyRecorderOptions, MediaTelephonyRecorderAnynodefeMetaData> {


    //
    // Sort
    //

    public static final PbSort SORT
            = PbSort.newInstance("MEDIA_TELEPHONY_RECORDER");


    //
    // Xzwo Converter
    //

    private static final XzwoConverter XZWO_CONVERTER_INSTANCE
            = new XzwoConverter();


    //
    // Factory Methods
    //

    public static MediaTelephonyRecorder newInstance(CsObjectRecordName name) {
        // Starts from the Builder's defaults: config from getConfigDefault and metadata from
        // getAnynodefeMetaDataDefault.
        return Builder.newInstance(name).build();
    }

    public static MediaTelephonyRecorder restore(CsObjectRecordName name, PbStore store)
            throws PbRestorationException {
        // A PbRestorationException thrown by the Builder's store constructor passes straight
        // through to the caller.
        return Builder.restore(name, store).build();
    }

    public static MediaTelephonyRecorder fromXzwoObject(RecTelStack object, MediaTelephonyRecorderOptions config) {
        // The converter turns the RecTelStack and the given options into a Builder, and the result
        // is built at once.
        return Builder.fromXzwoObject(object, config).build();
    }


    //
    // Constructor
    //

    private MediaTelephonyRecorder(Builder builder) {
        super(builder);
    }


    //
    // Sort Support
    //

    @Override
    public PbSort getSort() { return SORT; }


    //
    // Modify / Add / Remove Helper Methods for CS Object Table
    //

    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is decided by the table's telephony recorder collection, not by scanning the
        // whole table.
        return objectTable.mediaTelephonyRecorders().contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Same check as above, but against a table still under construction.
        return objectTableBuilder.mediaTelephonyRecorders().contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Adds this record to the builder's telephony recorder collection; no duplicate check is
        // made here.
        objectTableBuilder.mediaTelephonyRecorders().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>>
    replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder,
              boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // replaceReferences is passed through unchanged, and whatever the collection's replace
        // returns is handed back as an optional record.
        return objectTableBuilder.mediaTelephonyRecorders().replace(oldName, this, replaceReferences);
    }


    //
    // Referenced Objects Helper Method
    //

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The collection works out which objects this record refers to and returns them as a
        // table.
        return objectTable.mediaTelephonyRecorders().getReferencedObjects(this);
    }


    //
    // Referencing Objects Helper Methods
    //

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Results are added to the caller's builder, in contrast to getReferencingObjects, which
        // returns a new table.
        objectTable.mediaTelephonyRecorders().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Delegates to the collection's getReferencingObject, which returns the objects that refer
        // to this record.
        return objectTable.mediaTelephonyRecorders().getReferencingObject(this);
    }


    //
    // Visit Methods
    //

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        // Calling visitor.visit(this) in this class lets Java choose the visit overload by this
        // concrete static type.
        visitor.visit(this);
    }

    @Override
    public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // parent, visitedObjects and visitor are handed unchanged to the collection's traverse,
        // which drives the walk.
        objectTable.mediaTelephonyRecorders().traverse(this, parent, visitedObjects, visitor);
    }


    //
    // Xzwo Object
    //

    public final RecTelStack toXzwoObject(RecTelOptions config, AnynodeCsConfigurationGenerationOptions options) {
        // Builds the RecTelStack straight away; use toXzwoObjectBuilder when the result still
        // needs changes before build.
        return toXzwoObjectBuilder(config, options).build();
    }

    public final RecTelStack.Builder toXzwoObjectBuilder(RecTelOptions config, AnynodeCsConfigurationGenerationOptions options) {
        // One converter instance, held in a static field, serves every record because it keeps no
        // per-call state in this class.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }


    //
    // Builder Support
    //

    @Override
    public Builder newBuilder() {
        // The copy keeps every value of this record, so setters on it and build produce a separate
        // record.
        return Builder.copyOf(this);
    }


    //
    // Store Helper Method
    //

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        // Only includeDefaults reaches the config's store call; includePrivateData has no effect
        // on the config output here.
        return getConfig().store(includeDefaults);
    }


    //
    // Builder
    //

    public static final class Builder
            extends MediaRecorderBackend.Builder<MediaTelephonyRecorderOptions, MediaTelephonyRecorderAnynodefeMetaData> {


        //
        // Factory Methods
        //

        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(MediaTelephonyRecorder source) {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, PbStore store)
                throws PbRestorationException {
            // The name is given separately from the store, so the record's name is not read from
            // the store.
            return new Builder(name, store);
        }

        public static Builder fromXzwoObject(RecTelStack object, MediaTelephonyRecorderOptions config) {
            // Unlike the other factories, this one does not call a constructor itself; the
            // converter creates the builder through newBuilderInstance and fills it.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }


        //
        // Constructors
        //

        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(MediaTelephonyRecorder source) {
            super(source);
        }

        private Builder(CsObjectRecordName name, PbStore store)
                throws PbRestorationException {
            // The base constructor also gets this class's SORT together with the name and store.
            super(name, SORT, store);
        }


        //
        // Build
        //

        @Override
        public MediaTelephonyRecorder build() {
            return new MediaTelephonyRecorder(this);
        }


        //
        // Setter Methods
        //

        @Override
        public Builder setName(CsObjectRecordName name) {
            // Each setter calls the base setter and casts the result so chained calls keep this
            // Builder type; the cast throws if the base returns a different builder.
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


        /**
         * String overload of setName, kept alongside the CsObjectRecordName version so both forms
         * chain on this Builder.
         */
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
            // Takes raw PbStore metadata, separate from setAnynodefeMetaData, which takes the
            // typed metadata object.
            return (Builder) super.setMetaData(metaData);
        }


        @Override
        public Builder setConfig(MediaTelephonyRecorderOptions config) {
            return (Builder) super.setConfig(config);
        }


        @Override
        public Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }


        @Override
        public Builder setAnynodefeMetaData(MediaTelephonyRecorderAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }


        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            // this object type has no generated object names to remove
            return this;
        }


        //
        // Abstract Implementation
        //

        @Override
        protected MediaTelephonyRecorderOptions getConfigDefault() {
            // Default config the base builder uses when none was set or restored.
            return MediaTelephonyRecorderOptions.getDefaultInstance();
        }

        @Override
        protected MediaTelephonyRecorderOptions restoreConfig(PbStore store) {
            // Turns a config store back into options; used when the builder is restored from a
            // PbStore.
            return MediaTelephonyRecorderOptions.restore(store);
        }

        @Override
        protected MediaTelephonyRecorderAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return MediaTelephonyRecorderAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected MediaTelephonyRecorderAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            // Restores the typed metadata from its store; paired with getAnynodefeMetaDataDefault
            // for the case with no stored metadata.
            return MediaTelephonyRecorderAnynodefeMetaData.restore(store);
        }
    }


    //
    // Xzwo Converter
    //

    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<
            Builder, MediaTelephonyRecorderOptions, MediaTelephonyRecorderAnynodefeMetaData,
            RecTelStack.Builder, RecTelOptions> {


        //
        // Custom Anynodefe MetaData Handling
        //

        @Override
        protected MediaTelephonyRecorderAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // The converter carries its own copy of the metadata default and restore hooks,
            // matching those in the Builder.
            return MediaTelephonyRecorderAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected MediaTelephonyRecorderAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return MediaTelephonyRecorderAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }


        //
        // Builder Instantiation
        //

        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            // Called by the base converter when creating a record from a RecTelStack, so the name
            // becomes the new builder's name.
            return Builder.newInstance(name);
        }


        //
        // Xzwo Builder Instantiation
        //

        @Override
        protected RecTelStack.Builder newXzwoBuilderInstance(CsObjectRecordName name, RecTelOptions config) {
            // Called by the base converter on the way out, creating the RecTelStack builder from
            // the record name and the given options.
            return RecTelStack.Builder.newInstance(name, config);
        }
    }
}
