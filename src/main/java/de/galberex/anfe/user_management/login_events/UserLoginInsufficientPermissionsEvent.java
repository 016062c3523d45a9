/*
 * Holds one user login event that carries a User beside the login id and originator kept by
 * UserLoginEvent. It is created only via the newInstance overloads. Reads lock the inherited
 * isMonitor and call checkReleased first. Releasing the event drops the user and then, through the
 * base class, the originator.
 */
package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;

public final class UserLoginInsufficientPermissionsEvent extends UserLoginEvent {

  public static UserLoginInsufficientPermissionsEvent newInstance(
      final User user,
      final AuthenticationLoginId loginId,
      final Originator originator)
  {
    // Wraps a known login id with PbOptional.of and delegates, so both overloads share one
    // construction path.
    return newInstance(user, PbOptional.of(loginId), originator);
  }

  public static UserLoginInsufficientPermissionsEvent newInstance(
      final User user,
      final PbOptional<AuthenticationLoginId> loginId,
      final Originator originator)
  {
    return new UserLoginInsufficientPermissionsEvent(user, loginId, originator);
  }

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE, UserLoginInsufficientPermissionsEvent.class
  );

  private final User fixUser;

  /**
   * The base constructor runs first and checks and retains its own fields. After that the user is
   * null-checked and retained for the life of this event.
   */
  private UserLoginInsufficientPermissionsEvent(
      final User user,
      final PbOptional<AuthenticationLoginId> loginId,
      final Originator originator)
  {
    super(SORT, loginId, originator);
    PbArguments.checkNotNull(user, "user");
    this.fixUser = (User) References.retain(user);
  }

  /**
   * Returns the user of the login attempt.
   * The returned object must not be released.
   *
   * @return the user.
   */
  public User user() {
    synchronized (isMonitor) {
      checkReleased();
      // Returns the held reference without retaining it, so it is valid only while this event is
      // unreleased.
      return fixUser;
    }
  }

  /**
   * Returns the user of the login attempt.
   *
   * @return the user.
   */
  public User getUser() {
    synchronized (isMonitor) {
      checkReleased();
      // Passes the user through References.retain, so the caller gets a reference of its own to
      // release.
      return (User) References.retain(fixUser);
    }
  }

  @Override
  protected void onRelease() {
    // The user is cleaned up before super.onRelease handles the originator.
    References.cleanup(fixUser);
    super.onRelease();
  }

}
