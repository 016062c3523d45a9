/*
 * Defines four flags, each pairing a prefixed text name with a numeric id from 0 to 3. toString
 * returns that name, and fromString finds a flag by looking across all values through PbIdEnums.
 */
package de.galberex.xzwo.tel;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelIdentFlags implements PbIdEnum {

  SIP_CALL_ID_AND_TAGS("TEL_IDENT_FLAG_SIP_CALL_ID_AND_TAGS", 0),
  SIP_XZ_SIPUA_DIALOG_IDENTIFIER("TEL_IDENT_FLAG_SIP_XZ_SIPUA_DIALOG_IDENTIFIER", 1),
  SDP_ORIGIN("TEL_IDENT_FLAG_SDP_ORIGIN", 2), SDP_M_LINE("TEL_IDENT_FLAG_SDP_M_LINE", 3);

  @Override
  public String toString() {
    return name;
  }

  public long id() {
    return id;
  }

  /**
   * Lookup is delegated to PbIdEnums over values(). The second overload accepts a name that is
   * already optional.
   */
  public static PbOptional<TelIdentFlags> fromString(String name) {
    return PbIdEnums.fromString(name, values());
  }

  public static PbOptional<TelIdentFlags> fromString(PbOptional<String> name) {
    return PbIdEnums.fromString(name, values());
  }

  TelIdentFlags(String name, long id) {
    this.name = name;
    this.id = id;
  }

  private final String name;
  private final long id;

}
