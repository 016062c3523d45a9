package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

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
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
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
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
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
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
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
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
		, final Throwable cause
	) {
		return new LdapAuthenticationNoConnectionToServiceException(errorMessage, errorCode, cause);
	}

	/**
	 * Both fields hold an optional that is never null, because every constructor checks this. Use
	 * an absent optional when no error code or error message was given.
	 */
	private final PbOptional<String> errorCode;
	private final PbOptional<String> errorMessage;

	/**
	 * The argument order is errorMessage then errorCode. Both have the same type, so swapping them
	 * still compiles.
	 */
	private LdapAuthenticationNoConnectionToServiceException(
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
	) {
		super();
		// These checks run after super(), because Java requires the superclass constructor call to
		// come first.
		PbArguments.checkNotNull(errorMessage, "errorMessage");
		PbArguments.checkNotNull(errorCode, "errorCode");
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	private LdapAuthenticationNoConnectionToServiceException(
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
		, final String message
		, final Throwable cause
	) {
		super(message, cause);
		PbArguments.checkNotNull(errorMessage, "errorMessage");
		PbArguments.checkNotNull(errorCode, "errorCode");
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	private LdapAuthenticationNoConnectionToServiceException(
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
		, final String message
	) {
		super(message);
		PbArguments.checkNotNull(errorMessage, "errorMessage");
		PbArguments.checkNotNull(errorCode, "errorCode");
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	private LdapAuthenticationNoConnectionToServiceException(
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
		, final Throwable cause
	) {
		super(cause);
		PbArguments.checkNotNull(errorMessage, "errorMessage");
		PbArguments.checkNotNull(errorCode, "errorCode");
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public PbOptional<String> getErrorCode() { return errorCode; }

	public PbOptional<String> getErrorMessage() {
		return errorMessage;
	}
}
