package de.galberex.xzwo.cs.object;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A {@link Collection} of {@link CsObjectRecordName}.
 */
public final class CsObjectRecordNameSet extends PbBaseTreeSet<CsObjectRecordName, CsObjectRecordNameSet.Builder, CsObjectRecordNameSet> {
    /**
     * The empty instance.
     */
    private static final CsObjectRecordNameSet EMPTY_INSTANCE = new CsObjectRecordNameSet(ImmutableSortedSet.of());

    /**
     * Returns the empty instance.
     *
     * @return Empty instance.
     */
    public static CsObjectRecordNameSet getEmptyInstance() {
        // Shared by every empty result of newInstance, copyOf and build.
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a new instance.
     *
     * @param names Names.
     * @return New instance.
     */
    public static CsObjectRecordNameSet newInstance(final CsObjectRecordName... names) {
        PbArguments.checkNotNull(names, "names");

        // No arguments returns the shared empty instance; duplicates collapse and names are sorted
        // by their natural order.
        return names.length == 0 ? getEmptyInstance() : new CsObjectRecordNameSet(ImmutableSortedSet.copyOf(names));
    }

    /**
     * Returns a new instance.
     *
     * @param collection Collection.
     * @return New instance.
     */
    public static CsObjectRecordNameSet copyOf(final Collection<CsObjectRecordName> collection) {
        PbArguments.checkNotNull(collection, "collection");

        // An unsorted collection is sorted and deduplicated by the copy; an empty one returns the
        // shared empty instance.
        return collection.isEmpty() ? getEmptyInstance() : new CsObjectRecordNameSet(ImmutableSortedSet.copyOf(collection));
    }

    /**
     * Returns a new instance.
     *
     * @param collection Collection.
     * @return New instance.
     */
    public static CsObjectRecordNameSet copyOf(final SortedSet<CsObjectRecordName> collection) {
        PbArguments.checkNotNull(collection, "collection");

        // Keeps the comparator of the given sorted set, so ordering may differ from the
        // natural-order overloads.
        return collection.isEmpty() ? getEmptyInstance() : new CsObjectRecordNameSet(ImmutableSortedSet.copyOfSorted(collection));
    }

    /**
     * Restores the {@link CsObjectRecordNameSet}, if possible.
     *
     * @param store Store.
     * @return Name set.
     */
    public static CsObjectRecordNameSet restore(final PbStore store) {
        // Values that are not valid record names are skipped, so an unreadable store yields fewer
        // or no names instead of failing.
        return Builder.restore(store).build();
    }

    /**
     * Private constructor for internal use only.
     *
     * @param set Set.
     */
    private CsObjectRecordNameSet(final ImmutableSortedSet<CsObjectRecordName> set) {
        super(set);
    }

    /**
     * Returns the store representation.
     *
     * @return Store representation.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Addresses are positions in sorted order; for three names the indexes are 0, 1 and 2.
        int index = 0;

        for (final CsObjectRecordName name : set) {
            // The set size is passed with each index, so every address in one store is formed
            // against the same total.
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, set.size()), name);
        }

        return storeBuilder.build();
    }

    @Override
    public CsObjectRecordName[] toArray() {
        // Typed array of exact size, so callers get CsObjectRecordName[] rather than Object[].
        return set.toArray(new CsObjectRecordName[set.size()]);
    }

    @Override
    public String toString() {
        // Uses the store form, so the text lists names in sorted order with their index addresses.
        return store().toString();
    }

    @Override
    protected CsObjectRecordNameSet copyOfImpl(final ImmutableSortedSet<CsObjectRecordName> set) {
        return new CsObjectRecordNameSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedSet<CsObjectRecordName> set) {
        return new Builder(set);
    }

    /**
     * The builder for a {@link CsObjectRecordNameSet}.
     */
    public static final class Builder extends
                                      PbBaseTreeSet.Builder<CsObjectRecordName, CsObjectRecordNameSet, Builder> {
        /**
         * Returns a new instance.
         *
         * @return New instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new instance.
         *
         * @param collection Collection with data.
         * @return New instance.
         */
        public static Builder copyOf(final Collection<CsObjectRecordName> collection) {
            return new Builder(collection);
        }

        /**
         * Returns a new instance.
         *
         * @param source Source,
         * @return New instance.
         */
        public static Builder copyOf(final SortedSet<CsObjectRecordName> source) {
            return new Builder(source);
        }

        /**
         * Returns a new instance.
         *
         * @param source Source,
         * @return New instance.
         */
        public static Builder copyOf(final CsObjectRecordNameSet source) {
            return new Builder(source);
        }

        /**
         * Returns the name set to restore from the store, if possible.
         *
         * @param store Store.
         * @return Data or empty.
         */
        public static Builder restore(final PbStore store) {
            // Check arguments.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Only values are read; the index addresses written by store are ignored, so order
            // comes from sorting, not from the store.
            for (final String name : store.values()) {
                // Invalid names are skipped instead of raising, so newInstance only ever sees
                // strings that passed isOk.
                if (CsObjectRecordName.isOk(name)) {
                    builder.add(CsObjectRecordName.newInstance(name));
                }
            }

            return builder;
        }

        /**
         * Private constructor for internal use only.
         */
        private Builder() {
        }

        /**
         * Private constructor for internal use only.
         *
         * @param collection Collection.
         */
        private Builder(final Collection<CsObjectRecordName> collection) {
            super(collection);
        }

        /**
         * Private constructor for internal use only.
         *
         * @param source Source,
         */
        private Builder(final SortedSet<CsObjectRecordName> source) {
            super(source);
        }

        /**
         * Private constructor for internal use only.
         *
         * @param source Source,
         */
        private Builder(final CsObjectRecordNameSet source) {
            super(source);
        }

        /**
         * Returns the store representation.
         *
         * @return Store representation.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public CsObjectRecordName[] toArray() {
            // Size taken from the builder's current contents, so the array matches the names added
            // so far.
            return set.toArray(new CsObjectRecordName[size()]);
        }

        @Override
        protected CsObjectRecordNameSet copyOfImpl(final TreeSet<CsObjectRecordName> set) {
            // Goes through copyOf so an empty builder yields the shared empty instance.
            return CsObjectRecordNameSet.copyOf(set);
        }
    }
}
