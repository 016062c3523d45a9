package de.galberex.xzwo.usrdb.provisioning;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.usrdb.UsrdbMarker;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Immutable table sorted by the variable's name-or-column key, so each key holds at most one
 * variable.
 */
public final class UsrdbProvisioningStaticVariableTable extends
        PbBaseTreeTable<
                UsrdbProvisioningStaticVariableNameOrColumn,
                UsrdbProvisioningStaticVariable,
                UsrdbProvisioningStaticVariableTable.Builder,
                UsrdbProvisioningStaticVariableTable> {

    /**
     * Shared by every empty result from copyToTableImpl, so an empty table is always this one
     * object.
     */
    private static final UsrdbProvisioningStaticVariableTable EMPTY_INSTANCE = new UsrdbProvisioningStaticVariableTable(
            ImmutableSortedMap.<UsrdbProvisioningStaticVariableNameOrColumn, UsrdbProvisioningStaticVariable>of());

    public static UsrdbProvisioningStaticVariableTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Instance method that ignores this table's content; the result comes only from the
     * collection.
     */
    public UsrdbProvisioningStaticVariableTable copyOf(final Collection<UsrdbProvisioningStaticVariable> collection) {
        return Builder.copyOf(collection).build();
    }

    /**
     * Entries that cannot be restored are dropped, so a partly broken store still gives a table,
     * possibly the empty one.
     */
    public static UsrdbProvisioningStaticVariableTable restore(final PbStore store,
                                                               final UsrdbMarker usrdbMarker) {
        return Builder.restore(store,usrdbMarker).build();
    }

    private UsrdbProvisioningStaticVariableTable(
            final ImmutableSortedMap<UsrdbProvisioningStaticVariableNameOrColumn, UsrdbProvisioningStaticVariable> table) {
        super(table);
    }

    /**
     * Returns a {@link PbStore} representation of this
     * {@link UsrdbProvisioningStaticVariableTable}.
     *
     * @return A {@link PbStore} representation of this
     *         {@link UsrdbProvisioningStaticVariableTable}.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Entries are written in key order. Each address is built from the index and the table
        // size, e.g. indexes 0 to 11 for 12 entries.
        int index = 0;
        for (final UsrdbProvisioningStaticVariable staticVariable : this.table.values()) {
            storeBuilder.setStore(
                    PbStoreAddress.fromIndex(index++, this.table.size()),
                    staticVariable.store());
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    @Override
    protected UsrdbProvisioningStaticVariableTable copyOfImpl(
            final ImmutableSortedMap<UsrdbProvisioningStaticVariableNameOrColumn, UsrdbProvisioningStaticVariable> table) {
        return new UsrdbProvisioningStaticVariableTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(
            final ImmutableSortedMap<UsrdbProvisioningStaticVariableNameOrColumn, UsrdbProvisioningStaticVariable> table) {
        return new Builder(table);
    }

    public static final class Builder extends
            PbBaseTreeTable.Builder<UsrdbProvisioningStaticVariableNameOrColumn,
                    UsrdbProvisioningStaticVariable,
                    UsrdbProvisioningStaticVariableTable,
                    Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new {@link Builder} containing the content of the given
         * collection of static variables.
         *
         * @param collection A collection of static variables.
         * @return A new {@link Builder} containing the content of the given
         *         collection of static variables.
         */
        public static Builder copyOf(
                final Collection<UsrdbProvisioningStaticVariable> collection) {
            return new Builder(collection);
        }

        /**
         * Returns a new {@link Builder} with the content of the given
         * {@link UsrdbProvisioningStaticVariableTable}.
         *
         * @param table The {@link UsrdbProvisioningStaticVariableTable}.
         * @return A new {@link Builder} with the content of the given
         *         {@link UsrdbProvisioningStaticVariableTable}.
         */
        public static Builder copyOf(final UsrdbProvisioningStaticVariableTable table) {
            return new Builder(table);
        }

        /**
         * Restores a {@link Builder} from the given {@link PbStore}. The restored builder
         * will contain any {@link UsrdbProvisioningStaticVariable} which can be found under
         * sub stores of the given {@link PbStore}.
         *
         * @param store the store from that the {@link Builder} is restored.
         * @param usrdbMarker The marker used for variables in the user db provisioning process.
         * @return A new {@link Builder} containing any {@link UsrdbProvisioningStaticVariable}
         *         provided as sub-store of the given {@link PbStore}.
         */
        public static Builder restore(final PbStore store, final UsrdbMarker usrdbMarker) {
            // The marker is only passed on to each entry's restore.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            for (final PbStore subStore : store.stores()) {
                try {
                    // How a duplicate key is handled depends on the inherited add.
                    builder.add(UsrdbProvisioningStaticVariable.restore(subStore,usrdbMarker));
                } catch (final PbRestorationException e) {
                    // Skip invalid stores
                }
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final Collection<UsrdbProvisioningStaticVariable> collection) {
            super(collection);
        }

        private Builder(final UsrdbProvisioningStaticVariableTable usrMap) {
            super(usrMap);
        }

        private Builder(final ImmutableSortedMap<UsrdbProvisioningStaticVariableNameOrColumn, UsrdbProvisioningStaticVariable> usrMap) {
            super(usrMap);
        }

        @Override
        protected UsrdbProvisioningStaticVariableNameOrColumn extractKey(final UsrdbProvisioningStaticVariable value) {
            PbArguments.checkNotNull(value, "value");
            return value.getName();
        }

        @Override
        protected Builder copyOfImpl(
                final SortedMap<UsrdbProvisioningStaticVariableNameOrColumn, UsrdbProvisioningStaticVariable> table) {
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected UsrdbProvisioningStaticVariableTable copyToTableImpl(
                final TreeMap<UsrdbProvisioningStaticVariableNameOrColumn, UsrdbProvisioningStaticVariable> table) {
            PbArguments.checkNotNull(table, "table");
            // Returning the shared instance keeps all empty tables identical and avoids a new
            // allocation.
            if (table.isEmpty()) {
                return UsrdbProvisioningStaticVariableTable.getEmptyInstance();
            }
            return new UsrdbProvisioningStaticVariableTable(ImmutableSortedMap.copyOfSorted(table));
        }

    }

}
