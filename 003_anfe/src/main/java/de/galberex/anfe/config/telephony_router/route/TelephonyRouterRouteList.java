/*
 * Holds an ordered, unmodifiable sequence of telephony router routes, with PbStore persistence and
 * conversion to and from the xzwo TelrtRouteList form. It can also derive lists that keep only
 * what each route's extractIsolatedEstablishRoute or extractIsolatedReplaceRoute returns. Lists
 * are created through the static factories or the nested Builder, whose build() goes through
 * copyOf. copyOf snapshots the routes into a Guava ImmutableList and returns one shared instance
 * for empty input. store() writes one child store per route keyed by position, and restore reads
 * the children back through a Builder, whose equality, hash and text come from a freshly built
 * list.
 */
package de.galberex.anfe.config.telephony_router.route;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.xzwo.telrt.route.TelrtRoute;
import de.galberex.xzwo.telrt.route.TelrtRouteList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The private constructor and the final ImmutableList field fix the contents once created, which
 * the cached hash depends on.
 */
public final class TelephonyRouterRouteList implements Iterable<TelephonyRouterRoute> {

    /**
     * Shared by every empty result, including empty extractions, an empty restore and an empty
     * build.
     */
    private static final TelephonyRouterRouteList EMPTY_INSTANCE
        = new TelephonyRouterRouteList(ImmutableList.<TelephonyRouterRoute>of());

    public static TelephonyRouterRouteList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Copies rather than wraps the caller's list, so its later changes are not seen;
     * ImmutableList.copyOf throws NullPointerException on a null element, and an empty list yields
     * EMPTY_INSTANCE.
     */
    public static TelephonyRouterRouteList copyOf(final List<TelephonyRouterRoute> routes) {
        checkNotNull(routes, "routes");
        if (routes.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new TelephonyRouterRouteList(ImmutableList.copyOf(routes));
        }
    }

    public static TelephonyRouterRouteList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Maps each xzwo route in iteration order through TelephonyRouterRoute.fromXzwo; an empty
     * source gives the shared empty instance.
     */
    public static TelephonyRouterRouteList fromXzwo(final TelrtRouteList xzwoList) {
        checkNotNull(xzwoList, "xzwoList");
        final Builder builder = Builder.newInstance(xzwoList.size());
        for (final TelrtRoute xzwoRoute : xzwoList) {
            builder.add(TelephonyRouterRoute.fromXzwo(xzwoRoute));
        }
        return builder.build();
    }

    private final ImmutableList<TelephonyRouterRoute> routes;

    // Lazily computed hash code; 0 means not yet computed.
    private int hash;

    private TelephonyRouterRouteList(final ImmutableList<TelephonyRouterRoute> routes) {
        checkNotNull(routes, "routes");
        this.routes = routes;
    }

    public boolean isEmpty() {
        return routes.isEmpty();
    }

    public int size() {
        return routes.size();
    }

    public boolean contains(final TelephonyRouterRoute route) {
        return routes.contains(route);
    }

    public boolean containsAll(final TelephonyRouterRouteList list) {
        checkNotNull(list, "list");
        return routes.containsAll(list.routes);
    }

    public int indexOf(final TelephonyRouterRoute route) {
        checkNotNull(route, "route");
        return routes.indexOf(route);
    }

    public int lastIndexOf(final TelephonyRouterRoute route) {
        checkNotNull(route, "route");
        return routes.lastIndexOf(route);
    }

    public TelephonyRouterRoute get(final int index) {
        return routes.get(index);
    }

    @Override
    public Iterator<TelephonyRouterRoute> iterator() {
        return routes.iterator();
    }

    public ListIterator<TelephonyRouterRoute> listIterator() {
        return routes.listIterator();
    }

    public ListIterator<TelephonyRouterRoute> listIterator(final int index) {
        return routes.listIterator(index);
    }

    /**
     * Builds a separate list from ImmutableList's reversed view, so [r1, r2] becomes [r2, r1].
     */
    public TelephonyRouterRouteList reverse() {
        return copyOf(routes.reverse());
    }

