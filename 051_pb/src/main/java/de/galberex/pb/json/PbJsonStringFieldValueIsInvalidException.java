package de.galberex.pb.json;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

/**
 * <p>
 * Error that is thrown if a JSON string field does not contain a valid value.
 * </p>
 */
public class PbJsonStringFieldValueIsInvalidException extends PbConversionException {
	/** Name of the JSON field */
	private final String name;

	/** Value of the JSON field */
	private final String value;

	/**
	 * Both name and value must be non-null; the value appears unquoted after "Value:".
	 */
	private static final String generateMessage(final String name, final String value) {
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(value, "value");

		return PbStrings.format("The \"%s\" JSON string field does not contain a valid value. Value: %s", name, value);
	}

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 *
	 * @param name
	 *            Name of the JSON field
	 * @param value
	 *            Value of the JSON field
	 */
	public PbJsonStringFieldValueIsInvalidException(final String name, final String value) {
		// A null argument fails while building the message, before any field is set.
		super(generateMessage(name, value));

		this.name = name;
		this.value = value;
	}

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 *
	 * @param name
	 *            Name of the JSON field
	 * @param value
	 *            Value of the JSON field
	 * @param cause
	 *            The cause (which is saved for later retrieval by the {@link #getCause()} method).
	 *            (A null value is permitted, and indicates that the cause is nonexistent or
	 *            unknown.)
	 */
	public PbJsonStringFieldValueIsInvalidException(final String name, final String value, final Throwable cause) {
		super(generateMessage(name, value), cause);

		this.name = name;
		this.value = value;
	}

	/**
	 * <p>
	 * Returns the name of the field which value is invalid.
	 * </p>
	 *
	 * @return The name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * <p>
	 * Returns the value.
	 * </p>
	 *
	 * @return The value
	 */
	public String getValue() {
		return this.value;
	}
}
