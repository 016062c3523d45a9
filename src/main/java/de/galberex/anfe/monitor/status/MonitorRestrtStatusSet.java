/*
 * Keeps an immutable set of monitor status entries sorted by comment and then by name, and
 * converts it to and from an array-shaped PbStore. The static factories build the set from
 * collections, sorted sets, a status list or a stored form, and copyOf returns one shared empty
 * instance for empty input. The nested Builder gathers entries under the same comparator, and its
 * copyOfImpl passes its TreeSet to copyOf, so a built set follows the same ordering and
 * empty-input rules.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.anynodemon.status.RESTRTStatus;
import de.galberex.anynodemon.status.RESTRTStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class MonitorRestrtStatusSet
	extends
	PbBaseTreeSet<MonitorRestrtStatus, MonitorRestrtStatusSet.Builder, MonitorRestrtStatusSet> {

	/**
	 * Used by both the set and the Builder. Two entries whose comments match ignoring case, and
	 * whose names are equal or both absent, compare as 0, so a sorted set keeps only one of them.
	 * For example, "Disk" and "disk" with no names collapse to one entry.
	 */
	private final static Comparator<MonitorRestrtStatus> COMMENT_COMPARATOR;
	private final static MonitorRestrtStatusSet EMPTY_INSTANCE;

	static {
		// Orders by comment (case-insensitive), then by name; entries without a name come last.
		COMMENT_COMPARATOR = new Comparator<MonitorRestrtStatus>() {

			@Override
			public int compare(MonitorRestrtStatus o1, MonitorRestrtStatus o2) {

				PbArguments.checkNotNull(o1, "o1");
				PbArguments.checkNotNull(o2, "o2");

				// The name is checked only when the comments tie.
				int result = o1.getComment().compareToIgnoreCase(o2.getComment());
				if (result == 0) {
					if (o1.getName().isPresent()) {
						if (o2.getName().isPresent()) {
							result = o1.getName().get().compareTo(o2.getName().get());
						} else {
							// A named entry sorts before an unnamed one: o1 named "a" against an
							// unnamed o2 gives -1, and the reverse gives 1.
							result = -1;
						}
					} else if (o2.getName().isPresent()) {
						result = 1;
					} else {
						result = 0;
					}

				}

				return result;
			}

		};

		EMPTY_INSTANCE = new MonitorRestrtStatusSet(ImmutableSortedSet.<MonitorRestrtStatus> of());
	}

	public static MonitorRestrtStatusSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static MonitorRestrtStatusSet copyOf(Collection<MonitorRestrtStatus> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		// Sorting with the comparator also drops entries that it ranks as equal.
		return new MonitorRestrtStatusSet(ImmutableSortedSet.copyOf(COMMENT_COMPARATOR, collection));
	}

	public static MonitorRestrtStatusSet copyOf(SortedSet<MonitorRestrtStatus> sortedSet) {
		PbArguments.checkNotNull(sortedSet, "sortedSet");

		if (sortedSet.isEmpty()) {
			return getEmptyInstance();
		}

		// The anonymous comparator does not override equals, so this matches only when the source
		// uses this same instance. That source is already in the right order, and copyOfSorted
		// keeps it. Any other ordering, natural ordering included, is sorted again.
		if (COMMENT_COMPARATOR.equals(sortedSet.comparator())) {
			return new MonitorRestrtStatusSet(ImmutableSortedSet.copyOfSorted(sortedSet));
		}

		return new MonitorRestrtStatusSet(ImmutableSortedSet.copyOf(COMMENT_COMPARATOR, sortedSet));
	}

	public static MonitorRestrtStatusSet newInstance(RESTRTStatusList statusList) {
		return Builder.newInstance(statusList).build();
	}

	public static MonitorRestrtStatusSet restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private MonitorRestrtStatusSet(ImmutableSortedSet<MonitorRestrtStatus> set) {
		super(set);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		// Each entry's own store is appended in the comparator's order.
		for (MonitorRestrtStatus status : set) {
			storeBuilder.appendStore(status.store());
		}

		return storeBuilder.build();
	}

	@Override
	public MonitorRestrtStatus[] toArray() {
		return set.toArray(new MonitorRestrtStatus[size()]);
	}

	@Override
	public String toString() {
		// The text comes from a freshly built PbStore, so every call serializes the whole set.
		return store().toString();
	}

	@Override
	protected MonitorRestrtStatusSet copyOfImpl(ImmutableSortedSet<MonitorRestrtStatus> set) {
		return new MonitorRestrtStatusSet(set);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedSet<MonitorRestrtStatus> set) {
		return new Builder(set);
	}

	public final static class Builder
		extends
		PbBaseTreeSet.Builder<MonitorRestrtStatus, MonitorRestrtStatusSet, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(RESTRTStatusList statusList) {
			PbArguments.checkNotNull(statusList, "statusList");
			final Builder builder = newInstance();
			for (RESTRTStatus status : statusList) {
				builder.add(MonitorRestrtStatus.newInstance(status));
			}
			return builder;
		}

		public static Builder copyOf(Collection<MonitorRestrtStatus> collection) {
			// Copying into a TreeSet with the shared comparator gives the builder this set's
			// order, whatever the order of the source collection.
			final TreeSet<MonitorRestrtStatus> sortedSet = new TreeSet<MonitorRestrtStatus>(
				COMMENT_COMPARATOR);
			sortedSet.addAll(collection);
			return new Builder(sortedSet);
		}

		public static Builder copyOf(SortedSet<MonitorRestrtStatus> source) {
			return new Builder(source);
		}

		public static Builder copyOf(MonitorRestrtStatusSet source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// Each child store becomes one entry, and the builder then sorts the entries with the
			// comparator.
			for (PbStore statusStore : store.stores()) {
				builder.add(MonitorRestrtStatus.restore(statusStore));
			}
			return builder;
		}

		private Builder() {
			super(COMMENT_COMPARATOR);
		}

		private Builder(SortedSet<MonitorRestrtStatus> source) {
			super(source);
		}

		private Builder(MonitorRestrtStatusSet source) {
			super(source);
		}

		public PbStore store() {
			// Builds an immutable set from the current contents each time, only in order to store
			// it.
			return this.build().store();
		}

		@Override
		public MonitorRestrtStatus[] toArray() {
			return set.toArray(new MonitorRestrtStatus[size()]);
		}

		@Override
		protected MonitorRestrtStatusSet copyOfImpl(TreeSet<MonitorRestrtStatus> set) {
			// An empty builder yields the shared empty instance, and a TreeSet that uses the
			// shared comparator takes the copyOfSorted path.
			return MonitorRestrtStatusSet.copyOf(set);
		}
	}
}
