package de.galberex.pb.json;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbUnreachableCodeError;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable array similar to {@code JSONArray}.
 */
@GwtIncompatible
public final class PbJsonArray extends PbJsonElement implements Iterable<Object> {

  /**
   * An empty {@code PbJsonArray} object.
   */
  private static final PbJsonArray DEFAULT_INSTANCE = new PbJsonArray(Builder.newInstance());

  /**
   * Gets an empty collection.
   *
   * @return An empty collection.
   */
  public static PbJsonArray getDefaultInstance() {
    // The same shared instance is returned on every call; the constructor copies the builder's
    // array, so no later builder can change it.
    return DEFAULT_INSTANCE;
  }

  /**
   * Parses a {@code PbJsonArray} instance from a JSON string.
   *
   * <p>
   * If the given optional is empty, returns an empty optional.
   * Otherwise, invokes the parse method.
   *
   * @param jsonString A JSON string to be parsed and not null.
   * @return An optional of a wrapped JSON array or an empty optional.
   */
  public static PbOptional<PbJsonArray> fromString(PbOptional<String> jsonString) {
    if (jsonString.isPresent()) {
      // Parse errors are swallowed by the overload below and surface only as an empty optional.
      return fromString(jsonString.get());
    }
    return PbOptional.empty();
  }

  /**
   * Parses a {@code PbJsonArray} instance from a JSON string.
   *
   * @param jsonString A JSON string to be parsed and not null.
   * @return An optional of a wrapped JSON array or an empty optional.
   */
  public static PbOptional<PbJsonArray> fromString(String jsonString) {
    // parse and, if failed, return an empty optional
    try {
      // A PbParsingException becomes an empty optional, so callers cannot tell malformed input
      // from input that is not an array.
      return PbOptional.of(parse(jsonString));
    } catch (PbParsingException e) {
      // ignore gracefully
      return PbOptional.empty();
    }
  }

  /**
   * Parses a {@code PbJsonArray} instance from a JSON string.
   *
   * @param jsonString A JSON string to be parsed and not null.
   * @return The parsed instance.
   * @throws PbParsingException Thrown if parsing failed.
   */
  public static PbJsonArray parse(String jsonString) throws PbParsingException {
    PbArguments.checkNotNull(jsonString, "jsonString");
    final JSONArray array;
    try {
      // Any JSONException from org.json, such as text that is not a JSON array, is rethrown as a
      // PbParsingException.
      array = new JSONArray(jsonString);
    } catch (JSONException e) {
      throw PbParsingException.newInstance(e);
    }
    // The freshly parsed array has no other reference, so it can be wrapped without a copy.
    return new PbJsonArray(array);
  }

  /**
   * Parses a {@code PbJsonArray} instance from a buffer.
   *
   * @param jsonBuffer A buffer to be parsed and not null.
   * @param charset A charset and not null.
   * @return The parsed instance.
   * @throws PbParsingException Thrown if parsing failed.
   */
  public static PbJsonArray parse(PbBuffer jsonBuffer, Charset charset) throws PbParsingException {
    // The buffer is read into a string before parsing.
    return parse(jsonBuffer.readString(charset));
  }

  /**
   * Parses a {@code PbJsonArray} instance from a UTF8 binary JSON.
   *
   * @param jsonBuffer A JSON buffer to be parsed and not null.
   * @return A {@code PbJsonArray} instance.
   * @throws PbParsingException Thrown if parsing failed.
   */
  public static PbJsonArray parseUtf8(PbBuffer jsonBuffer) throws PbParsingException {
    return parse(jsonBuffer.readString(StandardCharsets.UTF_8));
  }

  /**
   * Parses a {@code PbJsonArray} instance from an ASCII binary JSON.
   *
   * @param jsonBuffer A JSON buffer to be parsed and not null.
   * @return A {@code PbJsonArray} instance.
   * @throws PbParsingException Thrown if parsing failed.
   */
  public static PbJsonArray parseAscii(PbBuffer jsonBuffer) throws PbParsingException {
    return parse(jsonBuffer.readString(StandardCharsets.US_ASCII));
  }

  /**
   * Returns the index as a name.
   *
   * @param index A non-negative integer for an array index.
   * @return The name of the index.
   */
  public static String indexAsName(int index) {
    // For example, index 3 gives "[3]". This name is used in the type-check exceptions.
    return "[" + Integer.toString(index) + "]";
  }

  /**
   * Creates a new {@code JSONArray} holding the same elements as the
   * given array.
   *
   * @param array An array and not null.
   * @return A copy of the array.
   */
  private static JSONArray copyJSONArray(JSONArray array) {
    PbArguments.checkNotNull(array, "array");
    final JSONArray newArray = new JSONArray();
    // The copy is shallow: nested JSONObject and JSONArray elements are put by reference, so the
    // new array shares them with the source.
    for (int i = 0; i < array.length(); i++) {
      newArray.put(array.opt(i));
    }
    return newArray;
  }

