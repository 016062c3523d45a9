/*
 * Wraps an org.json JSONObject in an immutable-by-API JSON object with a mutable Builder beside
 * it. Instances come from parsing text or buffers, from converting a PbStore, or from
 * Builder.build, which copies the builder's top-level members. Reads go through three getter
 * families: the "2" getters throw on a missing or mistyped member, the getOptional…2 getters
 * return empty for an absent member, and the plain getters return empty on any failure and coerce
 * where org.json allows. Conversion back to a PbStore accepts only string and object members,
 * either strictly, by assertion, or by skipping the rest. Equality and hashing defer to
 * JsonInternals, with the hash cached in the instance.
 */
package de.galberex.base;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.gwt.core.shared.GwtIncompatible;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.json.PbJsonMissingMandatoryNameException;
import de.galberex.pb.json.PbJsonType;

/**
 * Read-only view over one JSONObject; every accessor works on the wrapped object and never changes
 * it, while changes go through Builder and a fresh build.
 */
public class JsonObject extends JsonElement {

    /**
     * Member name that Builder.setVersion writes its integer under; it is stored like any other
     * member and takes no part in reading.
     */
    private static final String JSON_VERSION = "ANYNODE_JSON_VERSION";
    /**
     * Upper bound for Builder.putLong, equal to 2^53−1; a Long above it is written as its decimal
     * text instead of as a number.
     */
    private static final long MAX_LONG_VALUE = 9007199254740991L;

    /**
     * Built from an empty builder, so it wraps a JSONObject with no members; getNames and keySet
     * on it give an empty array and an empty set.
     */
    private static final JsonObject DEFAULT_INSTANCE = new JsonObject(Builder.newInstance());
    /**
     * Wrapped map; set once in a constructor and read by every accessor, equals, hashCode and the
     * serializers.
     */
    private final JSONObject object;
    /**
     * Lazily cached hash, where 0 means "not yet computed"; hashCode fills it in and equals uses
     * it as a quick rejection when both sides have one.
     */
    private int hash;

    public static JsonObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Lifts the String overload to an optional input: an absent string and unparsable text both
     * end as empty, so callers cannot tell these two cases apart.
     */
    public static PbOptional<JsonObject> fromString(final PbOptional<String> jsonString) {

        checkNotNull(jsonString, "jsonString");

        if (jsonString.isPresent()) {

            return fromString(jsonString.get());
        }

        return PbOptional.empty();
    }

    /**
     * Turns a parse failure into empty instead of an exception; a well-formed object such as
     * {"a":1} gives a present result.
     */
    public static PbOptional<JsonObject> fromString(final String jsonString) {

        try {

            return PbOptional.of(JsonObject.parse(jsonString));
        } catch (final PbParsingException e) {

            return PbOptional.empty();
        }
    }

    /**
     * Parses a {@link JsonObject} instance from a {@link String}.
     *
     * @param jsonString The JSON text representation.
     * @return THe {@link JsonObject} instance.
     * @throws ParsingException If parsing fails.
     */
    public static JsonObject parse(final String jsonString) throws PbParsingException {

        // The null check comes before parsing, so a null string is rejected here and never reaches
        // the JSONObject constructor.
        checkNotNull(jsonString, "jsonString");

        final JSONObject object;

        try {

            object = new JSONObject(jsonString);
        } catch (final JSONException e) {

            // Only JSONException is translated, so callers see PbParsingException for malformed
            // text such as "[1,2]" or "{a:".
            throw PbParsingException.newInstance(e);
        }

        return new JsonObject(object);
    }

    /**
     * Reads a {@link JsonObject} with the specified {@link Charset} from the given {@link Buffer}.
     *
     * @param jsonBuffer The {@link Buffer} to read from.
     * @param charset The {@link Charset} to read with.
     * @return The {@link JsonObject} instance.
     * @throws ParsingException If parsing fails.
     */
    public static JsonObject parse(final PbBuffer jsonBuffer, final Charset charset) throws PbParsingException {

        // Decodes the buffer's text with the given charset and delegates to parse(String);
        // parseUtf8 and parseAscii below are this call with a fixed charset.
        return parse(jsonBuffer.readString(charset));
    }

    /**
     * Reads a {@link JsonObject} in UTF-8 from the given {@link Buffer}.
     *
     * @param jsonBuffer The {@link Buffer} to read from.
     * @return The {@link JsonObject} instance.
     * @throws ParsingException If parsing fails.
     */
    public static JsonObject parseUtf8(final PbBuffer jsonBuffer) throws PbParsingException {

        return parse(jsonBuffer.readString(StandardCharsets.UTF_8));
    }

    /**
     * Reads a {@link JsonObject} in ASCII from the given {@link Buffer}.
     *
     * @param jsonBuffer The {@link Buffer} to read from.
     * @return The {@link JsonObject} instance.
     * @throws ParsingException If parsing fails.
     */
    public static JsonObject parseAscii(final PbBuffer jsonBuffer) throws PbParsingException {

        return parse(jsonBuffer.readString(StandardCharsets.US_ASCII));
    }

    /**
     * Uses the given {@link Store} to generate a {@link JsonObject}.
     *
     * @param store The {@link Store}.
     * @return The {@link JsonObject}.
     * @throws ConversionException If the conversion fails.
     */
    public static JsonObject fromStore(final PbStore store) throws PbConversionException {

        // Strict conversion: Builder.fromStore throws when an address holds both a value and a
        // sub-store, and that failure propagates here.
        return Builder.fromStore(store).build();
    }

    /**
     * Uses the given {@link Store} to generate a {@link JsonObject}.
     *
     * @param store The {@link Store}.
     * @return The {@link JsonObject}.
     */
    public static JsonObject fromStoreAssertConvertible(final PbStore store) {

        // Same as fromStore, but a conversion failure becomes an AssertionError, for callers that
        // know the store holds no collisions.
        return Builder.fromStoreAssertConvertible(store).build();
    }

    /**
     * Uses the given {@link Store} to generate a {@link JsonObject}.
     *
     * @param store The {@link Store}.
     * @return The {@link JsonObject}.
     */
    public static JsonObject fromStoreIgnoreNonConvertibles(final PbStore store) {

        // Lenient conversion that never throws for content; when an address has both a sub-store
        // and a value, the sub-store wins and the value is dropped.
        return Builder.fromStoreIgnoreNonConvertibles(store).build();
    }

