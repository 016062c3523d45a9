package de.galberex.cry.x509;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/** Trust mode for the used trust anchors. */
public enum CryX509StackTrustMode implements PbIdEnum {
  /** Use a single trusted certificate store. */
  FIXED("CRY_X509_STACK_TRUST_MODE_FIXED", 0),
  /** Use the system trust, e.g., from the operating system. */
  SYSTEM("CRY_X509_STACK_TRUST_MODE_SYSTEM", 1),
  /** Use a synchronized trusted certificate store. */
  SYNCHRONIZED("CRY_X509_STACK_TRUST_MODE_SYNCHRONIZED", 2),
  /**
   * The trailing semicolon on its own line lets constants be added or reordered without touching
   * the list end.
   */
  ;

  /** The enum name. */
  private final String name;

  /** The enum id. */
  private final long id;

  /**
   * Creates an enum with the given name and id.
   *
   * @param name
   *          the enum name
   * @param id
   *          the enum id
   */
  private CryX509StackTrustMode(final String name, final long id) {
    this.name = name;
    this.id = id;
  }

  /** {@inheritDoc}} */
  @Override
  public String toString() {
    return this.name;
  }

  /** {@inheritDoc}} */
  @Override
  public long id() {
    return this.id;
  }

  /**
   * Parses a CryX509StackTrustMode from its string name.
   *
   * @param value
   *          must be a string that identifies the desired enum value
   * @return the enum value if found, empty otherwise
   */
  public static PbOptional<CryX509StackTrustMode> fromString(final String value) {
    // The result is empty when nothing matches. Callers such as the stack options restore use this
    // to ignore unknown modes instead of failing.
    return PbIdEnums.fromString(value, CryX509StackTrustMode.values());
  }

  /**
   * Parses an enum value from its string name.
   *
   * @param value
   *          identifies the desired enum value
   * @return the enum value if present and found, empty otherwise
   */
  public static PbOptional<CryX509StackTrustMode> fromString(final PbOptional<String> value) {
    // This overload accepts an optional string, so a missing stored value gives an empty result
    // without any null handling at the call site.
    return PbIdEnums.fromString(value, CryX509StackTrustMode.values());
  }
}
