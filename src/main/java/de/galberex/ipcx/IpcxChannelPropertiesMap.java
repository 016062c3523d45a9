/*
 * Immutable sorted map from PbIdentifier to IpcxChannelProperties that converts to and from a
 * PbStore, with a mutable Builder. store writes each value's own store under an address made from
 * its key's string form. restore reads a store back through the Builder, which parses each address
 * into an identifier. Builder results return to the immutable type through copyOfImpl, which calls
 * copyOf, so a builder with no entries yields the shared empty instance.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class IpcxChannelPropertiesMap extends PbBaseTreeMap<PbIdentifier, IpcxChannelProperties, IpcxChannelPropertiesMap.Builder, IpcxChannelPropertiesMap> implements PbToStoreConvertible {
	/**
	 * Shared result that copyOf returns for every empty input, so no new empty maps are allocated.
	 */
	private static final IpcxChannelPropertiesMap EMPTY_INSTANCE = new IpcxChannelPropertiesMap(ImmutableSortedMap.of());
	
	public static IpcxChannelPropertiesMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static IpcxChannelPropertiesMap copyOf(SortedMap<PbIdentifier, IpcxChannelProperties> map) {
		PbArguments.checkNotNull(map, "map");
		
		if(map.isEmpty()) {
			return getEmptyInstance();
		}
		
		// copyOfSorted keeps the given map's comparator and key order, so the result iterates in
		// the same order as the source.
		return new IpcxChannelPropertiesMap(ImmutableSortedMap.copyOfSorted(map));
	}
	
	public static IpcxChannelPropertiesMap restore(PbStore store, PbRestoreOptions options) {
		// Entries that cannot be restored are dropped by the Builder, so one bad entry does not
		// fail the whole map.
		return Builder.restore(store, options).build();
	}
	
	private IpcxChannelPropertiesMap(ImmutableSortedMap<PbIdentifier, IpcxChannelProperties> map) {
		super(map);
	}
	
	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		for(Map.Entry<PbIdentifier, IpcxChannelProperties> entry : entrySet()) {
			// The key's toString becomes the address. Builder.restore parses it back with
			// PbIdentifier.fromString, so a key can be read again only if its string form parses
			// back into an identifier.
			storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue().store(options));
		}
		
		return storeBuilder.build();
	}
	
	@Override
	public String toString() {
		// Renders the same store structure that store writes, using the options meant for string
		// output.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	@Override
	protected IpcxChannelPropertiesMap copyOfImpl(ImmutableSortedMap<PbIdentifier, IpcxChannelProperties> map) {
		return new IpcxChannelPropertiesMap(map);
	}
	
	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, IpcxChannelProperties> map) {
		return new Builder(map);
	}
	
	public static final class Builder extends PbBaseTreeMap.Builder<PbIdentifier, IpcxChannelProperties, IpcxChannelPropertiesMap, Builder> implements PbToStoreConvertible {
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(SortedMap<PbIdentifier, IpcxChannelProperties> map) {
			return new Builder(map);
		}
		
		public static Builder copyOf(IpcxChannelPropertiesMap source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store, PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			// Entries are taken one by one. An address that does not parse as an identifier, an
			// entry without a nested store, or properties whose restore throws
			// PbRestorationException are skipped without error, so a partly damaged store still
			// yields every entry that can be read.
			for(PbStoreEntry entry : store) {
				PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(entry.getAddress().toString());
				if(!identifier.isPresent())
					continue;
				
				PbOptional<PbStore> propertiesStore = entry.getStore();
				if(!propertiesStore.isPresent())
					continue;
				
				try {
					builder.put(identifier.get(), IpcxChannelProperties.restore(propertiesStore.get(), options));
				}
				catch(PbRestorationException e) {
					// ignore unresolvable properties
				}
			}
			
			return builder;
		}
		
		private Builder() {    
			/* use static factory methods */    
		}
		
		private Builder(SortedMap<PbIdentifier, IpcxChannelProperties> map) {
			super(map);
		}
		
		private Builder(IpcxChannelPropertiesMap source) {
			super(source);
		}
		
		@Override
		public PbStore store(PbStoreOptions options) {
			// Builds an immutable snapshot first, so a builder and a built map with the same
			// entries produce the same store.
			return build().store(options);
		}
		
		@Override
		protected IpcxChannelPropertiesMap copyOfImpl(TreeMap<PbIdentifier, IpcxChannelProperties> map) {
			// Going through copyOf means an empty builder yields the shared empty instance.
			return IpcxChannelPropertiesMap.copyOf(map);
		}
	}
}
