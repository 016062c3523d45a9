/*
 * Holds the calls of a call history entry as an immutable list, with a mutable Builder for
 * assembling one. store() nests each call's own store under an address made from its index, and
 * restore() reads the nested stores back in that order, skipping each call whose restore throws
 * PbRestorationException. Empty input to copyOf, and to the builder's copyToListImpl, yields the
 * one shared empty instance.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The calls of a call history entry, in the order they were recorded.
 */
public final class AnmMonitorCallHistoryCallList
	extends PbBaseArrayList<AnmMonitorCallHistoryCall, AnmMonitorCallHistoryCallList.Builder, AnmMonitorCallHistoryCallList> {

	public static AnmMonitorCallHistoryCallList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Non-empty input is copied into an ImmutableList, which rejects null elements; the caller's
	 * collection stays independent of the list.
	 */
	public static AnmMonitorCallHistoryCallList copyOf(Collection<AnmMonitorCallHistoryCall> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new AnmMonitorCallHistoryCallList(ImmutableList.copyOf(collection));
		}
	}

	/**
	 * Fewer calls than nested stores come back when some fail: four stores with one bad call give
	 * three calls.
	 */
	public static AnmMonitorCallHistoryCallList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * A list of two calls is stored at indices 0 and 1, each address built with size 2, so list
	 * order is kept.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final AnmMonitorCallHistoryCall value : list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), value.store());
		}

		return storeBuilder.build();
	}

	@Override
	public AnmMonitorCallHistoryCall[] toArray() {
		return list.toArray(new AnmMonitorCallHistoryCall[size()]);
	}

	@Override
	public String toString() {
		// Renders the full store, one nested store per call.
		return store().toString();
	}

	public static final class Builder
		extends PbBaseArrayList.Builder<AnmMonitorCallHistoryCall, AnmMonitorCallHistoryCallList, AnmMonitorCallHistoryCallList.Builder> {

		public static AnmMonitorCallHistoryCallList.Builder newInstance() {
			return new AnmMonitorCallHistoryCallList.Builder();
		}

		public static AnmMonitorCallHistoryCallList.Builder newInstance(int initialCapacity) {
			return new AnmMonitorCallHistoryCallList.Builder(initialCapacity);
		}

		public static AnmMonitorCallHistoryCallList.Builder copyOf(Collection<AnmMonitorCallHistoryCall> collection) {
			return new AnmMonitorCallHistoryCallList.Builder(collection);
		}

		public static AnmMonitorCallHistoryCallList.Builder copyOf(AnmMonitorCallHistoryCallList source) {
			return new AnmMonitorCallHistoryCallList.Builder(source);
		}

		/**
		 * Reads the nested stores in their stored order; entries that cannot be restored are skipped.
		 */
		public static AnmMonitorCallHistoryCallList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final AnmMonitorCallHistoryCallList.Builder result = newInstance();

			for (final PbStore value : store.stores()) {
				try {
					// Only PbRestorationException is swallowed; other exceptions from restoring a
					// call propagate and abort the restore.
					result.add(AnmMonitorCallHistoryCall.restore(value));
				} catch (PbRestorationException e) {
					// Entries that cannot be restored are skipped.
				}
			}

			return result;
		}

		/**
		 * Builds a snapshot of the calls added so far and stores that.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public AnmMonitorCallHistoryCall[] toArray() {
			return list.toArray(new AnmMonitorCallHistoryCall[size()]);
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<AnmMonitorCallHistoryCall> collection) {
			super(collection);
		}

		private Builder(AnmMonitorCallHistoryCallList source) {
			super(source);
		}

		@Override
		protected AnmMonitorCallHistoryCallList.Builder copyOfImpl(List<AnmMonitorCallHistoryCall> list) {
			return copyOf(list);
		}

		@Override
		protected AnmMonitorCallHistoryCallList copyToListImpl(ArrayList<AnmMonitorCallHistoryCall> list) {
			// Routing through copyOf means an empty builder yields the shared empty instance.
			return AnmMonitorCallHistoryCallList.copyOf(list);
		}
	}

	/**
	 * The shared empty list returned by getEmptyInstance and by copyOf for empty input.
	 */
	private static final AnmMonitorCallHistoryCallList EMPTY_INSTANCE = new AnmMonitorCallHistoryCallList(ImmutableList.of());

	private AnmMonitorCallHistoryCallList(ImmutableList<AnmMonitorCallHistoryCall> list) {
		super(list);
	}

	@Override
	protected AnmMonitorCallHistoryCallList copyOfImpl(List<AnmMonitorCallHistoryCall> list) {
		// Always creates a new list object, even when the list is empty, unlike the static copyOf.
		return new AnmMonitorCallHistoryCallList(ImmutableList.copyOf(list));
	}

	@Override
	protected AnmMonitorCallHistoryCallList.Builder copyToBuilderImpl(ImmutableList<AnmMonitorCallHistoryCall> list) {
		return new Builder(list);
	}
}
