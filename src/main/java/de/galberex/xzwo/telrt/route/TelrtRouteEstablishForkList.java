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
 * TELRT route establish fork list.
 */
public final class TelrtRouteEstablishForkList extends PbBaseArrayList<TelrtRouteEstablishFork, TelrtRouteEstablishForkList.Builder, TelrtRouteEstablishForkList> {

	/** Empty instance of TelrtRouteEstablishForkList. */
	private static final TelrtRouteEstablishForkList EMPTY_INSTANCE = new TelrtRouteEstablishForkList(ImmutableList.<TelrtRouteEstablishFork>of());

	/**
	 * Returns the empty instance of {@link TelrtRouteEstablishForkList};
	 * 
	 * @return the empty instance.
	 */
	public static TelrtRouteEstablishForkList getEmptyInstance() {
		// All empty lists share this one instance, so callers may compare empty results by
		// identity.
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates a {@link TelrtRouteEstablishForkList} from an existing {@link Collection}.
	 * 
	 * @param collection The collection.
	 * @return A {@link TelrtRouteEstablishForkList}
	 * @throws NullPointerException when collection is {@code null} or one of its elements.
	 */
	public static TelrtRouteEstablishForkList copyOf(Collection<TelrtRouteEstablishFork> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// An empty collection returns the shared empty instance instead of allocating a new list,
		// which keeps empty results identical.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		// ImmutableList.copyOf rejects null elements, so a collection holding null fails here with
		// NullPointerException.
		return new TelrtRouteEstablishForkList(ImmutableList.copyOf(collection));
	}

	/**
	 * Restores {@link TelrtRouteEstablishForkList} from the given {@link PbStore}.
	 * 
	 * @param store The store.
	 * @return The result.
	 * @throws NullPointerException when store or one its children is {@code null}.
	 */
	public static TelrtRouteEstablishForkList restore(PbStore store) {
		// Restoring goes through the builder so that each child store is decoded by the element
		// type before the list is frozen.
		return Builder.restore(store).build();
	}

	/**
	 * Creates a new instance of {@link TelrtRouteEstablishForkList}.
	 * 
	 * @param list The delegated list.
	 * @throws NullPointerException when elements or one of its children is {@code null}.
	 */
	private TelrtRouteEstablishForkList(ImmutableList<TelrtRouteEstablishFork> list) {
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

		// Elements are stored in list order under their index addresses, so restoring yields the
		// same order; for three elements the addresses are built from indices 0, 1 and 2 with size
		// 3.
		for (TelrtRouteEstablishFork item : list) {
			// The list size is passed with every index, so each address depends on the total
			// element count as well as on the position.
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
	public TelrtRouteEstablishFork[] toArray() {
		// Sizing the target array to size() lets toArray fill it in place rather than allocate a
		// second array.
		return list.toArray(new TelrtRouteEstablishFork[size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galberex.pb.lists.PbBaseArrayList#toString()
	 */
	@Override
	public String toString() {
		// The text form is the stored form, so two lists with equal stores print alike.
		return store().toString();
	}

	/**
	 * See {@link de.galberex.pb.lists.PbBaseArrayList#copyOfImpl(List)}
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected TelrtRouteEstablishForkList copyOfImpl(List<TelrtRouteEstablishFork> elements) {
		// Unlike copyOf(Collection), this path always allocates, even for an empty list.
		return new TelrtRouteEstablishForkList(ImmutableList.copyOf(elements));
	}

	/**
	 * See {@link de.galberex.pb.lists.PbBaseArrayList#copyToBuilderImpl(ImmutableList)}
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected TelrtRouteEstablishForkList.Builder copyToBuilderImpl(ImmutableList<TelrtRouteEstablishFork> list) {
		return new Builder(list);
	}

	/**
	 * Builder for TelrtRouteEstablishForkList.
	 */
	static public final class Builder extends PbBaseArrayList.Builder<TelrtRouteEstablishFork, TelrtRouteEstablishForkList, Builder> {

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
		static public Builder copyOf(Collection<TelrtRouteEstablishFork> collection) {
			return new Builder(collection);
		}

		/**
		 * Creates a new builder filled with elements of the given {@link TelrtRouteEstablishForkList}.
		 * 
		 * @param list The {@link TelrtRouteEstablishForkList} to fill with.
		 * @return The builder with populated elements.
		 * @throws NullPointerException when list or one of its elements is {@code null}.
		 */
		static public Builder copyOf(TelrtRouteEstablishForkList list) {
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

			// The child count pre-sizes the builder so adding every restored element needs no
			// regrowth.
			int capacity = store.stores().size();

			Builder builder = newInstance(capacity);

			// Children are restored in the order the store yields them, and each child becomes one
			// element.
			for (PbStore child : store.stores()) {
				TelrtRouteEstablishFork element = TelrtRouteEstablishFork.restore(child);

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
		private Builder(Collection<TelrtRouteEstablishFork> collection) {
			super(collection);
		}

		/**
		 * Creates a new builder filled with elements of the given {@link TelrtRouteEstablishForkList}.
		 * 
		 * @param list The {@link TelrtRouteEstablishForkList} to fill.
		 * @throws NullPointerException when list or one of its elements is {@code null}.
		 */
		private Builder(TelrtRouteEstablishForkList list) {
			super(list);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.galberex.pb.lists.PbBaseArrayList.Builder#toArray()
		 */
		@Override
		public TelrtRouteEstablishFork[] toArray() {
			return list.toArray(new TelrtRouteEstablishFork[size()]);
		}

		/**
		 * Builds the list and stores it.
		 * 
		 * @return The store.
		 */
		public PbStore store() {
			// Each call builds a fresh list first, so later builder changes do not affect a store
			// already returned.
			return build().store();
		}

		/**
		 * See {@link PbBaseArrayList.Builder#copyOfImpl(List)}
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected Builder copyOfImpl(List<TelrtRouteEstablishFork> elements) {
			return copyOf(elements);
		}

		/**
		 * See {@link PbBaseArrayList.Builder#copyToListImpl(ArrayList)}
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected TelrtRouteEstablishForkList copyToListImpl(ArrayList<TelrtRouteEstablishFork> list) {
			// Goes through the public copyOf, so an empty builder yields the shared empty
			// instance.
			return TelrtRouteEstablishForkList.copyOf(list);
		}
	}
}
