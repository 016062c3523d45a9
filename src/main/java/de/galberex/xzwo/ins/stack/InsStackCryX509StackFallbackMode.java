/*
 * Enumerates the fallback modes for CryX509 stack settings, each with a string name used by
 * toString and fromString and a fixed numeric id.
 */
package de.galberex.xzwo.ins.stack;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Fallback mode for CryX509 stack settings.
 */
public enum InsStackCryX509StackFallbackMode implements PbIdEnum {
  BLANK("INS_STACK_CRY_X509_STACK_FALLBACK_MODE_BLANK", 0L),

  DTLS_SRTP("INS_STACK_CRY_X509_STACK_FALLBACK_MODE_DTLS_SRTP", 1L);

  private final String name;
  private final long   id;

  private InsStackCryX509StackFallbackMode(String name, long id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    return this.name;
  }

  public long id() {
    return this.id;
  }

  /**
   * Lookup is handed to PbIdEnums with all constants and returns an optional.
   */
  public static PbOptional<InsStackCryX509StackFallbackMode> fromString(
      String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<InsStackCryX509StackFallbackMode> fromString(
      PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}
