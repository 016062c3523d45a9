/*
 * Signals that a valid token appeared where it was not expected. It carries an optional location
 * and a fixed message.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/** An unexpected JSON token was encountered. */
public class PbJsonDecodeUnexpectedException extends PbJsonDecodeException {
	/**
	 * Each call returns a new instance. The location must not be null.
	 */
	public static PbJsonDecodeUnexpectedException newInstance(PbOptional<PbLocation> location) {
		return new PbJsonDecodeUnexpectedException(location);
	}

	private PbJsonDecodeUnexpectedException(PbOptional<PbLocation> location) {
		super("Unexpected JSON token.", location);
	}
}
