/*
 * Represents a named object record whose configuration is an InMapOptions, and links it into a
 * CsObjectTable through that table's inMapStacks collection. Instances come from the nested
 * Builder in one of three ways: from a name and options, by copying an existing record, or by
 * restoring from a store with the enabled, disabled-here and fallback flags. The base record
 * builder handles the common fields, and restoreConfig turns the optional config part into
 * options. Membership, replacement, reference lookups and traversal are all delegated to
 * inMapStacks, passing this record.
 */
package de.galberex.xzwo.in.map;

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

public final class InMapStack extends CsObjectRecord<InMapOptions> {

    /**
     * Identifies this record type; both the record and its builder return it from getSort, and the
     * restoring builder constructor passes it to the base class.
     */
    public static final PbSort SORT = PbSort.newInstance("IN_MAP_STACK");

    public static InMapStack newInstance(
            final CsObjectRecordName name,
            final InMapOptions config
    ) {
        return InMapStack.Builder.newInstance(name, config).build();
    }

    /**
     * Restores through the builder using the flags supplied by the caller; a failure there
     * propagates as PbRestorationException.
     */
    public static InMapStack restore(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store
    ) throws PbRestorationException {
        return InMapStack.Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores through the general CsObjectRecord.restore and then checks the runtime type. A
     * store describing another kind of record is therefore rejected with its sort in the message,
     * instead of failing at the cast.
     */
    public static InMapStack restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if ( !(object instanceof InMapStack) ) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (InMapStack) object;
    }

    private InMapStack(
            final InMapStack.Builder builder
    ) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Both containedIn overloads ask the inMapStacks collection of the table or of its builder; a
     * null argument fails the argument check first.
     */
    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.inMapStacks().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.inMapStacks().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.inMapStacks().add(this);
    }

    /**
     * Puts this record in place of the entry under oldName in the builder's inMapStacks and
     * returns whatever that collection returns.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            final CsObjectRecordName oldName,
            final CsObjectTable.Builder objectTableBuilder
    ) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.inMapStacks().replace(oldName, this);
    }

    /**
     * Reference queries and traversal all pass this record to the table's inMapStacks collection,
     * which decides what counts as referenced or referencing.
     */
    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.inMapStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
            final CsObjectTable objectTable,
            final CsObjectTable.Builder builder
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.inMapStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.inMapStacks().getReferencingObjects(this);
    }

    /**
     * parent, visitedObjects and visitor are handed to the collection unchanged.
     */
    @Override
    public void traverse(
            final CsObjectTable objectTable,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.inMapStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public InMapStack.Builder newBuilder() {
        return InMapStack.Builder.copyOf(this);
    }

    /**
     * Ignores all three parameters: InMapOptions.store takes none, so defaults, private data and
     * the variant never change the stored config.
     */
    @Override
    protected PbStore storeConfig(
            final boolean includeDefaults,
            final boolean includePrivateData,
            final CsConfigurationVariant variant
    ) {
        return getConfig().store();
    }

    /**
     * restoreConfig below is the hook that turns an optional config store into options for a
     * restored record.
     */
    public static final class Builder extends CsObjectRecord.Builder<InMapOptions> {

        public static InMapStack.Builder newInstance(
                final CsObjectRecordName name,
                final InMapOptions config
        ) {
            return new InMapStack.Builder(name, config);
        }

        public static InMapStack.Builder copyOf(final InMapStack source) {
            return new InMapStack.Builder(source);
        }

        public static InMapStack.Builder restore(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store
        ) throws PbRestorationException {
            return new InMapStack.Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(
                final CsObjectRecordName name,
                final InMapOptions config
        ) {
            super(name, config);
        }

        private Builder(final InMapStack source) {
            super(source);
        }

        private Builder(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store
        ) throws PbRestorationException {
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        /**
         * Each setter override calls the base setter and casts the result back, so chained calls
         * keep the InMapStack.Builder type.
         */
        @Override
        public InMapStack.Builder setName(final CsObjectRecordName name) {
            return (InMapStack.Builder) super.setName(name);
        }

        @Override
        public InMapStack.Builder setEnabled(boolean enabled) {
            return (InMapStack.Builder) super.setEnabled(enabled);
        }

        @Override
        public InMapStack.Builder setDisabledHere(boolean disabledHere) {
            return (InMapStack.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public InMapStack.Builder setFallback(boolean fallback) {
            return (InMapStack.Builder) super.setFallback(fallback);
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
        public InMapStack.Builder setTrMark(boolean trMark) {
            return (InMapStack.Builder) super.setTrMark(trMark);
        }

        @Override
        public InMapStack.Builder setName(String name) {
            return (InMapStack.Builder) super.setName(name);
        }

        @Override
        public InMapStack.Builder setComment(final PbOptional<String> comment) {
            return (InMapStack.Builder) super.setComment(comment);
        }

        @Override
        public InMapStack.Builder setComment(final String comment) {
            return (InMapStack.Builder) super.setComment(comment);
        }

        @Override
        public InMapStack.Builder setMetaData(final PbStore metaData) {
            return (InMapStack.Builder) super.setMetaData(metaData);
        }

        @Override
        public InMapStack.Builder setConfig(final InMapOptions config) {
            return (InMapStack.Builder) super.setConfig(config);
        }

        /**
         * Hands this builder to the private constructor, which passes it on to the base record.
         */
        @Override
        public InMapStack build() {
            return new InMapStack(this);
        }

        /**
         * An absent config store yields the shared default options; a present one goes through
         * InMapOptions.restore, which keeps its unrecognised keys.
         */
        @Override
        protected InMapOptions restoreConfig(final PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            return store.isPresent() ? InMapOptions.restore(store.get()) : InMapOptions.getDefaultInstance();
        }
    }
}
