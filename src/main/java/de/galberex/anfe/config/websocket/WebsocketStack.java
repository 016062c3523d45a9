/*
 * Represents a websocket stack as a config-status record with WebsocketOptions as its
 * configuration and WebsocketStackAnynodefeMetaData as its frontend metadata, identified by the
 * sort WEBSOCKET_STACK. Records are created through the Builder: fresh from a name, copied through
 * newBuilder, restored from a PbStore, or converted from an xzwo WebsocketStack by the shared
 * XzwoConverter, which also converts back in toXzwoObjectBuilder. Each table operation delegates
 * to the websocketStacks() collection of the given table or table builder, passing this record.
 * The Builder's protected hooks supply default and restored config and metadata to the base
 * builder.
 */
package de.galberex.anfe.config.websocket;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.webrtc_server_backend.WebrtcServerBackend;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class WebsocketStack extends WebrtcServerBackend<WebsocketOptions, WebsocketStackAnynodefeMetaData> {
    
    /**
     * getSort returns this one instance, and WebrtcServerBackendUtils tests a record's sort
     * against it with ==, which matches by identity.
     */
    public static final PbSort SORT = PbSort.newInstance("WEBSOCKET_STACK");
    
    /**
     * A single converter serves both toXzwoObjectBuilder and Builder.fromXzwoObject. XzwoConverter
     * declares no fields of its own.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();
    
    public static WebsocketStack newInstance(final CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }
    
    public static WebsocketStack restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        return Builder.restore(name, store).build();
    }
    
    /**
     * Converts through the shared converter via Builder.fromXzwoObject and builds the record at
     * once.
     */
    public static WebsocketStack fromXzwoObject(final de.galberex.xzwo.websocket.WebsocketStack object, final WebsocketOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }
    
    
    private WebsocketStack(final Builder builder) {
        super(builder);
    }
    
    //========== INHERITED PROPERTIES =============================================================================================
    
    @Override
    public PbSort getSort() {
        return SORT;
    }
    
    @Override
    public boolean containedIn(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The check looks only in the table's websocketStacks() collection, which is the same
        // collection addTo writes into.
        return objectTable.websocketStacks().contains(this);
    }
    
    @Override
    public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.websocketStacks().contains(this);
    }
    
    @Override
    public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Writes into the websocket-stack collection of the table builder, matching where
        // containedIn looks.
        objectTableBuilder.websocketStacks().add(this);
    }
    
    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName, final ConfigStatusObjectTable.Builder objectTableBuilder,
            final boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // oldName and replaceReferences are forwarded unchanged, and the returned optional comes
        // directly from the collection's replace call.
        return objectTableBuilder.websocketStacks().replace(oldName, this, replaceReferences);
    }
    
    @Override
    public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.websocketStacks().getReferencedObjects(this);
    }
    
    @Override
    public void addReferencingObjects(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The records found are added to builder rather than returned. getReferencingObjects below
        // returns them as a table instead.
        objectTable.websocketStacks().addReferencingObjects(this, builder);
    }
    
    @Override
    public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.websocketStacks().getReferencingObject(this);
    }
    
    @Override
    public void visit(final ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        // Passing this with its static type WebsocketStack lets overload resolution pick the most
        // specific visit method that the visitor declares.
        visitor.visit(this);
    }
    
    @Override
    public void traverse(final ConfigStatusObjectTable objectTable, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // parent and visitedObjects are passed through unchanged to the collection, which performs
        // the walk from this record.
        objectTable.websocketStacks().traverse(this, parent, visitedObjects, visitor);
    }
    
    
    
    //========== METHODS ==========================================================================================================
    
    public final de.galberex.xzwo.websocket.WebsocketStack toXzwoObject(final de.galberex.xzwo.websocket.WebsocketOptions config, final AnynodeCsConfigurationGenerationOptions options) {
        // Builds immediately. Use toXzwoObjectBuilder to adjust the xzwo builder before building.
        return toXzwoObjectBuilder(config, options).build();
    }
    
    public final de.galberex.xzwo.websocket.WebsocketStack.Builder toXzwoObjectBuilder(final de.galberex.xzwo.websocket.WebsocketOptions config, final AnynodeCsConfigurationGenerationOptions options) {
        // config is the xzwo-side options type, not this record's WebsocketOptions, so the caller
        // must provide it already in xzwo form.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }
    
    
    //========== BUILDER-RELATED ==================================================================================================
    
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
        // Serializes the WebsocketOptions config with the caller's includeDefaults and
        // includePrivateData flags passed through as given.
        return getConfig().store(includeDefaults, includePrivateData);
    }
    
    /**
     * The setters re-declared below only narrow the return type to this Builder, so chains end in
     * a build() that returns WebsocketStack without casts.
     */
    public static final class Builder extends WebrtcServerBackend.Builder<WebsocketOptions, WebsocketStackAnynodefeMetaData> {
        
        public static Builder newInstance(final CsObjectRecordName name) {
            return new Builder(name);
        }
        
        public static Builder copyOf(final WebsocketStack source) {
            return new Builder(source);
        }
        
        public static Builder restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }
        
        public static Builder fromXzwoObject(final de.galberex.xzwo.websocket.WebsocketStack object, final WebsocketOptions config) {
            // The upcast to CsObjectRecord matches the parameter type of the base converter's
            // fromXzwoObject.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
        }
        
        
        private Builder(final CsObjectRecordName name) {
            super(name);
        }
        
        private Builder(final WebsocketStack source) {
            super(source);
        }
        
        private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
            // Passes SORT as the expected sort to the base restoring constructor. A
            // PbRestorationException thrown there propagates out of restore().
            super(name, SORT, store);
        }
        
        @Override
        public Builder setName(final CsObjectRecordName name) {
            // The cast assumes the base setter returns this same builder, so the chain keeps the
            // WebsocketStack.Builder type.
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
        public Builder setName(final String name) {
            return (Builder) super.setName(name);
        }
        
        @Override
        public Builder setComment(final String comment) {
            return (Builder) super.setComment(comment);
        }
        
        @Override
        public Builder setMetaData(final PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }
        
        @Override
        public Builder setConfig(final WebsocketOptions config) {
            return (Builder) super.setConfig(config);
        }
        
        @Override
        public Builder setAnynodefeMetaData(final WebsocketStackAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }
        
        @Override
        public Builder setReplication(final ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }
        
        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            // no companions
            return this;
        }
        
        @Override
        public WebsocketStack build() {
            return new WebsocketStack(this);
        }
        
        @Override
        protected WebsocketOptions getConfigDefault() {
            // Hook through which the base builder obtains a default WebsocketOptions config.
            return WebsocketOptions.getDefaultInstance();
        }
        
        @Override
        protected WebsocketOptions restoreConfig(final PbStore store) {
            // Counterpart hook that rebuilds the config from its stored form, reading what
            // storeConfig writes.
            return WebsocketOptions.restore(store);
        }
        
        @Override
        protected WebsocketStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // Hook through which the base builder obtains default metadata, taken from
            // WebsocketStackAnynodefeMetaData.getDefaultInstance().
            return WebsocketStackAnynodefeMetaData.getDefaultInstance();
        }
        
        @Override
        protected WebsocketStackAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
            return WebsocketStackAnynodefeMetaData.restore(store);
        }
    }
    
    
    //========== CONVERTER TO/FROM XZWO OBJECT ====================================================================================
    
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<Builder, WebsocketOptions, WebsocketStackAnynodefeMetaData,
                    de.galberex.xzwo.websocket.WebsocketStack.Builder, de.galberex.xzwo.websocket.WebsocketOptions> {
        
        
        /**
         * These metadata hooks repeat the Builder's, so converting from an xzwo object resolves
         * default and stored metadata the same way as restoring from a store.
         */
        @Override
        protected WebsocketStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return WebsocketStackAnynodefeMetaData.getDefaultInstance();
        }
        
        @Override
        protected WebsocketStackAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
            return WebsocketStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }
        
        @Override
        protected Builder newBuilderInstance(final CsObjectRecordName name) {
            // Lets the generic converter create a WebsocketStack.Builder for a given record name.
            return Builder.newInstance(name);
        }
        
        @Override
        protected de.galberex.xzwo.websocket.WebsocketStack.Builder newXzwoBuilderInstance(final CsObjectRecordName name,
                final de.galberex.xzwo.websocket.WebsocketOptions config) {
            // The xzwo-side builder needs both the record name and the xzwo options when it is
            // created.
            return de.galberex.xzwo.websocket.WebsocketStack.Builder.newInstance(name, config);
        }
    }
}
