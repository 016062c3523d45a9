/*
 * Typed handle for a native reporter object, with no operations of its own beyond wrapping a
 * pointer.
 */
package de.galberex.cs.status.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;

final public class CsStatusJnaReporter extends PbJnaObject<CsStatusJnaReporter> {

  // --- Factory-Methods ---

  static public CsStatusJnaReporter wrap(final Pointer ptr) {
    return new CsStatusJnaReporter(ptr);
  }

  // --- Constructor ---

  private CsStatusJnaReporter(final Pointer ptr) {
    super(ptr);
  }

  private CsStatusJnaReporter(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  // --- Methods ---

  @Override
  protected CsStatusJnaReporter wrapImpl(final PointerByReference ptrByRef) {
    // Overrides the base-class hook so that new wrappers built from a PointerByReference keep the
    // concrete reporter type.
    return new CsStatusJnaReporter(ptrByRef);
  }
}
