/*
 * Pairs a SIP capture agent table with the identifier of the system it belongs to, as an immutable
 * value that can be written to and read from a PbStore. The store holds the identifier as a string
 * value under systemIdentifier and the table as a sub-store under data, and restore reads exactly
 * those two entries. Equality compares both parts and uses a lazily cached hash as a quick
 * mismatch check.
 */
package de.galberex.anfe.sip_capture;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class SipCaptureAgentTableSystemData {

	public static SipCaptureAgentTableSystemData newInstance(
			PbIdentifier systemIdentifier,
			SipCaptureAgentTable data) {

		return new SipCaptureAgentTableSystemData(systemIdentifier, data);
	}

	/**
	 * Throws when the identifier yields no PbIdentifier or the data sub-store is absent. Agents
	 * that fail to restore do not fail this call; SipCaptureAgentTable.restore skips them.
	 */
	public static SipCaptureAgentTableSystemData restore(PbStore store)
			throws PbRestorationException {

		PbArguments.checkNotNull(store, "store");

		PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(
				store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
		if (!systemIdentifier.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(
					Values.SYSTEM_IDENTIFIER.getAddress());
		}

		PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
		if (!dataStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(
					Stores.DATA.getAddress());
		}

		return newInstance(
				systemIdentifier.get(),
				SipCaptureAgentTable.restore(dataStore.get()));
	}

	private final PbIdentifier systemIdentifier;
	private final SipCaptureAgentTable data;

	/**
	 * Lazily cached hash code where 0 means not computed yet, so a hash that happens to be 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private SipCaptureAgentTableSystemData(
			PbIdentifier systemIdentifier,
			SipCaptureAgentTable data) {

		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(data, "data");

		this.systemIdentifier = systemIdentifier;
		this.data = data;
	}

	public PbIdentifier getSystemIdentifier() {
		return systemIdentifier;
	}

	public SipCaptureAgentTable getData() {
		return data;
	}

	public PbStore store(boolean includeDefaults, boolean includePrivateData) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(
				Values.SYSTEM_IDENTIFIER.getAddress(),
				systemIdentifier.toString());
		// The two flags reach each agent's store through PbStoreOptions.
		storeBuilder.setStore(
				Stores.DATA.getAddress(),
				data.store(PbStoreOptions.newInstance(
						includeDefaults,
						includePrivateData)));
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {

		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result +
					systemIdentifier.hashCode();
			result = prime * result +
					data.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		//
		// quick checks
		//

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof SipCaptureAgentTableSystemData)) {
			return false;
		}

		SipCaptureAgentTableSystemData other =
				(SipCaptureAgentTableSystemData) obj;

		//
		// compare hash fields
		//

		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		//
		// compare sub objects
		//

		if (!(systemIdentifier.equals(other.systemIdentifier))) {
			return false;
		}

		if (!(data.equals(other.data))) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Leaves out defaults and private data.
		return store(false, false).toString();
	}

	private enum Values implements PbStoreField {

		SYSTEM_IDENTIFIER("systemIdentifier");

		private final PbStoreAddress address;

		Values(String address) {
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

		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

}
