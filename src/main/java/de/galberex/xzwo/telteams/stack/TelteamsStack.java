/*
 * Defines the configuration record of sort TELTEAMS_STACK, whose configuration is a
 * TelteamsStackOptions value. Table operations, namely membership, adding, replacing, reference
 * lookups and traversal, all pass this record to the object table's telteamsStacks() collection,
 * so the behaviour specific to stacks lives in that collection. Shared record state such as name,
 * enabled and fallback flags, comment and metadata belongs to CsObjectRecord and its Builder. This
 * class supplies the sort tag, narrows the builder setters to its own type, and converts the
 * options to and from a store.
 */
package de.galberex.xzwo.telteams.stack;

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

public final class TelteamsStack extends CsObjectRecord<TelteamsStackOptions> {

    /**
     * Sort tag of this record kind, returned by both getSort methods and passed to the base
     * builder when restoring.
     */
    public static final PbSort SORT = PbSort.newInstance("TELTEAMS_STACK");

    public static TelteamsStack newInstance(final CsObjectRecordName name, final TelteamsStackOptions config) {
        return TelteamsStack.Builder.newInstance(name, config).build();
    }

    /**
     * The caller supplies the record flags directly, and the store supplies the rest;
     * restoreConfig in the Builder is this class's hook for turning the stored options into
     * TelteamsStackOptions.
     */
    public static TelteamsStack restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
            final boolean fallback, final PbStore store) throws PbRestorationException {
        return TelteamsStack.Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Lets CsObjectRecord.restore choose the record kind, then accepts only a TelteamsStack. A
     * store holding any other sort raises a PbRestorationException naming the sort found, instead
     * of failing later on a cast.
     */
    public static TelteamsStack restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (!(object instanceof TelteamsStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }

        return (TelteamsStack) object;
    }

    /**
     * Private, so instances come only from Builder.build, directly or through the static
     * factories.
     */
    private TelteamsStack(final TelteamsStack.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return TelteamsStack.SORT;
    }

    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telteamsStacks().contains(this);
    }

    /**
     * Same check as above, but against a table that is still being built.
     */
    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.telteamsStacks().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.telteamsStacks().add(this);
    }

    /**
     * Returns whatever the stack collection's replace call returns for oldName, unchanged.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName,
            final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.telteamsStacks().replace(oldName, this);
    }

    /**
     * The lookup of objects this stack points to is done entirely by the stack collection; the
     * returned table holds its answer.
     */
    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telteamsStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.telteamsStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telteamsStacks().getReferencingObjects(this);
    }

    /**
     * parent and visitedObjects are passed through unchanged, so the collection's traversal keeps
     * one shared record of names already visited for the whole walk.
     */
    @Override
    public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.telteamsStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public TelteamsStack.Builder newBuilder() {
        return TelteamsStack.Builder.copyOf(this);
    }

    /**
     * Only includeDefaults reaches the options' store call; includePrivateData and variant are not
     * used, so every variant stores the same options.
     */
    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
        return this.getConfig().store(includeDefaults);
    }

    /**
     * Each setter below returns the base setter's result cast to this builder type, so chained
     * calls keep access to the stack-specific build(); the cast holds as long as the base setters
     * return the builder they were called on.
     */
    public static final class Builder extends CsObjectRecord.Builder<TelteamsStackOptions> {

        public static TelteamsStack.Builder newInstance(final CsObjectRecordName name, final TelteamsStackOptions config) {
            return new TelteamsStack.Builder(name, config);
        }

        public static TelteamsStack.Builder copyOf(final TelteamsStack source) {
            return new TelteamsStack.Builder(source);
        }

        public static TelteamsStack.Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
                final boolean fallback, final PbStore store) throws PbRestorationException {
            return new TelteamsStack.Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final TelteamsStackOptions config) {
            super(name, config);
        }

        private Builder(final TelteamsStack source) {
            super(source);
        }

        private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
                final PbStore store) throws PbRestorationException {
            // Passes SORT to the base so the stored record is restored as this kind; the flags
            // come from the caller rather than from the store.
            super(name, TelteamsStack.SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return TelteamsStack.SORT;
        }

        @Override
        public TelteamsStack.Builder setName(final CsObjectRecordName name) {
            return (TelteamsStack.Builder) super.setName(name);
        }

        @Override
        public TelteamsStack.Builder setEnabled(final boolean enabled) {
            return (TelteamsStack.Builder) super.setEnabled(enabled);
        }

        @Override
        public TelteamsStack.Builder setDisabledHere(final boolean disabledHere) {
            return (TelteamsStack.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public TelteamsStack.Builder setFallback(final boolean fallback) {
            return (TelteamsStack.Builder) super.setFallback(fallback);
        }

        @Override
        public TelteamsStack.Builder setVisible(final boolean visible) {
            return (TelteamsStack.Builder) super.setVisible(visible);
        }

        @Override
        public TelteamsStack.Builder setProtected(final boolean value) {
            return (TelteamsStack.Builder) super.setProtected(value);
        }

        @Override
        public TelteamsStack.Builder setTrMark(final boolean trMark) {
            return (TelteamsStack.Builder) super.setTrMark(trMark);
        }

        @Override
        public TelteamsStack.Builder setName(final String name) {
            return (TelteamsStack.Builder) super.setName(name);
        }

        @Override
        public TelteamsStack.Builder setComment(final PbOptional<String> comment) {
            return (TelteamsStack.Builder) super.setComment(comment);
        }

        @Override
        public TelteamsStack.Builder setComment(final String comment) {
            return (TelteamsStack.Builder) super.setComment(comment);
        }

        @Override
        public TelteamsStack.Builder setMetaData(final PbStore metaData) {
            return (TelteamsStack.Builder) super.setMetaData(metaData);
        }

        @Override
        public TelteamsStack.Builder setConfig(final TelteamsStackOptions config) {
            return (TelteamsStack.Builder) super.setConfig(config);
        }

        @Override
        public TelteamsStack build() {
            return new TelteamsStack(this);
        }

        @Override
        protected TelteamsStackOptions restoreConfig(final PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");

            // A record stored without an options part gets the default options instead of failing,
            // so older or minimal stores still restore.
            return store.isPresent() ? TelteamsStackOptions.restore(store.get()) : TelteamsStackOptions.getDefaultInstance();
        }
    }
}
