/*
 * Holds an immutable, ordered list of routes and serializes it as a PbStore with one sub-store per
 * route. The static factories share a single empty instance and copy non-empty input into an
 * ImmutableList. Builder.restore rebuilds the list by restoring each sub-store as a route in store
 * order, which matches the order store() appends them. The nested Builder is the mutable side; it
 * converts back into a list through the outer copyOf, so empty results are also the shared
 * instance.
 */
package de.galberex.anfe_ipcx.request_router;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxRequestRouterRouteList
    extends PbBaseArrayList<AnfeIpcxRequestRouterRoute, AnfeIpcxRequestRouterRouteList.Builder, AnfeIpcxRequestRouterRouteList>
{
    /**
     * Returned for every empty result of of and copyOf, so all empty route lists are this one
     * object.
     */
    private static final AnfeIpcxRequestRouterRouteList EMPTY_INSTANCE = new AnfeIpcxRequestRouterRouteList(ImmutableList.of());

    public static AnfeIpcxRequestRouterRouteList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null array is rejected; no arguments give EMPTY_INSTANCE, and a non-empty array is copied
     * so the caller can reuse it.
     */
    public static AnfeIpcxRequestRouterRouteList of(final AnfeIpcxRequestRouterRoute... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        }

        return new AnfeIpcxRequestRouterRouteList(ImmutableList.copyOf(elements));
    }

    /**
     * An empty collection gives EMPTY_INSTANCE; otherwise the elements are copied into a new
     * immutable list.
     */
    public static AnfeIpcxRequestRouterRouteList copyOf(final Collection<AnfeIpcxRequestRouterRoute> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new AnfeIpcxRequestRouterRouteList(ImmutableList.copyOf(collection));
    }

    /**
     * Any PbRestorationException raised while restoring a single route aborts the whole list.
     */
    public static AnfeIpcxRequestRouterRouteList restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private AnfeIpcxRequestRouterRouteList(final ImmutableList<AnfeIpcxRequestRouterRoute> list) {
        super(list);
    }

    /**
     * Appends each route's store in list order; Builder.restore relies on this ordering to rebuild
     * the same sequence.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (final AnfeIpcxRequestRouterRoute element : list) {
            storeBuilder.appendStore(element.store());
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxRequestRouterRoute[] toArray() {
        // Sizing the array to size() lets the list fill and return it directly as a route array.
        return list.toArray(new AnfeIpcxRequestRouterRoute[size()]);
    }

    @Override
    public String toString() {
        // The text is the serialized store, so it follows any change to the store layout.
        return store().toString();
    }

    @Override
    protected AnfeIpcxRequestRouterRouteList copyOfImpl(final List<AnfeIpcxRequestRouterRoute> list) {
        return new AnfeIpcxRequestRouterRouteList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxRequestRouterRoute> list) {
        return new Builder(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<AnfeIpcxRequestRouterRoute, AnfeIpcxRequestRouterRouteList, Builder>
    {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<AnfeIpcxRequestRouterRoute> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AnfeIpcxRequestRouterRouteList source) {
            return new Builder(source);
        }

        /**
         * store.length() only presizes the builder; the routes come from iterating stores(), one
         * restored route per sub-store.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance(store.length());

            for (final PbStore subStore : store.stores()) {
                builder.add(AnfeIpcxRequestRouterRoute.restore(subStore));
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<AnfeIpcxRequestRouterRoute> collection) {
            super(collection);
        }

        private Builder(final AnfeIpcxRequestRouterRouteList source) {
            super(source);
        }

        @Override
        public AnfeIpcxRequestRouterRoute[] toArray() {
            return list.toArray(new AnfeIpcxRequestRouterRoute[size()]);
        }

        /**
         * Builds a new list each time and serializes it, so nothing is cached between calls.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<AnfeIpcxRequestRouterRoute> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxRequestRouterRouteList copyToListImpl(final ArrayList<AnfeIpcxRequestRouterRoute> list) {
            // Uses the outer copyOf, so an empty input yields EMPTY_INSTANCE.
            return AnfeIpcxRequestRouterRouteList.copyOf(list);
        }
    }
}
