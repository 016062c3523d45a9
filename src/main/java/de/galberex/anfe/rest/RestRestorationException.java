package de.galberex.anfe.rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * The data of a REST request (JSON or IPCX struct) could not be converted into the option objects
 * it stands for: a value is missing, malformed, or does not fit the current configuration.
 */
public class RestRestorationException extends PbException
{
  /**
   * Registered in Friend.startup so that serialized instances of this exception can be rebuilt as
   * this type.
   */
  public static final PbRestoreThrowableFactory<RestRestorationException> RESTORE_FACTORY =
      RestRestorationException::restore;

  /**
   * The name is quoted into the message: "port" gives "The value 'port' is missing."
   */
  public static RestRestorationException newMissingValueInstance(final String valueName)
  {
    return new RestRestorationException("The value '" + valueName + "' is missing.");
  }

  public static RestRestorationException newInvalidValueInstance(final String valueName)
  {
    return new RestRestorationException("The value '" + valueName + "' is invalid.");
  }

  /**
   * The value is mandatory because another value holds the given content.
   */
  public static RestRestorationException newMandatoryForValueInstance(final String valueName,
      final String conditionValueName, final String conditionValue)
  {
    // For example, ("host", "mode", "remote") gives "The value 'host' is mandatory when 'mode' is
    // 'remote'."
    return new RestRestorationException("The value '" + valueName + "' is mandatory when '"
        + conditionValueName + "' is '" + conditionValue + "'.");
  }

  public static RestRestorationException newInstance(final String message, final Throwable cause)
  {
    return new RestRestorationException(message, cause);
  }

  public static RestRestorationException newInstance(final String message)
  {
    return new RestRestorationException(message);
  }

  public static RestRestorationException newInstance(final Throwable cause)
  {
    return new RestRestorationException(cause);
  }

  /**
   * Matches the PbRestoreThrowableFactory signature and is used through RESTORE_FACTORY. The
   * message, cause and stack trace are each read from the store.
   */
  public static RestRestorationException restore(final PbStore store, final PbRestoreOptions options)
      throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    return new RestRestorationException(
        restoreMessageImpl(store, options),
        restoreCauseImpl(store, options),
        restoreStackTraceImpl(store, options));
  }

  /**
   * Groups the registration so that startup and shutdown of the module can call them as a pair.
   */
  public interface Friend
  {
    /**
     * Must run before any RestRestorationException is restored; paired with shutdown.
     */
    static void startup()
    {
      PbException.registerRestoreFactory(RestRestorationException.class,
                                                 RESTORE_FACTORY);
    }

    static void shutdown()
    {
      // After this call, stored instances of this exception are no longer restored through
      // RESTORE_FACTORY.
      PbException.deregisterRestoreFactory(RestRestorationException.class);
    }
  }

  protected RestRestorationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  protected RestRestorationException(String message)
  {
    super(message);
  }

  protected RestRestorationException(Throwable cause)
  {
    super(cause);
  }

  /**
   * This constructor is used only by restore to rebuild a stored message, cause and stack trace.
   */
  protected RestRestorationException(String message,
                                          PbOptional<PbException> cause,
                                          StackTraceElement[] stackTrace)
  {
    super(message, cause, stackTrace);
  }

}
