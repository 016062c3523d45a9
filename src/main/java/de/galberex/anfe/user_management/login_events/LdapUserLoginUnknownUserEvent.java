/*
 * Event for an LDAP login attempt whose user name is not known to the directory. The name is
 * required and fixed at construction, and the originator and login ID go to the LdapUserLoginEvent
 * base. Construction goes through newInstance only.
 */
package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.anfe.user_management.ldap.LdapUserName;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.originator.Originator;

/**
 * This is an event that indicates the LDAP user of a login attempt is unknown.
 */
public final class LdapUserLoginUnknownUserEvent extends LdapUserLoginEvent {
  public static LdapUserLoginUnknownUserEvent newInstance(
      LdapUserName ldapUserName, Originator originator, AuthenticationLoginId loginId) {
    return new LdapUserLoginUnknownUserEvent(ldapUserName, originator, loginId);
  }

  /** The object sort of this class **/
  public static final ReferenceCountedObjectSort SORT
      = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapUserLoginUnknownUserEvent.class);

  private final LdapUserName fixLdapUserName;

  private LdapUserLoginUnknownUserEvent(LdapUserName ldapUserName, Originator originator, AuthenticationLoginId loginId) {
    super(SORT, originator, loginId);

    PbArguments.checkNotNull(ldapUserName, "ldapUserName");
    fixLdapUserName = ldapUserName;
  }

  /**
   * The getter takes the monitor and checks release state before returning the name unchanged.
   */
  public LdapUserName getLdapUserName() {
    synchronized (isMonitor) {
      checkReleased();
      return fixLdapUserName;
    }
  }
}
