/*
 * Reads values one after another from a PbBuffer, keeping a single cursor that each read advances.
 * Integers use a sign-and-length header followed by big-endian magnitude bytes; lengths are such
 * integers that must be non-negative and fit an int; strings and code point arrays are a length
 * followed by 1- or 3-byte code points; optional values start with a 0 or 1 presence byte. The
 * composite methods build on readByte, decodeLength and checkRemaining, so fields must be read in
 * the order they were written, and ensureEof confirms nothing is left over. Only tryDecodeBuffer
 * restores the cursor on incomplete data; elsewhere a failure can leave it partway through a
 * value.
 */
package de.galberex.pb;

import java.util.ArrayList;
import java.util.List;

public final class PbDecoder {

  public static final PbDecoder newInstance(PbBuffer inputBuffer) {

    return new PbDecoder(inputBuffer);

  }

  private PbBuffer in;
  /**
   * Index of the next unread byte; every read checks the remaining count before moving it forward.
   */
  private int offset;

  private PbDecoder(PbBuffer inputBuffer) {

    PbArguments.checkNotNull(inputBuffer, "inputBuffer");

    this.in = inputBuffer;

  }

  public PbBuffer getBuffer() {

    return in;

  }

  /**
   * Call after the last expected field to reject input that carries extra bytes.
   */
  public void ensureEof()
    throws PbParsingException {

    int n = remaining();
    if (n != 0) {
      throw new PbParsingException("Unexpected trailing bytes found: " + n);
    }

  }

  public int remaining() {

    return in.size() - offset;

  }

  public boolean hasRemaining() {

    return remaining() > 0;

  }

  public int readByte()
    throws PbParsingException {

    checkRemaining(1);

    int b = in.read(offset) & 0xFF;
    offset += 1;

    return b;

  }

  public void readBytes(byte[] dest)
    throws PbParsingException {

    PbArguments.checkNotNull(dest, "dest");

    checkRemaining(dest.length);

    in.read(offset, dest);
    offset += dest.length;

  }

  public void readBytes(byte[] dest, int destOffset, int count)
    throws PbParsingException {

    PbArguments.checkNotNull(dest, "dest");

    checkRemaining(count);

    in.read(offset, dest, destOffset, count);
    offset += count;

  }

  public boolean decodeBool()
    throws PbParsingException {

    int b = readByte();

    boolean result;
    switch (b) {
    case 0:
      result = false;
      break;
    case 1:
      result = true;
      break;
    default:
      throw new PbParsingException("Invalid boolean: " + b);
    }

    return result;

  }

  /**
   * The first byte is a header: bit 0x80 marks a negative value and the low seven bits give how
   * many magnitude bytes follow, big-endian. Examples: 0x00 is 0; 0x02 0x01 0x2C is 1 * 256 + 44 =
   * 300; 0x82 0x01 0x2C is -300, since each byte is added with the sign so the result grows away
   * from zero. Low bits of 0x7F mean the byte count is itself encoded as a long in the following
   * bytes.
   */
  public long decodeLong()
    throws PbParsingException {

    long result;

    int b0 = readByte();

    // Headers announcing a nested length are collected first; their magnitudes follow from the
    // innermost outwards, so nesting is handled without recursion.
    List<Integer> headers = new ArrayList<>();
    while ((b0 & 0x7F) == 0x7F) {
      headers.add(b0);
      b0 = readByte();
    }
    headers.add(b0);

    result = 0;
    // Walking the headers backwards, each header's byte count comes from its own low bits or, for
    // a 0x7F header, from the value just decoded for the header after it. Example: 0x7F 0x01 0x80
    // reads 0x80 = 128 under the inner 0x01 header, and the next 128 bytes then form the outer
    // positive value.
    for (int h = headers.size() - 1; h >= 0; h--) {
      b0 = headers.get(h);

      long l;
      if ((b0 & 0x7F) != 0x7F) {
        l = b0 & 0x7F;
      } else {
        l = result;
        // The decoded value serves as a byte count for the outer header, so a negative one cannot
        // be used.
        if (l < 0) {
          throw new PbParsingException("Invalid length: " + l);
        }
      }

      int sign;
      if ((b0 & 0x80) > 0) {
        sign = -1;
      } else {
        sign = 1;
      }

      result = 0;
      for (long i = 0; i < l; i++) {
        int b = readByte();

        // Both the shift by 256 and the addition are checked before they happen, so a magnitude
        // beyond the long range fails instead of wrapping.
        if (!(PbLongs.isMulOk(result, 256) && PbLongs.isAddOk(result * 256, sign * b))) {
          throw new PbParsingException("Long overflow detected.");
        }

        result = result * 256 + sign * b;
      }
    }

    return result;

  }

