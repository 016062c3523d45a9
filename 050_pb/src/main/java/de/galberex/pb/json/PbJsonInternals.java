/*
 * Gives structural equality and hashing for raw org.json values. getType sorts a value into one of
 * six PbJsonType kinds, and equal and hashCode switch on that kind. For objects and arrays they
 * pass to overloads that recurse member by member or element by element. Numbers are compared and
 * hashed through doubleValue, so an Integer 1 and a Double 1.0 count as the same number. Object
 * hashes do not depend on member order, but array hashes do.
 */
package de.galberex.pb.json;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBooleans;
import de.galberex.pb.PbDoubles;
import de.galberex.pb.PbUnimplementedEnumError;

import org.json.JSONArray;
import org.json.JSONObject;

@GwtIncompatible
public final class PbJsonInternals {
	/**
	 * The instanceof checks run in a fixed order, and JSONObject.NULL is tested by equals last. A
	 * value of any other class, such as a Character or a Map, throws IllegalArgumentException.
	 */
	public static PbJsonType getType(Object jsonValue) {
		PbArguments.checkNotNull(jsonValue, "jsonValue");
		if (jsonValue instanceof String) {
			return PbJsonType.STRING;
		}
		else if (jsonValue instanceof Number) {
			return PbJsonType.NUMBER;
		}
		else if (jsonValue instanceof Boolean) {
			return PbJsonType.BOOLEAN;
		}
		else if (jsonValue instanceof JSONObject) {
			return PbJsonType.OBJECT;
		}
		else if (jsonValue instanceof JSONArray) {
			return PbJsonType.ARRAY;
		}
		else if (JSONObject.NULL.equals(jsonValue)) {
			return PbJsonType.NULL;
		}
		else {
			throw new IllegalArgumentException("Invalid JSON value. Type: " + jsonValue.getClass().getName());
		}
	}

	/**
	 * JSONObject.getNames gives null for an object with no members. Mapping that to an empty array
	 * lets callers loop and compare lengths without a null check, so an empty object has zero
	 * names.
	 */
	private static String[] getNames(JSONObject jsonObject) {
		PbArguments.checkNotNull(jsonObject, "jsonObject");
		String[] names = JSONObject.getNames(jsonObject);
		if (names == null) {
			return new String[0];
		}
		return names;
	}

	/**
	 * Values of different kinds are never equal, so the string "1" and the number 1 compare false.
	 * Numbers go through PbDoubles.epsilonEqual on their double values, not through exact
	 * equality.
	 */
	public static boolean equal(Object jsonValue1, Object jsonValue2) {
		PbJsonType type1 = getType(jsonValue1);
		PbJsonType type2 = getType(jsonValue2);
		if (!type1.equals(type2)) {
			return false;
		}

		switch (type1) {
			case STRING:
			{
				String s1 = (String) jsonValue1;
				String s2 = (String) jsonValue2;
				return s1.equals(s2);
			}

			case NUMBER:
			{
				Number n1 = (Number) jsonValue1;
				Number n2 = (Number) jsonValue2;
				return PbDoubles.epsilonEqual(n1.doubleValue(), n2.doubleValue());
			}

			case BOOLEAN:
			{
				Boolean b1 = (Boolean) jsonValue1;
				Boolean b2 = (Boolean) jsonValue2;
				return b1.equals(b2);
			}

			case OBJECT:
			{
				JSONObject o1 = (JSONObject) jsonValue1;
				JSONObject o2 = (JSONObject) jsonValue2;
				// The static types here are JSONObject, so this call picks the object overload
				// rather than coming back to this method.
				return equal(o1, o2);
			}

			case ARRAY:
			{
				JSONArray a1 = (JSONArray) jsonValue1;
				JSONArray a2 = (JSONArray) jsonValue2;
				return equal(a1, a2);
			}

			case NULL:
				return true;
		}

		throw new PbUnimplementedEnumError(type1);
	}

