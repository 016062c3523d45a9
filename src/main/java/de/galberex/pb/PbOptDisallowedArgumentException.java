/*
 * Thrown when an inline "=value" is given to a long option without ARGUMENT; getArg returns the
 * option text, such as "--verbose", not the rejected value.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbStrings.format;

public class PbOptDisallowedArgumentException extends PbException {

	public static PbOptDisallowedArgumentException newInstance(String optStr) {
		return new PbOptDisallowedArgumentException(optStr);
	}

	private final String optStr;

	private PbOptDisallowedArgumentException(String string) {
		super(format("Argument disallowed. Option: %s", checkNotNull(string, "optStr")));
		this.optStr = string;
	}

	public String getArg() {
		return optStr;
	}

}
