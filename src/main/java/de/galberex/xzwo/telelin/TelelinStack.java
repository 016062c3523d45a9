/*
 * Makes a named record of sort TELELIN_STACK whose configuration is a TelelinOptions, relying on
 * CsObjectRecord for the shared record state. Each object-table operation (membership, adding,
 * replacing, reference lookups and traversal) checks its table argument and then delegates to the
 * table's telelinStacks() collection, passing this record. For persistence, storeConfig writes the
 * options with TelelinOptions.store, and the Builder's restoreConfig turns an optional config
 * store back into options. The nested Builder overrides the inherited setters only to narrow their
 * return type, so chained calls keep the TelelinStack.Builder type and end in a build returning
 * TelelinStack.
 */
package de.galberex.xzwo.telelin;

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

public final class TelelinStack extends CsObjectRecord<TelelinOptions> {

    /**
     * Sort key for this record type, returned by getSort of both the record and its builder and
     * passed to the base builder when restoring.
     */
    public static final PbSort SORT = PbSort.newInstance("TELELIN_STACK");

    // Returns a new instance of this type.
    public static TelelinStack newInstance(CsObjectRecordName name, TelelinOptions config) {
        return Builder.newInstance(name, config).build();
    }

    // Restores an object of this type from the specified meta data record.
    public static TelelinStack restore(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore store
    ) throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    // Restores a TelelinStack instance from the specified meta data record.
    public static TelelinStack restore(
            CsObjectRecordName name,
            PbStore store
    ) throws PbRestorationException {
        // The generic restore may return any record type; anything other than a TelelinStack is
        // rejected with its sort in the message.
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (!(object instanceof TelelinStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }

        return (TelelinStack)object;
    }

    private TelelinStack(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Membership is looked up only in the telelinStacks part of the table, not across other
        // record types.
        return objectTable.telelinStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.telelinStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.telelinStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            CsObjectRecordName oldName,
            CsObjectTable.Builder objectTableBuilder
    ) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Replaces the entry stored under oldName with this record; whatever the collection's
        // replace returns is passed back unchanged.
        return objectTableBuilder.telelinStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telelinStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
            CsObjectTable objectTable,
            CsObjectTable.Builder builder
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.telelinStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telelinStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(
            CsObjectTable objectTable,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // The parent, the visitedObjects set and the visitor are handed on unchanged to the
        // collection's traverse.
        objectTable.telelinStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
            boolean includeDefaults,
            boolean includePrivateData,
            CsConfigurationVariant variant
    ) {
        // includePrivateData and variant are not used; the options are stored the same way for
        // every variant, with defaults only when includeDefaults is true.
        return getConfig().store(includeDefaults);
    }

    /**
     * Each setter override below only casts the base builder's result back to this type, so fluent
     * chains do not lose access to build returning TelelinStack.
     */
    public static final class Builder extends CsObjectRecord.Builder<TelelinOptions> {

        // Returns a new instance of this type.
        public static Builder newInstance(CsObjectRecordName name, TelelinOptions config) {
            return new Builder(name, config);
        }

        // Returns a builder which is initialized with the attributes and options of the specified source object.
        public static Builder copyOf(TelelinStack source) {
            return new Builder(source);
        }

        // Restores a builder from the specified store.
        public static Builder restore(
                CsObjectRecordName name,
                boolean enabled,
                boolean disabledHere,
                boolean fallback,
                PbStore store
        ) throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, TelelinOptions config) {
            super(name, config);
        }

        private Builder(TelelinStack source) {
            super(source);
        }

        private Builder(
                CsObjectRecordName name,
                boolean enabled,
                boolean disabledHere,
                boolean fallback,
                PbStore store
        ) throws PbRestorationException {
            // Passes SORT together with the name, the flags and the store to the base builder's
            // restoring constructor.
            super(name, TelelinStack.SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return TelelinStack.SORT;
        }

        @Override
        public TelelinStack.Builder setName(CsObjectRecordName name) {
            return (TelelinStack.Builder)super.setName(name);
        }

        @Override
        public TelelinStack.Builder setEnabled(boolean enabled) {
            return (TelelinStack.Builder)super.setEnabled(enabled);
        }

        @Override
        public TelelinStack.Builder setDisabledHere(boolean disabledHere) {
            return (TelelinStack.Builder)super.setDisabledHere(disabledHere);
        }

        @Override
        public TelelinStack.Builder setFallback(boolean fallback) {
            return (TelelinStack.Builder)super.setFallback(fallback);
        }

        @Override
        public TelelinStack.Builder setVisible(boolean visible) {
            return (TelelinStack.Builder)super.setVisible(visible);
        }

        @Override
        public Builder setProtected(boolean value) {
            return (Builder)super.setProtected(value);
        }

        @Override
        public TelelinStack.Builder setTrMark(boolean trMark) {
            return (TelelinStack.Builder)super.setTrMark(trMark);
        }

        @Override
        public TelelinStack.Builder setName(String name) {
            return (TelelinStack.Builder)super.setName(name);
        }

        @Override
        public TelelinStack.Builder setComment(PbOptional<String> comment) {
            return (TelelinStack.Builder)super.setComment(comment);
        }

        @Override
        public TelelinStack.Builder setComment(String comment) {
            return (TelelinStack.Builder)super.setComment(comment);
        }

        @Override
        public TelelinStack.Builder setMetaData(PbStore metaData) {
            return (TelelinStack.Builder)super.setMetaData(metaData);
        }

        @Override
        public TelelinStack.Builder setConfig(TelelinOptions config) {
            return (TelelinStack.Builder)super.setConfig(config);
        }

        @Override
        public TelelinStack build() {
            return new TelelinStack(this);
        }

        @Override
        protected TelelinOptions restoreConfig(PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");

            // An absent config store gives the default instance, so such a stack has no names and
            // default mode and direction; a present store goes through TelelinOptions.restore,
            // which keeps unknown entries.
            return (
                    store.isPresent()
                            ? TelelinOptions.restore(store.get())
                            : TelelinOptions.getDefaultInstance()
            );
        }
    }
}
