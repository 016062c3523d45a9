package de.galberex.anfe.config.routing_domain.route;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.telrt.route.TelrtRoute;
import de.galberex.xzwo.telrt.route.TelrtRouteList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;

/**
 * Represents a {@code RoutingDomainRouteList} of the Anynode configuration.
 * Instances of this class are immutable; use {@link Builder} to create a new instance (initialized with the data of an
 * existing instance).
 *
 */
public final class RoutingDomainRouteList implements Iterable<TelephonyRouterRoute>, PbToStoreConvertible {


    /**
     * Shared by copyOf for every empty input, so all empty lists are the same instance and no
     * empty list is allocated twice.
     */
    private static final RoutingDomainRouteList EMPTY_INSTANCE = new RoutingDomainRouteList(ImmutableList.<TelephonyRouterRoute>of());


    /**
     * Gets an empty instance.
     *
     * @return the empty instance
     */
    public static RoutingDomainRouteList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Create a new list that contains the given routes.
     * Equivalent to {@code Builder.copyOf(routes).build()}.
     *
     * @param routes the elements of the new list
     * @return the new list
     */
    public static RoutingDomainRouteList copyOf(List<TelephonyRouterRoute> routes) {
        PbArguments.checkNotNull(routes, "routes");

        // An empty input returns the shared empty instance instead of a new object, so callers
        // must compare lists with equals and not with reference identity.
        if (routes.isEmpty()) {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list, including
        // the builder's internal ArrayList, do not reach this instance. Guava rejects null
        // elements here, so a list holding null fails at this point.
        return new RoutingDomainRouteList(ImmutableList.copyOf(routes));
    }

    /**
     * Restores a list instance from a store.
     * Equivalent to {@code Builder.restore(store).build()}.
     * Takes a store array in which each element is a store from which the corresponding route instance can be
     * restored.
     *
     * @param store the store
     * @return the restored list instance
     */
    public static RoutingDomainRouteList restore(PbStore store) {
        return Builder.restore(store)
                .build();
    }

    /**
     * Create a new list instance from an xzwo object.
     *
     * @param xzwoList the xzwo object
     * @return the new list instance
     */
    public static RoutingDomainRouteList fromXzwo(TelrtRouteList xzwoList) {
        PbArguments.checkNotNull(xzwoList, "xzwoList");

        // Presizes the builder to the source size so that adding one route per source entry never
        // grows the backing array.
        Builder builder = Builder.newInstance(xzwoList.size());
        for (TelrtRoute xzwoRoute : xzwoList) {
            builder.add(TelephonyRouterRoute.fromXzwo(xzwoRoute));
        }
        return builder.build();
    }


    private final ImmutableList<TelephonyRouterRoute> routes;
    /**
     * Lazily computed cache for hashCode; zero means "not yet computed". A list whose real hash is
     * zero, such as the empty list with a hash of 1 or any list that happens to hash to zero, is
     * simply recomputed on each call, which stays correct. The field is not volatile, but racing
     * threads can only write the same value, so a stale zero merely causes a recomputation.
     */
    private int hash;

    /**
     * Private so that every instance wraps an ImmutableList; only copyOf and the empty constant
     * create instances, and both keep the wrapped list unmodifiable.
     */
    private RoutingDomainRouteList(ImmutableList<TelephonyRouterRoute> routes) {
        PbArguments.checkNotNull(routes, "routes");

        this.routes = routes;
    }


    /**
     * @return {@code true} if this list is empty
     */
    public boolean isEmpty() {
        return routes.isEmpty();
    }

    /**
     * @return the number of routes in this list
     */
    public int size() {
        return routes.size();
    }

    /**
     * Checks whether this list contains the given route.
     * Equivalent to {@code indexOf(route) != -1}.
     *
     * @param route the route to check for
     * @return {@code true} if this list contains the route, otherwise {@code false}
     */
    public boolean contains(TelephonyRouterRoute route) {
        // Unlike indexOf, this passes null through to the immutable list without checking it, so
        // contains(null) returns false instead of throwing.
        return routes.contains(route);
    }

    /**
     * Checks whether this list contains all of the given routes.
     *
     * @param list the list of routes to check for
     * @return {@code true} if this list contains all of the given routes, otherwise {@code false}
     */
    public boolean containsAll(RoutingDomainRouteList list) {
        PbArguments.checkNotNull(list, "list");

        return routes.containsAll(list.routes);
    }

    /**
     * Gets the index of the given object in this list.
     * Returns {@code -1} if the object is not contained in the list.
     *
     * @param route the route to get the index of
     * @return the index of the given route, or {@code -1} if this list does not contain the route
     */
    public int indexOf(TelephonyRouterRoute route) {
        PbArguments.checkNotNull(route, "route");

        return routes.indexOf(route);
    }

    /**
     * Gets the last index of the given object in this list.
     * Returns {@code -1} if the object is not contained in the list.
     *
     * @param route the route to get the last index of
     * @return the last index of the given route, or {@code -1} if this list does not contain the route
     */
    public int lastIndexOf(TelephonyRouterRoute route) {
        PbArguments.checkNotNull(route, "route");

        return routes.lastIndexOf(route);
    }

    /**
     * Gets the route with the given index.
     *
     * @param index the index
     * @return the route with the given index.
     * @throws IndexOutOfBoundsException if the index is out of range {@code (index < 0 || index >= size())}
     */
    public TelephonyRouterRoute get(int index) {
        // Returns the shared route object and not a copy; this relies on the routes themselves not
        // being changed through it.
        return routes.get(index);
    }

    /**
     * Gets a new iterator for this list.
     * Equivalent to {@link #listIterator(int) listIterator(0)}.
     *
     * @return the new iterator
     * @see #listIterator(int)
     */
    @Override
    public Iterator<TelephonyRouterRoute> iterator() {
        return routes.iterator();
    }

    /**
     * Gets a new list iterator for this list.
     * Equivalent to {@link #listIterator(int) listIterator(0)}.
     *
     * @return the new list iterator
     * @see #listIterator(int)
     */
    public ListIterator<TelephonyRouterRoute> listIterator() {
        return routes.listIterator();
    }

    /**
     * Gets a new list iterator for this list.
     * The list iterator is initialized to the given index.
     * The implementation returns an immutable view of this list, which means that an attempt to remove an entry while
     * iterating will fail.
     *
     * @param index the index
     * @return the new list iterator
     * @throws IndexOutOfBoundsException if the index is out of range {@code (index < 0 || index > size())}
     */
    public ListIterator<TelephonyRouterRoute> listIterator(int index) {
        return routes.listIterator(index);
    }

    /**
     * Gets a new list with the contents from this list but in reverse order.
     *
     * @return the new list instance
     */
    public RoutingDomainRouteList reverse() {
        // The reversed view of an ImmutableList is itself immutable; copyOf wraps it directly, and
        // an empty list maps to the shared empty instance.
        return copyOf(routes.reverse());
    }

    /**
     * Gets a new list instance which contains a subrange of this list.
     * The new list instance contains the elements of this list, starting at {@code fromIndex} (inclusive) and
     * ending at {@code toIndex} (exclusive).
     *
     * @param fromIndex low endpoint (inclusive) of the subList
     * @param toIndex   high endpoint (exclusive) of the subList
     * @return the new list instance
     * @throws IndexOutOfBoundsException for an illegal endpoint index value
     *                                   {@code (fromIndex < 0 || toIndex > size || fromIndex > toIndex)}
     */
    public RoutingDomainRouteList subList(int fromIndex, int toIndex) {
        // The bounds are checked by the sublist call, so an illegal range throws
        // IndexOutOfBoundsException before copyOf runs. A range with fromIndex equal to toIndex
        // yields the shared empty instance.
        return copyOf(routes.subList(fromIndex, toIndex));
    }

    /**
     * Gets a new array instance which contains the elements of this list.
     * The array is mutable and the elements are the same as returned by {@link #iterator()}.
     *
     * @return the array
     */
    public TelephonyRouterRoute[] toArray() {
        // Passing an array of exactly the list size lets toArray fill it in place, so the caller
        // receives a fresh array typed as RoutingDomainRoute[], not Object[].
        return routes.toArray(new TelephonyRouterRoute[size()]);
    }

    /**
     * Extracts all isolated "establish" routes from the routes in this list.
     * An isolated "establish" route is a route that contains only the "establish" route defined for the referencing
     * routing domain, but no replacement routes.
     *
     * @return the list containing the isolated "establish" routes
     * @see RoutingDomainRoute#extractIsolatedEstablishRoute()
     */
    public RoutingDomainRouteList extractIsolatedEstablishRoutes() {
        // The builder starts empty because the number of matching routes is not known in advance;
        // routes with no isolated part are skipped, so the result may be shorter than this list or
        // empty.
        Builder listBuilder = Builder.newInstance();
        for (TelephonyRouterRoute route : this) {
            final PbOptional<TelephonyRouterRoute> optRoute = route.extractIsolatedEstablishRoute();
            if (optRoute.isPresent()) {
                listBuilder.add(optRoute.get());
            }
        }
        return listBuilder.build();
    }

    /**
     * Extracts all isolated "replace" routes from the routes in this list.
     * An isolated "replace" route is a route that contains only a replacement route for the referencing routing
     * domain, but does not contain other routes.
     *
     * @return the list containing the isolated "replace" routes
     * @see RoutingDomainRoute#extractIsolatedReplaceRoute()
     */
    public RoutingDomainRouteList extractIsolatedReplaceRoutes() {
        // As with the "establish" case, only the routes whose extraction yields a value are kept,
        // in their original order.
        Builder listBuilder = Builder.newInstance();
        for (TelephonyRouterRoute route : this) {
            final PbOptional<TelephonyRouterRoute> optRoute = route.extractIsolatedReplaceRoute();
            if (optRoute.isPresent()) {
                listBuilder.add(optRoute.get());
            }
        }
        return listBuilder.build();
    }


    /**
     * Converts this route list instance to a store.
     * The store is an array in which each element is a store instance which corresponds to a route instance in the
     * list.
     *
     * @param storeOptions the store options
     * @return the store
     */
    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        // Each route becomes one array element in list order; restore reads the elements back in
        // the same order, so the order must stay the same in both directions.
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (TelephonyRouterRoute route : routes) {
            storeBuilder.appendStore(route.store(storeOptions));
        }
        return storeBuilder.build();
    }

