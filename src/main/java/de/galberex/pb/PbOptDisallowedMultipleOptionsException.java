/*
 * Thrown when an option flagged ONCE appears again in the same sequence; getArg returns the
 * spelling of the repeat, long or short, such as "-o".
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbStrings.format;

public class PbOptDisallowedMultipleOptionsException extends PbException {

	public static PbOptDisallowedMultipleOptionsException newInstance(String optStr) {
		return new PbOptDisallowedMultipleOptionsException(optStr);
	}

	private final String optStr;

	private PbOptDisallowedMultipleOptionsException(String optStr) {
		super(format("Multiple options disallowed. Option: %s", checkNotNull(optStr, "optStr")));
		this.optStr = optStr;
	}

	public String getArg() {
		return optStr;
	}

}
