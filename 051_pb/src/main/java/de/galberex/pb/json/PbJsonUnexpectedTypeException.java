package de.galberex.pb.json;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

/**
 * <p>
 * Error that is thrown if an unexpected JSON type is passed for a field.
 * </p>
 * <p>
 * This error is thrown if a JSON object supports values of different types, but a field value has a
 * type that is not supported by the corresponding field.
 * </p>
 */
public class PbJsonUnexpectedTypeException extends PbConversionException {
	/** The name of the field which type is invalid */
	private final String fieldName;

	/** The data type that has been passed for the field */
	private final PbJsonType type;

	/** The expected type */
	private final PbJsonType expectedType;

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 *
	 * @param fieldName
	 *            The name of the field
	 * @param type
	 *            The type of the field
	 * @param expectedType
	 *            The expected type
	 */
	public PbJsonUnexpectedTypeException(final String fieldName, final PbJsonType type, final PbJsonType expectedType) {
		// All three arguments are null-checked while building the message, so no instance has a
		// null field.
		super(PbStrings.format("An unexpected JSON data type was found. Field: %s, Type: %s, Expected Type: %s.",
				PbArguments.checkNotNull(fieldName, "fieldName"), PbArguments.checkNotNull(type, "type"),
				PbArguments.checkNotNull(expectedType, "expectedType")));

		this.fieldName = fieldName;
		this.type = type;
		this.expectedType = expectedType;
	}

	/**
	 * <p>
	 * Returns the name of the invalid field.
	 * </p>
	 *
	 * @return The name of the invalid field
	 */
	public String getFieldName() {
		return this.fieldName;
	}

	/**
	 * <p>
	 * Returns the type of the invalid field.
	 * </p>
	 *
	 * @return The type of the invalid field
	 */
	public PbJsonType getType() {
		return this.type;
	}

	/**
	 * <p>
	 * Returns the expected type.
	 * </p>
	 *
	 * @return The expected type
	 */
	public PbJsonType getExpectedType() {
		return this.expectedType;
	}
}
