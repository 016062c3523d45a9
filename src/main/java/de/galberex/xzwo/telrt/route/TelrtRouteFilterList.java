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
 * TELRT route filter list.
 */
public final class TelrtRouteFilterList extends PbBaseArrayList<TelrtRouteFilter, TelrtRouteFilterList.Builder, TelrtRouteFilterList> {

	/** Empty instance of TelrtRouteFilterList. */
	private static final TelrtRouteFilterList EMPTY_INSTANCE = new TelrtRouteFilterList(ImmutableList.<TelrtRouteFilter>of());

	/**
	 * Returns the empty instance of {@link TelrtRouteFilterList};
	 * 
	 * @return the empty instance.
	 */
	public static TelrtRouteFilterList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates a {@link TelrtRouteFilterList} from an existing {@link Collection}.
	 * 
	 * @param collection The collection.
	 * @return A {@link TelrtRouteFilterList}
	 * @throws NullPointerException when collection is {@code null} or one of its elements.
	 */
	public static TelrtRouteFilterList copyOf(Collection<TelrtRouteFilter> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// An empty collection returns the shared empty instance instead of allocating a new list.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		// ImmutableList.copyOf rejects null elements, so a null element fails here with
		// NullPointerException.
		return new TelrtRouteFilterList(ImmutableList.copyOf(collection));
	}

	/**
	 * Restores {@link TelrtRouteFilterList} from the given {@link PbStore}.
	 * 
	 * @param store The store.
	 * @return The result.
	 * @throws NullPointerException when store or one its children is {@code null}.
	 */
	public static TelrtRouteFilterList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Creates a new instance of {@link TelrtRouteFilterList}.
	 * 
	 * @param list The delegated list.
	 * @throws NullPointerException when elements or one of its children is {@code null}.
	 */
	private TelrtRouteFilterList(ImmutableList<TelrtRouteFilter> list) {
		super(list);
	}

	/**
	 * Stores all elements, each under its index address.
	 * 
	 * @return The store.
	 */
	public PbStore store() {
		PbStore.Builder builder = PbStore.Builder.newInstance();
		int i = 0;

		for (TelrtRouteFilter item : list) {
			// Elements are stored in list order under index addresses built with the total size,
			// so restoring keeps the order.
			builder.setStore(PbStoreAddress.fromIndex(i++, size()), item.store());
		}

		return builder.build();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galberex.pb.lists.PbBaseArrayList#toArray()
	 */
	@Override
	public TelrtRouteFilter[] toArray() {
		return list.toArray(new TelrtRouteFilter[size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galberex.pb.lists.PbBaseArrayList#toString()
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * See {@link de.galberex.pb.lists.PbBaseArrayList#copyOfImpl(List)}
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected TelrtRouteFilterList copyOfImpl(List<TelrtRouteFilter> elements) {
		return new TelrtRouteFilterList(ImmutableList.copyOf(elements));
	}

	/**
	 * See {@link de.galberex.pb.lists.PbBaseArrayList#copyToBuilderImpl(ImmutableList)}
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected TelrtRouteFilterList.Builder copyToBuilderImpl(ImmutableList<TelrtRouteFilter> list) {
		return new Builder(list);
	}

	/**
	 * Builder for TelrtRouteFilterList.
	 */
	static public final class Builder extends PbBaseArrayList.Builder<TelrtRouteFilter, TelrtRouteFilterList, Builder> {

		/**
		 * Creates a new builder.
		 * 
		 * @return a new builder.
		 */
		static public Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new builder with the given initial capacity.
		 * 
		 * @param capacity The initial capacity.
		 * @return A new builder.
		 */
		static public Builder newInstance(int capacity) {
			return new Builder(capacity);
		}

		/**
		 * Creates a new builder and calls {@code addAll(collection)}.
		 * 
		 * @param collection The collection.
		 * @return The builder with populated elements.
		 * @see {@link Builder#addAll(Collection)}
		 */
		static public Builder copyOf(Collection<TelrtRouteFilter> collection) {
			return new Builder(collection);
		}

		/**
		 * Creates a new builder filled with elements of the given {@link TelrtRouteFilterList}.
		 * 
		 * @param list The {@link TelrtRouteFilterList} to fill with.
		 * @return The builder with populated elements.
		 * @throws NullPointerException when list or one of its elements is {@code null}.
		 */
		static public Builder copyOf(TelrtRouteFilterList list) {
			return new Builder(list);
		}

		/**
		 * Creates a new builder and restores all elements from the given store.
		 * 
		 * @param store The store.
		 * @return The builder with restored elements.
		 * @throws NullPointerException when store or one of its child is {@code null}.
		 */
		static public Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// The child count pre-sizes the builder for the restored elements.
			int capacity = store.stores().size();

			Builder builder = newInstance(capacity);

			// Each child store is decoded into one element, in the order the store yields them.
			for (PbStore child : store.stores()) {
				TelrtRouteFilter element = TelrtRouteFilter.restore(child);

				builder.add(element);
			}

			return builder;
		}

		/**
		 * Creates a new builder.
		 */
		private Builder() {
			// Nothing to do.
		}

		/**
		 * Creates a new builder with the given initial capacity.
		 * 
		 * @param minCapacity The initial capacity.
		 */
		private Builder(int minCapacity) {
			super(minCapacity);
		}

		/**
		 * Creates a new builder and calls {@code addAll(collection)}.
		 * 
		 * @param collection The collection.
		 * @see {@link Builder#addAll(Collection)}
		 */
		private Builder(Collection<TelrtRouteFilter> collection) {
			super(collection);
		}

		/**
		 * Creates a new builder filled with elements of the given {@link TelrtRouteFilterList}.
		 * 
		 * @param list The {@link TelrtRouteFilterList} to fill.
		 * @throws NullPointerException when list or one of its elements is {@code null}.
		 */
		private Builder(TelrtRouteFilterList list) {
			super(list);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.galberex.pb.lists.PbBaseArrayList.Builder#toArray()
		 */
		@Override
		public TelrtRouteFilter[] toArray() {
			return list.toArray(new TelrtRouteFilter[size()]);
		}

		/**
		 * Builds the list and stores it.
		 * 
		 * @return The store.
		 */
		public PbStore store() {
			// Builds a fresh list on each call, so the returned store is unaffected by later
			// builder changes.
			return build().store();
		}

		/**
		 * See {@link PbBaseArrayList.Builder#copyOfImpl(List)}
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected Builder copyOfImpl(List<TelrtRouteFilter> elements) {
			return copyOf(elements);
		}

		/**
		 * See {@link PbBaseArrayList.Builder#copyToListImpl(ArrayList)}
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected TelrtRouteFilterList copyToListImpl(ArrayList<TelrtRouteFilter> list) {
			// Goes through the public copyOf, so an empty builder yields the shared empty
			// instance.
			return TelrtRouteFilterList.copyOf(list);
		}
	}
}
