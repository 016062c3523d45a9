/*
 * Exception kind for a user who is disabled or blocked; because it extends UserException, any
 * handler for that type also catches it. The four static factories mirror the four constructors,
 * which are protected, so code outside the package and outside subclasses creates instances
 * through newInstance.
 */
package de.galberex.anfe.user_management;

public class UserDisabledOrBlockedException extends UserException
{
   public static UserDisabledOrBlockedException newInstance()
   {
      return new UserDisabledOrBlockedException();
   }

   public static UserDisabledOrBlockedException newInstance(String message, Throwable cause)
   {
      return new UserDisabledOrBlockedException(message, cause);
   }

   public static UserDisabledOrBlockedException newInstance(String message)
   {
      return new UserDisabledOrBlockedException(message);
   }

   public static UserDisabledOrBlockedException newInstance(Throwable cause)
   {
      return new UserDisabledOrBlockedException(cause);
   }

   protected UserDisabledOrBlockedException()
   {
      // Does nothing.
   }

   protected UserDisabledOrBlockedException(String message, Throwable cause)
   {
      super(message, cause);
   }

   protected UserDisabledOrBlockedException(String message)
   {
      super(message);
   }

   protected UserDisabledOrBlockedException(Throwable cause)
   {
      super(cause);
   }
}
