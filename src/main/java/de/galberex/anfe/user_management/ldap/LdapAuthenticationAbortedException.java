package de.galberex.anfe.user_management.ldap;

/**
* The LDAP user authentication has failed because it had been aborted.
*/
public final class LdapAuthenticationAbortedException extends LdapAuthenticationFailedException {
	/**
	* Creates a new instance of LdapAuthenticationAbortedException
	*
	* @return the new exception
	*/
	public static LdapAuthenticationAbortedException newInstance() {
		// All constructors are private, so these factories are the only way to create the
		// exception. The class is final.
		return new LdapAuthenticationAbortedException();
	}

	/**
	* Creates a new instance of LdapAuthenticationAbortedException.
	*
	* @param message the exception message
	* @param cause   the exception cause or null for no cause
	* @return the new exception
	*/
	public static LdapAuthenticationAbortedException newInstance(final String message, final Throwable cause) {
		return new LdapAuthenticationAbortedException(message, cause);
	}

	/**
	* Creates a new instance of LdapAuthenticationAbortedException.
	*
	* @param message the exception message
	* @return the new exception
	*/
	public static LdapAuthenticationAbortedException newInstance(final String message) {
		return new LdapAuthenticationAbortedException(message);
	}

	/**
	* Creates a new instance of LdapAuthenticationAbortedException.
	*
	* @param cause the exception cause or null for no cause
	* @return the new exception
	*/
	public static LdapAuthenticationAbortedException newInstance(final Throwable cause) {
		return new LdapAuthenticationAbortedException(cause);
	}

	/**
	 * The constructors pass straight to the superclass and store no LDAP error code or error
	 * message.
	 */
	private LdapAuthenticationAbortedException() {
		super();
	}

	private LdapAuthenticationAbortedException(final String message, final Throwable cause) {
		super(message, cause);
	}

	private LdapAuthenticationAbortedException(final String message) {
		super(message);
	}

	private LdapAuthenticationAbortedException(final Throwable cause) {
		super(cause);
	}
}
