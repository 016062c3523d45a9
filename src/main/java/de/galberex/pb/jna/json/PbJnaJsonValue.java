/*
 * Wraps a native JSON value handle, reached through JNA calls, and converts it to and from the
 * Java PbJsonValue tree. The static factories build native values, and createFrom(PbJsonValue)
 * walks a Java value by its type. For objects and arrays it hands each element to
 * CREATE_FROM_FUNCTION, so nested values go back through createFrom. toJsonValue walks the other
 * way, and object members and array elements reach toJsonValue again through dictToMap and
 * vectorToList. Temporary native wrappers made only for one call are released with
 * References.cleanup in finally blocks, so the release also happens when the call throws.
 */
package de.galberex.pb.jna.json;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.io.PbLocation;
import de.galberex.pb.jna.PbJnaDict;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.PbJnaVector;
import de.galberex.pb.jna.io.PbJnaLocation;
import de.galberex.pb.json2.PbJsonNumber;
import de.galberex.pb.json2.PbJsonString;
import de.galberex.pb.json2.PbJsonType;
import de.galberex.pb.json2.PbJsonValue;
import de.galberex.pb.json2.PbJsonValueArray;
import de.galberex.pb.json2.PbJsonValueFalse;
import de.galberex.pb.json2.PbJsonValueList;
import de.galberex.pb.json2.PbJsonValueMap;
import de.galberex.pb.json2.PbJsonValueNull;
import de.galberex.pb.json2.PbJsonValueNumber;
import de.galberex.pb.json2.PbJsonValueObject;
import de.galberex.pb.json2.PbJsonValueString;
import de.galberex.pb.json2.PbJsonValueTrue;
import de.galberex.base.refcount.References;

public final class PbJnaJsonValue extends PbJnaObject<PbJnaJsonValue> {
    /**
     * Adapter that PbJnaDict and PbJnaVector are given to turn raw element pointers into
     * PbJnaJsonValue wrappers.
     */
    public static PbJnaObject.WrapFunction<PbJnaJsonValue> WRAP_FUNCTION = new PbJnaObject.WrapFunction<PbJnaJsonValue>() {
        @Override
        protected PbJnaJsonValue wrap(Pointer objPtr) {
            return PbJnaJsonValue.wrap(objPtr);
        }
    };

    /**
     * Adapter that dictCreateFrom and vectorCreateFrom pass on for per-element conversion, which
     * makes nested objects and arrays recurse through createFrom(PbJsonValue).
     */
    public static PbJnaObject.CreateFromFunction<PbJnaJsonValue, PbJsonValue> CREATE_FROM_FUNCTION = new PbJnaObject.CreateFromFunction<PbJnaJsonValue, PbJsonValue>() {
        @Override
        protected PbJnaJsonValue createFrom(PbJsonValue src) {
            return PbJnaJsonValue.createFrom(src);
        }
    };

    public static PbJnaJsonValue createNull() {
        return wrap(PbJnaLibrary.pbJsonValueCreateNull());
    }

    public static PbJnaJsonValue createFalse() {
        return wrap(PbJnaLibrary.pbJsonValueCreateFalse());
    }

    public static PbJnaJsonValue createTrue() {
        return wrap(PbJnaLibrary.pbJsonValueCreateTrue());
    }

    public static PbJnaJsonValue createNumber(PbJnaString jsonNumber) {
        PbArguments.checkNotNull(jsonNumber, "jsonNumber");
        // Number text is validated in Java first, so malformed text fails here before any native
        // call is made.
        PbArguments.checkTrue(PbJsonNumber.isOk(jsonNumber.toString()), "PbJsonNumber.isOk(jsonNumber.toString())");
        return wrap(PbJnaLibrary.pbJsonValueCreateNumber(jsonNumber._ptr()));
    }

    public static PbJnaJsonValue createNumber(PbJsonNumber jsonNumber) {
        PbArguments.checkNotNull(jsonNumber, "jsonNumber");
        // A temporary native string is built from the number's text and released in the finally
        // block once the native value has been created, or if creation throws.
        PbJnaString jsonNumberJna = PbJnaString.createFrom(jsonNumber.asString());
        try {
            return createNumber(jsonNumberJna);
        } finally {
            References.cleanup(jsonNumberJna);
        }
    }

    public static PbJnaJsonValue createNumber(String jsonNumber) {
        // Passing the text through PbJsonNumber.newInstance means the text is checked there before
        // the PbJnaString overload checks it again.
        return createNumber(PbJsonNumber.newInstance(jsonNumber));
    }

