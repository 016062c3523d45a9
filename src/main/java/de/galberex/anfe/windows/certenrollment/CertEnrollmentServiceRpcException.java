/*
 * Defines the RPC error reported when a certificate enrollment service call fails, identified on
 * the wire only by a fixed error name and carrying no other data. Server code completes a request
 * with an instance of it. The nested decoder rebuilds an instance from a received error name.
 * extract looks for an instance of this type within a given throwable.
 */
package de.galberex.anfe.windows.certenrollment;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class CertEnrollmentServiceRpcException extends RpcClientSessionRequestErrorException {

    /**
     * Stateless decoder shared by all users; it maps this type's error name back to a new
     * exception instance.
     */
    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

    private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_CERTENROLLMENT_SERVICE_ERROR");

    /**
     * The message is always empty, so the error carries nothing beyond its name and decoding loses
     * no detail.
     */
    public static CertEnrollmentServiceRpcException newInstance() {
        return new CertEnrollmentServiceRpcException("");
    }

    /**
     * The test accepts this class and its subclasses, and the transform only casts, so any match
     * comes back unchanged.
     */
    public static PbOptional<? extends CertEnrollmentServiceRpcException> extract(Throwable throwable) {
        return Exceptions.<CertEnrollmentServiceRpcException>extract(throwable, new Exceptions.Extractor<CertEnrollmentServiceRpcException>() {
            @Override
            public boolean test(Throwable instance) {
                return instance instanceof CertEnrollmentServiceRpcException;
            }

            @Override
            public CertEnrollmentServiceRpcException transform(Throwable instance) {
                return (CertEnrollmentServiceRpcException) instance;
            }
        });
    }

    @SuppressWarnings("PMD.UnnecessaryConstructor")
    protected CertEnrollmentServiceRpcException(String message, Throwable cause) {
        super(message, cause);
    }

    protected CertEnrollmentServiceRpcException(String message) {
        super(message);
    }

    @SuppressWarnings("PMD.UnnecessaryConstructor")
    protected CertEnrollmentServiceRpcException(Throwable cause) {
        super(cause);
    }

    @Override
    public RpcErrorName getName() {
        return NAME;
    }

    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

        @Override
        public PbOptional<? extends RpcClientSessionRequestErrorException> decode(RpcErrorName name, PbStore exceptionData)
            throws RpcClientSessionProtocolException {
            // exceptionData is not read. Any other error name gives an empty result, meaning this
            // decoder does not recognise it.
            if (NAME.equals(name)) {
                return PbOptional.of(CertEnrollmentServiceRpcException.newInstance());
            } else {
                return PbOptional.empty();
            }
        }
    }
}
