package de.galberex.anfe_ipcx;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An immutable list of simple objects. It is stored as an array in which each element is a nested
 * store.
 */
public final class AnfeIpcxSimpleObjectList
        extends PbBaseArrayList<AnfeIpcxSimpleObject, AnfeIpcxSimpleObjectList.Builder, AnfeIpcxSimpleObjectList>
        implements PbToStoreConvertible
{
    /*
     * Constants.
     */
    private static final AnfeIpcxSimpleObjectList EMPTY_INSTANCE = new AnfeIpcxSimpleObjectList(ImmutableList.of());

    /*
     * Methods.
     */

    public static AnfeIpcxSimpleObjectList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxSimpleObjectList of(AnfeIpcxSimpleObject... elements)
    {
        PbArguments.checkNotNull(elements, "elements");

        // Empty input returns the shared empty instance.
        if (elements.length == 0)
            return getEmptyInstance();

        return new AnfeIpcxSimpleObjectList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxSimpleObjectList copyOf(Collection<AnfeIpcxSimpleObject> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty())
            return getEmptyInstance();

        return new AnfeIpcxSimpleObjectList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxSimpleObjectList restore(PbStore store)
            throws PbRestorationException
    {
        return AnfeIpcxSimpleObjectList.Builder.restore(store).build();
    }

    /*
     * Constructors.
     */

    private AnfeIpcxSimpleObjectList(ImmutableList<AnfeIpcxSimpleObject> list)
    {
        super(list);
    }

    /*
     * Implementation.
     */

    /**
     * Stores the assigned {@link AnfeIpcxSimpleObjectList} instance to a store.
     *
     * @param storeOptions  The store options to use.
     * @return  The initialized store instance.
     */
    @Override
    public PbStore store(PbStoreOptions storeOptions)
    {
        // Each element is stored with the same options as the list, so the options reach every
        // nested object.
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (AnfeIpcxSimpleObject element : this.list)
            storeBuilder.appendStore(element.store(storeOptions));

        return storeBuilder.build();
    }

    /**
     * Returns an array containing all of the elements in this list.
     *
     * @return	The array containing all of the elements in this collection.
     */
    @Override
    public AnfeIpcxSimpleObject[] toArray()
    {
        return this.list.toArray(new AnfeIpcxSimpleObject[this.size()]);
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
    protected AnfeIpcxSimpleObjectList copyOfImpl(List<AnfeIpcxSimpleObject> list)
    {
        return new AnfeIpcxSimpleObjectList(ImmutableList.copyOf(list));
    }

    /**
     * Creates a new builder using the elements of the assigned immutable list.
     *
     * @param list		The assigned immutable list with the initial elements for the new builder.
     * @return	The newly created builder object.
     */
    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxSimpleObject> list)
    {
        return new Builder(list);
    }

    /*
     * Nested Types.
     */

    /**
     *  A builder for a list of simple objects.
     */
    public static final class Builder
            extends PbBaseArrayList.Builder<AnfeIpcxSimpleObject, AnfeIpcxSimpleObjectList, Builder>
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

        public static Builder copyOf(Collection<AnfeIpcxSimpleObject> collection)
        {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxSimpleObjectList source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
                throws PbRestorationException
        {
            PbArguments.checkNotNull(store,"store");

            // The builder is presized to the store length, because each nested store becomes
            // exactly one element.
            Builder builder = newInstance(store.length());

            // Only nested stores are read, so any plain values in the array are ignored. An
            // element whose fields are all invalid is still added, as an object with every field
            // empty.
            for(PbStore subStore : store.stores())
            {
                builder.add(AnfeIpcxSimpleObject.restore(subStore));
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

        private Builder(Collection<AnfeIpcxSimpleObject> collection)
        {
            super(collection);
        }

        private Builder(AnfeIpcxSimpleObjectList source)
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
        public AnfeIpcxSimpleObject[] toArray()
        {
            ArrayList<AnfeIpcxSimpleObject> elements = this.list;
            return elements.toArray(new AnfeIpcxSimpleObject[this.size()]);
        }

        /**
         * Stores the assigned {@link AnfeIpcxSimpleObjectList} instance to a store.
         *
         * @param storeOptions  The store options to use.
         * @return  The initialized store instance.
         */
        public PbStore store(PbStoreOptions storeOptions)
        {
            return this.build().store(storeOptions);
        }

        /**
         * Creates a new builder using the elements of the specified list.
         *
         * @param list The list to create the new builder from.
         * @return The newly created builder object.
         */
        @Override
        protected Builder copyOfImpl(List<AnfeIpcxSimpleObject> list)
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
        protected AnfeIpcxSimpleObjectList copyToListImpl(ArrayList<AnfeIpcxSimpleObject> list)
        {
            // Goes through copyOf so an empty builder yields the shared empty instance.
            return AnfeIpcxSimpleObjectList.copyOf(list);
        }
    }
}
