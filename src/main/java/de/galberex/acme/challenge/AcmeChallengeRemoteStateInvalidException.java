/*
 * Exception raised when a remote ACME challenge's status changed to INVALID. It can be written to
 * a store and rebuilt through RESTORE_FACTORY, which restores its message, cause and stack trace.
 * Friend.startup registers that factory with PbException under this class and Friend.shutdown
 * removes it, so restoring stored instances needs startup to have run.
 */
package de.galberex.acme.challenge;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public class AcmeChallengeRemoteStateInvalidException extends PbException {
  public static AcmeChallengeRemoteStateInvalidException newInstance() {
    return new AcmeChallengeRemoteStateInvalidException("The remote challenge status changed to INVALID.");
  }
  
  public static final PbRestoreThrowableFactory<AcmeChallengeRemoteStateInvalidException> RESTORE_FACTORY = (PbStore store, PbRestoreOptions options) -> restore(store, options);
  
  public static AcmeChallengeRemoteStateInvalidException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");
    
    // Message, optional cause and stack trace each come from the inherited restore helpers,
    // reading the same store.
    return new AcmeChallengeRemoteStateInvalidException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
  }
  
  protected AcmeChallengeRemoteStateInvalidException(String message, Throwable cause) {
    super(message, cause);
  }
  
  protected AcmeChallengeRemoteStateInvalidException(String message) {
    super(message);
  }
  
  protected AcmeChallengeRemoteStateInvalidException(Throwable cause) {
    super(cause);
  }
  
  protected AcmeChallengeRemoteStateInvalidException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
    super(message, cause, stackTrace);
  }
  
  public static interface Friend {
    public static void startup() {
      PbException.registerRestoreFactory(AcmeChallengeRemoteStateInvalidException.class, RESTORE_FACTORY);
    }
    
    public static void shutdown() {
      PbException.deregisterRestoreFactory(AcmeChallengeRemoteStateInvalidException.class);
    }
  }
}
