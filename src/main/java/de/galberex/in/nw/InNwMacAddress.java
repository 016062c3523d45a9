/*
 * Represents a six-byte hardware address as an immutable value, built from a byte array or parsed
 * from text with colon or dash separators. It renders back as colon-separated uppercase hex. Both
 * factories give the private constructor a fresh array, so no caller holds a reference to the
 * stored bytes. Equality and hashing use the array contents, and ordering compares the address
 * type first, then the bytes as unsigned values.
 */
package de.galberex.in.nw;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

import java.util.Arrays;

public final class InNwMacAddress extends GenericInNwAddress {

    /**
     * Unchecked form of valueOf; the parse exception is kept as the cause.
     */
    public static final InNwMacAddress newInstance(String macAddress) {
        try {
            return valueOf(macAddress);
        } catch (PbParsingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static final InNwMacAddress newInstance(byte[] bytes) {
        if (bytes.length != 6) {
            throw new IllegalArgumentException("Invalid array length: " + bytes.length);
        }

        // The constructor stores whatever array it gets, so copying here keeps later writes to the
        // caller's array from changing this address.
        final byte[] copiedBytes = new byte[bytes.length];
        System.arraycopy(bytes, 0, copiedBytes, 0, bytes.length);

        return new InNwMacAddress(copiedBytes);
    }

    public static final InNwMacAddress valueOf(String source) throws PbParsingException {
        PbArguments.checkNotNull(source, "source");

        // Colons are tried first and dashes only when the colon split does not give six parts, so
        // the two separators cannot be mixed: "00-1A-2B:3C-4D-5E" gives 2 parts, then 5, and
        // fails.
        String[] segments = source.split(Character.toString(':'));
        if (segments.length != 6) {
            segments = source.split(Character.toString('-'));
            if (segments.length != 6) {
                throw PbParsingException.newInstance("Invalid segment count: " + segments.length);
            }
        }

        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; ++i) {
            final PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(segments[i], 16);
            // The parser must consume the whole segment and the value must lie in 0 to 0xFF, so
            // "100", which reads as 256, is rejected.
            if (!parseResult.isPresent()
                    || segments[i].length() != parseResult.get().getCharsRead()
                    || parseResult.get().intValue() < 0
                    || parseResult.get().intValue() > 0xFF) {
                throw PbParsingException.newInstance(
                        PbDeprecatedExceptionStrings.value("segments[" + i + "]", segments[i]) + " is invalid.");
            }

            // Values from 0x80 up wrap to negative bytes, so 0xFF is stored as -1; toString and
            // compareTo undo this with & 0xFF.
            bytes[i] = (byte) parseResult.get().intValue();
        }

        return new InNwMacAddress(bytes);
    }

    // -----------------------------------------------------------------------------------------------------------

    private final byte[] bytes;

    // -----------------------------------------------------------------------------------------------------------

    private InNwMacAddress(byte[] bytes) {
        PbArguments.checkNotNull(bytes, "bytes");
        this.bytes = bytes;
    }

    // -----------------------------------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public InNwAddressType getType() {
        return InNwAddressType.MAC;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InNwMacAddress)) {
            return false;
        }
        InNwMacAddress other = (InNwMacAddress) obj;
        if (!Arrays.equals(bytes, other.bytes)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Masking turns a stored -1 back into 255, which prints as "FF"; output always uses colons
        // even when the input used dashes.
        return PbIntegers.toHexString(bytes[0] & 0xFF, 2).toUpperCase()
                + ':' + PbIntegers.toHexString(bytes[1] & 0xFF, 2).toUpperCase()
                + ':' + PbIntegers.toHexString(bytes[2] & 0xFF, 2).toUpperCase()
                + ':' + PbIntegers.toHexString(bytes[3] & 0xFF, 2).toUpperCase()
                + ':' + PbIntegers.toHexString(bytes[4] & 0xFF, 2).toUpperCase()
                + ':' + PbIntegers.toHexString(bytes[5] & 0xFF, 2).toUpperCase();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(GenericInNwAddress o) {
        // Within the same type the bytes compare unsigned from the first, so 0x80 sorts after 0x7F
        // even though the signed byte -128 is smaller.
        int result = getType().compareTo(o.getType());
        if (result == 0) {
            if (!(o instanceof InNwMacAddress)) {
                throw new AssertionError("Type comparasion failed.");
            }
            final InNwMacAddress other = (InNwMacAddress) o;

            for (int i = 0; i < bytes.length; ++i) {
                final int thisByte = bytes[i] & 0xFF;
                final int otherByte = other.bytes[i] & 0xFF;

                if (thisByte < otherByte) {
                    return -1;
                } else if (thisByte > otherByte) {
                    return 1;
                }
            }
        }
        return result;
    }
}
