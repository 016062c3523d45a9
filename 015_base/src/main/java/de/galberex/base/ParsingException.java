/*
 * Exception type for failed parsing, with static factories in front of its protected constructors
 * and a restore path that rebuilds an instance from a Store. Friend.startup registers
 * RESTORE_FACTORY with UnexpectedException under ParsingException.class, and Friend.shutdown
 * deregisters it again.
 */
package de.galberex.base;

/**
 * ParsingException denotes that a parsing failed.
 */
public class ParsingException extends UnexpectedException
{
   public static ParsingException newInstance(String m, Throwable t) { return new ParsingException(m, t); }
   public static ParsingException newInstance(String m) { return new ParsingException(m); }
   public static ParsingException newInstance(Throwable t) { return new ParsingException(t); }
   
   public static final RestoreThrowableFactory<ParsingException> RESTORE_FACTORY = (Store store, RestoreOptions options) -> ParsingException.restore(store, options);
   
   /**
    * Message, cause and stack trace are each read from the store by inherited helpers and handed
    * to the restoring constructor; restoration failures are declared as PbRestorationException.
    */
   public static ParsingException restore(Store store, RestoreOptions options) throws PbRestorationException
   {
      Arguments.checkNotNull(store, "store");
      Arguments.checkNotNull(options, "options");
      
      return new ParsingException(restoreMessageImpl(store, options),
                                  restoreCauseImpl(store, options),
                                  restoreStackTraceImpl(store, options));
   }
   
   protected ParsingException(String m, Throwable t) { super(m, t); }
   protected ParsingException(String m) { super(m); }
   protected ParsingException(Throwable t) { super(t); }
   /**
    * Used by restore; the cause type means a restored cause is an UnexpectedException rather than
    * an arbitrary Throwable.
    */
   protected ParsingException(String message, Optional<UnexpectedException> cause, StackTraceElement[] stackTrace)
   {
      super(message, cause, stackTrace);
   }
   
   public interface Friend
   {
      public static void startup()
      {
         UnexpectedException.registerRestoreFactory(ParsingException.class, ParsingException.RESTORE_FACTORY);
      }
      
      public static void shutdown()
      {
         UnexpectedException.deregisterRestoreFactory(ParsingException.class);
      }
   }
}
