/*
 * Event for an LDAP login attempt whose password was rejected. It carries the user name, and the
 * LdapUserLoginEvent base holds the originator and login ID. Instances come only from newInstance.
 * The name must be non-null and is fixed at construction.
 */
package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.anfe.user_management.ldap.LdapUserName;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.originator.Originator;

/**
 * This is an event that indicates the provided password of the LDAP user is invalid.
 */
public final class LdapUserLoginInvalidPasswordEvent extends LdapUserLoginEvent {
  public static LdapUserLoginInvalidPasswordEvent newInstance(
      LdapUserName ldapUserName, Originator originator, AuthenticationLoginId loginId) {
    return new LdapUserLoginInvalidPasswordEvent(ldapUserName, originator, loginId);
  }

  /** The object sort of this class **/
  public static final ReferenceCountedObjectSort SORT
      = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapUserLoginInvalidPasswordEvent.class);

  private final LdapUserName fixLdapUserName;

  private LdapUserLoginInvalidPasswordEvent(LdapUserName ldapUserName, Originator originator, AuthenticationLoginId loginId) {
    super(SORT, originator, loginId);

    PbArguments.checkNotNull(ldapUserName, "ldapUserName");
    fixLdapUserName = ldapUserName;
  }

  /**
   * Checks under the monitor that the event is not released, then returns the stored name without
   * any retain call.
   */
  public LdapUserName getLdapUserName() {
    synchronized (isMonitor) {
      checkReleased();
      return fixLdapUserName;
    }
  }
}
