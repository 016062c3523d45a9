/*
 * Configuration object record of sort SIPUA_REGISTRATION whose payload is a
 * SipuaRegistrationOptions. It works with a CsObjectTable by handing every table operation
 * (membership, adding, replacing, reference lookups and traversal) to the table's or table
 * builder's sipuaRegistrations section, passing itself in. Records are built only through the
 * nested Builder, which can start from a name and options, copy an existing record, or restore
 * name, flags and a store; its setters narrow the return type so chained calls still end in build
 * returning a SipuaRegistration. Its status items are fixed in one static table shared by all
 * instances.
 */
package de.galberex.xzwo.sipua.registration;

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

public final class SipuaRegistration extends CsObjectRecord<SipuaRegistrationOptions> {
    /**
     * Identifies this record type; both the record and its Builder return it from getSort.
     */
    public static final PbSort SORT = PbSort.newInstance("SIPUA_REGISTRATION");

    public static final CsStatusItemName STATUS_ITEM_NAME_STATUS = CsStatusItemName
            .newInstance("sipuaRegistrationStatus");

    /**
     * Built once in the static block below, which must stay after STATUS_ITEM_NAME_STATUS, because
     * static initializers run in source order and the block would otherwise read a null name.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

    static {
        final CsStatusItemNameAndTypeTable.Builder statusItemNameAndTypeTableBuilder = CsStatusItemNameAndTypeTable.Builder
                .newInstance();
        // The table lists the shared reporter item followed by this record's own status item,
        // whose value is a whole store.
        statusItemNameAndTypeTableBuilder.add(CsStatusItemNameAndType.CS_STATUS_REPORTER_CS_UP);
        statusItemNameAndTypeTableBuilder.add(CsStatusItemNameAndType.newInstance(
                STATUS_ITEM_NAME_STATUS, CsStatusItemType.STORE));
        STATUS_ITEM_NAME_AND_TYPE_TABLE = statusItemNameAndTypeTableBuilder.build();
    }

    public static SipuaRegistration newInstance(
            final CsObjectRecordName name,
            final SipuaRegistrationOptions config) {
        return Builder.newInstance(name, config).build();
    }

    public static SipuaRegistration restore(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store) throws PbRestorationException {
        // Flags and store go to the Builder, which passes them with SORT to the base builder to
        // read the record.
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    public static SipuaRegistration restore(final CsObjectRecordName name, final PbStore store)
            throws PbRestorationException {
        // The generic restore chooses the record type from the store, so a store of another sort
        // gives a different record; that case is rejected with the found sort in the message.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof SipuaRegistration)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (SipuaRegistration) object;
    }

    private SipuaRegistration(final Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        // The null check runs before the lookup in the table's registration section.
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.sipuaRegistrations().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.sipuaRegistrations().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.sipuaRegistrations().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            final CsObjectRecordName oldName,
            final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Replaces the entry under oldName in the builder's registration section with this record
        // and returns what that section's replace returns.
        return objectTableBuilder.sipuaRegistrations().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.sipuaRegistrations().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
            final CsObjectTable objectTable,
            final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Referencing records are written into the given builder, not returned; the builder is
        // handed on unchecked.
        objectTable.sipuaRegistrations().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.sipuaRegistrations().getReferencingObjects(this);
    }

    @Override
    public void traverse(
            final CsObjectTable objectTable,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // visitedObjects is shared across the whole traversal and parent is the record reached
        // before this one, both passed through unchanged.
        objectTable.sipuaRegistrations().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        // Every instance returns the same static table.
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    @Override
    public Builder newBuilder() {
        // The builder starts with this record's fields, so building from it gives a new record and
        // leaves this one as it is.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
            final boolean includeDefaults,
            final boolean includePrivateData,
            final CsConfigurationVariant variant) {
        // Output depends only on the two flags, which become PbStoreOptions for the options' own
        // store method; the variant argument does not change it.
        return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
    }

    /**
     * Mutable counterpart of SipuaRegistration; its setters return this type so a chain of calls
     * can end in build without a cast by the caller.
     */
    public static final class Builder extends CsObjectRecord.Builder<SipuaRegistrationOptions> {
        public static Builder newInstance(
                final CsObjectRecordName name,
                final SipuaRegistrationOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(final SipuaRegistration source) {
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

        private Builder(final CsObjectRecordName name, final SipuaRegistrationOptions config) {
            super(name, config);
        }

        private Builder(final SipuaRegistration source) {
            super(source);
        }

        private Builder(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store) throws PbRestorationException {
            // SORT is passed with the flags so the base builder restores a record of this sort.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public Builder setName(final CsObjectRecordName name) {
            // The cast succeeds only when the base setter returns a Builder of this class, as it
            // does when it returns the receiver; the same holds for every setter below.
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
        public Builder setConfig(final SipuaRegistrationOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public SipuaRegistration build() {
            // Each call creates a new record from the builder's current state, so one builder can
            // produce several records.
            return new SipuaRegistration(this);
        }

        @Override
        protected SipuaRegistrationOptions restoreConfig(final PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            // A missing config store gives the default options instead of an error; a present one
            // is parsed by SipuaRegistrationOptions.restore.
            return store.isPresent() ? SipuaRegistrationOptions.restore(store.get())
                    : SipuaRegistrationOptions.getDefaultInstance();
        }
    }
}
