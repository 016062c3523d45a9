/*
 * Reports a store decode failure where a JSON value is neither an object nor an array, keeping its
 * optional input location.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeJsonValueException extends PbStoreDecodeException
{
  /**
   * This factory is the only way to create an instance. The location must be non-null but may be
   * empty.
   */
  public static PbStoreDecodeJsonValueException newInstance(final PbOptional<PbLocation> location)
  {
    return new PbStoreDecodeJsonValueException(location);
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreDecodeJsonValueException(final PbOptional<PbLocation> location)
  {
    super("Non-object/array JSON value.", location);
  }
}
