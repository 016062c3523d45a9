/*
 * Wraps a native store through JNA and converts between it and the Java PbStore model. A store is
 * in one of two modes: when its hints contain ARRAY_MANAGED its elements are ordered by index, and
 * otherwise each element sits under a string address. Every element is either a value or a nested
 * store. Overloads that take PbJna* wrappers call the native library directly. Overloads that take
 * Java objects build temporary native wrappers, delegate, and release them in finally blocks.
 * Getters that take a PbJnaReturnType return native wrappers, while their plain counterparts
 * convert the result to Java and release the wrapper.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreElement;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.PbStoreHints;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.io.PbLocation;
import de.galberex.pb.jna.io.PbJnaLocation;
import de.galberex.base.refcount.References;

/**
 * Temporaries of this type are released with References.cleanup once a call has finished with
 * them, as the convenience overloads below show.
 */
public final class PbJnaStore extends PbJnaObject<PbJnaStore> {

  public static PbJnaStore create() {
    return wrap(PbJnaLibrary.pbStoreCreate());
  }

  public static PbJnaStore createArray() {
    return wrap(PbJnaLibrary.pbStoreCreateArray());
  }

  public static PbJnaStore createWithHints(final PbFlagSet<PbStoreHints> hints) {
    return wrap(PbJnaLibrary.pbStoreCreateWithHints(PbJnaFlagSetUtils.toFlagSetJna(hints)));
  }

  /**
   * Copying is done by the native library from the source's pointer, so no element walk is needed
   * here.
   */
  public static PbJnaStore createFrom(final PbJnaStore source) {
    PbArguments.checkNotNull(source, "source");
    return wrap(PbJnaLibrary.pbStoreCreateFrom(source._ptr()));
  }

  /**
   * Same as {@link #createFrom(PbStore)}.
   */
  public static PbJnaStore fromStore(final PbStore store) {
    return createFrom(store);
  }

  /**
   * Creates the store with the source's hints first, because ARRAY_MANAGED decides whether
   * elements are appended by position or set by address. Each element that is not a PbStoreValue
   * is cast to PbStore, so any other element type fails with ClassCastException. Nested stores
   * recurse through appendStore or setStore, which call back into this method. For example, an
   * array store [value a, store S] becomes _appendValue(a) and then appendStore(S), which converts
   * S the same way. The location is copied last, and an empty location removes any location on the
   * new store.
   */
  public static PbJnaStore createFrom(final PbStore store) {
    PbArguments.checkNotNull(store, "store");
    final PbJnaStore result = createWithHints(store.getHints());
    if (store.getHints().getKnownFlags().contains(PbStoreHints.ARRAY_MANAGED)) {
      for (final PbStoreElement element : store.elements()) {
        if (element instanceof PbStoreValue) {
          result._appendValue((PbStoreValue) element);
        } else {
          result.appendStore((PbStore) element);
        }
      }
    } else {
      for (final PbStoreEntry entry : store) {
        if (entry.getElement() instanceof PbStoreValue) {
          result._setValue(entry.getAddress(), (PbStoreValue) entry.getElement());
        } else {
          result.setStore(entry.getAddress(), (PbStore) entry.getElement());
        }
      }
    }
    result.setLocation(store.getLocation());
    return result;
  }

  /**
   * Takes the pointer as given, with no null check.
   */
  public static PbJnaStore wrap(final Pointer ptr) {
    return new PbJnaStore(ptr);
  }

  private PbJnaStore(final Pointer ptr) {
    super(ptr);
  }

