/*
 * Signals that a REST response has already been sent, so the caller must stop: the parameter and
 * permission helpers send a "Bad Request" or "Forbidden" response before throwing it, and the
 * request coroutine catches it and only finishes the operation without sending anything more.
 * Static factories build new instances, while restore rebuilds one from a PbStore. Friend.startup
 * registers that restore path with PbException for this class, and shutdown removes it again.
 */
package de.galberex.anfe.rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * A given REST request has already been completed.
 * Exception occurs in REST API processing. The exception is used as a control flow for operations.
 */
public class RestRequestCompletedException extends PbException
{
  /**
   * Registered by Friend.startup so that PbException can rebuild stored instances of this class
   * through restore.
   */
  public static final PbRestoreThrowableFactory<RestRequestCompletedException> RESTORE_FACTORY =
      RestRequestCompletedException::restore;

  /**
   * Every call to this overload gives the same fixed message, which says nothing about why the
   * request was completed.
   */
  @Deprecated
  public static RestRequestCompletedException newInstance()
  {
    return new RestRequestCompletedException("The REST request has already been completed.");
  }

  public static RestRequestCompletedException newInstance(final String message, final Throwable cause)
  {
    return new RestRequestCompletedException(message, cause);
  }

  public static RestRequestCompletedException newInstance(final String message)
  {
    return new RestRequestCompletedException(message);
  }

  public static RestRequestCompletedException newInstance(final Throwable cause)
  {
    return new RestRequestCompletedException(cause);
  }

  /**
   * Message, cause and stack trace are each read back through the restore helpers inherited from
   * PbException, then passed to the four-argument constructor.
   */
  public static RestRequestCompletedException restore(final PbStore store, final PbRestoreOptions options)
      throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    return new RestRequestCompletedException(
        restoreMessageImpl(store, options),
        restoreCauseImpl(store, options),
        restoreStackTraceImpl(store, options));
  }

  public interface Friend
  {
    static void startup()
    {
      PbException.registerRestoreFactory(RestRequestCompletedException.class,
                                                 RESTORE_FACTORY);
    }

    static void shutdown()
    {
      PbException.deregisterRestoreFactory(RestRequestCompletedException.class);
    }
  }

  protected RestRequestCompletedException(String message, Throwable cause)
  {
    super(message, cause);
  }

  protected RestRequestCompletedException(String message)
  {
    super(message);
  }

  protected RestRequestCompletedException(Throwable cause)
  {
    super(cause);
  }

  /**
   * Used by restore to keep the stored stack trace instead of the one captured when this object is
   * created.
   */
  protected RestRequestCompletedException(String message,
                                          PbOptional<PbException> cause,
                                          StackTraceElement[] stackTrace)
  {
    super(message, cause, stackTrace);
  }

}
