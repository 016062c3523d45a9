/*
 * Configuration object record of sort TELFW_STACK whose config is a TelfwOptions value.
 * Table-related methods forward to the telfwStacks section of a CsObjectTable or its builder,
 * which handles membership, adding, replacing, reference lookups and traversal for this record.
 * Stacks are built only through the nested Builder: from a name and options, as a copy of another
 * stack, or restored from stored flags and a PbStore. When restoring, a missing config falls back
 * to the default TelfwOptions.
 */
package de.galberex.xzwo.telfw;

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

public final class TelfwStack
    extends CsObjectRecord<TelfwOptions> {
    /**
     * Returned by both the record and its builder, and passed to the base builder when restoring.
     */
    public static final PbSort SORT = PbSort.newInstance("TELFW_STACK");

    public static TelfwStack newInstance(CsObjectRecordName name, TelfwOptions config) {
        return Builder.newInstance(name, config).build();
    }

    /**
     * The flags arrive already separated, and only the config part is read from store, through
     * Builder.restoreConfig.
     */
    public static TelfwStack restore(
        CsObjectRecordName name,
        boolean enabled,
        boolean disabledHere,
        boolean fallback,
        PbStore store)
        throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    public static TelfwStack restore(CsObjectRecordName name, PbStore store)
        throws PbRestorationException {
        // The generic restore can return a record of any sort. Checking the type first turns a
        // different sort into a PbRestorationException that names that sort, instead of a
        // ClassCastException at the cast below.
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (!(object instanceof TelfwStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }

        return (TelfwStack) object;
    }

    private TelfwStack(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        // Membership is checked only in the telfwStacks section, not the whole table.
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telfwStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.telfwStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Adds this stack to the builder's telfwStacks section.
        objectTableBuilder.telfwStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
        CsObjectRecordName oldName,
        CsObjectTable.Builder objectTableBuilder) {
        // The optional result comes straight from telfwStacks().replace with oldName and this
        // stack.
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.telfwStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        // This and the next two reference methods forward to the telfwStacks section with this
        // stack as the subject.
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telfwStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.telfwStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telfwStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(
        CsObjectTable objectTable,
        PbOptional<CsObjectRecord<?>> parent,
        HashSet<CsObjectRecordName> visitedObjects,
        CsObjectRecordVisitor visitor) {
        // The parent, the visited-name set and the visitor are passed through unchanged, so the
        // caller's visitedObjects set is the one the section works with.
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.telfwStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        // Returns a builder loaded from this stack, so edits go into the builder and need build()
        // to produce a new stack.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
        boolean includeDefaults,
        boolean includePrivateData,
        CsConfigurationVariant variant) {
        // Only includeDefaults affects the output; includePrivateData and variant do not change
        // what a stack writes.
        return getConfig().store(includeDefaults);
    }

    public static final class Builder
        extends CsObjectRecord.Builder<TelfwOptions> {
        public static Builder newInstance(CsObjectRecordName name, TelfwOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(TelfwStack source) {
            return new Builder(source);
        }

        public static Builder restore(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore store)
            throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, TelfwOptions config) {
            super(name, config);
        }

        private Builder(TelfwStack source) {
            super(source);
        }

        private Builder(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore store)
            throws PbRestorationException {
            // Base record fields are read from store using SORT; a PbRestorationException from the
            // base constructor passes straight to the caller.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public Builder setName(CsObjectRecordName name) {
            // This and the following setter overrides only narrow the return type to this Builder,
            // so chained calls keep the TelfwStack builder type.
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
        public Builder setConfig(TelfwOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public TelfwStack build() {
            // Each call creates a new TelfwStack from the builder's current state.
            return new TelfwStack(this);
        }

        @Override
        protected TelfwOptions restoreConfig(PbOptional<PbStore> store) {
            // An absent config store gives TelfwOptions.getDefaultInstance(), so a record stored
            // without a config still builds; a present one goes through TelfwOptions.restore.
            PbArguments.checkNotNull(store, "store");

            return store.isPresent() ? TelfwOptions.restore(store.get())
                : TelfwOptions.getDefaultInstance();
        }
    }
}
