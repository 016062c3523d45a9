/*
 * An immutable table of AcmeOrderServiceOptions, keyed by each value's PbIdentifier and held in
 * key order in an ImmutableSortedMap kept by the PbBaseTreeTable base class. Tables are made
 * through the nested Builder, whose keys come from extractKey. The copyOfImpl, copyToBuilderImpl
 * and copyToTableImpl hooks let the base classes produce instances of these concrete types. store
 * writes the values as indexed sub-stores, and restore reads sub-stores back, dropping any entry
 * that fails to restore.
 */
package de.galberex.acme.order;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.pb.PbIdentifier;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AcmeOrderServiceOptionsTable
    extends PbBaseTreeTable<PbIdentifier, AcmeOrderServiceOptions, AcmeOrderServiceOptionsTable.Builder, AcmeOrderServiceOptionsTable>
    implements Storable {

    /**
     * Adapts restore to the non-throwing factory type; restore can use it because a failing entry
     * is skipped rather than rethrown.
     */
    public static final PbRestoreFactory<AcmeOrderServiceOptionsTable> RESTORE_FACTORY = (store, options) -> restore(store, options);

    /**
     * Shared table that copyToTableImpl returns for every empty builder, so empty tables never
     * allocate a new map.
     */
    private static final AcmeOrderServiceOptionsTable EMPTY_INSTANCE = new AcmeOrderServiceOptionsTable(ImmutableSortedMap.of());

    public static AcmeOrderServiceOptionsTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AcmeOrderServiceOptionsTable copyOf(final Collection<AcmeOrderServiceOptions> collection) {
        return Builder.copyOf(collection).build();
    }

    public static AcmeOrderServiceOptionsTable restore(final PbStore store, final PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    private AcmeOrderServiceOptionsTable(final ImmutableSortedMap<PbIdentifier, AcmeOrderServiceOptions> table) {
        super(table);
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        // Counts values in key order, so positions follow identifier order rather than insertion
        // order.
        int index = 0;
        for (final AcmeOrderServiceOptions value : table.values()) {
            // Each address is built from both the position and the table size; a three-entry table
            // writes positions 0, 1 and 2, each with size 3.
            builder.setStore(PbStoreAddress.fromIndex(index++, table.size()), value.store(options));
        }
        return builder.build();
    }

    @Override
    public String toString() {
        // Renders the store form, so the text shows the same per-entry layout that store writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AcmeOrderServiceOptionsTable copyOfImpl(final ImmutableSortedMap<PbIdentifier, AcmeOrderServiceOptions> table) {
        return new AcmeOrderServiceOptionsTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<PbIdentifier, AcmeOrderServiceOptions> table) {
        return new Builder(table);
    }

    public static final class Builder
        extends PbBaseTreeTable.Builder<PbIdentifier, AcmeOrderServiceOptions, AcmeOrderServiceOptionsTable, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<AcmeOrderServiceOptions> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AcmeOrderServiceOptionsTable source) {
            return new Builder(source);
        }

        /**
         * Each sub-store is restored on its own. One that throws PbRestorationException is left
         * out and the loop goes on, so a store holding three entries, one of them malformed, gives
         * a builder with two. A null store is rejected before the loop.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            for (var subStore : store.stores()) {
                final AcmeOrderServiceOptions value;
                try {
                    value = AcmeOrderServiceOptions.restore(subStore, options);
                } catch (final PbRestorationException e) {
                    continue;
                }
                builder.add(value);
            }
            return builder;
        }

        private Builder() {

        }

        private Builder(final Collection<AcmeOrderServiceOptions> collection) {
            super(collection);
        }

        private Builder(final AcmeOrderServiceOptionsTable source) {
            super(source);
        }

        private Builder(final ImmutableSortedMap<PbIdentifier, AcmeOrderServiceOptions> source) {
            super(source);
        }

        @Override
        protected PbIdentifier extractKey(final AcmeOrderServiceOptions value) {
            // A null value is rejected here, before any key lookup.
            PbArguments.checkNotNull(value, "value");
            // The table key is the identifier carried by the value itself, so the key can never
            // disagree with the entry.
            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<PbIdentifier, AcmeOrderServiceOptions> table) {
            // Freezes the given sorted map into an immutable copy that keeps its ordering.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected AcmeOrderServiceOptionsTable copyToTableImpl(final TreeMap<PbIdentifier, AcmeOrderServiceOptions> table) {
            PbArguments.checkNotNull(table, "table");
            // An empty map maps to the shared empty instance; any other map is copied, so later
            // changes to the builder's TreeMap cannot reach the table.
            if (table.isEmpty()) {
                return getEmptyInstance();
            } else {
                return new AcmeOrderServiceOptionsTable(ImmutableSortedMap.copyOfSorted(table));
            }
        }
    }
}
