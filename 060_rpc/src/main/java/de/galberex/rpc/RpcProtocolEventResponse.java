package de.galberex.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Response carrying a list of events, stored under the "events" address beside the packet type.
 */
public final class RpcProtocolEventResponse extends RpcProtocolResponse {
    public static RpcProtocolEventResponse newInstance(final RpcEventList events) {
        return new RpcProtocolEventResponse(events);
    }

    public static RpcProtocolEventResponse restore(final Store store) throws PbRestorationException {
        Arguments.checkNotNull(store, "store");

        final Optional<Type> type = RpcProtocolPacket.Type
                .fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));

        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
        }

        if (type.get() != Type.EVENT) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }

        // A missing events sub-store is not an error; it restores as the empty event list, so a
        // stored empty list and an absent one read back alike.
        final Optional<Store> eventsStore = store.getStore(Stores.EVENTS.getAddress());
        if (eventsStore.isPresent()) {
            return newInstance(RpcEventList.restore(eventsStore.get()));
        }

        return newInstance(RpcEventList.getEmptyInstance());
    }

    private final RpcEventList events;

    private RpcProtocolEventResponse(final RpcEventList events) {
        Arguments.checkNotNull(events, "events");
        this.events = events;
    }

    public RpcEventList getEvents() {
        return events;
    }

    @Override
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.EVENT);
        // The events store is always written, even for an empty list.
        storeBuilder.setStore(Stores.EVENTS.getAddress(), events.store());
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getClass().hashCode();
        // Hash mixes class and events so that equal responses hash alike.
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
     * Store address for the nested events store of this packet.
     */
    private static enum Stores implements StoreField {
        EVENTS("events");

        private final StoreAddress address;

        private Stores(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }
}
