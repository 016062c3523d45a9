/*
 * Enumerates digest algorithm choices as `PbIdEnum` constants that pair a string key with an
 * explicitly assigned id. The ids are not consecutive, so code must use `id()` and never the
 * ordinal.
 */
package de.galberex.xzwo.http;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum HttpDigestAlgorithmFlags implements PbIdEnum {

  SHA_512_256("HTTP_DIGEST_ALGORITHM_FLAG_SHA_512_256", 0),
  SHA_256("HTTP_DIGEST_ALGORITHM_FLAG_SHA_256", 2),
  MD5("HTTP_DIGEST_ALGORITHM_FLAG_MD5", 4);

  private final String name;
  private final long id;

  private HttpDigestAlgorithmFlags(String name, long id) {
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
   * Delegates to `PbIdEnums.fromString` over all constants and reports the outcome as a
   * `PbOptional`.
   */
  public static PbOptional<HttpDigestAlgorithmFlags> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<HttpDigestAlgorithmFlags> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}
