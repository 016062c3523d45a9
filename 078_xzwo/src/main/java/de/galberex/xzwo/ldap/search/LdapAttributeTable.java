/*
 * Keeps LDAP attributes in an immutable map sorted by attribute name, and converts the whole set
 * to and from a PbStore. The Builder takes each key from the attribute's name through extractKey,
 * and building an empty result returns the shared empty instance. store writes each attribute as a
 * nested store under an index-based address, in name order. restore walks the nested stores,
 * rebuilds each attribute, and silently drops any that fail to restore, such as one without a
 * name.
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

public final class LdapAttributeTable
        extends
        PbBaseTreeTable<String, LdapAttribute, LdapAttributeTable.Builder, LdapAttributeTable>
{

    private static final LdapAttributeTable EMPTY_INSTANCE = new LdapAttributeTable(ImmutableSortedMap.of());

    public static LdapAttributeTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Instance method that ignores this table and builds a new one from the given attributes
     * through the Builder.
     */
    public LdapAttributeTable copyOf(
            final Collection<LdapAttribute> collection)
    {
        return Builder.copyOf(collection)
                      .build();
    }

    public static LdapAttributeTable restore(
            final PbStore store)
    {
        // Raises no restoration error, because unreadable attributes are skipped inside
        // Builder.restore.
        return Builder.restore(store)
                      .build();
    }

    private LdapAttributeTable(
            final ImmutableSortedMap<String, LdapAttribute> table)
    {
        super(table);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Addresses are derived from the position and the total count, so iteration order matters;
        // table.values() follows the sorted names. For example, attributes cn, mail and sn are
        // written at positions 0, 1 and 2 of 3.
        int index = 0;
        for (final LdapAttribute attribute : table.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), attribute.store());
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected LdapAttributeTable copyOfImpl(
            final ImmutableSortedMap<String, LdapAttribute> table)
    {
        return new LdapAttributeTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(
            final ImmutableSortedMap<String, LdapAttribute> table)
    {
        return new Builder(table);
    }

    public static final class Builder
            extends
            PbBaseTreeTable.Builder<String, LdapAttribute, LdapAttributeTable, Builder>
    {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final Collection<LdapAttribute> collection)
        {
            return new Builder(collection);
        }

        public static Builder copyOf(
                final LdapAttributeTable source)
        {
            return new Builder(source);
        }

        public static Builder restore(
                final PbStore store)
        {
            checkNotNull(store, "store");
            final Builder builder = newInstance();

            // Each nested store holds one attribute; a store lacking the attribute name throws
            // PbRestorationException and is skipped, so the remaining attributes are still
            // restored.
            for (final PbStore subStore : store.stores()) {
                final LdapAttribute attribute;
                try {
                    attribute = LdapAttribute.restore(subStore);
                } catch (final PbRestorationException e) {
                    continue;
                }

                builder.add(attribute);
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(
                final Collection<LdapAttribute> collection)
        {
            super(collection);
        }

        private Builder(
                final LdapAttributeTable source)
        {
            super(source);
        }

        private Builder(
                final ImmutableSortedMap<String, LdapAttribute> source)
        {
            super(source);
        }

        @Override
        protected String extractKey(
                final LdapAttribute value)
        {
            // The map key is the attribute name, so two attributes with the same name fall on the
            // same key.
            checkNotNull(value, "value");
            return value.getName();
        }

        @Override
        protected Builder copyOfImpl(
                final SortedMap<String, LdapAttribute> table)
        {
            // copyOfSorted keeps the ordering of the given sorted map in the immutable copy.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected LdapAttributeTable copyToTableImpl(
                final TreeMap<String, LdapAttribute> table)
        {
            checkNotNull(table, "table");
            // An empty builder yields the shared empty instance rather than a new table object.
            if (table.isEmpty()) {
                return LdapAttributeTable.getEmptyInstance();
            }

            return new LdapAttributeTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
