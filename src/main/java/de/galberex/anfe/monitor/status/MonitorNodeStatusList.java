/*
 * Holds an immutable, ordered list of MonitorNodeStatus values, converts it to and from a PbStore,
 * and can return a copy ordered by comment. copyOf and restore create lists, copyOfImpl and
 * copyToBuilderImpl let the base class PbBaseArrayList move between list and Builder, and the
 * Builder's copyToListImpl returns through copyOf. Sorting happens only on a Builder's mutable
 * list with COMMENT_COMPARATOR; the list's sortByComment moves the elements into a Builder, sorts
 * there and builds a new list.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.NodeStatus;
import de.galberex.anynodemon.status.NodeStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MonitorNodeStatusList extends
		PbBaseArrayList<MonitorNodeStatus, MonitorNodeStatusList.Builder, MonitorNodeStatusList> {
	/**
	 * Orders by comment ignoring case, then by exact comment, then by name, with a present name
	 * before an absent one. Example: comments "ABC" and "abc" tie when case is ignored, then
	 * compareTo puts "ABC" first because 'A' (65) is below 'a' (97).
	 */
	private static final Comparator<MonitorNodeStatus> COMMENT_COMPARATOR = new Comparator<MonitorNodeStatus>() {
		@Override
		public int compare(final MonitorNodeStatus o1, final MonitorNodeStatus o2) {
			// A null status fails here before any getter is called on it.
			PbArguments.checkNotNull(o1, "o1");
			PbArguments.checkNotNull(o2, "o2");

			int result = o1.getComment().compareToIgnoreCase(o2.getComment());
			if (result == 0) {
				// The exact comparison only breaks case-insensitive ties, so comments that differ
				// only in case still get a fixed order.
				result = o1.getComment().compareTo(o2.getComment());
			}
			if (result == 0) {
				// Names are compared only when both comments are identical; two statuses with the
				// same comment and no names compare as 0 and keep their input order, since
				// Collections.sort is stable.
				if (o1.getName().isPresent()) {
					if (o2.getName().isPresent()) {
						result = o1.getName().get().compareTo(o2.getName().get());
					} else {
						result = -1; // o2.getName().isEmpty(), but o1 is present --> o1 is before o2
					}
				} else if (o2.getName().isPresent()) {
					// o1 is empty but o2 is not, so o1 comes after o2
					result = 1;
				} else {
					// o1 and o2 are both empty
					result = 0;
				}
			}
			return result;
		}
	};

	private static final MonitorNodeStatusList EMPTY_INSTANCE = new MonitorNodeStatusList(
			ImmutableList.<MonitorNodeStatus> of());

	public static MonitorNodeStatusList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static MonitorNodeStatusList copyOf(final Collection<MonitorNodeStatus> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new MonitorNodeStatusList(ImmutableList.copyOf(collection));
	}

	public static MonitorNodeStatusList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private MonitorNodeStatusList(final ImmutableList<MonitorNodeStatus> list) {
		super(list);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final MonitorNodeStatus status : this.list) {
			// Each element gets an address from its index and the list size, so for two statuses
			// the indexes 0 and 1 are each paired with size 2.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), status.store());
		}
		return storeBuilder.build();
	}

	@Override
	public MonitorNodeStatus[] toArray() {
		return this.list.toArray(new MonitorNodeStatus[this.size()]);
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	/**
	 * Puts the current elements into a Builder through copyToBuilderImpl, sorts it with
	 * COMMENT_COMPARATOR and returns what build produces, so the sorted order appears in the
	 * returned list.
	 */
	public MonitorNodeStatusList sortByComment() {
		final Builder b = this.copyToBuilderImpl(this.list);
		b.sortByComment();
		return b.build();
	}

	@Override
	protected MonitorNodeStatusList copyOfImpl(final List<MonitorNodeStatus> list) {
		return new MonitorNodeStatusList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<MonitorNodeStatus> list) {
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<MonitorNodeStatus, MonitorNodeStatusList, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		/**
		 * Converts each NodeStatus with MonitorNodeStatus.newInstance in the source's iteration
		 * order, presizing the builder to the source size.
		 */
		public static Builder newInstance(final NodeStatusList statusList) {
			PbArguments.checkNotNull(statusList, "statusList");

			final Builder builder = newInstance(statusList.size());
			for (final NodeStatus status : statusList) {
				builder.add(MonitorNodeStatus.newInstance(status));
			}

			return builder;
		}

		public static Builder copyOf(final Collection<MonitorNodeStatus> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final MonitorNodeStatusList source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Capacity comes from the number of child stores, and each child becomes one status in
			// the order store.stores() yields them.
			final Builder builder = newInstance(store.stores().size());
			for (final PbStore statusStore : store.stores()) {
				builder.add(MonitorNodeStatus.restore(statusStore));
			}

			return builder;
		}

		@Override
		public MonitorNodeStatus[] toArray() {
			return this.list.toArray(new MonitorNodeStatus[this.size()]);
		}

		public PbStore store() {
			// Builds a list from the current contents first, so later changes to the builder are
			// not in the returned store.
			return this.build().store();
		}

		public Builder sortByComment() {
			// Sorts the builder's mutable list in place and returns this, so calls chain as in
			// builder.sortByComment().build().
			Collections.sort(this.list, COMMENT_COMPARATOR);
			return this;
		}

		private Builder() {
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<MonitorNodeStatus> collection) {
			super(collection);
		}

		private Builder(final MonitorNodeStatusList source) {
			super(source);
		}

		@Override
		protected Builder copyOfImpl(final List<MonitorNodeStatus> list) {
			return copyOf(list);
		}

		@Override
		protected MonitorNodeStatusList copyToListImpl(final ArrayList<MonitorNodeStatus> list) {
			// When the base class turns a builder into a list through this hook, going through
			// copyOf makes an empty builder yield the shared EMPTY_INSTANCE.
			return MonitorNodeStatusList.copyOf(list);
		}
	}
}
