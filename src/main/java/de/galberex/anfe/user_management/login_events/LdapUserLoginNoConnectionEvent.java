/*
 * Event for an LDAP login attempt that found the directory server unreachable. It holds the
 * attempted user name together with the originator and login ID passed to LdapUserLoginEvent. The
 * only way to create one is newInstance; a null name is rejected after the base constructor runs.
 */
package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.anfe.user_management.ldap.LdapUserName;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.originator.Originator;

/**
 * This is an event that indicates the LDAP directory server isn't reachable.
 */
public final class LdapUserLoginNoConnectionEvent extends LdapUserLoginEvent {
  public static LdapUserLoginNoConnectionEvent newInstance(
      LdapUserName ldapUserName, Originator originator, AuthenticationLoginId loginId) {
    return new LdapUserLoginNoConnectionEvent(ldapUserName, originator, loginId);
  }

  /** The object sort of this class **/
  public static final ReferenceCountedObjectSort SORT
      = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapUserLoginNoConnectionEvent.class);

  private final LdapUserName fixLdapUserName;

  private LdapUserLoginNoConnectionEvent(LdapUserName ldapUserName, Originator originator, AuthenticationLoginId loginId) {
    super(SORT, originator, loginId);

    PbArguments.checkNotNull(ldapUserName, "ldapUserName");
    fixLdapUserName = ldapUserName;
  }

  /**
   * The name is read under the monitor after the release check and returned as stored.
   */
  public LdapUserName getLdapUserName() {
    synchronized (isMonitor) {
      checkReleased();
      return fixLdapUserName;
    }
  }
}
