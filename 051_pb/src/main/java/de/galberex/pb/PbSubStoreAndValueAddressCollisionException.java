/*
 * Conversion exception for a store address that holds both a value and a sub store. It puts the
 * address into its message and keeps it for getAddress.
 */
package de.galberex.pb;

public class PbSubStoreAndValueAddressCollisionException
		extends PbConversionException {
	
	private final PbStoreAddress address;
	
	public static PbSubStoreAndValueAddressCollisionException newInstance(final PbStoreAddress address) {
		return new PbSubStoreAndValueAddressCollisionException(address);
	}
	
	public PbSubStoreAndValueAddressCollisionException(final PbStoreAddress address) {
		super(PbStrings.format("A value and a sub store are stored under the store address \"%s\".",
				PbArguments.checkNotNull(address, "address")));
		this.address = address;
	}
	
	public PbStoreAddress getAddress() {
		return address;
	}
	
}
