package de.galberex.anfe.user_management.ldap;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/** Connection Error Exception */
public final class LdapUserLookupConnectionErrorException
  extends
    LdapUserLookupFailedException {

  /** Creates an exception. */
  public static LdapUserLookupConnectionErrorException newInstance(
    final Optional<String> fixErrorMessage,
    final Optional<String> fixErrorCode
  ) {
    return new LdapUserLookupConnectionErrorException(fixErrorMessage, fixErrorCode);
  }

  /** Creates an exception. */
  public static LdapUserLookupConnectionErrorException newInstance(
    final Optional<String> fixErrorMessage,
    final Optional<String> fixErrorCode,
    final String message,
    final Throwable cause
  ) {
    return new LdapUserLookupConnectionErrorException(fixErrorMessage, fixErrorCode, message, cause);
  }

  /** Creates an exception. */
  public static LdapUserLookupConnectionErrorException newInstance(
    final Optional<String> fixErrorMessage,
    final Optional<String> fixErrorCode,
    final String message
  ) {
    return new LdapUserLookupConnectionErrorException(fixErrorMessage, fixErrorCode, message);
  }

  /** Creates an exception. */
  public static LdapUserLookupConnectionErrorException newInstance(
    final Optional<String> fixErrorMessage,
    final Optional<String> fixErrorCode,
    final Throwable cause
  ) {
    return new LdapUserLookupConnectionErrorException(fixErrorMessage, fixErrorCode, cause);
  }

  //
  // Getter
  //

  public Optional<String> getErrorCode() {
    // Empty when the LDAP exception carried no result code.
    return errorCode;
  }

  public Optional<String> getErrorMessage() {
    return errorMessage;
  }

  //
  // Ext
  //

  private final Optional<String>
    errorCode;

  private final Optional<String>
    errorMessage;

  //
  // Privacy
  //

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupConnectionErrorException(
    final Optional<String> fixErrorMessage,
    final Optional<String> fixErrorCode
  ) {
    super();

    // The optionals must be given even when empty; only their contents may be absent.
    Arguments.checkNotNull(fixErrorMessage, "errorMessage");
    Arguments.checkNotNull(fixErrorCode, "errorCode");

    this.errorCode = fixErrorCode;
    this.errorMessage = fixErrorMessage;
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupConnectionErrorException(
    final Optional<String> fixErrorMessage,
    final Optional<String> fixErrorCode,
    final String message,
    final Throwable cause
  ) {
    super(message, cause);

    Arguments.checkNotNull(fixErrorMessage, "errorMessage");
    Arguments.checkNotNull(fixErrorCode, "errorCode");

    this.errorCode = fixErrorCode;
    this.errorMessage = fixErrorMessage;
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupConnectionErrorException(
    final Optional<String> fixErrorMessage,
    final Optional<String> fixErrorCode,
    final String message
  ) {
    super(message);

    Arguments.checkNotNull(fixErrorMessage, "errorMessage");
    Arguments.checkNotNull(fixErrorCode, "errorCode");

    this.errorCode = fixErrorCode;
    this.errorMessage = fixErrorMessage;
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupConnectionErrorException(
    final Optional<String> fixErrorMessage,
    final Optional<String> fixErrorCode,
    final Throwable cause
  ) {
    super(cause);

    Arguments.checkNotNull(fixErrorMessage, "errorMessage");
    Arguments.checkNotNull(fixErrorCode, "errorCode");

    this.errorCode = fixErrorCode;
    this.errorMessage = fixErrorMessage;
  }
}
