package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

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
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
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
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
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
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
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
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
		, final Throwable cause
	) {
		return new LdapAuthenticationConnectionErrorException(errorMessage, errorCode, cause);
	}

	/**
	 * Both fields hold an optional that is never null, because every constructor checks this. Use
	 * an absent optional when the server gave no value.
	 */
	private final PbOptional<String> errorCode;
	private final PbOptional<String> errorMessage;

	/**
	 * Every constructor takes errorMessage first and errorCode second, so swapping the two
	 * optionals still compiles but mixes up the stored values.
	 */
	private LdapAuthenticationConnectionErrorException(
		final PbOptional<String> errorMessage
		, final PbOptional<String> errorCode
	) {
		super();
		// The checks run after the super call, because Java requires the superclass constructor to
		// come first.
		PbArguments.checkNotNull(errorMessage, "errorMessage");
		PbArguments.checkNotNull(errorCode, "errorCode");
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	private LdapAuthenticationConnectionErrorException(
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

	private LdapAuthenticationConnectionErrorException(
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

	private LdapAuthenticationConnectionErrorException(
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
