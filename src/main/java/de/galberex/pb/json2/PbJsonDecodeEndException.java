/*
 * Signals that the input ended too soon. It carries an optional location and a fixed message.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/** The end of the input was reached prematurely. */
public class PbJsonDecodeEndException extends PbJsonDecodeException {
	/**
	 * Each call returns a new instance. The location must not be null.
	 */
	public static PbJsonDecodeEndException newInstance(PbOptional<PbLocation> location) {
		return new PbJsonDecodeEndException(location);
	}

	private PbJsonDecodeEndException(PbOptional<PbLocation> location) {
		super("Unexpected end of input.", location);
	}
}
