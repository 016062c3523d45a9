/*
 * Object record of sort RECMUX_STACK whose configuration is a RecmuxOptions. Every table operation
 * (containment, adding, replacing, lookups of referenced and referencing objects, and traversal)
 * is forwarded to the table's recmuxStacks() collection with this record as the argument. The
 * configuration is persisted by storeConfig through RecmuxOptions.store and read back by
 * Builder.restoreConfig, which falls back to the shared default options when no config store is
 * present. The nested Builder overrides the base setters only to return its own type, so calls can
 * be chained without casts.
 */
package de.galberex.xzwo.recmux;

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
 * Object record of a recmux stack, configured by {@link RecmuxOptions}.
 */
public final class RecmuxStack extends CsObjectRecord<RecmuxOptions> {
    /**
     * Identifies this record kind. getSort returns it, and the restoring builder constructor
     * passes it to the base class.
     */
    public static final PbSort SORT = PbSort.newInstance("RECMUX_STACK");

    public static RecmuxStack newInstance(final CsObjectRecordName name, final RecmuxOptions config) {
        return Builder.newInstance(name, config).build();
    }

    public static RecmuxStack restore(
            final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
            final PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * CsObjectRecord.restore may yield a record of any sort, so the result is type-checked. A
     * record of another sort causes a PbRestorationException whose message names the actual sort.
     */
    public static RecmuxStack restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof RecmuxStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }

        return (RecmuxStack) object;
    }

    private RecmuxStack(final Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Membership is decided entirely by the recmuxStacks() collection; this method adds only
        // the null check.
        return objectTable.recmuxStacks().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.recmuxStacks().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Adds the record to the builder's recmuxStacks() collection, not to any other per-sort
        // collection of the table.
        objectTableBuilder.recmuxStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Registers this record in place of the one stored under oldName and returns whatever
        // optional record the collection's replace yields.
        return objectTableBuilder.recmuxStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Referenced objects are computed by the recmuxStacks() collection; this record supplies
        // no references of its own here.
        return objectTable.recmuxStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
            final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Results are added into the given builder instead of being returned, so several calls can
        // accumulate into one table.
        objectTable.recmuxStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Returns a new table, unlike addReferencingObjects, which fills a caller-supplied
        // builder.
        return objectTable.recmuxStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(
            final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // parent, visitedObjects and visitor are passed on unchanged, so the collection's traverse
        // decides how the visited set is used.
        objectTable.recmuxStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
            final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
        // Only includeDefaults affects the result; includePrivateData and variant are accepted but
        // unused here.
        return getConfig().store(includeDefaults);
    }

    /**
     * Each setter override only narrows the return type by casting what the base setter returns.
     */
    public static final class Builder extends CsObjectRecord.Builder<RecmuxOptions> {
        public static Builder newInstance(final CsObjectRecordName name, final RecmuxOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(final RecmuxStack source) {
            return new Builder(source);
        }

        public static Builder restore(
                final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
                final boolean fallback, final PbStore store)
                throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final RecmuxOptions config) {
            super(name, config);
        }

        private Builder(final RecmuxStack source) {
            super(source);
        }

        private Builder(
                final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
                final boolean fallback, final PbStore store)
                throws PbRestorationException {
            // Passes SORT so the base builder restores the record as a recmux stack; restoration
            // failures surface as PbRestorationException.
            super(name, RecmuxStack.SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return RecmuxStack.SORT;
        }

        @Override
        public Builder setName(final CsObjectRecordName name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setEnabled(final boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(final boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(final boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(final boolean visible) {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public Builder setProtected(final boolean value) {
            return (Builder) super.setProtected(value);
        }

        @Override
        public Builder setTrMark(final boolean trMark) {
            return (Builder) super.setTrMark(trMark);
        }

        @Override
        public Builder setName(final String name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setComment(final PbOptional<String> comment) {
            return (Builder) super.setComment(comment);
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
        public Builder setConfig(final RecmuxOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public RecmuxStack build() {
            return new RecmuxStack(this);
        }

        @Override
        protected RecmuxOptions restoreConfig(final PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");

            // An absent config store yields the shared default options, which have STANDARD
            // defaults, an unset mode and error mode, and no targets.
            return store.isPresent() ? RecmuxOptions.restore(store.get()) : RecmuxOptions.getDefaultInstance();
        }
    }
}
