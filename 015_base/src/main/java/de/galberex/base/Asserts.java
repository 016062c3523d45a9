package de.galberex.base;

import com.google.common.annotations.GwtIncompatible;

/**
 * Offers methods for testing.
 */
public final class Asserts {

    /**
     * Ensures that {@code object} is not <code>null</code>.
     *
     * @param object     an {@link Object}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} is <code>null</code>
     */
    public static void assertNotNull(Object object, String objectName) {
        // The message states only which name was null; the value itself is always null here, so
        // nothing else is added.
        if (object == null) {
            throw new AssertionError(objectName + " is null.");
        }
    }

    /**
     * Ensures that {@code object} is <code>null</code>.
     *
     * @param object     an {@link Object}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} is not <code>null</code>
     */
    public static void assertNull(Object object, String objectName) {
        if (object != null) {
            throw new AssertionError(objectName + " is not null.");
        }
    }

    /**
     * Ensures that {@code object} is {@link Optional#isPresent() present}.
     *
     * @param object     an {@link Optional}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} is not {@link Optional#isPresent() present}
     */
    public static void assertPresent(Optional<?> object, String objectName) {
        // A null Optional is not treated as absent: calling isPresent on it throws
        // NullPointerException before any AssertionError.
        if (!object.isPresent()) {
            throw new AssertionError(objectName + " is not present.");
        }
    }

    /**
     * Ensures that {@code object} is not {@link Optional#isPresent() present}.
     *
     * @param object     an {@link Optional}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} is {@link Optional#isPresent() present}
     */
    public static void assertNotPresent(Optional<?> object, String objectName) {
        if (object.isPresent()) {
            throw new AssertionError(objectName + " is present.");
        }
    }

    /**
     * Ensures that {@code object} is {@link Expected#isPresent() present}.
     *
     * @param object     an {@link Expected}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} is not {@link Expected#isPresent() present}
     */
    public static void assertPresent(Expected<?> object, String objectName) {
        // As with the Optional overload, a null Expected throws NullPointerException here rather
        // than failing the assertion.
        if (!object.isPresent()) {
            throw new AssertionError(objectName + " is not present.");
        }
    }

    /**
     * Ensures that {@code object} is not {@link Expected#isPresent() present}.
     *
     * @param object     an {@link Expected}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} is {@link Expected#isPresent() present}
     */
    public static void assertNotPresent(Expected<?> object, String objectName) {
        if (object.isPresent()) {
            throw new AssertionError(objectName + " is present.");
        }
    }

    /**
     * Ensures that {@code object} is {@link Definable#isDefined() defined}.
     *
     * @param object     a {@link Definable}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} is not {@link Definable#isDefined() defined}
     */
    public static void assertDefined(Definable<?> object, String objectName) {
        // A null Definable throws NullPointerException from isDefined instead of an
        // AssertionError.
        if (!object.isDefined()) {
            throw new AssertionError(objectName + " is undefined.");
        }
    }

    /**
     * Ensures that {@code object} is not {@link Definable#isDefined() defined}.
     *
     * @param object     a {@link Definable}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} is {@link Definable#isDefined() defined}
     */
    public static void assertUndefined(Definable<?> object, String objectName) {
        if (object.isDefined()) {
            throw new AssertionError(objectName + " is defined.");
        }
    }

    /**
     * Ensures that {@code object} {@link Defaultable#isDefault() is set to its default}.
     *
     * @param object     a {@link Defaultable}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} {@link Defaultable#isDefault() is not set to its default}
     */
    public static void assertDefault(Defaultable<?> object, String objectName) {
        // A null Defaultable throws NullPointerException from isDefault instead of an
        // AssertionError.
        if (!object.isDefault()) {
            throw new AssertionError(objectName + " is not set to default.");
        }
    }

    /**
     * Ensures that {@code object} is not {@link Defaultable#isDefault() set to its default}.
     *
     * @param object     a {@link Defaultable}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} {@link Defaultable#isDefault() is set to its default}
     */
    public static void assertNotDefault(Defaultable<?> object, String objectName) {
        if (object.isDefault()) {
            throw new AssertionError(objectName + " is set to default.");
        }
    }

