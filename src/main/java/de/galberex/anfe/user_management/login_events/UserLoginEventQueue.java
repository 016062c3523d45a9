/*
 * A concurrent queue of UserLoginEvent objects, which accepts any of its subclasses. Queueing and
 * the size bound come from ReferenceCountedObjectConcurrentQueue; this type supplies only its SORT
 * and the bound.
 */
package de.galberex.anfe.user_management.login_events;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class UserLoginEventQueue extends ReferenceCountedObjectConcurrentQueue<UserLoginEvent> {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE, UserLoginEventQueue.class);

  public static UserLoginEventQueue newInstance() {
    // When no bound is given, PbIntPositive.MAX_VALUE is used as maxSize.
    return new UserLoginEventQueue(PbIntPositive.MAX_VALUE);
  }

  public static UserLoginEventQueue newInstance(final PbIntPositive maxSize) {
    return new UserLoginEventQueue(maxSize);
  }

  private UserLoginEventQueue(final PbIntPositive maxSize) {
    super(SORT, maxSize);
  }

}
