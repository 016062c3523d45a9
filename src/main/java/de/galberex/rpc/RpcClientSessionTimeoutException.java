/*
 * Defines a session exception kind with the same creation, restoration and lookup shape as its
 * sibling exception types. newInstance is the public route to construction, since each constructor
 * is protected. restore reads message, cause and stack trace from a PbStore through helpers
 * inherited from RpcClientSessionException. RESTORE_FACTORY lets Friend.startup register that
 * restore path with PbException under this class, and Friend.shutdown deregisters it by the same
 * class key.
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

public class RpcClientSessionTimeoutException extends RpcClientSessionException {

    /**
     * A lambda around restore, so the registered factory shares restore's null checks and its
     * PbRestorationException.
     */
    public static final PbRestoreThrowableFactory<RpcClientSessionTimeoutException> RESTORE_FACTORY =
            (store, options) -> restore(store, options);

    public static RpcClientSessionTimeoutException newInstance(String message, Throwable cause) {
        return new RpcClientSessionTimeoutException(message, cause);
    }

    public static RpcClientSessionTimeoutException newInstance(String message) {
        return new RpcClientSessionTimeoutException(message);
    }

    public static RpcClientSessionTimeoutException newInstance(Throwable cause) {
        return new RpcClientSessionTimeoutException(cause);
    }

    public static RpcClientSessionTimeoutException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
        // Null store or options is rejected up front, before the inherited helpers touch either
        // argument.
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // Message, cause and stack trace are read in that order; a failure in any helper
        // propagates and no exception object is built. The cause arrives as
        // PbOptional<PbException>, matching the fourth constructor.
        return new RpcClientSessionTimeoutException(restoreMessageImpl(store, options),
                                                    restoreCauseImpl(store, options),
                                                    restoreStackTraceImpl(store, options));
    }

    public static PbOptional<? extends RpcClientSessionTimeoutException> extract(Throwable throwable) {
        // The anonymous extractor supplies the type test and the cast; the cast in transform is
        // only valid for instances that test accepted.
        return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionTimeoutException>() {
            public boolean test(Throwable instance) {
                return instance instanceof RpcClientSessionTimeoutException;
            }

            @Override
            public RpcClientSessionTimeoutException transform(Throwable instance) {
                return (RpcClientSessionTimeoutException) instance;
            }
        });
    }

    protected RpcClientSessionTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    protected RpcClientSessionTimeoutException(String message) {
        super(message);
    }

    protected RpcClientSessionTimeoutException(Throwable cause) {
        super(cause);
    }

    /**
     * Restoration constructor used by restore, taking parts already read from the store rather
     * than a live cause.
     */
    protected RpcClientSessionTimeoutException(
            String message,
            PbOptional<PbException> cause,
            StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

    /**
     * Grouping startup and shutdown here keeps them static and callable as Friend.startup and
     * Friend.shutdown.
     */
    public interface Friend {

        /**
         * Registers the necessary factory for {@link RpcClientSessionTimeoutException#restore} with {@link UnexpectedException}.
         */
        public static void startup() {
            PbException.registerRestoreFactory(RpcClientSessionTimeoutException.class, RpcClientSessionTimeoutException.RESTORE_FACTORY);
        }

        /**
         * Unregisters the necessary factory for {@link RpcClientSessionTimeoutException#restore} with {@link UnexpectedException}.
         */
        public static void shutdown() {
            PbException.deregisterRestoreFactory(RpcClientSessionTimeoutException.class);
        }

    }

}
