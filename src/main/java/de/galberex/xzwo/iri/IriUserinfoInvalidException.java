package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

/**
 * <p>
 * Implementation of the exception thrown when a caller attempts to create an IRI User Info representation from an
 * invalid value.
 * </p>
 */
public final class IriUserinfoInvalidException
  extends PbConversionException {

  /**
   * Public factory so validation code can build the exception while the constructors stay
   * protected.
   */
  @SuppressWarnings({"RedundantJavadocForLambda", "unused"})
  public static IriUserinfoInvalidException newInstance(final String value) {
    return new IriUserinfoInvalidException(value);
  }

  /**
   * <p>
   * Restores an instance of the type from the exception based on the restoring information.
   * </p>
   *
   * @param store   The restore info.
   * @param options The store's options.
   *
   * @return An instance of the type.
   *
   * @throws PbRestorationException if the restoration failed.
   */
  public static IriUserinfoInvalidException restore(final PbStore store, final PbRestoreOptions options)
    throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    // Rebuilds the exception from stored state and keeps the original message, cause and stack
    // trace instead of generating a new message.
    return new IriUserinfoInvalidException(
      restoreMessageImpl(store, options),
      restoreCauseImpl(store, options),
      restoreStackTraceImpl(store, options));
  }

  /**
   * <p>
   * Restore factory for the type.
   * </p>
   */
  @SuppressWarnings("Convert2MethodRef")
  public static final PbRestoreThrowableFactory<IriUserinfoInvalidException> RESTORE_FACTORY =
    (store, options) -> restore(store, options);

  private static String generateMessage(final String value) {
    PbArguments.checkNotNull(value, "value");
    // The rejected value is embedded verbatim in the message, so whatever the caller passed
    // appears in logs and in stored exceptions.
    return PbStrings.format("The userinfo part of the IRI is invalid. Value: %s", value);
  }

  /**
   * <p>
   * Initializes a new instance of the type for the specified invalid value.
   * </p>
   *
   * @param value The invalid value.
   */
  protected IriUserinfoInvalidException(final String value) {
    super(generateMessage(value));
  }

  /**
   * <p>
   * Initializes a new instance of the type to be restored.
   * </p>
   *
   * @param message    The message.
   * @param cause      The initial cause.
   * @param stackTrace The stack trace.
   */
  protected IriUserinfoInvalidException(
    final String message,
    final PbOptional<PbException> cause,
    final StackTraceElement[] stackTrace) {

    super(message, cause, stackTrace);
  }

  //Section :: Documented Friends.
  /**
   * <p>
   * The {@code Friend} access interface of the Type.
   * </p>
   */
  @SuppressWarnings("checkstyle:InterfaceIsType")
  public interface Friend {

    /**
     * <p>
     * Performs initialization steps for this exception type.
     * </p>
     *
     * @industry.startup
     */
    static void startup() {
      // Must run before any stored instance of this exception is restored.
      PbException.registerRestoreFactory(IriUserinfoInvalidException.class, RESTORE_FACTORY);
    }

    /**
     * <p>
     * Performs shutdown steps for this exception type.
     * </p>
     *
     * @industry.shutdown
     */
    static void shutdown() {
      // Pairs with startup; after this, stored instances of this type can no longer be restored
      // through the registered factory.
      PbException.deregisterRestoreFactory(IriUserinfoInvalidException.class);
    }
  }
}
