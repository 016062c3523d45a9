/*
 * Lists the message profiles an SMTP transport can use; each constant carries a string key that
 * `toString` and `getName` return, and `fromString` resolves a string or optional string back to a
 * constant through `Enums.fromString`.
 */
package de.galberex.xzwo.ev.smtp;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum SmtpMessageProfile {

  NONE("EV_SMTP_MESSAGE_PROFILE_DEFAULT_NONE"),
  TEXT("EV_SMTP_MESSAGE_PROFILE_DEFAULT_TEXT"),
  HTML("EV_SMTP_MESSAGE_PROFILE_DEFAULT_HTML");

  private final String name;

  private SmtpMessageProfile(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns a `PbOptional`, so input that matches no constant can be handled by the caller instead
   * of throwing.
   */
  public static PbOptional<SmtpMessageProfile> fromString(String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<SmtpMessageProfile> fromString(PbOptional<String> value) {
    return Enums.fromString(value, values());
  }
}
