package de.galberex.anfe.user_management.ldap;

/**
* The LDAP user authentication has failed because of an invalid user.
*/
public final class LdapAuthenticationInvalidUserException extends LdapAuthenticationFailedException {
	/**
	* Creates a new instance of LdapAuthenticationInvalidUserException
	*
	* @return the new exception
	*/
	public static LdapAuthenticationInvalidUserException newInstance() {
		// All constructors are private and the class is final, so these factories are the only way
		// to create the exception.
		return new LdapAuthenticationInvalidUserException();
	}

	/**
	* Creates a new instance of LdapAuthenticationInvalidUserException.
	*
	* @param message the exception message
	* @param cause   the exception cause or null for no cause
	* @return the new exception
	*/
	public static LdapAuthenticationInvalidUserException newInstance(final String message, final Throwable cause) {
		return new LdapAuthenticationInvalidUserException(message, cause);
	}

	/**
	* Creates a new instance of LdapAuthenticationInvalidUserException.
	*
	* @param message the exception message
	* @return the new exception
	*/
	public static LdapAuthenticationInvalidUserException newInstance(final String message) {
		return new LdapAuthenticationInvalidUserException(message);
	}

	/**
	* Creates a new instance of LdapAuthenticationInvalidUserException.
	*
	* @param cause the exception cause or null for no cause
	* @return the new exception
	*/
	public static LdapAuthenticationInvalidUserException newInstance(final Throwable cause) {
		return new LdapAuthenticationInvalidUserException(cause);
	}

	/**
	 * Unlike the password and connection exceptions, this one carries no LDAP error code or error
	 * message.
	 */
	private LdapAuthenticationInvalidUserException() {
		super();
	}

	private LdapAuthenticationInvalidUserException(final String message, final Throwable cause) {
		super(message, cause);
	}

	private LdapAuthenticationInvalidUserException(final String message) {
		super(message);
	}

	private LdapAuthenticationInvalidUserException(final Throwable cause) {
		super(cause);
	}
}
