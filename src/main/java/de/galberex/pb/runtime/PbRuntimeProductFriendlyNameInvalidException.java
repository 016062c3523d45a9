/*
 * Reports a product friendly name that failed conversion, and can be rebuilt from a PbStore.
 * _startup registers RESTORE_FACTORY with PbException under this class, and _shutdown removes that
 * registration. newInstance builds a fresh exception whose message includes the rejected value.
 * restore rebuilds one from stored message, cause and stack trace.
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

public final class PbRuntimeProductFriendlyNameInvalidException extends PbConversionException
{
  // -- Restore -- //

  /**
   * A restore factory to restore instances of {@link PbRuntimeProductFriendlyNameInvalidException}.
   */
  public static final PbRestoreThrowableFactory<PbRuntimeProductFriendlyNameInvalidException> RESTORE_FACTORY = (store, options) -> restore(store, options);

  /**
   * Must run before PbException can find this class's factory through its registration.
   */
  public static void _startup()
  {
    PbException.registerRestoreFactory(PbRuntimeProductFriendlyNameInvalidException.class, RESTORE_FACTORY);
  }

  public static void _shutdown()
  {
    PbException.deregisterRestoreFactory(PbRuntimeProductFriendlyNameInvalidException.class);
  }

  public static PbRuntimeProductFriendlyNameInvalidException newInstance(String value)
  {
    return new PbRuntimeProductFriendlyNameInvalidException(value);
  }

  public static PbRuntimeProductFriendlyNameInvalidException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");
    // Uses the inherited restore helpers, so the stored message is reused as is rather than
    // regenerated.
    return new PbRuntimeProductFriendlyNameInvalidException(
      restoreMessageImpl(store, options),
      restoreCauseImpl(store, options),
      restoreStackTraceImpl(store, options)
    );
  }

  // -- Implementation -- //

  private static String generateMessage(String value)
  {
    PbArguments.checkNotNull(value, "value");
    return PbStrings.format("The product name is invalid. Value: %s", value);
  }

  /**
   * Constructor for new failures; the null check in generateMessage runs before the superclass
   * sees the message.
   */
  protected PbRuntimeProductFriendlyNameInvalidException(String value)
  {
    super(generateMessage(value));
  }

  /**
   * Constructor for restored instances, carrying the stored cause and stack trace unchanged.
   */
  protected PbRuntimeProductFriendlyNameInvalidException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace)
  {
    super(message, cause, stackTrace);
  }
}
