package de.galberex.anfe.user_management.ldap;

/**
 * This exceptions signals that a refresh roles call has been aborted.
 *
 */
public final class LdapRefreshRolesAbortedException extends LdapRefreshRolesFailedException {

    /**
     * Constructor.
     *
     * @return A newly created LdapRefreshRolesAbortedException.
     */
    public static LdapRefreshRolesAbortedException newInstance() {
        // The class is final and its constructors are private, so these factories are the only way
        // to create an instance.
        return new LdapRefreshRolesAbortedException();
    }

    /**
     * Constructor.
     *
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     * @return A newly created LdapRefreshRolesAbortedException.
     */
    public static LdapRefreshRolesAbortedException newInstance(final String message, final Throwable cause) {
        return new LdapRefreshRolesAbortedException(message, cause);
    }

    /**
     * Constructor.
     *
     * @param message
     *            The exception message.
     * @return A newly created LdapRefreshRolesAbortedException.
     */
    public static LdapRefreshRolesAbortedException newInstance(final String message) {
        return new LdapRefreshRolesAbortedException(message);
    }

    /**
     * Constructor.
     *
     * @param cause
     *            The cause of the exception.
     * @return A newly created LdapRefreshRolesAbortedException.
     */
    public static LdapRefreshRolesAbortedException newInstance(final Throwable cause) {
        return new LdapRefreshRolesAbortedException(cause);
    }

    /**
     * Private constructor.
     */
    private LdapRefreshRolesAbortedException() {
        // NOP
    }

    /**
     * Private constructor.
     *
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     */
    private LdapRefreshRolesAbortedException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Private constructor.
     *
     * @param message
     *            The exception message.
     */
    private LdapRefreshRolesAbortedException(final String message) {
        super(message);
    }

    /**
     * Private constructor.
     *
     * @param cause
     *            The cause of the exception.
     */
    private LdapRefreshRolesAbortedException(final Throwable cause) {
        super(cause);
    }

}
