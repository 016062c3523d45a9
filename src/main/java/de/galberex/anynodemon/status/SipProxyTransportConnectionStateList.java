package de.galberex.anynodemon.status;

import static de.galberex.pb.PbArguments.checkNotNull;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Immutable array list of {@link SipProxyTransportConnectionState}.
 *
 */
public final class SipProxyTransportConnectionStateList
        extends PbBaseArrayList<SipProxyTransportConnectionState, SipProxyTransportConnectionStateList.Builder, SipProxyTransportConnectionStateList> {

    /** The generated empty instance of this class.
     *
     */
    private static final SipProxyTransportConnectionStateList EMPTY_INSTANCE = new SipProxyTransportConnectionStateList(ImmutableList.of());

    /** Returns the generated empty instance of this class.
     *
     */
    @NonNull
    public static SipProxyTransportConnectionStateList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /** Factory method to create an instance of this class with the specified collection of values.
     *
     * @param collection the collection of values to set
     * @return an instance with the values from the specified collection set
     */
    @NonNull
    public static SipProxyTransportConnectionStateList copyOf(@NonNull Collection<SipProxyTransportConnectionState> collection) {
        checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            // An empty input always returns the shared empty instance, so no new object is
            // allocated for it.
            return getEmptyInstance();
        }
        return new SipProxyTransportConnectionStateList(ImmutableList.copyOf(collection));
    }

    /** Factory method to restore an instance of this class from a store.
     *
     * @param store the store for this class
     * @return an instance of this class which was restored from the given store
     */
    @NonNull
    public static SipProxyTransportConnectionStateList restore(@NonNull PbStore store) {
        return Builder.restore(store).build();
    }

    /** Non-exposed constructor. To construct instances of this class, use its builder or several build methods.
     *
     * @param list a list with the values to assign to the resulting instance
     */
    private SipProxyTransportConnectionStateList(@NonNull ImmutableList<SipProxyTransportConnectionState> list) {
        super(list);
    }

    /** Exports this model as a serializable store.
     *
     * @return a serializable store with the data of this model
     */
    @NonNull
    public PbStore store() {
        // Each element is written as a nested store appended in list order. Restore reads them
        // back in the same order.
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (SipProxyTransportConnectionState status : list) {
            storeBuilder.appendStore(status.store());
        }
        return storeBuilder.build();
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public SipProxyTransportConnectionState[] toArray() {
        // The array is sized exactly to the list, so toArray fills it in place and returns it
        // without allocating a second array.
        return list.toArray(new SipProxyTransportConnectionState[size()]);
    }

    @Override
    @NonNull
    public String toString() {
        return store().toString();
    }

    @Override
    @NonNull
    protected SipProxyTransportConnectionStateList copyOfImpl(@NonNull List<SipProxyTransportConnectionState> list) {
        return new SipProxyTransportConnectionStateList(ImmutableList.copyOf(list));
    }

    @Override
    @NonNull
    protected Builder copyToBuilderImpl(@NonNull ImmutableList<SipProxyTransportConnectionState> list) {
        return new Builder(list);
    }

    /** Builder of {@link SipProxyTransportConnectionStateList}.
     *
     */
    public static final class Builder extends PbBaseArrayList.Builder<SipProxyTransportConnectionState, SipProxyTransportConnectionStateList, Builder> {

        /** Constructor 1 - creates a builder containing an empty list.
         *
         * @return a new builder for SipProxyTransportConnectionStateList
         */
        @NonNull
        public static Builder newInstance() {
            return new Builder();
        }

        /** Constructor 2 - creates a builder using an internal list constructed with the specified initial capacity.
         *
         * @return a new builder for SipProxyTransportConnectionStateList
         */
        @NonNull
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /** Constructor 3 - factory method to initialize a new builder with the given collection of values.
         *
         * @param collection the collection of values to set
         * @return a new builder with the values from the specified collection set
         */
        @NonNull
        public static Builder copyOf(@NonNull Collection<SipProxyTransportConnectionState> collection) {
            return new Builder(collection);
        }

        /** Constructor 4 - factory method to initialize a new builder with the values from the given SipProxyTransportConnectionStateList.
         *
         * @param source the SipProxyTransportConnectionStateList to copy its values
         * @return a new builder with the values from the specified SipProxyTransportConnectionStateList set
         */
        @NonNull
        public static Builder copyOf(@NonNull SipProxyTransportConnectionStateList source) {
            return new Builder(source);
        }

        /** Constructor 5 - factory method to restore an instance of {@link SipProxyTransportConnectionStateList} from a store.
         *
         * @param store the store for this class
         * @return an instance of {@link SipProxyTransportConnectionStateList} which was restored from the given store
         */
        @NonNull
        public static Builder restore(@NonNull PbStore store) {
            checkNotNull(store, "store");
            // The element count of the store is used as the initial capacity, so reading a large
            // list does not trigger repeated growth.
            Builder builder = newInstance(store.length());
            for (PbStore targetStore : store.stores()) {
                // Each nested store goes through the element's own restore. Missing fields in an
                // element fall back to that element's defaults rather than failing.
                builder.add(SipProxyTransportConnectionState.restore(targetStore));
            }
            return builder;
        }

        /** Constructor 1 - creates a builder containing an empty list.
         *
         */
        private Builder() {
            super();
        }

        /** Constructor 2 - creates a builder using an internal list constructed with the specified initial capacity.
         *
         */
        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        /** Constructor 3 - creates a builder initialized with the values from the specified collection.
         *
         */
        private Builder(@NonNull Collection<SipProxyTransportConnectionState> collection) {
            super(collection);
        }

        /** Constructor 4 - creates a builder initialized with the values from the specified SipProxyTransportConnectionStateList.
         *
         */
        private Builder(@NonNull SipProxyTransportConnectionStateList source) {
            super(source);
        }

        @SuppressWarnings("unchecked")
        @Override
        @NonNull
        public SipProxyTransportConnectionState[] toArray() {
            return list.toArray(new SipProxyTransportConnectionState[size()]);
        }

        /** Exports the state of this builder as a serializable store.
         *
         * @return a serializable store with the same data as the state of this builder
         */
        @NonNull
        public PbStore store() {
            return build().store();
        }

        @Override
        @NonNull
        protected Builder copyOfImpl(@NonNull List<SipProxyTransportConnectionState> list) {
            // Produces a new builder from a copy of the given list, so later changes to the source
            // list do not affect it.
            return Builder.copyOf(list);
        }

        @Override
        @NonNull
        protected SipProxyTransportConnectionStateList copyToListImpl(@NonNull ArrayList<SipProxyTransportConnectionState> list) {
            // Goes through copyOf, so an empty builder yields the shared empty instance.
            return SipProxyTransportConnectionStateList.copyOf(list);
        }

    }

}
