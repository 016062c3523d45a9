package de.galberex.anfe.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Exceptions;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

/**
 * Allows to generate and retrieve a exception containing a reason message and a severity.
 */
public class AnynodefeReasonRpcException extends RpcClientSessionRequestErrorException {

    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();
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

    public static Optional<? extends AnynodefeReasonRpcException> extract(Throwable throwable) {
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
    public Store getPayload() {
        Store.Builder builder = Store.Builder.newInstance();
        builder.setValue(Values.REASON.getAddress(), reason);
        if (severity != null) {
            builder.setValue(Values.SEVERITY.getAddress(), severity.toString());
        }
        return builder.build();
    }

    private static String toMessage(String reason) {
        Arguments.checkNotNull(reason, "reason");
        return "Reason: " + reason;
    }

    protected AnynodefeReasonRpcException(String reason, AnynodefeReasonRpcExceptionSeverity severity) {
        super(toMessage(reason));
        this.reason = reason;
        this.severity = severity;
    }

    private enum Values implements StoreField {
        REASON("reason"),
        SEVERITY("severity");

        private final StoreAddress address;

        Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        public StoreAddress getAddress() {
            return address;
        }
    }

    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {
        @Override
        public Optional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName name, Store exceptionData) throws RpcClientSessionProtocolException {
            if (NAME.equals(name)) {
                Optional<String> reason = exceptionData.getValue(Values.REASON.getAddress());
                Optional<AnynodefeReasonRpcExceptionSeverity> severity = AnynodefeReasonRpcExceptionSeverity.fromString(exceptionData.getValue(Values.SEVERITY.getAddress()));

                if (!reason.isPresent()) {
                    throw RpcClientSessionProtocolException.newInstance(
                            PbRestorationException.newMissingAddressInstance(Values.REASON.getAddress()));
                }
                if (severity.isPresent()) {
                    return Optional.of(AnynodefeReasonRpcException.newInstance(reason.get(), severity.get()));
                } else {
                    return Optional.of(AnynodefeReasonRpcException.newInstance(reason.get()));
                }
            }
            return Optional.empty();
        }
    }
}
