/*
 * Thrown when an option that requires an argument has nothing to take it from; getArg returns the
 * option text, such as "-o" or "--output".
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbStrings.format;

public class PbOptMissingArgumentException extends PbException {

	public static PbOptMissingArgumentException newInstance(String optStr) {
		return new PbOptMissingArgumentException(optStr);
	}

	private final String optStr;

	private PbOptMissingArgumentException(String string) {
		super(format("Argument missing. Option: %s", checkNotNull(string, "optStr")));
		this.optStr = string;
	}

	public String getArg() {
		return optStr;
	}

}
