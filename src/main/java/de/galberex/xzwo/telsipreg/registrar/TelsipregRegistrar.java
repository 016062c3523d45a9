/*
 * Represents one registrar record in a configuration object table, with its options held in a
 * TelsipregRegistrarOptions value and one boolean status item declared for it. Records come from
 * the nested Builder: built fresh from a name and options, copied from an existing record, or
 * restored from a PbStore with flags read by the caller. Each table operation (membership, adding,
 * replacement, reference lookup, traversal) hands this record to the table's registrar collection,
 * so that collection's rules decide the outcome. Storing writes only the options through their own
 * store method.
 */
package de.galberex.xzwo.telsipreg.registrar;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;

import java.util.HashSet;

public final class TelsipregRegistrar extends CsObjectRecord<TelsipregRegistrarOptions> {
    /**
     * Identifies this record kind; the record and its builder both return it from getSort, and the
     * restoring builder constructor hands it to the base builder.
     */
    public static final PbSort SORT = PbSort.newInstance("TELSIPREG_REGISTRAR");

    public static final CsStatusItemName STATUS_ITEM_NAME_REGISTRAR_ALLOW_REGISTER = CsStatusItemName.newInstance("telsipregAllowRegister");

    /**
     * Built once in the static block below with a single BOOL entry. The block relies on the name
     * constant above already being set, because static initializers run in text order.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

    static {
        final CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();

        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_REGISTRAR_ALLOW_REGISTER, CsStatusItemType.BOOL));

        STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
    }

    public static TelsipregRegistrar newInstance(final CsObjectRecordName name, final TelsipregRegistrarOptions config) {
        return Builder.newInstance(name, config).build();
    }

    /**
     * Forwards the flags and stored data to the builder's restoring constructor; a
     * PbRestorationException thrown there reaches the caller unchanged.
     */
    public static TelsipregRegistrar restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    public static TelsipregRegistrar restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        // The generic restore may return a record of any sort. The instanceof test accepts only
        // this class and otherwise throws, putting the sort it found into the message.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (object instanceof TelsipregRegistrar)
            return (TelsipregRegistrar) object;
        else
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
    }

    /**
     * Private, so the only way to create an instance is through Builder.build.
     */
    private TelsipregRegistrar(final Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Searches only the registrar collection, so a record of another sort with the same name
        // does not count as contained.
        return objectTable.telsipregRegistrars().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telsipregRegistrars().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.telsipregRegistrars().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Whatever the registrar collection's replace returns under oldName is passed back
        // unchanged.
        return objectTableBuilder.telsipregRegistrars().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // This query and the two referencing queries below work on the given table and never on a
        // table held by this record.
        return objectTable.telsipregRegistrars().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.telsipregRegistrars().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telsipregRegistrars().getReferencingObjects(this);
    }

    @Override
    public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // visitedObjects is passed on as the same set, so names recorded in it remain visible to
        // the caller and to later traversals that share it.
        objectTable.telsipregRegistrars().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        // Gives a builder seeded from this record, so callers change a copy and build a new record
        // instead of altering this one.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
        // The stored form depends only on the two flags passed into PbStoreOptions; the variant
        // argument does not reach the options' store call.
        return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
    }

    /**
     * Every setter narrows its return type to this Builder, so chained calls can end in build and
     * yield a TelsipregRegistrar.
     */
    public static final class Builder extends CsObjectRecord.Builder<TelsipregRegistrarOptions> {
        public static Builder newInstance(final CsObjectRecordName name, final TelsipregRegistrarOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(final TelsipregRegistrar source) {
            return new Builder(source);
        }

        public static TelsipregRegistrar.Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final TelsipregRegistrarOptions config) {
            super(name, config);
        }

        private Builder(final TelsipregRegistrar source) {
            super(source);
        }

        private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
            // Passing SORT tells the base builder which record kind it is restoring.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public Builder setName(final CsObjectRecordName name) {
            // This cast, and the same cast in the setters below, succeeds only if the base setter
            // returns this builder.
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
        public Builder setConfig(final TelsipregRegistrarOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public TelsipregRegistrar build() {
            return new TelsipregRegistrar(this);
        }

        @Override
        protected TelsipregRegistrarOptions restoreConfig(final PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            // An absent store falls back to the default options, so a record saved without options
            // data still restores.
            return store.isPresent() ? TelsipregRegistrarOptions.restore(store.get()) : TelsipregRegistrarOptions.getDefaultInstance();
        }
    }
}
