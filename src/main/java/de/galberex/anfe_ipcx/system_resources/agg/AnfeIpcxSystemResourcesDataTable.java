/*
 * Keeps one resource-history record per system user, keyed by the identifier that extractKey reads
 * from each record, on top of a sorted tree-table base class. The table writes itself as an array
 * of record stores and restores from such an array, skipping records that fail to convert. The
 * Builder's two appendValues methods grow the table. One merges whole records and caps each merged
 * history at a number of entries. The other adds one entry per new status snapshot and drops
 * entries older than a cutoff time.
 */
package de.galberex.anfe_ipcx.system_resources.agg;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe_ipcx.system_resources.AnfeIpcxSystemResourceStatus;
import de.galberex.anfe_ipcx.system_resources.AnfeIpcxSystemResourceSystemStatus;
import de.galberex.anfe_ipcx.system_resources.AnfeIpcxSystemResourcesSystemStatusTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AnfeIpcxSystemResourcesDataTable
		extends PbBaseTreeTable<PbIdentifier, AnfeIpcxSystemResourcesData, AnfeIpcxSystemResourcesDataTable.Builder, AnfeIpcxSystemResourcesDataTable>
		implements
			PbToStoreConvertible {
	
	// ---------------------------------------- BASIC DEFINITIONS ----------------------------------------
	
	public static final PbRestoreFactory<AnfeIpcxSystemResourcesDataTable> RESTORE_FACTORY = AnfeIpcxSystemResourcesDataTable::restore;
	
	/**
	 * Shared instance returned by getEmptyInstance and by copyToTableImpl whenever a built table
	 * has no rows.
	 */
	private static final AnfeIpcxSystemResourcesDataTable EMPTY_INSTANCE = new AnfeIpcxSystemResourcesDataTable(ImmutableSortedMap.of());
	
	// ---------------------------------------- BASIC INTERFACE ----------------------------------------
	
	public static AnfeIpcxSystemResourcesDataTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static AnfeIpcxSystemResourcesDataTable copyOf(final Collection<AnfeIpcxSystemResourcesData> collection) {
		return AnfeIpcxSystemResourcesDataTable.Builder.copyOf(collection).build();
	}
	
	/**
	 * Reached through RESTORE_FACTORY; the options are passed on to the builder's restore.
	 */
	public static AnfeIpcxSystemResourcesDataTable restore(final PbStore store, final PbRestoreOptions options) {
		return AnfeIpcxSystemResourcesDataTable.Builder.restore(store, options).build();
	}
	
	private AnfeIpcxSystemResourcesDataTable(final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemResourcesData> table) {
		super(table);
	}
	
	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		// Records are appended in the map's key order, one sub-store each, with no separate key;
		// restore recovers each key from the record's own identifier.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxSystemResourcesData record : this.table.values()) {
			storeBuilder.appendStore(record.store(storeOptions));
		}
		return storeBuilder.build();
	}
	
	@Override
	public String toString() {
		// Uses the to-string store options, unlike the record's toString, which uses serialization
		// options.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	/**
	 * Hook for the base class to wrap an immutable sorted map in this concrete table type.
	 */
	@Override
	protected AnfeIpcxSystemResourcesDataTable copyOfImpl(final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemResourcesData> table) {
		return new AnfeIpcxSystemResourcesDataTable(table);
	}
	
	/**
	 * Hook for the base class to start a builder of this concrete type from an existing map.
	 */
	@Override
	protected AnfeIpcxSystemResourcesDataTable.Builder copyToBuilderImpl(final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemResourcesData> table) {
		return new AnfeIpcxSystemResourcesDataTable.Builder(table);
	}
	
	// ---------------------------------------- BUILDER ----------------------------------------
	
	public static final class Builder extends
			PbBaseTreeTable.Builder<PbIdentifier, AnfeIpcxSystemResourcesData, AnfeIpcxSystemResourcesDataTable, AnfeIpcxSystemResourcesDataTable.Builder> {
		
		// ---------------------------------------- BASIC INTERFACE ----------------------------------------
		
		public static AnfeIpcxSystemResourcesDataTable.Builder newInstance() {
			return new AnfeIpcxSystemResourcesDataTable.Builder();
		}
		
		public static AnfeIpcxSystemResourcesDataTable.Builder copyOf(final Collection<AnfeIpcxSystemResourcesData> collection) {
			return new AnfeIpcxSystemResourcesDataTable.Builder(collection);
		}
		
		public static AnfeIpcxSystemResourcesDataTable.Builder copyOf(final AnfeIpcxSystemResourcesDataTable source) {
			return new AnfeIpcxSystemResourcesDataTable.Builder(source);
		}
		
		public static AnfeIpcxSystemResourcesDataTable.Builder restore(final PbStore store, final PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			final AnfeIpcxSystemResourcesDataTable.Builder builder = AnfeIpcxSystemResourcesDataTable.Builder.newInstance();
			// Each sub-store is restored on its own; one that fails with PbConversionException is
			// dropped while the rest still load, so a partly damaged array yields a smaller table
			// rather than an error.
			for (final PbStore subStore : store.stores()) {
				final AnfeIpcxSystemResourcesData record;
				try {
					record = AnfeIpcxSystemResourcesData.restore(subStore);
				} catch (final PbConversionException e) {
					continue;
				}
				builder.add(record);
			}
			return builder;
		}
		
		// ---------------------------------------- BUILDER DEFINITIONS ----------------------------------------
		
		private Builder() {
		}
		
		private Builder(final Collection<AnfeIpcxSystemResourcesData> collection) {
			super(collection);
		}
		
		private Builder(final AnfeIpcxSystemResourcesDataTable source) {
			super(source);
		}
		
		private Builder(final ImmutableSortedMap<PbIdentifier, AnfeIpcxSystemResourcesData> source) {
			super(source);
		}
		
		/**
		 * A record for an identifier not yet in the table is added as given, without trimming to
		 * maxEntries. For a known identifier, the stored record's builder merges the new record
		 * and the result is added back under the same key.
		 */
		public void appendValues(final AnfeIpcxSystemResourcesDataTable newValues, final int maxEntries) {
			for (final AnfeIpcxSystemResourcesData data : newValues) {
				if (!this.containsKey(data.getSystemUserIdentifier())) {
					this.add(data);
				} else {
					// get returns a present value here because containsKey has just confirmed the
					// key.
					AnfeIpcxSystemResourcesData.Builder dataBuilder = this.get(data.getSystemUserIdentifier()).get().newBuilder();
					dataBuilder.appendValues(data, maxEntries);
					this.add(dataBuilder.build());
				}
			}
		}
		
		/**
		 * maxAge is compared directly with entry timestamp values, so it is a cutoff point in
		 * time, not a duration. An unknown identifier gets a one-entry record from fromStatus.
		 */
		public void appendValues(final AnfeIpcxSystemResourcesSystemStatusTable status, final long maxAge) {
			PbArguments.checkNotNull(status, "status");
			
			for (final AnfeIpcxSystemResourceSystemStatus statusData : status) {
				if (!this.containsKey(statusData.getSystemUserIdentifier())) {
					this.add(AnfeIpcxSystemResourcesData.fromStatus(statusData));
				} else {
					AnfeIpcxSystemResourcesData value = this.get(statusData.getSystemUserIdentifier()).get();
					final AnfeIpcxSystemResourcesHistoryList.Builder valuesBuilder = value.getValue().newBuilder();
					final AnfeIpcxSystemResourcesHistoryEntry.Builder entryBuilder = AnfeIpcxSystemResourcesHistoryEntry.Builder.newInstance(
							statusData.getTimestamp(),
							AnfeIpcxSystemResourceStatus.Builder.newInstance(statusData.getTimestamp()).setCpu(statusData.getCpu())
									.setDisk(statusData.getDisk()).setRam(statusData.getRam()).build());
					
					// drop entries older than maxAge
					while ((valuesBuilder.size() > 0) && (valuesBuilder.get(0).getTimestamp().getValue() < maxAge)) {
						// Only leading entries are checked, so trimming stops at the first entry
						// whose time is at or after maxAge; this removes every older entry only
						// while the list stays in ascending time order.
						valuesBuilder.poll();
					}
					// The new entry is added only if it is strictly newer than the last one, which
					// keeps the list ascending and skips repeated or out-of-order snapshots.
					// Example: entries at 100, 200 and 300 with maxAge 150 leave 200 and 300; a
					// snapshot at 300 then adds nothing, while one at 400 gives 200, 300 and 400.
					if ((valuesBuilder.size() == 0) || (valuesBuilder.get(valuesBuilder.size() - 1).getTimestamp().getValue() < statusData.getTimestamp().getValue())) {
						valuesBuilder.add(entryBuilder.build());
					}
					// The record is rebuilt with the trimmed history and added back even when no
					// entry was appended, so the age trim still takes effect.
					value = value.newBuilder().setValue(valuesBuilder.build()).build();
					this.add(value);
				}
			}
		}
		
		// ---------------------------------------- METHOD OVERRIDE ----------------------------------------
		
		@Override
		protected PbIdentifier extractKey(final AnfeIpcxSystemResourcesData value) {
			// The system user identifier is the table key, so each identifier holds at most one
			// record.
			PbArguments.checkNotNull(value, "value");
			return value.getSystemUserIdentifier();
		}
		
		@Override
		protected AnfeIpcxSystemResourcesDataTable.Builder copyOfImpl(final SortedMap<PbIdentifier, AnfeIpcxSystemResourcesData> table) {
			// Copies the sorted map into an immutable one before handing it to the new builder.
			return new AnfeIpcxSystemResourcesDataTable.Builder(ImmutableSortedMap.copyOfSorted(table));
		}
		
		@Override
		protected AnfeIpcxSystemResourcesDataTable copyToTableImpl(final TreeMap<PbIdentifier, AnfeIpcxSystemResourcesData> table) {
			PbArguments.checkNotNull(table, "table");
			// An empty result reuses the shared empty table instead of allocating a new one.
			if (table.isEmpty()) {
				return AnfeIpcxSystemResourcesDataTable.getEmptyInstance();
			} else {
				return new AnfeIpcxSystemResourcesDataTable(ImmutableSortedMap.copyOfSorted(table));
			}
		}
	}
}
