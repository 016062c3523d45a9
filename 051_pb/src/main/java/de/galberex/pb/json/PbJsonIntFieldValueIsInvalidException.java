package de.galberex.pb.json;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

/**
 * <p>
 * Error that is thrown if a JSON int field does not contain a valid value.
 * </p>
 */
public class PbJsonIntFieldValueIsInvalidException extends PbConversionException {
	/** Name of the JSON field */
	private final String name;

	/** Value of the JSON field */
	private final int value;

	/**
	 * The int argument is boxed for the null check, so that check always passes; only name can
	 * fail it.
	 */
	private static final String generateMessage(final String name, final int value) {
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(value, "value");

		// The value is formatted with %d, e.g. name "port" and value -1 give "... Value: -1".
		return PbStrings.format("The \"%s\" JSON number field does not contain a valid value. Value: %d", name, value);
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
	public PbJsonIntFieldValueIsInvalidException(final String name, final int value) {
		// The message is built before the fields are set, so a null name fails in the super call
		// and no instance is created.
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
	public PbJsonIntFieldValueIsInvalidException(final String name, final int value, final Throwable cause) {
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
	public int getValue() {
		return this.value;
	}
}
