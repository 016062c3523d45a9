package de.galberex.pb;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Type safe immutable map of string values.
 * Supports ordered traversal of keys.
 */
public final class PbStringToStringMap extends PbBaseTreeMap<String, String, PbStringToStringMap.Builder, PbStringToStringMap> {

	/**
	 * Enumeration for the value identifiers.
	 */
	private enum Values implements PbStoreField {
		/**
		 * Default field names for the store layout; store() and Builder.restore(store) must use
		 * the same ones.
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
	private static final PbStringToStringMap EMPTY_INSTANCE =
			new PbStringToStringMap(ImmutableSortedMap.<String, String>of());

	/**
	 * Retrieve an immutable empty map.
	 *
	 * @return The empty map.
	 */
	public static PbStringToStringMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Create immutable string map from existing map.
	 *
	 * @param map Existing map to copy.
	 * @return The copied map.
	 * @throws NullPointerException If map is null or contains null values.
	 */
	public static PbStringToStringMap copyOf(SortedMap<String, String> map) {
		PbArguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			return PbStringToStringMap.getEmptyInstance();
		}
		// copyOfSorted keeps the source comparator; null values are rejected by
		// ImmutableSortedMap.
		return new PbStringToStringMap(ImmutableSortedMap.copyOfSorted(map));
	}

	/**
	 * Restore a map from store using the default {@link #store()} layout.
	 *
	 * @param store The store used to restore.
	 * @return The restored map.
	 * @throws NullPointerException If store is null.
	 */
	public static PbStringToStringMap restore(PbStore store) {
		return PbStringToStringMap.Builder.restore(store).build();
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
	public static PbStringToStringMap restore(PbStore store, PbStoreAddress keyAddress, PbStoreAddress valueAddress) {
		return PbStringToStringMap.Builder.restore(store, keyAddress, valueAddress).build();
	}

	private PbStringToStringMap(ImmutableSortedMap<String, String> map) {
		super(map);
	}

	/**
	 * Store the map using default layout (key and value objects are stored as plain values).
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
		// Each entry becomes one sub-store holding the key and value as plain values, in ascending
		// key order.
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (Map.Entry<String, String> mapEntry : entrySet()) {
			PbStore.Builder subStore = PbStore.Builder.newInstance();

			subStore.setValue(keyAddress, mapEntry.getKey());
			subStore.setValue(valueAddress, mapEntry.getValue());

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
	 * Base class hook for making a builder of the concrete type.
	 */
	@Override
	protected PbStringToStringMap.Builder copyToBuilderImpl(ImmutableSortedMap<String, String> map) {
		return new PbStringToStringMap.Builder(map);
	}

	/**
	 * Base class hook for wrapping an immutable map in the concrete type.
	 */
	@Override
	protected PbStringToStringMap copyOfImpl(ImmutableSortedMap<String, String> map) {
		return new PbStringToStringMap(map);
	}

	/**
	 * Builder of type safe immutable string map.
	 */
	public static final class Builder extends PbBaseTreeMap.Builder<String, String, PbStringToStringMap, PbStringToStringMap.Builder> {

		/**
		 * Create new string map builder.
		 *
		 * @return The new string map builder.
		 */
		public static PbStringToStringMap.Builder newInstance() {
			return new Builder();
		}

		/**
		 * Create new string map builder with initial values.
		 *
		 * @param map Value to import for initial values.
		 * @return The new string map builder.
		 * @throws NullPointerException If map is null or contains null values.
		 */
		public static PbStringToStringMap.Builder copyOf(SortedMap<String, String> map) {
			return new Builder(map);
		}

		/**
		 * Create a string map builder that uses values of the specified string map.
		 *
		 * @param source The map to copy values from.
		 * @return The new string map builder.
		 * @throws NullPointerException If source is null.
		 */
		public static PbStringToStringMap.Builder copyOf(PbStringToStringMap source) {
			return new Builder(source);
		}

		/**
		 * Restore a map builder from a store using the default {@link PbStringToStringMap#store()} layout.
		 *
		 * @param store The store to restore from.
		 * @return The new map builder.
		 * @throws NullPointerException If store is null.
		 */
		public static PbStringToStringMap.Builder restore(PbStore store) {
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
		public static PbStringToStringMap.Builder restore(PbStore store, PbStoreAddress keyAddress, PbStoreAddress valueAddress) {
			PbArguments.checkNotNull(store, "store");
			PbArguments.checkNotNull(keyAddress, "keyAddress");
			PbArguments.checkNotNull(valueAddress, "valueAddress");

			PbStringToStringMap.Builder builder = newInstance();

			// Malformed entries, meaning no sub-store, no key, or no value, are skipped instead of
			// failing.
			for (PbStoreEntry entry : store.entries()) {
				PbOptional<PbStore> subStore = entry.getStore();
				if (!subStore.isPresent()) {
					continue;
				}

				PbOptional<String> key = subStore.get().getValue(keyAddress);
				if (!key.isPresent()) {
					continue;
				}

				PbOptional<String> value = subStore.get().getValue(valueAddress);
				if (!value.isPresent()) {
					continue;
				}

				// A duplicate key keeps the last value read, assuming put replaces like a map.
				builder.put(key.get(), value.get());
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(SortedMap<String, String> map) {
			super(map);
		}

		private Builder(PbStringToStringMap source) {
			super(source);
		}

		@Override
		protected PbStringToStringMap copyOfImpl(TreeMap<String, String> map) {
			// Goes through copyOf so an empty builder returns the shared empty instance.
			return PbStringToStringMap.copyOf(map);
		}
	}
}
