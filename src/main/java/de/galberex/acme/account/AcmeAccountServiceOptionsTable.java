/*
 * Immutable table of AcmeAccountServiceOptions records keyed by each record's PbIdentifier, kept
 * in a sorted map and converted to and from a PbStore. The static copyOf and restore factories
 * both fill the nested Builder and call build, which hands the builder's TreeMap to
 * copyToTableImpl. The base tree-table classes call back into extractKey, copyOfImpl and
 * copyToBuilderImpl to move between table and builder. store writes one sub-store per record in
 * ascending key order, and toString renders that same store.
 */
package de.galberex.acme.account;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedMap;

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

public final class AcmeAccountServiceOptionsTable extends
        PbBaseTreeTable<PbIdentifier, AcmeAccountServiceOptions, AcmeAccountServiceOptionsTable.Builder, AcmeAccountServiceOptionsTable> implements Storable {

    //
    // Static setup
    //

    public static final PbRestoreFactory<AcmeAccountServiceOptionsTable> RESTORE_FACTORY = AcmeAccountServiceOptionsTable::restore;

    //
    // Attributes
    //

    private static final AcmeAccountServiceOptionsTable EMPTY_INSTANCE = new AcmeAccountServiceOptionsTable(ImmutableSortedMap.of());

    //
    // Constructors
    //

    public static AcmeAccountServiceOptionsTable getEmptyInstance() {
        // Shared instance that copyToTableImpl returns whenever a builder ends up empty, so empty
        // tables built through the Builder are not allocated again.
        return EMPTY_INSTANCE;
    }

    public static AcmeAccountServiceOptionsTable copyOf(Collection<AcmeAccountServiceOptions> values) {
        return Builder.copyOf(values).build();
    }

    public static AcmeAccountServiceOptionsTable restore(PbStore store, PbRestoreOptions options) {
        // Records whose sub-store fails to restore are dropped by Builder.restore, so the table
        // can hold fewer entries than the store has sub-stores.
        return Builder.restore(store, options).build();
    }

    //
    // Constructors
    //

    private AcmeAccountServiceOptionsTable(ImmutableSortedMap<PbIdentifier, AcmeAccountServiceOptions> table) {
        super(table);
    }

    //
    // Storable implementation
    //

    @Override
    public PbStore store(PbStoreOptions options) {
        checkNotNull(options, "options");
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (AcmeAccountServiceOptions record : table.values()) {
            // The address comes from the record's position and the total count, walking the sorted
            // map in key order; index is post-incremented, so three records get fromIndex(0, 3),
            // fromIndex(1, 3) and fromIndex(2, 3).
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), record.store(options));
        }
        return storeBuilder.build();
    }

    //
    // Object overrides
    //

    @Override
    public String toString() {
        // toString reuses the storage format with the to-string options, so any change to store
        // also changes the printed form.
        PbStore store = store(PbStoreOptions.TO_STRING_INSTANCE);
        return store.toString();
    }

    //
    // BaseTreeTable implementation
    //

    @Override
    protected AcmeAccountServiceOptionsTable copyOfImpl(ImmutableSortedMap<PbIdentifier, AcmeAccountServiceOptions> table) {
        // Wraps an already immutable sorted map directly; unlike copyToTableImpl it does not
        // substitute the shared empty instance.
        return new AcmeAccountServiceOptionsTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, AcmeAccountServiceOptions> table) {
        return new Builder(table);
    }

    //
    // Builder
    //

    public static final class Builder extends PbBaseTreeTable.Builder<PbIdentifier, AcmeAccountServiceOptions, AcmeAccountServiceOptionsTable, Builder> {

        //
        // Constructor
        //

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<AcmeAccountServiceOptions> values) {
            return new Builder(values);
        }

        public static Builder copyOf(AcmeAccountServiceOptionsTable table) {
            return new Builder(table);
        }

        public static Builder restore(PbStore store, PbRestoreOptions options) {
            checkNotNull(store, "store");
            Builder builder = newInstance();
            for (PbStore subStore : store.stores()) {
                AcmeAccountServiceOptions record;
                try {
                    record = AcmeAccountServiceOptions.restore(subStore, options);
                }
                catch (PbRestorationException exc) {
                    // A PbRestorationException from one record skips only that record instead of
                    // aborting the whole restore; any other exception still propagates to the
                    // caller.
                    continue;
                }
                builder.add(record);
            }
            return builder;
        }

        //
        // Constructors
        //

        private Builder() {
            // Empty constructor
        }

        private Builder(Collection<AcmeAccountServiceOptions> values) {
            super(values);
        }

        private Builder(AcmeAccountServiceOptionsTable table) {
            super(table);
        }

        private Builder(ImmutableSortedMap<PbIdentifier, AcmeAccountServiceOptions> table) {
            super(table);
        }

        //
        // BaseTreeTable.Builder implementation
        //

        @Override
        protected PbIdentifier extractKey(AcmeAccountServiceOptions value) {
            checkNotNull(value, "value");
            // The identifier is the record's key in the table and fixes its position in the sort
            // order; a null value is rejected before getIdentifier is called.
            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(SortedMap<PbIdentifier, AcmeAccountServiceOptions> table) {
            // copyOfSorted keeps the source map's comparator and takes an immutable snapshot, so
            // later changes to the passed map do not reach the new builder.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected AcmeAccountServiceOptionsTable copyToTableImpl(TreeMap<PbIdentifier, AcmeAccountServiceOptions> table) {
            checkNotNull(table, "table");
            // An empty builder map yields the shared empty instance, so every empty table produced
            // by build is the same object.
            if (table.isEmpty()) {
                return getEmptyInstance();
            }
            else {
                return new AcmeAccountServiceOptionsTable(ImmutableSortedMap.copyOfSorted(table));
            }
        }

    }

}