    /**
     * Ensures that {@code object} is an {@link Errorable#isError() error}.
     *
     * @param object     a {@link Errorable}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} is not an {@link Errorable#isError() error}
     */
    public static void assertError(Errorable<?> object, String objectName) {
        // A null Errorable throws NullPointerException from isError; the message speaks of an
        // "error string" whatever the Errorable holds.
        if (!object.isError()) {
            throw new AssertionError(objectName + " is not an error string.");
        }
    }

    /**
     * Ensures that {@code object} is not an {@link Errorable#isError() error}.
     *
     * @param object     a {@link Errorable}
     * @param objectName the name of {@code object}
     * @throws AssertionError if {@code object} is an {@link Errorable#isError() error}
     */
    public static void assertNotError(Errorable<?> object, String objectName) {
        if (object.isError()) {
            throw new AssertionError(objectName + " is an error string.");
        }
    }

    /**
     * Ensures that {@code instanceOf} is <code>true</code>.
     *
     * @param instanceOf {@code true} if instance of {@code ownerClass}
     * @param objectName the name of {@code object}
     * @param ownerClass owner class of {@code object}
     * @throws AssertionError if {@code instanceOf} is <code>false</code>
     */
    public static void assertInstanceOf(boolean instanceOf, String objectName, Class<?> ownerClass) {
        // This overload takes the result of an instanceof test computed by the caller, so it needs
        // no reflection and carries no GwtIncompatible mark. ownerClass is dereferenced only when
        // the check fails, so a null class goes unnoticed until then.
        if (!instanceOf) {
            throw new AssertionError(objectName + " is not an instance of " + ownerClass.getName() + ".");
        }
    }

    /**
     * Ensures that {@code instanceOf} is <code>false</code>.
     *
     * @param instanceOf {@code true} if instance of {@code ownerClass}
     * @param objectName the name of {@code object}
     * @param ownerClass owner class of {@code object}
     * @throws AssertionError if {@code instanceOf} is <code>true</code>
     */
    public static void assertNotInstanceOf(boolean instanceOf, String objectName, Class<?> ownerClass) {
        // Mirror of the check above: ownerClass is read only on failure, so a null class throws
        // NullPointerException only when instanceOf is true.
        if (instanceOf) {
            throw new AssertionError(objectName + " is an instance of " + ownerClass.getName() + ".");
        }
    }

    /**
     * Ensures that {@code object} is an instance of {@code ownerClass}.
     *
     * @param object     an {@link Object}
     * @param objectName the name of {@code object}
     * @param ownerClass owner class of {@code object}
     * @throws AssertionError if {@code object} is not an instance of {@code ownerClass}
     * @see Class#isInstance(Object)
     */
    @GwtIncompatible
    public static void assertInstanceOf(Object object, Class<?> ownerClass, String objectName) {
        // Class.isInstance is reflective, which is why this overload is GwtIncompatible. A null
        // object is never an instance, so it fails here instead of throwing. Note the argument
        // order differs from the boolean overload: class before name.
        assertInstanceOf(ownerClass.isInstance(object), objectName, ownerClass);
    }

    /**
     * Ensures that {@code object} is not an instance of {@code ownerClass}.
     *
     * @param object     an {@link Object}
     * @param objectName the name of {@code object}
     * @param ownerClass owner class of {@code object}
     * @throws AssertionError if {@code object} is an instance of {@code ownerClass}
     * @see Class#isInstance(Object)
     */
    @GwtIncompatible
    public static void assertNotInstanceOf(Object object, Class<?> ownerClass, String objectName) {
        // A null object is never an instance of ownerClass, so this check passes for null.
        assertNotInstanceOf(ownerClass.isInstance(object), objectName, ownerClass);
    }

    /**
     * Ensures that {@code str} is not an empty string.
     *
     * @param str        a {@link String}
     * @param strName    the name of {@code str}
     * @throws NullPointerException if {@code str} is <code>null</code>
     * @throws AssertionError       if {@code str} is an empty {@link String}
     * @see String#isEmpty()
     */
    public static void assertNotEmpty(String str, String strName) {
        // The null check reports the fixed name "str", not strName. A null string therefore raises
        // NullPointerException, while "" raises AssertionError.
        Arguments.checkNotNull(str, "str");
        if (str.isEmpty()) {
            throw new AssertionError(strName + " is an empty string.");
        }
    }