    /**
     * fromIndex is inclusive and toIndex exclusive, as in List.subList; subList(0, size()) yields
     * an equal list and equal bounds yield the empty instance.
     */
    public TelephonyRouterRouteList subList(final int fromIndex, final int toIndex) {
        return copyOf(routes.subList(fromIndex, toIndex));
    }

    public TelephonyRouterRoute[] toArray() {
        return routes.toArray(new TelephonyRouterRoute[size()]);
    }

    /**
     * Collects what extractIsolatedEstablishRoute returns for each route, keeps the present
     * results in route order and drops the empty ones. For [r1, r2, r3] where only r2 yields a
     * route, the result holds one route; if none yield anything, the result is the empty instance.
     */
    public TelephonyRouterRouteList extractIsolatedEstablishRoutes() {
        final Builder listBuilder = Builder.newInstance();
        for (final TelephonyRouterRoute route : this) {
            final PbOptional<TelephonyRouterRoute> optRoute = route.extractIsolatedEstablishRoute();
            if (optRoute.isPresent()) {
                listBuilder.add(optRoute.get());
            }
        }
        return listBuilder.build();
    }

    /**
     * Filters the same way but through extractIsolatedReplaceRoute, so the two derived lists are
     * independent and may differ in size.
     */
    public TelephonyRouterRouteList extractIsolatedReplaceRoutes() {
        final Builder listBuilder = Builder.newInstance();
        for (final TelephonyRouterRoute route : this) {
            final PbOptional<TelephonyRouterRoute> optRoute = route.extractIsolatedReplaceRoute();
            if (optRoute.isPresent()) {
                listBuilder.add(optRoute.get());
            }
        }
        return listBuilder.build();
    }

    /**
     * Each route's store is set under an address built from its index and the list size, for
     * example fromIndex(1, 2) for the second of two routes; restore reads the children back
     * through the Builder.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final TelephonyRouterRoute route : routes) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), route.store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Computes routes.hashCode() once and keeps it in hash; a real hash of 0 looks the same as not
     * computed, so it is recomputed on each call with the same result.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            result = routes.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelephonyRouterRouteList)) {
            return false;
        }
        final TelephonyRouterRouteList other = (TelephonyRouterRouteList) obj;
        // Hashes that have both been computed and differ prove the lists unequal, so the element
        // comparison is skipped; a 0 on either side forces the full comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!routes.equals(other.routes)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text is the PbStore form, so each call serializes every route.
        return store().toString();
    }

    @GwtIncompatible
    public TelrtRouteList toXzwo() {
        final de.galberex.xzwo.telrt.route.TelrtRouteList.Builder builder
            = TelrtRouteList.Builder.newInstance(routes.size());
        for (final TelephonyRouterRoute route : this) {
            builder.add(route.toXzwo());
        }
        return builder.build();
    }

    /**
     * Mutable builder backed by an ArrayList; each build() takes an independent snapshot, so one
     * builder can produce several lists as it is edited.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Elements of the collection are not checked for null here; a null is only reported when
         * build() copies into an ImmutableList.
         */
        public static Builder copyOf(final Collection<? extends TelephonyRouterRoute> routes) {
            return new Builder(routes);
        }

        public static Builder copyOf(final TelephonyRouterRouteList source) {
            return new Builder(source);
        }

        /**
         * Restores one route per child store, presizing the builder to the child count.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = newInstance(store.stores().size());
            for (final PbStore routeStore : store.stores()) {
                builder.add(TelephonyRouterRoute.restore(routeStore));
            }
            return builder;
        }

        /**
         * iterator() and listIterator() return this list's own iterators, so their remove, add and
         * set change the builder directly.
         */
        private final List<TelephonyRouterRoute> routes;

        private Builder() {
            this.routes = new ArrayList<TelephonyRouterRoute>();
        }

        private Builder(final int initialCapacity) {
            this.routes = new ArrayList<TelephonyRouterRoute>(initialCapacity);
        }

        private Builder(final Collection<? extends TelephonyRouterRoute> routes) {
            checkNotNull(routes, "routes");
            this.routes = new ArrayList<TelephonyRouterRoute>(routes);
        }

