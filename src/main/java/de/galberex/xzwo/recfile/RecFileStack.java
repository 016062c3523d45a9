/*
 * Wraps RecFileOptions as a configuration object record of sort RECFILE_STACK, so it can be named,
 * enabled, stored and placed in an object table. Membership, insertion, replacement, reference
 * lookup and traversal are all delegated to the table's recFileStacks() collection. The
 * configuration part is serialised through RecFileOptions.store. Restoring goes either through the
 * generic CsObjectRecord.restore, whose result is then checked for this type, or through the
 * Builder, whose restoreConfig falls back to the default options when no configuration store is
 * present.
 */
package de.galberex.xzwo.recfile;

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

public final class RecFileStack extends CsObjectRecord<RecFileOptions> {
    /**
     * Ties stored records to this class. getSort on both the record and its Builder returns this
     * sort, and the Builder's restore path hands it to the superclass.
     */
    public static final PbSort SORT = PbSort.newInstance("RECFILE_STACK");

    public static RecFileStack newInstance(final CsObjectRecordName name, final RecFileOptions config) {
        return Builder.newInstance(name, config).build();
    }

    public static RecFileStack restore(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store) throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * The generic restore can yield any record kind. Any other kind is reported as a
     * PbRestorationException naming the sort found, instead of failing later with a
     * ClassCastException.
     */
    public static RecFileStack restore(
            final CsObjectRecordName name,
            final PbStore store) throws PbRestorationException {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof RecFileStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (RecFileStack) object;
    }

    private RecFileStack(final Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Checks membership in the table's recFileStacks() collection only. The builder overload below
     * does the same against a table under construction.
     */
    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.recFileStacks().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.recFileStacks().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.recFileStacks().add(this);
    }

    /**
     * Puts this record in place of the entry stored under oldName in the builder's stack
     * collection, and returns that collection's result unchanged.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            final CsObjectRecordName oldName,
            final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.recFileStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.recFileStacks().getReferencedObjects(this);
    }

    /**
     * Adds the referencing objects into the given builder instead of returning a new table, unlike
     * getReferencingObjects below.
     */
    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.recFileStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.recFileStacks().getReferencingObjects(this);
    }

    /**
     * Hands the parent, the visited-name set and the visitor unchanged to the stack collection's
     * traversal.
     */
    @Override
    public void traverse(
            final CsObjectTable objectTable,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.recFileStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * RecFileOptions.store takes only includeDefaults, so this output does not depend on
     * includePrivateData or variant.
     */
    @Override
    protected PbStore storeConfig(
            final boolean includeDefaults,
            final boolean includePrivateData,
            final CsConfigurationVariant variant) {
        return getConfig().store(includeDefaults);
    }

    /**
     * The setter overrides only narrow the return type: each calls the inherited setter and casts
     * its result, so chained calls end in a build() that returns RecFileStack.
     */
    public static final class Builder extends CsObjectRecord.Builder<RecFileOptions> {
        public static Builder newInstance(final CsObjectRecordName name, final RecFileOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(final RecFileStack source) {
            return new Builder(source);
        }

        public static Builder restore(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store) throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final RecFileOptions config) {
            super(name, config);
        }

        private Builder(final RecFileStack source) {
            super(source);
        }

        /**
         * SORT is handed to the superclass together with the name, the stored flags and the store.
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
        public Builder setConfig(final RecFileOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public RecFileStack build() {
            return new RecFileStack(this);
        }

        /**
         * An absent configuration store yields the shared default instance, with every defaultable
         * field unset and no names. A present store is parsed, and its unrecognised keys are kept
         * as unknown options.
         */
        @Override
        protected RecFileOptions restoreConfig(final PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            return store.isPresent() ? RecFileOptions.restore(store.get()) : RecFileOptions.getDefaultInstance();
        }
    }
}
