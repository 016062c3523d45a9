/*
 * Defines a session exception kind that callers create through static factories, rebuild from a
 * PbStore, and look for inside an arbitrary Throwable. Every constructor is protected, so outside
 * code goes through newInstance. restore rebuilds the message, cause and stack trace using helpers
 * inherited from RpcClientSessionException. RESTORE_FACTORY wraps restore so that Friend.startup
 * can register it with PbException under this class, and Friend.shutdown removes that
 * registration, so the two calls bracket the period in which the registry holds this factory.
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

public class RpcClientSessionServiceUnavailableException extends RpcClientSessionException {

    /**
     * Delegates straight to restore, so the factory rejects null arguments and can throw
     * PbRestorationException exactly as restore does.
     */
    public static final PbRestoreThrowableFactory<RpcClientSessionServiceUnavailableException> RESTORE_FACTORY =
            (store, options) -> restore(store, options);

    public static RpcClientSessionServiceUnavailableException newInstance(String message, Throwable cause) {
        return new RpcClientSessionServiceUnavailableException(message, cause);
    }

    public static RpcClientSessionServiceUnavailableException newInstance(String message) {
        return new RpcClientSessionServiceUnavailableException(message);
    }

    public static RpcClientSessionServiceUnavailableException newInstance(Throwable cause) {
        return new RpcClientSessionServiceUnavailableException(cause);
    }

    public static RpcClientSessionServiceUnavailableException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
        // Both arguments are checked before any stored field is read, so a null fails here rather
        // than inside the inherited helpers.
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // The three helpers run left to right in Java's argument order, and a
        // PbRestorationException from any of them aborts construction. The cause comes back as
        // PbOptional<PbException>, which is why the restoring constructor takes that type instead
        // of a Throwable.
        return new RpcClientSessionServiceUnavailableException(restoreMessageImpl(store, options),
                                                               restoreCauseImpl(store, options),
                                                               restoreStackTraceImpl(store, options));
    }

    public static PbOptional<? extends RpcClientSessionServiceUnavailableException> extract(Throwable throwable) {
        // test selects instances of this class and transform casts them; transform depends on test
        // having accepted the instance first, otherwise the cast would throw ClassCastException.
        return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionServiceUnavailableException>() {
            public boolean test(Throwable instance) {
                return instance instanceof RpcClientSessionServiceUnavailableException;
            }

            @Override
            public RpcClientSessionServiceUnavailableException transform(Throwable instance) {
                return (RpcClientSessionServiceUnavailableException) instance;
            }
        });
    }

    protected RpcClientSessionServiceUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    protected RpcClientSessionServiceUnavailableException(String message) {
        super(message);
    }

    protected RpcClientSessionServiceUnavailableException(Throwable cause) {
        super(cause);
    }

    /**
     * Called by restore in this class; it receives already restored parts instead of a live
     * Throwable cause.
     */
    protected RpcClientSessionServiceUnavailableException(
            String message,
            PbOptional<PbException> cause,
            StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }

    /**
     * Lifecycle hooks live in a nested interface so that registration is reachable as
     * Friend.startup and Friend.shutdown without an instance.
     */
    public interface Friend {

        /**
         * Registers the necessary factory for {@link RpcClientSessionServiceUnavailableException#restore} with {@link UnexpectedException}.
         */
        public static void startup() {
            PbException.registerRestoreFactory(RpcClientSessionServiceUnavailableException.class, RpcClientSessionServiceUnavailableException.RESTORE_FACTORY);
        }

        /**
         * Unregisters the necessary factory for {@link RpcClientSessionServiceUnavailableException#restore} with {@link UnexpectedException}.
         */
        public static void shutdown() {
            PbException.deregisterRestoreFactory(RpcClientSessionServiceUnavailableException.class);
        }

    }

}
