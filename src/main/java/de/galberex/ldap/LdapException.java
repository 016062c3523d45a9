/*
 * Checked exception for LDAP failures that can expose the diagnostic message and result code of a
 * wrapped UnboundID LDAPException cause.
 */
package de.galberex.ldap;

import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;

import de.galberex.pb.PbOptional;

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
     * Empty when the cause is not an UnboundID LDAPException or when it carries no diagnostic
     * message.
     */
    public PbOptional<String> getLdapErrorMessage() {
        Throwable cause = getCause();
        PbOptional<String> errorMessageStr = PbOptional.empty();
        if (cause instanceof LDAPException) {
            errorMessageStr = PbOptional.ofNullable(((LDAPException) cause).getDiagnosticMessage());
        }
        return errorMessageStr;
    }

    /**
     * Gives the result code as text from ResultCode.toString, or empty when there is no
     * LDAPException cause or it has no code.
     */
    public PbOptional<String> getLdapResultCode() {
        Throwable cause = getCause();
        PbOptional<String> resultCodeStr = PbOptional.empty();
        if (cause instanceof LDAPException) {
            ResultCode resultCode = ((LDAPException) cause).getResultCode();
            if (resultCode != null) {
                resultCodeStr = PbOptional.of(resultCode.toString());
            }
        }
        return resultCodeStr;
    }
}
