package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.NodeDetailStatus;
import de.galberex.anynodemon.status.NodeDetailStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable, typed list of MonitorNodeDetailStatus values that can be written to a Store and
 * restored from one.
 */
public final class MonitorNodeDetailStatusList //
		extends
		PbBaseArrayList<MonitorNodeDetailStatus, MonitorNodeDetailStatusList.Builder, MonitorNodeDetailStatusList> {

	/**
	 * Shared empty list that copyOf returns for every empty input.
	 */
	private static final MonitorNodeDetailStatusList EMPTY_INSTANCE = new MonitorNodeDetailStatusList(
			ImmutableList.<MonitorNodeDetailStatus> of());

	/**
	 * Returns an empty instance of {@link MonitorNodeDetailStatusList}.
	 * 
	 * @return an empty instance of {@link MonitorNodeDetailStatusList}
	 */
	public static MonitorNodeDetailStatusList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns a new instance of {@link MonitorNodeDetailStatusList} initialized with {@code collection}.
	 * 
	 * @param collection
	 *            to initialize {@link MonitorNodeDetailStatusList}
	 * @return a new instance of {@link MonitorNodeDetailStatusList}
	 */
	public static MonitorNodeDetailStatusList copyOf(final Collection<MonitorNodeDetailStatus> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// An empty collection returns the shared empty instance rather than a new list.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		// ImmutableList.copyOf rejects null elements and takes a copy independent of the caller's
		// collection.
		return new MonitorNodeDetailStatusList(ImmutableList.copyOf(collection));
	}

	/**
	 * Returns a new instance of {@link MonitorNodeDetailStatusList} from the given {@link Store} defined by
	 * {@link #store()}.
	 * 
	 * @param store
	 *            the store
	 * @return a new instance of {@link MonitorNodeDetailStatusList}
	 * @see #store()
	 */
	public static MonitorNodeDetailStatusList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Initializes the list of status objects.
	 * 
	 * @param list
	 *            with {@link MonitorNodeDetailStatus} values
	 */
	private MonitorNodeDetailStatusList(final ImmutableList<MonitorNodeDetailStatus> list) {
		super(list);
	}

	/**
	 * Each status goes under an address built from its index and the list size, which keeps the
	 * order for restore().
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final MonitorNodeDetailStatus status : list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
		}

		return storeBuilder.build();
	}

	@Override
	public MonitorNodeDetailStatus[] toArray() {
		return list.toArray(new MonitorNodeDetailStatus[size()]);
	}

	@Override
	public String toString() {
		// The text form is the store form, built fresh on every call.
		return store().toString();
	}

	@Override
	protected MonitorNodeDetailStatusList copyOfImpl(final List<MonitorNodeDetailStatus> list) {
		return new MonitorNodeDetailStatusList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<MonitorNodeDetailStatus> list) {
		return new Builder(list);
	}

	/**
	 * {@link Builder} builds instances of {@link MonitorNodeDetailStatusList}.
	 * 
	 */
	public static final class Builder //
			extends PbBaseArrayList.Builder<MonitorNodeDetailStatus, MonitorNodeDetailStatusList, Builder> {

		/**
		 * Returns a new instance of {@link Builder} without any {link MonitorNodeDetailStatus}s.
		 * 
		 * @return a new instance of {@link Builder} without any {link MonitorNodeDetailStatus}s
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
		 * {@link NodeDetailStatusList}.
		 * 
		 * @param statusList
		 *            a {@link NodeDetailStatusList}
		 * @return a new instance of {@link Builder}
		 */
		public static Builder newInstance(final NodeDetailStatusList statusList) {
			PbArguments.checkNotNull(statusList, "statusList");

			// Pre-sized to the source size, one converted status per source entry.
			final Builder builder = newInstance(statusList.size());
			for (final NodeDetailStatus status : statusList) {
				builder.add(MonitorNodeDetailStatus.newInstance(status));
			}

			return builder;
		}

		/**
		 * Returns a new instance of {@link Builder} initialized with {@code collection}.
		 * 
		 * @param collection
		 *            to initialize {@link MonitorNodeDetailStatusList}
		 * @return a new instance of {@link Builder}
		 */
		public static Builder copyOf(final Collection<MonitorNodeDetailStatus> collection) {
			return new Builder(collection);
		}

		/**
		 * Returns a new instance of {@link Builder} initialized with {@code source}.
		 * 
		 * @param source
		 *            to initialize {@link Builder}
		 * @return a new instance of {@link Builder} initialized with {@code source}
		 */
		public static Builder copyOf(final MonitorNodeDetailStatusList source) {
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

			// Reads one status from each direct sub-store, in the order stores() returns them.
			final Builder builder = newInstance(store.stores().size());
			for (final PbStore statusStore : store.stores()) {
				builder.add(MonitorNodeDetailStatus.restore(statusStore));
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
		 *            collection with {@link MonitorNodeDetailStatus} values
		 */
		private Builder(final Collection<MonitorNodeDetailStatus> collection) {
			super(collection);
		}

		/**
		 * Initializes the builder with the values of the given list.
		 * 
		 * @param source
		 *            list with {@link MonitorNodeDetailStatus} values
		 */
		private Builder(final MonitorNodeDetailStatusList source) {
			super(source);
		}

		@Override
		public MonitorNodeDetailStatus[] toArray() {
			return list.toArray(new MonitorNodeDetailStatus[size()]);
		}

		/**
		 * Builds an immutable snapshot first, so later builder changes do not reach the returned
		 * store.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(final List<MonitorNodeDetailStatus> list) {
			return copyOf(list);
		}

		@Override
		protected MonitorNodeDetailStatusList copyToListImpl(final ArrayList<MonitorNodeDetailStatus> list) {
			// Routed through copyOf so an empty builder gives the shared empty instance.
			return MonitorNodeDetailStatusList.copyOf(list);
		}

	}

}
