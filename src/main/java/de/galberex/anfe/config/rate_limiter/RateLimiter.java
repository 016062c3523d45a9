/*
 * Represents one rate limiter record of sort CS_SCHEDULER and connects it both to the surrounding
 * configuration table and to the xzwo CsScheduler form. Every static factory goes through the
 * nested Builder, whether it starts from a bare name, a saved PbStore, or a CsScheduler plus
 * options. Table membership, replacement, reference lookup and traversal are each handed to the
 * table's rateLimiters() collection, with this record as the argument. Conversion in both
 * directions runs through one shared XzwoConverter, which supplies the type-specific builders and
 * metadata defaults.
 */
package de.galberex.anfe.config.rate_limiter;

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
import de.galberex.xzwo.cs.scheduler.CsScheduler;
import de.galberex.xzwo.cs.scheduler.CsSchedulerOptions;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Models an Anynode object of type {@code CsScheduler}.
 */
public final class RateLimiter
extends ConfigStatusObjectRecord<RateLimiterOptions, RateLimiterAnynodefeMetaData> {
    
    /**
     * Sort tag for this record type. getSort returns it, and the restoring Builder constructor
     * passes it to the base class together with the name and the store.
     */
    public static final PbSort SORT = PbSort.newInstance("CS_SCHEDULER");
    
    /**
     * Builds a record that holds only the given name; its config falls back to the builder's
     * getConfigDefault, which is RateLimiterOptions.getDefaultInstance().
     */
    public static RateLimiter newInstance(final CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }
    
    /**
     * Restores through the Builder(name, store) constructor; any PbRestorationException raised
     * there propagates to the caller unchanged.
     */
    public static RateLimiter restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        return Builder.restore(name, store).build();
    }
    
    /**
     * Goes through Builder.fromXzwoObject, so the scheduler and the given RateLimiterOptions both
     * reach the shared converter.
     */
    public static RateLimiter fromXzwoObject(final CsScheduler object, final RateLimiterOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }
    
    /**
     * The constructor is private, so every instance is created through Builder.build().
     */
    private RateLimiter(final Builder builder) {
        super(builder);
    }
    
    @Override
    public PbSort getSort() {
        return SORT;
    }
    
    @Override
    public boolean containedIn(final ConfigStatusObjectTable objectTable) {
        // Each table method first rejects a null table and then delegates to the rateLimiters()
        // collection, so that collection decides what happens for missing or duplicate entries.
        PbArguments.checkNotNull(objectTable, "objectTable");
        
        return objectTable.rateLimiters().contains(this);
    }
    
    @Override
    public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        
        return objectTableBuilder.rateLimiters().contains(this);
    }
    
    @Override
    public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        
        objectTableBuilder.rateLimiters().add(this);
    }
    
    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
            final CsObjectRecordName oldName,
            final ConfigStatusObjectTable.Builder objectTableBuilder,
            final boolean replaceReferences
    ) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        
        // The result comes straight from the collection's replace call with oldName and this
        // record, including an empty PbOptional if the collection returns one.
        return objectTableBuilder.rateLimiters().replace(oldName, this);
    }
    
    @Override
    public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        
        return objectTable.rateLimiters().getReferencedObjects(this);
    }
    
    @Override
    public void addReferencingObjects(
            final ConfigStatusObjectTable objectTable,
            final ConfigStatusObjectTable.Builder builder
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        
        // Referencing records are written into the caller's builder instead of being returned;
        // only objectTable is checked for null here.
        objectTable.rateLimiters().addReferencingObjects(this, builder);
    }
    
    @Override
    public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        
        // Unlike addReferencingObjects, this returns the result as a table rather than filling a
        // caller's builder.
        return objectTable.rateLimiters().getReferencingObject(this);
    }
    
    @Override
    public void visit(final ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        
        // Because the static type of this is RateLimiter, Java resolves visitor.visit to the
        // visitor's most specific overload that accepts a RateLimiter.
        visitor.visit(this);
    }
    
    @Override
    public void traverse(
            final ConfigStatusObjectTable objectTable,
            final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final ConfigStatusObjectRecordTraverseVisitor visitor
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        
        // parent and visitedObjects are passed through unchanged, and the collection decides how
        // traversal continues from this record.
        objectTable.rateLimiters().traverse(
                this,
                parent,
                visitedObjects,
                visitor
        );
    }
    
    /**
     * Produces the finished xzwo scheduler in one step; call toXzwoObjectBuilder instead when the
     * result needs adjusting before build.
     */
    public final CsScheduler toXzwoObject(
            final CsSchedulerOptions config,
            final AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config, options).build();
    }
    
    public final CsScheduler.Builder toXzwoObjectBuilder(
            final CsSchedulerOptions config,
            final AnynodeCsConfigurationGenerationOptions options) {
        // Delegates to the shared converter, whose newXzwoBuilderInstance override below creates
        // builders with CsScheduler.Builder.newInstance(name, config).
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }
    
    @Override
    public RateLimiter.Builder newBuilder() {
        // The new builder starts from this record's current state through Builder.copyOf.
        return RateLimiter.Builder.copyOf(this);
    }
    
    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
        /* FIXME includeDefaults and includePrivateData have no effect */
        return getConfig().store();
    }
    
    /**
     * Builder for RateLimiter. Its setters override the base ones only so they return
     * RateLimiter.Builder and chained calls keep the concrete type. Its protected hooks supply the
     * RateLimiterOptions and metadata defaults and restorers.
     */
    public static final class Builder
    extends ConfigStatusObjectRecord.Builder<RateLimiterOptions, RateLimiterAnynodefeMetaData> {
        
        public static RateLimiter.Builder newInstance(final CsObjectRecordName name) {
            return new RateLimiter.Builder(name);
        }
        
        public static RateLimiter.Builder copyOf(final RateLimiter source) {
            return new RateLimiter.Builder(source);
        }
        
        public static RateLimiter.Builder restore(final CsObjectRecordName name, final PbStore store)
                throws PbRestorationException {
            return new RateLimiter.Builder(name, store);
        }
        
        public static RateLimiter.Builder fromXzwoObject(final CsScheduler object, final RateLimiterOptions config) {
            // The scheduler is passed to the shared converter as a CsObjectRecord, together with
            // the options.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
        }
        
        private Builder(final CsObjectRecordName name) {
            super(name);
        }
        
        private Builder(final RateLimiter source) {
            super(source);
        }
        
        private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
            // SORT goes to the base restoring constructor alongside the name and the store; a
            // PbRestorationException from it propagates out of restore().
            super(name, SORT, store);
        }
        
        @Override
        public RateLimiter.Builder setName(final CsObjectRecordName name) {
            // Each setter override casts the base result back to RateLimiter.Builder. The cast
            // only holds while the base setter returns this same builder.
            return (RateLimiter.Builder) super.setName(name);
        }
        
        @Override
        public RateLimiter.Builder setEnabled(final boolean enabled) {
            return (RateLimiter.Builder) super.setEnabled(enabled);
        }
        
        @Override
        public RateLimiter.Builder setDisabledHere(final boolean disabledHere) {
            return (RateLimiter.Builder) super.setDisabledHere(disabledHere);
        }
        
        @Override
        public RateLimiter.Builder setFallback(final boolean fallback) {
            return (RateLimiter.Builder) super.setFallback(fallback);
        }
        
        @Override
        public RateLimiter.Builder setVisible(final boolean visible) {
            return (RateLimiter.Builder) super.setVisible(visible);
        }
        
        @Override
        public RateLimiter.Builder setProtected(final boolean value) {
            return (RateLimiter.Builder) super.setProtected(value);
        }
        
        @Override
        public RateLimiter.Builder setTrMark(final boolean trMark) {
            return (RateLimiter.Builder) super.setTrMark(trMark);
        }
        
        @Override
        public RateLimiter.Builder setName(final String name) {
            return (RateLimiter.Builder) super.setName(name);
        }
        
        @Override
        public RateLimiter.Builder setComment(final String comment) {
            return (RateLimiter.Builder) super.setComment(comment);
        }
        
        @Override
        public RateLimiter.Builder setMetaData(final PbStore metaData) {
            return (RateLimiter.Builder) super.setMetaData(metaData);
        }
        
        @Override
        public RateLimiter.Builder setConfig(final RateLimiterOptions config) {
            return (RateLimiter.Builder) super.setConfig(config);
        }
        
        @Override
        public RateLimiter.Builder setAnynodefeMetaData(final RateLimiterAnynodefeMetaData anynodefeMetaData) {
            return (RateLimiter.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }
        
        @Override
        public RateLimiter.Builder setReplication(final ReplicationOptions replication) {
            return (RateLimiter.Builder) super.setReplication(replication);
        }
        
        @Override
        public RateLimiter.Builder removeNamesOfObjectsToBeGenerated() {
            // No-op
            return this;
        }
        
        @Override
        public RateLimiter build() {
            // Each call creates a separate RateLimiter from the builder's current state through
            // the private constructor.
            return new RateLimiter(this);
        }
        
        @Override
        protected RateLimiterOptions getConfigDefault() {
            // Config hooks for the base builder: the default is the shared RateLimiterOptions
            // instance, and restoring uses RateLimiterOptions.restore on the given store.
            return RateLimiterOptions.getDefaultInstance();
        }
        
        @Override
        protected RateLimiterOptions restoreConfig(final PbStore store) {
            return RateLimiterOptions.restore(store);
        }
        
        @Override
        protected RateLimiterAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // Metadata hooks mirror the config hooks, using RateLimiterAnynodefeMetaData's shared
            // default and its restore method.
            return RateLimiterAnynodefeMetaData.getDefaultInstance();
        }
        
        @Override
        protected RateLimiterAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
            return RateLimiterAnynodefeMetaData.restore(store);
        }
        
    }
    
    /**
     * Adapter between RateLimiter.Builder and CsScheduler.Builder. It declares no fields of its
     * own and only gives the generic base converter this type's constructors and metadata
     * defaults.
     */
    private static final class XzwoConverter
    extends ConfigStatusObjectRecord.XzwoConverter<
            RateLimiter.Builder,
            RateLimiterOptions,
            RateLimiterAnynodefeMetaData,
            CsScheduler.Builder,
            CsSchedulerOptions
    > {
        
        @Override
        protected RateLimiterAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return RateLimiterAnynodefeMetaData.getDefaultInstance();
        }
        
        @Override
        protected RateLimiterAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
            return RateLimiterAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }
        
        @Override
        protected RateLimiter.Builder newBuilderInstance(final CsObjectRecordName name) {
            return RateLimiter.Builder.newInstance(name);
        }
        
        @Override
        protected CsScheduler.Builder newXzwoBuilderInstance(final CsObjectRecordName name, final CsSchedulerOptions config) {
            return CsScheduler.Builder.newInstance(name, config);
        }
        
    }
    
    /**
     * Single converter instance shared by toXzwoObjectBuilder and Builder.fromXzwoObject.
     */
    private static final RateLimiter.XzwoConverter XZWO_CONVERTER_INSTANCE = new RateLimiter.XzwoConverter();
    
}
