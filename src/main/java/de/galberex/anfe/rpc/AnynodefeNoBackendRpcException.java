/*
 * Represents the RPC error named ANYNODEFE_RPC_NO_BACKEND on the client side. The decoder turns
 * that error name back into a new instance. extract finds an instance in a given throwable by
 * passing a type check and a cast to Exceptions.extract.
 */
package de.galberex.anfe.rpc;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class AnynodefeNoBackendRpcException extends RpcClientSessionRequestErrorException {
    /**
     * Register this decoder so that a response whose error name equals NAME becomes this
     * exception; any other name yields an empty optional.
     */
    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

    /**
     * The message is the empty string, which is also what the decoder produces.
     */
    public static AnynodefeNoBackendRpcException newInstance() {
        return new AnynodefeNoBackendRpcException("");
    }

    /**
     * The anonymous extractor accepts only instances of this class, so the cast in transform
     * cannot fail for a throwable that passed test.
     */
    public static PbOptional<? extends AnynodefeNoBackendRpcException> extract(Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<AnynodefeNoBackendRpcException>() {
            @Override
            public boolean test(Throwable instance) {
                return instance instanceof AnynodefeNoBackendRpcException;
            }

            @Override
            public AnynodefeNoBackendRpcException transform(Throwable instance) {
                return (AnynodefeNoBackendRpcException) instance;
            }
        });
    }

    private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_RPC_NO_BACKEND");

    @Override
    public RpcErrorName getName() {
        return NAME;
    }

    protected AnynodefeNoBackendRpcException(String message, Throwable cause) {
        super(message, cause);
    }

    protected AnynodefeNoBackendRpcException(String message) {
        super(message);
    }

    protected AnynodefeNoBackendRpcException(Throwable cause) {
        super(cause);
    }

    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {
        @Override
        public PbOptional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName name, PbStore exceptionData) throws RpcClientSessionProtocolException {
            // exceptionData is ignored; only the name decides the result.
            if (NAME.equals(name)) {
                return PbOptional.of(AnynodefeNoBackendRpcException.newInstance());
            }
            return PbOptional.empty();
        }
    }
}
