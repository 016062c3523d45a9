/*
 * Checked exception used as the failure type of the operation's future result. Every constructor
 * is private, so instances come only from the static factories. These mirror the four standard
 * Exception forms: no details, a message, a cause, or both.
 */
package de.galberex.anfe.user_management.jna;

/**
 * LDAP locate servers operation exception.
 */
public final class LdapLocateServersOperationException extends Exception {

	public static LdapLocateServersOperationException newInstance() {
		return new LdapLocateServersOperationException();
	}

	public static LdapLocateServersOperationException newInstance(String message, Throwable cause) {
		return new LdapLocateServersOperationException(message, cause);
	}

	public static LdapLocateServersOperationException newInstance(String message) {
		return new LdapLocateServersOperationException(message);
	}

	public static LdapLocateServersOperationException newInstance(Throwable cause) {
		return new LdapLocateServersOperationException(cause);
	}

	private LdapLocateServersOperationException() {

	}

	private LdapLocateServersOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	private LdapLocateServersOperationException(String message) {
		super(message);
	}

	private LdapLocateServersOperationException(Throwable cause) {
		super(cause);
	}
}
