/*
 * Holds one user login event that carries a User and a blockedUntil time, on top of the login id
 * and originator kept by UserLoginEvent. Instances are made only through the newInstance
 * overloads. Each getter locks the inherited isMonitor and calls checkReleased before reading a
 * field. onRelease lets go of the user and then hands over to the base class for the originator.
 */
package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;

public final class UserLoginBlockedEvent extends UserLoginEvent {

  /**
   * Wraps a known login id with PbOptional.of and delegates to the overload below, so both entry
   * points build the event the same way.
   */
  public static UserLoginBlockedEvent newInstance(
      final User user,
      final AuthenticationLoginId loginId,
      final DateTime blockedUntil,
      final Originator originator)
  {
    return newInstance(user, PbOptional.of(loginId), blockedUntil, originator);
  }

  public static UserLoginBlockedEvent newInstance(
      final User user,
      final PbOptional<AuthenticationLoginId> loginId,
      final DateTime blockedUntil,
      final Originator originator)
  {
    return new UserLoginBlockedEvent(user, loginId, blockedUntil, originator);
  }

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE, UserLoginBlockedEvent.class);

  private final User fixUser;
  private final DateTime fixBlockedUntil;

  /**
   * The superclass constructor runs first and checks loginId and originator. The user and
   * blockedUntil checks follow. The user is then retained, so the event holds its own reference
   * until onRelease.
   */
  private UserLoginBlockedEvent(
      final User user,
      final PbOptional<AuthenticationLoginId> loginId,
      final DateTime blockedUntil,
      final Originator originator)
  {
    super(SORT, loginId, originator);
    PbArguments.checkNotNull(user, "user");
    PbArguments.checkNotNull(blockedUntil, "blockedUntil");
    this.fixUser = (User) References.retain(user);
    this.fixBlockedUntil = blockedUntil;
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
      // Unlike user(), this passes the user through References.retain, so the caller receives a
      // reference of its own to give back later.
      return (User) References.retain(fixUser);
    }
  }

  public DateTime getBlockedUntil() {
    synchronized (isMonitor) {
      checkReleased();
      // blockedUntil is returned as stored and without a retain, just as the constructor stored it
      // without one.
      return fixBlockedUntil;
    }
  }

  @Override
  protected void onRelease() {
    // The user goes first, and super.onRelease then cleans up the originator that the base
    // constructor retained.
    References.cleanup(fixUser);
    super.onRelease();
  }

}
