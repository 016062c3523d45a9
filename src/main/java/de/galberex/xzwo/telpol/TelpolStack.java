/*
 * Makes a named telephony-policy stack a configuration object record whose payload is a
 * TelpolOptions. Instances come from the nested Builder, either from a name and config or restored
 * from a PbStore together with the record flags. Membership in a CsObjectTable, replacement,
 * reference lookups and traversal are all delegated to the table's telpolStacks() collection. When
 * stored, only the config itself is written, with includeDefaults passed through.
 */
package de.galberex.xzwo.telpol;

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

public final class TelpolStack extends CsObjectRecord<TelpolOptions> {

    /**
     * Sort tag returned by getSort() on both the record and its builder, and passed to the base
     * builder when restoring.
     */
    public static final PbSort SORT = PbSort.newInstance("TELPOL_STACK");

    public static TelpolStack newInstance(
            CsObjectRecordName name,
            TelpolOptions config
    ) {
        return Builder.newInstance(
                name,
                config
        ).build();
    }

    /**
     * Restores a stack whose name and enabled, disabled-here and fallback flags are already known,
     * reading the remainder from the store.
     */
    public static TelpolStack restore(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore store
    ) throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Goes through the generic CsObjectRecord.restore, so the store decides the record's kind; any
     * result that is not a TelpolStack is rejected with an exception naming the sort actually
     * found.
     */
    public static TelpolStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof TelpolStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (TelpolStack) object;
    }

    private TelpolStack(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is decided by the table's telpolStacks() collection and not by a check made
        // here.
        return objectTable.telpolStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telpolStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.telpolStacks().add(this);
    }

    /**
     * The table's telpolStacks() collection swaps the record stored under oldName for this one;
     * its result is returned as is.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            CsObjectRecordName oldName,
            CsObjectTable.Builder objectTableBuilder
    ) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telpolStacks().replace(oldName, this);
    }

    /**
     * The three reference queries use the table passed in, not state kept in the record, so
     * results follow that table's current contents.
     */
    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telpolStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.telpolStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telpolStacks().getReferencingObjects(this);
    }

    /**
     * visitedObjects and parent are passed unchanged to the telpolStacks() collection, which
     * carries out the visit.
     */
    @Override
    public void traverse(
            CsObjectTable objectTable,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.telpolStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The stored config depends only on includeDefaults; includePrivateData and variant do not
     * change it.
     */
    @Override
    protected PbStore storeConfig(
            boolean includeDefaults,
            boolean includePrivateData,
            CsConfigurationVariant variant
    ) {
        return getConfig().store(includeDefaults);
    }

    /**
     * Builder for stacks; it overrides every base setter only to narrow the return type to this
     * Builder, so chained calls can end in build() returning a TelpolStack.
     */
    public static final class Builder extends CsObjectRecord.Builder<TelpolOptions> {

        public static Builder newInstance(
                CsObjectRecordName name,
                TelpolOptions config
        ) {
            return new Builder(
                    name,
                    config
            );
        }

        public static Builder copyOf(TelpolStack source) {
            return new Builder(source);
        }

        /**
         * Builds the record builder straight from stored data; any PbRestorationException from the
         * base constructor reaches the caller.
         */
        public static Builder restore(
                CsObjectRecordName name,
                boolean enabled,
                boolean disabledHere,
                boolean fallback,
                PbStore store
        ) throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(
                CsObjectRecordName name,
                TelpolOptions config
        ) {
            super(name, config);
        }

        private Builder(TelpolStack source) {
            super(source);
        }

        private Builder(
                CsObjectRecordName name,
                boolean enabled,
                boolean disabledHere,
                boolean fallback,
                PbStore store
        ) throws PbRestorationException {
            // Hands SORT to the base constructor together with the flags and the store.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        /**
         * Each of these setters casts the base result back to this Builder; the cast holds because
         * the base setters return the builder they were called on.
         */
        @Override
        public Builder setName(CsObjectRecordName name) {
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
        public Builder setConfig(TelpolOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public TelpolStack build() {
            return new TelpolStack(this);
        }

        /**
         * Override of the base builder's config-restore step: an absent config store yields
         * TelpolOptions.getDefaultInstance() instead of an error.
         */
        @Override
        protected TelpolOptions restoreConfig(PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            return store.isPresent()
                    ? TelpolOptions.restore(store.get())
                    : TelpolOptions.getDefaultInstance();
        }

    }

}
