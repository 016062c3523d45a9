/*
 * Exception for an LDAP user search that failed for a reason other than a timeout, carrying the
 * LDAP server's optional error message and result code alongside the usual message and cause. Each
 * factory maps to one private constructor, which passes message and cause to the base class and
 * then requires both optional values to be non-null, though either may be empty.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/** Connection Error Exception */
public final class LdapUserLookupConnectionErrorException
  extends
    LdapUserLookupFailedException {

  /** Creates an exception. */
  public static LdapUserLookupConnectionErrorException newInstance(
    final PbOptional<String> fixErrorMessage,
    final PbOptional<String> fixErrorCode
  ) {
    // The error message comes before the error code in every factory and constructor;
    // LdapUserLookup passes getLdapErrorMessage first and getLdapResultCode second to match.
    return new LdapUserLookupConnectionErrorException(fixErrorMessage, fixErrorCode);
  }

  /** Creates an exception. */
  public static LdapUserLookupConnectionErrorException newInstance(
    final PbOptional<String> fixErrorMessage,
    final PbOptional<String> fixErrorCode,
    final String message,
    final Throwable cause
  ) {
    return new LdapUserLookupConnectionErrorException(fixErrorMessage, fixErrorCode, message, cause);
  }

  /** Creates an exception. */
  public static LdapUserLookupConnectionErrorException newInstance(
    final PbOptional<String> fixErrorMessage,
    final PbOptional<String> fixErrorCode,
    final String message
  ) {
    return new LdapUserLookupConnectionErrorException(fixErrorMessage, fixErrorCode, message);
  }

  /** Creates an exception. */
  public static LdapUserLookupConnectionErrorException newInstance(
    final PbOptional<String> fixErrorMessage,
    final PbOptional<String> fixErrorCode,
    final Throwable cause
  ) {
    return new LdapUserLookupConnectionErrorException(fixErrorMessage, fixErrorCode, cause);
  }

  //
  // Getter
  //

  public PbOptional<String> getErrorCode() {
    // Empty when the LDAP exception reported no result code.
    return errorCode;
  }

  /**
   * Empty when the LDAP exception reported no error message.
   */
  public PbOptional<String> getErrorMessage() {
    return errorMessage;
  }

  //
  // Ext
  //

  private final PbOptional<String>
    errorCode;

  private final PbOptional<String>
    errorMessage;

  //
  // Privacy
  //

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupConnectionErrorException(
    final PbOptional<String> fixErrorMessage,
    final PbOptional<String> fixErrorCode
  ) {
    super();

    // The checks follow super because a constructor must call it first; a null optional is
    // rejected while an empty one is accepted.
    PbArguments.checkNotNull(fixErrorMessage, "errorMessage");
    PbArguments.checkNotNull(fixErrorCode, "errorCode");

    // Fields are assigned by name, not by parameter position, so the code lands in errorCode even
    // though it is the second parameter.
    this.errorCode = fixErrorCode;
    this.errorMessage = fixErrorMessage;
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupConnectionErrorException(
    final PbOptional<String> fixErrorMessage,
    final PbOptional<String> fixErrorCode,
    final String message,
    final Throwable cause
  ) {
    super(message, cause);

    PbArguments.checkNotNull(fixErrorMessage, "errorMessage");
    PbArguments.checkNotNull(fixErrorCode, "errorCode");

    this.errorCode = fixErrorCode;
    this.errorMessage = fixErrorMessage;
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupConnectionErrorException(
    final PbOptional<String> fixErrorMessage,
    final PbOptional<String> fixErrorCode,
    final String message
  ) {
    super(message);

    PbArguments.checkNotNull(fixErrorMessage, "errorMessage");
    PbArguments.checkNotNull(fixErrorCode, "errorCode");

    this.errorCode = fixErrorCode;
    this.errorMessage = fixErrorMessage;
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupConnectionErrorException(
    final PbOptional<String> fixErrorMessage,
    final PbOptional<String> fixErrorCode,
    final Throwable cause
  ) {
    super(cause);

    PbArguments.checkNotNull(fixErrorMessage, "errorMessage");
    PbArguments.checkNotNull(fixErrorCode, "errorCode");

    this.errorCode = fixErrorCode;
    this.errorMessage = fixErrorMessage;
  }
}
