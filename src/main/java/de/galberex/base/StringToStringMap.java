/*
 * Immutable sorted map from string to string, built on PbBaseTreeMap, that can be written to and
 * read from a PbStore. store puts each entry in its own sub store, with the key and the value
 * under two addresses ("key" and "value" unless others are given), and places the sub stores under
 * position-based addresses. Builder.restore walks those sub stores back into a Builder. The two
 * Impl hooks let the base class create instances of this type, and empty maps from copyOf share
 * one instance.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbStoreField;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

public final class StringToStringMap extends PbBaseTreeMap<String, String, StringToStringMap.Builder, StringToStringMap> {

	/**
	 * Default field addresses for the no-argument store and restore; a round trip needs the same
	 * pair of addresses on both sides.
	 */
	private enum Values implements PbStoreField {

		KEY("key"),
		VALUE("value");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	private static final StringToStringMap EMPTY_INSTANCE = new StringToStringMap(ImmutableSortedMap.of());

	public static StringToStringMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * copyOfSorted keeps the source map's comparator, so a map sorted by a custom comparator keeps
	 * that order.
	 */
	public static StringToStringMap copyOf(final SortedMap<String, String> map) {
		PbArguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			return getEmptyInstance();
		}
		return new StringToStringMap(ImmutableSortedMap.copyOfSorted(map));
	}

	public static StringToStringMap restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static StringToStringMap restore(final PbStore store, final PbStoreAddress keyAddress,
			final PbStoreAddress valueAddress) {
		return Builder.restore(store, keyAddress, valueAddress).build();
	}

	private StringToStringMap(final ImmutableSortedMap<String, String> map) {
		super(map);
	}

	public PbStore store() {
		return store(Values.KEY.getAddress(), Values.VALUE.getAddress());
	}

	/**
	 * For example, {"a"="1"} becomes one sub store holding "a" at keyAddress and "1" at
	 * valueAddress, placed at fromIndex(0, 1).
	 */
	public PbStore store(final PbStoreAddress keyAddress, final PbStoreAddress valueAddress) {
		PbArguments.checkNotNull(keyAddress, "keyAddress");
		PbArguments.checkNotNull(valueAddress, "valueAddress");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int i = 0;
		for (final Map.Entry<String, String> mapEntry : entrySet()) {
			final PbStore.Builder subStore = PbStore.Builder.newInstance();
			subStore.setValue(keyAddress, mapEntry.getKey());
			subStore.setValue(valueAddress, mapEntry.getValue());
			storeBuilder.setStore(PbStoreAddress.fromIndex(i, size()), subStore.build());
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
			extends PbBaseTreeMap.Builder<String, String, StringToStringMap, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SortedMap<String, String> map) {
			return new Builder(map);
		}

		public static Builder copyOf(final StringToStringMap source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			return restore(store, Values.KEY.getAddress(), Values.VALUE.getAddress());
		}

		/**
		 * Plain value entries, and sub stores lacking either the key or the value, are skipped
		 * without error, so a partial store restores to a smaller map.
		 */
		public static Builder restore(final PbStore store, final PbStoreAddress keyAddress,
				final PbStoreAddress valueAddress) {
			PbArguments.checkNotNull(store, "store");
			PbArguments.checkNotNull(keyAddress, "keyAddress");
			PbArguments.checkNotNull(valueAddress, "valueAddress");
			final Builder builder = newInstance();
			for (final PbStore.Entry entry : store.entries()) {
				if (!entry.hasStore()) {
					continue;
				}
				final PbStore entryStore = entry.getStore();
				final PbOptional<String> key = entryStore.getValue(keyAddress);
				if (!key.isPresent()) {
					continue;
				}
				final PbOptional<String> value = entryStore.getValue(valueAddress);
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

		/**
		 * Going through copyOf means an empty map yields the shared empty instance.
		 */
		@Override
		protected StringToStringMap copyOfImpl(final TreeMap<String, String> map) {
			return StringToStringMap.copyOf(map);
		}

	}

}
