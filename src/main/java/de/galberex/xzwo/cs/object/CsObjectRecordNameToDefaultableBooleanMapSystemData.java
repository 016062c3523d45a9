/*
 * Pairs a system identifier with a name-to-defaultable-boolean map and converts that pair to and
 * from a PbStore. store writes the identifier as a plain value and the map as a nested store, each
 * at a fixed address taken from the private enums. restore reads the same two addresses and
 * rebuilds the object through newInstance, so both methods must keep using the same addresses. The
 * hash code is computed lazily and cached, and equals uses it as an early exit.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsObjectRecordNameToDefaultableBooleanMapSystemData {

	private final PbIdentifier systemIdentifier;

	private final CsObjectRecordNameToDefaultableBooleanMap data;

	/**
	 * Cached hash code, where 0 means not yet computed; a combination that really yields 0 is
	 * recomputed on every call.
	 */
	private int hash;

	/**
	 * Goes through the private constructor, so a null identifier or null map is rejected there.
	 */
	public static CsObjectRecordNameToDefaultableBooleanMapSystemData newInstance(PbIdentifier systemIdentifier,
			CsObjectRecordNameToDefaultableBooleanMap data) {
		return new CsObjectRecordNameToDefaultableBooleanMapSystemData(systemIdentifier, data);
	}

	/**
	 * Fails with PbRestorationException naming the address when the identifier or the data store
	 * is missing; failures while restoring the nested map propagate unchanged.
	 */
	public static CsObjectRecordNameToDefaultableBooleanMapSystemData restore(PbStore store)
			throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		// Any empty result from fromString is reported as a missing address, whether the value was
		// absent or did not parse.
		PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(
				store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
		if (!systemIdentifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
		}

		PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
		if (!dataStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
		}

		return newInstance(systemIdentifier.get(), CsObjectRecordNameToDefaultableBooleanMap.restore(dataStore.get()));
	}

	private CsObjectRecordNameToDefaultableBooleanMapSystemData(PbIdentifier systemIdentifier,
			CsObjectRecordNameToDefaultableBooleanMap data) {
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(data, "data");

		this.systemIdentifier = systemIdentifier;
		this.data = data;
	}

	public PbIdentifier getSystemIdentifier() {
		return systemIdentifier;
	}

	public CsObjectRecordNameToDefaultableBooleanMap getData() {
		return data;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
		storeBuilder.setStore(Stores.DATA.getAddress(), data.store());
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		// The field is read once into a local so the check and the return see the same value.
		int result = hash;
		if (result == 0) {
			int prime = 31;
			result = 1;
			// Starting from 1, the result is 31 * (31 + idHash) + dataHash; for example, idHash 2
			// and dataHash 5 give 31 * 33 + 5 = 1028.
			result = 31 * result + systemIdentifier.hashCode();
			result = 31 * result + data.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CsObjectRecordNameToDefaultableBooleanMapSystemData)) {
			return false;
		}

		CsObjectRecordNameToDefaultableBooleanMapSystemData other =
				(CsObjectRecordNameToDefaultableBooleanMapSystemData) obj;
		// Cached hashes are compared only when both are set; differing hashes prove inequality,
		// but equal hashes still need the field checks below.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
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
		// Builds the stored form on every call and renders that.
		return store().toString();
	}

	/**
	 * Address strings here and in Stores are the keys written by store and read by restore, so
	 * changing them stops data stored earlier from restoring.
	 */
	private enum Values implements PbStoreField {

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
	}
}
