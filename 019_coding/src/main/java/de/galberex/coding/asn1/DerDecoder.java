package de.galberex.coding.asn1;

import de.galberex.base.Arguments;
import de.galberex.base.Buffer;
import de.galberex.base.InsufficientRemainingDataException;
import de.galberex.base.ParsingException;
import de.galberex.base.UnreachableCodeError;

import java.math.BigInteger;

/**
 * Sequential decoder over one buffer. Every read advances the offset, so a single instance is
 * stateful and is read in order from the start.
 */
public final class DerDecoder {

    private static final int CLASS_UNIVERSAL = 0;
    /**
     * These are the top two identifier bits: 64 = 0b01000000, 128 = 0b10000000 and 192 =
     * 0b11000000.
     */
    private static final int CLASS_APPLICATION = 64;
    private static final int CLASS_CONTEXT = 128;
    private static final int CLASS_PRIVATE = 192;

    /**
     * Bit 6 of the identifier byte (0b00100000) marks a constructed encoding.
     */
    private static final int CONSTRUCTED = 32;

    // Tags.
    private static final int TAG_EOC = 0;
    private static final int TAG_BOOLEAN = 1;
    private static final int TAG_INTEGER = 2;
    private static final int TAG_BIT_STRING = 3;
    private static final int TAG_OCTET_STRING = 4;
    private static final int TAG_NULL = 5;
    private static final int TAG_OBJECT_IDENTIFIER = 6;
    private static final int TAG_OBJECT_DESCRIPTOR = 7;
    private static final int TAG_EXTERNAL = 8;
    private static final int TAG_REAL = 9;
    private static final int TAG_ENUMERATED = 10;
    private static final int TAG_EMBEDDED_PDV = 11;
    private static final int TAG_UTF8_STRING = 12;
    private static final int TAG_RELATIVE_OID = 13;
    private static final int TAG_SEQUENCE = 16;
    private static final int TAG_SET = 17;
    private static final int TAG_NUMERIC_STRING = 18;
    private static final int TAG_PRINTABLE_STRING = 19;
    private static final int TAG_T61_STRING = 20;
    private static final int TAG_VIDEOTEX_STRING = 21;
    private static final int TAG_IA5_STRING = 22;
    private static final int TAG_UTC_TIME = 23;
    private static final int TAG_GENERALIZED_TIME = 24;
    private static final int TAG_GRAPHIC_STRING = 25;
    private static final int TAG_VISIBLE_STRING = 26;
    private static final int TAG_GENERAL_STRING = 27;
    private static final int TAG_UNIVERSAL_STRING = 28;
    private static final int TAG_CHARACTER_STRING = 29;
    private static final int TAG_BMP_STRING = 30;

    /**
     * A low-tag value of 31 (0b11111) means the tag number continues in the following bytes.
     */
    private static final int TAG_LONG_FORM_TAG = 31;

    /**
     * Returns a new {@code DerDecoder} bound to the specified {@link Buffer}.
     *
     * @param inputBuffer The {@link Buffer} containing the input data.
     *
     * @return Returns a new {@code DerDecoder} bound to the specified
     * {@code Buffer}.
     */
    public static final DerDecoder newInstance(Buffer inputBuffer) {
        return new DerDecoder(inputBuffer);
    }

    private Buffer buffer;
    /**
     * Starts at 0 and only moves forward. It never passes buffer.size(), because checkRemaining
     * guards every read.
     */
    private int offset;

    /**
     * Private constructor which accepts the same arguments as
     * {@link #newInstance(Buffer)}.
     */
    private DerDecoder(Buffer inputBuffer) {
        Arguments.checkNotNull(inputBuffer, "inputBuffer");

        this.buffer = inputBuffer;
    }

    /**
     * Returns the {@code Buffer} used.
     *
     * @return The {@code Buffer} used.
     */
    public Buffer getBuffer() {
        return buffer;
    }

    /**
     * Ensures that all bytes have been read.
     */
    public void ensureEof() throws ParsingException {
        int remaining = remaining();
        // Use this after the last expected object so that extra bytes after it are rejected.
        if (remaining != 0) {
            throw ParsingException.newInstance("Unexpected trailing bytes found: " + remaining);
        }
    }

    /**
     * Returns the number of remaining bytes until the end of file (EOF) is
     * reached.
     *
     * @return The number of remaining bytes.
     */
    public int remaining() {
        return buffer.size() - offset;
    }

