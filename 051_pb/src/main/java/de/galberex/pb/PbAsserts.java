/*
 * Static assertion helpers: each checks one condition, returns normally when it holds, and
 * otherwise throws an AssertionError with a readable message. For the equality and ordering
 * checks, the message states the relation that was expected to hold. Each operand in that message
 * is rendered through PbObjects.variableToString together with its given name, so a failed
 * assertLess reads as the "a < b" comparison that should have been true. The wrapper checks only
 * call isPresent, isDefined, isDefault or isError on the given object. The Object and Comparable
 * overloads first pass both operands to PbArguments.checkNotNull before comparing them.
 */
package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;

/**
 * This class provides static methods that throw an {@link AssertionError},
 * should some argument be not as expected.
 */
public final class PbAsserts {

	/**
	 * objectName serves only to build the message; the object is inspected for nothing but null.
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
	 * isPresent is called directly, so a null PbOptional reference ends in a NullPointerException
	 * rather than this AssertionError.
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

	/**
	 * Same presence test as the PbOptional overload; which overload runs is chosen by the static
	 * type of the argument.
	 */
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
	
	/**
	 * Delegates the decision entirely to the object's isDefined; a null object fails with
	 * NullPointerException, as in the other wrapper checks.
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
	 * The result depends only on the object's isError; the message speaks of an error string.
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
	 * Takes an instanceof result the caller has already computed, so no reflection is needed here;
	 * clazz only supplies its name for the message.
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

	@GwtIncompatible
	public static void assertInstanceOf(Object object, Class<?> clazz, String objectName) {
		assertInstanceOf(clazz.isInstance(object), objectName, clazz);

	}

	/**
	 * Because isInstance is false for null, a null object always passes this check.
	 */
	@GwtIncompatible
	public static void assertNotInstanceOf(Object object, Class<?> clazz, String objectName) {
		assertNotInstanceOf(clazz.isInstance(object), objectName, clazz);

	}

	/**
	 * str goes to PbArguments.checkNotNull before isEmpty, under the fixed name "str" rather than
	 * strName; only a non-null empty string reaches the AssertionError.
	 */
	public static void assertNotEmpty(String str, String strName) {
		PbArguments.checkNotNull(str, "str");
		if (str.isEmpty()) {
			throw new AssertionError(strName + " is an empty string.");
		}
	}

