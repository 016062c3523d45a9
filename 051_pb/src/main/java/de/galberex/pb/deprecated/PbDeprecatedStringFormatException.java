package de.galberex.pb.deprecated;

/**
 * Thrown when a string has an unexpected format.
 */
@SuppressWarnings("serial")
public class PbDeprecatedStringFormatException extends IllegalArgumentException {

	/**
	 * Subclass of IllegalArgumentException, so existing catches of that type also handle format
	 * errors.
	 */
	public PbDeprecatedStringFormatException() {
		super();
	}

	public PbDeprecatedStringFormatException(String message) {
		super(message);
	}

}
