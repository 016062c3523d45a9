package de.galberex.anfe.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Exceptions;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class AnynodefeNoPermissionRpcException extends RpcClientSessionRequestErrorException {
    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

    public static AnynodefeNoPermissionRpcException newInstance() {
        return new AnynodefeNoPermissionRpcException("");
    }

    public static AnynodefeNoPermissionRpcException newInstance(String reason) {
        return new AnynodefeNoPermissionRpcException(reason);
    }

    public static Optional<? extends AnynodefeNoPermissionRpcException> extract(Throwable throwable) {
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

    private final String reason;

    public String getReason() {
        return reason;
    }

    @Override
    public RpcErrorName getName() {
        return NAME;
    }

    @Override
    public Store getPayload() {
        Store.Builder builder = Store.Builder.newInstance();
        builder.setValue(Values.REASON.getAddress(), reason);
        return builder.build();
    }

    private static String toMessage(String reason) {
        Arguments.checkNotNull(reason, "reason");
        return "Reason: " + reason;
    }

    protected AnynodefeNoPermissionRpcException(String reason) {
        super(toMessage(reason));
        this.reason = reason;
    }

    private enum Values implements StoreField {
        REASON("reason");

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
                return Optional.of(AnynodefeNoPermissionRpcException.newInstance(reason.orElse("")));
            }
            return Optional.empty();
        }
    }
}
