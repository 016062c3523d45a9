package de.galberex.pb;

/**
 * This class provides static methods for the validation of arguments.
 * <p>
 * The basic idea is to throw a fitting exception with a very detailed
 * meaningful message on the first sight of error in arguments.
 * <p>
 * 
 * This allows the developer to add arguments validation when writing methods as
 * the first actions.
 * <p>
 * 
 * This class allows to do argument validation while writing the method
 * implementation very convenient and fast, in short just immediately after
 * writing for instance the method signature, or later. However, it is essential
 * to not forget it.
 * <p>
 * 
 * This class cannot be instantiated.
 * 
 */
public final class PbArguments {

	/**
	 * Private constructor: the class only holds static checks and cannot be instantiated.
	 */
	private PbArguments() {
	}

	/**
	 * Checks if `object` is not `null`.
	 * 
	 * <p>
	 * Returns object, if object is not `null`.
	 * 
	 * @param object the object to check
	 * @param objectName the human-readable name of the `object` to include in
	 *            exception messages
	 * @return `object`, if `object` is not `null`.
	 * @throws IllegalArgumentException if `object` is `null`.
	 */
	public static <T> T checkNotNull(T object, String objectName) {

		// Returning the checked object lets a caller validate and assign in one expression, as in
		// this.x = checkNotNull(x, "x").
		if (object == null)
			throw new IllegalArgumentException(objectName + " is null.");
		else
			return object;

	}

	/**
	 * Checks if a a string is not empty.
	 * 
	 * <p>
	 * An empty string is a string of size 0, it is not `null`.
	 * 
	 * @param str the string to check for emptyness
	 * @param strName the human-readable name of `str` to include in exception
	 *            messages
	 * @throws IllegalArgumentException if `str` is null or empty `""`.
	 */
	public static void checkNotEmpty(String str, String strName) {

		// Null is rejected first with the null message, so the isEmpty call below cannot throw a
		// NullPointerException.
		checkNotNull(str, strName);

		if (str.isEmpty())
			throw new IllegalArgumentException(strName + " is an empty string.");

	}

	/**
	 * Checks if `array` does not contain `null` values.
	 * <p>
	 * 
	 * Returns `array` if the check succeeds.
	 * 
	 * @throws IllegalArgumentException if `array` or an element of array is `null`
	 */
	public static <T> T[] checkArrayNotNull(T[] array, String arrayName) {

		checkNotNull(array, arrayName);

		// The index of the first null element goes into the message, for example "names[2] is
		// null.".
		for (int i = 0; i < array.length; i++)
			if (array[i] == null)
				throw new IllegalArgumentException(arrayName + "[" + i + "] is null.");

		return array;
	}

	/**
	 * Checks if `value1` equals `value2`.
	 * 
	 * <p>
	 * The method throws an exception if not.
	 */
	public static void checkEqual(byte value1, String value1Name, byte value2, String value2Name) {

		// The message states the condition that failed, for example "a == b" with the values
		// included, not the violation.
		if (value1 != value2)
			throw new IllegalArgumentException(PbObjects.variableToString(value1, value1Name) + " == "
					+ PbObjects.variableToString(value2, value2Name));
	}

	/**
	 * Checks if `value1` equals `value2`.
	 * 
	 * <p>
	 * The method throws an exception if not.
	 */
	public static void checkEqual(short value1, String value1Name, short value2, String value2Name) {

		if (value1 != value2)
			throw new IllegalArgumentException(PbObjects.variableToString(value1, value1Name) + " == "
					+ PbObjects.variableToString(value2, value2Name));
	}

