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

public final class PbRuntimeProductCopyrightInvalidException extends PbConversionException {
    /**
     * Forwards to restore, so restored instances get the same null checks.
     */
    public static final PbRestoreThrowableFactory<PbRuntimeProductCopyrightInvalidException> RESTORE_FACTORY = (
            (store, options) -> restore(store, options));

    /**
     * Registration is keyed by this class; calling _shutdown removes it again.
     */
    public static void _startup() {
        PbException
                .registerRestoreFactory(PbRuntimeProductCopyrightInvalidException.class, RESTORE_FACTORY);
    }

    public static void _shutdown() {
        PbException.deregisterRestoreFactory(PbRuntimeProductCopyrightInvalidException.class);
    }

    public static PbRuntimeProductCopyrightInvalidException newInstance(String value) {
        return new PbRuntimeProductCopyrightInvalidException(value);
    }

    /**
     * Store and options are both null-checked before reading; the inherited PbConversionException
     * helpers supply the message, the optional cause and the stack trace.
     */
    public static PbRuntimeProductCopyrightInvalidException restore(
            PbStore store,
            PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        return new PbRuntimeProductCopyrightInvalidException(
                PbConversionException.restoreMessageImpl(store, options),
                PbConversionException.restoreCauseImpl(store, options),
                PbConversionException.restoreStackTraceImpl(store, options));
    }

    /**
     * A null value is rejected before formatting; the value fills the %s slot of the fixed text.
     */
    private static String generateMessage(String value) {
        PbArguments.checkNotNull(value, "value");
        return PbStrings.format("The runtime product copyright is invalid. Value: %s", value);
    }

    protected PbRuntimeProductCopyrightInvalidException(String value) {
        super(generateMessage(value));
    }

    protected PbRuntimeProductCopyrightInvalidException(
            String message,
            PbOptional<PbException> cause,
            StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }
}
