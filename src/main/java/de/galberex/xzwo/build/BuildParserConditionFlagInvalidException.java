/*
 * Reports text that could not be converted into a build parser condition flag and keeps that text
 * for callers.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class BuildParserConditionFlagInvalidException extends PbConversionException {
	
	private final String value;
	
	public BuildParserConditionFlagInvalidException(String value) {
		// The null check sits inside the super argument because nothing may run before the super
		// call, so a null value fails before any message is built.
		super(PbStrings.format("The build parser condition flag is invalid. Variant: %s", PbArguments.checkNotNull(value, "value")));
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
}
