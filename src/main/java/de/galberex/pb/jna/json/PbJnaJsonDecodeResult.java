/*
 * Wraps a native JSON decode result handle, which can carry a decoded value or a decode error.
 * Each side is exposed either as a native wrapper or as a converted Java object. value() and
 * error() fetch the native wrapper, convert it, and clean the wrapper up, so callers receive a
 * plain PbJsonValue or PbJsonDecodeException. The success, error and presence checks each query
 * the native library directly on the handle in ptrByRef.
 */
package de.galberex.pb.jna.json;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.json2.PbJsonDecodeException;
import de.galberex.pb.json2.PbJsonValue;
import de.galberex.base.refcount.References;

public final class PbJnaJsonDecodeResult extends PbJnaObject<PbJnaJsonDecodeResult> {

  public static PbJnaJsonDecodeResult wrap(Pointer ptr) {
    return new PbJnaJsonDecodeResult(ptr);
  }

  private PbJnaJsonDecodeResult(Pointer ptr) {
    super(ptr);
  }

  private PbJnaJsonDecodeResult(PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public boolean isSuccess() {
    return PbJnaLibrary.pbJsonDecodeResultIsSuccess(ptrByRef.getValue());
  }

  public boolean isError() {
    return PbJnaLibrary.pbJsonDecodeResultIsError(ptrByRef.getValue());
  }

  public PbOptional<PbJnaJsonValue> value(PbJnaReturnType type) {
    Pointer valuePtr = PbJnaLibrary.pbJsonDecodeResultValue(ptrByRef.getValue());
    // A null pointer from the native side means no value is present and becomes an empty optional.
    if (valuePtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbJnaJsonValue.wrap(valuePtr));
  }

  public PbOptional<PbJsonValue> value() {
    // The wrapper is cleaned up in finally once toJsonValue has produced the Java value, and also
    // when that conversion throws.
    PbOptional<PbJnaJsonValue> valueJna = value(PbJnaReturnType.USE);
    try {
      if (valueJna.isPresent()) {
        return PbOptional.of(valueJna.get().toJsonValue());
      }
      return PbOptional.empty();
    } finally {
      References.cleanup(valueJna);
    }
  }

  public boolean hasValue() {
    return PbJnaLibrary.pbJsonDecodeResultHasValue(ptrByRef.getValue());
  }

  public PbOptional<PbJnaJsonDecodeError> error(PbJnaReturnType type) {
    Pointer errorPtr = PbJnaLibrary.pbJsonDecodeResultError(ptrByRef.getValue());
    // A null pointer means the result carries no error; it maps to an empty optional rather than a
    // wrapper around null.
    if (errorPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbJnaJsonDecodeError.wrap(errorPtr));
  }

  public PbOptional<PbJsonDecodeException> error() {
    // The error is converted into its matching exception subclass and returned, not thrown, so the
    // caller decides whether to raise it.
    PbOptional<PbJnaJsonDecodeError> errorJna = error(PbJnaReturnType.USE);
    try {
      if (errorJna.isPresent()) {
        return PbOptional.of(errorJna.get().toJsonDecodeException());
      }
      return PbOptional.empty();
    } finally {
      References.cleanup(errorJna);
    }
  }

  public boolean hasError() {
    return PbJnaLibrary.pbJsonDecodeResultHasError(ptrByRef.getValue());
  }

  /**
   * Lets the PbJnaObject base create further instances of this concrete type from a pointer
   * reference.
   */
  @Override
  protected PbJnaJsonDecodeResult wrapImpl(PointerByReference ptrByRef) {
    return new PbJnaJsonDecodeResult(ptrByRef);
  }
}