    public static PbJnaJsonValue createString(PbJnaString jsonString) {
        PbArguments.checkNotNull(jsonString, "jsonString");
        // As with numbers, string text must pass PbJsonString.isOk before it is handed to the
        // native side.
        PbArguments.checkTrue(PbJsonString.isOk(jsonString.toString()), "PbJsonString.isOk(jsonString.toString())");
        return wrap(PbJnaLibrary.pbJsonValueCreateString(jsonString._ptr()));
    }

    public static PbJnaJsonValue createString(PbJsonString jsonString) {
        PbArguments.checkNotNull(jsonString, "jsonString");
        PbJnaString jsonStringJna = PbJnaString.createFrom(jsonString.asString());
        try {
            return createString(jsonStringJna);
        } finally {
            References.cleanup(jsonStringJna);
        }
    }

    public static PbJnaJsonValue createString(String jsonString) {
        return createString(PbJsonString.newInstance(jsonString));
    }

    public static PbJnaJsonValue createObject() {
        return wrap(PbJnaLibrary.pbJsonValueCreateObject());
    }

    public static PbJnaJsonValue createArray() {
        return wrap(PbJnaLibrary.pbJsonValueCreateArray());
    }

    public static PbJnaJsonValue createBoolean(boolean b) {
        return wrap(PbJnaLibrary.pbJsonValueCreateBool(b));
    }

    /**
     * Unlike createNumber, createInt and createReal take Java primitives straight to the native
     * library, with no text validation step.
     */
    public static PbJnaJsonValue createInt(long i) {
        return wrap(PbJnaLibrary.pbJsonValueCreateInt(i));
    }

    public static PbJnaJsonValue createReal(double r) {
        return wrap(PbJnaLibrary.pbJsonValueCreateReal(r));
    }

    public static PbJnaJsonValue createFrom(PbJnaJsonValue source) {
        PbArguments.checkNotNull(source, "source");
        // Builds a new native value from another native value's pointer and returns a fresh
        // wrapper around the result.
        return wrap(PbJnaLibrary.pbJsonValueCreateFrom(source._ptr()));
    }

    /**
     * Objects and arrays are created empty and then filled through setMembersDict or
     * setArrayVector, which convert each element recursively. For example, a Java array [1, "a"]
     * becomes createArray followed by a native vector whose elements come from createNumber and
     * createString. The source location is copied last for every type.
     */
    public static PbJnaJsonValue createFrom(PbJsonValue source) {
        PbArguments.checkNotNull(source, "source");
        PbJnaJsonValue result;
        switch (source.getType()) {
            case NULL:
                result = createNull();
                break;

            case FALSE:
                result = createFalse();
                break;

            case TRUE:
                result = createTrue();
                break;

            case NUMBER:
                result = createNumber(((PbJsonValueNumber) source).getValue());
                break;

            case STRING:
                result = createString(((PbJsonValueString) source).getValue());
                break;

            case OBJECT:
                result = createObject();
                result.setMembersDict(((PbJsonValueObject) source).asMap());
                break;

            case ARRAY:
                result = createArray();
                result.setArrayVector(((PbJsonValueArray) source).asList());
                break;

            default:
                // Only reached when getType returns a constant that none of the seven cases
                // handle.
                throw new UnimplementedEnumError(source.getType());
        }
        // The PbOptional overload of setLocation deletes the location when the source has none, so
        // the result never keeps a location the source lacks.
        result.setLocation(source.getLocation());
        return result;
    }

    public static PbJnaDict<PbJnaString, PbJnaJsonValue> dictCreateFrom(PbJsonValueMap source) {
        PbArguments.checkNotNull(source, "source");
        // Keys arrive as PbJsonString and become native strings built from their asString text.
        PbJnaObject.CreateFromFunction<PbJnaString, PbJsonString> keyCreateFromFunction = new PbJnaObject.CreateFromFunction<PbJnaString, PbJsonString>() {
            @Override
            protected PbJnaString createFrom(PbJsonString src) {
                PbArguments.checkNotNull(src, "src");
                return PbJnaString.createFrom(src.asString());
            }
        };
        // The dict is built from the map's entry set, with wrap functions to read native keys and
        // values and create functions to convert Java keys and values.
        return PbJnaDict.createFrom(source.entrySet(), PbJnaString.WRAP_FUNCTION, WRAP_FUNCTION,
                keyCreateFromFunction, CREATE_FROM_FUNCTION);
    }

