/*
 * Decode failure raised when the input nests deeper than the decoder allows; it carries the
 * optional location of the offending input.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeDepthException extends PbStoreDecodeException {

	public static PbStoreDecodeDepthException newInstance(PbOptional<PbLocation> location) {
		return new PbStoreDecodeDepthException(location);
	}

	/**
	 * Initializes {@link de.galberex.pb.PbStoreDecodeDepthException}
	 */
	private PbStoreDecodeDepthException(PbOptional<PbLocation> location) {
		super("Maximum nesting depth exceeded.", location);
	}
}
