/*
 * Wraps HTTP protocol failures as a PbException that adds no fields of its own, so message, cause
 * and stack trace are all it stores and restores. Each of the three newInstance overloads takes a
 * message, a cause, or both, and calls the protected constructor with the same parameters. restore
 * rebuilds an instance from a PbStore through the fourth constructor. Friend.startup and shutdown
 * add and remove RESTORE_FACTORY in PbException's registry.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * A HTTP protocol exception.
 */
public class HttpClientProtocolException extends PbException {

    public static HttpClientProtocolException newInstance(String message, Throwable cause) {
        return new HttpClientProtocolException(message, cause);
    }

    public static HttpClientProtocolException newInstance(String message) {
        return new HttpClientProtocolException(message);
    }

    public static HttpClientProtocolException newInstance(Throwable cause) {
        return new HttpClientProtocolException(cause);
    }

    /**
     * Store and options are null-checked first; message, cause and stack trace then come from the
     * inherited restore helpers, evaluated in that order.
     */
    public static HttpClientProtocolException restore(PbStore store,
                                                      PbRestoreOptions options) throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new HttpClientProtocolException(restoreMessageImpl(store, options), restoreCauseImpl(store,
                options), restoreStackTraceImpl(store, options));
    }

    /**
     * Lambda that only delegates to restore; it is the value Friend.startup registers.
     */
    public static final PbRestoreThrowableFactory<HttpClientProtocolException> RESTORE_FACTORY =
            (store, options) -> HttpClientProtocolException.restore(store, options);

    public interface Friend {

        /**
         * Registers RESTORE_FACTORY keyed by this class; shutdown removes the entry by class
         * alone.
         */
        static void startup() {
            PbException.registerRestoreFactory(HttpClientProtocolException.class,
                    HttpClientProtocolException.RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(HttpClientProtocolException.class);
        }
    }

    protected HttpClientProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    protected HttpClientProtocolException(String message) {
        super(message);
    }

    protected HttpClientProtocolException(Throwable cause) {
        super(cause);
    }

    /**
     * Restoration constructor: the cause arrives as a PbOptional of PbException rather than as a
     * raw Throwable.
     */
    protected HttpClientProtocolException(String message, PbOptional<PbException> cause,
                                          StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }
}
