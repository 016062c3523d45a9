/*
 * Reports an LDAP authentication timeout together with the directory's optional error message and
 * code, kept beside the usual exception message and cause. Four public factories forward to four
 * private constructors that differ only in which of message and cause reach the superclass. Each
 * constructor checks both Optionals before storing them. The authentication service's lookup step
 * uses the message-and-cause form to pass on a lookup timeout's details.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Timeout failure that carries the optional LDAP error message and code; both Optionals must be
 * non-null but may be empty.
 */
public final class LdapAuthenticationTimeoutException extends LdapAuthenticationFailedException {

    // Methods
    // =======

    public static LdapAuthenticationTimeoutException newInstance(PbOptional<String> errorMessage, PbOptional<String> errorCode) {
        return new LdapAuthenticationTimeoutException(errorMessage, errorCode);
    }

    /**
     * When a user lookup times out, the lookup exception becomes the cause and its message is
     * reused, so its stack trace stays reachable from this exception.
     */
    public static LdapAuthenticationTimeoutException newInstance(PbOptional<String> errorMessage, PbOptional<String> errorCode, String message, Throwable cause) {
        return new LdapAuthenticationTimeoutException(errorMessage, errorCode, message, cause);
    }

    public static LdapAuthenticationTimeoutException newInstance(PbOptional<String> errorMessage, PbOptional<String> errorCode, String message) {
        return new LdapAuthenticationTimeoutException(errorMessage, errorCode, message);
    }

    public static LdapAuthenticationTimeoutException newInstance(PbOptional<String> errorMessage, PbOptional<String> errorCode, Throwable cause) {
        return new LdapAuthenticationTimeoutException(errorMessage, errorCode, cause);
    }

    private LdapAuthenticationTimeoutException(PbOptional<String> errorMessage, PbOptional<String> errorCode) {
        // This overload has no message or cause; only the LDAP details are stored.
        PbArguments.checkNotNull(errorMessage, "errorMessage");
        PbArguments.checkNotNull(errorCode, "errorCode");

        // Initialize

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    private LdapAuthenticationTimeoutException(PbOptional<String> errorMessage, PbOptional<String> errorCode, String message, Throwable cause) {
        super(message, cause);

        // A null Optional is rejected here, so an absent code or message must be passed as an
        // empty Optional instead.
        PbArguments.checkNotNull(errorMessage, "errorMessage");
        PbArguments.checkNotNull(errorCode, "errorCode");

        // Initialize

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    private LdapAuthenticationTimeoutException(PbOptional<String> errorMessage, PbOptional<String> errorCode, String message) {
        super(message);

        PbArguments.checkNotNull(errorMessage, "errorMessage");
        PbArguments.checkNotNull(errorCode, "errorCode");

        // Initialize

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    private LdapAuthenticationTimeoutException(PbOptional<String> errorMessage, PbOptional<String> errorCode, Throwable cause) {
        super(cause);

        PbArguments.checkNotNull(errorMessage, "errorMessage");
        PbArguments.checkNotNull(errorCode, "errorCode");

        // Initialize

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Empty when no LDAP error code was available, for example when passed Optional.empty().
     */
    public PbOptional<String> getErrorCode() {
        return errorCode;
    }

    /**
     * Empty when the directory gave no error text; never null, because every constructor checks
     * it.
     */
    public PbOptional<String> getErrorMessage() {
        return errorMessage;
    }

    // Fields
    // ======

    private final PbOptional<String> errorCode;
    /**
     * Both fields are final and set once in every constructor, so each getter returns the same
     * Optional for the exception's whole life.
     */
    private final PbOptional<String> errorMessage;
}
