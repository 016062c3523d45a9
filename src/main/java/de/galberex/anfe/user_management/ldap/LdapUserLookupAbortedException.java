package de.galberex.anfe.user_management.ldap;

/**
 * Failure reported when the lookup is halted before it finishes.
 */
public final class LdapUserLookupAbortedException
  extends
    LdapUserLookupFailedException {

  /** Creates an exception. */
  public static LdapUserLookupAbortedException newInstance() {
    return new LdapUserLookupAbortedException();
  }

  /** Creates an exception. */
  public static LdapUserLookupAbortedException newInstance(
    final String message,
    final Throwable cause
  ) {
    return new LdapUserLookupAbortedException(message, cause);
  }

  /** Creates an exception. */
  public static LdapUserLookupAbortedException newInstance(
    final String message
  ) {
    return new LdapUserLookupAbortedException(message);
  }

  /** Creates an exception. */
  public static LdapUserLookupAbortedException newInstance(
    final Throwable cause
  ) {
    return new LdapUserLookupAbortedException(cause);
  }

  //
  // Privacy
  //

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupAbortedException() {
    super();
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupAbortedException(
    final String message,
    final Throwable cause
  ) {
    super(message, cause);
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupAbortedException(
    final String message
  ) {
    super(message);
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupAbortedException(
    final Throwable cause
  ) {
    super(cause);
  }
}
