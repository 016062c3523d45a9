/*
 * Wraps SrvlbOptions as a named configuration record of sort SORT, with the enabled, fallback and
 * other record flags handled by CsObjectRecord. Each table operation (membership, insertion,
 * replacement, reference lookups and traversal) is handed to the srvlbStacks() collection of the
 * given table or table builder. restoreConfig and storeConfig convert the record's config between
 * a PbStore and SrvlbOptions for the base class.
 */
package de.galberex.xzwo.srvlb;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

public final class SrvlbStack extends CsObjectRecord<SrvlbOptions> {

    public static SrvlbStack newInstance(CsObjectRecordName name, SrvlbOptions config) {
        return SrvlbStack.Builder.newInstance(name, config).build();
    }

    /**
     * The record flags come from the caller; the store goes to the base builder together with
     * SORT.
     */
    public static SrvlbStack restore(
            CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store
    ) throws PbRestorationException {
        return SrvlbStack.Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Lets CsObjectRecord pick the record type from the store, then rejects anything that is not
     * an SrvlbStack, naming the sort it found in the exception message.
     */
    public static SrvlbStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof SrvlbStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (SrvlbStack)object;
    }

    /**
     * Sort key for this record type; getSort() on both the builder and the record returns it.
     */
    public static final PbSort SORT = PbSort.newInstance("SRVLB_STACK");

    public static final class Builder extends CsObjectRecord.Builder<SrvlbOptions> {

        public static Builder newInstance(CsObjectRecordName name, SrvlbOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(SrvlbStack source) {
            return new Builder(source);
        }

        public static Builder restore(
                CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store
        ) throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, SrvlbOptions config) {
            super(name, config);
        }

        private Builder(SrvlbStack source) {
            super(source);
        }

        private Builder(
                CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store
        ) throws PbRestorationException {
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        /**
         * This and the following overrides only narrow the return type to this Builder so chained
         * setters keep the subtype. Each cast throws ClassCastException if the superclass returns
         * a different builder.
         */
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
        public Builder setConfig(SrvlbOptions config) {
            return (Builder)super.setConfig(config);
        }

        @Override
        public SrvlbStack build() {
            return new SrvlbStack(this);
        }

        @Override
        protected SrvlbOptions restoreConfig(PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            return store.isPresent()
                ? SrvlbOptions.restore(store.get())
                : SrvlbOptions.getDefaultInstance();
        }

    }

    private SrvlbStack(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is decided only by the srvlbStacks() collection of the given table.
        return objectTable.srvlbStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.srvlbStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.srvlbStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder
    ) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Hands over the replacement of the record held under oldName by this one and returns the
        // collection's result unchanged.
        return objectTableBuilder.srvlbStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Both reference lookups below use the same srvlbStacks() collection, which works out the
        // links to other records.
        return objectTable.srvlbStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.srvlbStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.srvlbStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(
            CsObjectTable objectTable,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The shared visitedObjects set, parent and visitor pass unchanged to the collection,
        // which drives the traversal.
        objectTable.srvlbStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        // Copies this record into a new builder so changes produce a new instance.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
            boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant
    ) {
        // The two flags become PbStoreOptions, so includeDefaults decides whether an unset
        // transport, template and rebuild interval are written out with their class defaults.
        return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
    }

}
