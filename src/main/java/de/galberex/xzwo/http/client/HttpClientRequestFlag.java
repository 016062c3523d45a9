package de.galberex.xzwo.http.client;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Flags of an HTTP client request.
 */
public enum HttpClientRequestFlag implements PbIdEnum {

  /**
   * Only allow secure requests.
   */
  ONLY_SECURE("HTTP_CLIENT_REQUEST_FLAG_ONLY_SECURE", 0),

  /**
   * Do not connect to the loopback address.
   */
  ADDR_NO_LOOPBACK("HTTP_CLIENT_REQUEST_FLAG_ADDR_NO_LOOPBACK", 1),

  /**
   * Do not connect to private addresses.
   */
  ADDR_NO_PRIVATE("HTTP_CLIENT_REQUEST_FLAG_ADDR_NO_PRIVATE", 2),

  /**
   * Do not connect to multicast addresses.
   */
  ADDR_NO_MULTICAST("HTTP_CLIENT_REQUEST_FLAG_ADDR_NO_MULTICAST", 3),

  /**
   * Do not connect to link-local addresses.
   */
  ADDR_NO_LINKLOCAL("HTTP_CLIENT_REQUEST_FLAG_ADDR_NO_LINKLOCAL", 4),

  /**
   * Do not connect to documentation-only addresses.
   */
  ADDR_NO_DOCUMENTATION("HTTP_CLIENT_REQUEST_FLAG_ADDR_NO_DOCUMENTATION", 5),

  /**
   * Do not connect to special-purpose addresses.
   */
  ADDR_NO_SPECIAL("HTTP_CLIENT_REQUEST_FLAG_ADDR_NO_SPECIAL", 6);


  private final String name;

  private final long id;

  /**
   * bit is a position, not a mask; PbIdEnumSets.id turns it into the id, so each constant needs
   * its own bit and the values must not change once ids are stored.
   */
  private HttpClientRequestFlag(String name, int bit) {
    this.name = name;
    id = PbIdEnumSets.id(bit);
  }

  @Override
  public String toString() {

    return name;
  }

  public long id() {

    return id;
  }

  public static PbOptional<HttpClientRequestFlag> fromString(String str) {

    return PbIdEnums.fromString(str, values());
  }

  public static PbOptional<HttpClientRequestFlag> fromString(PbOptional<String> str) {

    return PbIdEnums.fromString(str, values());
  }

  /**
   * Gives an immutable enum set: duplicates collapse and iteration follows declaration order,
   * whatever the input order.
   */
  public static ImmutableSet<HttpClientRequestFlag> normalize(Iterable<HttpClientRequestFlag> values) {
    PbArguments.checkNotNull(values, "values");

    return Sets.immutableEnumSet(values);
  }

}
