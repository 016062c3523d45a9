/*
 * Defines a PbException subtype that can be rebuilt from a PbStore. restore() reassembles the
 * message, cause and stack trace through inherited helpers. RESTORE_FACTORY exposes restore() as a
 * factory. Friend.startup registers that factory with PbException under this class, and shutdown
 * removes it.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public class MaximumBufferSizeExceededException extends PbException {

  /**
   * Forwards to restore(), so factory-based and direct restoration follow one path.
   */
  public static final PbRestoreThrowableFactory<MaximumBufferSizeExceededException> RESTORE_FACTORY =
      (store, options) -> restore(store, options);

  public static MaximumBufferSizeExceededException newInstance(String message, Throwable cause) {
    return new MaximumBufferSizeExceededException(message, cause);
  }

  public static MaximumBufferSizeExceededException newInstance(String message) {
    return new MaximumBufferSizeExceededException(message);
  }

  public static MaximumBufferSizeExceededException newInstance(Throwable cause) {
    return new MaximumBufferSizeExceededException(cause);
  }

  /**
   * Both arguments are required; message, cause and stack trace are each read from the store by
   * the inherited restore*Impl helpers, using the same options.
   */
  public static MaximumBufferSizeExceededException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");
    return new MaximumBufferSizeExceededException(
        restoreMessageImpl(store, options),
        restoreCauseImpl(store, options),
        restoreStackTraceImpl(store, options));
  }

  protected MaximumBufferSizeExceededException(String message, Throwable cause) {
    super(message, cause);
  }

  protected MaximumBufferSizeExceededException(String message) {
    super(message);
  }

  protected MaximumBufferSizeExceededException(Throwable cause) {
    super(cause);
  }

  /**
   * Restoration-only constructor: the cause arrives as an optional PbException and the stack trace
   * is supplied rather than captured.
   */
  protected MaximumBufferSizeExceededException(
      String message,
      PbOptional<PbException> cause,
      StackTraceElement[] stackTrace) {
    super(message, cause, stackTrace);
  }

  public static interface Friend {

    /**
     * Registers under this exact class, so PbException can find the factory for stores of this
     * type.
     */
    public static void startup() {
      PbException.registerRestoreFactory(MaximumBufferSizeExceededException.class, RESTORE_FACTORY);
    }

    public static void shutdown() {
      PbException.deregisterRestoreFactory(MaximumBufferSizeExceededException.class);
    }
  }
}
