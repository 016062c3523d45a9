package de.galberex.pb.deprecated;

/**
 * You should not use this class in new code, consider API-Exceptions.
 */

public class PbDeprecatedValueRangeException extends IllegalArgumentException {
	
	/**
	 * Unchecked, since it extends IllegalArgumentException, and caught by handlers for that type.
	 */
	public PbDeprecatedValueRangeException() {
		super();
	}
	
	public PbDeprecatedValueRangeException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public PbDeprecatedValueRangeException(String message) {
		super(message);
	}
	
	public PbDeprecatedValueRangeException(Throwable cause) {
		super(cause);
	}
}
