package de.galberex.pb.json;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBooleans;
import de.galberex.pb.PbDoubles;
import de.galberex.pb.PbUnimplementedEnumError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * JSON utility methods that are not part of the public API.
 * </p>
 */
@GwtIncompatible
public final class PbJsonInternals {
	/**
	 * <p>
	 * Returns the type of a JSON value.
	 * </p>
	 * <p>
	 * The following types of values are supported:
	 * </p>
	 * <ul>
	 * <li>{@link String}: {@link PbJsonType#STRING}
	 * <li>{@link Number}: {@link PbJsonType#NUMBER}
	 * <li>{@link Boolean}: {@link PbJsonType#BOOLEAN}
	 * <li>{@link JSONObject}: {@link PbJsonType#OBJECT}
	 * <li>{@link JSONArray}: {@link PbJsonType#ARRAY}
	 * <li>{@link JSONObject#NULL}: {@link PbJsonType#NULL}
	 * </ul>
	 *
	 * @param jsonValue
	 *            The JSON value for which the type shall be returned. Must not be {@code null}.
	 *
	 * @return The type of the JSON value
	 *
	 * @throws IllegalArgumentException
	 *             When a value of an unsupported type is passed
	 */
	public static PbJsonType getType(final Object jsonValue) {
		// The checks below run in order; JSONObject.NULL is tested last because it matches none of
		// the earlier types.
		PbArguments.checkNotNull(jsonValue, "jsonValue");

		if (jsonValue instanceof String) {
			return PbJsonType.STRING;
		}

		if (jsonValue instanceof Number) {
			return PbJsonType.NUMBER;
		}

		if (jsonValue instanceof Boolean) {
			return PbJsonType.BOOLEAN;
		}

		if (jsonValue instanceof JSONObject) {
			return PbJsonType.OBJECT;
		}

		if (jsonValue instanceof JSONArray) {
			return PbJsonType.ARRAY;
		}

		if (JSONObject.NULL.equals(jsonValue)) {
			return PbJsonType.NULL;
		}

		// Any other Java type, e.g. a Character, is rejected instead of being guessed as a string
		// or number.
		throw new IllegalArgumentException("Invalid JSON value. Type: " + jsonValue.getClass().getName());
	}

	/**
	 * <p>
	 * Returns the names defined in the passed JSON object or an empty array if the JSON object does
	 * not contain any names.
	 * </p>
	 * <p>
	 * In contrast to {@link JSONObject#getNames(JSONObject)} this method does not return
	 * {@code null} if the JSON object does not contain any names.
	 * </p>
	 *
	 * @param jsonObject
	 *            The JSON object whose names shall be returned. Must not be {@code null}
	 *
	 * @return An array that contains the names of the JSON object. May be empty but never
	 *         {@code null}.
	 */
	private static String[] getNames(final JSONObject jsonObject) {
		PbArguments.checkNotNull(jsonObject, "jsonObject");

		final String[] names = JSONObject.getNames(jsonObject);
		// JSONObject.getNames returns null for an object without names; an empty array keeps
		// callers' loops null-free.
		if (names == null) {
			return new String[0];
		}

		return names;
	}

	/**
	 * <p>
	 * Checks if two JSON values are equal, i.e:
	 * </p>
	 * <ul>
	 * <li>Both values are of the same type
	 * <li>Both objects contain the same names with equal values
	 * <li>Both arrays contain the same number of values in same order, and all values are equal.
	 * </ul>
	 * <p>
	 * See {@link #getType(Object)} for the supported values.
	 * </p>
	 *
	 * @param jsonValue1
	 *            First JSON value to compare. Must not be {@code null}.
	 * @param jsonValue2
	 *            Second JSON value to compare. Must not be {@code null}.
	 *
	 * @return {@code true} if both values are equal. Value types are also taken into account.
	 */
	public static boolean equal(final Object jsonValue1, final Object jsonValue2) {
		final PbJsonType type1 = getType(jsonValue1);
		final PbJsonType type2 = getType(jsonValue2);
		// Values of different types are never equal, e.g. the string "1" and the number 1.
		if (!type1.equals(type2)) {
			return false;
		}

		switch (type1) {
		case STRING: {
			final String s1 = (String) jsonValue1;
			final String s2 = (String) jsonValue2;
			return s1.equals(s2);
		}
		case NUMBER: {
			final Number n1 = (Number) jsonValue1;
			final Number n2 = (Number) jsonValue2;
			// Numbers are compared as doubles within an epsilon, so an Integer 1 and a Double 1.0
			// are equal.
			return PbDoubles.epsilonEqual(n1.doubleValue(), n2.doubleValue());
		}
		case BOOLEAN: {
			final Boolean b1 = (Boolean) jsonValue1;
			final Boolean b2 = (Boolean) jsonValue2;
			return b1.equals(b2);
		}
		case OBJECT: {
			final JSONObject o1 = (JSONObject) jsonValue1;
			final JSONObject o2 = (JSONObject) jsonValue2;
			return equal(o1, o2);
		}
		case ARRAY: {
			final JSONArray a1 = (JSONArray) jsonValue1;
			final JSONArray a2 = (JSONArray) jsonValue2;
			return equal(a1, a2);
		}
		case NULL:
			return true;
		}

		// Reached only if a new enum constant is added without a case above.
		throw new PbUnimplementedEnumError(type1);
	}

