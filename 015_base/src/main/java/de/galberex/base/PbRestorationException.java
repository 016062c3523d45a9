/*
 * Exception raised while restoring values from a Store, a subtype of ConversionException. Besides
 * the plain factories it builds messages for two failures: an address missing from the store
 * ("Missing: " plus the address), and a restoration that failed at an address, which also keeps
 * the underlying exception as its cause. Like ParsingException it can itself be rebuilt from a
 * Store, with its factory registered by Friend.startup and removed by Friend.shutdown.
 */
package de.galberex.base;

/**
 * <p>
 * A PbRestorationException denotes that an error occured while protocol buffers
 * where restored.
 */
public class PbRestorationException extends ConversionException
{
   public static PbRestorationException newInstance(String m, Throwable t)
   {
      return new PbRestorationException(m, t);
   }

   public static PbRestorationException newInstance(String m)
   {
      return new PbRestorationException(m);
   }

   public static PbRestorationException newInstance(Throwable t)
   {
      return new PbRestorationException(t);
   }

   public static PbRestorationException newMissingAddressInstance(StoreAddress address)
   {
      return newInstance("Missing: " + address);
   }

   /**
    * Converts the text through StoreAddress.newInstance first, so both overloads build their
    * message from a StoreAddress.
    */
   public static PbRestorationException newMissingAddressInstance(String address)
   {
      return newMissingAddressInstance(StoreAddress.newInstance(address));
   }

   /**
    * The exception becomes the cause, so its stack trace travels with the address given in the
    * message.
    */
   public static PbRestorationException newRestorationFailedInstance(StoreAddress address, Exception exception)
   {
      return newInstance("Restoration failed: " + address, exception);
   }

   public static final RestoreThrowableFactory<PbRestorationException> RESTORE_FACTORY = (Store store, RestoreOptions options) -> PbRestorationException
         .restore(store, options);

   public static PbRestorationException restore(Store store, RestoreOptions options) throws PbRestorationException
   {
      Arguments.checkNotNull(store, "store");
      Arguments.checkNotNull(options, "options");

      return new PbRestorationException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
   }
   
   protected PbRestorationException(String m, Throwable t)
   {
      super(m, t);
   }
   
   protected PbRestorationException(String m)
   {
      super(m);
   }

   protected PbRestorationException(Throwable t)
   {
      super(t);
   }
   
   protected PbRestorationException(String message, Optional<UnexpectedException> cause, StackTraceElement[] stackTrace)
   {
      super(message, cause, stackTrace);
   }

   public interface Friend
   {
      public static void startup()
      {
         UnexpectedException.registerRestoreFactory(PbRestorationException.class, PbRestorationException.RESTORE_FACTORY);
      }

      public static void shutdown()
      {
         UnexpectedException.deregisterRestoreFactory(PbRestorationException.class);
      }
   }
}
