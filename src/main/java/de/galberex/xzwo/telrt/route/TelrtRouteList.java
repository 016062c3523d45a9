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
 * TELRT route list.
 */
public final class TelrtRouteList extends PbBaseArrayList<TelrtRoute, TelrtRouteList.Builder, TelrtRouteList> {

	/** Empty instance of TelrtRouteList. */
	private static final TelrtRouteList EMPTY_INSTANCE = new TelrtRouteList(ImmutableList.<TelrtRoute>of());

	/**
	 * Returns the empty instance of {@link TelrtRouteList};
	 * 
	 * @return the empty instance.
	 */
	public static TelrtRouteList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates a {@link TelrtRouteList} from an existing {@link Collection}.
	 * 
	 * @param collection The collection.
	 * @return A {@link TelrtRouteList}
	 * @throws NullPointerException when collection is {@code null} or one of its elements.
	 */
	public static TelrtRouteList copyOf(Collection<TelrtRoute> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// An empty collection returns the shared empty instance instead of allocating a new list.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		// ImmutableList.copyOf rejects null elements, so a null element fails here with
		// NullPointerException.
		return new TelrtRouteList(ImmutableList.copyOf(collection));
	}

	/**
	 * Restores {@link TelrtRouteList} from the given {@link PbStore}.
	 * 
	 * @param store The store.
	 * @return The result.
	 * @throws NullPointerException when store or one its children is {@code null}.
	 */
	public static TelrtRouteList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Creates a new instance of {@link TelrtRouteList}.
	 * 
	 * @param list The delegated list.
	 * @throws NullPointerException when elements or one of its children is {@code null}.
	 */
	private TelrtRouteList(ImmutableList<TelrtRoute> list) {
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

		for (TelrtRoute item : list) {
			// Elements are stored under index addresses built with the total size, keeping list
			// order across store and restore.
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
	public TelrtRoute[] toArray() {
		return list.toArray(new TelrtRoute[size()]);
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
	protected TelrtRouteList copyOfImpl(List<TelrtRoute> elements) {
		return new TelrtRouteList(ImmutableList.copyOf(elements));
	}

	/**
	 * See {@link de.galberex.pb.lists.PbBaseArrayList#copyToBuilderImpl(ImmutableList)}
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected TelrtRouteList.Builder copyToBuilderImpl(ImmutableList<TelrtRoute> list) {
		return new Builder(list);
	}

	/**
	 * Builder for TelrtRouteList.
	 */
	static public final class Builder extends PbBaseArrayList.Builder<TelrtRoute, TelrtRouteList, Builder> {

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
		static public Builder copyOf(Collection<TelrtRoute> collection) {
			return new Builder(collection);
		}

		/**
		 * Creates a new builder filled with elements of the given {@link TelrtRouteList}.
		 * 
		 * @param list The {@link TelrtRouteList} to fill with.
		 * @return The builder with populated elements.
		 * @throws NullPointerException when list or one of its elements is {@code null}.
		 */
		static public Builder copyOf(TelrtRouteList list) {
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

			// Each child store becomes one route, in the order the store yields them.
			for (PbStore child : store.stores()) {
				TelrtRoute element = TelrtRoute.restore(child);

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
		private Builder(Collection<TelrtRoute> collection) {
			super(collection);
		}

		/**
		 * Creates a new builder filled with elements of the given {@link TelrtRouteList}.
		 * 
		 * @param list The {@link TelrtRouteList} to fill.
		 * @throws NullPointerException when list or one of its elements is {@code null}.
		 */
		private Builder(TelrtRouteList list) {
			super(list);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.galberex.pb.lists.PbBaseArrayList.Builder#toArray()
		 */
		@Override
		public TelrtRoute[] toArray() {
			return list.toArray(new TelrtRoute[size()]);
		}

		/**
		 * Builds the list and stores it.
		 * 
		 * @return The store.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * See {@link PbBaseArrayList.Builder#copyOfImpl(List)}
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected Builder copyOfImpl(List<TelrtRoute> elements) {
			return copyOf(elements);
		}

		/**
		 * See {@link PbBaseArrayList.Builder#copyToListImpl(ArrayList)}
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected TelrtRouteList copyToListImpl(ArrayList<TelrtRoute> list) {
			// Goes through the public copyOf, so an empty builder yields the shared empty
			// instance.
			return TelrtRouteList.copyOf(list);
		}
	}
}
