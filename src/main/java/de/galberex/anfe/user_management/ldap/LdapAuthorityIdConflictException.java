/*
 * An LdapException subtype created through four public static newInstance factories, each passing
 * its arguments unchanged to the matching protected constructor.
 */
package de.galberex.anfe.user_management.ldap;

public class LdapAuthorityIdConflictException extends LdapException {

    public static LdapAuthorityIdConflictException newInstance() {

        return new LdapAuthorityIdConflictException();
    }

    public static LdapAuthorityIdConflictException newInstance(final String message, final Throwable cause) {

        return new LdapAuthorityIdConflictException(message, cause);
    }

    public static LdapAuthorityIdConflictException newInstance(final String message) {

        return new LdapAuthorityIdConflictException(message);
    }

    public static LdapAuthorityIdConflictException newInstance(final Throwable cause) {

        return new LdapAuthorityIdConflictException(cause);
    }

    /**
     * The constructors are protected, so code outside the package and its subclasses gets
     * instances only from newInstance.
     */
    protected LdapAuthorityIdConflictException() {

        super();
    }

    protected LdapAuthorityIdConflictException(final String message, final Throwable cause) {

        super(message, cause);
    }

    protected LdapAuthorityIdConflictException(final String message) {

        super(message);
    }

    protected LdapAuthorityIdConflictException(final Throwable cause) {

        super(cause);
    }
}
