/*
 * Wraps an immutable, ordered list of match-pattern segments, with a Builder to assemble one; the
 * general list behaviour comes from PbBaseArrayList through the hook methods overridden here.
 * store() appends each segment's own store to an array store in list order, and Builder.restore
 * walks the sub-stores in the same order back into segments, so order survives a round trip. Empty
 * input to of or copyOf returns the shared EMPTY_INSTANCE instead of a new object.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxTelMatchPatternSegmentList
        extends PbBaseArrayList<
                AnfeIpcxTelMatchPatternSegment,
                AnfeIpcxTelMatchPatternSegmentList.Builder,
                AnfeIpcxTelMatchPatternSegmentList> {

    public static AnfeIpcxTelMatchPatternSegmentList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * With no elements this returns the shared empty instance. Otherwise Guava's
     * ImmutableList.copyOf copies the array, so later changes to the array do not reach the list,
     * and a null element throws NullPointerException.
     */
    public static AnfeIpcxTelMatchPatternSegmentList of(final AnfeIpcxTelMatchPatternSegment... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        }

        return new AnfeIpcxTelMatchPatternSegmentList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxTelMatchPatternSegmentList copyOf(
            final Collection<AnfeIpcxTelMatchPatternSegment> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxTelMatchPatternSegmentList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxTelMatchPatternSegmentList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<
                    AnfeIpcxTelMatchPatternSegment,
                    AnfeIpcxTelMatchPatternSegmentList,
                    Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<AnfeIpcxTelMatchPatternSegment> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AnfeIpcxTelMatchPatternSegmentList source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            // Presizes the builder with store.length(), then restores each sub-store as one
            // segment and appends it in the store's order.
            final Builder builder = newInstance(store.length());

            for (final PbStore subStore : store.stores()) {
                builder.add(AnfeIpcxTelMatchPatternSegment.restore(subStore));
            }

            return builder;
        }

        private Builder() {
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<AnfeIpcxTelMatchPatternSegment> collection) {
            super(collection);
        }

        private Builder(final AnfeIpcxTelMatchPatternSegmentList source) {
            super(source);
        }

        @Override
        public AnfeIpcxTelMatchPatternSegment[] toArray() {
            // Casts the inherited list field to List to use the typed toArray overload, with the
            // array sized exactly to the current count.
            return ((List<AnfeIpcxTelMatchPatternSegment>) list).toArray(
                    new AnfeIpcxTelMatchPatternSegment[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<AnfeIpcxTelMatchPatternSegment> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxTelMatchPatternSegmentList copyToListImpl(
                final ArrayList<AnfeIpcxTelMatchPatternSegment> list) {
            return AnfeIpcxTelMatchPatternSegmentList.copyOf(list);
        }

    }

    /**
     * Shared empty list returned by of, copyOf and getEmptyInstance whenever they get no elements.
     */
    private static final AnfeIpcxTelMatchPatternSegmentList EMPTY_INSTANCE = new AnfeIpcxTelMatchPatternSegmentList(ImmutableList.of());

    private AnfeIpcxTelMatchPatternSegmentList(final ImmutableList<AnfeIpcxTelMatchPatternSegment> list) {
        super(list);
    }

    public PbStore store() {

        // Uses the array form of the store, and each element becomes one sub-store appended in
        // list order. An empty list gives an empty array store.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (final AnfeIpcxTelMatchPatternSegment element : list) {
            storeBuilder.appendStore(element.store());
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxTelMatchPatternSegment[] toArray() {
        return list.toArray(new AnfeIpcxTelMatchPatternSegment[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AnfeIpcxTelMatchPatternSegmentList copyOfImpl(
            final List<AnfeIpcxTelMatchPatternSegment> list) {
        return new AnfeIpcxTelMatchPatternSegmentList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(
            final ImmutableList<AnfeIpcxTelMatchPatternSegment> list) {
        return new Builder(list);
    }

}
