/*
 * Holds an immutable set of eventlog messages keyed and sorted by message id, built on
 * PbBaseTreeTable, and converts it to and from a PbStore of nested message stores. The Builder's
 * extractKey supplies the id key for each added message. copyToTableImpl turns the builder's
 * TreeMap into an immutable table and reuses one shared empty instance when there are no entries.
 * store writes the messages in ascending id order under index-based addresses, and restore reads
 * every nested store back as a message.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AnmMonitorEventMessageTable
		extends PbBaseTreeTable<Integer, AnmMonitorEventMessage, AnmMonitorEventMessageTable.Builder, AnmMonitorEventMessageTable> {

	public static AnmMonitorEventMessageTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static AnmMonitorEventMessageTable copyOf(final Collection<AnmMonitorEventMessage> collection) {
		return Builder.copyOf(collection).build();
	}

	public static AnmMonitorEventMessageTable restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Shared table returned by getEmptyInstance and by copyToTableImpl whenever the builder's map
	 * is empty.
	 */
	private static final AnmMonitorEventMessageTable EMPTY_INSTANCE = new AnmMonitorEventMessageTable(
			ImmutableSortedMap.of());

	private AnmMonitorEventMessageTable(ImmutableSortedMap<Integer, AnmMonitorEventMessage> table) {
		super(table);
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Records come from the sorted map, so index 0 holds the lowest id; for example, ids 7, 2
		// and 5 are stored at indexes 0, 1 and 2 as 2, 5 and 7, and each address is also given the
		// table size 3.
		int index = 0;
		for (AnmMonitorEventMessage record : this.table.values()) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.table.size()), record.store());
		}

		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected AnmMonitorEventMessageTable copyOfImpl(
			final ImmutableSortedMap<Integer, AnmMonitorEventMessage> table) {
		return new AnmMonitorEventMessageTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<Integer, AnmMonitorEventMessage> table) {
		return new Builder(table);
	}

	public static final class Builder
			extends
			PbBaseTreeTable.Builder<Integer, AnmMonitorEventMessage, AnmMonitorEventMessageTable, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<AnmMonitorEventMessage> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final AnmMonitorEventMessageTable source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$

			Builder builder = newInstance();

			// Each nested store is restored in the order store.stores() returns it; the key comes
			// from each message's id, not from its position.
			for (PbStore subStore : store.stores()) {
				AnmMonitorEventMessage record = AnmMonitorEventMessage.restore(subStore);
				builder.add(record);
			}

			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final Collection<AnmMonitorEventMessage> collection) {
			super(collection);
		}

		private Builder(final AnmMonitorEventMessageTable source) {
			super(source);
		}

		private Builder(final ImmutableSortedMap<Integer, AnmMonitorEventMessage> source) {
			super(source);
		}

		/**
		 * Keys the table by message id, so messages restored without an id all get the key -1.
		 */
		@Override
		protected Integer extractKey(AnmMonitorEventMessage value) {
			PbArguments.checkNotNull(value, "value"); //$NON-NLS-1$
			return value.getId();
		}

		@Override
		protected Builder copyOfImpl(
				final SortedMap<Integer, AnmMonitorEventMessage> source) {
			// Wraps an immutable sorted copy of the source map in a new builder.
			return new Builder(ImmutableSortedMap.copyOfSorted(source));
		}

		@Override
		protected AnmMonitorEventMessageTable copyToTableImpl(
				final TreeMap<Integer, AnmMonitorEventMessage> table) {
			PbArguments.checkNotNull(table, "table"); //$NON-NLS-1$
			// An empty map yields the shared empty instance instead of a new table.
			if (table.isEmpty()) {
				return getEmptyInstance();
			} else {
				return new AnmMonitorEventMessageTable(ImmutableSortedMap.copyOfSorted(table));
			}
		}
	}

}
