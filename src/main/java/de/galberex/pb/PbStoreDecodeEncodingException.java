/*
 * Decode failure for input whose store encoding is invalid, created only through newInstance with
 * the optional location of the problem.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeEncodingException extends PbStoreDecodeException {

	public static PbStoreDecodeEncodingException newInstance(PbOptional<PbLocation> location) {
		return new PbStoreDecodeEncodingException(location);
	}

	/**
	 * Initializes {@link de.galberex.pb.PbStoreDecodeEncodingException}
	 */
	private PbStoreDecodeEncodingException(PbOptional<PbLocation> location) {
		super("Invalid store encoding.", location);
	}
}
