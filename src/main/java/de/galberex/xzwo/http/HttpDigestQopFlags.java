/*
 * Enumerates digest quality-of-protection choices as `PbIdEnum` constants, each holding a string
 * key (its `toString`) and a fixed id, with `fromString` lookups done by `PbIdEnums`.
 */
package de.galberex.xzwo.http;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum HttpDigestQopFlags implements PbIdEnum {

  NONE("HTTP_DIGEST_QOP_FLAG_NONE", 0),
  AUTH("HTTP_DIGEST_QOP_FLAG_AUTH", 1);

  private final String name;
  /**
   * Kept separate from `ordinal()` so that existing ids stay valid if constants are added or
   * reordered.
   */
  private final long id;

  private HttpDigestQopFlags(String name, long id) {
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

  public static PbOptional<HttpDigestQopFlags> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<HttpDigestQopFlags> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}
