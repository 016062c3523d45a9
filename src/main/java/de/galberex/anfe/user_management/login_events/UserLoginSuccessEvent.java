/*
 * Holds one user login event that carries a User and a username string beside the login id and
 * originator kept by UserLoginEvent. It is built only through the newInstance overloads. Getters
 * lock the inherited isMonitor and call checkReleased before reading. onRelease drops the user and
 * then lets the base class drop the originator.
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

public final class UserLoginSuccessEvent extends UserLoginEvent {

  /**
   * Wraps a known login id with PbOptional.of and forwards to the optional-taking overload.
   */
  public static UserLoginSuccessEvent newInstance(
      final User user,
      final AuthenticationLoginId loginId,
      final String username,
      final Originator originator) {
    return newInstance(user, PbOptional.of(loginId), username, originator);
  }

  public static UserLoginSuccessEvent newInstance(
      final User user,
      final PbOptional<AuthenticationLoginId> loginId,
      final String username,
      final Originator originator) {
    return new UserLoginSuccessEvent(user, loginId, username, originator);
  }

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE, UserLoginSuccessEvent.class);

  private final User fixUser;
  private final String fixUsername;

  /**
   * super(...) first validates and retains the shared fields. Then user and username are
   * null-checked. Only the user is retained; the String is kept as given.
   */
  private UserLoginSuccessEvent(
      final User user,
      final PbOptional<AuthenticationLoginId> loginId,
      final String username,
      final Originator originator) {
    super(SORT, loginId, originator);
    PbArguments.checkNotNull(user, "user");
    PbArguments.checkNotNull(username, "username");
    this.fixUser = (User) References.retain(user);
    this.fixUsername = username;
  }

  /**
   * Returns the user which has logged in.
   * The returned object must not be released.
   *
   * @return the user.
   */
  public User user() {
    synchronized (isMonitor) {
      checkReleased();
      // Returns the held reference without a retain, so it stays usable only while the event is
      // not released.
      return fixUser;
    }
  }

  /**
   * Returns the user which has logged in.
   *
   * @return the user.
   */
  public User getUser() {
    synchronized (isMonitor) {
      checkReleased();
      // Retains before returning, so the caller owns this reference and must balance it.
      return (User) References.retain(fixUser);
    }
  }

  public String getUsername() {
    synchronized (isMonitor) {
      checkReleased();
      // The username needs no retain because it is a plain String.
      return fixUsername;
    }
  }

  @Override
  protected void onRelease() {
    // The user goes first, and super.onRelease then cleans up the originator.
    References.cleanup(fixUser);
    super.onRelease();
  }

}
