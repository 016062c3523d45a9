package de.galberex.xzwo.build;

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
 * Exception denoting that a string could not be converted to a build part name.
 */
public final class BuildPartNameInvalidException extends PbConversionException {

    /**
     * Shared by _startup and _shutdown so that registration and deregistration refer to the same
     * factory for this class.
     */
    public static final PbRestoreThrowableFactory<BuildPartNameInvalidException> RESTORE_FACTORY =
          (store, options) -> restore(store, options);

    /**
     * Startup method that must be called once during the startup of the application.
     */
    public static void _startup() {
        // Call before any stored instance of this exception is restored, because restoration looks
        // the factory up by class.
        PbException.registerRestoreFactory(BuildPartNameInvalidException.class, RESTORE_FACTORY);
    }

    /**
     * Shutdown method that must be called once during the shutdown of the application.
     */
    public static void _shutdown() {
        // After this call, stored instances of this class can no longer be restored through the
        // registry.
        PbException.deregisterRestoreFactory(BuildPartNameInvalidException.class);
    }

    /**
     * Creates a new instance from the given arguments.
     *
     * @param value the value
     *
     * @return the instance
     */
    public static BuildPartNameInvalidException newInstance(final String value) {
        return new BuildPartNameInvalidException(value);
    }

    /**
     * Restores an instance from the given store.
     *
     * @param store the store to restore the instance from
     * @param options the restore options
     *
     * @return the restored instance
     *
     * @throws PbRestorationException if the given store is not valid for restoration
     */
    public static BuildPartNameInvalidException restore(
          final PbStore store,
          final PbRestoreOptions options)
          throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // Message, cause and stack trace come from the store as they were saved; the value-based
        // message is not generated again.
        return new BuildPartNameInvalidException(
              restoreMessageImpl(store, options),
              restoreCauseImpl(store, options),
              restoreStackTraceImpl(store, options));
    }

    /**
     * Throws on a null value, so newInstance never builds a message that contains "null".
     */
    private static String generateMessage(final String value) {
        PbArguments.checkNotNull(value, "value");
        return PbStrings.format("The build part name is invalid. Value: %s", value);
    }

    /**
     * Constructor.
     *
     * @param value the value
     */
    protected BuildPartNameInvalidException(final String value) {
        // For example, "x y" gives "The build part name is invalid. Value: x y".
        super(generateMessage(value));
    }

    /**
     * Only used by restore, so a restored exception keeps its original stack trace instead of the
     * one at restore time.
     */
    protected BuildPartNameInvalidException(
          final String message,
          final PbOptional<PbException> cause,
          final StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

}
