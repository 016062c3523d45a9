package de.galberex.base;

/**
 * Raised when one store address would hold both a value and a nested store.
 */
public class SubStoreAndValueAddressCollisionException extends ConversionException {

	public static SubStoreAndValueAddressCollisionException newInstance(StoreAddress address) {
		return new SubStoreAndValueAddressCollisionException(address);
	}

	private final StoreAddress address;

	public SubStoreAndValueAddressCollisionException(StoreAddress address) {
		// The null check runs inside the super call because it must happen before super, so a null
		// address fails before the message is formatted.
		super(Strings.format("A value and a sub store are stored under the store address \"%s\".",
				Arguments.checkNotNull(address, "address")));
		this.address = address;
	}

	public StoreAddress getAddress() {
		return address;
	}

}
