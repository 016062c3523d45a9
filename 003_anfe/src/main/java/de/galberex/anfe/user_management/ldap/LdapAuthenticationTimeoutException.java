package de.galberex.anfe.user_management.ldap;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * Timeout failure that carries the optional LDAP error message and code; both Optionals must be
 * non-null but may be empty.
 */
public final class LdapAuthenticationTimeoutException extends LdapAuthenticationFailedException {

    // Methods
    // =======

    public static LdapAuthenticationTimeoutException newInstance(Optional<String> errorMessage, Optional<String> errorCode) {
        return new LdapAuthenticationTimeoutException(errorMessage, errorCode);
    }

    public static LdapAuthenticationTimeoutException newInstance(Optional<String> errorMessage, Optional<String> errorCode, String message, Throwable cause) {
        return new LdapAuthenticationTimeoutException(errorMessage, errorCode, message, cause);
    }

    public static LdapAuthenticationTimeoutException newInstance(Optional<String> errorMessage, Optional<String> errorCode, String message) {
        return new LdapAuthenticationTimeoutException(errorMessage, errorCode, message);
    }

    public static LdapAuthenticationTimeoutException newInstance(Optional<String> errorMessage, Optional<String> errorCode, Throwable cause) {
        return new LdapAuthenticationTimeoutException(errorMessage, errorCode, cause);
    }

    private LdapAuthenticationTimeoutException(Optional<String> errorMessage, Optional<String> errorCode) {
        // This overload has no message or cause; only the LDAP details are stored.
        Arguments.checkNotNull(errorMessage, "errorMessage");
        Arguments.checkNotNull(errorCode, "errorCode");

        // Initialize

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    private LdapAuthenticationTimeoutException(Optional<String> errorMessage, Optional<String> errorCode, String message, Throwable cause) {
        super(message, cause);

        Arguments.checkNotNull(errorMessage, "errorMessage");
        Arguments.checkNotNull(errorCode, "errorCode");

        // Initialize

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    private LdapAuthenticationTimeoutException(Optional<String> errorMessage, Optional<String> errorCode, String message) {
        super(message);

        Arguments.checkNotNull(errorMessage, "errorMessage");
        Arguments.checkNotNull(errorCode, "errorCode");

        // Initialize

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    private LdapAuthenticationTimeoutException(Optional<String> errorMessage, Optional<String> errorCode, Throwable cause) {
        super(cause);

        Arguments.checkNotNull(errorMessage, "errorMessage");
        Arguments.checkNotNull(errorCode, "errorCode");

        // Initialize

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Empty when no LDAP error code was available, for example when passed Optional.empty().
     */
    public Optional<String> getErrorCode() {
        Optional<String> ret;

        ret = errorCode;

        return ret;
    }

    public Optional<String> getErrorMessage() {
        Optional<String> ret;

        ret = errorMessage;

        return ret;
    }

    // Fields
    // ======

    private final Optional<String> errorCode;
    private final Optional<String> errorMessage;
}
