/*
 * Pairs an RTP payload type with a capability and serializes the pair into a PbStore, with an int
 * under "payloadType" and a nested store under "capability". restore reverses this and throws
 * PbRestorationException when either part is missing. MnsPayloadRtpMap.Builder.restore catches
 * that exception and skips the entry. Instances are immutable, and their hash code is cached after
 * the first computation.
 */
package de.galberex.xzwo.mns.payload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.rtp.RtpPayloadType;

/**
 * Entry for the {@link MnsPayloadRtpMap}.
 */
public final class MnsPayloadRtpMapEntry {

	public static MnsPayloadRtpMapEntry newInstance(final RtpPayloadType payloadType, final MnsPayloadRtpCapability capability) {
		return new MnsPayloadRtpMapEntry(payloadType, capability);
	}

	public static MnsPayloadRtpMapEntry restore(final PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		// When fromInt yields no payload type, the error names the payload type address as
		// missing, whatever the stored value was.
		final PbOptional<RtpPayloadType> payloadType = RtpPayloadType.fromInt(store.getValueInt(Values.PAYLOAD_TYPE.getAddress()));
		if (!payloadType.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.PAYLOAD_TYPE.getAddress());
		}

		final PbOptional<PbStore> capabilityStore = store.getStore(Stores.CAPABILITY.getAddress());
		if (!capabilityStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.CAPABILITY.getAddress());
		}

		// The capability is restored last, so its own restoration exceptions reach the caller
		// unchanged.
		return newInstance(payloadType.get(), MnsPayloadRtpCapability.restore(capabilityStore.get()));
	}

	private final RtpPayloadType payloadType;
	private final MnsPayloadRtpCapability capability;

	private MnsPayloadRtpMapEntry(final RtpPayloadType payloadType, final MnsPayloadRtpCapability capability) {
		// Both parts are required, so the getters never return null and hashCode and equals can
		// dereference them without checks.
		PbArguments.checkNotNull(payloadType, "payloadType");
		PbArguments.checkNotNull(capability, "capability");

		this.payloadType = payloadType;
		this.capability = capability;
	}

	public RtpPayloadType getPayloadType() {
		return payloadType;
	}

	public MnsPayloadRtpCapability getCapability() {
		return capability;
	}

	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The payload type is written as its int value, which is the form restore reads back
		// through RtpPayloadType.fromInt.
		storeBuilder.setValueInt(Values.PAYLOAD_TYPE.getAddress(), payloadType.intValue());
		storeBuilder.setStore(Stores.CAPABILITY.getAddress(), capability.store(storeOptions));
		return storeBuilder.build();
	}

	/**
	 * Cached hash, where 0 means not yet computed; the fields are final, so a cached value never
	 * goes stale.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + payloadType.hashCode();
			result = prime * result + capability.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		else if (!(obj instanceof MnsPayloadRtpMapEntry)) {
			return false;
		}

		final MnsPayloadRtpMapEntry other = (MnsPayloadRtpMapEntry)obj;
		// Skips the field comparison only when both hashes are cached and differ. Equality needs
		// both the payload type and the capability to match, even though the map builder treats
		// entries with the same payload type as replacements.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!payloadType.equals(other.payloadType)) {
			return false;
		}
		if (!capability.equals(other.capability)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders the entry through its store form, so the output shows the same addresses that
		// store and restore use.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	private static enum Values implements PbStoreField {
		PAYLOAD_TYPE("payloadType");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private static enum Stores implements PbStoreField {
		CAPABILITY("capability");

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
