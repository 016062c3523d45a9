/*
 * Holds EvMessageFilter records in an immutable map sorted by event id, and converts the table to
 * and from a PbStore. Tables are made only through the nested Builder, which collects records into
 * a TreeMap and passes it to copyToTableImpl. The base class calls copyOfImpl and
 * copyToBuilderImpl to move between the table and builder forms. store writes the records in
 * ascending key order under index addresses, and restore reads them back through the Builder,
 * dropping any record that cannot be restored.
 */
package de.galberex.xzwo.ev;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;

import lombok.val;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class EvMessageFilterTable
        extends PbBaseTreeTable<Integer, EvMessageFilter, EvMessageFilterTable.Builder, EvMessageFilterTable> {

    public static EvMessageFilterTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static EvMessageFilterTable copyOf(Collection<EvMessageFilter> collection) {
        return Builder.copyOf(collection).build();
    }

    public static EvMessageFilterTable restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Built directly rather than through the Builder, so copyToTableImpl can return this one
     * shared object for every empty result instead of creating a new empty table.
     */
    private static final EvMessageFilterTable EMPTY_INSTANCE =
            new EvMessageFilterTable(ImmutableSortedMap.of());

    @Override
    protected EvMessageFilterTable copyOfImpl(ImmutableSortedMap<Integer, EvMessageFilter> table) {
        return new EvMessageFilterTable(table);
    }

    @Override
    protected EvMessageFilterTable.Builder copyToBuilderImpl(ImmutableSortedMap<Integer, EvMessageFilter> table) {
        return new EvMessageFilterTable.Builder(table);
    }

    private EvMessageFilterTable(ImmutableSortedMap<Integer, EvMessageFilter> table) {
        super(table);
    }

    /**
     * Addresses go by position, not by event id: records with ids 7, 3 and 9 are visited as 3, 7,
     * 9 and stored at indexes 0, 1 and 2, and each address also receives the total size of 3.
     */
    public PbStore store() {
        val storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (val record : table.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), record.store());
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder
            extends PbBaseTreeTable.Builder<Integer, EvMessageFilter, EvMessageFilterTable, EvMessageFilterTable.Builder> {

        public static EvMessageFilterTable.Builder newInstance() {
            return new EvMessageFilterTable.Builder();
        }

        public static EvMessageFilterTable.Builder copyOf(Collection<EvMessageFilter> collection) {
            return new EvMessageFilterTable.Builder(collection);
        }

        public static EvMessageFilterTable.Builder copyOf(EvMessageFilterTable source) {
            return new EvMessageFilterTable.Builder(source);
        }

        /**
         * Sub-stores are restored in the order store.stores() yields them. A record that throws
         * PbRestorationException is dropped and the remaining records are still added, so a partly
         * damaged store gives a smaller table instead of an error. Other exceptions are not caught
         * here.
         */
        public static EvMessageFilterTable.Builder restore(PbStore store) {
            checkNotNull(store, "store");
            val builder = EvMessageFilterTable.Builder.newInstance();
            for (val subStore : store.stores()) {
                try {
                    EvMessageFilter record = EvMessageFilter.restore(subStore);
                    builder.add(record);
                } catch (PbRestorationException e) {
                    // Just skip the record
                }
            }
            return builder;
        }

        private Builder() { }

        private Builder(Collection<EvMessageFilter> collection) {
            super(collection);
        }

        private Builder(EvMessageFilterTable source) {
            super(source);
        }

        private Builder(ImmutableSortedMap<Integer, EvMessageFilter> source) {
            super(source);
        }

        @Override
        protected Integer extractKey(EvMessageFilter value) {
            checkNotNull(value, "value");
            return value.getEventId();
        }

        @Override
        protected EvMessageFilterTable.Builder copyOfImpl(SortedMap<Integer, EvMessageFilter> table) {
            return new EvMessageFilterTable.Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected EvMessageFilterTable copyToTableImpl(TreeMap<Integer, EvMessageFilter> table) {
            checkNotNull(table, "table");
            if (table.isEmpty()) {
                return EvMessageFilterTable.getEmptyInstance();
            }
            return new EvMessageFilterTable(ImmutableSortedMap.copyOfSorted(table));
        }

    }

}
