/*
 * Represents the request-expired response, which carries nothing but its type. store() writes only
 * the type, and restore() rebuilds an instance after checking it. Since no fields exist, equals
 * and hashCode treat all instances alike.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public final class RpcProtocolRequestExpiredResponse extends RpcProtocolResponse {

    public static RpcProtocolRequestExpiredResponse newInstance() {
        return new RpcProtocolRequestExpiredResponse();
    }

    public static RpcProtocolRequestExpiredResponse restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // Values resolves to the inherited RpcProtocolPacket.Values, because this class has no
        // nested Values enum.
        final PbOptional<Type> type = Type.fromString(store.getValue(Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
        }
        // A store holding a different packet type is rejected here, even when restore is called
        // directly instead of through RpcProtocolPacket.restore.
        if (type.get() != Type.REQUEST_EXPIRED_RESPONSE) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }
        return RpcProtocolRequestExpiredResponse.newInstance();
    }

    private RpcProtocolRequestExpiredResponse() {
        super();
    }

    /**
     * Always evaluates to 31 plus the class hash, the same for every instance.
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
        if (!(obj instanceof RpcProtocolRequestExpiredResponse)) {
            return false;
        }
        return true;
    }

    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.TYPE.getAddress(), Type.REQUEST_EXPIRED_RESPONSE);
        return storeBuilder.build();
    }
}