	/**
	 * <p>
	 * Checks if two JSON objects contain equal field names and values.
	 * </p>
	 *
	 * @param jsonObject1
	 *            First JSON object to compare. Must not be {@code null}.
	 * @param jsonObject2
	 *            Second JSON object to compare. Must not be {@code null}.
	 *
	 * @return {@code true} if both JSON objects contain equal field names and values
	 */
	public static boolean equal(final JSONObject jsonObject1, final JSONObject jsonObject2) {
		// Objects with a different number of names are unequal; otherwise checking the names of the
		// first object suffices.
		if (jsonObject1.length() != jsonObject2.length()) {
			return false;
		}

		for (final String name : getNames(jsonObject1)) {
			final Object jsonValue1 = jsonObject1.opt(name);
			PbAsserts.assertNotNull(jsonValue1, "jsonValue1");

			final Object jsonValue2 = jsonObject2.opt(name);
			// opt returns null for a missing name, which is treated as inequality.
			if (jsonValue2 == null) {
				return false;
			}

			if (!equal(jsonValue1, jsonValue2)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * <p>
	 * Checks if two JSON arrays contain equal values in the same order.
	 * </p>
	 *
	 * @param jsonArray1
	 *            First JSON array to compare. Must not be {@code null}.
	 * @param jsonArray2
	 *            Second JSON array to compare. Must not be {@code null}.
	 *
	 * @return {@code true} if both JSON arrays contain equal values in the same order
	 */
	public static boolean equal(final JSONArray jsonArray1, final JSONArray jsonArray2) {
		final int size = jsonArray1.length();
		// Arrays of different length are unequal without looking at elements.
		if (size != jsonArray2.length()) {
			return false;
		}

		for (int i = 0; i < size; i++) {
			final Object jsonValue1 = jsonArray1.opt(i);
			PbAsserts.assertNotNull(jsonValue1, "jsonValue1");

			final Object jsonValue2 = jsonArray2.opt(i);
			PbAsserts.assertNotNull(jsonValue2, "jsonValue2");

			if (!equal(jsonValue1, jsonValue2)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * <p>
	 * Returns the hash code of the passed JSON value.
	 * </p>
	 * <p>
	 * The type of the value is taken into account, i.e. the same value with different types will
	 * result in a different hash.
	 * </p>
	 *
	 * @param jsonValue
	 *            The JSON value for which the hash shall be returned. Must not be {@code null}.
	 *
	 * @return The hash
	 */
	public static int hashCode(final Object jsonValue) {
		final PbJsonType type = getType(jsonValue);

		final int valueHash;

		switch (type) {
		case STRING:
			final String s = (String) jsonValue;
			valueHash = s.hashCode();
			break;

		case NUMBER:
			final Number n = (Number) jsonValue;
			// Hashing goes through the double value to stay consistent with epsilon-based equality
			// of mixed number types.
			valueHash = PbDoubles.hashCode(n.doubleValue());
			break;

		case BOOLEAN:
			final Boolean b = (Boolean) jsonValue;
			valueHash = PbBooleans.hashCode(b.booleanValue());
			break;

		case OBJECT:
			final JSONObject o = (JSONObject) jsonValue;
			valueHash = hashCode(o);
			break;

		case ARRAY:
			final JSONArray a = (JSONArray) jsonValue;
			valueHash = hashCode(a);
			break;

		case NULL:
			// All JSON nulls are equal, so they share one value hash.
			valueHash = 0;
			break;

		default:
			throw new PbUnimplementedEnumError(type);
		}

		final int prime = 31;
		int result = 1;
		// The type is mixed in so that equal hashes across types are less likely.
		result = prime * result + type.hashCode();
		result = prime * result + valueHash;
		return result;
	}

	/**
	 * <p>
	 * Returns the hash code of the passed JSON object.
	 * </p>
	 * <p>
	 * The type of the value is taken into account, i.e. the same value with different types will
	 * result in a different hash.
	 * </p>
	 *
	 * @param jsonObject
	 *            The JSON object for which the hash shall be returned. Must not be {@code null}.
	 *
	 * @return The hash
	 */
	public static int hashCode(final JSONObject jsonObject) {
		final int prime = 31;
		int result = 1;

		// The result depends on name order from getNames, so equal objects hash equally only if
		// that order matches.
		for (final String name : getNames(jsonObject)) {
			final Object jsonValue = jsonObject.opt(name);
			PbAsserts.assertNotNull(jsonValue, "jsonValue");

			result = prime * result + hashCode(jsonValue);
		}

		return result;
	}

	/**
	 * <p>
	 * Returns the hash code of the passed JSON array.
	 * </p>
	 * <p>
	 * The type of the value is taken into account, i.e. the same value with different types will
	 * result in a different hash.
	 * </p>
	 *
	 * @param jsonArray
	 *            The JSON array for which the hash shall be returned. Must not be {@code null}.
	 *
	 * @return The hash
	 */
	public static int hashCode(final JSONArray jsonArray) {
		final int prime = 31;
		int result = 1;

		final int size = jsonArray.length();
		// Element order feeds into the hash, matching the ordered array comparison.
		for (int i = 0; i < size; i++) {
			final Object jsonValue = jsonArray.opt(i);
			PbAsserts.assertNotNull(jsonValue, "jsonValue");

			result = prime * result + hashCode(jsonValue);
		}

		return result;
	}

	/** Dummy constructor to avoid instantiation */
	private PbJsonInternals() {
		// Nothing to do
	}
}
