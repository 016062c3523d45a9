package de.galberex.base;

import com.google.common.annotations.GwtIncompatible;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.json.PbJsonMissingMandatoryNameException;
import de.galberex.pb.json.PbJsonType;

/**
 * Json array.
 *
 */
@GwtIncompatible
public final class JsonArray extends JsonElement implements Iterable<Object> {

	/**
	 * The default instance is built from an empty builder, so it holds a fresh empty array. It is
	 * shared by every caller and has no mutators.
	 */
	private static final JsonArray DEFAULT_INSTANCE = new JsonArray(Builder.newInstance());

	/**
	 * Returns an immutable shared default instance of this class.
	 *
	 * @return a default instance
	 */
	public static JsonArray getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static PbOptional<JsonArray> fromString(final PbOptional<String> jsonString) {
		if (jsonString.isPresent()) {
			return fromString(jsonString.get());
		}
		return PbOptional.empty();
	}

	/**
	 * A parse failure is turned into empty, so callers lose the error detail that parse would
	 * give.
	 */
	public static PbOptional<JsonArray> fromString(final String jsonString) {
		try {
		return PbOptional.of(parse(jsonString));
		}
		catch (final PbParsingException exception) {
			return PbOptional.empty();
		}
	}

	/**
	 * @param jsonString
	 *            String containing json.
	 * @return Json array.
	 */
	public static JsonArray parse(final String jsonString) throws PbParsingException {
		PbArguments.checkNotNull(jsonString, "jsonString");

		final JSONArray array;
		try {
			// JSONException is wrapped so that callers see only the checked ParsingException. For
			// example, text that is not a JSON array fails here.
			array = new JSONArray(jsonString);
		}
		catch (final JSONException exception) {
			throw PbParsingException.newInstance(exception);
		}
		return new JsonArray(array);
	}
	/**
	 * The whole buffer is decoded with the given charset before parsing.
	 */
	public static JsonArray parse(final PbBuffer jsonBuffer, final Charset charset) throws PbParsingException {
		return parse(jsonBuffer.readString(charset));
	}

	public static JsonArray parseUtf8(final PbBuffer jsonBuffer) throws PbParsingException {
		return parse(jsonBuffer.readString(StandardCharsets.UTF_8));
	}
	public static JsonArray parseAscii(final PbBuffer jsonBuffer) throws PbParsingException {
		return parse(jsonBuffer.readString(StandardCharsets.US_ASCII));
	}

	/**
	 * Converts an index to a json name.
	 *
	 * @param index
	 *            Index to convert.
	 * @return Name.
	 */
	public static String indexAsName(final int index) {
		// This gives the bracketed form used in type-error messages, for example 3 becomes "[3]".
		return '[' + Integer.toString(index) + ']';
	}

	/**
	 * This is a shallow copy. Each element from opt(i) is put as the same reference, so nested
	 * containers are shared, and the copy has the same length as the source.
	 */
	private static JSONArray copyJSONArray(final JSONArray array) {
		PbArguments.checkNotNull(array, "array");

		final JSONArray newArray = new JSONArray();
		for (int i = 0; i < array.length(); ++i) {
			newArray.put(array.opt(i));
		}
		return newArray;
	}

	/**
	 * Returns JSON object data type of JsonObject.
	 *
	 * @param object
	 *            to get the type from
	 *
	 * @return mandatory JsonType
	 */
	private static PbJsonType getType(final Object object) {
		PbArguments.checkNotNull(object, "object");

		if (object instanceof String) {
			return PbJsonType.STRING;
		}
		if (object instanceof Number) {
			return PbJsonType.NUMBER;
		}
		if (object instanceof Boolean) {
			return PbJsonType.BOOLEAN;
		}
		if (object instanceof JSONObject) {
			return PbJsonType.OBJECT;
		}
		if (object instanceof JSONArray) {
			return PbJsonType.ARRAY;
		}
		if (JSONObject.NULL.equals(object)) {
			return PbJsonType.NULL;
		}

		throw new PbUnreachableCodeError();
	}

	/**
	 * Call Builder.build instead
	 *
	 * @see Builder.build
	 */
	private JsonArray(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		// The builder's top-level list is copied, so later changes to the builder do not show in
		// the built array. Nested JSONObject and JSONArray elements are put by reference, so they
		// stay shared between the builder and every array built from it.
		array = copyJSONArray(builder.array);
	}

