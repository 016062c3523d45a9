package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.originator.Originator;

/**
 * This is an event that indicates an unknown Azure Active Directory user attempted to log in.
 */
public final class AadUserLoginUnknownUserEvent extends AadUserLoginEvent {
  /** The object sort of this class **/
  public static final ReferenceCountedObjectSort SORT
      = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AadUserLoginUnknownUserEvent.class);

  /**
   * Factory for an unknown-user event; the name must be non-null and is stored as given.
   */
  public static AadUserLoginUnknownUserEvent newInstance(String aadUserName, Originator originator) {
    return new AadUserLoginUnknownUserEvent(aadUserName, originator);
  }

  private final String fixAadUserName;

  private AadUserLoginUnknownUserEvent(String aadUserName, Originator originator) {
    super(SORT, originator);

    PbArguments.checkNotNull(aadUserName, "aadUserName");
    fixAadUserName = aadUserName;
  }

  /**
   * Fails once the event is released, even though the name is immutable.
   */
  public String getAadUserName() {
    synchronized (isMonitor) {
      checkReleased();
      return fixAadUserName;
    }
  }
}
