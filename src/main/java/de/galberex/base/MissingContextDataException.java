/*
 * Exception for missing context data that can also be rebuilt from a PbStore. RESTORE_FACTORY
 * forwards to restore, which reads message, cause and stack trace through inherited PbException
 * helpers and passes them to the protected three-argument constructor. Friend.startup registers
 * that factory with PbException under this class and Friend.shutdown deregisters it, so the
 * registration lasts from startup until shutdown.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public class MissingContextDataException extends PbException {

    /**
     * Only forwards store and options to restore, so every factory call goes through restore's
     * null checks.
     */
    public static final PbRestoreThrowableFactory<MissingContextDataException> RESTORE_FACTORY = (
            store,
            options) -> restore(store, options);

    public static MissingContextDataException newInstance(String message,
            Throwable cause) {
        return new MissingContextDataException(message, cause);
    }

    public static MissingContextDataException newInstance(String message) {
        return new MissingContextDataException(message);
    }

    public static MissingContextDataException newInstance(Throwable cause) {
        return new MissingContextDataException(cause);
    }

    public static MissingContextDataException restore(PbStore store,
            PbRestoreOptions options) throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // Java evaluates the arguments left to right, so the message is read first, then the
        // cause, then the stack trace; a PbRestorationException from any helper means no instance
        // is created.
        return new MissingContextDataException( //
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options));
    }

    protected MissingContextDataException(String message, Throwable cause) {
        super(message, cause);
    }

    protected MissingContextDataException(String message) {
        super(message);
    }

    protected MissingContextDataException(Throwable cause) {
        super(cause);
    }

    protected MissingContextDataException(String message,
            PbOptional<PbException> cause,
            StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

    /**
     * Registers and deregisters the restore factory of this exception type.
     */
    public interface Friend {

        /**
         * Registers under the class object, the same key shutdown uses to remove the factory.
         */
        static void startup() {
            PbException.registerRestoreFactory(
                    MissingContextDataException.class,
                    RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(
                    MissingContextDataException.class);
        }
    }
}
