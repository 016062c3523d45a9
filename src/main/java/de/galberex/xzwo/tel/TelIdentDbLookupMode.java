/*
 * Enumerates identifier lookup modes, each pairing a prefixed text name with a numeric id, and
 * turns names back into constants through the shared PbIdEnums helpers.
 */
package de.galberex.xzwo.tel;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Modes for looking up identifiers. toString returns the prefixed name, for example
 * TEL_IDENT_DB_LOOKUP_MODE_ANY, not the constant name ANY.
 */
public enum TelIdentDbLookupMode implements PbIdEnum {

  /**
   * Ids run from 0 to 3 in declaration order, and each name is the constant name with the
   * TEL_IDENT_DB_LOOKUP_MODE_ prefix.
   */
  EXACT("TEL_IDENT_DB_LOOKUP_MODE_EXACT", 0), ALL("TEL_IDENT_DB_LOOKUP_MODE_ALL", 1),
  ANY("TEL_IDENT_DB_LOOKUP_MODE_ANY", 2), ENUMERATE("TEL_IDENT_DB_LOOKUP_MODE_ENUMERATE", 3);

  @Override
  public String toString() {
    return name;
  }

  public long id() {
    return id;
  }

  /**
   * Passes every constant from values() to PbIdEnums, which makes the match.
   */
  public static PbOptional<TelIdentDbLookupMode> fromString(String name) {
    return PbIdEnums.fromString(name, values());
  }

  public static PbOptional<TelIdentDbLookupMode> fromString(PbOptional<String> name) {
    return PbIdEnums.fromString(name, values());
  }

  TelIdentDbLookupMode(String name, long id) {
    this.name = name;
    this.id = id;
  }

  private final String name;
  private final long id;

}
