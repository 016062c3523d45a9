/*
 * Pairs one issuance key with its state as an immutable value and converts it to and from a
 * PbStore holding two sub-stores, addressed through the Stores enum. restore requires both
 * sub-stores and rebuilds the key and state from them, while store writes them back under the same
 * addresses. Equality compares key and state, and a lazily cached hash lets entries with different
 * hashes be rejected before their fields are compared.
 */
package de.galberex.crypt.certificate_issuance;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public final class CertificateIssuanceStateTableEntry implements PbToStoreConvertible {

	public static CertificateIssuanceStateTableEntry newInstance(final CertificateIssuanceKey key, final CertificateIssuanceState state) {
		return new CertificateIssuanceStateTableEntry(key, state);
	}

	/**
	 * The key address is checked first, so a store lacking both sub-stores reports the key as
	 * missing.
	 */
	public static CertificateIssuanceStateTableEntry restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		final PbOptional<PbStore> keyStore = store.getStore(Stores.KEY.getAddress());
		if (!keyStore.isPresent())
			throw PbRestorationException.newMissingAddressInstance(Stores.KEY.getAddress());

		final PbOptional<PbStore> stateStore = store.getStore(Stores.STATE.getAddress());
		if (!stateStore.isPresent())
			throw PbRestorationException.newMissingAddressInstance(Stores.STATE.getAddress());

		return newInstance(CertificateIssuanceKey.restore(keyStore.get(), options), CertificateIssuanceState.restore(stateStore.get(), options));
	}

	private final CertificateIssuanceKey key;

	private final CertificateIssuanceState state;

	/**
	 * Lazily cached hash code; 0 means not yet computed, so an entry whose hash is really 0
	 * recomputes it on every call.
	 */
	private int hash;

	private CertificateIssuanceStateTableEntry(final CertificateIssuanceKey key, final CertificateIssuanceState state) {
		super();
		PbArguments.checkNotNull(key, "key");
		PbArguments.checkNotNull(state, "state");
		this.key = key;
		this.state = state;
	}

	public CertificateIssuanceKey getKey() {
		return key;
	}

	public CertificateIssuanceState getState() {
		return state;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.KEY.getAddress(), key.store(options));
		storeBuilder.setStore(Stores.STATE.getAddress(), state.store(options));
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// With a key hash of 2 and a state hash of 5 the result is 31 * (31 * 1 + 2) + 5 =
			// 1028.
			result = prime * result + key.hashCode();
			result = prime * result + state.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CertificateIssuanceStateTableEntry))
			return false;
		final CertificateIssuanceStateTableEntry other = (CertificateIssuanceStateTableEntry) obj;
		// Equal entries always have equal hashes, so two cached, different hashes prove
		// inequality; a 0 on either side means unknown and forces the field comparison.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;
		if (!key.equals(other.key))
			return false;
		if (!state.equals(other.state))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Sub-store addresses for the two fields, read by both store and restore; changing a
	 * constant's string changes the stored format, and stores written under the old name then fail
	 * to restore.
	 */
	private static enum Stores implements PbStoreField {

		KEY("key"),

		STATE("state");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
