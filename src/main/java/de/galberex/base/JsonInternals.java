package de.galberex.base;

import com.google.gwt.core.shared.GwtIncompatible;

import org.json.JSONArray;
import org.json.JSONObject;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDoubles;
import de.galberex.pb.json.PbJsonType;

/**
 * Implementation helper methods for the implementation of the {@link JsonArray}
 * and {@link JsonObject} types.
 *
 * The correct invocation of the methods is the responsibility of the users of
 * this type. Checks are done to prevent obviously false invocations but in
 * general not checked.
 */
@GwtIncompatible
public final class JsonInternals {

    /**
     * Returns the {@link JsonType} of the JSON value.
     *
     * @param jsonValue
     *        The JSON value to get the {@link JsonType} from.
     * @return The {@link JsonType} of the JSON value.
     */
    public static PbJsonType getType(Object jsonValue) {

        // A Java null counts as an error; a JSON null must arrive as JSONObject.NULL.
        PbArguments.checkNotNull(jsonValue, "jsonValue");

        // The checks run from the most common scalar types down to containers; a value matching
        // none of them is rejected below.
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

        // The sentinel is checked with equals, not instanceof, because it is one shared object and
        // not its own type.
        if (JSONObject.NULL.equals(jsonValue)) {
            return PbJsonType.NULL;
        }

        throw new IllegalArgumentException(
                "Invalid JSON value. Type: " + jsonValue.getClass().getName());
    }

    private static String[] getNames(JSONObject jsonObject) {

        PbArguments.checkNotNull(jsonObject, "jsonObject");

        // JSONObject.getNames gives null for an object with no fields, so an empty array is put in
        // its place to let callers loop without a check.
        String[] names = JSONObject.getNames(jsonObject);
        if (names == null) {
            return new String[0];
        }

        return names;
    }

    /**
     * Values of different JsonType never count as equal, even when they look alike, for example
     * the string "1" and the number 1.
     */
    public static boolean equal(Object jsonValue1, Object jsonValue2) {

        PbJsonType type1 = getType(jsonValue1);
        PbJsonType type2 = getType(jsonValue2);
        if (type1.equals(type2) == false) {
            return false;
        }

        switch (type1) {
            case STRING:
                return ((String) jsonValue1).equals((String) jsonValue2);
            case NUMBER:
                // Numbers are compared as doubles within an epsilon, so an Integer 1 and a Double
                // 1.0 count as equal.
                return PbDoubles.epsilonEqual(((Number) jsonValue1).doubleValue(),
                        ((Number) jsonValue2).doubleValue());
            case BOOLEAN:
                return ((Boolean) jsonValue1).equals(((Boolean) jsonValue2));
            case OBJECT:
                return equal((JSONObject) jsonValue1,
                        (JSONObject) jsonValue2);
            case ARRAY:
                return equal((JSONArray) jsonValue1,
                        (JSONArray) jsonValue2);

            case NULL:
                // Two JSON nulls always count as equal.
                return true;

            default:
                throw new UnimplementedEnumError(type1);
        }
    }

