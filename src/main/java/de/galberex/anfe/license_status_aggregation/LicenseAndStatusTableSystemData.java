/*
 * Immutable pairing of a system identifier with its LicenseAndStatusTable that converts to and
 * from a PbStore. store writes the identifier under "systemIdentifier" and the table's own store
 * under "data", and restore reads the same two addresses back, so the two stay a round trip. The
 * hash is computed lazily and cached, and equals uses the cached hashes as a quick rejection
 * before comparing fields.
 */
package de.galberex.anfe.license_status_aggregation;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class LicenseAndStatusTableSystemData {
	// Creation
	
	public static LicenseAndStatusTableSystemData newInstance(PbIdentifier systemIdentifier, LicenseAndStatusTable data) {
		return new LicenseAndStatusTableSystemData(systemIdentifier, data);
	}
	
	/**
	 * Fails with a missing-address PbRestorationException when the identifier cannot be read into
	 * a PbIdentifier (fromString yields empty) or the "data" sub-store is absent; errors from
	 * restoring the nested table propagate unchanged.
	 */
	public static LicenseAndStatusTableSystemData restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		
		PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
		if (!systemIdentifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
		}
		
		PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
		if (!dataStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
		}
		
		return newInstance(systemIdentifier.get(), LicenseAndStatusTable.restore(dataStore.get()));
	}
	
	/**
	 * Both arguments must be non-null; every instance, restored or new, passes through this check.
	 */
	private LicenseAndStatusTableSystemData(PbIdentifier systemIdentifier, LicenseAndStatusTable data) {
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(data, "data");
		
		this.systemIdentifier = systemIdentifier;
		this.data = data;
	}
	
	// Fields
	
	private final PbIdentifier systemIdentifier;
	private final LicenseAndStatusTable data;
	
	// Administration
	
	private int hash;
	
	// Getters / Setters
	
	public PbIdentifier getSystemIdentifier() {
		return systemIdentifier;
	}
	
	public LicenseAndStatusTable getData() {
		return data;
	}
	
	// Externalization
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
		storeBuilder.setStore(Stores.DATA.getAddress(), data.store());
		
		return storeBuilder.build();
	}
	
	// Standard definitions
	
	@Override
	public int hashCode() {
		// A cached value of 0 means "not yet computed", so an object whose real hash is 0 just
		// recomputes each call with the same result; e.g. identifier hash 5 and table hash 7 give
		// 31 * (31 * 1 + 5) + 7 = 1123.
		int result = hash;
		
		if (result == 0) {
			int prime = 31;
			result = 1;
			
			result = prime * result + systemIdentifier.hashCode();
			result = prime * result + data.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof LicenseAndStatusTableSystemData)) {
			return false;
		}
		LicenseAndStatusTableSystemData other = (LicenseAndStatusTableSystemData) obj;
		
		// Only when both hashes are already cached does this short-cut apply: objects that are
		// equal have equal hashes, so differing cached values prove inequality without comparing
		// fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		
		if (!systemIdentifier.equals(other.systemIdentifier)) {
			return false;
		}
		
		if (!data.equals(other.data)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Renders the stored form, so the text shows exactly what store() would persist.
		return store().toString();
	}
	
	// Value definitions
	
	private enum Values implements PbStoreField {
		/**
		 * This address and the one in Stores are shared by store and restore; renaming either
		 * makes previously stored data unreadable.
		 */
		SYSTEM_IDENTIFIER("systemIdentifier");
		
		private final PbStoreAddress address;
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	};
	
	// Store definitions
	
	private enum Stores implements PbStoreField {
		DATA("data");
		
		private final PbStoreAddress address;
		
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	};
}
