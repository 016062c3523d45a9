/*
 * Keeps licence records in an immutable table, keyed and sorted by record name, with a builder for
 * assembling one. A table can come from a plain collection, from a store whose sub-stores are
 * restored one by one, or from moving all licences out of an object-table builder. insertInto goes
 * the other way and replaces that builder's licence set. store writes each licence under an
 * address made from its name, and toString prints that store form without defaults or private
 * data.
 */
package de.galberex.xzwo.lic.licence;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class LicLicenceObjectTable extends PbBaseTreeTable<CsObjectRecordName, LicLicence,
        LicLicenceObjectTable.Builder, LicLicenceObjectTable> {

    /**
     * Shared result of every empty build, so empty tables need no new allocation.
     */
    private static final LicLicenceObjectTable EMPTY_INSTANCE
            = new LicLicenceObjectTable(ImmutableSortedMap.of());

    public static LicLicenceObjectTable getEmptyInstance() {

        return EMPTY_INSTANCE;
    }

    /**
     * Builds a new table from values alone; the contents of this table are not used.
     */
    public LicLicenceObjectTable copyOf(final Collection<LicLicence> values) {

        return Builder.copyOf(values).build();
    }

    /**
     * Entries that fail to restore are dropped without notice, so the result may hold fewer
     * licences than the store has sub-stores.
     */
    public static LicLicenceObjectTable restore(final PbStore store) {

        return Builder.restore(store).build();
    }

    /**
     * Has a side effect: the licences are removed from objects (see Builder.extractFrom).
     */
    public static LicLicenceObjectTable extractFrom(final CsObjectTable.Builder objects) {

        return Builder.extractFrom(objects).build();
    }

    private LicLicenceObjectTable(final ImmutableSortedMap<CsObjectRecordName, LicLicence> table) {
        super(table);
    }

    public PbStore store(
            final boolean includeDefaults,
            final boolean includePrivateData,
            final CsConfigurationVariant variant) {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The map is sorted, so licences are written in name order, each under its own name turned
        // into a store address.
        for (final LicLicence licence : table.values()) {
            storeBuilder.setStore(licence.getName().asStoreAddress(),
                    licence.store(includeDefaults, includePrivateData, variant));
        }

        return storeBuilder.build();
    }

    public void insertInto(final CsObjectTable.Builder objects) {

        checkNotNull(objects, "objects");

        // Replaces all licences held by the object builder with this table's contents; this is the
        // reverse of extractFrom.
        objects.licLicences().replaceAll(this);
    }

    @Override
    public String toString() {

        // Uses the XZWO variant and leaves out defaults and private data.
        return store(false, false, CsConfigurationVariant.XZWO).toString();
    }

    @Override
    protected LicLicenceObjectTable copyOfImpl(final ImmutableSortedMap<CsObjectRecordName, LicLicence> table) {

        return new LicLicenceObjectTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<CsObjectRecordName, LicLicence> table) {

        return new Builder(table);
    }

    public final static class Builder
            extends PbBaseTreeTable.Builder<CsObjectRecordName, LicLicence,
                    LicLicenceObjectTable, LicLicenceObjectTable.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<LicLicence> values) {
            return new Builder(values);
        }

        public static Builder copyOf(final LicLicenceObjectTable table) {
            return new Builder(table);
        }

        public static Builder restore(final PbStore store) {

            checkNotNull(store, "store");

            final Builder result = Builder.newInstance();

            // Plain value entries are skipped; only entries holding a sub-store are treated as
            // licences, and each is named after its entry's address.
            for (final PbStore.Entry entry : store.entries()) {

                if (!entry.hasStore()) {
                    continue;
                }

                final LicLicence licence;
                try {
                    // A sub-store that restores to a record of another sort also throws here,
                    // through LicLicence.restore, and so it is skipped as well.
                    licence = LicLicence.restore(CsObjectRecordName.newInstance(entry.getAddress()), entry.getStore());
                } catch (final PbRestorationException e) {
                    // entries that cannot be restored are skipped
                    continue;
                }

                result.add(licence);
            }

            return result;
        }

        public static Builder extractFrom(final CsObjectTable.Builder objects) {

            checkNotNull(objects, "objects");

            final Builder result = Builder.newInstance();

            LicLicence licence;
            for (final LicLicence value : objects.licLicences()) {
                licence = (LicLicence) value;
                result.add(licence);
            }

            // Clearing after the copy moves the licences out of objects, so callers that still
            // need them there must put them back, for example with insertInto.
            objects.licLicences().clear();

            return result;
        }

        private Builder() {

        }

        private Builder(final Collection<LicLicence> values) {

            super(values);
        }

        private Builder(final LicLicenceObjectTable table) {

            super(table);
        }

        private Builder(final ImmutableSortedMap<CsObjectRecordName, LicLicence> table) {

            super(table);
        }

        @Override
        protected CsObjectRecordName extractKey(final LicLicence value) {

            checkNotNull(value, "value");

            // Records are keyed by name, so the table's order is the order of the names.
            return value.getName();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<CsObjectRecordName, LicLicence> table) {

            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected LicLicenceObjectTable copyToTableImpl(final TreeMap<CsObjectRecordName, LicLicence> values) {

            checkNotNull(values, "table");

            // An empty result reuses EMPTY_INSTANCE instead of creating a new table.
            if (values.isEmpty()) {
                return LicLicenceObjectTable.getEmptyInstance();
            }

            return new LicLicenceObjectTable(ImmutableSortedMap.copyOfSorted(values));
        }
    }
}
