/*
 * Immutable whole-number percentage limited to 0..100, the range isOk enforces. Values come from
 * valueOf, which hands out one of 101 prebuilt instances, or from fromInt, which turns
 * out-of-range input into an empty Optional instead of an exception.
 */
package de.galberex.base;

/**
 * This class denotes a percentage value
 */
public final class Percent implements Comparable<Percent>
{
   /**
    * The index equals the value, so CACHE[37] holds 37 percent and every legal value is cached.
    */
   private static final Percent[] CACHE;
   
   static
   {
      CACHE = new Percent[101];
      for (int i = 0 ; i < CACHE.length ; i++)
      {
         CACHE[i] = new Percent(i);
      }
   }
   
   /**
    * For 0..100 the cached instance is returned; anything else reaches the constructor, which
    * throws IllegalArgumentException, e.g. for valueOf(101) or valueOf(-1).
    */
   public static Percent valueOf(int count)
   {
      if (0 <= count && count < CACHE.length)
      {
         return CACHE[count];
      }
      else
      {
         return new Percent(count);
      }
   }

   public static Optional<Percent> fromInt(Optional<Integer> intValue)
   {
      Arguments.checkNotNull(intValue, "intValue");
      
      if (!intValue.isPresent())
      {
         return Optional.empty();
      }
      else
      {
         return fromInt(intValue.get().intValue());
      }
   }
   
   /**
    * fromInt(150) gives an empty Optional and fromInt(100) gives the cached 100 instance.
    */
   public static Optional<Percent> fromInt(int intValue)
   {
      if (!isOk(intValue))
      {
         return Optional.empty();
      }
      else
      {
         return Optional.of(valueOf(intValue));
      }
   }
   
   public static boolean isOk(int count)
   {
      return 0 <= count && count <= 100;
   }
   
   private final int value;
   
   private Percent(int count)
   {
      if (!isOk(count))
      {
         throw new IllegalArgumentException("Invalid count: " + count);
      }

      this.value = count;
   }
   
   public boolean isZero()
   {
      return this.value == 0;
   }
   
   public int intValue()
   {
      return this.value;
   }

   @Override
   public int hashCode()
   {
      return this.value;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj instanceof Percent)
      {
         Percent other = (Percent) obj;
         if (this.value != other.value)
            return false;
         
         return true;
      }
      return false;
   }
   
   @Override
   public String toString()
   {
      return Integer.toString(this.value);
   }

   @Override
   public int compareTo(Percent o)
   {
      return Integers.compare(this.value, o.value);
   }
}
