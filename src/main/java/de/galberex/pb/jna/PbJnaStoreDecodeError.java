/*
 * Wraps a native decode error. create builds one from an error code and an optional Java location,
 * and the accessors read the code and location back through ptrByRef. toStoreDecodeException ties
 * these together by reading code() and then location() and turning them into a typed Java
 * exception. Locations cross the boundary as temporary PbJnaLocation wrappers, which are released
 * in finally blocks once they have been converted or passed on.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreDecodeAddressException;
import de.galberex.pb.PbStoreDecodeCharsetException;
import de.galberex.pb.PbStoreDecodeDepthException;
import de.galberex.pb.PbStoreDecodeDuplicateException;
import de.galberex.pb.PbStoreDecodeEncodingException;
import de.galberex.pb.PbStoreDecodeEndException;
import de.galberex.pb.PbStoreDecodeErrorCode;
import de.galberex.pb.PbStoreDecodeEscapeException;
import de.galberex.pb.PbStoreDecodeException;
import de.galberex.pb.PbStoreDecodeHeaderException;
import de.galberex.pb.PbStoreDecodeJsonEncodingException;
import de.galberex.pb.PbStoreDecodeJsonValueException;
import de.galberex.pb.PbStoreDecodeLegacyBinaryEncodingException;
import de.galberex.pb.PbStoreDecodeNlfException;
import de.galberex.pb.PbStoreDecodeTokenException;
import de.galberex.pb.PbStoreDecodeTrailingException;
import de.galberex.pb.PbStoreDecodeUnexpectedException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.io.PbLocation;
import de.galberex.pb.jna.io.PbJnaLocation;
import de.galberex.base.refcount.References;

/**
 * Java-side handle to a native decode error, holding an error code and an optional location.
 */
public final class PbJnaStoreDecodeError extends PbJnaObject<PbJnaStoreDecodeError> {

  public static PbJnaStoreDecodeError create(final PbStoreDecodeErrorCode errCode,
      final PbOptional<PbLocation> location) {
    PbArguments.checkNotNull(errCode, "errCode");
    // A missing location is expressed as an empty optional, not as null, so a null optional is
    // rejected here.
    PbArguments.checkNotNull(location, "location");
    // Stays null when no location is given; the native call then receives a null pointer and
    // cleanupNullable skips the release.
    PbJnaLocation locationJna = null;
    try {
      if (location.isPresent()) {
        locationJna = PbJnaLocation.createFrom(location.get());
      }
      // The code is converted with PbJnaEnumUtils.toJna before the native call, and the result
      // pointer is wrapped directly into a new handle.
      return wrap(PbJnaLibrary.pbStoreDecodeErrorCreate(PbJnaEnumUtils.toJna(errCode),
          locationJna != null ? locationJna._ptr() : null));
    } finally {
      // The temporary native location is released after creation, whether the create call succeeds
      // or throws.
      References.cleanupNullable(locationJna);
    }
  }

  /**
   * Wraps the given native pointer as it is, with no null check or conversion.
   */
  public static PbJnaStoreDecodeError wrap(final Pointer ptr) {
    return new PbJnaStoreDecodeError(ptr);
  }

  private PbJnaStoreDecodeError(final Pointer ptr) {
    super(ptr);
  }

  /**
   * Builds an instance from a PointerByReference instead of a raw pointer; wrapImpl is its only
   * caller here.
   */
  private PbJnaStoreDecodeError(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public PbStoreDecodeErrorCode code() {
    // The native code is passed with the enum's values() array so fromJna can turn it into a
    // PbStoreDecodeErrorCode constant.
    return PbJnaEnumUtils.fromJna(PbJnaLibrary.pbStoreDecodeErrorCode(ptrByRef.getValue()),
        PbStoreDecodeErrorCode.values());
  }

  public boolean hasLocation() {
    return PbJnaLibrary.pbStoreDecodeErrorHasLocation(ptrByRef.getValue());
  }

  public PbOptional<PbJnaLocation> location(final PbJnaReturnType type) {
    // A null native pointer means the error has no location and yields an empty optional; a
    // present result is a wrapper that location() releases after use.
    final Pointer locationPtr = PbJnaLibrary.pbStoreDecodeErrorLocation(ptrByRef.getValue());
    if (locationPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbJnaLocation.wrap(locationPtr));
  }

  public PbOptional<PbLocation> location() {
    final PbOptional<PbJnaLocation> locationJna = location(PbJnaReturnType.USE);
    try {
      if (!locationJna.isPresent()) {
        return PbOptional.empty();
      }
      // The wrapper is converted to a PbLocation before the finally block releases it, so the
      // returned value does not depend on the native object.
      return PbOptional.of(locationJna.get().toLocation());
    } finally {
      // Cleanup is applied to the optional itself, so it also runs when no location is present.
      References.cleanup(locationJna);
    }
  }

  /**
   * Maps each error code to its matching exception type and attaches the same optional location to
   * it.
   */
  public PbStoreDecodeException toStoreDecodeException() {
    final PbStoreDecodeErrorCode code = code();
    // Both values are read before the switch, so the location is converted even for a code that
    // ends in UnimplementedEnumError.
    final PbOptional<PbLocation> location = location();
    switch (code) {
    case HEADER:
      return PbStoreDecodeHeaderException.newInstance(location);
    case ENCODING:
      return PbStoreDecodeEncodingException.newInstance(location);
    case CHARSET:
      return PbStoreDecodeCharsetException.newInstance(location);
    case TRAILING:
      return PbStoreDecodeTrailingException.newInstance(location);
    case END:
      return PbStoreDecodeEndException.newInstance(location);
    case TOKEN:
      return PbStoreDecodeTokenException.newInstance(location);
    case UNEXPECTED:
      return PbStoreDecodeUnexpectedException.newInstance(location);
    case NLF:
      return PbStoreDecodeNlfException.newInstance(location);
    case ADDRESS:
      return PbStoreDecodeAddressException.newInstance(location);
    case DUPLICATE:
      return PbStoreDecodeDuplicateException.newInstance(location);
    case ESCAPE:
      return PbStoreDecodeEscapeException.newInstance(location);
    case DEPTH:
      return PbStoreDecodeDepthException.newInstance(location);
    case JSON_ENCODING:
      return PbStoreDecodeJsonEncodingException.newInstance(location);
    case JSON_VALUE:
      return PbStoreDecodeJsonValueException.newInstance(location);
    case LEGACY_BINARY_ENCODING:
      return PbStoreDecodeLegacyBinaryEncodingException.newInstance(location);
    // A code with no case here, such as one added to the enum later, raises an error instead of
    // falling back to a generic exception.
    default:
      throw new UnimplementedEnumError(code);
    }
  }

  /**
   * Lets the PbJnaObject base create instances of this concrete type from a PointerByReference,
   * because both constructors are private.
   */
  @Override
  protected PbJnaStoreDecodeError wrapImpl(final PointerByReference ptrByRef) {
    return new PbJnaStoreDecodeError(ptrByRef);
  }
}
