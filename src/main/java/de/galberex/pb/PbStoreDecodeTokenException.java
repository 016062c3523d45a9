/*
 * Reports a store decode failure caused by an invalid token, carrying the optional location handed
 * to the shared decode-exception base.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeTokenException extends PbStoreDecodeException
{
  /**
   * This factory is the only way to create an instance. The location must be non-null but may be
   * empty.
   */
  public static PbStoreDecodeTokenException newInstance(final PbOptional<PbLocation> location)
  {
    return new PbStoreDecodeTokenException(location);
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreDecodeTokenException(final PbOptional<PbLocation> location)
  {
    super("Invalid token.", location);
  }
}
