/*
 * Represents the internal-server-error response, which carries no data beyond its type. store()
 * writes only the type field. restore() checks that field and returns a fresh instance, so any two
 * instances compare equal.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public final class RpcProtocolInternalServerErrorResponse extends RpcProtocolResponse {

    public static RpcProtocolInternalServerErrorResponse newInstance() {
        return new RpcProtocolInternalServerErrorResponse();
    }

    public static RpcProtocolInternalServerErrorResponse restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // Values here resolves to the inherited RpcProtocolPacket.Values, since this class
        // declares no nested enum of its own.
        final PbOptional<Type> type = Type.fromString(store.getValue(Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
        }
        if (type.get() != Type.INTERNAL_SERVER_ERROR_RESPONSE) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }
        return RpcProtocolInternalServerErrorResponse.newInstance();
    }

    private RpcProtocolInternalServerErrorResponse() {
        super();
    }

    /**
     * The result is always 31 plus the class hash, identical for every instance, which matches
     * equals treating all instances as equal.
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
        if (!(obj instanceof RpcProtocolInternalServerErrorResponse)) {
            return false;
        }
        return true;
    }

    /**
     * Produces a store holding just the type, which is all restore needs to rebuild an equal
     * instance.
     */
    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.TYPE.getAddress(), Type.INTERNAL_SERVER_ERROR_RESPONSE);
        return storeBuilder.build();
    }
}
