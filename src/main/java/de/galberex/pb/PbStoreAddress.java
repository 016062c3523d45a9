/*
 * Wraps a string used as a key inside a PbStore. A valid address is non-empty and contains only
 * ASCII letters, digits, underscore and hyphen. The factories differ only in how a bad string is
 * reported: IllegalArgumentException, a checked PbStoreAddressInvalidException, or an empty
 * PbOptional. fromIndex and toIndex map array positions to zero-padded decimal addresses and back.
 * Equality, hashing and natural ordering are case-sensitive on the raw string.
 */
package de.galberex.pb;

import de.galberex.base.InvalidStoreAddressException;

public final class PbStoreAddress implements Comparable<PbStoreAddress> {

	public static PbStoreAddress newInstance(String address) {
		try {
			return fromStringOrFail(address);
		} catch (PbStoreAddressInvalidException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**Creates an instance without validating the address.*/
	public static PbStoreAddress _newInstanceUnchecked(String address) {
		PbArguments.checkNotNull(address, "address");
		return new PbStoreAddress(address);
	}

	public static PbOptional<PbStoreAddress> fromString(String str) {
		PbArguments.checkNotNull(str, "str");
		try {
			return PbOptional.of(fromStringOrFail(str));
		} catch (PbStoreAddressInvalidException e) {
			return PbOptional.empty();
		}
	}

	/**
	 * Unlike the String overload, an absent input also gives an empty result rather than an error.
	 */
	public static PbOptional<PbStoreAddress> fromString(PbOptional<String> str) {
		PbArguments.checkNotNull(str, "str");
		try {
			return fromStringOrFail(str);
		} catch (PbStoreAddressInvalidException e) {
			return PbOptional.empty();
		}
	}

	public static PbStoreAddress fromStringOrFail(String str) throws PbStoreAddressInvalidException {
		PbArguments.checkNotNull(str, "str");
		if (isOk(str) == false) {
			throw PbStoreAddressInvalidException.newInstance(str);
		}
		return new PbStoreAddress(str);
	}

	public static PbOptional<PbStoreAddress> fromStringOrFail(PbOptional<String> str)
			throws PbStoreAddressInvalidException {
		PbArguments.checkNotNull(str, "str");
		if (str.isPresent() == false) {
			return PbOptional.empty();
		}
		return PbOptional.<PbStoreAddress> of(fromStringOrFail(str.get()));
	}

	/**
	 * The empty string fails; "a-b_9" passes, while "a.b" or a non-ASCII letter fails, because
	 * only the ASCII ranges are tested.
	 */
	public static boolean isOk(String address) {
		PbArguments.checkNotNull(address, "address");
		if (address.length() < 1) {
			return false;
		}
		for (int i = 0; i < address.length(); i++) {
			char c = address.charAt(i);
			if (!(c >= '0' && c <= '9') && !(c >= 'A' && c <= 'Z') && !(c >= 'a' && c <= 'z')
					&& !(c == '_') && !(c == '-')) {
				return false;
			}
		}
		return true;
	}

	public static void check(String address) throws InvalidStoreAddressException {
		if (!isOk(address)) {
			throw new InvalidStoreAddressException(address);
		}
	}

	/**
	 * Pads the index to the width of the largest index, size - 1, so that addresses of one array
	 * sort as strings in index order. For size 12 the width is 2, giving "00" to "11"; size 0 uses
	 * width 1.
	 */
	public final static PbStoreAddress fromIndex(final int index, int size) {
		final int digitCount = size == 0 ? 1 : PbIntegers.getDigitCount(size - 1);
		return new PbStoreAddress(PbIntegers.toString(index, digitCount, '0'));
	}

	private final String address;

	private PbStoreAddress(String address) {
		this.address = address;
	}

	/**
	 * Returns -1 unless the whole address parses as a base-10 integer; "7a" gives -1 because
	 * parsing stops before the end of the string.
	 */
	public int toIndex() {
		PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(address, 10);
		if (parseResult.isPresent() == false || parseResult.get().getCharsRead() != address.length()) {
			return -1;
		}
		else {
			return parseResult.get().intValue();
		}
	}

	/**
	 * Returns this instances hash code.
	 */
	@Override
	public int hashCode() {
		return address.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof PbStoreAddress == false) {
			return false;
		}
		PbStoreAddress other = (PbStoreAddress) obj;
		if (!address.equals(other.address)) {
			return false;
		}
		return true;
	}

	public boolean equalsIgnoreCase(PbStoreAddress address) {
		return this.address.equalsIgnoreCase(address.address);
	}

	@Override
	public String toString() {
		return address;
	}

	@Override
	public int compareTo(PbStoreAddress other) {
		// Plain String ordering by UTF-16 code units, so uppercase sorts before lowercase; with
		// fromIndex padding this matches numeric order.
		return this.address.compareTo(other.address);
	}

	public int compareToIgnoreCase(PbStoreAddress other) {
		return this.address.compareToIgnoreCase(other.address);
	}
}
