/*
 * Base for typed user option sets, stored in a PbStore as a "type" string plus a nested "config"
 * store. Restoring is dispatched by that type string to builder factories held in a static
 * concurrent map, so each subclass must register its factory before stores of its type can be
 * restored. Subclasses implement store, hashCode and equals by calling storeImpl, hashCodeImpl and
 * equalsImpl, which cover the type and config that every subclass shares. The nested Builder's
 * store, hashCode, equals and toString each build a fresh options object on every call.
 */
package de.galberex.usr;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import java.util.concurrent.ConcurrentHashMap;

public abstract class UsrUserOptions implements PbToStoreConvertible {
	public static <T extends UsrUserOptions.Builder> void registerRestoreFactory(final String type, final PbRestoreThrowableFactory< T > restoreFactory) {
		checkNotNull(type, "type");
		checkNotNull(restoreFactory, "restoreFactory");
		
		// Registering a type that is already present replaces its factory.
		restoreFactories.put(type, restoreFactory);
	}
	
	public static <T extends UsrUserOptions.Builder> void deregisterRestoreFactory(final String type) {
		checkNotNull(type, "type");
		
		restoreFactories.remove(type);
	}
	
	// Restore factories keyed by options type.
	private static ConcurrentHashMap<String, PbRestoreThrowableFactory< ? extends UsrUserOptions.Builder > > restoreFactories = new ConcurrentHashMap<>();
	
	public static UsrUserOptions restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
		// Picks the subclass builder by the stored type and builds it at once.
		return(Builder.restore(store, options).build());
	}
	
	protected UsrUserOptions(final Builder builder) {
		checkNotNull(builder, "builder");
		
		this.config = builder.config;
	}
	
	private enum Values implements PbStoreField {
		TYPE("type");
		
		private final PbStoreAddress address;
		
		private Values(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return (address);
		}
	}
	
	private enum Stores implements PbStoreField {
		CONFIG("config");
		
		private final PbStoreAddress address;
		
		private Stores(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return (address);
		}
	}
	
	/**
	 * This value is written under "type" and is the key restore uses to find the factory, so it
	 * must match the string passed to registerRestoreFactory.
	 */
	public abstract String getType();
	
	private final UsrUserPluginOptionsMap config;
	
	public final UsrUserPluginOptionsMap getConfig() {
		return (config);
	}
	
	@Override
	public abstract PbStore store(PbStoreOptions options);
	
	public abstract UsrUserOptions.Builder newBuilder();
	
	@Override
	public abstract int hashCode();
	
	@Override
	public abstract boolean equals(final Object obj);
	
	@Override
	public abstract String toString();
	
	protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options) {
		checkNotNull(storeBuilder, "storeBuilder");
		
		storeBuilder.setValue(Values.TYPE.getAddress(), getType());
		storeBuilder.setStore(Stores.CONFIG.getAddress(), config.store(options));
	}
	
	protected int hashCodeImpl(final int prime, int result) {
		// Called with prime 31 and result 1, this gives 31 plus the type hash, then 31 times that
		// plus the config hash, so subclasses can continue the same chain with their own fields.
		result = prime * result + getType().hashCode();
		result = prime * result + config.hashCode();
		return result;
	}
	
	protected boolean equalsImpl(final UsrUserOptions other) {
		checkNotNull(other, "other");
		
		if (!getType().equals(other.getType())) {
			return (false);
		}
		if (!config.equals(other.config)) {
			return (false);
		}
		return (true);
	}
	
	public static abstract class Builder implements PbToStoreConvertible {
		public static Builder restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
			checkNotNull(store, "store");
			
			final String type = restoreTypeImpl(store);
			
			final PbRestoreThrowableFactory< ? extends Builder > restoreFactory = restoreFactories.get(type);
			
			// An unregistered type is reported as a missing type address even though the value was
			// present, so one error covers both cases.
			if (restoreFactory == null) {
				throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
			}
			
			return (restoreFactory.restore(store, options));
		}
		
		protected static void restoreImpl(final Builder builder, final PbStore store, final PbRestoreOptions options) {
			checkNotNull(builder, "builder");
			checkNotNull(store, "store");
			
			final PbOptional< PbStore > configStore = store.getStore(Stores.CONFIG.getAddress());
			// Without a config store, the builder keeps the config it already has, which is the
			// empty map for builders made with the no-argument constructor.
			if (configStore.isPresent()) {
				builder.setConfig(UsrUserPluginOptionsMap.restore(configStore.get(), options));
			}
		}
		
		private static String restoreTypeImpl(final PbStore store) throws PbRestorationException {
			final PbOptional< String > type = store.getValue(Values.TYPE.getAddress());
			if (!type.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
			}
			return (type.get());
		}
		
		private UsrUserPluginOptionsMap config;
		
		protected Builder() {
			config = UsrUserPluginOptionsMap.getEmptyInstance();
		}
		
		protected Builder(final UsrUserOptions source) {
			checkNotNull(source, "source");
			
			// The source's config object is shared, not copied.
			config = source.config;
		}
		
		public abstract String getType();
		
		public final UsrUserPluginOptionsMap getConfig() {
			return (config);
		}
		
		public UsrUserOptions.Builder setConfig(final UsrUserPluginOptionsMap config) {
			checkNotNull(config, "config");
			
			this.config = config;
			return (this);
		}
		
		public abstract UsrUserOptions build();
		
		public final PbStore store(final PbStoreOptions options) {
			return (build().store(options));
		}
		
		@Override
		public final int hashCode() {
			// Each call builds a new options object, so two builders are equal exactly when the
			// options they would build are equal.
			return build().hashCode();
		}
		
		@Override
		public final boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			
			if (!(obj instanceof UsrUserOptions.Builder)) {
				return false;
			}
			
			final UsrUserOptions.Builder other = (UsrUserOptions.Builder)obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public final String toString() {
			return build().toString();
		}
	}
}