  /**
   * Example: header 0x81 with byte 0x05 decodes to -5 and is rejected; a value above
   * Integer.MAX_VALUE fails the int check.
   */
  public int decodeLength()
    throws PbParsingException {

    long l = decodeLong();
    if (l < 0) {
      throw new PbParsingException("Invalid length: " + l);
    }

    if (!PbIntegers.isOk(l)) {
      throw new PbParsingException("Int overflow detected.");
    }

    return (int) l;

  }

  public int decodeCodePoint()
    throws PbParsingException {

    int[] in = new int[3];
    in[0] = readByte();

    // Code points 0 to 127 take a single byte with the top bit clear.
    if ((in[0] & 0x80) == 0x00) {
      return in[0];
    }

    // The longer form needs a first byte of 0x80 to 0x9F; its low five bits are the top of a
    // 21-bit value completed by two more bytes, so 0x81 0x00 0x00 gives 0x10000. A first byte of
    // 0xA0 or above is rejected.
    if ((in[0] & 0x60) != 0x00) {
      throw new PbParsingException("Invalid codepoint: " + in[0]);
    }

    in[1] = readByte();
    in[2] = readByte();

    return ((in[0] & 0x1F) << 16) | (in[1] << 8) | in[2];

  }

  public String decodeStringDirect(int length)
    throws PbParsingException {

    // The 3-byte form reaches 0x1FFFFF, above the Unicode maximum, so each value is checked before
    // the String is built; decodeCodePoints returns the raw values without this check.
    int[] codePoints = decodeCodePointsDirect(length);
    for (int codePoint : codePoints) {
      if (!Character.isValidCodePoint(codePoint)) {
        throw new PbParsingException("Invalid codepoint: " + codePoint);
      }
    }
    return new String(codePoints, 0, codePoints.length);

  }

  public int[] decodeCodePointsDirect(int length)
    throws PbParsingException {

    PbArguments.checkGreaterOrEqual(length, "length", 0, "0");

    // Every code point needs at least one byte, so a length above the remaining byte count fails
    // before an array of that size is allocated.
    checkRemaining(length);

    int[] codePoints = new int[length];
    for (int i = 0; i < length; i++) {
      codePoints[i] = decodeCodePoint();
    }

    return codePoints;

  }

  public String decodeString()
    throws PbParsingException {

    int length = decodeLength();

    return decodeStringDirect(length);

  }

  public String decodeString(int maxLength)
    throws PbParsingException {

    PbArguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

    int length = decodeLength();

    if (length > maxLength) {
      throw new PbParsingException("Length exceeds max length: Length=" + length + ", Max Length=" + maxLength);
    }

    return decodeStringDirect(length);

  }

  public int[] decodeCodePoints()
    throws PbParsingException {

    int length = decodeLength();

    return decodeCodePointsDirect(length);

  }

  public int[] decodeCodePoints(int maxLength)
    throws PbParsingException {

    PbArguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

    int length = decodeLength();

    if (length > maxLength) {
      throw new PbParsingException("Length exceeds max length: Length=" + length + ", Max Length=" + maxLength);
    }

    return decodeCodePointsDirect(length);

  }

  /**
   * Returns the length-prefixed buffer only if all of it is present, and otherwise returns empty
   * with the cursor put back, so the same call can be repeated later. A length above maxLength
   * still throws, with the cursor left after the header.
   */
  public PbOptional<PbBuffer> tryDecodeBuffer(int maxLength)
    throws PbParsingException {

    PbArguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

    if (in.isEmpty()) {
      return PbOptional.empty();
    }

    int lastOffset = offset;

    int length;
    try {
      length = decodeLength();
    } catch (PbInsufficientRemainingDataException ex) {
      offset = lastOffset;
      return PbOptional.empty();
    }

    if (length > maxLength) {
      throw new PbParsingException("Length exceeds max length: Length=" + length + ", Max Length=" + maxLength);
    }

    if (!hasRemaining(length)) {
      offset = lastOffset;
      return PbOptional.empty();
    }

    PbBuffer result = in.subBuffer(offset, length);
    offset += length;

    return PbOptional.of(result);

  }

