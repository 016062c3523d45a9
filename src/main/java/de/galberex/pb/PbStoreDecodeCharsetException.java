/*
 * Decode failure reporting an invalid character set encoding in the input, with the optional
 * location where decoding stopped attached.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeCharsetException extends PbStoreDecodeException {

	public static PbStoreDecodeCharsetException newInstance(PbOptional<PbLocation> location) {
		return new PbStoreDecodeCharsetException(location);
	}

	/**
	 * Initializes {@link de.galberex.pb.PbStoreDecodeCharsetException}
	 */
	private PbStoreDecodeCharsetException(PbOptional<PbLocation> location) {
		super("Invalid charset encoding.", location);
	}
}
