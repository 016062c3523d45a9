/*
 * Signals that content followed the JSON data. It carries an optional location and a fixed
 * message.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/** Content followed the JSON data. */
public class PbJsonDecodeTrailingException extends PbJsonDecodeException {
	/**
	 * Each call returns a new instance. Pass PbOptional.empty() when no location is known.
	 */
	public static PbJsonDecodeTrailingException newInstance(PbOptional<PbLocation> location) {
		return new PbJsonDecodeTrailingException(location);
	}

	private PbJsonDecodeTrailingException(PbOptional<PbLocation> location) {
		super("Trailing content after JSON data.", location);
	}
}
