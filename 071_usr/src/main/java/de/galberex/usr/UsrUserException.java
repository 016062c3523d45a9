/*
 * Checked exception for failures when a user is queried. Callers build it through the static
 * newInstance factories, which mirror the four standard Exception constructors, while the
 * protected constructors leave room for subclasses.
 */
package de.galberex.usr;

public class UsrUserException extends Exception {
	public static UsrUserException newInstance() {
		return new UsrUserException();
	}

	public static UsrUserException newInstance(String message, Throwable cause) {
		return new UsrUserException(message, cause);
	}

	public static UsrUserException newInstance(String message) {
		return new UsrUserException(message);
	}

	public static UsrUserException newInstance(Throwable cause) {
		return new UsrUserException(cause);
	}

	protected UsrUserException() {
		super();
	}

	protected UsrUserException(String message, Throwable cause) {
		super(message, cause);
	}

	protected UsrUserException(String message) {
		super(message);
	}

	protected UsrUserException(Throwable cause) {
		super(cause);
	}
}
