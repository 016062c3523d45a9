/*
 * Models a 16-byte identifier written as exactly 32 uppercase hexadecimal characters. Random
 * instances come from a lazily created SecureRandom. Every construction path passes through isOk
 * in the constructor, so a held identifier always has that form. Identifiers convert to a buffer
 * either as ASCII text or as the 16 decoded bytes.
 */
package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;

import java.security.SecureRandom;

public final class PbIdentifier implements Comparable<PbIdentifier> {

    // == Constants

    private static final int BYTES = 16;
    private static final int CHARS = 2 * BYTES;

    // == Static Methods

    @GwtIncompatible
    public static PbIdentifier newRandomInstance() {
        final SecureRandom generator = Holder.numberGenerator;
        final byte[] bytes = new byte[BYTES];
        generator.nextBytes(bytes);
        StringBuilder identifier = new StringBuilder();
        for (byte currentByte : bytes) {
            // Integer.toHexString drops the leading zero, so byte 0x0A would give "a"; the padding
            // and the uppercasing together make it "0A", keeping every byte at two characters.
            if ((currentByte & 0xFF) < 16) {
                identifier.append('0');
            }
            identifier.append(Integer.toHexString(currentByte & 0xFF).toUpperCase());
        }
        return new PbIdentifier(identifier.toString());
    }

    public static PbIdentifier newInstance(String identifier) {
        return new PbIdentifier(identifier);
    }

    public static PbOptional<PbIdentifier> fromBuffer(PbBuffer identifier) {
        PbArguments.checkNotNull(identifier, "identifier");
        return fromString(identifier.readAsciiString());
    }

    public static PbOptional<PbIdentifier> fromString(String identifier) {
        // This returns empty for a malformed string, whereas newInstance throws
        // IllegalArgumentException through the constructor.
        if (isOk(identifier)) {
            return PbOptional.of(PbIdentifier.newInstance(identifier));
        }
        return PbOptional.empty();
    }

    public static PbOptional<PbIdentifier> fromString(PbOptional<String> identifier) {
        PbArguments.checkNotNull(identifier, "identifier");
        if (identifier.isPresent()) {
            return fromString(identifier.get());
        }
        return PbOptional.empty();
    }

    public static final boolean isOk(String identifier) {
        PbArguments.checkNotNull(identifier, "identifier");
        // The length check comes first, so a string of the wrong length is rejected before any
        // character is examined.
        if (identifier.length() != CHARS) {
            return false;
        }
        final int l = identifier.length();
        for (int i = 0; i < l; i++) {
            final char cChar = identifier.charAt(i);
            // Only digits and uppercase A to F pass, so a lowercase "ab" fails even though it is
            // valid hex.
            if (((cChar < '0') || (cChar > '9')) && ((cChar < 'A') || (cChar > 'F'))) {
                return false;
            }
        }
        return true;
    }

    // == Inner Classes

    @GwtIncompatible
    private static class Holder {

        // Have to wrap this in a holder to prevent GWT from loading SecureRandom
        static final SecureRandom numberGenerator = new SecureRandom();
    }

    // == Variables

    private final String identifier;

    // == Constructors

    private PbIdentifier(String identifier) {
        // Validation happens here, so newInstance, fromString and newRandomInstance all share the
        // same guarantee.
        if (!isOk(identifier)) {
            throw new IllegalArgumentException("Illegal identifier: " + identifier);
        }
        this.identifier = identifier;
    }

    // == Public Methods

    public PbBuffer toBuffer() {
        return PbBuffer.Builder.newInstance().appendAscii(this.identifier).build();
    }

    public PbBuffer toHexBuffer() {
        byte[] bytes = new byte[BYTES];
        for (int i = 0; i < BYTES; i++) {
            // Each character pair decodes to 0 to 255, and the cast keeps the low eight bits, so
            // "FF" becomes byte -1.
            bytes[i] = (byte) Integer.parseInt(this.identifier.substring(2 * i, 2 * i + 2), 16);
        }
        return PbBuffer.copyOf(bytes);
    }

    @Override
    public int hashCode() {
        return this.identifier.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbIdentifier)) {
            return false;
        }
        PbIdentifier other = (PbIdentifier) obj;
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.identifier;
    }

    @Override
    public int compareTo(PbIdentifier other) {
        return this.identifier.compareTo(other.identifier);
    }

    public int compareToIgnoreCase(PbIdentifier other) {
        return this.identifier.compareToIgnoreCase(other.identifier);
    }

}
