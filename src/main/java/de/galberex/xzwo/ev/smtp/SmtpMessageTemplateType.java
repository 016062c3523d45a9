/*
 * Lists the message template types (automatic, text, HTML); each constant keeps a string key used
 * as its printed form, and the two `fromString` overloads look a constant up among `values()` via
 * `Enums.fromString`.
 */
package de.galberex.xzwo.ev.smtp;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum SmtpMessageTemplateType {

  AUTO("EV_SMTP_MESSAGE_TEMPLATE_TYPE_AUTO"),
  TEXT("EV_SMTP_MESSAGE_TEMPLATE_TYPE_TEXT"),
  HTML("EV_SMTP_MESSAGE_TEMPLATE_TYPE_HTML");

  private final String name;

  private SmtpMessageTemplateType(String name) {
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
   * The lookup result is a `PbOptional`, which leaves the handling of unknown input to the caller.
   */
  public static PbOptional<SmtpMessageTemplateType> fromString(String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<SmtpMessageTemplateType> fromString(PbOptional<String> value) {
    return Enums.fromString(value, values());
  }
}
