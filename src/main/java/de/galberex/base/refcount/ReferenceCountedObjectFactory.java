package de.galberex.base.refcount;

import de.galberex.pb.rc.PbRcObject;

/** Interface for a factory class to create a reference counted object of type O. */
public interface ReferenceCountedObjectFactory<O extends PbRcObject> {
  /**
   * Each call returns a new object whose reference belongs to the caller.
   */
  O newInstance();
}
