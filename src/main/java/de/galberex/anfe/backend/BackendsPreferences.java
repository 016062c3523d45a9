/*
 * Holds the preferences for a local backend and a map of remote backends as one immutable value,
 * which is built through the nested Builder and converted to and from a PbStore. Builder.restore
 * reads two nested stores at fixed addresses and keeps the builder defaults for any store that is
 * absent. The store method writes the values back, leaving out the remote map when it is empty.
 * Equality, hashing and the text form all come from the two held values, and the builder's
 * versions of these build a fresh instance on each call.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The <i>immutable</i> preferences of all backends.
 */
public final class BackendsPreferences {
	
	/**
	 * Built from a fresh builder, so it holds the default local preferences and the empty remote
	 * map.
	 */
	private static final BackendsPreferences DEFAULT_INSTANCE = new BackendsPreferences(Builder.newInstance());
	
	public static BackendsPreferences getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static BackendsPreferences restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final LocalBackendPreferences localBackend;
	private final RemoteBackendPreferencesMap backends;
	
	/**
	 * Lazily cached hash where zero means not yet computed, so an instance whose real hash is zero
	 * recomputes it on every call.
	 */
	private int hash;
	
	private BackendsPreferences(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		localBackend = builder.localBackend;
		backends = builder.backends;
	}
	
	public LocalBackendPreferences getLocalBackend() {
		return localBackend;
	}
	
	public RemoteBackendPreferencesMap getBackends() {
		return backends;
	}
	
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.LOCAL_BACKEND.getAddress(), localBackend.store(includeDefaults));
		// The remote map is written only when it has entries; restoring such a store keeps the
		// builder's empty map, so the round trip still gives an empty map.
		if (backends.isEmpty() == false) {
			storeBuilder.setStore(Stores.BACKENDS.getAddress(), backends.store(includeDefaults));
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + localBackend.hashCode();
			result = prime * result + backends.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof BackendsPreferences == false) {
			return false;
		}
		final BackendsPreferences other = (BackendsPreferences) obj;
		// Two cached hashes that differ prove inequality without comparing fields; if either side
		// has not computed its hash yet, the full comparison runs.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (localBackend.equals(other.localBackend) == false) {
			return false;
		}
		if (backends.equals(other.backends) == false) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// The text form is the stored form without defaults, so it changes whenever store changes.
		return store(false).toString();
	}
	
	private enum Stores implements PbStoreField {
		LOCAL_BACKEND("localBackend"),
		BACKENDS("backends"),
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
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(BackendsPreferences source) {
			return new Builder(source);
		}
		
		/**
		 * Starts from the defaults and replaces each part only when its nested store is present,
		 * so an empty store restores the default preferences.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<PbStore> localBackendStore = store.getStore(Stores.LOCAL_BACKEND.getAddress());
			if (localBackendStore.isPresent()) {
				builder.setLocalBackend(LocalBackendPreferences.restore(localBackendStore.get()));
			}
			final PbOptional<PbStore> backendsStore = store.getStore(Stores.BACKENDS.getAddress());
			if (backendsStore.isPresent()) {
				builder.setBackends(RemoteBackendPreferencesMap.restore(backendsStore.get()));
			}
			return builder;
		}
		
		private LocalBackendPreferences localBackend;
		
		private RemoteBackendPreferencesMap backends;
		
		private Builder() {
			localBackend = LocalBackendPreferences.getDefaultInstance();
			backends = RemoteBackendPreferencesMap.getEmptyInstance();
		}
		
		/**
		 * Copies the two references; the setters replace the builder's own fields and never touch
		 * the source.
		 */
		private Builder(BackendsPreferences source) {
			PbArguments.checkNotNull(source, "source");
			localBackend = source.localBackend;
			backends = source.backends;
		}
		
		public LocalBackendPreferences getLocalBackend() {
			return localBackend;
		}
		
		public Builder setLocalBackend(LocalBackendPreferences localBackend) {
			PbArguments.checkNotNull(localBackend, "localBackend");
			this.localBackend = localBackend;
			return this;
		}
		
		public RemoteBackendPreferencesMap getBackends() {
			return backends;
		}
		
		public Builder setBackends(RemoteBackendPreferencesMap backends) {
			PbArguments.checkNotNull(backends, "backends");
			this.backends = backends;
			return this;
		}
		
		public BackendsPreferences build() {
			return new BackendsPreferences(this);
		}
		
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}
		
		/**
		 * Each call builds a new instance and hashes it, so the builder gets no benefit from the
		 * cached hash.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof Builder == false) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
}
