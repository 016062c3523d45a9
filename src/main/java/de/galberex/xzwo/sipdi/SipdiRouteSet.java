/*
 * Holds an immutable ordered list of SipsnRoute values on top of PbBaseArrayList, with a mutable
 * Builder for assembly. store writes each route's encoded string under an index-based address, and
 * Builder.restore decodes the values of a PbStore back into routes. Route sets order themselves
 * route by route, then by length. Empty input maps to one shared empty instance.
 */
package de.galberex.xzwo.sipdi;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.sipsn.SipsnRoute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SipdiRouteSet extends PbBaseArrayList<SipsnRoute, SipdiRouteSet.Builder, SipdiRouteSet> implements Comparable<SipdiRouteSet> {
    /**
     * Shared instance for every empty route set, returned by getEmptyInstance and by copyOf for an
     * empty collection.
     */
    private static final SipdiRouteSet EMPTY_INSTANCE = new SipdiRouteSet(ImmutableList.<SipsnRoute>of());

    public static SipdiRouteSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null collection is rejected. An empty one returns the shared instance instead of
     * allocating a new one.
     */
    public static SipdiRouteSet copyOf(final Collection<SipsnRoute> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new SipdiRouteSet(ImmutableList.copyOf(collection));
    }

    public static SipdiRouteSet restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private SipdiRouteSet(final ImmutableList<SipsnRoute> list) {
        super(list);
    }

    /**
     * The route's position and the list size together form the address, so the entries keep the
     * list's order. For example, a set of three routes writes entries at indexes 0, 1 and 2.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final SipsnRoute route : list) {
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), route.encode());
        }
        return storeBuilder.build();
    }

    @Override
    public SipsnRoute[] toArray() {
        return list.toArray(new SipsnRoute[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Compares element by element and returns the first non-zero result. If one list is a prefix
     * of the other, the shorter one sorts first; for example, [a, b] comes before [a, b, c].
     */
    @Override
    public int compareTo(final SipdiRouteSet o) {
        final int size1 = list.size();
        final int size2 = o.list.size();
        final int sizeMin = Math.min(size1, size2);
        for (int i = 0; i < sizeMin; i++) {
            final int result = list.get(i).compareTo(o.list.get(i));
            if (result != 0) {
                return result;
            }
        }
        return PbIntegers.compare(size1, size2);
    }

    @Override
    protected SipdiRouteSet copyOfImpl(final List<SipsnRoute> list) {
        return new SipdiRouteSet(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<SipsnRoute> list) {
        return new Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<SipsnRoute, SipdiRouteSet, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<SipsnRoute> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final SipdiRouteSet source) {
            return new Builder(source);
        }

        /**
         * Each stored value is decoded on its own. A value that throws PbParsingException is
         * skipped, so the result can hold fewer routes than the store has values.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance(store.stores().size());
            for (final String value : store.values()) {
                try {
                    builder.add(SipsnRoute.decode(value));
                } catch (final PbParsingException ignored) {
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<SipsnRoute> collection) {
            super(collection);
        }

        private Builder(final SipdiRouteSet source) {
            super(source);
        }

        @Override
        public SipsnRoute[] toArray() {
            return list.toArray(new SipsnRoute[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<SipsnRoute> list) {
            return copyOf(list);
        }

        /**
         * Goes through SipdiRouteSet.copyOf, so an empty builder builds the shared empty instance.
         */
        @Override
        protected SipdiRouteSet copyToListImpl(final ArrayList<SipsnRoute> list) {
            return SipdiRouteSet.copyOf(list);
        }
    }
}
