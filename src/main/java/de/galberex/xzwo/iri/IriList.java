package de.galberex.xzwo.iri;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Model class for an array of IRIs.
 */
public final class IriList extends PbBaseArrayList<Iri, IriList.Builder, IriList>
{

    // Static creation methods

    private static final IriList EMPTY_INSTANCE = new IriList(ImmutableList.of());

    /**
     * @return a cached empty instance which contains no IRI
     */
    public static IriList getEmptyInstance()
    {
        // One shared instance, so empty results from the factories can be compared by identity.
        return EMPTY_INSTANCE;
    }

    /**
     * @param elements
     *        the elements contained in the array. The array may be empty, but must not be {@code null} or contain
     *        {@code null} elements
     * @return the IRI list that contains all the arguments in the given order.
     */
    public static IriList of(final Iri... elements)
    {
        // A null array fails here; null elements are rejected later by the immutable list copy.
        PbArguments.checkNotNull(elements, "elements");

        // Empty input returns the shared empty instance rather than a new list.
        if (elements.length == 0)
        {
            return getEmptyInstance();
        }

        // The array is copied, so later changes to it do not affect the list.
        return new IriList(ImmutableList.copyOf(elements));
    }

    /**
     * @param collection
     *        the collection that is to be copied into an new <em>IriList</em> instance. The collection may be empty.
     * @return the IRI list that contains all the elements of the given collection in the same order as the passed
     *         collection.
     */
    public static IriList copyOf(final Collection<Iri> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        // Empty collections likewise map to the shared instance.
        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }

        return new IriList(ImmutableList.copyOf(collection));
    }

    /**
     * @param store
     *        the object store that declares the content of the resulting IRI list; invalid values are skipped
     * @return the resulting IRI list.
     */
    public static IriList restore(final PbStore store)
    {
        // Unlike fromJson, invalid stored values are dropped silently, so the result can be
        // shorter than the store.
        return Builder.restore(store).build();
    }

    /**
     * @param jsonArray
     *        the JSON array that structures the array
     * @return the resulting IRI list.
     * @throws PbConversionException
     *         when conversion of {@code jsonArray} fails in any way.
     */
    public static IriList fromJson(final JsonArray jsonArray) throws PbConversionException
    {
        // Fails on the first invalid element; no partial list is returned.
        return Builder.fromJson(jsonArray).build();
    }

    // Constructors

    private IriList(final ImmutableList<Iri> list)
    {
        super(list);
    }

    // Protected implementation hooks

    @Override
    protected IriList copyOfImpl(final List<Iri> list)
    {
        // Copies the given list, so changes the caller makes afterwards do not reach this
        // instance.
        return new IriList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<Iri> list)
    {
        return new Builder(list);
    }

    // Instance methods

    public PbStore store()
    {
        // Each element is stored under an index address that also gets the total size; with three
        // elements the indexes are 0, 1 and 2, each with size 3.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final Iri element : this.list)
        {
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), element);
        }
        return storeBuilder.build();
    }

    public JsonArray toJson()
    {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance(this.list.size());
        for (final Iri element : this.list)
        {
            // Elements are written as their string form, which is the form fromJson reads back.
            builder.add(element.toString());
        }
        return builder.build();
    }

    @Override
    public Iri[] toArray()
    {
        return this.list.toArray(new Iri[size()]);
    }

    @Override
    public String toString()
    {
        // The text form is the store's text form, not a JSON array.
        return store().toString();
    }

    // Embedded types

    /**
     * Used to build IRI list instances. Will yield an immutable {@link IriList} when {@code build()} is invoked.
     */
    public static final class Builder extends PbBaseArrayList.Builder<Iri, IriList, Builder>
    {

        // Static

        /**
         * @return a new builder that will initially contain nothing.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * @param initialCapacity
         *        the internal capacity of the instance
         * @return a new builder prepared for use with the given capacity.
         */
        public static Builder newInstance(final int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        /**
         * @param collection
         *        the collection of elements contained in the resulting array
         * @return a new builder prepared for use with a copy of the submitted collection as the initial content.
         */
        public static Builder copyOf(final Collection<Iri> collection)
        {
            return new Builder(collection);
        }

        /**
         * @param source
         *        the array of elements contained in the resulting array
         * @return a new builder prepared for use with a copy of the submitted array as the initial content.
         */
        public static Builder copyOf(final IriList source)
        {
            return new Builder(source);
        }

        /**
         * @param store
         * @return the resulting builder, containing only the values that are valid IRIs
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // The capacity counts all stored values, including ones that will be skipped.
            final de.galberex.xzwo.iri.IriList.Builder builder = newInstance(store.values().size());

            for (final String value : store.values())
            {
                // Values that do not parse as IRIs are skipped, not reported.
                final PbOptional<Iri> url = Iri.fromString(value);
                if (url.isPresent())
                {
                    builder.add(url.get());
                }
            }

            return builder;
        }

        /**
         * @param jsonArray
         * @return the resulting builder
         * @throws PbConversionException
         */
        public static Builder fromJson(final JsonArray jsonArray) throws PbConversionException
        {
            PbArguments.checkNotNull(jsonArray, "jsonArray");

            final Builder builder = newInstance(jsonArray.size());

            for (int i = 0; i < jsonArray.size(); i++)
            {
                // The first invalid element throws, and the builder filled so far is discarded.
                final Iri iri = Iri.fromStringOrFail(jsonArray.getString2(i));
                builder.add(iri);
            }

            return builder;
        }

        // Constructors

        private Builder()
        {
            super();
        }

        private Builder(final int initialCapacity)
        {
            super(initialCapacity);
        }

        private Builder(final Collection<Iri> collection)
        {
            super(collection);
        }

        private Builder(final IriList source)
        {
            super(source);
        }

        // Instance methods

        @Override
        public Iri[] toArray()
        {
            return this.list.toArray(new Iri[size()]);
        }

        /**
         * @return the PbStore representation of the new list.
         */
        public PbStore store()
        {
            // Builds a new immutable list on every call, so each call reflects the builder's
            // current content.
            return build().store();
        }

        // Protected hooks

        @Override
        protected Builder copyOfImpl(final List<Iri> list)
        {
            return copyOf(list);
        }

        @Override
        protected IriList copyToListImpl(final ArrayList<Iri> list)
        {
            // Goes through the list factory, so an empty builder yields the shared empty instance.
            return IriList.copyOf(list);
        }

    }

}
