package de.galberex.xzwo.res;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A persistent set of unique instances of <code>{@link ResName}</code>. The set is immutable. An empty set can be
 * obtain by using <code>{@link #getEmptyInstance()}</code>. Use <code>{@link Builder#newInstance()}</code> to obtain a
 * builder for an instance of this class.
 */
public final class ResNameSet extends PbBaseTreeSet<ResName, ResNameSet.Builder, ResNameSet>
{
    /** An empty instance of {@link ResNameSet} */
    private static final ResNameSet EMPTY_INSTANCE = new ResNameSet(ImmutableSortedSet.<ResName> of());

    /**
     * Obtains the statically stored empty instance of {@link ResNameSet}.
     * 
     * @return the empty instance.
     */
    public static ResNameSet getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new instance of {@link ResNameSet} with the elements provided in the collection. The elements are
     * sorted and duplicates are dropped.
     * 
     * @param collection The collection to be copied.
     * @return A new instance of {@link ResNameSet}.
     */
    public static ResNameSet copyOf(final Collection<ResName> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        // An empty collection maps to the shared empty instance; otherwise elements are sorted by
        // their natural order and duplicates dropped.
        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }
        return new ResNameSet(ImmutableSortedSet.copyOf(collection));
    }

    /**
     * Creates a new instance of {@link ResNameSet} with the elements provided in the sorted set. The order of the
     * sorted set is kept.
     * 
     * @param collection The collection to be copied.
     * @return A new instance of {@link ResNameSet}.
     */
    public static ResNameSet copyOf(final SortedSet<ResName> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }
        // copyOfSorted keeps the comparator of the given sorted set, so the order can differ from
        // natural ordering.
        return new ResNameSet(ImmutableSortedSet.copyOfSorted(collection));
    }

    /**
     * Restores a {@link ResNameSet} from the provided store.
     * 
     * @param store The store to restore the {@link ResNameSet} from. May be
     *            <code>{@linkplain PbStore#getEmptyInstance()}</code>.
     * @return The restored pb set &ndash; never <code>null</code>.
     */
    public static ResNameSet restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Creates a new instance of {@link ResNameSet}.
     * 
     * @param set The set of elements.
     */

    private ResNameSet(final ImmutableSortedSet<ResName> set)
    {
        super(set);
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Indexes follow the sorted iteration order, so the stored form does not depend on the
        // order elements were added.
        int i = 0;
        for (final ResName component : this.set)
        {
            // For two elements the addresses come from (0, 2) and (1, 2).
            storeBuilder.setValue(PbStoreAddress.fromIndex(i++, this.size()), component);
        }

        return storeBuilder.build();
    }

    @Override
    public ResName[] toArray()
    {
        return this.set.toArray(new ResName[this.size()]);
    }

    @Override
    public String toString()
    {
        // The text form is the store form, listing elements in sorted order.
        return store().toString();
    }

    @Override
    protected ResNameSet copyOfImpl(final ImmutableSortedSet<ResName> set)
    {
        // The set is already immutable and sorted, so it is wrapped without copying.
        return new ResNameSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedSet<ResName> set)
    {
        return new Builder(set);
    }

    /**
     * A builder for creating a {@link ResNameSet}.
     */
    public static final class Builder extends PbBaseTreeSet.Builder<ResName, ResNameSet, Builder>
    {
        /**
         * Gets a new builder instance.
         * 
         * @return A new builder instance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Creates a new instance of the builder which is filled with the elements in the collection provided. The
         * elements are sorted and duplicates are ignored.
         * 
         * @param collection The collection to copy the elements from.
         * @return A new instance of the builder with the elements from the collection.
         */
        public static Builder copyOf(final Collection<ResName> collection)
        {
            return new Builder(collection);
        }

        /**
         * Creates a new instance of the builder which is filled with the elements from the
         * <code>ResNameSet</code>. The order is maintained.
         * 
         * @param pbList The set to copy the elements from.
         * @return A new instance of the builder with the elements from <code>pbList</code>.
         */
        public static Builder copyOf(final ResNameSet pbList)
        {
            return new Builder(pbList);
        }

        /**
         * Restores a {@link Builder} from the provided store.
         * 
         * @param store The store to restore the {@link Builder} from. May be
         *            <code>{@linkplain PbStore#getEmptyInstance()}</code>.
         * @return The restored builder &ndash; never <code>null</code>.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // No capacity hint is given since the tree-backed builder does not take one.
            final Builder builder = newInstance();
            for (final String s : store.values())
            {
                // Unlike the list restore, values that do not parse are skipped through an empty
                // optional rather than a caught exception; duplicates collapse in the set.
                final PbOptional<ResName> value = ResName.fromString(s);
                if (value.isPresent())
                {
                    builder.add(value.get());
                }
            }

            return builder;
        }

        /**
         * Creates a new instance of the builder.
         */
        private Builder()
        {
            super();
        }

        /**
         * Creates a new instance of the builder which is filled with the elements in the collection provided. The
         * elements are sorted and duplicates are ignored.
         * 
         * @param collection The collection to copy the elements from.
         */
        private Builder(final Collection<ResName> collection)
        {
            super(collection);
        }

        /**
         * Creates a new instance of the builder which is filled with the elements from the
         * sorted set. The order is maintained.
         * 
         * @param pbList The set to copy the elements from.
         */
        private Builder(final SortedSet<ResName> pbList)
        {
            super(pbList);
        }

        /**
         * Creates a new instance of the builder which is filled with the elements from the
         * <code>ResNameSet</code>. The order is maintained.
         * 
         * @param pbList The set to copy the elements from.
         */
        private Builder(final ResNameSet pbList)
        {
            super(pbList);
        }

        public PbStore store()
        {
            // Builds a set first so that a builder and a set with equal elements store
            // identically.
            return this.build().store();
        }

        @Override
        public ResName[] toArray()
        {
            return this.set.toArray(new ResName[this.size()]);
        }

        @Override
        protected ResNameSet copyOfImpl(final TreeSet<ResName> pbTreeSet)
        {
            // Copying through the sorted-set overload keeps the tree set's comparator.
            return ResNameSet.copyOf(pbTreeSet);
        }
    }
}
