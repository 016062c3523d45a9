/*
 * Reports a runtime product vendor string that failed validation, with a message that repeats the
 * rejected value. An instance is either created from the value by newInstance or rebuilt by
 * restore from the message, cause and stack trace read out of a PbStore. _startup registers
 * RESTORE_FACTORY with PbException under this class and _shutdown deregisters it, so the two calls
 * are meant to be paired.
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
public final class PbRuntimeProductVendorInvalidException extends PbConversionException
{

  /**
   * Lambda that only forwards to restore, typed as the factory interface that PbException keeps
   * per class.
   */
  public static final PbRestoreThrowableFactory<PbRuntimeProductVendorInvalidException> RESTORE_FACTORY =
      (store, options) -> restore(store, options);

  public static void _startup()
  {
    PbException.registerRestoreFactory(PbRuntimeProductVendorInvalidException.class, RESTORE_FACTORY);
  }

  public static void _shutdown()
  {
    PbException.deregisterRestoreFactory(PbRuntimeProductVendorInvalidException.class);
  }

  public static PbRuntimeProductVendorInvalidException newInstance(String value)
  {
    return new PbRuntimeProductVendorInvalidException(value);
  }

  public static PbRuntimeProductVendorInvalidException restore(PbStore store, PbRestoreOptions options)
      throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");
    // Java evaluates these arguments left to right, so the message is read from the store before
    // the cause and then the stack trace.
    return new PbRuntimeProductVendorInvalidException(
        restoreMessageImpl(store, options),
        restoreCauseImpl(store, options),
        restoreStackTraceImpl(store, options));
  }

  /**
   * For the value "a  b" this produces "The runtime product vendor is invalid. Value: a  b".
   */
  private static String generateMessage(String value)
  {
    PbArguments.checkNotNull(value, "value");
    return PbStrings.format("The runtime product vendor is invalid. Value: %s", value);
  }

  protected PbRuntimeProductVendorInvalidException(String value)
  {
    super(generateMessage(value));
  }

  /**
   * Used by restore; the stored message is kept as it is instead of being rebuilt through
   * generateMessage.
   */
  protected PbRuntimeProductVendorInvalidException(String message,
      PbOptional<PbException> cause,
      StackTraceElement[] stackTrace)
  {
    super(message, cause, stackTrace);
  }

}
