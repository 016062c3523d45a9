/*
 * Conversion error raised when one store address holds both a value and a sub store; the address
 * appears in the message and is kept for getAddress.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStrings;

public class SubStoreAndValueAddressCollisionException extends PbConversionException {

	public static SubStoreAndValueAddressCollisionException newInstance(PbStoreAddress address) {
		return new SubStoreAndValueAddressCollisionException(address);
	}

	private final PbStoreAddress address;

	public SubStoreAndValueAddressCollisionException(PbStoreAddress address) {
		// checkNotNull returns its argument, so the null check runs inline before super builds the
		// message.
		super(PbStrings.format("A value and a sub store are stored under the store address \"%s\".",
				PbArguments.checkNotNull(address, "address")));
		this.address = address;
	}

	public PbStoreAddress getAddress() {
		return address;
	}

}
