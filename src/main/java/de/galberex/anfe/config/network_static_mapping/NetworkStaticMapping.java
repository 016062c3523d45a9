/*
 * Defines a configuration record type for a static network mapping. Records are built only through
 * the nested Builder, which can start from a name, copy an existing record, restore from a PbStore
 * using SORT, or be filled from an InMapStaticStack. Every table operation (membership, adding,
 * replacing, reference lookup, traversal) first null-checks the table argument, then delegates to
 * the networkStaticMappings collection of a ConfigStatusObjectTable or of its Builder. Conversion
 * in both directions goes through one shared XzwoConverter, whose overridden hooks give the
 * generic superclass converter this type's builders and metadata defaults.
 */
package de.galberex.anfe.config.network_static_mapping;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.map.static_.InMapStaticOptions;
import de.galberex.xzwo.in.map.static_.InMapStaticStack;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Record type for a static network mapping. It holds its options and its metadata, and converts to
 * and from an InMapStaticStack. Instances are only created through Builder.
 */
public final class NetworkStaticMapping extends ConfigStatusObjectRecord<NetworkStaticMappingOptions, NetworkStaticMappingAnynodefeMetaData> {
    /**
     * The sort is passed to the store-restoring Builder constructor, so restore and getSort both
     * use this same value.
     */
    public static final PbSort SORT = PbSort.newInstance("IN_MAP_STATIC_STACK");

    /**
     * One shared, stateless converter. Both the record methods and Builder.fromXzwoObject go
     * through this instance.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();
    
    /**
     * Shortcut for Builder.newInstance(name).build(). Nothing is set on the Builder beyond what
     * its name-only constructor does.
     */
    public static NetworkStaticMapping newInstance(final CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Any PbRestorationException from the Builder's store constructor propagates unchanged, and no
     * record is returned in that case.
     */
    public static NetworkStaticMapping restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        return Builder.restore(name, store).build();
    }
    
    /**
     * Builds a record from an InMapStaticStack, using config for the mapping options.
     */
    public static NetworkStaticMapping fromXzwoObject(final InMapStaticStack object, final NetworkStaticMappingOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }
    
    /**
     * This private constructor is reached only from Builder.build, which passes itself in. The
     * builder is then handed straight to the superclass constructor.
     */
    private NetworkStaticMapping(final NetworkStaticMapping.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }
    
    @Override
    public boolean containedIn(final ConfigStatusObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        // Membership is checked only against the table's networkStaticMappings collection. A
        // record of this type is never looked up in any other collection.
        return objectTable.networkStaticMappings().contains(this); 
    }
    
