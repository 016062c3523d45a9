/*
 * Signals that no local account is available, as a UserException subtype; the four static
 * newInstance factories match the four constructors, which hand message and cause straight to
 * UserException.
 */
package de.galberex.anfe.user_management;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class NoLocalAccountException
		extends UserException {

	public static NoLocalAccountException newInstance() {
		return new NoLocalAccountException();
	}

	public static NoLocalAccountException newInstance(String message, Throwable cause) {
		return new NoLocalAccountException(message, cause);
	}

	public static NoLocalAccountException newInstance(String message) {
		return new NoLocalAccountException(message);
	}

	public static NoLocalAccountException newInstance(Throwable cause) {
		return new NoLocalAccountException(cause);
	}


	// Protected: code outside this package and its subclasses must go through newInstance.
	protected NoLocalAccountException() {
		super();
	}

	protected NoLocalAccountException(String message, Throwable cause) {
		super(message, cause);
	}

	protected NoLocalAccountException(String message) {
		super(message);
	}

	protected NoLocalAccountException(Throwable cause) {
		super(cause);
	}

}
