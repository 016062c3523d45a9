/*
 * Base for Azure AD login events, which pass an empty login ID to UserLoginEvent because they
 * carry none.
 */
package de.galberex.anfe.user_management.login_events;

import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.originator.Originator;

public class AadUserLoginEvent extends UserLoginEvent {
  protected AadUserLoginEvent(ReferenceCountedObjectSort sort, Originator originator) {
    super(sort, PbOptional.empty(), originator);
  }
}
