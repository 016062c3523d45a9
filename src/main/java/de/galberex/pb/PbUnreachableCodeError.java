/*
 * AssertionError with a fixed message, thrown where execution should never arrive.
 */
package de.galberex.pb;

public class PbUnreachableCodeError extends AssertionError {
	
	public PbUnreachableCodeError() {
		super("Unreachable code.");
	}
	
}
