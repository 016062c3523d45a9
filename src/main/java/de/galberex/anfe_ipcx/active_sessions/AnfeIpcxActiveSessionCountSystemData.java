/*
 * Pairs a system user identifier with the list of session-count samples kept for it. store writes
 * the identifier as a string under systemUserIdentifier and the list as a nested store under data;
 * restore reads both back, fails when either is missing, and hands the nested store to
 * AnfeIpcxActiveSessionCountList.restore. Equality and the cached hash code cover both the
 * identifier and the list, so the list type's own equals and hashCode decide when two instances
 * match.
 */
package de.galberex.anfe_ipcx.active_sessions;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxActiveSessionCountSystemData
implements PbToStoreConvertible {

	/**
	 * Addresses of plain values in the store; the identifier is the only one.
	 */
	private static enum Values implements PbStoreField {
		SYSTEM_USER_IDENTIFIER ( "systemUserIdentifier" ),
		;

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

	// --------------------------------------------------------------------------------------------------

	private static enum Stores implements PbStoreField {
		/**
		 * Addresses of nested stores, kept apart from plain values because they are read with
		 * getStore instead of getValue.
		 */
		DATA        ( "data"        ),
		;

		private final PbStoreAddress address;

		private Stores(
				String address) {

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	// --------------------------------------------------------------------------------------------------

	/**
	 * Create new instance.
	 * @param systemUserIdentifier
	 * @param data
	 * @return The new instance.
	 */
	public static AnfeIpcxActiveSessionCountSystemData newInstance(
			PbIdentifier systemUserIdentifier,
			AnfeIpcxActiveSessionCountList data) {

		return new AnfeIpcxActiveSessionCountSystemData(systemUserIdentifier, data);
	}

	// --------------------------------------------------------------------------------------------------

	/**
	 * Restore from store.
	 * @param store
	 * @return The new instance.
	 * @throws PbRestorationException
	 */
	public static AnfeIpcxActiveSessionCountSystemData restore(
			PbStore store)
			throws PbRestorationException {

		// The identifier is parsed from its string form, the same form store writes via toString;
		// if fromString yields nothing, restoring fails with a missing-address error.
		PbOptional<PbIdentifier> systemUserIdentifier =
				PbIdentifier.fromString(
						store.getValue(Values.SYSTEM_USER_IDENTIFIER.getAddress()) );

		if (!systemUserIdentifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_USER_IDENTIFIER.getAddress());
		}

		// The data sub-store must exist, but one without entries is accepted and restores to a
		// list with no entries.
		PbOptional<PbStore> dataStore =
				store.getStore(Stores.DATA.getAddress());

		if (!dataStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
		}

		return newInstance(
				systemUserIdentifier.get(),
				AnfeIpcxActiveSessionCountList.restore(dataStore.get()));
	}

	// --------------------------------------------------------------------------------------------------

	private final PbIdentifier                   systemUserIdentifier;
	private final AnfeIpcxActiveSessionCountList data;

	private int hash;

	// --------------------------------------------------------------------------------------------------

	/**
	 * Constructor.
	 * @param systemUserIdentifier
	 * @param data
	 */
	private AnfeIpcxActiveSessionCountSystemData(
			PbIdentifier systemUserIdentifier,
			AnfeIpcxActiveSessionCountList data) {

		this.systemUserIdentifier = systemUserIdentifier;
		this.data = data;
	}

	// --------------------------------------------------------------------------------------------------

	/**
	 * @return The systemUserIdentifier.
	 */
	public PbIdentifier getSystemUserIdentifier() {
		return this.systemUserIdentifier;
	}

	// --------------------------------------------------------------------------------------------------

	/**
	 * @return The data.
	 */
	public AnfeIpcxActiveSessionCountList getData() {
		return this.data;
	}

	// --------------------------------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see de.galberex.pb.PbToStoreConvertible#store(de.galberex.pb.PbStoreOptions)
	 */
	@Override
	public PbStore store(PbStoreOptions storeOptions) {

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.SYSTEM_USER_IDENTIFIER.getAddress(), this.systemUserIdentifier.toString());

		// The options are passed on to the list, the only nested store.
		storeBuilder.setStore(Stores.DATA.getAddress(), this.data.store(storeOptions));

		return storeBuilder.build();
	}

	// --------------------------------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {

		// Cached lazily as in AnfeIpcxActiveSessionCount: 0 means not yet computed, and both
		// fields are final so the cached value stays valid.
		int result = this.hash;

		if (result == 0) {
			final int prime = 31;

			result = 1;

			result = prime * result + this.systemUserIdentifier .hashCode();
			result = prime * result + this.data                 .hashCode();

			this.hash = result;
		}

		return result;
	}

	// --------------------------------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnfeIpcxActiveSessionCountSystemData)) {
			return false;
		}

		AnfeIpcxActiveSessionCountSystemData other = (AnfeIpcxActiveSessionCountSystemData) obj;

		// Equal objects have equal hashes, so a mismatch between two already computed hashes ends
		// the comparison early.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.systemUserIdentifier   .equals(other.systemUserIdentifier   )) { return false; }
		if (!this.data                   .equals(other.data                   )) { return false; }

		return true;
	}

	// --------------------------------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Uses TO_STRING_INSTANCE options, so the text follows the stored layout with its field
		// names.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// --------------------------------------------------------------------------------------------------

}
