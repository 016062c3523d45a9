/*
 * Defines a licence record: a configuration object record whose settings are a LicLicenceOptions
 * value, together with a builder that creates, copies and restores it. Every table operation
 * (containment, adding, replacing, reference lookups and traversal) is forwarded to the
 * licLicences sub-table of the CsObjectTable or builder the caller passes in, so the record keeps
 * no table state of its own. The constructor is private and takes a Builder, so records in this
 * class come from Builder.build(). When the builder restores a record, restoreConfig turns the
 * optional config store into options and fails if that store is absent.
 */
package de.galberex.xzwo.lic.licence;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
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

public final class LicLicence extends CsObjectRecord<LicLicenceOptions> {

    /**
     * Sort tag for licence records; both getSort methods return it, and the restoring builder
     * constructor passes it to its superclass.
     */
    public static final PbSort SORT = PbSort.newInstance("LIC_LICENCE");

    /**
     * Name of the single status item that licences declare; the static block below registers it
     * with string type.
     */
    public final static CsStatusItemName STATUS_ITEM_NAME_LIC_LICENCES_STATUS =
            CsStatusItemName.newInstance("licLicenceStatus");

    /**
     * Filled once in the static initializer and holds exactly one entry: the licence status item,
     * typed as STRING.
     */
    public final static CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

    static {
        final CsStatusItemNameAndTypeTable.Builder sinatBuilder = CsStatusItemNameAndTypeTable.Builder.newInstance();
        sinatBuilder.add(CsStatusItemNameAndType
                .newInstance(STATUS_ITEM_NAME_LIC_LICENCES_STATUS, CsStatusItemType.STRING));
        STATUS_ITEM_NAME_AND_TYPE_TABLE = sinatBuilder.build();
    }

    public static LicLicence newInstance(
            final CsObjectRecordName name,
            final LicLicenceOptions config) {

        // Shortcut for Builder.newInstance(name, config).build() when nothing beyond the name and
        // the options needs setting.
        return Builder.newInstance(name, config).build();
    }

    public static LicLicence restore(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store)
            throws PbRestorationException {

        // The flags come from the caller, and the store is read through the builder's restoring
        // constructor, which may throw PbRestorationException.
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    public static LicLicence restore(
            final CsObjectRecordName name,
            final PbStore store)
            throws PbRestorationException {

        // The generic restore can produce a record of any sort, so anything that is not a licence
        // is rejected with an error naming the sort it reported.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof LicLicence)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (LicLicence) object;
    }

    private LicLicence(final Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final CsObjectTable objectTable) {

        // The table-facing methods below each reject a null table argument and then only forward
        // to licLicences() of the given table or builder.
        checkNotNull(objectTable, "objectTable");

        return objectTable.licLicences().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {

        checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.licLicences().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {

        checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.licLicences().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            final CsObjectRecordName oldName,
            final CsObjectTable.Builder objectTableBuilder) {

        checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Lets the builder's licence sub-table swap the entry under oldName for this record, which
        // matters when the name has changed; oldName is passed on without a check, and the
        // sub-table's result is returned unchanged.
        return objectTableBuilder.licLicences().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {

        checkNotNull(objectTable, "objectTable");

        return objectTable.licLicences().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
            final CsObjectTable objectTable,
            final CsObjectTable.Builder builder) {

        checkNotNull(objectTable, "objectTable");

        // builder is not checked here; the sub-table receives it as the target that collects the
        // referencing objects.
        objectTable.licLicences().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {

        checkNotNull(objectTable, "objectTable");

        return objectTable.licLicences().getReferencingObjects(this);
    }

    @Override
    public void traverse(
            final CsObjectTable objectTable,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor) {

        checkNotNull(objectTable, "objectTable");

        // The parent, the visitedObjects set and the visitor are handed on unchanged, so the
        // sub-table continues the traversal the caller started.
        objectTable.licLicences().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        // Returns a builder pre-filled from this record; changes are made on the builder and yield
        // a new record through build().
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
            final boolean includeDefaults,
            final boolean includePrivateData,
            final CsConfigurationVariant variant) {

        // Only the options are stored; the includeDefaults, includePrivateData and variant
        // arguments are not used in this method.
        return getConfig()
                .store();
    }

    /**
     * Builder for licence records; each setter override only narrows the return type to this
     * Builder, so calls can be chained without casts.
     */
    public final static class Builder extends CsObjectRecord.Builder<LicLicenceOptions> {

        public static Builder newInstance(
                final CsObjectRecordName name,
                final LicLicenceOptions config) {

            return new Builder(name, config);
        }

        public static Builder copyOf(final LicLicence source) {

            return new Builder(source);
        }

        public static Builder restore(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store)

                throws PbRestorationException {

            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(
                final CsObjectRecordName name,
                final LicLicenceOptions config) {

            super(name, config);
        }

        private Builder(final LicLicence source) {

            super(source);
        }

        private Builder(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store)

                throws PbRestorationException {

            // Passes SORT, the flags and the store to the base builder, and any
            // PbRestorationException from it propagates.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public Builder setName(final CsObjectRecordName name) {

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
        public Builder setConfig(final LicLicenceOptions config) {

            return (Builder) super.setConfig(config);
        }

        @Override
        public LicLicence build() {

            // Each call creates a new LicLicence from the builder's current state.
            return new LicLicence(this);
        }

        @Override
        protected LicLicenceOptions restoreConfig(final PbOptional<PbStore> stores) throws PbRestorationException {

            checkNotNull(stores, "store");

            // Options cannot be built without a config store, so restoring fails with a
            // missing-address error that names the CONFIG address.
            if (!stores.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.CONFIG.getAddress());
            }

            // Parsing the options is left to LicLicenceOptions.restore, and its exceptions
            // propagate to the caller.
            return LicLicenceOptions.restore(stores.get());
        }
    }
}
