package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.NetworkInterfaceStatus;
import de.galberex.anynodemon.status.NetworkInterfaceStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * {@link MonitorNetworkInterfaceStatusList} is a typed list of {@link MonitorNetworkInterfaceStatus}s.
 * 
 */
public final class MonitorNetworkInterfaceStatusList //
		extends
		PbBaseArrayList<MonitorNetworkInterfaceStatus, MonitorNetworkInterfaceStatusList.Builder, MonitorNetworkInterfaceStatusList> {

	/**
	 * Shared empty list that copyOf returns for every empty input, so empty results are one
	 * instance.
	 */
	private static final MonitorNetworkInterfaceStatusList EMPTY_INSTANCE = new MonitorNetworkInterfaceStatusList(
			ImmutableList.<MonitorNetworkInterfaceStatus> of());

	/**
	 * Orders by comment ignoring case, then by exact comment so that entries differing only in
	 * case still get a fixed order, then by name. A status with a name sorts before one without.
	 * Two statuses with equal comments and no names compare as 0, so their relative order comes
	 * from the stable sort in Collections.sort.
	 */
	private static final Comparator<MonitorNetworkInterfaceStatus> COMMENT_COMPARATOR = new Comparator<MonitorNetworkInterfaceStatus>() {
		@Override
		public int compare(final MonitorNetworkInterfaceStatus o1, final MonitorNetworkInterfaceStatus o2) {
			PbArguments.checkNotNull(o1, "o1");
			PbArguments.checkNotNull(o2, "o2");

			// getComment() is dereferenced directly, so a status whose comment is null throws
			// here.
			int result = o1.getComment().compareToIgnoreCase(o2.getComment());
			if (result == 0) {
				// Breaks case-only ties by char value. For example "eth" and "ETH" tie on line 36,
				// and "ETH" then sorts first because 'E' (69) is less than 'e' (101).
				result = o1.getComment().compareTo(o2.getComment());
			}
			if (result == 0) {
				if (o1.getName().isPresent()) {
					if (o2.getName().isPresent()) {
						result = o1.getName().get().compareTo(o2.getName().get());
					} else {
						result = -1;
					}
				} else {
					if (o2.getName().isPresent()) {
						result = 1;
					} else {
						result = 0;
					}
				}
			}

			return result;
		}
	};

	/**
	 * Returns an empty instance of {@link MonitorNetworkInterfaceStatusList}.
	 * 
	 * @return an empty instance of {@link MonitorNetworkInterfaceStatusList}
	 */
	public static MonitorNetworkInterfaceStatusList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns a new instance of {@link MonitorNetworkInterfaceStatusList} with values taken from the given
	 * {@link NetworkInterfaceStatusList}.
	 * 
	 * @param statusList
	 *            a {@link NetworkInterfaceStatusList}
	 * @return a new instance of {@link MonitorNetworkInterfaceStatusList}
	 */
	public static MonitorNetworkInterfaceStatusList newInstance(final NetworkInterfaceStatusList statusList) {
		return Builder.newInstance(statusList).build();
	}

	/**
	 * Returns a new instance of {@link MonitorNetworkInterfaceStatusList} initialized with {@code collection}.
	 * 
	 * @param collection
	 *            to initialize {@link MonitorNetworkInterfaceStatusList}
	 * @return a new instance of {@link MonitorNetworkInterfaceStatusList}
	 */
	public static MonitorNetworkInterfaceStatusList copyOf(
			final Collection<MonitorNetworkInterfaceStatus> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// An empty collection returns the shared empty instance rather than allocating a new list.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		// ImmutableList.copyOf rejects null elements and detaches the result from later changes to
		// the caller's collection.
		return new MonitorNetworkInterfaceStatusList(ImmutableList.copyOf(collection));
	}

	/**
	 * Returns a new instance of {@link MonitorNetworkInterfaceStatusList} from the given {@link Store} defined by
	 * {@link #store()}.
	 * 
	 * @param store
	 *            the store
	 * @return a new instance of {@link MonitorNetworkInterfaceStatusList}
	 * @see #store()
	 */
	public static MonitorNetworkInterfaceStatusList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Initializes the list of status objects.
	 * 
	 * @param list
	 *            with {@link MonitorNetworkInterfaceStatus} values
	 */
	private MonitorNetworkInterfaceStatusList(final ImmutableList<MonitorNetworkInterfaceStatus> list) {
		super(list);
	}

	/**
	 * Writes each status as a sub-store addressed by its position and the list size, so restore()
	 * can rebuild the list in the same order.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final MonitorNetworkInterfaceStatus status : list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
		}

		return storeBuilder.build();
	}

	@Override
	public MonitorNetworkInterfaceStatus[] toArray() {
		return list.toArray(new MonitorNetworkInterfaceStatus[size()]);
	}

	@Override
	public String toString() {
		// The text form is the store form, so it builds a full store on every call.
		return store().toString();
	}

	/**
	 * Returns a new sorted list and leaves this one unchanged; sorting happens in a builder copy.
	 */
	public MonitorNetworkInterfaceStatusList sortByComment() {
		return copyToBuilderImpl(list).sortByComment().build();
	}

	@Override
	protected MonitorNetworkInterfaceStatusList copyOfImpl(final List<MonitorNetworkInterfaceStatus> list) {
		return new MonitorNetworkInterfaceStatusList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<MonitorNetworkInterfaceStatus> list) {
		return new Builder(list);
	}

	/**
	 * {@link Builder} builds instances of {@link MonitorNetworkInterfaceStatusList}.
	 * 
	 */
	public static final class Builder //
			extends
			PbBaseArrayList.Builder<MonitorNetworkInterfaceStatus, MonitorNetworkInterfaceStatusList, Builder> {

		/**
		 * Returns a new instance of {@link Builder} without any {link MonitorNetworkInterfaceStatus}s.
		 * 
		 * @return a new instance of {@link Builder} without any {link MonitorNetworkInterfaceStatus}s
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Returns a new instance of {@link Builder} with an initial capacity of {@code initialCapacity}.
		 * 
		 * @param initialCapacity
		 *            the initial capacity
		 * @return a new instance of {@link Builder} with an initial capacity of {@code initialCapacity}
		 */
		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		/**
		 * Returns a new instance of {@link Builder} with values taken from the given
		 * {@link NetworkInterfaceStatusList}.
		 * 
		 * @param statusList
		 *            a {@link NetworkInterfaceStatusList}
		 * @return a new instance of {@link Builder}
		 */
		public static Builder newInstance(final NetworkInterfaceStatusList statusList) {
			PbArguments.checkNotNull(statusList, "statusList");

			// Sized to the source so adding every converted status never grows the backing list.
			final Builder builder = newInstance(statusList.size());
			for (final NetworkInterfaceStatus status : statusList) {
				builder.add(MonitorNetworkInterfaceStatus.newInstance(status));
			}

			return builder;
		}

		/**
		 * Returns a new instance of {@link Builder} initialized with {@code collection}.
		 * 
		 * @param collection
		 *            to initialize {@link MonitorNetworkInterfaceStatusList}
		 * @return a new instance of {@link Builder}
		 */
		public static Builder copyOf(final Collection<MonitorNetworkInterfaceStatus> collection) {
			return new Builder(collection);
		}

		/**
		 * Returns a new instance of {@link Builder} initialized with {@code source}.
		 * 
		 * @param source
		 *            to initialize {@link Builder}
		 * @return a new instance of {@link Builder} initialized with {@code source}
		 */
		public static Builder copyOf(final MonitorNetworkInterfaceStatusList source) {
			return new Builder(source);
		}

		/**
		 * Returns a new instance of {@link Builder} from the given {@link Store} defined by {@link #store()}.
		 * 
		 * @param store
		 *            the store
		 * @return a new instance of {@link Builder}
		 * @see #store()
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Only the direct sub-stores are read, one status each, in the order stores() yields
			// them.
			final Builder builder = newInstance(store.stores().size());
			for (final PbStore statusStore : store.stores()) {
				builder.add(MonitorNetworkInterfaceStatus.restore(statusStore));
			}

			return builder;
		}

		/**
		 * Initializes the builder in empty state.
		 */
		private Builder() {
			super();
		}

		/**
		 * Initializes the builder in empty state with a initial capacity of {@code initialCapacity}.
		 * 
		 * @param initialCapacity
		 *            the initial capacity
		 */
		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		/**
		 * Initializes the builder with the values of the given collection.
		 * 
		 * @param collection
		 *            collection with {@link MonitorNetworkInterfaceStatus} values
		 */
		private Builder(final Collection<MonitorNetworkInterfaceStatus> collection) {
			super(collection);
		}

		/**
		 * Initializes the builder with the values of the given list.
		 * 
		 * @param source
		 *            list with {@link MonitorNetworkInterfaceStatus} values
		 */
		private Builder(final MonitorNetworkInterfaceStatusList source) {
			super(source);
		}

		@Override
		public MonitorNetworkInterfaceStatus[] toArray() {
			return list.toArray(new MonitorNetworkInterfaceStatus[size()]);
		}

		/**
		 * Builds a list first, so the store holds the builder's current contents.
		 */
		public PbStore store() {
			return build().store();
		}

		public Builder sortByComment() {
			// Sorts the builder's own list in place and returns the same builder for chaining.
			Collections.sort(list, COMMENT_COMPARATOR);
			return this;
		}

		@Override
		protected Builder copyOfImpl(final List<MonitorNetworkInterfaceStatus> list) {
			return copyOf(list);
		}

		@Override
		protected MonitorNetworkInterfaceStatusList copyToListImpl(
				final ArrayList<MonitorNetworkInterfaceStatus> list) {
			// Goes through copyOf, so an empty builder yields the shared empty instance.
			return MonitorNetworkInterfaceStatusList.copyOf(list);
		}

	}

}
