package de.galberex.pb.json;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

/**
 * <p>
 * Error that is thrown if a JSON name does not exist in a JSON object.
 * </p>
 */
public class PbJsonUnknownNameException extends PbConversionException {
	/** The name of the unknown field */
	private final String fieldName;

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 *
	 * @param fieldName
	 *            The name of the unknown field
	 */
	public PbJsonUnknownNameException(final String fieldName) {
		// A null field name fails here, before the field is assigned.
		super(PbStrings.format("The JSON field \"%s\" is unknown.", PbArguments.checkNotNull(fieldName, "fieldName")));

		this.fieldName = fieldName;
	}

	/**
	 * <p>
	 * Returns the name of the unknown field.
	 * </p>
	 *
	 * @return The name of the unknown field.
	 */
	public String getFieldName() {
		return this.fieldName;
	}
}
