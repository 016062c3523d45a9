/*
 * Models the start response packet, which carries a single non-null id string, and converts it to
 * and from a PbStore. store writes the START_RESPONSE type and the id. restore requires both,
 * rejects any other type, and rebuilds the packet through newInstance, which checks the id again.
 * Equality and hashing use the id alone.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RpcProtocolStartResponse extends RpcProtocolResponse {

	private enum Values implements PbStoreField {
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

	public static RpcProtocolStartResponse newInstance(final String id) {
		return new RpcProtocolStartResponse(id);
	}

	/**
	 * The type is checked before the id, so a store of another packet type fails with an
	 * invalid-type error even if it also lacks an id.
	 */
	public static RpcProtocolStartResponse restore(final PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		final PbOptional<Type> type = Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
		if (!type.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
		}
		if (type.get() != Type.START_RESPONSE) {
			throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
		}
		final PbOptional<String> id = store.getValue(Values.ID.getAddress());
		if (!id.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.ID.getAddress());
		}
		return newInstance(id.get());
	}

	private final String id;

	private RpcProtocolStartResponse(final String id) {
		// Rejecting null here lets hashCode and equals call methods on the id without further
		// checks.
		PbArguments.checkNotNull(id, "id");
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	@Override
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.START_RESPONSE);
		storeBuilder.setValue(Values.ID.getAddress(), this.id);
		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getClass().hashCode();
		result = prime * result + this.id.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RpcProtocolStartResponse)) {
			return false;
		}
		final RpcProtocolStartResponse other = (RpcProtocolStartResponse) obj;
		if (!this.id.equals(other.id)) {
			return false;
		}
		return true;
	}

}
