package de.galberex.anfe.user_management.ldap;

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

/**
 * Signals that testing an ldap authority failed, carrying the ldap error code and message if available.
 */
public class LdapAuthorityTestFailedRpcException extends RpcClientSessionRequestErrorException {

    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER     = new ReponseErrorDecoderImpl();
    /**
     * The error name is the link between sender and decoder. Both sides must use the same string.
     */
    private static final RpcErrorName AUTHENTICATION_FAILED = RpcErrorName.newInstance("ANYNODEFE_LDAP_AUTHORITY_TEST_FAILED");

    public static LdapAuthorityTestFailedRpcException newInstance(final String errorMessage) {
        return newInstance(errorMessage, Optional.<String>empty(), Optional.<String>empty());
    }

    public static LdapAuthorityTestFailedRpcException newInstance(final String errorMessage, final Optional<String> ldapErrorCode, final Optional<String> ldapErrorMessage) {
        return new LdapAuthorityTestFailedRpcException(errorMessage, ldapErrorCode, ldapErrorMessage);
    }

    /**
     * Finds an instance of this exception within the throwable, using Exceptions.extract with an
     * exact instanceof match.
     */
    public static Optional<? extends LdapAuthorityTestFailedRpcException> extract(final Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<LdapAuthorityTestFailedRpcException>() {
            public boolean test(final Throwable instance) {
                return instance instanceof LdapAuthorityTestFailedRpcException;
            }

            @Override
            public LdapAuthorityTestFailedRpcException transform(final Throwable instance) {
                return (LdapAuthorityTestFailedRpcException)instance;
            }
        });
    }

    private final String                              errorMessage;
    private final Optional<String>                    ldapErrorCode;
    private final Optional<String>                    ldapErrorMessage;

    protected LdapAuthorityTestFailedRpcException(final String errorMessage, final Optional<String> ldapErrorCode, final Optional<String> ldapErrorMessage) {
        super(errorMessage);
        Arguments.checkNotNull(errorMessage, "errorMessage");
        Arguments.checkNotNull(ldapErrorCode, "ldapErrorCode");
        Arguments.checkNotNull(ldapErrorMessage, "ldapErrorMessage");

        this.errorMessage = errorMessage;
        this.ldapErrorCode = ldapErrorCode;
        this.ldapErrorMessage = ldapErrorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Optional<String> getLdapErrorCode() {
        return ldapErrorCode;
    }

    public Optional<String> getLdapErrorMessage() {
        return ldapErrorMessage;
    }

    public RpcErrorName getName() {
        return AUTHENTICATION_FAILED;
    }

    /**
     * The ldap code and message are written only when present. The decoder reads missing values
     * back as empty.
     */
    public Store getPayload() {
        final Store.Builder builder = Store.Builder.newInstance();

        builder.setValue(Values.ERROR_MESSAGE.getAddress(), errorMessage);
        if(ldapErrorCode.isPresent()) {
            builder.setValue(Values.LDAP_ERROR_CODE.getAddress(), ldapErrorCode.get());
        }
        if(ldapErrorMessage.isPresent()) {
            builder.setValue(Values.LDAP_ERROR_MESSAGE.getAddress(), ldapErrorMessage.get());
        }

        return builder.build();
    }

    // helper classes

    private static enum Values implements StoreField {

        /**
         * These address strings form the wire format and must match the ones the decoder reads.
         */
        ERROR_MESSAGE("errorMessage"),
        LDAP_ERROR_CODE("ldapErrorCode"),
        LDAP_ERROR_MESSAGE("ldapErrorMessage"),;

        private final StoreAddress address;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

        /**
         * Returns empty for any other error name, so other decoders can handle it. A missing error
         * message becomes "Unknown Error.".
         */
        @SuppressWarnings("null")
        public Optional<? extends RpcClientSessionRequestErrorException> decode(final RpcErrorName name, final Store exceptionData) throws RpcClientSessionProtocolException {
            Arguments.checkNotNull(exceptionData, "exceptionData");

            if(AUTHENTICATION_FAILED.equals(name)) {
                final String errorMessage = exceptionData.getValue(Values.ERROR_MESSAGE.getAddress()).orElse("Unknown Error.");
                final Optional<String> ldapErrorCode = exceptionData.getValue(Values.LDAP_ERROR_CODE.getAddress());
                final Optional<String> ldapErrorMessage = exceptionData.getValue(Values.LDAP_ERROR_MESSAGE.getAddress());

                return Optional.of(LdapAuthorityTestFailedRpcException.newInstance(errorMessage, ldapErrorCode, ldapErrorMessage));
            }
            else {
                return Optional.empty();
            }

        }
    }
}
