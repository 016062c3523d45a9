/*
 * Pairs a system identifier with a map from record names to booleans and converts the pair to and
 * from a PbStore. store() writes the identifier as a value at "systemIdentifier" and the map's own
 * store as a nested store at "data"; restore() reads those two addresses back and throws a
 * PbRestorationException when either cannot be obtained. Both fields are final and non-null, and
 * hashCode and equals use both of them.
 */
package de.galberex.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsObjectRecordNameToBooleanMapSystemData {

	/**
	 * Addresses of plain values in this type's store layout; store() writes SYSTEM_IDENTIFIER and
	 * restore() reads it.
	 */
	private enum Values
			implements
			PbStoreField {

		SYSTEM_IDENTIFIER("systemIdentifier");

		private final PbStoreAddress address;

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	/**
	 * Addresses of nested stores; DATA holds the store produced by the map's own store().
	 */
	private enum Stores
			implements
			PbStoreField {

		DATA("data");

		private final PbStoreAddress address;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	private final PbIdentifier systemIdentifier;

	private final CsObjectRecordNameToBooleanMap data;

	/**
	 * Holds the calculated value of the hash code; zero until first computed.
	 */
	private int hash;

	public static CsObjectRecordNameToBooleanMapSystemData newInstance(
			final PbIdentifier systemIdentifier,
			final CsObjectRecordNameToBooleanMap data) {
		return new CsObjectRecordNameToBooleanMapSystemData(systemIdentifier, data);
	}

	public static CsObjectRecordNameToBooleanMapSystemData restore(
			final PbStore store)
			throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		// An identifier string that fromString cannot parse ends up as an empty optional, so it is
		// reported as a missing address just like an absent one.
		final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER
				.getAddress()));
		if (!systemIdentifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
		}
		final PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
		if (!dataStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
		}
		// The map's restore skips entries lacking a boolean or a valid record name, so a partly
		// malformed data store still restores without an exception.
		return CsObjectRecordNameToBooleanMapSystemData.newInstance(systemIdentifier.get(), CsObjectRecordNameToBooleanMap
				.restore(dataStore.get()));
	}

	private CsObjectRecordNameToBooleanMapSystemData(
			final PbIdentifier systemIdentifier,
			final CsObjectRecordNameToBooleanMap data) {
		// Rejecting nulls here lets hashCode and equals dereference both fields without guards.
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(data, "data");
		this.systemIdentifier = systemIdentifier;
		this.data = data;
	}

	public PbIdentifier getSystemIdentifier() {
		return this.systemIdentifier;
	}

	public CsObjectRecordNameToBooleanMap getData() {
		return this.data;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);
		storeBuilder.setStore(Stores.DATA.getAddress(), this.data.store());
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		// The hash is cached lazily; the field is read only once so a concurrent
		// computation at worst repeats the same work.
		int result = this.hash;
		// Zero marks an uncomputed hash; a combination that really yields zero is simply
		// recomputed on every call.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result
					+ this.systemIdentifier.hashCode();
			result = prime * result
					+ this.data.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CsObjectRecordNameToBooleanMapSystemData)) {
			return false;
		}
		final CsObjectRecordNameToBooleanMapSystemData other = (CsObjectRecordNameToBooleanMapSystemData) obj;

		// Two computed hashes that differ prove inequality without comparing the maps; zero means
		// not yet computed, so that case falls through to the field comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.systemIdentifier.equals(other.systemIdentifier)) {
			return false;
		}
		if (!this.data.equals(other.data)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

}
