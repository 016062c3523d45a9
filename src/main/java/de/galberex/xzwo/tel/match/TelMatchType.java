/*
 * Lists the match kinds, each paired with a prefixed name and a numeric id for the PbIdEnum
 * contract; both fromString overloads look a constant up through PbIdEnums and return an optional.
 */
package de.galberex.xzwo.tel.match;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelMatchType implements PbIdEnum {

  ALWAYS("TEL_MATCH_TYPE_ALWAYS", 0L),
  NEVER("TEL_MATCH_TYPE_NEVER", 1L),
  LIST("TEL_MATCH_TYPE_LIST", 2L),
  PLAIN("TEL_MATCH_TYPE_PLAIN", 3L),
  DIRECTORY("TEL_MATCH_TYPE_DIRECTORY", 4L),
  PATTERN("TEL_MATCH_TYPE_PATTERN", 5L),
  CUCM_PATTERN("TEL_MATCH_TYPE_CUCM_PATTERN", 6L),
  EXTENSION_RANGE("TEL_MATCH_TYPE_EXTENSION_RANGE", 7L);

  private final String name;
  private final long id;

  private TelMatchType(final String name, final long id) {
    this.name = name;
    this.id = id;
  }

  /**
   * Returns the prefixed name rather than the Java constant name, for example TEL_MATCH_TYPE_PLAIN
   * for PLAIN.
   */
  @Override
  public String toString() {
    return name;
  }

  @Override
  public long id() {
    return id;
  }

  public static PbOptional<TelMatchType> fromString(final String value) {
    return PbIdEnums.fromString(value, TelMatchType.values());
  }

  public static PbOptional<TelMatchType> fromString(final PbOptional<String> value) {
    return PbIdEnums.fromString(value, TelMatchType.values());
  }
}
