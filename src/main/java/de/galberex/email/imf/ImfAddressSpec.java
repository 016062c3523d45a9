package de.galberex.email.imf;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

/**
 * IMF address specification.
 */
public final class ImfAddressSpec implements Comparable<ImfAddressSpec> {
	/** Value of the instance. */
	private final String value;

	/**
	 * Checks whether the given address spec string is ok.
	 *
	 * @param addressSpecStr address spec string to check
	 * @return true if the given address spec string is ok, false otherwise
	 */
	public static boolean isOk(final String addressSpecStr) {
		PbArguments.checkNotNull(addressSpecStr, "addressSpecStr");

		// The only check is for an "@" anywhere in the string, so " @ " or "a@b@c" pass; it does
		// not verify address syntax.
		return addressSpecStr.contains("@");
	}

	/**
	 * Creates a new instance.
	 *
	 * @param value value of the instance to create
	 * @return created instance
	 */
	public static ImfAddressSpec newInstance(final String value) {
		return new ImfAddressSpec(value);
	}

	/**
	 * Decodes the given string.
	 *
	 * @param source string to decode
	 * @return decoded instance
	 * @throws ParsingException if parsing fails
	 */
	public static ImfAddressSpec decode(final String source) throws PbParsingException {
		if (!ImfAddressSpec.isOk(source)) {
			throw PbParsingException.newInstance("Invalid address spec: " + source);
		}

		return ImfAddressSpec.newInstance(source);
	}

	/**
	 * Converts the given optional address spec string to an instance.
	 *
	 * @param addressSpecStr address spec string to convert
	 * @return created instance, or empty if absent or not ok
	 */
	public static PbOptional<ImfAddressSpec> fromString(final PbOptional<String> addressSpecStr) {
		PbArguments.checkNotNull(addressSpecStr, "addressSpecStr");

		if (addressSpecStr.isPresent()) {
			return fromString(addressSpecStr.get());
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Converts the given address spec string to an instance.
	 *
	 * @param addressSpecStr address spec string to convert
	 * @return created instance, or empty if not ok
	 */
	public static PbOptional<ImfAddressSpec> fromString(final String addressSpecStr) {
		// Unlike decode, this path turns a string without "@" into an empty result instead of
		// throwing. A null string fails in isOk's null check rather than giving empty.
		if (!isOk(addressSpecStr)) {
			return PbOptional.empty();
		} else {
			return PbOptional.of(newInstance(addressSpecStr));
		}
	}

	/**
	 * Constructor.
	 *
	 * @param value value of the instance to create
	 */
	private ImfAddressSpec(final String value) {
		// The check runs on the untrimmed value but the stored value is trimmed, so " a@b "
		// becomes "a@b". Equality, hashing and ordering all use the trimmed form.
		if (!isOk(value)) {
			throw new IllegalArgumentException("Invalid address spec: " + value);
		}

		this.value = value.trim();
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof ImfAddressSpec) {
			final ImfAddressSpec other = (ImfAddressSpec) obj;
			if (!value.equals(other.value)) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public int compareTo(final ImfAddressSpec o) {
		// Ordering is case-sensitive, consistent with equals, so "A@x" and "a@x" are distinct and
		// sort apart; use compareToIgnoreCase when case should not matter.
		return this.value.compareTo(o.value);
	}

	/**
	 * Compares this instance to the given instance ignoring case.
	 *
	 * @param o instance to compare to this instance
	 * @return negative integer, zero, or a positive integer as this instance is less than, equal
	 *         to, or greater than the given instance
	 */
	public int compareToIgnoreCase(final ImfAddressSpec o) {
		return this.value.compareToIgnoreCase(o.value);
	}
}
