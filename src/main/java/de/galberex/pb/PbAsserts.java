/*
 * Static checks that throw AssertionError with a readable message when a condition fails: nulls,
 * presence of optional and expected values, definedness, default and error states, instance tests,
 * empty strings, booleans, and equality or ordering of primitives and objects. Value messages are
 * built with variableToString from each value and its given name, joined by the operator that
 * should have held, so a failed assertLess(7, "a", 5, "b") reports the rendering of a, then " < ",
 * then the rendering of b. Object overloads first reject null arguments through checkNotNull,
 * which fails apart from the assertion itself.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbObjects.variableToString;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.rc.PbRcExpected;
import de.galberex.pb.rc.PbRcOptional;

public final class PbAsserts {

    /**
     * objectName only goes into the message; the check itself is a plain null test and works for
     * any reference.
     */
    public static void assertNotNull(Object object, String objectName) {
        if (object == null) {
            throw new AssertionError(objectName + " is null.");
        }
    }

    public static void assertNull(Object object, String objectName) {
        if (object != null) {
            throw new AssertionError(objectName + " is not null.");
        }
    }

    /**
     * This and the PbRcOptional, PbExpected and PbRcExpected overloads below repeat the same
     * isPresent test, one overload per type; a null object fails with a NullPointerException on
     * the call, not with an AssertionError.
     */
    public static void assertPresent(PbOptional<?> object, String objectName) {
        if (!object.isPresent()) {
            throw new AssertionError(objectName + " is not present.");
        }
    }

    public static void assertNotPresent(PbOptional<?> object, String objectName) {
        if (object.isPresent()) {
            throw new AssertionError(objectName + " is present.");
        }
    }

    public static void assertPresent(PbRcOptional<?> object, String objectName) {
        if (!object.isPresent()) {
            throw new AssertionError(objectName + " is not present.");
        }
    }

    public static void assertNotPresent(PbRcOptional<?> object, String objectName) {
        if (object.isPresent()) {
            throw new AssertionError(objectName + " is present.");
        }
    }

    public static void assertPresent(PbExpected<?> object, String objectName) {
        if (!object.isPresent()) {
            throw new AssertionError(objectName + " is not present.");
        }
    }

    public static void assertNotPresent(PbExpected<?> object, String objectName) {
        if (object.isPresent()) {
            throw new AssertionError(objectName + " is present.");
        }
    }

    public static void assertPresent(PbRcExpected<?> object, String objectName) {
        if (!object.isPresent()) {
            throw new AssertionError(objectName + " is not present.");
        }
    }

    public static void assertNotPresent(PbRcExpected<?> object, String objectName) {
        if (object.isPresent()) {
            throw new AssertionError(objectName + " is present.");
        }
    }

    /**
     * Same pattern as the presence checks, relying on the object's own isDefined answer; a null
     * object again ends in NullPointerException.
     */
    public static void assertDefined(PbDefinable<?> object, String objectName) {
        if (!object.isDefined()) {
            throw new AssertionError(objectName + " is undefined.");
        }
    }

    public static void assertUndefined(PbDefinable<?> object, String objectName) {
        if (object.isDefined()) {
            throw new AssertionError(objectName + " is defined.");
        }
    }

    /**
     * Takes the object's isDefault answer as it stands; nothing here compares a value against a
     * default.
     */
    public static void assertDefault(PbDefaultable<?> object, String objectName) {
        if (!object.isDefault()) {
            throw new AssertionError(objectName + " is not set to default.");
        }
    }

    public static void assertNotDefault(PbDefaultable<?> object, String objectName) {
        if (object.isDefault()) {
            throw new AssertionError(objectName + " is set to default.");
        }
    }

    /**
     * The message speaks of an error string, matching the isError answer of the PbErrorable.
     */
    public static void assertError(PbErrorable<?> object, String objectName) {
        if (!object.isError()) {
            throw new AssertionError(objectName + " is not an error string.");
        }
    }

    public static void assertNotError(PbErrorable<?> object, String objectName) {
        if (object.isError()) {
            throw new AssertionError(objectName + " is an error string.");
        }
    }

    /**
     * Takes an instance test already evaluated by the caller, so it can be used where
     * Class.isInstance is unavailable; clazz only supplies the name in the message.
     */
    public static void assertInstanceOf(boolean instanceOf, String objectName, Class<?> clazz) {
        if (!instanceOf) {
            throw new AssertionError(objectName + " is not an instance of " + clazz.getName() + ".");
        }
    }
    public static void assertNotInstanceOf(boolean instanceOf, String objectName, Class<?> clazz) {
        if (instanceOf) {
            throw new AssertionError(objectName + " is an instance of " + clazz.getName() + ".");
        }
    }

    /**
     * Marked GwtIncompatible because it needs the reflective Class.isInstance; since isInstance is
     * false for null, a null object fails this assertion instead of throwing NullPointerException.
     */
    @GwtIncompatible
    public static void assertInstanceOf(Object object, Class<?> clazz, String objectName) {
        assertInstanceOf(clazz.isInstance(object), objectName, clazz);
    }

    /**
     * Passes for a null object, since isInstance returns false for it.
     */
    @GwtIncompatible
    public static void assertNotInstanceOf(Object object, Class<?> clazz, String objectName) {
        assertNotInstanceOf(clazz.isInstance(object), objectName, clazz);
    }


    /**
     * A null str fails the checkNotNull argument check under the fixed name str, not strName; only
     * a non-null empty string gets the AssertionError.
     */
    public static void assertNotEmpty(String str, String strName) {
        checkNotNull(str, "str");
        if (str.isEmpty()) {
            throw new AssertionError(strName + " is an empty string.");
        }
    }


    // Booleans

    public static void assertTrue(boolean value, String valueName) {
        // The message states the fact that should have held, so a false value reports its
        // rendering followed by == true.
        if (!value) {
            throw new AssertionError(variableToString(value, valueName) + " == true");
        }
    }

    public static void assertFalse(boolean value, String valueName) {
        if (value) {
            throw new AssertionError(variableToString(value, valueName) + " == false");
        }
    }


    // Equality

    public static void assertEqual(byte value, String valueName, byte expectedValue, String expectedValueName) {
        // byte and short operands are promoted to int before comparing, so the test is exact for
        // every value of the type.
        if (value != expectedValue) {
            throw new AssertionError(variableToString(value, valueName) + " == " + variableToString(expectedValue, expectedValueName));
        }
    }

    public static void assertEqual(short value, String valueName, short expectedValue, String expectedValueName) {
        if (value != expectedValue) {
            throw new AssertionError(variableToString(value, valueName) + " == " + variableToString(expectedValue, expectedValueName));
        }
    }

    public static void assertEqual(int value, String valueName, int expectedValue, String expectedValueName) {
        if (value != expectedValue) {
            throw new AssertionError(variableToString(value, valueName) + " == " + variableToString(expectedValue, expectedValueName));
        }
    }

    public static void assertEqual(long value, String valueName, long expectedValue, String expectedValueName) {
        if (value != expectedValue) {
            throw new AssertionError(variableToString(value, valueName) + " == " + variableToString(expectedValue, expectedValueName));
        }
    }

    public static void assertEqual(boolean value, String valueName, boolean expectedValue, String expectedValueName) {
        if (value != expectedValue) {
            throw new AssertionError(variableToString(value, valueName) + " == " + variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Uses value.equals(expectedValue), so the first argument's equals decides; two distinct but
     * equal objects pass here while assertEqualIdentity fails them.
     */
    public static void assertEqual(Object value, String valueName, Object expectedValue, String expectedValueName) {
        checkNotNull(value, "value");
        checkNotNull(expectedValue, "expectedValue");
        if (!value.equals(expectedValue)) {
            throw new AssertionError(variableToString(value, valueName) + " == " + variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Compares references only; both arguments must still be non-null.
     */
    public static void assertEqualIdentity(Object value, String valueName, Object expectedValue, String expectedValueName) {
        checkNotNull(value, "value");
        checkNotNull(expectedValue, "expectedValue");
        if (value != expectedValue) {
            throw new AssertionError(variableToString(value, valueName) + " ==(Identity) " + variableToString(expectedValue, expectedValueName));
        }
    }


    // Inequality

    public static void assertUnequal(byte value, String valueName, byte expectedValue, String expectedValueName) {
        // Inverse of the equality checks, with != in the message.
        if (value == expectedValue) {
            throw new AssertionError(variableToString(value, valueName) + " != " + variableToString(expectedValue, expectedValueName));
        }
    }

    public static void assertUnequal(short value, String valueName, short expectedValue, String expectedValueName) {
        if (value == expectedValue) {
            throw new AssertionError(variableToString(value, valueName) + " != " + variableToString(expectedValue, expectedValueName));
        }
    }

    public static void assertUnequal(int value, String valueName, int expectedValue, String expectedValueName) {
        if (value == expectedValue) {
            throw new AssertionError(variableToString(value, valueName) + " != " + variableToString(expectedValue, expectedValueName));
        }
    }

    public static void assertUnequal(long value, String valueName, long expectedValue, String expectedValueName) {
        if (value == expectedValue) {
            throw new AssertionError(variableToString(value, valueName) + " != " + variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Fails when value.equals(expectedValue) is true; both arguments must be non-null.
     */
    public static void assertUnequal(Object value, String valueName, Object expectedValue, String expectedValueName) {
        checkNotNull(value, "value");
        checkNotNull(expectedValue, "expectedValue");
        if (value.equals(expectedValue)) {
            throw new AssertionError(variableToString(value, valueName) + " != " + variableToString(expectedValue, expectedValueName));
        }
    }

    public static void assertUnequalIdentity(Object value, String valueName, Object expectedValue, String expectedValueName) {
        checkNotNull(value, "value");
        checkNotNull(expectedValue, "expectedValue");
        if (value == expectedValue) {
            throw new AssertionError(variableToString(value, valueName) + " !=(Identity) " + variableToString(expectedValue, expectedValueName));
        }
    }


    // Greater or Equal

    public static void assertGreaterOrEqual(byte value, String valueName, byte bound, String boundName) {
        // The bound is inclusive: value 5 against bound 5 passes, 4 fails.
        if (value < bound) {
            throw new AssertionError(variableToString(value, valueName) + " >= " + variableToString(bound, boundName));
        }
    }

    public static void assertGreaterOrEqual(short value, String valueName, short bound, String boundName) {
        if (value < bound) {
            throw new AssertionError(variableToString(value, valueName) + " >= " + variableToString(bound, boundName));
        }
    }

    public static void assertGreaterOrEqual(int value, String valueName, int bound, String boundName) {
        if (value < bound) {
            throw new AssertionError(variableToString(value, valueName) + " >= " + variableToString(bound, boundName));
        }
    }

    public static void assertGreaterOrEqual(long value, String valueName, long bound, String boundName) {
        if (value < bound) {
            throw new AssertionError(variableToString(value, valueName) + " >= " + variableToString(bound, boundName));
        }
    }

    /**
     * Ordering comes from value.compareTo(bound); with value 3 and bound 5 compareTo is negative
     * and the assertion fails.
     */
    public static <T> void assertGreaterOrEqual(Comparable<T> value, String valueName, T bound, String boundName) {
        checkNotNull(value, "value");
        checkNotNull(bound, "bound");
        if (value.compareTo(bound) < 0) {
            throw new AssertionError(variableToString(value, valueName) + " >= " + variableToString(bound, boundName));
        }
    }


    // Greater Than

    public static void assertGreater(byte value, String valueName, byte bound, String boundName) {
        // Strict: a value equal to the bound fails, so 5 against bound 5 throws.
        if (value <= bound) {
            throw new AssertionError(variableToString(value, valueName) + " > " + variableToString(bound, boundName));
        }
    }

    public static void assertGreater(short value, String valueName, short bound, String boundName) {
        if (value <= bound) {
            throw new AssertionError(variableToString(value, valueName) + " > " + variableToString(bound, boundName));
        }
    }

    public static void assertGreater(int value, String valueName, int bound, String boundName) {
        if (value <= bound) {
            throw new AssertionError(variableToString(value, valueName) + " > " + variableToString(bound, boundName));
        }
    }

    public static void assertGreater(long value, String valueName, long bound, String boundName) {
        if (value <= bound) {
            throw new AssertionError(variableToString(value, valueName) + " > " + variableToString(bound, boundName));
        }
    }

    /**
     * Fails when compareTo returns zero or less.
     */
    public static <T> void assertGreater(Comparable<T> value, String valueName, T bound, String boundName) {
        checkNotNull(value, "value");
        checkNotNull(bound, "bound");
        if (value.compareTo(bound) <= 0) {
            throw new AssertionError(variableToString(value, valueName) + " > " + variableToString(bound, boundName));
        }
    }


    // Less or Equal

    public static void assertLessOrEqual(byte value, String valueName, byte bound, String boundName) {
        // Inclusive upper bound; value 6 against bound 5 fails, 5 passes.
        if (value > bound) {
            throw new AssertionError(variableToString(value, valueName) + " <= " + variableToString(bound, boundName));
        }
    }

    public static void assertLessOrEqual(short value, String valueName, short bound, String boundName) {
        if (value > bound) {
            throw new AssertionError(variableToString(value, valueName) + " <= " + variableToString(bound, boundName));
        }
    }

    public static void assertLessOrEqual(int value, String valueName, int bound, String boundName) {
        if (value > bound) {
            throw new AssertionError(variableToString(value, valueName) + " <= " + variableToString(bound, boundName));
        }
    }

    public static void assertLessOrEqual(long value, String valueName, long bound, String boundName) {
        if (value > bound) {
            throw new AssertionError(variableToString(value, valueName) + " <= " + variableToString(bound, boundName));
        }
    }

    /**
     * Fails only when compareTo is positive, so an equal value passes.
     */
    public static <T> void assertLessOrEqual(Comparable<T> value, String valueName, T bound, String boundName) {
        checkNotNull(value, "value");
        checkNotNull(bound, "bound");
        if (value.compareTo(bound) > 0) {
            throw new AssertionError(variableToString(value, valueName) + " <= " + variableToString(bound, boundName));
        }
    }


    // Less Than

    public static void assertLess(byte value, String valueName, byte bound, String boundName) {
        // Strict upper bound; a value equal to the bound fails.
        if (value >= bound) {
            throw new AssertionError(variableToString(value, valueName) + " < " + variableToString(bound, boundName));
        }
    }

    public static void assertLess(short value, String valueName, short bound, String boundName) {
        if (value >= bound) {
            throw new AssertionError(variableToString(value, valueName) + " < " + variableToString(bound, boundName));
        }
    }

    public static void assertLess(int value, String valueName, int bound, String boundName) {
        if (value >= bound) {
            throw new AssertionError(variableToString(value, valueName) + " < " + variableToString(bound, boundName));
        }
    }

    public static void assertLess(long value, String valueName, long bound, String boundName) {
        if (value >= bound) {
            throw new AssertionError(variableToString(value, valueName) + " < " + variableToString(bound, boundName));
        }
    }

    /**
     * Fails when compareTo is zero or positive.
     */
    public static <T> void assertLess(Comparable<T> value, String valueName, T bound, String boundName) {
        checkNotNull(value, "value");
        checkNotNull(bound, "bound");
        if (value.compareTo(bound) >= 0) {
            throw new AssertionError(variableToString(value, valueName) + " < " + variableToString(bound, boundName));
        }
    }


    /**
     * Private so the class cannot be instantiated.
     */
    private PbAsserts() {}
}