	/**
	 * The message states the expectation: assertTrue(false, "done") throws with the rendering of
	 * done followed by " == true".
	 */
	public static void assertTrue(boolean value, String valueName) {
		if (!value) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " == true");
		}
	}

	public static void assertFalse(boolean value, String valueName) {
		if (value) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " == false");
		}
	}

	/**
	 * The primitive overloads compare with != directly, with byte and short widened to int:
	 * assertEqual((byte) 5, "b", (byte) 5, "c") returns, while any differing pair throws with " ==
	 * " between the two renderings.
	 */
	public static void assertEqual(byte value, String valueName, byte expectedValue, String expectedValueName) {
		if (value != expectedValue) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " == " + PbObjects.variableToString(expectedValue, expectedValueName));
		}

	}

	public static void assertEqual(short value, String valueName, short expectedValue, String expectedValueName) {
		if (value != expectedValue) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " == " + PbObjects.variableToString(expectedValue, expectedValueName));
		}

	}

	public static void assertEqual(int value, String valueName, int expectedValue, String expectedValueName) {
		if (value != expectedValue) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " == " + PbObjects.variableToString(expectedValue, expectedValueName));
		}

	}

	public static void assertEqual(long value, String valueName, long expectedValue, String expectedValueName) {
		if (value != expectedValue) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " == " + PbObjects.variableToString(expectedValue, expectedValueName));
		}

	}

	public static void assertEqual(boolean value, String valueName, boolean expectedValue, String expectedValueName) {
		if (value != expectedValue) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " == " + PbObjects.variableToString(expectedValue, expectedValueName));
		}

	}

	/**
	 * Equality follows value.equals(expectedValue), so value's class decides what counts as equal;
	 * neither operand may be null.
	 */
	public static void assertEqual(Object value, String valueName, Object expectedValue, String expectedValueName) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(expectedValue, "expectedValue");
		if (!value.equals(expectedValue)) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " == " + PbObjects.variableToString(expectedValue, expectedValueName));
		}
	}

	/**
	 * Compares references, so two distinct String objects with the same characters fail here
	 * although they pass assertEqual.
	 */
	public static void assertEqualIdentity(Object value, String valueName, Object expectedValue, String expectedValueName) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(expectedValue, "expectedValue");
		if (value != expectedValue) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " ==(Identity) " + PbObjects.variableToString(expectedValue, expectedValueName));
		}
	}

	/**
	 * The inverse of assertEqual: the call throws when the two primitives are the same, and the
	 * message joins them with " != ".
	 */
	public static void assertUnequal(byte value, String valueName, byte expectedValue, String expectedValueName) {
		if (value == expectedValue) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " != " + PbObjects.variableToString(expectedValue, expectedValueName));
		}

	}

	public static void assertUnequal(short value, String valueName, short expectedValue, String expectedValueName) {
		if (value == expectedValue) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " != " + PbObjects.variableToString(expectedValue, expectedValueName));
		}

	}

	public static void assertUnequal(int value, String valueName, int expectedValue, String expectedValueName) {
		if (value == expectedValue) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " != " + PbObjects.variableToString(expectedValue, expectedValueName));
		}

	}

	public static void assertUnequal(long value, String valueName, long expectedValue, String expectedValueName) {
		if (value == expectedValue) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " != " + PbObjects.variableToString(expectedValue, expectedValueName));
		}

	}

	/**
	 * Uses value.equals, so objects that are distinct but equal fail this check.
	 */
	public static void assertUnequal(Object value, String valueName, Object expectedValue, String expectedValueName) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(expectedValue, "expectedValue");
		if (value.equals(expectedValue)) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " != " + PbObjects.variableToString(expectedValue, expectedValueName));
		}
	}

	/**
	 * Only the very same reference fails; equal but distinct objects pass.
	 */
	public static void assertUnequalIdentity(Object value, String valueName, Object expectedValue, String expectedValueName) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(expectedValue, "expectedValue");
		if (value == expectedValue) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " !=(Identity) " + PbObjects.variableToString(expectedValue, expectedValueName));
		}
	}

	/**
	 * Fails only when value is strictly below bound, so equality passes: assertGreaterOrEqual(3,
	 * "i", 3, "n") returns, while (2, "i", 3, "n") throws with " >= ".
	 */
	public static void assertGreaterOrEqual(byte value, String valueName, byte bound, String boundName) {
		if (value < bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " >= " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertGreaterOrEqual(short value, String valueName, short bound, String boundName) {
		if (value < bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " >= " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertGreaterOrEqual(int value, String valueName, int bound, String boundName) {
		if (value < bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " >= " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertGreaterOrEqual(long value, String valueName, long bound, String boundName) {
		if (value < bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " >= " + PbObjects.variableToString(bound, boundName));
		}

	}

	/**
	 * Relies on the sign of compareTo: a negative result means value is below bound and fails. T
	 * ties the bound's type to value's Comparable parameter.
	 */
	public static <T> void assertGreaterOrEqual(Comparable<T> value, String valueName, T bound, String boundName) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(bound, "bound");
		if (value.compareTo(bound) < 0) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " >= " + PbObjects.variableToString(bound, boundName));
		}
	}

	/**
	 * Equality fails here: assertGreater(3, "i", 3, "n") throws, because 3 <= 3.
	 */
	public static void assertGreater(byte value, String valueName, byte bound, String boundName) {
		if (value <= bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " > " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertGreater(short value, String valueName, short bound, String boundName) {
		if (value <= bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " > " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertGreater(int value, String valueName, int bound, String boundName) {
		if (value <= bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " > " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertGreater(long value, String valueName, long bound, String boundName) {
		if (value <= bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " > " + PbObjects.variableToString(bound, boundName));
		}

	}

	/**
	 * A compareTo result of zero or below fails, so two instances that compare equal do not pass.
	 */
	public static <T> void assertGreater(Comparable<T> value, String valueName, T bound, String boundName) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(bound, "bound");
		if (value.compareTo(bound) <= 0) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " > " + PbObjects.variableToString(bound, boundName));
		}
	}

	/**
	 * Fails only when value exceeds bound, so assertLessOrEqual(3, "i", 3, "n") returns.
	 */
	public static void assertLessOrEqual(byte value, String valueName, byte bound, String boundName) {
		if (value > bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " <= " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertLessOrEqual(short value, String valueName, short bound, String boundName) {
		if (value > bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " <= " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertLessOrEqual(int value, String valueName, int bound, String boundName) {
		if (value > bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " <= " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertLessOrEqual(long value, String valueName, long bound, String boundName) {
		if (value > bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " <= " + PbObjects.variableToString(bound, boundName));
		}

	}

	/**
	 * Only a positive compareTo result fails.
	 */
	public static <T> void assertLessOrEqual(Comparable<T> value, String valueName, T bound, String boundName) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(bound, "bound");
		if (value.compareTo(bound) > 0) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " <= " + PbObjects.variableToString(bound, boundName));
		}
	}

	/**
	 * Fails on value >= bound: assertLess(5, "i", 3, "n") throws because 5 >= 3, and 3 against 3
	 * throws as well.
	 */
	public static void assertLess(byte value, String valueName, byte bound, String boundName) {
		if (value >= bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " < " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertLess(short value, String valueName, short bound, String boundName) {
		if (value >= bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " < " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertLess(int value, String valueName, int bound, String boundName) {
		if (value >= bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " < " + PbObjects.variableToString(bound, boundName));
		}

	}

	public static void assertLess(long value, String valueName, long bound, String boundName) {
		if (value >= bound) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " < " + PbObjects.variableToString(bound, boundName));
		}

	}

	/**
	 * A compareTo result of zero or above fails.
	 */
	public static <T> void assertLess(Comparable<T> value, String valueName, T bound, String boundName) {
		PbArguments.checkNotNull(value, "value");
		PbArguments.checkNotNull(bound, "bound");
		if (value.compareTo(bound) >= 0) {
			throw new AssertionError(PbObjects.variableToString(value, valueName) + " < " + PbObjects.variableToString(bound, boundName));
		}
	}

	/**
	 * Private and empty, so the class can only be used through its static methods.
	 */
	private PbAsserts() {
	}

}
