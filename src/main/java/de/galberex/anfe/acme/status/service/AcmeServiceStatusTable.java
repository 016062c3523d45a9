/*
 * Keeps an immutable table of AcmeServiceStatus records sorted by identifier, built on
 * PbBaseTreeTable, and converts it to and from a PbStore. store() writes each record as a nested
 * store at an index address in key order. Restoring walks the nested stores, rebuilds each record
 * and skips those whose restore fails. The nested Builder supplies the key extraction and the
 * conversions the base class calls, and any build that yields an empty table returns one shared
 * empty instance.
 */
package de.galberex.anfe.acme.status.service;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.pb.PbIdentifier;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AcmeServiceStatusTable extends
        PbBaseTreeTable<PbIdentifier, AcmeServiceStatus, AcmeServiceStatusTable.Builder, AcmeServiceStatusTable> {

    /**
     * Shared empty table that copyToTableImpl returns for every empty result, so restoring an
     * empty store or building an empty builder never allocates a new table.
     */
    private static final AcmeServiceStatusTable EMPTY_INSTANCE;

    static {
        EMPTY_INSTANCE = new AcmeServiceStatusTable(ImmutableSortedMap.of());
    }

    public static AcmeServiceStatusTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AcmeServiceStatusTable copyOf(final Collection<AcmeServiceStatus> collection) {
        return Builder.copyOf(collection).build();
    }

    public static AcmeServiceStatusTable restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private AcmeServiceStatusTable(final ImmutableSortedMap<PbIdentifier, AcmeServiceStatus> table) {
        super(table);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        // Values of the sorted map come in ascending identifier order, so three statuses go to
        // indices 0, 1 and 2 in that order; the table size is passed along with each index.
        for (final AcmeServiceStatus record : this.table.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.table.size()), record.store());
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AcmeServiceStatusTable copyOfImpl(final ImmutableSortedMap<PbIdentifier, AcmeServiceStatus> table) {
        return new AcmeServiceStatusTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<PbIdentifier, AcmeServiceStatus> table) {
        return new Builder(table);
    }

    public static final class Builder extends
            PbBaseTreeTable.Builder<PbIdentifier, AcmeServiceStatus, AcmeServiceStatusTable, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<AcmeServiceStatus> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AcmeServiceStatusTable source) {
            return new Builder(source);
        }

        /**
         * A record whose restore throws is dropped, so one damaged entry never makes the whole
         * table fail, and unlike AcmeServiceStatus.restore this method declares no checked
         * exception.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            for (final PbStore subStore : store.stores()) {
                try {
                    AcmeServiceStatus record = AcmeServiceStatus.restore(subStore);
                    builder.add(record);
                } catch (PbRestorationException e) {
                    // skip broken entry
                }
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final Collection<AcmeServiceStatus> collection) {
            super(collection);
        }

        private Builder(final AcmeServiceStatusTable source) {
            super(source);
        }

        private Builder(final ImmutableSortedMap<PbIdentifier, AcmeServiceStatus> source) {
            super(source);
        }

        @Override
        protected PbIdentifier extractKey(final AcmeServiceStatus value) {
            PbArguments.checkNotNull(value, "value");
            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<PbIdentifier, AcmeServiceStatus> table) {
            // copyOfSorted keeps the comparator of the given map, so the builder keeps the same
            // key order.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected AcmeServiceStatusTable copyToTableImpl(final TreeMap<PbIdentifier, AcmeServiceStatus> table) {
            PbArguments.checkNotNull(table, "table");
            // Empty maps return the shared instance instead of a new empty table.
            if (table.isEmpty()) {
                return getEmptyInstance();
            }
            return new AcmeServiceStatusTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
