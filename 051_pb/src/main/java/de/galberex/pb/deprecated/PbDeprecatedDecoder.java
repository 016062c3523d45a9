/*
 * Reads the PB binary format from one InputStream. Values must be decoded in the same order
 * PbDeprecatedEncoder wrote them, because the stream position is the only state. All input goes
 * through readByte and readBlockingUnchecked. A bool is one byte, a long is a sign-and-count byte
 * plus magnitude bytes, and a code point takes one or three bytes. Strings, code point arrays,
 * buffers and string lists carry a decodeLength prefix, and optional values add a decodeBool flag
 * in front. Stream and format errors surface as PbParsingException, bad caller arguments as
 * IllegalArgumentException.
 */
package de.galberex.pb.deprecated;

import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbParsingException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PB data to {@link Object} decoder.
 */
public final class PbDeprecatedDecoder
{
  private static final Logger LOGGER = Logger.getLogger(PbDeprecatedDecoder.class.getName());

  /**
   * Caps the capacity allocated up front from a length read off the stream, so a huge declared
   * length only grows storage as elements actually arrive.
   */
  private static final int INITIAL_CAPACITY = 1024;

  public static final PbDeprecatedDecoder newInstance(InputStream in)
  {
    return new PbDeprecatedDecoder(in);
  }

  private InputStream in;

