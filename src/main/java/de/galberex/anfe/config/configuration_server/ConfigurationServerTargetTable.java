/*
 * Holds an immutable, sorted table of ConfigurationServerTarget values keyed by each target's
 * identifier, and converts it to and from a PbStore. A Builder collects targets, either
 * individually, from a collection or copied from a table, and turns its TreeMap into an
 * ImmutableSortedMap when the table is built. store() writes the targets in ascending key order
 * under index-based addresses. restore() reads every child store back through the Builder,
 * dropping children that cannot be restored, so a partly broken store still yields a table of the
 * good entries.
 */
package de.galberex.anfe.config.configuration_server;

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

public final class ConfigurationServerTargetTable extends PbBaseTreeTable<PbIdentifier,
        ConfigurationServerTarget, ConfigurationServerTargetTable.Builder, ConfigurationServerTargetTable> {

    /**
     * Shared result for every empty table, so empty tables built or restored here are all this one
     * object.
     */
    private static final ConfigurationServerTargetTable EMPTY_INSTANCE = new ConfigurationServerTargetTable(ImmutableSortedMap.of());

    public static ConfigurationServerTargetTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static ConfigurationServerTargetTable copyOf(Collection<ConfigurationServerTarget> table) {
        return Builder.copyOf(table).build();
    }

    public static ConfigurationServerTargetTable restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private ConfigurationServerTargetTable(ImmutableSortedMap<PbIdentifier, ConfigurationServerTarget> table) {
        super(table);
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        // Values come out in ascending identifier order, so the stored order follows the keys
        // rather than the order of insertion.
        for (ConfigurationServerTarget target : this.table.values()) {
            // Each target gets an address from its running position and the table size; with three
            // targets the addresses are fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3).
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), target.store());
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Renders the same content that store() would write.
        return store().toString();
    }

    @Override
    protected ConfigurationServerTargetTable copyOfImpl(ImmutableSortedMap<PbIdentifier, ConfigurationServerTarget> table) {
        return new ConfigurationServerTargetTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, ConfigurationServerTarget> table) {
        return new Builder(table);
    }

    public static final class Builder extends PbBaseTreeTable.Builder<PbIdentifier, ConfigurationServerTarget, ConfigurationServerTargetTable, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<ConfigurationServerTarget> table) {
            return new Builder(table);
        }

        public static Builder copyOf(ConfigurationServerTargetTable table) {
            return new Builder(table);
        }

        public static Builder restore(PbStore store) {
            // A null store is rejected before any child is read.
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();
            // Only the child stores are read; each is expected to hold one whole target.
            for (PbStore childStore : store.stores()) {
                ConfigurationServerTarget target;
                try {
                    target = ConfigurationServerTarget.restore(childStore);
                } catch (PbRestorationException ignore) {
                    // entries that cannot be restored are skipped
                    continue;
                }
                builder.add(target);
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(Collection<ConfigurationServerTarget> table) {
            super(table);
        }

        private Builder(ConfigurationServerTargetTable table) {
            super(table);
        }

        private Builder(ImmutableSortedMap<PbIdentifier, ConfigurationServerTarget> table) {
            super(table);
        }

        @Override
        protected PbIdentifier extractKey(ConfigurationServerTarget value) {
            // The key is the target's own identifier, so two targets with the same identifier
            // share one key in the map.
            PbArguments.checkNotNull(value, "value");
            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(SortedMap<PbIdentifier, ConfigurationServerTarget> table) {
            // copyOfSorted keeps the ordering of the given sorted map.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected ConfigurationServerTargetTable copyToTableImpl(TreeMap<PbIdentifier, ConfigurationServerTarget> table) {
            PbArguments.checkNotNull(table, "table");
            // An empty builder returns the shared empty instance instead of allocating a new
            // table.
            if (table.isEmpty()) {
                return getEmptyInstance();
            } else {
                // The TreeMap's entries are copied into an immutable map, so later changes to the
                // builder do not reach the table.
                return new ConfigurationServerTargetTable(ImmutableSortedMap.copyOfSorted(table));
            }
        }
    }
}
