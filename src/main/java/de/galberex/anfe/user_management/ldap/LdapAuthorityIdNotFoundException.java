/*
 * An LdapException subtype whose public creation goes through static newInstance factories, each
 * forwarding message and/or cause unchanged to the matching protected constructor.
 */
package de.galberex.anfe.user_management.ldap;

public class LdapAuthorityIdNotFoundException extends LdapException {

    public static LdapAuthorityIdNotFoundException newInstance() {

        return new LdapAuthorityIdNotFoundException();
    }

    public static LdapAuthorityIdNotFoundException newInstance(final String message, final Throwable cause) {

        return new LdapAuthorityIdNotFoundException(message, cause);
    }

    public static LdapAuthorityIdNotFoundException newInstance(final String message) {

        return new LdapAuthorityIdNotFoundException(message);
    }

    public static LdapAuthorityIdNotFoundException newInstance(final Throwable cause) {

        return new LdapAuthorityIdNotFoundException(cause);
    }

    /**
     * Being protected, these constructors are open only to the package and to subclasses; all
     * other callers must use newInstance.
     */
    protected LdapAuthorityIdNotFoundException() {

        super();
    }

    protected LdapAuthorityIdNotFoundException(final String message, final Throwable cause) {

        super(message, cause);
    }

    protected LdapAuthorityIdNotFoundException(final String message) {

        super(message);
    }

    protected LdapAuthorityIdNotFoundException(final Throwable cause) {

        super(cause);
    }
}
