/*
 * Wraps an org.json JSONObject and converts it to and from JSON text, byte buffers and PbStore
 * trees. Two families of accessors read it: the methods ending in 2 throw when a name is missing
 * or holds the wrong JSON type, while the plain getters return an empty PbOptional and, for
 * numbers, fall back to parsing the string form. Instances come from parse and fromString, from a
 * PbStore, or from the nested Builder, which edits its own JSONObject and gives each build() a
 * top-level copy. Conversion to a PbStore keeps only string values and nested objects: toStore
 * fails on anything else, while toStoreIgnoreNonIgnoreConvertibles skips it. Equality and hashing
 * compare content through PbJsonInternals, and the hash is cached after first use.
 */
package de.galberex.pb.json;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.PbUnreachableCodeError;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PbJsonObject extends PbJsonElement {
    /**
     * Key under which Builder.setVersion writes its int value into the object.
     */
    private static final String JSON_VERSION = "ANYNODE_JSON_VERSION";
    /**
     * Upper limit for longs that Builder.putLong writes as JSON numbers; it equals 2^53 - 1, and
     * any larger long is written as its decimal string instead.
     */
    private static final long MAX_LONG_VALUE = 9007199254740991L;

    /**
     * Shared empty object, built once from a fresh Builder and returned by getDefaultInstance.
     */
    private static final PbJsonObject DEFAULT_INSTANCE = new PbJsonObject(Builder.newInstance());

    public static PbJsonObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Empty input gives empty output. A present string goes through fromString(String), so
     * unparsable text also gives empty.
     */
    public static PbOptional<PbJsonObject> fromString(PbOptional<String> jsonString) {
        PbArguments.checkNotNull(jsonString, "jsonString");
        if (jsonString.isPresent()) {
            return fromString(jsonString.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Turns any PbParsingException from parse into an empty optional, so the caller cannot tell
     * malformed text from text whose top level is not an object.
     */
    public static PbOptional<PbJsonObject> fromString(String jsonString) {
        try {
            return PbOptional.of(parse(jsonString));
        } catch (PbParsingException e) {
            return PbOptional.empty();
        }
    }

    public static PbJsonObject parse(String jsonString) throws PbParsingException {
        PbArguments.checkNotNull(jsonString, "jsonString");
        JSONObject object;
        // The org.json constructor accepts only text whose top level is an object, so input such
        // as [1,2] fails here and is rethrown as PbParsingException.
        try {
            object = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw PbParsingException.newInstance(e);
        }
        // The freshly parsed JSONObject is wrapped directly, without the copy that the Builder
        // path makes.
        return new PbJsonObject(object);
    }

    /**
     * Decodes the buffer's content with the given charset through readString and parses the
     * resulting text.
     */
    public static PbJsonObject parse(PbBuffer jsonBuffer, Charset charset) throws PbParsingException{
        return parse(jsonBuffer.readString(charset));
    }

    /**
     * Same as parse(PbBuffer, Charset) with the charset fixed to UTF-8; parseAscii below fixes it
     * to US-ASCII.
     */
    public static PbJsonObject parseUtf8(PbBuffer jsonBuffer) throws PbParsingException{
        return parse(jsonBuffer.readString(StandardCharsets.UTF_8));
    }

    public static PbJsonObject parseAscii(PbBuffer jsonBuffer) throws PbParsingException{
        return parse(jsonBuffer.readString(StandardCharsets.US_ASCII));
    }

    /**
     * Converts through Builder.fromStore: string values become JSON strings, sub-stores become
     * nested objects, and entries with neither are left out.
     */
    public static PbJsonObject fromStore(PbStore store) {
        return Builder.fromStore(store).build();
    }

    /**
     * Builder.fromStoreAssertConvertible only delegates to fromStore, so this gives the same
     * result as fromStore.
     */
    public static PbJsonObject fromStoreAssertConvertible(PbStore store) {
        return Builder.fromStoreAssertConvertible(store).build();
    }

    /**
     * Uses the builder variant that checks each entry for a sub-store before it checks for a
     * string value.
     */
    public static PbJsonObject fromStoreIgnoreNonConvertibles(PbStore store) {
        return Builder.fromStoreIgnoreNonConvertibles(store).build();
    }

    /**
     * Builds a new JSONObject from every name of the source. Puts and removes on one of the two
     * objects afterwards do not change the other's top-level entries.
     */
    private static JSONObject copyJSONObject(JSONObject object) {
        PbArguments.checkNotNull(object, "object");
        String[] names = getNames(object);
        return new JSONObject(object, names);
    }

    /**
     * JSONObject.getNames returns null for an object with no names. This maps that to an empty
     * array, so callers can loop without a null check.
     */
    private static String[] getNames(JSONObject object) {
        PbArguments.checkNotNull(object, "object");
        String[] names = JSONObject.getNames(object);
        if (names == null) {
            return new String[0];
        } else {
            return names;
        }
    }

    /**
     * Recursively converts to a PbStore. For each name, a string value is stored with setValue and
     * a nested object becomes a sub-store. Any value that neither getString nor getJSONObject
     * accepts aborts the whole conversion with PbJsonUnsupportedToStoreConversionDataTypeException
     * naming that key.
     */
    private static PbStore toStoreImpl(JSONObject object) throws PbConversionException {
        String[] names = getNames(object);
        // An object with no names maps to the shared empty store without creating a builder.
        if (names.length == 0) {
            return PbStore.getEmptyInstance();
        } else {
            PbStore.Builder builder = PbStore.Builder.newInstance();
            for (String name: names) {
                // Each name is validated as a store address before its value is looked at, so an
                // unusable name fails even when its value would convert.
                PbStoreAddress.check(name);
                String jsonString;
                // getString throws on a value it rejects. The catch turns that into null, so the
                // nested-object branch is tried next.
                try {
                    jsonString = object.getString(name);
                } catch (JSONException e) {
                    jsonString = null;
                }
                if (jsonString != null) {
                    builder.setValue(name, jsonString);
                } else {
                    JSONObject jsonObject;
                    try {
                        jsonObject = object.getJSONObject(name);
                    } catch (JSONException e) {
                        jsonObject = null;
                    }
                    if (jsonObject == null) {
                        throw PbJsonUnsupportedToStoreConversionDataTypeException.newInstance(name);
                    } else {
                        // Recursion depth follows the nesting depth of the JSON objects.
                        builder.setStore(name, toStoreImpl(jsonObject));
                    }
                }
            }
            return builder.build();
        }
    }

    /**
     * Same walk as toStoreImpl, but names that PbStoreAddress.isOk rejects are skipped, as are
     * values that are neither strings nor nested objects, instead of failing. The result can
     * therefore hold fewer keys than the JSON has names.
     */
    private static PbStore toStoreIgnoreNonConvertiblesImpl(JSONObject object) {
        String[] names = getNames(object);
        if (names.length == 0) {
            return PbStore.getEmptyInstance();
        } else {
            PbStore.Builder builder = PbStore.Builder.newInstance();
            for (String name: names) {
                if (PbStoreAddress.isOk(name)) {
                    String jsonString;
                    try {
                        jsonString = object.getString(name);
                    } catch (JSONException e) {
                        jsonString = null;
                    }
                    if (jsonString != null) {
                        builder.setValue(name, jsonString);
                    } else {
                        JSONObject jsonObject;
                        try {
                            jsonObject = object.getJSONObject(name);
                        } catch (JSONException e) {
                            jsonObject = null;
                        }
                        if (jsonObject != null) {
                            builder.setStore(name, toStoreIgnoreNonConvertiblesImpl(jsonObject));
                        }
                    }
                }
            }
            return builder.build();
        }
    }

    /**
     * Hands classification of a raw org.json value to PbJsonInternals. The null check matters
     * because opt reports a missing name as null.
     */
    private static PbJsonType getType(Object object) {
        PbArguments.checkNotNull(object, "object");
        return PbJsonInternals.getType(object);
    }

    /**
     * The wrapped object that every accessor, conversion and comparison reads.
     */
    private final JSONObject object;
    /**
     * Cached hashCode, where 0 means not yet computed. equals uses it only when both sides hold a
     * non-zero value.
     */
    private int hash;

    /**
     * Used by Builder.build. It takes a top-level copy of the builder's JSONObject, so further
     * edits to the builder leave the built object's entries unchanged.
     */
    private PbJsonObject(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.object = copyJSONObject(builder.object);
    }

    /** Internal constructor */
    protected PbJsonObject(JSONObject object) {
        // Stores the reference as given with no copy, so objects returned by getObject2 or
        // getObject wrap the very JSONObject nested in their parent.
        this.object = object;
    }

    /**
     * Hands out the wrapped JSONObject itself; Builder.putObject inserts this instance into its
     * own object.
     */
    protected JSONObject passValue() {
        return this.object;
    }

    /**
     * opt returns null only for a missing name. An explicit JSON null is a non-null marker, so it
     * reaches getType and is classified rather than reported missing.
     */
    public PbJsonType getType(String name) throws PbJsonMissingMandatoryNameException {
        Object object = this.object.opt(name);
        if (object == null) {
            throw new PbJsonMissingMandatoryNameException(name);
        } else {
            return getType(object);
        }
    }

    /**
     * Also true for a name whose value is JSON null, unlike get and the other lenient getters,
     * which treat JSON null as absent.
     */
    public boolean hasName(String name) {
        PbArguments.checkNotNull(name, "name");
        return object.opt(name) != null;
    }

    /**
     * Same null-to-empty mapping as the private static getNames, applied to this object.
     * equalsToJsonObject uses it to compare name counts.
     */
    @GwtIncompatible
    public String[] getNames() {
        String[] names = JSONObject.getNames(object);
        if (names == null) {
            return new String[0];
        } else {
            return names;
        }
    }

    /**
     * Passes only when the name exists and holds JSON null. A missing name throws
     * PbJsonMissingMandatoryNameException, and any other value goes to checkType with NULL
     * expected.
     */
    public void checkIsNull(String name) throws PbJsonMissingMandatoryNameException, PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            throw new PbJsonMissingMandatoryNameException(name);
        } else {
            checkType(name, getType(object), PbJsonType.NULL);
        }
    }

    /**
     * Returns false for a missing name and true for JSON null. Any other present value is handed
     * to checkType with NULL expected instead of giving false.
     */
    public boolean isNullPresent(String name) throws PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            return false;
        } else {
            checkType(name, getType(object), PbJsonType.NULL);
            return true;
        }
    }

    /**
     * Pattern shared by the getters ending in 2: a missing name throws
     * PbJsonMissingMandatoryNameException, and checkType must accept the stored kind before the
     * cast that follows.
     */
    public PbJsonArray getArray2(String name) throws PbJsonMissingMandatoryNameException, PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            throw new PbJsonMissingMandatoryNameException(name);
        } else {
            checkType(name, getType(object), PbJsonType.ARRAY);
            return new PbJsonArray((JSONArray) object);
        }
    }

    /**
     * Same pattern with OBJECT expected. The result wraps the nested JSONObject itself through the
     * uncopied constructor.
     */
    public PbJsonObject getObject2(String name) throws PbJsonMissingMandatoryNameException, PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            throw new PbJsonMissingMandatoryNameException(name);
        } else {
            checkType(name, getType(object), PbJsonType.OBJECT);
            return new PbJsonObject((JSONObject) object);
        }
    }

    /**
     * Same pattern with STRING expected; the raw String is returned as stored.
     */
    public String getString2(String name) throws PbJsonMissingMandatoryNameException, PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            throw new PbJsonMissingMandatoryNameException(name);
        } else {
            checkType(name, getType(object), PbJsonType.STRING);
            return (String) object;
        }
    }

    /**
     * Same pattern with BOOLEAN expected; the stored Boolean is unboxed.
     */
    public boolean getBool2(String name) throws PbJsonMissingMandatoryNameException, PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            throw new PbJsonMissingMandatoryNameException(name);
        } else {
            checkType(name, getType(object), PbJsonType.BOOLEAN);
            return (Boolean) object;
        }
    }

    /**
     * Beyond the type check, only values held as Integer pass. A Long 3000000000L written by
     * Builder.putLong is a NUMBER but throws PbJsonNumberIsNotAnIntException with its text.
     */
    public int getInt2(String name) throws PbJsonMissingMandatoryNameException, PbJsonUnexpectedTypeException, PbJsonNumberIsNotAnIntException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            throw new PbJsonMissingMandatoryNameException(name);
        } else {
            checkType(name, getType(object), PbJsonType.NUMBER);
            if (object instanceof Integer) {
                return (int) object;
            } else {
                throw new PbJsonNumberIsNotAnIntException(name, object.toString());
            }
        }
    }

    /**
     * Same pattern with NUMBER expected, followed by a check of the numeric class.
     */
    public long getLong2(String name) throws PbJsonMissingMandatoryNameException, PbJsonUnexpectedTypeException, PbJsonNumberIsNotALongException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            throw new PbJsonMissingMandatoryNameException(name);
        } else {
            checkType(name, getType(object), PbJsonType.NUMBER);
            // Integer values are widened to long. A number held in another class, such as a Double
            // 2.5 from putDouble, throws PbJsonNumberIsNotALongException.
            if (object instanceof Integer) {
                return (long) (int) object;
            } else if (object instanceof Long) {
                return (long) object;
            } else {
                throw new PbJsonNumberIsNotALongException(name, object.toString());
            }
        }
    }

    /**
     * Accepts any numeric class. Integer, Long and big numbers are converted to double, so longs
     * with very large magnitudes may lose precision.
     */
    public double getDouble2(String name) throws PbJsonMissingMandatoryNameException, PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            throw new PbJsonMissingMandatoryNameException(name);
        } else {
            // Integer and Long are unboxed before they are widened. The Number branch covers the
            // remaining numeric classes, and the unreachable error only fires if checkType
            // accepted a value that is not a Number.
            checkType(name, getType(object), PbJsonType.NUMBER);
            if (object instanceof Integer) {
                return (double) (int) object;
            } else if (object instanceof Long) {
                return (double) (long) object;
            } else if (object instanceof Double) {
                return (double) object;
            } else if (object instanceof Number) {
                return ((Number) object).doubleValue();
            } else {
                throw new PbUnreachableCodeError();
            }
        }
    }

    /**
     * Like getType(String), but a missing name gives empty instead of an exception. JSON null is
     * still present and classified.
     */
    public PbOptional<PbJsonType> getOptionalType(String name) throws PbJsonMissingMandatoryNameException {
        Object object = this.object.opt(name);
        if (object == null) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(getType(object));
        }
    }

    /**
     * Pattern shared by the getOptional methods ending in 2: a missing name gives empty, JSON null
     * gives empty only when acceptNull is true, and otherwise the value must match as in the
     * strict getters. With {"a":null}, getOptionalObject2("a", false) hands the NULL type to
     * checkType instead of returning empty.
     */
    public PbOptional<PbJsonObject> getOptionalObject2(String name, boolean acceptNull) throws PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            return PbOptional.empty();
        } else if (acceptNull && getType(object).equals(PbJsonType.NULL)) {
            return PbOptional.empty();
        } else {
            checkType(name, getType(object), PbJsonType.OBJECT);
            return PbOptional.of(new PbJsonObject((JSONObject) object));
        }
    }

    /**
     * Same optional pattern with ARRAY expected.
     */
    public PbOptional<PbJsonArray> getOptionalArray2(String name, boolean acceptNull) throws PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            return PbOptional.empty();
        } else if (acceptNull && getType(object).equals(PbJsonType.NULL)) {
            return PbOptional.empty();
        } else {
            checkType(name, getType(object), PbJsonType.ARRAY);
            return PbOptional.of(new PbJsonArray((JSONArray) object));
        }
    }

    /**
     * Same optional pattern with STRING expected.
     */
    public PbOptional<String> getOptionalString2(String name, boolean acceptNull) throws PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            return PbOptional.empty();
        } else  if (acceptNull && getType(object).equals(PbJsonType.NULL)) {
            return PbOptional.empty();
        } else {
            checkType(name, getType(object), PbJsonType.STRING);
            return PbOptional.of((String) object);
        }
    }

    /**
     * Same optional pattern with BOOLEAN expected; the Boolean is unboxed and boxed again into the
     * optional.
     */
    public PbOptional<Boolean> getOptionalBool2(String name, boolean acceptNull) throws PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            return PbOptional.empty();
        } else if (acceptNull && getType(object).equals(PbJsonType.NULL)) {
            return PbOptional.empty();
        } else {
            checkType(name, getType(object), PbJsonType.BOOLEAN);
            return PbOptional.of((boolean) object);
        }
    }

    /**
     * Same as getInt2 once the missing and null cases are handled: only an Integer gives a value,
     * and any other numeric class throws PbJsonNumberIsNotAnIntException.
     */
    public PbOptional<Integer> getOptionalInt2(String name, boolean acceptNull) throws PbJsonUnexpectedTypeException, PbJsonNumberIsNotAnIntException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            return PbOptional.empty();
        } else if (acceptNull && getType(object).equals(PbJsonType.NULL)) {
            return PbOptional.empty();
        } else {
            checkType(name, getType(object), PbJsonType.NUMBER);
            if (object instanceof Integer) {
                return PbOptional.of((int) object);
            } else {
                throw new PbJsonNumberIsNotAnIntException(name, object.toString());
            }
        }
    }

    /**
     * Same as getLong2 once the missing and null cases are handled: Integer is widened, Long is
     * returned, and other numeric classes throw.
     */
    public PbOptional<Long> getOptionalLong2(String name, boolean acceptNull) throws PbJsonUnexpectedTypeException, PbJsonNumberIsNotALongException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            return PbOptional.empty();
        } else if (acceptNull && getType(object).equals(PbJsonType.NULL)) {
            return PbOptional.empty();
        } else {
            checkType(name, getType(object), PbJsonType.NUMBER);
            if (object instanceof Integer) {
                return PbOptional.of((long) (int) object);
            } else if (object instanceof Long) {
                return PbOptional.of((long) object);
            } else {
                throw new PbJsonNumberIsNotALongException(name, object.toString());
            }
        }
    }

    /**
     * Same numeric conversions as getDouble2, with the missing and accepted-null cases giving
     * empty.
     */
    public PbOptional<Double> getOptionalDouble2(String name, boolean acceptNull) throws PbJsonUnexpectedTypeException {
        PbArguments.checkNotNull(name, "name");
        Object object = this.object.opt(name);
        if (object == null) {
            return PbOptional.empty();
        } else if (acceptNull && getType(object).equals(PbJsonType.NULL)) {
            return PbOptional.empty();
        } else {
            checkType(name, getType(object), PbJsonType.NUMBER);
            if (object instanceof Integer) {
                return PbOptional.of((double) (int) object);
            } else if (object instanceof Long) {
                return PbOptional.of((double) (long) object);
            } else if (object instanceof Double) {
                return PbOptional.of((double) object);
            } else if (object instanceof Number) {
                return PbOptional.of(((Number) object).doubleValue());
            } else {
                throw new PbUnreachableCodeError();
            }
        }
    }

    /**
     * Returns a new mutable HashSet on each call, so changing it does not touch the object. An
     * object with no names gives an empty set.
     */
    public Set<String> keySet() {
        String[] result = JSONObject.getNames(object);
        if (result == null) {
            return new HashSet<>();
        } else {
            Set<String> set = new HashSet<>();
            for (String key: result) {
                set.add(key);
            }
            return set;
        }
    }

    /**
     * Pattern shared by the plain getters: isNullObject gives empty for a missing name or JSON
     * null, and a lookup that org.json rejects also gives empty instead of throwing. The value
     * returned here is the raw org.json object, such as a JSONObject, JSONArray, String or boxed
     * number.
     */
    public PbOptional<Object> get(String key) {
        PbArguments.checkNotNull(key, "key");
        if (isNullObject(key)) {
            return PbOptional.empty();
        }
        try {
            return PbOptional.of(this.object.get(key));
        } catch (JSONException e) {
            return PbOptional.empty();
        }
    }

    /**
     * No isNullObject pre-check here: getJSONArray throws on JSON null just as on any non-array,
     * and both cases end in empty.
     */
    public PbOptional<PbJsonArray> getArray(String key) {
        PbArguments.checkNotNull(key, "key");
        try {
            return PbOptional.of(new PbJsonArray(this.object.getJSONArray(key)));
        } catch (JSONException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Reads an array, or wraps a single value in a one-element array when the name holds something
     * else. For {"a":"x"} the result is ["x"] and for {"a":{}} it is [{}]; a missing name or JSON
     * null gives empty through get.
     */
    public PbOptional<PbJsonArray> tryGetArray(String key) {
        PbArguments.checkNotNull(key, "key");
        try {
            return PbOptional.of(new PbJsonArray(this.object.getJSONArray(key)));
        } catch (JSONException e) {
            PbOptional<Object> singleArrayObject= get(key);
            if (!singleArrayObject.isPresent()) {
                return PbOptional.empty();
            } else if (singleArrayObject.get() instanceof JSONObject) {
                return PbOptional.of(PbJsonArray.Builder.newInstance().add(new PbJsonObject((JSONObject)singleArrayObject.get())).build());
            } else if (singleArrayObject.get() instanceof String) {
                return PbOptional.of(PbJsonArray.Builder.newInstance().add((String)singleArrayObject.get()).build());
            } else if (singleArrayObject.get() instanceof Double) {
                return PbOptional.of(PbJsonArray.Builder.newInstance().add((double)singleArrayObject.get()).build());
            } else if (singleArrayObject.get() instanceof Long) {
                return PbOptional.of(PbJsonArray.Builder.newInstance().add((long)singleArrayObject.get()).build());
            } else if (singleArrayObject.get() instanceof Integer) {
                return PbOptional.of(PbJsonArray.Builder.newInstance().add((int)singleArrayObject.get()).build());
            } else if (singleArrayObject.get() instanceof Boolean) {
                return PbOptional.of(PbJsonArray.Builder.newInstance().add((boolean)singleArrayObject.get()).build());
            } else {
                // Reached by a present value whose class is none of those listed above.
                throw new PbUnreachableCodeError();
            }
        }
    }

    /**
     * Wraps the nested JSONObject without copying, so the result and this object share it.
     */
    public PbOptional<PbJsonObject> getObject(String key) {
        PbArguments.checkNotNull(key, "key");
        if (isNullObject(key)) {
            return PbOptional.empty();
        }
        try {
            return PbOptional.of(new PbJsonObject(this.object.getJSONObject(key)));
        } catch (JSONException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Gives empty for a missing name, JSON null, or any value org.json's getString rejects.
     */
    public PbOptional<String> getString(String key) {
        PbArguments.checkNotNull(key, "key");
        if (isNullObject(key)) {
            return PbOptional.empty();
        }
        try {
            return PbOptional.of(this.object.getString(key));
        } catch (JSONException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Tries org.json's numeric read first. If that throws, it parses the value's string form with
     * Double's constructor; "2.5" gives 2.5, while "abc" fails both ways and gives empty.
     */
    public PbOptional<Double> getDouble(String key) {
        PbArguments.checkNotNull(key, "key");
        if (isNullObject(key)) {
            return PbOptional.empty();
        }
        try {
            return PbOptional.of(this.object.getDouble(key));
        } catch (JSONException e) {
            try {
                return PbOptional.of(new Double(this.object.getString(key)));
            } catch (JSONException | NumberFormatException e1) {
                return PbOptional.empty();
            }
        }
    }

    /**
     * Same two-step read as getDouble, parsing with Long. It reads back the decimal strings that
     * Builder.putLong writes for values above MAX_LONG_VALUE.
     */
    public PbOptional<Long> getLong(String key) {
        PbArguments.checkNotNull(key, "key");
        if (isNullObject(key)) {
            return PbOptional.empty();
        }
        try {
            return PbOptional.of(this.object.getLong(key));
        } catch (JSONException e) {
            try {
                return PbOptional.of(new Long(this.object.getString(key)));
            } catch (JSONException | NumberFormatException e1) {
                return PbOptional.empty();
            }
        }
    }

    /**
     * Same two-step read, parsing the string form with Integer's constructor when org.json's
     * getInt throws.
     */
    public PbOptional<Integer> getInt(String key) {
        PbArguments.checkNotNull(key, "key");
        if (isNullObject(key)) {
            return PbOptional.empty();
        }
        try {
            return PbOptional.of(this.object.getInt(key));
        } catch (JSONException e) {
            try {
                return PbOptional.of(new Integer(this.object.getString(key)));
            } catch (JSONException | NumberFormatException e1) {
                return PbOptional.empty();
            }
        }
    }

    /**
     * Gives empty for a missing name, JSON null, or anything org.json's getBoolean rejects; there
     * is no string fallback here.
     */
    public PbOptional<Boolean> getBool(String key) {
        PbArguments.checkNotNull(key, "key");
        if (isNullObject(key)) {
            return PbOptional.empty();
        }
        try {
            return PbOptional.of(this.object.getBoolean(key));
        } catch (JSONException e) {
            return PbOptional.empty();
        }
    }

    @Deprecated
    public PbStore toStoreDeprecated() {
        // Converts each key by trying, in order, a nested object, an array, a number and a string.
        // A key that none of these accept, such as JSON null, gets an empty sub-store. Since
        // getDouble also parses numeric strings, a value "12" is stored as the double 12.0, not as
        // a string.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        Set<String> keys = keySet();
        for (String key : keys) {
            PbOptional<PbJsonObject> object = getObject(key);
            if (object.isPresent()) {
                storeBuilder.setStore(key, object.get().toStoreDeprecated());
            } else {
            PbOptional<PbJsonArray> array = getArray(key);
                if (array.isPresent()) {
                    storeBuilder.setStore(key, array.get().toStoreDeprecated());
                } else {
                    PbOptional<Double> number = getDouble(key);
                    if (number.isPresent()) {
                        storeBuilder.setValueDouble(key, number.get());
                    } else {
                        PbOptional<String> str = getString(key);
                        if (str.isPresent()) {
                            storeBuilder.setValue(key, str.get());
                        } else {
                            storeBuilder.setStore(key, PbStore.getEmptyInstance());
                        }
                    }
                }
            }
        }
        return storeBuilder.build();
    }

    /**
     * Only string values and nested objects are allowed, and the first other value throws.
     */
    public PbStore toStore() throws PbConversionException {
        return toStoreImpl(this.object);
    }

    @GwtIncompatible
    public boolean equalsToJsonObject(PbJsonObject other) {
        PbArguments.checkNotNull(other, "other");
        String[] names = getNames();
        String[] otherNames = other.getNames();
        if (names.length != otherNames.length) {
            return false;
        }
        for (String name: names) {
            try {
                PbJsonType type = getType(name);
                switch (type) {
                    case ARRAY:
                        if (!getArray(name).get().equalsToJsonArray(other.getArray(name).get())) {
                            return false;
                        }
                        break;
                    case BOOLEAN:
                        if (!(getBool(name).get().equals(other.getBool(name).get()))) {
                            return false;
                        }
                        break;
                    case NULL:
                        if (other.getType(name) != PbJsonType.NULL) {
                            return false;
                        }
                        break;
                    case NUMBER:
                        // get cannot miss here because the name came from getNames. When the other
                        // lacks the name, opt gives null, which equals never matches.
                        if (!this.object.get(name).equals(other.object.opt(name))) {
                            return false;
                        }
                        break;
                    case OBJECT:
                        if (!getObject(name).get().equalsToJsonObject(other.getObject(name).get())) {
                            return false;
                        }
                        break;
                    case STRING:
                        if (!getString(name).get().equals(other.getString(name).get())) {
                            return false;
                        }
                        break;
                }
            }
            catch (PbJsonMissingMandatoryNameException e) {
                return false;
            }
            catch (NoSuchElementException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * For callers that expect conversion to succeed: a PbConversionException from toStore becomes
     * an AssertionError carrying it as cause.
     */
    public PbStore toStoreAssertConvertible() {
        try {
            return toStore();
        } catch (PbConversionException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drops values it cannot convert instead of throwing, so it never reports a failure.
     */
    public PbStore toStoreIgnoreNonIgnoreConvertibles() {
        return toStoreIgnoreNonConvertiblesImpl(this.object);
    }

    @GwtIncompatible
    public Map<String, Object> asMap() {
        return object.toMap();
    }

    public Builder newBuilder() {
        // The builder starts from a top-level copy, so editing it leaves this object's entries
        // unchanged.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed once from PbJsonInternals.hashCode and then cached. For a content hash h the
        // result is 31 * 1 + h, so h = 5 gives 36. If the sum is 0, it is recomputed on every
        // call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + PbJsonInternals.hashCode(object);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbJsonObject)) {
            return false;
        }
        PbJsonObject other = (PbJsonObject) obj;
        // Differing cached hashes prove inequality without walking the content. The check is
        // skipped while either side still holds 0.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!PbJsonInternals.equal(object, other.object)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return object.toString();
    }

    /**
     * indentFactor is the number of spaces added per nesting level in org.json's indented output.
     */
    public String toString(int indentFactor) {
        return object.toString(indentFactor);
    }

    @Override
    public PbBuffer toBuffer(Charset charset) {
        String str = object.toString();
        // Starting capacity is 10 percent above the character count, truncated to int, so a
        // 100-character string gives 110. Encoded byte length still depends on the charset.
        return PbBuffer.Builder.newInstance((int)(str.length() * 1.1)).append(str, charset).build();
    }

    private boolean isNullObject(String key) {
        // org.json's isNull is true both for a missing key and for an explicit JSON null, which is
        // why the lenient getters treat the two alike.
        return object.isNull(key);
    }

    /**
     * Mutable builder over its own JSONObject. Its getters follow the same lenient rules as the
     * outer class's plain getters, each put returns this for chaining, and build snapshots the
     * current entries into a new PbJsonObject.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(PbJsonObject source) {
            return new Builder(source);
        }

        /**
         * Copies a store entry by entry. An entry with a string value becomes a JSON string;
         * otherwise a sub-store becomes a nested object built recursively; an entry with neither
         * is left out. Keys are the addresses' toString forms.
         */
        public static Builder fromStore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();
            for (PbStoreEntry entry : store.entries()) {
                PbOptional<String> value = entry.getValueString();
                if (value.isPresent()) {
                    builder.putString(entry.getAddress().toString(), value.get());
                } else {
                    PbOptional<PbStore> subStore = entry.getStore();
                    if (subStore.isPresent()) {
                        builder.putObject(entry.getAddress().toString(), PbJsonObject.fromStore(subStore.get()));
                    }
                }
            }
            return builder;
        }

        /**
         * Delegates to fromStore unchanged.
         */
        public static Builder fromStoreAssertConvertible(PbStore store) {
            return fromStore(store);
        }

        /**
         * Checks each entry for a sub-store first and a string value second, the reverse order of
         * fromStore; entries with neither are left out.
         */
        public static Builder fromStoreIgnoreNonConvertibles(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();
            for (PbStoreEntry entry : store.entries()) {
                PbOptional<PbStore> subStore = entry.getStore();
                if (subStore.isPresent()) {
                    builder.putObject(entry.getAddress().toString(), PbJsonObject.fromStoreIgnoreNonConvertibles(subStore.get()));
                } else {
                    PbOptional<String> value = entry.getValueString();
                    if (value.isPresent()) {
                        builder.putString(entry.getAddress().toString(), value.get());
                    }
                }
            }
            return builder;
        }

        /**
         * The reference is final, but the JSONObject behind it is public, and edits made through
         * it show up in the next build.
         */
        public final JSONObject object;

        private Builder() {
            this.object = new JSONObject();
        }

        /**
         * Takes a top-level copy of the source, so editing this builder does not change the source
         * instance.
         */
        private Builder(PbJsonObject source) {
            PbArguments.checkNotNull(source, "source");
            this.object = copyJSONObject(source.object);
        }

        /**
         * Writes the version under JSON_VERSION and replaces any earlier value, so only the last
         * call counts.
         */
        public Builder setVersion(int value) {
            try {
                this.object.put(JSON_VERSION, value);
            } catch (JSONException e) {
                throw new PbUnreachableCodeError();
            }
            return this;
        }

        /**
         * True for a missing key as well as for JSON null.
         */
        public boolean isNull(String key) {
            return object.isNull(key);
        }

        public Builder setNull(String key) {
            // Same effect as putNull: the key maps to JSONObject.NULL, so hasKey is true while
            // isNull is true and the getters give empty.
            PbArguments.checkNotNull(key, "key");
            object.put(key, JSONObject.NULL);
            return this;
        }

        public boolean remove(String key) {
            PbArguments.checkNotNull(key, "key");
            // org.json returns the removed value, or null when the key was absent. JSON null is
            // stored as a non-null marker, so removing a null entry still returns true.
            Object result = object.remove(key);
            return result != null;
        }

        public boolean hasKey(String key) {
            // Unlike isNull, true for a key that holds JSON null.
            PbArguments.checkNotNull(key, "key");
            return object.has(key);
        }

        public PbOptional<Object> get(String key) {
            PbArguments.checkNotNull(key, "key");
            if (isNull(key)) {
                return PbOptional.empty();
            }
            try {
                return PbOptional.of(object.get(key));
            } catch (JSONException e) {
                return PbOptional.empty();
            }
        }

        @GwtIncompatible
        public Builder put(String key, PbJsonElement value) {
            PbArguments.checkNotNull(key, "key");
            PbArguments.checkNotNull(value, "value");
            if (value instanceof PbJsonObject) {
                return putObject(key, (PbJsonObject)value);
            } else if (value instanceof PbJsonArray) {
                return putArray(key, (PbJsonArray)value);
            } else {
                throw new PbUnreachableCodeError();
            }
        }

        @Deprecated
        public <V> Builder put(String key, V value) {
            PbArguments.checkNotNull(key, "key");
            PbArguments.checkNotNull(value, "value");
            if (value instanceof PbJsonArray) {
                return putArray(key, (PbJsonArray)value);
            } else if (value instanceof PbJsonObject) {
                return putObject(key, (PbJsonObject)value);
            } else if (value instanceof String) {
                return putString(key, (String)value);
            } else if (value instanceof Double) {
                return putDouble(key, (Double)value);
            } else if (value instanceof Long) {
                return putLong(key, (Long)value);
            } else if (value instanceof Integer) {
                return putInt(key, (Integer)value);
            } else if (value instanceof Boolean) {
                return putBool(key, (Boolean)value);
            } else {
                try {
                    object.put(key, value);
                    return this;
                } catch (JSONException e) {
                    throw new PbUnreachableCodeError();
                }
            }
        }

        /**
         * Same single-value wrapping as the outer tryGetArray, applied to the builder's current
         * contents.
         */
        public PbOptional<PbJsonArray> tryGetArray(String key) {
            PbArguments.checkNotNull(key, "key");
            try {
                return PbOptional.of(new PbJsonArray(this.object.getJSONArray(key)));
            } catch (JSONException e) {
                PbOptional<Object> singleArrayObject = get(key);
                if (!singleArrayObject.isPresent()) {
                    return PbOptional.empty();
                } else if (singleArrayObject.get() instanceof JSONObject) {
                    return PbOptional.of(PbJsonArray.Builder.newInstance().add(new PbJsonObject((JSONObject)singleArrayObject.get())).build());
                } else if (singleArrayObject.get() instanceof String) {
                    return PbOptional.of(PbJsonArray.Builder.newInstance().add((String)singleArrayObject.get()).build());
                } else if (singleArrayObject.get() instanceof Double) {
                    return PbOptional.of(PbJsonArray.Builder.newInstance().add((double)singleArrayObject.get()).build());
                } else if (singleArrayObject.get() instanceof Long) {
                    return PbOptional.of(PbJsonArray.Builder.newInstance().add((long)singleArrayObject.get()).build());
                } else if (singleArrayObject.get() instanceof Integer) {
                    return PbOptional.of(PbJsonArray.Builder.newInstance().add((int)singleArrayObject.get()).build());
                } else if (singleArrayObject.get() instanceof Boolean) {
                    return PbOptional.of(PbJsonArray.Builder.newInstance().add((boolean)singleArrayObject.get()).build());
                } else {
                    throw new PbUnreachableCodeError();
                }
            }
        }

        /**
         * Replaces any earlier value under the key.
         */
        public Builder putArray(String key, PbJsonArray array) {
            PbArguments.checkNotNull(key, "key");
            PbArguments.checkNotNull(array, "array");
            try {
                object.put(key, array.passValue());
            } catch (JSONException e) {
                throw new PbUnreachableCodeError();
            }
            return this;
        }

        public PbOptional<PbJsonObject> getObject(String key) {
            PbArguments.checkNotNull(key, "key");
            if (isNull(key)) {
                return PbOptional.empty();
            }
            try {
                return PbOptional.of(new PbJsonObject(object.getJSONObject(key)));
            } catch (JSONException e) {
                return PbOptional.empty();
            }
        }

        /**
         * Inserts the JSONObject that the given instance wraps, obtained through passValue, rather
         * than a copy.
         */
        public Builder putObject(String key, PbJsonObject jsonObject) {
            PbArguments.checkNotNull(key, "key");
            PbArguments.checkNotNull(jsonObject, "jsonObject");
            try {
                object.put(key, jsonObject.passValue());
            } catch (JSONException e) {
                throw new PbUnreachableCodeError();
            }
            return this;
        }

        public PbOptional<String> getString(String key) {
            PbArguments.checkNotNull(key, "key");
            if (isNull(key)) {
                return PbOptional.empty();
            }
            try {
                return PbOptional.of(object.getString(key));
            } catch (JSONException e) {
                return PbOptional.empty();
            }
        }

        /**
         * Replaces any earlier value under the key; the string is stored as given.
         */
        public Builder putString(String key, String value) {
            PbArguments.checkNotNull(key, "key");
            PbArguments.checkNotNull(value, "value");
            try {
                object.put(key, value);
            } catch (JSONException e) {
                throw new PbUnreachableCodeError();
            }
            return this;
        }

        /**
         * Same two-step read as the outer getDouble, on the builder's current contents.
         */
        public PbOptional<Double> getDouble(String key) {
            PbArguments.checkNotNull(key, "key");
            if (isNull(key)) {
                return PbOptional.empty();
            }
            try {
                return PbOptional.of(object.getDouble(key));
            } catch (JSONException e) {
                try {
                    return PbOptional.of(new Double(object.getString(key)));
                } catch (JSONException | NumberFormatException e1) {
                    return PbOptional.empty();
                }
            }
        }

        public Builder putDouble(String key, Double value) {
            PbArguments.checkNotNull(key, "key");
            PbArguments.checkNotNull(value, "value");
            try {
                object.put(key, value);
            } catch (JSONException e) {
                throw new PbUnreachableCodeError();
            }
            return this;
        }

        /**
         * Same two-step read as the outer getLong, so it also reads back the strings putLong
         * writes for large values.
         */
        public PbOptional<Long> getLong(String key) {
            PbArguments.checkNotNull(key, "key");
            if (isNull(key)) {
                return PbOptional.empty();
            }
            try {
                return PbOptional.of(object.getLong(key));
            } catch (JSONException e) {
                try {
                    return PbOptional.of(new Long(object.getString(key)));
                } catch (JSONException | NumberFormatException e1) {
                    return PbOptional.empty();
                }
            }
        }

        /**
         * Longs above MAX_LONG_VALUE are written as decimal strings, others as numbers.
         * 9007199254740992L leaves the string "9007199254740992", which getLong reads back through
         * its string fallback, while 9007199254740991L stays a number.
         */
        public Builder putLong(String key, Long value) {
            PbArguments.checkNotNull(key, "key");
            PbArguments.checkNotNull(value, "value");
            if (value > MAX_LONG_VALUE) {
                try {
                    object.put(key, value.toString());
                } catch (JSONException e) {
                }
            } else {
                try {
                    object.put(key, value);
                } catch (JSONException e) {
                    throw new PbUnreachableCodeError();
                }
            }
            return this;
        }

        /**
         * Same two-step read as the outer getInt, on the builder's current contents.
         */
        public PbOptional<Integer> getInt(String key) {
            PbArguments.checkNotNull(key, "key");
            if (isNull(key)) {
                return PbOptional.empty();
            }
            try {
                return PbOptional.of(object.getInt(key));
            } catch (JSONException e) {
                try {
                    return PbOptional.of(new Integer(object.getString(key)));
                } catch (JSONException | NumberFormatException e1) {
                    return PbOptional.empty();
                }
            }
        }

        /**
         * Stored as Integer, which is the class that getInt2 and getOptionalInt2 require.
         */
        public Builder putInt(String key, Integer value) {
            PbArguments.checkNotNull(key, "key");
            PbArguments.checkNotNull(value, "value");
            try {
                object.put(key, value);
            } catch (JSONException e) {
                throw new PbUnreachableCodeError();
            }
            return this;
        }

        public PbOptional<Boolean> getBool(String key) {
            PbArguments.checkNotNull(key, "key");
            if (isNull(key)) {
                return PbOptional.empty();
            }
            try {
                return PbOptional.of(object.getBoolean(key));
            } catch (JSONException e) {
                return PbOptional.empty();
            }
        }

        /**
         * Replaces any earlier value under the key with the boolean.
         */
        public Builder putBool(String key, Boolean value) {
            PbArguments.checkNotNull(key, "key");
            PbArguments.checkNotNull(value, "value");
            try {
                object.put(key, value);
            } catch (JSONException e) {
                throw new PbUnreachableCodeError();
            }
            return this;
        }

        /**
         * Same effect as setNull.
         */
        public Builder putNull(String key) {
            PbArguments.checkNotNull(key, "key");
            try {
                object.put(key, JSONObject.NULL);
            } catch (JSONException e) {
                throw new PbUnreachableCodeError();
            }
            return this;
        }

        /**
         * Each call makes a new instance from a top-level copy, so one builder can produce several
         * separate snapshots.
         */
        public PbJsonObject build() {
            return new PbJsonObject(this);
        }

        @Override
        public int hashCode() {
            // hashCode, equals and toString each build a fresh PbJsonObject on every call and use
            // its content-based version.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

}
