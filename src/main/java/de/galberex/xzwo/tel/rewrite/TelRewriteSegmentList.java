/*
 * Holds an immutable, ordered sequence of rewrite segments and converts it to a PbStore, from a
 * PbStore and to JSON. Lists are created only through copyOf, restore, the Builder or the
 * base-class copy hooks, and copyOf turns empty input into the one shared EMPTY_INSTANCE. store()
 * writes each segment under an index address, and Builder.restore adds one restored segment per
 * child store in the order stores() returns them. The Builder collects segments in a mutable list
 * and reaches the immutable form through copyToListImpl, which calls copyOf.
 */
package de.galberex.xzwo.tel.rewrite;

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
 * Immutable list of segments with the same empty-instance and copy rules as TelRewriteList.
 */
public final class TelRewriteSegmentList
        extends PbBaseArrayList<TelRewriteSegment, TelRewriteSegmentList.Builder, TelRewriteSegmentList> {
    /**
     * Returned by getEmptyInstance and by copyOf for empty input, so those callers all share one
     * empty object.
     */
    private static final TelRewriteSegmentList EMPTY_INSTANCE = new TelRewriteSegmentList(ImmutableList.of());

    public static TelRewriteSegmentList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static TelRewriteSegmentList copyOf(final Collection<TelRewriteSegment> collection) {
        PbArguments.checkNotNull(collection, "collection"); //$NON-NLS-1$

        // An empty collection gives the shared instance rather than a new empty list.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf copies the elements, so later changes to the caller's collection do
        // not reach this list, and Guava rejects null elements with a NullPointerException.
        return new TelRewriteSegmentList(ImmutableList.copyOf(collection));
    }

    public static TelRewriteSegmentList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private TelRewriteSegmentList(final ImmutableList<TelRewriteSegment> list) {
        super(list);
    }

    /**
     * Segments are written under index addresses made from position and size, so the order is kept
     * and restore reads them back in the same order.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;

        for (final TelRewriteSegment segment : this.list) {
            // The list size goes into every address, so a three-segment list writes fromIndex(0,
            // 3), fromIndex(1, 3) and fromIndex(2, 3).
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), segment.store());
        }

        return storeBuilder.build();
    }

    /**
     * Each element is converted through its store form, so a JSON object holds only the fields
     * present on that segment.
     */
    public JsonArray toJson() {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();
        int index = 0;

        for (final TelRewriteSegment item : this.list) {
            builder.setObject(index++, item.store().toJsonObject());
        }

        return builder.build();
    }

    @Override
    public TelRewriteSegment[] toArray() {
        // The array is sized to the list, so the elements fill it exactly and it is the array
        // returned.
        return this.list.toArray(new TelRewriteSegment[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected TelRewriteSegmentList copyOfImpl(final List<TelRewriteSegment> list) {
        // Unlike copyOf, this hook always creates a new instance, even when the list is empty.
        return new TelRewriteSegmentList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<TelRewriteSegment> list) {
        // The builder starts from the backing immutable list's elements.
        return new Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<TelRewriteSegment, TelRewriteSegmentList, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<TelRewriteSegment> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final TelRewriteSegmentList source) {
            return new Builder(source);
        }

        /**
         * Restores one segment per child store in the order stores() returns, and presets the
         * capacity to the child count; a store with no children yields an empty builder.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$

            final Builder builder = newInstance(store.stores().size());

            for (final PbStore segmentStore : store.stores()) {
                builder.add(TelRewriteSegment.restore(segmentStore));
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<TelRewriteSegment> collection) {
            super(collection);
        }

        private Builder(final TelRewriteSegmentList source) {
            super(source);
        }

        @Override
        public TelRewriteSegment[] toArray() {
            return this.list.toArray(new TelRewriteSegment[size()]);
        }

        public PbStore store() {
            // Builds an intermediate list on each call, so the result reflects the current
            // contents; an empty builder yields the shared empty instance and so a store with no
            // children.
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<TelRewriteSegment> list) {
            // Returns a fresh builder started from the given list rather than changing this
            // builder.
            return copyOf(list);
        }

        @Override
        protected TelRewriteSegmentList copyToListImpl(final ArrayList<TelRewriteSegment> list) {
            // Going through TelRewriteSegmentList.copyOf means an empty builder builds the shared
            // EMPTY_INSTANCE, while a non-empty one gets an immutable copy of its elements.
            return TelRewriteSegmentList.copyOf(list);
        }
    }
}
