/*
 * Writes booleans, integers, code points and composite values to an OutputStream in a compact
 * binary form. encodeLong is the building block: it writes the length prefix for strings,
 * code-point arrays, buffers and lists. The Direct variants write code points with no prefix at
 * all. Code points go through encodeCodePoint in one or three bytes, and each encodeOptional
 * method writes a one-byte flag (1 present, 0 absent) before the payload. The only state is the
 * stream, and bytes are written to it at once, so anything written before a failing check is not
 * taken back.
 */
package de.galberex.pb.deprecated;

import de.galberex.pb.PbChars;
import de.galberex.pb.PbCodePointIterator;
import de.galberex.pb.PbIntegers;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 
 * <p>Encodes bools, integers, code points, strings, buffers and stores to an output byte stream.</p>
 * 
 */
public class PbDeprecatedEncoder {
  
  public static final PbDeprecatedEncoder newInstance(OutputStream out) {
    return new PbDeprecatedEncoder(out);
  }
  
  private OutputStream out;

  /**
   * Rejects a null stream with IllegalArgumentException, so every other method can write to out
   * without checking it.
   */
  private PbDeprecatedEncoder(OutputStream out) {
    if (out == null) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("out"));
    }
    this.out = out;
  }

  public OutputStream outputStream() {
    return out;
  }

  
  public void writeByte(int value) throws IOException {
    out.write(value);
  }
  
  public void writeBytes(byte[] bytes) throws IOException {
    out.write(bytes);
  }
  
  /**
   * Writes a single byte: 1 for true, 0 for false.
   */
  public void encodeBool(boolean value) throws IOException {
    out.write(value ? 1 : 0);
  }
  
  /**
   * Sign-magnitude, big-endian format: a header byte whose 0x80 bit marks a negative value and
   * whose low seven bits give the payload byte count, then that many bytes of the absolute value,
   * most significant first. Example: 300 becomes 0x02 0x01 0x2C, -300 becomes 0x82 0x01 0x2C, and
   * 0 is the single byte 0x00.
   */
  public void encodeLong(long value) throws IOException {
    // calculate minimal byte length
    int bytes = 0;
    long tmp = value;
    // Division truncates toward zero, so a negative value needs as many bytes as its magnitude:
    // -300 gives -1, then 0, which is two bytes.
    while (tmp != 0) {
      tmp /= 256;
      ++bytes;
    }

    int firstByte = 0;
    if (value < 0) {
      firstByte |= 0x80;
    }
    if (bytes < 0x7F) {
      firstByte |= bytes & 0x7F;
    }
    else {
      firstByte |= 0x7F;
    }

    // emit the size of bytes for value to encode
    out.write(firstByte);
    if (bytes >= 0x7F) {
      encodeLong(bytes);
    }

    // emit value
    final byte[] encBuf = new byte[8];
    int encBufLength = 0;
    for (int i = 0; i < bytes; ++i) {
      // Fills encBuf backwards from its end; Java's % keeps the dividend's sign, so Math.abs turns
      // each remainder into the magnitude's byte, e.g. -300 % 256 is -44, stored as 44.
      encBuf[encBuf.length-1-encBufLength] = (byte) Math.abs(value % 256);
      value /= 256;
      ++encBufLength;
    }

    if (encBufLength > 0) {
      // Writes only the filled tail of encBuf.
      out.write(encBuf, encBuf.length-encBufLength, encBufLength);
    }
    
  }

  /**
   * A lone surrogate half is not a complete code point, so it is rejected here before it reaches
   * encodeCodePoint.
   */
  public void encodeChar(char ch) throws IOException {
    if (Character.isLowSurrogate(ch) || Character.isHighSurrogate(ch)) {
      throw new IllegalArgumentException("ch must not be a surrogate character");
    }
    encodeCodePoint(ch);
  }

  /**
   * PbChars.isCodePointOk decides which values are accepted; all others throw
   * IllegalArgumentException.
   */
  public void encodeCodePoint(int codePoint) throws IOException {
    if (PbChars.isCodePointOk(codePoint)) {
      final int max = 0x10FFFF;
      if (max != 0x10FFFF) {
        throw new AssertionError(PbDeprecatedExceptionStrings.equal("max", max, "0x10FFFF", 0x10FFFF));
      }
      // code points up to 0x7F take one byte, all others three bytes with the highest bit of the first byte set
      if (codePoint <= 0x7F) {
        out.write(codePoint);
      }
      else {
        // Three-byte form: bits 16 to 20 go in the low five bits of the first byte together with
        // the 0x80 marker, then bits 8 to 15, then bits 0 to 7. The marker keeps this first byte
        // apart from one-byte forms, which are at most 0x7F. Example: 0xE9 becomes 0x80 0x00 0xE9,
        // and 0x1F600 becomes 0x81 0xF6 0x00.
        final byte[] outBytes = new byte[3];
        outBytes[0] = (byte) ((codePoint >>> 16 & 0x1F) | 0x80);
        outBytes[1] = (byte) (codePoint >>> 8 & 0xFF);
        outBytes[2] = (byte) (codePoint & 0xFF);
        out.write(outBytes);
      }
    }
    else {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.codePointOk("codePoint", codePoint));
    }
  }
  
  /**
   * Writes the code points with no length prefix.
   */
  public void encodeCharsDirect(CharSequence charSequence) throws IOException {
    PbCodePointIterator it = PbCodePointIterator.newInstance(charSequence);
    while (it.hasNext()) {
      encodeCodePoint(it.next());
    }
  }
  
  /**
   * The prefix counts code points, not chars, so it is only known after iterating; code points are
   * therefore gathered into an array before anything is written.
   */
  public void encodeChars(CharSequence charSequence) throws IOException {
    if (charSequence == null) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("charSequence"));
    }
    
    final int[] codePoints = new int[charSequence.length()];
    int length = 0;
    {
      PbCodePointIterator it = PbCodePointIterator.newInstance(charSequence);
      while (it.hasNext()) {
        codePoints[length] = it.next();
        ++length;
      }
    }
    
    encodeLong(length);
    
    for (int i = 0; i < length; ++i) {
      encodeCodePoint(codePoints[i]);
    }
    
  }
  
  public void encodeCodePointsDirect(int[] codePoints) throws IOException {
    if (codePoints == null) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("codePoints"));
    }
    
    for (int i = 0; i < codePoints.length; ++i) {
      encodeCodePoint(codePoints[i]);
    }

  }
  
  /**
   * Writes the array length as the prefix, then each code point.
   */
  public void encodeCodePoints(int[] codePoints) throws IOException {
    if (codePoints == null) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("codePoints"));
    }
    
    encodeLong(codePoints.length);
    
    for (int i = 0; i < codePoints.length; ++i) {
      encodeCodePoint(codePoints[i]);
    }

  }
  
  /**
   * isAddOk is checked before offset + length is compared with the array length, so a sum that
   * would overflow is rejected instead of wrapping negative and passing the bound check.
   */
  public void encodeCodePointsDirect(int[] codePoints, int offset, int length) throws IOException {
    if (codePoints == null) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("codePoints"));
    }
    if (offset < 0) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("offset", offset, "0", 0));
    }
    if (length < 0) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("length", length, "0", 0));
    }
    if (!PbIntegers.isAddOk(offset, length)) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.intAddOk("offset", offset, "length", length));
    }
    if (offset + length > codePoints.length) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("offset + length", offset + length, "codePoints.length",
          codePoints.length));
    }

    for (int i = offset; i < offset + length; ++i) {
      encodeCodePoint(codePoints[i]);
    }

  }

  /**
   * Same checks as the Direct variant; the prefix is length, the number of code points written,
   * not the array length.
   */
  public void encodeCodePoints(int[] codePoints, int offset, int length) throws IOException {
    if (codePoints == null) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("codePoints"));
    }
    if (offset < 0) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("offset", offset, "0", 0));
    }
    if (length < 0) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("length", length, "0", 0));
    }
    if (!PbIntegers.isAddOk(offset, length)) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.intAddOk("offset", offset, "length", length));
    }
    if (offset + length > codePoints.length) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("offset + length", offset + length, "codePoints.length",
          codePoints.length));
    }
    
    encodeLong(length);
    
    for (int i = offset; i < offset + length; ++i) {
      encodeCodePoint(codePoints[i]);
    }

  }
  
  public void encodeStringDirect(String str) throws IOException {
    encodeCharsDirect(str);
  }
  
  /**
   * Delegates to encodeChars, so a null string throws IllegalArgumentException and the output is
   * length-prefixed.
   */
  public void encodeString(String str) throws IOException {
    encodeChars(str);
  }
  
  /**
   * Accepts only bit-aligned buffers; buf.length() is written as the prefix and also passed as the
   * count to readBytes, starting at 0.
   */
  public void encodeBuffer(PbDeprecatedBuffer buf) throws IOException {
    if (buf == null) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("buf"));
    }
    if (!buf.bitIsAligned()) {
      throw new IllegalArgumentException("buf is not bit aligned.");
    }
    encodeLong(buf.length());
    buf.readBytes(0, out, buf.length());
  }
  
  /**
   * Passes this encoder to the store, which writes its own encoding through it; no prefix is added
   * here.
   */
  public void encodeStore(PbDeprecatedStore store) throws IOException {
    if (store == null) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("store"));
    }
    store.encodeToEncodingStream(this);
  }
  
  /**
   * Writes the element count first, then each string with its own prefix; a null element makes
   * encodeChars throw after the count and the earlier elements are already written.
   */
  public void encodeStringList(List<String> list) throws IOException {
    if (list == null) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("list"));
    }
    encodeLong(list.size());
    for (String str : list) {
      encodeString(str);
    }
  }

  /**
   * Writes flag byte 1 and then the length-prefixed string, or only a 0 byte for null.
   */
  public void encodeOptionalString(String optionalStr) throws IOException {
    if (optionalStr != null) {
      encodeBool(true);
      encodeString(optionalStr);
    }
    else {
      encodeBool(false);
    }
  }

  public void encodeOptionalCodePoints(int[] codePoints) throws IOException {
    if (codePoints != null) {
      encodeBool(true);
      encodeCodePoints(codePoints);
    }
    else {
      encodeBool(false);
    }
  }

  /**
   * For a null array, offset and length are never checked; only the 0 flag is written.
   */
  public void encodeOptionalCodePoints(int[] codePoints, int offset, int length) throws IOException {
    if (codePoints != null) {
      encodeBool(true);
      encodeCodePoints(codePoints, offset, length);
    }
    else {
      encodeBool(false);
    }
  }

  public void encodeOptionalBuffer(PbDeprecatedBuffer optionalBuf) throws IOException {
    if (optionalBuf != null) {
      encodeBool(true);
      encodeBuffer(optionalBuf);
    }
    else {
      encodeBool(false);
    }
  }

  public void encodeOptionalStore(PbDeprecatedStore optionalStore) throws IOException {
    if (optionalStore != null) {
      encodeBool(true);
      encodeStore(optionalStore);
    }
    else {
      encodeBool(false);
    }
  }
  
  public void encodeOptionalStringList(List<String> optionalList) throws IOException {
    if (optionalList != null) {
      encodeBool(true);
      encodeStringList(optionalList);
    }
    else {
      encodeBool(false);
    }
  }

}
