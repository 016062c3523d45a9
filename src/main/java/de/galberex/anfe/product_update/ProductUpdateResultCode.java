package de.galberex.anfe.product_update;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/** Codes for the result of a product update. */
public enum ProductUpdateResultCode {
  /** The product update was successful. */
  SUCCESSFUL("SUCCESSFUL"),
  /** The product update has failed. */
  ERROR("ERROR"),
  /** The product update has been canceled. */
  CANCELED("CANCELED"),
  ;

  private final String name;

  /**
   * The stored string is what toString returns and what fromString matches against, so changing it
   * changes the accepted text form.
   */
  private ProductUpdateResultCode(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  /** Creates an enum value for a string representation. */
  public static PbOptional<ProductUpdateResultCode> fromString(String value) {
    return Enums.fromString(value, values());
  }

  /** Creates an enum value for a string representation. */
  public static PbOptional<ProductUpdateResultCode> fromString(PbOptional<String> value) {
    return Enums.fromString(value, values());
  }
}
