/*
 * Models the bad-request reply as a packet whose only content is its type: store writes that type,
 * restore reads and checks it, and equals and hashCode make all instances one value.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Response without payload; all instances are equal and store only the packet type.
 */
public final class RpcProtocolBadRequestResponse extends RpcProtocolResponse {
    public static RpcProtocolBadRequestResponse newInstance() {
        return new RpcProtocolBadRequestResponse();
    }

    /**
     * Fails when the type value is missing or names another packet type.
     */
    public static RpcProtocolBadRequestResponse restore(final PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // A store with no type value fails at the first check; one holding another packet type,
        // say CONFLICT_ERROR_RESPONSE, fails at the second, whose message appends the optional's
        // toString.
        final PbOptional<Type> type
                = RpcProtocolPacket.Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
        }
        if (type.get() != Type.BAD_REQUEST_RESPONSE) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }

        return newInstance();
    }

    private RpcProtocolBadRequestResponse() {
    }

    @Override
    public int hashCode() {
        // Depends on the class only, so every instance hashes alike, matching equals.
        final int prime = 31;
        // With result starting at 1, the hash is 31 plus the class hash, the same for every
        // instance.
        int result = 1;
        result = prime * result + getClass().hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcProtocolBadRequestResponse)) {
            return false;
        }
        return true;
    }

    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Writing only the type means that restoring this store yields an instance equal to this
        // one.
        storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.BAD_REQUEST_RESPONSE);
        return storeBuilder.build();
    }
}
