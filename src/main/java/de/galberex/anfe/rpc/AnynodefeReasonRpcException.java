package de.galberex.anfe.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

/**
 * Allows to generate and retrieve a exception containing a reason message and a severity.
 */
public class AnynodefeReasonRpcException extends RpcClientSessionRequestErrorException {

    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();
    /**
     * This is the wire name matched by the decoder. getName and decode must stay in agreement.
     */
    private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_RPC_ERROR_WITH_REASON");
    private final String reason;
    private final AnynodefeReasonRpcExceptionSeverity severity;

    /**
     * Static factory method to get a new instance. The reason is defaulted to
     * "Operation failed." and the severity is defaulted
     * to {@link AnynodefeReasonRpcExceptionSeverity#INFO}.
     *
     * @return a new instance
     */
    public static AnynodefeReasonRpcException newInstance() {
        // This chains to newInstance(String), which sets severity INFO.
        return newInstance("Operation failed.");
    }

    /**
     * Static factory method to get a new instance.
     * The reason is defaulted to "Operation failed.".
     *
     * @param severity a severity
     * @return a new instance
     */
    public static AnynodefeReasonRpcException newInstance(AnynodefeReasonRpcExceptionSeverity severity) {
        return newInstance("Operation failed.", severity);
    }

    /**
     * Static factory method to get a new instance.
     *
     * @param reason a reason
     * @return a new instance
     */
    public static AnynodefeReasonRpcException newInstance(String reason) {
        return new AnynodefeReasonRpcException(reason, AnynodefeReasonRpcExceptionSeverity.INFO);
    }

    /**
     * Static factory method to get a new instance.
     *
     * @param reason   a reason
     * @param severity a severity
     * @return a new instance
     */
    public static AnynodefeReasonRpcException newInstance(String reason, AnynodefeReasonRpcExceptionSeverity severity) {
        return new AnynodefeReasonRpcException(reason, severity);
    }

    public static PbOptional<? extends AnynodefeReasonRpcException> extract(Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<AnynodefeReasonRpcException>() {
            @Override
            public boolean test(Throwable instance) {
                return instance instanceof AnynodefeReasonRpcException;
            }

            @Override
            public AnynodefeReasonRpcException transform(Throwable instance) {
                return (AnynodefeReasonRpcException) instance;
            }
        });
    }

    public String getReason() {
        return reason;
    }

    public AnynodefeReasonRpcExceptionSeverity getSeverity() {
        return severity;
    }

    @Override
    public RpcErrorName getName() {
        return NAME;
    }

    @Override
    public PbStore getPayload() {
        PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setValue(Values.REASON.getAddress(), reason);
        // Severity can be null through the protected constructor or newInstance(reason, null). In
        // that case the field is left out, and decoding then falls back to INFO.
        if (severity != null) {
            // Written with toString and read back with fromString. The two must stay in step, or
            // the severity is lost on decode.
            builder.setValue(Values.SEVERITY.getAddress(), severity.toString());
        }
        return builder.build();
    }

    private static String toMessage(String reason) {
        // A null reason is rejected here, before the superclass constructor runs. For example,
        // "Operation failed." gives the message "Reason: Operation failed.".
        PbArguments.checkNotNull(reason, "reason");
        return "Reason: " + reason;
    }

    protected AnynodefeReasonRpcException(String reason, AnynodefeReasonRpcExceptionSeverity severity) {
        super(toMessage(reason));
        this.reason = reason;
        this.severity = severity;
    }

    private enum Values implements PbStoreField {
        REASON("reason"),
        SEVERITY("severity");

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
                PbOptional<String> reason = exceptionData.getValue(Values.REASON.getAddress());
                // Severity is optional on the wire. When fromString yields no value, the decoded
                // exception gets INFO instead of raising an error.
                PbOptional<AnynodefeReasonRpcExceptionSeverity> severity = AnynodefeReasonRpcExceptionSeverity.fromString(exceptionData.getValue(Values.SEVERITY.getAddress()));

                // Reason is mandatory. Its absence is a protocol error, unlike
                // AnynodefeNoPermissionRpcException, which defaults to an empty reason.
                if (!reason.isPresent()) {
                    throw RpcClientSessionProtocolException.newInstance(
                            PbRestorationException.newMissingAddressInstance(Values.REASON.getAddress()));
                }
                if (severity.isPresent()) {
                    return PbOptional.of(AnynodefeReasonRpcException.newInstance(reason.get(), severity.get()));
                } else {
                    return PbOptional.of(AnynodefeReasonRpcException.newInstance(reason.get()));
                }
            }
            return PbOptional.empty();
        }
    }
}
