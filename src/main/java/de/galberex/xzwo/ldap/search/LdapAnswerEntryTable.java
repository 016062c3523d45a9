/*
 * Keeps the entries of an LDAP answer in an immutable map sorted by distinguished name, and
 * converts them to and from a PbStore. The Builder keys each entry by its distinguished name, and
 * building with nothing added returns the shared empty instance. store writes each entry as a
 * nested store under an index-based address, in name order. restore rebuilds the entries from the
 * nested stores and drops each one whose distinguished name is missing, so a bad entry never makes
 * the restore fail.
 */
package de.galberex.xzwo.ldap.search;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class LdapAnswerEntryTable
        extends
        PbBaseTreeTable<String, LdapAnswerEntry, LdapAnswerEntryTable.Builder, LdapAnswerEntryTable>
{

    private static final LdapAnswerEntryTable EMPTY_INSTANCE = new LdapAnswerEntryTable(ImmutableSortedMap.of());

    public static LdapAnswerEntryTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Instance method that ignores this table and builds a new one from the given entries through
     * the Builder.
     */
    public LdapAnswerEntryTable copyOf(
            final Collection<LdapAnswerEntry> collection)
    {
        return Builder.copyOf(collection)
                      .build();
    }

    public static LdapAnswerEntryTable restore(
            final PbStore store)
    {
        // Raises no restoration error, because entries without a distinguished name are skipped
        // inside Builder.restore.
        return Builder.restore(store)
                      .build();
    }

    private LdapAnswerEntryTable(
            final ImmutableSortedMap<String, LdapAnswerEntry> table)
    {
        super(table);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Addresses are derived from the position and the total count, in sorted-name order; for
        // example, three entries get positions 0, 1 and 2 of 3.
        int index = 0;
        for (final LdapAnswerEntry entry : table.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), entry.store());
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected LdapAnswerEntryTable copyOfImpl(
            final ImmutableSortedMap<String, LdapAnswerEntry> table)
    {
        return new LdapAnswerEntryTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(
            final ImmutableSortedMap<String, LdapAnswerEntry> table)
    {
        return new Builder(table);
    }

    public static final class Builder
            extends
            PbBaseTreeTable.Builder<String, LdapAnswerEntry, LdapAnswerEntryTable, Builder>
    {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final Collection<LdapAnswerEntry> collection)
        {
            return new Builder(collection);
        }

        public static Builder copyOf(
                final LdapAnswerEntryTable source)
        {
            return new Builder(source);
        }

        public static Builder restore(
                final PbStore store)
        {
            checkNotNull(store, "store");
            final Builder builder = newInstance();

            // Each nested store holds one entry; a store missing the distinguished name throws and
            // is skipped, while the other entries are still added.
            for (final PbStore subStore : store.stores()) {
                final LdapAnswerEntry entry;
                try {
                    entry = LdapAnswerEntry.restore(subStore);
                } catch (final PbRestorationException e) {
                    continue;
                }

                builder.add(entry);
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(
                final Collection<LdapAnswerEntry> collection)
        {
            super(collection);
        }

        private Builder(
                final LdapAnswerEntryTable source)
        {
            super(source);
        }

        private Builder(
                final ImmutableSortedMap<String, LdapAnswerEntry> source)
        {
            super(source);
        }

        @Override
        protected String extractKey(
                final LdapAnswerEntry value)
        {
            checkNotNull(value, "value");
            // The distinguished name is the map key, so two entries with the same name fall on the
            // same key.
            return value.getDistinguishedName();
        }

        @Override
        protected Builder copyOfImpl(
                final SortedMap<String, LdapAnswerEntry> table)
        {
            // copyOfSorted keeps the ordering of the given sorted map in the immutable copy.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected LdapAnswerEntryTable copyToTableImpl(
                final TreeMap<String, LdapAnswerEntry> table)
        {
            checkNotNull(table, "table");
            // An empty builder yields the shared empty instance rather than a new table object.
            if (table.isEmpty()) {
                return LdapAnswerEntryTable.getEmptyInstance();
            }

            return new LdapAnswerEntryTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
