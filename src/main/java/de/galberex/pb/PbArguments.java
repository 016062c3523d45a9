package de.galberex.pb;

import static de.galberex.pb.PbObjects.variableToString;

/**
 * Provides parameter checks.
 *
 */
public final class PbArguments {

   /**
    * Check that given {@code object} is not null. Returns
    * {@code object}.
    */
   public static <T> T checkNotNull(T object, String objectName) {
      // Returns the argument unchanged so a call can be used inline, e.g. in a field assignment.
      if (object == null) {
         throw new IllegalArgumentException(objectName + " is null.");
      }
      return object;
   }

   /**
    * Check that given {@code str} is not null and not empty.
    */
   public static void checkNotEmpty(String str, String strName) {
      // The null message names the literal "str", not strName, so a null argument reports "str is
      // null." whatever name the caller gave.
      checkNotNull(str, "str");
      if (str.isEmpty()) {
         throw new IllegalArgumentException(strName + " is an empty string.");
      }
   }

   /**
    * Check that given {@code object} is present.
    */
   public static <T> PbOptional<T> checkPresent(PbOptional<T> object, String objectName) {
      // Only objectName is checked for null; a null object fails on isPresent with a
      // NullPointerException instead of the IllegalArgumentException thrown for an absent value.
      checkNotNull(objectName, "objectName");
      if (!object.isPresent()) {
         throw new IllegalArgumentException(objectName + " is not present.");
      }
      return object;
   }

   /**
    * Check that given {@code array} and all of its elements are not null.
    */
   public static <T> T[] checkArrayNotNull(T[] array, String arrayName) {
      // The array itself is checked first so a null array is reported under arrayName rather than
      // failing on array.length.
      checkNotNull(array, arrayName);
      // An empty array passes; the first null element found stops the scan and its index appears
      // in the message, e.g. "items[2] is null."
      for (int i = 0; i < array.length; ++i) {
         if (array[i] == null) {
            throw new IllegalArgumentException(arrayName + "[" + i + "]" + " is null.");
         }
      }
      // Returns the same array reference so the check can be chained inline.
      return array;
   }

   /**
    * Check that given {@code value1} is equal to given {@code value2}.
    */
   public static void checkEqual(
         byte value1,
         String value1Name,
         byte value2,
         String value2Name)
   {
      // The message states the condition that was expected to hold, not the one that failed, e.g.
      // "a=3 == b=4" for unequal values; every check in this class follows that style.
      if (!(value1 == value2)) {
         throw new IllegalArgumentException(
               variableToString(value1, value1Name) +
               " == " +
               variableToString(value2, value2Name));
      }
   }

   /**
    * Check that given {@code value1} is equal to given {@code value2}.
    */
   public static void checkEqual(
         short value1,
         String value1Name,
         short value2,
         String value2Name)
   {
      if (!(value1 == value2)) {
         throw new IllegalArgumentException(
               variableToString(value1, value1Name) +
               " == " +
               variableToString(value2, value2Name));
      }
   }

   /**
    * Check that given {@code value1} is equal to given {@code value2}.
    */
   public static void checkEqual(
         int value1,
         String value1Name,
         int value2,
         String value2Name)
   {
      if (!(value1 == value2)) {
         throw new IllegalArgumentException(
               variableToString(value1, value1Name) +
               " == " +
               variableToString(value2, value2Name));
      }
   }

   /**
    * Check that given {@code value1} is equal to given {@code value2}.
    */
   public static void checkEqual(
         long value1,
         String value1Name,
         long value2,
         String value2Name)
   {
      if (!(value1 == value2)) {
         throw new IllegalArgumentException(
               variableToString(value1, value1Name) +
               " == " +
               variableToString(value2, value2Name));
      }
   }

   /**
    * Check that given {@code value1} is equal to given {@code value2}.
    */
   public static void checkEqual(
         Object value1,
         String value1Name,
         Object value2,
         String value2Name)
   {
      // A null value1 throws NullPointerException here, not IllegalArgumentException; a null
      // value2 is passed to equals and normally fails the check.
      if (!value1.equals(value2)) {
         throw new IllegalArgumentException(
               variableToString(value1, value1Name) +
               ".equals(" +
               variableToString(value2, value2Name) +
               ")");
      }
   }

