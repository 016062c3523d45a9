/*
 * Exception for failed decoding that can be rebuilt from a PbStore. RESTORE_FACTORY forwards to
 * restore, which reads the message, optional cause and stack trace from the store and passes them
 * to the matching constructor. Friend.startup registers that factory with PbException under this
 * class and Friend.shutdown removes it again. Callers create instances through the newInstance
 * factories, while the constructors stay protected for subclasses.
 */
package de.galberex.pb;

public class PbDecodingException
  extends PbException {

  public interface Friend {

    public static void startup() {
      PbException.registerRestoreFactory(PbDecodingException.class, RESTORE_FACTORY);
    }

    public static void shutdown() {
      PbException.deregisterRestoreFactory(PbDecodingException.class);
    }

  }

  public static final PbRestoreThrowableFactory<PbDecodingException> RESTORE_FACTORY = (store, options) -> PbDecodingException.restore(store, options);

  public static PbDecodingException newInstance(String message, Throwable cause) {

    return new PbDecodingException(message, cause);

  }

  public static PbDecodingException newInstance(String message) {

    return new PbDecodingException(message);

  }

  public static PbDecodingException newInstance(Throwable cause) {

    return new PbDecodingException(cause);

  }

  public static PbDecodingException restore(PbStore store, PbRestoreOptions options)
    throws PbRestorationException {

    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    return new PbDecodingException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));

  }

  protected PbDecodingException(String message, Throwable cause) {

    super(message, cause);

  }

  protected PbDecodingException(String message) {

    super(message);

  }

  protected PbDecodingException(Throwable cause) {

    super(cause);

  }

  /**
   * Receives the message, cause and stack trace that restore reads from the store.
   */
  protected PbDecodingException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {

    super(message, cause, stackTrace);

  }

}
