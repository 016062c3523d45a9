package de.galberex.anfe.user_management.ldap;

import de.galberex.anfe.user_management.AuthenticationFailedException;

/**
* The LDAP user authentication has failed.
*/
public abstract class LdapAuthenticationFailedException extends AuthenticationFailedException {

	/**
	* Creates a new instance of an LdapAuthenticationFailedException.
	*/
	protected LdapAuthenticationFailedException() {
		super();
	}

	/**
	* Creates a new instance of an LdapAuthenticationFailedException.
	*
	* @param message the exception message
	* @param cause   the exception cause
	*/
	protected LdapAuthenticationFailedException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	* Creates a new instance of an LdapAuthenticationFailedException.
	*
	* @param message the exception message
	*/
	protected LdapAuthenticationFailedException(final String message) {
		super(message);
	}

	/**
	* Creates a new instance of an LdapAuthenticationFailedException.
	*
	* @param cause the exception cause
	*/
	protected LdapAuthenticationFailedException(final Throwable cause) {
		super(cause);
	}
}
