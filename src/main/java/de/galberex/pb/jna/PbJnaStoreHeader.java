/*
 * Wraps a native store header, which carries a required type name and an optional module version,
 * info and encoding. Each optional part has has, get, set and del calls. The getters return empty
 * on a null pointer, or on -1 for encoding, and the PbOptional setters dispatch to either the set
 * or the del call. Java-side values are turned into temporary native objects, passed in, then
 * cleaned up in finally. createFrom(PbStoreHeader) and toStoreHeader copy the same four parts in
 * opposite directions.
 */
package de.galberex.pb.jna;

import static de.galberex.pb.jna.PbJnaReturnType.USE;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreEncoding;
import de.galberex.pb.PbStoreHeader;
import de.galberex.pb.io.PbHeaderInfo;
import de.galberex.pb.jna.io.PbJnaHeaderInfo;
import de.galberex.pb.jna.runtime.PbJnaModuleVersion;
import de.galberex.base.refcount.References;

public final class PbJnaStoreHeader extends PbJnaObject<PbJnaStoreHeader> {

  /**
   * The type must be non-null and must pass PbName.isOk; both checks run before any native call,
   * so a rejected name creates no native header.
   */
  public static PbJnaStoreHeader create(PbJnaString type) {
    PbArguments.checkNotNull(type, "type");
    PbAsserts.assertTrue(PbName.isOk(type.toString()), "PbName.isOk(type.toString())");
    return wrap(PbJnaLibrary.pbStoreHeaderCreate(type._ptr()));
  }

  public static PbJnaStoreHeader create(PbName type) {
    PbArguments.checkNotNull(type, "type");
    // The name is converted to a temporary native string for the call, and cleanup runs in finally
    // even if create throws.
    PbJnaString typeJna = PbJnaString.createFrom(type.toString());
    try {
      return create(typeJna);
    } finally {
      References.cleanup(typeJna);
    }
  }

  public static PbJnaStoreHeader createFrom(PbJnaStoreHeader source) {
    PbArguments.checkNotNull(source, "source");
    return wrap(PbJnaLibrary.pbStoreHeaderCreateFrom(source._ptr()));
  }

  public static PbJnaStoreHeader createFrom(PbStoreHeader source) {
    PbArguments.checkNotNull(source, "source");
    // Starts from the type alone, then copies each optional part through the PbOptional setters,
    // so a part that is absent in the source takes the del path rather than being skipped.
    PbJnaStoreHeader result = create(source.getType());
    result.setModuleVersion(source.getModuleVersion());
    result.setInfo(source.getInfo());
    result.setEncoding(source.getEncoding());
    return result;
  }

  public static PbJnaStoreHeader wrap(Pointer ptr) {
    return new PbJnaStoreHeader(ptr);
  }

  private PbJnaStoreHeader(Pointer ptr) {
    super(ptr);
  }

  private PbJnaStoreHeader(PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public PbJnaString type(PbJnaReturnType type) {
    return PbJnaString.wrap(PbJnaLibrary.pbStoreHeaderType(ptrByRef.getValue()));
  }

  public PbName type() {
    PbJnaString typeJna = type(USE);
    try {
      return PbName.newInstance(typeJna.toString());
    } finally {
      References.cleanup(typeJna);
    }
  }

  public void setType(PbJnaString type) {
    PbArguments.checkNotNull(type, "type");
    PbAsserts.assertTrue(PbName.isOk(type.toString()), "PbName.isOk(type.toString())");
    // Setters pass ptrByRef itself, not its value, so the native call can write a new handle back
    // into this wrapper; getters pass only the current pointer.
    PbJnaLibrary.pbStoreHeaderSetType(ptrByRef, type._ptr());
  }

  public void setType(PbName type) {
    PbArguments.checkNotNull(type, "type");
    PbJnaString typeJna = PbJnaString.createFrom(type.toString());
    try {
      setType(typeJna);
    } finally {
      References.cleanup(typeJna);
    }
  }

  // --------------------------------------------------------------- Module Version Functions

  public boolean hasModuleVersion() {
    return PbJnaLibrary.pbStoreHeaderHasModuleVersion(ptrByRef.getValue());
  }

  public PbOptional<PbJnaModuleVersion> moduleVersion(PbJnaReturnType type) {
    Pointer moduleVersionPtr = PbJnaLibrary.pbStoreHeaderModuleVersion(ptrByRef.getValue());
    if (moduleVersionPtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaModuleVersion.wrap(moduleVersionPtr));
    }
  }

  public PbOptional<PbModuleVersion> moduleVersion() {
    // Converts the module version to PbModuleVersion and passes the temporary wrapper to cleanup
    // in finally, including when it is empty.
    PbOptional<PbJnaModuleVersion> moduleVersionJna = moduleVersion(USE);
    try {
      if (!moduleVersionJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(moduleVersionJna.get().toModuleVersion());
      }
    } finally {
      References.cleanup(moduleVersionJna);
    }
  }

