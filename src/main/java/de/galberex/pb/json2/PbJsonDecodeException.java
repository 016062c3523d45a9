package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/** The base class for all JSON decode exceptions. */
public abstract class PbJsonDecodeException extends PbConversionException {
	private final PbOptional<PbLocation> location;

	protected PbJsonDecodeException(String message, PbOptional<PbLocation> location) {
		super(message);
		// Absence of a position must be passed as empty, never as null.
		PbArguments.checkNotNull(location, "location");
		this.location = location;
	}

	/** The location within the input where the error occurred. */
	public PbOptional<PbLocation> getLocation() {
		return location;
	}
}
