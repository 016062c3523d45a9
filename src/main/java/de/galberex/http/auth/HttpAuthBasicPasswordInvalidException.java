/*
 * Conversion error for a rejected Basic password, carrying the rejected text;
 * HttpAuthBasicPassword.fromStringOrFail returns it as its failure.
 */
package de.galberex.http.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class HttpAuthBasicPasswordInvalidException extends PbConversionException {
	private final String value;

	/**
	 * @param value
	 * @return new instance
	 * @throws IllegalArgumentException if {@code value} is {@code null}
	 */
	public static HttpAuthBasicPasswordInvalidException newInstance(String value) {
		return new HttpAuthBasicPasswordInvalidException(value);
	}

	private HttpAuthBasicPasswordInvalidException(String value) {
		// The null check runs inside the super call, before the field is set, and the checked
		// value is formatted into the message text.
		super(PbStrings.format("The basic authentication password is invalid. Value: %s", PbArguments.checkNotNull(value, "value")));
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
