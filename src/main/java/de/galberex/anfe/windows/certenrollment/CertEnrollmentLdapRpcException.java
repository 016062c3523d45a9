/*
 * An RPC error type for LDAP failures during certificate enrollment, which carries an optional
 * result code and an optional error message. The constructor fixes the exception text through
 * toMessage. getPayload writes the present values into a PbStore under the addresses held by
 * Values, and RPC_RESPONSE_ERROR_DECODER reads those same addresses to rebuild an equal exception
 * on the client side. extract hands the throwable to Exceptions.extract with a filter that accepts
 * only this type.
 */
package de.galberex.anfe.windows.certenrollment;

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
    public static CertEnrollmentLdapRpcException newInstance(final PbOptional<String> resultCode, final PbOptional<String> errorMessage) {
        // The factory only delegates; the null checks on both Optionals run in toMessage during
        // the super call, so a null argument fails before any field is set.
        return new CertEnrollmentLdapRpcException(resultCode, errorMessage);
    }

    /**
     * Returns the first CertEnrollmentLdapRpcException found by Exceptions.extract in the given
     * throwable, or empty when there is none.
     */
    public static PbOptional<? extends CertEnrollmentLdapRpcException> extract(final Throwable throwable) {
        return Exceptions.extract(throwable,
                new Exceptions.Extractor<CertEnrollmentLdapRpcException>() {
                    public boolean test(final Throwable instance) {
                        // instanceof also matches subclasses and is false for a null instance, so
                        // transform is given only instances of this type.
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

    public PbOptional<String> getResultCode() {
        // Returns the stored Optional itself; it is empty when the code was absent at construction
        // or missing from a decoded payload.
        return resultCode;
    }

    public PbOptional<String> getErrorMessage() {
        return errorMessage;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Rpc Exception
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public RpcErrorName getName() {
        return NAME;
    }

    /**
     * For example, a present result code "49" with an absent error message gives a store that
     * holds only the resultCode address.
     */
    public PbStore getPayload() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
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

    private static String toMessage(final PbOptional<String> resultCode, final PbOptional<String> errorMessage) {
        // These checks run inside the super(...) call, so they must reject null here; calling get
        // or isPresent on a null Optional below would fail without naming the argument.
        PbArguments.checkNotNull(resultCode, "resultCode");
        PbArguments.checkNotNull(errorMessage, "errorMessage");

        final StringBuilder sb = new StringBuilder();

        // Traced for result code "49" and an absent error: Certificate enrollment LDAP exception.
        // Result Code: "49", Error: -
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
            final PbOptional<String> resultCode, final PbOptional<String> errorMessage) {
        // toMessage runs first, so the exception text is fixed from the arguments and the fields
        // are set only after both checks pass.
        super(toMessage(resultCode, errorMessage));
        this.resultCode = resultCode;
        this.errorMessage = errorMessage;

    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Values
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_CERTENROLLMENT_LDAP_ERROR");

    /**
     * Never null, since the constructor rejects null before assigning it; absence is expressed as
     * an empty Optional.
     */
    private final PbOptional<String> resultCode;
    private final PbOptional<String> errorMessage;

    /**
     * getPayload and the decoder both use these addresses, so a renamed address string makes the
     * decoder find nothing and rebuild both values as empty, without raising an error.
     */
    private enum Values implements PbStoreField {

        RESULT_CODE("resultCode"),
        ERROR_MESSAGE("errorMessage");

        /**
         * Each address string is turned into a PbStoreAddress once, when the enum is first
         * initialised.
         */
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
            // Unlike the other enrollment decoders this one never throws: a payload missing either
            // field still decodes.
            if (NAME.equals(name)) {

                // Result Code
                final PbOptional<String> resultCode =
                        exceptionData.getValue(Values.RESULT_CODE.getAddress());

                // Error Message
                final PbOptional<String> errorMessage =
                        exceptionData.getValue(Values.ERROR_MESSAGE.getAddress());

                // The Optionals from the store are passed on unchanged, so a field absent on the
                // sending side stays absent after decoding rather than becoming an empty string.
                return PbOptional.<RpcClientSessionRequestErrorException>of(
                        newInstance(resultCode, errorMessage));
            }

            // Any other name returns empty so another decoder can claim the error.
            return PbOptional.empty();
        }
    }
}
