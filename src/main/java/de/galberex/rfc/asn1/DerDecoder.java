/*
 * Reads DER-encoded ASN.1 values one at a time from a PbBuffer, with a read offset that starts at
 * zero and only moves forward. Each decodeObject call reads an identifier octet, a length and the
 * content, then builds a typed holder for BOOLEAN, INTEGER, SEQUENCE or OCTET STRING, or an
 * Asn1UnimplementedType for any other tag. The typed decode methods wrap decodeObject and check
 * the type of its result. Every read goes through checkRemaining, and ensureEof confirms that the
 * whole buffer was consumed.
 */
package de.galberex.rfc.asn1;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbInsufficientRemainingDataException;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbUnreachableCodeError;

import java.math.BigInteger;
import de.galberex.coding.asn1.Asn1Boolean;
import de.galberex.coding.asn1.Asn1Object;
import de.galberex.coding.asn1.Asn1UnimplementedType;

/**
 * ASN.1 DER decoder.
 */
public final class DerDecoder {
	
	// ------------------------------------------------------------------------
	// TYPES

	/**
	 * ASN.1 class type.
	 */
	private static final int CLASS_UNIVERSAL = 0b00_0_00000;
	/**
	 * The class constants hold bits 8 and 7 of the identifier octet in place, so they match
	 * identifier & 0b11000000 without shifting; for example, 0x61 masks to 0x40, which is
	 * APPLICATION.
	 */
	private static final int CLASS_APPLICATION = 0b01_0_00000;
	private static final int CLASS_CONTEXT = 0b10_0_00000;
	private static final int CLASS_PRIVATE = 0b11_0_00000;
	
	/**
	 * Flag: Type is constructed.
	 */
	private static final int CONSTRUCTED = 0b00_1_00000;
	
	/**
	 * ASN.1 tag types.
	 */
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
	private static final int TAG_LONG_FORM_TAG = 31;

	// ------------------------------------------------------------------------
	// FIELDS

	private PbBuffer buffer;
	/**
	 * Index of the next unread byte in buffer; every read advances it and it is never reset.
	 */
	private int offset;

	// ------------------------------------------------------------------------
	// CONSTRUCTORS & INITIALIZATION

	public static final DerDecoder newInstance(PbBuffer inputBuffer) {
		return new DerDecoder(inputBuffer);
	}

	private DerDecoder(PbBuffer inputBuffer) {
		PbArguments.checkNotNull(inputBuffer, "inputBuffer");
		buffer = inputBuffer;
	}

	// ------------------------------------------------------------------------
	// METHODS

	public PbBuffer getBuffer() {
		return buffer;
	}

	public void ensureEof() throws PbParsingException {
		int remaining = remaining();
		// Called after the last expected value to reject input that has extra bytes.
		if (remaining != 0) {
			throw PbParsingException.newInstance("Unexpected trailing bytes found: " + remaining);
		}
	}

	public int remaining() {
		return buffer.size() - offset;
	}

	public Asn1Object decodeObject() throws PbParsingException {
		int identifier = readByte();

		// Class
		int classTypeBits = identifier & 0b11000000;
		Asn1Class classType;
		// The mask leaves only four possible values and all four are covered, so the default
		// branch cannot be reached.
		switch (classTypeBits) {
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
			throw new PbUnreachableCodeError();
		}

		// Form
		boolean constructed = (identifier & CONSTRUCTED) == CONSTRUCTED;

		// Tag
		int tag = identifier & 0b00011111;
		// A long-form tag number is read past but not assembled. The tag keeps the value 31, which
		// matches no case below, so such values become Asn1UnimplementedType. Example: 0x1F 0x81
		// 0x01 reads 0x81, sees bit 8 set, then reads 0x01 and stops.
		if (tag == TAG_LONG_FORM_TAG) {
			// Skip the subsequent tag octets; bit 8 marks that another octet follows.
			int longTagOctet;
			do {
				longTagOctet = readByte();
			} while ((longTagOctet & 0b10000000) != 0);
		}

		// The length is read after any tag octets, directly before the content. Example: 0x30 0x03
		// gives class UNIVERSAL, constructed true, tag 16 and length 3.
		int length = readLength();
		switch (tag) {
		case TAG_BOOLEAN:
			// Reads one content byte as the value: 0x00 gives false, and any other byte, such as
			// 0xFF, gives true.
			return Asn1Boolean.newInstance(classType, constructed, readByte() != 0);
		case TAG_INTEGER:
			// The bytes are read as big-endian two's complement, so 0xFF gives -1 and 0x00 0xFF
			// gives 255. A length of zero makes the BigInteger constructor throw
			// NumberFormatException.
			return Asn1Integer.newInstance(classType, constructed, new BigInteger(readBytes(length)));
		case TAG_SEQUENCE:
			return Asn1Sequence.newInstance(classType, constructed, readBuffer(length));
		case TAG_OCTET_STRING:
			return Asn1OctetString.newInstance(classType, constructed, readBuffer(length));
		default:
			// Every other tag, long-form tags included, keeps its raw content octets and consumes
			// exactly length bytes.
			return Asn1UnimplementedType.newInstance(classType, constructed, readBuffer(length));
		}
	}

