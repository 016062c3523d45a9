package de.galberex.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;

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
	public static RpcProtocolStopResponse restore(final Store store) throws PbRestorationException {
		Arguments.checkNotNull(store, "store");
		final Optional<Type> type = Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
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
		return true;
	}

	@Override
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.STOP_RESPONSE);
		return storeBuilder.build();
	}

}
