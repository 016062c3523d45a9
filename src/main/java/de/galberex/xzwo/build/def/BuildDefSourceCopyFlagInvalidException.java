/*
 * Signals a string that names no copy flag, keeping the rejected string for callers and including
 * it in the message.
 */
package de.galberex.xzwo.build.def;

import javax.annotation.Nonnull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class BuildDefSourceCopyFlagInvalidException extends PbConversionException {
	private final String value;

	public BuildDefSourceCopyFlagInvalidException(@Nonnull final String value) {
		// checkNotNull returns its argument, so the null check runs before the message is
		// formatted.
		super(PbStrings.format("The build definition copy flag is invalid. Source flag: %s", PbArguments.checkNotNull(value, "value")));
		this.value = value;
	}

	@Nonnull
	public String getValue() {
		return value;
	}
}
