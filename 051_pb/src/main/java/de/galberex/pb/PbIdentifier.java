/*
 * Wraps a string of exactly 32 characters, each a digit or an uppercase letter A to F, which is 16
 * bytes written as hex. Every instance goes through the private constructor, which throws for
 * strings that fail isOk, while the fromString and fromBuffer factories return an empty optional
 * instead. Random instances come from a SecureRandom held in a nested class. Equality, hashing and
 * both comparisons all work directly on the wrapped string.
 */
package de.galberex.pb;

import com.google.gwt.core.shared.GwtIncompatible;

import java.security.SecureRandom;

/**
 * A identifier.
 */
public final class PbIdentifier implements Comparable<PbIdentifier> {

	/**
	 * Builds the 32-character form byte by byte: each byte is masked to 0..255 and written as two
	 * uppercase hex digits, so the result always passes isOk.
	 */
	@GwtIncompatible
	public static PbIdentifier newRandomInstance() {
		final SecureRandom numberGenerator = Holder.numberGenerator;
		final byte[] bytes = new byte[BYTES];
		numberGenerator.nextBytes(bytes);
		final StringBuilder identifier = new StringBuilder();
		for(byte currentByte : bytes) {
			// Integer.toHexString drops leading zeros, so values below 0x10 need a padding '0';
			// for example, byte 10 gives "A", which is padded to "0A", and byte -1 masks to 255,
			// which gives "FF".
			if ((currentByte & 0xFF) < 0x10) {
				identifier.append('0');
			}
			identifier.append(Integer.toHexString(currentByte & 0xFF).toUpperCase());
		}
		return newInstance(identifier.toString());
	}
	
	public static PbIdentifier newInstance(final String identifier) {
		return new PbIdentifier(identifier);
	}

	public static PbOptional<PbIdentifier> fromBuffer(final PbBuffer identifier) {
		PbArguments.checkNotNull(identifier, "identifier");
		return fromString(identifier.readAsciiString());
	}

	/**
	 * A malformed string gives an empty result here, unlike newInstance, which throws
	 * IllegalArgumentException.
	 */
	public static PbOptional<PbIdentifier> fromString(final String identifier) {
		if (isOk(identifier)) {
			return PbOptional.of(newInstance(identifier));
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<PbIdentifier> fromString(final PbOptional<String> identifier) {
		PbArguments.checkNotNull(identifier, "identifier");
		if (identifier.isPresent()) {
			return fromString(identifier.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static final boolean isOk(final String identifier) {
		PbArguments.checkNotNull(identifier, "identifier");
		// The length is checked first, so strings of 31 or 33 characters are rejected without
		// scanning them.
		if (identifier.length() != CHARS) {
			return false;
		}
		final int length = identifier.length();
		for(int i = 0; i < length; ++i) {
			final char c = identifier.charAt(i);
			// Lowercase a to f are rejected, so "0a" followed by 30 valid characters fails.
			if (! ((('0' <= c) && (c <= '9')) || (('A' <= c) && (c <= 'F')))) {
				return false;
			}
		}
		return true;
	}

	private PbIdentifier(final String identifier) {
		if(!isOk(identifier)) {
			throw new IllegalArgumentException("Illegal identifier: "+identifier);
		}
		this.identifier = identifier;
	}

	/**
	 * Writes the 32 hex characters as ASCII, which is the form that fromBuffer reads back.
	 */
	public PbBuffer toBuffer() {
		return PbBuffer.Builder.newInstance().appendAscii(identifier).build();
	}

	/**
	 * Reverses the encoding in newRandomInstance: each pair is parsed base 16, so "FF" gives 255,
	 * which the cast to byte turns into -1. The constructor's check guarantees every pair parses.
	 */
	public PbBuffer toHexBuffer() {
		final byte[] bytes = new byte[BYTES];
		for(int i = 0 ; i < BYTES ; ++i) {
			bytes[i] = (byte)Integer.parseInt(identifier.substring(2*i, 2*i+2), 16);
		}
		return PbBuffer.copyOf(bytes);
	}

	@Override
	public int hashCode() {
		return identifier.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbIdentifier)) {
			return false;
		}
		final PbIdentifier other = (PbIdentifier) obj;
		if (!identifier.equals(other.identifier)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return identifier;
	}

	@Override
	public int compareTo(final PbIdentifier other) {
		return identifier.compareTo(other.identifier);
	}
	
	/**
	 * The characters are only digits and uppercase A to F, so this gives the same order as
	 * compareTo.
	 */
	public int compareToIgnoreCase(final PbIdentifier other) {
		return identifier.compareToIgnoreCase(other.identifier);
	}

	private static final int BYTES = 16;
	private static final int CHARS = 2 * BYTES;

	/**
	 * The generator is created on the first call to newRandomInstance, when this class is loaded,
	 * and is then shared by all later calls.
	 */
	@GwtIncompatible
	private static class Holder {
		static final SecureRandom numberGenerator = new SecureRandom();
	}

	private final String identifier;

}