    /**
     * Create a new builder instance initialized with the data from this instance.
     * Equivalent to {@code Builder.copyOf(this)}.
     *
     * @return the builder instance
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /**
     * Generate a hash code for the data in this instance.
     * If two {@code RoutingDomainRouteList} instances have the same hash code, they do not necessarily contain the same
     * data.
     * If two {@code RoutingDomainRouteList} instances have different hash codes, they do not contain the same data.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // Reads the field once into a local so that a concurrent write between the check and the
        // return cannot cause zero to be returned after the value has been computed.
        int result = hash;
        if (result == 0) {
            // Delegates to the List contract, so the hash depends on each route's hashCode and on
            // route order: the same routes in a different order usually hash differently.
            result = routes.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Check whether the given objects refers to a {@code RoutingDomainRouteList} and contains the same data as this
     * instance.
     *
     * @param obj the object to check
     * @return {@code true} if this instance and {@code obj} contain the same data, otherwise {@code false}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoutingDomainRouteList)) {
            return false;
        }
        RoutingDomainRouteList other = (RoutingDomainRouteList)obj;

        // Check whether both objects are different. For this check we use the hash code and do not compare the data
        // (if for both objects the hash code has already been generated).
        if (hash != 0 && other.hash != 0) {
            // If the hashes are different, the data cannot be equal (hash code is based on data).
            if (hash != other.hash) {
                return false;
            }
        }

        // The full element-by-element comparison is still needed when the hashes match, because
        // equal hashes do not imply equal data.
        if (!routes.equals(other.routes)) {
            return false;
        }
        return true;
    }

    /**
     * Gets a string representation of this instance.
     * This string representation might be usable to restore an instance of this object.
     * The string representation can sensibly be used for display purposes (e.g. in a GUI, or in logging output).
     *
     * @return the string representation
     */
    @Override
    public String toString() {
        // Uses the store format, so the text has the same array-of-routes shape that store
        // produces.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Creates an xzwo RouteList using the routes in this list.
     *
     * @return the xzwo RouteList
     */
    @GwtIncompatible
    public TelrtRouteList toXzwo() {
        // Presizes the target builder to the route count, because exactly one route is converted
        // and added per element.
        final TelrtRouteList.Builder builder = TelrtRouteList.Builder.newInstance(routes.size());
        for (TelephonyRouterRoute route : this) {
            builder.add(route.toXzwo());
        }
        return builder.build();
    }

    /**
     * Can be used to create instances of {@link RoutingDomainRouteList} objects.
     *
     */
    public static final class Builder {

        /**
         * Creates a new builder instance.
         * Equivalent to {@code new Builder()}.
         *
         * @return the new builder instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Create a new builder instance.
         *
         * @param initialCapacity the initial capacity of the list it will build.
         * @return the new builder instance
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Create a new builder instance initialized with the given routes.
         * Equivalent to {@code new Builder(routes)}.
         *
         * @param routes the routes to be contained in the list to be built
         * @return the new builder instance
         */
        public static Builder copyOf(Collection<? extends TelephonyRouterRoute> routes) {
            return new Builder(routes);
        }

        /**
         * Create a new builder instance initialized with the data from a given {@link RoutingDomainRouteList}
         * instance.
         * Equivalent to {@code new Builder(source)}.
         *
         * @param source the {@link RoutingDomainRouteList} instance with which the new builder will be initialized
         * @return the new builder instance
         */
        public static Builder copyOf(RoutingDomainRouteList source) {
            return new Builder(source);
        }

        /**
         * Restores a {@link RoutingDomainRouteList} builder instance from a store.
         * Takes a store array in which each element is a store from which the corresponding route instance can be
         * restored.
         *
         * @param store the store
         * @return the new builder instance
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Presizes to the element count of the store array; each element must restore as a
            // route, and whatever RoutingDomainRoute.restore does with a malformed element takes
            // effect here.
            final Builder builder = newInstance(store.length());
            for (PbStore routeStore : store.stores()) {
                builder.add(TelephonyRouterRoute.restore(routeStore));
            }
            return builder;
        }


        /**
         * The only mutable state of the builder. It is never exposed directly, and build copies
         * it, so a built list is not affected by later changes made through the builder.
         */
        private final List<TelephonyRouterRoute> routes;


        /**
         * Create a new builder.
         */
        private Builder() {
            routes = new ArrayList<TelephonyRouterRoute>();
        }

        /**
         * Create a new builder.
         *
         * @param initialCapacity the initial capacity of the list it will build.
         */
        private Builder(int initialCapacity) {
            routes = new ArrayList<TelephonyRouterRoute>(initialCapacity);
        }

        /**
         * Create a new builder initialized with the given routes.
         *
         * @param routes the routes to be contained in the list to be built
         */
        private Builder(Collection<? extends TelephonyRouterRoute> routes) {
            PbArguments.checkNotNull(routes, "routes");

            // Copies the collection so that the builder never shares storage with the caller. Null
            // elements are not checked here; they are rejected later when build calls
            // ImmutableList.copyOf.
            this.routes = new ArrayList<TelephonyRouterRoute>(routes);
        }

        /**
         * Create a new builder from an existing {@link RoutingDomainRouteList} instance.
         *
         * @param source the {@link RoutingDomainRouteList} instance with which the new builder will be initialized
         */
        private Builder(RoutingDomainRouteList source) {
            PbArguments.checkNotNull(source, "source");

            // Copies the immutable source into a mutable ArrayList, so the builder can be edited
            // without affecting the source list.
            this.routes = new ArrayList<TelephonyRouterRoute>(source.routes);
        }


        /**
         * @return the number of routes in this list
         */
        public int size() {
            return routes.size();
        }

        /**
         * @return {@code true} if this list is empty
         */
        public boolean isEmpty() {
            return routes.isEmpty();
        }

        /**
         * Checks whether this list contains the given route.
         * Equivalent to {@code indexOf(route) != -1}.
         *
         * @param route the route to check for
         * @return {@code true} if this list contains the route, otherwise {@code false}
         */
        public boolean contains(TelephonyRouterRoute route) {
            PbArguments.checkNotNull(route, "route");

            return routes.contains(route);
        }

        /**
         * Checks whether this list contains all of the given routes.
         *
         * @param list the list of routes to check for
         * @return {@code true} if this list contains all of the given routes, otherwise {@code false}
         */
        public boolean containsAll(RoutingDomainRouteList list) {
            PbArguments.checkNotNull(list, "list");

            return routes.containsAll(list.routes);
        }

        /**
         * Append the given route at the end of this list.
         *
         * @param route the route to append
         * @return {@code true} for compatibility with {@link List#add(Object)}
         */
        public boolean add(TelephonyRouterRoute route) {
            PbArguments.checkNotNull(route, "route");

            return routes.add(route);
        }

        /**
         * Insert the given route at the given index in this list.
         * Inserting an element preserves the contents of the list and increases its size by one.
         *
         * @param index the index
         * @param route the route
         * @throws IndexOutOfBoundsException if the index is out of range {@code (index < 0 || index > size())}
         */
        public void add(int index, TelephonyRouterRoute route) {
            PbArguments.checkNotNull(route, "route");

            routes.add(index, route);
        }

        /**
         * Appends all of the given routes at the end of this list.
         * The routes are appended in the order in which they are returned by the traversal specified by the other list.
         *
         * @param list the list containing the routes to append
         * @return {@code true} if this list was modified
         */
        public boolean addAll(RoutingDomainRouteList list) {
            PbArguments.checkNotNull(list, "list");

            return routes.addAll(list.routes);
        }

        /**
         * Inserts all of the given routes into this list, starting at the given position.
         * Shifts the route currently at that position (if any) and any subsequent routes to the right (increases their
         * indices).
         * The new routes appear in the list in the order in which they are returned by the traversal specified by the
         * other list.
         *
         * @param index the index
         * @param list  the list containing the routes to append
         * @return {@code true} if this list was modified
         * @throws IndexOutOfBoundsException if the index is out of range {@code (index < 0 || index > size())}
         */
        public boolean addAll(int index, RoutingDomainRouteList list) {
            PbArguments.checkNotNull(list, "list");

            return routes.addAll(index, list.routes);
        }

        /**
         * Removes the first occurrence of the given route from this list.
         * If the route is not contained in this list, the list is not modified.
         *
         * @param route the route to remove from this list
         * @return {@code true} in case one route was removed, {@code false} in case the list was not modified
         */
        public boolean remove(TelephonyRouterRoute route) {
            PbArguments.checkNotNull(route, "route");

            return routes.remove(route);
        }

        /**
         * Removes the route at the given position in this list.
         *
         * @param index the index
         * @return the removed route
         * @throws IndexOutOfBoundsException if the index is out of range {@code (index < 0 || index >= size())}
         */
        public PbOptional<TelephonyRouterRoute> remove(int index) {
            // ArrayList.remove(int) throws when the index is out of range and returns the removed
            // element otherwise. Because add and set reject null, the optional is present whenever
            // this method returns.
            return PbOptional.ofNullable(routes.remove(index));
        }

        /**
         * Removes from this list all of its routes that are contained in the given list.
         *
         * @param list the list containing the routes to be removed from this list
         * @return {@code true} if this list was modified
         */
        public boolean removeAll(RoutingDomainRouteList list) {
            PbArguments.checkNotNull(list, "list");

            return routes.removeAll(list.routes);
        }

        /**
         * Retains only the routes in this list that are contained in the given list.
         * In other words, removes from this list all of its routes that are not contained in the given list.
         *
         * @param list the list containing the routes that should be retained in this list
         * @return {@code true} if this list was modified
         */
        public boolean retainAll(RoutingDomainRouteList list) {
            PbArguments.checkNotNull(list, "list");

            return routes.retainAll(list.routes);
        }

        /**
         * Removes all routes from this list.
         * The list will be empty after this call returns.
         */
        public void clear() {
            routes.clear();
        }

        /**
         * Gets the route with the given index.
         *
         * @param index the index
         * @return the route with the given index.
         * @throws IndexOutOfBoundsException if the index is out of range {@code (index < 0 || index >= size())}
         */
        public TelephonyRouterRoute get(int index) {
            return routes.get(index);
        }

        /**
         * Replaces the route at the given index with another route.
         *
         * @param index the index
         * @param route the new route
         * @return the route previously at the given index
         * @throws IndexOutOfBoundsException if the index is out of range {@code (index < 0 || index >= size())}
         */
        public TelephonyRouterRoute set(int index, TelephonyRouterRoute route) {
            PbArguments.checkNotNull(route, "route");

            return routes.set(index, route);
        }

        /**
         * Gets the index of the given object in this list.
         * Returns {@code -1} if the object is not contained in the list.
         *
         * @param route the route to get the index of
         * @return the index of the given route, or {@code -1} if this list does not contain the route
         */
        public int indexOf(TelephonyRouterRoute route) {
            PbArguments.checkNotNull(route, "route");

            return routes.indexOf(route);
        }

        /**
         * Gets the last index of the given object in this list.
         * Returns {@code -1} if the object is not contained in the list.
         *
         * @param route the route to get the last index of
         * @return the last index of the given route, or {@code -1} if this list does not contain the route
         */
        public int lastIndexOf(TelephonyRouterRoute route) {
            PbArguments.checkNotNull(route, "route");

            return routes.lastIndexOf(route);
        }

        /**
         * Gets an iterator for iterating over the routes in this list.
         *
         * @return an iterator for iterating over the routes in this list
         */
        public Iterator<TelephonyRouterRoute> iterator() {
            return routes.iterator();
        }

        /**
         * Gets a list iterator for iterating over the routes in this list.
         *
         * @return a list iterator for iterating over the routes in this list
         */
        public ListIterator<TelephonyRouterRoute> listIterator() {
            return routes.listIterator();
        }

        /**
         * Gets a list iterator for iterating over the routes in this list.
         * The list iterator is initialized to the given index.
         *
         * @param index the index
         * @return a list iterator for iterating over the routes in this list
         * @throws IndexOutOfBoundsException if the index is out of range {@code (index < 0 || index > size())}
         */
        public ListIterator<TelephonyRouterRoute> listIterator(int index) {
            return routes.listIterator(index);
        }

        /**
         * Creates a new builder containing a subrange of this list.
         * The new builder contains the elements of this list, starting at {@code fromIndex} (inclusive) and ending at
         * {@code toIndex} (exclusive).
         *
         * @param fromIndex low endpoint (inclusive) of the subList
         * @param toIndex   high endpoint (exclusive) of the subList
         * @return the new builder instance
         * @throws IndexOutOfBoundsException for an illegal endpoint index value
         *                                   {@code (fromIndex < 0 || toIndex > size() || fromIndex > toIndex)}
         */
        public Builder subList(int fromIndex, int toIndex) {
            // Copies the sublist view into a new builder, so edits made to the new builder do not
            // change this builder's list.
            return new Builder(routes.subList(fromIndex, toIndex));
        }

        /**
         * Gets a new array instance which contains the routes in this list.
         * The array is mutable and the routes are the same as returned by {@link #iterator()}.
         *
         * @return the array
         */
        public TelephonyRouterRoute[] toArray() {
            return routes.toArray(new TelephonyRouterRoute[size()]);
        }

        /**
         * Builds a {@link RoutingDomainRouteList} instance.
         *
         * @return the new {@link RoutingDomainRouteList} instance
         */
        public RoutingDomainRouteList build() {
            // Each call takes a new snapshot, so repeated builds from the same builder produce
            // independent instances; an empty builder yields the shared empty instance.
            return RoutingDomainRouteList.copyOf(routes);
        }

        /**
         * Converts contents of this builder to a store.
         * Equivalent to {@code build().store(storeOptions)}.
         *
         * @param storeOptions the store options
         * @return the store
         */
        public PbStore store(PbStoreOptions storeOptions) {
            return build()
                    .store(storeOptions);
        }


        /**
         * Generates a hash code for the data in this builder.
         * Equivalent to {@code build().hashCode()}.
         *
         * @return the hash code
         */
        @Override
        public int hashCode() {
            // Builds a full immutable copy on every call, so the hash reflects the current
            // contents at that moment. It is unsuitable as a key in a hash-based collection while
            // the builder is still being changed.
            return build()
                    .hashCode();
        }

        /**
         * Checks whether the given objects refers to a {@code RoutingDomainRouteList.Builder} and contains the same data
         * as this builder.
         * Equivalent to {@code build().equals(((Builder)obj).build())} (but also checks for {@code this == obj}).
         *
         * @param obj the object to check
         * @return {@code true} if this builder and {@code obj} contain the same data, otherwise {@code false}
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder)obj;

            // Compares built snapshots, so two builders are equal exactly when the lists they
            // would build at that moment are equal.
            return build()
                    .equals(other.build());
        }

        /**
         * Gets a string representation of this builder.
         * Equivalent to {@code build().toString()}.
         * This string representation might be usable to restore an instance of this object.
         * The string representation can sensibly be used for display purposes (e.g. in a GUI, or in logging output).
         *
         * @return the string representation
         */
        @Override
        public String toString() {
            return build()
                    .toString();
        }

    }

}
