/*
 * Represents the service-unavailable response, whose stored form holds only the type field.
 * restore() accepts a store only if that field names this packet and then returns a new instance.
 * With no fields, any two instances are equal and share a hash.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public final class RpcProtocolServiceUnavailableErrorResponse extends RpcProtocolResponse {

    public static RpcProtocolServiceUnavailableErrorResponse newInstance() {
        return new RpcProtocolServiceUnavailableErrorResponse();
    }

    public static RpcProtocolServiceUnavailableErrorResponse restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // Values resolves to the inherited RpcProtocolPacket.Values here, as this class declares
        // no enum of its own.
        final PbOptional<Type> type = Type.fromString(store.getValue(Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
        }
        // Rejects a store written by another packet class, so calling this method directly cannot
        // mistake one packet kind for another.
        if (type.get() != Type.SERVICE_UNAVAILABLE_ERROR_RESPONSE) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }
        return RpcProtocolServiceUnavailableErrorResponse.newInstance();
    }

    private RpcProtocolServiceUnavailableErrorResponse() {
        super();
    }

    /**
     * The value works out to 31 plus the class hash for every instance, consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getClass().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcProtocolServiceUnavailableErrorResponse)) {
            return false;
        }
        return true;
    }

    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.TYPE.getAddress(), Type.SERVICE_UNAVAILABLE_ERROR_RESPONSE);
        return storeBuilder.build();
    }
}
