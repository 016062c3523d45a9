/*
 * Defines the exception for an order whose remote status changed to INVALID, and lets it be stored
 * and restored. Friend.startup registers RESTORE_FACTORY with PbException under this class and
 * Friend.shutdown removes it. restore rebuilds the message, optional cause and stack trace from a
 * PbStore.
 */
package de.galberex.acme.order;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public class AcmeOrderRemoteStateInvalidException
extends PbException {
  
  /**
   * Delegates to restore, so restoring through this factory follows the same null checks and field
   * reads.
   */
  public static final PbRestoreThrowableFactory<AcmeOrderRemoteStateInvalidException> RESTORE_FACTORY =
      (store, options) -> restore(store, options);


  public interface Friend {
    
    /**
     * Registers under this class as key; shutdown deregisters that same key, so the two should be
     * called as a pair.
     */
    public static void startup() {
      PbException.registerRestoreFactory(
          AcmeOrderRemoteStateInvalidException.class, RESTORE_FACTORY);
    }
    
    public static void shutdown() {
      PbException.deregisterRestoreFactory(AcmeOrderRemoteStateInvalidException.class);
    }
  }
  
  
  public static AcmeOrderRemoteStateInvalidException newInstance() {
    return new AcmeOrderRemoteStateInvalidException("The remote order status changed to INVALID.");
  }
  
  /**
   * Both arguments are checked before anything is read; the cause comes back as a PbOptional,
   * matching the protected constructor that takes an optional cause.
   */
  public static AcmeOrderRemoteStateInvalidException restore(
      PbStore store, PbRestoreOptions options)
  throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");
    return new AcmeOrderRemoteStateInvalidException(
        restoreMessageImpl(store, options),
        restoreCauseImpl(store, options),
        restoreStackTraceImpl(store, options));
  }
  

  protected AcmeOrderRemoteStateInvalidException(String message, Throwable cause) {
    super(message, cause);
  }

  protected AcmeOrderRemoteStateInvalidException(String message) {
    super(message);
  }

  protected AcmeOrderRemoteStateInvalidException(Throwable cause) {
    super(cause);
  }
  
  /**
   * Used by restore to rebuild an instance from stored parts rather than from a live cause.
   */
  protected AcmeOrderRemoteStateInvalidException(
      String message,
      PbOptional<PbException> cause,
      StackTraceElement[] stackTrace) {
    super(message, cause, stackTrace);
  }
}