    /**
     * Checks if both JSON objects have the same number of fields and every JSON
     * field of the first JSON object is present in the second JSON object with
     * the same value, using a double epsilon equality test.
     *
     * @param jsonObject1
     *        The first JSON object to check.
     * @param jsonObject2
     *        The second JSON object to check.
     * @return If both JSON objects have the same fields with matching values.
     */
    public static boolean equal(JSONObject jsonObject1, JSONObject jsonObject2) {

        //
        // Equality test
        //
        String[] names = getNames(jsonObject1);
        // Objects with a different number of fields are unequal, so visiting only the names of
        // the first object is enough once the counts match.
        if (names.length != jsonObject2.length()) {
            return false;
        }
        for (String name : names) {

            Object jsonValue1 = jsonObject1.opt(name);
            PbAsserts.assertNotNull(jsonValue1, "jsonValue1");

            Object jsonValue2 = jsonObject2.opt(name);
            // A field that is missing from the second object makes the two unequal.
            if (jsonValue2 == null) {
                return false;
            }

            if (equal(jsonValue1, jsonValue2) == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if two JSON arrays have the same values at the same location using
     * a double epsilon test.
     *
     * @param jsonArray1
     *        The first JSON array to check.
     * @param jsonArray2
     *        The second JSON array to check.
     * @return If both JSON arrays have the same type and value.
     */
    public static boolean equal(JSONArray jsonArray1, JSONArray jsonArray2) {

        //
        // Length test
        //
        int size = jsonArray1.length();
        // Arrays of different length are unequal; this is checked first so the index loop below
        // stays in range for both.
        if (size != jsonArray2.length()) {
            return false;
        }

        //
        // Equality test
        //
        for (int i = 0; i < size; i++) {

            Object jsonValue1 = jsonArray1.opt(i);
            PbAsserts.assertNotNull(jsonValue1, "jsonValue1");

            Object jsonValue2 = jsonArray2.opt(i);
            PbAsserts.assertNotNull(jsonValue2, "jsonValue2");

            if (equal(jsonValue1, jsonValue2) == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Generates the hash code of the specified JSON value.
     *
     * @param jsonValue
     *        The JSON value to get the hash code of.
     * @return The hash code of the specified JSON value.
     */
    public static int hashCode(Object jsonValue) {

        // The type goes into the hash as well as the value, so values of different JsonType tend
        // to hash apart.
        PbJsonType type = getType(jsonValue);
        int valueHash;

        switch (type) {
            case STRING:
                valueHash = ((String) jsonValue).hashCode();
                break;

            case NUMBER:
                // Numbers hash through their double value, so Integer 1 and Double 1.0 hash the
                // same, as equal needs. Two values that are only epsilon-equal can still hash
                // differently.
                valueHash = PbDoubles.hashCode(((Number) jsonValue).doubleValue());
                break;

            case BOOLEAN:
                valueHash = Booleans.hashCode(((Boolean) jsonValue).booleanValue());
                break;

            case OBJECT:
                valueHash = hashCode((JSONObject) jsonValue);
                break;

            case ARRAY:
                valueHash = hashCode((JSONArray) jsonValue);
                break;

            case NULL:
                valueHash = 0;
                break;

            default:
                throw new UnimplementedEnumError(type);
        }

        final int prime = 31;
        int result = 1;
        result = prime * result + type.hashCode();
        result = prime * result + valueHash;
        return result;
    }

    /**
     * Generates a hash code for all fields in the JSON object.
     * 
     * Please see {@link Object#hashCode()} for more information.
     * 
     * @param jsonObject
     *        The JSON object to get the hash code of.
     * @return The hash code of the specified JSON object.
     */
    public static int hashCode(JSONObject jsonObject) {

        final int prime = 31;
        int result = 1;

        String[] names = getNames(jsonObject);
        // Field hashes are summed, so the result does not depend on the order getNames gives.
        for (String name : names) {

            Object jsonValue = jsonObject.opt(name);
            PbAsserts.assertNotNull(jsonValue, "jsonValue");

            result += prime * name.hashCode() + hashCode(jsonValue);
        }

        return result;
    }

    /**
     * Generates a hash code for all elements in the JSON array.
     * 
     * Please see {@link Object#hashCode()} for more information.
     * 
     * @param jsonArray
     *        The JSON array to get the hash code of.
     * @return The hash code of the specified JSON array.
     */
    public static int hashCode(JSONArray jsonArray) {

        final int prime = 31;
        int result = 1;

        int size = jsonArray.length();
        for (int i = 0; i < size; ++i) {

            Object jsonValue = jsonArray.opt(i);
            PbAsserts.assertNotNull(jsonValue, "jsonValue");

            result = prime * result + hashCode(jsonValue);
        }

        return result;
    }

    /**
     * Do not instantiate this type as it is only a container for static
     * methods.
     */
    private JsonInternals() {
        // Empty on purpose.
    }
}
