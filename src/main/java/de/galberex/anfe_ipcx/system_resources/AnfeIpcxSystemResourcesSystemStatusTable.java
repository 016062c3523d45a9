/*
 * Holds an immutable table of system status records keyed by each record's system user identifier,
 * on top of PbBaseTreeTable's sorted map. Tables come from the Builder, which collects records
 * from a collection, another table or a PbStore array. On build it copies its TreeMap into an
 * ImmutableSortedMap, or returns the shared empty instance when nothing was added. Storing writes
 * the records as an array of sub-stores in key order, and restoring reads that array back record
 * by record through the Builder.
 */
package de.galberex.anfe_ipcx.system_resources;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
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

public final class AnfeIpcxSystemResourcesSystemStatusTable
        extends PbBaseTreeTable<PbIdentifier, AnfeIpcxSystemResourceSystemStatus, AnfeIpcxSystemResourcesSystemStatusTable.Builder, AnfeIpcxSystemResourcesSystemStatusTable>
        implements PbToStoreConvertible {

    /**
     * Lets generic restore code create these tables from a store and options by delegating to
     * restore.
     */
    public static final PbRestoreFactory<AnfeIpcxSystemResourcesSystemStatusTable> RESTORE_FACTORY = (store, options) -> restore(store, options);

    /**
     * Shared empty table, returned by copyToTableImpl whenever a builder holds no records, so
     * empty builds do not allocate.
     */
    private static final AnfeIpcxSystemResourcesSystemStatusTable EMPTY_INSTANCE = new AnfeIpcxSystemResourcesSystemStatusTable(ImmutableSortedMap.of());

    public static AnfeIpcxSystemResourcesSystemStatusTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxSystemResourcesSystemStatusTable copyOf(final Collection<AnfeIpcxSystemResourceSystemStatus> collection) {
        return Builder.copyOf(collection).build();
    }

    /**
     * Entries that fail to convert are dropped rather than reported; see Builder.restore.
     */
    public static AnfeIpcxSystemResourcesSystemStatusTable restore(final PbStore store, final PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    private AnfeIpcxSystemResourcesSystemStatusTable(final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemResourceSystemStatus> table) {
        super(table);
    }

    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        // One sub-store per record; the key itself is not written, since restore recovers it from
        // each record through extractKey.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // ImmutableSortedMap values iterate in ascending key order, so the array order follows the
        // identifiers, not insertion order.
        for (final AnfeIpcxSystemResourceSystemStatus record : table.values()) {
            storeBuilder.appendStore(record.store(storeOptions));
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxSystemResourcesSystemStatusTable copyOfImpl(final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemResourceSystemStatus> table) {
        return new AnfeIpcxSystemResourcesSystemStatusTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemResourceSystemStatus> table) {
        return new Builder(table);
    }

    public static final class Builder extends PbBaseTreeTable.Builder<PbIdentifier, AnfeIpcxSystemResourceSystemStatus, AnfeIpcxSystemResourcesSystemStatusTable, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<AnfeIpcxSystemResourceSystemStatus> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AnfeIpcxSystemResourcesSystemStatusTable source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store, final PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // A sub-store whose restore throws PbConversionException is skipped, so an array of
            // three entries with one malformed yields a table of two; options is not consulted.
            for (final PbStore subStore : store.stores()) {
                final AnfeIpcxSystemResourceSystemStatus record;
                try {
                    record = AnfeIpcxSystemResourceSystemStatus.restore(subStore);
                } catch (final PbConversionException e) {
                    continue;
                }
                // Filed under the record's system user identifier via extractKey.
                builder.add(record);
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final Collection<AnfeIpcxSystemResourceSystemStatus> collection) {
            super(collection);
        }

        private Builder(final AnfeIpcxSystemResourcesSystemStatusTable source) {
            super(source);
        }

        private Builder(final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemResourceSystemStatus> source) {
            super(source);
        }

        @Override
        protected PbIdentifier extractKey(final AnfeIpcxSystemResourceSystemStatus value) {
            PbArguments.checkNotNull(value, "value");
            return value.getSystemUserIdentifier();
        }

        @Override
        protected AnfeIpcxSystemResourcesSystemStatusTable.Builder copyOfImpl(final SortedMap<PbIdentifier, AnfeIpcxSystemResourceSystemStatus> table) {
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected AnfeIpcxSystemResourcesSystemStatusTable copyToTableImpl(final TreeMap<PbIdentifier, AnfeIpcxSystemResourceSystemStatus> table) {
            PbArguments.checkNotNull(table, "table");
            if (table.isEmpty()) {
                return getEmptyInstance();
            }
            return new AnfeIpcxSystemResourcesSystemStatusTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
