/*
 * Wraps a native big integer held as a JNA pointer and exposes creation, conversion and sign
 * queries by passing that pointer to JnaBnLibrary. Overloads that take Java strings or a PbBuffer
 * first build a temporary JNA object, delegate to the JNA overload and release the temporary in a
 * finally block. The try-create string parsers turn a null native result into an empty PbOptional.
 * BigInteger conversion goes through the unsigned magnitude buffer plus the native sign calls, in
 * both directions.
 */
package de.galberex.bn.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

import java.math.BigInteger;

public final class JnaBnInt extends PbJnaObject<JnaBnInt>
{

  public static JnaBnInt create()
  {
    return wrap(JnaBnLibrary.bnIntCreate());
  }

  public static JnaBnInt createFrom(final JnaBnInt source)
  {
    return wrap(JnaBnLibrary.bnIntCreateFrom(source._ptr()));
  }

  public static JnaBnInt createFromInt(final long value)
  {
    return wrap(JnaBnLibrary.bnIntCreateFromInt(value));
  }

  public static JnaBnInt createFromBuffer(final PbJnaBuffer buf)
  {
    PbArguments.checkNotNull(buf, "buf");
    return wrap(JnaBnLibrary.bnIntCreateFromBuffer(buf._ptr()));
  }

  /**
   * Creates a BnInt from a BigInteger. The sign of the value is preserved.
   * <p>
   * Implementation detail: After converting the taken absolute value, the sign
   * flag is set; zero is treated as positive.
   *
   * @param bigInt
   *          the BigInteger to convert, must not be null
   * @return a new BnInt object holding the given value
   */
  public static JnaBnInt createFrom(final BigInteger bigInt)
  {
    PbArguments.checkNotNull(bigInt, "bigInt");

    // Only the magnitude is handed to the native side, and toByteArray may prepend a zero byte,
    // e.g. 128 gives {0x00, 0x80}; the sign is applied afterwards by setSign.
    final byte[] bytes = bigInt.abs().toByteArray();
    final PbJnaBuffer buffer = PbJnaBuffer.createFromBytes(bytes);
    final JnaBnInt bnInt;
    try
    {
      bnInt = JnaBnInt.createFromBuffer(buffer);
    }
    finally
    {
      // The temporary buffer is released even if native creation throws, in which case bnInt is
      // never assigned.
      References.cleanup(buffer);
    }

    // signum >= 0 maps zero to positive; e.g. -5 is built from magnitude {0x05} and then gets
    // setSign(false).
    bnInt.setSign(bigInt.signum() >= 0);

    return bnInt;
  }

  public static JnaBnInt createFromBuffer(final PbBuffer buf)
  {
    final PbJnaBuffer bufJna = PbJnaBuffer.createFrom(buf);
    try
    {
      return createFromBuffer(bufJna);
    }
    finally
    {
      // The JNA copy is released whether or not creation succeeds.
      References.cleanup(bufJna);
    }
  }

  public static PbOptional<JnaBnInt> createFromDecimalString(final PbJnaString pbs)
  {
    PbArguments.checkNotNull(pbs, "pbs");

    final Pointer result = JnaBnLibrary.bnIntTryCreateFromDecimalString(pbs._ptr());
    // A null native result yields an empty optional instead of a wrapper around null.
    if (result == null)
    {
      return PbOptional.empty();
    }

    return PbOptional.of(wrap(result));
  }

  public static PbOptional<JnaBnInt> createFromDecimalString(final String str)
  {
    final PbJnaString strJna = PbJnaString.createFrom(str);
    try
    {
      // The temporary JNA string lives only for the native parse and is released in finally.
      return createFromDecimalString(strJna);
    }
    finally
    {
      References.cleanup(strJna);
    }
  }

  public static PbOptional<JnaBnInt> createFromHexadecimalString(final PbJnaString pbs)
  {
    PbArguments.checkNotNull(pbs, "pbs");

    final Pointer result = JnaBnLibrary.bnIntTryCreateFromHexadecimalString(pbs._ptr());
    if (result == null)
    {
      return PbOptional.empty();
    }

    return PbOptional.of(wrap(result));
  }