  /**
   * Used by wrapImpl when the base class rewraps an existing pointer reference.
   */
  private PbJnaStore(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public PbFlagSet<PbStoreHints> hints() {
    return PbJnaFlagSetUtils.fromFlagSetJna(PbJnaLibrary.pbStoreHints(ptrByRef.getValue()),
        PbStoreHints.values(), PbStoreHints.class);
  }

  public void setHints(final PbFlagSet<PbStoreHints> hints) {
    PbJnaLibrary.pbStoreSetHints(ptrByRef, PbJnaFlagSetUtils.toFlagSetJna(hints));
  }

  public void clear() {
    PbJnaLibrary.pbStoreClear(ptrByRef);
  }

  public int length() {
    // The native length is a long; checkOk validates it before it is narrowed to int, so the cast
    // is not applied to a value that check rejects.
    final long length = PbJnaLibrary.pbStoreLength(ptrByRef.getValue());
    PbIntegers.checkOk(length, "lengthJna");
    return (int) length;
  }

  // -------------------------------------------------------------------------------------------------------------------
  // Low-level arrays

  public PbOptional<PbJnaStoreValue> _valueAt(final PbJnaReturnType type, final int idx) {
    // Rejects an index outside the current length before the native call. That costs one extra
    // native length call per access.
    PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
    final Pointer resultPtr = PbJnaLibrary.pb___StoreValueAt(ptrByRef.getValue(), idx);
    // A null result means the slot holds no value; toStore relies on this to fall back to storeAt
    // for that index.
    if (resultPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbJnaStoreValue.wrap(resultPtr));
  }

  /**
   * The finally block releases the native wrapper even if toStoreValue throws, and it is handed
   * the optional itself, so the empty case goes through cleanup as well.
   */
  public PbOptional<PbStoreValue> _valueAt(final int idx) {
    final PbOptional<PbJnaStoreValue> resultJna = _valueAt(PbJnaReturnType.USE, idx);
    try {
      if (resultJna.isPresent()) {
        return PbOptional.of(resultJna.get().toStoreValue());
      }
      return PbOptional.empty();
    } finally {
      References.cleanup(resultJna);
    }
  }

  public boolean _hasValueAt(final int idx) {
    PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
    return PbJnaLibrary.pb___StoreHasValueAt(ptrByRef.getValue(), idx);
  }

  public void _setValueAt(final int idx, final PbJnaStoreValue value) {
    PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
    PbArguments.checkNotNull(value, "value");
    // Mutating calls pass ptrByRef itself rather than its value, so the native call can store a
    // different pointer into it; read-only calls pass ptrByRef.getValue().
    PbJnaLibrary.pb___StoreSetValueAt(ptrByRef, idx, value._ptr());
  }

  public void _setValueAt(final int idx, final PbStoreValue value) {
    // The Java value is converted into a temporary native value that lives only for this call.
    final PbJnaStoreValue valueJna = PbJnaStoreValue.createFrom(value);
    try {
      _setValueAt(idx, valueJna);
    } finally {
      References.cleanup(valueJna);
    }
  }

  public void _setValue(final PbJnaString address, final PbJnaStoreValue value) {
    PbArguments.checkNotNull(address, "address");
    PbArguments.checkNotNull(value, "value");
    PbJnaLibrary.pb___StoreSetValue(ptrByRef, address._ptr(), value._ptr());
  }

  public void _setValue(final PbStoreAddress address, final PbStoreValue value) {
    PbArguments.checkNotNull(address, "address");
    // The address is converted through its toString form. The address wrapper is created first and
    // released last, so both temporaries are freed even if the inner creation or the call throws.
    final PbJnaString addressJna = PbJnaString.createFrom(address.toString());
    try {
      final PbJnaStoreValue valueJna = PbJnaStoreValue.createFrom(value);
      try {
        _setValue(addressJna, valueJna);
      } finally {
        References.cleanup(valueJna);
      }
    } finally {
      References.cleanup(addressJna);
    }
  }

  public void _appendValue(final PbJnaStoreValue value) {
    PbArguments.checkNotNull(value, "value");
    PbJnaLibrary.pb___StoreAppendValue(ptrByRef, value._ptr());
  }

  /**
   * Used by createFrom to append a Java value to an array-managed store.
   */
  public void _appendValue(final PbStoreValue value) {
    final PbJnaStoreValue valueJna = PbJnaStoreValue.createFrom(value);
    try {
      _appendValue(valueJna);
    } finally {
      References.cleanup(valueJna);
    }
  }

  // -------------------------------------------------------------------------------------------------------------------
  // General getters, setters and miscellaneous

  public PbJnaString addressAt(final PbJnaReturnType type, final int idx) {
    // Wraps the native address string for the slot at idx; toStore uses it to rebuild keys for
    // address-keyed stores.
    return PbJnaString.wrap(PbJnaLibrary.pbStoreAddressAt(ptrByRef.getValue(), idx));
  }

  public String addressAt(final int idx) {
    // Converts the native string to a Java String and releases the wrapper before returning.
    final PbJnaString resultJna = addressAt(PbJnaReturnType.USE, idx);
    try {
      return resultJna.toString();
    } finally {
      References.cleanup(resultJna);
    }
  }

  public PbOptional<PbJnaStore> storeAt(final PbJnaReturnType type, final int idx) {
    // A null native result means the slot does not hold a nested store, and it maps to an empty
    // optional.
    PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
    final Pointer resultPtr = PbJnaLibrary.pbStoreStoreAt(ptrByRef.getValue(), idx);
    if (resultPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(wrap(resultPtr));
  }

  public PbOptional<PbStore> storeAt(final int idx) {
    // Returns a converted Java copy, so later changes to this native store do not reach the
    // returned PbStore through this path.
    final PbOptional<PbJnaStore> resultJna = storeAt(PbJnaReturnType.USE, idx);
    try {
      if (resultJna.isPresent()) {
        return PbOptional.of(resultJna.get().toStore());
      }
      return PbOptional.empty();
    } finally {
      References.cleanup(resultJna);
    }
  }

  public boolean hasStoreAt(final int idx) {
    PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
    return PbJnaLibrary.pbStoreHasStoreAt(ptrByRef.getValue(), idx);
  }

  public void setStoreAt(final int idx, final PbJnaStore store) {
    PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
    PbArguments.checkNotNull(store, "store");
    PbJnaLibrary.pbStoreSetStoreAt(ptrByRef, idx, store._ptr());
  }

  public void setStoreAt(final int idx, final PbStore store) {
    // The nested Java store is converted into a temporary native store; the native set call
    // receives its pointer and the wrapper is then released.
    final PbJnaStore storeJna = PbJnaStore.createFrom(store);
    try {
      setStoreAt(idx, storeJna);
    } finally {
      References.cleanup(storeJna);
    }
  }

  public boolean hasAddress(final PbJnaString address) {
    return PbJnaLibrary.pbStoreHasAddress(ptrByRef.getValue(), PbJnaObject.Internals.ptr(address));
  }

  public boolean hasAddress(final String address) {
    // Converts the Java string into a temporary native string for the lookup and always releases
    // it afterwards.
    final PbJnaString addressJna = PbJnaString.createFrom(address);
    try {
      return hasAddress(addressJna);
    } finally {
      References.cleanup(addressJna);
    }
  }

  public PbJnaString getValue(final PbJnaReturnType type, final PbJnaString address) {
    PbArguments.checkNotNull(address, "address");
    // Wraps the native result directly; unlike _valueAt and storeAt, it has no empty-optional
    // case.
    return PbJnaString.wrap(PbJnaLibrary.pbStoreValue(ptrByRef.getValue(), address._ptr()));
  }

  public PbJnaString getValue(final PbJnaReturnType type, final PbStoreAddress address) {
    PbArguments.checkNotNull(address, "address");
    final PbJnaString addressJna = PbJnaString.createFrom(address.toString());
    try {
      // Forwards the temporary address wrapper, which is released when this overload returns.
      return getValue(PbJnaReturnType.USE, addressJna);
    } finally {
      References.cleanup(addressJna);
    }
  }

  public String getValue(final PbStoreAddress address) {
    // The returned wrapper is converted to a String and released in finally.
    final PbJnaString resultJna = getValue(PbJnaReturnType.USE, address);
    try {
      return resultJna.toString();
    } finally {
      References.cleanup(resultJna);
    }
  }

  public void setValue(final PbJnaString address, final PbJnaString value) {
    PbArguments.checkNotNull(address, "address");
    PbArguments.checkNotNull(value, "value");
    PbJnaLibrary.pbStoreSetValue(ptrByRef, address._ptr(), value._ptr());
  }

  public void setValue(final String address, final String value) {
    final PbJnaString addressJna = PbJnaString.createFrom(address);
    try {
      final PbJnaString valueJna = PbJnaString.createFrom(value);
      try {
        setValue(addressJna, valueJna);
      } finally {
        References.cleanup(valueJna);
      }
    } finally {
      References.cleanup(addressJna);
    }
  }

  public PbJnaStore getStore(final PbJnaReturnType type, final PbJnaString address) {
    PbArguments.checkNotNull(address, "address");
    // Returns a wrapper around the native result directly, with no empty case, unlike storeAt.
    return wrap(PbJnaLibrary.pbStoreStore(ptrByRef.getValue(), address._ptr()));
  }

  public PbJnaStore getStore(final PbJnaReturnType type, final PbStoreAddress address) {
    PbArguments.checkNotNull(address, "address");
    final PbJnaString addressJna = PbJnaString.createFrom(address.toString());
    try {
      return getStore(PbJnaReturnType.USE, addressJna);
    } finally {
      References.cleanup(addressJna);
    }
  }

  public void setStore(final PbJnaString address, final PbJnaStore store) {
    PbArguments.checkNotNull(address, "address");
    PbArguments.checkNotNull(store, "store");
    PbJnaLibrary.pbStoreSetStore(ptrByRef, address._ptr(), store._ptr());
  }

  public void setStore(final PbStoreAddress address, final PbStore store) {
    PbArguments.checkNotNull(address, "address");
    final PbJnaString addressJna = PbJnaString.createFrom(address.toString());
    try {
      // The address wrapper stays alive across the nested conversion and call and is released
      // last.
      final PbJnaStore storeJna = PbJnaStore.createFrom(store);
      try {
        setStore(addressJna, storeJna);
      } finally {
        References.cleanup(storeJna);
      }
    } finally {
      References.cleanup(addressJna);
    }
  }

  public void appendStore(final PbJnaStore store) {
    PbArguments.checkNotNull(store, "store");
    PbJnaLibrary.pbStoreAppendStore(ptrByRef, store._ptr());
  }

  public void appendStore(final PbStore store) {
    // Used by createFrom for nested stores in array mode; the conversion is recursive for deeper
    // nesting.
    final PbJnaStore storeJna = PbJnaStore.createFrom(store);
    try {
      appendStore(storeJna);
    } finally {
      References.cleanup(storeJna);
    }
  }

  public void del(final PbJnaString address) {
    PbJnaLibrary.pbStoreDel(ptrByRef, address._ptr());
  }

  public void del(final String address) {
    // The temporary native address is released after the delete whether or not it throws.
    final PbJnaString addressJna = PbJnaString.createFrom(address);
    try {
      del(addressJna);
    } finally {
      References.cleanup(addressJna);
    }
  }

  public boolean hasLocation() {
    return PbJnaLibrary.pbStoreHasLocation(ptrByRef.getValue());
  }

  public PbOptional<PbJnaLocation> location(final PbJnaReturnType type) {
    // A null native pointer means no location is set.
    final Pointer locationPtr = PbJnaLibrary.pbStoreLocation(ptrByRef.getValue());
    if (locationPtr == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(PbJnaLocation.wrap(locationPtr));
  }

  public PbOptional<PbLocation> location() {
    // The wrapper is released even when it is empty or when toLocation throws.
    final PbOptional<PbJnaLocation> locationJna = location(PbJnaReturnType.USE);
    try {
      if (!locationJna.isPresent()) {
        return PbOptional.empty();
      }
      return PbOptional.of(locationJna.get().toLocation());
    } finally {
      References.cleanup(locationJna);
    }
  }

  public void setLocation(final PbJnaLocation location) {
    PbArguments.checkNotNull(location, "location");
    PbJnaLibrary.pbStoreSetLocation(ptrByRef, location._ptr());
  }

  public void setLocation(final PbLocation location) {
    // Converts the Java location into a temporary native location for the duration of the call.
    final PbJnaLocation locationJna = PbJnaLocation.createFrom(location);
    try {
      setLocation(locationJna);
    } finally {
      References.cleanup(locationJna);
    }
  }

  /**
   * An empty optional deletes the location, so copying a store without a location clears this
   * store's location rather than leaving an old one in place.
   */
  public void setLocation(final PbOptional<PbLocation> location) {
    PbArguments.checkNotNull(location, "location");
    if (location.isPresent()) {
      setLocation(location.get());
    } else {
      delLocation();
    }
  }

  public void delLocation() {
    PbJnaLibrary.pbStoreDelLocation(ptrByRef);
  }

  /**
   * Mirrors createFrom in reverse: it reads the hints and length once and presizes the builder
   * with that length. For each index it tries the value first and otherwise the nested store, and
   * assertPresent enforces that every slot is one or the other. For example, a keyed store of
   * length 2 holding x as a value and y as a store yields setValue("x", ...) and setStore("y",
   * ...). Each slot costs several native calls, because every bounds check re-reads the length.
   */
  public PbStore toStore() {
    final PbFlagSet<PbStoreHints> hints = hints();
    final int length = length();
    final PbStore.Builder result = PbStore.Builder.newInstance(hints, PbOptional.of(length));
    // The mode is read from the builder's hints, which were initialised from this store's hints.
    if (result.getHints().getKnownFlags().contains(PbStoreHints.ARRAY_MANAGED)) {
      for (int i = 0; i < length; i++) {
        final PbOptional<PbStoreValue> value = _valueAt(i);
        if (value.isPresent()) {
          result.appendValue(value.get());
        } else {
          final PbOptional<PbStore> store = storeAt(i);
          PbAsserts.assertPresent(store, "store");
          result.appendStore(store.get());
        }
      }
    } else {
      for (int i = 0; i < length; i++) {
        // Addresses are read only in keyed mode; array mode relies on append order alone.
        final String address = addressAt(i);
        final PbOptional<PbStoreValue> value = _valueAt(i);
        if (value.isPresent()) {
          result.setValue(address, value.get());
        } else {
          final PbOptional<PbStore> store = storeAt(i);
          PbAsserts.assertPresent(store, "store");
          result.setStore(address, store.get());
        }
      }
    }
    // The location is copied last and may be empty, which mirrors how createFrom treats a missing
    // location.
    result.setLocation(location());
    return result.build();
  }

  @Override
  protected PbJnaStore wrapImpl(final PointerByReference ptrByRef) {
    return new PbJnaStore(ptrByRef);
  }

  public static final class ReturnValue {

    public static final ReturnValue INSTANCE = null;

    private ReturnValue() {

    }
  }
}
