/*
 * Defines an exception for an invalid public key that can also be rebuilt from a PbStore. Its
 * three ordinary constructors are protected, so code outside the package and outside subclasses
 * creates instances through the newInstance factories. RESTORE_FACTORY calls restore to rebuild
 * the message, cause and stack trace. Friend.startup registers that factory with PbException under
 * this class, and Friend.shutdown removes it.
 */
package de.galberex.cry.pkey;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

public class CryInvalidPkeyPublicException extends PbException {

    /**
     * Adapter that only forwards to restore, so restoration logic lives in a single place.
     */
    static public final PbRestoreThrowableFactory<CryInvalidPkeyPublicException> RESTORE_FACTORY =
            (final PbStore store, final PbRestoreOptions options) -> restore(store, options);

    static public CryInvalidPkeyPublicException newInstance(
            final String message,
            final Throwable cause) {
        return new CryInvalidPkeyPublicException(message, cause);
    }

    static public CryInvalidPkeyPublicException newInstance(final String message) {
        return new CryInvalidPkeyPublicException(message);
    }

    static public CryInvalidPkeyPublicException newInstance(final Throwable cause) {
        return new CryInvalidPkeyPublicException(cause);
    }

    /**
     * Rebuilds an instance from stored state. Arguments are evaluated left to right, so the
     * message is read from the store first, then the cause, then the stack trace.
     */
    static public CryInvalidPkeyPublicException restore(
            final PbStore store,
            final PbRestoreOptions options) throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new CryInvalidPkeyPublicException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options));
    }

    /**
     * Protected, unlike the matching constructors of the private-key exception, so the static
     * newInstance methods are the public way to create one.
     */
    protected CryInvalidPkeyPublicException(final String message, final Throwable cause) {
        super(message, cause);
    }

    protected CryInvalidPkeyPublicException(final String message) {
        super(message);
    }

    protected CryInvalidPkeyPublicException(final Throwable cause) {
        super(cause);
    }

    /**
     * Restoration constructor: the cause is an optional PbException, and the stack trace is
     * supplied by the caller.
     */
    protected CryInvalidPkeyPublicException(
            final String message,
            final PbOptional<PbException> cause,
            final StackTraceElement[] stackTrace) {

        super(message, cause, stackTrace);
    }

    /**
     * Registers the restore factory with PbException in startup and removes it in shutdown, keyed
     * by this class.
     */
    public interface Friend {

        static void startup() {
            PbException.registerRestoreFactory(
                    CryInvalidPkeyPublicException.class,
                    CryInvalidPkeyPublicException.RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(CryInvalidPkeyPublicException.class);
        }
    }
}
