/*
 * Keeps licence options in an immutable table, keyed and sorted by their identifier string, with a
 * builder for assembling one. store writes the options under index-based addresses in identifier
 * order. restore reads every sub-store regardless of its address and skips those that fail to
 * parse, so the keys come from the options themselves. An empty build returns one shared empty
 * instance.
 */
package de.galberex.xzwo.lic.licence;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class LicLicenceOptionsTable
        extends PbBaseTreeTable<String, LicLicenceOptions, LicLicenceOptionsTable.Builder, LicLicenceOptionsTable> {

    private static final LicLicenceOptionsTable EMPTY_INSTANCE = new LicLicenceOptionsTable(ImmutableSortedMap.of());

    public static LicLicenceOptionsTable getEmptyInstance() {

        return EMPTY_INSTANCE;
    }

    /**
     * Builds a new table from values alone; the contents of this table are not used.
     */
    public LicLicenceOptionsTable copyOf(final Collection<LicLicenceOptions> values) {

        return Builder.copyOf(values).build();
    }

    public static LicLicenceOptionsTable restore(final PbStore store) {

        return Builder.restore(store).build();
    }

    private LicLicenceOptionsTable(final ImmutableSortedMap<String, LicLicenceOptions> table) {
        super(table);
    }

    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;
        for (final LicLicenceOptions licence : table.values()) {
            // Addresses come from the running index and the table size, so entries are named by
            // position rather than identifier; for example, three options get the addresses for
            // indices 0, 1 and 2 out of 3.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), licence.store());
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {

        return store().toString();
    }

    @Override
    protected LicLicenceOptionsTable copyOfImpl(final ImmutableSortedMap<String, LicLicenceOptions> table) {

        return new LicLicenceOptionsTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<String, LicLicenceOptions> table) {

        return new Builder(table);
    }

    public final static class Builder
            extends PbBaseTreeTable.Builder<String, LicLicenceOptions, LicLicenceOptionsTable, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<LicLicenceOptions> values) {
            return new Builder(values);
        }

        public static Builder copyOf(final LicLicenceOptionsTable table) {
            return new Builder(table);
        }

        public static Builder restore(final PbStore store) {

            checkNotNull(store, "store");

            final Builder result = Builder.newInstance();

            // Only sub-stores are visited and their addresses are ignored; each key comes back
            // from the restored options' identifier.
            for (final PbStore subStore : store.stores()) {

                final LicLicenceOptions licence;
                try {
                    licence = LicLicenceOptions.restore(subStore);
                } catch (final PbRestorationException e) {
                    // entries that cannot be restored are skipped
                    continue;
                }

                result.add(licence);
            }

            return result;
        }

        private Builder() {

        }

        private Builder(final Collection<LicLicenceOptions> values) {

            super(values);
        }

        private Builder(final LicLicenceOptionsTable table) {

            super(table);
        }

        private Builder(final ImmutableSortedMap<String, LicLicenceOptions> table) {

            super(table);
        }

        @Override
        protected String extractKey(final LicLicenceOptions value) {

            checkNotNull(value, "value");

            // Keys are the options' identifiers, so two options with the same identifier map to
            // one key.
            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<String, LicLicenceOptions> table) {

            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected LicLicenceOptionsTable copyToTableImpl(final TreeMap<String, LicLicenceOptions> values) {

            checkNotNull(values, "table");

            // An empty result reuses EMPTY_INSTANCE instead of creating a new table.
            if (values.isEmpty()) {
                return LicLicenceOptionsTable.getEmptyInstance();
            }

            return new LicLicenceOptionsTable(ImmutableSortedMap.copyOfSorted(values));
        }
    }
}
