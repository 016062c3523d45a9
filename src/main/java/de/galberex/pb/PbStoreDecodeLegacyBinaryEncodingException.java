/*
 * Reports a store decode failure where data read as the legacy binary store encoding is invalid,
 * carrying the optional input location.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeLegacyBinaryEncodingException extends PbStoreDecodeException
{
  /**
   * This factory is the only way to create an instance. The location must be non-null but may be
   * empty.
   */
  public static PbStoreDecodeLegacyBinaryEncodingException newInstance(final PbOptional<PbLocation> location)
  {
    return new PbStoreDecodeLegacyBinaryEncodingException(location);
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreDecodeLegacyBinaryEncodingException(final PbOptional<PbLocation> location)
  {
    super("Invalid binary store encoding.", location);
  }
}
