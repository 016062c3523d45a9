/*
 * Decode failure for a store in which the same address occurs twice; it is created through
 * newInstance with the optional input location.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeDuplicateException extends PbStoreDecodeException {

	public static PbStoreDecodeDuplicateException newInstance(PbOptional<PbLocation> location) {
		return new PbStoreDecodeDuplicateException(location);
	}

	/**
	 * Initializes {@link de.galberex.pb.PbStoreDecodeDuplicateException}
	 */
	private PbStoreDecodeDuplicateException(PbOptional<PbLocation> location) {
		super("Duplicate address in store.", location);
	}
}
