/*
 * Models an event response packet that carries an RpcEventList. store writes the TYPE value and
 * nests the list's own store under the "events" address; restore checks TYPE, then rebuilds the
 * list from that nested store. Equality depends only on the list, and the hash combines the list
 * with the class.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RpcProtocolEventResponse extends RpcProtocolResponse {
    public static RpcProtocolEventResponse newInstance(final RpcEventList events) {
        return new RpcProtocolEventResponse(events);
    }

    /**
     * TYPE is required, but a missing events store is not an error: it restores to a response
     * holding RpcEventList.getEmptyInstance(), so a stored empty list and an absent one read back
     * alike.
     */
    public static RpcProtocolEventResponse restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        final PbOptional<Type> type = RpcProtocolPacket.Type
                .fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));

        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
        }

        if (type.get() != Type.EVENT) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }

        final PbOptional<PbStore> eventsStore = store.getStore(Stores.EVENTS.getAddress());
        if (eventsStore.isPresent()) {
            return newInstance(RpcEventList.restore(eventsStore.get()));
        }

        return newInstance(RpcEventList.getEmptyInstance());
    }

    /**
     * Never null, because the constructor checks it, so equals and hashCode call it without
     * guards.
     */
    private final RpcEventList events;

    private RpcProtocolEventResponse(final RpcEventList events) {
        PbArguments.checkNotNull(events, "events");
        this.events = events;
    }

    public RpcEventList getEvents() {
        return events;
    }

    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.EVENT);
        // The list goes in as a nested store, not flattened, which is the shape restore looks up
        // with getStore.
        storeBuilder.setStore(Stores.EVENTS.getAddress(), events.store());
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getClass().hashCode();
        result = prime * result + events.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcProtocolEventResponse)) {
            return false;
        }
        final RpcProtocolEventResponse other = (RpcProtocolEventResponse) obj;
        if (!events.equals(other.events)) {
            return false;
        }
        return true;
    }

    /**
     * Key for the nested list; store and restore both read it from here, so changing the string
     * changes the stored format in both directions.
     */
    private static enum Stores implements PbStoreField {
        EVENTS("events");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
