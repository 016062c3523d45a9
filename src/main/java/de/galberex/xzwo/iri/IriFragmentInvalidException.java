/*
 * Signals that a string failed fragment validation and puts the rejected value into its message.
 * It can also be rebuilt from a PbStore through restore, which reads the message, cause and stack
 * trace from the store instead of generating them. PbException can use the restore factory only
 * after Friend.startup registers it, and Friend.shutdown removes it again.
 */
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

public final class IriFragmentInvalidException extends PbConversionException {

  // Static

  public static final PbRestoreThrowableFactory<IriFragmentInvalidException> RESTORE_FACTORY = (store, options) -> restore(store, options);

  /**
   * @param value (not <code>null</code>)
   * @return not <code>null</code>
   */
  public static IriFragmentInvalidException newInstance(String value) {

    return new IriFragmentInvalidException(value);
  }

  /**
   * @param store   (not <code>null</code>)
   * @param options (not <code>null</code>)
   * @return not <code>null</code>
   */
  public static IriFragmentInvalidException restore(PbStore store, PbRestoreOptions options)
    throws PbRestorationException {

    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");
    // Uses the three-argument constructor so the stored message is kept as it is, not generated
    // again from a value.
    return new IriFragmentInvalidException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
  }

  // Message Builder

  private static String generateMessage(String value) {

    PbArguments.checkNotNull(value, "value");
    // The rejected value is put into the message as it is, so an empty value leaves nothing after
    // the colon.
    return PbStrings.format("The fragment part of the IRI is invalid. Value: %s", value);
  }

  // Construction

  /**
   * ONLY USED IF NOT RESTORED
   */
  protected IriFragmentInvalidException(String value) {

    super(generateMessage(value));
  }

  /**
   * ALWAYS USED WHEN RESTORED
   */
  protected IriFragmentInvalidException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {

    super(message, cause, stackTrace);
  }

  // Friendships

  public interface Friend {

    public static void startup() {

      // Registration keyed by this class; until this runs, stored instances of this exception
      // cannot be restored through PbException.
      PbException.registerRestoreFactory(IriFragmentInvalidException.class, RESTORE_FACTORY);
    }

    public static void shutdown() {

      PbException.deregisterRestoreFactory(IriFragmentInvalidException.class);
    }

  }

}
