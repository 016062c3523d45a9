/*
 * Keeps facilities in an immutable sorted map keyed by name and converts it to and from a flat
 * PbStore, where each facility name addresses its integer count. Builder.restore reads that layout
 * back and keeps only entries whose value reads as a positive int. extractKey keys facilities by
 * name for the base builder. The copy hooks build this concrete type, with empty maps sharing one
 * instance.
 */
package de.galberex.xzwo.lic;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class LicFacilityTable
		extends PbBaseTreeTable<String, LicFacility, LicFacilityTable.Builder, LicFacilityTable> {
	private static final LicFacilityTable EMPTY_INSTANCE = new LicFacilityTable(ImmutableSortedMap.of());

	public static LicFacilityTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public LicFacilityTable copyOf(Collection<LicFacility> collection) {
		// Builds through Builder, so each facility lands under its name from extractKey.
		return Builder.copyOf(collection).build();
	}

	public static LicFacilityTable restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private LicFacilityTable(ImmutableSortedMap<String, LicFacility> licFacilityTable) {
		super(licFacilityTable);
	}

	/**
	 * Example: facilities g729Encoder = 2 and tapiUser = 10 give a store with int values 2 and 10
	 * under the addresses g729Encoder and tapiUser.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (LicFacility facility : table.values()) {
			storeBuilder.setValueInt(facility.getName(), facility.getValue());
		}
		return storeBuilder.build();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * @see de.galberex.pb.tables.PbBaseTreeTable#copyOfImpl(com.google.common.collect.ImmutableSortedMap)
	 */
	@Override
	protected LicFacilityTable copyOfImpl(ImmutableSortedMap<String, LicFacility> table) {
		return new LicFacilityTable(table);
	}

	/**
	 * @see de.galberex.pb.tables.PbBaseTreeTable#copyToBuilderImpl(com.google.common.collect.ImmutableSortedMap)
	 */
	@Override
	protected LicFacilityTable.Builder copyToBuilderImpl(ImmutableSortedMap<String, LicFacility> table) {
		return new LicFacilityTable.Builder(table);
	}

	public static final class Builder
			extends PbBaseTreeTable.Builder<String, LicFacility, LicFacilityTable, LicFacilityTable.Builder> {
		public static LicFacilityTable.Builder newInstance() {
			return new LicFacilityTable.Builder();
		}

		public static LicFacilityTable.Builder copyOf(Collection<LicFacility> collection) {
			return new LicFacilityTable.Builder(collection);
		}
		public static LicFacilityTable.Builder copyOf(LicFacilityTable source) {
			return new LicFacilityTable.Builder(source);
		}

		public static LicFacilityTable.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			LicFacilityTable.Builder builder = newInstance();
			for (PbStore.Entry entry : store.entries()) {
				String name = entry.getAddress().toString();
				// Entries whose value cannot be read as an int yield an empty optional and are
				// skipped.
				PbOptional<Integer> value = entry.getValueAsInt();
				// A count of 0 fails LicFacility.isValueOk, so an entry tapiUser = 0 is dropped
				// here instead of throwing in the constructor.
				if(value.isPresent() && LicFacility.isValueOk(value.get())) {
					builder.add(LicFacility.newInstance(name, value.get()));
				}
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(Collection<LicFacility> collection) {
			super(collection);
		}

		private Builder(LicFacilityTable source) {
			super(source);
		}

		private Builder(ImmutableSortedMap<String, LicFacility> source) {
			super(source);
		}

		/**
		 * @see de.galberex.pb.tables.PbBaseTreeTable.Builder#extractKey(java.lang.Object)
		 */
		@Override
		protected String extractKey(LicFacility value) {
			PbArguments.checkNotNull(value, "value");
			// The name is the map key, so at most one facility per name is held.
			return value.getName();
		}

		/**
		 * @see de.galberex.pb.tables.PbBaseTreeTable.Builder#copyOfImpl(java.util.SortedMap)
		 */
		@Override
		protected LicFacilityTable.Builder copyOfImpl(SortedMap<String, LicFacility> table) {
			// Copies the sorted map into an immutable one with the same ordering for the new
			// builder.
			return new LicFacilityTable.Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		/**
		 * @see de.galberex.pb.tables.PbBaseTreeTable.Builder#copyToTableImpl(java.util.TreeMap)
		 */
		@Override
		protected LicFacilityTable copyToTableImpl(TreeMap<String, LicFacility> table) {
			PbArguments.checkNotNull(table, "table");
			// An empty map returns the shared empty instance instead of a new table.
			if (table.isEmpty()) {
				return LicFacilityTable.getEmptyInstance();
			}
			return new LicFacilityTable(ImmutableSortedMap.copyOfSorted(table));
		}
	}
}
