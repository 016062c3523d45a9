/*
 * Wraps the nested store returned by a successful call. store writes the SUCCESS_RESPONSE type
 * entry plus the payload under the payload address, and restore reverses this, checking the type
 * before it reads the payload. The payload field is never null, so hashCode and equals hand off to
 * the payload's own hashCode and equals, and two responses are equal exactly when their payloads
 * are equal.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Response carrying the result of a successful call as a nested store.
 */
public final class RpcProtocolSuccessResponse extends RpcProtocolResponse {

	/**
	 * The one address here holds a nested store, read with getStore and written with setStore
	 * rather than as a plain value.
	 */
	private enum Stores implements PbStoreField {
		PAYLOAD("payload");
		private final PbStoreAddress address;
		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	public static RpcProtocolSuccessResponse newInstance(final PbStore payload) {
		return new RpcProtocolSuccessResponse(payload);
	}

	public static RpcProtocolSuccessResponse restore(final PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		final PbOptional<Type> type = Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
		if (!type.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
		}
		// A store of any other packet type is rejected before the payload is read, so a mismatched
		// store never yields a success response.
		if (type.get() != Type.SUCCESS_RESPONSE) {
			throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
		}
		// A missing payload becomes the empty store, so callers never see null.
		final PbOptional<PbStore> payload = store.getStore(Stores.PAYLOAD.getAddress());
		if (payload.isPresent()) {
			return newInstance(payload.get());
		}
		return newInstance(PbStore.getEmptyInstance());
	}

	private final PbStore payload;

	private RpcProtocolSuccessResponse(final PbStore payload) {
		// A null payload is rejected; restore passes the empty store instead.
		PbArguments.checkNotNull(payload, "payload");
		this.payload = payload;
	}

	/**
	 * Returns the held store itself; the response makes no copy of it.
	 */
	public PbStore getPayload() {
		return this.payload;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The class hash keeps this apart from other packet kinds whose hash is built from an
		// equal payload.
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
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.SUCCESS_RESPONSE);
		// The payload is always written, even when empty, so it restores to an equal response.
		storeBuilder.setStore(Stores.PAYLOAD.getAddress(), this.payload);
		return storeBuilder.build();
	}

}
