/*
 * Holds one system's reporter status as an immutable pair: a system identifier and the status
 * data. store() writes the identifier as a value at "systemIdentifier" and the data's own store as
 * a nested store at "data". restore(...) reads both addresses back and rebuilds the pair. Equality
 * covers both fields, and the hash is computed on first use and then cached.
 */
package de.galberex.xzwo.an_standby.main;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnStandbyMainStatusReporterStatusSystemData {

	public static AnStandbyMainStatusReporterStatusSystemData newInstance(PbIdentifier systemIdentifier,
		AnStandbyMainStatusReporterStatus data) {
		return new AnStandbyMainStatusReporterStatusSystemData(systemIdentifier, data);
	}

	/**
	 * Requires a non-null store. If the identifier yields no value, or the nested data store is
	 * absent, a missing-address exception is thrown naming the address.
	 */
	public static AnStandbyMainStatusReporterStatusSystemData restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
		if (!systemIdentifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
		}

		final PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
		if (!dataStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
		}

		// The nested store is rebuilt by the status type's own restore, which can throw as well.
		return newInstance(systemIdentifier.get(), AnStandbyMainStatusReporterStatus.restore(dataStore.get()));
	}

	private final PbIdentifier systemIdentifier;

	private final AnStandbyMainStatusReporterStatus data;

	/**
	 * Cached hash code, where 0 means not yet computed. A real hash of 0 is simply recomputed on
	 * each call, which still gives the right result.
	 */
	private int hash;

	private AnStandbyMainStatusReporterStatusSystemData(PbIdentifier systemIdentifier,
		AnStandbyMainStatusReporterStatus data) {
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(data, "data");

		this.systemIdentifier = systemIdentifier;
		this.data = data;
	}

	public PbIdentifier getSystemIdentifier() {
		return systemIdentifier;
	}

	public AnStandbyMainStatusReporterStatus getData() {
		return data;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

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
		if (!(obj instanceof AnStandbyMainStatusReporterStatusSystemData)) {
			return false;
		}
		final AnStandbyMainStatusReporterStatusSystemData other = (AnStandbyMainStatusReporterStatusSystemData)obj;

		// This is a cheap early exit that applies only when both hashes are already cached. A
		// cached 0 cannot be trusted, so a zero on either side skips the check.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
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
		// The text form is the stored form, so each call builds a fresh store.
		return store().toString();
	}

	/**
	 * Addresses of scalar values. Nested stores are listed in Stores, and store() and restore(...)
	 * must use the same entries.
	 */
	private static enum Values implements PbStoreField {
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

	private static enum Stores implements PbStoreField {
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
