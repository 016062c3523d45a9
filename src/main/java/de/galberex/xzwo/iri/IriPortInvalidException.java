/*
 * Checked conversion error raised when a port number is rejected, with a message that embeds the
 * number. restore rebuilds an instance from a PbStore using the stored message, optional cause and
 * stack trace, and RESTORE_FACTORY exposes restore as a factory. Friend.startup registers that
 * factory with PbException under this class and shutdown removes it, so registration has to happen
 * before stored instances are restored.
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

public final class IriPortInvalidException extends PbConversionException {
    /**
     * Forwards to restore so that the registry can rebuild this exact type.
     */
    public static final PbRestoreThrowableFactory<IriPortInvalidException> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static IriPortInvalidException newInstance(long value) {
        return new IriPortInvalidException(value);
    }

    public static IriPortInvalidException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // The three-argument constructor keeps the restored message as stored instead of
        // formatting a new one.
        return new IriPortInvalidException(restoreMessageImpl(store, options),
                                           restoreCauseImpl(store, options),
                                           restoreStackTraceImpl(store, options));
    }

    private static String generateMessage(long value) {
        PbArguments.checkNotNull(value, "value");
        // %d prints the long in decimal, e.g. -1 gives "The port part of the IRI is invalid.
        // Value: -1".
        return PbStrings.format("The port part of the IRI is invalid. Value: %d", value);
    }

    protected IriPortInvalidException(long value) {
        // The message is fixed when the exception is built; the number itself is not kept as a
        // field.
        super(generateMessage(value));
    }

    protected IriPortInvalidException(String message,
                                      PbOptional<PbException> cause,
                                      StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

    public interface Friend {
        static void startup() {
            PbException.registerRestoreFactory(IriPortInvalidException.class,
                                               IriPortInvalidException.RESTORE_FACTORY);
        }
        /**
         * After this, stored instances of this type can no longer be restored through
         * PbException's registry.
         */
        static void shutdown() {
            PbException.deregisterRestoreFactory(IriPortInvalidException.class);
        }
    }
}
