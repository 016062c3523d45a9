/*
 * Represents the fieldless reply to a request packet that is not supported. store emits only the
 * UNSUPPORTED_REQUEST_RESPONSE type entry, and restore maps such a store back to a new instance,
 * throwing PbRestorationException when the type entry is absent or names another packet type.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * The response to an unsupported RPC protocol request packet.
 */
public final class RpcProtocolUnsupportedRequestResponse extends RpcProtocolResponse {

	/**
	 * A fresh instance each time; all instances compare equal.
	 */
	public static RpcProtocolUnsupportedRequestResponse newInstance() {
		return new RpcProtocolUnsupportedRequestResponse();
	}

	/**
	 * Only the type entry is checked; other entries are ignored.
	 */
	public static RpcProtocolUnsupportedRequestResponse restore(final PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		final PbOptional<Type> type = Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
		if (!type.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
		}
		// A type that is present but different, such as STOP_RESPONSE, is reported with an
		// invalid-type message rather than as a missing address.
		if (type.get() != Type.UNSUPPORTED_REQUEST_RESPONSE) {
			throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
		}
		return newInstance();
	}

	private RpcProtocolUnsupportedRequestResponse() {
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the class feeds the hash, so every instance gets the same value, consistent with
		// equals treating all instances as equal.
		result = prime * result + this.getClass().hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RpcProtocolUnsupportedRequestResponse)) {
			return false;
		}
		return true;
	}

	@Override
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.UNSUPPORTED_REQUEST_RESPONSE);
		return storeBuilder.build();
	}

}
