package de.galberex.anfe.user_management.ldap;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
* The LDAP user authentication has failed because a general error occurred during the connection to the LDAP system.
*/
public final class LdapAuthenticationConnectionErrorException extends LdapAuthenticationFailedException {
	/**
	* Creates a new instance of an LdapAuthenticationConnectionErrorException.
	*
	* @param errorMessage the error message
	* @param errorCode    the error code
	* @return the new exception
	*/
	public static LdapAuthenticationConnectionErrorException newInstance(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
	) {
		return new LdapAuthenticationConnectionErrorException(errorMessage, errorCode);
	}

	/**
	* Creates a new instance of an LdapAuthenticationConnectionErrorException.
	*
	* @param errorMessage the error message
	* @param errorCode    the error code
	* @param message      the exception message
	* @param cause        the exception cause or null for no cause
	* @return the new exception
	*/
	public static LdapAuthenticationConnectionErrorException newInstance(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
		, final String message
		, final Throwable cause
	) {
		return new LdapAuthenticationConnectionErrorException(errorMessage, errorCode, message, cause);
	}

	/**
	* Creates a new instance of an LdapAuthenticationConnectionErrorException.
	*
	* @param errorMessage the error message
	* @param errorCode    the error code
	* @param message      the exception message
	* @return the new exception
	*/
	public static LdapAuthenticationConnectionErrorException newInstance(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
		, final String message
	) {
		return new LdapAuthenticationConnectionErrorException(errorMessage, errorCode, message);
	}

	/**
	* Creates a new instance of an LdapAuthenticationConnectionErrorException.
	*
	* @param errorMessage the error message
	* @param errorCode    the error code
	* @param cause        the exception cause
	* @return the new exception
	*/
	public static LdapAuthenticationConnectionErrorException newInstance(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
		, final Throwable cause
	) {
		return new LdapAuthenticationConnectionErrorException(errorMessage, errorCode, cause);
	}

	/**
	 * Both fields hold an optional that is never null, because every constructor checks this. Use
	 * an absent optional when the server gave no value.
	 */
	private final Optional<String> errorCode;
	private final Optional<String> errorMessage;

	/**
	 * Every constructor takes errorMessage first and errorCode second, so swapping the two
	 * optionals still compiles but mixes up the stored values.
	 */
	private LdapAuthenticationConnectionErrorException(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
	) {
		super();
		// The checks run after the super call, because Java requires the superclass constructor to
		// come first.
		Arguments.checkNotNull(errorMessage, "errorMessage");
		Arguments.checkNotNull(errorCode, "errorCode");
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	private LdapAuthenticationConnectionErrorException(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
		, final String message
		, final Throwable cause
	) {
		super(message, cause);
		Arguments.checkNotNull(errorMessage, "errorMessage");
		Arguments.checkNotNull(errorCode, "errorCode");
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	private LdapAuthenticationConnectionErrorException(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
		, final String message
	) {
		super(message);
		Arguments.checkNotNull(errorMessage, "errorMessage");
		Arguments.checkNotNull(errorCode, "errorCode");
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	private LdapAuthenticationConnectionErrorException(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
		, final Throwable cause
	) {
		super(cause);
		Arguments.checkNotNull(errorMessage, "errorMessage");
		Arguments.checkNotNull(errorCode, "errorCode");
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public Optional<String> getErrorCode() { return errorCode; }

	public Optional<String> getErrorMessage() {
		return errorMessage;
	}
}
