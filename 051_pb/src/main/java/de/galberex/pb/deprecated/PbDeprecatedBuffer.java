/*
 * Keeps a growable run of bits in a byte array, with free space before the content (bitFspace) and
 * after it (bitBspace), so that many prepends and appends only move those bounds instead of
 * copying. Bits are numbered from the most significant bit of each byte, and content bit i sits at
 * bit bitFspace + i of backing. The byte-level methods turn their byte positions into bit
 * positions and call the bit-level ones; appends and prepends are inserts at bitLength or 0, and
 * each insert that adds bits calls makeRoom to open a gap and then fills it with a write method.
 * Writes only overwrite bits already inside bitLength, while deletions and makeRoom move bounds,
 * shift bytes, reallocate, or rebuild the content in a temporary buffer and take its state through
 * swapContents. bitFspace must stay a multiple of 8, so unaligned changes at the front are
 * rebuilt, and compact shrinks the array once either free area grows past its limit.
 */
package de.galberex.pb.deprecated;

import de.galberex.pb.PbIntegers;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Instances compare, hash and test equal by their content bits only, never by the free space
 * around them or by the unused bits after bitLength in the last byte.
 */
public class PbDeprecatedBuffer implements Comparable<PbDeprecatedBuffer> {

	/**
	 * Front free space in bits (80 bytes), placed before the content whenever makeRoom allocates
	 * or reallocates and whenever compact rebuilds.
	 */
	private static final int PB_BUFFER_FSPACE = 80 * Byte.SIZE;

	/**
	 * Back free space in bits (160 bytes) aimed for on each allocation; the stored bitBspace also
	 * takes up whatever the round-up to whole bytes adds.
	 */
	private static final int PB_BUFFER_BSPACE = 160 * Byte.SIZE;

	/**
	 * Front free space, in bits, above which compact reallocates; twice PB_BUFFER_FSPACE.
	 */
	private static final int PB_BUFFER_EX_PB_BUFFER_FSPACE = 160 * Byte.SIZE;

	/**
	 * Back free space, in bits, above which compact reallocates; twice PB_BUFFER_BSPACE.
	 */
	private static final int PB_BUFFER_EX_PB_BUFFER_BSPACE = 320 * Byte.SIZE;

	/**
	 * Holds the content plus the free space on both sides; with a constructor's copy false it is
	 * the caller's own array until makeRoom, compact, clear or swapContents replaces it.
	 */
	private byte[] backing = new byte[0];

	/**
	 * Number of content bits; it need not be a multiple of 8, so the last content byte can be only
	 * partly used.
	 */
	private int bitLength;

	/**
	 * Unused bits in backing before the content; makeRoom and compact assert it is a multiple of
	 * 8, so the content always starts on a byte.
	 */
	private int bitFspace;

	/**
	 * Unused bits after the content up to the end of backing; any count is allowed, since deleting
	 * from the tail adds the deleted bit count to it as it is.
	 */
	private int bitBspace;

	// COSTRUTTORI

	public PbDeprecatedBuffer() {

		// Starts empty with no storage; the first insert allocates through the empty-backing
		// branch of makeRoom.
		backing = new byte[0];
		bitLength = 0;
		bitFspace = 0;
		bitBspace = 0;
	}

	/**
	 * Builds a separate copy: appending to the empty state given by the field initializers makes
	 * makeRoom allocate a new array, so later changes to either buffer do not reach the other.
	 */
	public PbDeprecatedBuffer(PbDeprecatedBuffer source) {

		if (source == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("source"));
		}

