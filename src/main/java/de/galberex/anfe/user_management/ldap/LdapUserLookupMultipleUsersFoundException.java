package de.galberex.anfe.user_management.ldap;

/** Multiple Users Found Exception */
public final class LdapUserLookupMultipleUsersFoundException
  extends
    LdapUserLookupFailedException {

  /** Creates an exception. */
  public static LdapUserLookupMultipleUsersFoundException newInstance() {
    // Failure reported when the search matches more than one entry, since a lookup must resolve to
    // exactly one user.
    return new LdapUserLookupMultipleUsersFoundException();
  }

  /** Creates an exception. */
  public static LdapUserLookupMultipleUsersFoundException newInstance(
    final String message,
    final Throwable cause
  ) {
    return new LdapUserLookupMultipleUsersFoundException(message, cause);
  }

  /** Creates an exception. */
  public static LdapUserLookupMultipleUsersFoundException newInstance(
    final String message
  ) {
    return new LdapUserLookupMultipleUsersFoundException(message);
  }

  /** Creates an exception. */
  public static LdapUserLookupMultipleUsersFoundException newInstance(
    final Throwable cause
  ) {
    return new LdapUserLookupMultipleUsersFoundException(cause);
  }

  //
  // Privacy
  //

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupMultipleUsersFoundException() {
    super();
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupMultipleUsersFoundException(
    final String message,
    final Throwable cause
  ) {
    super(message, cause);
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupMultipleUsersFoundException(
    final String message
  ) {
    super(message);
  }

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookupMultipleUsersFoundException(
    final Throwable cause
  ) {
    super(cause);
  }
}