  /**
   * Returns the JSON type of an object.
   *
   * @param object An object and not {@code null}.
   * @return The implied JSON type of the object.
   */
  private static PbJsonType getType(Object object) {
    PbArguments.checkNotNull(object, "object");
    // The order matches the element classes org.json stores. Any other class, such as a raw Java
    // null or an unexpected type, ends in the unreachable-code error.
    if (object instanceof String) {
      return PbJsonType.STRING;
    } else if (object instanceof Number) {
      return PbJsonType.NUMBER;
    } else if (object instanceof Boolean) {
      return PbJsonType.BOOLEAN;
    } else if (object instanceof JSONObject) {
      return PbJsonType.OBJECT;
    } else if (object instanceof JSONArray) {
      return PbJsonType.ARRAY;
    } else if (JSONObject.NULL.equals(object)) {
      return PbJsonType.NULL;
    } else {
      throw new PbUnreachableCodeError();
    }
  }

  /**
   * The array.
   */
  private final JSONArray array;

  /**
   * The hash.
   */
  private int hash;

  /**
   * CTOR.
   *
   * @param builder A builder and not null.
   */
  private PbJsonArray(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    // copy array, so later changes to the builder do not affect this instance
    this.array = copyJSONArray(builder.array);
  }

  /**
   * CTOR.
   *
   * <p>
   * Wraps the JSON array argument. The caller must make sure,
   * nothing has access to the argument after passing it to the CTOR.
   *
   * @param array An array and not null.
   */
  protected PbJsonArray(JSONArray array) {
    // No copy is made here. The caller gives up the array, and sub-array getters such as getArray2
    // wrap nested arrays that still belong to their parent.
    PbArguments.checkNotNull(array, "array");
    this.array = array;
  }

