/*
 * Signals that a string is not a valid product name; PbRuntimeProductName.fromStringOrFail throws
 * it. It also supports rebuilding from a PbStore: _startup registers RESTORE_FACTORY with
 * PbException, _shutdown deregisters it, and restore reassembles the message, cause and stack
 * trace through inherited helpers.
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

public final class PbRuntimeProductNameInvalidException extends PbConversionException
{
  // -- Restore -- //

  /**
   * A restore factory to restore instances of {@link PbRuntimeProductNameInvalidException}.
   */
  public static final PbRestoreThrowableFactory<PbRuntimeProductNameInvalidException> RESTORE_FACTORY = (store, options) -> restore(store, options);

  public static void _startup()
  {
    PbException.registerRestoreFactory(PbRuntimeProductNameInvalidException.class, RESTORE_FACTORY);
  }

  public static void _shutdown()
  {
    PbException.deregisterRestoreFactory(PbRuntimeProductNameInvalidException.class);
  }

  /**
   * Builds a new instance whose message embeds the rejected value.
   */
  public static PbRuntimeProductNameInvalidException newInstance(String value)
  {
    return new PbRuntimeProductNameInvalidException(value);
  }

  public static PbRuntimeProductNameInvalidException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");
    // The stored message is taken verbatim; generateMessage is not applied again.
    return new PbRuntimeProductNameInvalidException(
      restoreMessageImpl(store, options),
      restoreCauseImpl(store, options),
      restoreStackTraceImpl(store, options)
    );
  }

  // -- Implementation -- //

  private static String generateMessage(String value)
  {
    PbArguments.checkNotNull(value, "value");
    // Example: value "Ab" gives "The product name is invalid. Value: Ab".
    return PbStrings.format("The product name is invalid. Value: %s", value);
  }

  protected PbRuntimeProductNameInvalidException(String value)
  {
    super(generateMessage(value));
  }

  /**
   * Used only by restore so that the cause and stack trace match the stored state.
   */
  protected PbRuntimeProductNameInvalidException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace)
  {
    super(message, cause, stackTrace);
  }
}
