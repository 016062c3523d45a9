/*
 * Exception raised when a runtime module name fails validation; its message carries the rejected
 * value. RESTORE_FACTORY wraps restore, and _startup registers that factory with PbException under
 * this class while _shutdown removes it, so restoring this type by class depends on the
 * registration being in place. New instances come from newInstance, which formats the message from
 * the raw value; restored instances instead take a stored message, cause and stack trace.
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

public final class PbRuntimeModuleInvalidException extends PbConversionException {
    /**
     * Delegates to restore, so both reject null store or options in the same way.
     */
    public static final PbRestoreThrowableFactory<PbRuntimeModuleInvalidException> RESTORE_FACTORY = (
            (store, options) -> restore(store, options));

    /**
     * Must run before stored exceptions of this class can be restored through PbException; a later
     * _shutdown undoes it.
     */
    public static void _startup() {
        PbException
                .registerRestoreFactory(PbRuntimeModuleInvalidException.class, RESTORE_FACTORY);
    }

    public static void _shutdown() {
        PbException.deregisterRestoreFactory(PbRuntimeModuleInvalidException.class);
    }

    public static PbRuntimeModuleInvalidException newInstance(String value) {
        return new PbRuntimeModuleInvalidException(value);
    }

    /**
     * Both arguments are null-checked before any data is read from the store; the shared
     * PbConversionException helpers read the message, the optional cause and the stack trace.
     */
    public static PbRuntimeModuleInvalidException restore(
            PbStore store,
            PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        return new PbRuntimeModuleInvalidException(
                PbConversionException.restoreMessageImpl(store, options),
                PbConversionException.restoreCauseImpl(store, options),
                PbConversionException.restoreStackTraceImpl(store, options));
    }

    /**
     * A null value is rejected; otherwise the value is placed into the fixed text at %s.
     */
    private static String generateMessage(String value) {
        PbArguments.checkNotNull(value, "value");
        return PbStrings.format("The runtime module name is invalid. Value: %s", value);
    }

    protected PbRuntimeModuleInvalidException(String value) {
        super(generateMessage(value));
    }

    protected PbRuntimeModuleInvalidException(
            String message,
            PbOptional<PbException> cause,
            StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }
}
