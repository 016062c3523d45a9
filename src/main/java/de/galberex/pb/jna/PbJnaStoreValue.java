/*
 * Wraps a native store value: a string with flag hints and an optional source location, which can
 * also be read as null, boolean, long or double. Factories build the native object from a native
 * string, a Java string or a literal. createFrom(PbStoreValue) and toStoreValue convert to and
 * from the plain Java type. WRAP_FUNCTION and CREATE_FROM_FUNCTION expose wrap and createFrom as
 * function objects for generic code that takes such a pair, as PbJnaVector.createFrom does with
 * the pair in PbJnaString.
 */
package de.galberex.pb.jna;

import static de.galberex.pb.jna.PbJnaReturnType.USE;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.PbStoreValueHints;
import de.galberex.pb.io.PbLocation;
import de.galberex.pb.jna.io.PbJnaLocation;
import de.galberex.base.refcount.References;

public final class PbJnaStoreValue extends PbJnaObject<PbJnaStoreValue> {

  public static PbJnaObject.WrapFunction<PbJnaStoreValue> WRAP_FUNCTION
      = new PbJnaObject.WrapFunction<>() {
    @Override
    protected PbJnaStoreValue wrap(Pointer objPtr) {
      // Wraps objPtr directly as a store value handle.
      return PbJnaStoreValue.wrap(objPtr);
    }
  };

  public static PbJnaObject.CreateFromFunction<PbJnaStoreValue, PbStoreValue> CREATE_FROM_FUNCTION
      = new PbJnaObject.CreateFromFunction<>() {

    @Override
    protected PbJnaStoreValue createFrom(PbStoreValue src) {
      return PbJnaStoreValue.createFrom(src);
    }
  };

  public static PbJnaStoreValue create(PbJnaString pbs) {
    PbArguments.checkNotNull(pbs, "pbs");
    return wrap(PbJnaLibrary.pb___StoreValueCreate(pbs._ptr()));
  }

  public static PbJnaStoreValue create(String str) {
    // The Java string becomes a temporary native string, which is cleaned up in finally after
    // create returns or throws.
    PbJnaString strJna = PbJnaString.createFrom(str);
    try {
      return create(strJna);
    } finally {
      References.cleanup(strJna);
    }
  }

  public static PbJnaStoreValue createWithHints(PbJnaString pbs, PbFlagSet<PbStoreValueHints> hints) {
    PbArguments.checkNotNull(pbs, "pbs");
    // Hints are converted to the native flag-set form with PbJnaFlagSetUtils.toFlagSetJna before
    // the native constructor is called.
    return wrap(PbJnaLibrary.pb___StoreValueCreateWithHints(pbs._ptr(), PbJnaFlagSetUtils.toFlagSetJna(hints)));
  }

  public static PbJnaStoreValue createWithHints(String str, PbFlagSet<PbStoreValueHints> hints) {
    PbJnaString strJna = PbJnaString.createFrom(str);
    try {
      return createWithHints(strJna, hints);
    } finally {
      References.cleanup(strJna);
    }
  }

  public static PbJnaStoreValue createNull() {
    return wrap(PbJnaLibrary.pb___StoreValueCreateNull());
  }

  public static PbJnaStoreValue createBoolean(boolean b) {
    return wrap(PbJnaLibrary.pb___StoreValueCreateBool(b));
  }

  public static PbJnaStoreValue createLong(long l) {
    // The long and double factories call the native Int and Real constructors, so the Java names
    // differ from the native ones.
    return wrap(PbJnaLibrary.pb___StoreValueCreateInt(l));
  }

  public static PbJnaStoreValue createDouble(double d) {
    return wrap(PbJnaLibrary.pb___StoreValueCreateReal(d));
  }

  public static PbJnaStoreValue createFrom(PbJnaStoreValue source) {
    PbArguments.checkNotNull(source, "source");
    return wrap(PbJnaLibrary.pb___StoreValueCreateFrom(source._ptr()));
  }

  public static PbJnaStoreValue createFrom(PbStoreValue source) {
    PbArguments.checkNotNull(source, "source");
    // Copies the value text and its hints in one call, then the location; an absent location in
    // the source takes the delLocation path.
    PbJnaStoreValue result = createWithHints(source.getValue(), source.getHints());
    result.setLocation(source.getLocation());
    return result;
  }

