/*
 * Collects UploadedFileMapping values in an immutable table sorted and keyed by each mapping's
 * cache ResName, built on PbBaseTreeTable, which is given hooks here to make tables and builders.
 * store() writes each mapping as a nested store under an address derived from its position in key
 * order. Builder.restore rebuilds the table from every nested store it can restore and drops the
 * rest. An empty build result is the shared empty instance.
 */
package de.galberex.anfe.configuration_backup;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.res.ResName;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class UploadedFileMappingTable extends PbBaseTreeTable<ResName, UploadedFileMapping, UploadedFileMappingTable.Builder, UploadedFileMappingTable> {
	/**
	 * Shared by getEmptyInstance and by Builder.copyToTableImpl whenever the built map is empty.
	 */
	private static final UploadedFileMappingTable EMPTY_INSTANCE = new UploadedFileMappingTable(ImmutableSortedMap.of());

	public static UploadedFileMappingTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static UploadedFileMappingTable copyOf(Collection<UploadedFileMapping> collection) {
		return Builder.copyOf(collection).build();
	}

	public static UploadedFileMappingTable restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private UploadedFileMappingTable(ImmutableSortedMap<ResName, UploadedFileMapping> table) {
		super(table);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Addresses come from position in key order and the total count, so three mappings go to
		// fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3); the cache name itself is not used
		// as the store key.
		int index = 0;
		for (UploadedFileMapping value : table.values()) {
			final PbStoreAddress address = PbStoreAddress.fromIndex(index++, table.size());
			storeBuilder.setStore(address, value.store());
		}
		return storeBuilder.build();
	}
	
	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected UploadedFileMappingTable copyOfImpl(ImmutableSortedMap<ResName, UploadedFileMapping> table) {
		return new UploadedFileMappingTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedMap<ResName, UploadedFileMapping> table) {
		return new Builder(table);
	}

	public static final class Builder extends PbBaseTreeTable.Builder<ResName, UploadedFileMapping, UploadedFileMappingTable, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(Collection<UploadedFileMapping> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(UploadedFileMappingTable source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// A sub-store whose UploadedFileMapping.restore throws PbRestorationException, such as
			// one without a cache name, is skipped, so restore does not fail on a bad entry and
			// can return fewer mappings than the store holds.
			for (PbStore subStore : store.stores()) {
				final UploadedFileMapping value;
				try {
					value = UploadedFileMapping.restore(subStore);
				} catch (PbRestorationException e) {
					continue;
				}
				builder.add(value);
			}
			return builder;
		}

		private Builder() {}

		private Builder(Collection<UploadedFileMapping> collection) {
			super(collection);
		}

		private Builder(UploadedFileMappingTable source) {
			super(source);
		}
		
		private Builder(ImmutableSortedMap<ResName, UploadedFileMapping> source) {
			super(source);
		}
		
		@Override
		protected ResName extractKey(UploadedFileMapping value) {
			// The cache ResName is the sort key, so the table holds at most one mapping per cache
			// name.
			PbArguments.checkNotNull(value, "value");
			return value.getCacheResName();
		}

		@Override
		protected Builder copyOfImpl(SortedMap<ResName, UploadedFileMapping> table) {
			// ImmutableSortedMap.copyOfSorted keeps the source map's ordering and comparator.
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected UploadedFileMappingTable copyToTableImpl(TreeMap<ResName, UploadedFileMapping> table) {
			PbArguments.checkNotNull(table, "table");
			// Returning the shared instance avoids making a new empty table on every empty build.
			if (table.isEmpty()) {
				return UploadedFileMappingTable.getEmptyInstance();
			}
			return new UploadedFileMappingTable(ImmutableSortedMap.copyOfSorted(table));
		}
	}
}
