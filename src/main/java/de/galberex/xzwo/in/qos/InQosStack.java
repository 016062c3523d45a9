/*
 * Wraps an InQosOptions configuration as a named object record of the sort IN_QOS_STACK. The
 * Builder narrows the inherited setters to its own type and supplies restoreConfig to turn a
 * configuration store into options, while storeConfig turns the options back into a store. Every
 * table operation (membership, adding, replacing, reference lookups and traversal) is forwarded to
 * the table's inQosStacks() collection with this record as the argument.
 */
package de.galberex.xzwo.in.qos;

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

public final class InQosStack extends CsObjectRecord<InQosOptions> {

    /**
     * Sort tag for this record kind; the restoring Builder constructor passes it to the base
     * class, and getSort reports it.
     */
    public static final PbSort SORT = PbSort.newInstance("IN_QOS_STACK");

    public static InQosStack newInstance(CsObjectRecordName name, InQosOptions config) {
        return Builder.newInstance(name, config).build();
    }

    /**
     * Builds from caller-supplied flags and a store through the matching Builder constructor.
     */
    public static InQosStack restore(
            CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores through the generic CsObjectRecord.restore, which can yield any record kind; a
     * record of another sort is rejected with a PbRestorationException naming the sort it found.
     */
    public static InQosStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (!(object instanceof InQosStack))
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());

        return (InQosStack) object;
    }

    /**
     * Each setter override only casts the base builder's return value to this type, so chained
     * calls keep this class's build().
     */
    public static final class Builder extends CsObjectRecord.Builder<InQosOptions> {

        public static Builder newInstance(CsObjectRecordName name, InQosOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(InQosStack source) {
            return new Builder(source);
        }

        public static Builder restore(
                CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
                throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, InQosOptions config) {
            super(name, config);
        }

        private Builder(InQosStack source) {
            super(source);
        }

        private Builder(
                CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
                throws PbRestorationException {
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return InQosStack.SORT;
        }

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
        public Builder setConfig(InQosOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public InQosStack build() {
            return new InQosStack(this);
        }

        /**
         * Turns the optional configuration store into options; an absent store gives the shared
         * default instance (profile NONE, nothing set) rather than an error.
         */
        @Override
        protected InQosOptions restoreConfig(PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");

            return store.isPresent()
                    ? InQosOptions.restore(store.get())
                    : InQosOptions.getDefaultInstance();
        }
    }

    private InQosStack(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Membership is checked against the table's inQosStacks() collection; the overload below does
     * the same on a table still being built.
     */
    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.inQosStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.inQosStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.inQosStacks().add(this);
    }

    /**
     * Puts this record in place of the one named oldName and returns whatever the collection's
     * replace reports.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.inQosStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.inQosStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.inQosStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.inQosStacks().getReferencingObjects(this);
    }

    /**
     * Traversal is delegated with this record as the current node, and parent and visitedObjects
     * are passed through unchanged.
     */
    @Override
    public void traverse(
            CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.inQosStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
            boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
        return getConfig().store(includeDefaults);
    }
}
