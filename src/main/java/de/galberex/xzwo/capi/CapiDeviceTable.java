/*
 * Immutable collection of CapiDevice entries keyed by identifier and sorted by key, held in the
 * ImmutableSortedMap passed to PbBaseTreeTable. Builder collects devices and derives each key with
 * extractKey. copyToTableImpl turns the builder's TreeMap into a table and reuses the shared empty
 * instance when nothing was added. store writes each device as a numbered nested store, and
 * restore reads such a store back, dropping entries that fail to restore.
 */
package de.galberex.xzwo.capi;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

public final class CapiDeviceTable extends PbBaseTreeTable<String, CapiDevice, CapiDeviceTable.Builder, CapiDeviceTable> {

    /**
     * Orders devices by display name ignoring case, so "alpha" sorts before "Beta"; devices whose
     * display names are equal, or both empty, compare as 0 even when their identifiers differ.
     */
    public static final Comparator<CapiDevice> DISPLAY_NAME_COMPARATOR = new Comparator<CapiDevice>() {
        @Override
        public int compare(CapiDevice o1, CapiDevice o2) {
            PbArguments.checkNotNull(o1, "o1");
            PbArguments.checkNotNull(o2, "o2");
            return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
        }
    };

    /**
     * Shared by getEmptyInstance and by copyToTableImpl whenever the built table would be empty.
     */
    private static final CapiDeviceTable EMPTY_INSTANCE = new CapiDeviceTable(ImmutableSortedMap.of());

    public static CapiDeviceTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public CapiDeviceTable copyOf(Collection<CapiDevice> collection) {
        return Builder.copyOf(collection).build();
    }

    public static CapiDeviceTable restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private CapiDeviceTable(ImmutableSortedMap<String, CapiDevice> table) {
        super(table);
    }

    /**
     * Devices are written in key order, the i-th one under PbStoreAddress.fromIndex(i, size); with
     * three devices the indices run 0, 1, 2.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int i = 0;
        for (CapiDevice value : table.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(i++, table.size()), value.store());
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected CapiDeviceTable copyOfImpl(ImmutableSortedMap<String, CapiDevice> table) {
        return new CapiDeviceTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<String, CapiDevice> table) {
        return new Builder(table);
    }

    public static final class Builder extends PbBaseTreeTable.Builder<String, CapiDevice, CapiDeviceTable, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<CapiDevice> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(CapiDeviceTable source) {
            return new Builder(source);
        }

        /**
         * Nested stores that cannot be restored as a CapiDevice, such as ones lacking an
         * identifier, are skipped without error, so the result may hold fewer devices than the
         * store has entries.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            for (PbStore subStore : store.stores()) {
                CapiDevice value;
                try {
                    value = CapiDevice.restore(subStore);
                } catch (PbRestorationException e) {
                    continue;
                }
                builder.add(value);
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(Collection<CapiDevice> collection) {
            super(collection);
        }

        private Builder(CapiDeviceTable source) {
            super(source);
        }

        private Builder(ImmutableSortedMap<String, CapiDevice> source) {
            super(source);
        }

        @Override
        protected String extractKey(CapiDevice value) {
            PbArguments.checkNotNull(value, "value");
            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(SortedMap<String, CapiDevice> table) {
            // copyOfSorted keeps the given map's ordering in the immutable copy.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected CapiDeviceTable copyToTableImpl(TreeMap<String, CapiDevice> table) {
            PbArguments.checkNotNull(table, "table");
            // An empty map yields the shared EMPTY_INSTANCE, so empty tables built from a builder
            // are all that one object.
            if (table.isEmpty()) {
                return getEmptyInstance();
            } else {
                return new CapiDeviceTable(ImmutableSortedMap.copyOfSorted(table));
            }
        }

    }

}
