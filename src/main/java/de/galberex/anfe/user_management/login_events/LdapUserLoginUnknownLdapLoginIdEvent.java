/*
 * Event raised when a login names an LDAP login ID that has no entry. LdapUsersTable creates it
 * when its lower-cased lookup finds nothing, then offers it to each registered queue and releases
 * it. It stores the attempted user name, and the base class stores the originator and login ID.
 */
package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.anfe.user_management.ldap.LdapUserName;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.originator.Originator;

/**
 * This is an event that indicates the LDAP login ID given for a login attempt is unknown.
 */
public final class LdapUserLoginUnknownLdapLoginIdEvent extends LdapUserLoginEvent {
  public static LdapUserLoginUnknownLdapLoginIdEvent newInstance(
      LdapUserName ldapUserName, Originator originator, AuthenticationLoginId loginId) {
    return new LdapUserLoginUnknownLdapLoginIdEvent(ldapUserName, originator, loginId);
  }

  /** The object sort of this class **/
  public static final ReferenceCountedObjectSort SORT
      = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapUserLoginUnknownLdapLoginIdEvent.class);

  private final LdapUserName fixLdapUserName;

  private LdapUserLoginUnknownLdapLoginIdEvent(LdapUserName ldapUserName, Originator originator, AuthenticationLoginId loginId) {
    super(SORT, originator, loginId);

    // The name is checked after super, so it is validated only once the base constructor has run.
    PbArguments.checkNotNull(ldapUserName, "ldapUserName");
    fixLdapUserName = ldapUserName;
  }

  /**
   * Returns the stored name only while the event is not released.
   */
  public LdapUserName getLdapUserName() {
    synchronized (isMonitor) {
      checkReleased();
      return fixLdapUserName;
    }
  }
}