  /**
   * Returns the wrapped JSON array.
   *
   * @return The JSON array.
   */
  protected JSONArray passValue() {
    // Builders put this reference into their own arrays, so the same JSONArray may become nested
    // in several arrays.
    return this.array;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Iterator<Object> iterator() {
    return new Iterator<Object>() {

      private int index = 0;

      @Override
      public boolean hasNext() {
        // This counts every entry, including JSON nulls, which next returns as JSONObject.NULL.
        return array.length() > index;
      }

      @Override
      public Object next() {
        // The index advances before the null check. A null entry inside the array is returned as
        // JSONObject.NULL.
        final PbOptional<Object> optional = get(index++);
        if (!optional.isPresent()) {
          if (index <= array.length()) {
            return JSONObject.NULL;
          }
          throw new NoSuchElementException("The iteration has no more elements.");
        }
        return array.opt(index++);
      }
    };
  }

  /**
   * Gets the length.
   *
   * @return The length.
   */
  public int size() {
    return this.array.length();
  }

  /**
   * Checks whether the length is zero.
   *
   * @return {@code true} if the length is zero, {@code false} otherwise.
   */
  public boolean isEmpty() {
    return this.array.length() == 0;
  }
  
  /**
   * Gets the JSON type of the object with the given index.
   *
   * @param index An index.
   * @return The JSON type of the object with the given key.
   * @throws PbJsonMissingMandatoryNameException
   */
  public PbJsonType getType(int index) throws PbJsonMissingMandatoryNameException {
    // These strict getters reject indexes outside the array length. The optional getters below
    // return empty for such indexes instead.
    PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");
    final Object object = this.array.opt(index);
    PbAsserts.assertNotNull(object, "object");
    return getType(object);
  }

  /**
   * Tests whether the index holds a null.
   *
   * @param index An index.
   * @throws PbJsonMissingMandatoryNameException if name does not exist.
   * @throws PbJsonUnexpectedTypeException if name does not point to a
   * null-entry.
   */
  public void checkIsNull(int index)
      throws PbJsonMissingMandatoryNameException, PbJsonUnexpectedTypeException {
    PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");
    final Object object = this.array.opt(index);
    PbAsserts.assertNotNull(object, "object");
    // The index name, for example "[2]", identifies the entry in the type-mismatch exception.
    checkType(indexAsName(index), getType(object), PbJsonType.NULL);
  }

  /**
   * Gets whether a null entry exists for the index.
   *
   * <p>
   * If the entry with the given index is a null-entry, {@code true} is
   * returned. Otherwise, an exception is thrown.
   *
   * @param index An index.
   * @return {@code true} if the entry is a null-entry.
   * @throws PbJsonUnexpectedTypeException
   */
  public boolean isNullPresent(int index) throws PbJsonUnexpectedTypeException {
    PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");
    final Object object = this.array.opt(index);
    PbAsserts.assertNotNull(object, "object");
    // This never returns false: a non-null entry throws instead.
    checkType(indexAsName(index), getType(object), PbJsonType.NULL);
    return true;
  }

  /**
   * Gets a sub-array with the given index.
   *
   * <p>
   * To check against a null entry, call the method
   * {@link PbJsonArray#checkIsNull(int) isNull} method or
   * {@link PbJsonArray#isNullPresent(int) isNullPresent} method.
   *
   * @param index An index.
   * @return A sub-array.
   * @throws PbJsonUnexpectedTypeException
   * @see PbJsonArray#checkIsNull(int)
   * @see PbJsonArray#isNullPresent(int)
   */
  public PbJsonArray getArray2(int index)
      throws PbJsonUnexpectedTypeException {
    PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");
    final Object object = this.array.opt(index);
    PbAsserts.assertNotNull(object, "object");
    checkType(indexAsName(index), getType(object), PbJsonType.ARRAY);
    // The result wraps the nested JSONArray without copying it, so it shares state with this
    // array.
    return new PbJsonArray((JSONArray) object);
  }

  /**
   * Gets a sub-object with the given index.
   *
   * @param index An index.
   * @return A sub-object.
   * @throws PbJsonUnexpectedTypeException thrown if type of null is unexpected or
   * sub-object is missing.
   */
  public PbJsonObject getObject2(int index)
      throws PbJsonUnexpectedTypeException {
    PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");
    final Object object = this.array.opt(index);
    PbAsserts.assertNotNull(object, "object");
    checkType(indexAsName(index), getType(object), PbJsonType.OBJECT);
    return new PbJsonObject((JSONObject) object);
  }

  /**
   * Gets the string with the given index.
   *
   * @param index An index.
   * @return A string.
   * @throws PbJsonUnexpectedTypeException thrown if the entry is not a string.
   */
  public String getString2(int index)
      throws PbJsonUnexpectedTypeException {
    PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");
    final Object object = this.array.opt(index);
    PbAsserts.assertNotNull(object, "object");
    checkType(indexAsName(index), getType(object), PbJsonType.STRING);
    return (String) object;
  }

  /**
   * Gets the bool with the given index.
   *
   * @param index A key.
   * @return A bool.
   * @throws PbJsonUnexpectedTypeException thrown if the entry is not a bool.
   */
  public boolean getBool2(int index)
      throws PbJsonUnexpectedTypeException {
    PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");
    final Object object = this.array.opt(index);
    PbAsserts.assertNotNull(object, "object");
    checkType(indexAsName(index), getType(object), PbJsonType.BOOLEAN);
    return (boolean) object;
  }

  /**
   * Gets the 32-bit number with the given index.
   *
   * @param index An index.
   * @return A 32-bit number.
   * @throws PbJsonUnexpectedTypeException thrown if type of null is unexpected or
   * sub-object is missing.
   * @throws PbJsonNumberIsNotAnIntException
   */
  public int getInt2(int index)
      throws PbJsonUnexpectedTypeException, PbJsonNumberIsNotAnIntException {
    PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");
    final Object object = this.array.opt(index);
    PbAsserts.assertNotNull(object, "object");
    checkType(indexAsName(index), getType(object), PbJsonType.NUMBER);
    // Only a stored Integer qualifies. A Long or Double entry throws even when its value would fit
    // in an int.
    if (object instanceof Integer) {
      return (int) object;
    }
    throw new PbJsonNumberIsNotAnIntException(indexAsName(index), object.toString());
  }

  /**
   * Gets the 64-bit number with the given index.
   *
   * @param index An index.
   * @return A 64-bit number.
   * @throws PbJsonUnexpectedTypeException thrown if type of null is unexpected or
   * sub-object is missing.
   * @throws PbJsonNumberIsNotALongException
   */
  public long getLong2(int index)
      throws PbJsonUnexpectedTypeException, PbJsonNumberIsNotALongException {
    PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");
    final Object object = this.array.opt(index);
    PbAsserts.assertNotNull(object, "object");
    checkType(indexAsName(index), getType(object), PbJsonType.NUMBER);
    // An Integer is widened to long; a Double entry throws even if it is integral.
    if (object instanceof Integer) {
      return (int) object;
    } else if (object instanceof Long) {
      return (long) object;
    } else {
      throw new PbJsonNumberIsNotALongException(indexAsName(index), object.toString());
    }
  }

  /**
   * Gets the double-type number with the given index.
   *
   * @param index An index.
   * @return A double-type number.
   * @throws PbJsonUnexpectedTypeException thrown if type of null is unexpected or
   * sub-object is missing.
   */
  public double getDouble2(int index) throws PbJsonUnexpectedTypeException {
    PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");
    final Object object = this.array.opt(index);
    PbAsserts.assertNotNull(object, "object");
    checkType(indexAsName(index), getType(object), PbJsonType.NUMBER);
    // Long values above 2^53 in magnitude lose precision when converted to double.
    if (object instanceof Integer) {
      return (Integer) object;
    } else if (object instanceof Long) {
      return (Long) object;
    } else if (object instanceof Double) {
      return (Double) object;
    } else if (object instanceof Number) {
      return ((Number) object).doubleValue();
    } else {
      // not reachable
      throw new PbUnreachableCodeError();
    }
  }

  /**
   * Gets the value of an entry referred to by the key.
   *
   * @param key A key.
   * @return An entry or an empty optional.
   */
  public PbOptional<Object> get(int key) {
    PbArguments.checkNotNull(key, "key");
    // org.json treats an index beyond the length as null too, so out-of-range keys give an empty
    // optional here rather than an exception.
    if (isNullObject(key)) {
      return PbOptional.empty();
    }
    try {
      return PbOptional.of(this.array.get(key));
    } catch (JSONException e) {
      // ignore gracefully
      return PbOptional.empty();
    }
  }

  /**
   * Gets the wrapped array with the given key.
   *
   * @param key A key.
   * @return A wrapped array or an empty optional.
   */
  public PbOptional<PbJsonArray> getArray(int key) {
    PbArguments.checkNotNull(key, "key");
    if (isNullObject(key)) {
      return PbOptional.empty();
    }
    try {
      return PbOptional.of(new PbJsonArray(this.array.getJSONArray(key)));
    } catch (JSONException e) {
      // ignore gracefully
      return PbOptional.empty();
    }
  }

  /**
   * Tries to get an array.
   *
   * <p>
   * If the entry is an array, it is returned. A single object, string,
   * number or bool is wrapped into a newly created array with one element.
   * A {@code null} entry yields an empty optional.
   *
   * @param key An index.
   * @return An array if retrievable, else an empty optional.
   */
  public PbOptional<PbJsonArray> tryGetArray(int key) {
    if (isNullObject(key)) {
      return PbOptional.empty();
    }
    // Try to get the array.
    // If retrieving the array fails, it's not an array!
    try {
      // An actual array is wrapped and shares state with this array. Only scalar and object
      // entries get a new one-element array.
      return PbOptional.of(new PbJsonArray(this.array.getJSONArray(key)));
    } catch (JSONException e) {
      // ignore gracefully
    }
    // Now we know the array is not an array, so process other types
    // and put the value into a newly created optional.
    final PbOptional<Object> singleArrayObject = get(key);
    if (!singleArrayObject.isPresent()) {
      return PbOptional.empty();
    }
    if ((singleArrayObject.get()) instanceof JSONObject) {
      return PbOptional.of(Builder.newInstance().add(
          new PbJsonObject((JSONObject) singleArrayObject.get())).build());
    }
    if ((singleArrayObject.get()) instanceof String) {
      return PbOptional.of(Builder.newInstance().add((String) singleArrayObject.get()).build());
    }
    // Each branch builds a one-element array with the same boxed type, so a Long stays a Long in
    // the result.
    if ((singleArrayObject.get()) instanceof Double) {
      return PbOptional.of(Builder.newInstance().add((Double) singleArrayObject.get()).build());
    }
    if ((singleArrayObject.get()) instanceof Long) {
      return PbOptional.of(Builder.newInstance().add((Long) singleArrayObject.get()).build());
    }
    if ((singleArrayObject.get()) instanceof Integer) {
      return PbOptional.of(Builder.newInstance().add((Integer) singleArrayObject.get()).build());
    }
    if ((singleArrayObject.get()) instanceof Boolean) {
      return PbOptional.of(Builder.newInstance().add((Boolean) singleArrayObject.get()).build());
    }
    // If we reach this point, something is wrong. Maybe a new type
    // not handled here.
    throw new PbUnreachableCodeError();
  }

  /**
   * Gets a sub-object expected by the caller from the given index.
   *
   * @param key An index.
   * @return A wrappeed object.
   * @throws PbJsonUnexpectedTypeException Thrown if the entry is not an
   * object.
   */
  @SuppressWarnings("boxing")
  public PbJsonObject getExpectedObject(int key)
      throws PbJsonUnexpectedTypeException {
    PbIndices.checkIndexOutOfBounds(key, "index", this.array.length(), "array.length()");
    final Object object = this.array.opt(key);
    // getType rejects a null object, so this method has no separate null assertion.
    checkType(indexAsName(key), getType(object), PbJsonType.OBJECT);
    return new PbJsonObject((JSONObject) object);
  }

  /**
   * Gets a sub-object with the given key.
   *
   * @param key A key.
   * @return A wrapped object or an empty optional.
   */
  public PbOptional<PbJsonObject> getObject(int key) {
    PbArguments.checkNotNull(key, "key");
    if (isNullObject(key)) {
      return PbOptional.empty();
    }
    try {
      return PbOptional.of(new PbJsonObject(array.getJSONObject(key)));
    } catch (JSONException e) {
      // ignore gracefully
      return PbOptional.empty();
    }
  }

  /**
   * Gets a string with the given key.
   *
   * @param key A key.
   * @return A string or an empty optional.
   */
  public PbOptional<String> getString(int key) {
    PbArguments.checkNotNull(key, "key");
    if (isNullObject(key)) {
      return PbOptional.empty();
    }
    try {
      return PbOptional.of(this.array.getString(key));
    } catch (JSONException e) {
      // ignore gracefully
      return PbOptional.empty();
    }
  }

  /**
   * Gets a double value with the given key.
   *
   * @param key A key.
   * @return A double value or an empty optional.
   */
  public PbOptional<Double> getDouble(int key) {
    PbArguments.checkNotNull(key, "key");
    if (isNullObject(key)) {
      return PbOptional.empty();
    }
    try {
      return PbOptional.of(this.array.getDouble(key));
    } catch (JSONException e) {
      // ignore gracefully
      return PbOptional.empty();
    }
  }

  /**
   * Gets a long value with the given key.
   *
   * @param key A key.
   * @return A long value or an empty optional.
   */
  public PbOptional<Long> getLong(int key) {
    PbArguments.checkNotNull(key, "key");
    if (isNullObject(key)) {
      return PbOptional.empty();
    }
    try {
      return PbOptional.of(this.array.getLong(key));
    } catch (JSONException e) {
      // ignore gracefully
      return PbOptional.empty();
    }
  }

  /**
   * Gets a 32-bit integer value with the given key.
   *
   * @param key A key.
   * @return A 32-bit integer value or an empty optional.
   */
  public PbOptional<Integer> getInt(int key) {
    PbArguments.checkNotNull(key, "key");
    if (isNullObject(key)) {
      return PbOptional.empty();
    }
    try {
      return PbOptional.of(this.array.getInt(key));
    } catch (JSONException e) {
      // ignore gracefully
      return PbOptional.empty();
    }
  }

  /**
   * Gets a bool value with the given key.
   *
   * @param key A key.
   * @return A bool value or an empty optional.
   */
  public PbOptional<Boolean> getBool(int key) {
    PbArguments.checkNotNull(key, "key");
    if (isNullObject(key)) {
      return PbOptional.empty();
    }
    try {
      return PbOptional.of(this.array.getBoolean(key));
    } catch (JSONException e) {
      // ignore gracefully
      return PbOptional.empty();
    }
  }

  /**
   * Wraps this array in a {@code PbStore} for flexible processing.
   *
   * @return A wrapped store.
   */
  @SuppressWarnings("deprecation")
  @Deprecated
  public PbStore toStoreDeprecated() {
    // Each entry is probed in this order: object, array, number, string. Boolean and null entries
    // match none of these and are left out of the store.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    for (int i = 0; i < this.array.length(); i++) {
      final PbOptional<PbJsonObject> object = getObject(i);
      if (object.isPresent()) {
        // Store keys are the decimal indexes, for example "0", "1".
        storeBuilder.setStore("" + i, object.get().toStoreDeprecated());
      } else {
        final PbOptional<PbJsonArray> array = getArray(i);
        if (array.isPresent()) {
          storeBuilder.setStore("" + i, array.get().toStoreDeprecated());
        } else {
          final PbOptional<Double> number = getDouble(i);
          if (number.isPresent()) {
            storeBuilder.setValueDouble("" + i, number.get());
          } else {
            final PbOptional<String> str = getString(i);
            if (str.isPresent()) {
              storeBuilder.setValue("" + i, str.get());
            }
          }
        }
      }
    }
    return storeBuilder.build();
  }

