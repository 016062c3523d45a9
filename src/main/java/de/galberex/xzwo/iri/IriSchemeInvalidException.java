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
 * A {@code IriSchemeInvalidException} indicates that a given {@link Iri} contains a scheme which is invalid.
 */
public final class IriSchemeInvalidException extends PbConversionException {
  /**
   * DO NOT USE this field is used by {@link PbException} to register this class for automated
   * restoration.
   */
  public static final PbRestoreThrowableFactory<IriSchemeInvalidException> RESTORE_FACTORY = (store, options) ->
      restore(store, options);


  /**
   * Creates a new {@code IriSchemeInvalidException}.
   *
   * @param value the value of the scheme part which is invalid, must not be {@code null}
   * @return the new {@code IriSchemeInvalidException}; never {@code null}.
   */
  public static IriSchemeInvalidException newInstance(final String value) {
    // The message is built once here from value; a null value fails in generateMessage before the
    // exception exists.
    return new IriSchemeInvalidException(value);
  }

  /**
   * DO NOT USE this is used by {@link PbException} to restore an instance of this class.
   */
  public static IriSchemeInvalidException restore(final PbStore store, final PbRestoreOptions options) throws
      PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    // Message, cause and stack trace all come from the store, so the restored instance keeps the
    // original text rather than regenerating it from a scheme value.
    return new IriSchemeInvalidException(restoreMessageImpl(store, options), restoreCauseImpl
        (store, options), restoreStackTraceImpl(store, options));
  }

  /** Generates the message of the {@link IriSchemeInvalidException} for the specified {@code value}. */
  private static String generateMessage(final String value) {
    PbArguments.checkNotNull(value, "value");
    return PbStrings.format("The scheme part of the IRI is invalid. Value: %s", value);
  }


  /** Hidden Constructor */
  protected IriSchemeInvalidException(final String value) {
    super(generateMessage(value));
  }

  /**
   * DO NOT USE, constructor used for automated restore
   */
  protected IriSchemeInvalidException(final String message,
                                      final PbOptional<PbException> cause,
                                      final StackTraceElement[] stackTrace) {
    super(message, cause, stackTrace);
  }


  /**
   * DO NOT USE, intended to be a friend of {@link IriSchemeInvalidException}
   */
  public interface Friend {
    static void startup() {
      // Registration under this exact class lets PbException find RESTORE_FACTORY when rebuilding
      // a stored exception of this type; shutdown must undo it with the same class key.
      PbException.registerRestoreFactory(IriSchemeInvalidException.class, RESTORE_FACTORY);
    }

    static void shutdown() {
      // Mirrors startup; after this call stored instances of this class can no longer be restored
      // through PbException.
      PbException.deregisterRestoreFactory(IriSchemeInvalidException.class);
    }
  }
}
