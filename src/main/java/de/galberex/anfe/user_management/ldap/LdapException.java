package de.galberex.anfe.user_management.ldap;

/**
 * Super class for root Exception of LDAP extension.
 *
 */
public abstract class LdapException extends Exception {

    /**
     * Constructor.
     */
    protected LdapException() {
        // NOP
    }

    /**
     * Constructor.
     *
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     */
    protected LdapException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor.
     *
     * @param message
     *            The exception message.
     */
    protected LdapException(final String message) {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param cause
     *            The cause of the exception.
     */
    protected LdapException(final Throwable cause) {
        super(cause);
    }
}
