/*
 * Holds an immutable, ordered list of MonitorUsrdbStatus items, with a mutable Builder that
 * gathers the items before build() freezes them into an ImmutableList. Lists come from converting
 * a USRDBStatusList item by item, from copying a collection, or from reading a PbStore back.
 * store() writes each item's own store under an address built from its position, and restore reads
 * the child stores back in the order store.stores() yields them. sortByComment never changes the
 * receiver: it copies the items into a Builder, sorts them there and builds a new list.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.USRDBStatus;
import de.galberex.anynodemon.status.USRDBStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MonitorUsrdbStatusList
extends PbBaseArrayList<MonitorUsrdbStatus, MonitorUsrdbStatusList.Builder, MonitorUsrdbStatusList> {
	private static final Comparator<MonitorUsrdbStatus>	COMMENT_COMPARATOR;

	static {
		// Orders by comment ignoring case, then by exact comment, then by object record name,
		// where a present name sorts before an absent one. For example, "abc" and "ABC" tie
		// ignoring case, and the exact comparison puts "ABC" first because 'A' (65) is below 'a'
		// (97). Two items with equal comments and no names compare as 0.
		COMMENT_COMPARATOR = new Comparator<MonitorUsrdbStatus>() {
			@Override
			public int compare(final MonitorUsrdbStatus o1, final MonitorUsrdbStatus o2) {
				PbArguments.checkNotNull(o1, "o1");
				PbArguments.checkNotNull(o2, "o2");

				int result = o1.getComment().compareToIgnoreCase(o2.getComment());
				if (result == 0) {
					result = o1.getComment().compareTo(o2.getComment());
				}
				if (result == 0) {
					if (o1.getObjectRecordName().isPresent()) {
						if (o2.getObjectRecordName().isPresent()) {
							result = o1.getObjectRecordName().get().compareTo(o2.getObjectRecordName().get());
						} else {
							result = -1;
						}
					} else {
						if (o2.getObjectRecordName().isPresent()) {
							result = 1;
						} else {
							result = 0;
						}
					}
				}
				return result;
			}
		};
	}

	/**
	 * Shared by every empty list that copyOf returns, so an empty result does not allocate a new
	 * list.
	 */
	private static final MonitorUsrdbStatusList	EMPTY_INSTANCE;

	static {
		EMPTY_INSTANCE = new MonitorUsrdbStatusList(ImmutableList.<MonitorUsrdbStatus>of());
	}

	public static MonitorUsrdbStatusList getEmptyInstance () {
		return EMPTY_INSTANCE;
	}

	public static MonitorUsrdbStatusList newInstance (final USRDBStatusList statusList) {
		return Builder.newInstance(statusList).build();
	}

	public static MonitorUsrdbStatusList copyOf (final Collection<MonitorUsrdbStatus> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new MonitorUsrdbStatusList(ImmutableList.copyOf(collection));
		}
	}

	public static MonitorUsrdbStatusList restore (final PbStore store) {
		return Builder.restore(store).build();
	}


	private MonitorUsrdbStatusList(final ImmutableList<MonitorUsrdbStatus> list) {
		super(list);
	}


	/**
	 * The address for each item comes from its running index and the total size(), so the stored
	 * children follow the list's iteration order.
	 */
	public PbStore store () {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final MonitorUsrdbStatus status : this.list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
		}
		return storeBuilder.build();
	}


	@Override
	public MonitorUsrdbStatus[] toArray () {
		return this.list.toArray(new MonitorUsrdbStatus[size()]);
	}


	@Override
	public String toString () {
		return store().toString();
	}


	public MonitorUsrdbStatusList sortByComment () {
		return copyToBuilderImpl(this.list).sortByComment().build();
	}


	@Override
	protected MonitorUsrdbStatusList copyOfImpl (final List<MonitorUsrdbStatus> list) {
		return new MonitorUsrdbStatusList(ImmutableList.copyOf(list));
	}


	@Override
	protected MonitorUsrdbStatusList.Builder copyToBuilderImpl (final ImmutableList<MonitorUsrdbStatus> list) {
		return new Builder(list);
	}


	public static final class Builder
	extends PbBaseArrayList.Builder<MonitorUsrdbStatus, MonitorUsrdbStatusList, Builder> {
		public static Builder newInstance () {
			return new Builder();
		}

		public static Builder newInstance (final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		/**
		 * Presizes the builder to statusList.size() and converts each USRDBStatus through
		 * MonitorUsrdbStatus.newInstance, keeping the source order.
		 */
		public static Builder newInstance (final USRDBStatusList statusList) {
			PbArguments.checkNotNull(statusList, "statusList");

			final Builder builder = newInstance(statusList.size());
			for (final USRDBStatus status : statusList) {
				builder.add(MonitorUsrdbStatus.newInstance(status));
			}
			return builder;
		}

		public static Builder copyOf (final Collection<MonitorUsrdbStatus> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf (final MonitorUsrdbStatusList source) {
			return new Builder(source);
		}

		/**
		 * Presizes the builder to the number of child stores and restores one item from each
		 * child. An empty store gives an empty builder.
		 */
		public static Builder restore (final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance(store.stores().size());
			for (final PbStore statusStore : store.stores()) {
				builder.add(MonitorUsrdbStatus.restore(statusStore));
			}
			return builder;
		}


		private Builder() {
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<MonitorUsrdbStatus> collection) {
			super(collection);
		}

		private Builder(final MonitorUsrdbStatusList source) {
			super(source);
		}


		@Override
		public MonitorUsrdbStatus[] toArray () {
			return this.list.toArray(new MonitorUsrdbStatus[size()]);
		}


		public PbStore store () {
			return build().store();
		}


		/**
		 * Sorts this builder's backing list in place and returns the same builder for chaining.
		 * Collections.sort is stable, so items that compare as 0 keep their earlier relative
		 * order.
		 */
		public Builder sortByComment () {
			Collections.sort(this.list, COMMENT_COMPARATOR);
			return this;
		}


		@Override
		protected Builder copyOfImpl (final List<MonitorUsrdbStatus> list) {
			return copyOf(list);
		}


		/**
		 * Goes through copyOf, so a builder with no items builds the shared empty instance instead
		 * of a new empty list.
		 */
		@Override
		protected MonitorUsrdbStatusList copyToListImpl (final ArrayList<MonitorUsrdbStatus> list) {
			return MonitorUsrdbStatusList.copyOf(list);
		}
	}
}
