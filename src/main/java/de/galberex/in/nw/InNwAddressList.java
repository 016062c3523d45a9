/*
 * Immutable list of InNwAddress values built on PbBaseArrayList, with a mutable Builder and
 * conversion to and from an array-shaped PbStore. store appends each element's own store in list
 * order, and Builder.restore walks the nested stores in turn, restoring each through
 * InNwAddress.restore. copyOf returns the shared empty instance for an empty collection and
 * otherwise wraps an ImmutableList copy.
 */
package de.galberex.in.nw;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class InNwAddressList extends PbBaseArrayList<InNwAddress, InNwAddressList.Builder, InNwAddressList> {

	public static final class Builder extends PbBaseArrayList.Builder<InNwAddress, InNwAddressList, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<InNwAddress> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(InNwAddressList source) {
			return new Builder(source);
		}

		/**
		 * Capacity is sized from store.length(), but entries whose restore fails are skipped
		 * without notice, so the result can hold fewer addresses than the store had, for example 2
		 * of 3 when one entry lacks a type.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance(store.length());
			for (PbStore addressStore : store.stores()) {
				try {
					builder.add(InNwAddress.restore(addressStore));
				} catch (PbRestorationException e) {
				}
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<InNwAddress> collection) {
			super(collection);
		}

		private Builder(InNwAddressList source) {
			super(source);
		}

		@Override
		protected Builder copyOfImpl(List<InNwAddress> list) {
			return copyOf(list);
		}

		@Override
		public InNwAddress[] toArray() {
			return list.toArray(new InNwAddress[size()]);
		}

		@Override
		protected InNwAddressList copyToListImpl(ArrayList<InNwAddress> list) {
			return InNwAddressList.copyOf(list);
		}

		public PbStore store() {
			return build().store();
		}

	}

	/**
	 * Returned by copyOf for any empty collection, so empty lists made that way are all the same
	 * object.
	 */
	private final static InNwAddressList EMPTY_INSTANCE = new InNwAddressList(ImmutableList.<InNwAddress> of());

	public static InNwAddressList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static InNwAddressList copyOf(Collection<InNwAddress> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new InNwAddressList(ImmutableList.copyOf(collection));
	}

	/**
	 * @param store a store of this class
	 * @return a <code>InNwAddressList</code> instance
	 */
	public static InNwAddressList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private InNwAddressList(ImmutableList<InNwAddress> list) {
		super(list);
	}

	/**
	 * Unlike the static copyOf, this always allocates a new list, even for an empty input.
	 */
	@Override
	protected InNwAddressList copyOfImpl(List<InNwAddress> list) {
		return new InNwAddressList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<InNwAddress> list) {
		return new Builder(list);
	}

	@Override
	public InNwAddress[] toArray() {
		return list.toArray(new InNwAddress[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public PbStore store() {
		// Builds an array store with one nested store per address, in list order, which is the
		// shape Builder.restore iterates over.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (InNwAddress value : list) {
			storeBuilder.appendStore(value.store());
		}

		return storeBuilder.build();
	}

}
