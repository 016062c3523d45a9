/*
 * Enumerates the eight HTTP request methods as `PbIdEnum` constants with fixed ids from 0 to 7.
 * The string key of each constant is what `toString` yields, and `fromString` maps a string or
 * optional string back through `PbIdEnums`.
 */
package de.galberex.xzwo.http;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum HttpRequestType implements PbIdEnum {

  DELETE("HTTP_REQUEST_TYPE_DELETE", 0),
  GET("HTTP_REQUEST_TYPE_GET", 1),
  HEAD("HTTP_REQUEST_TYPE_HEAD", 2),
  POST("HTTP_REQUEST_TYPE_POST", 3),
  PUT("HTTP_REQUEST_TYPE_PUT", 4),
  CONNECT("HTTP_REQUEST_TYPE_CONNECT", 5),
  OPTIONS("HTTP_REQUEST_TYPE_OPTIONS", 6),
  TRACE("HTTP_REQUEST_TYPE_TRACE", 7);

  private final String name;
  /**
   * The id is assigned per constant, not derived from declaration order; a new method needs an id
   * that is not already taken.
   */
  private final long id;

  private HttpRequestType(String name, long id) {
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
   * Both overloads share the same lookup, and a non-matching value gives an empty `PbOptional`.
   */
  public static PbOptional<HttpRequestType> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<HttpRequestType> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}
