/*
 * Conversion failure for a store path string that was rejected; the rejected text is put in the
 * message and kept for getValue.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class StorePathInvalidException extends PbConversionException {
	public static StorePathInvalidException newInstance(final String value) {
		return new StorePathInvalidException(value);
	}

	private final String value;

	private StorePathInvalidException(final String value) {
		// The value goes through PbArguments.checkNotNull before it is formatted into the message.
		super(PbStrings.format("The store path is invalid. Value: %s",
				PbArguments.checkNotNull(value, "value")));
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
