package de.galberex.anfe.user_management.ldap;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * Timeout failure carrying the optional error message and code reported by the directory; both
 * must be non-null, and "absent" is expressed as Optional.empty().
 */
public final class LdapUserLookupTimeoutException extends LdapUserLookupFailedException {

	public static LdapUserLookupTimeoutException newInstance(final Optional<String> errorMessage,
			final Optional<String> errorCode) {

		return new LdapUserLookupTimeoutException(errorMessage, errorCode);

	}

	public static LdapUserLookupTimeoutException newInstance(final Optional<String> errorMessage,
			final Optional<String> errorCode, final String message, final Throwable cause) {

		return new LdapUserLookupTimeoutException(errorMessage, errorCode, message, cause);

	}

	public static LdapUserLookupTimeoutException newInstance(final Optional<String> errorMessage,
			final Optional<String> errorCode, final String message) {

		return new LdapUserLookupTimeoutException(errorMessage, errorCode, message);

	}

	public static LdapUserLookupTimeoutException newInstance(final Optional<String> errorMessage,
			final Optional<String> errorCode, final Throwable cause) {

		return new LdapUserLookupTimeoutException(errorMessage, errorCode, cause);

	}

	private final Optional<String> errorCode;
	private final Optional<String> errorMessage;

	/**
	 * There is no explicit super call here, so the superclass no-argument constructor runs and the
	 * exception has no message or cause.
	 */
	private LdapUserLookupTimeoutException(final Optional<String> errorMessage, final Optional<String> errorCode) {

		Arguments.checkNotNull(errorMessage, "errorMessage");
		Arguments.checkNotNull(errorCode, "errorCode");

		this.errorCode = errorCode;
		this.errorMessage = errorMessage;

	}

	private LdapUserLookupTimeoutException(final Optional<String> errorMessage, final Optional<String> errorCode,
			final String message, final Throwable cause) {

		super(message, cause);

		Arguments.checkNotNull(errorMessage, "errorMessage");
		Arguments.checkNotNull(errorCode, "errorCode");

		this.errorCode = errorCode;
		this.errorMessage = errorMessage;

	}

	private LdapUserLookupTimeoutException(final Optional<String> errorMessage, final Optional<String> errorCode,
			final String message) {

		super(message);

		Arguments.checkNotNull(errorMessage, "errorMessage");
		Arguments.checkNotNull(errorCode, "errorCode");

		this.errorCode = errorCode;
		this.errorMessage = errorMessage;

	}

	private LdapUserLookupTimeoutException(final Optional<String> errorMessage, final Optional<String> errorCode,
			final Throwable cause) {

		super(cause);

		Arguments.checkNotNull(errorMessage, "errorMessage");
		Arguments.checkNotNull(errorCode, "errorCode");

		this.errorCode = errorCode;
		this.errorMessage = errorMessage;

	}

	public Optional<String> getErrorCode() {

		return errorCode;

	}

	public Optional<String> getErrorMessage() {

		return errorMessage;

	}

}
