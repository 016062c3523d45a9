/*
 * Represents the conflict-error reply as a fieldless packet: the stored form holds just the type,
 * restoring validates that type, and identity plays no part in equality.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Payload-free conflict response; all instances are equal, storing only the type.
 */
public final class RpcProtocolConflictErrorResponse extends RpcProtocolResponse {
    /**
     * Returns a fresh object on each call; since all instances are equal, compare them with
     * equals, not ==.
     */
    public static RpcProtocolConflictErrorResponse newInstance() {
        return new RpcProtocolConflictErrorResponse();
    }

    /**
     * Restoring throws when the type is absent or is any type other than CONFLICT_ERROR_RESPONSE.
     */
    public static RpcProtocolConflictErrorResponse restore(final PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // A bad-request store passed here is rejected by the second check rather than converted,
        // so callers must pick the restore that matches the stored type.
        final PbOptional<Type> type
                = RpcProtocolPacket.Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
        }
        if (type.get() != Type.CONFLICT_ERROR_RESPONSE) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }

        return newInstance();
    }

    private RpcProtocolConflictErrorResponse() {
    }

    @Override
    public int hashCode() {
        // Hash uses only the class, consistent with every instance being equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + getClass().hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The class is final and has no fields, so passing this test is enough for equality; it
        // also makes equals(null) false.
        if (!(obj instanceof RpcProtocolConflictErrorResponse)) {
            return false;
        }
        return true;
    }

    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.CONFLICT_ERROR_RESPONSE);
        return storeBuilder.build();
    }
}