		append(source);
	}

	/**
	 * The whole array becomes content, bitLength = 8 * bytes.length, with no free space on either
	 * side; with copy false the caller's array is backing, so in-place writes change it.
	 */
	public PbDeprecatedBuffer(byte[] bytes, boolean copy) {

		if (bytes == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("bytes"));
		}

		if (copy) {

			this.backing = new byte[bytes.length];

			System.arraycopy(bytes, 0, this.backing, 0, bytes.length);

		} else {

			this.backing = bytes;
		}

		this.bitLength = PbDeprecatedCheck.bytesToBits(backing.length);
	}

	/**
	 * Only the range is validated and copied. With copy false the whole array is kept as backing,
	 * and the content starts at offset and covers byteCount bytes.
	 */
	public PbDeprecatedBuffer(byte[] bytes, int offset, int byteCount,
			boolean copy) {

		if (bytes == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("bytes"));
		}

		if (offset < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"offset", offset, "0", 0));
		}

		if (byteCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"byteCount", byteCount, "0", 0));
		}

		// Rejects offset + byteCount overflowing int before that sum is compared with
		// bytes.length.
		if (!PbIntegers.isAddOk(offset, byteCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("offset", offset,
							"byteCount", byteCount));
		}

		if (offset + byteCount > bytes.length) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte(
					"offset + byteCount", offset + byteCount, "bytes.length",
					bytes.length));
		}

		// With copy true the new array holds only the range, so the content starts at byte 0 and
		// there is no free space on either side.
		if (copy) {

			this.backing = new byte[byteCount];

			System.arraycopy(bytes, offset, this.backing, 0, byteCount);

		} else {

			this.backing = bytes;
			// Only a shared array leaves content inside backing; bitFspace becomes 8 * offset, a
			// byte multiple as makeRoom requires, and bitBspace stays 0 even when bytes follow the
			// range, so appending any bits reallocates.
			this.bitFspace = PbDeprecatedCheck.bytesToBits(offset);
		}

		this.bitLength = PbDeprecatedCheck.bytesToBits(byteCount);
	}

	// EQUALITY

	@Override
	public int hashCode() {

		// Hashes each whole content byte as an unsigned value with the usual 31 multiplier, then
		// the partial last byte masked to its used leading bits, so the free space and bits past
		// bitLength never change the result.
		final int prime = 31;

		int result = 1;

		int b, byteFSpace = PbDeprecatedCheck.bitsToBytesDown(bitFspace), i;

		for (i = 0; i < PbDeprecatedCheck.bitsToBytesDown(bitLength); i++) {

			b = backing[byteFSpace + i] & 0xFF;

			result = prime * result + b;
		}

		// i has left the loop equal to the count of whole bytes, so it indexes the partial byte;
		// e.g. bitLength 13 hashes byte 0, then byte 1 masked with byteMaskHigher(5).
		if (!PbDeprecatedCheck.bitAtBound(bitLength)) {

			b = backing[byteFSpace + i]
					& PbDeprecatedCheck.byteMaskHigher(bitLength % Byte.SIZE);

			result = prime * result + (b & 0xFF);
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof PbDeprecatedBuffer)) {
			return false;
		}

		PbDeprecatedBuffer other = (PbDeprecatedBuffer) obj;

		// A shortcut: compareTo also returns non-zero for different lengths, so buffers of
		// different bit lengths never compare equal.
		if (bitLength != other.bitLength()) {
			return false;
		}

		if (compareTo(other) != 0) {
			return false;
		}

		return true;
	}

	@Override
	public int compareTo(PbDeprecatedBuffer other) {

		if (other == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("other"));
		}

		// Orders by the first min(bitLength) bits, byte by byte as unsigned values, then the
		// shorter buffer first; e.g. 0x12 (8 bits) against 0x12 0x00 (16 bits) agrees on the
		// shared 8 bits and returns -1 on length.
		int compLen = Math.min(bitLength, other.bitLength());

		// other's bytes are reached through backing() and backingOffset(), which is byteIdxAt(0),
		// the same start this side computes from bitFspace.
		byte[] otherBacking = other.backing();
		int otherBackingOffset = other.backingOffset();

		int byteFSpace = PbDeprecatedCheck.bitsToBytesDown(bitFspace), i,
				byteA, byteB;

		for (i = 0; i < PbDeprecatedCheck.bitsToBytesDown(compLen); i++) {

			byteA = backing[byteFSpace + i] & 0xFF;
			byteB = otherBacking[otherBackingOffset + i] & 0xFF;

			if (byteA < byteB) {
				return -1;
			} else if (byteA > byteB) {
				return 1;
			}
		}

		// A shared length not on a byte boundary leaves a partial byte at index i; masking both
		// sides compares only the compLen % 8 leading bits both buffers hold.
		if (!PbDeprecatedCheck.bitAtBound(compLen)) {

			int mask = PbDeprecatedCheck.byteMaskHigher(compLen % Byte.SIZE);

			byteA = backing[byteFSpace + i] & mask;
			byteB = otherBacking[otherBackingOffset + i] & mask;

			if (byteA < byteB) {
				return -1;
			} else if (byteA > byteB) {
				return 1;
			}
		}

		if (bitLength < other.bitLength()) {
			return -1;
		} else if (bitLength > other.bitLength()) {
			return 1;
		}

		return 0;
	}

	// TOSTRING

	@Override
	public String toString() {

		StringBuilder result = new StringBuilder();

		// length() counts only whole bytes, so the header can read Length 1 with Bitlength 13.
		result.append("Buffer (Length = " + length() + ", Bitlength = "
				+ bitLength + ") {\n");

		result.append(PbDeprecatedStrings.bytesToHexString(backing,
				PbDeprecatedCheck.bitsToBytesDown(bitFspace), bitLength));

		result.append("}");

		return result.toString();
	}

	public void clear() {

		// Drops the array instead of zeroing it, so a shared caller array is no longer referenced
		// and the next insert allocates again.
		backing = new byte[0];
		bitLength = 0;
		bitFspace = 0;
		bitBspace = 0;
	}

	// INFORMAZIONE

	public int length() {
		// Whole bytes only; a partial trailing byte is not counted, e.g. 13 bits give 1.
		return PbDeprecatedCheck.bitsToBytesDown(bitLength());
	}

	public int space() {
		// Bytes that can still be added before bitLength would pass Integer.MAX_VALUE; unrelated
		// to the free space in backing.
		return PbDeprecatedCheck.bitsToBytesDown(bitSpace());
	}

	public byte[] backing() {
		// Returns the live array, not a copy; the content starts at backingOffset(), and makeRoom,
		// compact, clear or swapContents may later swap in another array.
		return backing;
	}

	public int backingOffset() {
		// Byte index of content bit 0 in backing, that is bitFspace / 8.
		return byteIdxAt(0);
	}

	public ByteBuffer asByteBuffer() {
		// The wrapper shares backing and includes the partial last byte, so its final byte can
		// carry bits past bitLength; it stops following this buffer once backing is replaced.
		return ByteBuffer.wrap(backing, byteIdxAt(0),
				PbDeprecatedCheck.bitsToBytesUp(bitLength));
	}

	// ESTRAZIONE

	public PbDeprecatedBuffer read(int byteIdx, int byteCount) {

		// The byte wrappers multiply byte positions and byte-based sizes of buffers by 8 and call
		// the bit-level method; byte counts for arrays and streams pass through unchanged because
		// the bit methods take those in bytes.
		return bitRead(PbDeprecatedCheck.bytesToBits(byteIdx),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public long readBits(int byteIdx, int bitCount) {

		// bitCount is already in bits; only the start position is converted.
		return bitReadBits(PbDeprecatedCheck.bytesToBits(byteIdx), bitCount);
	}

	public byte readByte(int byteIdx) {

		return bitReadByte(PbDeprecatedCheck.bytesToBits(byteIdx));
	}

	public void readBytes(int byteIdx, byte[] dest) {

		bitReadBytes(PbDeprecatedCheck.bytesToBits(byteIdx), dest);
	}

	public void readBytes(int byteIdx, byte[] dest, int destOffset,
			int byteCount) {

		bitReadBytes(PbDeprecatedCheck.bytesToBits(byteIdx), dest, destOffset,
				byteCount);
	}

	public void readBytes(int byteIdx, OutputStream dest, int byteCount)
			throws IOException {

		bitReadBytes(PbDeprecatedCheck.bytesToBits(byteIdx), dest, byteCount);
	}

	// SCRITTURA

	public void write(int byteIdx, PbDeprecatedBuffer src) {

		// Write wrappers never grow the buffer, so the byte range must already lie inside
		// bitLength.
		bitWrite(PbDeprecatedCheck.bytesToBits(byteIdx), src);
	}

	public void writeLeading(int byteIdx, PbDeprecatedBuffer src, int byteCount) {

		bitWriteLeading(PbDeprecatedCheck.bytesToBits(byteIdx), src,
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void writeTrailing(int byteIdx, PbDeprecatedBuffer src,
			int byteCount) {

		bitWriteTrailing(PbDeprecatedCheck.bytesToBits(byteIdx), src,
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void writeInner(int byteIdx, PbDeprecatedBuffer src, int srcOffset,
			int byteCount) {

		bitWriteInner(PbDeprecatedCheck.bytesToBits(byteIdx), src,
				PbDeprecatedCheck.bytesToBits(srcOffset),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void writeOuter(int byteIdx, PbDeprecatedBuffer src, int srcOffset,
			int byteCount) {

		bitWriteOuter(PbDeprecatedCheck.bytesToBits(byteIdx), src,
				PbDeprecatedCheck.bytesToBits(srcOffset),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void writeBits(int byteIdx, long bits, int bitCount) {

		bitWriteBits(PbDeprecatedCheck.bytesToBits(byteIdx), bits, bitCount);
	}

	public void writeByte(int byteIdx, byte b) {

		bitWriteByte(PbDeprecatedCheck.bytesToBits(byteIdx), b);
	}

	public void writeBytes(int byteIdx, byte[] src) {

		bitWriteBytes(PbDeprecatedCheck.bytesToBits(byteIdx), src);
	}

	public void writeBytes(int byteIdx, byte[] src, int srcOffset, int byteCount) {

		bitWriteBytes(PbDeprecatedCheck.bytesToBits(byteIdx), src, srcOffset,
				byteCount);
	}

	public void writeBytes(int byteIdx, InputStream src, int byteCount)
			throws IOException {

		bitWriteBytes(PbDeprecatedCheck.bytesToBits(byteIdx), src, byteCount);
	}

	public void writeBytes(int byteIdx, PbDeprecatedByteArray src, int byteCount) {

		bitWriteBytes(PbDeprecatedCheck.bytesToBits(byteIdx), src, byteCount);
	}

	public void writeZero(int byteIdx, int byteCount) {

		bitWriteZero(PbDeprecatedCheck.bytesToBits(byteIdx),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void writeOne(int byteIdx, int byteCount) {

		bitWriteOne(PbDeprecatedCheck.bytesToBits(byteIdx),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	// INSERIMENTO IN CODA

	public void append(PbDeprecatedBuffer src) {

		// Each append is an insert at bitLength, just after the last content bit, which makeRoom
		// serves from the back free space when it can.
		bitAppend(src);
	}

	public void appendLeading(PbDeprecatedBuffer src, int byteCount) {

		bitAppendLeading(src, PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void appendTrailing(PbDeprecatedBuffer src, int byteCount) {

		bitAppendTrailing(src, PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void appendInner(PbDeprecatedBuffer src, int byteOffset,
			int byteCount) {

		bitAppendInner(src, PbDeprecatedCheck.bytesToBits(byteOffset),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void appendOuter(PbDeprecatedBuffer src, int byteOffset,
			int byteCount) {

		bitAppendOuter(src, PbDeprecatedCheck.bytesToBits(byteOffset),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void appendBits(long bits, int bitCount) {

		bitAppendBits(bits, bitCount);
	}

	public void appendByte(byte b) {

		bitAppendByte(b);
	}

	public void appendBytes(byte[] src) {

		bitAppendBytes(src);
	}

	public void appendBytes(byte[] src, int srcOffset, int byteCount) {

		bitAppendBytes(src, srcOffset, byteCount);
	}

	public void appendBytes(InputStream src, int byteCount) throws IOException {

		bitAppendBytes(src, byteCount);
	}

	public void appendBytes(PbDeprecatedByteArray src, int byteCount) {

		bitAppendBytes(src, byteCount);
	}

	public void appendZero(int byteCount) {

		bitAppendZero(PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void appendOne(int byteCount) {

		bitAppendOne(PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void appendAlignment() {

		bitAppendAlignment();
	}

	// INSERIMENTO IN TESTA

	public void prepend(PbDeprecatedBuffer src) {

		// Each prepend is an insert at byte 0 through the byte-level insert methods.
		insert(0, src);
	}

	public void prependLeading(PbDeprecatedBuffer src, int byteCount) {

		insertLeading(0, src, byteCount);
	}

	public void prependTrailing(PbDeprecatedBuffer src, int byteCount) {

		insertTrailing(0, src, byteCount);
	}

	public void prependInner(PbDeprecatedBuffer src, int byteOffset,
			int byteCount) {

		insertInner(0, src, byteOffset, byteCount);
	}

	public void prependOuter(PbDeprecatedBuffer src, int byteOffset,
			int byteCount) {

		insertOuter(0, src, byteOffset, byteCount);
	}

	public void prependBits(int bits, int bitCount) {

		// bits is an int widened to long with sign extension, so a negative value with bitCount
		// above 32 writes ones in the bits above 32.
		insertBits(0, bits, bitCount);
	}

	public void prependByte(byte b) {

		insertByte(0, b);
	}

	public void prependBytes(byte[] src) {

		insertBytes(0, src);
	}

	public void prependBytes(byte[] src, int srcOffset, int byteCount) {

		insertBytes(0, src, srcOffset, byteCount);
	}

	public void prependBytes(InputStream src, int byteCount) throws IOException {

		insertBytes(0, src, byteCount);
	}

	public void prependBytes(PbDeprecatedByteArray src, int byteCount) {

		insertBytes(0, src, byteCount);
	}

	public void prependZero(int byteCount) {

		insertZero(0, byteCount);
	}

	public void prependOne(int byteCount) {

		insertOne(0, byteCount);
	}

	public void prependAlignment() {

		// Pads bitLength to a byte multiple by inserting zero bits in front of the content.
		bitInsertAlignment(0);
	}

	// INSERIMENTO

	public void insert(int byteIdx, PbDeprecatedBuffer src) {

		// Byte-level inserts convert the position and the buffer-based sizes to bits, like the
		// other wrappers.
		bitInsert(PbDeprecatedCheck.bytesToBits(byteIdx), src);
	}

	public void insertLeading(int byteIdx, PbDeprecatedBuffer src,
			int byteCount) {

		bitInsertLeading(PbDeprecatedCheck.bytesToBits(byteIdx), src,
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void insertTrailing(int byteIdx, PbDeprecatedBuffer src,
			int byteCount) {

		bitInsertTrailing(PbDeprecatedCheck.bytesToBits(byteIdx), src,
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void insertInner(int byteIdx, PbDeprecatedBuffer src,
			int byteOffset, int byteCount) {

		bitInsertInner(PbDeprecatedCheck.bytesToBits(byteIdx), src,
				PbDeprecatedCheck.bytesToBits(byteOffset),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void insertOuter(int byteIdx, PbDeprecatedBuffer src,
			int byteOffset, int byteCount) {

		bitInsertOuter(PbDeprecatedCheck.bytesToBits(byteIdx), src,
				PbDeprecatedCheck.bytesToBits(byteOffset),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void insertBits(int byteIdx, long bits, int bitCount) {

		bitInsertBits(PbDeprecatedCheck.bytesToBits(byteIdx), bits, bitCount);
	}

	public void insertByte(int byteIdx, byte b) {

		bitInsertByte(PbDeprecatedCheck.bytesToBits(byteIdx), b);
	}

	public void insertBytes(int byteIdx, byte[] src) {

		bitInsertBytes(PbDeprecatedCheck.bytesToBits(byteIdx), src);
	}

	public void insertBytes(int byteIdx, byte[] src, int srcOffset,
			int byteCount) {

		bitInsertBytes(PbDeprecatedCheck.bytesToBits(byteIdx), src, srcOffset,
				byteCount);
	}

	public void insertBytes(int byteIdx, InputStream src, int byteCount)
			throws IOException {

		bitInsertBytes(PbDeprecatedCheck.bytesToBits(byteIdx), src, byteCount);
	}

	public void insertBytes(int byteIdx, PbDeprecatedByteArray src,
			int byteCount) {

		bitInsertBytes(PbDeprecatedCheck.bytesToBits(byteIdx), src, byteCount);
	}

	public void insertZero(int byteIdx, int byteCount) {

		bitInsertZero(PbDeprecatedCheck.bytesToBits(byteIdx),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void insertOne(int byteIdx, int byteCount) {

		bitInsertOne(PbDeprecatedCheck.bytesToBits(byteIdx),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void insertAlignment(int byteIdx) {

		// Inserts the zero bits that bring bitLength to a byte multiple at the given byte
		// position.
		bitInsertAlignment(PbDeprecatedCheck.bytesToBits(byteIdx));
	}

	// CANCELLAZIONE

	public void delLeading(int byteCount) {

		// Byte-level deletions convert offsets and counts to bits and call the bit-level method.
		bitDelLeading(PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void delTrailing(int byteCount) {

		bitDelTrailing(PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void delInner(int byteOffset, int byteCount) {

		bitDelInner(PbDeprecatedCheck.bytesToBits(byteOffset),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	public void delOuter(int byteOffset, int byteCount) {

		bitDelOuter(PbDeprecatedCheck.bytesToBits(byteOffset),
				PbDeprecatedCheck.bytesToBits(byteCount));
	}

	/* LIVELLO DI BIT. */

	// INFORMAZIONE LIVELLO DI BIT

	public boolean bitIsAligned() {

		return PbDeprecatedCheck.bitAtBound(bitLength);
	}

	public int bitLength() {

		return bitLength;
	}

	public int bitSpace() {

		// Room left before bitLength would pass Integer.MAX_VALUE; unrelated to the free space
		// held in backing.
		return Integer.MAX_VALUE - bitLength;
	}

	// ESTRAZIONE LIVELLO DI BIT

	public PbDeprecatedBuffer bitRead(int bitIdx, int bitCount) {

		// Copies the range into a new, separate buffer; inserting into an empty buffer makes
		// makeRoom allocate fresh storage, and a count of 0 returns an empty buffer without
		// checking bitIdx.
		PbDeprecatedBuffer result = new PbDeprecatedBuffer();

		result.bitInsertInner(0, this, bitIdx, bitCount);

		return result;
	}

	protected int byteIdxAt(int bitIdx) {

		// Maps a content bit to its byte in backing by adding the front free space; e.g. bitFspace
		// 640 and bitIdx 13 give byte 81.
		return PbDeprecatedCheck.bitsToBytesDown(bitFspace + bitIdx);
	}

	protected int byteAt(int bitIdx) {

		// Returns the byte holding that bit as an unsigned value 0 to 255.
		return backing[byteIdxAt(bitIdx)] & 0xFF;
	}

	public long bitReadBits(int bitIdx, int bitCount) {

		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		if (bitCount > Long.SIZE) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte(
					"bitCount", bitCount, "Long.SIZE", Long.SIZE));
		}

		// bitIdx must address an existing bit, except that index 0 with count 0 passes, so reading
		// nothing works on an empty buffer.
		if (!(0 <= bitIdx && bitIdx < bitLength)
				&& !(bitIdx == 0 && bitCount == 0)) {
			throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings
					.indexOutOfBounds("bitIdx", bitIdx, "0", 0, "bitLength",
							bitLength));
		}

		// Overflow of bitIdx + bitCount is rejected before the sum is compared with bitLength.
		if (!PbIntegers.isAddOk(bitIdx, bitCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("bitIdx", bitIdx,
							"bitCount", bitCount));
		}

		if (bitIdx + bitCount > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("bitIdx + bitCount",
							bitIdx + bitCount, "bitLength", bitLength));
		}

		// Gathers the bits most significant first into the low end of result, one byte chunk at a
		// time; e.g. bitIdx 5, bitCount 6 takes bits 5..7 of the first byte, then the top 3 bits
		// of the next byte via a right shift by 5, giving first3 << 3 | next3.
		long result = 0;

		while (bitCount > 0) {

			// Bits from bitIdx to the end of its byte, bit 0 of a byte being the most significant.
			int bits = Byte.SIZE - bitIdx % Byte.SIZE;

			int b = byteAt(bitIdx)
					& PbDeprecatedCheck.byteMaskLower(bits);

			// Last chunk: drop the low bits that lie past the requested range.
			if (bitCount < bits) {

				b >>>= (bits - bitCount);

				bits = bitCount;
			}

			result <<= bits;

			result |= b;

			bitCount -= bits;

			bitIdx += bits;
		}

		return result;
	}

	public byte bitReadByte(int bitIdx) {

		// Reads 8 bits from any bit position; the cast keeps the low 8 bits of the long.
		return (byte) bitReadBits(bitIdx, Byte.SIZE);
	}

	public void bitReadBytes(int bitIdx, byte[] dest) {

		if (dest == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("dest"));
		}

		bitReadBytes(bitIdx, dest, 0, dest.length);
	}

	public void bitReadBytes(int bitIdx, byte[] dest, int destOffset,
			int byteCount) {

		if (dest == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("dest"));
		}

		// Same index rule as bitReadBits, with byteCount standing in for the bit count.
		if (!(0 <= bitIdx && bitIdx < bitLength)
				&& !(bitIdx == 0 && byteCount == 0)) {
			throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings
					.indexOutOfBounds("bitIdx", bitIdx, "0", 0, "bitLength",
							bitLength));
		}

		if (destOffset < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"destOffset", destOffset, "0", 0));
		}

		if (byteCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"byteCount", byteCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(destOffset, byteCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("destOffset",
							destOffset, "byteCount", byteCount));
		}

		if (destOffset + byteCount > dest.length) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("destOffset + byteCount",
							destOffset + byteCount, "dest.length",
							dest.length));
		}

		// The range covers 8 * byteCount bits; overflow of the sum is checked before it is
		// compared with bitLength.
		if (!PbIntegers.isAddOk(bitIdx,
				PbDeprecatedCheck.bytesToBits(byteCount))) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings
					.intAddOk("bitIdx", bitIdx, "Bs.bytesToBits(byteCount)",
							PbDeprecatedCheck.bytesToBits(byteCount)));
		}

		if (bitIdx + PbDeprecatedCheck.bytesToBits(byteCount) > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte(
							"bitIdx + Bs.bytesToBits(byteCount)", bitIdx
									+ PbDeprecatedCheck
											.bytesToBits(byteCount),
							"bitLength", bitLength));
		}

		// Runs after all checks; with an empty dest they have already forced byteCount to 0.
		if (dest.length == 0) {
			return;
		}

		if (byteCount == 0) {
			return;
		}

		// A start on a byte boundary lets whole bytes be copied directly; otherwise each output
		// byte spans two backing bytes and is assembled by bitReadBits.
		if (PbDeprecatedCheck.bitAtBound(bitIdx)) {

			System.arraycopy(backing, byteIdxAt(bitIdx), dest, destOffset,
					byteCount);

		} else {

			while (byteCount > 0) {

				// Fills dest from its last byte back to its first; byte k comes from bit bitIdx +
				// 8k.
				dest[destOffset + byteCount - 1] = (byte) bitReadBits(bitIdx
						+ PbDeprecatedCheck.bytesToBits(byteCount - 1),
						Byte.SIZE);

				byteCount -= 1;
			}
		}
	}

	public void bitReadBytes(int bitIdx, OutputStream dest, int byteCount)
			throws IOException {

		if (dest == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("dest"));
		}

		if (!(0 <= bitIdx && bitIdx < bitLength)
				&& !(bitIdx == 0 && byteCount == 0)) {
			throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings
					.indexOutOfBounds("bitIdx", bitIdx, "0", 0, "bitLength",
							bitLength));
		}

		if (byteCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"byteCount", byteCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(bitIdx,
				PbDeprecatedCheck.bytesToBits(byteCount))) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings
					.intAddOk("bitIdx", bitIdx, "Bs.bytesToBits(byteCount)",
							PbDeprecatedCheck.bytesToBits(byteCount)));
		}

		if (bitIdx + PbDeprecatedCheck.bytesToBits(byteCount) > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte(
							"bitIdx + Bs.bytesToBits(byteCount)", bitIdx
									+ PbDeprecatedCheck
											.bytesToBits(byteCount),
							"bitLength", bitLength));
		}

		if (byteCount == 0) {
			return;
		}

		// Aligned start writes straight from backing; otherwise each byte is read with bitReadBits
		// and written in order, so an IOException midway can leave part of the bytes written.
		if (PbDeprecatedCheck.bitAtBound(bitIdx)) {

			dest.write(backing, byteIdxAt(bitIdx), byteCount);

		} else {

			while (byteCount > 0) {

				dest.write((int) bitReadBits(bitIdx, Byte.SIZE));

				bitIdx += Byte.SIZE;

				byteCount -= 1;
			}
		}
	}

	// SCRITTURA LIVELLO DI BIT

	public void bitWrite(int bitIdx, PbDeprecatedBuffer src) {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		// Overwrites src.bitLength() bits from bitIdx; this buffer must already hold that many
		// bits from bitIdx on.
		bitWriteInner(bitIdx, src, 0, src.bitLength());
	}

	public void bitWriteLeading(int bitIdx, PbDeprecatedBuffer src,
			int bitCount) {

		// A null src is caught by bitWriteInner's own check.
		bitWriteInner(bitIdx, src, 0, bitCount);
	}

	public void bitWriteTrailing(int bitIdx, PbDeprecatedBuffer src,
			int bitCount) {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		// The start in src is its length minus bitCount; a bitCount above that length yields a
		// negative offset, which bitWriteInner rejects.
		bitWriteInner(bitIdx, src, src.bitLength() - bitCount, bitCount);
	}

	public void bitWriteInner(int bitIdx, PbDeprecatedBuffer src,
			int srcBitOffset, int bitCount) {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		// Same index rule as bitReadBits: index 0 with count 0 is accepted on an empty buffer.
		if (!(0 <= bitIdx && bitIdx < bitLength)
				&& !(bitIdx == 0 && bitCount == 0)) {
			throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings
					.indexOutOfBounds("bitIdx", bitIdx, "0", 0, "bitLength",
							bitLength));
		}

		if (srcBitOffset < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitOffset", srcBitOffset, "0", 0));
		}

		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(bitIdx, bitCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("bitIdx", bitIdx,
							"bitCount", bitCount));
		}

		// The target range must end within bitLength, so inserts call makeRoom before writing.
		if (bitIdx + bitCount > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("bitIdx + bitCount",
							bitIdx + bitCount, "bitLength", bitLength));
		}

		if (!PbIntegers.isAddOk(srcBitOffset, bitCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("srcBitOffset",
							srcBitOffset, "bitCount", bitCount));
		}

		if (srcBitOffset + bitCount > src.bitLength()) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("srcBitOffset + bitCount",
							srcBitOffset + bitCount, "src.bitLength()",
							src.bitLength()));
		}

		// Steps are chosen by alignment: whole bytes by arraycopy when both positions sit on a
		// byte boundary, bits up to the boundary when both share the same offset within their
		// bytes, else up to 8 bits through bitReadBits and bitWriteBits. Example: bitIdx 3,
		// srcBitOffset 11, bitCount 20 copies 5 bits, then 1 byte by arraycopy (bitsRoundDown of
		// 15), then the last 7 bits.
		int bitsToCopy;

		while (bitCount > 0) {

			if (PbDeprecatedCheck.bitAtBound(bitIdx)
					&& PbDeprecatedCheck.bitAtBound(srcBitOffset)
					&& bitCount >= Byte.SIZE) {

				bitsToCopy = PbDeprecatedCheck.bitsRoundDown(bitCount);

				int bytesToCopy = PbDeprecatedCheck.bitsToBytesDown(bitsToCopy);

				// src's array and start are fetched again on each aligned step.
				byte[] srcBacking = src.backing();

				int srcBackingOffset = src.backingOffset();

				System.arraycopy(srcBacking, srcBackingOffset
						+ PbDeprecatedCheck.bitsToBytesDown(srcBitOffset),
						backing, byteIdxAt(bitIdx), bytesToCopy);

			} else {

				if ((bitIdx % Byte.SIZE) == (srcBitOffset % Byte.SIZE)
						&& bitCount >= Byte.SIZE) {
					// Bits up to the next byte boundary; because both positions share bitIdx % 8,
					// the same count brings srcBitOffset to a boundary too.
					bitsToCopy = Byte.SIZE - bitIdx % Byte.SIZE;
				} else {
					// Positions with different offsets within their bytes never align together, so
					// this path keeps copying at most 8 bits a step.
					bitsToCopy = Math.min(bitCount, Byte.SIZE);
				}

				bitWriteBits(bitIdx, src.bitReadBits(srcBitOffset, bitsToCopy),
						bitsToCopy);
			}

			bitIdx += bitsToCopy;

			srcBitOffset += bitsToCopy;

			bitCount -= bitsToCopy;
		}
	}

	public void bitWriteOuter(int bitIdx, PbDeprecatedBuffer src,
			int srcBitOffset, int bitCount) {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		// Same index rule, but bitIdx 0 is also accepted whenever nothing gets written, that is
		// when bitCount equals src.bitLength().
		if (!(0 <= bitIdx && bitIdx < bitLength)
				&& !(bitIdx == 0 && bitCount == src.bitLength())) {
			throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings
					.indexOutOfBounds("bitIdx", bitIdx, "0", 0, "bitLength",
							bitLength));
		}

		if (srcBitOffset < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitOffset", srcBitOffset, "0", 0));
		}

		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(srcBitOffset, bitCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("srcBitOffset",
							srcBitOffset, "bitCount", bitCount));
		}

		if (srcBitOffset + bitCount > src.bitLength()) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("srcBitOffset + bitCount",
							srcBitOffset + bitCount, "src.bitLength()",
							src.bitLength()));
		}

		// The amount written is src.bitLength() - bitCount, the bits before and after the skipped
		// range, and it must end within bitLength.
		if (!PbIntegers.isAddOk(bitIdx, src.bitLength() - bitCount)) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings
					.intAddOk("bitIdx", bitIdx, "src.bitLength() - bitCount",
							src.bitLength() - bitCount));
		}

		if (bitIdx + (src.bitLength() - bitCount) > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte(
							"bitIdx + (src.bitLength() - bitCount)", bitIdx
									+ (src.bitLength() - bitCount),
							"bitLength", bitLength));
		}

		// Writes src's bits before srcBitOffset at bitIdx, then those after the skipped range
		// right behind them; e.g. a 20-bit src with srcBitOffset 5 and bitCount 10 writes bits
		// 0..4 at bitIdx and bits 15..19 at bitIdx + 5.
		bitWriteInner(bitIdx, src, 0, srcBitOffset);

		// Skipped when the range reaches src's end, leaving nothing after it.
		if (srcBitOffset + bitCount < src.bitLength()) {
			bitWriteInner(bitIdx + srcBitOffset, src, srcBitOffset + bitCount,
					src.bitLength() - srcBitOffset - bitCount);
		}
	}

	public void bitWriteBits(int bitIdx, long bits, int bitCount) {

		if (!(0 <= bitIdx && bitIdx < bitLength)
				&& !(bitIdx == 0 && bitCount == 0)) {
			throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings
					.indexOutOfBounds("bitIdx", bitIdx, "0", 0, "bitLength",
							bitLength));
		}

		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		// A long holds at most 64 bits to write.
		if (bitCount > Long.SIZE) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte(
					"bitCount", bitCount, "Long.SIZE", Long.SIZE));
		}

		if (!PbIntegers.isAddOk(bitIdx, bitCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("bitIdx", bitIdx,
							"bitCount", bitCount));
		}

		if (bitIdx + bitCount > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("bitIdx + bitCount",
							bitIdx + bitCount, "bitLength", bitLength));
		}

		// Writes the low bitCount bits of bits, most significant first, filling each target byte
		// from bitIdx % 8 to its end before moving on; bits of the long above bitCount are
		// ignored.
		while (bitCount > 0) {

			int bitsToWrite = Math.min(bitCount, Byte.SIZE - bitIdx
					% Byte.SIZE);

			// The next bitsToWrite bits of the value, taken from the top of what is still to be
			// written.
			int byteToWrite = (int) ((bits >>> (bitCount - bitsToWrite)) & PbDeprecatedCheck
					.byteMaskLower(bitsToWrite));

			int mask = PbDeprecatedCheck.byteMaskLower(bitsToWrite);

			int idxFirst = bitIdx % Byte.SIZE;
			int idxLast = idxFirst + bitsToWrite - 1;

			// Shifts chunk and mask so they end at position idxLast of the byte. Example: bitIdx 5
			// with the 6 bits 101101 writes 101 at positions 5..7 (shift 0), then 101 at positions
			// 0..2 of the next byte (shift 5, giving 10100000).
			byteToWrite <<= (Byte.SIZE - 1 - idxLast);
			mask <<= (Byte.SIZE - 1 - idxLast);

			// Clearing then OR-ing replaces only the target bits and keeps the rest of the byte.
			backing[byteIdxAt(bitIdx)] &= (~mask);
			backing[byteIdxAt(bitIdx)] |= byteToWrite;

			bitCount -= bitsToWrite;
			bitIdx += bitsToWrite;
		}
	}

	public void bitWriteByte(int bitIdx, byte b) {

		// Masking with 0xFF keeps the byte's sign from spreading into the long; only 8 bits are
		// written anyway.
		bitWriteBits(bitIdx, ((b) & 0xFF), Byte.SIZE);
	}

	public void bitWriteBytes(int bitIdx, byte[] src) {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		bitWriteBytes(bitIdx, src, 0, src.length);
	}

	public void bitWriteBytes(int bitIdx, byte[] src, int srcOffset,
			int byteCount) {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		if (!(0 <= bitIdx && bitIdx < bitLength)
				&& !(bitIdx == 0 && byteCount == 0)) {
			throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings
					.indexOutOfBounds("bitIdx", bitIdx, "0", 0, "bitLength",
							bitLength));
		}

		if (srcOffset < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"srcOffset", srcOffset, "0", 0));
		}

		if (byteCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"byteCount", byteCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(bitIdx,
				PbDeprecatedCheck.bytesToBits(byteCount))) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings
					.intAddOk("bitIdx", bitIdx, "Bs.bytesToBits(byteCount)",
							PbDeprecatedCheck.bytesToBits(byteCount)));
		}

		if (bitIdx + PbDeprecatedCheck.bytesToBits(byteCount) > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte(
							"bitIdx + Bs.bytesToBits(byteCount)", bitIdx
									+ PbDeprecatedCheck
											.bytesToBits(byteCount),
							"bitLength", bitLength));
		}

		if (!PbIntegers.isAddOk(srcOffset, byteCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("srcOffset",
							srcOffset, "byteCount", byteCount));
		}

		if (srcOffset + byteCount > src.length) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("srcOffset + byteCount",
							srcOffset + byteCount, "src.length", src.length));
		}

		if (byteCount == 0) {
			return;
		}

		// Aligned start copies the bytes straight into backing; otherwise each byte goes through
		// bitWriteByte, from the last source byte back to the first, byte k landing at bitIdx +
		// 8k.
		if (PbDeprecatedCheck.bitAtBound(bitIdx)) {

			System.arraycopy(src, srcOffset, backing, byteIdxAt(bitIdx),
					byteCount);

		} else {

			while (byteCount > 0) {

				bitWriteByte(bitIdx
						+ PbDeprecatedCheck.bytesToBits(byteCount - 1),
						src[srcOffset + byteCount - 1]);

				byteCount -= 1;
			}
		}
	}

	public void bitWriteBytes(int bitIdx, InputStream src, int byteCount)
			throws IOException {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		if (!(0 <= bitIdx && bitIdx < bitLength)
				&& !(bitIdx == 0 && byteCount == 0)) {
			throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings
					.indexOutOfBounds("bitIdx", bitIdx, "0", 0, "bitLength",
							bitLength));
		}

		if (byteCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"byteCount", byteCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(bitIdx,
				PbDeprecatedCheck.bytesToBits(byteCount))) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings
					.intAddOk("bitIdx", bitIdx, "Bs.bytesToBits(byteCount)",
							PbDeprecatedCheck.bytesToBits(byteCount)));
		}

		if (bitIdx + PbDeprecatedCheck.bytesToBits(byteCount) > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte(
							"bitIdx + Bs.bytesToBits(byteCount)", bitIdx
									+ PbDeprecatedCheck
											.bytesToBits(byteCount),
							"bitLength", bitLength));
		}

		if (byteCount == 0) {
			return;
		}

		// Aligned: reads straight into backing, looping because one read may return fewer bytes
		// than asked.
		if (PbDeprecatedCheck.bitAtBound(bitIdx)) {

			int pos = byteIdxAt(bitIdx), read;

			while (byteCount > 0) {

				read = src.read(backing, pos, byteCount);

				// End of stream before byteCount bytes throws EOFException; bytes already read
				// stay written, and when called from an insert the room already made stays too.
				if (read == -1) {
					throw new EOFException();
				}

				// InputStream.read with a positive length returns at least one byte or -1, so 0 is
				// treated as impossible.
				if (!(read > 0)) {
					throw new AssertionError(PbDeprecatedExceptionStrings.gt(
							"read", read, "0", 0));
				}

				pos += read;

				byteCount -= read;
			}

		} else {

			// Unaligned: one byte per read, each placed with bitWriteByte in stream order.
			while (byteCount > 0) {

				int b = src.read();

				if (b == -1) {
					throw new EOFException();
				}

				bitWriteByte(bitIdx, (byte) b);

				bitIdx += Byte.SIZE;

				byteCount -= 1;
			}
		}
	}

	public void bitWriteBytes(int bitIdx, PbDeprecatedByteArray src,
			int byteCount) {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		if (!(0 <= bitIdx && bitIdx < bitLength)
				&& !(bitIdx == 0 && byteCount == 0)) {
			throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings
					.indexOutOfBounds("bitIdx", bitIdx, "0", 0, "bitLength",
							bitLength));
		}

		if (byteCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"byteCount", byteCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(bitIdx,
				PbDeprecatedCheck.bytesToBits(byteCount))) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings
					.intAddOk("bitIdx", bitIdx, "Bs.bytesToBits(byteCount)",
							PbDeprecatedCheck.bytesToBits(byteCount)));
		}

		if (bitIdx + PbDeprecatedCheck.bytesToBits(byteCount) > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte(
							"bitIdx + Bs.bytesToBits(byteCount)", bitIdx
									+ PbDeprecatedCheck
											.bytesToBits(byteCount),
							"bitLength", bitLength));
		}

		// byteCount may not exceed src.length().
		if (byteCount > src.length()) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte(
					"byteCount", byteCount, "src.length()", src.length()));
		}

		if (byteCount == 0) {
			return;
		}

		if (PbDeprecatedCheck.bitAtBound(bitIdx)) {

			src.copyTo(backing, byteIdxAt(bitIdx), byteCount);

		} else {

			// Unaligned: bytes 0 to byteCount - 1 of src are written one by one from the last back
			// to the first, byte k landing at bitIdx + 8k.
			while (byteCount > 0) {

				bitWriteByte(bitIdx
						+ PbDeprecatedCheck.bytesToBits(byteCount - 1),
						src.getAsByte(byteCount - 1));

				byteCount -= 1;
			}
		}
	}

	public void bitWriteZero(int bitIdx, int bitCount) {

		if (!(0 <= bitIdx && bitIdx < bitLength)
				&& !(bitIdx == 0 && bitCount == 0)) {
			throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings
					.indexOutOfBounds("bitIdx", bitIdx, "0", 0, "bitLength",
							bitLength));
		}

		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(bitIdx, bitCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("bitIdx", bitIdx,
							"bitCount", bitCount));
		}

		if (bitIdx + bitCount > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("bitIdx + bitCount",
							bitIdx + bitCount, "bitLength", bitLength));
		}

		// Each pass zeroes the bits up to the next byte boundary with bitWriteBits, then whole
		// bytes with Arrays.fill, so a second pass only covers a trailing partial byte. Example:
		// bitIdx 5, bitCount 20 writes 3 bits, fills 2 bytes, then writes the last bit on the
		// second pass.
		int bitsToWrite, bytesToWrite;

		while (bitCount > 0) {

			bitsToWrite = Math.min(bitCount, Byte.SIZE - bitIdx
					% Byte.SIZE);

			bitWriteBits(bitIdx, 0, bitsToWrite);

			bitIdx += bitsToWrite;
			bitCount -= bitsToWrite;

			// Whole bytes left after the head; 0 when under 8 bits remain, making the fill below
			// an empty range.
			bytesToWrite = PbDeprecatedCheck.bitsToBytesDown(bitCount);

			int fromIndex = byteIdxAt(bitIdx);
			int toIndex = fromIndex + bytesToWrite;

			Arrays.fill(backing, fromIndex, toIndex, (byte) 0);

			bitIdx += PbDeprecatedCheck.bytesToBits(bytesToWrite);

			bitCount -= PbDeprecatedCheck.bytesToBits(bytesToWrite);
		}
	}

	public void bitWriteOne(int bitIdx, int bitCount) {

		if (!(0 <= bitIdx && bitIdx < bitLength)
				&& !(bitIdx == 0 && bitCount == 0)) {
			throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings
					.indexOutOfBounds("bitIdx", bitIdx, "0", 0, "bitLength",
							bitLength));
		}

		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(bitIdx, bitCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("bitIdx", bitIdx,
							"bitCount", bitCount));
		}

		if (bitIdx + bitCount > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("bitIdx + bitCount",
							bitIdx + bitCount, "bitLength", bitLength));
		}

		int bitsToWrite, bytesToWrite;

		while (bitCount > 0) {

			bitsToWrite = Math.min(bitCount, Byte.SIZE - bitIdx
					% Byte.SIZE);

			// 0xFF is enough because bitWriteBits uses only the low bitsToWrite bits, at most 8
			// here.
			bitWriteBits(bitIdx, 0xFF, bitsToWrite);

			bitIdx += bitsToWrite;
			bitCount -= bitsToWrite;

			bytesToWrite = PbDeprecatedCheck.bitsToBytesDown(bitCount);

			int fromIndex = byteIdxAt(bitIdx);
			int toIndex = fromIndex + bytesToWrite;

			// (byte) -1 is a byte with all bits set.
			Arrays.fill(backing, fromIndex, toIndex, (byte) -1);

			bitIdx += PbDeprecatedCheck.bytesToBits(bytesToWrite);

			bitCount -= PbDeprecatedCheck.bytesToBits(bytesToWrite);
		}
	}

	// INSERIMENTO IN CODA LIVELLO DI BIT

	public void bitAppend(PbDeprecatedBuffer src) {

		// Each bit-level append is an insert at bitLength.
		bitInsert(bitLength, src);
	}

	public void bitAppendLeading(PbDeprecatedBuffer src, int bitCount) {

		bitInsertLeading(bitLength, src, bitCount);
	}

	public void bitAppendTrailing(PbDeprecatedBuffer src, int bitCount) {

		bitInsertTrailing(bitLength, src, bitCount);
	}

	public void bitAppendInner(PbDeprecatedBuffer src, int srcBitOffset,
			int bitCount) {

		bitInsertInner(bitLength, src, srcBitOffset, bitCount);
	}

	public void bitAppendOuter(PbDeprecatedBuffer src, int srcBitOffset,
			int bitCount) {

		bitInsertOuter(bitLength, src, srcBitOffset, bitCount);
	}

	public void bitAppendBits(long bits, int bitCount) {

		bitInsertBits(bitLength, bits, bitCount);
	}

	public void bitAppendByte(byte b) {

		bitInsertByte(bitLength, b);
	}

	public void bitAppendBytes(byte[] src) {

		bitInsertBytes(bitLength, src);
	}

	public void bitAppendBytes(byte[] src, int srcOffset, int byteCount) {

		bitInsertBytes(bitLength, src, srcOffset, byteCount);
	}

	public void bitAppendBytes(InputStream src, int byteCount)
			throws IOException {

		bitInsertBytes(bitLength, src, byteCount);
	}

	public void bitAppendBytes(PbDeprecatedByteArray src, int byteCount) {

		bitInsertBytes(bitLength, src, byteCount);
	}

	public void bitAppendZero(int bitCount) {

		bitInsertZero(bitLength, bitCount);
	}

	public void bitAppendOne(int bitCount) {

		bitInsertOne(bitLength, bitCount);
	}

	public void bitAppendAlignment() {

		bitInsertAlignment(bitLength);
	}

	// INSERIMENTO IN TESTA BIT LEVEL

	public void bitPrepend(PbDeprecatedBuffer src) {

		// Each bit-level prepend is an insert at bit 0.
		bitInsert(0, src);
	}

	public void bitPrependLeading(PbDeprecatedBuffer src, int bitCount) {

		bitInsertLeading(0, src, bitCount);
	}

	public void bitPrependTrailing(PbDeprecatedBuffer src, int bitCount) {

		bitInsertTrailing(0, src, bitCount);
	}

	public void bitPrependInner(PbDeprecatedBuffer src, int srcBitOffset,
			int bitCount) {

		bitInsertInner(0, src, srcBitOffset, bitCount);
	}

	public void bitPrependOuter(PbDeprecatedBuffer src, int srcBitOffset,
			int bitCount) {

		bitInsertOuter(0, src, srcBitOffset, bitCount);
	}

	public void bitPrependBits(long bits, int bitCount) {

		bitInsertBits(0, bits, bitCount);
	}

	public void bitPrependByte(byte b) {

		bitInsertByte(0, b);
	}

	public void bitPrependBytes(byte[] src) {

		bitInsertBytes(0, src);
	}

	public void bitPrependBytes(byte[] src, int srcOffset, int byteCount) {

		bitInsertBytes(0, src, srcOffset, byteCount);
	}

	public void bitPrependBytes(InputStream src, int byteCount)
			throws IOException {

		bitInsertBytes(0, src, byteCount);
	}

	public void bitPrependBytes(PbDeprecatedByteArray src, int byteCount) {

		bitInsertBytes(0, src, byteCount);
	}

	public void bitPrependZero(int bitCount) {

		bitInsertZero(0, bitCount);
	}

	public void bitPrependOne(int bitCount) {

		bitInsertOne(0, bitCount);
	}

	public void bitPrependAlignment() {

		bitInsertAlignment(0);
	}

	// INSERIMENTO LIVELLO DI BIT

	public void bitInsert(int bitIdx, PbDeprecatedBuffer src) {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		// Inserts all of src at bitIdx.
		bitInsertInner(bitIdx, src, 0, src.bitLength());
	}

	public void bitInsertLeading(int bitIdx, PbDeprecatedBuffer src,
			int bitCount) {

		bitInsertInner(bitIdx, src, 0, bitCount);
	}

	public void bitInsertTrailing(int bitIdx, PbDeprecatedBuffer src,
			int bitCount) {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		// bitCount is checked against src before the offset is derived, so a count that is too
		// large fails before makeRoom changes this buffer.
		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		if (bitCount > src.bitLength()) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte(
					"bitCount", bitCount, "src.bitLength()", src.bitLength()));
		}

		bitInsertInner(bitIdx, src, src.bitLength() - bitCount, bitCount);
	}

	public void bitInsertInner(int bitIdx, PbDeprecatedBuffer src,
			int srcBitOffset, int bitCount) {

		// A zero count returns before makeRoom and before any check, so bitIdx and src are not
		// validated then.
		if (bitCount == 0) {
			return;
		}

		// makeRoom opens and counts a gap of bitCount bits at bitIdx; bitWriteInner then validates
		// src and fills it, so a failure in that check leaves the buffer already lengthened.
		makeRoom(bitIdx, bitCount);

		bitWriteInner(bitIdx, src, srcBitOffset, bitCount);
	}

	public void bitInsertOuter(int bitIdx, PbDeprecatedBuffer src,
			int srcBitOffset, int bitCount) {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		if (srcBitOffset < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"srcBitOffset", srcBitOffset, "0", 0));
		}

		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(srcBitOffset, bitCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("srcBitOffset",
							srcBitOffset, "bitCount", bitCount));
		}

		if (srcBitOffset + bitCount > src.bitLength()) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("srcBitOffset + bitCount",
							srcBitOffset + bitCount, "src.bitLength()",
							src.bitLength()));
		}

		// Skipping all of src leaves nothing to insert.
		if (bitCount == src.bitLength()) {
			return;
		}

		// The gap matches what bitWriteOuter writes: src without the skipped range.
		makeRoom(bitIdx, src.bitLength() - bitCount);

		bitWriteOuter(bitIdx, src, srcBitOffset, bitCount);
	}

	public void bitInsertBits(int bitIdx, long bits, int bitCount) {

		// makeRoom validates bitIdx and a non-negative count and opens the gap; bitWriteBits fills
		// it.
		makeRoom(bitIdx, bitCount);

		bitWriteBits(bitIdx, bits, bitCount);
	}

	public void bitInsertByte(int bitIdx, byte b) {

		makeRoom(bitIdx, Byte.SIZE);

		bitWriteByte(bitIdx, b);
	}

	public void bitInsertBytes(int bitIdx, byte[] src) {

		if (src == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("src"));
		}

		// The gap is 8 bits per array byte; bitWriteBytes then fills it.
		makeRoom(bitIdx, PbDeprecatedCheck.bytesToBits(src.length));

		bitWriteBytes(bitIdx, src);
	}

	public void bitInsertBytes(int bitIdx, byte[] src, int srcOffset,
			int byteCount) {

		makeRoom(bitIdx, PbDeprecatedCheck.bytesToBits(byteCount));

		bitWriteBytes(bitIdx, src, srcOffset, byteCount);
	}

	public void bitInsertBytes(int bitIdx, InputStream src, int byteCount)
			throws IOException {

		makeRoom(bitIdx, PbDeprecatedCheck.bytesToBits(byteCount));

		bitWriteBytes(bitIdx, src, byteCount);
	}

	public void bitInsertBytes(int bitIdx, PbDeprecatedByteArray src,
			int byteCount) {

		makeRoom(bitIdx, PbDeprecatedCheck.bytesToBits(byteCount));

		bitWriteBytes(bitIdx, src, byteCount);
	}

	public void bitInsertZero(int bitIdx, int bitCount) {

		makeRoom(bitIdx, bitCount);

		bitWriteZero(bitIdx, bitCount);
	}

	public void bitInsertOne(int bitIdx, int bitCount) {

		makeRoom(bitIdx, bitCount);

		bitWriteOne(bitIdx, bitCount);
	}

	public void bitInsertAlignment(int bitIdx) {

		// Zero bits needed to make bitLength a multiple of 8; when bitLength % 8 is 0 this is 8
		// and nothing is inserted. Example: bitLength 13 gives 3, reaching 16.
		int alignment = (Byte.SIZE - bitLength % Byte.SIZE);

		if (alignment < Byte.SIZE) {
			bitInsertZero(bitIdx, alignment);
		}
	}

	// CANCELLAZIONE

	public void bitDelLeading(int bitCount) {

		bitDelInner(0, bitCount);
	}

	public void bitDelTrailing(int bitCount) {

		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		if (bitCount > bitLength) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte(
					"bitCount", bitCount, "bitLength", bitLength));
		}

		// The deleted range is the last bitCount bits.
		bitDelInner(bitLength - bitCount, bitCount);
	}

	public void bitDelInner(int bitOffset, int bitCount) {

		if (bitOffset < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitOffset", bitOffset, "0", 0));
		}

		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(bitOffset, bitCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("bitOffset",
							bitOffset, "bitCount", bitCount));
		}

		if (bitOffset + bitCount > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("bitOffset + bitCount",
							bitOffset + bitCount, "bitLength", bitLength));
		}

		// Deleting nothing returns; deleting everything releases the array through clear.
		if (bitCount == 0) {
			return;
		}

		if (bitCount == bitLength) {
			clear();
			return;
		}

		// From the front, a byte-multiple count just moves the content start forward, keeping
		// bitFspace on a byte, and compact may then shrink the array; an unaligned count would
		// leave bitFspace off a byte, so the remaining bits are copied into a fresh buffer
		// instead.
		if (bitOffset == 0) {

			if (PbDeprecatedCheck.bitAtBound(bitCount)) {

				if (!PbIntegers.isAddOk(bitFspace, bitCount)) {
					throw new AssertionError(
							PbDeprecatedExceptionStrings.intAddOk("bitFspace",
									bitFspace, "bitCount", bitCount));
				}

				bitFspace += bitCount;

				bitLength -= bitCount;

				compact();

			} else {

				PbDeprecatedBuffer tmp = new PbDeprecatedBuffer();

				// Copies the bits after the deleted head; e.g. deleting 3 of 20 bits builds a
				// 17-bit buffer from bit 3.
				tmp.bitInsertInner(0, this, bitCount, bitLength - bitCount);

				swapContents(tmp);
			}

		} else {

			// From the tail, back free space may hold any number of bits, so only the bounds
			// change, for any count.
			if (bitOffset + bitCount == bitLength) {

				if (!PbIntegers.isAddOk(bitBspace, bitCount)) {
					throw new AssertionError(
							PbDeprecatedExceptionStrings.intAddOk("bitBspace",
									bitBspace, "bitCount", bitCount));
				}

				bitBspace += bitCount;

				bitLength -= bitCount;

				compact();

			} else {

				// A byte-aligned offset and count let the tail move down by whole bytes, partial
				// last byte included; the freed bytes join the back free space, and compact is not
				// called here.
				if (PbDeprecatedCheck.bitAtBound(bitOffset)
						&& PbDeprecatedCheck.bitAtBound(bitCount)) {

					System.arraycopy(backing, byteIdxAt(bitOffset + bitCount),
							backing, byteIdxAt(bitOffset),
							PbDeprecatedCheck.bitsToBytesUp(bitLength
									- bitOffset - bitCount));

					bitBspace += bitCount;

					bitLength -= bitCount;

				} else {

					// Otherwise the buffer is rebuilt from the bits before the range and those
					// after it.
					PbDeprecatedBuffer tmp = new PbDeprecatedBuffer();

					tmp.bitInsertInner(0, this, 0, bitOffset);

					tmp.bitInsertInner(bitOffset, this, bitOffset + bitCount,
							bitLength - bitOffset - bitCount);

					swapContents(tmp);
				}
			}
		}
	}

	public void bitDelOuter(int bitOffset, int bitCount) {

		if (bitOffset < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitOffset", bitOffset, "0", 0));
		}

		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(bitOffset, bitCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("bitOffset",
							bitOffset, "bitCount", bitCount));
		}

		if (bitOffset + bitCount > bitLength) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.lte("bitOffset + bitCount",
							bitOffset + bitCount, "bitLength", bitLength));
		}

		// Keeping every bit changes nothing; keeping none clears the buffer.
		if (bitCount == bitLength) {
			return;
		}

		if (bitCount == 0) {
			clear();
			return;
		}

		// A byte-aligned offset exposes the kept range just by moving both bounds: the dropped
		// head joins the front free space, still a byte multiple, and the dropped tail the back;
		// e.g. offset 16, count 10 of 40 bits adds 16 to bitFspace and 14 to bitBspace.
		if (PbDeprecatedCheck.bitAtBound(bitOffset)) {

			if (!PbIntegers.isAddOk(bitFspace, bitOffset)) {
				throw new AssertionError(PbDeprecatedExceptionStrings.intAddOk(
						"bitFspace", bitFspace, "bitOffset", bitOffset));
			}

			if (!PbIntegers.isAddOk(bitBspace, bitLength - bitOffset - bitCount)) {
				throw new AssertionError(
						PbDeprecatedExceptionStrings.intAddOk("bitBspace",
								bitBspace, "bitLength - bitOffset - bitCount",
								bitLength - bitOffset - bitCount));
			}

			bitFspace += bitOffset;

			bitBspace += bitLength - bitOffset - bitCount;

			bitLength = bitCount;

			compact();

		} else {

			// An unaligned offset would put bitFspace off a byte, so the kept bits are copied into
			// a fresh buffer and swapped in.
			PbDeprecatedBuffer tmp = new PbDeprecatedBuffer();

			tmp.bitInsertInner(0, this, bitOffset, bitCount);

			swapContents(tmp);
		}
	}

	protected void makeRoom(int atBit, int bitCount) {

		// Opens bitCount bits at content bit atBit, moving later bits toward the end and adding
		// bitCount to bitLength; the new bits keep whatever the storage held, so callers overwrite
		// them right after.
		if (atBit < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"atBit", atBit, "0", 0));
		}

		if (atBit > bitLength) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte(
					"atBit", atBit, "bitLength", bitLength));
		}

		if (bitCount < 0) {
			throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte(
					"bitCount", bitCount, "0", 0));
		}

		if (!PbIntegers.isAddOk(atBit, bitCount)) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.intAddOk("atBit", atBit,
							"bitCount", bitCount));
		}

		// Every strategy below relies on the content starting on a byte.
		if (!PbDeprecatedCheck.bitAtBound(bitFspace)) {
			throw new AssertionError("bitAtBound(bitFspace)");
		}

		if (bitCount == 0) {
			return;
		}

		// No storage yet: allocate the requested bits plus the standard free space on both sides.
		// Example: bitCount 12 needs 640 + 1280 + 12 = 1932 bits, rounded up to 242 bytes, so
		// bitBspace is 1936 - 640 - 12 = 1284.
		if (backing.length == 0) {

			if (!PbIntegers.isAddOk(PB_BUFFER_FSPACE + PB_BUFFER_BSPACE,
					bitCount)) {
				throw new IllegalArgumentException(
						PbDeprecatedExceptionStrings.intAddOk(
								"PB_BUFFER_FSPACE + PB_BUFFER_BSPACE",
								PB_BUFFER_FSPACE + PB_BUFFER_BSPACE,
								"bitCount", bitCount));
			}

			int sizeBytes = PbDeprecatedCheck
					.bitsToBytesUp(PB_BUFFER_FSPACE + PB_BUFFER_BSPACE
							+ bitCount);

			int sizeBits = PbDeprecatedCheck.bytesToBits(sizeBytes);

			backing = new byte[sizeBytes];
			bitLength = bitCount;
			bitFspace = PB_BUFFER_FSPACE;
			bitBspace = sizeBits - PB_BUFFER_FSPACE - bitCount;

		} else if (atBit == 0) {

			// A front insert of an unaligned count cannot just lower bitFspace, which must stay a
			// byte multiple.
			if (!PbDeprecatedCheck.bitAtBound(bitCount)) {

				if (!PbIntegers.isAddOk(bitLength, bitCount)) {
					throw new IllegalArgumentException(
							PbDeprecatedExceptionStrings.intAddOk("bitLength",
									bitLength, "bitCount", bitCount));
				}

				PbDeprecatedBuffer tmp = new PbDeprecatedBuffer();

				// tmp is empty, so this call takes the first branch and allocates the combined
				// length; bitWrite then copies the old bits to start at bitCount, leaving bits 0
				// to bitCount - 1 for the caller.
				tmp.makeRoom(0, bitLength + bitCount);

				tmp.bitWrite(bitCount, this);

				swapContents(tmp);

			} else if (bitFspace >= bitCount) {

				// The front free space alone suffices: lower it.
				bitFspace -= bitCount;

				bitLength += bitCount;

			} else if (bitFspace + bitBspace >= bitCount) {

				// Free space on both sides together suffices: move the content toward the end by
				// bitCount - bitFspace bits and use up the front. Example: bitFspace 16, bitBspace
				// 40, bitCount 24 moves the content from byte 2 to byte 3 and leaves bitBspace 32.
				System.arraycopy(backing, byteIdxAt(0), backing,
						byteIdxAt(bitCount - bitFspace),
						PbDeprecatedCheck.bitsToBytesUp(bitLength));

				bitBspace -= bitCount - bitFspace;

				bitFspace = 0;

				bitLength += bitCount;

			} else {

				// Otherwise reallocate with the standard free space on both sides, placing the old
				// content bitCount bits after the new front space.
				if (!PbIntegers.isAddOk(PB_BUFFER_FSPACE + PB_BUFFER_BSPACE,
						bitLength)) {
					throw new AssertionError(
							PbDeprecatedExceptionStrings.intAddOk(
									"PB_BUFFER_FSPACE + PB_BUFFER_BSPACE",
									PB_BUFFER_FSPACE + PB_BUFFER_BSPACE,
									"bitLength", bitLength));
				}

				if (!PbIntegers.isAddOk(PB_BUFFER_FSPACE + PB_BUFFER_BSPACE
						+ bitLength, bitCount)) {
					throw new IllegalArgumentException(
							PbDeprecatedExceptionStrings.intAddOk(
									"PB_BUFFER_FSPACE + PB_BUFFER_BSPACE + bitLength",
									PB_BUFFER_FSPACE + PB_BUFFER_BSPACE
											+ bitLength, "bitCount", bitCount));
				}

				int sizeBytes = PbDeprecatedCheck
						.bitsToBytesUp(PB_BUFFER_FSPACE + PB_BUFFER_BSPACE
								+ bitLength + bitCount);

				int sizeBits = PbDeprecatedCheck.bytesToBits(sizeBytes);

				byte[] newBacking = new byte[sizeBytes];

				System.arraycopy(backing, byteIdxAt(0), newBacking,
						PbDeprecatedCheck.bitsToBytesDown(PB_BUFFER_FSPACE
								+ bitCount),
						PbDeprecatedCheck.bitsToBytesUp(bitLength));

				backing = newBacking;

				bitBspace = sizeBits - PB_BUFFER_FSPACE - bitLength - bitCount;

				bitFspace = PB_BUFFER_FSPACE;

				bitLength += bitCount;
			}

		} else if (atBit == bitLength) {

			// Appending: use the back free space when it holds bitCount bits, whatever their
			// alignment.
			if (bitBspace >= bitCount) {

				bitBspace -= bitCount;

				bitLength += bitCount;

			} else {

				// Otherwise reallocate, keeping the same front free space and adding the standard
				// back space after the new bits.
				if (!PbIntegers.isAddOk(bitFspace + bitLength, bitCount)) {
					throw new IllegalArgumentException(PbDeprecatedExceptionStrings
							.intAddOk("bitFspace + bitLength", bitFspace
									+ bitLength, "bitCount", bitCount));
				}

				if (!PbIntegers.isAddOk(bitFspace + bitLength + bitCount,
						PB_BUFFER_BSPACE)) {
					throw new IllegalArgumentException(
							PbDeprecatedExceptionStrings
									.intAddOk("bitFspace + bitLength + bitCount"
											, bitFspace + bitLength + bitCount,
											"PB_BUFFER_BSPACE",
											PB_BUFFER_BSPACE));
				}

				int sizeBytes = PbDeprecatedCheck
						.bitsToBytesUp(bitFspace + bitLength + bitCount
								+ PB_BUFFER_BSPACE);

				int sizeBits = PbDeprecatedCheck.bytesToBits(sizeBytes);

				byte[] newBacking = new byte[sizeBytes];

				System.arraycopy(backing, byteIdxAt(0), newBacking,
						byteIdxAt(0),
						PbDeprecatedCheck.bitsToBytesUp(bitLength));

				backing = newBacking;

				bitBspace = sizeBits - bitFspace - bitLength - bitCount;

				bitLength += bitCount;
			}

		} else {

			// Insert in the middle with offset and count both on bytes: the content can be split
			// and moved by whole bytes.
			if (PbDeprecatedCheck.bitAtBound(atBit)
					&& PbDeprecatedCheck.bitAtBound(bitCount)) {

				if (bitBspace >= bitCount) {

					// The back space suffices: move the bytes from atBit on up by bitCount bits.
					System.arraycopy(backing, byteIdxAt(atBit), backing,
							byteIdxAt(atBit + bitCount),
							PbDeprecatedCheck.bitsToBytesUp(bitLength - atBit));

					bitBspace -= bitCount;

					bitLength += bitCount;

				} else if (bitFspace + bitBspace >= bitCount) {

					// Both sides together suffice: the tail moves up by the back space rounded
					// down to whole bytes, the head down by the rest of bitCount. Example:
					// bitFspace 64, bitBspace 20, bitCount 32 move the tail up 16 bits and the
					// head down 16, leaving bitFspace 48 and bitBspace 4.
					System.arraycopy(
							backing,
							byteIdxAt(0),
							backing,
							PbDeprecatedCheck.bitsToBytesDown(bitFspace)
									- PbDeprecatedCheck
											.bitsToBytesDown(bitCount
													- PbDeprecatedCheck
															.bitsRoundDown(bitBspace)),
							PbDeprecatedCheck.bitsToBytesDown(atBit));

					// byteIdxAt here still uses the old bitFspace, which is why bitFspace changes
					// only after both copies; the head has moved into lower bytes, outside the
					// tail's source range.
					System.arraycopy(
							backing,
							byteIdxAt(atBit),
							backing,
							byteIdxAt(atBit
									+ PbDeprecatedCheck
											.bitsRoundDown(bitBspace)),
							PbDeprecatedCheck.bitsToBytesUp(bitLength - atBit));

					bitFspace -= bitCount
							- PbDeprecatedCheck.bitsRoundDown(bitBspace);

					bitBspace -= PbDeprecatedCheck.bitsRoundDown(bitBspace);

					bitLength += bitCount;

				} else {

					// Otherwise reallocate: the head goes to the standard front space, the tail
					// bitCount bits after the head's end.
					if (!PbIntegers.isAddOk(PB_BUFFER_FSPACE + PB_BUFFER_BSPACE,
							bitLength)) {
						throw new AssertionError(
								PbDeprecatedExceptionStrings
										.intAddOk("PB_BUFFER_FSPACE + PB_BUFFER_BSPACE",
												PB_BUFFER_FSPACE
														+ PB_BUFFER_BSPACE,
												"bitLength", bitLength));
					}

					if (!PbIntegers.isAddOk(PB_BUFFER_FSPACE + PB_BUFFER_BSPACE
							+ bitLength, bitCount)) {
						throw new IllegalArgumentException(
								PbDeprecatedExceptionStrings
										.intAddOk("PB_BUFFER_FSPACE + PB_BUFFER_BSPACE + bitLength"
												, PB_BUFFER_FSPACE
														+ PB_BUFFER_BSPACE
														+ bitLength,
														"bitCount", bitCount));
					}

					int sizeBytes = PbDeprecatedCheck
							.bitsToBytesUp(PB_BUFFER_FSPACE + PB_BUFFER_BSPACE
									+ bitLength + bitCount);

					int sizeBits = PbDeprecatedCheck.bytesToBits(sizeBytes);

					byte[] newBacking = new byte[sizeBytes];

					System.arraycopy(
							backing,
							PbDeprecatedCheck.bitsToBytesDown(bitFspace),
							newBacking,
							PbDeprecatedCheck
									.bitsToBytesDown(PB_BUFFER_FSPACE),
							PbDeprecatedCheck.bitsToBytesDown(atBit));

					System.arraycopy(
							backing,
							PbDeprecatedCheck.bitsToBytesDown(bitFspace
									+ atBit),
							newBacking,
							PbDeprecatedCheck.bitsToBytesDown(PB_BUFFER_FSPACE
									+ atBit + bitCount),
							PbDeprecatedCheck.bitsToBytesUp(bitLength - atBit));

					backing = newBacking;

					bitBspace = sizeBits - PB_BUFFER_FSPACE - bitLength
							- bitCount;

					bitFspace = PB_BUFFER_FSPACE;

					bitLength += bitCount;
				}

			} else {

				// Unaligned offset or count: rebuild into a buffer of the final length, writing
				// the head at 0 and the tail at atBit + bitCount, then take its state.
				if (!PbIntegers.isAddOk(bitLength, bitCount)) {
					throw new IllegalArgumentException(
							PbDeprecatedExceptionStrings.intAddOk("bitLength",
									bitLength, "bitCount", bitCount));
				}

				PbDeprecatedBuffer tmp = new PbDeprecatedBuffer();

				tmp.makeRoom(0, bitLength + bitCount);

				tmp.bitWriteInner(0, this, 0, atBit);

				tmp.bitWriteInner(atBit + bitCount, this, atBit, bitLength
						- atBit);

				swapContents(tmp);
			}
		}
	}

	protected void compact() {

		if (!PbDeprecatedCheck.bitAtBound(bitFspace)) {
			throw new AssertionError("bitAtBound(bitFspace)");
		}

		// Does nothing while both free areas stay within twice their standard size.
		if (bitFspace <= PB_BUFFER_EX_PB_BUFFER_FSPACE
				&& bitBspace <= PB_BUFFER_EX_PB_BUFFER_BSPACE) {
			return;
		}

		// Empty content releases the array entirely.
		if (bitLength == 0) {
			bitLength = 0;
			bitFspace = 0;
			bitBspace = 0;
			backing = new byte[0];
			return;
		}

		if (!PbIntegers.isAddOk(PB_BUFFER_FSPACE + PB_BUFFER_BSPACE, bitLength)) {
			throw new AssertionError(PbDeprecatedExceptionStrings.intAddOk(
					"PB_BUFFER_FSPACE + PB_BUFFER_BSPACE", PB_BUFFER_FSPACE
							+ PB_BUFFER_BSPACE, "bitLength", bitLength));
		}

		// Otherwise reallocate with the standard free space on both sides and copy the content,
		// partial last byte included.
		int sizeBytes = PbDeprecatedCheck
				.bitsToBytesUp(PB_BUFFER_FSPACE + PB_BUFFER_BSPACE + bitLength);

		int sizeBits = PbDeprecatedCheck.bytesToBits(sizeBytes);

		byte[] newBacking = new byte[sizeBytes];

		System.arraycopy(backing, byteIdxAt(0), newBacking,
				PbDeprecatedCheck.bitsToBytesDown(PB_BUFFER_FSPACE),
				PbDeprecatedCheck.bitsToBytesUp(bitLength));

		backing = newBacking;

		bitBspace = sizeBits - PB_BUFFER_FSPACE - bitLength;

		bitFspace = PB_BUFFER_FSPACE;
	}

	protected void swapContents(PbDeprecatedBuffer b) {

		if (b == null) {
			throw new IllegalArgumentException(
					PbDeprecatedExceptionStrings.objectNull("b"));
		}

		// Exchanges all four fields, so a buffer built in a temporary becomes this one's state and
		// the temporary, about to be dropped, takes the old array.
		int tmpBitLength = bitLength;
		int tmpBitFspace = bitFspace;
		int tmpBitBspace = bitBspace;
		byte[] tmpBacking = backing;

		bitLength = b.bitLength;
		bitFspace = b.bitFspace;
		bitBspace = b.bitBspace;
		backing = b.backing;

		b.bitLength = tmpBitLength;
		b.bitFspace = tmpBitFspace;
		b.bitBspace = tmpBitBspace;
		b.backing = tmpBacking;
	}
}
