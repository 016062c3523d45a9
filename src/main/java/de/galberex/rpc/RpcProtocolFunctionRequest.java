/*
 * Represents one function-call request packet holding a sequence number, a string id, a function,
 * a compatibility number and a payload store, and converts it to and from a PbStore. store()
 * writes the shared type field as FUNCTION_REQUEST and then each field under its own address.
 * restore() reads the same addresses back after checking that the type field names this packet.
 * When restoring, the sequence number, id and function are required, compatibility falls back to
 * 0, and payload falls back to the empty store. Instances are immutable and compare by all five
 * fields.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RpcProtocolFunctionRequest extends RpcProtocolSeqNumRequest implements RpcProtocolIdBasedPacket {

    /**
     * Besides restore, this is the only way to build an instance; the constructor rejects a null
     * id, function or payload.
     */
    public static RpcProtocolFunctionRequest newInstance(int sequenceNumber, String id, RpcFunction function, int compatibility, PbStore payload) {
        return new RpcProtocolFunctionRequest(sequenceNumber, id, function, compatibility, payload);
    }

    /**
     * Usually reached through RpcProtocolPacket.restore after it dispatches on the type field; the
     * type is checked again here so that a direct call with another packet's store fails.
     */
    public static RpcProtocolFunctionRequest restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // Qualified as RpcProtocolPacket.Values because the nested Values enum declared below
        // hides the inherited one and has no TYPE constant.
        final PbOptional<Type> type = Type.fromString(store.getValue(RpcProtocolPacket.Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(RpcProtocolPacket.Values.TYPE.getAddress());
        }
        if (type.get() != Type.FUNCTION_REQUEST) {
            throw PbRestorationException.newInstance("Invalid RPC protocol packet type: " + type);
        }
        final PbOptional<Integer> sequenceNumber = store.getValueInt(Values.SEQUENCE_NUMBER.getAddress());
        if (!sequenceNumber.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SEQUENCE_NUMBER.getAddress());
        }
        final PbOptional<String> id = store.getValue(Values.ID.getAddress());
        if (!id.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.ID.getAddress());
        }
        // Whenever RpcFunction.fromString yields no value, the failure is reported as a missing
        // function address.
        final PbOptional<RpcFunction> function = RpcFunction.fromString(store.getValue(Values.FUNCTION.getAddress()));
        if (!function.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FUNCTION.getAddress());
        }
        // Compatibility is optional: absent means 0, so a store without it restores with
        // compatibility 0, while store() always writes the field.
        final PbOptional<Integer> compatibility = store.getValueInt(Values.COMPATIBILITY.getAddress());
        // An absent payload becomes PbStore.getEmptyInstance() rather than null, which keeps the
        // constructor's non-null payload rule.
        final PbOptional<PbStore> payload = store.getStore(Stores.PAYLOAD.getAddress());
        if (payload.isPresent()) {
            return RpcProtocolFunctionRequest.newInstance(sequenceNumber.get(), id.get(), function.get(), compatibility.orElse(0), payload.get());
        } else {
            return RpcProtocolFunctionRequest.newInstance(sequenceNumber.get(), id.get(), function.get(), compatibility.orElse(0), PbStore.getEmptyInstance());
        }
    }

    private final int sequenceNumber;

    private final String id;

    private final RpcFunction function;

    private final int compatibility;

    private final PbStore payload;

    /**
     * Private, so newInstance and restore are the only entry points; sequence number and
     * compatibility are not range-checked, so any int, zero or negative, is accepted.
     */
    private RpcProtocolFunctionRequest(int sequenceNumber, String id, RpcFunction function, int compatibility, PbStore payload) {
        super();
        PbArguments.checkNotNull(id, "id");
        PbArguments.checkNotNull(function, "function");
        PbArguments.checkNotNull(payload, "payload");
        this.sequenceNumber = sequenceNumber;
        this.id = id;
        this.function = function;
        this.compatibility = compatibility;
        this.payload = payload;
    }

    @Override
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public String getId() {
        return id;
    }

    public RpcFunction getFunction() {
        return function;
    }

    public int getCompatibility() {
        return compatibility;
    }

    public PbStore getPayload() {
        return payload;
    }

    /**
     * Writes the type and all five fields under the same addresses restore reads, so the output of
     * this method can be passed back to restore.
     */
    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(RpcProtocolPacket.Values.TYPE.getAddress(), Type.FUNCTION_REQUEST);
        storeBuilder.setValueInt(Values.SEQUENCE_NUMBER.getAddress(), sequenceNumber);
        storeBuilder.setValue(Values.ID.getAddress(), id);
        storeBuilder.setValue(Values.FUNCTION.getAddress(), function);
        storeBuilder.setValueInt(Values.COMPATIBILITY.getAddress(), compatibility);
        storeBuilder.setStore(Stores.PAYLOAD.getAddress(), payload);
        return storeBuilder.build();
    }

    /**
     * Chains the class hash and every field that equals compares, multiplying by 31 at each step
     * and letting int overflow wrap, so equal requests always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getClass().hashCode();
        result = prime * result + sequenceNumber;
        result = prime * result + id.hashCode();
        result = prime * result + function.hashCode();
        result = prime * result + compatibility;
        result = prime * result + payload.hashCode();
        return result;
    }

    /**
     * instanceof is an exact class test here because the class is final; the fields compared are
     * the same set that hashCode mixes in.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcProtocolFunctionRequest)) {
            return false;
        }
        final RpcProtocolFunctionRequest other = (RpcProtocolFunctionRequest)obj;
        if (sequenceNumber != other.sequenceNumber) {
            return false;
        }
        if (!id.equals(other.id)) {
            return false;
        }
        if (!function.equals(other.function)) {
            return false;
        }
        if (compatibility != other.compatibility) {
            return false;
        }
        if (!payload.equals(other.payload)) {
            return false;
        }
        return true;
    }

    /**
     * The strings are the keys in the stored form, so renaming one makes restore miss that field
     * in stores written under the old key.
     */
    private enum Values implements PbStoreField {

        SEQUENCE_NUMBER("sequenceNumber"), ID("id"), FUNCTION("function"), COMPATIBILITY("compatibility");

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
     * Kept apart from Values because the payload is a nested store, written with setStore and read
     * with getStore, not a scalar value.
     */
    private enum Stores implements PbStoreField {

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
