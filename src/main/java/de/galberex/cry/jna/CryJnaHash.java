/*
 * Wraps a native hash object for Java callers: tryCreate asks the native library for a hash of the
 * chosen algorithm, the update methods feed it data, and finalHash reads the result. Every update
 * and finish call first goes through checkFinal. checkFinal asks the native object whether it is
 * already final and throws IllegalStateException if it is. The PbBuffer overloads convert to or
 * from a temporary native buffer and release it in a finally block.
 */
package de.galberex.cry.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.cry.hash.CryHashAlgorithm;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.base.refcount.References;

public final class CryJnaHash
  extends
    PbJnaObject<CryJnaHash>
{
  public static PbOptional<CryJnaHash> tryCreate(final CryHashAlgorithm algorithm)
  {
    final Pointer resultPtr
      = CryJnaLibrary.cryHashTryCreate(PbJnaEnumUtils.toJna(algorithm));

    // A null pointer from the native create call becomes an empty PbOptional instead of a wrapper
    // around null.
    if (resultPtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(wrap(resultPtr));
    }
  }

  public static CryJnaHash wrap(final Pointer ptr)
  {
    return new CryJnaHash(ptr);
  }

  private CryJnaHash(final Pointer ptr)
  {
    super(ptr);
  }

  private CryJnaHash(final PointerByReference ptrByRef)
  {
    super(ptrByRef);
  }

  public void update(final PbJnaBuffer data)
  {
    PbArguments.checkNotNull(data, "data");
    checkFinal();
    CryJnaLibrary.cryHashUpdate(ptrByRef.getValue(), data._ptr());
  }

  public void update(final PbBuffer data)
  {
    final PbJnaBuffer dataJna = PbJnaBuffer.createFrom(data);
    try {
      update(dataJna);
    } finally {
      References.cleanup(dataJna);
    }
  }

  public void updateByte(final byte data)
  {
    checkFinal();
    CryJnaLibrary.cryHashUpdateByte(ptrByRef.getValue(), data);
  }

  public void updateBytes(final byte[] data)
  {
    PbArguments.checkNotNull(data, "data");
    checkFinal();
    // The explicit length is the full array length, so the whole array is fed in.
    CryJnaLibrary.cryHashUpdateBytes(ptrByRef.getValue(), data, data.length);
  }

  public PbJnaBuffer finalHash(final PbJnaReturnType type)
  {
    checkFinal();
    return PbJnaBuffer.wrap(CryJnaLibrary.cryHashFinal(ptrByRef.getValue()));
  }

  public PbBuffer finalHash()
  {
    final PbJnaBuffer bufferJna = finalHash(PbJnaReturnType.USE);
    try {
      // The native buffer is released in finally after toBuffer, also when the conversion throws.
      return bufferJna.toBuffer();
    } finally {
      References.cleanup(bufferJna);
    }
  }

  @Override
  protected CryJnaHash wrapImpl(final PointerByReference ptrByRef)
  {
    // Builds this concrete type around a pointer reference, as the generic base class requires.
    return new CryJnaHash(ptrByRef);
  }

  private void checkFinal()
  {
    if (CryJnaLibrary.cry___HashIsFinal(ptrByRef.getValue())) {
      throw new IllegalStateException("The instance is already final.");
    }
  }
}
