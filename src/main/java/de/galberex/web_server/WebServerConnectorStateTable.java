/*
 * Holds connector states in an immutable sorted map keyed by each state's identifier, so iteration
 * follows identifier order. A mutable builder collects states, takes each key from the state
 * itself and produces the table. Restoring reads every sub-store of a given store into a builder.
 * Storing writes the states back as indexed sub-stores in key order.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class WebServerConnectorStateTable
    extends PbBaseTreeTable<PbIdentifier, WebServerConnectorState, WebServerConnectorStateTable.Builder, WebServerConnectorStateTable>
    implements PbToStoreConvertible {

    /**
     * Shared table with an empty map; the builder hands back this same object whenever it would
     * build an empty table.
     */
    private final static WebServerConnectorStateTable EMPTY_INSTANCE
        = new WebServerConnectorStateTable(ImmutableSortedMap.of());

    /**
     * Gets an empty object table optimized to be used with objects of type
     * {@link WebServerConnectorState}.
     *
     * @return An empty object table.
     */
    public static WebServerConnectorStateTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static WebServerConnectorStateTable copyOf(final Collection<WebServerConnectorState> collection) {
        return Builder.copyOf(collection).build();
    }

    public static WebServerConnectorStateTable restore(final PbStore store, final PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    private WebServerConnectorStateTable(ImmutableSortedMap<PbIdentifier, WebServerConnectorState> table) {
        super(table);
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Indexes start at 0 and follow the map's ascending key order; for three states the
        // addresses come from indexes 0, 1 and 2, each paired with the size 3.
        int index = 0;
        for (WebServerConnectorState state : this.table.values()) {
            // The same options object is passed to every state, so all entries are stored under
            // one set of rules.
            storeBuilder.setStore(
                PbStoreAddress.fromIndex(index++, this.table.size()),
                state.store(options)
            );
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected WebServerConnectorStateTable copyOfImpl(ImmutableSortedMap<PbIdentifier, WebServerConnectorState> table) {
        return new WebServerConnectorStateTable(table);
    }

    @Override
    protected WebServerConnectorStateTable.Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, WebServerConnectorState> table) {
        return new WebServerConnectorStateTable.Builder(table);
    }

    public final static class Builder
        extends PbBaseTreeTable.Builder<PbIdentifier, WebServerConnectorState, WebServerConnectorStateTable, Builder>
        implements PbToStoreConvertible {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<WebServerConnectorState> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final WebServerConnectorStateTable source) {
            return new Builder(source);
        }

        /**
         * Restores a builder from the sub-stores of the given store; entries
         * that cannot be restored are skipped.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // Each sub-store is expected to hold one connector state, in the form written by
            // store.
            for (PbStore value : store.stores()) {
                final WebServerConnectorState state;

                try {
                    state = WebServerConnectorState.restore(value, options);
                } catch (PbRestorationException ex) {
                    // WebServerConnectorState.restore throws this when the identifier, type or
                    // port cannot be read. Any other exception is not caught here and ends the
                    // whole restore.
                    continue;
                }

                // The key for this entry comes from extractKey, which means the state's own
                // identifier.
                builder.add(state);
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final Collection<WebServerConnectorState> collection) {
            super(collection);
        }

        private Builder(final WebServerConnectorStateTable source) {
            super(source);
        }

        private Builder(ImmutableSortedMap<PbIdentifier, WebServerConnectorState> source) {
            super(source);
        }

        @Override
        public PbStore store(PbStoreOptions options) {
            // A new table is built on each call, so the result always matches the builder's
            // contents at that moment.
            return this.build().store(options);
        }

        @Override
        protected PbIdentifier extractKey(final WebServerConnectorState value) {
            // A null state is rejected here, before its identifier is read.
            PbArguments.checkNotNull(value, "value");

            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(SortedMap<PbIdentifier, WebServerConnectorState> table) {
            // copyOfSorted keeps the given map's ordering, so the new builder sees its entries in
            // the same key order.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected WebServerConnectorStateTable copyToTableImpl(TreeMap<PbIdentifier, WebServerConnectorState> table) {
            PbArguments.checkNotNull(table, "table");

            // With no entries the shared empty instance is returned instead of a new table. For
            // example, restoring a store whose entries all fail gives that same instance.
            if (table.isEmpty()) {
                return WebServerConnectorStateTable.getEmptyInstance();
            }

            // The mutable TreeMap is copied into an immutable map, so later changes to the builder
            // do not reach the built table.
            return new WebServerConnectorStateTable(ImmutableSortedMap.copyOfSorted(table));
        }

    }

}
