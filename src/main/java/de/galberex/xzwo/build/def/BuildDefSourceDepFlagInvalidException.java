package de.galberex.xzwo.build.def;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

/**
 * Exception thrown if a build definition source flag is invalid.
 */
public class BuildDefSourceDepFlagInvalidException extends PbConversionException {
	private final String value;

	public BuildDefSourceDepFlagInvalidException(final String value) {
		// A null value fails here before the message is built, so getValue never returns null.
		super(PbStrings.format("The build definition source flag is invalid. Source flag: %s", PbArguments.checkNotNull(value, "value")));
		this.value = value;
	}

	/**
	 * Returns the invalid value.
	 * 
	 * @return a string
	 */
	public String getValue() {
		return this.value;
	}
}
