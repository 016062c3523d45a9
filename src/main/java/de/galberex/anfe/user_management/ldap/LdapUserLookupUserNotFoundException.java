/*
 * Signals a user lookup in which no matching user was found, as a subtype of
 * LdapUserLookupFailedException, so a catch for the broader type also catches it. The constructors
 * are private; the four newInstance factories mirror them one for one.
 */
package de.galberex.anfe.user_management.ldap;

public class LdapUserLookupUserNotFoundException extends LdapUserLookupFailedException {

	public static LdapUserLookupUserNotFoundException newInstance() {

		return new LdapUserLookupUserNotFoundException();

	}

	public static LdapUserLookupUserNotFoundException newInstance(final String message, final Throwable cause) {

		return new LdapUserLookupUserNotFoundException(message, cause);

	}

	public static LdapUserLookupUserNotFoundException newInstance(final String message) {

		return new LdapUserLookupUserNotFoundException(message);

	}

	public static LdapUserLookupUserNotFoundException newInstance(final Throwable cause) {

		return new LdapUserLookupUserNotFoundException(cause);

	}

	private LdapUserLookupUserNotFoundException() {

		// no fields to initialize

	}

	private LdapUserLookupUserNotFoundException(final String message, final Throwable cause) {

		super(message, cause);

	}

	private LdapUserLookupUserNotFoundException(final String message) {

		super(message);

	}

	private LdapUserLookupUserNotFoundException(final Throwable cause) {

		super(cause);

	}

}
