/*
 * Defines an exception for data that was already sent, which can be rebuilt from a PbStore.
 * restore rebuilds it from the message, cause and stack trace read by the inherited restore
 * helpers. RESTORE_FACTORY wraps restore in the factory shape that PbException takes.
 * Friend.startup registers that factory under this class and Friend.shutdown deregisters it, so
 * they are meant to be called as a pair.
 */
package de.galberex.anfe.user_experience_program;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * UX Program data was already sent for given version.
 */
@SuppressWarnings("deprecation")
public final class UserExperienceProgramDataAlreadySentException extends PbException
{
    /**
     * The lambda defers to restore, so the factory and the direct call rebuild the exception the
     * same way.
     */
    public final static PbRestoreThrowableFactory<UserExperienceProgramDataAlreadySentException> RESTORE_FACTORY = (store, options) -> UserExperienceProgramDataAlreadySentException.restore(store, options);

    @Deprecated
    public static UserExperienceProgramDataAlreadySentException newInstance() {
        return new UserExperienceProgramDataAlreadySentException("");
    }

    public static UserExperienceProgramDataAlreadySentException newInstance(String message, Throwable cause) {
        return new UserExperienceProgramDataAlreadySentException(message, cause);
    }

    public static UserExperienceProgramDataAlreadySentException newInstance(String message) {
        return new UserExperienceProgramDataAlreadySentException(message);
    }

    public static UserExperienceProgramDataAlreadySentException newInstance(Throwable cause) {
        return new UserExperienceProgramDataAlreadySentException(cause);
    }

    /**
     * Both arguments are null-checked before any helper reads the store. The restored cause
     * arrives as PbOptional<PbException> rather than a plain Throwable, which is why restore uses
     * the three-argument constructor.
     */
    public static UserExperienceProgramDataAlreadySentException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new UserExperienceProgramDataAlreadySentException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options), 
                restoreStackTraceImpl(store, options));
    }

    protected UserExperienceProgramDataAlreadySentException(String message, Throwable cause) {
        super(message, cause);
    }



    protected UserExperienceProgramDataAlreadySentException(String message) {
        super(message);
    }

    protected UserExperienceProgramDataAlreadySentException(Throwable cause) {
        super(cause);
    }

    /**
     * Because the class is final, restore is the only caller of this constructor, and it also
     * carries the restored stack trace.
     */
    protected UserExperienceProgramDataAlreadySentException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }



    
    // ===== Restoration protocols support =====
    public interface Friend
    {
        /**
         * Registration is keyed by this class, the same key that shutdown later removes.
         */
        public static void startup() {
            PbException.registerRestoreFactory(UserExperienceProgramDataAlreadySentException.class, UserExperienceProgramDataAlreadySentException.RESTORE_FACTORY);
        }

        public static void shutdown() {
            PbException.deregisterRestoreFactory(UserExperienceProgramDataAlreadySentException.class);
        }
    }
}
