/*
 * Holds active call entries as an immutable list and builds such lists through a mutable Builder.
 * store() nests each entry's own store under an address made from its position, and restore()
 * reads the nested stores back in that order, dropping each entry whose restore throws
 * PbRestorationException. copyOf and the builder's copyToListImpl return one shared instance for
 * empty input.
 */
package de.galberex.xzwo.anm_monitor.active_calls;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The active call entries reported by the monitor, in the order it reported them.
 */
public final class ActiveCallsEntryList
	extends PbBaseArrayList<ActiveCallsEntry, ActiveCallsEntryList.Builder, ActiveCallsEntryList> {

	public static ActiveCallsEntryList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Elements are copied into an ImmutableList, which rejects null elements, so later changes to
	 * the collection do not reach the list.
	 */
	public static ActiveCallsEntryList copyOf(Collection<ActiveCallsEntry> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new ActiveCallsEntryList(ImmutableList.copyOf(collection));
		}
	}

	/**
	 * Three nested stores of which one fails to restore give a list of two entries.
	 */
	public static ActiveCallsEntryList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Three entries are stored at indices 0, 1 and 2, each address also built with the size 3; an
	 * empty list gives an empty store.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final ActiveCallsEntry value : list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), value.store());
		}

		return storeBuilder.build();
	}

	@Override
	public ActiveCallsEntry[] toArray() {
		return list.toArray(new ActiveCallsEntry[size()]);
	}

	/**
	 * Counts entries, not calls: an entry with no significant incoming call is never counted.
	 * Three entries whose incoming calls are in states S1, S2 and absent, checked against a set of
	 * S1 and S2, give 2.
	 */
	public int getSessionCount(Set<ActiveCallState> callStates) {
		PbArguments.checkNotNull(callStates, "callStates");
		int count = 0;
		for (final ActiveCallsEntry entry : list) {
			PbOptional<ActiveCall> incomingCall = entry.getSignificantIncoming();
			if (incomingCall.isPresent() && callStates.contains(incomingCall.get().getCallState())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The text is that of the whole store, so it shows every entry's stored fields.
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder
		extends PbBaseArrayList.Builder<ActiveCallsEntry, ActiveCallsEntryList, ActiveCallsEntryList.Builder> {

		public static ActiveCallsEntryList.Builder newInstance() {
			return new ActiveCallsEntryList.Builder();
		}

		public static ActiveCallsEntryList.Builder newInstance(int initialCapacity) {
			return new ActiveCallsEntryList.Builder(initialCapacity);
		}

		public static ActiveCallsEntryList.Builder copyOf(Collection<ActiveCallsEntry> collection) {
			return new ActiveCallsEntryList.Builder(collection);
		}

		public static ActiveCallsEntryList.Builder copyOf(ActiveCallsEntryList source) {
			return new ActiveCallsEntryList.Builder(source);
		}

		/**
		 * Reads the nested stores in their stored order; entries that cannot be restored are skipped.
		 */
		public static ActiveCallsEntryList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final ActiveCallsEntryList.Builder result = newInstance();

			for (final PbStore value : store.stores()) {
				try {
					// Only PbRestorationException is caught, so any other exception ends the whole
					// restore.
					result.add(ActiveCallsEntry.restore(value));
				} catch (PbRestorationException e) {
					// Entries that cannot be restored are skipped.
				}
			}

			return result;
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public ActiveCallsEntry[] toArray() {
			return list.toArray(new ActiveCallsEntry[size()]);
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<ActiveCallsEntry> collection) {
			super(collection);
		}

		private Builder(ActiveCallsEntryList source) {
			super(source);
		}

		@Override
		protected ActiveCallsEntryList.Builder copyOfImpl(List<ActiveCallsEntry> list) {
			return copyOf(list);
		}

		/**
		 * Going through copyOf turns an empty builder list into the shared empty instance.
		 */
		@Override
		protected ActiveCallsEntryList copyToListImpl(ArrayList<ActiveCallsEntry> list) {
			return ActiveCallsEntryList.copyOf(list);
		}
	}

	private static final ActiveCallsEntryList EMPTY_INSTANCE = new ActiveCallsEntryList(ImmutableList.of());

	private ActiveCallsEntryList(ImmutableList<ActiveCallsEntry> list) {
		super(list);
	}

	/**
	 * Unlike copyOf, this always makes a new object, even for an empty list.
	 */
	@Override
	protected ActiveCallsEntryList copyOfImpl(List<ActiveCallsEntry> list) {
		return new ActiveCallsEntryList(ImmutableList.copyOf(list));
	}

	@Override
	protected ActiveCallsEntryList.Builder copyToBuilderImpl(ImmutableList<ActiveCallsEntry> list) {
		return new Builder(list);
	}
}