    /**
     * Reads the dict by index from 0 to length minus 1. Each key and value wrapper from keyAt and
     * valueAt is released in its own finally block after the pair is converted. Values go through
     * toJsonValue, so nested objects recurse. An empty dict yields an empty builder. The builder
     * is returned unbuilt, so callers can add entries before calling build.
     */
    public static PbJsonValueMap.Builder dictToMapBuilder(PbJnaDict<PbJnaString, PbJnaJsonValue> dict) {
        PbArguments.checkNotNull(dict, "dict");
        int length = dict.length();
        PbJsonValueMap.Builder result = PbJsonValueMap.Builder.newInstance();
        for (int i = 0; i < length; i++) {
            PbJnaString key = dict.keyAt(i);
            try {
                PbJnaJsonValue value = dict.valueAt(i);
                try {
                    // The native key's text is wrapped back into a PbJsonString, and the value is
                    // converted into its immutable Java form.
                    result.put(PbJsonString.newInstance(key.toString()), value.toJsonValue());
                } finally {
                    References.cleanup(value);
                }
            } finally {
                References.cleanup(key);
            }
        }
        return result;
    }

    public static PbJsonValueMap dictToMap(PbJnaDict<PbJnaString, PbJnaJsonValue> dict) {
        return dictToMapBuilder(dict).build();
    }

    public static PbJnaVector<PbJnaJsonValue> vectorCreateFrom(PbJsonValueList list) {
        return PbJnaVector.createFrom(list, WRAP_FUNCTION, CREATE_FROM_FUNCTION);
    }

    public static PbJsonValueList.Builder vectorToListBuilder(PbJnaVector<PbJnaJsonValue> vector) {
        PbArguments.checkNotNull(vector, "vector");
        int length = vector.length();
        // The builder is given the vector's length up front, and elements are added in index order
        // so the list keeps the native order.
        PbJsonValueList.Builder result = PbJsonValueList.Builder.newInstance(length);
        for (int i = 0; i < length; i++) {
            PbJnaJsonValue value = vector.objAt(i);
            try {
                result.add(value.toJsonValue());
            } finally {
                References.cleanup(value);
            }
        }
        return result;
    }

    public static PbJsonValueList vectorToList(PbJnaVector<PbJnaJsonValue> vector) {
        return vectorToListBuilder(vector).build();
    }

    public static PbJnaJsonValue wrap(Pointer ptr) {
        // This is the only way in from a raw pointer, because both constructors are private.
        return new PbJnaJsonValue(ptr);
    }

    private PbJnaJsonValue(Pointer ptr) {
        super(ptr);
    }