    /**
     * Ensures that {@code value} is <code>true</code>.
     *
     * @param value     a <code>boolean</code> value
     * @param valueName the name of {@code value}
     * @throws AssertionError if {@code value} is <code>false</code>
     */
    public static void assertTrue(boolean value, String valueName) {
        // The message states the condition that was expected, not the one that was found. For a
        // flag named "ready" it reads as the variable rendering followed by " == true".
        if (!value) throw new AssertionError(Objects.variableToString(value, valueName) + " == true");
    }

    /**
     * Ensures that {@code value} is <code>false</code>.
     *
     * @param value     a <code>boolean</code> value
     * @param valueName the name of {@code value}
     * @throws AssertionError if {@code value} is <code>true</code>
     */
    public static void assertFalse(boolean value, String valueName) {
        // Same message convention as assertTrue: the text after the variable shows the expected
        // state.
        if (value) throw new AssertionError(Objects.variableToString(value, valueName) + " == false");
    }

    /**
     * Ensures that {@code value} is equals to {@code expectedValue}.
     *
     * @param value             a <code>byte</code> value
     * @param valueName         the name of {@code value}
     * @param expectedValue     the equal <code>byte</code> value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws AssertionError if {@code value} is not equals to {@code expectedValue}
     */
    public static void assertEqual(byte value, String valueName, byte expectedValue, String expectedValueName) {
        // The message describes the expected relation, not the failure. For value 3 named "a" and
        // expected 5 named "b", it reads as a's rendering, " == ", then b's rendering, even though
        // 3 != 5.
        if (value != expectedValue) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " == " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} is equals to {@code expectedValue}.
     *
     * @param value             a <code>short</code> value
     * @param valueName         the name of {@code value}
     * @param expectedValue     the equal <code>short</code> value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws AssertionError if {@code value} is not equals to {@code expectedValue}
     */
    public static void assertEqual(short value, String valueName, short expectedValue, String expectedValueName) {
        if (value != expectedValue) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " == " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} is equals to {@code expectedValue}.
     *
     * @param value             a <code>int</code> value
     * @param valueName         the name of {@code value}
     * @param expectedValue     the equal <code>int</code> value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws AssertionError if {@code value} is not equals to {@code expectedValue}
     */
    public static void assertEqual(int value, String valueName, int expectedValue, String expectedValueName) {
        if (value != expectedValue) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " == " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} is equals to {@code expectedValue}.
     *
     * @param value             a <code>long</code> value
     * @param valueName         the name of {@code value}
     * @param expectedValue     the equal <code>long</code> value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws AssertionError if {@code value} is not equals to {@code expectedValue}
     */
    public static void assertEqual(long value, String valueName, long expectedValue, String expectedValueName) {
        if (value != expectedValue) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " == " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} is equals to {@code expectedValue}.
     *
     * @param value             a <code>boolean</code> value
     * @param valueName         the name of {@code value}
     * @param expectedValue     the equal <code>boolean</code> value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws AssertionError if {@code value} is not equals to {@code expectedValue}
     */
    public static void assertEqual(boolean value, String valueName, boolean expectedValue, String expectedValueName) {
        if (value != expectedValue) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " == " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} is equals to {@code expectedValue}.
     *
     * @param value             a {@link Object} value
     * @param valueName         the name of {@code value}
     * @param expectedValue     the equal {@link Object} value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws NullPointerException if {@code value} is <code>null</code>
     * @throws NullPointerException if {@code expectedValue} is <code>null</code>
     * @throws AssertionError       if {@code value} is not equals to {@code expectedValue}
     */
    public static void assertEqual(Object value, String valueName, Object expectedValue, String expectedValueName) {
        // Both arguments must be non-null. Two nulls do not count as equal here; they throw
        // NullPointerException from the first check.
        Arguments.checkNotNull(value, "value");
        Arguments.checkNotNull(expectedValue, "expectedValue");

        // Equality follows value.equals, so an asymmetric equals on the expected side is never
        // consulted.
        if (!value.equals(expectedValue)) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " == " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} is identical to {@code expectedValue}.
     *
     * @param value             a {@link Object} value
     * @param valueName         the name of {@code value}
     * @param expectedValue     the equal {@link Object} value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws NullPointerException if {@code value} is <code>null</code>
     * @throws NullPointerException if {@code expectedValue} is <code>null</code>
     * @throws AssertionError       if {@code value} is not identical to {@code expectedValue}
     */
    public static void assertEqualIdentity(Object value, String valueName, Object expectedValue, String expectedValueName) {
        // Nulls are rejected even though == could compare them, keeping this check in line with
        // assertEqual(Object...).
        Arguments.checkNotNull(value, "value");
        Arguments.checkNotNull(expectedValue, "expectedValue");

        // This compares references, not equals. Two equal but distinct strings, such as new
        // String("x") and "x", fail here.
        if (value != expectedValue) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " ==(Identity) " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} and {@code expectedValue} are different.
     *
     * @param value             a <code>byte</code> value
     * @param valueName         the name of {@code value}
     * @param expectedValue     a <code>byte</code> value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws AssertionError if {@code value} and {@code expectedValue} are not different
     */
    public static void assertUnequal(byte value, String valueName, byte expectedValue, String expectedValueName) {
        // The message again names the expected relation (" != ") for a pair that turned out equal.
        if (value == expectedValue) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " != " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} and {@code expectedValue} are different.
     *
     * @param value             a <code>short</code> value
     * @param valueName         the name of {@code value}
     * @param expectedValue     a <code>short</code> value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws AssertionError if {@code value} and {@code expectedValue} are not different
     */
    public static void assertUnequal(short value, String valueName, short expectedValue, String expectedValueName) {
        if (value == expectedValue) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " != " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} and {@code expectedValue} are different.
     *
     * @param value             a <code>int</code> value
     * @param valueName         the name of {@code value}
     * @param expectedValue     a <code>int</code> value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws AssertionError if {@code value} and {@code expectedValue} are not different
     */
    public static void assertUnequal(int value, String valueName, int expectedValue, String expectedValueName) {
        if (value == expectedValue) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " != " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} and {@code expectedValue} are different.
     *
     * @param value             a <code>long</code> value
     * @param valueName         the name of {@code value}
     * @param expectedValue     a <code>long</code> value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws AssertionError if {@code value} and {@code expectedValue} are not different
     */
    public static void assertUnequal(long value, String valueName, long expectedValue, String expectedValueName) {
        if (value == expectedValue) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " != " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} and {@code expectedValue} are different.
     *
     * @param value             a {@link Object} value
     * @param valueName         the name of {@code value}
     * @param expectedValue     a {@link Object} value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws NullPointerException if {@code value} is <code>null</code>
     * @throws NullPointerException if {@code expectedValue} is <code>null</code>
     * @throws AssertionError       if {@code value} and {@code expectedValue} are not different
     */
    public static void assertUnequal(Object value, String valueName, Object expectedValue, String expectedValueName) {
        // Both sides must be non-null. A null value cannot be asserted as different from anything;
        // it throws NullPointerException instead.
        Arguments.checkNotNull(value, "value");
        Arguments.checkNotNull(expectedValue, "expectedValue");

        // Only value.equals is called. With an asymmetric equals, swapping the arguments can
        // change the outcome.
        if (value.equals(expectedValue)) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " != " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} and {@code expectedValue} are not identical.
     *
     * @param value             a {@link Object} value
     * @param valueName         the name of {@code value}
     * @param expectedValue     a {@link Object} value
     * @param expectedValueName the name of {@code expectedValue}
     * @throws NullPointerException if {@code value} is <code>null</code>
     * @throws NullPointerException if {@code expectedValue} is <code>null</code>
     * @throws AssertionError       if {@code value} and {@code expectedValue} are identical
     */
    public static void assertUnequalIdentity(Object value, String valueName, Object expectedValue, String expectedValueName) {
        Arguments.checkNotNull(value, "value");
        Arguments.checkNotNull(expectedValue, "expectedValue");

        // This compares references only, so equal but distinct objects pass.
        if (value == expectedValue) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " !=(Identity) " + Objects.variableToString(expectedValue, expectedValueName));
        }
    }

    /**
     * Ensures that {@code value} is greater or equal to {@code bound}.
     *
     * @param value     a <code>byte</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>byte</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not greater or equal to {@code bound}
     */
    public static void assertGreaterOrEqual(byte value, String valueName, byte bound, String boundName) {
        // Byte and short operands are promoted to int before comparing, so the signed order
        // applies: (byte) -1 < (byte) 1.
        if (value < bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " >= " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is greater or equal to {@code bound}.
     *
     * @param value     a <code>short</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>short</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not greater or equal to {@code bound}
     */
    public static void assertGreaterOrEqual(short value, String valueName, short bound, String boundName) {
        if (value < bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " >= " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is greater or equal to {@code bound}.
     *
     * @param value     a <code>int</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>int</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not greater or equal to {@code bound}
     */
    public static void assertGreaterOrEqual(int value, String valueName, int bound, String boundName) {
        // The bound is inclusive: value 5 with bound 5 passes, value 4 fails.
        if (value < bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " >= " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is greater or equal to {@code bound}.
     *
     * @param value     a <code>long</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>long</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not greater or equal to {@code bound}
     */
    public static void assertGreaterOrEqual(long value, String valueName, long bound, String boundName) {
        if (value < bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " >= " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is greater or equal to {@code bound}.
     *
     * @param value     a {@link Comparable} value
     * @param valueName the name of {@code value}
     * @param bound     a <code>T</code> bound
     * @param boundName the name of {@code bound}
     * @param <T>       a parameter type
     * @throws NullPointerException if {@code value} is <code>null</code>
     * @throws NullPointerException if {@code bound} is <code>null</code>
     * @throws AssertionError       if {@code value} is not greater or equal to {@code bound}
     */
    public static <T> void assertGreaterOrEqual(Comparable<T> value, String valueName, T bound, String boundName) {
        Arguments.checkNotNull(value, "value");
        Arguments.checkNotNull(bound, "bound");

        // The ordering is whatever value.compareTo defines, and only its sign is used. compareTo
        // may throw ClassCastException if bound is not a type value can compare against.
        if (value.compareTo(bound) < 0) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " >= " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is greater than {@code bound}.
     *
     * @param value     a <code>byte</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>byte</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not greater than {@code bound}
     */
    public static void assertGreater(byte value, String valueName, byte bound, String boundName) {
        // The bound is exclusive: value 5 with bound 5 fails, value 6 passes.
        if (value <= bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " > " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is greater than {@code bound}.
     *
     * @param value     a <code>short</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>short</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not greater than {@code bound}
     */
    public static void assertGreater(short value, String valueName, short bound, String boundName) {
        if (value <= bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " > " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is greater than {@code bound}.
     *
     * @param value     a <code>int</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>int</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not greater than {@code bound}
     */
    public static void assertGreater(int value, String valueName, int bound, String boundName) {
        if (value <= bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " > " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is greater than {@code bound}.
     *
     * @param value     a <code>long</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>long</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not greater than {@code bound}
     */
    public static void assertGreater(long value, String valueName, long bound, String boundName) {
        if (value <= bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " > " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is greater than {@code bound}.
     *
     * @param value     a {@link Comparable} value
     * @param valueName the name of {@code value}
     * @param bound     a <code>T</code> bound
     * @param boundName the name of {@code bound}
     * @param <T>       a parameter type
     * @throws NullPointerException if {@code value} is <code>null</code>
     * @throws NullPointerException if {@code bound} is <code>null</code>
     * @throws AssertionError       if {@code value} is not greater than {@code bound}
     */
    public static <T> void assertGreater(Comparable<T> value, String valueName, T bound, String boundName) {
        Arguments.checkNotNull(value, "value");
        Arguments.checkNotNull(bound, "bound");

        // The check fails when compareTo returns zero, so values that compare as equal are not
        // greater.
        if (value.compareTo(bound) <= 0) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " > " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is smaller or equal to {@code bound}.
     *
     * @param value     a <code>byte</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>byte</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not smaller or equal to {@code bound}
     */
    public static void assertLessOrEqual(byte value, String valueName, byte bound, String boundName) {
        // The bound is inclusive: value 5 with bound 5 passes, value 6 fails.
        if (value > bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " <= " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is smaller or equal to {@code bound}.
     *
     * @param value     a <code>short</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>short</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not smaller or equal to {@code bound}
     */
    public static void assertLessOrEqual(short value, String valueName, short bound, String boundName) {
        if (value > bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " <= " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is smaller or equal to {@code bound}.
     *
     * @param value     a <code>int</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>int</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not smaller or equal to {@code bound}
     */
    public static void assertLessOrEqual(int value, String valueName, int bound, String boundName) {
        if (value > bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " <= " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is smaller or equal to {@code bound}.
     *
     * @param value     a <code>long</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>long</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not smaller or equal to {@code bound}
     */
    public static void assertLessOrEqual(long value, String valueName, long bound, String boundName) {
        if (value > bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " <= " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is smaller or equal to {@code bound}.
     *
     * @param value     a {@link Comparable} value
     * @param valueName the name of {@code value}
     * @param bound     a <code>T</code> bound
     * @param boundName the name of {@code bound}
     * @param <T>       a parameter type
     * @throws NullPointerException if {@code value} is <code>null</code>
     * @throws NullPointerException if {@code bound} is <code>null</code>
     * @throws AssertionError       if {@code value} is not smaller or equal to {@code bound}
     */
    public static <T> void assertLessOrEqual(Comparable<T> value, String valueName, T bound, String boundName) {
        Arguments.checkNotNull(value, "value");
        Arguments.checkNotNull(bound, "bound");

        // Only a positive compareTo result fails, so values that compare as equal pass.
        if (value.compareTo(bound) > 0) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " <= " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is smaller than {@code bound}.
     *
     * @param value     a <code>byte</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>byte</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not smaller than {@code bound}
     */
    public static void assertLess(byte value, String valueName, byte bound, String boundName) {
        // The bound is exclusive: value 5 with bound 5 fails, value 4 passes.
        if (value >= bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " < " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is smaller than {@code bound}.
     *
     * @param value     a <code>short</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>short</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not smaller than {@code bound}
     */
    public static void assertLess(short value, String valueName, short bound, String boundName) {
        if (value >= bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " < " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is smaller than {@code bound}.
     *
     * @param value     a <code>int</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>int</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not smaller than {@code bound}
     */
    public static void assertLess(int value, String valueName, int bound, String boundName) {
        if (value >= bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " < " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is smaller than {@code bound}.
     *
     * @param value     a <code>long</code> value
     * @param valueName the name of {@code value}
     * @param bound     a <code>long</code> bound
     * @param boundName the name of {@code bound}
     * @throws AssertionError if {@code value} is not smaller than {@code bound}
     */
    public static void assertLess(long value, String valueName, long bound, String boundName) {
        if (value >= bound) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " < " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Ensures that {@code value} is smaller than {@code bound}.
     *
     * @param value     a {@link Comparable} value
     * @param valueName the name of {@code value}
     * @param bound     a <code>T</code> bound
     * @param boundName the name of {@code bound}
     * @param <T>       a parameter type
     * @throws NullPointerException if {@code value} is <code>null</code>
     * @throws NullPointerException if {@code bound} is <code>null</code>
     * @throws AssertionError       if {@code value} is not smaller than {@code bound}
     */
    public static <T> void assertLess(Comparable<T> value, String valueName, T bound, String boundName) {
        Arguments.checkNotNull(value, "value");
        Arguments.checkNotNull(bound, "bound");

        // A zero from compareTo fails, so values that compare as equal are not less.
        if (value.compareTo(bound) >= 0) {
            throw new AssertionError(Objects.variableToString(value, valueName) + " < " + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Prohibit instantiation of Asserts because Asserts class is not designed to be instantiated.
     */
    private Asserts(){}
}
