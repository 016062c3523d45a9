package de.galberex.pb.deprecated;

/**
 * You should not use this class in new code, consider API-Exceptions.
 */

public class PbDeprecatedUndefinedException extends Exception {
	
	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public PbDeprecatedUndefinedException() {
		super();
	}
	
	public PbDeprecatedUndefinedException(String message) {
		super(message);
	}
	
	public PbDeprecatedUndefinedException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Keeps both the message and the cause, so the original failure stays in the stack trace.
	 */
	public PbDeprecatedUndefinedException(String message, Throwable cause) {
		super(message, cause);
	}
}
