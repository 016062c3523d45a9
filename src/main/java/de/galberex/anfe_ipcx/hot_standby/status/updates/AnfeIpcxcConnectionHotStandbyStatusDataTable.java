package de.galberex.anfe_ipcx.hot_standby.status.updates;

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
 * This class represents a thread safe immutable table for storing {@link AnfeIpcxcConnectionHotStandbyStatusData} objects.<br>
 * <br>
 * In here the {@link PbIdentifier}s of {@link AnfeIpcxcConnectionHotStandbyStatusData} are used to perform
 * a strict ordering:<br>
 * - This is relevant in case the iterator of {@link #values()} or {@link #entrySet()} is used,
 * in both of which the entries will be ordered by ascending {@link PbIdentifier}<br>
 * <br>
 * All operations can be called by all threads concurrently.
 *
 */
public final class AnfeIpcxcConnectionHotStandbyStatusDataTable extends PbBaseTreeTable<PbIdentifier, AnfeIpcxcConnectionHotStandbyStatusData, AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder, AnfeIpcxcConnectionHotStandbyStatusDataTable> {

    /**
     * A {@link PbRestoreFactory factory} to restore {@link AnfeIpcxcConnectionHotStandbyStatusDataTable}s.
     */
    public static final PbRestoreFactory<AnfeIpcxcConnectionHotStandbyStatusDataTable> RESTORE_FACTORY = (store, globalOptions) -> AnfeIpcxcConnectionHotStandbyStatusDataTable.restore(store, globalOptions);

    /**
     * The {@link AnfeIpcxcConnectionHotStandbyStatusDataTable} that is empty.
     */
    private static final AnfeIpcxcConnectionHotStandbyStatusDataTable EMPTY_INSTANCE = new AnfeIpcxcConnectionHotStandbyStatusDataTable(ImmutableSortedMap.of());

    /**
     * Returns an empty table of {@link AnfeIpcxcConnectionHotStandbyStatusData}.
     *
     * @return an empty table of {@link AnfeIpcxcConnectionHotStandbyStatusData}
     */
    public static AnfeIpcxcConnectionHotStandbyStatusDataTable getEmptyInstance() {
        // The same instance is returned on every call, so callers must not rely on identity to
        // tell two empty tables apart.
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a new table and adds the given {@link AnfeIpcxcConnectionHotStandbyStatusData} to it.
     *
     * @param values given {@link AnfeIpcxcConnectionHotStandbyStatusData}s, not <code>null</code>
     * @return a new table with the given {@link AnfeIpcxcConnectionHotStandbyStatusData}
     */
    public static AnfeIpcxcConnectionHotStandbyStatusDataTable copyOf(Collection<AnfeIpcxcConnectionHotStandbyStatusData> values) {
        // Entries are keyed by the system user identifier, so of two values with the same
        // identifier only one ends up in the table.
        return AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder.copyOf(values).build();
    }

    /**
     * Restores a {@link AnfeIpcxcConnectionHotStandbyStatusDataTable} by using its {@link PbStore}.
     *
     * @param store the {@link PbStore}, not <code>null</code>
     * @param globalOptions the {@link PbRestoreOptions}
     *
     * @return the {@link AnfeIpcxcConnectionHotStandbyStatusDataTable}
     *
     * @throws IllegalArgumentException in case <code>store</code> is <code>null</code>
     */
    public static AnfeIpcxcConnectionHotStandbyStatusDataTable restore(PbStore store, PbRestoreOptions globalOptions) {
        // Child stores that fail to restore are dropped, so the result can hold fewer entries than
        // the store has children.
        return AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder.restore(store, globalOptions).build();
    }

    /**
     * Constructs a {@link AnfeIpcxcConnectionHotStandbyStatusDataTable} with the given values.
     *
     * @param table given values, not <code>null</code>
     */
    private AnfeIpcxcConnectionHotStandbyStatusDataTable(ImmutableSortedMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyStatusData> table) {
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
        for (final AnfeIpcxcConnectionHotStandbyStatusData record : table.values()) {
            storeBuilder.appendStore(record.store(storeOptions));
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // The text form follows the store layout, so changing the store format also changes what
        // this returns.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxcConnectionHotStandbyStatusDataTable copyOfImpl(ImmutableSortedMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyStatusData> table) {
        // The map is taken as given and is not checked for emptiness, so an empty map here yields
        // a new instance rather than the shared empty one.
        return new AnfeIpcxcConnectionHotStandbyStatusDataTable(table);
    }

    @Override
    protected AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyStatusData> table) {
        return new AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder(table);
    }

    /**
     * The {@link Builder} for {@link AnfeIpcxcConnectionHotStandbyStatusDataTable}s.
     *
     */
    public static final class Builder extends PbBaseTreeTable.Builder<PbIdentifier, AnfeIpcxcConnectionHotStandbyStatusData, AnfeIpcxcConnectionHotStandbyStatusDataTable, AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder> {

        /**
         * Returns a new {@link Builder}.
         *
         * @return the new {@link Builder}
         */
        public static AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder newInstance() {
            return new AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder();
        }

        /**
         * Returns a new {@link Builder} and adds the given {@link AnfeIpcxcConnectionHotStandbyStatusData} to it.
         *
         * @param values given {@link AnfeIpcxcConnectionHotStandbyStatusData}s, not <code>null</code>
         * @return the new {@link Builder}
         */
        public static AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder copyOf(Collection<AnfeIpcxcConnectionHotStandbyStatusData> values) {
            return new AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder(values);
        }

        /**
         * Returns a new {@link Builder} and adds the given {@link AnfeIpcxcConnectionHotStandbyStatusDataTable} to it.
         *
         * @param source source {@link AnfeIpcxcConnectionHotStandbyStatusDataTable}, not <code>null</code>
         * @return the new {@link Builder}
         */
        public static AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder copyOf(AnfeIpcxcConnectionHotStandbyStatusDataTable source) {
            return new AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder(source);
        }

        /**
         * Returns a {@link Builder} with the restored {@link AnfeIpcxcConnectionHotStandbyStatusData}s.<br>
         * <br>
         * Entries that cannot be restored are skipped.
         *
         * @param store the {@link PbStore}, not <code>null</code>
         * @param globalOptions the {@link PbRestoreOptions}
         *
         * @return the {@link Builder} with the restored {@link AnfeIpcxcConnectionHotStandbyStatusData}s
         *
         * @throws IllegalArgumentException in case <code>store</code> is <code>null</code>
         */
        public static AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder restore(PbStore store, PbRestoreOptions globalOptions) {
            // The null check runs before any child is read, so a null store fails at once instead
            // of producing an empty builder.
            PbArguments.checkNotNull(store, "store");

            final AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder builder = newInstance();
            // iterate through the child stores and restore them as
            // entries
            for (final PbStore childStore : store.stores()) {
                // ignore invalid entries
                try {
                    // A PbConversionException from one entry only skips that entry; any other
                    // exception type escapes and aborts the whole restore.
                    final AnfeIpcxcConnectionHotStandbyStatusData entry = AnfeIpcxcConnectionHotStandbyStatusData.restore(childStore);
                    // the restored entry is added to the builder
                    builder.add(entry);
                } catch (PbConversionException ce) {
                    continue;
                }
            }

            return builder;
        }

        /**
         * Constructor. Creates an empty {@link Builder} that uses the system user identifiers of the added
         * {@link AnfeIpcxcConnectionHotStandbyStatusData} as keys.
         */
        private Builder() {
            super();
        }

        /**
         * Constructor. Creates a {@link Builder} that uses the system user identifiers of the added
         * {@link AnfeIpcxcConnectionHotStandbyStatusData} as keys.
         *
         * @param values given {@link AnfeIpcxcConnectionHotStandbyStatusData}s
         */
        private Builder(Collection<AnfeIpcxcConnectionHotStandbyStatusData> values) {
            super(values);
        }

        /**
         * Constructor. Creates a {@link Builder} with the values of the given
         * {@link AnfeIpcxcConnectionHotStandbyStatusDataTable}.
         *
         * @param source source {@link AnfeIpcxcConnectionHotStandbyStatusDataTable}, not <code>null</code>
         */
        private Builder(AnfeIpcxcConnectionHotStandbyStatusDataTable source) {
            super(source);
        }

        /**
         * Constructor. Creates a {@link Builder} with the entries of the given map.
         *
         * @param source map of {@link AnfeIpcxcConnectionHotStandbyStatusData}, not <code>null</code>
         */
        private Builder(ImmutableSortedMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyStatusData> source) {
            super(source);
        }

        @Override
        protected PbIdentifier extractKey(AnfeIpcxcConnectionHotStandbyStatusData value) {
            PbArguments.checkNotNull(value, "value");

            // This key decides both the ordering of the table and which entries count as
            // duplicates.
            return value.getSystemUserIdentifier();
        }

        @Override
        protected AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder copyOfImpl(SortedMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyStatusData> table) {
            // The sorted map is copied into an immutable one, so later changes to the argument do
            // not reach the new builder.
            return new AnfeIpcxcConnectionHotStandbyStatusDataTable.Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected AnfeIpcxcConnectionHotStandbyStatusDataTable copyToTableImpl(TreeMap<PbIdentifier, AnfeIpcxcConnectionHotStandbyStatusData> table) {
            PbArguments.checkNotNull(table, "table");

            // An empty map always yields the shared empty table, so every empty build returns the
            // same instance.
            if (table.isEmpty()) {
                return AnfeIpcxcConnectionHotStandbyStatusDataTable.getEmptyInstance();
            }

            // Copying the sorted map keeps its order and detaches the table from the builder's
            // mutable TreeMap.
            return new AnfeIpcxcConnectionHotStandbyStatusDataTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
