/*
 * Writes values to an OutputStream in the PB binary format that PbDeprecatedDecoder reads back.
 * All bytes come from encodeBool, encodeLong or encodeCodePoint, or are copied from a buffer.
 * Non-Direct sequence methods write an encodeLong element count before the elements, Direct
 * variants write only the elements, and Optional methods prefix a true or false flag. IOExceptions
 * propagate unchanged; invalid arguments throw IllegalArgumentException, sometimes after earlier
 * bytes are already written.
 */
package de.galberex.pb.deprecated;

import de.galberex.pb.PbChars;
import de.galberex.pb.PbCodePointIterator;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbStore;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PbDeprecatedEncoder
{
  public static final PbDeprecatedEncoder newInstance(OutputStream out)
  {
    return new PbDeprecatedEncoder(out);
  }

  private OutputStream out;

  private PbDeprecatedEncoder(OutputStream out)
  {
    if (out == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("out"));
    }
    this.out = out;
  }

  public OutputStream outputStream()
  {
    return this.out;
  }

  /**
   * OutputStream.write(int) writes only the low eight bits of value.
   */
  public void writeByte(final int value) throws IOException
  {
    out.write(value);
  }

  public void writeBytes(final byte[] bytes) throws IOException
  {
    out.write(bytes);
  }

  public void encodeBool(final boolean value) throws IOException
  {
    out.write(value ? 1 : 0);
  }

  /**
   * Counts magnitude bytes by dividing by 256 until zero, so 0 gets count 0 and only the first
   * byte. Java's % keeps the dividend's sign, hence Math.abs per byte. Example: -300 gives count 2
   * and firstByte 0x82, then -300 % 256 = -44 becomes 0x2C and -1 % 256 = -1 becomes 0x01, written
   * as 0x82 0x01 0x2C.
   */
  public void encodeLong(long value) throws IOException
  {
    // first byte: sign bit and byte count, followed by the magnitude bytes big-endian
    int bytes = 0;
    long tmp = value;
    while (tmp != 0)
    {
      tmp /= 0x100;
      ++bytes;
    }
    int firstByte = 0;
    if (value < 0)
    {
      firstByte |= 0x80;
    }
    if (bytes < 0x7F)
    {
      firstByte |= bytes & 0x7F;
    }
    else
    {
      firstByte |= 0x7F;
    }
    out.write(firstByte);
    if (bytes >= 0x7F)
    {
      encodeLong(bytes);
    }
    // encBuf is filled from its end so the slice written below is big-endian; eight bytes hold any
    // long's magnitude.
    byte[] encBuf = new byte[8];
    int encBufLength = 0;
    for (int i = 0; i < bytes; ++i)
    {
      encBuf[encBuf.length - 1 - encBufLength] = (byte) Math.abs(value % 0x100);
      value /= 0x100;
      ++encBufLength;
    }
    if (encBufLength > 0)
    {
      out.write(encBuf, encBuf.length - encBufLength, encBufLength);
    }
  }

  /**
   * A single char can only stand for a BMP code point, so surrogate halves are refused;
   * supplementary characters go through the CharSequence or int code point methods.
   */
  public void encodeChar(char ch) throws IOException
  {
    if (!Character.isLowSurrogate(ch) && !Character.isHighSurrogate(ch))
    {
      encodeCodePoint(ch);
    }
    else
    {
      throw new IllegalArgumentException("ch must not be a surrogate character");
    }
  }

  /**
   * Example: U+00E9 becomes 0x80 0x00 0xE9, and U+1F600 becomes 0x81 0xF6 0x00. The first byte of
   * the long form stays within 0x80 to 0x9F, which the decoder's 0x60 check expects.
   */
  public void encodeCodePoint(int codePoint) throws IOException
  {
    if (!PbChars.isCodePointOk(codePoint))
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.codePointOk("codePoint", codePoint));
    }
    final int max = 0x10FFFF;
    if (max != 0x10FFFF)
    {
      throw new AssertionError(PbDeprecatedExceptionStrings.equal("max", max, "0x10FFFF", 0x10FFFF));
    }
    // ASCII as a single byte, everything else as three bytes with the high bit set
    if (codePoint <= 0x7F)
    {
      out.write(codePoint);
    }
    else
    {
      byte[] outBytes = new byte[3];
      outBytes[0] = (byte) (((codePoint >>> 16) & 0x1F) | 0x80);
      outBytes[1] = (byte) ((codePoint >>> 8) & 0xFF);
      outBytes[2] = (byte) (codePoint & 0xFF);
      out.write(outBytes);
    }
  }

  /**
   * No count is written, so the reader must get the length elsewhere, as
   * decodeStringDirect(length) does.
   */
  public void encodeCharsDirect(final CharSequence charSequence) throws IOException
  {
    PbCodePointIterator it = PbCodePointIterator.newInstance(charSequence);
    while (it.hasNext())
    {
      encodeCodePoint(it.next());
    }
  }

  /**
   * Iterator values are collected first because the count prefix must precede them and equals the
   * number of values yielded, not necessarily charSequence.length(); only the first length slots
   * are written.
   */
  public void encodeChars(final CharSequence charSequence) throws IOException
  {
    if (charSequence == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("charSequence"));
    }
    final int[] codePoints = new int[charSequence.length()];
    int length = 0;
    PbCodePointIterator it = PbCodePointIterator.newInstance(charSequence);
    while (it.hasNext())
    {
      codePoints[length] = it.next();
      ++length;
    }
    encodeLong(length);
    for (int i = 0; i < length; ++i)
    {
      encodeCodePoint(codePoints[i]);
    }
  }

  public void encodeCodePointsDirect(final int[] codePoints) throws IOException
  {
    if (codePoints == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("codePoints"));
    }
    for (int i = 0; i < codePoints.length; ++i)
    {
      this.encodeCodePoint(codePoints[i]);
    }
  }

  /**
   * Each code point is validated only as it is written, so an invalid entry throws after the count
   * and earlier entries are already out.
   */
  public void encodeCodePoints(final int[] codePoints) throws IOException
  {
    if (codePoints == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("codePoints"));
    }
    encodeLong(codePoints.length);
    for (int i = 0; i < codePoints.length; ++i)
    {
      encodeCodePoint(codePoints[i]);
    }
  }

  public void encodeCodePointsDirect(final int[] codePoints, final int offset, final int length) throws IOException
  {
    if (codePoints == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("codePoints"));
    }
    if (offset < 0)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("offset", offset, "0", 0));
    }
    if (length < 0)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("length", length, "0", 0));
    }
    if (!PbIntegers.isAddOk(offset, length))
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.intAddOk("offset", offset, "length", length));
    }
    if (offset + length > codePoints.length)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("offset + length", offset + length, "codePoints.length", codePoints.length));
    }
    for (int i = offset; i < offset + length; ++i)
    {
      this.encodeCodePoint(codePoints[i]);
    }
  }

  /**
   * Range checks run before the count is written, so a bad range writes nothing; the prefix is
   * length, which decodeCodePoints reads.
   */
  public void encodeCodePoints(final int[] codePoints, final int offset, final int length) throws IOException
  {
    if (codePoints == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("codePoints"));
    }
    if (offset < 0)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("offset", offset, "0", 0));
    }
    if (length < 0)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("length", length, "0", 0));
    }
    if (!PbIntegers.isAddOk(offset, length))
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.intAddOk("offset", offset, "length", length));
    }
    if (offset + length > codePoints.length)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("offset + length", offset + length, "codePoints.length", codePoints.length));
    }
    encodeLong(length);
    for (int i = offset; i < offset + length; ++i)
    {
      encodeCodePoint(codePoints[i]);
    }
  }

  public void encodeStringDirect(final String str) throws IOException
  {
    encodeCharsDirect(str);
  }

  public void encodeString(final String str) throws IOException
  {
    encodeChars(str);
  }

  /**
   * Only bit-aligned buffers are accepted. The prefix is buf.length(), and readBytes is then given
   * 0, out and buf.length() for the body, mirroring decodeBuffer.
   */
  public void encodeBuffer(final PbDeprecatedBuffer buf) throws IOException
  {
    if (buf == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("buf"));
    }
    if (!buf.bitIsAligned())
    {
      throw new IllegalArgumentException("buf is not bit aligned.");
    }
    encodeLong(buf.length());
    buf.readBytes(0, out, buf.length());
  }

  /**
   * Both overloads leave the whole layout to the store, passing this encoder; no flag or prefix is
   * written here.
   */
  public void encodeStore(final PbDeprecatedStore store) throws IOException
  {
    if (store == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("store"));
    }
    store.encodeToEncodingStream(this);
  }

  public void encodeStore(final PbStore store) throws IOException
  {
    if (store == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("store"));
    }
    store.encodeToEncoder(this);
  }

  /**
   * The prefix is list.size(); a null element throws from encodeChars after the earlier elements
   * are written.
   */
  public void encodeStringList(final List<String> list) throws IOException
  {
    if (list == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("list"));
    }
    encodeLong(list.size());
    for (final String str : list)
    {
      encodeString(str);
    }
  }

  /**
   * Writes flag true then the value, or flag false alone, the layout decodeOptionalString reads;
   * the other encodeOptional methods repeat it.
   */
  public void encodeOptionalString(final String optionalStr) throws IOException
  {
    if (optionalStr != null)
    {
      encodeBool(true);
      encodeString(optionalStr);
    }
    else
    {
      encodeBool(false);
    }
  }

  public void encodeOptionalCodePoints(final int[] codePoints) throws IOException
  {
    if (codePoints != null)
    {
      encodeBool(true);
      encodeCodePoints(codePoints);
    }
    else
    {
      encodeBool(false);
    }
  }

  public void encodeOptionalCodePoints(final int[] codePoints, final int offset, final int length) throws IOException
  {
    if (codePoints != null)
    {
      encodeBool(true);
      encodeCodePoints(codePoints, offset, length);
    }
    else
    {
      encodeBool(false);
    }
  }

  public void encodeOptionalBuffer(final PbDeprecatedBuffer optionalBuf) throws IOException
  {
    if (optionalBuf != null)
    {
      encodeBool(true);
      encodeBuffer(optionalBuf);
    }
    else
    {
      encodeBool(false);
    }
  }

  public void encodeOptionalStore(final PbDeprecatedStore optionalStore) throws IOException
  {
    if (optionalStore != null)
    {
      encodeBool(true);
      encodeStore(optionalStore);
    }
    else
    {
      encodeBool(false);
    }
  }

  public void encodeOptionalStore(final PbStore optionalStore) throws IOException
  {
    if (optionalStore != null)
    {
      encodeBool(true);
      encodeStore(optionalStore);
    }
    else
    {
      encodeBool(false);
    }
  }

  public void encodeOptionalStringList(final List<String> optionalList) throws IOException
  {
    if (optionalList != null)
    {
      encodeBool(true);
      encodeStringList(optionalList);
    }
    else
    {
      encodeBool(false);
    }
  }
}
