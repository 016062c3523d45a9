/*
 * Thrown when a non-option element is read and the definition has no argument-only option; getArg
 * returns that element, such as "-" or any word after "--".
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbStrings.format;

public class PbOptDisallowedNonOptionArgumentException extends PbException {

	public static PbOptDisallowedNonOptionArgumentException newInstance(String arg) {
		return new PbOptDisallowedNonOptionArgumentException(arg);
	}

	private final String arg;

	private PbOptDisallowedNonOptionArgumentException(String arg) {
		super(format("Non-option argument disallowed. Argument: %s", checkNotNull(arg, "arg")));
		this.arg = arg;
	}

	public String getArg() {
		return arg;
	}

}
