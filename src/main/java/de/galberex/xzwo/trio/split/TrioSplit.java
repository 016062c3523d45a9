/*
 * Defines one kind of named configuration record whose payload is a TrioSplitOptions and whose
 * sort is TRIO_SPLIT. Records are made through the nested Builder in one of three ways: from a
 * name and options, by copying an existing record, or by restoring from a PbStore. When restoring,
 * restoreConfig turns the stored options sub-store into TrioSplitOptions, or falls back to the
 * defaults. Every table operation (membership, adding, replacing, reference lookup and traversal)
 * is handed to the trioSplits collection of a CsObjectTable or its builder, so this class keeps no
 * state of its own beyond what the base record holds.
 */
package de.galberex.xzwo.trio.split;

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

public final class TrioSplit extends CsObjectRecord<TrioSplitOptions> {

    /**
     * Sort tag for this record kind. getSort on both the record and its builder returns this same
     * instance, and the builder's restore constructor passes it to the base builder.
     */
    public static final PbSort SORT = PbSort.newInstance("TRIO_SPLIT");

    static public TrioSplit newInstance(final CsObjectRecordName name, final TrioSplitOptions config)
    {
        return Builder.newInstance(name, config).build();
    }

    /**
     * Rebuilds a record when the caller already knows the kind. The flags and store go to the base
     * builder, and restoreConfig in the Builder below is this class's hook for reading the options
     * part.
     */
    static public TrioSplit restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException
    {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores a record of any kind through the base class and accepts it only if it came back as
     * a TrioSplit. Any other kind raises PbRestorationException, and the message names the sort
     * that was found.
     */
    static public TrioSplit restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException
    {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (object instanceof TrioSplit) {
            return (TrioSplit) object;
        } else {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
    }

    private TrioSplit(final Builder builder)
    {
        super(builder);
    }

    @Override
    public PbSort getSort()
    {
        return SORT;
    }

    @Override
    public boolean containedIn(final CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Membership is checked only in the trioSplits collection, so a record of this kind is
        // looked up only among records of the same kind.
        return objectTable.trioSplits().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.trioSplits().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.trioSplits().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Swaps the entry stored under oldName for this record, which may carry a different name.
        // The optional result is the collection's answer, passed back unchanged.
        return objectTableBuilder.trioSplits().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.trioSplits().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Unlike the other lookups, the result is added into the caller's builder instead of being
        // returned, so several calls can gather into one table.
        objectTable.trioSplits().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.trioSplits().getReferencingObjects(this);
    }

    @Override
    public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // The same visitedObjects set is passed through unchanged, so one set can span a walk that
        // crosses several records.
        objectTable.trioSplits().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant)
    {
        // Only includeDefaults reaches the options. includePrivateData and variant do not change
        // what is written for this kind.
        return getConfig().store(includeDefaults);
    }

    /**
     * Builder for TrioSplit. Its setter overrides only narrow the return type, so chained calls
     * keep access to the build method that returns TrioSplit. Each cast holds only as long as the
     * base setter returns the builder it was called on.
     */
    public static final class Builder extends CsObjectRecord.Builder<TrioSplitOptions> {

        static public Builder newInstance(final CsObjectRecordName name, final TrioSplitOptions config)
        {
            return new Builder(name, config);
        }

        static public Builder copyOf(final TrioSplit source)
        {
            return new Builder(source);
        }

        static public Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException
        {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final TrioSplitOptions config)
        {
            super(name, config);
        }

        private Builder(final TrioSplit source)
        {
            super(source);
        }

        private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException 
        {
            // Passes SORT so the base builder is told which kind it is restoring. The options part
            // is supplied through restoreConfig below.
            super(name, TrioSplit.SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        final public PbSort getSort()
        {
            return TrioSplit.SORT;
        }

        @Override
        public TrioSplit.Builder setName(final CsObjectRecordName name)
        {
            return (TrioSplit.Builder)super.setName(name);
        }

        @Override
        public TrioSplit.Builder setEnabled(final boolean enabled)
        {
            return (TrioSplit.Builder)super.setEnabled(enabled);
        }

        @Override
        public TrioSplit.Builder setDisabledHere(final boolean disabledHere)
        {
            return (TrioSplit.Builder)super.setDisabledHere(disabledHere);
        }

        @Override
        public TrioSplit.Builder setFallback(final boolean fallback)
        {
            return (TrioSplit.Builder)super.setFallback(fallback);
        }

        @Override
        public TrioSplit.Builder setVisible(final boolean visible)
        {
            return (TrioSplit.Builder)super.setVisible(visible);
        }

        @Override
        public TrioSplit.Builder setProtected(final boolean value)
        {
            return (TrioSplit.Builder)super.setProtected(value);
        }

        @Override
        public TrioSplit.Builder setTrMark(final boolean trMark)
        {
            return (TrioSplit.Builder)super.setTrMark(trMark);
        }

        @Override
        public TrioSplit.Builder setName(final String name)
        {
            return (TrioSplit.Builder)super.setName(name);
        }

        @Override
        public TrioSplit.Builder setComment(final PbOptional<String> comment)
        {
            return (TrioSplit.Builder)super.setComment(comment);
        }

        @Override
        public TrioSplit.Builder setComment(final String comment)
        {
            return (TrioSplit.Builder)super.setComment(comment);
        }

        @Override
        public TrioSplit.Builder setMetaData(final PbStore metaData)
        {
            return (TrioSplit.Builder)super.setMetaData(metaData);
        }

        @Override
        public TrioSplit.Builder setConfig(final TrioSplitOptions config)
        {
            return (TrioSplit.Builder)super.setConfig(config);
        }

        @Override
        public TrioSplit build()
        {
            return new TrioSplit(this);
        }

        @Override
        protected TrioSplitOptions restoreConfig(final PbOptional<PbStore> store)
        {
            PbArguments.checkNotNull(store, "store");

            // An absent options store yields the shared default instance, whose count and size
            // resolve through the defaults to 10 and 104857600.
            return store.isPresent() ? TrioSplitOptions.restore(store.get()) : TrioSplitOptions.getDefaultInstance();
        }

    }

}
