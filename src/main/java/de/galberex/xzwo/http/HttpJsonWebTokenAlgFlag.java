/*
 * Enumerates JSON Web Token signing algorithm choices, including a no-algorithm entry, as
 * `PbIdEnum` constants. Each constant carries a string key, which `toString` returns, and an
 * explicit id from 0 to 4. Both `fromString` overloads resolve input through `PbIdEnums`.
 */
package de.galberex.xzwo.http;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum HttpJsonWebTokenAlgFlag implements PbIdEnum {

  NONE("HTTP_JSON_WEB_TOKEN_ALG_FLAG_NONE", 0),
  HS_256("HTTP_JSON_WEB_TOKEN_ALG_FLAG_HS_256", 1),
  HS_512("HTTP_JSON_WEB_TOKEN_ALG_FLAG_HS_512", 2),
  RS_256("HTTP_JSON_WEB_TOKEN_ALG_FLAG_RS_256", 3),
  RS_512("HTTP_JSON_WEB_TOKEN_ALG_FLAG_RS_512", 4);

  private final String name;
  private final long id;

  private HttpJsonWebTokenAlgFlag(String name, long id) {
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

  /**
   * Unknown input gives an empty `PbOptional` rather than an exception, so the caller decides how
   * to handle it.
   */
  public static PbOptional<HttpJsonWebTokenAlgFlag> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<HttpJsonWebTokenAlgFlag> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}
