/*
 * Conversion exception that keeps the JSON field name whose stored value cannot be converted, and
 * puts that name in quotes in its message.
 */
package de.galberex.pb.json;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class PbJsonUnsupportedToStoreConversionDataTypeException extends PbConversionException {
	/**
	 * Only forwards to the public constructor, so both ways of creating the exception build the
	 * same message and keep the same name.
	 */
	public static PbJsonUnsupportedToStoreConversionDataTypeException newInstance(final String jsonFieldName) {
		return new PbJsonUnsupportedToStoreConversionDataTypeException(jsonFieldName);
	}

	private final String jsonFieldName;

	public PbJsonUnsupportedToStoreConversionDataTypeException(final String jsonFieldName) {
		super(PbStrings.format("The data type that is stored under the JSON name \"%s\" cannot be converted.",
				PbArguments.checkNotNull(jsonFieldName, "jsonFieldName")));

		this.jsonFieldName = jsonFieldName;
	}

	public String getJsonFieldName() {
		return this.jsonFieldName;
	}
}
