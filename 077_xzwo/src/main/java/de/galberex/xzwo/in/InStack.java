/*
 * Defines an immutable object record of sort IN_STACK whose configuration is an InOptions value,
 * created, copied or restored only through its nested Builder. Every table operation, including
 * membership checks, adding, replacement under an old name, reference lookups and traversal, is
 * handed to the inStacks() section of a CsObjectTable or its builder after a null check, so this
 * class holds no table logic of its own. Restoring works in one of two ways: rebuilding from
 * stored flags and a store through the Builder, or restoring a generic record and checking that it
 * is an InStack. A fixed table declares the four status items this record reports.
 */
package de.galberex.xzwo.in;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.cs.CsConfigurationVariant;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.cs.status.CsStatusItemName;
import de.galberex.cs.status.CsStatusItemNameAndType;
import de.galberex.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.cs.status.CsStatusItemType;
import de.galberex.in.InOptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreNormalization;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

public final class InStack extends CsObjectRecord<InOptions> {
    /**
     * Sort tag returned by both the record and its Builder and handed to the base restoring
     * constructor, so all of them agree on which kind of record this is.
     */
    public static final PbSort SORT = PbSort.newInstance("IN_STACK");

    public static final CsStatusItemName STATUS_ITEM_NAME_ADDRESS =
            CsStatusItemName.newInstance("inStackAddress");

    public static final CsStatusItemName STATUS_ITEM_NAME_PRIMARY_INTERFACE =
            CsStatusItemName.newInstance("inStackPrimaryInterface");

    public static final CsStatusItemName STATUS_ITEM_NAME_INTERFACES =
            CsStatusItemName.newInstance("inStackInterfaces");

    /**
     * Built once in the static block and shared by every instance, in this order: the common
     * reporter-up item, then the address as a STRING, then the primary interface and the interface
     * list as STORE items.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

    static {
        final CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();
        builder.add(CsStatusItemNameAndType.CS_STATUS_REPORTER_CS_UP);
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_ADDRESS, CsStatusItemType.STRING));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_PRIMARY_INTERFACE, CsStatusItemType.STORE));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_INTERFACES, CsStatusItemType.STORE));
        STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
    }

    /**
     * Shortcut that fills a builder with only the name and config and builds it at once.
     */
    public static InStack newInstance(
            final CsObjectRecordName name,
            final InOptions config
    ) {
        return InStack.Builder.newInstance(name, config).build();
    }

    /**
     * Rebuilds a record from the enabled, disabled-here and fallback flags plus its stored form,
     * all passed to the Builder's restoring constructor; a PbRestorationException raised there
     * reaches the caller unchanged.
     */
    public static InStack restore(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store
    ) throws PbRestorationException {
        return InStack.Builder
                .restore(name, enabled, disabledHere, fallback, store)
                .build();
    }

