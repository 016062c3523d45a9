/*
 * Holds an immutable table of AnmgrSessionEstablishmentOptions in a sorted map keyed by
 * PbIdentifier, with a Builder that takes each key from the value's own id through extractKey. The
 * table is stored as a PbStore array of its values in ascending key order, and Builder.restore
 * reads that array back one sub-store at a time, skipping any that fail. The Builder's
 * copyToTableImpl produces tables and returns the shared empty instance when it is given an empty
 * map.
 */
package de.galberex.anfe.anmgr_session_establisher;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AnmgrSessionEstablishmentOptionsTable
    extends
        PbBaseTreeTable<PbIdentifier, AnmgrSessionEstablishmentOptions, AnmgrSessionEstablishmentOptionsTable.Builder, AnmgrSessionEstablishmentOptionsTable> {

    /**
     * One shared empty table, returned by copyToTableImpl whenever the builder's map is empty.
     */
    private static final AnmgrSessionEstablishmentOptionsTable EMPTY_INSTANCE = new AnmgrSessionEstablishmentOptionsTable(
        ImmutableSortedMap.<PbIdentifier, AnmgrSessionEstablishmentOptions>of()
    );

    public static AnmgrSessionEstablishmentOptionsTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnmgrSessionEstablishmentOptionsTable copyOf(
        final Collection<AnmgrSessionEstablishmentOptions> collection
    ) {
        // Going through the Builder means each element is keyed by extractKey, that is, by its own
        // id.
        return AnmgrSessionEstablishmentOptionsTable.Builder.copyOf(collection).build();
    }

    public static AnmgrSessionEstablishmentOptionsTable restore(
        final PbStore store,
        final PbRestoreOptions restoreOptions
    ) {
        return AnmgrSessionEstablishmentOptionsTable.Builder.restore(store, restoreOptions).build();
    }

    private AnmgrSessionEstablishmentOptionsTable(
        final ImmutableSortedMap<PbIdentifier, AnmgrSessionEstablishmentOptions> table
    ) {
        super(table);
    }

    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // The sorted map yields values in ascending id order, so the stored array follows the ids
        // and not the order in which elements were added.
        for (final AnmgrSessionEstablishmentOptions address : this.table.values()) {
            storeBuilder.appendStore(address.store(storeOptions));
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnmgrSessionEstablishmentOptionsTable copyOfImpl(
        final ImmutableSortedMap<PbIdentifier, AnmgrSessionEstablishmentOptions> table
    ) {
        return new AnmgrSessionEstablishmentOptionsTable(table);
    }

    @Override
    protected AnmgrSessionEstablishmentOptionsTable.Builder copyToBuilderImpl(
        final ImmutableSortedMap<PbIdentifier, AnmgrSessionEstablishmentOptions> table
    ) {
        return new AnmgrSessionEstablishmentOptionsTable.Builder(table);
    }

    public static final class Builder
        extends
            PbBaseTreeTable.Builder<PbIdentifier, AnmgrSessionEstablishmentOptions, AnmgrSessionEstablishmentOptionsTable, AnmgrSessionEstablishmentOptionsTable.Builder> {

        public static AnmgrSessionEstablishmentOptionsTable.Builder newInstance() {
            return new AnmgrSessionEstablishmentOptionsTable.Builder();
        }

        public static AnmgrSessionEstablishmentOptionsTable.Builder copyOf(
            final Collection<AnmgrSessionEstablishmentOptions> collection
        ) {
            return new AnmgrSessionEstablishmentOptionsTable.Builder(collection);
        }

        public static AnmgrSessionEstablishmentOptionsTable.Builder copyOf(
            final AnmgrSessionEstablishmentOptionsTable source
        ) {
            return new AnmgrSessionEstablishmentOptionsTable.Builder(source);
        }

        public static AnmgrSessionEstablishmentOptionsTable.Builder restore(
            final PbStore store,
            final PbRestoreOptions restoreOptions
        ) {
            PbArguments.checkNotNull(store, "store");
            final AnmgrSessionEstablishmentOptionsTable.Builder builder = AnmgrSessionEstablishmentOptionsTable.Builder
                .newInstance();
            for (final PbStore subStore : store.stores()) {
                AnmgrSessionEstablishmentOptions address;
                try {
                    // A sub-store that throws PbRestorationException is skipped with continue, so
                    // only restored values reach builder.add.
                    address = AnmgrSessionEstablishmentOptions.restore(subStore, restoreOptions);
                } catch (final PbRestorationException e) {
                    // ignore
                    continue;
                }
                builder.add(address);
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final Collection<AnmgrSessionEstablishmentOptions> collection) {
            super(collection);
        }

        private Builder(final AnmgrSessionEstablishmentOptionsTable source) {
            super(source);
        }

        private Builder(
            final ImmutableSortedMap<PbIdentifier, AnmgrSessionEstablishmentOptions> source
        ) {
            super(source);
        }

        @Override
        protected PbIdentifier extractKey(final AnmgrSessionEstablishmentOptions value) {
            PbArguments.checkNotNull(value, "value");
            return value.getId();
        }

        @Override
        protected AnmgrSessionEstablishmentOptionsTable.Builder copyOfImpl(
            final SortedMap<PbIdentifier, AnmgrSessionEstablishmentOptions> table
        ) {
            // copyOfSorted keeps the map's own ordering, so the new builder sorts its keys the
            // same way as the source.
            return new AnmgrSessionEstablishmentOptionsTable.Builder(ImmutableSortedMap
                .<PbIdentifier, AnmgrSessionEstablishmentOptions>copyOfSorted(table));
        }

        @Override
        protected AnmgrSessionEstablishmentOptionsTable copyToTableImpl(
            final TreeMap<PbIdentifier, AnmgrSessionEstablishmentOptions> table
        ) {
            PbArguments.checkNotNull(table, "table");
            // An empty map returns the shared empty instance; any other map is copied into a fresh
            // table.
            if (table.isEmpty()) {
                return AnmgrSessionEstablishmentOptionsTable.getEmptyInstance();
            }
            return new AnmgrSessionEstablishmentOptionsTable(ImmutableSortedMap
                .<PbIdentifier, AnmgrSessionEstablishmentOptions>copyOfSorted(table));
        }

    }

}
