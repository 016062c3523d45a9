/*
 * Lists three connection types, each with a name string returned by toString and a numeric id,
 * with lookup from strings handed to PbIdEnums.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum ZoomType implements PbIdEnum {
  /**
   * The name strings carry a prefix the constant names lack, so toString on CONTACT_CENTER returns
   * ZOOM_CONTACT_CENTER.
   */
  PHONE_PREMISE_PEERING("ZOOM_PHONE_PREMISE_PEERING", 0),
  CONTACT_CENTER("ZOOM_CONTACT_CENTER", 1),
  PHONE_PROVIDER_EXCHANGE("ZOOM_PHONE_PROVIDER_EXCHANGE", 2);

  private final String name;
  private final long id;

  ZoomType(String name, long id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    return this.name;
  }

  @Override
  public long id() {
    return this.id;
  }

  public static PbOptional<ZoomType> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<ZoomType> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}
