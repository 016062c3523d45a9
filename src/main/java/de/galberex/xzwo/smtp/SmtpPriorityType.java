/*
 * Defines three message priority levels, each with a prefixed string name returned by toString and
 * getName; fromString looks up a value among values() through Enums.
 */
package de.galberex.xzwo.smtp;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum SmtpPriorityType {
  LOW("SMTP_PRIORITY_LOW"), NORMAL("SMTP_PRIORITY_NORMAL"), HIGH("SMTP_PRIORITY_HIGH");

  /**
   * Differs from Enum.name(): LOW.name() is "LOW", while getName() is "SMTP_PRIORITY_LOW".
   */
  private final String name;

  SmtpPriorityType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  public String getName() {
    return name;
  }

  public static PbOptional<SmtpPriorityType> fromString(String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<SmtpPriorityType> fromString(PbOptional<String> value) {
    return Enums.fromString(value, values());
  }
}
