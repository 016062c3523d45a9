/*
 * Immutable ordered list of TelephonyViaSipRoute backed by a Guava ImmutableList, with a Builder
 * over a mutable ArrayList for edits. The static copyOf is the common exit: it copies routes into
 * an ImmutableList and maps every empty input to one shared instance, and Builder.build, reverse
 * and subList all go through it. store() writes each route as a sub-store addressed by its index,
 * and Builder.restore rebuilds the list by restoring every sub-store in turn. Read methods
 * delegate to the wrapped list, and the hash is cached lazily.
 */
package de.galberex.anfe.config.telephony_via_sip;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class TelephonyViaSipRouteList implements Iterable<TelephonyViaSipRoute> {
	/**
	 * Shared empty list; copyOf returns it for any empty input, so empty lists made through copyOf
	 * are the same object.
	 */
	private static final TelephonyViaSipRouteList EMPTY_INSTANCE = new TelephonyViaSipRouteList(ImmutableList.of());

	public static TelephonyViaSipRouteList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static TelephonyViaSipRouteList copyOf(
		final List<TelephonyViaSipRoute> routes) {
		PbArguments.checkNotNull(routes, "routes");

		// This shortcut is why build(), reverse() and subList() with no routes all return
		// EMPTY_INSTANCE.
		if (routes.isEmpty()) {
			return getEmptyInstance();
		}

		// ImmutableList.copyOf copies a mutable input such as a builder's ArrayList, so later
		// changes to it are not seen here; it throws NullPointerException on a null element.
		return new TelephonyViaSipRouteList(ImmutableList.copyOf(routes));
	}

	public static TelephonyViaSipRouteList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final ImmutableList<TelephonyViaSipRoute> routes;
	/**
	 * Cached hashCode result, where 0 means not yet computed.
	 */
	private int hash;

	private TelephonyViaSipRouteList(final ImmutableList<TelephonyViaSipRoute> routes) {
		PbArguments.checkNotNull(routes, "routes");

		this.routes = routes;
	}

	public boolean isEmpty() {
		return this.routes.isEmpty();
	}

	public int size() {
		return this.routes.size();
	}

	public boolean contains(final TelephonyViaSipRoute route) {
		return this.routes.contains(route);
	}

	public boolean containsAll(final TelephonyViaSipRouteList list) {
		PbArguments.checkNotNull(list, "list");

		return this.routes.containsAll(list.routes);
	}

	public int indexOf(final TelephonyViaSipRoute route) {
		PbArguments.checkNotNull(route, "route");

		// Returns -1 when no equal route is present, as List.indexOf does; lastIndexOf below works
		// the same from the end.
		return this.routes.indexOf(route);
	}

	public int lastIndexOf(final TelephonyViaSipRoute route) {
		PbArguments.checkNotNull(route, "route");

		return this.routes.lastIndexOf(route);
	}

	public TelephonyViaSipRoute get(final int index) {
		// Throws IndexOutOfBoundsException for an index below 0 or at or above size(), per the
		// List contract.
		return this.routes.get(index);
	}

	@Override
	public Iterator<TelephonyViaSipRoute> iterator() {
		// The iterator comes from the ImmutableList, so its remove() is unsupported; edits go
		// through newBuilder().
		return this.routes.iterator();
	}

	public ListIterator<TelephonyViaSipRoute> listIterator() {
		return this.routes.listIterator();
	}

	public ListIterator<TelephonyViaSipRoute> listIterator(final int index) {
		return this.routes.listIterator(index);
	}

	public TelephonyViaSipRouteList reverse() {
		// ImmutableList.reverse gives a reversed view, which copyOf wraps; routes A, B, C become
		// C, B, A, and an empty list yields the shared instance.
		return copyOf(this.routes.reverse());
	}

	public TelephonyViaSipRouteList subList(final int fromIndex, final int toIndex) {
		// Requires 0 ≤ fromIndex ≤ toIndex ≤ size(), else IndexOutOfBoundsException; for example,
		// subList(1, 3) of five routes holds the second and third.
		return copyOf(this.routes.subList(fromIndex, toIndex));
	}

	public TelephonyViaSipRoute[] toArray() {
		// The array is presized to size(), so toArray fills it and returns it instead of
		// allocating another.
		return this.routes.toArray(new TelephonyViaSipRoute[size()]);
	}

	@SuppressWarnings("synthetic-access")
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final TelephonyViaSipRoute route : this.routes) {
			// Each address comes from the route's position and the total count, with size() passed
			// for every entry; the third of five routes is stored under fromIndex(2, 5).
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), route.store());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int temp = this.hash;

		if (temp == 0) {
			// The list hash combines element hashes in order, so the same routes in another order
			// usually hash differently.
			temp = this.routes.hashCode();

			this.hash = temp;
		}

		return temp;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelephonyViaSipRouteList)) {
			return false;
		}

		final TelephonyViaSipRouteList other = (TelephonyViaSipRouteList) obj;
		// Differing cached hashes settle inequality before the element-by-element comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		// Compares element by element, in order, with TelephonyViaSipRoute.equals.
		if (!this.routes.equals(other.routes)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(
			final Collection<? extends TelephonyViaSipRoute> routes) {
			return new Builder(routes);
		}

		public static Builder copyOf(final TelephonyViaSipRouteList source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Presizes to the number of sub-stores, since the loop adds exactly one route per
			// sub-store.
			final Builder builder = newInstance(store.stores().size());

			// Routes are added in the order store.stores() yields them, and keys missing inside a
			// route fall back to that route's builder defaults.
			for (final PbStore routes_s : store.stores()) {
				builder.add(TelephonyViaSipRoute.restore(routes_s));
			}

			return builder;
		}

		/**
		 * The builder's own mutable list; build() copies it through copyOf, so no built list
		 * shares it.
		 */
		private final List<TelephonyViaSipRoute> routes;

		private Builder() {
			this.routes = new ArrayList<>();
		}

		private Builder(final int initialCapacity) {
			this.routes = new ArrayList<>(initialCapacity);
		}

		private Builder(
			final Collection<? extends TelephonyViaSipRoute> routes) {
			PbArguments.checkNotNull(routes, "routes");

			// Copies the collection, so edits to the builder and to the caller's collection stay
			// apart.
			this.routes = new ArrayList<>(routes);
		}

		private Builder(final TelephonyViaSipRouteList source) {
			PbArguments.checkNotNull(source, "source");

			// Copies the source's elements, so edits here leave the immutable source unchanged.
			this.routes = new ArrayList<>(source.routes);
		}

		public int size() {
			return this.routes.size();
		}

		public boolean isEmpty() {
			return this.routes.isEmpty();
		}

		public boolean contains(final TelephonyViaSipRoute route) {
			PbArguments.checkNotNull(route, "route");

			return this.routes.contains(route);
		}

		public boolean containsAll(final TelephonyViaSipRouteList list) {
			PbArguments.checkNotNull(list, "list");

			return this.routes.containsAll(list.routes);
		}

		public boolean add(final TelephonyViaSipRoute route) {
			PbArguments.checkNotNull(route, "route");

			// Duplicates are allowed; the route is appended at the end and ArrayList.add returns
			// true.
			return this.routes.add(route);
		}

		public void add(final int index, final TelephonyViaSipRoute route) {
			PbArguments.checkNotNull(route, "route");

			// Inserts before the element at index; index may equal size() to append, and other
			// out-of-range values throw IndexOutOfBoundsException.
			this.routes.add(index, route);
		}

		public boolean addAll(final TelephonyViaSipRouteList list) {
			PbArguments.checkNotNull(list, "list");

			return this.routes.addAll(list.routes);
		}

		public boolean addAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			// ArrayList.addAll takes an array snapshot first, so passing this builder to itself
			// appends a second copy of its routes.
			return this.routes.addAll(builder.routes);
		}

		public boolean addAll(final Collection<TelephonyViaSipRoute> routes) {
			PbArguments.checkNotNull(routes, "routes");

			return this.routes.addAll(routes);
		}

		public boolean addAll(
			final int index,
			final TelephonyViaSipRouteList list) {
			PbArguments.checkNotNull(list, "list");

			return this.routes.addAll(index, list.routes);
		}

		public boolean addAll(final int index, final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return this.routes.addAll(index, builder.routes);
		}

		public boolean addAll(
			final int index,
			final Collection<TelephonyViaSipRoute> routes) {
			PbArguments.checkNotNull(routes, "routes");

			return this.routes.addAll(index, routes);
		}

		public boolean remove(final TelephonyViaSipRoute route) {
			PbArguments.checkNotNull(route, "route");

			// Removes only the first equal route; the int overload below removes by position and
			// returns the removed route.
			return this.routes.remove(route);
		}

		public TelephonyViaSipRoute remove(final int index) {
			return this.routes.remove(index);
		}

		public boolean removeAll(final TelephonyViaSipRouteList list) {
			PbArguments.checkNotNull(list, "list");

			// Drops every occurrence of each route found in the argument, not just the first.
			return this.routes.removeAll(list.routes);
		}

		public boolean removeAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return this.routes.removeAll(builder.routes);
		}

		public boolean removeAll(final Collection<TelephonyViaSipRoute> routes) {
			PbArguments.checkNotNull(routes, "routes");

			return this.routes.removeAll(routes);
		}

		public boolean retainAll(final TelephonyViaSipRouteList list) {
			PbArguments.checkNotNull(list, "list");

			// Keeps only routes that also occur in the argument, preserving their order and
			// duplicates.
			return this.routes.retainAll(list.routes);
		}

		public boolean retainAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");

			return this.routes.retainAll(builder.routes);
		}

		public boolean retainAll(final Collection<TelephonyViaSipRoute> routes) {
			PbArguments.checkNotNull(routes, "routes");

			return this.routes.retainAll(routes);
		}

		public void clear() {
			this.routes.clear();
		}

		public TelephonyViaSipRoute get(final int index) {
			return this.routes.get(index);
		}

		public TelephonyViaSipRoute set(final int index, final TelephonyViaSipRoute route) {
			PbArguments.checkNotNull(route, "route");

			// Replaces the route in place and returns the one that was at index.
			return this.routes.set(index, route);
		}

		public int indexOf(final TelephonyViaSipRoute route) {
			PbArguments.checkNotNull(route, "route");

			return this.routes.indexOf(route);
		}

		public int lastIndexOf(final TelephonyViaSipRoute route) {
			PbArguments.checkNotNull(route, "route");

			return this.routes.lastIndexOf(route);
		}

		public Iterator<TelephonyViaSipRoute> iterator() {
			// The iterator walks the live ArrayList; changing the builder other than through the
			// iterator during iteration can make it throw ConcurrentModificationException.
			return this.routes.iterator();
		}

		public ListIterator<TelephonyViaSipRoute> listIterator() {
			return this.routes.listIterator();
		}

		public ListIterator<TelephonyViaSipRoute> listIterator(final int index) {
			return this.routes.listIterator(index);
		}

		public Builder subList(final int fromIndex, final int toIndex) {
			// Copies the view into a new builder, so the result is independent of this one; bounds
			// follow List.subList.
			return new Builder(this.routes.subList(fromIndex, toIndex));
		}

		public TelephonyViaSipRoute[] toArray() {
			return this.routes.toArray(new TelephonyViaSipRoute[size()]);
		}

		public TelephonyViaSipRouteList build() {
			// Copies the current routes, so later edits to this builder do not reach the returned
			// list; an empty builder returns the shared empty list.
			return TelephonyViaSipRouteList.copyOf(this.routes);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a list on each call, so the hash follows the current contents and costs a
			// full copy every time.
			return build().hashCode();
		}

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
