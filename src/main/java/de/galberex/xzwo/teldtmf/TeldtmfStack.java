/*
 * Object-table record of sort TELDTMF_STACK whose configuration is a TeldtmfOptions. Every table
 * operation (membership, adding, replacing, reference lookups and traversal) is handed to the
 * objectTable's teldtmfStacks() collection with this record. Records are restored either through
 * the generic CsObjectRecord.restore with a type check, or through Builder.restore, where
 * restoreConfig turns the optional config store into options. When the record is stored, its
 * configuration is written by TeldtmfOptions.store.
 */
package de.galberex.xzwo.teldtmf;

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

public final class TeldtmfStack extends CsObjectRecord<TeldtmfOptions> {
    /**
     * Sort returned by both the record and its builder and passed to the superclass when
     * restoring; the generic restore path checks for this type.
     */
    public static final PbSort SORT = PbSort.newInstance("TELDTMF_STACK");

    public static TeldtmfStack newInstance(CsObjectRecordName name, TeldtmfOptions config) {
        return Builder.newInstance(name, config).build();
    }

    public static TeldtmfStack restore(
        CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
        throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * CsObjectRecord.restore decides the record type; any result that is not a TeldtmfStack is
     * rejected with an exception naming the sort that was found.
     */
    public static TeldtmfStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof TeldtmfStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (TeldtmfStack) object;
    }

    private TeldtmfStack(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.teldtmfStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.teldtmfStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.teldtmfStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
        CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Returns the collection's replace result unchanged; the old name lets the collection find
        // the entry to swap out.
        return objectTableBuilder.teldtmfStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.teldtmfStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.teldtmfStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.teldtmfStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(
        CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects,
        CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The visited-name set is passed through unchanged, so the collection and the caller share
        // the same set during traversal.
        objectTable.teldtmfStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
        // Only includeDefaults affects the output; includePrivateData and variant are not used,
        // because the options have no separate private or variant-specific entries here.
        return getConfig().store(includeDefaults);
    }

    public static final class Builder extends CsObjectRecord.Builder<TeldtmfOptions> {
        public static Builder newInstance(CsObjectRecordName name, TeldtmfOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(TeldtmfStack source) {
            return new Builder(source);
        }

        public static Builder restore(
            CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
            throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, TeldtmfOptions config) {
            super(name, config);
        }

        private Builder(TeldtmfStack source) {
            super(source);
        }

        private Builder(
            CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
            throws PbRestorationException {
            // Hands SORT and the flags to the superclass constructor, which may throw
            // PbRestorationException for the given store.
            super(name, TeldtmfStack.SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return TeldtmfStack.SORT;
        }

        @Override
        public Builder setName(CsObjectRecordName name) {
            // This override and the ones below cast the superclass result back to this builder
            // type, so chained setter calls can end in build() returning a TeldtmfStack.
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
        public Builder setComment(PbOptional<String> comment) {
            return (Builder) super.setComment(comment);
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
        public Builder setConfig(TeldtmfOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public TeldtmfStack build() {
            return new TeldtmfStack(this);
        }

        @Override
        protected TeldtmfOptions restoreConfig(PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            // An absent config store yields the shared default options, so a restored record
            // always has a configuration.
            return store.isPresent() ? TeldtmfOptions.restore(store.get()) : TeldtmfOptions.getDefaultInstance();
        }
    }
}
