/*
 * Immutable table of vault items keyed by identifier, built on PbBaseTreeTable with a matching
 * Builder. Storing appends each item's store to an array store. Restoring walks every sub-store of
 * an array store, restores each through CryVaultItem.restore and drops those that throw
 * PbRestorationException. The builder takes each key from the item's identifier, so two items with
 * the same identifier map to the same key. The Impl hooks let the base class make tables and
 * builders from sorted maps.
 */
package de.galberex.xzwo.cry.vault;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.tables.PbBaseTreeTable;

import org.checkerframework.checker.nullness.qual.NonNull;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;
import de.galberex.cry.vault.CryVaultItem;

public final class CryVaultItemTable extends PbBaseTreeTable<PbIdentifier, CryVaultItem, CryVaultItemTable.Builder,
                                                             CryVaultItemTable> implements PbToStoreConvertible {

    // --- API ---

    public static @NonNull CryVaultItemTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new table that contains all the specified items as entries.
     */
    public @NonNull CryVaultItemTable copyOf(final @NonNull Collection<CryVaultItem> collection) {
        // The result is built from the given collection alone, through Builder.copyOf. This
        // table's own entries take no part.
        return Builder.copyOf(collection).build();
    }

    public static @NonNull CryVaultItemTable restore(final @NonNull PbStore store,
                                                     final @NonNull PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    @Override
    public @NonNull PbStore store(final @NonNull PbStoreOptions options) {
        // An array store is used because entries are appended in sequence. The restore side reads
        // them back through stores().
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // Each item writes its own type and identifier, which the restore side needs to choose the
        // item class and rebuild the key.
        for (final CryVaultItem item: table.values()) {
            storeBuilder.appendStore(item.store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public @NonNull String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // --- INTERNALS ---

    private static final @NonNull CryVaultItemTable EMPTY_INSTANCE = new CryVaultItemTable(ImmutableSortedMap.of());

    private CryVaultItemTable(final @NonNull ImmutableSortedMap<PbIdentifier, CryVaultItem> table) {
        super(table);
    }

    @Override
    protected @NonNull CryVaultItemTable copyOfImpl(final @NonNull ImmutableSortedMap<PbIdentifier, CryVaultItem> table) {
        return new CryVaultItemTable(table);
    }

    @Override
    protected @NonNull Builder copyToBuilderImpl(final @NonNull ImmutableSortedMap<PbIdentifier, CryVaultItem> table) {
        return new Builder(table);
    }

    // --- TYPES AND CONSTANTS ---

    public static final class Builder extends PbBaseTreeTable.Builder<PbIdentifier, CryVaultItem, CryVaultItemTable,
                                                                      CryVaultItemTable.Builder> {

        // --- API ---

        public static @NonNull Builder newInstance() {
            return new Builder();
        }

        public static @NonNull Builder copyOf(final @NonNull Collection<CryVaultItem> collection) {
            return new Builder(collection);
        }

        public static @NonNull Builder copyOf(final @NonNull CryVaultItemTable source) {
            return new Builder(source);
        }

        public static CryVaultItemTable.@NonNull Builder restore(final @NonNull PbStore store,
                                                                 final @NonNull PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            PbArguments.checkNotNull(options, "options");

            final CryVaultItemTable.Builder builder = newInstance();
            // Items that fail to restore are dropped rather than failing the table. Example: three
            // sub-stores, one lacking "type", give a builder with two items.
            for (final PbStore subStore: store.stores()) {
                try {
                    builder.add(CryVaultItem.restore(subStore, options));
                } catch (final PbRestorationException e) {
                    // items that cannot be restored are skipped
                }
            }
            return builder;
        }

        // --- INTERNALS ---

        private Builder() {
        }

        private Builder(final @NonNull Collection<CryVaultItem> collection) {
            super(collection);
        }

        private Builder(final @NonNull CryVaultItemTable source) {
            super(source);
        }

        private Builder(final @NonNull ImmutableSortedMap<PbIdentifier, CryVaultItem> source) {
            super(source);
        }

        @Override
        protected @NonNull PbIdentifier extractKey(final @NonNull CryVaultItem value) {
            PbArguments.checkNotNull(value, "value");
            return value.getIdentifier();
        }

        @Override
        protected @NonNull Builder copyOfImpl(final @NonNull SortedMap<PbIdentifier, CryVaultItem> table) {
            // Copies the mutable sorted map into an immutable one so the new builder does not
            // share state with the caller's map.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected @NonNull CryVaultItemTable copyToTableImpl(final @NonNull TreeMap<PbIdentifier, CryVaultItem> table) {
            PbArguments.checkNotNull(table, "table");

            // An empty map returns the shared empty instance instead of allocating a new table.
            if (table.isEmpty())
                return getEmptyInstance();
            return new CryVaultItemTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
