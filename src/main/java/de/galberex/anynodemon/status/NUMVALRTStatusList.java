package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class NUMVALRTStatusList
        extends PbBaseArrayList<NUMVALRTStatus, NUMVALRTStatusList.Builder, NUMVALRTStatusList> {

    /**
     * A single shared instance is enough for the empty case because the list is immutable; copyOf
     * hands it out for every empty input, so empty lists are usually one object.
     */
    private static final NUMVALRTStatusList EMPTY_INSTANCE = new NUMVALRTStatusList(ImmutableList.of());

    /**
     * Returns an empty instance of this immutable element list.
     *
     * @return an empty instance of this class
     */
    public static NUMVALRTStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new immutable element list based on the specified elements.
     *
     * @param collection a collection with elements
     * @return an immutable element list containing the specified elements
     */
    public static NUMVALRTStatusList copyOf(Collection<NUMVALRTStatus> collection) {
        // A null collection is rejected here, before isEmpty would throw a less clear exception.
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf throws on a null element, so a list built here never contains
        // nulls.
        return new NUMVALRTStatusList(ImmutableList.copyOf(collection));
    }

    /**
     * Restores an immutable element list from the specified store.
     *
     * @param store a store with elements
     * @return an immutable element list containing the elements from the specified store
     */
    public static NUMVALRTStatusList restore(PbStore store) {
        return NUMVALRTStatusList.Builder.restore(store).build();
    }

    /**
     * Constructs an immutable element list containing the specified elements.
     * <p>
     * The specified list is not copied!
     *
     * @param list the list to encapsulate
     */
    private NUMVALRTStatusList(ImmutableList<NUMVALRTStatus> list) {
        // The list is kept as given without a copy, so callers must pass an ImmutableList that
        // nothing else can change; every factory in this class passes a fresh copy or
        // ImmutableList.of().
        super(list);
    }

    /**
     * Returns a new store representing this immutable element list.
     * <p>
     * Notes:
     * <ul>
     *     <li>Nested elements are stored as list of stores.</li>
     * </ul>
     *
     * @return a new store representing this immutable element list
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (NUMVALRTStatus element : list) {
            // Each element is stored under an address derived from its position and the total
            // size, which keeps the order; restore reads store.stores() back in that order, e.g.
            // three elements go to indices 0, 1 and 2 of 3.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), element.store());
        }
        return storeBuilder.build();
    }

    /**
     * Returns an array containing all of the elements in this immutable element list.
     * The returned array will be <strong>safe</strong> in that no references to it are
     * maintained by this immutable element list.
     * <p>
     * The caller is thus free to modify the returned array.
     *
     * @return an array containing all the elements in this immutable element list
     */
    @Override
    @SuppressWarnings({"SuspiciousToArrayCall"})
    public NUMVALRTStatus[] toArray() {
        // Passing an array of exactly size() lets toArray fill it directly, and it also gives the
        // result the element type NUMVALRTStatus[] instead of Object[].
        return list.toArray(new NUMVALRTStatus[size()]);
    }

    @Override
    public String toString() {
        // The text form is the store form, so toString walks every element and costs as much as
        // store().
        return store().toString();
    }

    @Override
    protected NUMVALRTStatusList copyOfImpl(List<NUMVALRTStatus> list) {
        // The list passed in may be mutable, so it is copied before it is wrapped, as the private
        // constructor does not copy.
        return new NUMVALRTStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<NUMVALRTStatus> list) {
        // The base class hands over its ImmutableList here; the builder copies it into its own
        // mutable list, so later edits to the builder never reach this list.
        return new Builder(list);
    }

    /**
     * A mutable builder used to construct immutable element lists.
     */
    @SuppressWarnings({"unused"})
    public static final class Builder
            extends PbBaseArrayList.Builder<NUMVALRTStatus, NUMVALRTStatusList, Builder> {

        /**
         * Returns a new instance of this class.
         *
         * @return a new instance of this class
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new instance of this class with the given initial capacity.
         *
         * @param initialCapacity the initial capacity of this instance
         * @return a new instance of this class with the given initial capacity
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Creates a new instance of this class initialized from the specified collection.
         *
         * @param collection the collection whose elements shall be placed into this instance
         * @return a new instance of this class containing the elements of the specified collection
         */
        public static Builder copyOf(Collection<NUMVALRTStatus> collection) {
            return new Builder(collection);
        }

        /**
         * Creates a new instance of this class initialized from the specified element list.
         *
         * @param source the element list
         * @return a new instance of this class containing the elements in the specified element list
         */
        public static Builder copyOf(NUMVALRTStatusList source) {
            return new Builder(source);
        }

        /**
         * Creates a new instance of this class initialized from the specified store.
         *
         * @param store the store with elements
         * @return a new instance of this class
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // The builder is sized to the number of nested stores, so adding the restored elements
            // needs no resizing.
            Builder builder = newInstance(store.stores().size());
            for (PbStore targetStore : store.stores()) {
                // Elements are restored in the order store.stores() returns them, which is the
                // order store() wrote them.
                builder.add(NUMVALRTStatus.restore(targetStore));
            }
            return builder;
        }

        /**
         * Constructs a new instance of this class.
         */
        private Builder() {
        }

        /**
         * Constructs a new instance of this class with the given initial capacity.
         *
         * @param initialCapacity the initial capacity of this instance
         */
        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        /**
         * Constructs a new instance of this class initialized with the specified collection.
         *
         * @param collection the collection whose elements shall be placed into this instance
         */
        private Builder(Collection<NUMVALRTStatus> collection) {
            super(collection);
        }

        /**
         * Constructs a new instance of this class initialized with the specified element list.
         *
         * @param source the element list whose elements shall be placed into this instance
         */
        private Builder(NUMVALRTStatusList source) {
            super(source);
        }

        /**
         * Returns an array containing all the elements in this builder.
         * <p>
         * The returned array will be <strong>safe</strong> in that no references to it are
         * maintained by this builder.
         * <p>
         * The caller is thus free to modify the returned array.
         *
         * @return an array containing all the elements in this builder
         */
        @Override
        public NUMVALRTStatus[] toArray() {
            return list.toArray(new NUMVALRTStatus[size()]);
        }

        /**
         * Returns a new store representing this builder.
         * <p>
         * Notes:
         * <ul>
         *     <li>Nested builder are stored as list of stores.</li>
         * </ul>
         *
         * @return a new store representing this builder
         */
        public PbStore store() {
            // Every call builds an immutable list first, so calling this on a large builder copies
            // all elements.
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<NUMVALRTStatus> list) {
            return copyOf(list);
        }

        @Override
        protected NUMVALRTStatusList copyToListImpl(ArrayList<NUMVALRTStatus> list) {
            // Going through copyOf means an empty builder yields the shared empty instance, not a
            // new object.
            return NUMVALRTStatusList.copyOf(list);
        }
    }
}
