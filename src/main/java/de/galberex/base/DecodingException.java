package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * Base exception for all exceptions that occured during decoding of messages.
 * <p>
 * This exception will usually indicate an unrepairable error in the received message.
 */
public class DecodingException extends PbException {

    /** The restore factory for {@link DecodingException} instances. */
    public static final PbRestoreThrowableFactory<DecodingException> RESTORE_FACTORY = (store, options) -> restore(store,
            options);

    /**
     * Creates a new instance given the specified parameters.
     * @param message The message.
     * @param cause The inner cause or <code>null</code> if not available.
     * @return The new instance.
     */
    public static DecodingException newInstance(String message, Throwable cause) {
        // A null cause is passed on as is, meaning no cause.
        return new DecodingException(message, cause);
    }

    /**
     * Creates a new instance given the specified parameters.
     * @param message The message.
     * @return The new instance.
     */
    public static DecodingException newInstance(String message) {
        return new DecodingException(message);
    }

    /**
     * Creates a new instance given the specified parameters.
     * @param cause The inner cause or <code>null</code> if not available.
     * @return The new instance.
     */
    public static DecodingException newInstance(Throwable cause) {
        return new DecodingException(cause);
    }

    /**
     * Restores a throwable from the specified parameters.
     * @param store The restoration store.
     * @param options The restoration options that configure restoration of throwables, e.g. handling of private
     * classes.
     * @return The restored throwable.
     * @throws NullPointerException If store or options is null.
     * @throws PbRestorationException If the restoration of the throwable failed.
     */
    public static DecodingException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        PbArguments.checkNotNull(options, "options");

        // Message, cause and stack trace are all read back from the store, so the restored
        // exception mirrors the stored one.
        return new DecodingException(restoreMessageImpl(store, options), restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options));
    }

    /*
     * Do not call directly, use static factories.
     */
    protected DecodingException(String message, Throwable cause) {
        super(message, cause);
    }

    /*
     * Do not call directly, use static factories.
     */
    protected DecodingException(String message) {
        super(message);
    }

    /*
     * Do not call directly, use static factories.
     */
    protected DecodingException(Throwable cause) {
        super(cause);
    }

    /*
     * Do not call directly, use restoration factories.
     */
    protected DecodingException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
        // The restored cause is always an UnexpectedException or absent.
        super(message, cause, stackTrace);
    }

    /** Registers and deregisters the restore factory of this class. */
    public interface Friend {

        /** Used to statically initialize the class. */
        static void startup() {
            // Until startup runs, no restore factory is registered for this class, so it cannot be
            // restored from a store.
            PbException.registerRestoreFactory(DecodingException.class, DecodingException.RESTORE_FACTORY);
        }

        /** Used to statically deinitialize the class. */
        static void shutdown() {
            // Only the factory for this exact class is removed.
            PbException.deregisterRestoreFactory(DecodingException.class);
        }
    }
}
