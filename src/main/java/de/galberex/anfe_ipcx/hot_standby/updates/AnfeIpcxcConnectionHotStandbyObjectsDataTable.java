package de.galberex.anfe_ipcx.hot_standby.updates;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class represents a thread safe immutable table for storing {@link AnfeIpcxcConnectionHotStandbyObjectsData} objects.<br>
 * <br>
 * In here the {@link PbIdentifier}s of {@link AnfeIpcxcConnectionHotStandbyObjectsData} are used to perform
 * a strict ordering:<br>
 * - This is relevant in case the iterator of {@link #values()} or {@link #entrySet()} is used,
 * in both of which the entries will be ordered by ascending {@link PbIdentifier}<br>
 * <br>
 * All operations can be called by all threads concurrently.
 *
 */
public final class AnfeIpcxcConnectionHotStandbyObjectsDataTable extends PbBaseTreeTable<PbIdentifier, AnfeIpcxcConnectionHotStandbyObjectsData, AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder, AnfeIpcxcConnectionHotStandbyObjectsDataTable> {

    /**
     * A {@link PbRestoreFactory factory} to restore {@link AnfeIpcxcConnectionHotStandbyObjectsDataTable}s.
     */
    public static final PbRestoreFactory<AnfeIpcxcConnectionHotStandbyObjectsDataTable> RESTORE_FACTORY = (store, globalOptions) -> AnfeIpcxcConnectionHotStandbyObjectsDataTable.restore(store, globalOptions);

    /**
     * The {@link AnfeIpcxcConnectionHotStandbyObjectsDataTable} that is empty.
     */
    private static final AnfeIpcxcConnectionHotStandbyObjectsDataTable EMPTY_INSTANCE = new AnfeIpcxcConnectionHotStandbyObjectsDataTable(ImmutableSortedMap.of());

    /**
     * Returns an empty table of {@link AnfeIpcxcConnectionHotStandbyObjectsData}.
     *
     * @return an empty table of {@link AnfeIpcxcConnectionHotStandbyObjectsData}
     */
    public static AnfeIpcxcConnectionHotStandbyObjectsDataTable getEmptyInstance() {
        // The same instance is returned on every call, so callers must not rely on identity to
        // tell two empty tables apart.
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a new table and adds the given {@link AnfeIpcxcConnectionHotStandbyObjectsData} to it.
     *
     * @param values given {@link AnfeIpcxcConnectionHotStandbyObjectsData}s, not <code>null</code>
     * @return a new table with the given {@link AnfeIpcxcConnectionHotStandbyObjectsData}
     */
    public static AnfeIpcxcConnectionHotStandbyObjectsDataTable copyOf(Collection<AnfeIpcxcConnectionHotStandbyObjectsData> values) {
        // Entries are keyed by connection identifier, so of two values with the same identifier
        // only one ends up in the table.
        return AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder.copyOf(values).build();
    }

    /**
     * Restores a {@link AnfeIpcxcConnectionHotStandbyObjectsDataTable} by using its {@link PbStore}.
     *
     * @param store the {@link PbStore}, not <code>null</code>
     * @param globalOptions the {@link PbRestoreOptions}
     *
     * @return the {@link AnfeIpcxcConnectionHotStandbyObjectsDataTable}
     *
     * @throws IllegalArgumentException in case <code>store</code> is <code>null</code>
     */
    public static AnfeIpcxcConnectionHotStandbyObjectsDataTable restore(PbStore store, PbRestoreOptions globalOptions) {
        // Child stores that fail to restore are dropped, so the result can hold fewer entries than
        // the store has children.
        return AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder.restore(store, globalOptions).build();
    }

    /**
     * Constructs a {@link AnfeIpcxcConnectionHotStandbyObjectsDataTable} with the given values.
     *
     * @param table given values, not <code>null</code>
     */
    private AnfeIpcxcConnectionHotStandbyObjectsDataTable(ImmutableSortedMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyObjectsData> table) {
        super(table);
    }

    /**
     * The array holds the entries in ascending identifier order, which a restore sees again as the
     * order of its child stores.
     */
    public PbStore store(PbStoreOptions storeOptions) {
        // the entries are stored as an array
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // the values are iterated in ascending order of their
        // identifiers, always
        for (final AnfeIpcxcConnectionHotStandbyObjectsData record : table.values()) {
            storeBuilder.appendStore(record.store(storeOptions));
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxcConnectionHotStandbyObjectsDataTable copyOfImpl(ImmutableSortedMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyObjectsData> table) {
        // The map is taken as given and is not checked for emptiness, so an empty map here yields
        // a new instance rather than the shared empty one.
        return new AnfeIpcxcConnectionHotStandbyObjectsDataTable(table);
    }

    @Override
    protected AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyObjectsData> table) {
        return new AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder(table);
    }

    /**
     * The {@link Builder} for {@link AnfeIpcxcConnectionHotStandbyObjectsDataTable}s.
     *
     */
    public static final class Builder extends PbBaseTreeTable.Builder<PbIdentifier, AnfeIpcxcConnectionHotStandbyObjectsData, AnfeIpcxcConnectionHotStandbyObjectsDataTable, AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder> {

        /**
         * Returns a new {@link Builder}.
         *
         * @return the new {@link Builder}
         */
        public static AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder newInstance() {
            return new AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder();
        }

        /**
         * Returns a new {@link Builder} and adds the given {@link AnfeIpcxcConnectionHotStandbyObjectsData} to it.
         *
         * @param values given {@link AnfeIpcxcConnectionHotStandbyObjectsData}s, not <code>null</code>
         * @return the new {@link Builder}
         */
        public static AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder copyOf(Collection<AnfeIpcxcConnectionHotStandbyObjectsData> values) {
            return new AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder(values);
        }

        /**
         * Returns a new {@link Builder} and adds the given {@link AnfeIpcxcConnectionHotStandbyObjectsDataTable} to it.
         *
         * @param source source {@link AnfeIpcxcConnectionHotStandbyObjectsDataTable}, not <code>null</code>
         * @return the new {@link Builder}
         */
        public static AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder copyOf(AnfeIpcxcConnectionHotStandbyObjectsDataTable source) {
            return new AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder(source);
        }

        /**
         * Returns a {@link Builder} with the restored {@link AnfeIpcxcConnectionHotStandbyObjectsData}s.<br>
         * <br>
         * Entries that cannot be restored are skipped.
         *
         * @param store the {@link PbStore}, not <code>null</code>
         * @param globalOptions the {@link PbRestoreOptions}
         *
         * @return the {@link Builder} with the restored {@link AnfeIpcxcConnectionHotStandbyObjectsData}s
         *
         * @throws IllegalArgumentException in case <code>store</code> is <code>null</code>
         */
        public static AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder restore(PbStore store, PbRestoreOptions globalOptions) {
            PbArguments.checkNotNull(store, "store");

            final AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder builder = newInstance();
            // iterate through the child stores and restore them as
            // entries
            for (final PbStore childStore : store.stores()) {
                // ignore invalid entries
                try {
                    // A PbRestorationException for a missing connection identifier is caught here
                    // only if it is a PbConversionException; any other exception type escapes and
                    // aborts the whole restore.
                    final AnfeIpcxcConnectionHotStandbyObjectsData entry = AnfeIpcxcConnectionHotStandbyObjectsData.restore(childStore);
                    // the restored entry is added to the builder
                    builder.add(entry);
                } catch (PbConversionException ce) {
                    continue;
                }
            }

            return builder;
        }

        /**
         * Constructor. Creates an empty {@link Builder} that uses the connection identifiers of the added
         * {@link AnfeIpcxcConnectionHotStandbyObjectsData} as keys.
         */
        private Builder() {
            super();
        }

        /**
         * Constructor. Creates a {@link Builder} that uses the connection identifiers of the added
         * {@link AnfeIpcxcConnectionHotStandbyObjectsData} as keys.
         *
         * @param values given {@link AnfeIpcxcConnectionHotStandbyObjectsData}s
         */
        private Builder(Collection<AnfeIpcxcConnectionHotStandbyObjectsData> values) {
            super(values);
        }

        /**
         * Constructor. Creates a {@link Builder} with the values of the given
         * {@link AnfeIpcxcConnectionHotStandbyObjectsDataTable}.
         *
         * @param source source {@link AnfeIpcxcConnectionHotStandbyObjectsDataTable}, not <code>null</code>
         */
        private Builder(AnfeIpcxcConnectionHotStandbyObjectsDataTable source) {
            super(source);
        }

        /**
         * Constructor. Creates a {@link Builder} with the entries of the given map.
         *
         * @param source map of {@link AnfeIpcxcConnectionHotStandbyObjectsData}, not <code>null</code>
         */
        private Builder(ImmutableSortedMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyObjectsData> source) {
            super(source);
        }

        @Override
        protected PbIdentifier extractKey(AnfeIpcxcConnectionHotStandbyObjectsData value) {
            PbArguments.checkNotNull(value, "value");

            // This key decides both the ordering of the table and which entries count as
            // duplicates.
            return value.getConnectionIdentifier();
        }

        @Override
        protected AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder copyOfImpl(SortedMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyObjectsData> table) {
            // The sorted map is copied into an immutable one, so later changes to the argument do
            // not reach the new builder.
            return new AnfeIpcxcConnectionHotStandbyObjectsDataTable.Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected AnfeIpcxcConnectionHotStandbyObjectsDataTable copyToTableImpl(TreeMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyObjectsData> table) {
            PbArguments.checkNotNull(table, "table");

            // An empty map always yields the shared empty table, so every empty build returns the
            // same instance.
            if (table.isEmpty()) {
                return AnfeIpcxcConnectionHotStandbyObjectsDataTable.getEmptyInstance();
            }

            return new AnfeIpcxcConnectionHotStandbyObjectsDataTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
