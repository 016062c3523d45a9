/*
 * Models an event-wait request packet that carries a required string id. store writes the TYPE
 * value and the id under "id"; restore checks TYPE and rejects a store without an id, so a stored
 * instance restores to an equal one. The id is exposed through RpcProtocolIdBasedPacket.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RpcProtocolEventWaitRequest extends RpcProtocolRequest implements RpcProtocolIdBasedPacket {
    public static RpcProtocolEventWaitRequest newInstance(final String id) {
        return new RpcProtocolEventWaitRequest(id);
    }

    /**
     * Unlike the event response, where a missing nested store falls back to an empty list, a
     * missing id here throws, because the id has no default value.
     */
    public static RpcProtocolEventWaitRequest restore(final PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        final PbOptional<Type> type
                = RpcProtocolPacket.Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
        }
        if (type.get() != Type.EVENT_WAIT) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }

        // The unqualified Values is this class's own enum, which shadows any inherited member type
        // of that name, so the type key above is qualified with RpcProtocolPacket.
        final PbOptional<String> id = store.getValue(Values.ID.getAddress());
        if (!id.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.ID.getAddress());
        }

        return newInstance(id.get());
    }

    private final String id;

    private RpcProtocolEventWaitRequest(final String id) {
        PbArguments.checkNotNull(id, "id");
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.EVENT_WAIT);
        storeBuilder.setValue(Values.ID.getAddress(), id);
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: for id "a" the hash is 31 * (31 + class hash) + 97, since "a".hashCode() is 97.
        result = prime * result + getClass().hashCode();
        result = prime * result + id.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcProtocolEventWaitRequest)) {
            return false;
        }

        final RpcProtocolEventWaitRequest other = (RpcProtocolEventWaitRequest) obj;
        if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    /**
     * Holds the single id key; the string given here is the stored address that store writes and
     * restore reads.
     */
    private static enum Values implements PbStoreField {
        ID("id");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
