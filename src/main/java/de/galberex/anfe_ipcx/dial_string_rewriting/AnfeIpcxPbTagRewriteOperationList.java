package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <h1>Structure of a list of Anfe IPCentrex PbTag rewrite operations</h1>
 * 
 * <li>can be a List</li>
 * <li>can be a Collection</li>
 *
 */
public final class AnfeIpcxPbTagRewriteOperationList extends PbBaseArrayList<AnfeIpcxPbTagRewriteOperation, AnfeIpcxPbTagRewriteOperationList.Builder, AnfeIpcxPbTagRewriteOperationList> {

    /**
     * Singleton empty instance of AnfeIpcxPbTagRewriteOperationList.
     */
    private static final AnfeIpcxPbTagRewriteOperationList EMPTY_INSTANCE = new AnfeIpcxPbTagRewriteOperationList(ImmutableList.of());

    /**
     * @return a singleton empty instance of AnfeIpcxPbTagRewriteOperationList.
     */
    public static AnfeIpcxPbTagRewriteOperationList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Constructs a AnfeIpcxPbTagRewriteOperationList using the specified elements.
     * 
     * @param elements to initialize this AnfeIpcxPbTagRewriteOperationList with.
     * @returns a new instance of AnfeIpcxPbTagRewriteOperationList with the specified
     *          elements.
     */
    public static AnfeIpcxPbTagRewriteOperationList of(AnfeIpcxPbTagRewriteOperation... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            // Every empty result is the same shared instance.
            return getEmptyInstance();
        }
        // copyOf gives the list its own snapshot, so later changes to the caller's array do not
        // reach it.
        return new AnfeIpcxPbTagRewriteOperationList(ImmutableList.copyOf(elements));
    }

    /**
     * Constructs a AnfeIpcxPbTagRewriteOperationList using the specified elements.
     * 
     * @param collection to initialize this AnfeIpcxPbTagRewriteOperationList with.
     * @returns a new instance of AnfeIpcxPbTagRewriteOperationList with the specified
     *          elements.
     */
    public static AnfeIpcxPbTagRewriteOperationList copyOf(Collection<AnfeIpcxPbTagRewriteOperation> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // The collection is copied at this point, so later changes to it do not show up in the
        // list.
        return new AnfeIpcxPbTagRewriteOperationList(ImmutableList.copyOf(collection));
    }

    /**
     * Tries to restore an AnfeIpcxPbTagRewriteOperationList from a PbStore.
     * 
     * @param pbStore to restore from.
     * @return the restored AnfeIpcxPbTagRewriteOperationList.
     * @throws PbRestorationException if the PbStore is not compatible with this
     *                                class.
     */
    public static AnfeIpcxPbTagRewriteOperationList restore(PbStore pbStore) throws PbRestorationException {
        return AnfeIpcxPbTagRewriteOperationList.Builder.restore(pbStore).build();
    }

    /**
     * Creates a new immutable AnfeIpcxPbTagRewriteOperationList from the specified elements.
     * 
     * @param elements to be part of the list.
     */
    private AnfeIpcxPbTagRewriteOperationList(ImmutableList<AnfeIpcxPbTagRewriteOperation> elements) {
        super(elements);
    }

    /**
     * Writes one nested store per element in list order; restore reads them back in the same
     * order.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (AnfeIpcxPbTagRewriteOperation element : list) {
            storeBuilder.appendStore(element.store());
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxPbTagRewriteOperation[] toArray() {
        // The array is sized exactly to the list, so a new array is always returned and never the
        // backing storage.
        return list.toArray(new AnfeIpcxPbTagRewriteOperation[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AnfeIpcxPbTagRewriteOperationList copyOfImpl(List<AnfeIpcxPbTagRewriteOperation> elements) {
        // Unlike of and copyOf, this path does not return the shared empty instance for an empty
        // input.
        return new AnfeIpcxPbTagRewriteOperationList(ImmutableList.copyOf(elements));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxPbTagRewriteOperation> elements) {
        return new Builder(elements);
    }

    public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxPbTagRewriteOperation, AnfeIpcxPbTagRewriteOperationList, Builder> {

        /**
         * @return a new Builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * @param initialCapacity of the builder.
         * @return a new Builder.
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * @param source to copy data from.
         * @return a new Builder initialized with data contained in the source
         *         component.
         */
        public static Builder copyOf(Collection<AnfeIpcxPbTagRewriteOperation> source) {
            return new Builder(source);
        }

        /**
         * @param source to copy data from.
         * @return a new Builder initialized with data contained in the source
         *         component.
         */
        public static Builder copyOf(AnfeIpcxPbTagRewriteOperationList source) {
            return new Builder(source);
        }

        /**
         * Tries to restore a AnfeIpcxPbTagRewriteOperationList and initialize a Builder
         * with its content.
         * 
         * @param store to restore the AnfeIpcxPbTagRewriteOperationList from.
         * @return a new Builder initialized with the restored
         *         AnfeIpcxPbTagRewriteOperationList.
         * @throws PbRestorationException if the store is not compatible with this
         *                                class.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // The store length is only a capacity hint for the builder.
            final Builder builder = newInstance(store.length());

            // Fail-fast: the first element that cannot be restored aborts the whole restore and
            // throws away what was already collected.
            for (PbStore storeValue : store.stores()) {
                builder.add(AnfeIpcxPbTagRewriteOperation.restore(storeValue));
            }

            return builder;
        }

        /**
         * Constructs a Builder of AnfeIpcxPbTagRewriteOperationList.
         */
        private Builder() {
            // do nothing
        }

        /**
         * Constructs a Builder of AnfeIpcxPbTagRewriteOperationList.
         * 
         * @param initialCapacity of the Builder.
         */
        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        /**
         * Constructs an AnfeIpcxPbTagRewriteOperationList.
         * 
         * @param collection to initialize this Builder with.
         */
        private Builder(Collection<AnfeIpcxPbTagRewriteOperation> collection) {
            super(collection);
        }

        /**
         * Constructs an AnfeIpcxPbTagRewriteOperationList.
         * 
         * @param source to initialize this Builder with.
         */
        private Builder(AnfeIpcxPbTagRewriteOperationList source) {
            super(source);
        }

        @Override
        public AnfeIpcxPbTagRewriteOperation[] toArray() {
            return list.toArray(new AnfeIpcxPbTagRewriteOperation[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxPbTagRewriteOperation> elements) {
            return copyOf(elements);
        }

        @Override
        protected AnfeIpcxPbTagRewriteOperationList copyToListImpl(ArrayList<AnfeIpcxPbTagRewriteOperation> elements) {
            // Goes through copyOf so an empty builder yields the shared empty list.
            return AnfeIpcxPbTagRewriteOperationList.copyOf(elements);
        }

    }

}
