package de.galberex.anfe.config.media_file_recorder;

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
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.recfile.RecFileOptions;
import de.galberex.xzwo.recfile.RecFileStack;

import java.util.HashSet;

/**
 * Media File Recorder config object.
 */
public final class MediaFileRecorder
    extends MediaRecorderBackend<MediaFileRecorderOptions,
                                 MediaFileRecorderAnynodefeMetaData>
{
    /**
     * The media file recorder sort.
     */
    public static final PbSort SORT = PbSort.newInstance("MEDIA_FILE_RECORDER");

    /**
     * One shared converter serves both toXzwoObjectBuilder and Builder.fromXzwoObject; it is
     * stateless here, so sharing it across calls and threads adds no coupling between conversions.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();


    /**
     * Returns a new instance of the media file recorder with the given {@link CsObjectRecordName name}.
     */
    public static MediaFileRecorder newInstance(CsObjectRecordName name)
    {
        // Every factory goes through a Builder so that defaults for config and meta data are
        // filled in by the Builder hooks rather than duplicated here.
        return Builder.newInstance(name).build();
    }


    /**
     * Creates a new instance of the media file recorder with the given name and restores all configuration
     * relevant properties from the given store.
     */
    public static MediaFileRecorder restore(CsObjectRecordName name, PbStore store)
        throws PbRestorationException
    {
        // Restoration can fail with PbRestorationException, which is passed on unchanged; no
        // partially restored instance is ever returned.
        return Builder.restore(name, store).build();
    }


    /**
     * Creates a new instance of the media file recorder with a given xzwo object.
     */
    public static MediaFileRecorder fromXzwoObject(RecFileStack object, MediaFileRecorderOptions
                                                   config)
    {
        // The xzwo object and the options are handed to the shared converter, which creates the
        // builder through newBuilderInstance.
        return Builder.fromXzwoObject(object, config).build();
    }


    /**
     * Private so that instances only come from the Builder, which has already applied defaults and
     * restored values.
     */
    private MediaFileRecorder(Builder builder)
    {
        super(builder);
    }


    @Override
    public PbSort getSort()
    {
        // Always the one SORT constant, so every media file recorder shares a sort regardless of
        // its name or config.
        return SORT;
    }


    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is checked only in the media file recorder section of the table, not in other
        // object sections.
        return objectTable.mediaFileRecorders().contains(this);
    }


    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Same check as for a finished table, but against a builder that is still being assembled.
        return objectTableBuilder.mediaFileRecorders().contains(this);
    }


    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Adds this instance to the media file recorder section; whether an entry with the same
        // name is rejected or replaced is decided by that section.
        objectTableBuilder.mediaFileRecorders().add(this);
    }


    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
                                                                        ConfigStatusObjectTable.Builder
                                                                        objectTableBuilder,
                                                                        boolean replaceReferences)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // When replaceReferences is true, objects that point to oldName are meant to be redirected
        // to this instance; the returned Optional carries the record that was replaced, if any.
        return objectTableBuilder.mediaFileRecorders().replace(oldName, this, replaceReferences);
    }


    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Delegates to the section so that reference lookup stays in one place for all media file
        // recorders.
        return objectTable.mediaFileRecorders().getReferencedObjects(this);
    }


    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable,
                                      ConfigStatusObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Results are added into the caller's builder, so the same builder can collect referencing
        // objects from several records.
        objectTable.mediaFileRecorders().addReferencingObjects(this, builder);
    }


    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Returns a table of the objects that point at this recorder, as opposed to
        // getReferencedObjects, which returns the objects this recorder points at.
        return objectTable.mediaFileRecorders().getReferencingObject(this);
    }


    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(visitor, "visitor");
        // Double dispatch: the visitor picks its MediaFileRecorder overload from the static type
        // of this.
        visitor.visit(this);
    }


    @Override
    public void traverse(ConfigStatusObjectTable objectTable,
                         PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects,
                         ConfigStatusObjectRecordTraverseVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // visitedObjects is shared across the whole traversal and is mutated, which stops an
        // object from being visited twice when references form cycles.
        objectTable.mediaFileRecorders().traverse(this, parent, visitedObjects, visitor);
    }


    /**
     * Returns a {@link RecFileStack xzwo media file recorder} for the given
     * {@link RecFileOptions media file recorder config}.
     */
    public final RecFileStack toXzwoObject(RecFileOptions config,
                                           AnynodeCsConfigurationGenerationOptions options)
    {
        // Convenience form of toXzwoObjectBuilder for callers that need no further changes before
        // building.
        return toXzwoObjectBuilder(config, options).build();
    }


    /**
     * Returns the {@link RecFileStack.Builder builder} of the xzwo media file recorder for the
     * given {@link RecFileOptions media file recorder config}.
     */
    public final RecFileStack.Builder toXzwoObjectBuilder(RecFileOptions config,
                                                          AnynodeCsConfigurationGenerationOptions options)
    {
        // The converter copies the common record fields; the RecFileOptions passed in become the
        // xzwo config via newXzwoBuilderInstance.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }


    @Override
    public Builder newBuilder()
    {
        // Returns a builder pre-filled from this instance, so that changes produce a new object
        // and this one stays as it is.
        return Builder.copyOf(this);
    }


    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData)
    {
        // includePrivateData is ignored here; only includeDefaults decides what the config store
        // contains.
        return getConfig().store(includeDefaults);
    }


    /**
     * Builder class for the media file recorder.
     */
    public static final class Builder
        extends MediaRecorderBackend.Builder<MediaFileRecorderOptions,
                                             MediaFileRecorderAnynodefeMetaData>
    {
        /**
         * Returns a new builder of the media file recorder with the given
         * {@link CsObjectRecordName name}.
         */
        public static Builder newInstance(CsObjectRecordName name)
        {
            // Starts from defaults taken from getConfigDefault and getAnynodefeMetaDataDefault.
            return new Builder(name);
        }


        /**
         * Returns a new builder pre-filled with the properties of the given media file recorder.
         */
        public static Builder copyOf(MediaFileRecorder source)
        {
            return new Builder(source);
        }


        /**
         * Creates a new builder of the media file recorder with the given name and restores all
         * configuration relevant properties from the given store.
         */
        public static Builder restore(CsObjectRecordName name, PbStore store)
            throws PbRestorationException
        {
            return new Builder(name, store);
        }


        /**
         * Creates a new builder of the media file recorder with a given xzwo object.
         */
        public static MediaFileRecorder.Builder fromXzwoObject(RecFileStack object,
                                                               MediaFileRecorderOptions config)
        {
            // The cast is needed because the shared converter is typed against CsObjectRecord, not
            // RecFileStack.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
        }


        private Builder(CsObjectRecordName name)
        {
            super(name);
        }


        private Builder(MediaFileRecorder source)
        {
            super(source);
        }


        private Builder(CsObjectRecordName name, PbStore store)
            throws PbRestorationException
        {
            // SORT is passed so that the superclass can check or tag the restored store with the
            // media file recorder sort.
            super(name, SORT, store);
        }


        /**
         * Sets the name of the media file recorder and returns a reference to this builder so
         * that calls can be chained.
         */
        @Override
        public Builder setName(CsObjectRecordName name)
        {
            // Each setter only narrows the return type to this Builder so that chained calls keep
            // access to the subclass methods.
            return (Builder) super.setName(name);
        }


        /**
         * Sets the enabled state and returns a reference to this builder so that calls can be
         * chained.
         */
        @Override
        public Builder setEnabled(boolean enabled)
        {
            return (Builder) super.setEnabled(enabled);
        }


        /**
         * Sets the disabled here state and returns a reference to this builder so that calls can be
         * chained.
         */
        @Override
        public Builder setDisabledHere(boolean disabledHere)
        {
            return (Builder) super.setDisabledHere(disabledHere);
        }


        /**
         * Sets the fallback state and returns a reference to this builder so that calls can be
         * chained.
         */
        @Override
        public Builder setFallback(boolean fallback)
        {
            return (Builder) super.setFallback(fallback);
        }


        /**
         * Sets the visible state and returns a reference to this builder so that calls can be
         * chained.
         */
        @Override
        public Builder setVisible(boolean visible)
        {
            return (Builder) super.setVisible(visible);
        }


        /**
         * Sets the protected state and returns a reference to this builder so that calls can be
         * chained.
         */
        @Override
        public Builder setProtected(boolean value)
        {
            return (Builder) super.setProtected(value);
        }


        /**
         * Sets the state of the tr mark and returns a reference to this builder so that calls can
         * be chained.
         */
        @Override
        public Builder setTrMark(boolean trMark)
        {
            return (Builder) super.setTrMark(trMark);
        }


        /**
         * Sets the name of the media file recorder and returns a reference to this builder so
         * that calls can be chained.
         */
        @Override
        public Builder setName(String name)
        {
            return (Builder) super.setName(name);
        }


        /**
         * Sets the comment of the media file recorder and returns a reference to this builder so
         * that calls can be chained.
         */
        @Override
        public Builder setComment(String comment)
        {
            return (Builder) super.setComment(comment);
        }


        /**
         * Sets the generic meta data store and returns a reference to this builder so that calls
         * can be chained.
         */
        @Override
        public Builder setMetaData(PbStore metaData)
        {
            return (Builder) super.setMetaData(metaData);
        }


        /**
         * Sets the {@link MediaFileRecorderOptions config} for this object and returns a reference
         * to this builder so that calls can be chained.
         */
        @Override
        public Builder setConfig(MediaFileRecorderOptions config)
        {
            return (Builder) super.setConfig(config);
        }


        /**
         * Sets the {@link ReplicationOptions replication} relevant information for this object
         * and returns a reference to this builder so that calls can be chained.
         */
        @Override
        public Builder setReplication(ReplicationOptions replication)
        {
            return (Builder) super.setReplication(replication);
        }


        /**
         * Sets the {@link MediaFileRecorderAnynodefeMetaData anynodefe meta data} for this
         * object and returns a reference to this builder so that calls can be chained.
         */
        @Override
        public Builder setAnynodefeMetaData(MediaFileRecorderAnynodefeMetaData anynodefeMetaData)
        {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }


        /**
         * The media file recorder does not generate other objects, so this method does nothing.
         */
        @Override
        public Builder removeNamesOfObjectsToBeGenerated()
        {
            // Returns this unchanged, which keeps the chaining contract even though nothing is
            // removed.
            return this;
        }


        /**
         * Builds a new instance of the media file recorder.
         */
        @Override
        public MediaFileRecorder build()
        {
            // Each call creates a separate instance, so the builder can be reused afterwards.
            return new MediaFileRecorder(this);
        }


        /**
         * Gets the default instance of the media file recorder config.
         */
        @Override
        protected MediaFileRecorderOptions getConfigDefault()
        {
            return MediaFileRecorderOptions.getDefaultInstance();
        }


        /**
         * Restores the media file recorder config from the given store.
         */
        @Override
        protected MediaFileRecorderOptions restoreConfig(PbStore store)
        {
            return MediaFileRecorderOptions.restore(store);
        }


        /**
         * Gets the default instance of the media file recorder anynodefe meta data object.
         */
        @Override
        protected MediaFileRecorderAnynodefeMetaData getAnynodefeMetaDataDefault()
        {
            return MediaFileRecorderAnynodefeMetaData.getDefaultInstance();
        }


        /**
         * Restores the media file recorder meta data from the given store.
         */
        @Override
        protected MediaFileRecorderAnynodefeMetaData restoreAnynodefeMetaData(PbStore store)
        {
            return MediaFileRecorderAnynodefeMetaData.restore(store);
        }
    }


    /**
     * Converter class for an xzwo media file recorder.
     */
    private static final class XzwoConverter
        extends ConfigStatusObjectRecord.XzwoConverter<MediaFileRecorder.Builder,
                                                       MediaFileRecorderOptions,
                                                       MediaFileRecorderAnynodefeMetaData,
                                                       RecFileStack.Builder,
                                                       RecFileOptions>
    {
        /**
         * Gets the default instance of the anynodefe media file recorder meta data.
         */
        @Override
        protected MediaFileRecorderAnynodefeMetaData getAnynodefeMetaDataDefault()
        {
            return MediaFileRecorderAnynodefeMetaData.getDefaultInstance();
        }


        /**
         * Restores the anynodefe media file recorder meta data from the given store.
         */
        @Override
        protected MediaFileRecorderAnynodefeMetaData
        restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore)
        {
            return MediaFileRecorderAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }


        /**
         * Returns a new instance of the media file recorder builder with the given
         * {@link CsObjectRecordName name}.
         */
        @Override
        protected MediaFileRecorder.Builder newBuilderInstance(CsObjectRecordName name)
        {
            return MediaFileRecorder.Builder.newInstance(name);
        }


        /**
         * Returns a new instance of the xzwo media file recorder builder with the given
         * {@link CsObjectRecordName name} and {@link RecFileOptions}.
         */
        @Override
        protected RecFileStack.Builder newXzwoBuilderInstance(CsObjectRecordName name,
                                                              RecFileOptions config)
        {
            return RecFileStack.Builder.newInstance(name, config);
        }
    }
}
