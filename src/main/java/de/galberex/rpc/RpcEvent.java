/*
 * Pairs an event name with a PbStore payload as an immutable value and converts it to and from a
 * PbStore. store writes the name under the "name" key and the payload as a nested store under
 * "payload"; restore reads the same two keys back. The Values and Stores enums therefore define
 * the stored layout that both directions share.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RpcEvent {

    private final RpcEventName name;
    private final PbStore payload;

    public static RpcEvent newInstance(RpcEventName name, PbStore payload) {
        return new RpcEvent(name, payload);
    }

    public static RpcEvent restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // fromString yields empty when the name entry is absent, and that case is reported as a
        // missing-address failure rather than producing an event without a name.
        PbOptional<RpcEventName> name = RpcEventName.fromString(store.getValue(Values.NAME.getAddress()));
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
        }
        // A missing payload is not an error: it restores as the empty store, so restore never
        // produces an event without a payload.
        PbOptional<PbStore> payload = store.getStore(Stores.PAYLOAD.getAddress());
        if (payload.isPresent()) {
            return RpcEvent.newInstance(name.get(), payload.get());
        } else {
            return RpcEvent.newInstance(name.get(), PbStore.getEmptyInstance());
        }
    }

    private RpcEvent(RpcEventName name, PbStore payload) {
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(payload, "payload");
        this.name = name;
        this.payload = payload;
    }

    public RpcEventName getName() {
        return name;
    }

    public PbStore getPayload() {
        return payload;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines both fields with the 31 multiplier, consistent with equals comparing name and
        // payload.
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
     * Writes the same two keys that restore reads, so restore(event.store()) reads back this
     * event's name and payload.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.NAME.getAddress(), name);
        storeBuilder.setStore(Stores.PAYLOAD.getAddress(), payload);
        return storeBuilder.build();
    }

    /**
     * Key of the scalar name entry; changing its text makes stores written with the old key fail
     * to restore.
     */
    private static enum Values implements PbStoreField {

        NAME("name");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Key of the nested payload store, kept apart from Values because it is written with setStore
     * rather than setValue.
     */
    private static enum Stores implements PbStoreField {

        PAYLOAD("payload");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
