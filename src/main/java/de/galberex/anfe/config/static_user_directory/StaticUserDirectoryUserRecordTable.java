/*
 * Holds an immutable table of static user directory records sorted by name, and converts it to and
 * from a PbStore, a JsonArray and a UsrtUserRecordTable. Every inbound conversion goes through the
 * nested Builder: it decodes each entry, adds the record under its getName() key, and then builds
 * the table. Outbound conversions walk the map's values in key order. Entries that fail to decode
 * are dropped without failing the whole conversion. The base class calls back into the copyOfImpl,
 * copyToBuilderImpl, extractKey and copyToTableImpl overrides to produce concrete table and
 * builder instances.
 */
package de.galberex.anfe.config.static_user_directory;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.usrt.UsrtUserRecord;
import de.galberex.xzwo.usrt.UsrtUserRecordTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public class StaticUserDirectoryUserRecordTable
		extends PbBaseTreeTable<String, StaticUserDirectoryUserRecord, StaticUserDirectoryUserRecordTable.Builder, StaticUserDirectoryUserRecordTable> {
	// Instances

	private static final StaticUserDirectoryUserRecordTable EMPTY_INSTANCE = new StaticUserDirectoryUserRecordTable(ImmutableSortedMap.of());

	public static StaticUserDirectoryUserRecordTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static StaticUserDirectoryUserRecordTable copyOf(final Collection<StaticUserDirectoryUserRecord> c) {
		return Builder.copyOf(c).build();
	}

	public static StaticUserDirectoryUserRecordTable fromJson(final JsonArray json) {
		return Builder.fromJson(json).build();
	}

	public static StaticUserDirectoryUserRecordTable restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static StaticUserDirectoryUserRecordTable fromXzwo(final UsrtUserRecordTable dir) {
		return Builder.fromXzwo(dir).build();
	}

	// Private constructor
	private StaticUserDirectoryUserRecordTable(final ImmutableSortedMap<String, StaticUserDirectoryUserRecord> table) {
		// The sorted map's key order, that is record names, fixes the order in which store,
		// toJsonArray and toXzwo visit the records.
		super(table);
	}

	// Methods

	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Positions count from 0 in name order, and each address is derived from the position
		// together with the table size: with three records the addresses come from (0, 3), (1, 3)
		// and (2, 3).
		int index = 0;
		for (final StaticUserDirectoryUserRecord element : table.values()) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), element.store(storeOptions));
		}

		return storeBuilder.build();
	}

	public JsonArray toJsonArray(final PbStoreOptions storeOptions) {
		final JsonArray.Builder arrayBuilder = JsonArray.Builder.newInstance();

		int index = 0;
		for (final StaticUserDirectoryUserRecord element : table.values()) {
			// Array positions follow name order, so a record named "a" lands at 0 and "b" at 1,
			// whatever order they were added in.
			arrayBuilder.setObject(index++, element.toJsonObject(storeOptions));
		}

		return arrayBuilder.build();
	}

	public UsrtUserRecordTable toXzwo() {
		final UsrtUserRecordTable.Builder dirBuilder = UsrtUserRecordTable.Builder.newInstance();

		for (final StaticUserDirectoryUserRecord element : table.values()) {
			dirBuilder.add(element.toXzwo());
		}

		return dirBuilder.build();
	}

	@Override
	public String toString() {
		// Renders through the store form with the to-string options, so the text mirrors what
		// store produces.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected StaticUserDirectoryUserRecordTable copyOfImpl(ImmutableSortedMap<String, StaticUserDirectoryUserRecord> table) {
		return new StaticUserDirectoryUserRecordTable(table);
	}

	@Override
	protected StaticUserDirectoryUserRecordTable.Builder copyToBuilderImpl(ImmutableSortedMap<String, StaticUserDirectoryUserRecord> table) {
		// Gives the base class a builder seeded with this table's current map, so edits start from
		// its contents.
		return new StaticUserDirectoryUserRecordTable.Builder(table);
	}

	// Builder
	public static final class Builder
			extends PbBaseTreeTable.Builder<String, StaticUserDirectoryUserRecord, StaticUserDirectoryUserRecordTable, StaticUserDirectoryUserRecordTable.Builder> {
		// Instances

		public static StaticUserDirectoryUserRecordTable.Builder newInstance() {
			return new StaticUserDirectoryUserRecordTable.Builder();
		}

		public static StaticUserDirectoryUserRecordTable.Builder fromXzwo(final UsrtUserRecordTable table) {
			final StaticUserDirectoryUserRecordTable.Builder builder = newInstance();

			// A record whose fromXzwo throws PbRestorationException is skipped, so the builder
			// holds only the entries that converted.
			for (final UsrtUserRecord tableEntry : table) {
				try {
					builder.add(StaticUserDirectoryUserRecord.fromXzwo(tableEntry));
				} catch (final PbRestorationException pbRestorationException) {}
			}

			return builder;
		}

		public static StaticUserDirectoryUserRecordTable.Builder copyOf(final Collection<StaticUserDirectoryUserRecord> c) {
			return new StaticUserDirectoryUserRecordTable.Builder(c);
		}

		public static StaticUserDirectoryUserRecordTable.Builder copyOf(final StaticUserDirectoryUserRecordTable source) {
			return new StaticUserDirectoryUserRecordTable.Builder(source);
		}

		public static StaticUserDirectoryUserRecordTable.Builder fromJson(final JsonArray json) {
			final StaticUserDirectoryUserRecordTable.Builder builder = newInstance();

			// Walks indexes 0 to size minus 1. An empty array yields an empty builder, and an
			// entry whose conversion throws PbConversionException is dropped.
			for (int i = 0; i < json.size(); ++i) {
				try {
					builder.add(StaticUserDirectoryUserRecord.fromJson(json.getObject2(i)));
				} catch (final PbConversionException conversionException) {}
			}

			return builder;
		}

		public static StaticUserDirectoryUserRecordTable.Builder restore(final PbStore store) {
			// A null store is rejected before any work is done. Sub-stores that fail to restore
			// are skipped through continue instead of aborting the restore.
			PbArguments.checkNotNull(store, "store");

			final StaticUserDirectoryUserRecordTable.Builder builder = newInstance();

			for (final PbStore tableEntryStore : store.stores()) {
				final StaticUserDirectoryUserRecord tableElement;
				try {
					tableElement = StaticUserDirectoryUserRecord.restore(tableEntryStore);
				} catch (final PbRestorationException pbRestorationException) {
					continue;
				}

				builder.add(tableElement);
			}

			return builder;
		}

		// Constructors

		private Builder() {
			super();
		}

		private Builder(final Collection<StaticUserDirectoryUserRecord> c) {
			super(c);
		}

		private Builder(final StaticUserDirectoryUserRecordTable source) {
			super(source);
		}

		private Builder(final ImmutableSortedMap<String, StaticUserDirectoryUserRecord> source) {
			super(source);
		}

		// Methods

		@Override
		protected String extractKey(final StaticUserDirectoryUserRecord value) {
			// Records are keyed by name, and a null record is rejected before getName is called on
			// it.
			PbArguments.checkNotNull(value, "value");
			return value.getName();
		}

		@Override
		protected StaticUserDirectoryUserRecordTable.Builder copyOfImpl(final SortedMap<String, StaticUserDirectoryUserRecord> table) {
			// copyOfSorted takes an immutable snapshot of the given map and keeps its comparator.
			return new StaticUserDirectoryUserRecordTable.Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected StaticUserDirectoryUserRecordTable copyToTableImpl(final TreeMap<String, StaticUserDirectoryUserRecord> table) {
			PbArguments.checkNotNull(table, "table");
			// An empty map returns the shared instance. Otherwise the tree map is copied into an
			// immutable map in the same key order.
			if (table.isEmpty()) {
				return StaticUserDirectoryUserRecordTable.getEmptyInstance();
			} else {
				return new StaticUserDirectoryUserRecordTable(ImmutableSortedMap.copyOfSorted(table));
			}
		}

	}

}
