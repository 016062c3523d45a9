/*
 * An immutable table of LdapAuthorityOptions kept in a sorted map keyed by LdapAuthorityId, where
 * the builder takes each key from the option's own getId. A table is written to a PbStore with one
 * sub-store per option, addressed by the id's string form. It is read back through
 * Builder.restore, which skips entries it cannot turn into an id and options. The Builder's
 * copyToTableImpl returns the shared empty instance for an empty map and otherwise wraps a sorted
 * immutable copy.
 */
package de.galberex.anfe.user_management.ldap;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

public final class LdapAuthorityOptionsTable extends
        PbBaseTreeTable<LdapAuthorityId, LdapAuthorityOptions, LdapAuthorityOptionsTable.Builder, LdapAuthorityOptionsTable> {

    /**
     * Orders options by getName using String.compareTo, which compares UTF-16 code units, so
     * "Zeta" sorts before "alpha". A null argument is rejected by checkNotNull.
     */
    public static final Comparator<LdapAuthorityOptions> COMMENT_COMPARATOR = new Comparator<LdapAuthorityOptions>() {

        @Override
        public int compare(final LdapAuthorityOptions o1, final LdapAuthorityOptions o2) {
            PbArguments.checkNotNull(o1, "o1");
            PbArguments.checkNotNull(o2, "o2");

            return o1.getName().compareTo(o2.getName());
        }
    };

    public static LdapAuthorityOptionsTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Delegates to Builder.copyOf and build; the result holds only the given options, not this
     * table's entries.
     */
    public LdapAuthorityOptionsTable copyOf(final Collection<LdapAuthorityOptions> collection) {
        return Builder.copyOf(collection).build();
    }

    public static LdapAuthorityOptionsTable restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    // private stuff

    private static final LdapAuthorityOptionsTable EMPTY_INSTANCE = new LdapAuthorityOptionsTable(
            ImmutableSortedMap.<LdapAuthorityId, LdapAuthorityOptions>of());

    private LdapAuthorityOptionsTable(final ImmutableSortedMap<LdapAuthorityId, LdapAuthorityOptions> table) {
        super(table);
    }

    public PbStore store(final boolean showSensitive) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // table.values() follows the map's key order, so sub-stores are written sorted by id. The
        // first argument to the option's store is always false here, while showSensitive is passed
        // through unchanged.
        for (final LdapAuthorityOptions ldapAuthentication : table.values()) {
            storeBuilder.setStore(ldapAuthentication.getId().toString(), ldapAuthentication.store(false, showSensitive));
        }
        return storeBuilder.build();
    }

    // overrides

    @Override
    public String toString() {
        // Passes false for showSensitive, so the text form is the non-sensitive variant of store.
        return store(false).toString();
    }

    // abstract methods implementation

    @Override
    protected LdapAuthorityOptionsTable copyOfImpl(
            final ImmutableSortedMap<LdapAuthorityId, LdapAuthorityOptions> table) {
        return new LdapAuthorityOptionsTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<LdapAuthorityId, LdapAuthorityOptions> table) {
        return new Builder(table);
    }

    // Builder

    public static final class Builder extends
            PbBaseTreeTable.Builder<LdapAuthorityId, LdapAuthorityOptions, LdapAuthorityOptionsTable, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<LdapAuthorityOptions> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final LdapAuthorityOptionsTable builder) {
            return new Builder(builder);
        }

        /**
         * An entry is kept only if it holds a sub-store, its address string is a valid
         * LdapAuthorityId, and LdapAuthorityOptions.restore succeeds. Any other entry is silently
         * dropped, so an entry whose address is not a valid id is lost even if its contents are
         * readable.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            for (final PbStore.Entry entry : store.entries()) {
                final PbOptional<PbStore> ldapAuthentication = entry.getOptionalStore();
                if (!ldapAuthentication.isPresent()) {
                    continue;
                }

                final PbOptional<LdapAuthorityId> id = LdapAuthorityId.fromString(entry.getAddress().toString());
                if (!id.isPresent()) {
                    continue;
                }

                try {
                    builder.add(LdapAuthorityOptions.restore(id.get(), ldapAuthentication.get()));
                } catch (@SuppressWarnings("unused") final PbRestorationException e) {
                    // entries that cannot be restored are skipped
                }
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final Collection<LdapAuthorityOptions> collection) {
            super(collection);
        }

        private Builder(final LdapAuthorityOptionsTable table) {
            super(table);
        }

        private Builder(final ImmutableSortedMap<LdapAuthorityId, LdapAuthorityOptions> table) {
            super(table);
        }

        @Override
        protected LdapAuthorityId extractKey(final LdapAuthorityOptions value) {
            PbArguments.checkNotNull(value, "value");
            return value.getId();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<LdapAuthorityId, LdapAuthorityOptions> map) {
            // copyOfSorted keeps the source map's comparator, so a copied builder sorts exactly
            // like the original.
            return new Builder(ImmutableSortedMap.copyOfSorted(map));
        }

        @Override
        protected LdapAuthorityOptionsTable copyToTableImpl(
                final TreeMap<LdapAuthorityId, LdapAuthorityOptions> table) {
            PbArguments.checkNotNull(table, "table");

            // An empty map returns the shared EMPTY_INSTANCE. Otherwise copyOfSorted freezes the
            // TreeMap with its comparator, so later builder changes do not affect the table.
            if (table.isEmpty()) {
                return getEmptyInstance();
            } else {
                return new LdapAuthorityOptionsTable(ImmutableSortedMap.copyOfSorted(table));
            }
        }
    }
}
