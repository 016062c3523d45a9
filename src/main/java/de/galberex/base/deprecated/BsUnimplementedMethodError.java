/*
 * An AssertionError that always carries the fixed message "Unimplemented method."
 */
package de.galberex.base.deprecated;

public class BsUnimplementedMethodError extends AssertionError {

	
	
	public BsUnimplementedMethodError() {
		super("Unimplemented method.");
	}
	
}
