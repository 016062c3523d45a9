/*
 * Common abstract base for every user lookup failure, so the lookup future has a single exception
 * type; its protected constructors pass straight to the package's LdapException.
 */
package de.galberex.anfe.user_management.ldap;

public abstract class LdapUserLookupFailedException
  extends
    LdapException {

  protected LdapUserLookupFailedException() {
    super();
  }

  protected LdapUserLookupFailedException(
    final String message,
    final Throwable cause
  ) {
    super(message, cause);
  }

  protected LdapUserLookupFailedException(
    final String message
  ) {
    super(message);
  }

  protected LdapUserLookupFailedException(
    final Throwable cause
  ) {
    super(cause);
  }
}
