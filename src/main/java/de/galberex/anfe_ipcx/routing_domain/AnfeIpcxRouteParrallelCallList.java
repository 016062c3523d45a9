/*
 * Keeps an ordered, immutable list of AnfeIpcxRouteParrallelCall values on top of PbBaseArrayList,
 * backed by a Guava ImmutableList. The static factories return one shared instance when given no
 * elements. store() writes an array-form PbStore with one substore per element, in order.
 * Builder.restore reads those substores back in the same order. The protected copy overrides in
 * the list and its Builder supply the concrete types that the generic base class works with.
 */
package de.galberex.anfe_ipcx.routing_domain;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxRouteParrallelCallList
        extends
        PbBaseArrayList<AnfeIpcxRouteParrallelCall, AnfeIpcxRouteParrallelCallList.Builder, AnfeIpcxRouteParrallelCallList> {
    /**
     * Shared empty list; of, copyOf and restore with an empty store all end up returning this
     * object.
     */
    private static final AnfeIpcxRouteParrallelCallList EMPTY_INSTANCE = new AnfeIpcxRouteParrallelCallList(
            ImmutableList.of());

    public static AnfeIpcxRouteParrallelCallList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * ImmutableList.copyOf throws NullPointerException if any element is null, so null elements
     * never reach the list.
     */
    public static AnfeIpcxRouteParrallelCallList of(final AnfeIpcxRouteParrallelCall... elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        return new AnfeIpcxRouteParrallelCallList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxRouteParrallelCallList copyOf(final Collection<AnfeIpcxRouteParrallelCall> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxRouteParrallelCallList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxRouteParrallelCallList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private AnfeIpcxRouteParrallelCallList(final ImmutableList<AnfeIpcxRouteParrallelCall> source) {
        super(source);
    }

    /**
     * Appends each element's store in list order, so index i of the array store holds element i.
     * An empty list gives an empty array store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (final AnfeIpcxRouteParrallelCall element : list) {
            storeBuilder.appendStore(element.store());
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxRouteParrallelCall[] toArray() {
        // Sizes the typed array to size(), so it is filled in place and its runtime type is
        // AnfeIpcxRouteParrallelCall[], not Object[].
        return list.toArray(new AnfeIpcxRouteParrallelCall[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AnfeIpcxRouteParrallelCallList copyOfImpl(final List<AnfeIpcxRouteParrallelCall> list) {
        return new AnfeIpcxRouteParrallelCallList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxRouteParrallelCall> list) {
        return new Builder(list);
    }

    public static final class Builder
            extends
            PbBaseArrayList.Builder<AnfeIpcxRouteParrallelCall, AnfeIpcxRouteParrallelCallList, AnfeIpcxRouteParrallelCallList.Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int capacity) {
            return new Builder(capacity);
        }

        public static Builder copyOf(final Collection<AnfeIpcxRouteParrallelCall> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AnfeIpcxRouteParrallelCallList source) {
            return new Builder(source);
        }

        /**
         * Presizes the builder to store.length() and restores each substore in order. For example,
         * a store holding three substores yields a three-element builder in the same order.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance(store.length());
            for (final PbStore substore : store.stores()) {
                builder.add(AnfeIpcxRouteParrallelCall.restore(substore));
            }

            return builder;
        }

        private Builder() {}

        private Builder(final int capacity) {
            super(capacity);
        }

        private Builder(final Collection<AnfeIpcxRouteParrallelCall> collection) {
            super(collection);
        }

        private Builder(final AnfeIpcxRouteParrallelCallList source) {
            super(source);
        }

        @Override
        public AnfeIpcxRouteParrallelCall[] toArray() {
            return list.toArray(new AnfeIpcxRouteParrallelCall[size()]);
        }

        /**
         * Builds an immutable list first, so the output matches the list's store() for the same
         * elements.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<AnfeIpcxRouteParrallelCall> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxRouteParrallelCallList copyToListImpl(final ArrayList<AnfeIpcxRouteParrallelCall> list) {
            // Routes through the list's public copyOf, so an empty builder produces the shared
            // empty instance.
            return AnfeIpcxRouteParrallelCallList.copyOf(list);
        }
    }
}
