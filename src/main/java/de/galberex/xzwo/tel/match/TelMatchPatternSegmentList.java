/*
 * Holds an ordered, immutable list of pattern segments on top of PbBaseArrayList, with a Builder
 * for changes. store() writes each segment's own store as an indexed sub-store, and
 * Builder.restore turns each sub-store back into a segment through TelMatchPatternSegment.restore.
 * The protected copy hooks let the base class create lists and builders of this concrete type when
 * it copies or converts.
 */
package de.galberex.xzwo.tel.match;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable ordered list of pattern segments stored as an indexed sequence of sub-stores.
 */
public final class TelMatchPatternSegmentList
        extends PbBaseArrayList<TelMatchPatternSegment, TelMatchPatternSegmentList.Builder, TelMatchPatternSegmentList>
{
    /**
     * Shared empty list; copyOf and the builder's copyToListImpl return it for empty input instead
     * of allocating a new list.
     */
    private static final TelMatchPatternSegmentList EMPTY_INSTANCE = new TelMatchPatternSegmentList(ImmutableList.<TelMatchPatternSegment> of());

    public static TelMatchPatternSegmentList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Copies the elements into an ImmutableList, so later changes to the collection do not affect
     * the returned list; ImmutableList.copyOf throws for null elements.
     */
    public static TelMatchPatternSegmentList copyOf(final Collection<TelMatchPatternSegment> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        // Empty input always returns the shared empty instance.
        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }
        else
        {
            return new TelMatchPatternSegmentList(ImmutableList.<TelMatchPatternSegment> copyOf(collection));
        }
    }

    public static TelMatchPatternSegmentList restore(final PbStore store)
    {
        return TelMatchPatternSegmentList.Builder.restore(store).build();
    }

    /**
     * Private, so instances come only from copyOf, restore, the copy hooks or the builder.
     */
    private TelMatchPatternSegmentList(final ImmutableList<TelMatchPatternSegment> list)
    {
        super(list);
    }

    /**
     * Example: a list of two segments writes sub-stores at PbStoreAddress.fromIndex(0, 2) and
     * fromIndex(1, 2), each holding that segment's own store; an empty list writes an empty store.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;

        for (final TelMatchPatternSegment element : this.list)
        {
            // The index is passed together with the list size to form each element's address;
            // restore reads the sub-stores back in store().stores() order.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), element.store());
        }

        return storeBuilder.build();
    }

    @Override
    public TelMatchPatternSegment[] toArray()
    {
        // The array is sized to the list, so the elements fill it exactly and no trailing slots
        // stay null.
        return this.list.toArray(new TelMatchPatternSegment[this.size()]);
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    /**
     * Hook for the base class; unlike copyOf it always allocates a new list, even for empty input.
     */
    @Override
    protected TelMatchPatternSegmentList copyOfImpl(final List<TelMatchPatternSegment> list)
    {
        return new TelMatchPatternSegmentList(ImmutableList.<TelMatchPatternSegment> copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<TelMatchPatternSegment> list)
    {
        // Hook for the base class that hands the current elements to a new builder of this
        // concrete type.
        return new TelMatchPatternSegmentList.Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<TelMatchPatternSegment, TelMatchPatternSegmentList, TelMatchPatternSegmentList.Builder>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<TelMatchPatternSegment> collection)
        {
            return new Builder(collection);
        }

        public static Builder copyOf(final TelMatchPatternSegmentList source)
        {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store)
        {
            // A null store is rejected before its sub-stores are counted.
            PbArguments.checkNotNull(store, "store");

            // Presizes the builder to the number of stored segments; every sub-store is restored
            // as a segment, with defaults for missing fields.
            final Builder builder = newInstance(store.stores().size());

            for (final PbStore segmentStore : store.stores())
            {
                // Segments are added in the order store.stores() returns them, and the built list
                // keeps that order.
                builder.add(TelMatchPatternSegment.restore(segmentStore));
            }

            return builder;
        }

        private Builder()
        {
            super();
        }

        private Builder(final int initialCapacity)
        {
            super(initialCapacity);
        }

        private Builder(final Collection<TelMatchPatternSegment> collection)
        {
            super(collection);
        }

        private Builder(final TelMatchPatternSegmentList source)
        {
            super(source);
        }

        @Override
        public TelMatchPatternSegment[] toArray()
        {
            return this.list.toArray(new TelMatchPatternSegment[this.size()]);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<TelMatchPatternSegment> list)
        {
            // Lets the base builder create a new builder of this concrete type from a plain list.
            return copyOf(list);
        }

        @Override
        protected TelMatchPatternSegmentList copyToListImpl(final ArrayList<TelMatchPatternSegment> list)
        {
            // Goes through TelMatchPatternSegmentList.copyOf, so building from an empty builder
            // returns the shared empty instance.
            return TelMatchPatternSegmentList.copyOf(list);
        }
    }
}
