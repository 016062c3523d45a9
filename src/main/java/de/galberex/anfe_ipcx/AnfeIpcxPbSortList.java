package de.galberex.anfe_ipcx;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An immutable list of sort orders. It is stored as an array of the sort orders' string forms.
 */
public final class AnfeIpcxPbSortList
        extends PbBaseArrayList<PbSort, AnfeIpcxPbSortList.Builder, AnfeIpcxPbSortList>
        implements PbToStoreConvertible
{
    /*
     * Constants.
     */
    private static final AnfeIpcxPbSortList EMPTY_INSTANCE = new AnfeIpcxPbSortList(ImmutableList.of());

    /*
     * Methods.
     */

    public static AnfeIpcxPbSortList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxPbSortList of(PbSort... elements)
    {
        PbArguments.checkNotNull(elements, "elements");

        // Empty input returns the shared empty instance instead of allocating a new list.
        if (elements.length == 0)
            return getEmptyInstance();

        // The array is copied, so later changes to the caller's array do not affect the list.
        return new AnfeIpcxPbSortList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxPbSortList copyOf(Collection<PbSort> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty())
            return getEmptyInstance();

        return new AnfeIpcxPbSortList(ImmutableList.copyOf(collection));
    }

    /**
     * Sort entries that cannot be parsed are dropped silently, so the restored list can be shorter
     * than the store.
     */
    public static AnfeIpcxPbSortList restore(PbStore store)
            throws PbRestorationException
    {
        return AnfeIpcxPbSortList.Builder.restore(store).build();
    }

    /*
     * Constructors.
     */

    private AnfeIpcxPbSortList(ImmutableList<PbSort> list)
    {
        super(list);
    }

    /*
     * Implementation.
     */

    /**
     * Stores the assigned {@link AnfeIpcxPbSortList} instance to a store.
     *
     * @param storeOptions  The store options to use.
     * @return  The initialized store instance.
     */
    @Override
    public PbStore store(PbStoreOptions storeOptions)
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        // Each element is written through toString, and restore reads it back through
        // PbSort.fromString. The two forms must stay compatible for a store to round-trip.
        for (PbSort element : this.list)
            storeBuilder.appendValue(element.toString());

        return storeBuilder.build();
    }

    /**
     * Returns an array containing all of the elements in this list.
     *
     * @return	The array containing all of the elements in this collection.
     */
    @Override
    public PbSort[] toArray()
    {
        return this.list.toArray(new PbSort[this.size()]);
    }

    /**
     * Returns the string representation of this list.
     *
     * @return	The string representation of this list.
     */
    @Override
    public String toString()
    {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Creates a new immutable list instance from the elements of the specified list.
     *
     * @param list	The list to create a new immutable list from.
     * @return	The newly created immutable list instance.
     */
    @Override
    protected AnfeIpcxPbSortList copyOfImpl(List<PbSort> list)
    {
        return new AnfeIpcxPbSortList(ImmutableList.copyOf(list));
    }

    /**
     * Creates a new builder using the elements of the assigned immutable list.
     *
     * @param list		The assigned immutable list with the initial elements for the new builder.
     * @return	The newly created builder object.
     */
    @Override
    protected Builder copyToBuilderImpl(ImmutableList<PbSort> list)
    {
        return new Builder(list);
    }

    /*
     * Nested Types.
     */

    /**
     * A builder for a list of sort orders.
     */
    public static final class Builder
            extends PbBaseArrayList.Builder<PbSort, AnfeIpcxPbSortList, Builder>
    {

        /*
         * Methods.
         */

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<PbSort> collection)
        {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxPbSortList source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
                throws PbRestorationException
        {
            PbArguments.checkNotNull(store,"store");

            // The capacity is taken from the store length. It is an upper bound, because
            // unparsable entries are skipped.
            Builder builder = newInstance(store.length());

            for(PbStoreValue value : store.asManagedOrUnmanaged().values())
            {
                PbOptional<PbSort> sort = PbSort.fromString(value.getValue());
                // An unknown sort string is skipped instead of raising PbRestorationException.
                if(sort.isPresent())
                    builder.add(sort.get());
            }

            return builder;
        }

        /*
         * Constructors.
         */

        private Builder()
        {

        }

        private Builder(int initialCapacity)
        {
            super(initialCapacity);
        }

        private Builder(Collection<PbSort> collection)
        {
            super(collection);
        }

        private Builder(AnfeIpcxPbSortList source)
        {
            super(source);
        }

        /*
         * Implementations.
         */

        /**
         * Returns an array containing all of the elements converted from this list.
         *
         * @return	The array containing all of the elements in this collection.
         */
        public PbSort[] toArray()
        {
            ArrayList<PbSort> elements = this.list;
            return elements.toArray(new PbSort[this.size()]);
        }

        /**
         * Stores the assigned {@link AnfeIpcxPbSortList} instance to a store.
         *
         * @param storeOptions  The store options to use.
         * @return  The initialized store instance.
         */
        public PbStore store(PbStoreOptions storeOptions)
        {
            // Builds an immutable snapshot first, so the stored form matches what build() would
            // produce.
            return this.build().store(storeOptions);
        }

        /**
         * Creates a new builder using the elements of the specified list.
         *
         * @param list The list to create the new builder from.
         * @return The newly created builder object.
         */
        @Override
        protected Builder copyOfImpl(List<PbSort> list)
        {
            return Builder.copyOf(list);
        }

        /**
         * Creates a new immutable list instance from the elements of the assigned builder instance.
         *
         * @param list The builder to create a new immutable list from.
         * @return The newly created immutable list instance.
         */
        @Override
        protected AnfeIpcxPbSortList copyToListImpl(ArrayList<PbSort> list)
        {
            // Goes through copyOf so an empty builder yields the shared empty instance.
            return AnfeIpcxPbSortList.copyOf(list);
        }
    }
}
