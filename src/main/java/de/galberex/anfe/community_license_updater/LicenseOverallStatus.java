package de.galberex.anfe.community_license_updater;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.lic.system.LicSystemLicencingInfo;

/**
 * Contains the overall license status.
 */
public final class LicenseOverallStatus {
	/**
	 * Returns the default instance of this class.
	 * 
	 * @return {@link LicenseOverallStatus}
	 */
	public static LicenseOverallStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Uses the information stored below a store to create a new instance.
	 * 
	 * @param store Store that contains the new instance's information at its top level.
	 * 
	 * @return {@link LicenseOverallStatus}
	 * @remark Invalid licenses are dropped.
	 */
	public static LicenseOverallStatus restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Built from an untouched builder, so it holds the empty table and default licensing info.
	 */
	private static final LicenseOverallStatus DEFAULT_INSTANCE = Builder.newInstance().build();
	
	private final LicenseAndExtendedStatusTable licenses;
	private final LicSystemLicencingInfo licensingInfo;
	
	private int hash;
	
	private LicenseOverallStatus(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		// Fields are taken from the builder at construction time; later builder changes do not
		// affect this instance.
		licenses = builder.licenses;
		licensingInfo = builder.licensingInfo;
	}
	
	/**
	 * Returns licenses.
	 * 
	 * @return {@link LicenseAndExtendedStatusTable}
	 */
	public LicenseAndExtendedStatusTable getLicenses() {
		return licenses;
	}
	
	/**
	 * Returns licensing info.
	 * 
	 * @return {@link LicSystemLicencingInfo}
	 */
	public LicSystemLicencingInfo getLicensingInfo() {
		return licensingInfo;
	}
	
	/**
	 * Stores the instance's parameters into a store.
	 * 
	 * @return {@link Store}
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// An empty table is omitted; restore maps a missing licenses store back to the empty
		// table, so the round trip holds.
		if (!licenses.isEmpty()) {
			storeBuilder.setStore(Stores.LICENSES.getAddress(), licenses.store());
		}
		
		// Licensing info is always written, even when it is the default.
		storeBuilder.setStore(Stores.LICENSING_INFO.getAddress(), licensingInfo.store());
		
		return storeBuilder.build();
	}
	
	/**
	 * Creates a new builder and sets it's initial elements based on this instance.
	 * 
	 * @return {@link Builder}
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + licenses.hashCode();
			result = prime * result + licensingInfo.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LicenseOverallStatus)) {
			return false;
		}
		LicenseOverallStatus other = (LicenseOverallStatus) obj;
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!licenses.equals(other.licenses)) {
			return false;
		}
		if (!licensingInfo.equals(other.licensingInfo)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	/**
	 * Builder of the containing class.
	 */
	public static final class Builder {
		/**
		 * Creates a empty new instance.
		 * 
		 * @return {@link Builder}
		 */
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * Creates a new instance and sets it's initial elements based on a {@link LicenseOverallStatus}.
		 * 
		 * @param source Overall status.
		 * 
		 * @return {@link Builder}
		 */
		public static Builder copyOf(LicenseOverallStatus source) {
			return new Builder(source);
		}
		
		/**
		 * Creates a new instance and sets it's initial elements based on a store.
		 * 
		 * @param store Store.
		 * 
		 * @return {@link Builder}
		 * @remark Invalid licenses are dropped.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			PbOptional<PbStore> licensesStore = store.getStore(Stores.LICENSES.getAddress());
			if (licensesStore.isPresent()) {
				// Invalid license entries are dropped by the table's own restore instead of
				// failing here.
				builder.setLicenses(LicenseAndExtendedStatusTable.restore(licensesStore.get()));
			}
			
			PbOptional<PbStore> licensingInfoStore = store.getStore(Stores.LICENSING_INFO.getAddress());
			if (licensingInfoStore.isPresent()) {
				// Any failure restoring licensing info is left to that type's restore; when the
				// store is absent the default stays in place.
				builder.setLicensingInfo(LicSystemLicencingInfo.restore(licensingInfoStore.get()));
			}
			
			return builder;
		}
		
		/**
		 * Defaults guarantee build never sees null fields.
		 */
		private LicenseAndExtendedStatusTable licenses = LicenseAndExtendedStatusTable.getEmptyInstance();
		private LicSystemLicencingInfo licensingInfo = LicSystemLicencingInfo.getDefaultInstance();
		
		private Builder() {
		}
		
		private Builder(LicenseOverallStatus source) {
			PbArguments.checkNotNull(source, "source");
			
			// Both values are immutable, so sharing them with the source is enough.
			licenses = source.licenses;
			
			licensingInfo = source.licensingInfo;
		}
		
		/**
		 * Returns licenses.
		 * 
		 * @return {@link LicenseAndExtendedStatusTable}
		 */
		public LicenseAndExtendedStatusTable getLicenses() {
			return licenses;
		}
		
		/**
		 * Sets licenses.
		 * 
		 * @param licenses Licenses.
		 * 
		 * @return {@link Builder} - This instance.
		 */
		public Builder setLicenses(LicenseAndExtendedStatusTable licenses) {
			PbArguments.checkNotNull(licenses, "licenses");
			
			this.licenses = licenses;
			
			return this;
		}
		
		/**
		 * Returns licensing info.
		 * 
		 * @return {@link LicSystemLicencingInfo}
		 */
		public LicSystemLicencingInfo getLicensingInfo() {
			return licensingInfo;
		}
		
		/**
		 * Sets licensing info.
		 * 
		 * @param licensingInfo Licensing info.
		 * 
		 * @return {@link Builder} - This instance.
		 */
		public Builder setLicensingInfo(LicSystemLicencingInfo licensingInfo) {
			PbArguments.checkNotNull(licensingInfo, "licensingInfo");
			
			this.licensingInfo = licensingInfo;
			
			return this;
		}
		
		/**
		 * Builds according to these parameters.
		 * 
		 * @return {@link LicenseOverallStatus}
		 */
		public LicenseOverallStatus build() {
			return new LicenseOverallStatus(this);
		}
		
		/**
		 * Puts the parameters into a store.
		 * 
		 * @return {@link Store}
		 */
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Recomputed from a freshly built instance, so this follows later setter calls.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Addresses of this class's {@link de.galberex.base.Store}s.
	 */
	public enum Stores implements PbStoreField {
		/** Licenses - {@link de.galberex.anfe.community_license_updater.LicenseAndExtendedStatusTable}. */
		LICENSES("licenses"),
		
		/** Licensing info - {@link de.galberex.xzwo.lic.system.LicSystemLicencingInfo}. */
		LICENSING_INFO("licensingInfo");
		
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
