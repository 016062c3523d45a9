/*
 * An immutable list of LdapAuthorityFallbackEntry values that can be written to a PbStore and read
 * back from one. Instances come from copyOf, restore or the nested Builder, and copyOf returns the
 * single shared empty instance for an empty collection. store writes each entry under an index
 * address in list order. restore goes through Builder.restore, which rebuilds entries one
 * sub-store at a time and drops any that fail, before build turns the builder into a list.
 */
package de.galberex.anfe.user_management.ldap;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LdapAuthorityFallbackEntryList extends
        PbBaseArrayList<LdapAuthorityFallbackEntry, LdapAuthorityFallbackEntryList.Builder, LdapAuthorityFallbackEntryList> {

    public static LdapAuthorityFallbackEntryList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Rejects a null collection and returns the shared EMPTY_INSTANCE for an empty one. Anything
     * else is copied into an ImmutableList, so later changes to the caller's collection do not
     * reach this list, and a null element makes ImmutableList.copyOf throw NullPointerException.
     */
    public static LdapAuthorityFallbackEntryList copyOf(final Collection<LdapAuthorityFallbackEntry> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new LdapAuthorityFallbackEntryList(ImmutableList.copyOf(collection));
        }
    }

    public static LdapAuthorityFallbackEntryList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    // private stuff

    private static final LdapAuthorityFallbackEntryList EMPTY_INSTANCE = new LdapAuthorityFallbackEntryList(
            ImmutableList.<LdapAuthorityFallbackEntry>of());

    private LdapAuthorityFallbackEntryList(final ImmutableList<LdapAuthorityFallbackEntry> list) {
        super(list);
    }

    /**
     * Each entry goes under PbStoreAddress.fromIndex(index, size), with index counting from 0 in
     * list order; a three-entry list uses (0,3), (1,3) and (2,3). An empty list gives an empty
     * store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final LdapAuthorityFallbackEntry info : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), info.store());
        }
        return storeBuilder.build();
    }

    // overrides

    @Override
    public LdapAuthorityFallbackEntry[] toArray() {
        // The array is presized to size(), so list.toArray fills and returns it instead of
        // allocating another.
        return list.toArray(new LdapAuthorityFallbackEntry[this.size()]);
    }

    @Override
    public String toString() {
        // The text form is that of the PbStore, so it shows what store would persist.
        return store().toString();
    }

    // abstract methods implementation

    @Override
    protected LdapAuthorityFallbackEntryList copyOfImpl(final List<LdapAuthorityFallbackEntry> list) {
        return new LdapAuthorityFallbackEntryList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<LdapAuthorityFallbackEntry> list) {
        return new Builder(list);
    }

    // Builder

    public static final class Builder extends
            PbBaseArrayList.Builder<LdapAuthorityFallbackEntry, LdapAuthorityFallbackEntryList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<LdapAuthorityFallbackEntry> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final LdapAuthorityFallbackEntryList type) {
            return new Builder(type);
        }

        /**
         * Presizes the builder to the sub-store count and restores entries in the order
         * store.stores() yields them. A sub-store that throws PbRestorationException is skipped,
         * so three sub-stores with one unreadable give a two-entry builder.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance(store.stores().size());
            for (final PbStore subStore : store.stores()) {
                try {
                    final LdapAuthorityFallbackEntry object = LdapAuthorityFallbackEntry.restore(subStore);
                    builder.add(object);
                } catch (@SuppressWarnings("unused") final PbRestorationException e) {
                    // entries that cannot be restored are skipped
                }
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<LdapAuthorityFallbackEntry> collection) {
            super(collection);
        }

        private Builder(final LdapAuthorityFallbackEntryList type) {
            super(type);
        }

        @Override
        public LdapAuthorityFallbackEntry[] toArray() {
            return list.toArray(new LdapAuthorityFallbackEntry[this.size()]);
        }

        public PbStore store() {
            // Builds an intermediate list on every call and stores that.
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<LdapAuthorityFallbackEntry> list) {
            return Builder.copyOf(list);
        }

        @Override
        protected LdapAuthorityFallbackEntryList copyToListImpl(final ArrayList<LdapAuthorityFallbackEntry> list) {
            // Going through LdapAuthorityFallbackEntryList.copyOf gives the same empty-instance
            // sharing and defensive copy as the public factory.
            return LdapAuthorityFallbackEntryList.copyOf(list);
        }
    }
}
