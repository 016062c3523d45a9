/*
 * Holds five optional licence-server attributes as an immutable value and converts them to and
 * from a PbStore. Instances come only from the nested Builder: build copies its current fields,
 * while newBuilder and copyOf go the other way and restore fills a builder from a store.
 * fromLicense looks up the "licsvr" store in a licence's metadata and restores from it, so store()
 * and restore form the round trip, both keyed by the addresses of the Values enum.
 */
package de.galberex.lod;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;

public final class LodLicSvr {
	
	/**
	 * Each constant's string is the key that store writes and restore reads; renaming one means
	 * values saved under the old key are no longer restored into that field.
	 */
	private enum Values
			implements PbStoreField {

		LOD("lod"), EMAIL_ADDRESS("emailAddress"), COMPANY("company"), IP_ADDRESS("ipAddress"), DIST_NAME("distName");

		private final PbStoreAddress address;

		private Values(
				String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Built from an empty builder, so every field is absent and its store() adds no values.
	 */
	private static final LodLicSvr DEFAULT_INSTANCE = new LodLicSvr(Builder.newInstance());
	
	public static LodLicSvr getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static LodLicSvr restore(
			PbStore store) {
		return Builder.restore(store).build();
	}
	
	public static PbOptional<LodLicSvr> fromLicense(
			LicLicenceOptions license) {
		PbArguments.checkNotNull(license, "license");
		// Returns empty only when the metadata has no "licsvr" store; a present store is restored
		// even if none of its values parse, giving an instance with absent fields.
		PbOptional<PbStore> licSrcStore = license.getMetaData().getStore("licsvr");
		if (!licSrcStore.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(restore(licSrcStore.get()));
	}
	
	
	private final PbOptional<LodKey> lod;
	private final PbOptional<LodEmailAddress> emailAddress;
	private final PbOptional<String> company;
	private final PbOptional<InAddress> ipAddress;
	private final PbOptional<String> distName;
	/**
	 * Lazily cached hashCode where 0 means not yet computed, so a hash that happens to be 0 is
	 * recomputed on every call.
	 */
	private int hash;
	
	private LodLicSvr(
			Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		// References are taken from the builder at this moment; later setter calls on the builder
		// assign new optionals and do not change this instance.
		this.lod = builder.lod;
		this.emailAddress = builder.emailAddress;
		this.company = builder.company;
		this.ipAddress = builder.ipAddress;
		this.distName = builder.distName;
    }
	
	public PbOptional<LodKey> getLod() {
		return this.lod;
	}
	
	public PbOptional<LodEmailAddress> getEmailAddress() {
		return this.emailAddress;
	}

	public PbOptional<String> getCompany() {
		return this.company;
	}
	
	public PbOptional<InAddress> getIpAddress() {
		return this.ipAddress;
	}

	public PbOptional<String> getDistName() {
		return this.distName;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Absent fields are left out of the store entirely rather than written as empty, and
		// restore reads a missing key back as absent.
		if (this.lod.isPresent()) {
			storeBuilder.setValue(LodLicSvr.Values.LOD.getAddress(), this.lod.get());
        }
		if (this.emailAddress.isPresent()) {
			storeBuilder.setValue(LodLicSvr.Values.EMAIL_ADDRESS.getAddress(), this.emailAddress.get());
		}
		if (this.company.isPresent()) {
			storeBuilder.setValue(LodLicSvr.Values.COMPANY.getAddress(), this.company.get());
		}
		if (this.ipAddress.isPresent()) {
			storeBuilder.setValue(LodLicSvr.Values.IP_ADDRESS.getAddress(), this.ipAddress.get());
        }
		if (this.distName.isPresent()) {
			storeBuilder.setValue(LodLicSvr.Values.DIST_NAME.getAddress(), this.distName.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.lod.hashCode();
			result = prime * result + this.emailAddress.hashCode();
			result = prime * result + this.company.hashCode();
			result = prime * result + this.ipAddress.hashCode();
			result = prime * result + this.distName.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(
			Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LodLicSvr)) {
			return false;
		}
		LodLicSvr other = (LodLicSvr) obj;
		// Shortcut that applies only when both hashes are already cached; differing cached hashes
		// mean some field differs, otherwise the fields are compared one by one.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		if (!this.lod.equals(other.lod)) {
			return false;
		}
		if (!this.emailAddress.equals(other.emailAddress)) {
			return false;
		}
		if (!this.company.equals(other.company)) {
			return false;
		}
		if (!this.ipAddress.equals(other.ipAddress)) {
			return false;
		}
		if (!this.distName.equals(other.distName)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Text comes from the store form, so it shows only the present fields.
		return store().toString();
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(
				LodLicSvr source) {
			return new Builder(source);
		}

		public static Builder restore(
				PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();
			// Values that do not parse are dropped instead of failing: an empty lod string or an
			// email without "@" leaves that field absent.
			PbOptional<LodKey> lod = LodKey.fromString(store.getValue(LodLicSvr.Values.LOD.getAddress()));
			if (lod.isPresent()) {
				builder.setLod(lod);
			}
			PbOptional<LodEmailAddress> emailAddress = LodEmailAddress.fromString(store.getValue(
					LodLicSvr.Values.EMAIL_ADDRESS.getAddress()));
			if (emailAddress.isPresent()) {
				builder.setEmailAddress(emailAddress);
			}
			// Company and distName are taken as stored text without any validation.
			PbOptional<String> company = store.getValue(LodLicSvr.Values.COMPANY.getAddress());
			if (company.isPresent()) {
				builder.setCompany(company);
			}
			PbOptional<InAddress> ipAddress = InAddress.fromString(store.getValue(LodLicSvr.Values.IP_ADDRESS
					.getAddress()));
			if (ipAddress.isPresent()) {
				builder.setIpAddress(ipAddress);
			}
			PbOptional<String> distName = store.getValue(LodLicSvr.Values.DIST_NAME.getAddress());
			if (distName.isPresent()) {
				builder.setDistName(distName);
			}
			return builder;
		}
		
		private PbOptional<LodKey> lod;
		private PbOptional<LodEmailAddress> emailAddress;
		private PbOptional<String> company;
		private PbOptional<InAddress> ipAddress;
		private PbOptional<String> distName;
		
		private Builder() {
			this.lod = PbOptional.empty();
			this.emailAddress = PbOptional.empty();
			this.company = PbOptional.empty();
			this.ipAddress = PbOptional.empty();
			this.distName = PbOptional.empty();
		}
		
		private Builder(
				LodLicSvr source) {
			PbArguments.checkNotNull(source, "source");
			// Starts from the source's own optionals, so a copy built without changes equals the
			// source.
			this.lod = source.lod;
			this.emailAddress = source.emailAddress;
			this.company = source.company;
			this.ipAddress = source.ipAddress;
			this.distName = source.distName;
		}

		public PbOptional<LodKey> getLod() {
			return this.lod;
		}

		public Builder setLod(
				PbOptional<LodKey> lod) {
			PbArguments.checkNotNull(lod, "lod");
			this.lod = lod;
            return this;
		}

		public Builder setLod(
				LodKey lod) {
			return setLod(PbOptional.of(lod));
		}

		/**
		 * Unlike restore, this path throws IllegalArgumentException from LodKey for an empty
		 * string instead of leaving the field absent.
		 */
		public Builder setLod(
				String lod) {
			return setLod(LodKey.newInstance(lod));
		}

		public PbOptional<LodEmailAddress> getEmailAddress() {
			return this.emailAddress;
		}

		public Builder setEmailAddress(
				PbOptional<LodEmailAddress> emailAddress) {
			PbArguments.checkNotNull(emailAddress, "emailAddress");
			this.emailAddress = emailAddress;
			return this;
		}

		public Builder setEmailAddress(
				LodEmailAddress emailAddress) {
			return setEmailAddress(PbOptional.of(emailAddress));
		}
		
		public Builder setEmailAddress(
				String emailAddress) {
			// An address without "@", such as "nobody", throws IllegalArgumentException here
			// rather than clearing the field.
			return setEmailAddress(LodEmailAddress.newInstance(emailAddress));
		}

		public PbOptional<String> getCompany() {
			return this.company;
		}

		public Builder setCompany(
				PbOptional<String> company) {
			PbArguments.checkNotNull(company, "company");
			this.company = company;
			return this;
		}

		public Builder setCompany(
				String company) {
			return setCompany(PbOptional.of(company));
		}

		public PbOptional<InAddress> getIpAddress() {
			return this.ipAddress;
		}

		public Builder setIpAddress(
				PbOptional<InAddress> ipAddress) {
			PbArguments.checkNotNull(ipAddress, "ipAddress");
			this.ipAddress = ipAddress;
			return this;
		}

		public Builder setIpAddress(
				InAddress ipAddress) {
			return setIpAddress(PbOptional.of(ipAddress));
		}

		public Builder setIpAddress(
				String ipAddress) {
			return setIpAddress(InAddress.newInstance(ipAddress));
		}

		public PbOptional<String> getDistName() {
			return this.distName;
		}

		public Builder setDistName(
				PbOptional<String> distName) {
			PbArguments.checkNotNull(distName, "distName");
			this.distName = distName;
			return this;
		}

		public Builder setDistName(
				String distName) {
			return setDistName(PbOptional.of(distName));
		}

		/**
		 * Each call creates a new instance from the current fields; the builder stays usable and
		 * can build again after more setters.
		 */
		public LodLicSvr build() {
			return new LodLicSvr(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh instance on every call, so the result follows the builder's current
		 * fields and changes after any setter; two builders are equal when what they would build
		 * is equal.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(
				Object obj) {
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
}
