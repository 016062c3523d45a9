/*
 * Abstract base for store decode failures. Each subclass fixes its own message, and every instance
 * keeps an optional input location that callers read back through the getter.
 */
package de.galberex.pb;

import de.galberex.pb.io.PbLocation;

public abstract class PbStoreDecodeException extends PbConversionException
{
  /**
   * This is never null, because the constructor rejects null. An empty optional means the position
   * is not known.
   */
  private final PbOptional<PbLocation> location;

  // ---------------------------------
  // - instance: constructor methods -
  // ---------------------------------

  // ==================================
  // == instance: special constructors
  // ==================================

  // === protected

  protected PbStoreDecodeException(final String message, final PbOptional<PbLocation> location)
  {
    super(message);

    // A null location is refused here, so getLocation never hands callers a null and each subclass
    // factory inherits the same rule.
    PbArguments.checkNotNull(location, "location");

    this.location = location;
  }

  // -----------------------
  // - instance: accessors -
  // -----------------------

  // =====================
  // == instance: getters
  // =====================

  public PbOptional<PbLocation> getLocation()
  {
    return this.location;
  }
}
