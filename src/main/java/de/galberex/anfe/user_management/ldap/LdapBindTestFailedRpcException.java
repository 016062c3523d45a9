package de.galberex.anfe.user_management.ldap;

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

/**
 * Exception in case a LDAP connection test for bind and read fails with an error.
 *
 */
public class LdapBindTestFailedRpcException extends RpcClientSessionRequestErrorException {

    /**
     * Turns an RPC error carrying NAME back into this exception on the client side; for any other
     * error name it returns empty.
     */
    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

    /**
     * Name of error.
     */
    private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_LDAP_BIND_TEST_FAILED");

    /**
     * Create a new instance on the client side.
     *
     * @param errorMessage
     *              Error message
     * @param ldapErrorCode
     *              LDAP error code
     * @param ldapErrorMessage
     *              LDAP error message
     * @return a new instance
     */
    public static LdapBindTestFailedRpcException newInstance(final String errorMessage, final PbOptional<String> ldapErrorCode,
                                                             final PbOptional<String> ldapErrorMessage) {
        return new LdapBindTestFailedRpcException(errorMessage, ldapErrorCode, ldapErrorMessage);
    }

    /**
     * Extract instance from throwable.
     *
     * @param throwable
     *            Throwable to be checked.
     * @return LdapBindTestFailedRpcException if success, empty optional otherwise.
     */
    public static PbOptional<? extends LdapBindTestFailedRpcException> extract(final Throwable throwable) {
        // Exceptions.extract decides which throwables in the chain get tested; this extractor only
        // accepts instances of this class.
        return Exceptions.extract(throwable, new Exceptions.Extractor<LdapBindTestFailedRpcException>() {
            public boolean test(final Throwable instance) {
                return instance instanceof LdapBindTestFailedRpcException;
            }

            @Override
            public LdapBindTestFailedRpcException transform(final Throwable instance) {
                return (LdapBindTestFailedRpcException) instance;
            }
        });
    }

    /** Exception message describing the error details. */
    private final String errorMessage;
    /** LDAP error code */
    private final PbOptional<String> ldapErrorCode;
    /** LDAP error message */
    private final PbOptional<String> ldapErrorMessage;

    /**
     * Construct client-side exception instance.
     *
     * @param errorMessage
     *            The exception message with error details.
     * @param ldapErrorCode
     *              LDAP error code
     * @param ldapErrorMessage
     *              LDAP error message
     */
    protected LdapBindTestFailedRpcException(final String errorMessage, final PbOptional<String> ldapErrorCode,
                                             final PbOptional<String> ldapErrorMessage) {
        // The message is passed to the superclass before the null check runs, so a null message
        // has already reached the superclass constructor when the check fails.
        super(errorMessage);
        PbArguments.checkNotNull(errorMessage, "errorMessage");
        PbArguments.checkNotNull(ldapErrorCode, "ldapErrorCode");
        PbArguments.checkNotNull(ldapErrorMessage, "ldapErrorMessage");
        this.errorMessage = errorMessage;
        this.ldapErrorCode = ldapErrorCode;
        this.ldapErrorMessage = ldapErrorMessage;
    }

    /**
     * Get exception message.
     *
     * @return The exception message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Return LDAP error code.
     *
     * @return Optional LDAP error code.
     */
    public PbOptional<String> getLdapErrorCode() {
        return ldapErrorCode;
    }

    /**
     * Return LDAP error message.
     *
     * @return Optional LDAP error message.
     */
    public PbOptional<String> getLdapErrorMessage() {
        return ldapErrorMessage;
    }

    public RpcErrorName getName() {
        return NAME;
    }

    /**
     * The payload always holds errorMessage. The two LDAP fields are written only when present,
     * and the decoder reads them back as empty when they are absent.
     */
    public PbStore getPayload() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setValue(Values.ERROR_MESSAGE.getAddress(), errorMessage);
        if (ldapErrorCode.isPresent()) {
            builder.setValue(Values.LDAP_ERROR_CODE.getAddress(), ldapErrorCode.get());
        }
        if (ldapErrorMessage.isPresent()) {
            builder.setValue(Values.LDAP_ERROR_MESSAGE.getAddress(), ldapErrorMessage.get());
        }
        return builder.build();
    }

    /**
     * Reponse error decoder for {@link LdapBindTestFailedRpcException}.
     */
    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

        public PbOptional<? extends RpcClientSessionRequestErrorException> decode(
                final RpcErrorName name, final PbStore exceptionData)
                        throws RpcClientSessionProtocolException {
            PbArguments.checkNotNull(exceptionData, "exceptionData");
            // The name check comes first, so data belonging to other errors is never read.
            if (LdapBindTestFailedRpcException.NAME.equals(name)) {
                // A payload without errorMessage decodes to the message "Unknown Error." instead
                // of failing, because the constructor rejects a null message.
                final String errorMessage = exceptionData.getValue(Values.ERROR_MESSAGE.getAddress()).orElse("Unknown Error.");
                final PbOptional<String> ldapErrorCode = exceptionData.getValue(Values.LDAP_ERROR_CODE.getAddress());
                final PbOptional<String> ldapErrorMessage = exceptionData.getValue(Values.LDAP_ERROR_MESSAGE.getAddress());
                return PbOptional.of(LdapBindTestFailedRpcException.newInstance(errorMessage, ldapErrorCode, ldapErrorMessage));
            }
            return PbOptional.empty();
        }

    }

    /**
     * Names for simple fields of this protocol entity, mapping to JSON-like RPC field names.
     */
    private enum Values implements PbStoreField {
        /** Field of errorMessage */
        ERROR_MESSAGE("errorMessage"),
        /** Field of ldapErrorCode */
        LDAP_ERROR_CODE("ldapErrorCode"),
        /** Field of ldapErrorMessage */
        LDAP_ERROR_MESSAGE("ldapErrorMessage");

        /**
         * Store address of field.
         */
        private final PbStoreAddress address;

        /**
         * Enum constructor.
         *
         * @param address
         *            The RPC JSON-like field name.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Get the store address of field.
         *
         * @return The store address of field.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