  public static PbOptional<JnaBnInt> createFromHexadecimalString(final String str)
  {
    final PbJnaString strJna = PbJnaString.createFrom(str);
    try
    {
      return createFromHexadecimalString(strJna);
    }
    finally
    {
      References.cleanup(strJna);
    }
  }

  /**
   * Wraps the pointer without a null check; the factories pass native create results straight in.
   */
  public static JnaBnInt wrap(final Pointer ptr)
  {
    return new JnaBnInt(ptr);
  }

  private JnaBnInt(final Pointer ptr)
  {
    super(ptr);
  }

  private JnaBnInt(final PointerByReference ptrByRef)
  {
    super(ptrByRef);
  }

  public PbJnaBuffer convertToBufferUnsigned(final PbJnaReturnType type)
  {
    return PbJnaBuffer.wrap(JnaBnLibrary.bnIntConvertToBufferUnsigned(ptrByRef.getValue()));
  }

  public PbBuffer convertToBufferUnsigned()
  {
    final PbJnaBuffer bufferJna = convertToBufferUnsigned(PbJnaReturnType.USE);
    try
    {
      // Copies the native buffer into a Java PbBuffer before the JNA buffer is released.
      return bufferJna.toBuffer();
    }
    finally
    {
      References.cleanup(bufferJna);
    }
  }

  public PbJnaString convertToDecimalString(final PbJnaReturnType type)
  {
    return PbJnaString.wrap(JnaBnLibrary.bnIntConvertToDecimalString(ptrByRef.getValue()));
  }

  public String convertToDecimalString()
  {
    final PbJnaString strJna = convertToDecimalString(PbJnaReturnType.USE);
    try
    {
      // The Java String is taken before the native string is released.
      return strJna.toString();
    }
    finally
    {
      References.cleanup(strJna);
    }
  }

  public PbJnaString convertToHexadecimalString(final PbJnaReturnType type, final boolean upperCase)
  {
    return PbJnaString.wrap(JnaBnLibrary.bnIntConvertToHexadecimalString(ptrByRef.getValue(), upperCase));
  }

  public String convertToHexadecimalString(final boolean upperCase)
  {
    final PbJnaString strJna = convertToHexadecimalString(PbJnaReturnType.USE, upperCase);
    try
    {
      return strJna.toString();
    }
    finally
    {
      References.cleanup(strJna);
    }
  }

  public boolean isZero()
  {
    return JnaBnLibrary.bnIntIsZero(ptrByRef.getValue());
  }

  public boolean isOne()
  {
    return JnaBnLibrary.bnIntIsOne(ptrByRef.getValue());
  }

  public boolean isNegative()
  {
    return JnaBnLibrary.bnIntIsNegative(ptrByRef.getValue());
  }

  public boolean isPositive()
  {
    return JnaBnLibrary.bnIntIsPositive(ptrByRef.getValue());
  }

  public void setSign(final boolean isPositive)
  {
    // Passes ptrByRef itself rather than its value, unlike the query methods above.
    JnaBnLibrary.bnIntSetSign(ptrByRef, isPositive);
  }

  public BigInteger toBigInteger()
  {
    // Only the unsigned magnitude comes from this buffer; the sign is read separately below.
    final PbJnaBuffer bufferJna = convertToBufferUnsigned(PbJnaReturnType.USE);
    final byte[] bytes;
    try
    {
      bytes = bufferJna.toByteArray();
    }
    finally
    {
      References.cleanup(bufferJna);
    }

    final int signum;
    // Zero is tested first so it gets signum 0 whatever its sign flag, since BigInteger(signum,
    // magnitude) throws for signum 0 with nonzero bytes; e.g. native -5 gives bytes {0x05} and
    // signum -1, producing -5.
    if (isZero())
    {
      signum = 0;
    }
    else if (isNegative())
    {
      signum = -1;
    }
    else
    {
      signum = 1;
    }

    return new BigInteger(signum, bytes);
  }

  @Override
  protected JnaBnInt wrapImpl(final PointerByReference ptrByRef)
  {
    return new JnaBnInt(ptrByRef);
  }

}
