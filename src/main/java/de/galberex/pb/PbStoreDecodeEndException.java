/*
 * Decode failure raised when the input ends before the store is complete, carrying the optional
 * location at which it ended.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeEndException extends PbStoreDecodeException {

	public static PbStoreDecodeEndException newInstance(PbOptional<PbLocation> location) {
		return new PbStoreDecodeEndException(location);
	}

	/**
	 * Initializes {@link de.galberex.pb.PbStoreDecodeEndException}
	 */
	private PbStoreDecodeEndException(PbOptional<PbLocation> location) {
		super("Inexpected end of input.", location);
	}

}
