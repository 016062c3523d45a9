package de.galberex.pb.json;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

/**
 * <p>
 * Error that is thrown if a mandatory name is missing in a JSON object.
 * </p>
 */
public class PbJsonMissingMandatoryNameException extends PbConversionException {
	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 *
	 * @return The new instance
	 */
	public static PbJsonMissingMandatoryNameException newInstance() {
		// Uses an empty field name, giving the message with empty quotes.
		return new PbJsonMissingMandatoryNameException("");
	}

	/** The name of the field that is missing */
	private final String fieldName;

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 *
	 * @param fieldName
	 *            The name of the field that is missing
	 */
	public PbJsonMissingMandatoryNameException(final String fieldName) {
		// The name is null-checked inside the super call because no statement may run before it.
		super(PbStrings.format("The mandatory JSON field \"%s\" is missing.",
				PbArguments.checkNotNull(fieldName, "fieldName")));

		this.fieldName = fieldName;
	}

	/**
	 * <p>
	 * Returns the name of the field that is missing.
	 * </p>
	 *
	 * @return The name of the field that is missing
	 */
	public String getFieldName() {
		return this.fieldName;
	}
}
