/*
 * Lists the outcome codes of an SMTP client run, from success through network, server, TLS,
 * authentication and message failures. Each constant carries a prefixed string that toString and
 * getName return. The fromString overloads look up a string, or an optional string, among values()
 * through Enums and return the match as a PbOptional.
 */
package de.galberex.xzwo.smtp;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum SmtpClientStatus {
  SUCCESS("SMTP_STATUS_SUCCESS"),
  NETWORK_FAILED("SMTP_STATUS_NETWORK_FAILED"),
  DNS_FAILED("SMTP_STATUS_DNS_FAILED"),
  TCP_FAILED("SMTP_STATUS_TCP_FAILED"), SERVER_NOT_READY("SMTP_STATUS_SERVER_NOT_READY"), SERVER_NO_CAPABILITES("SMTP_STATUS_SERVER_NO_CAPABILITES"), SERVER_NO_TLS(
    "SMTP_STATUS_SERVER_NO_TLS"),
  SERVER_TLS_REQUIRED(
    "SMTP_STATUS_SERVER_TLS_REQUIRED"), SERVER_PROTOCOL_ERROR("SMTP_STATUS_SERVER_PROTOCOL_ERROR"), SERVER_MAIL_START_FAILED(

    "SMTP_STATUS_SERVER_MAIL_START_FAILED"),
  SERVER_RECIPIENT_FAILED("SMTP_STATUS_SERVER_RECIPIENT_FAILED"), SERVER_DATA_FAILED("SMTP_STATUS_SERVER_DATA_FAILED"), SERVER_DATA_ABORT(
    "SMTP_STATUS_SERVER_DATA_ABORT"),
  TLS_START_FAILED("SMTP_STATUS_TLS_START_FAILED"),
  TLS_NEGOTIATION_FAILED("SMTP_STATUS_TLS_NEGOTIATION_FAILED"), AUTHENTICATION_REQUIRED("SMTP_STATUS_AUTHENTICATION_REQUIRED"), AUTHENTICATION_FAILED(
    "SMTP_STATUS_AUTHENTICATION_FAILED"),
  MESSAGE_INVALID(
    "SMTP_STATUS_MESSAGE_INVALID"), TIMEOUT("SMTP_STATUS_TIMEOUT"), FAILED_UNSPECIFIED("SMTP_STATUS_FAILED_UNSPECIFIED");

  /**
   * Separate from Enum.name(): for example, SUCCESS.name() gives "SUCCESS", while toString() and
   * getName() give "SMTP_STATUS_SUCCESS".
   */
  private final String name;

  SmtpClientStatus(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  public String getName() {
    return name;
  }

  public static PbOptional<SmtpClientStatus> fromString(String value) {
    return Enums.fromString(value, values());
  }

  /**
   * Lets callers pass an optional value, such as one read from a PbStore, without unwrapping it
   * first.
   */
  public static PbOptional<SmtpClientStatus> fromString(PbOptional<String> value) {
    return Enums.fromString(value, values());
  }
}
