package de.galberex.pb.deprecated;

/**
 * You should not use this class in new code, use {@link UnsupportedOperationException} for public methods.
 */

public class PbDeprecatedUnimplementedMethodError extends AssertionError {
	
	/**
	 * Extends AssertionError, so ordinary catch blocks for Exception do not stop it.
	 */
	public PbDeprecatedUnimplementedMethodError() {
		super("Unimplemented method.");
	}
}
