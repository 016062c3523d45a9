package de.galberex.pb;

/** A {@link PbException} for I/O-related operations. */
public class PbIOException
  extends
  PbException
{

  /*
   * Factory part.
   */

  public static PbIOException newInstance(String message, Throwable cause)
  {
    return new PbIOException(message, cause);
  }

  public static PbIOException newInstance(String message)
  {
    return new PbIOException(message);
  }

  public static PbIOException newInstance(Throwable cause)
  {
    return new PbIOException(cause);
  }

  /*
   * Restore part.
   */

  public static final PbRestoreThrowableFactory<PbIOException> RESTORE_FACTORY = (store, options) -> restore(store, options);

  /**
   * Factory method that restores an {@link PbIOException} from a {@link PbStore}.
   */
  public static PbIOException restore(PbStore store, PbRestoreOptions options)
    throws
    PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");


    // Rebuilds the exception from the store with its recorded message, cause and stack trace.
    return new PbIOException(
      restoreMessageImpl(store, options),
      restoreCauseImpl(store, options),
      restoreStackTraceImpl(store, options));
  }

  /*
   * Instance part.
   */

  protected PbIOException(String message, Throwable cause)
  {
    super(message, cause);
  }

  protected PbIOException(String message)
  {
    super(message);
  }

  protected PbIOException(Throwable cause)
  {
    super(cause);
  }

  /**
   * Used only for restoration, where the cause is itself a restored PbException.
   */
  protected PbIOException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace)
  {
    super(message, cause, stackTrace);
  }

  /*
   * Friend part.
   */

  public static interface Friend
  {

    /** Provide access to {@link PbException#registerRestoreFactory} of the {@link PbIOException}. */
    public static void startup()
    {
      // Must run before any stored PbIOException is restored through the registry; shutdown
      // removes the registration.
      PbException.registerRestoreFactory(PbIOException.class, RESTORE_FACTORY);
    }

    /** Provide access to {@link PbException#deregisterRestoreFactory} of the {@link PbIOException}. */
    public static void shutdown()
    {
      PbException.deregisterRestoreFactory(PbIOException.class);
    }

  }


}
