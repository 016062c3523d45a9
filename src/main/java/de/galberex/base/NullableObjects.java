package de.galberex.base;

/**
 * <p>
 * The class supports objects that can be null. If the arguments passed to the methods of this class are required not to be null, please
 * use class {@link Objects} instead to fail as early as possible.
 * 
 * @see Objects
 */
@Deprecated
public final class NullableObjects
{
   /**
    * This class only has static methods, so it is never instantiated.
    */
   private NullableObjects()
   {
   }

   public static boolean equal(Object o1, Object o2)
   {
      // Two nulls count as equal. A null never equals a non-null value.
      return (o1 == null ? (o2 == null) : o1.equals(o2));
   }

   public static boolean unequal(Object o1, Object o2)
   {
      return (o1 == null ? (o2 != null) : !o1.equals(o2));
   }

   /**
    * A null is ordered before any non-null value, and two nulls compare as 0.
    */
   public static <T extends Comparable<T>> int compare(T o1, T o2)
   {
      if (o1 != null)
      {
         if (o2 != null)
         {
            return o1.compareTo(o2);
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
    * Allows chained comparisons: a non-zero earlier result wins, so later fields only break ties.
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

   public static String toString(Object o)
   {
      // Prints "null" here, while Objects.nullableToString() prints "<null>".
      return (o != null ? o.toString() : "null");
   }
}
