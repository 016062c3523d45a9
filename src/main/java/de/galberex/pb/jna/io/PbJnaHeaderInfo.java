/*
 * Wraps a native header-info object through JNA and exposes five optional fields: product name,
 * friendly name, version, build time and generate time. Each field follows one pattern: a
 * has-check, a getter that wraps the raw native string or time, a getter that turns it into a Java
 * value, setters taking the native, Java and optional forms, and a delete. The Java-typed
 * accessors create temporary native wrappers and pass them to References.cleanup in finally
 * blocks. createFrom copies a pure-Java PbHeaderInfo into a fresh native object, and toHeaderInfo
 * reads every field back into a builder.
 */
package de.galberex.pb.jna.io;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbHeaderInfo;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.PbJnaTime;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeProductFriendlyName;
import de.galberex.pb.runtime.PbRuntimeProductName;
import de.galberex.pb.runtime.PbRuntimeProductVersion;

public final class PbJnaHeaderInfo extends PbJnaObject<PbJnaHeaderInfo> {
  public static PbJnaHeaderInfo create() {
    return wrap(PbJnaLibrary.pbHeaderInfoCreate());
  }

  /**
   * Copies another wrapped object through a single native call, instead of field by field like the
   * PbHeaderInfo overload below.
   */
  public static PbJnaHeaderInfo createFrom(final PbJnaHeaderInfo source) {
    PbArguments.checkNotNull(source, "source");
    return wrap(PbJnaLibrary.pbHeaderInfoCreateFrom(source._ptr()));
  }

  /**
   * Starts from an empty native object and sets each field through its optional setter. A field
   * absent in the source therefore triggers the matching delete. For example, a source with a name
   * but no version runs setProductName with the name and then delProductVersion.
   */
  public static PbJnaHeaderInfo createFrom(final PbHeaderInfo source) {
    PbArguments.checkNotNull(source, "source");
    final PbJnaHeaderInfo result = create();
    result.setProductName(source.getProductName());
    result.setProductFriendlyName(source.getProductFriendlyName());
    result.setProductVersion(source.getProductVersion());
    result.setProductBuildTime(source.getProductBuildTime());
    result.setGenerateTime(source.getGenerateTime());
    return result;
  }

  /**
   * Unlike create, this fills the object through the native generate call; the shown code sets no
   * field itself.
   */
  public static PbJnaHeaderInfo generate() {
    return wrap(PbJnaLibrary.pbHeaderInfoGenerate());
  }

  /**
   * Every factory in this class builds its instance from the raw native pointer here.
   */
  public static PbJnaHeaderInfo wrap(final Pointer ptr) {
    return new PbJnaHeaderInfo(ptr);
  }

  private PbJnaHeaderInfo(final Pointer ptr) {
    super(ptr);
  }

  /**
   * Reached only through wrapImpl, which receives a PointerByReference instead of a bare pointer.
   */
  private PbJnaHeaderInfo(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public boolean hasProductName() {
    return PbJnaLibrary.pbHeaderInfoHasProductName(ptrByRef.getValue());
  }

  public PbOptional<PbJnaString> productName(final PbJnaReturnType type) {
    // Getters pass only the current pointer value because they never replace the held object.
    final Pointer productNamePtr = PbJnaLibrary.pbHeaderInfoProductName(ptrByRef.getValue());
    // A null result from the native getter means the field is unset, so it maps to an empty
    // optional rather than a wrapper around null.
    if (productNamePtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaString.wrap(productNamePtr));
    }
  }

  public PbOptional<PbRuntimeProductName> productName() {
    // Fetches the native string wrapper first, so the Java value is copied out of it before the
    // wrapper is released.
    final PbOptional<PbJnaString> productNameJna = productName(PbJnaReturnType.USE);
    try {
      if (!productNameJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(PbRuntimeProductName.newInstance(productNameJna.get().toString()));
      }
    } finally {
      // Runs even when newInstance throws, so the temporary wrapper is released on both success
      // and failure; cleanup also receives the empty optional when no name was set.
      References.cleanup(productNameJna);
    }
  }

  public void setProductName(final PbJnaString productName) {
    PbArguments.checkNotNull(productName, "productName");
    // Setters pass the PointerByReference itself, not its value, which lets the native call store
    // a different pointer in it.
    PbJnaLibrary.pbHeaderInfoSetProductName(ptrByRef, productName._ptr());
  }

  public void setProductName(final PbRuntimeProductName productName) {
    PbArguments.checkNotNull(productName, "productName");
    // The native string built from the Java value is only needed for the duration of the setter
    // call and is released right after it.
    final PbJnaString productNameJna = PbJnaString.createFrom(productName.toString());
    try {
      setProductName(productNameJna);
    } finally {
      References.cleanup(productNameJna);
    }
  }