	/**
	 * Objects with a different number of members are unequal; then only the names of the first
	 * object are walked, and members missing from the second make the result false.
	 */
	public static boolean equal(JSONObject jsonObject1, JSONObject jsonObject2) {
		String[] names = getNames(jsonObject1);
		if (names.length != jsonObject2.length()) {
			return false;
		}
		for (String name : names) {
			Object jsonValue1 = jsonObject1.opt(name);
			PbAsserts.assertNotNull(jsonValue1, "jsonValue1");
			Object jsonValue2 = jsonObject2.opt(name);
			// The member counts already match, so a missing name means the name sets differ. For
			// {"a":1} against {"b":1}, both lengths are 1, and opt("a") on the second object gives
			// null, so the result is false.
			if (jsonValue2 == null) {
				return false;
			}

			if (!equal(jsonValue1, jsonValue2)) {
				return false;
			}
		}

		return true;
	}

	public static boolean equal(JSONArray jsonArray1, JSONArray jsonArray2) {
		// Elements are compared by index, so order counts: [1,2] against [2,1] fails at index 0.
		int size = jsonArray1.length();
		if (size != jsonArray2.length()) {
			return false;
		}

		for (int i = 0; i < size; i++) {
			Object jsonValue1 = jsonArray1.opt(i);
			PbAsserts.assertNotNull(jsonValue1, "jsonValue1");
			Object jsonValue2 = jsonArray2.opt(i);
			PbAsserts.assertNotNull(jsonValue2, "jsonValue2");
			if (!equal(jsonValue1, jsonValue2)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The result is 31 * (31 + type.hashCode()) + valueHash. Because of this, a JSON null
	 * (valueHash 0) still hashes by its type. Enum hashCode is the identity hash, so results are
	 * consistent within one JVM run but can differ between runs.
	 */
	public static int hashCode(Object jsonValue) {
		PbJsonType type = getType(jsonValue);
		int valueHash;
		switch (type) {
			case STRING:
			{
				String s = (String) jsonValue;
				valueHash = s.hashCode();
				break;
			}

			case NUMBER:
			{
				Number n = (Number) jsonValue;
				valueHash = PbDoubles.hashCode(n.doubleValue());
				break;
			}

			case BOOLEAN:
			{
				Boolean b = (Boolean) jsonValue;
				valueHash = PbBooleans.hashCode(b.booleanValue());
				break;
			}

			case OBJECT:
			{
				JSONObject o = (JSONObject) jsonValue;
				valueHash = hashCode(o);
				break;
			}

			case ARRAY:
			{
				JSONArray a = (JSONArray) jsonValue;
				valueHash = hashCode(a);
				break;
			}

			case NULL:
				valueHash = 0;
				break;
			default:
				throw new PbUnimplementedEnumError(type);
		}

		final int prime = 31;
		int result = 1;
		result = prime * result + type.hashCode();
		result = prime * result + valueHash;
		return result;
	}

	public static int hashCode(JSONObject jsonObject) {
		final int prime = 31;
		int result = 1;
		// Member hashes are summed, so the result does not depend on the order getNames returns.
		for (String name : getNames(jsonObject)) {
			Object jsonValue = jsonObject.opt(name);
			PbAsserts.assertNotNull(jsonValue, "jsonValue");
			// Each member adds 31 * nameHash + valueHash on top of the seed 1. An empty object
			// hashes to 1.
			result += prime * name.hashCode() + hashCode(jsonValue);
		}

		return result;
	}

	public static int hashCode(JSONArray jsonArray) {
		final int prime = 31;
		int result = 1;
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			Object jsonValue = jsonArray.opt(i);
			PbAsserts.assertNotNull(jsonValue, "jsonValue");
			// This is a polynomial fold, so swapping two elements changes the hash. An empty array
			// gives the seed 1.
			result = prime * result + hashCode(jsonValue);
		}

		return result;
	}

	/**
	 * Only static helpers exist, so the class cannot be instantiated.
	 */
	private PbJsonInternals() {
		// No implementation.
	}
}
