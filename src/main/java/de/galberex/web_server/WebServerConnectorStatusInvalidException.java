/*
 * Conversion failure for a connector status string that could not be read. The rejected text is
 * kept for callers and written into the message, and a null value is refused before the message is
 * built.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class WebServerConnectorStatusInvalidException extends PbConversionException {
	// Variables

	private final String value;

	// Constructors

	public WebServerConnectorStatusInvalidException(String value) {
		super(PbStrings.format("The web server connector status is invalid. Status: %s",
				PbArguments.checkNotNull(value, "value")));

		this.value = value;
	}

	// External

	public String getValue() {
		return value;
	}
}
