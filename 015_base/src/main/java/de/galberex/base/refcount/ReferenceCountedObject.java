package de.galberex.base.refcount;

/** Reference counter interface. */
public interface ReferenceCountedObject {
  /**
   * Method to request the object. If a function return a new reference counted object you MUST return the
   * reference! Be careful, at the time of running this method no other thread must call
   * {@link #releaseReference()} because a specific programming order is not guaranteed here.
   *
   * @throws IllegalStateException If the object is already released and the reference counter is zero.
   * @throws java.lang.IllegalArgumentException If the total reference count would exceeds Integer.MAX_VALUE.
   */
  ReferenceCountedObject retainReference();

  /**
   * Call this function when you aren't interested in the object anymore.
   *
   * Note: Don't do any other access to the instance of this class after this reference counting operation. Other
   * threads can request reference count accesses and by this way the reference counting is thread safe such that no
   * two access are concurrently and clearing an object is ensured.
   *
   * @throws IllegalStateException If the object is already released and the reference count is zero.
   */
  void releaseReference();

  /**
   * Gives access to the reference counter.
   *
   * Note: It is not recommended to use this function. Use retainReference() and releaseReference() if it is really
   * needed.
   */
  int getReferenceCount();

  /**
   * Returns true if the object is released, otherwise false. To save performance
   * the implementation should provide this flag lock free by using volatile variables.
   */
  boolean isReleased();

  /** @throws IllegalStateException If the object is already released and the reference counter is zero. */
  void checkReleased();
}
