/*
 * Maps an unsigned integer major version to an IpcxRestWsVersionMappingOptions, as an immutable
 * sorted map with a matching mutable Builder, both built on PbBaseTreeMap. store() turns the map
 * into an array store with one element per entry, each holding the key under majorVersion and the
 * value's own store under value; restore() walks such an array back into a Builder and builds.
 * copyOf returns a shared empty instance for an empty input, and the two copy hooks let the base
 * class make new maps and builders of this type.
 */
package de.galberex.ipcx_rest;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class IpcxRestWsVersionMappingOptionsMap
		extends PbBaseTreeMap<PbIntUnsigned, IpcxRestWsVersionMappingOptions, IpcxRestWsVersionMappingOptionsMap.Builder, IpcxRestWsVersionMappingOptionsMap>
		implements PbToStoreConvertible {

	/**
	 * Key name for the version number inside each array element; store and restore must use the
	 * same address.
	 */
	private static enum Values implements PbStoreField {

		MAJOR_VERSION("majorVersion"),
		;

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
	 * Key name for the nested options store inside each array element.
	 */
	private static enum Stores implements PbStoreField {

		VALUE("value"),
		;

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static final class Builder extends PbBaseTreeMap.Builder<PbIntUnsigned, IpcxRestWsVersionMappingOptions, IpcxRestWsVersionMappingOptionsMap, IpcxRestWsVersionMappingOptionsMap.Builder> implements PbToStoreConvertible {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(
				SortedMap<PbIntUnsigned, IpcxRestWsVersionMappingOptions> map) {
			return new Builder(map);
		}

		public static Builder copyOf(IpcxRestWsVersionMappingOptionsMap source) {
			return new Builder(source);
		}

		public static Builder restore(
				PbStore store,
				PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// Each array element is read on its own; an element whose majorVersion yields no
			// PbIntUnsigned, or which has no value store, is skipped instead of failing the whole
			// restore.
			for (PbStore subStore : store.stores()) {
				PbOptional<PbIntUnsigned> majorVersion = PbIntUnsigned.fromInt(
								subStore.getValueInt(Values.MAJOR_VERSION.getAddress()));
				if (!majorVersion.isPresent()) {
					continue;
				}
				PbOptional<PbStore> valueStore = subStore.getStore(Stores.VALUE.getAddress());
				if (!valueStore.isPresent()) {
					continue;
				}
				// The nested store is parsed with the options' own restore, so absent fields
				// inside it fall back to the defaults of IpcxRestWsVersionMappingOptions.
				builder.put(majorVersion.get(), IpcxRestWsVersionMappingOptions.restore(valueStore.get(), options));
			}
			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(SortedMap<PbIntUnsigned, IpcxRestWsVersionMappingOptions> map) {
			super(map);
		}

		private Builder(IpcxRestWsVersionMappingOptionsMap source) {
			super(source);
		}

		@Override
		public PbStore store(PbStoreOptions otions) {
			return build().store(otions);
		}

		@Override
		protected IpcxRestWsVersionMappingOptionsMap copyOfImpl(TreeMap<PbIntUnsigned, IpcxRestWsVersionMappingOptions> map) {
			return IpcxRestWsVersionMappingOptionsMap.copyOf(map);
		}
	}

	private static final IpcxRestWsVersionMappingOptionsMap EMPTY_INSTANCE =
			new IpcxRestWsVersionMappingOptionsMap(ImmutableSortedMap.<PbIntUnsigned, IpcxRestWsVersionMappingOptions>of());

	public static IpcxRestWsVersionMappingOptionsMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static IpcxRestWsVersionMappingOptionsMap copyOf(
			SortedMap<PbIntUnsigned, IpcxRestWsVersionMappingOptions> map) {
		PbArguments.checkNotNull(map, "map");
		// Empty input returns the shared empty instance instead of allocating a new one.
		if (map.isEmpty()) {
			return getEmptyInstance();
		}
		// copyOfSorted keeps the input map's ordering in the immutable copy.
		return new IpcxRestWsVersionMappingOptionsMap(ImmutableSortedMap.copyOfSorted(map));
	}

	public static IpcxRestWsVersionMappingOptionsMap restore(
			PbStore store,
			PbRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	private IpcxRestWsVersionMappingOptionsMap(
			ImmutableSortedMap<PbIntUnsigned, IpcxRestWsVersionMappingOptions> map) {
		super(map);
	}

	public PbStore store(PbStoreOptions otions) {
		PbStore.Builder storeBuilder =
				PbStore.Builder.newArrayInstance(map.size());
		for (Map.Entry<PbIntUnsigned, IpcxRestWsVersionMappingOptions> entry :
				entrySet()) {
			PbStore.Builder subStore =
					PbStore.Builder.newInstance();
			// For an entry with key 3, the element holds majorVersion 3 as an int and, under
			// value, the store of that entry's options.
			subStore.setValueInt(Values.MAJOR_VERSION.getAddress(),
					entry.getKey().intValue());
			subStore.setStore(Stores.VALUE.getAddress(),
					entry.getValue().store(otions));
			storeBuilder.appendStore(subStore.build());
		}
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected IpcxRestWsVersionMappingOptionsMap copyOfImpl(
			ImmutableSortedMap<PbIntUnsigned, IpcxRestWsVersionMappingOptions> map) {
		return new IpcxRestWsVersionMappingOptionsMap(map);
	}

	@Override
	protected Builder copyToBuilderImpl(
			ImmutableSortedMap<PbIntUnsigned, IpcxRestWsVersionMappingOptions> map) {
		return new Builder(map);
	}
}
