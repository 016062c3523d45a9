package de.galberex.ldap;

import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;

import de.galberex.base.Optional;

/**
 * Checked LDAP failure; the accessors below report details only when the cause is an UnboundID
 * LDAPException.
 */
public class LdapException extends Exception {
    public LdapException() {
        super();
    }

    public LdapException(String message, Throwable cause) {
        super(message, cause);
    }

    public LdapException(String message) {
        super(message);
    }

    public LdapException(Throwable cause) {
        super(cause);
    }

    /**
     * Empty when the cause is another type or the server sent no diagnostic message.
     */
    public Optional<String> getLdapErrorMessage() {
        Throwable cause = getCause();
        Optional<String> errorMessageStr = Optional.empty();
        if (cause instanceof LDAPException) {
            errorMessageStr = Optional.ofNullable(((LDAPException) cause).getDiagnosticMessage());
        }
        return errorMessageStr;
    }

    /**
     * Gives the result code as text, or empty when the cause carries none.
     */
    public Optional<String> getLdapResultCode() {
        Throwable cause = getCause();
        Optional<String> resultCodeStr = Optional.empty();
        if (cause instanceof LDAPException) {
            ResultCode resultCode = ((LDAPException) cause).getResultCode();
            if (resultCode != null) {
                resultCodeStr = Optional.of(resultCode.toString());
            }
        }
        return resultCodeStr;
    }
}
