/*
 * Keeps system-identifier mappings as an immutable table keyed by each mapping's channel
 * identifier, and converts it to and from an array-shaped store. Building goes through the nested
 * Builder: copyOf and restore fill a builder first and then call build. The base class calls back
 * into copyOfImpl, copyToBuilderImpl, extractKey and copyToTableImpl to create the concrete table
 * and builder types. Restoring reads each sub-store as one mapping and drops the entries whose
 * conversion fails, so a partly damaged store still yields a table of the readable records.
 */
package de.galberex.anfe_ipcx.system_identifier.aggregation;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class AnfeIpcxSystemIdentifierAggregationTable
        extends PbBaseTreeTable<PbIdentifier, AnfeIpcxSystemIdentifierMapping, AnfeIpcxSystemIdentifierAggregationTable.Builder, AnfeIpcxSystemIdentifierAggregationTable>
        implements PbToStoreConvertible {

    /**
     * Method reference to restore, so generic restore code can rebuild this table type from a
     * store without naming the class.
     */
    public static final PbRestoreFactory<AnfeIpcxSystemIdentifierAggregationTable> RESTORE_FACTORY = AnfeIpcxSystemIdentifierAggregationTable::restore;

    /**
     * Shared instance over an empty sorted map, which copyToTableImpl hands out for every empty
     * result so that empty tables are one object.
     */
    private static final AnfeIpcxSystemIdentifierAggregationTable EMPTY_INSTANCE = new AnfeIpcxSystemIdentifierAggregationTable(ImmutableSortedMap.of());

    public static AnfeIpcxSystemIdentifierAggregationTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxSystemIdentifierAggregationTable copyOf(final Collection<AnfeIpcxSystemIdentifierMapping> collection) {
        return Builder.copyOf(collection).build();
    }

    public static AnfeIpcxSystemIdentifierAggregationTable restore(final PbStore store,
                                                                   final PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    private AnfeIpcxSystemIdentifierAggregationTable(final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemIdentifierMapping> table) {
        super(table);
    }

    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // Guava's ImmutableSortedMap yields values in ascending key order, so the array lists
        // records ordered by channel identifier, not by insertion order.
        for (final AnfeIpcxSystemIdentifierMapping record : table.values()) {
            storeBuilder.appendStore(record.store(storeOptions));
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Renders through the store form with the to-string options, so the text shows the same
        // fields that store writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxSystemIdentifierAggregationTable copyOfImpl(
            final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemIdentifierMapping> table) {
        // Wraps the already immutable sorted map without another copy.
        return new AnfeIpcxSystemIdentifierAggregationTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(
            final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemIdentifierMapping> table) {
        return new Builder(table);
    }

    public static final class Builder
            extends PbBaseTreeTable.Builder<PbIdentifier, AnfeIpcxSystemIdentifierMapping, AnfeIpcxSystemIdentifierAggregationTable, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<AnfeIpcxSystemIdentifierMapping> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AnfeIpcxSystemIdentifierAggregationTable source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store,
                                      final PbRestoreOptions options) {
            // Fails on a null store before any sub-store is read.
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Each sub-store is one serialized mapping, as written element by element by store.
            for (final PbStore subStore : store.stores()) {
                final AnfeIpcxSystemIdentifierMapping record;
                try {
                    record = AnfeIpcxSystemIdentifierMapping.restore(subStore);
                } catch (final PbConversionException e) {
                    continue; // records that cannot be restored are skipped
                }
                // Only records that restored without an exception reach the builder.
                builder.add(record);
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final Collection<AnfeIpcxSystemIdentifierMapping> collection) {
            super(collection);
        }

        private Builder(final AnfeIpcxSystemIdentifierAggregationTable source) {
            super(source);
        }

        private Builder(final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemIdentifierMapping> source) {
            super(source);
        }

        /**
         * Supplies the channel identifier as the key, so the table's key for a mapping always
         * equals that mapping's getChannelIdentifier().
         */
        @Override
        protected PbIdentifier extractKey(final AnfeIpcxSystemIdentifierMapping value) {
            checkNotNull(value, "value");
            return value.getChannelIdentifier();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<PbIdentifier, AnfeIpcxSystemIdentifierMapping> table) {
            // copyOfSorted keeps the key order of the given sorted map in the immutable copy.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected AnfeIpcxSystemIdentifierAggregationTable copyToTableImpl(
                final TreeMap<PbIdentifier, AnfeIpcxSystemIdentifierMapping> table) {
            checkNotNull(table, "table");
            // An empty map yields the shared empty instance instead of a new table.
            if (table.isEmpty()) {
                return getEmptyInstance();
            }
            return new AnfeIpcxSystemIdentifierAggregationTable(ImmutableSortedMap.copyOfSorted(table));
        }

    }
}
