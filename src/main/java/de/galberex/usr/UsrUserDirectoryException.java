/*
 * Checked exception used as the error type in the future result of UsrDirectory.lookup. Each of
 * the four static newInstance factories passes its arguments straight to the matching Exception
 * constructor. The protected constructors keep creation outside the package to those factories or
 * to subclasses.
 */
package de.galberex.usr;

public class UsrUserDirectoryException extends Exception {
	public static UsrUserDirectoryException newInstance() {
		return new UsrUserDirectoryException();
	}

	public static UsrUserDirectoryException newInstance(String message, Throwable cause) {
		return new UsrUserDirectoryException(message, cause);
	}

	public static UsrUserDirectoryException newInstance(String message) {
		return new UsrUserDirectoryException(message);
	}

	public static UsrUserDirectoryException newInstance(Throwable cause) {
		return new UsrUserDirectoryException(cause);
	}

	protected UsrUserDirectoryException() {
		super();
	}

	protected UsrUserDirectoryException(String message, Throwable cause) {
		super(message, cause);
	}

	protected UsrUserDirectoryException(String message) {
		super(message);
	}

	protected UsrUserDirectoryException(Throwable cause) {
		super(cause);
	}
}
