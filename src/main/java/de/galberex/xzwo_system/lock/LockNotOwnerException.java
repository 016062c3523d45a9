/*
 * Defines the exception raised when a caller acts on a lock it does not own, with factories taking
 * a message, a cause, or a PbIdentifier, and restoration from a PbStore. Friend.startup and
 * Friend.shutdown register and deregister RESTORE_FACTORY with PbException, so that registry can
 * rebuild this type from stored data between those calls. The extract method searches a cause
 * chain for an instance of this type.
 */
package de.galberex.xzwo_system.lock;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

/**
 * Thrown when the invoker is not the lock owner.
 */
public class LockNotOwnerException extends PbException {

    public static interface Friend {
        static void startup() {
            PbException.registerRestoreFactory(
                 LockNotOwnerException.class, RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(LockNotOwnerException.class);
        }
    }

    /**
     * Lambda that delegates to restore, giving it the PbRestoreThrowableFactory shape the registry
     * expects.
     */
    public static final PbRestoreThrowableFactory<LockNotOwnerException>
           RESTORE_FACTORY =
        (store, options) -> LockNotOwnerException.restore(store, options);
    
    @Deprecated
    public static LockNotOwnerException newInstance() {
        return new LockNotOwnerException("");
    }
    
    public static LockNotOwnerException newInstance(String message, Throwable cause) {
        return new LockNotOwnerException(message, cause);
    }

    public static LockNotOwnerException newInstance(String message) {
        return new LockNotOwnerException(message);
    }

    public static LockNotOwnerException newInstance(Throwable cause) {
        return new LockNotOwnerException(cause);
    }
    
    public static LockNotOwnerException newInstance(PbIdentifier pIdentifier) {
        return new LockNotOwnerException(pIdentifier);
    }
    
    /**
     * Rebuilds message, cause and stack trace from the store through the base class helpers; both
     * arguments must be non-null.
     */
    public static
    LockNotOwnerException restore(PbStore store, PbRestoreOptions options)
    throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new LockNotOwnerException(
                    restoreMessageImpl(store, options),
                    restoreCauseImpl(store, options),
                    restoreStackTraceImpl(store, options));
    }
    
    /**
     * Walks from the given exception down its getCause chain and returns the first
     * LockNotOwnerException, the argument itself included; e.g. a PbException wrapping one that
     * wraps an IOException yields the middle one, and a chain without one yields empty.
     */
    public static PbOptional<LockNotOwnerException> extract(PbException pException) {
        PbArguments.checkNotNull(pException, "e");

        Throwable lThrowable = pException;

        // A do-while fits because the argument was already checked non-null, so the first test
        // always has a value.
        do {
            if (lThrowable instanceof LockNotOwnerException) {
                return PbOptional.of((LockNotOwnerException)lThrowable);
            }
            lThrowable = lThrowable.getCause();
        } while (lThrowable != null);
        
        return PbOptional.empty();
    }
    
    protected LockNotOwnerException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    protected LockNotOwnerException(String pMessage) {
        super(pMessage);
    }

    protected LockNotOwnerException(Throwable pCause) {
        super(pCause);
    }
    
    /**
     * The message is built from the identifier, and a null identifier is rejected by checkNotNull
     * before formatting.
     */
    protected LockNotOwnerException(PbIdentifier pIdentifier) {
        super(PbStrings.format(
                  "Identifier has no exclusive access. Identifier: %s",
                  PbArguments.checkNotNull(pIdentifier, "identifier")));
    }

    protected LockNotOwnerException(
        String pMessage,
        PbOptional<PbException> pCause,
        StackTraceElement[] pStackTrace) {

        super(pMessage, pCause, pStackTrace);
    }
}
