/*
 * Keeps facility infos in an immutable sorted map keyed by facility name and converts it to and
 * from a two-level PbStore. store writes one sub-store per facility, named after it, holding the
 * count and in-use figure under the addresses in Values, and Builder.restore reads that layout
 * back. extractKey tells the base builder to key each added info by its name. The copy hooks let
 * the base classes create tables and builders of this concrete type, and copyToTableImpl reuses
 * the shared empty instance for an empty map.
 */
package de.galberex.xzwo.lic;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class LicFacilityInfoTable
		extends PbBaseTreeTable<String, LicFacilityInfo, LicFacilityInfoTable.Builder, LicFacilityInfoTable> {
	/**
	 * @see de.galberex.pb.PbStoreField
	 */
	public enum Values implements PbStoreField {
		/**
		 * These are the field addresses inside each facility's sub-store, used by both store and
		 * restore. Changing one makes restore miss data written under the other address.
		 */
		VALUE("value"), IN_USE("inUse");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * @see de.galberex.pb.PbStoreField#getAddress()
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private static final LicFacilityInfoTable EMPTY_INSTANCE = new LicFacilityInfoTable(ImmutableSortedMap.of());

	public static LicFacilityInfoTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public LicFacilityInfoTable copyOf(Collection<LicFacilityInfo> collection) {
		// Goes through the builder, so infos are keyed by name via extractKey.
		return Builder.copyOf(collection).build();
	}

	public static LicFacilityInfoTable restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private LicFacilityInfoTable(ImmutableSortedMap<String, LicFacilityInfo> table) {
		super(table);
	}

	/**
	 * Example: an info opusEncoder with value 4 and inUse 1 becomes a sub-store opusEncoder
	 * holding value = 4 and inUse = 1.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (LicFacilityInfo facilityInfo : table.values()) {
			PbStore.Builder facilityInfoStoreBuilder = PbStore.Builder.newInstance();
			facilityInfoStoreBuilder.setValueInt(Values.VALUE.getAddress(), facilityInfo.getValue());
			facilityInfoStoreBuilder.setValueInt(Values.IN_USE.getAddress(), facilityInfo.getInUse());
			storeBuilder.setStore(facilityInfo.getName(), facilityInfoStoreBuilder.build());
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
	protected LicFacilityInfoTable copyOfImpl(ImmutableSortedMap<String, LicFacilityInfo> table) {
		return new LicFacilityInfoTable(table);
	}

	/**
	 * @see de.galberex.pb.tables.PbBaseTreeTable#copyToBuilderImpl(com.google.common.collect.ImmutableSortedMap)
	 */
	@Override
	protected LicFacilityInfoTable.Builder copyToBuilderImpl(ImmutableSortedMap<String, LicFacilityInfo> table) {
		return new LicFacilityInfoTable.Builder(table);
	}

	public static final class Builder
			extends PbBaseTreeTable.Builder<String, LicFacilityInfo, LicFacilityInfoTable, LicFacilityInfoTable.Builder> {
		public static LicFacilityInfoTable.Builder newInstance() {
			return new LicFacilityInfoTable.Builder();
		}

		public static LicFacilityInfoTable.Builder copyOf(Collection<LicFacilityInfo> collection) {
			return new LicFacilityInfoTable.Builder(collection);
		}
		public static LicFacilityInfoTable.Builder copyOf(LicFacilityInfoTable source) {
			return new LicFacilityInfoTable.Builder(source);
		}

		public static LicFacilityInfoTable.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			LicFacilityInfoTable.Builder builder = newInstance();
			for (PbStore.Entry entry : store.entries()) {
				// The entry's address string becomes the facility name.
				String name = entry.getAddress().toString();

				PbOptional<PbStore> dataStore = entry.getOptionalStore();
				// Entries that hold a plain value instead of a sub-store are skipped.
				if (!dataStore.isPresent()) {
					continue;
				}

				PbOptional<Integer> value = dataStore.get().getValueInt(Values.VALUE.getAddress());
				PbOptional<Integer> inUse = dataStore.get().getValueInt(Values.IN_USE.getAddress());
				// Both fields must be present and non-negative. A sub-store missing inUse, or with
				// value -1, is dropped without error.
				if (value.isPresent() && LicFacilityInfo.isValueOk(value.get())
						&& inUse.isPresent()
						&& LicFacilityInfo.isValueOk(inUse.get())) {
					builder.add(LicFacilityInfo.newInstance(name, value.get(), inUse.get()));
				}
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(Collection<LicFacilityInfo> collection) {
			super(collection);
		}

		private Builder(LicFacilityInfoTable source) {
			super(source);
		}

		private Builder(ImmutableSortedMap<String, LicFacilityInfo> source) {
			super(source);
		}

		/**
		 * @see de.galberex.pb.tables.PbBaseTreeTable.Builder#extractKey(java.lang.Object)
		 */
		@Override
		protected String extractKey(LicFacilityInfo value) {
			PbArguments.checkNotNull(value, "value");
			// The name is the map key, so the table holds at most one info per facility name.
			return value.getName();
		}

		/**
		 * @see de.galberex.pb.tables.PbBaseTreeTable.Builder#copyOfImpl(java.util.SortedMap)
		 */
		@Override
		protected LicFacilityInfoTable.Builder copyOfImpl(SortedMap<String, LicFacilityInfo> table) {
			// Copies the given sorted map into an immutable one with the same ordering before
			// handing it to the builder constructor.
			return new LicFacilityInfoTable.Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		/**
		 * @see de.galberex.pb.tables.PbBaseTreeTable.Builder#copyToTableImpl(java.util.TreeMap)
		 */
		@Override
		protected LicFacilityInfoTable copyToTableImpl(TreeMap<String, LicFacilityInfo> table) {
			PbArguments.checkNotNull(table, "table");
			// An empty map collapses to the shared empty instance rather than a new table.
			if (table.isEmpty()) {
				return LicFacilityInfoTable.getEmptyInstance();
			}
			return new LicFacilityInfoTable(ImmutableSortedMap.copyOfSorted(table));
		}
	}
}
