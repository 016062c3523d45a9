/*
 * Signals invalid character encoding in the input, with an optional location and a fixed message.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/** The input contained an invalid charset encoding. */
public class PbJsonDecodeCharsetException extends PbJsonDecodeException {
	/**
	 * Each call returns a new instance. Pass PbOptional.empty() when no location is known.
	 */
	public static PbJsonDecodeCharsetException newInstance(PbOptional<PbLocation> location) {
		return new PbJsonDecodeCharsetException(location);
	}

	private PbJsonDecodeCharsetException(PbOptional<PbLocation> location) {
		super("Invalid charset encoding.", location);
	}
}
