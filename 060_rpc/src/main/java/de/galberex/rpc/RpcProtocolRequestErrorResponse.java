package de.galberex.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Error response carrying an error name and a payload store. The payload is the empty store when
 * none was given.
 */
public final class RpcProtocolRequestErrorResponse extends RpcProtocolResponse {

    public static RpcProtocolRequestErrorResponse newInstance(RpcErrorName errorName, Store payload) {
        return new RpcProtocolRequestErrorResponse(errorName, payload);
    }

    /**
     * errorName is required. A value that is absent or does not parse fails with the
     * missing-address error. A missing payload becomes the empty store.
     */
    public static RpcProtocolRequestErrorResponse restore(Store store) throws PbRestorationException {
        Arguments.checkNotNull(store, "store");
        final Optional<Type> type = Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
        }
        // A present but different type is rejected instead of being read as an error response.
        if (type.get() != Type.REQUEST_ERROR_RESPONSE) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }
        final Optional<RpcErrorName> errorName = RpcErrorName.fromString(store.getValue(Values.ERROR_NAME.getAddress()));
        if (!errorName.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.ERROR_NAME.getAddress());
        }
        final Optional<Store> payload = store.getStore(Stores.PAYLOAD.getAddress());
        if (payload.isPresent()) {
            return RpcProtocolRequestErrorResponse.newInstance(errorName.get(), payload.get());
        } else {
            return RpcProtocolRequestErrorResponse.newInstance(errorName.get(), Store.getEmptyInstance());
        }
    }

    private final RpcErrorName errorName;

    private final Store payload;

    /**
     * Null arguments are rejected here, so equals and hashCode can dereference both fields.
     */
    private RpcProtocolRequestErrorResponse(RpcErrorName errorName, Store payload) {
        super();
        Arguments.checkNotNull(errorName, "errorName");
        Arguments.checkNotNull(payload, "payload");
        this.errorName = errorName;
        this.payload = payload;
    }

    /**
     * The getter is named getName, but it returns the stored errorName.
     */
    public RpcErrorName getName() {
        return errorName;
    }

    public Store getPayload() {
        return payload;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getClass().hashCode();
        result = prime * result + errorName.hashCode();
        result = prime * result + payload.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcProtocolRequestErrorResponse)) {
            return false;
        }
        final RpcProtocolRequestErrorResponse other = (RpcProtocolRequestErrorResponse)obj;
        if (!errorName.equals(other.errorName)) {
            return false;
        }
        if (!payload.equals(other.payload)) {
            return false;
        }
        return true;
    }

    /**
     * Always writes the payload, even when empty, so that restore gives back an equal instance.
     */
    @Override
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.REQUEST_ERROR_RESPONSE);
        storeBuilder.setValue(Values.ERROR_NAME.getAddress(), errorName);
        storeBuilder.setStore(Stores.PAYLOAD.getAddress(), payload);
        return storeBuilder.build();
    }

    private enum Values implements StoreField {

        ERROR_NAME("errorName");

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        public StoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements StoreField {

        PAYLOAD("payload");

        private final StoreAddress address;

        private Stores(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        public StoreAddress getAddress() {
            return address;
        }
    }
}