    /**
     * Builds a new JSONObject holding the same top-level names and values, so later puts or
     * removes on one map do not add or drop members in the other.
     */
    private static JSONObject copyJSONObject(final JSONObject object) {

        checkNotNull(object, "object");

        // Uses getNames so that an empty source gives a zero-length array rather than the null
        // that JSONObject.getNames returns.
        final String[] names = getNames(object);

        return new JSONObject(object, names);
    }

    /**
     * Null-safe wrapper over JSONObject.getNames, which yields null for an object without members;
     * callers can iterate the result directly.
     */
    private static String[] getNames(final JSONObject object) {

        checkNotNull(object, "object");

        final String[] names = JSONObject.getNames(object);

        if (names == null) {

            return new String[]{};
        } else {

            return names;
        }
    }

    /**
     * Recursive strict conversion: string members become store values, object members become
     * sub-stores converted the same way, and any other member aborts the whole conversion with an
     * exception naming the member.
     */
    private static PbStore toStoreImpl(final JSONObject object) throws PbConversionException {

        final String[] names = getNames(object);

        // An object without members maps to the shared empty store instead of a freshly built one.
        if (names.length == 0) {

            return PbStore.getEmptyInstance();
        }

        final PbStore.Builder builder = PbStore.Builder.newInstance();

        for (final String name : names) {

            // Each member name must be a valid store address; the check runs before the value is
            // read, so a bad name fails even when its value would convert.
            PbStoreAddress.check(name);

            String storeValue;

            // getString throwing is taken to mean "not a string"; the null then sends the member
            // down the object branch below.
            try {

                storeValue = object.getString(name);
            } catch (final JSONException e1) {

                storeValue = null;
            }

            if (storeValue != null) {

                builder
                        .setValue(name, storeValue);
            } else {

                JSONObject objectValue;

                try {

                    objectValue = object.getJSONObject(name);
                } catch (final JSONException e2) {

                    objectValue = null;
                }

                // Neither a string nor an object, for example {"n":5} or {"l":[1]}, so the member
                // cannot be represented in a store.
                if (objectValue == null) {

                    throw JsonUnsupportedToStoreConversionDataTypeException.newInstance(name);
                }

                builder
                        .setStore(name, toStoreImpl(objectValue));
            }
        }

        return builder
                .build();
    }

    /**
     * Same walk as toStoreImpl, but it skips members with invalid address names and members that
     * are neither strings nor objects instead of throwing; {"a":"x","b":true} gives a store with
     * only a.
     */
    private static PbStore toStoreIgnoreNonConvertiblesImpl(final JSONObject object) {

        final String[] names = getNames(object);

        if (names.length == 0) {

            return PbStore.getEmptyInstance();
        }

        final PbStore.Builder builder = PbStore.Builder.newInstance();

        for (final String name : names) {

            // Invalid names are skipped silently rather than checked, unlike the strict variant.
            if (PbStoreAddress.isOk(name)) {

                String storeValue;

                try {

                    storeValue = object.getString(name);
                } catch (final JSONException e1) {

                    storeValue = null;
                }

                if (storeValue != null) {

                    builder
                            .setValue(name, storeValue);
                } else {

                    JSONObject objectValue;

                    try {

                        objectValue = object.getJSONObject(name);
                    } catch (final JSONException e2) {

                        objectValue = null;
                    }

                    // A member that is neither a string nor an object falls through both branches
                    // and is omitted.
                    if (objectValue != null) {

                        builder
                                .setStore(name, toStoreIgnoreNonConvertiblesImpl(objectValue));
                    }
                }
            }
        }

        return builder.build();
    }

    /**
     * Classification of a raw org.json value into PbJsonType is done entirely by JsonInternals;
     * this wrapper only adds the null check.
     */
    private static PbJsonType getType(final Object object) {

        checkNotNull(object, "object");

        return JsonInternals.getType(object);
    }

    /**
     * Used by Builder.build; copying means later puts on the builder do not add members to an
     * already built object.
     */
    private JsonObject(final Builder builder) {

        checkNotNull(builder, "builder");

        this.object = copyJSONObject(builder.object);
    }

    /**
     * Wraps without copying, so the new JsonObject shares the JSONObject it is given; the nested
     * getters rely on this to return views of sub-objects.
     */
    protected JsonObject(final JSONObject object) {

        this.object = object;
    }

    /**
     * Hands out the wrapped map itself; Builder.putArray and putObject store this reference as a
     * member value.
     */
    protected JSONObject passValue() {

        return this.object;
    }

    /**
     * opt gives null only for an absent name, and JSON null comes back as JSONObject.NULL, so a
     * null member yields NULL here instead of an exception.
     */
    public PbJsonType getType(final String name) throws PbJsonMissingMandatoryNameException {

        final Object result = this.object.opt(name);

        if (result == null) {

            throw new PbJsonMissingMandatoryNameException(name);
        }

        return getType(result);
    }

    /**
     * True for a member explicitly set to JSON null too, because opt returns the JSONObject.NULL
     * sentinel and not Java null for it.
     */
    public boolean hasName(final String name) {

        checkNotNull(name, "name");

        return this.object.opt(name) != null;
    }

    /**
     * Returns a fresh array each call, empty rather than null when there are no members; order
     * follows JSONObject.getNames.
     */
    @GwtIncompatible
    public String[] getNames() {

        final String[] result = JSONObject.getNames(this.object);

        if (result == null) {

            return new String[]{};
        } else {

            return result;
        }
    }

    /**
     * Throws when the member is missing; a present member of any type other than NULL is passed to
     * checkType with NULL expected.
     */
    public void checkIsNull(final String name) throws PbJsonMissingMandatoryNameException, JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object result = this.object.opt(name);

        if (result == null) {

            throw new PbJsonMissingMandatoryNameException(name);
        }

