/*
 * Defines the exception type for TCP connect failures, built from a message, a cause or both. It
 * can also be rebuilt from a PbStore through a restore factory that Friend registers with
 * PbException under this class and deregisters again.
 */
package de.galberex.network.tcp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

public final class TcpChannelException extends PbException {

  /**
   * startup and shutdown add and remove this class's restore factory in PbException's registry.
   */
  public interface Friend {
    // ################################################################################################################

    static void startup() {
      PbException.registerRestoreFactory(TcpChannelException.class, RESTORE_FACTORY);
    }

    static void shutdown() {
      PbException.deregisterRestoreFactory(TcpChannelException.class);
    }
  }

  // ####################################################################################################################

  public static final PbRestoreThrowableFactory<TcpChannelException> RESTORE_FACTORY = (PbStore store, PbRestoreOptions options) -> restore(store, options);

  public static TcpChannelException newInstance(final String message, final Throwable cause) {
    return new TcpChannelException(message, cause);
  }

  public static TcpChannelException newInstance(final String message) {
    return new TcpChannelException(message);
  }

  public static TcpChannelException newInstance(final Throwable cause) {
    return new TcpChannelException(cause);
  }

  public static TcpChannelException restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    // Message, cause and stack trace are each read back from the store; any restoration error
    // propagates as PbRestorationException.
    return new TcpChannelException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
  }

  // ==================================================================================================================

  protected TcpChannelException(final String message, final Throwable cause) {
    super(message, cause);
  }

  protected TcpChannelException(final String message) {
    super(message);
  }

  protected TcpChannelException(final Throwable cause) {
    super(cause);
  }

  /**
   * Used only by restore: the cause is optional and the stored stack trace is passed in as given.
   */
  protected TcpChannelException(final String message, final PbOptional<PbException> cause, final StackTraceElement[] stackTrace) {
    super(message, cause, stackTrace);
  }
}