  /**
   * Creates a new builder with this instance as the default state.
   *
   * @return A new builder.
   */
  public Builder newBuilder() {
    // The builder receives a top-level copy, so changes through it do not affect this instance.
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The cached value is read into a local variable first. A concurrent first call may compute
    // the same value twice, which is harmless because the result is deterministic.
    int h = this.hash;
    if (h == 0) {
      final int prime = 31;
      // If the computed hash happens to be 0, it is recomputed on every call.
      h = 1;
      h = prime * h + PbJsonInternals.hashCode(this.array);
      this.hash = h;
    }
    return h;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbJsonArray)) {
      return false;
    }
    final PbJsonArray other = (PbJsonArray) obj;
    // This shortcut applies only when both hashes are already computed; a zero hash means
    // "unknown", not "unequal".
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!PbJsonInternals.equal(this.array, other.array)) {
      return false;
    }
    return true;
  }

  /**
   * A more specialized equality test.
   *
   * @param other An other JSON array and not null.
   * @return {@code true} if both wrapped JSON array are logical equal.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public boolean equalsToJsonArray(PbJsonArray other) {
    PbArguments.checkNotNull(other, "other");

    final int size = size();
    if (size != other.size()) {
      return false;
    }

    // Entries are compared by JSON type. A type mismatch makes the other side's typed getter
    // return empty, which throws NoSuchElementException and is caught below as "not equal".
    for (int i = 0; i < size; i++) {
      try {
        final PbJsonType type = getType(i);
        switch (type) {
          case ARRAY:
            if (!(getArray(i).get()).equalsToJsonArray(other.getArray(i).get())) {
              return false;
            }
            break;
          case BOOLEAN:
            if (getBool(i).get() != other.getBool(i).get()) {
              return false;
            }
            break;
          case NULL:
            if (other.getType(i) != PbJsonType.NULL) {
              return false;
            }
            break;
          case NUMBER:
            // The stored boxed objects are compared, so an Integer 1 and a Long 1 count as
            // different.
            if (!this.array.get(i).equals(other.array.get(i))) {
              return false;
            }
            break;
          case OBJECT:
            if (!((PbJsonObject) getObject(i).get())
                .equalsToJsonObject((other.getObject(i).get()))) {
              return false;
            }
            break;
          case STRING:
            if (!getString(i).get().equals(other.getString(i).get())) {
              return false;
            }
            break;
          default:
            // ignore
            break;
        }
      } catch (PbJsonMissingMandatoryNameException e) {
        // Both exceptions mean the entries differ in kind; they are not propagated to the caller.
        return false;
      } catch (NoSuchElementException e) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    return this.array.toString();
  }

  /**
   * Encodes the wrapped array.
   *
   * @param indentFactor The indention.
   * @return The encoded array.
   */
  public String toString(int indentFactor) {
    return this.array.toString(indentFactor);
  }

  /**
   * Transforms the array to a binary JSON using the given charset.
   *
   * @param charset A charset and not null.
   * @return A buffer.
   */
  @Override
  public PbBuffer toBuffer(Charset charset) {
    final String str = this.array.toString();
    // This is only an initial capacity estimate of 10 percent extra for multi-byte characters. For
    // example, 100 characters reserve 110 bytes.
    return PbBuffer.Builder.newInstance((int) (str.length() * 1.1)).append(str, charset).build();
  }

  /**
   * Checks whether the value of an index is considered {@code null}.
   *
   * @param key The index of the value.
   * @return {@code true} if the value indexed by the given index is considered
   * {@code null}, else {@code false}.
   */
  private boolean isNullObject(int key) {
    // This is true both for JSONObject.NULL entries and for indexes outside the array.
    return this.array.isNull(key);
  }

  /**
   * A builder for immutable instances of {@code PbJsonArray}.
   *
   * <p>
   * In this case the wrapped type is a {@code JSONArray} which is a
   * mutable instance. Using this builder makes sure, there are no leaks
   * and the exposed API is under control.
   */
  public static final class Builder {

    /**
     * Gets a new builder.
     *
     * @return A new builder.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Gets a new builder. The capacity is not used.
     *
     * @param capacity The initial capacity.
     * @return A new builder.
     */
    public static Builder newInstance(int capacity) {
      // The capacity is ignored because JSONArray is created with its default size.
      return new Builder();
    }

    /**
     * Get a new builder with a default state.
     *
     * @param source The JSON array from which to copy the values and not null.
     * @return A new builder.
     */
    public static Builder copyOf(PbJsonArray source) {
      return new Builder(source);
    }

    /**
     * The JSON array to be mutated.
     */
    private final JSONArray array;

    /**
     * CTOR.
     */
    private Builder() {
      this.array = new JSONArray();
    }

    /**
     * CTOR.
     *
     * <p>
     * Returns a new builder and initialize the new instance with the
     * properties of the {@code source} argument.
     *
     * @param source A JSON array and not {@code null}.
     */
    private Builder(PbJsonArray source) {
      PbArguments.checkNotNull(source, "source");
      // copy JSON array
      this.array = copyJSONArray(source.array);
    }

    /**
     * Checks whether the value of an index is {@code null}.
     *
     * @param key The index of the value.
     * @return {@code true} if the value indexed by the given index is
     * {@code null}, else {@code false}.
     */
    public boolean isNull(int key) {
      return this.array.isNull(key);
    }

    /**
     * Gets the length.
     *
     * @return The length.
     */
    public int size() {
      return this.array.length();
    }

    /**
     * Removes the value with the given key.
     *
     * @param key A key in the array.
     * @return {@code true} if an object was removed, {@code false} otherwise.
     */
    public boolean remove(int key) {
      PbArguments.checkNotNull(key, "key");
      final Object obj = this.array.remove(key);
      // An index outside the array yields null from org.json, so the result is false there.
      return obj == null ? false : true;
    }

    /**
     * Sets the {@code null}-object with the given key.
     *
     * @param key A key. No validity checking is performed.
     * @return This instance.
     */
    public Builder setNull(int key) {
      PbArguments.checkNotNull(key, "key");
      // With org.json, putting at an index beyond the length pads the gap with JSONObject.NULL
      // entries.
      this.array.put(key, JSONObject.NULL);
      return this;
    }

    /**
     * Adds a JSON element.
     *
     * @param value A JSON element and not {@code null}.
     * @return This builder.
     */
    public Builder add(PbJsonElement value) {
      // other element types are ignored
      if (value instanceof PbJsonObject) {
        return add((PbJsonObject) value);
      } else if (value instanceof PbJsonArray) {
        return add((PbJsonArray) value);
      }
      return this;
    }

    /**
     * Adds an object.
     *
     * @param value An object and not {@code null}.
     * @return This builder.
     */
    public Builder add(PbJsonObject value) {
      PbArguments.checkNotNull(value, "value");
      // The wrapped JSONObject is added by reference, so it is shared with the given instance.
      this.array.put(value.passValue());
      return this;
    }

    /**
     * Adds a string.
     *
     * @param value An string and not {@code null}.
     * @return This builder.
     */
    public Builder add(String value) {
      PbArguments.checkNotNull(value, "value");
      this.array.put(value);
      return this;
    }

    /**
     * Adds a double value.
     *
     * @param value A double value and not {@code null}.
     * @return This builder.
     */
    public Builder add(Double value) {
      PbArguments.checkNotNull(value, "value");
      this.array.put(value);
      return this;
    }

    /**
     * Adds a long value.
     *
     * @param value A long value and not {@code null}.
     * @return This builder.
     */
    public Builder add(Long value) {
      PbArguments.checkNotNull(value, "value");
      this.array.put(value);
      return this;
    }

    /**
     * Adds an integer value.
     *
     * @param value An integer value and not {@code null}.
     * @return This builder.
     */
    public Builder add(Integer value) {
      PbArguments.checkNotNull(value, "value");
      this.array.put(value);
      return this;
    }

    /**
     * Adds a bool value.
     *
     * @param value A bool value and not {@code null}.
     * @return This builder.
     */
    public Builder add(Boolean value) {
      PbArguments.checkNotNull(value, "value");
      this.array.put(value);
      return this;
    }

    /**
     * Adds an array.
     *
     * @param value An array and not {@code null}.
     * @return This builder.
     */
    public Builder add(PbJsonArray value) {
      PbArguments.checkNotNull(value, "value");
      // The wrapped JSONArray is nested by reference, not copied.
      this.array.put(value.passValue());
      return this;
    }

    /**
     * Adds all values from a JSON array.
     *
     * @param values A JSON array and not null.
     * @return This builder.
     */
    public Builder addAll(PbJsonArray values) {
      PbArguments.checkNotNull(values, "values");
      // The iterator returns a JSON null entry as JSONObject.NULL, so it is added as a JSON null.
      for (Object value : values) {
        this.array.put(value);
      }
      return this;
    }

    /**
     * Gets the value of an entry referred to by the key.
     *
     * @param key A key.
     * @return An entry or an empty optional.
     */
    public PbOptional<Object> get(int key) {
      PbArguments.checkNotNull(key, "key");
      if (isNull(key)) {
        return PbOptional.empty();
      }
      try {
        return PbOptional.of(this.array.get(key));
      } catch (JSONException e) {
        // ignore gracefully
        return PbOptional.empty();
      }
    }

    /**
     * Gets a sub-array with the given key.
     *
     * @param key A key.
     * @return A sub-array or an empty {@code PbOptional}.
     */
    public PbOptional<PbJsonArray> getArray(int key) {
      PbArguments.checkNotNull(key, "key");
      if (isNull(key)) {
        return PbOptional.empty();
      }
      try {
        return PbOptional.of(new PbJsonArray(this.array.getJSONArray(key)));
      } catch (JSONException e) {
        // ignore gracefully
        return PbOptional.empty();
      }
    }

    /**
     * Tries to get an array.
     *
     * <p>
     * If the entry is an array, it is returned. A single object, string,
     * number or bool is wrapped into a newly created array with one element.
     * A {@code null} entry yields an empty optional.
     *
     * @param key A key.
     * @return An array if retrievable, else an empty optional.
     */
    public PbOptional<PbJsonArray> tryGetArray(int key) {
      if (isNull(key)) {
        return PbOptional.empty();
      }
      // Try to get the array.
      // If retrieving the array fails, it's not an array!
      try {
        return PbOptional.of(new PbJsonArray(this.array.getJSONArray(key)));
      } catch (JSONException e) {
        // ignore gracefully
      }
      // Now we know the array is not an array, so process other types
      // and put the value into a newly created optional.
      final PbOptional<Object> singleArrayObject = get(key);
      if (!singleArrayObject.isPresent()) {
        return PbOptional.empty();
      }
      if ((singleArrayObject.get()) instanceof JSONObject) {
        return PbOptional.of(Builder.newInstance().add(
            new PbJsonObject((JSONObject) singleArrayObject.get())).build());
      }
      if ((singleArrayObject.get()) instanceof String) {
        return PbOptional.of(Builder.newInstance().add((String) singleArrayObject.get()).build());
      }
      if ((singleArrayObject.get()) instanceof Double) {
        return PbOptional.of(Builder.newInstance().add((Double) singleArrayObject.get()).build());
      }
      if ((singleArrayObject.get()) instanceof Long) {
        return PbOptional.of(Builder.newInstance().add((Long) singleArrayObject.get()).build());
      }
      if ((singleArrayObject.get()) instanceof Integer) {
        return PbOptional.of(Builder.newInstance().add((Integer) singleArrayObject.get()).build());
      }
      if ((singleArrayObject.get()) instanceof Boolean) {
        return PbOptional.of(Builder.newInstance().add((Boolean) singleArrayObject.get()).build());
      }
      // If we reach this point, something is wrong. Maybe a new type
      // not handled here.
      throw new PbUnreachableCodeError();
    }

    /**
     * Sets a sub-array with the given key.
     *
     * @param key An existing key of a sub-object.
     * @param value An array and not {@code null}.
     * @return This instance.
     */
    public Builder setArray(int key, PbJsonArray value) {
      PbArguments.checkNotNull(key, "key");
      PbArguments.checkNotNull(this.array, "array");
      try {
        // A null value throws a NullPointerException here before any put takes place.
        this.array.put(key, value.passValue());
      } catch (JSONException e) {
        // should not happen
        throw new PbUnreachableCodeError();
      }

      return this;
    }

    /**
     * Gets a sub-object with the given key.
     *
     * @param key A key.
     * @return A sub-object or an empty {@code PbOptional}.
     */
    public PbOptional<PbJsonObject> getObject(int key) {
      PbArguments.checkNotNull(key, "key");
      if (isNull(key)) {
        return PbOptional.empty();
      }
      try {
        return PbOptional.of(new PbJsonObject(this.array.getJSONObject(key)));
      } catch (JSONException e) {
        // ignore gracefully
        return PbOptional.empty();
      }
    }
    
    /**
     * Sets an object with the given key.
     *
     * @param key An existing key of a JSON object.
     * @param jsonObject A JSON object and not {@code null}.
     * @return This instance.
     */
    public Builder setObject(int key, PbJsonObject jsonObject) {
      PbArguments.checkNotNull(key, "key");
      PbArguments.checkNotNull(jsonObject, "jsonObject");
      try {
        this.array.put(key, jsonObject.passValue());
      } catch (JSONException e) {
        // should not happen
        throw new PbUnreachableCodeError();
      }
      
      return this;
    }

    /**
     * Gets a string with the given key.
     *
     * @param key A key.
     * @return A string or an empty {@code PbOptional}.
     */
    public PbOptional<String> getString(int key) {
      PbArguments.checkNotNull(key, "key");
      if (isNull(key)) {
        return PbOptional.empty();
      }
      try {
        return PbOptional.of(this.array.getString(key));
      } catch (JSONException e) {
        // ignore gracefully
        return PbOptional.empty();
      }
    }

    /**
     * Sets a string with the given key.
     *
     * @param key An existing key of a string.
     * @param value A string and not {@code null}.
     * @return This instance.
     */
    public Builder setString(int key, String value) {
      PbArguments.checkNotNull(key, "key");
      PbArguments.checkNotNull(value, "value");
      try {
        this.array.put(key, value);
      } catch (JSONException e) {
        // should not happen
        throw new PbUnreachableCodeError();
      }
      
      return this;
    }

    /**
     * Gets a double value with the given key.
     *
     * @param key A key.
     * @return A double value or an empty optional.
     */
    public PbOptional<Double> getDouble(int key) {
      PbArguments.checkNotNull(key, "key");
      if (isNull(key)) {
        return PbOptional.empty();
      }
      try {
        return PbOptional.of(this.array.getDouble(key));
      } catch (JSONException e) {
        // ignore gracefully
        return PbOptional.empty();
      }
    }

    /**
     * Sets a double value with the given key.
     *
     * @param key An existing key of a double value.
     * @param value A double value and not {@code null}.
     * @return This instance.
     */
    public Builder setDouble(int key, Double value) {
      PbArguments.checkNotNull(key, "key");
      PbArguments.checkNotNull(value, "value");
      try {
        this.array.put(key, value);
      } catch (JSONException e) {
        // should not happen
        throw new PbUnreachableCodeError();
      }
      
      return this;
    }

    /**
     * Gets a long value with the given key.
     *
     * @param key A key.
     * @return A long value or an empty optional.
     */
    public PbOptional<Long> getLong(int key) {
      PbArguments.checkNotNull(key, "key");
      if (isNull(key)) {
        return PbOptional.empty();
      }
      try {
        return PbOptional.of(this.array.getLong(key));
      } catch (JSONException e) {
        // ignore gracefully
        return PbOptional.empty();
      }
    }

    /**
     * Sets a long with the given key.
     *
     * @param key An existing key of a long.
     * @param value A long value and not {@code null}.
     * @return This instance.
     */
    public Builder setLong(int key, Long value) {
      PbArguments.checkNotNull(key, "key");
      PbArguments.checkNotNull(value, "value");
      try {
        this.array.put(key, value);
      } catch (JSONException e) {
        // should not happen
        throw new PbUnreachableCodeError();
      }
      
      return this;
    }

    /**
     * Gets an integer value with the given key.
     *
     * @param key A key.
     * @return An integer value or an empty optional.
     */
    public PbOptional<Integer> getInt(int key) {
      PbArguments.checkNotNull(key, "key");
      if (isNull(key)) {
        return PbOptional.empty();
      }
      try {
        return PbOptional.of(this.array.getInt(key));
      } catch (JSONException e) {
        // ignore gracefully
        return PbOptional.empty();
      }
    }

    /**
     * Sets an int with the given key.
     *
     * @param key An existing key of a int.
     * @param value An int value and not {@code null}.
     * @return This instance.
     */
    public Builder setInt(int key, Integer value) {
      PbArguments.checkNotNull(key, "key");
      PbArguments.checkNotNull(value, "value");
      try {
        this.array.put(key, value);
      } catch (JSONException e) {
        // should not happen
        throw new PbUnreachableCodeError();
      }
      
      return this;
    }

    /**
     * Gets a bool value with the given key.
     *
     * @param key A key.
     * @return A bool value or an empty optional.
     */
    public PbOptional<Boolean> getBool(int key) {
      PbArguments.checkNotNull(key, "key");
      if (isNull(key)) {
        return PbOptional.empty();
      }
      try {
        return PbOptional.of(this.array.getBoolean(key));
      } catch (JSONException e) {
        // ignore gracefully
        return PbOptional.empty();
      }
    }

    /**
     * Sets a bool value with the given key.
     *
     * @param key An existing key of a bool value.
     * @param value A bool value and not {@code null}.
     * @return This instance.
     */
    public Builder setBool(int key, Boolean value) {
      PbArguments.checkNotNull(key, "key");
      PbArguments.checkNotNull(value, "value");
      try {
        this.array.put(key, value);
      } catch (JSONException e) {
        // should not happen
        throw new PbUnreachableCodeError();
      }
      
      return this;
    }

    /**
     * Builds and returns a new wrapped JSON array.
     *
     * @return A new wrapped JSON array.
     */
    public PbJsonArray build() {
      return new PbJsonArray(this);
    }

    /**
     * The hash code, equality check and string form each build a full copy on every call, and
     * reflect only the builder's current contents.
     */
    @Override
    public int hashCode() {
      // Two builders with equal contents give the same hash code, consistent with equals below.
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
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
