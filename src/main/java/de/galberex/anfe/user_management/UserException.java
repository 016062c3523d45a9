/*
 * Checked exception for user operations, declared by the password-change methods, with static
 * factories for each constructor form. The constructors are protected, so code outside the package
 * and outside subclasses uses newInstance, while subclasses such as the disabled-or-blocked
 * exception extend it.
 */
package de.galberex.anfe.user_management;

public class UserException extends Exception
{
   public static UserException newInstance()
   {
      return new UserException();
   }

   public static UserException newInstance(String message, Throwable cause)
   {
      return new UserException(message, cause);
   }

   public static UserException newInstance(String message)
   {
      return new UserException(message);
   }

   public static UserException newInstance(Throwable cause)
   {
      return new UserException(cause);
   }

   protected UserException()
   {
      // Does nothing.
   }

   protected UserException(String message, Throwable cause)
   {
      super(message, cause);
   }

   protected UserException(String message)
   {
      super(message);
   }

   protected UserException(Throwable cause)
   {
      super(cause);
   }
}