  public PbBuffer decodeBuffer()
    throws PbParsingException {

    int length = decodeLength();

    checkRemaining(length);

    PbBuffer result = in.subBuffer(offset, length);
    offset += length;

    return result;

  }

  public PbBuffer decodeBuffer(int maxLength)
    throws PbParsingException {

    PbArguments.checkGreaterOrEqual(maxLength, "maxLength", 0, "0");

    int length = decodeLength();

    if (length > maxLength) {
      throw new PbParsingException("Length exceeds max length: Length=" + length + ", Max Length=" + maxLength);
    }

    checkRemaining(length);

    PbBuffer result = in.subBuffer(offset, length);
    offset += length;

    return result;

  }

  /**
   * Hands this decoder to PbStore.decodeFrom, so the store is read starting at the current cursor.
   */
  public PbStore decodeStore()
    throws PbParsingException {

    return PbStore.decodeFrom(this);

  }

  public List<String> decodeStringList()
    throws PbParsingException {

    int length = decodeLength();

    // Each string needs at least its one-byte length header, so a count above the remaining bytes
    // fails before the list is sized.
    checkRemaining(length);

    List<String> result = new ArrayList<>(length);
    for (int i = 0; i < length; i++) {
      result.add(decodeString());
    }

    return result;

  }

  public PbOptional<String> decodeOptionalString()
    throws PbParsingException {

    boolean isPresent = decodeBool();
    if (!isPresent) {
      return PbOptional.empty();
    }

    return PbOptional.of(decodeString());

  }

  public PbOptional<String> decodeOptionalString(int maxLength)
    throws PbParsingException {

    boolean isPresent = decodeBool();
    if (!isPresent) {
      return PbOptional.empty();
    }

    return PbOptional.of(decodeString(maxLength));

  }

  public PbOptional<int[]> decodeOptionalCodePoints()
    throws PbParsingException {

    boolean isPresent = decodeBool();
    if (!isPresent) {
      return PbOptional.empty();
    }

    return PbOptional.of(decodeCodePoints());

  }

  public PbOptional<int[]> decodeOptionalCodePoints(int maxLength)
    throws PbParsingException {

    boolean isPresent = decodeBool();
    if (!isPresent) {
      return PbOptional.empty();
    }

    return PbOptional.of(decodeCodePoints(maxLength));

  }

  public PbOptional<PbBuffer> decodeOptionalBuffer()
    throws PbParsingException {

    boolean isPresent = decodeBool();
    if (!isPresent) {
      return PbOptional.empty();
    }

    return PbOptional.of(decodeBuffer());

  }

  public PbOptional<PbBuffer> decodeOptionalBuffer(int maxLength)
    throws PbParsingException {

    boolean isPresent = decodeBool();
    if (!isPresent) {
      return PbOptional.empty();
    }

    return PbOptional.of(decodeBuffer(maxLength));

  }

  public PbOptional<PbStore> decodeOptionalStore()
    throws PbParsingException {

    boolean isPresent = decodeBool();
    if (!isPresent) {
      return PbOptional.empty();
    }

    return PbOptional.of(decodeStore());

  }

  public PbOptional<List<String>> decodeOptionalStringList()
    throws PbParsingException {

    boolean isPresent = decodeBool();
    if (!isPresent) {
      return PbOptional.empty();
    }

    return PbOptional.of(decodeStringList());

  }

  /**
   * Throws when fewer than count bytes remain; a negative count is rejected by PbArguments
   * instead.
   */
  private void checkRemaining(int count)
    throws PbInsufficientRemainingDataException {

    PbArguments.checkGreaterOrEqual(count, "count", 0, "0");

    int remaining = remaining();
    if (count > remaining) {
      throw new PbInsufficientRemainingDataException("Insufficient remaining data: Required=" + count + ", Remaining=" + remaining);
    }

  }

  /**
   * Non-throwing twin of checkRemaining, used where missing data should produce an empty result.
   */
  private boolean hasRemaining(int count) {

    PbArguments.checkGreaterOrEqual(count, "count", 0, "0");

    return count <= remaining();

  }

}
