/*
 * Event for a local-user login whose password was wrong. It holds a retained User plus the
 * username string as typed, and passes an empty login ID to UserLoginEvent. The User reference
 * lives as long as the event and is released in onRelease.
 */
package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.User;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;

public final class LocalUserLoginInvalidPasswordEvent extends UserLoginEvent {
  public static LocalUserLoginInvalidPasswordEvent newInstance(
      User user, String username, Originator originator) {
    return new LocalUserLoginInvalidPasswordEvent(user, username, originator);
  }

  /** The object sort of this class **/
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE,
      LocalUserLoginInvalidPasswordEvent.class);

  private final User fixUser;
  private final String fixUsername;

  private LocalUserLoginInvalidPasswordEvent(User user, String username, Originator originator) {
    super(SORT, PbOptional.empty(), originator);

    PbArguments.checkNotNull(user, "user");
    PbArguments.checkNotNull(username, "username");
    // Retains the user so it stays valid until this event is released.
    fixUser = References.retain(user);
    fixUsername = username;
  }

  /**
   * Returns the held user without retaining it; the caller must not release it, and it is valid
   * only while the event lives.
   */
  public User user() {
    synchronized (isMonitor) {
      checkReleased();
      return fixUser;
    }
  }

  /**
   * Returns the user with an extra retain, which the caller owns and must clean up.
   */
  public User getUser() {
    synchronized (isMonitor) {
      checkReleased();
      return References.retain(fixUser);
    }
  }

  public String getUsername() {
    synchronized (isMonitor) {
      checkReleased();
      return fixUsername;
    }
  }

  @Override
  protected void onRelease() {
    // Releases the retained user before the base class does its own release work.
    References.cleanup(fixUser);
    super.onRelease();
  }
}
