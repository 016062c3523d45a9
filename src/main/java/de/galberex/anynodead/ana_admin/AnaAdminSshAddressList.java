package de.galberex.anynodead.ana_admin;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of SSH addresses; in the store each entry is saved as a sub-store under an index
 * address.
 */
public final class AnaAdminSshAddressList extends PbBaseArrayList<AnaAdminSshAddress,
		AnaAdminSshAddressList.Builder,
		AnaAdminSshAddressList> {
	private static final AnaAdminSshAddressList EMPTY_INSTANCE = new AnaAdminSshAddressList(ImmutableList.of());

	/**
	 * @return an empty instance.
	 */
	public static AnaAdminSshAddressList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * @param collection the Collection, from which the entries should be taken.
	 */
	public static AnaAdminSshAddressList copyOf(Collection<AnaAdminSshAddress> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// An empty input returns the shared empty instance, so empty lists cost no allocation.
		return collection.isEmpty()
				? getEmptyInstance()
				: new AnaAdminSshAddressList(ImmutableList.copyOf(collection));
	}

	/**
	 * @param store the {@link PbStore} to restore the values from.
	 * @return the parsed {@link AnaAdminSshAddressList}.
	 */
	public static AnaAdminSshAddressList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private AnaAdminSshAddressList(ImmutableList<AnaAdminSshAddress> list) {
		super(list);
	}

	/**
	 * @return the corresponding {@link PbStore}.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;

		for (AnaAdminSshAddress entry : list) {
			// The size is passed with the index, presumably so PbStoreAddress.fromIndex can format
			// keys consistently; entries are written in list order.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), entry.store());
		}

		return storeBuilder.build();
	}

	/**
	 * @return an array containing the entries of this list.
	 */
	@Override
	public AnaAdminSshAddress[] toArray() {
		return list.toArray(new AnaAdminSshAddress[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected AnaAdminSshAddressList copyOfImpl(List<AnaAdminSshAddress> list) {
		// Always copies, so later changes to the caller's list cannot reach this instance.
		return new AnaAdminSshAddressList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnaAdminSshAddress> list) {
		return new Builder(list);
	}

	/**
	 * Builder class for easy modification of this class.
	 */
	public static final class Builder extends PbBaseArrayList.Builder<AnaAdminSshAddress,
			AnaAdminSshAddressList,
			Builder> {
		/**
		 * @return a new {@link Builder} with default values.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * @param initialCapacity the initial capacity.
		 * @return a new {@link Builder} with defined initialCapacity.
		 */
		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		/**
		 * @return a new {@link Builder} using the values from the given {@link Collection}.
		 */
		public static Builder copyOf(Collection<AnaAdminSshAddress> collection) {
			return new Builder(collection);
		}

		/**
		 * @return a new {@link Builder} using the values from the given {@link AnaAdminSshAddressList}.
		 */
		public static Builder copyOf(AnaAdminSshAddressList source) {
			return new Builder(source);
		}

		/**
		 * @return a new {@link Builder} initialized from the given {@link PbStore}.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Sized to the number of sub-stores, which holds exactly one entry per stored address.
			Builder builder = newInstance(store.stores().size());

			// Order follows store.stores(); any entry-level parse problem is handled inside
			// AnaAdminSshAddress.restore.
			for (PbStore entryStore : store.stores()) {
				builder.add(AnaAdminSshAddress.restore(entryStore));
			}

			return builder;
		}

		private Builder() { // Only accessible by static method newInstance().
		}

		private Builder(int initialCapacity) { // Only accessible by static method newInstance(int).
			super(initialCapacity);
		}

		private Builder(Collection<AnaAdminSshAddress> collection) { // Used by copyOf(...) and copyToBuilderImpl(...).
			super(collection);
		}

		private Builder(AnaAdminSshAddressList source) { // Only accessible by static method copyOf(...).
			super(source);
		}

		@Override
		public AnaAdminSshAddress[] toArray() {
			return list.toArray(new AnaAdminSshAddress[size()]);
		}

		/**
		 * The same as calling build().store().
		 *
		 * @return the corresponding {@link PbStore}.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(List<AnaAdminSshAddress> list) {
			return Builder.copyOf(list);
		}

		@Override
		protected AnaAdminSshAddressList copyToListImpl(ArrayList<AnaAdminSshAddress> list) {
			// Goes through copyOf, so an empty builder yields the shared empty instance.
			return AnaAdminSshAddressList.copyOf(list);
		}
	}
}