    private PbJnaJsonValue(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public PbJsonType type() {
        // Passes the native type value to PbJnaEnumUtils.fromJna along with the PbJsonType
        // constants, which turns it into the Java enum.
        return PbJnaEnumUtils.fromJna(PbJnaLibrary.pbJsonValueType(ptrByRef.getValue()), PbJsonType.values());
    }

    public boolean isNull() {
        return PbJnaLibrary.pbJsonValueIsNull(ptrByRef.getValue());
    }

    public void setNull() {
        // Setters pass ptrByRef itself rather than its current value, so the native call receives
        // the slot that holds this wrapper's handle.
        PbJnaLibrary.pbJsonValueSetNull(ptrByRef);
    }

    public boolean isFalse() {
        return PbJnaLibrary.pbJsonValueIsFalse(ptrByRef.getValue());
    }

    public void setFalse() {
        PbJnaLibrary.pbJsonValueSetFalse(ptrByRef);
    }

    public boolean isTrue() {
        return PbJnaLibrary.pbJsonValueIsTrue(ptrByRef.getValue());
    }

    public void setTrue() {
        PbJnaLibrary.pbJsonValueSetTrue(ptrByRef);
    }

    public boolean isNumber() {
        return PbJnaLibrary.pbJsonValueIsNumber(ptrByRef.getValue());
    }

    public void setNumber(PbJnaString jsonNumber) {
        PbArguments.checkNotNull(jsonNumber, "jsonNumber");
        PbArguments.checkTrue(PbJsonNumber.isOk(jsonNumber.toString()), "PbJsonNumber.isOk(jsonNumber.toString())");
        // Same validation as createNumber, applied before the native value is changed in place.
        PbJnaLibrary.pbJsonValueSetNumber(ptrByRef, jsonNumber._ptr());
    }

    public void setNumber(PbJsonNumber jsonNumber) {
        PbArguments.checkNotNull(jsonNumber, "jsonNumber");
        PbJnaString jsonNumberJna = PbJnaString.createFrom(jsonNumber.asString());
        try {
            setNumber(jsonNumberJna);
        } finally {
            References.cleanup(jsonNumberJna);
        }
    }

    public void setNumber(String jsonNumber) {
        setNumber(PbJsonNumber.newInstance(jsonNumber));
    }

    public PbJnaString number(PbJnaReturnType type) {
        // Wraps the native number text pointer as a PbJnaString.
        return PbJnaString.wrap(PbJnaLibrary.pbJsonValueNumber(ptrByRef.getValue()));
    }

    public PbJsonNumber number() {
        // Reads the number text natively, rebuilds a PbJsonNumber from it (which validates the
        // text), and releases the native wrapper in the finally block.
        PbJnaString resultJna = number(PbJnaReturnType.USE);
        try {
            return PbJsonNumber.newInstance(resultJna.toString());
        } finally {
            References.cleanup(resultJna);
        }
    }

    public boolean isString() {
        return PbJnaLibrary.pbJsonValueIsString(ptrByRef.getValue());
    }

    public void setString(PbJnaString jsonString) {
        PbArguments.checkNotNull(jsonString, "jsonString");
        PbArguments.checkTrue(PbJsonString.isOk(jsonString.toString()), "PbJsonString.isOk(jsonString.toString())");
        // String text is validated before the native value is replaced in place.
        PbJnaLibrary.pbJsonValueSetString(ptrByRef, jsonString._ptr());
    }

    public void setString(PbJsonString jsonString) {
        PbArguments.checkNotNull(jsonString, "jsonString");
        PbJnaString jsonStringJna = PbJnaString.createFrom(jsonString.asString());
        try {
            setString(jsonStringJna);
        } finally {
            References.cleanup(jsonStringJna);
        }
    }

    public void setString(String jsonString) {
        setString(PbJsonString.newInstance(jsonString));
    }

    public PbJnaString string(PbJnaReturnType type) {
        return PbJnaString.wrap(PbJnaLibrary.pbJsonValueString(ptrByRef.getValue()));
    }

    public PbJsonString string() {
        // Mirrors number(): the native string is read, copied into a PbJsonString and then
        // released.
        PbJnaString resultJna = string(PbJnaReturnType.USE);
        try {
            return PbJsonString.newInstance(resultJna.toString());
        } finally {
            References.cleanup(resultJna);
        }
    }

    public boolean isObject() {
        return PbJnaLibrary.pbJsonValueIsObject(ptrByRef.getValue());
    }

    public void setObject() {
        PbJnaLibrary.pbJsonValueSetObject(ptrByRef);
    }

    public PbJnaDict<PbJnaString, PbJnaJsonValue> objectMembersDict(PbJnaReturnType type) {
        // Wraps the native members dict using the string wrap function for keys and WRAP_FUNCTION
        // for values.
        return PbJnaDict.wrap(
                PbJnaLibrary.pbJsonValueObjectMembersDict(ptrByRef.getValue()), PbJnaString.WRAP_FUNCTION,
                WRAP_FUNCTION);
    }

    public PbJsonValueMap objectMembersDict() {
        // Converts the native members into a PbJsonValueMap through dictToMap, recursing into
        // nested values, then releases the dict wrapper.
        PbJnaDict<PbJnaString, PbJnaJsonValue> resultJna = objectMembersDict(PbJnaReturnType.USE);
        try {
            return dictToMap(resultJna);
        } finally {
            References.cleanup(resultJna);
        }
    }

    public void setMembersDict(PbJnaDict<PbJnaString, PbJnaJsonValue> dict) {
        PbArguments.checkNotNull(dict, "dict");
        // Hands the native dict pointer to the native side as this value's members, changing this
        // value in place.
        PbJnaLibrary.pbJsonValueObjectSetMembersDict(ptrByRef, dict._ptr());
    }

    public void setMembersDict(PbJsonValueMap map) {
        // Builds a temporary native dict from the Java map, which may recurse through
        // CREATE_FROM_FUNCTION, installs it and then releases the temporary wrapper.
        PbJnaDict<PbJnaString, PbJnaJsonValue> mapJna = dictCreateFrom(map);
        try {
            setMembersDict(mapJna);
        } finally {
            References.cleanup(mapJna);
        }
    }

    public boolean isArray() {
        return PbJnaLibrary.pbJsonValueIsArray(ptrByRef.getValue());
    }

    public void setArray() {
        PbJnaLibrary.pbJsonValueSetArray(ptrByRef);
    }

    public PbJnaVector<PbJnaJsonValue> arrayVector(PbJnaReturnType type) {
        // Reads the native array's vector pointer, which is wrapped with WRAP_FUNCTION so its
        // elements come back as PbJnaJsonValue.
        Pointer arrayPtr = PbJnaLibrary.pbJsonValueArrayVector(ptrByRef.getValue());
        return PbJnaVector.wrap(arrayPtr, WRAP_FUNCTION);
    }

    public PbJsonValueList arrayVector() {
        // Converts the native array to a PbJsonValueList in element order, then releases the
        // vector wrapper.
        PbJnaVector<PbJnaJsonValue> arrayJna = arrayVector(PbJnaReturnType.USE);
        try {
            return vectorToList(arrayJna);
        } finally {
            References.cleanup(arrayJna);
        }
    }

    public void setArrayVector(PbJnaVector<PbJnaJsonValue> vector) {
        PbArguments.checkNotNull(vector, "vector");
        PbJnaLibrary.pbJsonValueArraySetVector(ptrByRef, vector._ptr());
    }

    public void setArrayVector(PbJsonValueList list) {
        // Builds a temporary native vector from the Java list, installs it and then releases the
        // temporary wrapper.
        PbJnaVector<PbJnaJsonValue> listJna = vectorCreateFrom(list);
        try {
            setArrayVector(listJna);
        } finally {
            References.cleanup(listJna);
        }
    }

    public boolean hasLocation() {
        return PbJnaLibrary.pbJsonValueHasLocation(ptrByRef.getValue());
    }

    public PbOptional<PbJnaLocation> location(PbJnaReturnType type) {
        // A null pointer from the native side means the value has no location, and maps to an
        // empty PbOptional rather than a wrapper around null.
        Pointer locationPtr = PbJnaLibrary.pbJsonValueLocation(ptrByRef.getValue());
        if (locationPtr == null) {
            return PbOptional.empty();
        }
        return PbOptional.of(PbJnaLocation.wrap(locationPtr));
    }

    public PbOptional<PbLocation> location() {
        // The whole optional is passed to cleanup in the finally block, covering both the present
        // and the empty case.
        PbOptional<PbJnaLocation> locationJna = location(PbJnaReturnType.USE);
        try {
            if (!locationJna.isPresent()) {
                return PbOptional.empty();
            }
            return PbOptional.of(locationJna.get().toLocation());
        } finally {
            References.cleanup(locationJna);
        }
    }

    public void setLocation(PbJnaLocation location) {
        PbArguments.checkNotNull(location, "location");
        PbJnaLibrary.pbJsonValueSetLocation(ptrByRef, location._ptr());
    }

    public void setLocation(PbLocation location) {
        // The Java location is converted to a temporary native location, which is released after
        // it is set.
        PbJnaLocation locationJna = PbJnaLocation.createFrom(location);
        try {
            setLocation(locationJna);
        } finally {
            References.cleanup(locationJna);
        }
    }

    /**
     * Present locations are set and empty ones delete any existing location, so after the call the
     * native value matches the optional exactly.
     */
    public void setLocation(PbOptional<PbLocation> location) {
        PbArguments.checkNotNull(location, "location");
        if (location.isPresent()) {
            setLocation(location.get());
        } else {
            delLocation();
        }
    }

    public void delLocation() {
        PbJnaLibrary.pbJsonValueDelLocation(ptrByRef);
    }

    /**
     * Reads the type once and builds the matching immutable Java value, each carrying location().
     * Objects and arrays recurse through objectMembersDict() and arrayVector(). For example, a
     * native object {"a": true} goes through dictToMap, its key becomes PbJsonString "a", and its
     * value comes out as a PbJsonValueTrue.
     */
    public PbJsonValue toJsonValue() {
        PbJsonType type = type();
        switch (type) {
            case NULL:
                return PbJsonValueNull.newInstance(location());

            case FALSE:
                return PbJsonValueFalse.newInstance(location());

            case TRUE:
                return PbJsonValueTrue.newInstance(location());

            case NUMBER:
                return PbJsonValueNumber.newInstance(number(), location());

            case STRING:
                return PbJsonValueString.newInstance(string(), location());

            case OBJECT:
                return PbJsonValueObject.newInstance(objectMembersDict(), location());

            case ARRAY:
                return PbJsonValueArray.newInstance(arrayVector(), location());

            default:
                // Any native type outside the seven handled cases ends in UnimplementedEnumError
                // instead of returning a partial value.
                throw new UnimplementedEnumError(type);
        }
    }

    /**
     * Fills the base class's wrapImpl hook by building this subclass from a pointer reference
     * through the private constructor.
     */
    @Override
    protected PbJnaJsonValue wrapImpl(PointerByReference ptrByRef) {
        return new PbJnaJsonValue(ptrByRef);
    }
}
