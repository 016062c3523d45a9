package de.galberex.base;

/**
 * Thrown by code that is assumed never to be reached.
 */
public class UnreachableCodeError extends AssertionError {

	/**
	 * Fixed message, so every instance reads the same.
	 */
	public UnreachableCodeError() {
		super("Unreachable code.");
	}
}
