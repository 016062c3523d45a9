/*
 * Defines a configuration object record of sort NUMVALRT_ROUTE_SV whose settings are held in a
 * NumvalrtOptions value. Records are created only by the nested Builder. The Builder can be
 * started from a name and options, copied from an existing record, or restored from a PbStore, and
 * build() wraps it in a new record. Each table operation, meaning membership, adding, replacing,
 * reference lookup and traversal, hands this record to the numvalrts() collection of the given
 * object table or table builder.
 */
package de.galberex.xzwo.numvalrt;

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
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.restrt.route.RestrtRouteSv;

import java.util.HashSet;

public final class Numvalrt extends CsObjectRecord<NumvalrtOptions> {
    /**
     * Sort tag returned by getSort() on both the record and its Builder, and passed to the base
     * builder by the Builder's restore constructor.
     */
    public static final PbSort                         SORT                         = PbSort.newInstance("NUMVALRT_ROUTE_SV");
    /**
     * The same table object that RestrtRouteSv exposes. getCsStatusItemNameAndTypes() returns it,
     * so this record's status items have the names and types defined there.
     */
    public static final CsStatusItemNameAndTypeTable   STATUS_ITEM_NAME_AND_TYPE_TABLE = RestrtRouteSv.STATUS_ITEM_NAME_AND_TYPE_TABLE;

    public static Numvalrt newInstance(final CsObjectRecordName name, final NumvalrtOptions config) {
        return Builder.newInstance(name, config).build();
    }

    /**
     * Rebuilds a record from stored state by passing the name, the three flags and the store to
     * the Builder's restore constructor, which adds SORT before handing them to the base builder.
     */
    public static Numvalrt restore(final CsObjectRecordName name, final boolean enabledHere, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
        return Builder.restore(name, enabledHere, disabledHere, fallback, store).build();
    }

    /**
     * Restores whatever record the store describes through the generic CsObjectRecord.restore and
     * accepts it only if it is a Numvalrt. Any other restored sort raises PbRestorationException
     * naming that sort, so the cast below only sees a Numvalrt.
     */
    public static Numvalrt restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof Numvalrt)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (Numvalrt)object;
    }

    private Numvalrt(final Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    /**
     * Both containedIn overloads reject a null argument through PbArguments, then look only in the
     * numvalrts() collection of the table or builder.
     */
    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.numvalrts().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.numvalrts().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.numvalrts().add(this);
    }

    /**
     * Swaps the entry under oldName for this record in the builder's numvalrts() collection and
     * returns that collection's PbOptional result unchanged.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.numvalrts().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.numvalrts().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.numvalrts().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.numvalrts().getReferencingObjects(this);
    }

    /**
     * The numvalrts() collection drives the walk and receives this record together with the
     * parent, the caller's visitedObjects set and the visitor, all unchanged.
     */
    @Override
    public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.numvalrts().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Returns a Builder seeded from this record; calling build() on it yields a new Numvalrt,
     * which is how a changed copy of a record is produced.
     */
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Only includeDefaults reaches NumvalrtOptions.store. includeInstanceSpecific and variant do
     * not change the result, so every variant stores the same options.
     */
    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includeInstanceSpecific, final CsConfigurationVariant variant) {
        return getConfig().store(includeDefaults);
    }

    /**
     * Collects the name, flags, comment, metadata and NumvalrtOptions for a Numvalrt. Its three
     * private constructors back newInstance, copyOf and restore, and build() passes the builder
     * itself to the record's private constructor.
     */
    public static final class Builder extends CsObjectRecord.Builder<NumvalrtOptions> {
        public static Builder newInstance(final CsObjectRecordName name, final NumvalrtOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(final Numvalrt routeSv) {
            return new Builder(routeSv);
        }

        public static Builder restore(final CsObjectRecordName name, final boolean enabledHere, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
            return new Builder(name, enabledHere, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final NumvalrtOptions config) {
            super(name ,config);
        }

        private Builder(final Numvalrt routeSv) {
            super(routeSv);
        }

        private Builder(final CsObjectRecordName name, final boolean enabledHere, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
            super(name, Numvalrt.SORT, enabledHere, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return Numvalrt.SORT;
        }

        /**
         * These overrides only narrow the return type to Builder, so a chain of setters can end in
         * build() returning Numvalrt. Each cast assumes the base setter returns this same builder.
         */
        @Override
        public Builder setName(final CsObjectRecordName name) {
            return (Builder)super.setName(name);
        }

        @Override
        public Builder setEnabled(final boolean enabled) {
            return (Builder)super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(final boolean disabledHere) {
            return (Builder)super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(final boolean fallback) {
            return (Builder)super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(final boolean flag) {
            return (Builder)super.setVisible(flag);
        }

        @Override
        public Builder setProtected(final boolean flag) {
            return (Builder)super.setProtected(flag);
        }

        @Override
        public Builder setTrMark(final boolean flag) {
            return (Builder)super.setTrMark(flag);
        }

        @Override
        public Builder setName(final String id) {
            return (Builder)super.setName(id);
        }

        @Override
        public Builder setComment(final PbOptional<String> comment) {
            return (Builder)super.setComment(comment);
        }

        @Override
        public Builder setComment(final String comment) {
            return (Builder)super.setComment(comment);
        }

        @Override
        public Builder setMetaData(final PbStore metaData) {
            return (Builder)super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(final NumvalrtOptions config) {
            return (Builder)super.setConfig(config);
        }

        @Override
        public Numvalrt build() {
            return new Numvalrt(this);
        }

        /**
         * An absent store yields NumvalrtOptions.getDefaultInstance(), and a present one is read
         * by NumvalrtOptions.restore. The PbOptional itself must not be null.
         */
        @Override
        protected NumvalrtOptions restoreConfig(final PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            return store.isPresent() ? NumvalrtOptions.restore(store.get()) : NumvalrtOptions.getDefaultInstance();
        }
    }
}
