package de.galberex.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;

/**
 * Payload-free response; all instances are equal and only the packet type is stored.
 */
public final class RpcProtocolChannelSessionEndResponse extends RpcProtocolResponse {
    public static RpcProtocolChannelSessionEndResponse newInstance() {
        return new RpcProtocolChannelSessionEndResponse();
    }

    /**
     * Restoring rejects a store whose type is missing or is not CHANNEL_SESSION_END_RESPONSE.
     */
    public static RpcProtocolChannelSessionEndResponse restore(final Store store)
            throws PbRestorationException {
        Arguments.checkNotNull(store, "store");

        final Optional<Type> type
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
        // Built from the class alone, so all instances share one hash as equals requires.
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
        if (!(obj instanceof RpcProtocolChannelSessionEndResponse)) {
            return false;
        }
        return true;
    }

    @Override
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.CHANNEL_SESSION_END_RESPONSE);
        return storeBuilder.build();
    }
}
