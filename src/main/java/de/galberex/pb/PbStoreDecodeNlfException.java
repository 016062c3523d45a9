/*
 * Reports a store decode failure caused by a new line where none is allowed, keeping the optional
 * input location.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeNlfException extends PbStoreDecodeException
{
  /**
   * This factory is the only way to create an instance. The location must be non-null but may be
   * empty.
   */
  public static PbStoreDecodeNlfException newInstance(final PbOptional<PbLocation> location)
  {
    return new PbStoreDecodeNlfException(location);
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreDecodeNlfException(final PbOptional<PbLocation> location)
  {
    super("Unexpected new line.", location);
  }
}