    @Override
    public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        // This overload checks the builder's collection rather than a finished table's. It uses
        // the same collection that addTo writes to, so a record added to this builder is looked up
        // in the place it went.
        return objectTableBuilder.networkStaticMappings().contains(this); 
    }
    
    @Override
    public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Adds this record to the same networkStaticMappings collection that the builder overload
        // of containedIn checks.
        objectTableBuilder.networkStaticMappings().add(this); 
    }
    
    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName, final ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Passes oldName, this record and the replaceReferences flag through unchanged. The
        // returned PbOptional comes straight from the collection's replace call.
        return objectTableBuilder.networkStaticMappings().replace(oldName, this, replaceReferences); 
    }
    
    @Override
    public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        // The collection answers the lookup with this record as the key and returns a whole table.
        return objectTable.networkStaticMappings().getReferencedObjects(this); 
    }
    
    @Override
    public void addReferencingObjects(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder) {
        checkNotNull(objectTable, "objectTable");
        // Unlike getReferencingObjects, this writes the results into the caller's builder instead
        // of returning a new table.
        objectTable.networkStaticMappings().addReferencingObjects(this, builder);
    }
    
    @Override
    public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        // Returns the result as a table, using the same collection that addReferencingObjects
        // writes through.
        return objectTable.networkStaticMappings().getReferencingObject(this);
    }
    
    
    @Override
    public void visit(final ConfigStatusObjectRecordVisitor visitor) {
        checkNotNull(visitor, "visitor");
        // Double dispatch: because the static type of this is NetworkStaticMapping, the visitor
        // overload for this type is chosen at compile time.
        visitor.visit(this);
    }

    /**
     * Delegates to the table's collection. The parent and the visitedObjects set are handed on as
     * they are, so cycle tracking stays with the caller.
     */
    @Override
    public void traverse(final ConfigStatusObjectTable objectTable, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
        checkNotNull(objectTable, "objectTable");
        objectTable.networkStaticMappings().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Builds the InMapStaticStack immediately. Use toXzwoObjectBuilder if the caller needs to
     * adjust it before building.
     */
    public InMapStaticStack toXzwoObject(final InMapStaticOptions config, final AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config, options).build();
    }

    public InMapStaticStack.Builder toXzwoObjectBuilder(final InMapStaticOptions config, final AnynodeCsConfigurationGenerationOptions options) {
        // Returns the converter's InMapStaticStack.Builder without building it, so callers can
        // still change it. toXzwoObject simply calls build on this result.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public Builder newBuilder() {
        // The returned Builder is seeded from this record, so the caller can change fields and
        // build a modified copy.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
        // Writes only the options returned by getConfig. The includeDefaults and
        // includePrivateData flags are not passed to the options' store call.
        return getConfig().store();
    }
    
    /**
     * Builder whose overridden setters narrow the return type to this Builder, so chained calls
     * keep the subtype. Each override only delegates and casts.
     */
    public static final class Builder extends ConfigStatusObjectRecord.Builder<NetworkStaticMappingOptions, NetworkStaticMappingAnynodefeMetaData> {
        public static Builder newInstance(final CsObjectRecordName name) {
            return new Builder(name);
        }
        
        /**
         * Seeds a new Builder from source through the superclass copy constructor. The record's
         * newBuilder method calls this.
         */
        public static Builder copyOf(final NetworkStaticMapping source) {
            return new Builder(source);
        }

        /**
         * Restores from the store using this type's SORT, and throws PbRestorationException if the
         * store cannot be read back.
         */
        public static Builder restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }
        
        public static Builder fromXzwoObject(final InMapStaticStack object, final NetworkStaticMappingOptions config) {
            // Unlike the other factories, this one does not call a constructor directly. It
            // delegates to the shared converter, whose type parameter fixes the result as a
            // NetworkStaticMapping.Builder.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }
        
        private Builder(final CsObjectRecordName name) {
            super(name);
        }

        private Builder(final NetworkStaticMapping source) {
            super(source);
        }

        private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
            // Restores with SORT, the same sort getSort reports.
            super(name, SORT, store);
        }

        @Override
        public NetworkStaticMapping.Builder setName(final CsObjectRecordName name) {
            return (Builder) super.setName(name);
        }
        
        @Override
        public NetworkStaticMapping.Builder setEnabled(final boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }
        
        @Override
        public NetworkStaticMapping.Builder setDisabledHere(final boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }
        
        @Override
        public NetworkStaticMapping.Builder setFallback(final boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }
        
        @Override
        public NetworkStaticMapping.Builder setVisible(final boolean visible) {
            return (Builder) super.setVisible(visible);
        }
        
        @Override
        public NetworkStaticMapping.Builder setProtected(final boolean value) {
            return (Builder) super.setProtected(value);
        }
        
        @Override
        public NetworkStaticMapping.Builder setTrMark(final boolean trMark) {
            return (Builder) super.setTrMark(trMark);
        }
        
        @Override
        public NetworkStaticMapping.Builder setName(final String name) {
            // This String overload sits alongside the CsObjectRecordName overload of setName
            // above. Both narrow the return type in the same way.
            return (Builder) super.setName(name);
        }
        
        @Override
        public NetworkStaticMapping.Builder setComment(final String comment) {
            return (Builder) super.setComment(comment);
        }
        
        @Override
        public NetworkStaticMapping.Builder setMetaData(final PbStore metaData) {
            // setMetaData takes a raw PbStore, whereas setAnynodefeMetaData below takes the typed
            // NetworkStaticMappingAnynodefeMetaData object.
            return (Builder) super.setMetaData(metaData);
        }
        
        @Override
        public NetworkStaticMapping.Builder setConfig(NetworkStaticMappingOptions config) {
            return (Builder) super.setConfig(config);
        }
        
        @Override
        public NetworkStaticMapping.Builder setAnynodefeMetaData(NetworkStaticMappingAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public NetworkStaticMapping.Builder setReplication(final ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }
        
        @Override
        public NetworkStaticMapping.Builder removeNamesOfObjectsToBeGenerated() {
            // Returns this without calling the superclass method, so for this type the builder is
            // left unchanged.
            return this;
        }
        
        @Override
        public NetworkStaticMapping build() {
            // This is the only caller of the private record constructor, so every record instance
            // comes out of a Builder.
            return new NetworkStaticMapping(this);
        }

        @Override
        protected NetworkStaticMappingOptions getConfigDefault() {
            // Supplies this type's default options to the superclass Builder through this
            // overridden hook.
            return NetworkStaticMappingOptions.getDefaultInstance();
        }
        
        @Override
        protected NetworkStaticMappingOptions restoreConfig(PbStore store) {
            // Reads the options part of a store through NetworkStaticMappingOptions.restore.
            return NetworkStaticMappingOptions.restore(store);
        }

        @Override
        protected NetworkStaticMappingAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // Returns the same shared default instance as the matching hook in XzwoConverter, so
            // records from a name and records from an InMapStaticStack use the same default
            // metadata.
            return NetworkStaticMappingAnynodefeMetaData.getDefaultInstance();
        }
        
        @Override
        protected NetworkStaticMappingAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            // Mirrors restoreAnynodefeMetaData in XzwoConverter, so the store path and the
            // conversion path restore metadata the same way.
            return NetworkStaticMappingAnynodefeMetaData.restore(store);
        }

    }
    
    /**
     * Supplies the type-specific factories and metadata hooks that the generic converter in
     * ConfigStatusObjectRecord needs.
     */
    private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<NetworkStaticMapping.Builder, NetworkStaticMappingOptions, NetworkStaticMappingAnynodefeMetaData, InMapStaticStack.Builder, InMapStaticOptions> {
        @Override
        protected NetworkStaticMappingAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return NetworkStaticMappingAnynodefeMetaData.getDefaultInstance();
        }
        
        @Override
        protected NetworkStaticMappingAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return NetworkStaticMappingAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }
        
        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            // Uses the public name factory, so a record converted from an InMapStaticStack starts
            // from the same Builder state as one created by newInstance(name).
            return NetworkStaticMapping.Builder.newInstance(name);
        }
        
        @Override
        protected InMapStaticStack.Builder newXzwoBuilderInstance(CsObjectRecordName name, InMapStaticOptions config) {
            // The xzwo builder is created from the record name and the InMapStaticOptions passed
            // to toXzwoObject.
            return InMapStaticStack.Builder.newInstance(name, config);
        }
        
    }

}
