package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.anfe.user_management.ldap.LdapUserName;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.originator.Originator;

/**
 * This is an event that indicates the login attempt takes so long that a timeout occurs while trying to login via
 * LDAP.
 */
public final class LdapUserLoginTimeoutEvent extends LdapUserLoginEvent {
  /**
   * Factory for an event raised when an LDAP login attempt times out; the user name must be
   * non-null.
   */
  public static LdapUserLoginTimeoutEvent newInstance(
      LdapUserName ldapUserName, Originator originator, AuthenticationLoginId loginId) {
    return new LdapUserLoginTimeoutEvent(ldapUserName, originator, loginId);
  }

  /** The object sort of this class **/
  public static final ReferenceCountedObjectSort SORT
      = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapUserLoginTimeoutEvent.class);

  private final LdapUserName fixLdapUserName;

  private LdapUserLoginTimeoutEvent(LdapUserName ldapUserName, Originator originator, AuthenticationLoginId loginId) {
    super(SORT, originator, loginId);

    PbArguments.checkNotNull(ldapUserName, "ldapUserName");
    fixLdapUserName = ldapUserName;
  }

  /**
   * Refuses access after release; returns the stored name unchanged.
   */
  public LdapUserName getLdapUserName() {
    synchronized (isMonitor) {
      checkReleased();
      return fixLdapUserName;
    }
  }
}
