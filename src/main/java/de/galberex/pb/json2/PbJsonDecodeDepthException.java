/*
 * Signals that the input exceeded the allowed nesting depth. It carries an optional location and a
 * fixed message.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/** The maximum nesting depth was exceeded. */
public class PbJsonDecodeDepthException extends PbJsonDecodeException {
	/**
	 * Each call returns a new instance. The location must not be null.
	 */
	public static PbJsonDecodeDepthException newInstance(PbOptional<PbLocation> location) {
		return new PbJsonDecodeDepthException(location);
	}

	private PbJsonDecodeDepthException(PbOptional<PbLocation> location) {
		super("Maximum nesting depth exceeded.", location);
	}
}
