/*
 * Moves status data between Java and native code through serialized stores. createFrom turns a
 * CsStatus into a store and has the native library rebuild items from it, while toCsStatus asks
 * the native items for a store and restores a CsStatus from it. Each direction wraps its temporary
 * store and releases it in a finally block.
 */
package de.galberex.cs.status.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.cs.jna.CsJnaLibrary;
import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.base.refcount.References;

final public class CsStatusJnaItems extends PbJnaObject<CsStatusJnaItems> {

  // --- Factory-Methods ---

  static public CsStatusJnaItems createFrom(final CsStatus source) {
    PbArguments.checkNotNull(source, "source");
    final PbJnaStore storeJna = PbJnaStore.createFrom(source.store());
    try {
      return CsStatusJnaItems.wrap(
          CsJnaLibrary.csStatusItemsRestore(storeJna._ptr()));
    } finally {
      // Runs even when the native restore throws, so the temporary store never outlives this call.
      References.cleanup(storeJna);
    }
  }

  static public CsStatusJnaItems wrap(final Pointer ptr) {
    return new CsStatusJnaItems(ptr);
  }

  // --- Constructor ---

  private CsStatusJnaItems(final Pointer ptr) {
    super(ptr);
  }

  private CsStatusJnaItems(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  // --- Methods ---

  public CsStatus toCsStatus() {
    final PbJnaStore storeJna = PbJnaStore.wrap(
        CsJnaLibrary.csStatusItemsStore(ptrByRef.getValue()));
    try {
      return CsStatus.restore(storeJna.toStore());
    } finally {
      References.cleanup(storeJna);
    }
  }

  @Override
  protected CsStatusJnaItems wrapImpl(final PointerByReference ptrByRef) {
    return new CsStatusJnaItems(ptrByRef);
  }
}
