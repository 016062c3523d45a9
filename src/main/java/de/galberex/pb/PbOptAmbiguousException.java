/*
 * Exception for an abbreviated option that matches more than one option. It keeps the option text
 * so callers can read it back.
 */
package de.galberex.pb;

public class PbOptAmbiguousException extends PbException {
	private final String optStr;

	public static PbOptAmbiguousException newInstance(String optStr) {
		return new PbOptAmbiguousException(optStr);
	}

	private PbOptAmbiguousException(String optStr) {
		// Null-checked inside the super argument, because no statement may run before the super
		// call.
		super(PbStrings.format("The abbreviated option is ambiguous. Option: %s",
				PbArguments.checkNotNull(optStr, "optStr")));
		this.optStr = optStr;
	}

	public String getOptStr() {
		return optStr;
	}
}
