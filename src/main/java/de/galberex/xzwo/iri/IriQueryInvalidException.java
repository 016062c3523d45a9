/*
 * Checked conversion error raised when a string is not a valid IRI query, with a message that
 * embeds the rejected value. restore rebuilds an instance from a PbStore using the stored message,
 * optional cause and stack trace, and RESTORE_FACTORY exposes restore as a factory. Friend.startup
 * registers that factory with PbException under this class and shutdown removes it, so
 * registration has to happen before stored instances are restored.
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

public final class IriQueryInvalidException extends PbConversionException {
    /**
     * Forwards to restore so that the registry can rebuild this exact type.
     */
    public static final PbRestoreThrowableFactory<IriQueryInvalidException> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static IriQueryInvalidException newInstance(String value) {
        return new IriQueryInvalidException(value);
    }

    public static IriQueryInvalidException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // The three-argument constructor keeps the restored message as stored instead of
        // formatting a new one.
        return new IriQueryInvalidException(restoreMessageImpl(store, options),
                                            restoreCauseImpl(store, options),
                                            restoreStackTraceImpl(store, options));
    }

    private static String generateMessage(String value) {
        PbArguments.checkNotNull(value, "value");
        // The rejected value is appended as is, so the whole invalid query appears in the message.
        return PbStrings.format("The query part of the IRI is invalid. Value: %s", value);
    }

    protected IriQueryInvalidException(String value) {
        super(generateMessage(value));
    }

    protected IriQueryInvalidException(String message,
                                       PbOptional<PbException> cause,
                                       StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

    public interface Friend {
        static void startup() {
            PbException.registerRestoreFactory(IriQueryInvalidException.class,
                                               IriQueryInvalidException.RESTORE_FACTORY);
        }
        /**
         * After this, stored instances of this type can no longer be restored through
         * PbException's registry.
         */
        static void shutdown() {
            PbException.deregisterRestoreFactory(IriQueryInvalidException.class);
        }
    }
}
