/*
 * Wraps a native path object and encodes it into a string on request. Because the native encode
 * may produce nothing, the result is optional, and the Java variant copies the text out before
 * releasing the temporary native string.
 */
package de.galberex.pb.jna.io;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

public final class PbJnaPath extends PbJnaObject<PbJnaPath> {
  public static PbJnaPath create() {
    final Pointer handle = PbJnaLibrary.pbPathCreate();
    return new PbJnaPath(handle);
  }

  public static PbJnaPath wrap(final Pointer handle) {
    return new PbJnaPath(handle);
  }

  private PbJnaPath(final Pointer ptr) {
    super(ptr);
  }

  private PbJnaPath(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public PbOptional<PbJnaString> tryEncode(final PbJnaReturnType returnType) {
    final Pointer result = PbJnaLibrary.pbPathTryEncode(ptrByRef.getValue());
    // A null return from the native encode means encoding failed, so the result is an empty
    // optional instead of an exception.
    if (result == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaString.wrap(result));
    }
  }

  public PbOptional<String> tryEncode() {
    final PbOptional<PbJnaString> pbs = tryEncode(PbJnaReturnType.USE);
    try {
      if (!pbs.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(pbs.get().toString());
      }
    } finally {
      // Releases the temporary native string whether or not the conversion succeeded.
      References.cleanup(pbs);
    }
  }

  @Override
  protected PbJnaPath wrapImpl(final PointerByReference ptrByRef) {
    return new PbJnaPath(ptrByRef);
  }
}