        checkType(name, getType(result), PbJsonType.NULL);
    }

    /**
     * Tri-state by outcome: absent gives false, JSON null gives true, and a present non-null
     * member is passed to checkType with NULL expected.
     */
    public boolean isNullPresent(final String name) throws JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object result = this.object.opt(name);

        if (result == null) {

            return false;
        }

        checkType(name, getType(result), PbJsonType.NULL);

        return true;
    }

    /**
     * Mandatory getter pattern shared by the "2" methods: look up with opt, throw
     * PbJsonMissingMandatoryNameException when absent, then checkType against the expected kind
     * before casting.
     */
    public JsonArray getArray2(final String name) throws PbJsonMissingMandatoryNameException, JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object opt = this.object.opt(name);

        if (opt == null) {

            throw new PbJsonMissingMandatoryNameException(name);
        }

        checkType(name, getType(opt), PbJsonType.ARRAY);

        // The returned JsonArray wraps the stored JSONArray directly, since no copy is made here.
        return new JsonArray((JSONArray) opt);
    }

    public JsonObject getObject2(final String name) throws PbJsonMissingMandatoryNameException, JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object opt = this.object.opt(name);

        if (opt == null) {

            throw new PbJsonMissingMandatoryNameException(name);
        }

        checkType(name, getType(opt), PbJsonType.OBJECT);

        // The result wraps the nested JSONObject itself through the protected constructor, so it
        // is a view and not a copy.
        return new JsonObject((JSONObject) opt);
    }

    public String getString2(final String name) throws PbJsonMissingMandatoryNameException, JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object opt = this.object.opt(name);

        if (opt == null) {

            throw new PbJsonMissingMandatoryNameException(name);
        }

        final PbJsonType type = getType(opt);
        checkType(name, type, PbJsonType.STRING);

        // The cast relies on checkType having accepted STRING just above; the raw value is
        // returned as stored.
        return (String) opt;
    }

    public boolean getBool2(final String name) throws PbJsonMissingMandatoryNameException, JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object opt = this.object.opt(name);

        if (opt == null) {

            throw new PbJsonMissingMandatoryNameException(name);
        }

        final PbJsonType type = getType(opt);
        checkType(name, type, PbJsonType.BOOLEAN);

        // Unboxing relies on checkType having accepted BOOLEAN for this value.
        return (Boolean) opt;
    }

    /**
     * Strict about representation: only an Integer value passes, so a member parsed as Long (for
     * example 5000000000) or as a decimal such as 3.5 throws JsonNumberIsNotAnIntException.
     */
    public int getInt2(final String name) throws PbJsonMissingMandatoryNameException, JsonUnexpectedTypeException, JsonNumberIsNotAnIntException {

        checkNotNull(name, "name");

        final Object opt = this.object.opt(name);

        if (opt == null) {

            throw new PbJsonMissingMandatoryNameException(name);
        }

        final PbJsonType type = getType(opt);
        checkType(name, type, PbJsonType.NUMBER);

        if (opt instanceof Integer) {

            return (Integer) opt;
        } else {

            throw new JsonNumberIsNotAnIntException(name, opt.toString());
        }
    }

    /**
     * Integer values are widened and Long values returned as is; any other number representation,
     * for example 2.0 stored as Double, throws JsonNumberIsNotALongException.
     */
    public long getLong2(final String name) throws PbJsonMissingMandatoryNameException, JsonUnexpectedTypeException, JsonNumberIsNotALongException {

        checkNotNull(name, "name");

        final Object opt = this.object.opt(name);

        if (opt == null) {

            throw new PbJsonMissingMandatoryNameException(name);
        }

        final PbJsonType type = getType(opt);
        checkType(name, type, PbJsonType.NUMBER);

        if (opt instanceof Integer) {

            return ((Integer) opt).longValue();
        } else if (opt instanceof Long) {

            return (Long) opt;
        } else {

            throw new JsonNumberIsNotALongException(name, opt.toString());
        }
    }

    /**
     * Integer, Long and Double are all accepted; any other NUMBER representation is converted with
     * Number.doubleValue.
     */
    public double getDouble2(final String name) throws PbJsonMissingMandatoryNameException, JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object opt = this.object.opt(name);

        if (opt == null) {

            throw new PbJsonMissingMandatoryNameException(name);
        }

        final PbJsonType type = getType(opt);
        checkType(name, type, PbJsonType.NUMBER);

        // Boxed types are tested from narrowest to widest; the general Number branch covers other
        // numeric representations that JsonInternals classifies as NUMBER.
        if (opt instanceof Integer) {

            return ((Integer) opt).doubleValue();
        } else if (opt instanceof Long) {

            return ((Long) opt).doubleValue();
        } else if (opt instanceof Double) {

            return (Double) opt;
        } else if (opt instanceof Number) {

            return ((Number) opt).doubleValue();
        } else {

            throw new PbUnreachableCodeError();
        }
    }

    /**
     * Unlike getType(String), an absent name gives empty instead of an exception; a JSON null
     * member gives NULL.
     */
    public PbOptional<PbJsonType> getOptionalType(final String name) throws PbJsonMissingMandatoryNameException {

        final Object result = this.object.opt(name);

        if (result == null) {

            return PbOptional.empty();
        }

        return PbOptional.of(getType(result));
    }

    /**
     * Optional getter pattern: absent gives empty; with acceptNull a JSON null also gives empty;
     * otherwise the member must match the expected type, so a null member without acceptNull is
     * rejected by checkType.
     */
    public PbOptional<JsonObject> getOptionalObject2(final String name, final boolean acceptNull) throws JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object result = this.object.opt(name);

        if (result == null) {

            return PbOptional.empty();
        }

        if (acceptNull) {

            // The type check runs before checkType, so with acceptNull set, {"x":null} yields
            // empty rather than a type error.
            if (getType(result).equals(PbJsonType.NULL)) {

                return PbOptional.empty();
            }
        }

        // Reached with a non-null member, or with a null member when acceptNull is false; in that
        // second case the NULL type does not match OBJECT.
        checkType(name, getType(result), PbJsonType.OBJECT);

        return PbOptional.of(new JsonObject((JSONObject) result));
    }

    public PbOptional<JsonArray> getOptionalArray2(final String name, final boolean acceptNull) throws JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object result = this.object.opt(name);

        if (result == null) {

            return PbOptional.empty();
        }

        if (acceptNull) {

            if (getType(result).equals(PbJsonType.NULL)) {

                return PbOptional.empty();
            }
        }

        checkType(name, getType(result), PbJsonType.ARRAY);

        // Like the mandatory getter, the returned array shares the stored JSONArray.
        return PbOptional.of(new JsonArray((JSONArray) result));
    }

    public PbOptional<String> getOptionalString2(final String name, final boolean acceptNull) throws JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object result = this.object.opt(name);

        if (result == null) {

            return PbOptional.empty();
        }

        if (acceptNull) {

            if (getType(result).equals(PbJsonType.NULL)) {

                return PbOptional.empty();
            }
        }

        checkType(name, getType(result), PbJsonType.STRING);

        // The cast follows the STRING check, so the value is the stored string unchanged.
        return PbOptional.of((String) result);
    }

    public PbOptional<Boolean> getOptionalBool2(final String name, final boolean acceptNull) throws JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object result = this.object.opt(name);

        if (result == null) {

            return PbOptional.empty();
        }

        if (acceptNull) {

            if (getType(result).equals(PbJsonType.NULL)) {

                return PbOptional.empty();
            }
        }

        checkType(name, getType(result), PbJsonType.BOOLEAN);

        return PbOptional.of((Boolean) result);
    }

    /**
     * Same representation rule as getInt2: a present number that is not stored as an Integer
     * throws instead of giving empty.
     */
    public PbOptional<Integer> getOptionalInt2(final String name, final boolean acceptNull) throws JsonUnexpectedTypeException, JsonNumberIsNotAnIntException {

        checkNotNull(name, "name");

        final Object result = this.object.opt(name);

        if (result == null) {

            return PbOptional.empty();
        }

        if (acceptNull) {

            if (getType(result).equals(PbJsonType.NULL)) {

                return PbOptional.empty();
            }
        }

        checkType(name, getType(result), PbJsonType.NUMBER);

        if (result instanceof Integer) {

            return PbOptional.of((Integer) result);
        } else {

            throw new JsonNumberIsNotAnIntException(name, result.toString());
        }
    }

    /**
     * Accepts Integer by widening and Long directly; a stored Double such as 1.5 throws
     * JsonNumberIsNotALongException.
     */
    public PbOptional<Long> getOptionalLong2(final String name, final boolean acceptNull) throws JsonUnexpectedTypeException, JsonNumberIsNotALongException {

        checkNotNull(name, "name");

        final Object result = this.object.opt(name);

        if (result == null) {

            return PbOptional.empty();
        }

        if (acceptNull) {

            if (getType(result).equals(PbJsonType.NULL)) {

                return PbOptional.empty();
            }
        }

        checkType(name, getType(result), PbJsonType.NUMBER);

        if (result instanceof Integer) {

            return PbOptional.of(((Integer) result).longValue());
        } else if (result instanceof Long) {

            return PbOptional.of((Long) result);
        } else {

            throw new JsonNumberIsNotALongException(name, result.toString());
        }
    }

    /**
     * Converts whichever boxed number is stored to a double, in the same order as getDouble2.
     */
    public PbOptional<Double> getOptionalDouble2(final String name, final boolean acceptNull) throws JsonUnexpectedTypeException {

        checkNotNull(name, "name");

        final Object result = this.object.opt(name);

        if (result == null) {

            return PbOptional.empty();
        }

        if (acceptNull) {

            if (getType(result).equals(PbJsonType.NULL)) {

                return PbOptional.empty();
            }
        }

        checkType(name, getType(result), PbJsonType.NUMBER);

        if (result instanceof Integer) {

            return PbOptional.of(((Integer) result).doubleValue());
        } else if (result instanceof Long) {

            return PbOptional.of(((Long) result).doubleValue());
        } else if (result instanceof Double) {

            return PbOptional.of((Double) result);
        } else if (result instanceof Number) {

            return PbOptional.of(((Number) result).doubleValue());
        } else {

            throw new PbUnreachableCodeError();
        }
    }

    /**
     * Builds a new HashSet on each call, so changing the result never affects this object.
     */
    public Set<String> keySet() {

        final String[] result = JSONObject.getNames(this.object);

        if (result == null) {

            // No members at all.
            // JSONObject returns null, we return an empty set.
            return new HashSet<>();
        } else {

            final Set<String> set = new HashSet<>();

            for (final String key : result) {

                set.add(key);
            }

            return set;
        }
    }

    /**
     * The null check comes before the lookup so that a JSON null member and an absent member both
     * give empty, instead of returning the NULL sentinel.
     */
    public PbOptional<Object> get(final String key) {

        checkNotNull(key, "key");

        if (isNullObject(key)) {

            return PbOptional.empty();
        }

        try {

            return PbOptional.of(
                    this.object.get(key));
        } catch (final JSONException e) {

            return PbOptional.empty();
        }
    }

    /**
     * No separate null test is needed: getJSONArray throws for a missing member, a JSON null, or
     * any non-array, and each of these becomes empty.
     */
    public PbOptional<JsonArray> getArray(final String key) {

        checkNotNull(key, "key");

        try {

            return PbOptional.of(
                    new JsonArray(
                            this.object.getJSONArray(key)));
        } catch (final JSONException e) {

            return PbOptional.empty();
        }
    }

    /**
     * Lenient array read: a real array is returned as is, and a single scalar or object member is
     * wrapped in a one-element array, so {"a":"x"} gives ["x"].
     */
    public PbOptional<JsonArray> tryGetArray(final String key) {

        checkNotNull(key, "key");

        try {

            return PbOptional
                    .of(new JsonArray(this.object.getJSONArray(key)));
        } catch (final JSONException ignored) {

            // get already maps absent and JSON null members to empty, so those cases return empty
            // below.
            final PbOptional<Object> singleArrayObject = get(key);

            if (!singleArrayObject.isPresent()) {

                return PbOptional.empty();
            } else {

                // The instanceof chain mirrors the value types the builder can store; each branch
                // builds a fresh one-element array holding that value.
                if (singleArrayObject.get() instanceof JSONObject) {

                    return PbOptional.of(
                            JsonArray.Builder.newInstance()
                                    .add(new JsonObject((JSONObject) singleArrayObject.get())
                                    )
                                    .build()
                    );
                } else if (singleArrayObject.get() instanceof String) {

                    return PbOptional.of(
                            JsonArray.Builder.newInstance()
                                    .add((String) singleArrayObject.get())
                                    .build()
                    );
                } else if (singleArrayObject.get() instanceof Double) {

                    return PbOptional.of(
                            JsonArray.Builder.newInstance()
                                    .add((Double) singleArrayObject.get())
                                    .build()
                    );
                } else if (singleArrayObject.get() instanceof Long) {

                    return PbOptional.of(
                            JsonArray.Builder.newInstance()
                                    .add((Long) singleArrayObject.get())
                                    .build()
                    );
                } else if (singleArrayObject.get() instanceof Integer) {

                    return PbOptional.of(
                            JsonArray.Builder.newInstance()
                                    .add((Integer) singleArrayObject.get())
                                    .build()
                    );
                } else if (singleArrayObject.get() instanceof Boolean) {

                    return PbOptional.of(
                            JsonArray.Builder.newInstance()
                                    .add((Boolean) singleArrayObject.get())
                                    .build()
                    );
                } else {

                    throw new PbUnreachableCodeError();
                }
            }
        }
    }

    /**
     * Empty for an absent member, JSON null, or a member that is not an object; the present result
     * shares the nested JSONObject.
     */
    public PbOptional<JsonObject> getObject(final String key) {

        checkNotNull(key, "key");

        if (isNullObject(key)) {

            return PbOptional.empty();
        }

        try {

            return PbOptional.of(new JsonObject(this.object.getJSONObject(key)));
        } catch (final JSONException e) {

            return PbOptional.empty();
        }
    }

    /**
     * Whatever getString rejects becomes empty rather than an exception.
     */
    public PbOptional<String> getString(final String key) {

        checkNotNull(key, "key");

        if (isNullObject(key)) {

            return PbOptional.empty();
        }

        try {

            return PbOptional.of(this.object.getString(key));
        } catch (final JSONException e) {

            return PbOptional.empty();
        }
    }

    /**
     * Falls back to parsing the member's text when getDouble rejects it; text such as "abc" fails
     * both and gives empty.
     */
    public PbOptional<Double> getDouble(final String key) {

        checkNotNull(key, "key");

        if (isNullObject(key)) {

            return PbOptional.empty();
        }

        try {

            return PbOptional.of(this.object.getDouble(key));
        } catch (final JSONException e) {

            // Both the missing-string case and the unparsable-number case are caught together, so
            // the fallback never throws.
            try {

                return PbOptional.of(new Double(this.object.getString(key)));
            } catch (final JSONException | NumberFormatException ee) {

                return PbOptional.empty();
            }

        }
    }

    /**
     * Same two-step read as getDouble but with Long parsing; text with a fraction, such as "1.5",
     * fails Long parsing and gives empty.
     */
    public PbOptional<Long> getLong(final String key) {

        checkNotNull(key, "key");

        if (isNullObject(key)) {

            return PbOptional.empty();
        }

        try {

            return PbOptional.of(this.object.getLong(key));
        } catch (final JSONException e) {

            try {

                return PbOptional.of(new Long(this.object.getString(key)));
            } catch (final JSONException | NumberFormatException ee) {

                return PbOptional.empty();
            }
        }
    }

    /**
     * Integer parsing in the fallback rejects values beyond the int range, for example
     * "3000000000", so such text gives empty.
     */
    public PbOptional<Integer> getInt(final String key) {

        checkNotNull(key, "key");

        if (isNullObject(key)) {

            return PbOptional.empty();
        }

        try {

            return PbOptional.of(this.object.getInt(key));
        } catch (final JSONException e) {

            try {

                return PbOptional.of(new Integer(this.object.getString(key)));
            } catch (final JSONException | NumberFormatException ee) {

                return PbOptional.empty();
            }
        }
    }

    /**
     * No string fallback here, so a member that getBoolean rejects simply gives empty.
     */
    public PbOptional<Boolean> getBool(final String key) {

        checkNotNull(key, "key");

        if (isNullObject(key)) {

            return PbOptional.empty();
        }

        try {

            return PbOptional.of(this.object.getBoolean(key));
        } catch (final JSONException e) {

            return PbOptional.empty();
        }
    }

    /**
     * @deprecated use {@link #toStore()}.
     */
    @Deprecated
    public PbStore toStoreDeprecated() {

        // The order of the probes below decides the mapping: object, then array, then number, then
        // string, and anything left over is stored as an empty sub-store.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        final Set<String> keys = keySet();

        for (final String key : keys) {

            final PbOptional<JsonObject> object = getObject(key);
            if (object.isPresent()) {

                // JsonObject.
                storeBuilder.setStore(key, object.get().toStoreDeprecated());
            } else {

                final PbOptional<JsonArray> array = getArray(key);
                if (array.isPresent()) {

                    // JsonArray.
                    storeBuilder.setStore(key, array.get().toStoreDeprecated());
                } else {

                    // Because numbers are tried before strings and getDouble falls back to parsing
                    // text, a string member "12" is stored as the double 12.0, not as the string
                    // "12".
                    final PbOptional<Double> number = getDouble(key);
                    if (number.isPresent()) {

                        // Number.
                        storeBuilder.setValueDouble(key, number.get());
                    } else {

                        final PbOptional<String> string = getString(key);
                        if (string.isPresent()) {

                            storeBuilder.setValue(key, string.get());
                        } else {

                            // JsonNull.
                            storeBuilder.setStore(key, PbStore.getEmptyInstance());
                        }
                    }
                }
            }
        }

        return storeBuilder.build();
    }

    /**
     * Converts the {@link JsonObject} to a {@link Store}.
     *
     * @return The converted {@link Store}.
     * @throws ConversionException When conversion fails due to an unsupported conversion.
     */
    public PbStore toStore() throws PbConversionException {

        // Strict conversion; see toStoreImpl for which member kinds are accepted.
        return toStoreImpl(this.object);
    }

    /**
     * Structural comparison: equal member counts, then for each name of this object the same kind
     * and an equal value on the other side, recursing into objects and arrays.
     */
    @com.google.common.annotations.GwtIncompatible
    public boolean equalsToJsonObject(final JsonObject other) {

        checkNotNull(other, "other");

        final String[] names = getNames();
        final String[] otherNames = other.getNames();

        // With equal counts, checking that every name here matches in other is enough to conclude
        // both have the same names.
        if (names.length != otherNames.length) {

            return false;
        }

        for (final String name : names) {

            try {

                final PbJsonType type = getType(name);

                //noinspection EnumSwitchStatementWhichMissesCases
                switch (type) {

                    case OBJECT:
                        if (!getObject(name).get().equalsToJsonObject(other.getObject(name).get())) {

                            return false;
                        }
                        break;
                    case ARRAY:
                        if (!getArray(name).get().equalsToJsonArray(other.getArray(name).get())) {

                            return false;
                        }
                        break;
                    case STRING:
                        if (!getString(name).get().equals(other.getString(name).get())) {

                            return false;
                        }
                        break;
                    case NUMBER:
                        // Uses the boxed equals, so the representation matters: 1 stored as
                        // Integer and 1 stored as Long compare unequal, as do 1 and 1.0; an absent
                        // member on the other side makes opt return null, which also compares
                        // unequal.
                        if (!this.object.get(name).equals(other.object.opt(name))) {

                            return false;
                        }
                        break;
                    case BOOLEAN:
                        if (getBool(name).get() != other.getBool(name).get()) {

                            return false;
                        }
                        break;
                    case NULL:
                        // Asks other for the type directly; if other lacks the name, getType
                        // throws and the catch below returns false.
                        if (other.getType(name) != PbJsonType.NULL) {

                            return false;
                        }
                        break;
                }
            } catch (final PbJsonMissingMandatoryNameException ignored) {

                // The catches turn a failed lookup on either side, such as a missing name or a
                // mismatched kind, into a false result instead of an error.
                return false;
            } catch (final NoSuchElementException ignored) {

                return false;
            }
        }

        return true;
    }

    /**
     * Converts the {@link JsonObject} to a {@link Store}.
     *
     * @return The converted {@link Store}.
     */
    public PbStore toStoreAssertConvertible() {

        // Strict conversion whose failure becomes an AssertionError; for objects known to hold
        // only strings and sub-objects.
        try {

            return toStore();
        } catch (final PbConversionException e) {

            throw new AssertionError(e);
        }
    }

    /**
     * Converts the {@link JsonObject} to a {@link Store}.
     *
     * @return The converted {@link Store}.
     */
    public PbStore toStoreIgnoreNonIgnoreConvertibles() {

        // Lenient conversion; invalid names and members of unsupported kinds are omitted, see
        // toStoreIgnoreNonConvertiblesImpl.
        return toStoreIgnoreNonConvertiblesImpl(this.object);
    }

    @GwtIncompatible
    public Map<String, Object> asMap() {

        // Delegates to JSONObject.toMap, which builds the map from the wrapped members.
        return this.object.toMap();
    }

    public Builder newBuilder() {

        // The builder starts from a top-level copy, so puts on it do not add members to this
        // instance.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        int result = this.hash;

        // A computed result of 0 is indistinguishable from "not cached" and would be recomputed
        // each call; for example, a JsonInternals hash of 5 caches 31*1+5 = 36.
        if (result == 0) {

            final int prime = 31;

            result = 1;
            result = prime * result + JsonInternals.hashCode(this.object);

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {

            return true;
        }

        if (!(obj instanceof JsonObject)) {

            return false;
        }

        final JsonObject other = (JsonObject) obj;

        // A cheap early exit: two cached hashes that differ prove inequality, but equal or
        // uncached hashes still need the full comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {

            return false;
        }

        // The full comparison is left to JsonInternals.equal, which must agree with
        // JsonInternals.hashCode for the cached-hash shortcut above to hold.
        if (!JsonInternals.equal(this.object, other.object)) {

            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        return this.object.toString();
    }

    public String toString(final int indentFactor) {

        // indentFactor is passed to JSONObject.toString, where a positive value gives multi-line
        // output with that many spaces per nesting level.
        return this.object.toString(indentFactor);
    }

    @Override
    public PbBuffer toBuffer(final Charset charset) {

        // Serializes compactly, the same text as toString().
        final String data = this.object.toString();

        // The capacity is sized 10% above the character count, truncated to int, for example 200
        // characters give 220, leaving slack for characters that encode to more than one byte.
        return PbBuffer.Builder.newInstance(
                (int) (data.length() * 1.1))
                .append(data, charset)
                .build();
    }

    /**
     * True both when the key is absent and when it maps to JSON null, which is how
     * JSONObject.isNull behaves; the plain getters use this to return empty in either case.
     */
    private boolean isNullObject(final String key) {

        /*
         * for internal use only
         *
         */
        return this.object.isNull(key);
    }

    /**
     * Mutable companion that collects members into its own JSONObject; build snapshots it into a
     * new JsonObject, and the builder can keep being changed and built again.
     */
    public static final class Builder {

        /**
         * The map the put methods write into; it is created per builder and copied out on each
         * build.
         */
        public final JSONObject object;

        public static Builder newInstance() {

            return new Builder();
        }

        public static Builder copyOf(final JsonObject source) {

            return new Builder(source);
        }

        /**
         * Strict store-to-builder conversion: an address with only a value becomes a string
         * member, one with only a sub-store becomes a nested object converted recursively, and one
         * with both throws a collision exception.
         */
        public static Builder fromStore(final PbStore store) throws PbConversionException {

            checkNotNull(store, "store");

            final Builder builder = newInstance();

            for (final PbStore.Entry e : store.entries()) {

                // The value is tested first so that the value-and-store collision is caught before
                // either member is written.
                if (e.getOptionalValue().isPresent()) {

                    if (e.getOptionalStore().isPresent()) {

                        throw SubStoreAndValueAddressCollisionException.newInstance(e.getAddress());
                    } else {

                        builder
                                .putString(e.getAddress().toString(), e.getValue());
                    }
                } else {

                    // An entry with neither a value nor a sub-store is skipped and adds no member.
                    if (e.getOptionalStore().isPresent()) {

                        builder
                                .putObject(
                                        e.getAddress().toString(),
                                        JsonObject.fromStore(e.getStore()));
                    }
                }
            }

            return builder;
        }

        public static Builder fromStoreAssertConvertible(final PbStore store) {

            try {

                return fromStore(store);
            } catch (final PbConversionException e) {

                throw new AssertionError(e);
            }
        }

        /**
         * Lenient variant with the opposite priority: a sub-store is taken first, so a colliding
         * value at the same address is dropped instead of failing.
         */
        public static Builder fromStoreIgnoreNonConvertibles(final PbStore store) {

            checkNotNull(store, "store");

            final Builder builder = newInstance();

            for (final PbStore.Entry e : store.entries()) {

                if (e.getOptionalStore().isPresent()) {

                    builder
                            .putObject(
                                    e.getAddress().toString(),
                                    JsonObject.fromStoreIgnoreNonConvertibles(e.getStore()));
                } else {

                    if (e.getOptionalValue().isPresent()) {

                        builder
                                .putString(e.getAddress().toString(), e.getValue());
                    }
                }
            }

            return builder;
        }

        private Builder() {

            // Starts from an empty map; build on a fresh builder gives an object without members,
            // as DEFAULT_INSTANCE does.
            this.object = new JSONObject();
        }

        private Builder(final JsonObject source) {

            checkNotNull(source, "source");

            // Copies the source's top-level members so that puts and removes here leave the source
            // unchanged.
            this.object = copyJSONObject(source.object);
        }

        public Builder setVersion(final int value) {

            try {
                // The key is a non-null constant, so the JSONException branch is not expected to
                // run.
                this.object.put(JSON_VERSION, value);
                return this;
            } catch (final JSONException e) {

                throw new PbUnreachableCodeError();
            }
        }

        public boolean isNull(final String key) {

            // True for an absent key as well as for a JSON null member; use hasKey to tell the two
            // apart.
            return this.object.isNull(key);
        }

        public Builder setNull(final String key) {

            checkNotNull(key, "key");

            // Writes the JSON null sentinel; unlike putNull it does not catch JSONException.
            this.object.put(key, JSONObject.NULL);
            return this;
        }

        public boolean remove(final String key) {

            checkNotNull(key, "key");

            // JSONObject.remove returns the previous value, so false means the key was absent; a
            // member holding JSON null still counts as removed because the sentinel is not Java
            // null.
            final Object result = this.object.remove(key);

            return result != null;
        }

        public PbOptional<Object> get(final String key) {

            checkNotNull(key, "key");

            // As in JsonObject.get, JSON null and absent both give empty instead of the sentinel.
            if (isNull(key)) {

                return PbOptional.empty();
            }

            try {

                return PbOptional.of(
                        this.object.get(key));
            } catch (final JSONException e) {

                return PbOptional.empty();
            }
        }

        /**
         * Dispatches on the concrete element kind; only JsonObject and JsonArray are handled, and
         * any other JsonElement ends in PbUnreachableCodeError.
         */
        @com.google.common.annotations.GwtIncompatible
        public Builder put(final String key, JsonElement value) {

            checkNotNull(key, "key");
            checkNotNull(value, "value");

            if (value instanceof JsonObject) {

                return putObject(key, (JsonObject) value);
            } else if (value instanceof JsonArray) {

                return putArray(key, (JsonArray) value);
            } else {

                throw new PbUnreachableCodeError();
            }
        }

        /**
         * Routes each supported boxed type to its typed put, so a Long still gets putLong's 2^53−1
         * handling; any other value is written raw into the map.
         */
        @SuppressWarnings("ChainOfInstanceofChecks")
        @Deprecated
        public <V> Builder put(final String key, final V value) {

            checkNotNull(key, "key");
            checkNotNull(value, "value");

            if (value instanceof JsonArray) {

                return putArray(key, (JsonArray) value);
            } else if (value instanceof JsonObject) {

                return putObject(key, (JsonObject) value);
            } else if (value instanceof String) {

                return putString(key, (String) value);
            } else if (value instanceof Double) {

                return putDouble(key, (Double) value);
            } else if (value instanceof Long) {

                return putLong(key, (Long) value);
            } else if (value instanceof Integer) {

                return putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {

                return putBool(key, (Boolean) value);
            } else {

                // Fallback for unlisted types; the value is stored as given, and a JSONException
                // from put becomes PbUnreachableCodeError.
                try {

                    this.object.put(key, value);
                } catch (final JSONException e) {

                    throw new PbUnreachableCodeError();
                }

                return this;
            }
        }

        /**
         * Same single-value-to-one-element-array rule as JsonObject.tryGetArray, applied to the
         * builder's current members.
         */
        public PbOptional<JsonArray> tryGetArray(final String key) {

            checkNotNull(key, "key");

            try {

                return PbOptional.of(
                        new JsonArray(this.object.getJSONArray(key)));
            } catch (final JSONException ignored) {

                final PbOptional<Object> singleArrayObject = get(key);

                if (!singleArrayObject.isPresent()) {

                    return PbOptional.empty();
                } else {

                    if (singleArrayObject.get() instanceof JSONObject) {

                        return PbOptional.of(
                                JsonArray.Builder.newInstance()
                                        .add(new JsonObject((JSONObject) singleArrayObject.get())
                                        )
                                        .build()
                        );
                    } else if (singleArrayObject.get() instanceof String) {

                        return PbOptional.of(
                                JsonArray.Builder.newInstance()
                                        .add((String) singleArrayObject.get())
                                        .build()
                        );
                    } else if (singleArrayObject.get() instanceof Double) {

                        return PbOptional.of(
                                JsonArray.Builder.newInstance()
                                        .add((Double) singleArrayObject.get())
                                        .build()
                        );
                    } else if (singleArrayObject.get() instanceof Long) {

                        return PbOptional.of(
                                JsonArray.Builder.newInstance()
                                        .add((Long) singleArrayObject.get())
                                        .build()
                        );
                    } else if (singleArrayObject.get() instanceof Integer) {

                        return PbOptional.of(
                                JsonArray.Builder.newInstance()
                                        .add((Integer) singleArrayObject.get())
                                        .build()
                        );
                    } else if (singleArrayObject.get() instanceof Boolean) {

                        return PbOptional.of(
                                JsonArray.Builder.newInstance()
                                        .add((Boolean) singleArrayObject.get())
                                        .build()
                        );
                    } else {

                        throw new PbUnreachableCodeError();
                    }
                }
            }
        }

        public Builder putArray(final String key, final JsonArray array) {

            checkNotNull(key, "key");
            checkNotNull(array, "array");

            try {

                // Stores the array's own JSONArray, so the builder's member and the JsonArray
                // share the same list.
                this.object.put(key, array.passValue());
            } catch (final JSONException e) {

                throw new PbUnreachableCodeError();
            }

            return this;
        }

        public PbOptional<JsonObject> getObject(final String key) {

            checkNotNull(key, "key");

            if (isNull(key)) {

                return PbOptional.empty();
            }

            try {

                // The result shares the nested JSONObject held by this builder, so a later build
                // snapshot and this view refer to the same nested map.
                return PbOptional.of(
                        new JsonObject(this.object.getJSONObject(key)));
            } catch (final JSONException e) {

                return PbOptional.empty();
            }
        }

        public Builder putObject(final String key, final JsonObject jsonObject) {

            checkNotNull(key, "key");
            checkNotNull(jsonObject, "jsonObject");

            try {

                // Stores the source's own JSONObject rather than a copy; build copies only the top
                // level, so the nested map stays shared.
                this.object.put(key, jsonObject.passValue());
            } catch (final JSONException e) {

                throw new PbUnreachableCodeError();
            }

            return this;
        }

        public PbOptional<String> getString(final String key) {

            checkNotNull(key, "key");

            if (isNull(key)) {

                return PbOptional.empty();
            }

            try {

                return PbOptional.of(
                        this.object.getString(key));
            } catch (final JSONException e) {

                return PbOptional.empty();
            }
        }

        public Builder putString(final String key, final String value) {

            checkNotNull(key, "key");
            checkNotNull(value, "value");

            try {

                // Replaces any existing member of the same key, whatever its previous type.
                this.object.put(key, value);
            } catch (final JSONException e) {

                throw new PbUnreachableCodeError();
            }

            return this;
        }

        /**
         * Same two-step read as JsonObject.getDouble: a numeric read first, then parsing the
         * string form, with every failure giving empty.
         */
        public PbOptional<Double> getDouble(final String key) {

            checkNotNull(key, "key");

            if (isNull(key)) {

                return PbOptional.empty();
            }

            try {

                return PbOptional.of(
                        this.object.getDouble(key));
            } catch (final JSONException e) {

                try {

                    // Reached when the member is not numeric; text like "2.5" parses to 2.5, while
                    // "x" gives empty.
                    return PbOptional.of(new Double(this.object.getString(key)));
                } catch (final JSONException | NumberFormatException ee) {

                    return PbOptional.empty();
                }
            }
        }

        public Builder putDouble(final String key, final Double value) {

            checkNotNull(key, "key");
            checkNotNull(value, "value");

            try {

                this.object.put(key, value);
            } catch (final JSONException e) {

                throw new PbUnreachableCodeError();
            }

            return this;
        }

        public PbOptional<Long> getLong(final String key) {

            checkNotNull(key, "key");

            if (isNull(key)) {

                return PbOptional.empty();
            }

            try {

                return PbOptional.of(
                        this.object.getLong(key));
            } catch (final JSONException e) {

                try {

                    return PbOptional
                            .of(new Long(this.object.getString(key)));
                } catch (final JSONException | NumberFormatException ee) {

                    return PbOptional.empty();
                }
            }
        }

        /**
         * Numbers above 2^53−1 are written as text, so putLong(9007199254740993L) stores
         * "9007199254740993" and getLong later reads it back through the string fallback.
         */
        public Builder putLong(final String key, final Long value) {

            checkNotNull(key, "key");
            checkNotNull(value, "value");

            if (value > JsonObject.MAX_LONG_VALUE) {

                // Values above the largest integer a double holds exactly
                // are stored as a String so no precision is lost.

                // Fail silently.
                try {

                    // A JSONException here is swallowed, so the builder is returned unchanged
                    // rather than failing.
                    this.object.put(key, value.toString());
                } catch (final JSONException ignored) {
                }
            } else {

                try {

                    // Values at or below the bound, including any negative value, are stored as a
                    // Long.
                    this.object.put(key, value);
                } catch (final JSONException e) {

                    throw new PbUnreachableCodeError();
                }
            }

            return this;
        }

        public PbOptional<Integer> getInt(final String key) {

            checkNotNull(key, "key");

            if (isNull(key)) {

                return PbOptional.empty();
            }

            try {

                return PbOptional.of(this.object.getInt(key));
            } catch (final JSONException e) {

                try {

                    return PbOptional.of(new Integer(this.object.getString(key)));
                } catch (final JSONException | NumberFormatException ee) {

                    return PbOptional.empty();
                }
            }
        }

        public Builder putInt(final String key, final Integer value) {

            checkNotNull(key, "key");
            checkNotNull(value, "value");

            try {

                this.object.put(key, value);
            } catch (final JSONException e) {

                throw new PbUnreachableCodeError();
            }

            return this;
        }

        public PbOptional<Boolean> getBool(final String key) {

            checkNotNull(key, "key");

            if (isNull(key)) {

                return PbOptional.empty();
            }

            try {

                return PbOptional.of(this.object.getBoolean(key));
            } catch (final JSONException e) {

                return PbOptional.empty();
            }
        }

        public Builder putBool(final String key, final Boolean value) {

            checkNotNull(key, "key");
            checkNotNull(value, "value");

            try {

                // Stored as a Boolean, readable with getBool or as the BOOLEAN type after build.
                this.object.put(key, value);
            } catch (final JSONException e) {

                throw new PbUnreachableCodeError();
            }

            return this;
        }

        public Builder putNull(final String key) {

            checkNotNull(key, "key");

            try {

                // Identical effect to setNull; afterwards hasKey is true for the key while isNull
                // and the getters report it as null or empty.
                this.object.put(key, JSONObject.NULL);
            } catch (final JSONException e) {

                throw new PbUnreachableCodeError();
            }

            return this;
        }

        /**
         * Whether a member of the given name is present (also one whose value is null).
         */
        public boolean hasKey(final String key) {

            checkNotNull(key, "key");

            // Differs from isNull, which is also true for an absent key; hasKey is false only when
            // the name is absent.
            return this.object.has(key);
        }

        public JsonObject build() {

            // Each call makes a new JsonObject from a fresh top-level copy, so two builds are
            // equal but not the same instance.
            return new JsonObject(this);
        }

        @Override
        public int hashCode() {

            // Builds a snapshot on every call, so the value tracks the current members and changes
            // after any put.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {

                return true;
            }

            if (!(obj instanceof Builder)) {

                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal when their snapshots compare equal as JsonObjects; since the
            // builders are mutable, this can change after a put.
            return build().equals(other.build());
        }

        @Override
        public String toString() {

            // Serializes a fresh snapshot, the same text the current build would produce.
            return build().toString();
        }
    }
}
