/*
 * Exception that marks an internal server failure of an IPCX call. Its static factories mirror the
 * protected constructors and add a variant that formats the message first. extract lets callers
 * find such an exception even when it is wrapped as the cause of other throwables.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;

public final class IpcxInternalServerException extends IpcxException
{
   public static IpcxInternalServerException newInstance(String message, Throwable cause)
   {
      return new IpcxInternalServerException(message, cause);
   }
   
   public static IpcxInternalServerException newInstance(String message)
   {
      return new IpcxInternalServerException(message);
   }
   
   public static IpcxInternalServerException newInstance(Throwable cause)
   {
      return new IpcxInternalServerException(cause);
   }
   
   public static IpcxInternalServerException newInstanceFmt(String messageFmt, Object... args)
   {
      // The message is formatted up front, and no cause is attached.
      return new IpcxInternalServerException(PbStrings.format(messageFmt, args));
   }
   
   /**
    * Walks the cause chain starting with the throwable itself and returns the first
    * IpcxInternalServerException found, or empty when none is in the chain.
    */
   public static PbOptional<IpcxInternalServerException> extract(Throwable throwable)
   {
      PbArguments.checkNotNull(throwable, "throwable");
      Throwable exception = throwable;
      // The do-while checks the throwable itself before any cause, so for a RuntimeException whose
      // cause is an IpcxInternalServerException, the cause is returned.
      do
      {
         if (exception instanceof IpcxInternalServerException)
         {
            return PbOptional.of((IpcxInternalServerException) exception);
         }
         exception = exception.getCause();
      } while (exception != null);
      // Reached only after getCause returned null without a match.
      return PbOptional.empty();
   }
   
   protected IpcxInternalServerException(String message, Throwable cause)
   {
      super(message, cause);
   }
   
   protected IpcxInternalServerException(String message)
   {
      super(message);
   }
   
   protected IpcxInternalServerException(Throwable cause)
   {
      super(cause);
   }
}
