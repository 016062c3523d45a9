/*
 * Base for LDAP login events; the subclass's login ID is passed to UserLoginEvent wrapped as a
 * present optional.
 */
package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.originator.Originator;

public class LdapUserLoginEvent extends UserLoginEvent {
  protected LdapUserLoginEvent(ReferenceCountedObjectSort sort, Originator originator, AuthenticationLoginId loginId) {
    super(sort, PbOptional.of(loginId), originator);
  }
}
