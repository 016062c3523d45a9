/*
 * Produces random bytes from the native library, either written into a new Java array or returned
 * as a new native buffer.
 */
package de.galberex.cry.jna;

import de.galberex.pb.PbArguments;
import de.galberex.pb.jna.PbJnaBuffer;

public final class CryJnaRandom
{
  public static byte[] randomBytes(final int byteCount)
  {
    // The count has to pass the greater-than-0 check before the array is allocated and the native
    // call runs.
    PbArguments.checkGreater(byteCount, "byteCount", 0, "0");

    // Create an appropriate instance
    final byte[] result = new byte[byteCount];

    // Call native
    CryJnaLibrary.cryRandomBytes(result, result.length);

    // Return the result
    return result;
  }

  public static PbJnaBuffer random(final int byteCount)
  {
    PbArguments.checkGreater(byteCount, "byteCount", 0, "0");

    final PbJnaBuffer result = PbJnaBuffer.create();

    CryJnaLibrary.cryRandom(result._ptrByRef(), byteCount);

    // The caller receives the new native buffer and has to release it, as the wrappers here do
    // with their temporaries.
    return result;
  }

  private CryJnaRandom()
  {
  }
}
