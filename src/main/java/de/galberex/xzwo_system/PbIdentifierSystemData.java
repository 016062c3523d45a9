/*
 * Holds a pair of identifiers, a system identifier and a data identifier, neither of which may be
 * null. store writes both into a PbStore under the addresses systemIdentifier and data, and
 * restore reads them back, failing if either is missing, then builds through newInstance so the
 * constructor's null checks apply. hashCode is computed once and cached in hash, and equals uses
 * the cached hashes as a quick reject before comparing both fields.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class PbIdentifierSystemData {
	private final PbIdentifier systemIdentifier;
	private final PbIdentifier data;
	/**
	 * Lazily cached hash where 0 means not yet computed, so a pair whose real hash is 0 is
	 * recomputed on each call.
	 */
	private int hash;

	public static PbIdentifierSystemData newInstance(PbIdentifier systemIdentifier, PbIdentifier data) {
		return new PbIdentifierSystemData(systemIdentifier, data);
	}

	public static PbIdentifierSystemData restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		// Each field is checked separately so the exception names the exact address that could not
		// be read, first systemIdentifier and then data.
		PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
		if (!systemIdentifier.isPresent())
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
		PbOptional<PbIdentifier> data = PbIdentifier.fromString(store.getValue(Values.DATA.getAddress()));
		if (!data.isPresent())
			throw PbRestorationException.newMissingAddressInstance(Values.DATA.getAddress());
		return newInstance(systemIdentifier.get(), data.get());
	}

	private PbIdentifierSystemData(PbIdentifier systemIdentifier, PbIdentifier data) {
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(data, "data");
		this.systemIdentifier = systemIdentifier;
		this.data = data;
	}

	public PbIdentifier getSystemIdentifier() {
		return systemIdentifier;
	}

	public PbIdentifier getData() {
		return data;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
		storeBuilder.setValue(Values.DATA.getAddress(), data);
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result != 0)
			return result;
		// Standard 31-based combination: with field hashes a and b the result is 31 * (31 * 1 + a)
		// + b.
		int prime = 31;
		result = 1;
		result = prime * result + systemIdentifier.hashCode();
		result = prime * result + data.hashCode();
		hash = result;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof PbIdentifierSystemData))
			return false;

		PbIdentifierSystemData other = (PbIdentifierSystemData)obj;

		// Equal objects always have equal hashes, so two already-cached hashes that differ prove
		// inequality without comparing fields; if either hash is still 0, the field comparison
		// decides.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;

		// systemIdentifier
		if (!systemIdentifier.equals(other.systemIdentifier))
			return false;

		// data
		if (!data.equals(other.data))
			return false;

		return true;
	}

	@Override
	public String toString() {
		// Text is whatever the store built by store() prints for the two fields, so it changes if
		// the addresses change.
		return store().toString();
	}

	private static enum Values implements PbStoreField {
		SYSTEM_IDENTIFIER("systemIdentifier"),
		DATA("data"),
		;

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
}
