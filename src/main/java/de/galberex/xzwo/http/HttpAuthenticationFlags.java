/*
 * Enumerates HTTP authentication schemes as `PbIdEnum` constants, each with a string key returned
 * by `toString` and a fixed numeric id returned by `id()`. `fromString` resolves a string back to
 * a constant through `PbIdEnums`.
 */
package de.galberex.xzwo.http;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum HttpAuthenticationFlags implements PbIdEnum {

  BASIC("HTTP_AUTHENTICATION_FLAG_BASIC", 0),
  DIGEST("HTTP_AUTHENTICATION_FLAG_DIGEST", 1);

  private final String name;
  /**
   * The id is given explicitly per constant, so it stays the same if the constants are reordered,
   * unlike `ordinal()`.
   */
  private final long id;

  private HttpAuthenticationFlags(String name, long id) {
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

  public static PbOptional<HttpAuthenticationFlags> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<HttpAuthenticationFlags> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}
