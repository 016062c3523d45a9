/*
 * Reports a store decode failure where a token is valid but appears where it is not expected,
 * keeping the optional input location.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeUnexpectedException extends PbStoreDecodeException
{
  /**
   * This factory is the only way to create an instance. The location must be non-null but may be
   * empty.
   */
  public static PbStoreDecodeUnexpectedException newInstance(final PbOptional<PbLocation> location)
  {
    return new PbStoreDecodeUnexpectedException(location);
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreDecodeUnexpectedException(final PbOptional<PbLocation> location)
  {
    super("Unexpected token.", location);
  }
}
