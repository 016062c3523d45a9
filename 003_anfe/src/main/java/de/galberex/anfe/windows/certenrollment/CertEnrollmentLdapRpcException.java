package de.galberex.anfe.windows.certenrollment;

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

//CHECKSTYLE:OFF
public class CertEnrollmentLdapRpcException extends CertEnrollmentServiceRpcException {

//CHECKSTYLE:ON

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Interface
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER =
            new ReponseErrorDecoderImpl();
    
    /**
     * The Optionals themselves must be non-null; use Optional.empty() for an absent value.
     */
    public static CertEnrollmentLdapRpcException newInstance(final Optional<String> resultCode, final Optional<String> errorMessage) {
        return new CertEnrollmentLdapRpcException(resultCode, errorMessage);
    }

    /**
     * Returns the first CertEnrollmentLdapRpcException found by Exceptions.extract in the given
     * throwable, or empty when there is none.
     */
    public static Optional<? extends CertEnrollmentLdapRpcException> extract(final Throwable throwable) {
        return Exceptions.extract(throwable,
                new Exceptions.Extractor<CertEnrollmentLdapRpcException>() {
                    public boolean test(final Throwable instance) {
                        return instance instanceof CertEnrollmentLdapRpcException;
                    }
                    public CertEnrollmentLdapRpcException transform(final Throwable instance) {
                        return (CertEnrollmentLdapRpcException) instance;
                    }
                });

    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Values
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public Optional<String> getResultCode() {
        return resultCode;
    }

    public Optional<String> getErrorMessage() {
        return errorMessage;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Rpc Exception
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public RpcErrorName getName() {
        return NAME;
    }

    public Store getPayload() {
        final Store.Builder builder = Store.Builder.newInstance();
        // Absent values are left out of the payload entirely, and the decoder reads a missing
        // address back as empty.
        if (this.resultCode.isPresent()) {
            builder.setValue(Values.RESULT_CODE.getAddress(), this.resultCode.get());
        }
        if (this.errorMessage.isPresent()) {
            builder.setValue(Values.ERROR_MESSAGE.getAddress(), this.errorMessage.get());
        }
        return builder.build();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static String toMessage(final Optional<String> resultCode, final Optional<String> errorMessage) {
        Arguments.checkNotNull(resultCode, "resultCode");
        Arguments.checkNotNull(errorMessage, "errorMessage");

        final StringBuilder sb = new StringBuilder();

        sb.append("Certificate enrollment LDAP exception. ");

        sb.append("Result Code: ");
        // An absent value prints as an unquoted "-", while a present empty string prints as "", so
        // the two stay distinguishable.
        if (resultCode.isPresent()) {
            sb.append('"');
            sb.append(resultCode.get());
            sb.append('"');
        }
        else {
            sb.append('-');
        }

        sb.append(", Error: ");
        if (errorMessage.isPresent()) {
            sb.append('"');
            sb.append(errorMessage.get());
            sb.append('"');
        }
        else {
            sb.append('-');
        }

        return sb.toString();
    }

    protected CertEnrollmentLdapRpcException(
            final Optional<String> resultCode, final Optional<String> errorMessage) {
        super(toMessage(resultCode, errorMessage));
        this.resultCode = resultCode;
        this.errorMessage = errorMessage;

    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Values
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_CERTENROLLMENT_LDAP_ERROR");

    private final Optional<String> resultCode;
    private final Optional<String> errorMessage;

    private enum Values implements StoreField {

        RESULT_CODE("resultCode"),
        ERROR_MESSAGE("errorMessage");

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }

        private final StoreAddress address;
    }

    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

        public Optional<? extends RpcClientSessionRequestErrorException> decode(final RpcErrorName name, final Store exceptionData)
                throws RpcClientSessionProtocolException {
            // Unlike the other enrollment decoders this one never throws: a payload missing either
            // field still decodes.
            if (NAME.equals(name)) {

                // Result Code
                final Optional<String> resultCode =
                        exceptionData.getValue(Values.RESULT_CODE.getAddress());

                // Error Message
                final Optional<String> errorMessage =
                        exceptionData.getValue(Values.ERROR_MESSAGE.getAddress());

                return Optional.<RpcClientSessionRequestErrorException>of(
                        newInstance(resultCode, errorMessage));
            }

            // Any other name returns empty so another decoder can claim the error.
            return Optional.empty();
        }
    }
}
