/*
 * Handle for a native update object that is created from a current store and can report its
 * current state or update a table. The PbStore overloads convert to and from PbJnaStore wrappers
 * and release those temporary wrappers in finally blocks, while the PbJnaStore overloads hand
 * native pointers across directly.
 */
package de.galberex.cs.update.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.cs.jna.CsJnaLibrary;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.base.refcount.References;

final public class CsUpdateJna extends PbJnaObject<CsUpdateJna> {

  // --- Factory-Methods ---

  static public CsUpdateJna create(final PbJnaStore current) {
    PbArguments.checkNotNull(current, "current");
    return CsUpdateJna.wrap(
        CsJnaLibrary.csUpdateCreate(current._ptr()));
  }

  static public CsUpdateJna create(final PbStore current) {
    final PbJnaStore currentJna = PbJnaStore.createFrom(current);
    try {
      return create(currentJna);
    } finally {
      // The temporary native store is cleaned up as soon as creation returns, whether or not
      // creation throws.
      References.cleanup(currentJna);
    }
  }

  static public CsUpdateJna wrap(final Pointer ptr) {
    return new CsUpdateJna(ptr);
  }

  /**
   * Same as create(PbJnaStore), including its null check on the store.
   */
  static public CsUpdateJna fromStore(final PbJnaStore store) {
    return create(store);
  }

  static public void updateTable(final CsUpdateJna update) {
    PbArguments.checkNotNull(update, "update");
    update.tableUpdate();
  }

  // --- Constructor ---

  private CsUpdateJna(final Pointer ptr) {
    super(ptr);
  }

  private CsUpdateJna(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  // --- Methods ---

  public PbJnaStore current(final PbJnaReturnType type) {
    return PbJnaStore.wrap(
        CsJnaLibrary.csUpdateCurrent(ptrByRef.getValue()));
  }

  /**
   * Converts the native current store into a Java PbStore, then releases the intermediate wrapper.
   */
  public PbStore current() {
    final PbJnaStore currentJna = current(PbJnaReturnType.USE);
    try {
      return currentJna.toStore();
    } finally {
      References.cleanup(currentJna);
    }
  }

  /**
   * Each call wraps the returned pointer in a new store object; the caller cleans it up.
   */
  public PbJnaStore updateCurrent() {
    return current(PbJnaReturnType.USE);
  }

  public void tableUpdate() {
    // Unlike the other native calls here, this passes the reference holder itself rather than its
    // pointer value.
    CsJnaLibrary.csUpdateTableUpdate(ptrByRef);
  }

  @Override
  protected CsUpdateJna wrapImpl(final PointerByReference ptrByRef) {
    return new CsUpdateJna(ptrByRef);
  }
}
