package de.galberex.anfe.community_license_updater;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

/**
 * Contains the overall license status of an ANFE system.
 */
public final class LicenseOverallStatusSystemData {
	/**
	 * Creates a new instance.
	 * 
	 * @param systemIdentifier System identifier.
	 * @param data Data.
	 * 
	 * @return {@link LicenseOverallStatusSystemData}
	 */
	public static LicenseOverallStatusSystemData newInstance(PbIdentifier systemIdentifier, LicenseOverallStatus data) {
		return new LicenseOverallStatusSystemData(systemIdentifier, data);
	}
	
	/**
	 * Uses the information stored below a store to create a new instance.
	 * 
	 * @param store Store that contains the new instance's information at its top level.
	 * 
	 * @return {@link LicenseOverallStatusSystemData}
	 * @throws PbRestorationException if a value is missing or invalid.
	 */
	public static LicenseOverallStatusSystemData restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		
		// An identifier that is absent or does not parse counts as missing.
		PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
		if (!systemIdentifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
		}
		
		PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
		// Data is required here, although LicenseOverallStatus itself tolerates missing parts
		// inside that store.
		if (!dataStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
		}
		
		// Invalid license entries inside the data are dropped instead of failing this restore.
		return newInstance(systemIdentifier.get(), LicenseOverallStatus.restore(dataStore.get()));
	}
	
	private final PbIdentifier systemIdentifier;
	private final LicenseOverallStatus data;
	
	/**
	 * Lazily cached hash; zero means not computed yet. Valid because both fields are final and
	 * immutable.
	 */
	private int hash;
	
	private LicenseOverallStatusSystemData(PbIdentifier systemIdentifier, LicenseOverallStatus data) {
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(data, "data");
		
		this.systemIdentifier = systemIdentifier;
		
		this.data = data;
	}
	
	/**
	 * Returns system identifier.
	 * 
	 * @return {@link PbIdentifier}
	 */
	public PbIdentifier getSystemIdentifier() {
		return systemIdentifier;
	}
	
	/**
	 * Returns data.
	 * 
	 * @return {@link LicenseOverallStatus}
	 */
	public LicenseOverallStatus getData() {
		return data;
	}
	
	/**
	 * Stores the instance's parameters into a store.
	 * 
	 * @return {@link Store}
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
		storeBuilder.setStore(Stores.DATA.getAddress(), data.store());
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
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
		if (!(obj instanceof LicenseOverallStatusSystemData)) {
			return false;
		}
		LicenseOverallStatusSystemData other = (LicenseOverallStatusSystemData) obj;
		// Cached hashes can only prove inequality, never equality.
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
		// Text form equals the stored form, covering both fields.
		return store().toString();
	}
	
	/**
	 * Addresses of this class's values.
	 */
	private enum Values implements PbStoreField {
		/** System identifier - {@link de.galberex.xzwo.pb.PbIdentifier} */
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
	}
	
	/**
	 * Addresses of this class's {@link de.galberex.base.Store}s.
	 */
	private enum Stores implements PbStoreField {
		/** Data - {@link de.galberex.anfe.community_license_updater.LicenseOverallStatus} */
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
	}
}
