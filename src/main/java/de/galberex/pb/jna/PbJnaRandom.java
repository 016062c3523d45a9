package de.galberex.pb.jna;

import de.galberex.pb.PbArguments;

/**
 * Provides a random number generator.
 */
public final class PbJnaRandom {

  /**
   * Fills given buffer in place with random data.
   * 
   * @param buffer
   *          The buffer to be filled.
   * @param byteCount
   *          The number of bytes requested.
   */
  public static void randomData( final PbJnaBuffer buffer,
                                 final long byteCount ) {
    // byteCount may be zero; negative values are rejected before the native call.
    PbArguments.checkNotNull( buffer, "buffer" );
    PbArguments.checkGreaterOrEqual( byteCount, "byteCount", 0L, "0" );
    // The buffer's reference is passed so the native side can replace its handle while filling it.
    PbJnaLibrary.pbRandom( buffer._ptrByRef(), byteCount );
  }

  /**
   * Only static methods; never instantiated.
   */
  private PbJnaRandom() { /* just to prevent instantiation */ }

}
