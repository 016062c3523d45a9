/*
 * Holds an immutable sorted map from strings to strings on top of PbBaseTreeMap. The base class's
 * shared logic creates instances and Builders of this type through copyOfImpl and
 * copyToBuilderImpl. In store form, each entry becomes a sub store at an indexed address that
 * holds the key and the value as two values. These sit under the addresses "key" and "value"
 * unless the caller names others. restore reads such sub stores back into a Builder, which then
 * builds the map.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class PbStringToStringMap
		extends PbBaseTreeMap<String, String, PbStringToStringMap.Builder, PbStringToStringMap> {
	
	/**
	 * Default addresses for the key and the value inside each entry's sub store.
	 */
	private static enum Values implements PbStoreField {
		
		KEY("key"),
		VALUE("value"),
		
		;
		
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
	
	private static final PbStringToStringMap EMPTY_INSTANCE = new PbStringToStringMap(
			ImmutableSortedMap.<String, String> of());
			
	public static PbStringToStringMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static PbStringToStringMap copyOf(final SortedMap<String, String> map) {
		PbArguments.checkNotNull(map, "map");
		
		if (map.isEmpty())
			return getEmptyInstance();
		
		// copyOfSorted keeps the source map's comparator, so the result iterates in the same order
		// as the given SortedMap rather than being re-sorted by natural order.
		return new PbStringToStringMap(ImmutableSortedMap.copyOfSorted(map));
	}
	
	public static PbStringToStringMap restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	public static PbStringToStringMap restore(final PbStore store, final PbStoreAddress keyAddress,
			final PbStoreAddress valueAddress) {
		return Builder.restore(store, keyAddress, valueAddress).build();
	}
	
	private PbStringToStringMap(final ImmutableSortedMap<String, String> map) {
		super(map);
	}
	
	public PbStore store() {
		return store(Values.KEY.getAddress(), Values.VALUE.getAddress());
	}
	
	@SuppressWarnings("boxing")
	public PbStore store(final PbStoreAddress keyAddress, final PbStoreAddress valueAddress) {
		PbArguments.checkNotNull(keyAddress, "keyAddress");
		PbArguments.checkNotNull(valueAddress, "valueAddress");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int i = 0;
		
		for (final Map.Entry<String, String> mapEntry : entrySet()) {
			final de.galberex.pb.PbStore.Builder subStore = PbStore.Builder.newInstance();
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
	protected PbStringToStringMap copyOfImpl(final ImmutableSortedMap<String, String> map) {
		return new PbStringToStringMap(map);
	}
	
	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<String, String> map) {
		return new Builder(map);
	}
	
	public static final class Builder
			extends PbBaseTreeMap.Builder<String, String, PbStringToStringMap, PbStringToStringMap.Builder> {
			
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final SortedMap<String, String> map) {
			return new Builder(map);
		}
		
		public static Builder copyOf(final PbStringToStringMap source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) {
			return restore(store, Values.KEY.getAddress(), Values.VALUE.getAddress());
		}
		
		public static Builder restore(final PbStore store, final PbStoreAddress keyAddress,
				final PbStoreAddress valueAddress) {
			PbArguments.checkNotNull(store, "store");
			PbArguments.checkNotNull(keyAddress, "keyAddress");
			PbArguments.checkNotNull(valueAddress, "valueAddress");
			final de.galberex.pb.PbStringToStringMap.Builder builder = newInstance();
			
			for (final PbStore.Entry entry : store.entries()) {
				// Silently skips entries that are plain values, as well as sub stores that lack
				// either the key or the value. Partial data is dropped, not rejected.
				if (!entry.hasStore())
					continue;
				
				final PbStore entryStore = entry.getStore();
				final PbOptional<String> key = entryStore.getValue(keyAddress);
				
				if (!key.isPresent())
					continue;
				
				final PbOptional<String> value = entryStore.getValue(valueAddress);
				
				if (!value.isPresent())
					continue;
				
				builder.put(key.get(), value.get());
			}
			
			return builder;
		}
		
		private Builder() {
			super();
		}
		
		private Builder(final SortedMap<String, String> map) {
			super(map);
		}
		
		private Builder(final PbStringToStringMap source) {
			super(source);
		}
		
		@Override
		protected PbStringToStringMap copyOfImpl(final TreeMap<String, String> map) {
			return PbStringToStringMap.copyOf(map);
		}
		
	}
	
}
