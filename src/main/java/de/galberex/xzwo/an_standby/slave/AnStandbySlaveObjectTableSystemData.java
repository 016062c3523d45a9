/*
 * Wraps one system identifier and its standby slave object table into an immutable pair that can
 * be written to and rebuilt from a PbStore. The identifier sits under the value address
 * "systemIdentifier" and the table under the nested store "data". restore reads both and fails if
 * either is absent, and store writes both back, so the two methods round-trip each other. The hash
 * is computed lazily and cached, and equals uses the cached hashes as a quick mismatch test before
 * it compares the fields.
 */
package de.galberex.xzwo.an_standby.slave;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsConfigurationVariant;

public final class AnStandbySlaveObjectTableSystemData {

	public static AnStandbySlaveObjectTableSystemData newInstance(final PbIdentifier systemIdentifier, final AnStandbySlaveObjectTable data) {
		return new AnStandbySlaveObjectTableSystemData(systemIdentifier, data);
	}

	/**
	 * Rebuilds an instance from a store laid out as store() writes it: the identifier text is
	 * parsed first, then the nested data store is handed to the table's own restore.
	 */
	public static AnStandbySlaveObjectTableSystemData restore(final PbStore store) throws PbRestorationException {
		// Check arguments
		PbArguments.checkNotNull(store, "store");

		// Get system identifier
		final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
		// An absent identifier aborts the restore with a missing-address exception for
		// "systemIdentifier" instead of building an instance with no identifier.
		if (!systemIdentifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
		}

		// Get data
		final PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
		// An absent nested store likewise aborts with a missing-address exception naming "data".
		if (!dataStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
		}

		// Return
		return newInstance(systemIdentifier.get(), AnStandbySlaveObjectTable.restore(dataStore.get()));
	}

	private final PbIdentifier systemIdentifier;
	private final AnStandbySlaveObjectTable data;

	/**
	 * Cached hash, where 0 means not yet computed, so a genuine hash of 0 is recomputed on every
	 * call.
	 */
	private int hash;

	private AnStandbySlaveObjectTableSystemData(final PbIdentifier systemIdentifier, final AnStandbySlaveObjectTable data) {
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(data, "data");
		this.systemIdentifier = systemIdentifier;
		this.data = data;
	}

	public PbIdentifier getSystemIdentifier() {
		return this.systemIdentifier;
	}

	public AnStandbySlaveObjectTable getData() {
		return this.data;
	}

	/**
	 * The three flags are passed through unchanged to the table's own store; the identifier is
	 * always written.
	 */
	public PbStore store(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);
		storeBuilder.setStore(Stores.DATA.getAddress(), this.data.store(includeDefaults, includePrivateData, variant));
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		// Standard 31-based combination: with identifier hash 7 and data hash 3 the result is 31 *
		// (31 * 1 + 7) + 3 = 1181, which is then cached.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.systemIdentifier.hashCode();
			result = prime * result + this.data.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// Check instance
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnStandbySlaveObjectTableSystemData)) {
			return false;
		}
		// Cached hashes are compared only when both are nonzero; otherwise the fields decide.
		final AnStandbySlaveObjectTableSystemData other = (AnStandbySlaveObjectTableSystemData)obj;

		// Compare hashes
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		// Compare system identifier
		if (!this.systemIdentifier.equals(other.systemIdentifier)) {
			return false;
		}

		// Compare data
		if (!this.data.equals(other.data)) {
			return false;
		}

		// Finished
		return true;
	}

	@Override
	public String toString() {
		// Renders the store form without defaults or private data, using the XZWO variant.
		return store(false, false, CsConfigurationVariant.XZWO).toString();
	}

	/**
	 * Maps each plain value field to its store address; Stores below does the same for nested
	 * stores.
	 */
	private static enum Values implements PbStoreField {

		SYSTEM_IDENTIFIER("systemIdentifier")
		;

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

	private static enum Stores implements PbStoreField {

		DATA("data")
		;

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
}
