/*
 * Enumerates the choices of default settings for an INS stack, pairing each constant's string
 * name, used for printing and parsing, with a fixed numeric id.
 */
package de.galberex.xzwo.ins.stack;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Defaults of an INS stack.
 */
public enum InsStackDefaults implements PbIdEnum {
  STANDARD("INS_STACK_DEFAULTS_STANDARD", 0L),

  DTLS_SRTP("INS_STACK_DEFAULTS_DTLS_SRTP", 1L);

  private final String name;
  private final long   id;

  private InsStackDefaults(String name, long id) {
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
   * Parsing is handed to PbIdEnums over all constants and yields an optional.
   */
  public static PbOptional<InsStackDefaults> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<InsStackDefaults> fromString(
      PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}
