/*
 * Holds an immutable, ordered list of MsAudioSegment values backed by an ImmutableList, with a
 * mutable Builder. Both inherit their list behaviour from PbBaseArrayList and supply the copy
 * hooks that base class calls. store() writes each segment's own store under an address for its
 * position. restore turns every nested store back into a segment, in the order store.stores()
 * returns them.
 */
package de.galberex.xzwo.ms.audio;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MsAudioSegmentList extends PbBaseArrayList<MsAudioSegment, MsAudioSegmentList.Builder, MsAudioSegmentList> {
    public static final class Builder extends PbBaseArrayList.Builder<MsAudioSegment, MsAudioSegmentList, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<MsAudioSegment> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final MsAudioSegmentList source) {
            return new Builder(source);
        }

        /**
         * Presizes the builder to the number of nested stores, then restores each one through
         * MsAudioSegment.restore. A nested store whose entries are absent still adds a segment
         * built from the segment defaults.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance(store.stores().size());

            for (final PbStore segmentStore : store.stores()) {
                builder.add(MsAudioSegment.restore(segmentStore));
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<MsAudioSegment> collection) {
            super(collection);
        }

        private Builder(final MsAudioSegmentList source) {
            super(source);
        }

        @Override
        public MsAudioSegment[] toArray() {
            // Because the array is sized to size(), List.toArray fills it directly instead of
            // allocating another one.
            return list.toArray(new MsAudioSegment[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<MsAudioSegment> list) {
            return copyOf(list);
        }

        /**
         * Goes through MsAudioSegmentList.copyOf, so building from an empty builder returns the
         * shared empty instance.
         */
        @Override
        protected MsAudioSegmentList copyToListImpl(final ArrayList<MsAudioSegment> list) {
            return MsAudioSegmentList.copyOf(list);
        }
    }

    /**
     * A single shared empty list, returned for every empty copyOf.
     */
    private static final MsAudioSegmentList EMPTY_INSTANCE = new MsAudioSegmentList(ImmutableList.of());

    public static MsAudioSegmentList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns EMPTY_INSTANCE for an empty collection. Otherwise it takes an ImmutableList copy, so
     * later changes to the collection do not reach the list, and a null element makes
     * ImmutableList.copyOf throw NullPointerException.
     */
    public static MsAudioSegmentList copyOf(final Collection<MsAudioSegment> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new MsAudioSegmentList(ImmutableList.copyOf(collection));
    }

    public static MsAudioSegmentList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private MsAudioSegmentList(final ImmutableList<MsAudioSegment> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;
        for (final MsAudioSegment segment : list) {
            // Each segment goes under the address for its position, with the list size passed
            // along with the index.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), segment.store());
        }

        return storeBuilder.build();
    }

    @Override
    public MsAudioSegment[] toArray() {
        return list.toArray(new MsAudioSegment[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected MsAudioSegmentList copyOfImpl(final List<MsAudioSegment> list) {
        // Unlike copyOf, this always creates a new instance, even for an empty list.
        return new MsAudioSegmentList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<MsAudioSegment> list) {
        // Hook the base class uses to turn this list's contents into a new builder.
        return Builder.copyOf(list);
    }
}