	/**
	 * Checks if `value1` equals `value2`.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static void checkEqual(int value1, String value1Name, int value2, String value2Name) {

		if (value1 != value2)
			throw new IllegalArgumentException(PbObjects.variableToString(value1, value1Name) + " == "
					+ PbObjects.variableToString(value2, value2Name));
	}

	/**
	 * Checks if `value1` equals `value2`.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static void checkEqual(long value1, String value1Name, long value2, String value2Name) {

		if (value1 != value2)
			throw new IllegalArgumentException(PbObjects.variableToString(value1, value1Name) + " == "
					+ PbObjects.variableToString(value2, value2Name));
	}

	/**
	 * Checks if `value1` equals `value2`.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static void checkEqual(Object value1, String value1Name, Object value2, String value2Name) {

		// value1 must be non-null because equals is called on it; a null value1 throws a
		// NullPointerException instead of an IllegalArgumentException.
		if (!value1.equals(value2))
			throw new IllegalArgumentException(PbObjects.variableToString(value1, value1Name) + ".equals("
					+ PbObjects.variableToString(value2, value2Name) + ")");
	}

	/**
	 * Checks if `value >= bound`.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static void checkGreaterOrEqual(byte value, String valueName, byte bound, String boundName) {

		// For byte and short the comparison is done after widening to int, so the values are
		// compared as signed numbers.
		if (value < bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " >= "
					+ PbObjects.variableToString(bound, boundName));
	}

	/**
	 * Checks if `value >= bound`.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static void checkGreaterOrEqual(short value, String valueName, short bound, String boundName) {

		if (value < bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " >= "
					+ PbObjects.variableToString(bound, boundName));
	}

	/**
	 * Checks if `value >= bound`.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static void checkGreaterOrEqual(int value, String valueName, int bound, String boundName) {

		if (value < bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " >= "
					+ PbObjects.variableToString(bound, boundName));
	}

	/**
	 * Checks if `value >= bound`.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static void checkGreaterOrEqual(long value, String valueName, long bound, String boundName) {

		if (value < bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " >= "
					+ PbObjects.variableToString(bound, boundName));
	}

	/**
	 * Checks if `value >= bound`.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static <T> void checkGreaterOrEqual(Comparable<T> value, String valueName, T bound, String boundName) {

		// The null checks use the fixed names "value" and "bound", not the names passed in by the
		// caller.
		checkNotNull(value, "value");
		checkNotNull(bound, "bound");

		// Calls compareTo on value, so the result depends on the ordering of the type of value.
		if (value.compareTo(bound) < 0)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " >= "
					+ PbObjects.variableToString(bound, boundName));
	}

	/**
	 * Checks if `value > bound`.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static void checkGreater(byte value, String valueName, byte bound, String boundName) {

		// Strict check: equal values fail, unlike checkGreaterOrEqual.
		if (value <= bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " > "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static void checkGreater(short value, String valueName, short bound, String boundName) {

		if (value <= bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " > "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static void checkGreater(int value, String valueName, int bound, String boundName) {

		if (value <= bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " > "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static void checkGreater(long value, String valueName, long bound, String boundName) {

		if (value <= bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " > "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static <T> void checkGreater(Comparable<T> value, String valueName, T bound, String boundName) {

		checkNotNull(value, "value");
		checkNotNull(bound, "bound");

		if (value.compareTo(bound) <= 0)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " > "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static void checkLessOrEqual(byte value, String valueName, byte bound, String boundName) {

		if (value > bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " <= "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static void checkLessOrEqual(short value, String valueName, short bound, String boundName) {

		if (value > bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " <= "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static void checkLessOrEqual(int value, String valueName, int bound, String boundName) {

		if (value > bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " <= "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static void checkLessOrEqual(long value, String valueName, long bound, String boundName) {

		if (value > bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " <= "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static <T> void checkLessOrEqual(Comparable<T> value, String valueName, T bound, String boundName) {

		checkNotNull(value, "value");
		checkNotNull(bound, "bound");

		if (value.compareTo(bound) > 0)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " <= "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static void checkLess(byte value, String valueName, byte bound, String boundName) {

		if (value >= bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " < "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static void checkLess(short value, String valueName, short bound, String boundName) {

		if (value >= bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " < "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static void checkLess(int value, String valueName, int bound, String boundName) {

		if (value >= bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " < "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static void checkLess(long value, String valueName, long bound, String boundName) {

		if (value >= bound)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " < "
					+ PbObjects.variableToString(bound, boundName));
	}

	public static <T> void checkLess(Comparable<T> value, String valueName, T bound, String boundName) {

		checkNotNull(value, "value");
		checkNotNull(bound, "bound");

		if (value.compareTo(bound) >= 0)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " < "
					+ PbObjects.variableToString(bound, boundName));
	}

	/**
	 * Checks if `value` is not Not-a-Number (NaN) or infinite.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static void checkFinite(double value, String valueName) {

		// Zero and negative numbers pass; only NaN and positive or negative infinity are rejected.
		if (Double.isNaN(value) || Double.isInfinite(value))
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " is not finite.");
	}

	/**
	 * Checks if the boolean value is `true`.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static void checkTrue(boolean value, String valueName) {

		// The message gives the expected condition, for example "flag == true", together with the
		// actual value.
		if (!value)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " == true");
	}

	/**
	 * Checks if the boolean value is `false`.
	 * 
	 * <p>
	 * Throws an exception if not.
	 */
	public static void checkFalse(boolean value, String valueName) {

		if (value)
			throw new IllegalArgumentException(PbObjects.variableToString(value, valueName) + " == false");
	}

}
