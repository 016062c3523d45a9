/*
 * Signals that a JSON object repeated a member name. It carries an optional location and a fixed
 * message.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

/**
 * A duplicate member name appeared in a JSON object.
 */
public class PbJsonDecodeDuplicateException extends PbJsonDecodeException {
	/**
	 * Each call returns a new instance. The location is given as an optional.
	 */
	public static PbJsonDecodeDuplicateException newInstance(PbOptional<PbLocation> location) {
		return new PbJsonDecodeDuplicateException(location);
	}

	private PbJsonDecodeDuplicateException(PbOptional<PbLocation> location) {
		super("Duplicate member name in JSON object.", location);
	}
}