  private PbDeprecatedDecoder(InputStream in)
  {
    if (in == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("in"));
    }
    this.in = in;
  }

  protected String decodingExcptStr(final String name, final Object value)
  {
    return "Invalid " + PbDeprecatedExceptionStrings.value(name, value);
  }

  public InputStream inputStream()
  {
    return in;
  }

  /**
   * Fails when available() reports any unread bytes; call it after the last expected value to
   * reject trailing data.
   */
  public void ensureEof() throws PbParsingException
  {
    try
    {
      final int length = in.available();
      if (length != 0)
      {
        throw PbParsingException.newInstance("Invalid remaining data (" + PbDeprecatedExceptionStrings.value("length", length) + ").");
      }
    }
    catch (final IOException e)
    {
      throw PbParsingException.newInstance(e);
    }
  }

  /**
   * Returns 0 to 255; end of stream (-1) becomes a PbParsingException wrapping EOFException, so
   * callers never see -1.
   */
  public int readByte() throws PbParsingException
  {
    final int read;
    try
    {
      read = in.read();
    }
    catch (final IOException e)
    {
      throw PbParsingException.newInstance(e);
    }
    if (read == -1)
    {
      throw PbParsingException.newInstance(new EOFException());
    }
    if (read < 0)
    {
      throw new AssertionError(PbDeprecatedExceptionStrings.gte("read", read, "0", 0));
    }
    return read;
  }

  /**
   * Loops because InputStream.read may return fewer bytes than asked; each pass advances offset
   * and shrinks length until dest is filled, and end of stream first fails with EOFException.
   * Arguments are not checked here; the public overloads check them beforehand.
   */
  private void readBlockingUnchecked(final byte[] dest, int offset, int length) throws PbParsingException
  {
    while (length > 0)
    {
      final int read;
      try
      {
        read = in.read(dest, offset, length);
      }
      catch (final IOException e)
      {
        throw PbParsingException.newInstance(e);
      }
      if (read == -1)
      {
        throw PbParsingException.newInstance(new EOFException());
      }
      if (read <= 0)
      {
        throw new AssertionError(PbDeprecatedExceptionStrings.gt("read", read, "0", 0));
      }
      length -= read;
      offset += read;
    }
  }

  public void readBlocking(final PbDeprecatedBuffer dest, final int length) throws PbParsingException
  {
    if (dest == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("dest"));
    }
    try
    {
      dest.appendBytes(in, length);
    }
    catch (final IOException e)
    {
      throw PbParsingException.newInstance(e);
    }
  }

  public void readBlocking(final byte[] dest) throws PbParsingException
  {
    if (dest == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("dest"));
    }
    readBlockingUnchecked(dest, 0, dest.length);
  }

  public void readBlocking(final byte[] dest, final int offset, final int length) throws PbParsingException
  {
    if (dest == null)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("dest"));
    }
    if (offset < 0)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("offset", offset, "0", 0));
    }
    if (length < 0)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("length", length, "0", 0));
    }
    // offset + length is only computed once PbIntegers.isAddOk accepts the pair; an unchecked sum
    // past Integer.MAX_VALUE would wrap negative and pass the bounds test below.
    if (!PbIntegers.isAddOk(offset, length))
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.intAddOk("offset", offset, "length", length));
    }
    if (offset + length > dest.length)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("offset + length", offset + length, "dest.length", dest.length));
    }
    readBlockingUnchecked(dest, offset, length);
  }

  /**
   * Bytes other than 0 and 1 fail rather than counting as true, which keeps optional-value flags
   * strict.
   */
  public boolean decodeBool() throws PbParsingException
  {
    final int b = readByte();
    switch (b)
    {
      case 0:
        return false;
      case 1:
        return true;
      default:
        throw PbParsingException.newInstance(decodingExcptStr("boolean", b));
    }
  }

  /**
   * Magnitude bytes follow big-endian. Example: 0x82 0x01 0x2C gives sign -1 and two bytes, val =
   * -1, then -1 * 256 - 44 = -300. A zero count returns 0 without further reads, and a negative
   * nested count is rejected.
   */
  public long decodeLong() throws PbParsingException
  {
    // first byte: sign bit and byte count (0x7F means the count follows as a nested long)
    final int firstByte = readByte();
    final long length;
    if ((firstByte & 0x7F) != 0x7F)
    {
      length = (firstByte & 0x7F);
    }
    else
    {
      length = decodeLong();
      if (length < 0)
      {
        throw PbParsingException.newInstance(decodingExcptStr("length", length));
      }
    }
    int sign;
    if ((firstByte & 0x80) > 0x0)
    {
      sign = -1;
    }
    else
    {
      sign = 1;
    }
    long i = 0;
    long val = 0;
    while (i < length)
    {
      final int b = readByte();
      // The update is val * 256 + sign * b, applied only when PbLongs accepts both the multiply
      // and the add; otherwise a warning is logged and parsing fails. Applying the sign per byte
      // lets negatives accumulate down to Long.MIN_VALUE, whose magnitude has no positive long.
      if (!PbLongs.isMulOk(val, 0x100) || !PbLongs.isAddOk(val * 0x100, sign * b))
      {
        if (LOGGER.isLoggable(Level.WARNING))
        {
          LOGGER.warning("Valid PB_INT encoding found but long overflow detected.");
        }
        throw PbParsingException.newInstance("Long overflow detected.");
      }
      val = val * 0x100 + sign * b;
      ++i;
    }
    return val;
  }

  /**
   * A first byte below 0x80 is the code point itself. Otherwise bits 5 and 6 must be clear, its
   * low five bits become bits 16 to 20, and the next two bytes become bits 8 to 15 and 0 to 7.
   * Example: 0x81 0xF6 0x00 gives 0x1F600.
   */
  public int decodeCodePoint() throws PbParsingException
  {
    final int[] in = new int[3];
    in[0] = readByte();
    if ((in[0] & 0x80) == 0)
    {
      return in[0];
    }
    if ((in[0] & 0x60) != 0)
    {
      throw PbParsingException.newInstance(decodingExcptStr("codepoint", in[0]));
    }
    in[1] = readByte();
    in[2] = readByte();
    return ((in[0] & 0x1F) << 16) | (in[1] << 8) | in[2];
  }

  /**
   * Narrows a decoded long to an int length, failing for negatives and for values PbIntegers.isOk
   * rejects, so callers can size arrays and lists directly from it.
   */
  protected int decodeLength() throws PbParsingException
  {
    final long length = decodeLong();
    if (length < 0)
    {
      throw PbParsingException.newInstance(decodingExcptStr("length", length));
    }
    if (!PbIntegers.isOk(length))
    {
      if (LOGGER.isLoggable(Level.WARNING))
      {
        LOGGER.warning("Valid length encoding found but int overflow detected.");
      }
      throw PbParsingException.newInstance("Int overflow detected.");
    }
    return (int) length;
  }

  /**
   * length counts code points, not chars; the String can be longer when supplementary code points
   * become surrogate pairs.
   */
  public String decodeStringDirect(final int length) throws PbParsingException
  {
    final int[] codePoints = decodeCodePointsDirect(length);
    return new String(codePoints, 0, codePoints.length);
  }

  public int[] decodeCodePointsDirect(final int length) throws PbParsingException
  {
    if (length < 0)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("length", length, "0", 0));
    }
    // Starts at most at INITIAL_CAPACITY and doubles, capped at length, so the result always has
    // exactly length entries. Example: length 3000 grows 1024, 2048, 3000.
    int[] codePoints = new int[Math.min(length, INITIAL_CAPACITY)];
    for (int i = 0; i < length; ++i)
    {
      if (i == codePoints.length)
      {
        codePoints = Arrays.copyOf(codePoints, (int) Math.min((long) length, 2L * codePoints.length));
      }
      codePoints[i] = decodeCodePoint();
    }
    return codePoints;
  }

  public String decodeString() throws PbParsingException
  {
    final int length = decodeLength();
    return decodeStringDirect(length);
  }

  public String decodeString(final int maxLength) throws PbParsingException
  {
    if (maxLength < 0)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("maxLength", maxLength, "0", 0));
    }
    final int length = decodeLength();
    // The length prefix is already consumed when this fails, so the stream is left mid-value.
    if (length > maxLength)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("length", length, "maxLength", maxLength));
    }
    return decodeStringDirect(length);
  }

  public int[] decodeCodePoints() throws PbParsingException
  {
    final int length = decodeLength();
    return decodeCodePointsDirect(length);
  }

  public int[] decodeCodePoints(final int maxLength) throws PbParsingException
  {
    if (maxLength < 0)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("maxLength", maxLength, "0", 0));
    }
    final int length = decodeLength();
    if (length > maxLength)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("length", length, "maxLength", maxLength));
    }
    return decodeCodePointsDirect(length);
  }

  /**
   * The byte count comes from decodeLength, and the bytes go straight from the stream into a fresh
   * buffer; IOExceptions are rewrapped.
   */
  public PbDeprecatedBuffer decodeBuffer() throws PbParsingException
  {
    final int length = decodeLength();
    final PbDeprecatedBuffer buffer = new PbDeprecatedBuffer();
    try
    {
      buffer.appendBytes(in, length);
    }
    catch (final IOException e)
    {
      throw PbParsingException.newInstance(e);
    }
    return buffer;
  }

  public PbDeprecatedBuffer decodeBuffer(final int maxLength) throws PbParsingException
  {
    if (maxLength < 0)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("maxLength", maxLength, "0", 0));
    }
    final int length = decodeLength();
    if (length > maxLength)
    {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("length", length, "maxLength", maxLength));
    }
    final PbDeprecatedBuffer buffer = new PbDeprecatedBuffer();
    try
    {
      buffer.appendBytes(in, length);
    }
    catch (final IOException e)
    {
      throw PbParsingException.newInstance(e);
    }
    return buffer;
  }

  /**
   * Hands this decoder to the PbDeprecatedStore constructor; any reading it does continues from
   * the shared stream position.
   */
  public PbDeprecatedStore decodeStore() throws PbParsingException
  {
    return new PbDeprecatedStore(this);
  }

  public List<String> decodeStringList() throws PbParsingException
  {
    final int length = decodeLength();
    // Capacity is capped as in decodeCodePointsDirect; each element has its own length prefix.
    final List<String> list = new ArrayList<String>(Math.min(length, INITIAL_CAPACITY));
    for (int i = 0; i < length; ++i)
    {
      list.add(decodeString());
    }
    return list;
  }

  /**
   * A decodeBool flag precedes the value, and false yields null without reading more; the other
   * decodeOptional methods follow this pattern.
   */
  public String decodeOptionalString() throws PbParsingException
  {
    if (decodeBool())
    {
      return decodeString();
    }
    else
    {
      return null;
    }
  }

  public String decodeOptionalString(final int maxLength) throws PbParsingException
  {
    if (decodeBool())
    {
      return decodeString(maxLength);
    }
    else
    {
      return null;
    }
  }

  public int[] decodeOptionalCodePoints() throws PbParsingException
  {
    if (decodeBool())
    {
      return decodeCodePoints();
    }
    else
    {
      return null;
    }
  }

  public int[] decodeOptionalCodePoints(final int maxLength) throws PbParsingException
  {
    if (decodeBool())
    {
      return decodeCodePoints(maxLength);
    }
    else
    {
      return null;
    }
  }

  public PbDeprecatedBuffer decodeOptionalBuffer() throws PbParsingException
  {
    if (decodeBool())
    {
      return decodeBuffer();
    }
    else
    {
      return null;
    }
  }

  public PbDeprecatedBuffer decodeOptionalBuffer(final int maxLength) throws PbParsingException
  {
    if (decodeBool())
    {
      return decodeBuffer(maxLength);
    }
    else
    {
      return null;
    }
  }

  public PbDeprecatedStore decodeOptionalStore() throws PbParsingException
  {
    if (decodeBool())
    {
      return decodeStore();
    }
    else
    {
      return null;
    }
  }

  public List<String> decodeOptionalStringList() throws PbParsingException
  {
    if (decodeBool())
    {
      return decodeStringList();
    }
    else
    {
      return null;
    }
  }
}
