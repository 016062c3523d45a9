/*
 * Defines a session exception kind that is created through static factories, rebuilt from a
 * PbStore, and searched for within a Throwable. Construction from outside goes through newInstance
 * because every constructor is protected. restore reassembles the message, cause and stack trace
 * with helpers inherited from RpcClientSessionException and passes them to a dedicated
 * constructor. Friend.startup registers RESTORE_FACTORY with PbException keyed by this class, and
 * Friend.shutdown removes that key again.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public class RpcClientSessionUnsupportedException extends RpcClientSessionException {

    /**
     * Forwards to restore, so argument checks and PbRestorationException behave the same whether
     * restore is called directly or through the factory.
     */
    public static final PbRestoreThrowableFactory<RpcClientSessionUnsupportedException> RESTORE_FACTORY =
            (store, options) -> restore(store, options);

    public static RpcClientSessionUnsupportedException newInstance(String message, Throwable cause) {
        return new RpcClientSessionUnsupportedException(message, cause);
    }

    public static RpcClientSessionUnsupportedException newInstance(String message) {
        return new RpcClientSessionUnsupportedException(message);
    }

    public static RpcClientSessionUnsupportedException newInstance(Throwable cause) {
        return new RpcClientSessionUnsupportedException(cause);
    }

    public static RpcClientSessionUnsupportedException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
        // Arguments are validated before reading, so a null input fails with the argument name
        // rather than deeper in the helpers.
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // The helpers are evaluated left to right; if one throws PbRestorationException the others
        // after it are not run and nothing is constructed. The restored cause is a
        // PbOptional<PbException>, not a Throwable.
        return new RpcClientSessionUnsupportedException(restoreMessageImpl(store, options),
                                                        restoreCauseImpl(store, options),
                                                        restoreStackTraceImpl(store, options));
    }

    public static PbOptional<? extends RpcClientSessionUnsupportedException> extract(Throwable throwable) {
        // test filters for this class and transform narrows the type; transform's cast holds only
        // for instances that passed test.
        return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionUnsupportedException>() {
            public boolean test(Throwable instance) {
                return instance instanceof RpcClientSessionUnsupportedException;
            }

            @Override
            public RpcClientSessionUnsupportedException transform(Throwable instance) {
                return (RpcClientSessionUnsupportedException) instance;
            }
        });
    }

    protected RpcClientSessionUnsupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    protected RpcClientSessionUnsupportedException(String message) {
        super(message);
    }

    protected RpcClientSessionUnsupportedException(Throwable cause) {
        super(cause);
    }

    /**
     * Reached from restore; it accepts restored parts instead of a live Throwable cause.
     */
    protected RpcClientSessionUnsupportedException(
            String message,
            PbOptional<PbException> cause,
            StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

    /**
     * Nested interface holding static registration hooks, invoked as Friend.startup and
     * Friend.shutdown.
     */
    public interface Friend {

        /**
         * Registers the necessary factory for {@link RpcClientSessionUnsupportedException#restore} with {@link UnexpectedException}.
         */
        public static void startup() {
            PbException.registerRestoreFactory(RpcClientSessionUnsupportedException.class, RpcClientSessionUnsupportedException.RESTORE_FACTORY);
        }

        /**
         * Unregisters the necessary factory for {@link RpcClientSessionUnsupportedException#restore} with {@link UnexpectedException}.
         */
        public static void shutdown() {
            PbException.deregisterRestoreFactory(RpcClientSessionUnsupportedException.class);
        }

    }

}
