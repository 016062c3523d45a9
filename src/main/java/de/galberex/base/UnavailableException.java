/*
 * A PbException subtype that can be restored from a PbStore through the factory Friend.startup
 * registers with PbException. Its constructors only forward to PbException. restore rebuilds an
 * instance from the message, cause and stack trace read by the inherited restore helpers.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public class UnavailableException extends PbException {

    // Public Constants ****************************************************************************

    public static final PbRestoreThrowableFactory<UnavailableException> RESTORE_FACTORY = UnavailableException::restore;

    // Public Interfaces ***************************************************************************

    public static interface Friend {

        /**
         * Pair with shutdown, which removes the registration made here.
         */
        public static void startup() {
            PbException.registerRestoreFactory(UnavailableException.class, UnavailableException.RESTORE_FACTORY);
        }

        public static void shutdown() {
            PbException.deregisterRestoreFactory(UnavailableException.class);
        }
    }

    // Public Methods ******************************************************************************

    @Deprecated
    public static UnavailableException newInstance() {
        // Deprecated factory that creates an instance with an empty message.
        return new UnavailableException("");
    }

    public static UnavailableException newInstance(String message, Throwable cause) {
        return new UnavailableException(message, cause);
    }

    public static UnavailableException newInstance(String message) {
        return new UnavailableException(message);
    }

    public static UnavailableException newInstance(Throwable cause) {
        return new UnavailableException(cause);
    }

    /**
     * Requires both arguments to be non-null. The cause comes back as an optional PbException and
     * is passed, with the message and the restored stack trace, to the restoration constructor
     * below.
     */
    public static UnavailableException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        return new UnavailableException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
    }

    // Protected Methods ***************************************************************************

    protected UnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    protected UnavailableException(String message) {
        super(message);
    }

    protected UnavailableException(Throwable cause) {
        super(cause);
    }

    /**
     * Used by restore to rebuild an instance from stored parts.
     */
    protected UnavailableException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

}
