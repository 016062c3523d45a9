/*
 * Thrown by PbOptSeq when a prefix matches an option flagged NO_ABBREV; the message and getArg
 * carry the option text as typed, such as "--verb", and a null text is rejected.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbStrings.format;

public class PbOptDisallowedAbbreviatedOptionException extends PbException {

	public static PbOptDisallowedAbbreviatedOptionException newInstance(String optStr) {
		return new PbOptDisallowedAbbreviatedOptionException(optStr);
	}

	private final String optStr;

	private PbOptDisallowedAbbreviatedOptionException(String optStr) {
		super(format("Abbreviated option disallowed. Option: %s", checkNotNull(optStr, "optStr")));
		this.optStr = optStr;
	}

	public String getArg() {
		return optStr;
	}

}
