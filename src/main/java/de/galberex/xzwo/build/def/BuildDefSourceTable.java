/*
 * Holds BuildDefSource values in an immutable map sorted by the BuildFile each value reports
 * through getFile, created through the nested Builder. The Builder keys every value with
 * extractKey, and copyToTableImpl converts its TreeMap into a table, reusing the shared empty
 * instance for an empty map. store visits the values in key order and collects their own stores
 * into one array store, which toString prints.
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

public final class BuildDefSourceTable extends
		PbBaseTreeTable<BuildFile<?, ?>, BuildDefSource, BuildDefSourceTable.Builder, BuildDefSourceTable> {

	/**
	 * copyToTableImpl returns this object for every empty map, so empty tables from the Builder
	 * share one instance.
	 */
	private final static BuildDefSourceTable EMPTY_INSTANCE = new BuildDefSourceTable(ImmutableSortedMap.of());

	public static BuildDefSourceTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Ignores this table's contents; only collection, loaded into a new Builder and built, shapes
	 * the result.
	 */
	public BuildDefSourceTable copyOf(Collection<BuildDefSource> collection) {
		return Builder.copyOf(collection).build();
	}

	private BuildDefSourceTable(final ImmutableSortedMap<BuildFile<?, ?>, BuildDefSource> table) {
		super(table);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		// Iteration follows the sorted keys, so the array store lists sources ordered by file.
		for (final BuildDefSource config : this.table.values()) {
			storeBuilder.appendStore(config.store());
		}

		return storeBuilder.build();
	}

	@Override
	public String toString() {
		// Prints the array store from store, so the text shows the sources in file order.
		return this.store().toString();
	}

	// BASE TABLE IMPLEMENTATIONS

	@Override
	protected BuildDefSourceTable copyOfImpl(final ImmutableSortedMap<BuildFile<?, ?>, BuildDefSource> table) {
		return new BuildDefSourceTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<BuildFile<?, ?>, BuildDefSource> table) {
		return new Builder(table);
	}

	// BUILDER

	public static final class Builder
			extends PbBaseTreeTable.Builder<BuildFile<?, ?>, BuildDefSource, BuildDefSourceTable, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<BuildDefSource> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final BuildDefSourceTable source) {
			return new Builder(source);
		}

		private Builder() {
			super();
		}

		private Builder(final Collection<BuildDefSource> collection) {
			super(collection);
		}

		private Builder(final BuildDefSourceTable source) {
			super(source);
		}

		private Builder(final ImmutableSortedMap<BuildFile<?, ?>, BuildDefSource> source) {
			super(source);
		}

		@Override
		protected BuildFile<?, ?> extractKey(final BuildDefSource value) {
			// Null is rejected before getFile runs, so every key is the file of the value stored
			// under it.
			PbArguments.checkNotNull(value, "value");
			return value.getFile();
		}

		// BASE TABLE BUILDER IMPLEMENTATIONS

		@Override
		protected Builder copyOfImpl(final SortedMap<BuildFile<?, ?>, BuildDefSource> table) {
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected BuildDefSourceTable copyToTableImpl(final TreeMap<BuildFile<?, ?>, BuildDefSource> table) {
			PbArguments.checkNotNull(table, "table");
			// For an empty map the shared empty instance is returned instead of allocating a
			// table.
			if (table.isEmpty()) {
				return BuildDefSourceTable.getEmptyInstance();
			}
			else {
				// copyOfSorted keeps the TreeMap's comparator, so the table keeps the Builder's
				// file order.
				return new BuildDefSourceTable(ImmutableSortedMap.copyOfSorted(table));
			}
		}
	}
}
