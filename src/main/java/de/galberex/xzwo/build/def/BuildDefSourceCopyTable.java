/*
 * Holds BuildDefSourceCopy values in an immutable map sorted by the BuildFile each value returns
 * from getFile, and creates them through the nested Builder. The Builder derives every key with
 * extractKey, and copyToTableImpl turns its TreeMap into a table, handing back the one shared
 * empty instance when the map is empty. store walks the values in key order and gathers each
 * value's own store into one array store, which toString also prints.
 */
package de.galberex.xzwo.build.def;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.build.BuildFile;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class BuildDefSourceCopyTable extends
		PbBaseTreeTable<BuildFile<?, ?>, BuildDefSourceCopy, BuildDefSourceCopyTable.Builder, BuildDefSourceCopyTable> {

	/**
	 * Returned by copyToTableImpl for every empty map, so empty tables built through the Builder
	 * are this same object.
	 */
	private final static BuildDefSourceCopyTable EMPTY_INSTANCE = new BuildDefSourceCopyTable(ImmutableSortedMap.of());

	public static BuildDefSourceCopyTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Reads nothing from this table; the result depends only on collection, which goes into a
	 * fresh Builder and is built at once.
	 */
	public BuildDefSourceCopyTable copyOf(Collection<BuildDefSourceCopy> collection) {
		return Builder.copyOf(collection).build();
	}

	private BuildDefSourceCopyTable(final ImmutableSortedMap<BuildFile<?, ?>, BuildDefSourceCopy> table) {
		super(table);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		// Values are visited in the map's key order, so the array store lists the copies sorted by
		// their file.
		for (final BuildDefSourceCopy config : this.table.values()) {
			storeBuilder.appendStore(config.store());
		}

		return storeBuilder.build();
	}

	@Override
	public String toString() {
		// Prints the same array store that store builds, so the text shows entries in file order.
		return this.store().toString();
	}

	// BASE TABLE IMPLEMENTATIONS

	@Override
	protected BuildDefSourceCopyTable copyOfImpl(final ImmutableSortedMap<BuildFile<?, ?>, BuildDefSourceCopy> table) {
		return new BuildDefSourceCopyTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<BuildFile<?, ?>, BuildDefSourceCopy> table) {
		return new Builder(table);
	}

	// BUILDER

	public static final class Builder
			extends PbBaseTreeTable.Builder<BuildFile<?, ?>, BuildDefSourceCopy, BuildDefSourceCopyTable, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<BuildDefSourceCopy> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final BuildDefSourceCopyTable source) {
			return new Builder(source);
		}

		private Builder() {
			super();
		}

		private Builder(final Collection<BuildDefSourceCopy> collection) {
			super(collection);
		}

		private Builder(final BuildDefSourceCopyTable source) {
			super(source);
		}

		private Builder(final ImmutableSortedMap<BuildFile<?, ?>, BuildDefSourceCopy> source) {
			super(source);
		}

		@Override
		protected BuildFile<?, ?> extractKey(final BuildDefSourceCopy value) {
			// A null value is rejected before getFile is called, so each entry's key is always the
			// file of the value it maps to.
			PbArguments.checkNotNull(value, "value");
			return value.getFile();
		}

		// BASE TABLE BUILDER IMPLEMENTATIONS

		@Override
		protected Builder copyOfImpl(final SortedMap<BuildFile<?, ?>, BuildDefSourceCopy> table) {
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected BuildDefSourceCopyTable copyToTableImpl(final TreeMap<BuildFile<?, ?>, BuildDefSourceCopy> table) {
			PbArguments.checkNotNull(table, "table");
			// An empty map yields the shared empty instance rather than a new table object.
			if (table.isEmpty()) {
				return BuildDefSourceCopyTable.getEmptyInstance();
			}
			else {
				// copyOfSorted keeps the TreeMap's comparator and order, so the table sorts files
				// the same way the Builder did.
				return new BuildDefSourceCopyTable(ImmutableSortedMap.copyOfSorted(table));
			}
		}
	}
}
