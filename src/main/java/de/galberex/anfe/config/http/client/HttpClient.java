package de.galberex.anfe.config.http.client;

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

import java.util.HashSet;

/**
 * HTTP client configuration object record.
 */
public final class HttpClient extends
        ConfigStatusObjectRecord<HttpClientOptions, HttpClientAnynodefeMetaData> {

    /**
     * Sort.
     */
    public static final PbSort SORT = PbSort.newInstance("HTTP_CLIENT");

    /**
     * One stateless converter is shared by every instance and by the builder's fromXzwoObject.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    /**
     * Creates a new instance.
     */
    public static HttpClient newInstance(CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Recreates an instance of this class.
     */
    public static HttpClient restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    /**
     * Creates an instance of this class based on an existing XZWO object.
     */
    public static HttpClient fromXzwoObject(de.galberex.xzwo.http.client.HttpClient object,
            HttpClientOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }

    private HttpClient(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Indicates whether this object is contained in the given table.
     */
    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Membership is decided by the HTTP client section of the table; every table operation
        // here delegates to that section, so a new record type needs its own section.
        return objectTable.httpClients().contains(this);
    }

    /**
     * Indicates whether this object is contained in the given table.
     */
    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.httpClients().contains(this);
    }

    /**
     * Adds this object to the object table.
     */
    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.httpClients().add(this);
    }

    /**
     * Replaces the object with the provided name with this object.
     */
    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
            ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // The result holds whatever the table's replace returns for the object under the old name;
        // replaceReferences is passed on to let references to the old name be redirected.
        return objectTableBuilder.httpClients().replace(oldName, this, replaceReferences);
    }

    /**
     * Returns the objects in the given table that are referenced by this object.
     */
    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.httpClients().getReferencedObjects(this);
    }

    /**
     * Adds objects in the given object table that reference this object to the table builder.
     */
    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable,
            ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.httpClients().addReferencingObjects(this, builder);
    }

    /**
     * Returns the objects in the given object table that reference this object.
     */
    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.httpClients().getReferencingObject(this);
    }

    /**
     * Calls the method of the given visitor that is associated with this object record.
     */
    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");

        visitor.visit(this);
    }

    /**
     * Calls the relevant method of the given visitor for each referenced object of this object.
     */
    @Override
    public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.httpClients().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Converts this object into an object of type
     * {@link de.galberex.xzwo.http.client.HttpClient}.
     */
    public final de.galberex.xzwo.http.client.HttpClient toXzwoObject(
            de.galberex.xzwo.http.client.HttpClientOptions config, AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * Converts this object into a builder of
     * {@link de.galberex.xzwo.http.client.HttpClient}.
     */
    public final de.galberex.xzwo.http.client.HttpClient.Builder toXzwoObjectBuilder(
            de.galberex.xzwo.http.client.HttpClientOptions config, AnynodeCsConfigurationGenerationOptions options) {
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    /**
     * Creates a new builder based on the values of this object.
     */
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Converts the actual config to a store with option {@code includeDefaults}.
     */
    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        return getConfig().store(includeDefaults);
    }

    /**
     * Builder of the class {@link HttpClient}.
     */
    public static final class Builder
            extends
                ConfigStatusObjectRecord.Builder<HttpClientOptions, HttpClientAnynodefeMetaData> {

        /**
         * Creates a new builder initialized with the default values.
         */
        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        /**
         * Creates a builder initialized with values of the given source.
         */
        public static Builder copyOf(HttpClient source) {
            return new Builder(source);
        }

        /**
         * Creates a builder initialized with values restored from the given store.
         */
        public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }

        /**
         * Creates a builder initialized with values of the given source object.
         */
        public static Builder fromXzwoObject(de.galberex.xzwo.http.client.HttpClient object,
                HttpClientOptions config) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(HttpClient source) {
            super(source);
        }

        /**
         * Passes SORT so the base builder restores the store as an HTTP client record.
         */
        private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            super(name, SORT, store);
        }

        /**
         * The setters below only narrow the return type to this Builder so chained calls keep the
         * subclass type; the cast holds because the base setters return this.
         */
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
        public Builder setConfig(HttpClientOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(HttpClientAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        /**
         * This record type has no generated objects, so there are no names to remove.
         */
        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            // Nothing to do.
            return this;
        }

        /**
         * Creates an instance of {@link HttpClient} based on the values of this builder.
         */
        @Override
        public HttpClient build() {
            return new HttpClient(this);
        }

        /**
         * The default and restore hooks here and in the converter must produce the same types,
         * since both paths build the same record.
         */
        @Override
        protected HttpClientOptions getConfigDefault() {
            return HttpClientOptions.getDefaultInstance();
        }

        @Override
        protected HttpClientOptions restoreConfig(PbStore store) {
            return HttpClientOptions.restore(store);
        }

        @Override
        protected HttpClientAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return HttpClientAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected HttpClientAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return HttpClientAnynodefeMetaData.restore(store);
        }
    }

    private static final class XzwoConverter
            extends
                ConfigStatusObjectRecord.XzwoConverter<Builder, HttpClientOptions, HttpClientAnynodefeMetaData, de.galberex.xzwo.http.client.HttpClient.Builder, de.galberex.xzwo.http.client.HttpClientOptions> {

        @Override
        protected HttpClientAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return HttpClientAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected HttpClientAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return HttpClientAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected HttpClient.Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        @Override
        protected de.galberex.xzwo.http.client.HttpClient.Builder newXzwoBuilderInstance(CsObjectRecordName name,
                de.galberex.xzwo.http.client.HttpClientOptions config) {
            return de.galberex.xzwo.http.client.HttpClient.Builder.newInstance(name, config);
        }
    }
}
