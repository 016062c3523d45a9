package de.galberex.pb;

/**
 * An {@link Exception} signalling that the process has been halted.
 */
public final class PbHaltException
  extends
  PbException
{

  /*
   * Factory part.
   */

  public static PbHaltException newInstance()
  {
    // Each call creates a new instance with the fixed halt message.
    return new PbHaltException();
  }

  /*
   * Restore part.
   */

  public static final PbRestoreThrowableFactory<PbHaltException> RESTORE_FACTORY = (store, options) -> restore(store, options);

  /**
   * Factory method that restores an {@link PbHaltException} from a {@link PbStore}.
   */
  public static PbHaltException restore(PbStore store, PbRestoreOptions options)
    throws
    PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");


    // Message, cause and stack trace come from the store, so a restored exception keeps the
    // recorded message instead of the fixed one.
    return new PbHaltException(
      restoreMessageImpl(store, options),
      restoreCauseImpl(store, options),
      restoreStackTraceImpl(store, options));
  }

  /*
   * Instance part.
   */

  private PbHaltException()
  {
    super("The process has been halted.");
  }

  private PbHaltException(
    String message,
    PbOptional<PbException> cause,
    StackTraceElement[] stackTrace)
  {
    super(message, cause, stackTrace);
  }

  /*
   * Friend part.
   */

  public static interface Friend
  {

    /** Provide access to {@link PbException#registerRestoreFactory} of the {@link PbHaltException}. */
    public static void startup()
    {
      // Until startup runs, a stored PbHaltException cannot be restored through the registry;
      // shutdown undoes the registration.
      PbException.registerRestoreFactory(PbHaltException.class, RESTORE_FACTORY);
    }

    /** Provide access to {@link PbException#deregisterRestoreFactory} of the {@link PbHaltException}. */
    public static void shutdown()
    {
      PbException.deregisterRestoreFactory(PbHaltException.class);
    }

  }


}
