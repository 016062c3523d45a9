/*
 * Immutable, ordered list of SippxSideRoute values with a mutable Builder, both built on
 * PbBaseArrayList. store() turns each route into a nested store addressed by its index, and
 * restore() reads the nested stores back in order through SippxSideRoute.restore. The protected
 * hooks let the base class switch between the list and builder forms.
 */
package de.galberex.xzwo.sippx;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The routes of one side of a SIP proxy stack, in the order they are tried.
 */
public final class SippxSideRouteList
	extends PbBaseArrayList<SippxSideRoute, SippxSideRouteList.Builder, SippxSideRouteList> {

	public static SippxSideRouteList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static SippxSideRouteList copyOf(Collection<SippxSideRoute> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// An empty collection always maps to the one shared empty instance.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new SippxSideRouteList(ImmutableList.copyOf(collection));
		}
	}

	public static SippxSideRouteList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Indices run from 0 in list order with size() passed alongside, so a two-route list uses
		// the addresses from (0,2) and (1,2).
		int index = 0;
		for (final SippxSideRoute value : list) {
			// Each route is written with SippxSideRoute.store(), which is store(false) and so
			// leaves out defaults; this list has no overload that takes store options.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), value.store());
		}

		return storeBuilder.build();
	}

	@Override
	public SippxSideRoute[] toArray() {
		return list.toArray(new SippxSideRoute[size()]);
	}

	@Override
	public String toString() {
		// The text form is the same index-keyed store that store() builds.
		return store().toString();
	}

	public static final class Builder
		extends PbBaseArrayList.Builder<SippxSideRoute, SippxSideRouteList, SippxSideRouteList.Builder> {

		public static SippxSideRouteList.Builder newInstance() {
			return new SippxSideRouteList.Builder();
		}

		public static SippxSideRouteList.Builder newInstance(int initialCapacity) {
			return new SippxSideRouteList.Builder(initialCapacity);
		}

		public static SippxSideRouteList.Builder copyOf(Collection<SippxSideRoute> collection) {
			return new SippxSideRouteList.Builder(collection);
		}

		public static SippxSideRouteList.Builder copyOf(SippxSideRouteList source) {
			return new SippxSideRouteList.Builder(source);
		}

		/**
		 * Reads the nested stores in their stored order.
		 */
		public static SippxSideRouteList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final SippxSideRouteList.Builder result = newInstance();

			for (final PbStore value : store.stores()) {
				// Each nested store yields one route appended at the end, so the restored order
				// matches the order stores() returns.
				result.add(SippxSideRoute.restore(value));
			}

			return result;
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public SippxSideRoute[] toArray() {
			return list.toArray(new SippxSideRoute[size()]);
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<SippxSideRoute> collection) {
			super(collection);
		}

		private Builder(SippxSideRouteList source) {
			super(source);
		}

		@Override
		protected SippxSideRouteList.Builder copyOfImpl(List<SippxSideRoute> list) {
			return copyOf(list);
		}

		@Override
		protected SippxSideRouteList copyToListImpl(ArrayList<SippxSideRoute> list) {
			// Routed through copyOf, so building an empty builder returns the shared empty
			// instance.
			return SippxSideRouteList.copyOf(list);
		}
	}

	private static final SippxSideRouteList EMPTY_INSTANCE = new SippxSideRouteList(ImmutableList.of());

	private SippxSideRouteList(ImmutableList<SippxSideRoute> list) {
		super(list);
	}

	@Override
	protected SippxSideRouteList copyOfImpl(List<SippxSideRoute> list) {
		// Creates a new instance even for an empty list, unlike copyOf.
		return new SippxSideRouteList(ImmutableList.copyOf(list));
	}

	@Override
	protected SippxSideRouteList.Builder copyToBuilderImpl(ImmutableList<SippxSideRoute> list) {
		return new Builder(list);
	}
}