    public static InStack restore(
            final CsObjectRecordName name,
            final PbStore store
    ) throws PbRestorationException {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        // The generic restore can yield a record of any sort, so the result is narrowed here
        // instead of being assumed.
        if (object instanceof InStack) {
            return (InStack) object;
        } else {
            // Any other sort is rejected, and the message names the sort that was actually found.
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
    }

    /**
     * Private, so instances come only from Builder.build, which passes the builder itself to the
     * base constructor.
     */
    private InStack(final InStack.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        // Only the inStacks() section is searched, which is the same section addTo writes to, so
        // containedIn and addTo agree for both the table and its builder.
        return objectTable.inStacks().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.inStacks().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.inStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            final CsObjectRecordName oldName,
            final CsObjectTable.Builder objectTableBuilder
    ) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Places this record where the one filed under oldName was and returns the PbOptional that
        // the section's replace gives back; oldName is not null-checked here.
        return objectTableBuilder.inStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        // The three reference methods pass this record to the matching inStacks() call and return
        // or fill in its result.
        return objectTable.inStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
            final CsObjectTable objectTable,
            final CsObjectTable.Builder builder
    ) {
        checkNotNull(objectTable, "objectTable");
        // Unlike the two getters, this adds to the caller's builder instead of returning a new
        // table; builder is not null-checked here.
        objectTable.inStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        return objectTable.inStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(
            final CsObjectTable objectTable,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor
    ) {
        checkNotNull(objectTable, "objectTable");
        // parent, visitedObjects and visitor are passed to the section as given; only objectTable
        // is null-checked.
        objectTable.inStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    @Override
    public InStack.Builder newBuilder() {
        // Seeds a Builder from this record through copyOf; any changes apply to that builder and
        // become a record only through a new build call.
        return InStack.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
            final boolean includeDefaults,
            final boolean includePrivateData,
            final CsConfigurationVariant variant
    ) {
        // Only includeDefaults reaches InOptions.store, so includePrivateData and variant do not
        // change the stored config for this sort.
        return getConfig().store(includeDefaults);
    }

    /**
     * Builder for InStack, with three private constructors for a fresh record, a copy and a
     * restore, each reached through a static factory.
     */
    public static final class Builder extends CsObjectRecord.Builder<InOptions> {
        public static InStack.Builder newInstance(
                final CsObjectRecordName name,
                final InOptions config
        ) {
            return new InStack.Builder(name, config);
        }

        public static InStack.Builder copyOf(final InStack source) {
            return new InStack.Builder(source);
        }

        public static InStack.Builder restore(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store
        ) throws PbRestorationException {
            return new InStack.Builder(
                    name,
                    enabled,
                    disabledHere,
                    fallback,
                    store
            );
        }

        private Builder(
                final CsObjectRecordName name,
                final InOptions config
        ) {
            super(name, config);
        }

        private Builder(final InStack source) {
            super(source);
        }

        private Builder(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store
        ) throws PbRestorationException {
            // Hands SORT to the base restoring constructor along with the flags and store; any
            // PbRestorationException it raises reaches the caller.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public InStack.Builder setName(final CsObjectRecordName name) {
            // Each setter override delegates to the base setter and casts the result back to
            // InStack.Builder, so a chain of setters can end in build() and yield an InStack
            // without a cast by the caller.
            return (InStack.Builder) super.setName(name);
        }

        @Override
        public InStack.Builder setEnabled(final boolean enabled) {
            return (InStack.Builder) super.setEnabled(enabled);
        }

        @Override
        public InStack.Builder setDisabledHere(final boolean disabledHere) {
            return (InStack.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public InStack.Builder setFallback(final boolean fallback) {
            return (InStack.Builder) super.setFallback(fallback);
        }

        @Override
        public InStack.Builder setVisible(final boolean visible) {
            return (InStack.Builder) super.setVisible(visible);
        }

        @Override
        public InStack.Builder setProtected(final boolean value) {
            return (InStack.Builder) super.setProtected(value);
        }

        @Override
        public InStack.Builder setTrMark(final boolean trMark) {
            return (InStack.Builder) super.setTrMark(trMark);
        }

        @Override
        public InStack.Builder setName(final String name) {
            return (InStack.Builder) super.setName(name);
        }

        @Override
        public InStack.Builder setComment(final PbOptional<String> comment) {
            return (InStack.Builder) super.setComment(comment);
        }

        @Override
        public InStack.Builder setComment(final String comment) {
            return (InStack.Builder) super.setComment(comment);
        }

        @Override
        public InStack.Builder setMetaData(
                final PbStore metaData,
                final PbStoreNormalization metaDataNormalization
        ) {
            return (InStack.Builder) super.setMetaData(metaData, metaDataNormalization);
        }

        @Override
        public InStack.Builder setConfig(final InOptions config) {
            return (InStack.Builder) super.setConfig(config);
        }

        @Override
        public InStack build() {
            return new InStack(this);
        }

        @Override
        protected InOptions restoreConfig(final PbOptional<PbStore> store) {
            checkNotNull(store, "store");
            // An absent store gives the default InOptions instance, while a present one is parsed
            // by InOptions.restore.
            return store.isPresent() ? InOptions.restore(store.get()) : InOptions.getDefaultInstance();
        }
    }
}
