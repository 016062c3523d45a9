/*
 * Holds an immutable, ordered list of route filter rules and converts it to and from a PbStore.
 * Every factory that receives no elements returns one shared empty instance; otherwise the
 * elements are copied into an ImmutableList. store() writes one sub-store per rule in list order,
 * and Builder.restore reads the sub-stores back in that order, so a round trip keeps the order.
 * The nested Builder collects rules mutably and becomes a list through copyToListImpl, which goes
 * through copyOf and its empty check.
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

public final class AnfeIpcxRequestRouterRouteFilterRuleList
    extends PbBaseArrayList<AnfeIpcxRequestRouterRouteFilterRule, AnfeIpcxRequestRouterRouteFilterRuleList.Builder, AnfeIpcxRequestRouterRouteFilterRuleList>
{
    /**
     * Returned by getEmptyInstance, of and copyOf for every empty input, so callers share this one
     * object.
     */
    private static final AnfeIpcxRequestRouterRouteFilterRuleList EMPTY_INSTANCE = new AnfeIpcxRequestRouterRouteFilterRuleList(ImmutableList.of());

    public static AnfeIpcxRequestRouterRouteFilterRuleList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null array fails the argument check first. Zero arguments yield EMPTY_INSTANCE; otherwise
     * the array is copied, so later writes to it do not reach the list.
     */
    public static AnfeIpcxRequestRouterRouteFilterRuleList of(final AnfeIpcxRequestRouterRouteFilterRule... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        }

        return new AnfeIpcxRequestRouterRouteFilterRuleList(ImmutableList.copyOf(elements));
    }

    /**
     * Follows the same empty rule as of: an empty collection gives EMPTY_INSTANCE, and a non-empty
     * one is copied.
     */
    public static AnfeIpcxRequestRouterRouteFilterRuleList copyOf(final Collection<AnfeIpcxRequestRouterRouteFilterRule> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new AnfeIpcxRequestRouterRouteFilterRuleList(ImmutableList.copyOf(collection));
    }

    /**
     * Parsing is done by Builder.restore, so a PbRestorationException from any malformed sub-store
     * reaches the caller.
     */
    public static AnfeIpcxRequestRouterRouteFilterRuleList restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private AnfeIpcxRequestRouterRouteFilterRuleList(final ImmutableList<AnfeIpcxRequestRouterRouteFilterRule> list) {
        super(list);
    }

    /**
     * Builder.restore depends on this layout of one appended sub-store per rule; an empty list
     * yields a store with no sub-stores.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (final AnfeIpcxRequestRouterRouteFilterRule element : list) {
            storeBuilder.appendStore(element.store());
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxRequestRouterRouteFilterRule[] toArray() {
        // The target array has exactly size() slots, so the list fills it in place and returns a
        // typed rule array rather than Object[].
        return list.toArray(new AnfeIpcxRequestRouterRouteFilterRule[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AnfeIpcxRequestRouterRouteFilterRuleList copyOfImpl(final List<AnfeIpcxRequestRouterRouteFilterRule> list) {
        return new AnfeIpcxRequestRouterRouteFilterRuleList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxRequestRouterRouteFilterRule> list) {
        return new Builder(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<AnfeIpcxRequestRouterRouteFilterRule, AnfeIpcxRequestRouterRouteFilterRuleList, Builder>
    {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<AnfeIpcxRequestRouterRouteFilterRule> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AnfeIpcxRequestRouterRouteFilterRuleList source) {
            return new Builder(source);
        }

        /**
         * Presizes the builder from store.length(), then restores each sub-store as a rule in the
         * order stores() yields them. A failure on any sub-store ends the restore with the
         * exception.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance(store.length());

            for (final PbStore subStore : store.stores()) {
                builder.add(AnfeIpcxRequestRouterRouteFilterRule.restore(subStore));
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<AnfeIpcxRequestRouterRouteFilterRule> collection) {
            super(collection);
        }

        private Builder(final AnfeIpcxRequestRouterRouteFilterRuleList source) {
            super(source);
        }

        @Override
        public AnfeIpcxRequestRouterRouteFilterRule[] toArray() {
            return list.toArray(new AnfeIpcxRequestRouterRouteFilterRule[size()]);
        }

        /**
         * Builds a new list on every call, so the store reflects the builder's contents at that
         * moment.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<AnfeIpcxRequestRouterRouteFilterRule> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxRequestRouterRouteFilterRuleList copyToListImpl(final ArrayList<AnfeIpcxRequestRouterRouteFilterRule> list) {
            return AnfeIpcxRequestRouterRouteFilterRuleList.copyOf(list);
        }
    }
}
