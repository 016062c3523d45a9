/*
 * Conversion exception for a missing JSON key, with the message "Missing entry: " followed by that
 * key.
 */
package de.galberex.anfe.rest;

import de.galberex.pb.PbConversionException;

public class MissingJsonEntryException extends PbConversionException {

	public static MissingJsonEntryException newInstance(String missingKey) {
		return new MissingJsonEntryException(missingKey);
	}

	private MissingJsonEntryException(String missingKey) {
		super("Missing entry: " + missingKey);
	}

}
