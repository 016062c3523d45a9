package de.galberex.base.events;

import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectFactory;

/**
 * Base interface for all events.
 */
public interface Event
    extends ReferenceCountedObject {

  /**
   * Mark interface for {@link Event.Factory}s producing {@link Event}s.
   */
  public static interface Factory
      extends ReferenceCountedObjectFactory<Event> {
    // marker interface
  }

}