	/**
	 * @param array
	 *            Object data base to base this new JsonArray upon.
	 */
	protected JsonArray(final JSONArray array) {
		PbArguments.checkNotNull(array, "array");

		// The given JSONArray is wrapped, not copied. Changes the caller makes to it afterwards
		// are visible through this JsonArray and can make the cached hash stale.
		this.array = array;
	}

	// Returns the internal JSONArray.
	protected JSONArray passValue() {
		return this.array;
	}

	@Override
	public Iterator<Object> iterator() {
		return new Iterator<Object>() {
				private int index = 0;

			@Override
			public boolean hasNext() {
				return array.length() > index;
			}

			@Override
			public Object next() {
				// An element that is JSON null is returned as JSONObject.NULL.
				if (!hasNext()) {
					throw new NoSuchElementException("The iteration has no more elements.");
				}
				return array.opt(index++);
			}
		};
	}

	/**
	 * @return Size of this array.
	 */
	public int size() {
		return this.array.length();
	}

	/**
	 * @return true if this array is empty.
	 */
	public boolean isEmpty() {
		return (this.array.length() == 0);
	}

	/**
	 * Get the type by index
	 * @param index
	 * 			wanted index
	 * @return
	 * 			JsonType (never null)
	 * @throws JsonMissingMandatoryNameException
	 */
	public PbJsonType getType(final int index) throws PbJsonMissingMandatoryNameException {
		// Out-of-range indices are rejected here, before opt, because opt would return null for
		// them instead of failing.
		PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");

		final Object object = this.array.opt(index);
		PbAsserts.assertNotNull(object, "object");

		return getType(object);
	}

	public void checkIsNull(final int index)
		throws PbJsonMissingMandatoryNameException, JsonUnexpectedTypeException {
		PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");

		final Object object = this.array.opt(index);
		PbAsserts.assertNotNull(object, "object");

		// This throws when the element is of any type other than NULL. The result is conveyed only
		// by whether an exception is thrown.
		checkType(indexAsName(index), getType(object), PbJsonType.NULL);
	}
	public boolean isNullPresent(final int index)
		throws JsonUnexpectedTypeException {
		PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");

		final Object object = this.array.opt(index);
		PbAsserts.assertNotNull(object, "object");

		checkType(indexAsName(index), getType(object), PbJsonType.NULL);
		return true;
	}
	public JsonArray getArray2(final int index) throws JsonUnexpectedTypeException {
		PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");

		final Object object = this.array.opt(index);
		PbAsserts.assertNotNull(object, "object");
		checkType(indexAsName(index), getType(object), PbJsonType.ARRAY);

		// The nested JSONArray is wrapped without copying.
		return new JsonArray((JSONArray) object);
	}

	public JsonObject getObject2(final int index) throws JsonUnexpectedTypeException {
		PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");

		final Object object = this.array.opt(index);
		PbAsserts.assertNotNull(object, "object");
		checkType(indexAsName(index), getType(object), PbJsonType.OBJECT);

		return new JsonObject((JSONObject) object);
	}

	public String getString2(final int index) throws JsonUnexpectedTypeException {
		PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");

		final Object object = this.array.opt(index);
		PbAsserts.assertNotNull(object, "object");
		checkType(indexAsName(index), getType(object), PbJsonType.STRING);

		return (String) object;
	}

	public boolean getBool2(final int index) throws JsonUnexpectedTypeException {
		PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");

		final Object object = this.array.opt(index);
		PbAsserts.assertNotNull(object, "object");
		checkType(indexAsName(index), getType(object), PbJsonType.BOOLEAN);

		return (Boolean) object;
	}

	public int getInt2(final int index) throws JsonUnexpectedTypeException, JsonNumberIsNotAnIntException {
		PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");

		final Object object = this.array.opt(index);
		PbAsserts.assertNotNull(object, "object");
		checkType(indexAsName(index), getType(object), PbJsonType.NUMBER);

		// Only a stored Integer is accepted. Any other numeric type throws, even when the value
		// would fit in an int. The message carries the name and the value text, for example "[2]"
		// and "3.5".
		if (object instanceof Integer) {
			return (Integer) object;
		}

		throw new JsonNumberIsNotAnIntException(indexAsName(index), object.toString());
	}

