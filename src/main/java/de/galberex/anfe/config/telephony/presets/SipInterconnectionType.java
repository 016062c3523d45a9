/*
 * Lists the SIP interconnection types a page can offer or preselect, each with a name string and
 * numeric id exposed through PbIdEnum. fromString resolves stored strings through PbIdEnums
 * against values(), and getRestType and fromRestType translate to and from the IPCX API enum by
 * constant name.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipInterconnectionType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipInterconnectionType implements PbIdEnum {
  REGISTRAR("REGISTRAR", 1L),
  REGISTRATION("REGISTRATION", 2L),
  TRUNK("TRUNK", 4L);

  private final String name;
  private final long id;

  private SipInterconnectionType(String name, long id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public long id() {
    return id;
  }

  public static PbOptional<SipInterconnectionType> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<SipInterconnectionType> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * The type as the IPCX API names it; both enums carry the same constant names.
   */
  public AnfeIpcxSipInterconnectionType getRestType() {
    // valueOf throws IllegalArgumentException if the IPCX enum lacks a constant of this name.
    return AnfeIpcxSipInterconnectionType.valueOf(name());
  }

  public static SipInterconnectionType fromRestType(AnfeIpcxSipInterconnectionType restType) {
    PbArguments.checkNotNull(restType, "restType");
    // Likewise throws IllegalArgumentException for an IPCX constant with no counterpart here.
    return valueOf(restType.name());
  }
}
