/*
 * Models the stop request packet, which names a target by id and carries a sequence number, and
 * converts it to and from a PbStore. store writes the STOP_REQUEST type, the sequence number and
 * the id. restore requires all three and rejects any other type. Equality and hashing combine the
 * sequence number with the id, so two stop requests for the same id with different sequence
 * numbers are not equal.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RpcProtocolStopRequest extends RpcProtocolSeqNumRequest implements RpcProtocolIdBasedPacket {

	/**
	 * The sequenceNumber address has the same text as the one in the start request, but each class
	 * keeps its own enum of addresses.
	 */
	private enum Values implements PbStoreField {
		SEQUENCE_NUMBER("sequenceNumber"),
		ID("id");
		private final PbStoreAddress address;
		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	public static RpcProtocolStopRequest newInstance(final int sequenceNumber, final String id) {
		return new RpcProtocolStopRequest(sequenceNumber, id);
	}

	/**
	 * No field here is optional: a missing sequence number or id fails restoration instead of
	 * falling back to a default.
	 */
	public static RpcProtocolStopRequest restore(final PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		final PbOptional<Type> type = Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
		if (!type.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
		}
		if (type.get() != Type.STOP_REQUEST) {
			throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
		}
		final PbOptional<Integer> sequenceNumber = store.getValueInt(Values.SEQUENCE_NUMBER.getAddress());
		if (!sequenceNumber.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SEQUENCE_NUMBER.getAddress());
		}
		final PbOptional<String> id = store.getValue(Values.ID.getAddress());
		if (!id.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.ID.getAddress());
		}
		return newInstance(sequenceNumber.get(), id.get());
	}

	private final int sequenceNumber;
	private final String id;

	private RpcProtocolStopRequest(final int sequenceNumber, final String id) {
		// The id must be non-null because hashCode and equals call methods on it.
		PbArguments.checkNotNull(id, "id");
		this.sequenceNumber = sequenceNumber;
		this.id = id;
	}

	@Override
	public int getSequenceNumber() {
		return this.sequenceNumber;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.STOP_REQUEST);
		storeBuilder.setValueInt(Values.SEQUENCE_NUMBER.getAddress(), this.sequenceNumber);
		storeBuilder.setValue(Values.ID.getAddress(), this.id);
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getClass().hashCode();
		result = prime * result + this.sequenceNumber;
		result = prime * result + this.id.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RpcProtocolStopRequest)) {
			return false;
		}
		final RpcProtocolStopRequest other = (RpcProtocolStopRequest) obj;
		if (this.sequenceNumber != other.sequenceNumber) {
			return false;
		}
		if (!this.id.equals(other.id)) {
			return false;
		}
		return true;
	}

}
