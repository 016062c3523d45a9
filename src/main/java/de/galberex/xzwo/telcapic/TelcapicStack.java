/*
 * Object record of sort TELCAPIC_STACK whose configuration is TelcapicOptions, plugging that
 * configuration into the generic CsObjectRecord handling. Every table operation (membership,
 * adding, replacing, reference lookups, traversal) is passed to the table's telcapicStacks()
 * collection together with this record. Storing the configuration delegates to
 * TelcapicOptions.store, and restoring goes through the base builder, which calls restoreConfig to
 * rebuild the options or fall back to the default. The Builder's setter overrides only narrow the
 * return type so chained calls stay on this builder type.
 */
package de.galberex.xzwo.telcapic;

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
 * Telecom CAPIC stack configuration
 *
 */
public final class TelcapicStack extends CsObjectRecord<TelcapicOptions> {

    /**
     * Tag of this record type, returned by getSort on the record and its builder and handed to the
     * base builder when restoring.
     */
    public static final PbSort SORT = PbSort.newInstance("TELCAPIC_STACK");

    public static TelcapicStack newInstance(CsObjectRecordName name, TelcapicOptions config) {
        return Builder.newInstance(name, config).build();
    }

    public static TelcapicStack restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
            PbStore store) throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    public static TelcapicStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        // The generic restore picks the concrete record type from the store; if it yields a record
        // of another sort, a PbRestorationException naming that sort is thrown instead of
        // returning it.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (object instanceof TelcapicStack) {
            return (TelcapicStack) object;
        }

        throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
    }

    private TelcapicStack(TelcapicStack.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Membership is decided by the telcapicStacks() collection of the table, not by this
        // record.
        return objectTable.telcapicStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.telcapicStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.telcapicStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName nameToReplace,
            CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Replacement of the record under nameToReplace is carried out by the collection, and its
        // result is returned unchanged.
        return objectTableBuilder.telcapicStacks().replace(nameToReplace, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable allObjects) {
        PbArguments.checkNotNull(allObjects, "objectTable");

        return allObjects.telcapicStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable allObjects, CsObjectTable.Builder referencingObjects) {
        PbArguments.checkNotNull(allObjects, "objectTable");

        allObjects.telcapicStacks().addReferencingObjects(this, referencingObjects);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable allObjects) {
        PbArguments.checkNotNull(allObjects, "objectTable");

        return allObjects.telcapicStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> referencingObject,
            HashSet<CsObjectRecordName> processedObjects, CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // processedObjects and the referencing object are handed to the collection unchanged.
        objectTable.telcapicStacks().traverse(this, referencingObject, processedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData,
            CsConfigurationVariant variant) {
        // includePrivateData and variant are not used; only includeDefaults reaches the options.
        return getConfig().store(includeDefaults);
    }

    public final static class Builder extends CsObjectRecord.Builder<TelcapicOptions> {

        public static Builder newInstance(final CsObjectRecordName name, final TelcapicOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(final TelcapicStack src) {
            return new Builder(src);
        }

        public static Builder restore(final CsObjectRecordName name, boolean enabled, boolean disabledHere,
                boolean fallback, final PbStore store) throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final TelcapicOptions config) {
            super(name, config);
        }

        private Builder(final TelcapicStack src) {
            super(src);
        }

        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
                PbStore store) throws PbRestorationException {
            // Passing SORT lets the base builder restore the shared record fields from the store
            // for this sort; it may throw PbRestorationException.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public TelcapicStack.Builder setName(CsObjectRecordName name) {
            // The cast assumes the base setter returns this builder, which holds for a
            // TelcapicStack.Builder.
            return (TelcapicStack.Builder) super.setName(name);
        }

        @Override
        public TelcapicStack.Builder setEnabled(boolean enabled) {
            return (TelcapicStack.Builder) super.setEnabled(enabled);
        }

        @Override
        public TelcapicStack.Builder setDisabledHere(boolean disabledHere) {
            return (TelcapicStack.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public TelcapicStack.Builder setFallback(boolean fallback) {
            return (TelcapicStack.Builder) super.setFallback(fallback);
        }

        @Override
        public TelcapicStack.Builder setVisible(boolean visible) {
            return (TelcapicStack.Builder) super.setVisible(visible);
        }

        @Override
        public TelcapicStack.Builder setProtected(boolean value) {
            return (TelcapicStack.Builder) super.setProtected(value);
        }

        @Override
        public TelcapicStack.Builder setTrMark(boolean trMark) {
            return (TelcapicStack.Builder) super.setTrMark(trMark);
        }

        @Override
        public TelcapicStack.Builder setName(String name) {
            return (TelcapicStack.Builder) super.setName(name);
        }

        @Override
        public TelcapicStack.Builder setComment(PbOptional<String> comment) {
            return (TelcapicStack.Builder) super.setComment(comment);
        }

        @Override
        public TelcapicStack.Builder setComment(String comment) {
            return (TelcapicStack.Builder) super.setComment(comment);
        }

        @Override
        public TelcapicStack.Builder setMetaData(PbStore metaData) {
            return (TelcapicStack.Builder) super.setMetaData(metaData);
        }

        @Override
        public TelcapicStack.Builder setConfig(TelcapicOptions config) {
            return (TelcapicStack.Builder) super.setConfig(config);
        }

        @Override
        public TelcapicStack build() {
            // Produces the concrete record; the private constructor hands the builder to the base
            // class.
            return new TelcapicStack(this);
        }

        @Override
        protected TelcapicOptions restoreConfig(PbOptional<PbStore> configStore) {
            PbArguments.checkNotNull(configStore, "store");

            // A record stored without a config sub-store is given the default options instead of
            // failing.
            return (configStore.isPresent()) ? TelcapicOptions.restore(configStore.get())
                    : TelcapicOptions.getDefaultInstance();
        }
    }
}
