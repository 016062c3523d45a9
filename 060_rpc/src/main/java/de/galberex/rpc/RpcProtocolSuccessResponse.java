package de.galberex.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Response carrying the result of a successful call as a nested store.
 */
public final class RpcProtocolSuccessResponse extends RpcProtocolResponse {

	private enum Stores implements StoreField {
		PAYLOAD("payload");
		private final StoreAddress address;
		Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		public StoreAddress getAddress() {
			return this.address;
		}
	}

	public static RpcProtocolSuccessResponse newInstance(final Store payload) {
		return new RpcProtocolSuccessResponse(payload);
	}

	public static RpcProtocolSuccessResponse restore(final Store store) throws PbRestorationException {
		Arguments.checkNotNull(store, "store");
		final Optional<Type> type = Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
		if (!type.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
		}
		if (type.get() != Type.SUCCESS_RESPONSE) {
			throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
		}
		// A missing payload becomes the empty store, so callers never see null.
		final Optional<Store> payload = store.getStore(Stores.PAYLOAD.getAddress());
		if (payload.isPresent()) {
			return newInstance(payload.get());
		}
		return newInstance(Store.getEmptyInstance());
	}

	private final Store payload;

	private RpcProtocolSuccessResponse(final Store payload) {
		// A null payload is rejected; restore passes the empty store instead.
		Arguments.checkNotNull(payload, "payload");
		this.payload = payload;
	}

	public Store getPayload() {
		return this.payload;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getClass().hashCode();
		result = prime * result + this.payload.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RpcProtocolSuccessResponse)) {
			return false;
		}
		final RpcProtocolSuccessResponse other = (RpcProtocolSuccessResponse) obj;
		if (!this.payload.equals(other.payload)) {
			return false;
		}
		return true;
	}

	@Override
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.SUCCESS_RESPONSE);
		// The payload is always written, even when empty, so it restores to an equal response.
		storeBuilder.setStore(Stores.PAYLOAD.getAddress(), this.payload);
		return storeBuilder.build();
	}

}
