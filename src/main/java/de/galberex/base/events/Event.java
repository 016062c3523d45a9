package de.galberex.base.events;

import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectFactory;

/**
 * Base interface for all events.
 */
public interface Event
    extends PbRcObject {

  /**
   * Mark interface for {@link Event.Factory}s producing {@link Event}s.
   */
  public static interface Factory
      extends ReferenceCountedObjectFactory<Event> {
    // marker interface
  }

}
