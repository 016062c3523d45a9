/*
 * A checked exception whose four static newInstance factories mirror the standard Exception
 * constructors. The constructors are protected, so code outside the package and its subclasses
 * goes through the factories, while subclasses can still extend it.
 */
package de.galberex.base.refcount;

public class RuntimeEnvironmentException extends Exception {

	public static RuntimeEnvironmentException newInstance() {
		return new RuntimeEnvironmentException();
	}

	public static RuntimeEnvironmentException newInstance(String message, Throwable cause) {
		return new RuntimeEnvironmentException(message, cause);
	}

	public static RuntimeEnvironmentException newInstance(String message) {
		return new RuntimeEnvironmentException(message);
	}

	public static RuntimeEnvironmentException newInstance(Throwable cause) {
		return new RuntimeEnvironmentException(cause);
	}

	protected RuntimeEnvironmentException() {
		super();
	}

	protected RuntimeEnvironmentException(String message, Throwable cause) {
		super(message, cause);
	}

	protected RuntimeEnvironmentException(String message) {
		super(message);
	}

	protected RuntimeEnvironmentException(Throwable cause) {
		super(cause);
	}

}
