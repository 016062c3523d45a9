/*
 * Represents a certificate-request failure of the certificate enrollment service as an RPC error
 * that carries an error message and a reason. On the sending side, getName and getPayload expose a
 * fixed error name and a store holding both strings at the addresses defined by Values. On the
 * receiving side, RPC_RESPONSE_ERROR_DECODER matches that name, reads the same addresses and
 * rebuilds the exception through newInstance. extract locates an instance of this type inside a
 * throwable through Exceptions.extract. Both fields are fixed at construction and also feed the
 * readable message built by toMessage.
 */
package de.galberex.anfe.windows.certenrollment;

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

//CHECKSTYLE:OFF
public class CertEnrollmentCertificateRequestRpcException extends CertEnrollmentServiceRpcException {

//CHECKSTYLE:ON

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Interface
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER =
            new ReponseErrorDecoderImpl();

    public static CertEnrollmentCertificateRequestRpcException newInstance(final String errorMessage) {
        // Delegates with an empty reason, so the message ends in Reason: "" and the payload
        // carries an empty string at the reason address rather than leaving it out.
        return newInstance(errorMessage, "");
    }

    public static CertEnrollmentCertificateRequestRpcException newInstance(final String errorMessage, final String reason) {
        return new CertEnrollmentCertificateRequestRpcException(errorMessage, reason);
    }

    public static PbOptional<? extends CertEnrollmentCertificateRequestRpcException> extract(final Throwable throwable) {
        // Exceptions.extract receives a test/transform pair: test accepts this type and its
        // subclasses through instanceof, and transform only casts the accepted instance.
        return Exceptions.extract(throwable,
                new Exceptions.Extractor<CertEnrollmentCertificateRequestRpcException>() {
                    public boolean test(final Throwable instance) {
                        return instance instanceof CertEnrollmentCertificateRequestRpcException;
                    }
                    public CertEnrollmentCertificateRequestRpcException transform(final Throwable instance) {
                        return (CertEnrollmentCertificateRequestRpcException) instance;
                    }
                });

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Values
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getReason() {
        return reason;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Rpc Exception
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public RpcErrorName getName() {
        return NAME;
    }

    /**
     * The decoder below reads back exactly these two addresses, and both sides take them from
     * Values, so changing an address string changes what is written and what is expected together.
     */
    public PbStore getPayload() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setValue(Values.ERROR_MESSAGE.getAddress(), this.errorMessage);
        builder.setValue(Values.REASON.getAddress(), this.reason);
        return builder.build();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static String toMessage(final String errorMessage, final String reason) {
        // Both strings are checked before anything is built, so a null message or reason makes
        // construction fail here, inside the super argument, before any field is assigned.
        PbArguments.checkNotNull(errorMessage, "errorMessage");
        PbArguments.checkNotNull(reason, "reason");

        final StringBuilder sb = new StringBuilder();

        // For example, errorMessage "denied" and reason "" give: Certificate enrollment
        // certificate request exception. Error: denied, Reason: "" with the quotes keeping an
        // empty reason visible.
        sb.append("Certificate enrollment certificate request exception. ");

        sb.append("Error: ");
        sb.append(errorMessage);

        sb.append(", Reason: ");
        sb.append('"');
        sb.append(reason);
        sb.append('"');

        return sb.toString();
    }

    protected CertEnrollmentCertificateRequestRpcException(
            final String errorMessage, final String reason) {
        // toMessage runs as the super argument because the superclass call must come first; it
        // doubles as the constructor's null check.
        super(toMessage(errorMessage, reason));
        this.errorMessage = errorMessage;
        this.reason = reason;

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Values
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_CERTENROLLMENT_CERTIFICATE_REQUEST_ERROR");

    /**
     * Never null once constructed, because toMessage has already rejected null arguments.
     */
    private final String errorMessage;
    private final String reason;

    /**
     * Payload field names; each constant converts its string to a PbStoreAddress once, in the enum
     * constructor.
     */
    private enum Values implements PbStoreField {

        ERROR_MESSAGE("errorMessage"),
        REASON("reason");

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

        public PbOptional<? extends RpcClientSessionRequestErrorException> decode(final RpcErrorName name, final PbStore exceptionData)
                throws RpcClientSessionProtocolException {
            // Only this error's name is handled; any other name yields an empty result instead of
            // an exception.
            if (NAME.equals(name)) {

                // Error Message
                final PbOptional<String> errorMessage =
                        exceptionData.getValue(Values.ERROR_MESSAGE.getAddress());

                // The error message is mandatory: a store without it is a protocol violation
                // reported with the missing address, not filled with a default.
                if (!errorMessage.isPresent()) {
                    throw RpcClientSessionProtocolException.newInstance(PbRestorationException
                            .newMissingAddressInstance(Values.ERROR_MESSAGE.getAddress()));
                }

                // Reason
                final PbOptional<String> reason =
                        exceptionData.getValue(Values.REASON.getAddress());

                // The reason is optional and falls back to the empty string, the same value the
                // one-argument newInstance uses; the explicit type argument widens the result to
                // the declared element type.
                return PbOptional.<RpcClientSessionRequestErrorException>of(
                        newInstance(errorMessage.get(), reason.orElse("")));

            }

            return PbOptional.empty();
        }
    }
}
