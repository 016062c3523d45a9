/*
 * Represents the RPC error named ANYNODEFE_RPC_NO_PERMISSION, which carries a reason string both
 * in its message and in its payload. getPayload writes the reason under the address "reason", and
 * the decoder reads that same address to rebuild an instance, so both sides depend on the Values
 * enum. extract finds an instance in a given throwable through Exceptions.extract.
 */
package de.galberex.anfe.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class AnynodefeNoPermissionRpcException extends RpcClientSessionRequestErrorException {
    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

    public static AnynodefeNoPermissionRpcException newInstance() {
        return new AnynodefeNoPermissionRpcException("");
    }

    /**
     * The reason becomes the message with a "Reason: " prefix; for example "read only" gives
     * "Reason: read only".
     */
    public static AnynodefeNoPermissionRpcException newInstance(String reason) {
        return new AnynodefeNoPermissionRpcException(reason);
    }

    public static PbOptional<? extends AnynodefeNoPermissionRpcException> extract(Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<AnynodefeNoPermissionRpcException>() {
            @Override
            public boolean test(Throwable instance) {
                return instance instanceof AnynodefeNoPermissionRpcException;
            }

            @Override
            public AnynodefeNoPermissionRpcException transform(Throwable instance) {
                return (AnynodefeNoPermissionRpcException) instance;
            }
        });
    }

    private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_RPC_NO_PERMISSION");

    /**
     * Kept without the prefix, so getReason and getPayload return exactly the string that was
     * passed in.
     */
    private final String reason;

    public String getReason() {
        return reason;
    }

    @Override
    public RpcErrorName getName() {
        return NAME;
    }

    @Override
    public PbStore getPayload() {
        PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setValue(Values.REASON.getAddress(), reason);
        return builder.build();
    }

    /**
     * Called inside the super(...) argument, so the null check on reason runs before any field is
     * set.
     */
    private static String toMessage(String reason) {
        PbArguments.checkNotNull(reason, "reason");
        return "Reason: " + reason;
    }

    protected AnynodefeNoPermissionRpcException(String reason) {
        super(toMessage(reason));
        this.reason = reason;
    }

    /**
     * Single source of the store address, shared by getPayload and the decoder so that the key
     * written and the key read stay the same.
     */
    private enum Values implements PbStoreField {
        REASON("reason");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {
        @Override
        public PbOptional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName name, PbStore exceptionData) throws RpcClientSessionProtocolException {
            if (NAME.equals(name)) {
                // A payload without a reason address gives reason "" and message "Reason: " rather
                // than a protocol error.
                PbOptional<String> reason = exceptionData.getValue(Values.REASON.getAddress());
                return PbOptional.of(AnynodefeNoPermissionRpcException.newInstance(reason.orElse("")));
            }
            return PbOptional.empty();
        }
    }
}
