/*
 * Represents a response that reports a request error, carrying an RpcErrorName and a payload store
 * with further details. store() writes the type, the error name and the payload. restore() checks
 * the type, requires the error name and substitutes the empty store when the payload is missing.
 * Instances are immutable and compare by error name and payload.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RpcProtocolRequestErrorResponse extends RpcProtocolResponse {

    /**
     * Both arguments must be non-null; the constructor checks them.
     */
    public static RpcProtocolRequestErrorResponse newInstance(RpcErrorName errorName, PbStore payload) {
        return new RpcProtocolRequestErrorResponse(errorName, payload);
    }

    public static RpcProtocolRequestErrorResponse restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // Qualified because the nested Values enum declared below hides the inherited one, which
        // holds the TYPE address.
        final PbOptional<Type> type = Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
        }
        if (type.get() != Type.REQUEST_ERROR_RESPONSE) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }
        // An error name that is absent, or for which RpcErrorName.fromString yields no value, is
        // reported as a missing errorName address.
        final PbOptional<RpcErrorName> errorName = RpcErrorName.fromString(store.getValue(Values.ERROR_NAME.getAddress()));
        if (!errorName.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.ERROR_NAME.getAddress());
        }
        // A missing payload becomes the empty store, so getPayload never returns null for a
        // restored response.
        final PbOptional<PbStore> payload = store.getStore(Stores.PAYLOAD.getAddress());
        if (payload.isPresent()) {
            return RpcProtocolRequestErrorResponse.newInstance(errorName.get(), payload.get());
        } else {
            return RpcProtocolRequestErrorResponse.newInstance(errorName.get(), PbStore.getEmptyInstance());
        }
    }

    private final RpcErrorName errorName;

    private final PbStore payload;

    private RpcProtocolRequestErrorResponse(RpcErrorName errorName, PbStore payload) {
        super();
        PbArguments.checkNotNull(errorName, "errorName");
        PbArguments.checkNotNull(payload, "payload");
        this.errorName = errorName;
        this.payload = payload;
    }

    public RpcErrorName getName() {
        return errorName;
    }

    public PbStore getPayload() {
        return payload;
    }

    /**
     * Starts from the class hash and then mixes in the error name and the payload, the same two
     * fields equals compares, so equal responses hash alike.
     */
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
        // Because the class is final, this test accepts only this exact class.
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
     * The type goes under RpcProtocolPacket.Values, while the error name and payload go under this
     * class's own addresses, the ones restore reads.
     */
    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.REQUEST_ERROR_RESPONSE);
        storeBuilder.setValue(Values.ERROR_NAME.getAddress(), errorName);
        storeBuilder.setStore(Stores.PAYLOAD.getAddress(), payload);
        return storeBuilder.build();
    }

    /**
     * errorName is the stored key for the name; changing it would make restore report the name as
     * missing in stores written with the old key.
     */
    private enum Values implements PbStoreField {

        ERROR_NAME("errorName");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * The payload is a nested store, so its address lives in its own enum used with setStore and
     * getStore.
     */
    private enum Stores implements PbStoreField {

        PAYLOAD("payload");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
