/*
 * Event for a local login with an unknown username. It stores the required username string and
 * passes an empty login ID and the originator to UserLoginEvent. The getter returns the name only
 * while the event is not released.
 */
package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.originator.Originator;

public final class LocalUserLoginUnknownUserEvent extends UserLoginEvent {
  public static LocalUserLoginUnknownUserEvent newInstance(String username, Originator originator) {
    return new LocalUserLoginUnknownUserEvent(username, originator);
  }

  /** The object sort of this class **/
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE,
      LocalUserLoginUnknownUserEvent.class);

  private final String fixUsername;

  private LocalUserLoginUnknownUserEvent(String username, Originator originator) {
    super(SORT, PbOptional.empty(), originator);

    PbArguments.checkNotNull(username, "username");
    fixUsername = username;
  }

  public String getUsername() {
    synchronized (isMonitor) {
      checkReleased();
      return fixUsername;
    }
  }
}
