package de.galberex.anfe.user_management.ldap;

/**
 * This class represents an exception of the LDAP user roles service.
 */
public class LdapUserRolesServiceException extends Exception {
    // Constructors/initializers
    /**
     * Gets a new instance of this class that wraps a {@code null} cause (default
     * constructor).
     *
     * @return A new instance of this class.
     */
    public static LdapUserRolesServiceException newInstance() {
        // The factories only forward to the protected constructors, so subclasses can still call
        // those constructors while other callers go through newInstance.
        return new LdapUserRolesServiceException();
    }

    /**
     * Gets a new instance of this class.
     *
     * @param message A message.
     * @param cause A cause.
     * @return A new instance of this class.
     */
    public static LdapUserRolesServiceException newInstance(final String message, final Throwable cause) {
        return new LdapUserRolesServiceException(message, cause);
    }

    /**
     * Gets a new instance of this class that wraps a {@code null} cause.
     *
     * @param message A message.
     * @return A new instance of this class.
     */
    public static LdapUserRolesServiceException newInstance(final String message) {
        return new LdapUserRolesServiceException(message);
    }

    /**
     * Gets a new instance of this class that wraps a cause.
     *
     * @param cause A cause.
     * @return A new instance of this class.
     */
    public static LdapUserRolesServiceException newInstance(final Throwable cause) {
        return new LdapUserRolesServiceException(cause);
    }

    /**
     * Initializes a new instance of this class that is default-constructed.
     */
    protected LdapUserRolesServiceException() {
    }

    /**
     * Initializes a new instance of this class.
     *
     * @param message A message.
     * @param cause A cause.
     */
    protected LdapUserRolesServiceException(final String message, final Throwable cause) {
        // Both message and cause are kept; getMessage returns the given message rather than one
        // derived from the cause.
        super(message, cause);
    }

    /**
     * Initializes a new instance of this class that wraps a {@code null}
     * cause.
     *
     * @param message A message.
     */
    protected LdapUserRolesServiceException(final String message) {
        super(message);
    }

    /**
     * Initializes a new instance of this class that wraps a cause.
     *
     * @param cause A cause.
     */
    protected LdapUserRolesServiceException(final Throwable cause) {
        // With only a cause, Throwable derives the message from cause.toString(), or leaves it
        // null when the cause is null.
        super(cause);
    }
}