	public long getLong2(final int index) throws JsonUnexpectedTypeException, JsonNumberIsNotALongException {
		PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");

		final Object object = this.array.opt(index);
		PbAsserts.assertNotNull(object, "object");
		checkType(indexAsName(index), getType(object), PbJsonType.NUMBER);

		// Integer and Long are accepted and widened to long. Other numeric types throw
		// JsonNumberIsNotALongException.
		if (object instanceof Integer) {
			return (Integer) object;
		}
		if (object instanceof Long) {
			return (Long) object;
		}
		throw new JsonNumberIsNotALongException(indexAsName(index), object.toString());
	}

	public double getDouble2(final int index) throws JsonUnexpectedTypeException {
		PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");

		final Object object = this.array.opt(index);
		PbAsserts.assertNotNull(object, "object");
		checkType(indexAsName(index), getType(object), PbJsonType.NUMBER);

		// Integer, Long, Double and other Number types are converted. A Long above 2^53 loses
		// precision when it is widened to double.
		if (object instanceof Integer) {
			return (double) (Integer) object;
		}
		if (object instanceof Long) {
				return (double) (Long) object;
		}
		if (object instanceof Double) {
			return (Double) object;
		}
		if (object instanceof Number) {
			return ((Number) object).doubleValue();
		}
		throw new PbUnreachableCodeError();
	}


	/**
	 * @param key
	 *            Key to lookup.
	 * @return Value or absent if key is not set, of JSON-Null.
	 */
	public PbOptional<Object> get(final int key) {
		PbArguments.checkNotNull(key, "key");

		// org.json's isNull also returns true for an index with no value, so an index out of range
		// returns empty here before get could throw.
		if (isNullObject(key)) {
			return PbOptional.empty();
		}
		try {
			return PbOptional.of(array.get(key));
		}
		catch (final JSONException exception) {
			return PbOptional.empty();
		}
	}

	/**
	 * @param key
	 *            Key to lookup.
	 * @return Value or absent if key is not set, of JSON-Null.
	 */
	public PbOptional<JsonArray> getArray(final int key) {
		PbArguments.checkNotNull(key, "key");

		if (isNullObject(key)) {
			return PbOptional.empty();
		}
		try {
			// The returned JsonArray wraps the nested JSONArray without copying it.
			return PbOptional.of(new JsonArray(array.getJSONArray(key)));
		}
		catch (final JSONException exception) {
			return PbOptional.empty();
		}
	}

	/**
	 * @param key
	 *            Key to lookup.
	 * @return Value or absent if key is not set, of JSON-Null.
	 */
	public PbOptional<JsonArray> tryGetArray(final int key) {
		// This has no argument check, unlike getArray. A missing index or JSON null gives empty. A
		// non-array value is wrapped into a new one-element array, so a caller can treat a lone
		// value and a list alike. For example, "a" becomes ["a"].
		if (isNullObject(key)) {
			return PbOptional.empty();
		}
		try {
			return PbOptional.of(new JsonArray(array.getJSONArray(key)));
		}
		catch (final JSONException exception) {
			// try to get as non-array JSON Element
			PbOptional<Object> singleArrayObject = this.get(key);
			if (!singleArrayObject.isPresent()) {
				return PbOptional.empty();
			} else if (singleArrayObject.get() instanceof JSONObject) {
				// The wrapped JSONObject is shared with this array, not copied.
				return PbOptional.of(JsonArray.Builder.newInstance().add(new JsonObject((JSONObject) singleArrayObject.get())).build());
			} else if (singleArrayObject.get() instanceof String) {
				return PbOptional.of(JsonArray.Builder.newInstance().add((String) singleArrayObject.get()).build());
			} else if (singleArrayObject.get() instanceof Double) {
				return PbOptional.of(JsonArray.Builder.newInstance().add((Double) singleArrayObject.get()).build());
			} else if (singleArrayObject.get() instanceof Long) {
				return PbOptional.of(JsonArray.Builder.newInstance().add((Long) singleArrayObject.get()).build());
			} else if (singleArrayObject.get() instanceof Integer) {
				return PbOptional.of(JsonArray.Builder.newInstance().add((Integer) singleArrayObject.get()).build());
			} else if (singleArrayObject.get() instanceof Boolean) {
				return PbOptional.of(JsonArray.Builder.newInstance().add((Boolean) singleArrayObject.get()).build());
			} else {
				throw new PbUnreachableCodeError();
			}
		}
	}

