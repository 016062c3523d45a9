/*
 * Holds an immutable, ordered list of MonitorNodeDetailStatusRegistrationInformation values,
 * converts it to and from a PbStore, and offers a mutable Builder to assemble one. Lists come from
 * copyOf, restore or a Builder, while the private constructor only wraps an ImmutableList. The
 * base class PbBaseArrayList uses copyOfImpl and copyToBuilderImpl to move between list and
 * builder, and the Builder's copyToListImpl goes back through copyOf. store writes each element's
 * own store under an index-based address, and restore turns child stores back into elements one by
 * one.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.NodeDetailStatusRegistrationInformation;
import de.galberex.anynodemon.status.NodeDetailStatusRegistrationInformationList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MonitorNodeDetailStatusRegistrationInformationList
		extends
		PbBaseArrayList<MonitorNodeDetailStatusRegistrationInformation, MonitorNodeDetailStatusRegistrationInformationList.Builder, MonitorNodeDetailStatusRegistrationInformationList> {
	/**
	 * Shared by every empty result of copyOf, so empty lists made that way are the same object and
	 * no new wrapper is allocated for them.
	 */
	private static final MonitorNodeDetailStatusRegistrationInformationList EMPTY_INSTANCE =
			new MonitorNodeDetailStatusRegistrationInformationList(ImmutableList.<MonitorNodeDetailStatusRegistrationInformation> of());

	public static MonitorNodeDetailStatusRegistrationInformationList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static MonitorNodeDetailStatusRegistrationInformationList copyOf(
	final Collection<MonitorNodeDetailStatusRegistrationInformation> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// An empty collection returns EMPTY_INSTANCE, and any non-empty one is copied into an
		// ImmutableList in its iteration order.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new MonitorNodeDetailStatusRegistrationInformationList(ImmutableList.copyOf(collection));
	}

	/**
	 * Parsing is left to Builder.restore, which rejects a null store, and build then turns the
	 * filled builder into a list.
	 */
	public static MonitorNodeDetailStatusRegistrationInformationList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private MonitorNodeDetailStatusRegistrationInformationList(
	final ImmutableList<MonitorNodeDetailStatusRegistrationInformation> list) {
		super(list);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The running index gives each element an address from its position and the list size;
		// with three elements the addresses come from indexes 0, 1 and 2, each paired with size 3.
		int index = 0;
		for (final MonitorNodeDetailStatusRegistrationInformation info : this.list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), info.store());
		}
		return storeBuilder.build();
	}

	@Override
	public MonitorNodeDetailStatusRegistrationInformation[] toArray() {
		// The array is presized to size(), so List.toArray fills and returns this typed array
		// rather than an Object array.
		return this.list.toArray(new MonitorNodeDetailStatusRegistrationInformation[this.size()]);
	}

	@Override
	public String toString() {
		// Each call rebuilds the full PbStore for all elements just to render it.
		return this.store().toString();
	}

	/**
	 * Called by the base class to wrap a given List; unlike copyOf it does not map an empty list
	 * to EMPTY_INSTANCE.
	 */
	@Override
	protected MonitorNodeDetailStatusRegistrationInformationList copyOfImpl(
	final List<MonitorNodeDetailStatusRegistrationInformation> list) {
		return new MonitorNodeDetailStatusRegistrationInformationList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<MonitorNodeDetailStatusRegistrationInformation> list) {
		return new Builder(list);
	}

	public static final class Builder
			extends
			PbBaseArrayList.Builder<MonitorNodeDetailStatusRegistrationInformation, MonitorNodeDetailStatusRegistrationInformationList, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		/**
		 * Converts each source entry with
		 * MonitorNodeDetailStatusRegistrationInformation.newInstance in the source's iteration
		 * order, presizing to the source size; the builder stays open for further adds.
		 */
		public static Builder newInstance(final NodeDetailStatusRegistrationInformationList registrationInformationList) {
			PbArguments.checkNotNull(registrationInformationList, "registrationInformationList");

			final Builder builder = newInstance(registrationInformationList.size());
			for (final NodeDetailStatusRegistrationInformation registrationInformation : registrationInformationList) {
				builder.add(MonitorNodeDetailStatusRegistrationInformation.newInstance(registrationInformation));
			}

			return builder;
		}

		public static Builder copyOf(final Collection<MonitorNodeDetailStatusRegistrationInformation> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final MonitorNodeDetailStatusRegistrationInformationList source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Capacity comes from the number of child stores, and each child becomes one element
			// in the order store.stores() yields them.
			final Builder builder = newInstance(store.stores().size());
			for (final PbStore registrationInformationStore : store.stores()) {
				builder.add(MonitorNodeDetailStatusRegistrationInformation.restore(registrationInformationStore));
			}

			return builder;
		}

		@Override
		public MonitorNodeDetailStatusRegistrationInformation[] toArray() {
			return this.list.toArray(new MonitorNodeDetailStatusRegistrationInformation[this.size()]);
		}

		public PbStore store() {
			// Builds a list from the current contents first, so the store reflects the builder at
			// the moment of the call and later adds are not included.
			return this.build().store();
		}

		private Builder() {
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<MonitorNodeDetailStatusRegistrationInformation> collection) {
			super(collection);
		}

		private Builder(final MonitorNodeDetailStatusRegistrationInformationList source) {
			super(source);
		}

		@Override
		protected Builder copyOfImpl(final List<MonitorNodeDetailStatusRegistrationInformation> list) {
			return copyOf(list);
		}

		@Override
		protected MonitorNodeDetailStatusRegistrationInformationList copyToListImpl(
		final ArrayList<MonitorNodeDetailStatusRegistrationInformation> list) {
			// When the base class turns a builder into a list through this hook, going through
			// copyOf makes an empty builder yield the shared EMPTY_INSTANCE.
			return MonitorNodeDetailStatusRegistrationInformationList.copyOf(list);
		}
	}
}
