/*
 * Holds an immutable, ordered list of per-system info entries, finds an entry by system
 * identifier, and converts the list to and from a PbStore. An empty input gives one shared empty
 * instance. A non-empty input is copied into an ImmutableList, so later changes to the source list
 * do not reach it. Saving writes each entry's own store under an index address. Restoring goes
 * through the Builder, which restores each nested store as an entry, drops any whose restoration
 * throws, and then builds the list.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnmMonitorCallHistorySystemInfoList
		extends
		PbBaseArrayList<AnmMonitorCallHistorySystemInfoListEntry, AnmMonitorCallHistorySystemInfoList.Builder, AnmMonitorCallHistorySystemInfoList> {
	//
	// static
	//

	private static final AnmMonitorCallHistorySystemInfoList EMPTY_INSTANCE = new AnmMonitorCallHistorySystemInfoList(
			ImmutableList.of());

	/**
	 * Returns the single shared empty list, which copyOf also returns for empty input.
	 */
	public static AnmMonitorCallHistorySystemInfoList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * A null list is rejected. A null element makes ImmutableList.copyOf throw. Order is kept.
	 */
	public static AnmMonitorCallHistorySystemInfoList copyOf(List<AnmMonitorCallHistorySystemInfoListEntry> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new AnmMonitorCallHistorySystemInfoList(ImmutableList.copyOf(collection));
	}

	/**
	 * Delegates to Builder.restore, which skips unreadable entries instead of throwing, so the
	 * restored list can be shorter than the stored one.
	 */
	public static AnmMonitorCallHistorySystemInfoList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	//
	// constructors
	//

	private AnmMonitorCallHistorySystemInfoList(ImmutableList<AnmMonitorCallHistorySystemInfoListEntry> list) {
		super(list);
	}

	//
	// methods
	//

	public PbOptional<AnmMonitorCallHistorySystemInfoListEntry> getBySystemIdentifier(PbOptional<PbIdentifier> systemIdentifier) {
		// An absent identifier yields an empty result without searching. A present one delegates
		// to the plain overload.
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

		if (!systemIdentifier.isPresent()) {
			return PbOptional.empty();
		}

		return getBySystemIdentifier(systemIdentifier.get());
	}

	public PbOptional<AnmMonitorCallHistorySystemInfoListEntry> getBySystemIdentifier(PbIdentifier systemIdentifier) {
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

		// Linear search in list order that returns the first match. If two entries share an
		// identifier, the later one is never returned.
		for (AnmMonitorCallHistorySystemInfoListEntry entry : this) {
			if (entry.getSystemIdentifier().equals(systemIdentifier)) {
				return PbOptional.of(entry);
			}
		}

		return PbOptional.empty();
	}

	public PbStore store() {

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;

		// Each entry's store goes under an address built from its position and the list size. For
		// example, with three entries the addresses come from (0,3), (1,3) and (2,3); the
		// post-increment keeps positions in iteration order.
		for (AnmMonitorCallHistorySystemInfoListEntry entry : list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), entry.store());
		}

		return storeBuilder.build();
	}

	@Override
	public AnmMonitorCallHistorySystemInfoListEntry[] toArray() {
		// An array of exactly size() lets toArray fill it rather than allocate a second one.
		return list.toArray(new AnmMonitorCallHistorySystemInfoListEntry[size()]);
	}

	@Override
	public String toString() {
		// The text form is the full stored form, built anew on each call by storing every entry.
		return store().toString();
	}

	@Override
	protected AnmMonitorCallHistorySystemInfoList copyOfImpl(List<AnmMonitorCallHistorySystemInfoListEntry> list) {
		// Override hook that makes a list of this concrete type. Unlike copyOf, it always
		// allocates, even for empty input.
		return new AnmMonitorCallHistorySystemInfoList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnmMonitorCallHistorySystemInfoListEntry> list) {
		return new Builder(list);
	}

	//
	// Builder
	//

	public static final class Builder
			extends
			PbBaseArrayList.Builder<AnmMonitorCallHistorySystemInfoListEntry, AnmMonitorCallHistorySystemInfoList, Builder> {
		//
		// static
		//

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<AnmMonitorCallHistorySystemInfoListEntry> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(AnmMonitorCallHistorySystemInfoList source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Presizes to the number of nested stores. Entries skipped below leave part of that
			// capacity unused.
			Builder builder = newInstance(store.stores().size());

			for (PbStore entryStore : store.stores()) {
				// A nested store that fails to restore is dropped silently, so one bad entry does
				// not fail the whole list. Surviving entries keep their stored order.
				try {
					builder.add(AnmMonitorCallHistorySystemInfoListEntry.restore(entryStore));
				} catch (PbRestorationException e) {
					// nop
				}
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<AnmMonitorCallHistorySystemInfoListEntry> collection) {
			super(collection);
		}

		private Builder(AnmMonitorCallHistorySystemInfoList source) {
			super(source);
		}

		@Override
		public AnmMonitorCallHistorySystemInfoListEntry[] toArray() {
			return list.toArray(new AnmMonitorCallHistorySystemInfoListEntry[size()]);
		}

		@Override
		protected Builder copyOfImpl(List<AnmMonitorCallHistorySystemInfoListEntry> list) {
			// Returns a new builder of this type holding a copy of the given entries.
			return copyOf(list);
		}

		@Override
		protected AnmMonitorCallHistorySystemInfoList copyToListImpl(ArrayList<AnmMonitorCallHistorySystemInfoListEntry> list) {
			// Goes through the outer copyOf, so an empty builder yields the shared empty instance.
			return AnmMonitorCallHistorySystemInfoList.copyOf(list);
		}
	}
}