  /**
   * An empty optional clears the field rather than leaving the old value, so this overload can
   * mirror a source object exactly.
   */
  public void setProductName(final PbOptional<PbRuntimeProductName> productName) {
    PbArguments.checkNotNull(productName, "productName");
    if (productName.isPresent()) {
      setProductName(productName.get());
    } else {
      delProductName();
    }
  }

  public void delProductName() {
    PbJnaLibrary.pbHeaderInfoDelProductName(ptrByRef);
  }

  public boolean hasProductFriendlyName() {
    return PbJnaLibrary.pbHeaderInfoHasProductFriendlyName(ptrByRef.getValue());
  }

  public PbOptional<PbJnaString> productFriendlyName(final PbJnaReturnType type) {
    final Pointer productFriendlyNamePtr =
        PbJnaLibrary.pbHeaderInfoProductFriendlyName(ptrByRef.getValue());
    if (productFriendlyNamePtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaString.wrap(productFriendlyNamePtr));
    }
  }

  public PbOptional<PbRuntimeProductFriendlyName> productFriendlyName() {
    // Same steps as productName(): fetch the native wrapper, copy its text into the runtime type,
    // then release the wrapper.
    final PbOptional<PbJnaString> productFriendlyNameJna = productFriendlyName(PbJnaReturnType.USE);
    try {
      if (!productFriendlyNameJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional
            .of(PbRuntimeProductFriendlyName.newInstance(productFriendlyNameJna.get().toString()));
      }
    } finally {
      References.cleanup(productFriendlyNameJna);
    }
  }

  public void setProductFriendlyName(final PbJnaString productFriendlyName) {
    PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");
    PbJnaLibrary.pbHeaderInfoSetProductFriendlyName(ptrByRef, productFriendlyName._ptr());
  }

  public void setProductFriendlyName(final PbRuntimeProductFriendlyName productFriendlyName) {
    PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");
    final PbJnaString productFriendlyNameJna =
        PbJnaString.createFrom(productFriendlyName.toString());
    try {
      setProductFriendlyName(productFriendlyNameJna);
    } finally {
      References.cleanup(productFriendlyNameJna);
    }
  }

  public void setProductFriendlyName(
      final PbOptional<PbRuntimeProductFriendlyName> productFriendlyName) {
    PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");
    if (productFriendlyName.isPresent()) {
      setProductFriendlyName(productFriendlyName.get());
    } else {
      delProductFriendlyName();
    }
  }

  public void delProductFriendlyName() {
    PbJnaLibrary.pbHeaderInfoDelProductFriendlyName(ptrByRef);
  }

  public boolean hasProductVersion() {
    return PbJnaLibrary.pbHeaderInfoHasProductVersion(ptrByRef.getValue());
  }

  public PbOptional<PbJnaString> productVersion(final PbJnaReturnType type) {
    // Like the other string fields, a null pointer from the native getter stands for an unset
    // version.
    final Pointer productVersionPtr = PbJnaLibrary.pbHeaderInfoProductVersion(ptrByRef.getValue());
    if (productVersionPtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaString.wrap(productVersionPtr));
    }
  }

  public PbOptional<PbRuntimeProductVersion> productVersion() {
    final PbOptional<PbJnaString> productVersionJna = productVersion(PbJnaReturnType.USE);
    try {
      if (!productVersionJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(PbRuntimeProductVersion.newInstance(productVersionJna.get().toString()));
      }
    } finally {
      References.cleanup(productVersionJna);
    }
  }

  public void setProductVersion(final PbJnaString productVersion) {
    PbArguments.checkNotNull(productVersion, "productVersion");
    PbJnaLibrary.pbHeaderInfoSetProductVersion(ptrByRef, productVersion._ptr());
  }

  public void setProductVersion(final PbRuntimeProductVersion productVersion) {
    PbArguments.checkNotNull(productVersion, "productVersion");
    final PbJnaString productVersionJna = PbJnaString.createFrom(productVersion.toString());
    try {
      setProductVersion(productVersionJna);
    } finally {
      References.cleanup(productVersionJna);
    }
  }

  public void setProductVersion(final PbOptional<PbRuntimeProductVersion> productVersion) {
    PbArguments.checkNotNull(productVersion, "productVersion");
    if (productVersion.isPresent()) {
      setProductVersion(productVersion.get());
    } else {
      delProductVersion();
    }
  }

  public void delProductVersion() {
    PbJnaLibrary.pbHeaderInfoDelProductVersion(ptrByRef);
  }

  public boolean hasProductBuildTime() {
    return PbJnaLibrary.pbHeaderInfoHasProductBuildTime(ptrByRef.getValue());
  }

  public PbOptional<PbJnaTime> productBuildTime(final PbJnaReturnType type) {
    // Time fields are wrapped as PbJnaTime instead of PbJnaString, but a null pointer still means
    // unset.
    final Pointer productBuildTimePtr =
        PbJnaLibrary.pbHeaderInfoProductBuildTime(ptrByRef.getValue());
    if (productBuildTimePtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaTime.wrap(productBuildTimePtr));
    }
  }

  public PbOptional<DateTime> productBuildTime() {
    // Converts through toDateTime instead of a string factory; the temporary time wrapper is
    // released in the finally block either way.
    final PbOptional<PbJnaTime> productBuildTimeJna = productBuildTime(PbJnaReturnType.USE);
    try {
      if (!productBuildTimeJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(productBuildTimeJna.get().toDateTime());
      }
    } finally {
      References.cleanup(productBuildTimeJna);
    }
  }

  public void setProductBuildTime(final PbJnaTime productBuildTime) {
    PbArguments.checkNotNull(productBuildTime, "productBuildTime");
    PbJnaLibrary.pbHeaderInfoSetProductBuildTime(ptrByRef, productBuildTime._ptr());
  }

  public void setProductBuildTime(final DateTime productBuildTime) {
    PbArguments.checkNotNull(productBuildTime, "productBuildTime");
    // Builds a temporary native time from the DateTime. It is released once the native setter has
    // taken what it needs.
    final PbJnaTime productBuildTimeJna = PbJnaTime.createFrom(productBuildTime);
    try {
      setProductBuildTime(productBuildTimeJna);
    } finally {
      References.cleanup(productBuildTimeJna);
    }
  }

  /**
   * Delegates to delProductBuildTime when empty, which createFrom depends on to clear build times
   * missing in the source.
   */
  public void setProductBuildTime(final PbOptional<DateTime> productBuildTime) {
    PbArguments.checkNotNull(productBuildTime, "productBuildTime");
    if (productBuildTime.isPresent()) {
      setProductBuildTime(productBuildTime.get());
    } else {
      delProductBuildTime();
    }
  }

  public void delProductBuildTime() {
    PbJnaLibrary.pbHeaderInfoDelProductBuildTime(ptrByRef);
  }

  public boolean hasGenerateTime() {
    return PbJnaLibrary.pbHeaderInfoHasGenerateTime(ptrByRef.getValue());
  }

  public PbOptional<PbJnaTime> generateTime(final PbJnaReturnType type) {
    final Pointer generateTimePtr = PbJnaLibrary.pbHeaderInfoGenerateTime(ptrByRef.getValue());
    if (generateTimePtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaTime.wrap(generateTimePtr));
    }
  }

  public PbOptional<DateTime> generateTime() {
    // Same flow as productBuildTime(): wrap, convert to DateTime, release.
    final PbOptional<PbJnaTime> generateTimeJna = generateTime(PbJnaReturnType.USE);
    try {
      if (!generateTimeJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(generateTimeJna.get().toDateTime());
      }
    } finally {
      References.cleanup(generateTimeJna);
    }
  }

  public void setGenerateTime(final PbJnaTime generateTime) {
    PbArguments.checkNotNull(generateTime, "generateTime");
    PbJnaLibrary.pbHeaderInfoSetGenerateTime(ptrByRef, generateTime._ptr());
  }

  public void setGenerateTime(final DateTime generateTime) {
    PbArguments.checkNotNull(generateTime, "generateTime");
    final PbJnaTime generateTimeJna = PbJnaTime.createFrom(generateTime);
    try {
      setGenerateTime(generateTimeJna);
    } finally {
      References.cleanup(generateTimeJna);
    }
  }

  public void setGenerateTime(final PbOptional<DateTime> generateTime) {
    PbArguments.checkNotNull(generateTime, "generateTime");
    if (generateTime.isPresent()) {
      setGenerateTime(generateTime.get());
    } else {
      delGenerateTime();
    }
  }

  public void delGenerateTime() {
    PbJnaLibrary.pbHeaderInfoDelGenerateTime(ptrByRef);
  }

  /**
   * Each getter here creates and releases its own temporary wrapper, so building the Java copy
   * leaves no native wrapper behind. Unset fields reach the builder as empty optionals.
   */
  public PbHeaderInfo toHeaderInfo() {
    return PbHeaderInfo.Builder.newInstance()
        .setProductName(productName())
        .setProductFriendlyName(productFriendlyName())
        .setProductVersion(productVersion())
        .setProductBuildTime(productBuildTime())
        .setGenerateTime(generateTime())
        .build();
  }

  /**
   * Hook for the generic base class so it can produce this concrete type from a
   * PointerByReference.
   */
  @Override
  protected PbJnaHeaderInfo wrapImpl(final PointerByReference ptrByRef) {
    return new PbJnaHeaderInfo(ptrByRef);
  }
}
