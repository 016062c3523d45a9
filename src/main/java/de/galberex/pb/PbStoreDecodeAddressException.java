/*
 * Decode failure caused by an invalid address in the input. It is created only through
 * newInstance, which records the optional location of the problem.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeAddressException extends PbStoreDecodeException {

	public static PbStoreDecodeAddressException newInstance(PbOptional<PbLocation> location) {
		return new PbStoreDecodeAddressException(location);
	}

	/**
	 * Initializes {@link de.galberex.pb.PbStoreDecodeAddressException}
	 */
	private PbStoreDecodeAddressException(PbOptional<PbLocation> location) {
		super("Invalid address.", location);
	}
}
