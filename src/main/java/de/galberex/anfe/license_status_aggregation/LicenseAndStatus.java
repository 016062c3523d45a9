/*
 * Value object pairing a licence record name, its licence options and an optional licence status,
 * with a round trip to and from a PbStore laid out by the Values and Stores addresses. restore
 * reads back what store writes: name and licence are mandatory and raise PbRestorationException
 * when missing, while status is written only when present and has no presence check on the way
 * back. Equality and hashing cover all three fields, and the hash is cached lazily.
 */
package de.galberex.anfe.license_status_aggregation;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.licence.LicLicenceStatus;

public final class LicenseAndStatus {
	/**
	 * Addresses of the plain values in the store; restore requires NAME and treats STATUS as
	 * optional.
	 */
	public enum Values implements PbStoreField {
		NAME("name"), STATUS("status");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Addresses of nested stores; LICENCE holds the store produced by LicLicenceOptions.store().
	 */
	public enum Stores implements PbStoreField {
		LICENCE("licence");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	public static LicenseAndStatus newInstance(final CsObjectRecordName name,
			final LicLicenceOptions licence,
			final PbOptional<LicLicenceStatus> status) {
		return new LicenseAndStatus(name, licence, status);
	}

	/**
	 * Reads the name first, then the nested licence store, then the status, and fails fast on the
	 * first missing mandatory entry.
	 */
	public static LicenseAndStatus restore(final PbStore store)
			throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		final PbOptional<CsObjectRecordName> name = CsObjectRecordName
				.fromString(store.value(Values.NAME.getAddress()));

		// An empty optional from fromString counts as missing here, whether the value was absent
		// or could not be parsed.
		if (!name.isPresent()) {
			throw PbRestorationException
					.newMissingAddressInstance(Values.NAME.getAddress());
		}

		final PbOptional<PbStore> licenceStore = store
				.getStore(Stores.LICENCE.getAddress());

		if (!licenceStore.isPresent()) {
			throw PbRestorationException
					.newMissingAddressInstance(Stores.LICENCE.getAddress());
		}

		final LicLicenceOptions licence = LicLicenceOptions
				.restore(licenceStore.get());

		// Unlike name and licence, status gets no presence check, and the optional from fromString
		// is kept as is, matching store(), which writes STATUS only when present.
		final PbOptional<LicLicenceStatus> status = LicLicenceStatus
				.fromString(store.value(Values.STATUS.getAddress()));

		return LicenseAndStatus.newInstance(name.get(), licence, status);
	}

	private final CsObjectRecordName name;
	private final LicLicenceOptions licence;
	private final PbOptional<LicLicenceStatus> status;

	/**
	 * All three arguments must be non-null; a missing status is expressed by an empty optional,
	 * never by null.
	 */
	private LicenseAndStatus(final CsObjectRecordName name,
			final LicLicenceOptions licence,
			final PbOptional<LicLicenceStatus> status) {
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(licence, "licence");
		PbArguments.checkNotNull(status, "status");

		this.name = name;
		this.licence = licence;
		this.status = status;
	}

	public CsObjectRecordName getName() {
		return this.name;
	}

	public LicLicenceOptions getLicence() {
		return this.licence;
	}

	public PbOptional<LicLicenceStatus> getStatus() {
		return this.status;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.NAME.getAddress(), this.name);
		storeBuilder.setStore(Stores.LICENCE.getAddress(), this.licence.store());

		if (this.status.isPresent()) {
			storeBuilder.setValue(Values.STATUS.getAddress(), this.status.get());
		}

		return storeBuilder.build();
	}

	/**
	 * Lazily cached hash where 0 means not yet computed, so an instance whose real hash is 0
	 * recomputes it on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;

		if (result == 0) {
			final int prime = 31;

			result = 1;
			result = prime * result + this.name.hashCode();
			result = prime * result + this.licence.hashCode();
			result = prime * result + this.status.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof LicenseAndStatus)) {
			return false;
		}

		final LicenseAndStatus other = (LicenseAndStatus) obj;

		// Quick rejection: if both hashes are already cached and differ, the objects cannot be
		// equal; if either side is still 0, the fields are compared.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		if (!this.name.equals(other.name)) {
			return false;
		}

		if (!this.licence.equals(other.licence)) {
			return false;
		}

		if (!this.status.equals(other.status)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Text comes from the store form, so it shows the same fields that store() writes.
		return store().toString();
	}
}
