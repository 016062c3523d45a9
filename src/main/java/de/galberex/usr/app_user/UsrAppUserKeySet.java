/*
 * Holds an immutable, sorted set of UsrAppUserKey values and converts it to and from an
 * array-shaped PbStore. Each instance wraps a Guava ImmutableSortedSet, and every factory given no
 * elements returns the one shared empty instance. Builder keeps its keys in a TreeSet that is
 * copied into a new set on build. store writes each key in set order as a serialized sub-store,
 * and Builder.restore reads them back, dropping entries that fail to restore.
 */
package de.galberex.usr.app_user;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class UsrAppUserKeySet extends PbBaseTreeSet<UsrAppUserKey, UsrAppUserKeySet.Builder, UsrAppUserKeySet> {

    /**
     * Shared empty set; the factories return this same object for any empty input.
     */
    private static final UsrAppUserKeySet EMPTY_INSTANCE = new UsrAppUserKeySet(ImmutableSortedSet.<UsrAppUserKey> of());

    public static UsrAppUserKeySet getEmptyInstance() {
        return UsrAppUserKeySet.EMPTY_INSTANCE;
    }

    public static UsrAppUserKeySet newInstance(UsrAppUserKey... names) {
        PbArguments.checkNotNull(names, "names");
        if (names.length == 0) {
            return getEmptyInstance();
        } else {
            // Guava's copyOf sorts by natural order (UsrAppUserKey.compareTo) and keeps one of any
            // elements that compare equal. For example, keys b, a, b give the two-element set a,
            // b. Guava rejects null elements.
            return new UsrAppUserKeySet(ImmutableSortedSet.copyOf(names));
        }
    }

    public static UsrAppUserKeySet copyOf(Collection<UsrAppUserKey> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new UsrAppUserKeySet(ImmutableSortedSet.copyOf(collection));
        }
    }

    public static UsrAppUserKeySet copyOf(SortedSet<UsrAppUserKey> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            // copyOfSorted keeps the comparator of the given sorted set instead of switching to
            // natural ordering.
            return new UsrAppUserKeySet(ImmutableSortedSet.copyOfSorted(collection));
        }
    }

    public static UsrAppUserKeySet restore(PbStore store) {
        return UsrAppUserKeySet.Builder.restore(store).build();
    }

    private UsrAppUserKeySet(ImmutableSortedSet<UsrAppUserKey> set) {
        super(set);
    }

    public PbStore store() {
        // One sub-store per key, in the set's iteration order, each written with serialization
        // options rather than the toString options used by UsrAppUserKey.toString.
        PbStore.Builder storeBuilder = PbStore.Builder.<PbStore.Builder> newArrayInstance();
        for (UsrAppUserKey identifier : this.set) {
            storeBuilder.appendStore(identifier.store(PbStoreOptions.SERIALIZATION_INSTANCE));
        }
        return storeBuilder.build();
    }

    @Override
    public UsrAppUserKey[] toArray() {
        // Pre-sized to size(), so toArray fills the given array instead of allocating another.
        return this.set.toArray(new UsrAppUserKey[this.size()]);
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    @Override
    protected UsrAppUserKeySet copyOfImpl(ImmutableSortedSet<UsrAppUserKey> set) {
        return new UsrAppUserKeySet(set);
    }

    @Override
    protected UsrAppUserKeySet.Builder copyToBuilderImpl(ImmutableSortedSet<UsrAppUserKey> set) {
        return new UsrAppUserKeySet.Builder(set);
    }

    public static final class Builder extends PbBaseTreeSet.Builder<UsrAppUserKey, UsrAppUserKeySet, UsrAppUserKeySet.Builder> {

        public static UsrAppUserKeySet.Builder newInstance() {
            return new UsrAppUserKeySet.Builder();
        }

        public static UsrAppUserKeySet.Builder copyOf(Collection<UsrAppUserKey> collection) {
            return new UsrAppUserKeySet.Builder(collection);
        }

        public static UsrAppUserKeySet.Builder copyOf(SortedSet<UsrAppUserKey> source) {
            return new UsrAppUserKeySet.Builder(source);
        }

        public static UsrAppUserKeySet.Builder copyOf(UsrAppUserKeySet source) {
            return new UsrAppUserKeySet.Builder(source);
        }

        public static UsrAppUserKeySet.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            UsrAppUserKeySet.Builder builder = UsrAppUserKeySet.Builder.newInstance();
            // Each sub-store is restored directly as an app user key, not through the type
            // registry. For example, an array of three sub-stores where one lacks an identifier
            // yields a builder with two keys, and no PbRestorationException reaches the caller.
            for (PbStore subStore : store.stores()) {
                try {
                    builder.add(UsrAppUserKey.restore(subStore, PbRestoreOptions.SERIALIZATION_INSTANCE));
                } catch (PbRestorationException e) {
                    // entries that cannot be restored are skipped
                    continue;
                }
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(Collection<UsrAppUserKey> collection) {
            super(collection);
        }

        private Builder(SortedSet<UsrAppUserKey> source) {
            super(source);
        }

        private Builder(UsrAppUserKeySet source) {
            super(source);
        }

        public PbStore store() {
            // Builds a full set first, so the stored form follows that set's ordering.
            return this.build().store();
        }

        @Override
        public UsrAppUserKey[] toArray() {
            return this.set.toArray(new UsrAppUserKey[this.size()]);
        }

        @Override
        protected UsrAppUserKeySet copyOfImpl(TreeSet<UsrAppUserKey> set) {
            // A TreeSet is a SortedSet, so this resolves to the copyOfSorted overload and keeps
            // the builder's comparator; an empty builder yields the shared empty instance.
            return UsrAppUserKeySet.copyOf(set);
        }
    }
}
