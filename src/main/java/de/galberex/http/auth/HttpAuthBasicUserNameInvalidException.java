package de.galberex.http.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

/**
 * Reports a user name that failed validation and keeps the rejected value.
 */
public final class HttpAuthBasicUserNameInvalidException extends PbConversionException {
	private final String value;

	/**
	 * @param value
	 * @return new instance
	 * @throws IllegalArgumentException if {@code value} is {@code null}
	 */
	public static HttpAuthBasicUserNameInvalidException newInstance(String value) {
		// A null value throws IllegalArgumentException before any instance exists.
		return new HttpAuthBasicUserNameInvalidException(value);
	}

	private HttpAuthBasicUserNameInvalidException(String value) {
		// The message includes the rejected user name.
		super(PbStrings.format("The basic authentication user name is invalid. Value: %s", PbArguments.checkNotNull(value, "value")));
		this.value = value;
	}

	/**
	 * Never null, because the constructor rejects a null value.
	 */
	public String getValue() {
		return value;
	}
}