    /**
     * Decodes an ASN.1 object. At this point we do not support context
     * specific tagging.
     *
     * @return The decoded object.
     * @throws ParsingException If the input data is malformed.
     */
    public Asn1Object decodeObject() throws ParsingException {
        // Read identifier.

        // Class Type
        int identifier = readByte();

        Asn1Class classType;
        // Only the top two bits are kept, so the result is always one of the four cases below.
        int classTypeInt = (identifier & 0b11000000);
        switch (classTypeInt) {
            case CLASS_UNIVERSAL:
                classType = Asn1Class.UNIVERSAL;
                break;
            case CLASS_APPLICATION:
                classType = Asn1Class.APPLICATION;
                break;
            case CLASS_CONTEXT:
                classType = Asn1Class.CONTEXT_SPECIFIC;
                break;
            case CLASS_PRIVATE:
                classType = Asn1Class.PRIVATE;
                break;
            default:
                // This should never happen because all bit combinations are cases.
                throw new UnreachableCodeError();
        }

        // Is constructed?
        boolean constructed = ((identifier & CONSTRUCTED) == CONSTRUCTED);

        // Type
        int tag = identifier & 0b00011111;
        // The long-form tag bytes are consumed, each one with the high bit set meaning another
        // follows. The tag stays 31, so such objects fall through to the default case below.
        if (tag == TAG_LONG_FORM_TAG) {
            // Not yet implemented.
            do {
                identifier = readByte();
            } while ((identifier & 0b10000000) != 0); // Skip the long form identifier.
        }
        
        // The length must be read before the value so that the offset ends up at the start of the
        // content.
        int length = readLength();

        // DER is TLV encoded.
        switch (tag) {
            case TAG_BOOLEAN: {
                // Only one byte is read regardless of length. With length 0 this consumes the next
                // object's byte, and with length over 1 the extra bytes stay unread.
                boolean booleanValue = (readByte() != 0);
                return Asn1Boolean.newInstance(classType, constructed, booleanValue);
            }
            case TAG_INTEGER: {
                // The content is read as big-endian two's complement, so 0xFF gives -1 and 0x00
                // 0xFF gives 255. With length 0, BigInteger throws NumberFormatException, not
                // ParsingException.
                BigInteger integerValue = new BigInteger(readBytes(length));
                return Asn1Integer.newInstance(classType, constructed, integerValue);
            }
            case TAG_OCTET_STRING: {
                Buffer octetStringValue = readBuffer(length);
                return Asn1OctetString.newInstance(classType, constructed, octetStringValue);
            }
            case TAG_SEQUENCE: {
                Buffer sequenceValue = readBuffer(length);
                return Asn1Sequence.newInstance(classType, constructed, sequenceValue);
            }
            case TAG_BMP_STRING:
            case TAG_BIT_STRING:
            case TAG_CHARACTER_STRING:
            case TAG_EMBEDDED_PDV:
            case TAG_ENUMERATED:
            case TAG_EOC:
            case TAG_EXTERNAL:
            case TAG_GENERALIZED_TIME:
            case TAG_GENERAL_STRING:
            case TAG_GRAPHIC_STRING:
            case TAG_IA5_STRING:
            case TAG_NULL:
            case TAG_NUMERIC_STRING:
            case TAG_OBJECT_DESCRIPTOR:
            case TAG_OBJECT_IDENTIFIER:
            case TAG_PRINTABLE_STRING:
            case TAG_REAL:
            case TAG_RELATIVE_OID:
            case TAG_SET:
            case TAG_T61_STRING:
            case TAG_UNIVERSAL_STRING:
            case TAG_UTC_TIME:
            case TAG_UTF8_STRING:
            case TAG_VIDEOTEX_STRING:
            case TAG_VISIBLE_STRING:
            // The tags listed above share this path, and so do any tag values not named here,
            // including 31.
            default: {
                Buffer value = readBuffer(length);
                return Asn1UnimplementedType.newInstance(classType, constructed, value);
            }
        }
    }

    /**
     * Decodes an {@link Asn1Integer}.
     *
     * @return The decoded {@code Asn1Integer}.
     */
    public Asn1Integer decodeInteger() throws ParsingException {
        Asn1Object object = decodeObject();

        // The next object is consumed even when it has the wrong type, so a failed call still
        // leaves the offset moved forward.
        if (object instanceof Asn1Integer) {
            return (Asn1Integer) object;
        } else {
            throw ParsingException.newInstance("Invalid ASN.1 integer: " + object.getClass().getSimpleName());
        }
    }

