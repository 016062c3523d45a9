/*
 * Keeps an immutable table of connector options, sorted by key, where each value's key is its own
 * identifier. Tables are built through the nested builder, which is filled directly, from a
 * collection, from an existing table, or by restoring each sub-store of a store. Building copies
 * the builder's map into an immutable one, and an empty builder yields the shared empty table.
 * Storing walks the values in key order and writes each one under an index-derived address, and
 * toString reuses that storage path with the to-string options.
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

public final class WebServerConnectorOptionsTable
        extends PbBaseTreeTable<
                PbIdentifier,
                WebServerConnectorOptions,
                WebServerConnectorOptionsTable.Builder,
                WebServerConnectorOptionsTable>
        implements PbToStoreConvertible
{
    /**
     * Returned by every builder build that ends up empty, so those builds all share one object;
     * copyOfImpl does not use it and wraps whatever map it gets.
     */
    private static final WebServerConnectorOptionsTable EMPTY_INSTANCE =
            new WebServerConnectorOptionsTable(ImmutableSortedMap.of());

    //
    // Table
    //

    public static WebServerConnectorOptionsTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static WebServerConnectorOptionsTable copyOf(Collection<WebServerConnectorOptions> values) {
        return Builder.copyOf(values).build();
    }

    public static WebServerConnectorOptionsTable restore(PbStore store, PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    private WebServerConnectorOptionsTable(ImmutableSortedMap<PbIdentifier, WebServerConnectorOptions> table) {
        super(table);
    }

    public PbStore store(PbStoreOptions options) {
        PbStore.Builder result = PbStore.Builder.newInstance();

        // The address of each value comes from its position and the total count; with three
        // options, the first, second and third in key order get indices 0, 1 and 2, each paired
        // with size 3.
        int storeIdx = 0;
        for (WebServerConnectorOptions value : table.values()) {
            result.setStore(PbStoreAddress.fromIndex(storeIdx++, table.size()), value.store(options));
        }

        return result.build();
    }

    @Override
    public String toString() {
        // Use simple store to string syntax.
        PbStore store = store(PbStoreOptions.TO_STRING_INSTANCE);
        return store.toString();
    }

    //
    // PbBaseTreeTable
    //

    @Override
    protected WebServerConnectorOptionsTable copyOfImpl(
            ImmutableSortedMap<PbIdentifier, WebServerConnectorOptions> table)
    {
        return new WebServerConnectorOptionsTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, WebServerConnectorOptions> table) {
        return new Builder(table);
    }

    //
    // Builder
    //

    public static final class Builder
            extends PbBaseTreeTable.Builder<
                    PbIdentifier,
                    WebServerConnectorOptions,
                    WebServerConnectorOptionsTable,
                    Builder>
    {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<WebServerConnectorOptions> values) {
            return new Builder(values);
        }

        public static Builder copyOf(WebServerConnectorOptionsTable table) {
            return new Builder(table);
        }

        //
        // restore
        //

        public static Builder restore(PbStore store, PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");

            Builder result = newInstance();
            // Each sub-store is restored on its own, and the order of sub-stores does not matter
            // because the builder sorts by identifier.
            for (PbStore subStore : store.stores()) {

                WebServerConnectorOptions restored;
                try {
                    restored = WebServerConnectorOptions.restore(subStore, options);
                } catch (PbRestorationException e) {
                    // A sub-store that fails to restore is dropped and the loop goes on, so a
                    // store with one malformed entry still restores a table of the other entries
                    // instead of throwing.
                    continue;
                }

                result.add(restored);
            }

            return result;
        }

        //
        // Builder
        //

        private Builder() {
        }

        private Builder(Collection<WebServerConnectorOptions> values) {
            super(values);
        }

        private Builder(WebServerConnectorOptionsTable table) {
            super(table);
        }

        private Builder(ImmutableSortedMap<PbIdentifier, WebServerConnectorOptions> table) {
            super(table);
        }

        //
        // PbBaseTreeTable.Builder
        //

        @Override
        protected PbIdentifier extractKey(WebServerConnectorOptions value) {
            // Every value added to the builder is keyed through this method, so a null value is
            // rejected here before it reaches the map.
            PbArguments.checkNotNull(value, "value");

            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(SortedMap<PbIdentifier, WebServerConnectorOptions> table) {
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected WebServerConnectorOptionsTable copyToTableImpl(TreeMap<PbIdentifier, WebServerConnectorOptions> table) {
            PbArguments.checkNotNull(table, "table");

            // An empty build returns the shared empty instance rather than allocating a new table.
            if (table.isEmpty()) {
                return WebServerConnectorOptionsTable.getEmptyInstance();
            }

            // The builder's mutable tree map is copied, so changing the builder afterwards does
            // not affect the table that was built.
            return new WebServerConnectorOptionsTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
