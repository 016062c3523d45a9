package de.galberex.pb.json2;

import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/** An invalid escape sequence in a JSON string was encountered. */
public class PbJsonDecodeEscapeException extends PbJsonDecodeException {
	/**
	 * Location may be empty when the position is unknown.
	 */
	public static PbJsonDecodeEscapeException newInstance(PbOptional<PbLocation> location) {
		return new PbJsonDecodeEscapeException(location);
	}

	private PbJsonDecodeEscapeException(PbOptional<PbLocation> location) {
		super("Invalid escape sequence.", location);
	}
}
