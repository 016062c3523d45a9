package de.galberex.email.imf;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List of {@link ImfAddressSpec}.
 */
public final class ImfAddressSpecList
		extends PbBaseArrayList<ImfAddressSpec, ImfAddressSpecList.Builder, ImfAddressSpecList> {
	/** Instance representing an empty list. */
	private final static ImfAddressSpecList EMPTY_INSTANCE = new ImfAddressSpecList(ImmutableList.<ImfAddressSpec>of());

	/**
	 * Returns an empty list.
	 *
	 * @return empty list
	 */
	public static ImfAddressSpecList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates a list containing the given elements.
	 *
	 * @param elements elements to put in the list
	 * @return created list
	 */
	public static ImfAddressSpecList of(final ImfAddressSpec... elements) {
		PbArguments.checkNotNull(elements, "elements");

		// An empty array always yields the shared empty instance, so empty lists from of, copyOf
		// and restore are the same object.
		if (elements.length == 0) {
			return getEmptyInstance();
		}

		return new ImfAddressSpecList(ImmutableList.copyOf(elements));
	}

	/**
	 * Creates a list containing the given elements of the given collection.
	 *
	 * @param collection collection, whose elements to put in the list
	 * @return created list
	 */
	public static ImfAddressSpecList copyOf(final Collection<ImfAddressSpec> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		// The collection is copied into an immutable list, so later changes to the caller's
		// collection do not affect this list.
		return new ImfAddressSpecList(ImmutableList.copyOf(collection));
	}

	/**
	 * Restores instance from the given store.
	 *
	 * @param store store containing the data
	 * @return restored instance
	 */
	public static ImfAddressSpecList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Constructor for internal use.
	 *
	 * @param list list to set
	 */
	private ImfAddressSpecList(final ImmutableList<ImfAddressSpec> list) {
		super(list);
	}

	/**
	 * Creates a store filled with the values of this list.
	 *
	 * @return created store
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		// Each element is stored under an address built from its index and the total size; with
		// three elements the addresses come from index 0, 1 and 2 with size 3.
		for (final ImfAddressSpec element : list) {
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), element);
		}
		return storeBuilder.build();
	}

	@Override
	public ImfAddressSpec[] toArray() {
		return list.toArray(new ImfAddressSpec[size()]);
	}

	@Override
	public String toString() {
		// The text form is the store's form, so it shows the stored addresses rather than a plain
		// element list.
		return store().toString();
	}

	@Override
	protected ImfAddressSpecList copyOfImpl(final List<ImfAddressSpec> list) {
		return new ImfAddressSpecList(ImmutableList.copyOf(list));
	}

	@Override
	protected ImfAddressSpecList.Builder copyToBuilderImpl(final ImmutableList<ImfAddressSpec> list) {
		return new ImfAddressSpecList.Builder(list);
	}

	/**
	 * Builder for {@link ImfAddressSpecList}.
	 */
	public static final class Builder
			extends PbBaseArrayList.Builder<ImfAddressSpec, ImfAddressSpecList, ImfAddressSpecList.Builder> {
		/**
		 * Creates a new instance.
		 *
		 * @return created instance
		 */
		public static ImfAddressSpecList.Builder newInstance() {
			return new ImfAddressSpecList.Builder();
		}

		/**
		 * Creates a new instance.
		 *
		 * @param initialCapacity The initial capacity of the list.
		 * @return created instance
		 */
		public static ImfAddressSpecList.Builder newInstance(final int initialCapacity) {
			return new ImfAddressSpecList.Builder(initialCapacity);
		}

		/**
		 * Creates a new list, containing the given elements.
		 *
		 * @param collection collection to copy as new list
		 * @return created list builder
		 */
		public static ImfAddressSpecList.Builder copyOf(final Collection<ImfAddressSpec> collection) {
			return new ImfAddressSpecList.Builder(collection);
		}

		/**
		 * Creates a new list builder.
		 *
		 * @param source list to copy
		 * @return created list builder
		 */
		public static ImfAddressSpecList.Builder copyOf(final ImfAddressSpecList source) {
			return new ImfAddressSpecList.Builder(source);
		}

		/**
		 * Restores instance from the given store.
		 *
		 * @param store store containing the data
		 * @return restored instance builder
		 */
		public static ImfAddressSpecList.Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// The capacity is sized to all stored values, even though some may be skipped below.
			final ImfAddressSpecList.Builder builder = ImfAddressSpecList.Builder.newInstance(store.values().size());
			for (final String valueStr : store.values()) {
				// Values without "@" are dropped silently rather than failing, so a restored list
				// can be shorter than the stored one and its later elements shift to lower
				// indices. Stored values are re-trimmed through the constructor.
				final PbOptional<ImfAddressSpec> value = ImfAddressSpec.fromString(valueStr);
				if (value.isPresent()) {
					builder.add(value.get());
				}
			}
			return builder;
		}

		/**
		 * Constructor.
		 */
		private Builder() {
			// Nothing to do.
		}

		/**
		 * Constructor.
		 *
		 * @param initialCapacity The initial capacity of the list.
		 */
		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		/**
		 * Constructor.
		 *
		 * @param collection collection to copy as new list
		 */
		private Builder(final Collection<ImfAddressSpec> collection) {
			super(collection);
		}

		/**
		 * Constructor.
		 *
		 * @param source list to copy
		 */
		private Builder(final ImfAddressSpecList source) {
			super(source);
		}

		@Override
		public ImfAddressSpec[] toArray() {
			return list.toArray(new ImfAddressSpec[size()]);
		}

		/**
		 * Creates a store filled with the values of this builder.
		 *
		 * @return created store
		 */
		public PbStore store() {
			// Builds a snapshot first, so the store reflects the builder's contents at the time of
			// the call only.
			return build().store();
		}

		@Override
		protected ImfAddressSpecList.Builder copyOfImpl(final List<ImfAddressSpec> list) {
			return ImfAddressSpecList.Builder.copyOf(list);
		}

		@Override
		protected ImfAddressSpecList copyToListImpl(final ArrayList<ImfAddressSpec> list) {
			// Passing through copyOf means an empty builder produces the shared empty list
			// instance.
			return ImfAddressSpecList.copyOf(list);
		}
	}
}
