package de.galberex.pb;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Type safe immutable map of string list values.
 * Supports ordered traversal of keys.
 */
public final class PbStringToStringListMap extends PbBaseTreeMap<String, PbStringList, PbStringToStringListMap.Builder, PbStringToStringListMap> {

	/**
	 * Enumeration for the value identifiers.
	 */
	private enum Values implements PbStoreField {
		/**
		 * The address names give the default sub-store field names used by store() and
		 * Builder.restore(store).
		 */
		KEY("key"),
		VALUE("value");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Shared result for every empty copy, so empty maps share one instance.
	 */
	private static final PbStringToStringListMap EMPTY_INSTANCE =
			new PbStringToStringListMap(ImmutableSortedMap.<String, PbStringList>of());

	/**
	 * Retrieve an immutable empty map.
	 *
	 * @return The empty map.
	 */
	public static PbStringToStringListMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Create immutable string map from existing map.
	 *
	 * @param map Existing map to copy.
	 * @return The copied map.
	 * @throws NullPointerException If map is null or contains null values.
	 */
	public static PbStringToStringListMap copyOf(SortedMap<String, PbStringList> map) {
		PbArguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			return PbStringToStringListMap.getEmptyInstance();
		}
		// copyOfSorted keeps the comparator of the source map; nulls are rejected by
		// ImmutableSortedMap.
		return new PbStringToStringListMap(ImmutableSortedMap.copyOfSorted(map));
	}

	/**
	 * Restore a map from store using the default {@link #store()} layout.
	 *
	 * @param store The store used to restore.
	 * @return The restored map.
	 * @throws NullPointerException If store is null.
	 */
	public static PbStringToStringListMap restore(PbStore store) {
		return PbStringToStringListMap.Builder.restore(store).build();
	}

	/**
	 * Restore from a store using custom sub object addresses.
	 *
	 * @param store The store used to restore.
	 * @param keyAddress The address used for the key object.
	 * @param valueAddress The address used for the value object.
	 * @return The restored map.
	 * @throws NullPointerException If store, key or value address is null.
	 */
	public static PbStringToStringListMap restore(PbStore store, PbStoreAddress keyAddress, PbStoreAddress valueAddress) {
		return PbStringToStringListMap.Builder.restore(store, keyAddress, valueAddress).build();
	}

	private PbStringToStringListMap(ImmutableSortedMap<String, PbStringList> map) {
		super(map);
	}

	/**
	 * Store the map using default layout (uses {@link PbStringList} store to store value objects).
	 *
	 * @return The store response with the new created store.
	 */
	public PbStore store() {
		return store(Values.KEY.getAddress(), Values.VALUE.getAddress());
	}

	/**
	 * Store the map.
	 *
	 * @param keyAddress Custom address that is used to store key objects.
	 * @param valueAddress Custom address that is used to store value objects.
	 * @return The store response with the new created store.
	 * @throws NullPointerException If key or value address is null.
	 */
	public PbStore store(PbStoreAddress keyAddress, PbStoreAddress valueAddress) {
		PbArguments.checkNotNull(keyAddress, "keyAddress");
		PbArguments.checkNotNull(valueAddress, "valueAddress");
		// Each map entry becomes one sub-store in an array store, in ascending key order.
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (Map.Entry<String, PbStringList> mapEntry : entrySet()) {
			PbStore.Builder subStore = PbStore.Builder.newInstance();

			subStore.setValue(keyAddress, mapEntry.getKey());
			// The value list is nested as its own store, not a plain value, so restore must read
			// it with getStore.
			subStore.setStore(valueAddress, mapEntry.getValue().store());

			storeBuilder.appendStore(subStore.build());
		}

		return storeBuilder.build();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Hook called by the base class to create a builder without knowing this concrete type.
	 */
	@Override
	protected PbStringToStringListMap.Builder copyToBuilderImpl(ImmutableSortedMap<String, PbStringList> map) {
		return new PbStringToStringListMap.Builder(map);
	}

	/**
	 * Hook for the base class to wrap an immutable map in this concrete type.
	 */
	@Override
	protected PbStringToStringListMap copyOfImpl(ImmutableSortedMap<String, PbStringList> map) {
		return new PbStringToStringListMap(map);
	}

	/**
	 * Builder of type safe immutable string map.
	 */
	public static final class Builder extends PbBaseTreeMap.Builder<String, PbStringList, PbStringToStringListMap, PbStringToStringListMap.Builder> {

		/**
		 * Create new string map builder.
		 *
		 * @return The new string map builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Create new string map builder with initial values.
		 *
		 * @param map Value to import for initial values.
		 * @return The new string map builder.
		 * @throws NullPointerException If map is null or contains null values.
		 */
		public static Builder copyOf(SortedMap<String, PbStringList> map) {
			return new Builder(map);
		}

		/**
		 * Create a string map builder that uses values of the specified string map.
		 *
		 * @param source The map to copy values from.
		 * @return The new string map builder.
		 * @throws NullPointerException If source is null.
		 */
		public static Builder copyOf(PbStringToStringListMap source) {
			return new Builder(source);
		}

		/**
		 * Restore a map builder from a store using the default {@link PbStringToStringListMap#store()} layout.
		 *
		 * @param store The store to restore from.
		 * @return The new map builder.
		 * @throws NullPointerException If store is null.
		 */
		public static Builder restore(PbStore store) {
			return restore(store, Values.KEY.getAddress(), Values.VALUE.getAddress());
		}

		/**
		 * Restore from a store using custom sub object addresses.
		 *
		 * @param store The store used to restore.
		 * @param keyAddress The address used for the key object.
		 * @param valueAddress The address used for the value object.
		 * @return The restored map builder.
		 * @throws NullPointerException If store, key or value address is null.
		 */
		public static Builder restore(PbStore store, PbStoreAddress keyAddress, PbStoreAddress valueAddress) {
			PbArguments.checkNotNull(store, "store");
			PbArguments.checkNotNull(keyAddress, "keyAddress");
			PbArguments.checkNotNull(valueAddress, "valueAddress");

			Builder builder = newInstance();

			// Entries that are not sub-stores, lack the key, or lack the value store are skipped
			// silently rather than failing the whole restore.
			for (PbStoreEntry entry : store.entries()) {
				PbOptional<PbStore> subStore = entry.getStore();
				if (!subStore.isPresent()) {
					continue;
				}

				PbOptional<String> key = subStore.get().getValue(keyAddress);
				if (!key.isPresent()) {
					continue;
				}

				PbOptional<PbStore> valueStore = subStore.get().getStore(valueAddress);
				if (!valueStore.isPresent()) {
					continue;
				}

				// A key that appears twice keeps the value of the later entry, assuming put
				// replaces like a map.
				builder.put(key.get(), PbStringList.restore(valueStore.get()));
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(SortedMap<String, PbStringList> map) {
			super(map);
		}

		private Builder(PbStringToStringListMap source) {
			super(source);
		}

		@Override
		protected PbStringToStringListMap copyOfImpl(TreeMap<String, PbStringList> map) {
			// Routes through copyOf so an empty builder yields the shared empty instance.
			return PbStringToStringListMap.copyOf(map);
		}
	}
}
