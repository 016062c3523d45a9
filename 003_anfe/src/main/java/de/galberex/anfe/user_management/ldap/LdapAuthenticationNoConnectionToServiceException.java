package de.galberex.anfe.user_management.ldap;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
* The LDAP user authentication has failed because a connection to the LDAP system could not be established.
*/
public final class LdapAuthenticationNoConnectionToServiceException extends LdapAuthenticationFailedException {
	/**
	* Creates a new instance of an LdapAuthenticationNoConnectionToServiceException.
	*
	* @param errorMessage the error message
	* @param errorCode    the error code
	* @return the new exception
	*/
	public static LdapAuthenticationNoConnectionToServiceException newInstance(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
	) {
		return new LdapAuthenticationNoConnectionToServiceException(errorMessage, errorCode);
	}

	/**
	* Creates a new instance of an LdapAuthenticationNoConnectionToServiceException.
	*
	* @param errorMessage the error message
	* @param errorCode    the error code
	* @param message      the exception message
	* @param cause        the exception cause or null for no cause
	* @return the new exception
	*/
	public static LdapAuthenticationNoConnectionToServiceException newInstance(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
		, final String message
		, final Throwable cause
	) {
		return new LdapAuthenticationNoConnectionToServiceException(errorMessage, errorCode, message, cause);
	}

	/**
	* Creates a new instance of an LdapAuthenticationNoConnectionToServiceException.
	*
	* @param errorMessage the error message
	* @param errorCode    the error code
	* @param message      the exception message
	* @return the new exception
	*/
	public static LdapAuthenticationNoConnectionToServiceException newInstance(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
		, final String message
	) {
		return new LdapAuthenticationNoConnectionToServiceException(errorMessage, errorCode, message);
	}

	/**
	* Creates a new instance of an LdapAuthenticationNoConnectionToServiceException.
	*
	* @param errorMessage the error message
	* @param errorCode    the error code
	* @param cause        the exception cause
	* @return the new exception
	*/
	public static LdapAuthenticationNoConnectionToServiceException newInstance(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
		, final Throwable cause
	) {
		return new LdapAuthenticationNoConnectionToServiceException(errorMessage, errorCode, cause);
	}

	/**
	 * Both fields hold an optional that is never null, because every constructor checks this. Use
	 * an absent optional when no error code or error message was given.
	 */
	private final Optional<String> errorCode;
	private final Optional<String> errorMessage;

	/**
	 * The argument order is errorMessage then errorCode. Both have the same type, so swapping them
	 * still compiles.
	 */
	private LdapAuthenticationNoConnectionToServiceException(
		final Optional<String> errorMessage
		, final Optional<String> errorCode
	) {
		super();
		// These checks run after super(), because Java requires the superclass constructor call to
		// come first.
		Arguments.checkNotNull(errorMessage, "errorMessage");
		Arguments.checkNotNull(errorCode, "errorCode");
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	private LdapAuthenticationNoConnectionToServiceException(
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

	private LdapAuthenticationNoConnectionToServiceException(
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

	private LdapAuthenticationNoConnectionToServiceException(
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
