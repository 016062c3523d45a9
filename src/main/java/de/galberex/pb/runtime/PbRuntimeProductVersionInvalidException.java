/*
 * Reports a runtime product version string that failed the three-part check, with a message that
 * repeats the rejected value. It is either created from the value or rebuilt by restore from the
 * message, cause and stack trace held in a PbStore. _startup registers RESTORE_FACTORY with
 * PbException keyed by this class, and _shutdown removes that entry again.
 */
package de.galberex.pb.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

@SuppressWarnings("javadoc")
public final class PbRuntimeProductVersionInvalidException extends PbConversionException
{

  public static final PbRestoreThrowableFactory<PbRuntimeProductVersionInvalidException> RESTORE_FACTORY =
      (store, options) -> restore(store, options);

  public static void _startup()
  {
    PbException.registerRestoreFactory(PbRuntimeProductVersionInvalidException.class, RESTORE_FACTORY);
  }

  public static void _shutdown()
  {
    PbException.deregisterRestoreFactory(PbRuntimeProductVersionInvalidException.class);
  }

  public static PbRuntimeProductVersionInvalidException newInstance(String value)
  {
    return new PbRuntimeProductVersionInvalidException(value);
  }

  public static PbRuntimeProductVersionInvalidException restore(PbStore store, PbRestoreOptions options)
      throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");
    // The arguments are evaluated left to right, so the store yields the message first, then the
    // cause, then the stack trace.
    return new PbRuntimeProductVersionInvalidException(
        restoreMessageImpl(store, options),
        restoreCauseImpl(store, options),
        restoreStackTraceImpl(store, options));
  }

  private static String generateMessage(String value)
  {
    PbArguments.checkNotNull(value, "value");
    // For the value "1.2" the message reads "The runtime product version is invalid. Value: 1.2".
    return PbStrings.format("The runtime product version is invalid. Value: %s", value);
  }

  protected PbRuntimeProductVersionInvalidException(String value)
  {
    super(generateMessage(value));
  }

  /**
   * Restoration path: the stored message is passed through unchanged rather than regenerated.
   */
  protected PbRuntimeProductVersionInvalidException(String message,
      PbOptional<PbException> cause,
      StackTraceElement[] stackTrace)
  {
    super(message, cause, stackTrace);
  }

}