        private Builder(final TelephonyRouterRouteList source) {
            checkNotNull(source, "source");
            this.routes = new ArrayList<TelephonyRouterRoute>(source.routes);
        }

        public int size() {
            return routes.size();
        }

        public boolean isEmpty() {
            return routes.isEmpty();
        }

        public boolean contains(final TelephonyRouterRoute route) {
            checkNotNull(route, "route");
            return routes.contains(route);
        }

        public boolean containsAll(final TelephonyRouterRouteList list) {
            checkNotNull(list, "list");
            return routes.containsAll(list.routes);
        }

        /**
         * Null is refused before it reaches the list, because build()'s ImmutableList copy does
         * not accept null elements.
         */
        public boolean add(final TelephonyRouterRoute route) {
            checkNotNull(route, "route");
            return routes.add(route);
        }

        public void add(final int index, final TelephonyRouterRoute route) {
            checkNotNull(route, "route");
            routes.add(index, route);
        }

        /**
         * No element check is needed, since a built list's ImmutableList cannot contain null.
         */
        public boolean addAll(final TelephonyRouterRouteList list) {
            checkNotNull(list, "list");
            return routes.addAll(list.routes);
        }

        /**
         * Inserts at index and shifts later routes right; index may equal size() to append.
         */
        public boolean addAll(final int index, final TelephonyRouterRouteList list) {
            checkNotNull(list, "list");
            return routes.addAll(index, list.routes);
        }

        public boolean remove(final TelephonyRouterRoute route) {
            checkNotNull(route, "route");
            return routes.remove(route);
        }

        public PbOptional<TelephonyRouterRoute> remove(final int index) {
            // An out-of-range index throws IndexOutOfBoundsException from the ArrayList rather
            // than giving an empty optional.
            return PbOptional.ofNullable(routes.remove(index));
        }

        /**
         * Removes every occurrence of any route also in list; [r1, r1, r2] minus [r1] leaves [r2].
         */
        public boolean removeAll(final TelephonyRouterRouteList list) {
            checkNotNull(list, "list");
            return routes.removeAll(list.routes);
        }

        /**
         * Keeps only the routes found in list, in their current order and with duplicates; [r1,
         * r2, r1] retained against [r1] gives [r1, r1].
         */
        public boolean retainAll(final TelephonyRouterRouteList list) {
            checkNotNull(list, "list");
            return routes.retainAll(list.routes);
        }

        public void clear() {
            routes.clear();
        }

        public TelephonyRouterRoute get(final int index) {
            return routes.get(index);
        }

        /**
         * Returns the route previously at index; the size is unchanged.
         */
        public TelephonyRouterRoute set(final int index, final TelephonyRouterRoute route) {
            checkNotNull(route, "route");
            return routes.set(index, route);
        }

        public int indexOf(final TelephonyRouterRoute route) {
            checkNotNull(route, "route");
            return routes.indexOf(route);
        }

        public int lastIndexOf(final TelephonyRouterRoute route) {
            checkNotNull(route, "route");
            return routes.lastIndexOf(route);
        }

        public Iterator<TelephonyRouterRoute> iterator() {
            return routes.iterator();
        }

        public ListIterator<TelephonyRouterRoute> listIterator() {
            return routes.listIterator();
        }

        public ListIterator<TelephonyRouterRoute> listIterator(final int index) {
            return routes.listIterator(index);
        }

        /**
         * Copies the range into a new Builder, so it is not a live view and edits to it do not
         * reach this one.
         */
        public Builder subList(final int fromIndex, final int toIndex) {
            return new Builder(routes.subList(fromIndex, toIndex));
        }

        public TelephonyRouterRoute[] toArray() {
            return routes.toArray(new TelephonyRouterRoute[size()]);
        }

        /**
         * An empty builder builds the shared empty instance.
         */
        public TelephonyRouterRouteList build() {
            return TelephonyRouterRouteList.copyOf(routes);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds and hashes a fresh list on each call, so the value tracks the current contents;
         * editing a builder kept in a hash-based collection breaks lookups.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Equal when both currently build equal lists; a Builder is never equal to a
         * TelephonyRouterRouteList.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
