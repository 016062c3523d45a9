/*
 * Defines the common base of every RPC protocol packet: the packet Type enum, the shared type
 * field address, and restore. restore reads the type from a PbStore and hands the whole store to
 * the matching subclass's restore. Each subclass writes that type in store() and checks it again
 * when restoring. Subclasses must define equals, hashCode and store, and toString is fixed to the
 * stored form.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;

public abstract class RpcProtocolPacket {

    /**
     * Each constant carries a name string equal to its constant name and a numeric id, one per
     * constant from 0 to 15; both fromString overloads delegate to PbIdEnums with the full
     * values() array.
     */
    public static enum Type implements PbIdEnum {

        START_REQUEST("START_REQUEST", 0L), STOP_REQUEST("STOP_REQUEST", 1L), FUNCTION_REQUEST("FUNCTION_REQUEST", 2L), EVENT_WAIT("EVENT_WAIT", 3L),
        EVENT("EVENT", 4L), SUCCESS_RESPONSE("SUCCESS_RESPONSE", 5L), START_RESPONSE("START_RESPONSE", 6L), STOP_RESPONSE("STOP_RESPONSE", 7L),
        REQUEST_ERROR_RESPONSE("REQUEST_ERROR_RESPONSE", 8L), SERVICE_UNAVAILABLE_ERROR_RESPONSE("SERVICE_UNAVAILABLE_ERROR_RESPONSE", 9L),
        BAD_REQUEST_RESPONSE("BAD_REQUEST_RESPONSE", 10L), CHANNEL_SESSION_END_RESPONSE("CHANNEL_SESSION_END_RESPONSE", 11L),
        REQUEST_EXPIRED_RESPONSE("REQUEST_EXPIRED_RESPONSE", 12L), UNSUPPORTED_REQUEST_RESPONSE("UNSUPPORTED_REQUEST_RESPONSE", 13L),
        CONFLICT_ERROR_RESPONSE("CONFLICT_ERROR_RESPONSE", 14L), INTERNAL_SERVER_ERROR_RESPONSE("INTERNAL_SERVER_ERROR_RESPONSE", 15L);

        private final String name;

        private final long id;

        private Type(String name, long id) {
            this.name = name;
            this.id = id;
        }

        /**
         * Returns the name string given to the constructor, which for every constant matches the
         * constant's own name.
         */
        @Override
        public String toString() {
            return name;
        }

        public long id() {
            return id;
        }

        /**
         * This overload takes the PbOptional that store.getValue returns, so the restore methods
         * can pass that result straight in.
         */
        public static PbOptional<Type> fromString(PbOptional<String> value) {
            return PbIdEnums.fromString(value, values());
        }

        public static PbOptional<Type> fromString(String value) {
            return PbIdEnums.fromString(value, values());
        }
    }

    /**
     * Holds only the type address; subclasses that declare their own Values enum hide this one and
     * must write RpcProtocolPacket.Values to reach it.
     */
    protected static enum Values implements PbStoreField {

        TYPE("type");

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
     * Entry point for reading a packet of unknown kind: only the type is read here, and the chosen
     * subclass's restore reads and validates the rest.
     */
    public static RpcProtocolPacket restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final PbOptional<Type> type = Type.fromString(store.getValue(Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
        }
        // Each of the 16 Type constants has a case, so the default throws only if a constant is
        // added without one; for example, a store whose type is EVENT goes to
        // RpcProtocolEventResponse.restore.
        switch (type.get()) {
            case FUNCTION_REQUEST: return RpcProtocolFunctionRequest.restore(store);
            case EVENT_WAIT: return RpcProtocolEventWaitRequest.restore(store);
            case EVENT: return RpcProtocolEventResponse.restore(store);
            case START_REQUEST: return RpcProtocolStartRequest.restore(store);
            case START_RESPONSE: return RpcProtocolStartResponse.restore(store);
            case STOP_REQUEST: return RpcProtocolStopRequest.restore(store);
            case STOP_RESPONSE: return RpcProtocolStopResponse.restore(store);
            case SUCCESS_RESPONSE: return RpcProtocolSuccessResponse.restore(store);
            case REQUEST_ERROR_RESPONSE: return RpcProtocolRequestErrorResponse.restore(store);
            case INTERNAL_SERVER_ERROR_RESPONSE: return RpcProtocolInternalServerErrorResponse.restore(store);
            case BAD_REQUEST_RESPONSE: return RpcProtocolBadRequestResponse.restore(store);
            case CHANNEL_SESSION_END_RESPONSE: return RpcProtocolChannelSessionEndResponse.restore(store);
            case REQUEST_EXPIRED_RESPONSE: return RpcProtocolRequestExpiredResponse.restore(store);
            case UNSUPPORTED_REQUEST_RESPONSE: return RpcProtocolUnsupportedRequestResponse.restore(store);
            case SERVICE_UNAVAILABLE_ERROR_RESPONSE: return RpcProtocolServiceUnavailableErrorResponse.restore(store);
            case CONFLICT_ERROR_RESPONSE: return RpcProtocolConflictErrorResponse.restore(store);
            default: throw new UnimplementedEnumError(type.get());
        }
    }

    /**
     * Package-private, so subclasses can only be declared in this package.
     */
    RpcProtocolPacket() {
    }

    /**
     * Declared abstract so that every concrete packet must supply its own value-based hashing and
     * equality.
     */
    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    public abstract PbStore store();

    /**
     * Final and built from store(), so every packet prints as its stored form; a store()
     * implementation that called toString would recurse without end.
     */
    @Override
    public final String toString() {
        return store().toString();
    }
}