   /**
    * Check that given {@code value} is greater or equal to given {@code bound}.
    */
   public static void checkGreaterOrEqual(
         byte value,
         String valueName,
         byte bound,
         String boundName)
   {
      // Bytes are widened to int before comparing, so the signed ranges apply: (byte) -1 is less
      // than (byte) 0.
      if (!(value >= bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " >= " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is greater or equal to given {@code bound}.
    */
   public static void checkGreaterOrEqual(
         short value,
         String valueName,
         short bound,
         String boundName)
   {
      if (!(value >= bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " >= " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is greater or equal to given {@code bound}.
    */
   public static void checkGreaterOrEqual(
         int value,
         String valueName,
         int bound,
         String boundName)
   {
      if (!(value >= bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " >= " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is greater or equal to given {@code bound}.
    */
   public static void checkGreaterOrEqual(
         long value,
         String valueName,
         long bound,
         String boundName)
   {
      if (!(value >= bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " >= " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is greater or equal to given {@code bound}.
    */
   public static <T> void checkGreaterOrEqual(
         Comparable<T> value,
         String valueName,
         T bound,
         String boundName)
   {
      // Both operands are checked before compareTo so a null is reported as an
      // IllegalArgumentException; the messages use the fixed words "value" and "bound", not the
      // caller's names.
      checkNotNull(value, "value");
      checkNotNull(bound, "bound");
      // Only the sign of compareTo is used, so any Comparable whose ordering agrees with its
      // contract works, for example 5.compareTo(3) > 0 passes this check.
      if (!(value.compareTo(bound) >= 0)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " >= " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is greater than given {@code bound}.
    */
   public static void checkGreater(
         byte value,
         String valueName,
         byte bound,
         String boundName)
   {
      // Strict comparison: a value equal to the bound fails, e.g. 5 > 5 is rejected.
      if (!(value > bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " > " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is greater than given {@code bound}.
    */
   public static void checkGreater(
         short value,
         String valueName,
         short bound,
         String boundName)
   {
      if (!(value > bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " > " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is greater than given {@code bound}.
    */
   public static void checkGreater(
         int value,
         String valueName,
         int bound,
         String boundName)
   {
      if (!(value > bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " > " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is greater than given {@code bound}.
    */
   public static void checkGreater(
         long value,
         String valueName,
         long bound,
         String boundName)
   {
      if (!(value > bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " > " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is greater than given {@code bound}.
    */
   public static <T> void checkGreater(
         Comparable<T> value,
         String valueName,
         T bound,
         String boundName)
   {
      // Nulls are rejected up front with the fixed names "value" and "bound"; without this a null
      // value would throw NullPointerException from compareTo.
      checkNotNull(value, "value");
      checkNotNull(bound, "bound");
      if (!(value.compareTo(bound) > 0)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " > " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is less or equal to given {@code bound}.
    */
   public static void checkLessOrEqual(
         byte value,
         String valueName,
         byte bound,
         String boundName)
   {
      // Equality to the bound passes; only a value strictly above it is rejected.
      if (!(value <= bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " <= " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is less or equal to given {@code bound}.
    */
   public static void checkLessOrEqual(
         short value,
         String valueName,
         short bound,
         String boundName)
   {
      if (!(value <= bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " <= " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is less or equal to given {@code bound}.
    */
   public static void checkLessOrEqual(
         int value,
         String valueName,
         int bound,
         String boundName)
   {
      if (!(value <= bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " <= " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is less or equal to given {@code bound}.
    */
   public static void checkLessOrEqual(
         long value,
         String valueName,
         long bound,
         String boundName)
   {
      if (!(value <= bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " <= " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is less or equal to given {@code bound}.
    */
   public static <T> void checkLessOrEqual(
         Comparable<T> value,
         String valueName,
         T bound,
         String boundName)
   {
      // Same null rule as the other Comparable overloads: IllegalArgumentException naming "value"
      // or "bound", before compareTo runs.
      checkNotNull(value, "value");
      checkNotNull(bound, "bound");
      if (!(value.compareTo(bound) <= 0)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " <= " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is less than given {@code bound}.
    */
   public static void checkLess(
         byte value,
         String valueName,
         byte bound,
         String boundName)
   {
      // Strict comparison: a value equal to the bound fails, e.g. 0 < 0 is rejected.
      if (!(value < bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " < " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is less than given {@code bound}.
    */
   public static void checkLess(
         short value,
         String valueName,
         short bound,
         String boundName)
   {
      if (!(value < bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " < " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is less than given {@code bound}.
    */
   public static void checkLess(
         int value,
         String valueName,
         int bound,
         String boundName)
   {
      if (!(value < bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " < " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is less than given {@code bound}.
    */
   public static void checkLess(
         long value,
         String valueName,
         long bound,
         String boundName)
   {
      if (!(value < bound)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " < " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is less than given {@code bound}.
    */
   public static <T> void checkLess(
         Comparable<T> value,
         String valueName,
         T bound,
         String boundName)
   {
      // Rejects nulls before comparing; messages use the fixed names "value" and "bound".
      checkNotNull(value, "value");
      checkNotNull(bound, "bound");
      if (!(value.compareTo(bound) < 0)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " < " +
               variableToString(bound, boundName));
      }
   }

   /**
    * Check that given {@code value} is not infinite and not a NaN.
    */
   public static void checkFinite(
         double value,
         String valueName)
   {
      // Both NaN and the two infinities fail; any other double, including negative zero and
      // subnormals, passes.
      if (Double.isNaN(value) || Double.isInfinite(value)) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " is not finite.");
      }
   }

   /**
    * Check that given {@code value} is true.
    */
   public static void checkTrue(
         boolean value,
         String valueName)
   {
      // The message repeats the expected condition, e.g. "flag=false == true".
      if (!value) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " == true");
      }
   }

   /**
    * Check that given {@code value} is false.
    */
   public static void checkFalse(
         boolean value,
         String valueName)
   {
      // The message repeats the expected condition, e.g. "flag=true == false".
      if (value) {
         throw new IllegalArgumentException(
               variableToString(value, valueName) +
               " == false");
      }
   }

   /**
    * Private constructor: the class holds only static checks and is never instantiated.
    */
   private PbArguments() {
   }

}
