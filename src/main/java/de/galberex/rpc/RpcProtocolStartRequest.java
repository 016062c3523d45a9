/*
 * Models the start request packet, which carries a sequence number and a compatibility value, and
 * converts it to and from a PbStore. store writes the START_REQUEST type and both ints under fixed
 * addresses. restore reads them back: it requires the type and the sequence number and rejects any
 * other packet type. Equality and hashing compare both ints, so a request restored from another
 * request's store equals it.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RpcProtocolStartRequest extends RpcProtocolSeqNumRequest {

	/**
	 * Store addresses for this packet's own fields; the type address comes from
	 * RpcProtocolPacket.Values and is shared with the other packet classes.
	 */
	private enum Values implements PbStoreField {
		SEQUENCE_NUMBER("sequenceNumber"),
		COMPATIBILITY("compatibility");
		private final PbStoreAddress address;
		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	public static RpcProtocolStartRequest newInstance(final int sequenceNumber, final int compatibility) {
		return new RpcProtocolStartRequest(sequenceNumber, compatibility);
	}

	public static RpcProtocolStartRequest restore(final PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		final PbOptional<Type> type = Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
		if (!type.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
		}
		// The sequence number is checked before the type is compared, so a store that lacks it
		// reports the missing address even when its type is wrong.
		final PbOptional<Integer> sequenceNumber = store.getValueInt(Values.SEQUENCE_NUMBER.getAddress());
		if (!sequenceNumber.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SEQUENCE_NUMBER.getAddress());
		}
		if (type.get() != Type.START_REQUEST) {
			throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
		}
		// Compatibility is optional: a store holding only the type and sequenceNumber 5 restores
		// as sequence number 5 with compatibility 0.
		final PbOptional<Integer> compatibility = store.getValueInt(Values.COMPATIBILITY.getAddress());
		return newInstance(sequenceNumber.get(), compatibility.orElse(0));
	}

	private final int sequenceNumber;
	private final int compatibility;

	private RpcProtocolStartRequest(final int sequenceNumber, final int compatibility) {
		this.sequenceNumber = sequenceNumber;
		this.compatibility = compatibility;
	}

	@Override
	public int getSequenceNumber() {
		return this.sequenceNumber;
	}

	public int getCompatibility() {
		return this.compatibility;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Adding the class hash keeps a start request from hashing like a different packet class
		// that has the same field values.
		result = prime * result + this.getClass().hashCode();
		result = prime * result + this.sequenceNumber;
		result = prime * result + this.compatibility;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RpcProtocolStartRequest)) {
			return false;
		}
		final RpcProtocolStartRequest other = (RpcProtocolStartRequest) obj;
		if (this.sequenceNumber != other.sequenceNumber) {
			return false;
		}
		if (this.compatibility != other.compatibility) {
			return false;
		}
		return true;
	}

	@Override
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.START_REQUEST);
		storeBuilder.setValueInt(Values.SEQUENCE_NUMBER.getAddress(), this.sequenceNumber);
		storeBuilder.setValueInt(Values.COMPATIBILITY.getAddress(), this.compatibility);
		return storeBuilder.build();
	}

}
