/*
 * Models a file-based media sources provider as a config-status record. Instances come only from
 * the nested Builder, because the constructor is private; the builder can be started empty,
 * restored from a PbStore, copied, or filled from an MsfileProvider. Operations that add, find,
 * replace or walk records in a ConfigStatusObjectTable go to that table's
 * mediaSourcesFileBasedProviders collection. Conversion in both directions with MsfileProvider
 * goes through one static XzwoConverter. Options and meta data come from hook methods that the
 * base builder calls for defaults and restoration.
 */
package de.galberex.anfe.config.media_sources_file;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_sources.MediaSourcesProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.msfile.MsfileOptions;
import de.galberex.xzwo.msfile.MsfileProvider;

import java.util.HashSet;

/** File based provider of media sources */
public final class MediaSourcesFileBasedProvider
        extends MediaSourcesProvider<MediaSourcesFileBasedOptions,
                                     MediaSourcesFileBasedProviderAnynodefeMetaData> {

    /** Sort */
    public static final PbSort SORT = PbSort.newInstance("MSFILE_PROVIDER");

    /** Returns a new media sources file based provider for the given name. */
    public static MediaSourcesFileBasedProvider newInstance(final CsObjectRecordName name) {
        // Starts a builder that has only the name set, leaves every other property to the
        // builder's defaults, and builds it straight away.
        return MediaSourcesFileBasedProvider.Builder.newInstance(name).build();
    }

    /** Returns the media sources file based provider that is restored from the given store. */
    public static MediaSourcesFileBasedProvider restore(final CsObjectRecordName name,
                                                        final PbStore store)
                throws PbRestorationException {
        // The builder's restoring constructor passes SORT to the base builder together with the
        // store. A PbRestorationException from restoring propagates to the caller unchanged.
        return MediaSourcesFileBasedProvider.Builder.restore(name, store).build();
    }

    /** Converts the given CS object record to a new object. */
    public static MediaSourcesFileBasedProvider fromXzwoObject(
               final MsfileProvider object,
               final MediaSourcesFileBasedOptions config) {
        // Goes through the shared converter by way of Builder.fromXzwoObject, so both conversion
        // directions use the same converter instance.
        return MediaSourcesFileBasedProvider.Builder.fromXzwoObject(object, config).build();
    }

    /**
     * Creates a new media sources file based provider
     * based on the given builder.
     */
    private MediaSourcesFileBasedProvider(final Builder builder) {
        // The subclass declares no instance fields of its own, so all state is taken over by the
        // base class from the builder.
        super(builder);
    }

    @Override
    public PbSort getSort() {
        // The same SORT is passed to the base builder when restoring from a store, so stored and
        // restored records of this type share one sort value.
        return SORT;
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable objectTable) {
        // The argument check comes first, so a null table fails here rather than deep inside the
        // table code.
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is checked only in the table's collection of file-based providers, not in the
        // collections for other record types.
        return objectTable.mediaSourcesFileBasedProviders().contains(this);
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.mediaSourcesFileBasedProviders().contains(this);
    }

    @Override
    public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Whatever the collection does with a second record of the same name is left to its add
        // method.
        objectTableBuilder.mediaSourcesFileBasedProviders().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
                final CsObjectRecordName oldRecordName,
                final ConfigStatusObjectTable.Builder objectTableBuilder,
                final boolean replaceReferencesInSupplementaryRecords) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // The collection swaps the record stored under oldRecordName for this one; the flag
        // decides whether references held by supplementary records are rewritten as well, and the
        // collection's optional result is returned as is.
        return objectTableBuilder
                .mediaSourcesFileBasedProviders()
                .replace(
                    oldRecordName,
                    this,
                    replaceReferencesInSupplementaryRecords);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(
               final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The collection works out which records this provider refers to and returns them as a new
        // table.
        return objectTable.mediaSourcesFileBasedProviders().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
                final ConfigStatusObjectTable objectTable,
                final ConfigStatusObjectTable.Builder referencingObjects) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Found referencing records are added to the caller's referencingObjects builder rather
        // than returned, so results from several calls can be gathered into one table.
        objectTable.mediaSourcesFileBasedProviders().addReferencingObjects(this, referencingObjects);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(
               final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Unlike addReferencingObjects, this variant hands back its own table, built by the
        // collection's getReferencingObject.
        return objectTable.mediaSourcesFileBasedProviders().getReferencingObject(this);
    }

    @Override
    public void visit(final ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        // Passing this with its static type makes the visitor call its overload for file-based
        // providers.
        visitor.visit(this);
    }

    @Override
    public void traverse(final ConfigStatusObjectTable objectTable,
                         final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The same visitedObjects set is handed on, so anything the collection records in it
        // during traversal is seen by the caller, and parent is passed on unchanged.
        objectTable.mediaSourcesFileBasedProviders().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Returns the CS file-based media source provider object of this object
     * by using the given options and AnyNode/CS configuration generation options.
     */
    public final MsfileProvider toXzwoObject(
               final MsfileOptions config,
               final AnynodeCsConfigurationGenerationOptions options) {
        // Builds the result at once from the builder made by toXzwoObjectBuilder; callers that
        // need to adjust the MsfileProvider first should call that method instead.
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * Returns the builder of the CS file-based media source provider object of this object
     * by using the given options and AnyNode/CS configuration generation options.
     */
    public final MsfileProvider.Builder toXzwoObjectBuilder(
               final MsfileOptions config,
               final AnynodeCsConfigurationGenerationOptions options) {
        // The converter gets this provider together with both option objects and returns an
        // MsfileProvider.Builder that has not been built yet.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    /** Converter between this provider and its XZWO counterpart */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE =
            new XzwoConverter();

    @Override
    public MediaSourcesFileBasedProvider.Builder newBuilder() {
        // A builder copied from this record, so changed copies can be made without touching this
        // instance.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final boolean includeDefaults,
                                  final boolean includePrivateData) {
        // Only includeDefaults is passed to the options' store; includePrivateData is not used
        // here.
        return getConfig().store(includeDefaults);
    }

    /** Builder of media sources file based provider */
    public static final class Builder
            extends MediaSourcesProvider.Builder<MediaSourcesFileBasedOptions, MediaSourcesFileBasedProviderAnynodefeMetaData> {

        /** Returns a new builder for a media sources file based provider with the given name. */
        public static MediaSourcesFileBasedProvider.Builder newInstance(final CsObjectRecordName name) {
            // The builder constructors are private, so these factory methods are the ways to
            // obtain a builder.
            return new Builder(name);
        }

        /**
         * Returns a new builder for a media sources file based provider
         * that is a copy of the given one.
         */
        public static MediaSourcesFileBasedProvider.Builder copyOf(final MediaSourcesFileBasedProvider provider) {
            // Used by newBuilder to start from an existing provider.
            return new Builder(provider);
        }

        /** Returns a new builder that is a restoration of the given store. */
        public static MediaSourcesFileBasedProvider.Builder restore(final CsObjectRecordName name,
                                                                    final PbStore store)
                throws PbRestorationException {
            // Restores the builder and lets a PbRestorationException from the base constructor
            // reach the caller.
            return new Builder(name, store);
        }

        /** Returns a new builder for a CS object record that is initialized by the given CS object record. */
        public static MediaSourcesFileBasedProvider.Builder fromXzwoObject(
                   final MsfileProvider object,
                   final MediaSourcesFileBasedOptions config) {
            // Runs the shared converter, which makes a builder through newBuilderInstance and
            // fills it from the MsfileProvider and the given options.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        /** Constructor */
        private Builder(final CsObjectRecordName name) {
            super(name);
        }

        /** Constructor */
        private Builder(final MediaSourcesFileBasedProvider provider) {
            super(provider);
        }

        /**
         * Constructs a new Builder for the media sources file based provider
         * that is restored from the given store.
         */
        private Builder(final CsObjectRecordName name,
                        final PbStore store)
                throws PbRestorationException {
            // SORT is passed so the base builder restores the store as this record type.
            super(name, SORT, store);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setName(final CsObjectRecordName name) {
            // Each override calls the base setter and casts the result to this builder type, so
            // chained calls keep access to the methods of this class.
            return (MediaSourcesFileBasedProvider.Builder) super.setName(name);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setEnabled(
                final boolean enabled) {
            return (MediaSourcesFileBasedProvider.Builder) super.setEnabled(enabled);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setDisabledHere(
                final boolean disabledHere) {
            return (MediaSourcesFileBasedProvider.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setFallback(
                final boolean fallback) {
            return (MediaSourcesFileBasedProvider.Builder) super.setFallback(fallback);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setVisible(
                final boolean visible) {
            return (MediaSourcesFileBasedProvider.Builder) super.setVisible(visible);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setProtected(
                   final boolean protect) {
            return (MediaSourcesFileBasedProvider.Builder) super.setProtected(protect);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setTrMark(
                   final boolean trMark) {
            return (MediaSourcesFileBasedProvider.Builder) super.setTrMark(trMark);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setName(
                final String name) {
            // Overload taking a String name, next to the one taking a CsObjectRecordName at the
            // top of the setters.
            return (MediaSourcesFileBasedProvider.Builder) super.setName(name);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setComment(
                final String comment) {
            return (MediaSourcesFileBasedProvider.Builder) super.setComment(comment);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setMetaData(
                final PbStore metaData) {
            return (MediaSourcesFileBasedProvider.Builder) super.setMetaData(metaData);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setConfig(
                   final MediaSourcesFileBasedOptions config) {
            return (MediaSourcesFileBasedProvider.Builder) super.setConfig(config);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setAnynodefeMetaData(
                final MediaSourcesFileBasedProviderAnynodefeMetaData anynodefeMetaData) {
            return (MediaSourcesFileBasedProvider.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder setReplication(
                   final ReplicationOptions replication) {
            return (MediaSourcesFileBasedProvider.Builder) super.setReplication(replication);
        }

        @Override
        public MediaSourcesFileBasedProvider.Builder removeNamesOfObjectsToBeGenerated() {
            // Only the XZWO provider name held in the options is cleared here.
            MediaSourcesFileBasedOptions config = getConfig();
            // If no name is present, the options stay untouched and setConfig is not called.
            if (config.getXzwoProviderName().isPresent()) {
                // The options are changed through a fresh builder of their own: for example,
                // options with a provider name present come back with the same settings and an
                // empty provider name.
                config = config
                            .newBuilder()
                            .setXzwoProviderName(PbOptional.empty())
                            .build();
                // Without this call the builder would keep the old options, since the new ones
                // exist only in the local variable.
                setConfig(config);
            }
            return this;
        }

        @Override
        public MediaSourcesFileBasedProvider build() {
            // Passes this builder to the private constructor, so the result reflects the builder's
            // current settings.
            return new MediaSourcesFileBasedProvider(this);
        }

        @Override
        protected MediaSourcesFileBasedOptions getConfigDefault() {
            // Hook the base builder uses when no options have been set.
            return MediaSourcesFileBasedOptions.getDefaultInstance();
        }

        @Override
        protected MediaSourcesFileBasedOptions restoreConfig(final PbStore store) {
            // Hook the base builder uses to turn the stored options back into
            // MediaSourcesFileBasedOptions.
            return MediaSourcesFileBasedOptions.restore(store);
        }

        @Override
        protected MediaSourcesFileBasedProviderAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // Hook supplying default meta data for this provider type.
            return MediaSourcesFileBasedProviderAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected MediaSourcesFileBasedProviderAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
            // Hook restoring meta data of this provider type from its store.
            return MediaSourcesFileBasedProviderAnynodefeMetaData.restore(store);
        }
    }

    /** Converter for XZWO object */
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<MediaSourcesFileBasedProvider.Builder,
                                                           MediaSourcesFileBasedOptions,
                                                           MediaSourcesFileBasedProviderAnynodefeMetaData,
                                                           MsfileProvider.Builder,
                                                           MsfileOptions> {

        @Override
        protected Builder newBuilderInstance(final CsObjectRecordName name) {
            // Builders the converter creates when reading an MsfileProvider start from the plain
            // newInstance factory.
            return MediaSourcesFileBasedProvider.Builder.newInstance(name);
        }

        @Override
        protected MsfileProvider.Builder newXzwoBuilderInstance(final CsObjectRecordName name, final MsfileOptions msfileProviderOptions) {
            // The XZWO builder is made from the record name and the MsfileOptions supplied by the
            // caller of toXzwoObjectBuilder.
            return MsfileProvider.Builder.newInstance(name, msfileProviderOptions);
        }

        @Override
        protected MediaSourcesFileBasedProviderAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // Same default meta data as the builder's own hook, so converted and newly created
            // providers start alike.
            return MediaSourcesFileBasedProviderAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected MediaSourcesFileBasedProviderAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
            // Meta data restoration matches Builder.restoreAnynodefeMetaData.
            return MediaSourcesFileBasedProviderAnynodefeMetaData.restore(store);
        }
    }
}
