/*
 * Timeout failure from a user lookup that keeps the directory's error message and error code next
 * to the usual exception message and cause. Each of the four public factories forwards to the
 * private constructor with the same parameters. That constructor picks the matching superclass
 * constructor, then checks that both optionals are non-null and stores them.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Timeout failure carrying the optional error message and code reported by the directory; both
 * must be non-null, and "absent" is expressed as Optional.empty().
 */
public final class LdapUserLookupTimeoutException extends LdapUserLookupFailedException {

	/**
	 * The constructors are private, so these factories are the only way to create the exception.
	 * Arguments go message first, then code; both are PbOptional<String>, so swapping them still
	 * compiles.
	 */
	public static LdapUserLookupTimeoutException newInstance(final PbOptional<String> errorMessage,
			final PbOptional<String> errorCode) {

		return new LdapUserLookupTimeoutException(errorMessage, errorCode);

	}

	public static LdapUserLookupTimeoutException newInstance(final PbOptional<String> errorMessage,
			final PbOptional<String> errorCode, final String message, final Throwable cause) {

		return new LdapUserLookupTimeoutException(errorMessage, errorCode, message, cause);

	}

	public static LdapUserLookupTimeoutException newInstance(final PbOptional<String> errorMessage,
			final PbOptional<String> errorCode, final String message) {

		return new LdapUserLookupTimeoutException(errorMessage, errorCode, message);

	}

	public static LdapUserLookupTimeoutException newInstance(final PbOptional<String> errorMessage,
			final PbOptional<String> errorCode, final Throwable cause) {

		return new LdapUserLookupTimeoutException(errorMessage, errorCode, cause);

	}

	/**
	 * Declared code before message, the reverse of the parameter order; every constructor assigns
	 * both by name.
	 */
	private final PbOptional<String> errorCode;
	private final PbOptional<String> errorMessage;

	/**
	 * There is no explicit super call here, so the superclass no-argument constructor runs and the
	 * exception has no message or cause.
	 */
	private LdapUserLookupTimeoutException(final PbOptional<String> errorMessage, final PbOptional<String> errorCode) {

		PbArguments.checkNotNull(errorMessage, "errorMessage");
		PbArguments.checkNotNull(errorCode, "errorCode");

		this.errorCode = errorCode;
		this.errorMessage = errorMessage;

	}

	private LdapUserLookupTimeoutException(final PbOptional<String> errorMessage, final PbOptional<String> errorCode,
			final String message, final Throwable cause) {

		// Java requires the super call to come first, so the superclass is already built before a
		// null optional makes the check below throw.
		super(message, cause);

		PbArguments.checkNotNull(errorMessage, "errorMessage");
		PbArguments.checkNotNull(errorCode, "errorCode");

		this.errorCode = errorCode;
		this.errorMessage = errorMessage;

	}

	private LdapUserLookupTimeoutException(final PbOptional<String> errorMessage, final PbOptional<String> errorCode,
			final String message) {

		super(message);

		PbArguments.checkNotNull(errorMessage, "errorMessage");
		PbArguments.checkNotNull(errorCode, "errorCode");

		this.errorCode = errorCode;
		this.errorMessage = errorMessage;

	}

	private LdapUserLookupTimeoutException(final PbOptional<String> errorMessage, final PbOptional<String> errorCode,
			final Throwable cause) {

		// Only the cause is passed on; the exception's own message is then whatever the superclass
		// derives from that cause.
		super(cause);

		PbArguments.checkNotNull(errorMessage, "errorMessage");
		PbArguments.checkNotNull(errorCode, "errorCode");

		this.errorCode = errorCode;
		this.errorMessage = errorMessage;

	}

	public PbOptional<String> getErrorCode() {

		return errorCode;

	}

	public PbOptional<String> getErrorMessage() {

		return errorMessage;

	}

}
