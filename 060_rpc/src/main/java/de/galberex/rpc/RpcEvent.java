package de.galberex.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Pairs an event name with a Store payload. Neither may be null, and a missing payload becomes an
 * empty Store.
 */
public final class RpcEvent {

    private final RpcEventName name;
    private final Store payload;

    public static RpcEvent newInstance(RpcEventName name, Store payload) {
        return new RpcEvent(name, payload);
    }

    /**
     * A missing name makes restoring fail. A missing payload does not fail and is replaced by
     * Store.getEmptyInstance.
     */
    public static RpcEvent restore(Store store) throws PbRestorationException {
        Arguments.checkNotNull(store, "store");
        Optional<RpcEventName> name = RpcEventName.fromString(store.getValue(Values.NAME.getAddress()));
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
        }
        Optional<Store> payload = store.getStore(Stores.PAYLOAD.getAddress());
        if (payload.isPresent()) {
            return RpcEvent.newInstance(name.get(), payload.get());
        } else {
            // Substituting an empty Store keeps the non-null payload invariant.
            return RpcEvent.newInstance(name.get(), Store.getEmptyInstance());
        }
    }

    private RpcEvent(RpcEventName name, Store payload) {
        Arguments.checkNotNull(name, "name");
        Arguments.checkNotNull(payload, "payload");
        this.name = name;
        this.payload = payload;
    }

    public RpcEventName getName() {
        return name;
    }

    public Store getPayload() {
        return payload;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash follows the common 31-multiplier pattern: (31 * 1 + nameHash) * 31 + payloadHash.
        result = prime * result + name.hashCode();
        result = prime * result + payload.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcEvent)) {
            return false;
        }
        RpcEvent other = (RpcEvent) obj;

        if (!name.equals(other.name)) {
            return false;
        }
        if (!payload.equals(other.payload)) {
            return false;
        }

        return true;
    }

    /**
     * Writes the name under "name" and the payload under "payload", the same addresses restore
     * reads back.
     */
    public Store store() {
        Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.NAME.getAddress(), name);
        storeBuilder.setStore(Stores.PAYLOAD.getAddress(), payload);
        return storeBuilder.build();
    }

    private static enum Values implements StoreField {

        NAME("name");

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        public StoreAddress getAddress() {
            return address;
        }

    }

    private static enum Stores implements StoreField {

        PAYLOAD("payload");

        private final StoreAddress address;

        private Stores(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        public StoreAddress getAddress() {
            return address;
        }

    }

}
