/*
 * Fixed set of identifier kinds with ids 0 to 3, where toString yields the prefixed external name
 * rather than the Java constant name, and fromString resolves a name by handing values() to
 * PbIdEnums.
 */
package de.galberex.xzwo.telsip;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelsipIdentifierType implements PbIdEnum {
  NONE("TELSIP_IDENTIFIER_TYPE_NONE", 0),
  CALL_ID_AND_TAGS("TELSIP_IDENTIFIER_TYPE_CALL_ID_AND_TAGS", 1),
  SDP_ORIGIN("TELSIP_IDENTIFIER_TYPE_SDP_ORIGIN", 2),
  SDP_M_LINE("TELSIP_IDENTIFIER_TYPE_SDP_M_LINE", 3);

  private final String name;
  private final long id;

  private TelsipIdentifierType(String name, long id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    return name;
  }

  public long id() {
    return id;
  }

  public static PbOptional<TelsipIdentifierType> fromString(String name) {
    return PbIdEnums.fromString(name, values());
  }

  /**
   * The PbOptional overload lets a possibly absent string pass straight through without being
   * unwrapped here.
   */
  public static PbOptional<TelsipIdentifierType> fromString(PbOptional<String> name) {
    return PbIdEnums.fromString(name, values());
  }
}
