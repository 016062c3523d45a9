/*
 * Models a session-end response packet that carries no data besides its type. store writes only
 * the TYPE value, and restore reads it back and checks it, so a stored instance restores to an
 * equal one.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public final class RpcProtocolChannelSessionEndResponse extends RpcProtocolResponse {
    public static RpcProtocolChannelSessionEndResponse newInstance() {
        return new RpcProtocolChannelSessionEndResponse();
    }

    /**
     * Fails when TYPE is missing or names another packet type; nothing else in the store is read,
     * so extra entries are ignored.
     */
    public static RpcProtocolChannelSessionEndResponse restore(final PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        final PbOptional<Type> type
                = RpcProtocolPacket.Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
        }
        if (type.get() != Type.CHANNEL_SESSION_END_RESPONSE) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }

        return newInstance();
    }

    private RpcProtocolChannelSessionEndResponse() {
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With no fields, every instance hashes to 31 plus the class hash, which matches equals
        // treating any two instances as equal.
        result = prime * result + getClass().hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcProtocolChannelSessionEndResponse)) {
            return false;
        }
        return true;
    }

    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.CHANNEL_SESSION_END_RESPONSE);
        return storeBuilder.build();
    }
}
