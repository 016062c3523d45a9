/*
 * Holds an ordered, immutable sequence of TelrtRouteEstablishAccept values, backed by a Guava
 * ImmutableList, and converts it to and from a PbStore. store() writes each element's own store at
 * an index address. Builder.restore turns each nested store of the input back into an element, in
 * the order the store returns them. The copy hooks let the generic base class create lists and
 * builders of this concrete type.
 */
package de.galberex.xzwo.telrt.route;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The accept targets of a route establish part, in their configured order.
 */
public final class TelrtRouteEstablishAcceptList
	extends PbBaseArrayList<TelrtRouteEstablishAccept, TelrtRouteEstablishAcceptList.Builder, TelrtRouteEstablishAcceptList> {

	public static TelrtRouteEstablishAcceptList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * An empty collection gives the shared empty instance. Any other collection is copied with
	 * ImmutableList.copyOf, which throws on null elements and does not follow later changes to the
	 * collection.
	 */
	public static TelrtRouteEstablishAcceptList copyOf(Collection<TelrtRouteEstablishAccept> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new TelrtRouteEstablishAcceptList(ImmutableList.copyOf(collection));
		}
	}

	public static TelrtRouteEstablishAcceptList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * The element at position i is stored under PbStoreAddress.fromIndex(i, size()). For example,
	 * a list of three accepts yields nested stores at indexes 0, 1 and 2, each holding that
	 * element's store().
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final TelrtRouteEstablishAccept value : list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), value.store());
		}

		return storeBuilder.build();
	}

	@Override
	public TelrtRouteEstablishAccept[] toArray() {
		return list.toArray(new TelrtRouteEstablishAccept[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder
		extends PbBaseArrayList.Builder<TelrtRouteEstablishAccept, TelrtRouteEstablishAcceptList, TelrtRouteEstablishAcceptList.Builder> {

		public static TelrtRouteEstablishAcceptList.Builder newInstance() {
			return new TelrtRouteEstablishAcceptList.Builder();
		}

		public static TelrtRouteEstablishAcceptList.Builder newInstance(int initialCapacity) {
			return new TelrtRouteEstablishAcceptList.Builder(initialCapacity);
		}

		public static TelrtRouteEstablishAcceptList.Builder copyOf(Collection<TelrtRouteEstablishAccept> collection) {
			return new TelrtRouteEstablishAcceptList.Builder(collection);
		}

		public static TelrtRouteEstablishAcceptList.Builder copyOf(TelrtRouteEstablishAcceptList source) {
			return new TelrtRouteEstablishAcceptList.Builder(source);
		}

		/**
		 * Reads the nested stores in their stored order.
		 */
		public static TelrtRouteEstablishAcceptList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final TelrtRouteEstablishAcceptList.Builder result = newInstance();

			// Only nested stores are read. Any plain values at this level are ignored, so they are
			// not kept in the rebuilt list.
			for (final PbStore value : store.stores()) {
				result.add(TelrtRouteEstablishAccept.restore(value));
			}

			return result;
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public TelrtRouteEstablishAccept[] toArray() {
			return list.toArray(new TelrtRouteEstablishAccept[size()]);
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<TelrtRouteEstablishAccept> collection) {
			super(collection);
		}

		private Builder(TelrtRouteEstablishAcceptList source) {
			super(source);
		}

		@Override
		protected TelrtRouteEstablishAcceptList.Builder copyOfImpl(List<TelrtRouteEstablishAccept> list) {
			return copyOf(list);
		}

		/**
		 * Goes through copyOf, so building an empty builder returns the shared empty instance
		 * instead of a new empty list.
		 */
		@Override
		protected TelrtRouteEstablishAcceptList copyToListImpl(ArrayList<TelrtRouteEstablishAccept> list) {
			return TelrtRouteEstablishAcceptList.copyOf(list);
		}
	}

	/**
	 * Shared by getEmptyInstance and by every copyOf call that receives an empty collection.
	 */
	private static final TelrtRouteEstablishAcceptList EMPTY_INSTANCE = new TelrtRouteEstablishAcceptList(ImmutableList.of());

	private TelrtRouteEstablishAcceptList(ImmutableList<TelrtRouteEstablishAccept> list) {
		super(list);
	}

	@Override
	protected TelrtRouteEstablishAcceptList copyOfImpl(List<TelrtRouteEstablishAccept> list) {
		// Unlike the public copyOf, this always creates a new instance, even for an empty list.
		return new TelrtRouteEstablishAcceptList(ImmutableList.copyOf(list));
	}

	@Override
	protected TelrtRouteEstablishAcceptList.Builder copyToBuilderImpl(ImmutableList<TelrtRouteEstablishAccept> list) {
		return new Builder(list);
	}
}
