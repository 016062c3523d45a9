/*
 * Abstract base for network addresses parsed from text, where every factory here hands the string
 * to InNwMacAddress.valueOf, so MAC addresses are the only kind these factories produce.
 * newInstance turns a parse failure into IllegalArgumentException, valueOf rethrows it as
 * PbParsingException, and both fromString overloads build on newInstance and return an empty
 * PbOptional instead of throwing.
 */
package de.galberex.in.nw;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

public abstract class GenericInNwAddress implements Comparable<GenericInNwAddress> {

	public static GenericInNwAddress newInstance(String inNwAddress) {
		PbArguments.checkNotNull(inNwAddress, "inNwAddress");

		try {
			return InNwMacAddress.valueOf(inNwAddress);
		} catch (PbParsingException e) {
			throw new IllegalArgumentException("Invalid address: " + inNwAddress);
		}
	}

	public static GenericInNwAddress valueOf(String source) throws PbParsingException {
		PbArguments.checkNotNull(source, "source");

		try {
			return InNwMacAddress.valueOf(source);
		} catch (PbParsingException e) {
			throw PbParsingException.newInstance("Invalid address: " + source);
		}
	}

	public static PbOptional<GenericInNwAddress> fromString(PbOptional<String> inNwAddress) {
		PbArguments.checkNotNull(inNwAddress, "inNwAddress");

		if (inNwAddress.isPresent()) {
			return fromString(inNwAddress.get());
		}
		return PbOptional.empty();
	}

	public static PbOptional<GenericInNwAddress> fromString(String inNwAddress) {
		try {
			return PbOptional.of(newInstance(inNwAddress));
		} catch (IllegalArgumentException e) {
			return PbOptional.empty();
		}
	}

	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	GenericInNwAddress() {};

	public abstract InNwAddressType getType();

}
