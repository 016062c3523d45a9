/*
 * Defines a timeout subtype of LdapException whose constructors are all private, so instances come
 * only from the four newInstance factories, each passing its message and cause to the matching
 * superclass constructor.
 */
package de.galberex.ldap;

public class LdapTimeoutException
    extends LdapException {
  public static LdapTimeoutException newInstance () {
    return new LdapTimeoutException ();
  }

  public static LdapTimeoutException newInstance (final String message,
      final Throwable cause) {
    return new LdapTimeoutException (message, cause);
  }

  public static LdapTimeoutException newInstance (final String message) {
    return new LdapTimeoutException (message);
  }

  public static LdapTimeoutException newInstance (final Throwable cause) {
    return new LdapTimeoutException (cause);
  }

  /**
   * Leaves both message and cause unset.
   */
  private LdapTimeoutException () {}

  private LdapTimeoutException (final String message, final Throwable cause) {
    super (message, cause);
  }

  private LdapTimeoutException (final String message) {
    super (message);
  }

  private LdapTimeoutException (final Throwable cause) {
    super (cause);
  }
}
