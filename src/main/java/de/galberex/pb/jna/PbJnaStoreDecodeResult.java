/*
 * Reads the outcome of a native store decode through a handle: success and error flags, plus an
 * optional store, header and error. Each object accessor comes in two forms. The form that takes a
 * return type wraps the native pointer as a JNA object, or yields empty when the pointer is null.
 * The no-argument form calls it, converts the wrapper to a plain Java value, and hands the
 * temporary wrapper to References.cleanup in a finally block.
 */
package de.galberex.pb.jna;

import static de.galberex.pb.jna.PbJnaReturnType.USE;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreDecodeException;
import de.galberex.pb.PbStoreHeader;
import de.galberex.base.refcount.References;

public final class PbJnaStoreDecodeResult extends PbJnaObject<PbJnaStoreDecodeResult> {

  public static PbJnaStoreDecodeResult wrap(Pointer ptr) {
    return new PbJnaStoreDecodeResult(ptr);
  }

  private PbJnaStoreDecodeResult(Pointer ptr) {
    super(ptr);
  }

  private PbJnaStoreDecodeResult(PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public boolean isSuccess() {
    return PbJnaLibrary.pbStoreDecodeResultIsSuccess(ptrByRef.getValue());
  }

  public boolean isError() {
    return PbJnaLibrary.pbStoreDecodeResultIsError(ptrByRef.getValue());
  }

  // --------------------------------------------------------------- Store Functions

  public PbOptional<PbJnaStore> store(PbJnaReturnType type) {
    Pointer storePtr = PbJnaLibrary.pbStoreDecodeResultStore(ptrByRef.getValue());
    // A null pointer from the native getter is how this method detects absence; hasStore() is a
    // separate native check that fetches nothing.
    if (storePtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaStore.wrap(storePtr));
    }
  }

  public PbOptional<PbStore> store() {
    PbOptional<PbJnaStore> storeJna = store(USE);
    // The finally block runs whether toStore() returns or throws, so the temporary wrapper reaches
    // cleanup on both paths, and an empty optional is passed to cleanup as well.
    try {
      if (!storeJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(storeJna.get().toStore());
      }
    } finally {
      References.cleanup(storeJna);
    }
  }

  public boolean hasStore() {
    return PbJnaLibrary.pbStoreDecodeResultHasStore(ptrByRef.getValue());
  }

  // --------------------------------------------------------------- Header Functions

  public PbOptional<PbJnaStoreHeader> header(PbJnaReturnType type) {
    Pointer headerPtr = PbJnaLibrary.pbStoreDecodeResultHeader(ptrByRef.getValue());
    if (headerPtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaStoreHeader.wrap(headerPtr));
    }
  }

  public PbOptional<PbStoreHeader> header() {
    PbOptional<PbJnaStoreHeader> headerJna = header(USE);
    try {
      if (!headerJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(headerJna.get().toStoreHeader());
      }
    } finally {
      References.cleanup(headerJna);
    }
  }

  public boolean hasHeader() {
    return PbJnaLibrary.pbStoreDecodeResultHasHeader(ptrByRef.getValue());
  }

  // --------------------------------------------------------------- Error Functions

  public PbOptional<PbJnaStoreDecodeError> error(PbJnaReturnType type) {
    // This uses the same null-to-empty mapping as store and header; error() returns the converted
    // PbStoreDecodeException inside an optional rather than throwing it.
    Pointer errorPtr = PbJnaLibrary.pbStoreDecodeResultError(ptrByRef.getValue());
    if (errorPtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaStoreDecodeError.wrap(errorPtr));
    }
  }

  public PbOptional<PbStoreDecodeException> error() {
    PbOptional<PbJnaStoreDecodeError> errorJna = error(USE);
    try {
      if (!errorJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(errorJna.get().toStoreDecodeException());
      }
    } finally {
      References.cleanup(errorJna);
    }
  }

  public boolean hasError() {
    return PbJnaLibrary.pbStoreDecodeResultHasError(ptrByRef.getValue());
  }

  /**
   * This is the base-class hook that builds this concrete type around a PointerByReference, using
   * the constructor that the static wrap does not use.
   */
  @Override
  protected PbJnaStoreDecodeResult wrapImpl(PointerByReference ptrByRef) {
    return new PbJnaStoreDecodeResult(ptrByRef);
  }

}
