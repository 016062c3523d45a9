/*
 * Wraps an email address string as an immutable, comparable value whose only validity rule is
 * containing an "@". Callers choose how failure shows: decode throws PbParsingException,
 * newInstance throws IllegalArgumentException from the constructor, and both fromString overloads
 * return an empty PbOptional.
 */
package de.galberex.lod;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

public final class LodEmailAddress
		implements Comparable<LodEmailAddress> {
	
	/**
	 * Tests the raw, untrimmed text; null goes to PbArguments.checkNotNull before any test.
	 */
	public static boolean isOk(
			String emailAddress) {
		PbArguments.checkNotNull(emailAddress, "emailAddress");
		return emailAddress.contains("@");
	}

	public static LodEmailAddress newInstance(
			String value) {
		return new LodEmailAddress(value);
	}

	public static LodEmailAddress decode(
			String source)
			throws PbParsingException {
		if (!isOk(source)) {
			throw PbParsingException.newInstance("Invalid email address: " + source);
		}
		return newInstance(source);
	}

	public static PbOptional<LodEmailAddress> fromString(
			PbOptional<String> emailAddress) {
		PbArguments.checkNotNull(emailAddress, "emailAddress");
		if (emailAddress.isPresent()) {
			return fromString(emailAddress.get());
		}
		return PbOptional.empty();
	}

	public static PbOptional<LodEmailAddress> fromString(
			String emailAddress) {
		if (!isOk(emailAddress)) {
			return PbOptional.empty();
		}
		return PbOptional.of(newInstance(emailAddress));
	}

	private final String value;
	
	private LodEmailAddress(
			String value) {
		if (!isOk(value)) {
			throw new IllegalArgumentException("Invalid email address: " + value);
		}
		// Validation ran on the untrimmed text but the trimmed form is stored, so " a@b " and
		// "a@b" give equal instances with one hashCode and toString "a@b".
		this.value = value.trim();
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public boolean equals(
			Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LodEmailAddress)) {
			return false;
		}
		LodEmailAddress other = (LodEmailAddress) obj;
		if (!this.value.equals(other.value)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public int compareTo(
			LodEmailAddress o) {
		return this.value.compareTo(o.value);
	}

	/**
	 * Unlike compareTo, which uses case-sensitive String.compareTo, "A@x" against "a@x" gives 0
	 * here, while equals still treats them as different.
	 */
	public int compareToIgnoreCase(
			LodEmailAddress o) {
		return this.value.compareToIgnoreCase(o.value);
	}
}
