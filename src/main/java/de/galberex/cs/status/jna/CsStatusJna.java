/*
 * Typed handle for a native status object: wrap adopts a raw Pointer, and wrapImpl lets the
 * generic base class produce instances of this exact type from a PointerByReference.
 */
package de.galberex.cs.status.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;

final public class CsStatusJna extends PbJnaObject<CsStatusJna> {

  // --- Factory-Methods ---

  static public CsStatusJna wrap(final Pointer ptr) {
    return new CsStatusJna(ptr);
  }

  // --- Constructor ---

  private CsStatusJna(final Pointer ptr) {
    super(ptr);
  }

  private CsStatusJna(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  // --- Methods ---

  @Override
  protected CsStatusJna wrapImpl(final PointerByReference ptrByRef) {
    return new CsStatusJna(ptrByRef);
  }
}
