package de.galberex.xzwo.cry.x509;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * X509STACK Identity Modes.
 */
public enum CryX509StackIdentityMode implements PbIdEnum {
  /**
   * Fixed Identity.
   */
  FIXED("CRY_X509_STACK_IDENTITY_MODE_FIXED", 0),

  /**
   * Generated identity.
   */
  GENERATE("CRY_X509_STACK_IDENTITY_MODE_GENERATE", 1),

  /**
   * Vault identity.
   */
  VAULT("CRY_X509_STACK_IDENTITY_MODE_VAULT", 2);

  /**
   * Holds the stored constant name returned by toString, not the Java identifier of the constant.
   */
  private final String name;
  /**
   * Numeric ID kept apart from ordinal; new modes must take unused IDs so stored values keep their
   * meaning.
   */
  private final long id;

  CryX509StackIdentityMode(String name, long id) {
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
    // Returns the long stored name, e.g. "CRY_X509_STACK_IDENTITY_MODE_VAULT" for VAULT, which is
    // the form fromString expects.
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
   * @return {@code CryX509StackIdentityMode} Variant of {@code CryX509StackIdentityMode} if {@code name} is
   *     the name of a {@code CryX509StackIdentityMode} constant instance.<br>
   *     {@code CryX509StackIdentityMode} Empty instance if {@code name} is {@code null} or an empty string.
   * @throws IllegalArgumentException If {@code name} is invalid (if it is not the name of a
   *     {@code CryX509StackIdentityMode} constant instance).
   */
  public static PbOptional<CryX509StackIdentityMode> fromString(String name) {
    // Lookup matches the names returned by toString, not the Java constant names such as FIXED.
    return PbIdEnums.fromString(name, CryX509StackIdentityMode.values());
  }

  /**
   * Create enum constant by name.
   *
   * @param name Name of enum constant to return.
   * @return {@code CryX509StackIdentityMode} Variant of {@code CryX509StackIdentityMode} if {@code name} is
   *     the name of a {@code CryX509StackIdentityMode} constant instance.<br>
   *     {@code CryX509StackIdentityMode} Empty instance if {@code name} is empty.
   * @throws IllegalArgumentException If {@code name} is invalid (if it is not the name of a
   *     {@code CryX509StackIdentityMode} constant instance).
   */
  public static PbOptional<CryX509StackIdentityMode> fromString(PbOptional<String> name) {
    // An empty optional yields an empty result instead of an exception.
    return PbIdEnums.fromString(name, CryX509StackIdentityMode.values());
  }
}
