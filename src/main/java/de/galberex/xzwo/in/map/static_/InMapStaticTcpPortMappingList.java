package de.galberex.xzwo.in.map.static_;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import de.galberex.in.map.static_.InMapStaticTcpPortMapping;

/**
 * Immutable list of {@link InMapStaticTcpPortMapping}.
 */
public final class InMapStaticTcpPortMappingList extends
		PbBaseArrayList<InMapStaticTcpPortMapping, InMapStaticTcpPortMappingList.Builder, InMapStaticTcpPortMappingList> {
	/**
	 * One shared empty list. copyOf returns it for every empty input.
	 */
	private static final InMapStaticTcpPortMappingList EMPTY_INSTANCE = new InMapStaticTcpPortMappingList(
			ImmutableList.of());

	/**
	 * Get the immutable instance of the empty {@link InMapStaticTcpPortMappingList}.
	 * 
	 * @return immutable instance
	 */
	public static InMapStaticTcpPortMappingList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Create an immutable {@link InMapStaticTcpPortMappingList} with the elements from the given {@link Collection}.
	 * 
	 * @param collection
	 *            elements
	 * @return immutable {@link InMapStaticTcpPortMappingList} with the elements from the given {@link Collection}
	 */
	public static InMapStaticTcpPortMappingList copyOf(final Collection<InMapStaticTcpPortMapping> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// Empty input always returns the shared instance instead of a new list.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new InMapStaticTcpPortMappingList(ImmutableList.copyOf(collection));
	}

	/**
	 * Restore an immutable {@link InMapStaticTcpPortMappingList} from PbStore.
	 * 
	 * @param store
	 *            data
	 * @return immutable {@link InMapStaticTcpPortMappingList}
	 */
	public static InMapStaticTcpPortMappingList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private InMapStaticTcpPortMappingList(final ImmutableList<InMapStaticTcpPortMapping> list) {
		super(list);
	}

	public PbStore store() {
		// Stored as an array with one sub-store per mapping, in list order, which restore reads
		// back in the same order.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final InMapStaticTcpPortMapping mapping : list) {
			storeBuilder.appendStore(mapping.store());
		}
		return storeBuilder.build();
	}

	@SuppressWarnings("unchecked")
	@Override
	public InMapStaticTcpPortMapping[] toArray() {
		return list.toArray(new InMapStaticTcpPortMapping[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected InMapStaticTcpPortMappingList copyOfImpl(final List<InMapStaticTcpPortMapping> list) {
		// Unlike copyOf, this always creates a new instance, even for an empty list.
		return new InMapStaticTcpPortMappingList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<InMapStaticTcpPortMapping> list) {
		return new Builder(list);
	}

	public static final class Builder extends
			PbBaseArrayList.Builder<InMapStaticTcpPortMapping, InMapStaticTcpPortMappingList, Builder> {

		/**
		 * Create an empty list.
		 * 
		 * @return instance
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Create a list with the given initial capacity.
		 * 
		 * @param initialCapacity
		 *            initial capacity
		 * @return instance
		 */
		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		/**
		 * Create a list with an copy of the given elements.
		 * 
		 * @param collection
		 *            elements
		 * @return instance
		 */
		public static Builder copyOf(final Collection<InMapStaticTcpPortMapping> collection) {
			return new Builder(collection);
		}

		/**
		 * Create a mutable copy of the given immutable list.
		 * 
		 * @param source
		 *            source
		 * @return instance
		 */
		public static Builder copyOf(final InMapStaticTcpPortMappingList source) {
			return new Builder(source);
		}

		/**
		 * Restore the list from the given store.
		 * 
		 * @param store
		 *            source
		 * @return instance
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// The length is only a capacity hint. Skipped elements make the result shorter than
			// the stored array.
			final Builder builder = newInstance(store.length());
			for (final PbStore mappingStore : store.stores()) {
				try {
					// Only PbRestorationException is caught. Any other exception from an element
					// aborts the whole restore. Positions after a skipped element shift down by
					// one.
					builder.add(InMapStaticTcpPortMapping.restore(mappingStore));
				} catch (final PbRestorationException e) {
					// element has no valid store. Skip element!
				}
			}

			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<InMapStaticTcpPortMapping> collection) {
			super(collection);
		}

		private Builder(final InMapStaticTcpPortMappingList source) {
			super(source);
		}

		@SuppressWarnings("unchecked")
		@Override
		public InMapStaticTcpPortMapping[] toArray() {
			return list.toArray(new InMapStaticTcpPortMapping[size()]);
		}

		/**
		 * Store the values of the current instance.
		 * 
		 * @return new {@link PbStore} with all values stored
		 */
		public PbStore store() {
			// Builds an immutable snapshot first, so the output matches what build() would return
			// now.
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(final List<InMapStaticTcpPortMapping> list) {
			return copyOf(list);
		}

		@Override
		protected InMapStaticTcpPortMappingList copyToListImpl(final ArrayList<InMapStaticTcpPortMapping> list) {
			// Goes through copyOf, so an empty builder yields the shared empty instance.
			return InMapStaticTcpPortMappingList.copyOf(list);
		}
	}
}
