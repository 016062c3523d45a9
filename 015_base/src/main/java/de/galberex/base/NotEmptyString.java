/*
 * Wraps a String in a final, immutable type that forwards a subset of String operations to it.
 * Instances come from newInstance or from the fromString overloads, which use isOk and give an
 * empty Optional for an empty string instead of an instance. Equality, hashing and ordering all
 * delegate to the wrapped string, so two instances holding equal text behave alike as map keys and
 * sort as their strings do.
 */
package de.galberex.base;

public final class NotEmptyString
implements
   Comparable<NotEmptyString>
{
   public static NotEmptyString newInstance(String str)
   {
      return new NotEmptyString(str);
   }
   
   /**
    * An absent input gives an absent result; a present one goes through the String overload, so a
    * present "" also maps to empty.
    */
   public static Optional<NotEmptyString> fromString(Optional<String> str)
   {
      Arguments.checkNotNull(str, "str");
      
      if (str.isPresent())
      {
         return fromString(str.get());
      }
      
      return Optional.empty();
   }
   
   /**
    * Null is rejected before isOk runs; "abc" yields a present value and "" yields an empty
    * Optional rather than an exception.
    */
   public static Optional<NotEmptyString> fromString(String str)
   {
      Arguments.checkNotNull(str, "str");
      
      if (isOk(str))
      {
         return Optional.of(newInstance(str));
      }
      
      return Optional.empty();
   }
   
   /**
    * Checks only the length; str is dereferenced, so a null argument fails here.
    */
   public static boolean isOk(String str)
   {
      return !str.isEmpty();
   }
   
   /*
    * Ensures:
    * - not nullable
    * - not empty 
    */
   private final String str;
   
   
   private NotEmptyString(String str)
   {
      Arguments.checkNotNull(str, "str");
      
      this.str = str;
   }
   
   public int length()
   {
      return this.str.length();
   }
   
   public char charAt(int index)
   {
      return this.str.charAt(index);
   }
   
   public boolean startsWith(NotEmptyString prefix)
   {
      Arguments.checkNotNull(prefix, "prefix");
      
      return this.str.startsWith(prefix.str);
   }
   
   public boolean startsWith(String prefix)
   {
      Arguments.checkNotNull(prefix, "prefix");
      
      return this.str.startsWith(prefix);
   }
   
   public boolean endsWith(NotEmptyString suffix)
   {
      Arguments.checkNotNull(suffix, "suffix");
      
      return this.str.endsWith(suffix.str);
   }
   
   public String substring(int beginIndex)
   {
      return this.str.substring(beginIndex);
   }
   
   public String substring(int beginIndex, int endIndex)
   {
      return this.str.substring(beginIndex, endIndex);
   }
   
   public boolean endsWith(String suffix)
   {
      Arguments.checkNotNull(suffix, "suffix");
      
      return this.str.endsWith(suffix);
   }
   
   @Override
   public int hashCode()
   {
      return this.str.hashCode();
   }
   
   /**
    * Compares only the wrapped text, matching hashCode, which also looks only at the wrapped
    * string.
    */
   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj instanceof NotEmptyString)
      {
         NotEmptyString other = (NotEmptyString) obj;
         if (this.str.equals(other.str) == false)
            return false;
         
         return true;
      }
      return false;
   }
   
   public boolean equalsIgnoreCase(NotEmptyString str)
   {
      Arguments.checkNotNull(str, "str");
      
      return this.str.equalsIgnoreCase(str.str);
   }
   
   @Override
   public String toString()
   {
      return this.str;
   }
   
   /**
    * Orders by String.compareTo, which compares char values, so "B" sorts before "a";
    * compareToIgnoreCase gives a case-blind order instead.
    */
   @Override
   public int compareTo(NotEmptyString other)
   {
      return this.str.compareTo(other.str);
   }
   
   public int compareToIgnoreCase(NotEmptyString other)
   {
      return this.str.compareToIgnoreCase(other.str);
   }
   
}
