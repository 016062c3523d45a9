/*
 * Declares the bn native functions as static native methods, registered with PbJnaUtils in
 * _startup before use and unregistered in _shutdown. Values cross the boundary as raw Pointers;
 * the try-create parsers can return null, which JnaBnInt maps to an empty optional.
 */
package de.galberex.bn.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaUtils;

public class JnaBnLibrary
{

  public static void _startup()
  {
    PbJnaUtils.registerXzwoLibrary(JnaBnLibrary.class);
  }

  public static void _shutdown()
  {
    PbJnaUtils.unregisterXzwoLibrary(JnaBnLibrary.class);
  }

  public static native Pointer bnIntCreate();

  public static native Pointer bnIntCreateFromInt(long value);

  public static native Pointer bnIntCreateFromBuffer(final Pointer buffer);

  public static native Pointer bnIntCreateFrom(final Pointer source);

  public static native Pointer bnIntTryCreateFromDecimalString(final Pointer string);

  public static native Pointer bnIntTryCreateFromHexadecimalString(final Pointer string);

  public static native Pointer bnIntConvertToBufferUnsigned(final Pointer ptr);

  public static native Pointer bnIntConvertToDecimalString(final Pointer ptr);

  public static native Pointer bnIntConvertToHexadecimalString(final Pointer ptr, boolean upperCase);

  public static native boolean bnIntIsZero(final Pointer ptr);

  public static native boolean bnIntIsOne(final Pointer ptr);

  public static native boolean bnIntIsPositive(final Pointer ptr);

  public static native boolean bnIntIsNegative(final Pointer ptr);

  /**
   * The only binding here taking a PointerByReference rather than a Pointer; JnaBnInt.setSign
   * passes its reference object itself.
   */
  public static native void bnIntSetSign(final PointerByReference ptrByRef, final boolean isPositive);

}