  public static PbJnaStoreValue wrap(Pointer ptr) {
    return new PbJnaStoreValue(ptr);
  }

  private PbJnaStoreValue(Pointer ptr) {
    super(ptr);
  }

  private PbJnaStoreValue(PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public PbFlagSet<PbStoreValueHints> hints() {
    // The native flag set is mapped back using the full list of PbStoreValueHints constants and
    // their class.
    return PbJnaFlagSetUtils.fromFlagSetJna(
        PbJnaLibrary.pb___StoreValueHints(ptrByRef.getValue()),
        PbStoreValueHints.values(),
        PbStoreValueHints.class
    );
  }

  public PbJnaString value(PbJnaReturnType type) {
    return PbJnaString.wrap(PbJnaLibrary.pb___StoreValueValue(ptrByRef.getValue()));
  }

  public String value() {
    PbJnaString resultJna = value(USE);
    try {
      return resultJna.toString();
    } finally {
      References.cleanup(resultJna);
    }
  }

  public boolean valueNull() {
    return PbJnaLibrary.pb___StoreValueValueNull(ptrByRef.getValue());
  }

  public PbOptional<Boolean> valueBool() {
    PbJnaBoolByReference b = PbJnaBoolByReference.newInstance();
    // The native call reports whether the value can be read as a boolean and fills b through the
    // reference; b is read only after a true return, otherwise the result is empty. valueLong and
    // valueDouble follow the same pattern with LongByReference and DoubleByReference.
    if (PbJnaLibrary.pb___StoreValueValueBool(ptrByRef.getValue(), b)) {
      return PbOptional.of(b.getValue());
    }
    return PbOptional.empty();
  }

  public PbOptional<Long> valueLong() {
    LongByReference l = new LongByReference();
    if (PbJnaLibrary.pb___StoreValueValueInt(ptrByRef.getValue(), l)) {
      return PbOptional.of(l.getValue());
    }
    return PbOptional.empty();
  }

  public PbOptional<Double> valueDouble() {
    DoubleByReference d = new DoubleByReference();
    if (PbJnaLibrary.pb___StoreValueValueReal(ptrByRef.getValue(), d)) {
      return PbOptional.of(d.getValue());
    }
    return PbOptional.empty();
  }

  public boolean hasLocation() {
    return PbJnaLibrary.pb___StoreValueHasLocation(ptrByRef.getValue());
  }

  public PbOptional<PbJnaLocation> location(PbJnaReturnType type) {
    Pointer locationPtr = PbJnaLibrary.pb___StoreValueLocation(ptrByRef.getValue());
    if (locationPtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaLocation.wrap(locationPtr));
    }
  }

  public PbOptional<PbLocation> location() {
    PbOptional<PbJnaLocation> locationJna = location(USE);
    try {
      if (!locationJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(locationJna.get().toLocation());
      }
    } finally {
      References.cleanup(locationJna);
    }
  }

  public void setLocation(PbJnaLocation location) {
    PbArguments.checkNotNull(location, "location");
    // The location is passed by value while the handle is passed by reference, so the native call
    // can update this wrapper's pointer.
    PbJnaLibrary.pb___StoreValueSetLocation(ptrByRef, location._ptr());
  }

  public void setLocation(PbLocation location) {
    PbJnaLocation locationJna = PbJnaLocation.createFrom(location);
    try {
      setLocation(locationJna);
    } finally {
      References.cleanup(locationJna);
    }
  }

  public void setLocation(PbOptional<PbLocation> location) {
    PbArguments.checkNotNull(location, "location");
    // A present location is converted and set; an absent one removes any stored location.
    if (location.isPresent()) {
      setLocation(location.get());
    } else {
      delLocation();
    }
  }

  public void delLocation() {
    PbJnaLibrary.pb___StoreValueDelLocation(ptrByRef);
  }

  public PbStoreValue toStoreValue() {
    // Reads the value, hints and location with separate native calls and builds the Java value
    // from them; the typed readings are not part of the copy.
    return PbStoreValue.newInstanceWithHints(value(), hints(), location());
  }

  @Override
  protected PbJnaStoreValue wrapImpl(PointerByReference ptrByRef) {
    return new PbJnaStoreValue(ptrByRef);
  }

}
