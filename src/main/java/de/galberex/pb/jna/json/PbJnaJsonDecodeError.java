/*
 * Wraps a native JSON decode error handle and turns it into Java-side values. code() maps the
 * native code onto PbJsonDecodeErrorCode, location() copies an optional native location into a
 * PbLocation, and toJsonDecodeException combines both to pick the matching exception subclass.
 * create goes the other way: it builds a native error from a Java code and an optional location.
 * It converts the location into a temporary native object and releases it in finally once the
 * native call returns. Every query reads the handle held in ptrByRef.
 */
package de.galberex.pb.jna.json;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.io.PbLocation;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.io.PbJnaLocation;
import de.galberex.pb.json2.PbJsonDecodeCharsetException;
import de.galberex.pb.json2.PbJsonDecodeDepthException;
import de.galberex.pb.json2.PbJsonDecodeDuplicateException;
import de.galberex.pb.json2.PbJsonDecodeEndException;
import de.galberex.pb.json2.PbJsonDecodeErrorCode;
import de.galberex.pb.json2.PbJsonDecodeEscapeException;
import de.galberex.pb.json2.PbJsonDecodeException;
import de.galberex.pb.json2.PbJsonDecodeTokenException;
import de.galberex.pb.json2.PbJsonDecodeTrailingException;
import de.galberex.pb.json2.PbJsonDecodeUnexpectedException;
import de.galberex.base.refcount.References;

public final class PbJnaJsonDecodeError extends PbJnaObject<PbJnaJsonDecodeError> {

  /**
   * Both arguments must be non-null; an absent location is passed to the native create call as a
   * null pointer rather than as an empty object.
   */
  public static PbJnaJsonDecodeError create(PbJsonDecodeErrorCode errCode, PbOptional<PbLocation> location) {
    PbArguments.checkNotNull(errCode, "errCode");
    PbArguments.checkNotNull(location, "location");

    // Stays null when no location is given, so cleanupNullable in the finally block skips it;
    // otherwise the temporary native location is cleaned up whether the native create returns or
    // throws.
    PbJnaLocation locationJna = null;
    try {
      if (location.isPresent()) {
        locationJna = PbJnaLocation.createFrom(location.get());
      }
      return wrap(PbJnaLibrary.pbJsonDecodeErrorCreate(
          PbJnaEnumUtils.toJna(errCode),
          locationJna != null ? locationJna._ptr() : null));

    } finally {
      References.cleanupNullable(locationJna);
    }
  }

  public static PbJnaJsonDecodeError wrap(Pointer ptr) {
    return new PbJnaJsonDecodeError(ptr);
  }

  private PbJnaJsonDecodeError(Pointer ptr) {
    super(ptr);
  }

  private PbJnaJsonDecodeError(PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public PbJsonDecodeErrorCode code() {
    // The native result is mapped back to the Java enum by PbJnaEnumUtils using the full
    // PbJsonDecodeErrorCode.values() array.
    return PbJnaEnumUtils.fromJna(PbJnaLibrary.pbJsonDecodeErrorCode(ptrByRef.getValue()), PbJsonDecodeErrorCode.values());
  }

  public boolean hasLocation() {
    return PbJnaLibrary.pbJsonDecodeErrorHasLocation(ptrByRef.getValue());
  }

  public PbOptional<PbJnaLocation> location(PbJnaReturnType type) {
    Pointer locationPtr = PbJnaLibrary.pbJsonDecodeErrorLocation(ptrByRef.getValue());
    // A null pointer from the native side means the error has no location, which becomes an empty
    // optional instead of a wrapper around null.
    if (locationPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbJnaLocation.wrap(locationPtr));
  }

  public PbOptional<PbLocation> location() {
    // The native wrapper is only needed long enough to copy it into a PbLocation; the finally
    // block cleans it up after the copy and also if toLocation throws.
    PbOptional<PbJnaLocation> locationJna = location(PbJnaReturnType.USE);
    try {
      if (locationJna.isPresent()) {
        return PbOptional.of(locationJna.get().toLocation());
      }
      return PbOptional.empty();
    } finally {
      References.cleanup(locationJna);
    }
  }

  public PbJsonDecodeException toJsonDecodeException() {
    PbJsonDecodeErrorCode code = code();
    PbOptional<PbLocation> location = location();
    // Each listed code maps to exactly one exception subclass, all built with the same optional
    // location; for example code DEPTH yields a PbJsonDecodeDepthException.
    switch (code) {
      case CHARSET:
        return PbJsonDecodeCharsetException.newInstance(location);

      case TRAILING:
        return PbJsonDecodeTrailingException.newInstance(location);

      case END:
        return PbJsonDecodeEndException.newInstance(location);

      case TOKEN:
        return PbJsonDecodeTokenException.newInstance(location);

      case UNEXPECTED:
        return PbJsonDecodeUnexpectedException.newInstance(location);

      case DUPLICATE:
        return PbJsonDecodeDuplicateException.newInstance(location);

      case ESCAPE:
        return PbJsonDecodeEscapeException.newInstance(location);

      case DEPTH:
        return PbJsonDecodeDepthException.newInstance(location);

      // A code added to the enum without a case here fails with UnimplementedEnumError instead of
      // returning null.
      default:
        throw new UnimplementedEnumError(code);
    }
  }

  /**
   * Lets the PbJnaObject base create further instances of this concrete type from a pointer
   * reference.
   */
  @Override
  protected PbJnaJsonDecodeError wrapImpl(PointerByReference ptrByRef) {
    return new PbJnaJsonDecodeError(ptrByRef);
  }
}
