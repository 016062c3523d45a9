/*
 * Signals a store decode failure caused by an invalid escape sequence, keeping the optional
 * location of the failing input.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeEscapeException extends PbStoreDecodeException
{
  /**
   * This factory is the only way to create an instance. The location must not be null; pass an
   * empty optional when the position is unknown.
   */
  public static PbStoreDecodeEscapeException newInstance(final PbOptional<PbLocation> location)
  {
    return new PbStoreDecodeEscapeException(location);
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreDecodeEscapeException(final PbOptional<PbLocation> location)
  {
    super("Invalid escape sequence.", location);
  }
}
