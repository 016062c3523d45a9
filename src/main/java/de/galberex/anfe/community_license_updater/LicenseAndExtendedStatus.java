package de.galberex.anfe.community_license_updater;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.licence.LicLicenceStatus;

/**
 * Contains parameters for a license and its extended status.
 */
public final class LicenseAndExtendedStatus {
	/**
	 * Creates a new instance.
	 * 
	 * @param name Name.
	 * @param license License.
	 * @param status Status.
	 * @param updaterStatus Updater status.
	 * 
	 * @return {@link LicenseAndExtendedStatus}
	 */
	public static LicenseAndExtendedStatus newInstance(CsObjectRecordName name, LicLicenceOptions license, PbOptional<LicLicenceStatus> status, PbOptional<CommunityLicenseUpdaterStatus> updaterStatus) {
		return new LicenseAndExtendedStatus(name, license, status, updaterStatus);
	}
	
	/**
	 * Uses the information stored below a store to create a new instance.
	 * 
	 * @param store Store that contains the new instance's information at its top level.
	 * 
	 * @return {@link LicenseAndExtendedStatus}
	 * @throws PbRestorationException if a value is missing or invalid.
	 */
	public static LicenseAndExtendedStatus restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		
		// A name that is absent or does not parse counts as missing; the name is the key the table
		// sorts and deduplicates by, so restoration cannot proceed without it.
		PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(store.getValue(Values.NAME.getAddress()));
		if (!name.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
		}
		
		PbOptional<PbStore> licenseStore = store.getStore(Stores.LICENSE.getAddress());
		if (!licenseStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.LICENSE.getAddress());
		}
		// Any restoration failure of the license store propagates, so a bad license rejects the
		// whole entry.
		LicLicenceOptions license = LicLicenceOptions.restore(licenseStore.get());
		
		// Status is optional: an absent or unparsable value yields empty rather than an exception,
		// and the entry is still restored.
		PbOptional<LicLicenceStatus> status = LicLicenceStatus.fromString(store.getValue(Values.STATUS.getAddress()));
		
		PbOptional<CommunityLicenseUpdaterStatus> updaterStatus = PbOptional.empty();
		// Updater status is optional, but if its store exists and fails to restore, the exception
		// propagates and the entry is rejected.
		PbOptional<PbStore> updaterStatusStore = store.getStore(Stores.UPDATER_STATUS.getAddress());
		if (updaterStatusStore.isPresent()) {
			updaterStatus = PbOptional.of(CommunityLicenseUpdaterStatus.restore(updaterStatusStore.get()));
		}
		
		return newInstance(name.get(), license, status, updaterStatus);
	}
	
	private final CsObjectRecordName name;
	private final LicLicenceOptions license;
	private final PbOptional<LicLicenceStatus> status;
	private final PbOptional<CommunityLicenseUpdaterStatus> updaterStatus;
	
	/**
	 * Lazily cached hash; zero means not yet computed, so a true hash of zero is recomputed on
	 * every call. Safe to cache because every field is final.
	 */
	private int hash;
	
	private LicenseAndExtendedStatus(CsObjectRecordName name, LicLicenceOptions license, PbOptional<LicLicenceStatus> status, PbOptional<CommunityLicenseUpdaterStatus> updaterStatus) {
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(license, "license");
		PbArguments.checkNotNull(status, "status");
		PbArguments.checkNotNull(updaterStatus, "updaterStatus");
		
		this.name = name;
		
		this.license = license;
		
		this.status = status;
		
		this.updaterStatus = updaterStatus;
	}
	
	/**
	 * Returns name.
	 * 
	 * @return {@link CsObjectRecordName}
	 */
	public CsObjectRecordName getName() {
		return name;
	}
	
	/**
	 * Returns license.
	 * 
	 * @return {@link LicLicenceOptions}
	 */
	public LicLicenceOptions getLicense() {
		return license;
	}
	
	/**
	 * Returns status.
	 * 
	 * @return {@link Optional} 
	 */
	public PbOptional<LicLicenceStatus> getStatus() {
		return status;
	}
	
	/**
	 * Returns updater status.
	 * 
	 * @return {@link Optional} 
	 */
	public PbOptional<CommunityLicenseUpdaterStatus> getUpdaterStatus() {
		return updaterStatus;
	}
	
	/**
	 * Stores the instance's parameters into a store.
	 * 
	 * @return {@link Store}
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Empty optionals are written as absent addresses, which restore reads back as empty, so
		// store and restore round-trip.
		storeBuilder.setValue(Values.NAME.getAddress(), name);
		storeBuilder.setStore(Stores.LICENSE.getAddress(), license.store());
		if (status.isPresent()) {
			storeBuilder.setValue(Values.STATUS.getAddress(), status.get());
		}
		if (updaterStatus.isPresent()) {
			storeBuilder.setStore(Stores.UPDATER_STATUS.getAddress(), updaterStatus.get().store());
		}
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + name.hashCode();
			result = prime * result + license.hashCode();
			result = prime * result + status.hashCode();
			result = prime * result + updaterStatus.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LicenseAndExtendedStatus)) {
			return false;
		}
		LicenseAndExtendedStatus other = (LicenseAndExtendedStatus) obj;
		// Shortcut only when both hashes are already cached; unequal cached hashes prove
		// inequality, equal ones prove nothing.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!name.equals(other.name)) {
			return false;
		}
		if (!license.equals(other.license)) {
			return false;
		}
		if (!status.equals(other.status)) {
			return false;
		}
		if (!updaterStatus.equals(other.updaterStatus)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// The string form is the stored form, so it includes every field that equality compares.
		return store().toString();
	}
	
	/**
	 * Addresses of this class's {@link de.galberex.base.Value Values}.
	 */
	public enum Values implements PbStoreField {
		/** Name - {@link CsObjectRecordName}. */
		NAME("name"),
		
		/** Status - {@link LicLicenceStatus}. */
		STATUS("status");
		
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
	 * Addresses of this class's {@link de.galberex.base.Store Stores}.
	 */
	public enum Stores implements PbStoreField {
		/** License - {@link LicLicenceOptions}. */
		LICENSE("license"),
		
		/** Updater status - {@link CommunityLicenseUpdaterStatus}. */
		UPDATER_STATUS("updaterStatus");
		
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
