package de.galberex.base;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.base.deprecated.StoreField;
import de.galberex.base.maps.BaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Immutable sorted String-to-String map. Its store form is a list of indexed sub stores, each
 * holding a key field and a value field.
 */
public final class StringToStringMap extends BaseTreeMap<String, String, StringToStringMap.Builder, StringToStringMap> {

	/**
	 * Default field addresses used by store() and restore() when the caller gives none.
	 */
	private enum Values implements StoreField {

		KEY("key"),
		VALUE("value");

		private final StoreAddress address;

		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}

	}

	private static final StringToStringMap EMPTY_INSTANCE = new StringToStringMap(ImmutableSortedMap.of());

	public static StringToStringMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static StringToStringMap copyOf(final SortedMap<String, String> map) {
		Arguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			return getEmptyInstance();
		}
		return new StringToStringMap(ImmutableSortedMap.copyOfSorted(map));
	}

	public static StringToStringMap restore(final Store store) {
		return Builder.restore(store).build();
	}

	public static StringToStringMap restore(final Store store, final StoreAddress keyAddress,
			final StoreAddress valueAddress) {
		return Builder.restore(store, keyAddress, valueAddress).build();
	}

	private StringToStringMap(final ImmutableSortedMap<String, String> map) {
		super(map);
	}

	public Store store() {
		return store(Values.KEY.getAddress(), Values.VALUE.getAddress());
	}

	/**
	 * The caller-chosen key and value addresses must match those later passed to restore, or no
	 * entry is recovered. If keyAddress equals valueAddress, the value overwrites the key in each
	 * sub store.
	 */
	public Store store(final StoreAddress keyAddress, final StoreAddress valueAddress) {
		Arguments.checkNotNull(keyAddress, "keyAddress");
		Arguments.checkNotNull(valueAddress, "valueAddress");
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		int i = 0;
		for (final Map.Entry<String, String> mapEntry : entrySet()) {
			final Store.Builder subStore = Store.Builder.newInstance();
			subStore.setValue(keyAddress, mapEntry.getKey());
			subStore.setValue(valueAddress, mapEntry.getValue());
			// Entries are numbered in sorted key order, with the total size passed to each index
			// address.
			storeBuilder.setStore(StoreAddress.fromIndex(i, size()), subStore.build());
			i++;
		}
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected StringToStringMap copyOfImpl(final ImmutableSortedMap<String, String> map) {
		return new StringToStringMap(map);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<String, String> map) {
		return new Builder(map);
	}

	public static final class Builder
			extends BaseTreeMap.Builder<String, String, StringToStringMap, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SortedMap<String, String> map) {
			return new Builder(map);
		}

		public static Builder copyOf(final StringToStringMap source) {
			return new Builder(source);
		}

		public static Builder restore(final Store store) {
			return restore(store, Values.KEY.getAddress(), Values.VALUE.getAddress());
		}

		public static Builder restore(final Store store, final StoreAddress keyAddress,
				final StoreAddress valueAddress) {
			Arguments.checkNotNull(store, "store");
			Arguments.checkNotNull(keyAddress, "keyAddress");
			Arguments.checkNotNull(valueAddress, "valueAddress");
			final Builder builder = newInstance();
			// Entries without a sub store, or missing either field, are skipped rather than
			// reported. A repeated key keeps the last one read.
			for (final Store.Entry entry : store.entries()) {
				if (!entry.hasStore()) {
					continue;
				}
				final Store entryStore = entry.getStore();
				final Optional<String> key = entryStore.getValue(keyAddress);
				if (!key.isPresent()) {
					continue;
				}
				final Optional<String> value = entryStore.getValue(valueAddress);
				if (!value.isPresent()) {
					continue;
				}
				builder.put(key.get(), value.get());
			}
			return builder;
		}

		private Builder() { }

		private Builder(final SortedMap<String, String> map) {
			super(map);
		}

		private Builder(final StringToStringMap source) {
			super(source);
		}

		@Override
		protected StringToStringMap copyOfImpl(final TreeMap<String, String> map) {
			return StringToStringMap.copyOf(map);
		}

	}

}
