/*
 * Checked exception holding only an optional message and cause, through the four standard
 * Exception constructors.
 */
package de.galberex.pb.deprecated;

public class PbDeprecatedDuplicationException extends Exception {

	public PbDeprecatedDuplicationException() {
		super();
	}

	public PbDeprecatedDuplicationException(String message) {
		super(message);
	}

	public PbDeprecatedDuplicationException(Throwable cause) {
		super(cause);
	}

	public PbDeprecatedDuplicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
