package de.galberex.xzwo.res;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A persistent list of instances of <code>{@link ResName}</code>. The list is immutable. An empty list can be
 * obtain by using <code>{@link #getEmptyInstance()}</code>. Use <code>{@link Builder#newInstance()}</code> to obtain a
 * builder for an instance of this class.
 */
public final class ResNameList extends PbBaseArrayList<ResName, ResNameList.Builder, ResNameList>
{
    /** An empty instance of {@link ResNameList} */
    private static final ResNameList EMPTY_INSTANCE = new ResNameList(ImmutableList.<ResName> of());

    /**
     * Obtains the statically stored empty instance of {@link ResNameList}.
     * 
     * @return the empty instance.
     */
    public static ResNameList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new instance of {@link ResNameList} with the elements provided.
     * 
     * @param elements The elements for the new list.
     * @return A new instance of {@link ResNameList}.
     */
    public static ResNameList of(final ResName... elements)
    {
        PbArguments.checkNotNull(elements, "elements");

        // An empty array returns the shared empty instance rather than a new object, so callers
        // must not rely on identity to tell empty lists apart.
        if (elements.length == 0)
        {
            return getEmptyInstance();
        }

        return new ResNameList(ImmutableList.copyOf(elements));
    }

    /**
     * Creates a new instance of {@link ResNameList} with the elements provided in the collection. The order of the
     * list is determined by the collection.
     * 
     * @param collection The collection which provides the elements.
     * @return A new instance of {@link ResNameList}.
     */
    public static ResNameList copyOf(final Collection<ResName> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        // An empty collection maps to the shared empty instance; a non-empty one is copied, so
        // later changes to the collection do not reach the list.
        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }

        return new ResNameList(ImmutableList.copyOf(collection));
    }

    /**
     * Restores a {@link ResNameList} from the provided store.
     * 
     * @param store The store to restore the {@link ResNameList} from. May be
     *            <code>{@linkplain PbStore#getEmptyInstance()}</code>.
     * @return The restored pb list &ndash; never <code>null</code>.
     */
    public static ResNameList restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Creates a new instance of {@link ResNameList}.
     * 
     * @param list The list of elements.
     */
    private ResNameList(final ImmutableList<ResName> list)
    {
        super(list);
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Elements are written in list order, each address built from its index and the total
        // size, so that restore reads them back in the same order.
        int i = 0;
        for (final ResName component : this.list)
        {
            // For three elements the addresses come from (0, 3), (1, 3) and (2, 3).
            storeBuilder.setValue(PbStoreAddress.fromIndex(i++, this.size()), component);
        }

        return storeBuilder.build();
    }

    @Override
    public ResName[] toArray()
    {
        // Sizing the target array to the list size lets toArray fill it in place instead of
        // allocating a second array.
        return this.list.toArray(new ResName[this.size()]);
    }

    @Override
    public String toString()
    {
        // The text form is the store form, so two lists print the same exactly when they store the
        // same values.
        return store().toString();
    }

    @Override
    protected ResNameList copyOfImpl(final List<ResName> list)
    {
        // The base class may pass a mutable list, so it is copied before it backs an immutable
        // instance.
        return new ResNameList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<ResName> list)
    {
        return new Builder(list);
    }

    /**
     * A builder for creating a {@link ResNameList}.
     */
    public static final class Builder extends
            PbBaseArrayList.Builder<ResName, ResNameList, Builder>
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
         * Gets a new builder instance with the initial capacity given.
         * 
         * @return A new builder instance with the initial capacity given.
         * @param initialCapacity the initial capacity.
         */
        public static Builder newInstance(final int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        /**
         * Creates a new instance of the builder which is filled with the elements in the collection provided. The order
         * of the elements in the collection is maintained.
         * 
         * @param collection The collection to copy the elements from.
         * @return A new instance of the builder with the elements from the collection.
         */
        public static Builder copyOf(final Collection<ResName> collection)
        {
            return new Builder(collection);
        }

        /**
         * Creates a new instance of the builder which is filled with the elements from the <code>ResNameList</code>.
         * The order is maintained.
         * 
         * @param pbList The list to copy the elements from.
         * @return A new instance of the builder with the elements from <code>pbList</code>.
         */
        public static Builder copyOf(final ResNameList pbList)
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
            // Capacity is sized to the stored value count; skipped values only leave unused
            // capacity.
            final Builder builder = Builder.newInstance(store.values().size());
            // Values are added in the order the store returns them, which is the order the list is
            // rebuilt in.
            for (final String s : store.values())
            {
                try
                {
                    // A value that fails to decode is dropped, so the restored list can be shorter
                    // than the store and later indexes shift down.
                    builder.add(ResName.decode(s));
                }
                catch (final PbParsingException e)
                {
                    // skip elements that cannot be decoded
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
         * Creates a new instance of the builder with the initial capacity given.
         * 
         * @param initialCapacity the initial capacity.
         */
        private Builder(final int initialCapacity)
        {
            super(initialCapacity);
        }

        /**
         * Creates a new instance of the builder which is filled with the elements in the collection provided. The order
         * of the elements in the collection is maintained.
         * 
         * @param collection The collection to copy the elements from.
         */
        private Builder(final Collection<ResName> collection)
        {
            super(collection);
        }

        /**
         * Creates a new instance of the builder which is filled with the elements from the <code>ResNameList</code>.
         * The order is maintained.
         * 
         * @param pbList The list to copy the elements from.
         */
        private Builder(final ResNameList pbList)
        {
            super(pbList);
        }

        @Override
        public ResName[] toArray()
        {
            return this.list.toArray(new ResName[this.size()]);
        }

        public PbStore store()
        {
            // Builds a list first so that a builder and a list with equal elements store
            // identically.
            return this.build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<ResName> list)
        {
            // The copy is a new builder, so changes to it do not affect this one.
            return ResNameList.Builder.copyOf(list);
        }

        @Override
        protected ResNameList copyToListImpl(final ArrayList<ResName> list)
        {
            // An empty builder yields the shared empty list through copyOf.
            return ResNameList.copyOf(list);
        }
    }
}
