/*
 * Exception type telling a REST caller that data has no form in an older API version's format. It
 * is built only through the static factories, since every constructor is protected. Besides the
 * plain message and cause forms, newResponseDataIncompatibleInstance builds its message from a
 * version number, and restore rebuilds an instance from a PbStore. Friend.startup registers
 * restore with PbException for this class and Friend.shutdown withdraws it, so restoring as this
 * type works only between those two calls.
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
 * Data cannot be expressed in the format of an older REST API version; the caller answers in the
 * current format instead.
 */
public class RestVersionIncompatibleException extends PbException
{
  /**
   * Registered in Friend.startup so that serialized instances of this exception can be rebuilt as
   * this type.
   */
  public static final PbRestoreThrowableFactory<RestVersionIncompatibleException> RESTORE_FACTORY =
      RestVersionIncompatibleException::restore;

  /**
   * The version is put into the message as given, e.g. 3 yields "The response data cannot be
   * expressed in the format of version 3."
   */
  public static RestVersionIncompatibleException newResponseDataIncompatibleInstance(final int version)
  {
    return new RestVersionIncompatibleException(
        "The response data cannot be expressed in the format of version " + version + ".");
  }

  public static RestVersionIncompatibleException newInstance(final String message, final Throwable cause)
  {
    return new RestVersionIncompatibleException(message, cause);
  }

  public static RestVersionIncompatibleException newInstance(final String message)
  {
    return new RestVersionIncompatibleException(message);
  }

  public static RestVersionIncompatibleException newInstance(final Throwable cause)
  {
    return new RestVersionIncompatibleException(cause);
  }

  public static RestVersionIncompatibleException restore(final PbStore store, final PbRestoreOptions options)
      throws PbRestorationException
  {
    // Both arguments must be non-null before any value is read from the store.
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    // Message, cause and stack trace are each read through the inherited restore helpers; a
    // PbRestorationException from any of them reaches the caller, and no instance is made.
    return new RestVersionIncompatibleException(
        restoreMessageImpl(store, options),
        restoreCauseImpl(store, options),
        restoreStackTraceImpl(store, options));
  }

  public interface Friend
  {
    /**
     * Must run before any RestVersionIncompatibleException is restored; paired with shutdown.
     */
    static void startup()
    {
      PbException.registerRestoreFactory(RestVersionIncompatibleException.class,
                                                 RESTORE_FACTORY);
    }

    static void shutdown()
    {
      PbException.deregisterRestoreFactory(RestVersionIncompatibleException.class);
    }
  }

  protected RestVersionIncompatibleException(String message, Throwable cause)
  {
    super(message, cause);
  }

  protected RestVersionIncompatibleException(String message)
  {
    super(message);
  }

  protected RestVersionIncompatibleException(Throwable cause)
  {
    super(cause);
  }

  protected RestVersionIncompatibleException(String message,
                                          PbOptional<PbException> cause,
                                          StackTraceElement[] stackTrace)
  {
    super(message, cause, stackTrace);
  }

}