    /**
     * Decodes an {@link Asn1Sequence}.
     *
     * @return The decoded {@code Asn1Sequence}.
     */
    public Asn1Sequence decodeSequence() throws ParsingException {
        Asn1Object object = decodeObject();

        if (object instanceof Asn1Sequence) {
            return (Asn1Sequence) object;
        } else {
            throw ParsingException.newInstance("Invalid ASN.1 sequence: " + object.getClass().getSimpleName());
        }
    }

    /**
     * Decodes an {@link Asn1OctetString}.
     *
     * @return The decoded {@code Asn1OctetString}.
     */
    public Asn1OctetString decodeOctetString() throws ParsingException {
        Asn1Object object = decodeObject();

        if (object instanceof Asn1OctetString) {
            return (Asn1OctetString) object;
        } else {
            throw ParsingException.newInstance("Invalid ASN.1 octet string: " + object.getClass().getSimpleName());
        }
    }

    /**
     * Reads an 8-bit (unsigned) value from the input buffer and advances the
     * read offset by {@code 1}.
     *
     * @return The read byte.
     */
    private int readByte() throws InsufficientRemainingDataException {
        checkRemaining(1);

        // Masking with 0xFF turns a signed byte into 0..255.
        int value = (buffer.read(offset) & 0xFF);
        offset++;

        return value;
    }

    /**
     * Reads {@code count} bytes from the input buffer and advances the read
     * offset by {@code count}.
     *
     * @param count The number of bytes to read.
     * @return The read bytes.
     */
    private byte[] readBytes(int count) throws ParsingException {
        // Negative counts are rejected before any bytes are read.
        Arguments.checkGreaterOrEqual(count, "count", 0, "0");
        checkRemaining(count);

        byte[] result = new byte[count];
        buffer.read(offset, result);
        offset += result.length;

        return result;
    }

    /**
     * Reads {@code count} bytes wrapped into a new {@code Buffer} and advances
     * the read offset by {@code count}.
     *
     * @param count The number of bytes of the result {@code Buffer}.
     * @return the read bytes.
     */
    private Buffer readBuffer(int count) throws ParsingException {
        Arguments.checkGreaterOrEqual(count, "count", 0, "0");
        checkRemaining(count);

        // The result is a view at the current offset, not a copy.
        Buffer result = buffer.subBuffer(offset, count);
        offset += result.size();

        return result;
    }

    /**
     * Reads a ASN.1 length value. Both the short form and the long form with
     * at most four length bytes are supported.
     *
     * @return The read length as a {@code int} value.
     */
    private int readLength() throws ParsingException {
        int lengthByte = readByte();

        // In the short form, a clear high bit means the byte itself is the length, 0..127.
        if ((lengthByte & 0x80) == 0) {
            return lengthByte;
        }

        lengthByte &= 0x7F;
        // A limit of four length bytes is allowed, but four bytes with a leading byte of 0x80 or
        // more overflow int and give a negative length. readBytes and readBuffer then reject that
        // through their argument checks.
        if (lengthByte > 4) {
            throw ParsingException.newInstance("Length overflow detected.");
        }

        // Length bytes are big-endian; for example, 0x82 0x01 0x2C gives 1*256+44 = 300. 0x80
        // (zero bytes) yields 0.
        int length = 0;
        while (lengthByte > 0) {
            length = length * 256 + readByte();
            lengthByte--;
        }

        return length;
    }

    /**
     * Checks whether {@code count} bytes are still left. The argument
     * {@code count} must be greater or equal to zero ({@code 0}).
     *
     * @param count The required count of bytes.
     *
     * @throws InsufficientRemainingDataException If the number of remaining
     * bytes is less than the requested amount.
     */
    private void checkRemaining(int count) throws InsufficientRemainingDataException {
        Arguments.checkGreaterOrEqual(count, "count", 0, "0");

        int remaining = remaining();
        // The check compares against remaining bytes, so a count equal to remaining is allowed and
        // leaves the decoder exactly at EOF.
        if (count > remaining) {
            throw InsufficientRemainingDataException.newInstance("Insufficient remaining data: Required=" + count + ", Remaining=" + remaining);
        }
    }
}
