package de.galberex.base;

/**
 * Class contains functions to validate arguments passed to functions.
 */
public final class Arguments {
    /**
     * Checks whether the argument is not {@code null}.
     *
     * @param object     Argument.
     * @param objectName Name of the argument.
     * @param <T>        Type of the argument.
     * @return Argument if it is not {@code null}.
     */
    public static <T> T checkNotNull(T object, String objectName) {
        if (object == null) {
            throw new IllegalArgumentException(objectName + " is null.");
        }
        return object;
    }

    /**
     * Checks whether the string is not empty.
     *
     * @param str     String.
     * @param strName Name of the string.
     */
    public static void checkNotEmpty(String str, String strName) {
        // The null check reports the fixed name "str" instead of strName, so the message for a
        // null argument does not name the caller's parameter.
        checkNotNull(str, "str");
        if (str.isEmpty()) {
            throw new IllegalArgumentException(strName + " is an empty string.");
        }
    }

    /**
     * Checks the array and its elements are not {@code null}.
     *
     * @param array     Array.
     * @param arrayName Name of the array.
     * @param <T>       Elements of the array.
     * @return Array.
     */
    public static <T> T[] checkArrayNotNull(T[] array, String arrayName) {
        checkNotNull(array, arrayName);
        // The exception message includes the index of the first null element, for example
        // "items[2] is null.".
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                throw new IllegalArgumentException(arrayName + "[" + i + "] is null.");
            }
        }
        return array;
    }

    /**
     * Checks whether the give arguments are equal (==).
     *
     * @param value1     First value.
     * @param value1Name Name of the first value.
     * @param value2     Second value.
     * @param value2Name Name of the second value.
     */
    public static void checkEqual(byte value1, String value1Name, byte value2, String value2Name) {
        // The message states the expectation that failed, for example "a=1 == b=2", not the actual
        // relation between the values.
        if (value1 != value2) {
            throw new IllegalArgumentException(Objects.variableToString(value1, value1Name) + " == "
                    + Objects.variableToString(value2, value2Name));
        }
    }

    /**
     * Checks whether the give arguments are equal (==).
     *
     * @param value1     First value.
     * @param value1Name Name of the first value.
     * @param value2     Second value.
     * @param value2Name Name of the second value.
     */
    public static void checkEqual(short value1, String value1Name, short value2, String value2Name) {
        if (value1 != value2) {
            throw new IllegalArgumentException(Objects.variableToString(value1, value1Name) + " == "
                    + Objects.variableToString(value2, value2Name));
        }
    }

    /**
     * Checks whether the give arguments are equal (==).
     *
     * @param value1     First value.
     * @param value1Name Name of the first value.
     * @param value2     Second value.
     * @param value2Name Name of the second value.
     */
    public static void checkEqual(int value1, String value1Name, int value2, String value2Name) {
        if (value1 != value2) {
            throw new IllegalArgumentException(Objects.variableToString(value1, value1Name) + " == "
                    + Objects.variableToString(value2, value2Name));
        }
    }

    /**
     * Checks whether the give arguments are equal.
     *
     * @param value1     First value.
     * @param value1Name Name of the first value.
     * @param value2     Second value.
     * @param value2Name Name of the second value.
     */
    public static void checkEqual(long value1, String value1Name, long value2, String value2Name) {
        if (value1 != value2) {
            throw new IllegalArgumentException(Objects.variableToString(value1, value1Name) + " == "
                    + Objects.variableToString(value2, value2Name));
        }
    }

    /**
     * Checks whether the give arguments are equal.
     *
     * @param value1     First value.
     * @param value1Name Name of the first value.
     * @param value2     Second value.
     * @param value2Name Name of the second value.
     */
    public static void checkEqual(Object value1, String value1Name, Object value2, String value2Name) {
        // value1 must not be null, or a NullPointerException is thrown instead of
        // IllegalArgumentException. A null value2 simply fails the check.
        if (!value1.equals(value2)) {
            throw new IllegalArgumentException(
                    Objects.variableToString(value1, value1Name) + ".equals(" + Objects.variableToString(value2,
                            value2Name) + ")");
        }
    }

    /**
     * Checks whether the value is greater or equal than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Minimum for the value.
     * @param boundName Name of the bound argument.
     */
    public static void checkGreaterOrEqual(byte value, String valueName, byte bound, String boundName) {
        // The message shows the condition that was required, such as "x >= 0", not the one that
        // was violated.
        if (value < bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " >= "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is greater or equal than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Minimum for the value.
     * @param boundName Name of the bound argument.
     */
    public static void checkGreaterOrEqual(short value, String valueName, short bound, String boundName) {
        if (value < bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " >= "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is greater or equal than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Minimum for the value.
     * @param boundName Name of the bound argument.
     */
    public static void checkGreaterOrEqual(int value, String valueName, int bound, String boundName) {
        if (value < bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " >= "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is greater or equal than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Minimum for the value.
     * @param boundName Name of the bound argument.
     */
    public static void checkGreaterOrEqual(long value, String valueName, long bound, String boundName) {
        if (value < bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " >= "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is greater or equal than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Minimum for the value.
     * @param boundName Name of the bound argument.
     * @param <T>       Type of the value.
     */
    public static <T> void checkGreaterOrEqual(java.lang.Comparable<T> value, String valueName, T bound,
            String boundName) {
        // Both operands are null-checked under the fixed names "value" and "bound", not the names
        // the caller passed.
        checkNotNull(value, "value");
        checkNotNull(bound, "bound");
        if (value.compareTo(bound) < 0) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " >= "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is greater than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Minimum for the value.
     * @param boundName Name of the bound argument.
     */
    public static void checkGreater(byte value, String valueName, byte bound, String boundName) {
        if (value <= bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " > "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is greater than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Minimum for the value.
     * @param boundName Name of the bound argument.
     */
    public static void checkGreater(short value, String valueName, short bound, String boundName) {
        if (value <= bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " > "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is greater than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Minimum for the value.
     * @param boundName Name of the bound argument.
     */
    public static void checkGreater(int value, String valueName, int bound, String boundName) {
        if (value <= bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " > "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is greater than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Minimum for the value.
     * @param boundName Name of the bound argument.
     */
    public static void checkGreater(long value, String valueName, long bound, String boundName) {
        if (value <= bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " > "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is greater than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Minimum for the value.
     * @param boundName Name of the bound argument.
     * @param <T>       Type of the value.
     */
    public static <T> void checkGreater(java.lang.Comparable<T> value, String valueName, T bound, String boundName) {
        checkNotNull(value, "value");
        checkNotNull(bound, "bound");
        if (value.compareTo(bound) <= 0) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " > "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is less or equal than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Maximum value.
     * @param boundName Name of the bound argument.
     */
    public static void checkLessOrEqual(byte value, String valueName, byte bound, String boundName) {
        if (value > bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " <= "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is less or equal than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Maximum value.
     * @param boundName Name of the bound argument.
     */
    public static void checkLessOrEqual(short value, String valueName, short bound, String boundName) {
        if (value > bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " <= "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is less or equal than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Maximum value.
     * @param boundName Name of the bound argument.
     */
    public static void checkLessOrEqual(int value, String valueName, int bound, String boundName) {
        if (value > bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " <= "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is less or equal than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Maximum value.
     * @param boundName Name of the bound argument.
     */
    public static void checkLessOrEqual(long value, String valueName, long bound, String boundName) {
        if (value > bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " <= "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is less or equal than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Maximum value.
     * @param boundName Name of the bound argument.
     * @param <T>       Type of the value.
     */
    public static <T> void checkLessOrEqual(java.lang.Comparable<T> value, String valueName, T bound, String boundName) {
        checkNotNull(value, "value");
        checkNotNull(bound, "bound");
        if (value.compareTo(bound) > 0) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " <= "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is less than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Maximum value.
     * @param boundName Name of the bound argument.
     */
    public static void checkLess(byte value, String valueName, byte bound, String boundName) {
        if (value >= bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " < "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is less than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Maximum value.
     * @param boundName Name of the bound argument.
     */
    public static void checkLess(short value, String valueName, short bound, String boundName) {
        if (value >= bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " < "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is less than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Maximum value.
     * @param boundName Name of the bound argument.
     */
    public static void checkLess(int value, String valueName, int bound, String boundName) {
        if (value >= bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " < "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is less than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Maximum value.
     * @param boundName Name of the bound argument.
     */
    public static void checkLess(long value, String valueName, long bound, String boundName) {
        if (value >= bound) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " < "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is less than the bound.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     * @param bound     Maximum value.
     * @param boundName Name of the bound argument.
     * @param <T>       Type of the value.
     */
    public static <T> void checkLess(java.lang.Comparable<T> value, String valueName, T bound, String boundName) {
        checkNotNull(value, "value");
        checkNotNull(bound, "bound");
        if (value.compareTo(bound) >= 0) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " < "
                    + Objects.variableToString(bound, boundName));
        }
    }

    /**
     * Checks whether the value is finite.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     */
    public static void checkFinite(double value, String valueName) {
        // NaN and both infinities are rejected. Every other double passes, including -0.0 and
        // subnormal values.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " is not finite.");
        }
    }

    /**
     * Checks whether the value is {@code true}.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     */
    public static void checkTrue(boolean value, String valueName) {
        if (!value) {
            // The message shows the expected value, for example "flag=false == true".
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " == true");
        }
    }

    /**
     * Checks whether the value is {@code false}.
     *
     * @param value     Value.
     * @param valueName Name of the value argument.
     */
    public static void checkFalse(boolean value, String valueName) {
        if (value) {
            throw new IllegalArgumentException(Objects.variableToString(value, valueName) + " == false");
        }
    }

    private Arguments() {
    }
}
