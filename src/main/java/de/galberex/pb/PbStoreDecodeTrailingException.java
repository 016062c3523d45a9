/*
 * Reports a store decode failure where content remains after the decoded data, keeping the
 * optional location of the failure.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public class PbStoreDecodeTrailingException extends PbStoreDecodeException
{
  /**
   * This factory is the only way to create an instance. The location must be non-null but may be
   * empty.
   */
  public static PbStoreDecodeTrailingException newInstance(final PbOptional<PbLocation> location)
  {
    return new PbStoreDecodeTrailingException(location);
  }

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === private

  private PbStoreDecodeTrailingException(final PbOptional<PbLocation> location)
  {
    super("Trailing content after data.", location);
  }
}
