/*
 * Immutable ordered list of rewrite segments built on PbBaseArrayList, with a mutable Builder for
 * assembling one. The factory methods copy their input into a Guava ImmutableList and return one
 * shared empty instance when the input is empty. store writes an array store with one sub-store
 * per segment in list order. restore reads those sub-stores back in the same order through the
 * segment's own restore.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxTelRewriteSegmentList
        extends PbBaseArrayList<AnfeIpcxTelRewriteSegment, AnfeIpcxTelRewriteSegmentList.Builder, AnfeIpcxTelRewriteSegmentList> {

    public static AnfeIpcxTelRewriteSegmentList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * ImmutableList.copyOf throws on a null element, so the list never contains null. Zero
     * arguments return the shared empty instance rather than a new list.
     */
    public static AnfeIpcxTelRewriteSegmentList of(AnfeIpcxTelRewriteSegment... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        }

        return new AnfeIpcxTelRewriteSegmentList(ImmutableList.copyOf(elements));
    }

    /**
     * Same rules as of: an empty collection gives the shared empty instance, and null elements are
     * rejected.
     */
    public static AnfeIpcxTelRewriteSegmentList copyOf(Collection<AnfeIpcxTelRewriteSegment> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new AnfeIpcxTelRewriteSegmentList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxTelRewriteSegmentList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private AnfeIpcxTelRewriteSegmentList(ImmutableList<AnfeIpcxTelRewriteSegment> list) {
        super(list);
    }

    /**
     * Each segment's own store is appended in list order, so a segment's position in the array
     * store is its index. An empty list gives an empty array store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (AnfeIpcxTelRewriteSegment element : list) {
            storeBuilder.appendStore(element.store());
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxTelRewriteSegment[] toArray() {
        // The array is sized to size(), so toArray fills it without allocating another one.
        return list.toArray(new AnfeIpcxTelRewriteSegment[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AnfeIpcxTelRewriteSegmentList copyOfImpl(final List<AnfeIpcxTelRewriteSegment> list) {
        return new AnfeIpcxTelRewriteSegmentList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxTelRewriteSegment> list) {
        return new Builder(list);
    }

    // _________________________________________________________________________

    private static final AnfeIpcxTelRewriteSegmentList EMPTY_INSTANCE = new AnfeIpcxTelRewriteSegmentList(ImmutableList.of());

    // _________________________________________________________________________

    public static final class Builder
            extends PbBaseArrayList.Builder<AnfeIpcxTelRewriteSegment, AnfeIpcxTelRewriteSegmentList, AnfeIpcxTelRewriteSegmentList.Builder> {
        // _____ Factories. __________

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxTelRewriteSegment> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxTelRewriteSegmentList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // The builder is presized to store.length(). Each sub-store is restored through
            // AnfeIpcxTelRewriteSegment.restore and added in the order stores() yields them.
            final Builder builder = Builder.newInstance(store.length());

            for (final PbStore subStore : store.stores()) {
                builder.add(AnfeIpcxTelRewriteSegment.restore(subStore));
            }

            return builder;
        }

        // _____ Horizontal. __________

        private Builder() {
            // Intentionally empty.
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxTelRewriteSegment> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxTelRewriteSegmentList source) {
            super(source);
        }

        @Override
        public AnfeIpcxTelRewriteSegment[] toArray() {
            return list.toArray(new AnfeIpcxTelRewriteSegment[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        // _____ Oblique. __________

        @Override
        protected Builder copyOfImpl(final List<AnfeIpcxTelRewriteSegment> list) {
            // Returns a new builder holding the given elements, which leaves this builder
            // unchanged.
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxTelRewriteSegmentList copyToListImpl(final ArrayList<AnfeIpcxTelRewriteSegment> list) {
            // Routed through the list's copyOf, so building an empty builder returns the shared
            // empty instance and null elements are rejected at build time.
            return AnfeIpcxTelRewriteSegmentList.copyOf(list);
        }
    }
}