	/**
	 * Decode ASN.1 integer.
	 * 
	 * @throws PbParsingException Parsing failed.
	 */
	public Asn1Integer decodeInteger() throws PbParsingException {
		// decodeObject has already moved the offset, so on a type mismatch the value's bytes are
		// consumed and the decoder stays past them.
		Asn1Object object = decodeObject();
		if (!(object instanceof Asn1Integer)) {
			throw PbParsingException.newInstance("Invalid ASN.1 integer: " + object.getClass().getSimpleName());
		}
		return (Asn1Integer) object;
	}
	/**
	 * Decode ASN.1 sequence.
	 * 
	 * @throws PbParsingException Parsing failed.
	 */
	public Asn1Sequence decodeSequence() throws PbParsingException {
		Asn1Object object = decodeObject();
		if (!(object instanceof Asn1Sequence)) {
			throw PbParsingException.newInstance("Invalid ASN.1 sequence: " + object.getClass().getSimpleName());
		}
		return (Asn1Sequence) object;
	}

	/**
	 * Decode ASN.1 octet string.
	 * 
	 * @throws PbParsingException Parsing failed.
	 */
	public Asn1OctetString decodeOctetString() throws PbParsingException {
		Asn1Object object = decodeObject();
		if (!(object instanceof Asn1OctetString)) {
			throw PbParsingException.newInstance("Invalid ASN.1 octet string: " + object.getClass().getSimpleName());
		}
		return (Asn1OctetString) object;
	}

	// ------------------------------------------------------------------------
	// PRIVATE METHODS

	/**
	 * Read byte from buffer.
	 * 
	 * @throws PbInsufficientRemainingDataException Buffer length underrun detected.
	 */
	private int readByte() throws PbInsufficientRemainingDataException {
		checkRemaining(1);

		// Masking with 0xff gives an unsigned value from 0 to 255, which the bit tests and the
		// length arithmetic depend on.
		int read = buffer.read(offset) & 0xff;
		offset += 1;

		return read;
	}

	/**
	 * Read bytes from buffer.
	 * 
	 * @throws PbParsingException Buffer length underrun detected.
	 */
	private byte[] readBytes(int count) throws PbParsingException {
		PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
		checkRemaining(count);

		byte[] result = new byte[count];
		buffer.read(offset, result);
		offset += result.length;

		return result;
	}

	/**
	 * Read buffer from buffer.
	 * 
	 * @throws PbParsingException Buffer length underrun detected.
	 */
	private PbBuffer readBuffer(int count) throws PbParsingException {
		PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
		checkRemaining(count);

		PbBuffer result = buffer.subBuffer(offset, count);
		offset += result.size();

		return result;
	}

	/**
	 * Read ASN.1 length.
	 * 
	 * @throws PbParsingException Buffer length underrun detected.
	 */
	private int readLength() throws PbParsingException {
		// Short data form
		int lengthOctet = readByte();
		boolean extraLengthOctets = (lengthOctet & 0b10000000) != 0;
		if (!extraLengthOctets) {
			// Short form: bit 8 is clear, so the octet itself is the length, from 0 to 127.
			return lengthOctet;
		}

		// Long data form
		int lengthOctets = lengthOctet & 0b01111111;
		// Only up to four length octets are supported to avoid integer overflows.
		if (lengthOctets > 4) {
			throw PbParsingException.newInstance("Length overflow detected.");
		}

		// A count of zero, from the single octet 0x80, returns length 0 because the loop does not
		// run.
		int length = 0;
		while (0 < lengthOctets) {
			// Length octets are big-endian: 0x82 0x01 0x00 gives a count of two and a length of
			// 1*256+0 = 256.
			length = length * 256 + readByte();
			lengthOctets -= 1;
		}

		return length;
	}

	/**
	 * Check remaining buffer space. Throws exception when buffer has not the
	 * required minimum.
	 * 
	 * @param count Minimum number of remaining bytes to check for.
	 * @throws PbInsufficientRemainingDataException Insufficient remaining data.
	 */
	private void checkRemaining(int count) throws PbInsufficientRemainingDataException {
		PbArguments.checkGreaterOrEqual(count, "count", 0, "0");

		int remaining = remaining();
		// A count of zero always passes, even at the end of the buffer.
		if (count > remaining) {
			throw PbInsufficientRemainingDataException.newInstance("Insufficient remaining data: Required=" + count + ", Remaining="
					+ remaining);
		}
	}

}
