/*
 * Models the reply to a stop request as a packet with no fields. store writes only the
 * STOP_RESPONSE type entry, and restore turns a store back into a new instance only when that
 * entry is present and matches, otherwise throwing PbRestorationException.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Response to a stop request; it carries nothing but its type.
 */
public final class RpcProtocolStopResponse extends RpcProtocolResponse {

	public static RpcProtocolStopResponse newInstance() {
		return new RpcProtocolStopResponse();
	}

	/**
	 * Only the type is read; any other entries in the store are ignored.
	 */
	public static RpcProtocolStopResponse restore(final PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		final PbOptional<Type> type = Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
		// An empty type result is reported as a missing type address, before any comparison with
		// STOP_RESPONSE is made.
		if (!type.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
		}
		if (type.get() != Type.STOP_RESPONSE) {
			throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
		}
		return newInstance();
	}

	private RpcProtocolStopResponse() {
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With no fields, the hash depends only on the class, so all instances hash alike,
		// matching equals.
		result = prime * result + this.getClass().hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RpcProtocolStopResponse)) {
			return false;
		}
		// There are no fields to compare, so any two stop responses are equal.
		return true;
	}

	@Override
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.STOP_RESPONSE);
		return storeBuilder.build();
	}

}
