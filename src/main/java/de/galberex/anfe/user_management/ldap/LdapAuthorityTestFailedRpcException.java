/*
 * Carries a failed ldap authority test across an RPC boundary as a required error message plus an
 * optional ldap error code and message. On the sending side, getName gives the fixed error name
 * and getPayload writes the fields into a PbStore under the Values addresses. On the receiving
 * side, RPC_RESPONSE_ERROR_DECODER matches that name and rebuilds an equal exception from the
 * store. The static extract method finds such an exception within any throwable passed to it.
 */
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
 * Signals that testing an ldap authority failed, carrying the ldap error code and message if available.
 */
public class LdapAuthorityTestFailedRpcException extends RpcClientSessionRequestErrorException {

    /**
     * One shared decoder that turns a response named AUTHENTICATION_FAILED back into this
     * exception; it keeps no state, so a single instance serves every call.
     */
    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER     = new ReponseErrorDecoderImpl();
    /**
     * The error name is the link between sender and decoder. Both sides must use the same string.
     */
    private static final RpcErrorName AUTHENTICATION_FAILED = RpcErrorName.newInstance("ANYNODEFE_LDAP_AUTHORITY_TEST_FAILED");

    /**
     * For failures without ldap details: both optionals are empty, so getPayload writes only the
     * error message.
     */
    public static LdapAuthorityTestFailedRpcException newInstance(final String errorMessage) {
        return newInstance(errorMessage, PbOptional.<String>empty(), PbOptional.<String>empty());
    }

    /**
     * No argument may be null; an absent ldap detail must be passed as an empty optional.
     */
    public static LdapAuthorityTestFailedRpcException newInstance(final String errorMessage, final PbOptional<String> ldapErrorCode, final PbOptional<String> ldapErrorMessage) {
        return new LdapAuthorityTestFailedRpcException(errorMessage, ldapErrorCode, ldapErrorMessage);
    }

    /**
     * Finds an instance of this exception within the throwable, using Exceptions.extract with an
     * exact instanceof match.
     */
    public static PbOptional<? extends LdapAuthorityTestFailedRpcException> extract(final Throwable throwable) {
        // test decides the match and transform narrows the found throwable to this type; because
        // the check is instanceof, subclasses match as well.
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
    private final PbOptional<String>                    ldapErrorCode;
    private final PbOptional<String>                    ldapErrorMessage;

    protected LdapAuthorityTestFailedRpcException(final String errorMessage, final PbOptional<String> ldapErrorCode, final PbOptional<String> ldapErrorMessage) {
        super(errorMessage);
        // These checks reject null arguments, so every getter below returns a non-null value.
        PbArguments.checkNotNull(errorMessage, "errorMessage");
        PbArguments.checkNotNull(ldapErrorCode, "ldapErrorCode");
        PbArguments.checkNotNull(ldapErrorMessage, "ldapErrorMessage");

        this.errorMessage = errorMessage;
        this.ldapErrorCode = ldapErrorCode;
        this.ldapErrorMessage = ldapErrorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public PbOptional<String> getLdapErrorCode() {
        return ldapErrorCode;
    }

    public PbOptional<String> getLdapErrorMessage() {
        return ldapErrorMessage;
    }

    /**
     * Every instance reports the same name, and the decoder relies on that name alone to pick this
     * exception type.
     */
    public RpcErrorName getName() {
        return AUTHENTICATION_FAILED;
    }

    /**
     * The ldap code and message are written only when present. The decoder reads missing values
     * back as empty.
     */
    public PbStore getPayload() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        // The error message is written unconditionally, so a payload built here always holds it;
        // the decoder's fallback text applies only to payloads lacking this field.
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

    private static enum Values implements PbStoreField {

        /**
         * These address strings form the wire format and must match the ones the decoder reads.
         */
        ERROR_MESSAGE("errorMessage"),
        LDAP_ERROR_CODE("ldapErrorCode"),
        LDAP_ERROR_MESSAGE("ldapErrorMessage"),;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // getPayload and the decoder both read their addresses from these constants, so the
            // written and read keys cannot drift apart.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

        /**
         * Returns empty for any other error name, so other decoders can handle it. A missing error
         * message becomes "Unknown Error.".
         */
        @SuppressWarnings("null")
        public PbOptional<? extends RpcClientSessionRequestErrorException> decode(final RpcErrorName name, final PbStore exceptionData) throws RpcClientSessionProtocolException {
            PbArguments.checkNotNull(exceptionData, "exceptionData");

            // The constant is the receiver of equals, so a null name is simply not matched.
            if(AUTHENTICATION_FAILED.equals(name)) {
                // For example, a payload holding only an errorMessage of "timeout" decodes to an
                // exception with that message and both ldap optionals empty.
                final String errorMessage = exceptionData.getValue(Values.ERROR_MESSAGE.getAddress()).orElse("Unknown Error.");
                final PbOptional<String> ldapErrorCode = exceptionData.getValue(Values.LDAP_ERROR_CODE.getAddress());
                final PbOptional<String> ldapErrorMessage = exceptionData.getValue(Values.LDAP_ERROR_MESSAGE.getAddress());

                // The ldap values are passed on as read, so an absent field stays an empty
                // optional, and newInstance applies the same null checks as direct construction.
                return PbOptional.of(LdapAuthorityTestFailedRpcException.newInstance(errorMessage, ldapErrorCode, ldapErrorMessage));
            }
            else {
                return PbOptional.empty();
            }

        }
    }
}
