/*
 * Signals an invalid JSON token. It carries an optional location and a fixed message.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/** An invalid JSON token was encountered. */
public class PbJsonDecodeTokenException extends PbJsonDecodeException {
	/**
	 * Each call returns a new instance. The location must not be null.
	 */
	public static PbJsonDecodeTokenException newInstance(PbOptional<PbLocation> location) {
		return new PbJsonDecodeTokenException(location);
	}

	private PbJsonDecodeTokenException(PbOptional<PbLocation> location) {
		super("Invalid JSON token.", location);
	}
}
