/*
 * Checked conversion exception raised when BuildTarget rejects a combination of OS, hardware,
 * variant and cross flag. It can be rebuilt from a PbStore: RESTORE_FACTORY forwards to restore,
 * which passes the stored message, cause and stack trace to the second constructor. _startup
 * registers the factory with PbException under this class and _shutdown removes it again, so the
 * factory is registered only between those two calls.
 */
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
import de.galberex.pb.runtime.PbRuntimeHardware;
import de.galberex.pb.runtime.PbRuntimeOs;
import de.galberex.pb.runtime.PbRuntimeVariant;

public final class BuildTargetInvalidException extends PbConversionException {
    public static final PbRestoreThrowableFactory<BuildTargetInvalidException> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static void _startup() {
        PbException.registerRestoreFactory(BuildTargetInvalidException.class, RESTORE_FACTORY);
    }

    public static void _shutdown() {
        PbException.deregisterRestoreFactory(BuildTargetInvalidException.class);
    }

    public static BuildTargetInvalidException newInstance(final PbRuntimeOs os, final PbRuntimeHardware hardware, final PbRuntimeVariant variant, final boolean cross) {
        return new BuildTargetInvalidException(os, hardware, variant, cross);
    }

    /**
     * Uses the inherited restore helpers, so the message is taken from the store as written rather
     * than regenerated from target values.
     */
    public static BuildTargetInvalidException restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        return new BuildTargetInvalidException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options)
        );
    }

    /**
     * The message lists all four inputs. For example, cross set to true makes it end in "Cross:
     * true", since %b prints the boolean.
     */
    private static String generateMessage(final PbRuntimeOs os, final PbRuntimeHardware hardware, final PbRuntimeVariant variant, final boolean cross) {
        PbArguments.checkNotNull(os, "os");
        PbArguments.checkNotNull(hardware, "hardware");
        PbArguments.checkNotNull(variant, "variant");
        return PbStrings.format("The build target is invalid. OS: %s, Hardware: %s, Variant: %s, Cross: %b", os, hardware, variant, cross);
    }

    protected BuildTargetInvalidException(final PbRuntimeOs os, final PbRuntimeHardware hardware, final PbRuntimeVariant variant, final boolean cross) {
        super(generateMessage(os, hardware, variant, cross));
    }

    /**
     * Restoration path; takes an already formatted message, an optional cause and a stack trace
     * instead of the four target values.
     */
    protected BuildTargetInvalidException(final String message, final PbOptional<PbException> cause, final StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }
}
