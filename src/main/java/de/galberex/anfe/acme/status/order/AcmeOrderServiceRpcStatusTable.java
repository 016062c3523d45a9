/*
 * Holds order service RPC status records in an immutable table sorted by order identifier, and
 * converts it to and from PbStore form. Tables are built through the nested Builder: extractKey
 * supplies each record's key, and copyToTableImpl freezes the builder's TreeMap into an
 * ImmutableSortedMap. The base tree-table classes call the copy hooks to move between table and
 * builder.
 */
package de.galberex.anfe.acme.status.order;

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

public final class AcmeOrderServiceRpcStatusTable
        extends
        PbBaseTreeTable<PbIdentifier, AcmeOrderServiceRpcStatus, AcmeOrderServiceRpcStatusTable.Builder, AcmeOrderServiceRpcStatusTable> {

    /**
     * Shared table with no records, returned by getEmptyInstance and by copyToTableImpl for every
     * empty builder.
     */
    private static final AcmeOrderServiceRpcStatusTable EMPTY_INSTANCE = new AcmeOrderServiceRpcStatusTable(
            ImmutableSortedMap.of());

    public static AcmeOrderServiceRpcStatusTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AcmeOrderServiceRpcStatusTable copyOf(Collection<AcmeOrderServiceRpcStatus> collection) {
        return Builder.copyOf(collection).build();
    }

    /**
     * Records in the store that fail to restore are dropped, so the result may hold fewer records
     * than the store has substores.
     */
    public static AcmeOrderServiceRpcStatusTable restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private AcmeOrderServiceRpcStatusTable(ImmutableSortedMap<PbIdentifier, AcmeOrderServiceRpcStatus> table) {
        super(table);
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Records are visited in ascending identifier order, and each gets an address from its
        // position and the table size; three records use indexes 0, 1 and 2, each paired with size
        // 3.
        int index = 0;
        for (AcmeOrderServiceRpcStatus record : table.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), record.store());
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Renders the stored form, so building the text walks every record.
        return store().toString();
    }

    @Override
    protected AcmeOrderServiceRpcStatusTable copyOfImpl(
            ImmutableSortedMap<PbIdentifier, AcmeOrderServiceRpcStatus> table) {
        return new AcmeOrderServiceRpcStatusTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, AcmeOrderServiceRpcStatus> table) {
        return new Builder(table);
    }

    public final static class Builder extends
            PbBaseTreeTable.Builder<PbIdentifier, AcmeOrderServiceRpcStatus, AcmeOrderServiceRpcStatusTable, Builder> {

        /**
         * Create a new empty Builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Create a new Builder with given values.
         */
        public static Builder copyOf(Collection<AcmeOrderServiceRpcStatus> collection) {
            return new Builder(collection);
        }

        /**
         * Create Builder from existing AcmeOrderServiceRpcStatusTable.
         */
        public static Builder copyOf(AcmeOrderServiceRpcStatusTable source) {
            return new Builder(source);
        }

        /**
         * Restore Builder from Store.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            // A substore that throws PbRestorationException is skipped and the loop goes on, so
            // one bad record does not fail the whole restore.
            for (PbStore subStore : store.stores()) {
                try {
                    AcmeOrderServiceRpcStatus record = AcmeOrderServiceRpcStatus.restore(subStore);
                    builder.add(record);
                } catch (PbRestorationException e) {
                    // skip records that cannot be restored
                }
            }

            return builder;
        }

        private Builder() {
        }

        private Builder(Collection<AcmeOrderServiceRpcStatus> collection) {
            super(collection);
        }

        private Builder(AcmeOrderServiceRpcStatusTable source) {
            super(source);
        }

        private Builder(ImmutableSortedMap<PbIdentifier, AcmeOrderServiceRpcStatus> source) {
            super(source);
        }

        @Override
        protected PbIdentifier extractKey(AcmeOrderServiceRpcStatus value) {
            // Each record is keyed by its order identifier, so the map holds at most one record
            // per identifier; a null value is rejected here.
            PbArguments.checkNotNull(value, "value");
            return value.getOrderIdentifier();
        }

        @Override
        protected Builder copyOfImpl(SortedMap<PbIdentifier, AcmeOrderServiceRpcStatus> table) {
            // Copies the given sorted map into an ImmutableSortedMap that keeps its ordering,
            // giving the new builder its own copy.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected AcmeOrderServiceRpcStatusTable copyToTableImpl(TreeMap<PbIdentifier, AcmeOrderServiceRpcStatus> table) {
            PbArguments.checkNotNull(table, "table");

            // An empty builder yields the shared EMPTY_INSTANCE instead of a new table; otherwise
            // the TreeMap is copied so later builder changes do not reach the returned table.
            if (table.isEmpty()) {
                return getEmptyInstance();
            } else {
                return new AcmeOrderServiceRpcStatusTable(ImmutableSortedMap.copyOfSorted(table));
            }
        }
    }
}
