/*
 * Immutable holder for one of two values, chosen by the factory: ofV0 fills value0 and ofV1 fills
 * value1, leaving the other null. Which side is set is read from which field is non-null, and the
 * getters throw NoSuchElementException for the side that is not set.
 */
package de.galberex.base;

import java.util.NoSuchElementException;

/**
 * <p>
 * Generic OneOf implementation
 */
public final class OneOf<V0, V1>
{
   public static <V0, V1> OneOf<V0, V1> ofV0(V0 value0)
   {
      return new OneOf<>(value0, null);
   }

   public static <V0, V1> OneOf<V0, V1> ofV1(V1 value1)
   {
      return new OneOf<>(null, value1);
   }

   private final V0 value0;
   private final V1 value1;

   private OneOf(V0 value0, V1 value1)
   {
      this.value0 = value0;
      this.value1 = value1;
   }

   public boolean isValueV0()
   {
      return (this.value0 != null);
   }

   public boolean isValueV1()
   {
      return (this.value1 != null);
   }

   public V0 getValue0()
   {
      if (this.value0 == null)
      {
         throw new NoSuchElementException();
      }
      return this.value0;
   }

   public V1 getValue1()
   {
      if (this.value1 == null)
      {
         throw new NoSuchElementException();
      }
      return this.value1;
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // Uses 0 for a null side, so with a value hashing to h, ofV0 gives 31*(31+h) while ofV1
      // gives 961+h, and the two sides hash differently.
      result = prime * result + ((this.value0 == null) ? 0 : this.value0.hashCode());
      result = prime * result + ((this.value1 == null) ? 0 : this.value1.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj instanceof OneOf)
      {
         OneOf<?, ?> other = (OneOf<?, ?>) obj;
         if (this.value0 == null)
         {
            if (other.value0 != null)
               return false;
         }
         else if (!this.value0.equals(other.value0))
            return false;
         if (this.value1 == null)
         {
            if (other.value1 != null)
               return false;
         }
         else if (!this.value1.equals(other.value1))
            return false;
         return true;
      }
      return false;
   }

   @Override
   public String toString()
   {
      // A null value0 is taken to mean that the value1 side is set.
      if (this.value0 == null)
         return "OneOf [Value1 =" + this.value1.toString() + "]";
      return "OneOf [Value0 =" + this.value0.toString() + "]";
   }
}
