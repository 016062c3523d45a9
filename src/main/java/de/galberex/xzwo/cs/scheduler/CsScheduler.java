/*
 * Defines the scheduler kind of object record, whose configuration is a CsSchedulerOptions value
 * and whose sort tag is SORT. Records are created with newInstance, changed through newBuilder()
 * and a Builder, or restored from a store. A store can be restored either with explicit flags or
 * through the generic CsObjectRecord.restore, followed by a check that the result is a scheduler.
 * Table operations for membership, adding, replacing, references and traversal are each passed to
 * the object table's csSchedulers() collection with this record as the argument. The Builder
 * overrides the inherited setters only to return its own type, and it restores a missing
 * configuration as the default options.
 */
package de.galberex.xzwo.cs.scheduler;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

public final class CsScheduler extends CsObjectRecord<CsSchedulerOptions> {
    /**
     * Sort tag of scheduler records. getSort() returns it on both the record and the builder, and
     * it is passed to the base builder when restoring.
     */
    public static final PbSort SORT = PbSort.newInstance("CS_SCHEDULER");

    public static CsScheduler newInstance(final CsObjectRecordName name, final CsSchedulerOptions config) {
        return CsScheduler.Builder.newInstance(name, config).build();
    }

    /**
     * Restores through the Builder's restore path, using the name and the three flags given by the
     * caller together with the store.
     */
    public static CsScheduler restore(
        final CsObjectRecordName name,
        final boolean enabled,
        final boolean disabledHere,
        final boolean fallback,
        final PbStore store) throws PbRestorationException {
        return CsScheduler.Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores through the generic record restore and rejects a record of any other sort, naming
     * that sort in the exception, so the cast is reached only for a scheduler.
     */
    public static CsScheduler restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof CsScheduler)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (CsScheduler) object;
    }

    private CsScheduler(final CsScheduler.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Checks membership only in the table's scheduler collection.
     */
    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.csSchedulers().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.csSchedulers().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.csSchedulers().add(this);
    }

    /**
     * Passes oldName and this record to the scheduler collection's replace and returns that
     * optional result unchanged.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
        final CsObjectRecordName oldName,
        final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.csSchedulers().replace(oldName, this);
    }

    /**
     * Reference queries go through the scheduler collection, which answers with a table of the
     * related objects.
     */
    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.csSchedulers().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.csSchedulers().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.csSchedulers().getReferencingObjects(this);
    }

    @Override
    public void traverse(
        final CsObjectTable objectTable,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.csSchedulers().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public CsScheduler.Builder newBuilder() {
        return CsScheduler.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
        final boolean includeDefaults,
        final boolean includePrivateData,
            final CsConfigurationVariant variant) {
        return getConfig().store();
    }

    /**
     * Builder for scheduler records. The name, flags, comment, metadata and config it sets are
     * held by the base builder.
     */
    public static final class Builder extends CsObjectRecord.Builder<CsSchedulerOptions> {
        public static CsScheduler.Builder newInstance(final CsObjectRecordName name, final CsSchedulerOptions config) {
            return new CsScheduler.Builder(name, config);
        }

        public static CsScheduler.Builder copyOf(final CsScheduler source) {
            return new CsScheduler.Builder(source);
        }

        public static CsScheduler.Builder restore(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
                final PbStore store) throws PbRestorationException {
            return new CsScheduler.Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final CsSchedulerOptions config) {
            super(name, config);
        }

        private Builder(final CsScheduler source) {
            super(source);
        }

        /**
         * Passes SORT, the flags and the store to the base builder, which can throw
         * PbRestorationException while restoring.
         */
        private Builder(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
                final PbStore store) throws PbRestorationException {
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        /**
         * Each override below only casts the base setter's result, so chained calls keep
         * CsScheduler.Builder as their type and can end in build() returning a CsScheduler.
         */
        @Override
        public CsScheduler.Builder setName(final CsObjectRecordName name) {
            return (CsScheduler.Builder) super.setName(name);
        }

        @Override
        public CsScheduler.Builder setEnabled(final boolean value) {
            return (CsScheduler.Builder) super.setEnabled(value);
        }

        @Override
        public CsScheduler.Builder setDisabledHere(final boolean value) {
            return (CsScheduler.Builder) super.setDisabledHere(value);
        }

        @Override
        public CsScheduler.Builder setFallback(final boolean value) {
            return (CsScheduler.Builder) super.setFallback(value);
        }

        @Override
        public CsScheduler.Builder setVisible(final boolean value) {
            return (CsScheduler.Builder) super.setVisible(value);
        }

        @Override
        public CsScheduler.Builder setProtected(final boolean value) {
            return (CsScheduler.Builder) super.setProtected(value);
        }

        @Override
        public CsScheduler.Builder setTrMark(final boolean value) {
            return (CsScheduler.Builder) super.setTrMark(value);
        }

        @Override
        public CsScheduler.Builder setName(final String name) {
            return (CsScheduler.Builder) super.setName(name);
        }

        @Override
        public CsScheduler.Builder setComment(final PbOptional<String> value) {
            return (CsScheduler.Builder) super.setComment(value);
        }

        @Override
        public CsScheduler.Builder setComment(final String value) {
            return (CsScheduler.Builder) super.setComment(value);
        }

        @Override
        public CsScheduler.Builder setMetaData(final PbStore value) {
            return (CsScheduler.Builder) super.setMetaData(value);
        }

        @Override
        public CsScheduler.Builder setConfig(final CsSchedulerOptions config) {
            return (CsScheduler.Builder) super.setConfig(config);
        }

        @Override
        public CsScheduler build() {
            return new CsScheduler(this);
        }

        /**
         * A missing configuration store restores as CsSchedulerOptions.getDefaultInstance()
         * instead of failing, while a null optional is rejected.
         */
        @Override
        protected CsSchedulerOptions restoreConfig(final PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            return store.isPresent() ? CsSchedulerOptions.restore(store.get()) : CsSchedulerOptions.getDefaultInstance();
        }
    }
}
