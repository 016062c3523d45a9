/*
 * Static helpers for equality, hashing, string forms and comparison in two families: methods whose
 * names contain Nullable accept null, while the others reject null arguments through
 * Arguments.checkNotNull. The overloads taking lastResult let several comparisons chain, returning
 * the first non-zero result.
 */
package de.galberex.base;

/**
 * <p>
 * This class handles objects. If an argument can be null the {@code...OfNullables} suffix is used.
 */
public final class Objects
{
   public static boolean equalOfNullables(Object o1, Object o2)
   {
      // Two nulls count as equal; a null and a non-null are unequal; otherwise o1.equals decides.
      return (o1 == null ? (o2 == null) : o1.equals(o2));
   }

   public static boolean unequalOfNullables(Object o1, Object o2)
   {
      return (o1 == null ? (o2 != null) : !o1.equals(o2));
   }

   public static int hashCodeOfNullable(Object o)
   {
      // Null maps to 0.
      return (o == null ? 0 : o.hashCode());
   }

   public static String nullableToString(Object object)
   {
      if (object == null)
      {
         return "<null>";
      }
      return object.toString();
   }

   /**
    * If the object's text already equals its name it is returned alone, otherwise it is wrapped:
    * name "count" with a value printing 42 gives "count{42}", while name "OK" with a value
    * printing "OK" gives "OK".
    */
   public static String variableToString(Object object, String objectName)
   {
      Arguments.checkNotNull(objectName, "objectName");
      Arguments.checkNotNull(object, "object");
      String objectAsString = object.toString();

      if (objectAsString.equals(objectName))
      {
         return objectAsString;
      }
      else
      {
         return objectName + "{" + objectAsString + "}";
      }
   }

   public static <T extends Comparable<T>> int compare(T o1, T o2)
   {
      Arguments.checkNotNull(o1, "o1");
      Arguments.checkNotNull(o2, "o2");
      return o1.compareTo(o2);
   }

   /**
    * Null sorts before any non-null value: (null, "a") gives -1, ("a", null) gives +1, and two
    * nulls give 0.
    */
   public static <T extends Comparable<T>> int compareNullables(T o1, T o2)
   {
      if (o1 != null)
      {
         if (o2 != null)
         {
            return o1.compareTo(o2); // note: both o1 and o2 are not null
         }
         else
         {
            return +1;
         }
      }
      else // o1 == null
      {
         if (o2 != null)
         {
            return -1;
         }
         else
         {
            return 0;
         }
      }
   }

   /**
    * Same order for Optionals: an empty one sorts before a present one.
    */
   public static <T extends Comparable<T>> int compare(Optional<T> o1, Optional<T> o2)
   {
      Arguments.checkNotNull(o1, "o1");
      Arguments.checkNotNull(o2, "o2");

      if (o1.isPresent())
      {
         if (o2.isPresent())
         {
            return o1.get().compareTo(o2.get()); // note: both o1 and o2 are not null
         }
         else
         {
            return +1;
         }
      }
      else // o1 is empty
      {
         if (o2.isPresent())
         {
            return -1;
         }
         else
         {
            return 0;
         }
      }
   }

   public static <T extends Comparable<T>> int compareNullables(int lastResult, T o1, T o2)
   {
      if (lastResult != 0)
      {
         return lastResult;
      }
      else
      {
         return compareNullables(o1, o2);
      }
   }

   /**
    * Chaining example: compare(compare(a.last, b.last), a.first, b.first) lets the first names
    * decide only when the last names are equal. All arguments are evaluated before the call, even
    * when lastResult already decides.
    */
   public static <T extends Comparable<T>> int compare(int lastResult, T o1, T o2)
   {
      if (lastResult != 0)
      {
         return lastResult;
      }
      else
      {
         return compare(o1, o2);
      }
   }

   public static <T extends Comparable<T>> int compare(int lastResult, Optional<T> o1, Optional<T> o2)
   {
      if (lastResult != 0)
      {
         return lastResult;
      }
      else
      {
         return compare(o1, o2);
      }
   }

   private Objects()
   {
   }
}
