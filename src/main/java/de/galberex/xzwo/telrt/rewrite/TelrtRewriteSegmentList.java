package de.galberex.xzwo.telrt.rewrite;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rewrite segment list (immutable), an ordered list of {@link TelrtRewriteSegment}s.
 */
public final class TelrtRewriteSegmentList
    extends PbBaseArrayList<
        TelrtRewriteSegment,
            TelrtRewriteSegmentList.Builder,
            TelrtRewriteSegmentList>
{

    // ================================================================================================================
    // Empty instance
    // ================================================================================================================

    /**
     * Empty instance.
     */
    private final static TelrtRewriteSegmentList EMPTY_INSTANCE =
            new TelrtRewriteSegmentList(ImmutableList.of());

    /**
     * Returns an empty instance
     */
    public static TelrtRewriteSegmentList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    // ================================================================================================================
    // Restore
    // ================================================================================================================

    /**
     * Constructs an instance of the given collection.
     *
     * @param collection the collection.
     * @return the instance.
     */
    public static TelrtRewriteSegmentList copyOf(final Collection<TelrtRewriteSegment> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        // Empty input always returns the shared empty instance instead of allocating a new list.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new TelrtRewriteSegmentList(ImmutableList.copyOf(collection));
    }

    /**
     * Restores an instance from the given store.
     *
     * @param store the store.
     * @return the instance.
     */
    public static TelrtRewriteSegmentList restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    // ================================================================================================================
    // Construction
    // ================================================================================================================

    /**
     * Constructs an instance.
     *
     * @param list the list.
     */
    private TelrtRewriteSegmentList(
            final ImmutableList<TelrtRewriteSegment> list)
    {
        super(list);
    }

    // ================================================================================================================
    // Store/JSON
    // ================================================================================================================

    /**
     * Returns an equivalent store.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder =
                PbStore.Builder.newInstance();

        int index = 0;
        for (final TelrtRewriteSegment value : list) {
            // Each segment is stored under an address derived from its index and the list size, so
            // the stored order matches the list order.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), value.store());
        }

        return storeBuilder.build();
    }

    /**
     * Returns an equivalent JSON array.
     */
    public JsonArray toJson()
    {
        final JsonArray.Builder jsonBuilder =
                JsonArray.Builder.newInstance();

        int index = 0;
        for (final TelrtRewriteSegment value : list) {
            // JSON array positions follow list order, starting at 0.
            jsonBuilder.setObject(index++, value.toJson());
        }

        return jsonBuilder.build();
    }

    // ================================================================================================================
    // Stringable
    // ================================================================================================================

    @Override
    public TelrtRewriteSegment[] toArray()
    {
        // Sized to the list so toArray fills the given array and returns it with no resizing.
        return list.toArray(new TelrtRewriteSegment[size()]);
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    // ================================================================================================================
    // Copying
    // ================================================================================================================

    @Override
    protected TelrtRewriteSegmentList copyOfImpl(final List<TelrtRewriteSegment> list)
    {
        return new TelrtRewriteSegmentList(ImmutableList.copyOf(list));
    }

    @Override
    protected TelrtRewriteSegmentList.Builder copyToBuilderImpl(
            final ImmutableList<TelrtRewriteSegment> list)
    {
        return new TelrtRewriteSegmentList.Builder(list);
    }

    // ================================================================================================================
    // Builder
    // ================================================================================================================

    /**
     * {@link TelrtRewriteSegmentList} builder (mutable), an ordered list of {@link TelrtRewriteSegment}s.
     */
    public static final class Builder
        extends PbBaseArrayList.Builder<
            TelrtRewriteSegment,
                TelrtRewriteSegmentList,
                    TelrtRewriteSegmentList.Builder>
    {

        /**
         * Creates a new empty instance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Creates a new empty instance.
         * Specifies an initial capacity to be preallocated.
         *
         * @param initialCapacity the initial capacity.
         */
        public static Builder newInstance(final int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        /**
         * Creates an instance as a copy of the given collection.
         */
        public static Builder copyOf(final Collection<TelrtRewriteSegment> collection)
        {
            return new Builder(collection);
        }

        /**
         * Creates an instance as a copy of the given instance.
         */
        public static Builder copyOf(final TelrtRewriteSegmentList source)
        {
            return new Builder(source);
        }

        /**
         * Restores an instance from the given store.
         *
         * @param store the store.
         * @return the instance.
         */
        public static TelrtRewriteSegmentList.Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Presizes the builder to the number of nested stores to avoid growth while restoring.
            final TelrtRewriteSegmentList.Builder builder =
                    newInstance(store.stores().size());

            // Segments are appended in the order store.stores() returns them, which defines the
            // restored list order.
            for (final PbStore value : store.stores()) {
                builder.add(TelrtRewriteSegment.restore(value));
            }

            return builder;
        }

        /**
         * Constructs an instance.
         */
        private Builder()
        {
            super();
        }

        /**
         * Constructs an instance.
         * Specifies an initial capacity to be preallocated.
         *
         * @param initialCapacity the initial capacity.
         */
        private Builder(final int initialCapacity)
        {
            super(initialCapacity);
        }

        /**
         * Constructs an instance as a copy of the given collection.
         */
        private Builder(final Collection<TelrtRewriteSegment> collection)
        {
            super(collection);
        }

        /**
         * Constructs an instance as a copy of the given instance.
         */
        private Builder(final TelrtRewriteSegmentList source)
        {
            super(source);
        }

        // ================================================================================================================
        // Array
        // ================================================================================================================

        @Override
        public TelrtRewriteSegment[] toArray()
        {
            return list.toArray(new TelrtRewriteSegment[size()]);
        }

        // ================================================================================================================
        // Store
        // ================================================================================================================

        /**
         * Returns an equivalent store.
         */
        public PbStore store()
        {
            // Builds a list first so the builder stores exactly as the built list would.
            return build().store();
        }

        // ================================================================================================================
        // BuilderableList
        // ================================================================================================================

        @Override
        protected TelrtRewriteSegmentList.Builder copyOfImpl(
                final List<TelrtRewriteSegment> list)
        {
            return copyOf(list);
        }

        @Override
        protected TelrtRewriteSegmentList copyToListImpl(final ArrayList<TelrtRewriteSegment> list)
        {
            // Going through copyOf means an empty builder yields the shared empty instance.
            return TelrtRewriteSegmentList.copyOf(list);
        }

        // ================================================================================================================

    }

    // ================================================================================================================

}
