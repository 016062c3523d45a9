package de.galberex.xzwo.cry.x509;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Subject alternate name type.
 */
public enum CryX509SanType implements PbIdEnum {
  /**
   * DNS name.
   */
  DNS_NAME("CRY_X509_SAN_TYPE_DNS_NAME", 0),

  /**
   * IP address (IPv4 or IPv6).
   */
  IP_ADDRESS("CRY_X509_SAN_TYPE_IP_ADDRESS", 1);

  /**
   * Holds the stored constant name returned by toString, not the Java identifier of the constant.
   */
  private final String name;
  /**
   * Numeric ID kept apart from ordinal; new constants must take unused IDs so stored values keep
   * their meaning.
   */
  private final long id;

  CryX509SanType(String name, long id) {
    this.name = name;
    this.id = id;
  }

  /**
   * Get enum name (name of enum constant).
   *
   * @return Enum name (name of enum constant).
   */
  @Override
  public String toString() {
    // Returns the long stored name, e.g. "CRY_X509_SAN_TYPE_DNS_NAME" for DNS_NAME, which is the
    // form fromString expects.
    return this.name;
  }

  /**
   * Get enum ID.
   *
   * @return Enum ID.
   */
  public long id() {
    return id;
  }

  /**
   * Create enum constant by name.
   *
   * @param name Name of enum constant to return.
   * @return {@code CryX509SanType} Variant of {@code CryX509SanType} if {@code name} is
   *     the name of a {@code CryX509SanType} constant instance.<br>
   *     {@code CryX509SanType} Empty instance if {@code name} is {@code null} or an empty string.
   * @throws IllegalArgumentException If {@code name} is invalid (if it is not the name of a
   *     {@code CryX509SanType} constant instance).
   */
  public static PbOptional<CryX509SanType> fromString(String name) {
    // Lookup matches the names returned by toString, not the Java constant names such as DNS_NAME.
    return PbIdEnums.fromString(name, CryX509SanType.values());
  }

  /**
   * Create enum constant by name.
   *
   * @param name Name of enum constant to return.
   * @return {@code CryX509SanType} Variant of {@code CryX509SanType} if {@code name} is
   *     the name of a {@code CryX509SanType} constant instance.<br>
   *     {@code CryX509SanType} Empty instance if {@code name} is empty.
   * @throws IllegalArgumentException If {@code name} is invalid (if it is not the name of a
   *     {@code CryX509SanType} constant instance).
   */
  public static PbOptional<CryX509SanType> fromString(PbOptional<String> name) {
    // An empty optional yields an empty result instead of an exception.
    return PbIdEnums.fromString(name, CryX509SanType.values());
  }
}
