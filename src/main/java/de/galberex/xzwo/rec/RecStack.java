/*
 * Defines the stack record type: a named object record whose configuration is a RecOptions and
 * whose sort is SORT. It can be created directly, restored from a PbStore, or copied and edited
 * through its nested Builder. Every table operation (membership, insertion, replacement, reference
 * lookup and traversal) is handed to the object table's recStacks() collection, with this record
 * passed in. The record's options are written out by storeConfig and read back by
 * Builder.restoreConfig.
 */
package de.galberex.xzwo.rec;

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

/**
 * A stack object record.
 */
public final class RecStack
        extends CsObjectRecord<RecOptions> {

    /**
     * Sort tag shared by the record and its builder; the restoring builder also passes it to the
     * base builder.
     */
    public static final PbSort SORT = PbSort.newInstance("REC_STACK");

    /**
     * Goes through the builder so that direct creation and restoration both end in the same
     * private constructor.
     */
    public static RecStack newInstance(CsObjectRecordName name, RecOptions config) {
        return Builder.newInstance(name, config).build();
    }

    /**
     * Flags come from the caller, and the options come from the store through the builder's
     * restore path.
     */
    public static RecStack restore(CsObjectRecordName name, boolean enabled, boolean disabledHere,
            boolean fallback, PbStore store) throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * The base restore builds whatever record type the store describes, so any record that is not
     * a stack is rejected with an exception that names the sort it found.
     */
    public static RecStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if(!(object instanceof RecStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (RecStack)object;
    }

    private RecStack(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is decided only by the table's stack collection, never by the other record
        // collections.
        return objectTable.recStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.recStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.recStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
            CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Returns whatever the collection's replace yields for oldName, as an optional record.
        return objectTableBuilder.recStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.recStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Results are added to the caller's builder rather than returned, so several lookups can
        // collect into one table.
        objectTable.recStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.recStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // visitedObjects is passed through unchanged, so one set is shared across the whole
        // traversal.
        objectTable.recStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        // The builder starts from this record's current state, so edits and a later build()
        // produce a new RecStack.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
        // Only includeDefaults reaches the options' own store method, so the output depends only
        // on the options and that flag.
        return getConfig().store(includeDefaults);
    }



    /**
     * Each overriding setter casts the base setter's result back to this type, so chained calls
     * stay on RecStack.Builder and can end in build().
     */
    public static final class Builder extends CsObjectRecord.Builder<RecOptions> {

        public static Builder newInstance(CsObjectRecordName name, RecOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(RecStack source) {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, boolean enabled,
                boolean disabledHere, boolean fallback, PbStore store)
                        throws PbRestorationException
        {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, RecOptions config) {
            super(name, config);
        }

        private Builder(RecStack source) {
            super(source);
        }

        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
                throws PbRestorationException
        {
            // SORT is passed in together with the flags and the store.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public Builder setName(CsObjectRecordName name) {
            return (Builder)super.setName(name);
        }

        @Override
        public Builder setEnabled(boolean enabled) {
            return (Builder)super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(boolean disabledHere) {
            return (Builder)super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(boolean fallback) {
            return (Builder)super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(boolean visible) {
            return (Builder)super.setVisible(visible);
        }

        @Override
        public Builder setProtected(boolean value) {
            return (Builder)super.setProtected(value);
        }

        @Override
        public Builder setTrMark(boolean trMark) {
            return (Builder)super.setTrMark(trMark);
        }

        @Override
        public Builder setName(String name) {
            return (Builder)super.setName(name);
        }

        @Override
        public Builder setComment(PbOptional<String> comment) {
            return (Builder)super.setComment(comment);
        }

        @Override
        public Builder setComment(String comment) {
            return (Builder)super.setComment(comment);
        }

        @Override
        public Builder setMetaData(PbStore metaData) {
            return (Builder)super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(RecOptions config) {
            return (Builder)super.setConfig(config);
        }

        @Override
        public RecStack build() {
            return new RecStack(this);
        }

        @Override
        protected RecOptions restoreConfig(PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            // If no configuration is stored, the default options are used, so a stack saved
            // without options still restores.
            return (store.isPresent()
                    ? RecOptions.restore(store.get())
                    : RecOptions.getDefaultInstance());
        }
    }
}