  public void setModuleVersion(PbJnaModuleVersion moduleVersion) {
    PbArguments.checkNotNull(moduleVersion, "moduleVersion");
    PbJnaLibrary.pbStoreHeaderSetModuleVersion(ptrByRef, moduleVersion._ptr());
  }

  public void setModuleVersion(PbModuleVersion moduleVersion) {
    PbArguments.checkNotNull(moduleVersion, "moduleVersion");
    PbJnaModuleVersion moduleVersionJna = PbJnaModuleVersion.createFrom(moduleVersion);
    try {
      setModuleVersion(moduleVersionJna);
    } finally {
      References.cleanup(moduleVersionJna);
    }
  }

  public void setModuleVersion(PbOptional<PbModuleVersion> moduleVersion) {
    PbArguments.checkNotNull(moduleVersion, "moduleVersion");
    // A present value takes the set path and an absent one takes the del path, so passing
    // PbOptional.empty() clears the module version instead of being ignored.
    if (moduleVersion.isPresent()) {
      setModuleVersion(moduleVersion.get());
    } else {
      delModuleVersion();
    }
  }

  public void delModuleVersion() {
    PbJnaLibrary.pbStoreHeaderDelModuleVersion(ptrByRef);
  }

  // --------------------------------------------------------------- Info Functions

  public boolean hasInfo() {
    return PbJnaLibrary.pbStoreHeaderHasInfo(ptrByRef.getValue());
  }

  public PbOptional<PbJnaHeaderInfo> info(PbJnaReturnType type) {
    Pointer infoPtr = PbJnaLibrary.pbStoreHeaderInfo(ptrByRef.getValue());
    if (infoPtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaHeaderInfo.wrap(infoPtr));
    }
  }

  public PbOptional<PbHeaderInfo> info() {
    PbOptional<PbJnaHeaderInfo> infoJna = info(USE);
    try {
      if (!infoJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(infoJna.get().toHeaderInfo());
      }
    } finally {
      References.cleanup(infoJna);
    }
  }

  public void setInfo(PbJnaHeaderInfo info) {
    PbArguments.checkNotNull(info, "info");
    PbJnaLibrary.pbStoreHeaderSetInfo(ptrByRef, info._ptr());
  }

  public void setInfo(PbHeaderInfo info) {
    PbArguments.checkNotNull(info, "info");
    PbJnaHeaderInfo infoJna = PbJnaHeaderInfo.createFrom(info);
    try {
      setInfo(infoJna);
    } finally {
      References.cleanup(infoJna);
    }
  }

  public void setInfo(PbOptional<PbHeaderInfo> info) {
    PbArguments.checkNotNull(info, "info");
    // Info follows the same rule: an empty optional deletes any stored info through delInfo.
    if (info.isPresent()) {
      setInfo(info.get());
    } else {
      delInfo();
    }
  }

  public void delInfo() {
    PbJnaLibrary.pbStoreHeaderDelInfo(ptrByRef);
  }

  // --------------------------------------------------------------- Encoding Functions

  public boolean hasEncoding() {
    return PbJnaLibrary.pbStoreHeaderHasEncoding(ptrByRef.getValue());
  }

  public PbOptional<PbStoreEncoding> encoding() {
    long encodingLong = PbJnaLibrary.pbStoreHeaderEncoding(ptrByRef.getValue());
    // Encoding comes back as a plain long rather than a pointer, so -1 marks no encoding; any
    // other value is mapped to a PbStoreEncoding constant by PbJnaEnumUtils.fromJna.
    if (encodingLong == -1) {
      return PbOptional.empty();
    } else {
      return PbOptional.of((PbStoreEncoding) PbJnaEnumUtils.fromJna(encodingLong, PbStoreEncoding.values()));
    }
  }

  public void setEncoding(PbStoreEncoding encoding) {
    // The enum is converted with PbJnaEnumUtils.toJna, the counterpart of the fromJna mapping used
    // in encoding().
    PbJnaLibrary.pbStoreHeaderSetEncoding(ptrByRef, PbJnaEnumUtils.toJna(encoding));
  }

  public void setEncoding(PbOptional<PbStoreEncoding> encoding) {
    PbArguments.checkNotNull(encoding, "encoding");
    if (encoding.isPresent()) {
      setEncoding(encoding.get());
    } else {
      delEncoding();
    }
  }

  public void delEncoding() {
    PbJnaLibrary.pbStoreHeaderDelEncoding(ptrByRef);
  }

  public PbStoreHeader toStoreHeader() {
    // Each getter here makes its own native call and conversion. type() is required, while the
    // three optional parts are passed as PbOptionals, so an absent part stays absent in the built
    // header.
    return PbStoreHeader.Builder.newInstance(type())
        .setModuleVersion(moduleVersion())
        .setInfo(info())
        .setEncoding(encoding())
        .build();
  }

  @Override
  protected PbJnaStoreHeader wrapImpl(PointerByReference ptrByRef) {
    // This is the base-class hook that returns this concrete type around a PointerByReference.
    return new PbJnaStoreHeader(ptrByRef);
  }

}
