package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;

/**
 * Reference-counted base for login events; accessors throw once the event is released and all hold
 * isMonitor.
 */
public class UserLoginEvent extends BaseReferenceCountedObject {

  private final PbOptional<AuthenticationLoginId> fixLoginId;
  private final Originator fixOriginator;

  protected UserLoginEvent(final ReferenceCountedObjectSort sort, final PbOptional<AuthenticationLoginId> loginId, final Originator originator) {
    super(sort);
    // An absent login id must be passed as an empty Optional, never null.
    PbArguments.checkNotNull(loginId, "loginId");
    PbArguments.checkNotNull(originator, "originator");
    this.fixLoginId = loginId;
    // The event owns this reference until onRelease.
    this.fixOriginator = References.retain(originator);
  }

  /**
   * Gets the login id of the user login.
   *
   * @return the login id of the user login.
   */
  public PbOptional<AuthenticationLoginId> getLoginId() {
    synchronized (isMonitor) {
      checkReleased();
      return fixLoginId;
    }
  }

  /**
   * Returns the originator of the user login.
   * The returned object must not be released.
   *
   * @return the originator of the user login.
   */
  public final Originator originator() {
    synchronized (isMonitor) {
      checkReleased();
      return fixOriginator;
    }
  }

  /**
   * Returns the originator of the user login.
   *
   * @return the originator of the user login.
   */
  public final Originator getOriginator() {
    synchronized (isMonitor) {
      checkReleased();
      // The caller owns the extra reference returned here and must release it.
      return References.retain(fixOriginator);
    }
  }

  @Override
  protected void onRelease() {
    // Subclasses that override this must call super so the originator reference is returned.
    References.cleanup(fixOriginator);
  }

}
