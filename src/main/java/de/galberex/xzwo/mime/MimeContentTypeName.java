/*
 * Wraps a "type/subtype" string that passed isOk: newInstance throws IllegalArgumentException for
 * any other text, while fromString returns an empty optional, so no instance can hold an invalid
 * name. Equality, hashing, ordering and toString all use that text unchanged, so comparison is
 * case-sensitive.
 */
package de.galberex.xzwo.mime;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * The name of a MIME content type, "type/subtype" without parameters (RFC 2045 5.1), for example "application/dtmf-relay".
 */
public final class MimeContentTypeName implements Comparable<MimeContentTypeName> {

	public static MimeContentTypeName newInstance(final String value) {
		if (!isOk(value)) {
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return new MimeContentTypeName(value);
	}

	public static PbOptional<MimeContentTypeName> fromString(final String value) {
		// Unlike newInstance, where null simply fails isOk, this overload rejects null through
		// checkNotNull before validating.
		PbArguments.checkNotNull(value, "value");

		if (!isOk(value)) {
			return PbOptional.empty();
		}

		return PbOptional.of(new MimeContentTypeName(value));
	}

	public static PbOptional<MimeContentTypeName> fromString(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");

		if (value.isPresent()) {
			return fromString(value.get());
		}

		return PbOptional.empty();
	}

	/**
	 * Both the type and the subtype must be non-empty RFC 2045 tokens: printable US-ASCII without space and without tspecials.
	 */
	public static boolean isOk(final String value) {
		if (value == null) {
			return false;
		}
		// Splits at the first slash; a second slash lands in the subtype and fails there because
		// '/' is a tspecial, so "text/html/x" is rejected, as are "/html" (slash at index 0) and
		// "text/" (empty subtype).
		final int slash = value.indexOf('/');
		return slash > 0 && isToken(value.substring(0, slash)) && isToken(value.substring(slash + 1));
	}

	private static boolean isToken(final String token) {
		if (token.isEmpty()) {
			return false;
		}
		for (int i = 0; i < token.length(); ++i) {
			final char c = token.charAt(i);
			// Any char up to 0x20 (controls and space) or from 0x7f (DEL and non-ASCII) fails the
			// token.
			if (c <= 0x20 || c >= 0x7f || "()<>@,;:\\\"/[]?=".indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	private final String value;

	private MimeContentTypeName(final String value) {
		this.value = value;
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
		if (!(obj instanceof MimeContentTypeName)) {
			return false;
		}
		return value.equals(((MimeContentTypeName) obj).value);
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Ordering is by plain String comparison, consistent with equals.
	 */
	@Override
	public int compareTo(final MimeContentTypeName other) {
		return value.compareTo(other.value);
	}
}
