/*
 * Immutable pair of two values, each rejected at construction when null. Because neither field can
 * be null, hashCode and equals call the values' own methods directly, and toString prints the
 * PbStore that store builds under the keys "value0" and "value1".
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * <p>
 * A pair denotes a non-nullable tuple of two objects.
 * 
 * @param <V0>
 *        The values type of the 'Value0' field.
 *
 * @param <V1>
 *        The values type of the 'Value1' field.
 */
public final class Pair<V0, V1>
{
   public static <V0, V1> Pair<V0,V1> newInstance(V0 value0, V1 value1)
   {
      return new Pair<>(value0, value1);
   }
   
   private final V0 value0;
   private final V1 value1;

   private Pair(V0 value0, V1 value1)
   {
      PbArguments.checkNotNull(value0, "value0");
      PbArguments.checkNotNull(value1, "value1");
      
      this.value0 = value0;
      this.value1 = value1;
   }

   public V0 getValue0()
   {
      return this.value0;
   }

   public V1 getValue1()
   {
      return this.value1;
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // With value hashes a and b the result is 31*(31+a)+b, so swapping the two values usually
      // changes the hash.
      result = (prime * result) + this.value0.hashCode();
      result = (prime * result) + this.value1.hashCode();
      return result;
   }
   
   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj instanceof Pair)
      {
         Pair<?, ?> other = (Pair<?, ?>) obj;
         // Equality is positional: Pair(a, b) equals another Pair(a, b) but not Pair(b, a) unless
         // a equals b.
         if (this.value0.equals(other.value0) == false)
         {
            return false;
         }
         if (this.value1.equals(other.value1) == false)
         {
            return false;
         }

         return true;
      }
      return false;
   }
   
   public PbStore store()
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      
      storeBuilder.setValue("value0", this.value0);
      storeBuilder.setValue("value1", this.value1);
      
      return storeBuilder.build();
   }

   @Override
   public String toString()
   {
      return store().toString();
   }
}