	/**
	 * Get an expected JsonObject
	 * @param index
	 * 			of the value, must fit index
	 * @return
	 * 			the Json object (never null)
	 * @throws JsonUnexpectedTypeException
	 * 			if element is not a json object
	 */
	public JsonObject getExpectedObject(final int index) throws JsonUnexpectedTypeException {
		PbIndices.checkIndexOutOfBounds(index, "index", this.array.length(), "array.length()");

		final Object object = this.array.opt(index);
		// The name is built inline and matches indexAsName, for example "[4]".
		checkType("[" + index + "]", getType(object), PbJsonType.OBJECT);

		return new JsonObject(((JSONObject)object));
	}

	/**
	 * @param key
	 *            Key to lookup.
	 * @return Value or absent if key is not set, of JSON-Null.
	 */
	public PbOptional<JsonObject> getObject(final int key) {
		PbArguments.checkNotNull(key, "key");

		if (isNullObject(key)) {
			return PbOptional.empty();
		}
		try {
			return PbOptional.of(new JsonObject(array.getJSONObject(key)));
		}
		catch (final JSONException exception) {
			return PbOptional.empty();
		}
	}

	/**
	 * @param key
	 *            Key to lookup.
	 * @return Value or absent if key is not set, of JSON-Null.
	 */
	public PbOptional<String> getString(final int key) {
		PbArguments.checkNotNull(key, "key");

		if (isNullObject(key)) {
			return PbOptional.empty();
		}
		try {
			return PbOptional.of(array.getString(key));
		}
		catch (final JSONException exception) {
			return PbOptional.empty();
		}
	}

	/**
	 * @param key
	 *            Key to lookup.
	 * @return Value or absent if key is not set, or JSON-Null.
	 */
	public PbOptional<Double> getDouble(final int key) {
		PbArguments.checkNotNull(key, "key");

		if (isNullObject(key)) {
			return PbOptional.empty();
		}
		try {
			return PbOptional.of(array.getDouble(key));
		}
		catch (final JSONException exception) {
			return PbOptional.empty();
		}
	}

	/**
	 * @param key
	 *            Key to lookup.
	 * @return Value or absent if key is not set, or JSON-Null.
	 */
	public PbOptional<Long> getLong(final int key) {
		PbArguments.checkNotNull(key, "key");
		if (isNullObject(key)) {
			return PbOptional.empty();
		}
		try {
			return PbOptional.of(array.getLong(key));
		}
		catch (final JSONException exception) {
			return PbOptional.empty();
		}
	}

	/**
	 * @param key
	 *            Key to lookup.
	 * @return Value or absent if key is not set, or JSON-Null.
	 */
	public PbOptional<Integer> getInt(final int key) {
		PbArguments.checkNotNull(key, "key");

		if (isNullObject(key)) {
			return PbOptional.empty();
		}
		try {
			return PbOptional.of(array.getInt(key));
		}
		catch (final JSONException exception) {
			return PbOptional.empty();
		}
	}

	/**
	 * @param key
	 *            Key to lookup.
	 * @return Value or absent if key is not set, or JSON-Null.
	 */
	public PbOptional<Boolean> getBool(final int key) {
		PbArguments.checkNotNull(key, "key");

		if (isNullObject(key)) {
			return PbOptional.empty();
		}
		try {
			return PbOptional.of(array.getBoolean(key));
		}
		catch (final JSONException exception) {
			return PbOptional.empty();
		}
	}

	/**
	 * Create a Store based on this JsonArray.
	 *
	 * @return Representation of this JsonArray.
	 */
	@Deprecated
	public PbStore toStoreDeprecated() {
		// Keys in the store are the decimal index, for example "0" and "1". Each element is tried
		// as object, then array, then double, then string, and the first match wins. Elements that
		// match none of these, such as JSON null, produce no entry.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		for (int i = 0; i < this.array.length(); ++i) {
			final PbOptional<JsonObject> object = getObject(i);
			if (object.isPresent()) {
				storeBuilder.setStore(Integer.toString(i), object.get().toStoreDeprecated());
			} else {
				final PbOptional<JsonArray> array = getArray(i);
				if (array.isPresent()) {
					storeBuilder.setStore(Integer.toString(i), array.get().toStoreDeprecated());
				} else {
					final PbOptional<Double> number = getDouble(i);
					if (number.isPresent()) {
						storeBuilder.setValueDouble(Integer.toString(i), number.get().doubleValue());
					} else {
						final PbOptional<String> str = getString(i);
						if (str.isPresent()) {
							storeBuilder.setValue(Integer.toString(i), str.get());
						}
					}
				}
			}
		}

