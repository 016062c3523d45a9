package de.galberex.base.events;

import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * Base class for all {@link Event}s.
 */
public abstract class BaseEvent
    extends BaseReferenceCountedObject
    implements Event {

  /**
   * Constructor.
   *
   * @param sort the {@link ReferenceCountedObjectSort} for this {@link BaseReferenceCountedObject}.
   */
  protected BaseEvent(ReferenceCountedObjectSort sort) {
    // The sort is passed straight on to the reference-counting base class.
    super(sort);
  }

}
