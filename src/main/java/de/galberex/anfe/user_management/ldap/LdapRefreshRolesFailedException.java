package de.galberex.anfe.user_management.ldap;

/**
 * This exception is thrown if during reloading the list of LDAP and role mappings in the server
 * an unrecoverable error occurs.
 *
 */
public class LdapRefreshRolesFailedException extends Exception {

    /**
     * Constructor.
     *
     * @return A newly created LdapRefreshRolesFailedException.
     */
    public static LdapRefreshRolesFailedException newInstance() {
        return new LdapRefreshRolesFailedException();
    }

    /**
     * Constructor.
     *
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     * @return A newly created LdapRefreshRolesFailedException.
     */
    public static LdapRefreshRolesFailedException newInstance(final String message, final Throwable cause) {
        return new LdapRefreshRolesFailedException(message, cause);
    }

    /**
     * Constructor.
     *
     * @param message
     *            The exception message.
     * @return A newly created LdapRefreshRolesFailedException.
     */
    public static LdapRefreshRolesFailedException newInstance(final String message) {
        return new LdapRefreshRolesFailedException(message);
    }

    /**
     * Constructor.
     *
     * @param cause
     *            The cause of the exception.
     * @return A newly created LdapRefreshRolesFailedException.
     */
    public static LdapRefreshRolesFailedException newInstance(final Throwable cause) {
        return new LdapRefreshRolesFailedException(cause);
    }

    /**
     * Protected constructor.
     */
    protected LdapRefreshRolesFailedException() {
        // NOP
    }

    /**
     * Protected constructor.
     *
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     */
    protected LdapRefreshRolesFailedException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Protected constructor.
     *
     * @param message
     *            The exception message.
     */
    protected LdapRefreshRolesFailedException(final String message) {
        super(message);
    }

    /**
     * Protected constructor.
     *
     * @param cause
     *            The cause of the exception.
     */
    protected LdapRefreshRolesFailedException(final Throwable cause) {
        super(cause);
    }

}
