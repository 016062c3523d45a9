/*
 * Defines an exception for an invalid private key that can also be rebuilt from a PbStore.
 * Ordinary code creates it through the public constructors or the newInstance factories.
 * Restoration goes through RESTORE_FACTORY, which calls restore to read the message, cause and
 * stack trace back. Friend.startup registers that factory with PbException under this class, and
 * Friend.shutdown removes it again.
 */
package de.galberex.cry.pkey;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

public class CryInvalidPkeyPrivateException extends PbException {

    /**
     * Adapter that fits the PbRestoreThrowableFactory shape and only forwards to restore, so any
     * change to how restoration works belongs in restore.
     */
    static public final PbRestoreThrowableFactory<CryInvalidPkeyPrivateException> RESTORE_FACTORY =
            (final PbStore store, final PbRestoreOptions options) -> restore(store, options);

    static public CryInvalidPkeyPrivateException newInstance(
            final String message,
            final Throwable cause) {
        return new CryInvalidPkeyPrivateException(message, cause);
    }

    static public CryInvalidPkeyPrivateException newInstance(final String message) {
        return new CryInvalidPkeyPrivateException(message);
    }

    static public CryInvalidPkeyPrivateException newInstance(final Throwable cause) {
        return new CryInvalidPkeyPrivateException(cause);
    }

    /**
     * Rebuilds an instance from stored state instead of building one from live arguments. Java
     * evaluates constructor arguments left to right, so the message is read from the store first,
     * then the cause, then the stack trace.
     */
    static public CryInvalidPkeyPrivateException restore(
            final PbStore store,
            final PbRestoreOptions options) throws PbRestorationException {

        // Both inputs are checked before anything is read from the store.
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new CryInvalidPkeyPrivateException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options));
    }

    public CryInvalidPkeyPrivateException(
            final String message,
            final Throwable cause) {

        super(message, cause);
    }

    public CryInvalidPkeyPrivateException(final String message) {
        super(message);
    }

    public CryInvalidPkeyPrivateException(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructor used only by restoration. The cause arrives as an optional PbException, and the
     * stack trace is passed in explicitly.
     */
    protected CryInvalidPkeyPrivateException(
            final String message,
            final PbOptional<PbException> cause,
            final StackTraceElement[] stackTrace) {

        super(message, cause, stackTrace);
    }

    /**
     * Lifecycle hooks for the PbException restore registry. Call startup before this type has to
     * be restored through it, and call shutdown to remove the registration.
     */
    public interface Friend {

        static void startup() {
            PbException.registerRestoreFactory(
                    CryInvalidPkeyPrivateException.class,
                    CryInvalidPkeyPrivateException.RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(CryInvalidPkeyPrivateException.class);
        }
    }
}
