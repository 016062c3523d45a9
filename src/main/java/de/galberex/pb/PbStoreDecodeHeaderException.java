/*
 * Reports a store decode failure in which the header is malformed, keeping the optional location
 * passed to the shared decode-exception base.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeHeaderException extends PbStoreDecodeException
{
  /**
   * This factory is the only way to create an instance. The location must be non-null but may be
   * empty.
   */
  public static PbStoreDecodeHeaderException newInstance(final PbOptional<PbLocation> location)
  {
    return new PbStoreDecodeHeaderException(location);
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreDecodeHeaderException(final PbOptional<PbLocation> location)
  {
    super("Header malformed.", location);
  }
}