		return storeBuilder.build();
	}

	/**
	 * Creates a builder based on this object.
	 *
	 * @return A builder.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * A value of 0 means the hash is not computed yet. An array whose real hash is 0 recomputes it
	 * on every call. Concurrent callers can only race to store the same int value.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + JsonInternals.hashCode(array);
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof JsonArray)) {
			return false;
		}
		final JsonArray other = (JsonArray) obj;
		// A hash of 0 means it has not been computed yet, so skip the hash match test then
		final int thisHash = this.hash;
		final int otherHash = other.hash;
		// Differing hashes can decide inequality only when both hashes are already cached.
		// Otherwise the full content comparison below decides.
		if (thisHash != 0 && otherHash != 0 && thisHash != otherHash) {
			return false;
		}
		if (!JsonInternals.equal(this.array, other.array)) {
			return false;
		}

		return true;
	}
	/**
	 * This compares element by element through the typed getters rather than through
	 * JsonInternals. A type mismatch at an index makes the other side's getter return empty. The
	 * get() call then throws NoSuchElementException, which is caught below as "not equal".
	 */
	public boolean equalsToJsonArray(final JsonArray other) {
		PbArguments.checkNotNull(other, "other");

		final int size = size();
		if (size != other.size()) {
			return false;
		}
		for (int index = 0; index < size; ++index) {
			try {
				final PbJsonType type = getType(index);
				switch (type) {
				case ARRAY:
					if (!getArray(index).get().equalsToJsonArray(other.getArray(index).get())) {
						return false;
					}
					break;
				case BOOLEAN:
					if (getBool(index).get().booleanValue() != other.getBool(index).get().booleanValue()) {
						return false;
					}
					break;
				case NULL:
					// Only the other side's type is checked here. JSON null on both sides counts
					// as equal.
					if (other.getType(index) != PbJsonType.NULL)  {
						return false;
					}
					break;
				case NUMBER:
					// Numbers are compared as boxed objects with equals, so Integer 1 and Long 1
					// are unequal, and so are 1 and 1.0.
					if (!array.get(index).equals(other.array.get(index))) {
						return false;
					}
					break;
				case OBJECT:
					if (!getObject(index).get().equalsToJsonObject(other.getObject(index).get())) {
						return false;
					}
					break;
				case STRING:
					if (!getString(index).get().equals(other.getString(index).get())) {
						return false;
					}
					break;
				default:
				}
			}
			catch (final PbJsonMissingMandatoryNameException exception) {
				return false;
			}
			catch (final NoSuchElementException exception) {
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
	 * org.json pretty-prints with indentFactor spaces per nesting level.
	 */
	public String toString(final int indentFactor) {
		return array.toString(indentFactor);
	}

	@Override
	public PbBuffer toBuffer(final Charset charset) {
		final String s = this.array.toString();
		// The initial capacity is the character count plus 10% headroom for multi-byte encodings.
		// For example, 100 characters reserve 110.
		return PbBuffer.Builder.newInstance((int) (s.length() * 1.1)).append(s, charset).build();
	}

	private boolean isNullObject(final int key) {
		return this.array.isNull(key);
	}

	private final JSONArray array;

	/**
	 * The builder owns its own JSONArray. Getters that return JsonArray or JsonObject wrap the
	 * builder's nested values without copying, so changes made through them reach the builder.
	 */
	public static final class Builder {
		/**
		 * @return A new instance of Builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * @param capacity Capacity of the json array.
		 * @return A new instance of Builder.
		 */
		public static Builder newInstance(final int capacity) {
			// A new builder is returned here, the same as from newInstance().
			return new Builder();
		}

		/**
		 * @param source JsonArray the builder should be a copy of.
		 * @return A new instance of Builder.
		 */
		public static Builder copyOf(final JsonArray source) {
			return new Builder(source);
		}

		private Builder() {
			this.array = new JSONArray();
		}

		private Builder(final JsonArray source) {
			PbArguments.checkNotNull(source, "source");

			// The copy is shallow, as in copyJSONArray, so nested containers of source are shared
			// with this builder.
			this.array = copyJSONArray(source.array);
		}

		/**
		 * Gets the value for a key set to Null.
		 *
		 * @param key Key for which to return the status for being Null.
		 * @return true if the key is set as Null.
		 */
		public boolean isNull(final int key) {
			return this.array.isNull(key);
		}

		/**
		 * @return Current length of underlying array
		 */
		public int size() {
			return this.array.length();
		}

		/**
		 * removes key from current content
		 *
		 * @param key
		 *            The index to remove (as json "key")
		 * @return true if removed, false if not in array
		 */
		public boolean remove(final int key) {
			PbArguments.checkNotNull(key, "key");

			// org.json removes by list index, so later elements shift down by one. For example,
			// removing 1 from [a,b,c] gives [a,c]. An out-of-range index returns null, which gives
			// false here.
			final Object obj = this.array.remove(key);
			return obj != null;
		}

		/**
		 * Sets the given key to null.
		 *
		 * @param key Key to be set.
		 *
		 * @return Reference to the builder.
		 */
		public Builder setNull(final int key) {
			PbArguments.checkNotNull(key, "key");

			// org.json pads with JSON null when key is past the end. For example, setNull(3) on a
			// 1-element array gives length 4.
			this.array.put(key, JSONObject.NULL);
			return this;
		}

		/**
		 * can handle container types (i.e. JsonArray and JsonObject)
		 * @see Builder#add(JsonArray)
		 * @see Builder#add(JsonObject)
		 */
		public Builder add(final JsonElement value) {
			// Only JsonObject and JsonArray are handled. Any other JsonElement, including null,
			// leaves the builder unchanged.
			if (value instanceof JsonObject) {
				return add((JsonObject)value);
			}
			else if (value instanceof JsonArray) {
				return add((JsonArray)value);
			}
			return this;
		}
		/**
		 * @param value Value to add.
		 *
		 * @return Reference to the builder.
		 */
		public Builder add(final JsonObject value) {
			PbArguments.checkNotNull(value, "value");

			// The JsonObject's internal JSONObject is stored by reference, not copied.
			this.array.put(value.passValue());
			return this;
		}

		/**
		 * @param value Value to add.
		 *
		 * @return Reference to the builder.
		 */
		public Builder add(final String value) {
			PbArguments.checkNotNull(value, "value");

			this.array.put(value);
			return this;
		}

		/**
		 * @param value Value to add.
		 *
		 * @return Reference to the builder.
		 */
		public Builder add(final Double value) {
			PbArguments.checkNotNull(value, "value");

			this.array.put(value);
			return this;
		}

		/**
		 * @param value Value to add.
		 *
		 * @return Reference to the builder.
		 */
		public Builder add(final Long value) {
			PbArguments.checkNotNull(value, "value");

			this.array.put(value);
			return this;
		}

		/**
		 * @param value Value to add.
		 *
		 * @return Reference to the builder.
		 */
		public Builder add(final Integer value) {
			PbArguments.checkNotNull(value, "value");

			this.array.put(value);
			return this;
		}

		/**
		 * @param value Value to add.
		 *
		 * @return Reference to the builder.
		 */
		public Builder add(final Boolean value) {
			PbArguments.checkNotNull(value, "value");

			this.array.put(value);
			return this;
		}

		/**
		 * @param value JSON array to add.
		 *
		 * @return Reference to the builder.
		 */
		public Builder add(final JsonArray value) {
			PbArguments.checkNotNull(value, "value");

			// The JsonArray's internal JSONArray is stored by reference. Adding an array to itself
			// through its builder's built form does not happen here because build copies.
			this.array.put(value.passValue());
			return this;
		}

		/**
		 * the given values are copied at time of call
		 *
		 * @param values JSON array to add.
		 *
		 * @return Reference to the builder.
		 */
		public Builder addAll(final JsonArray values) {
			PbArguments.checkNotNull(values, "values");

			// This loop copies through the iterator, so a JSON null element in values is copied
			// as JSON null. Nested containers are put by reference, not copied.
			for (final Object value : values) {
				this.array.put(value);
			}
			return this;
		}

		/**
		 * @param key
		 *            Key to lookup.
		 * @return Value or absent if key is not set, or JSON-Null.
		 */
		public PbOptional<Object> get(final int key) {
			PbArguments.checkNotNull(key, "key");

			if (isNull(key)) {
				return PbOptional.empty();
			}
			try {
				return PbOptional.of(array.get(key));
			}
			catch (final JSONException exception) {
				return PbOptional.empty();
			}
		}

		/**
		 * @param key
		 *            Key to lookup.
		 * @return Value or absent if key is not set, or JSON-Null.
		 */
		public PbOptional<JsonArray> getArray(final int key) {
			PbArguments.checkNotNull(key, "key");

			if (isNull(key)) {
				return PbOptional.empty();
			}
			try {
				return PbOptional.of(new JsonArray(array.getJSONArray(key)));
			}
			catch (final JSONException exception) {
				return PbOptional.empty();
			}
		}

		/**
		 * @param key
		 *            Key to lookup.
		 * @return Value or absent if key is not set, of JSON-Null.
		 */
		public PbOptional<JsonArray> tryGetArray(final int key) {
			// This applies the same single-value wrapping as JsonArray.tryGetArray, but it reads
			// the builder's current content.
			if (isNull(key)) {
				return PbOptional.empty();
			}
			try {
				return PbOptional.of(new JsonArray(array.getJSONArray(key)));
			}
			catch (final JSONException exception) {
				// try to get as non-array JSON Element
				PbOptional<Object> singleArrayObject = this.get(key);
				if (!singleArrayObject.isPresent()) {
					return PbOptional.empty();
				} else if (singleArrayObject.get() instanceof JSONObject) {
					return PbOptional.of(newInstance().add(new JsonObject((JSONObject) singleArrayObject.get())).build());
				} else if (singleArrayObject.get() instanceof String) {
					return PbOptional.of(newInstance().add((String) singleArrayObject.get()).build());
				} else if (singleArrayObject.get() instanceof Double) {
					return PbOptional.of(newInstance().add((Double) singleArrayObject.get()).build());
				} else if (singleArrayObject.get() instanceof Long) {
					return PbOptional.of(newInstance().add((Long) singleArrayObject.get()).build());
				} else if (singleArrayObject.get() instanceof Integer) {
					return PbOptional.of(newInstance().add((Integer) singleArrayObject.get()).build());
				} else if (singleArrayObject.get() instanceof Boolean) {
					return PbOptional.of(newInstance().add((Boolean) singleArrayObject.get()).build());
				} else {
					throw new PbUnreachableCodeError();
				}
			}
		}

		/**
		 * @param key
		 *            Key to set a value for.
		 * @param value
		 *            New value for the key.
		 * @return Reference to the builder.
		 */
		public Builder setArray(final int key, final JsonArray value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(this.array, "array");

			try {
				// As with the other setters, a key past the end pads the gap with JSON null, and
				// the JSONArray is stored by reference.
				this.array.put(key, value.passValue());
				return this;
			}
			catch (final JSONException exception) {
				throw new PbUnreachableCodeError();
			}
		}


		/**
		 * @param key
		 *            Key to lookup.
		 * @return Value or absent if key is not set, or JSON-Null.
		 */
		public PbOptional<JsonObject> getObject(final int key) {
			PbArguments.checkNotNull(key, "key");

			if (isNull(key)) {
				return PbOptional.empty();
			}
			try {
				return PbOptional.of(new JsonObject(array.getJSONObject(key)));
			}
			catch (final JSONException exception) {
				return PbOptional.empty();
			}
		}

		/**
		 * @param key
		 *            Key to set a value for.
		 * @param jsonObject
		 *            New value for the key.
		 * @return Reference to the builder.
		 */
		public Builder setObject(final int key, final JsonObject jsonObject) {
			PbArguments.checkNotNull(key, "key");
	        PbArguments.checkNotNull(jsonObject, "jsonObject");

			try {
				this.array.put(key, jsonObject.passValue());
				return this;
			}
			catch (final JSONException exception) {
				throw new PbUnreachableCodeError();
			}
		}

		/**
		 * @param key Key to lookup.
		 *
		 * @return Value or absent if key is not set, or JSON-Null.
		 */
		public PbOptional<String> getString(final int key) {
			PbArguments.checkNotNull(key, "key");

			if (isNull(key)) {
				return PbOptional.empty();
			}
			try {
				return PbOptional.of(array.getString(key));
			}
			catch (final JSONException exception) {
				return PbOptional.empty();
			}
		}

		/**
		 * @param key   Key to set a value for.
		 * @param value New value for the key.
		 *
		 * @return Reference to the builder.
		 */
		public Builder setString(final int key, final String value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(value, "value");

			try {
				this.array.put(key, value);
				return this;
			}
			catch (final JSONException exception) {
				throw new PbUnreachableCodeError();
			}
		}

		/**
		 * @param key Key to lookup.
		 *
		 * @return Value or absent if key is not set, or JSON-Null.
		 */
		public PbOptional<Double> getDouble(final int key) {
			PbArguments.checkNotNull(key, "key");

			if (isNull(key)) {
				return PbOptional.empty();
			}
			try {
				return PbOptional.of(array.getDouble(key));
			}
			catch (final JSONException exception) {
				return PbOptional.empty();
			}
		}

		/**
		 * @param key   Key to set a value for.
		 * @param value New value for the key.
		 *
		 * @return Reference to the builder.
		 */
		public Builder setDouble(final int key, final Double value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(value, "value");

			try {
				// Setting an existing index replaces the value. A key past the end pads with JSON
				// null first.
				this.array.put(key, value);
				return this;
			}
			catch (final JSONException exception) {
				throw new PbUnreachableCodeError();
			}
		}

		/**
		 * @param key Key to lookup.
		 *
		 * @return Value or absent if key is not set, or JSON-Null.
		 */
		public PbOptional<Long> getLong(final int key) {
			PbArguments.checkNotNull(key, "key");

			if (isNull(key)) {
				return PbOptional.empty();
			}
			try {
				return PbOptional.of(array.getLong(key));
			}
			catch (final JSONException exception) {
				return PbOptional.empty();
			}
		}

		/**
		 * @param key   Key to set a value for.
		 * @param value New value for the key.
		 *
		 * @return Reference to the builder.
		 */
		public Builder setLong(final int key, final Long value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(value, "value");

			try {
				this.array.put(key, value);
				return this;
			}
			catch (final JSONException exception) {
				throw new PbUnreachableCodeError();
			}
		}

		/**
		 * @param key Key to lookup.
		 *
		 * @return Value or absent if key is not set, or JSON-Null.
		 */
		public PbOptional<Integer> getInt(final int key) {
			PbArguments.checkNotNull(key, "key");

			if (isNull(key)) {
				return PbOptional.empty();
			}
			try {
				return PbOptional.of(array.getInt(key));
			}
			catch (final JSONException exception) {
				return PbOptional.empty();
			}
		}

		/**
		 * @param key   Key to set a value for.
		 * @param value New value for the key.
		 *
		 * @return Reference to the builder.
		 */
		public Builder setInt(final int key, final Integer value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(value, "value");

			try {
				this.array.put(key, value);
				return this;
			}
			catch (final JSONException exception) {
				throw new PbUnreachableCodeError();
			}
		}

		/**
		 * @param key Key to lookup.
		 *
		 * @return Value or absent if key is not set, or JSON-Null.
		 */
		public PbOptional<Boolean> getBool(final int key) {
			PbArguments.checkNotNull(key, "key");

			if (isNull(key)) {
				return PbOptional.empty();
			}
			try {
				return PbOptional.of(array.getBoolean(key));
			}
			catch (final JSONException exception) {
				return PbOptional.empty();
			}
		}

		/**
		 * @param key   Key to set a value for.
		 * @param value New value for the key.
		 *
		 * @return Reference to the builder.
		 */
		public Builder setBool(final int key, final Boolean value) {
			PbArguments.checkNotNull(key, "key");
			PbArguments.checkNotNull(value, "value");

			try {
				this.array.put(key, value);
				return this;
			}
			catch (final JSONException exception) {
				throw new PbUnreachableCodeError();
			}
		}

		/**
		 * @return An instance of JSON array built by this builder.
		 */
		public JsonArray build() {
			return new JsonArray(this);
		}

		@Override
		public int hashCode() {
			// Each call builds a copy of the content, so the cost grows with size. The result
			// changes whenever the builder is modified, so builders make unstable keys in hashed
			// collections.
			return this.build().hashCode();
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
			// Equality is decided on built copies, so it reflects the content at the time of the
			// call.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}

		private final JSONArray array;
	}
}
