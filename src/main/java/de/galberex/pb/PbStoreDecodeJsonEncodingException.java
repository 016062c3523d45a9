/*
 * Reports a store decode failure caused by invalid JSON encoding, carrying the optional location
 * handed to the shared decode-exception base.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeJsonEncodingException extends PbStoreDecodeException
{
  /**
   * This factory is the only way to create an instance. The location must be non-null but may be
   * empty.
   */
  public static PbStoreDecodeJsonEncodingException newInstance(final PbOptional<PbLocation> location)
  {
    return new PbStoreDecodeJsonEncodingException(location);
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreDecodeJsonEncodingException(final PbOptional<PbLocation> location)
  {
    super("Invalid JSON encoding.", location);
  }
}
