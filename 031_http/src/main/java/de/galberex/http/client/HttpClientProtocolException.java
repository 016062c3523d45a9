package de.galberex.http.client;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.RestoreOptions;
import de.galberex.base.RestoreThrowableFactory;
import de.galberex.base.Store;
import de.galberex.base.UnexpectedException;

/**
 * A HTTP protocol exception.
 */
public class HttpClientProtocolException extends UnexpectedException {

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
     * Restores only message, cause and stack trace; this exception stores no extra fields, so
     * there is no storeImpl override.
     */
    public static HttpClientProtocolException restore(Store store,
                                                      RestoreOptions options) throws PbRestorationException {

        Arguments.checkNotNull(store, "store");
        Arguments.checkNotNull(options, "options");

        return new HttpClientProtocolException(restoreMessageImpl(store, options), restoreCauseImpl(store,
                options), restoreStackTraceImpl(store, options));
    }

    /**
     * Registered by Friend.startup so UnexpectedException can restore this subclass by class.
     */
    public static final RestoreThrowableFactory<HttpClientProtocolException> RESTORE_FACTORY =
            (store, options) -> HttpClientProtocolException.restore(store, options);

    public interface Friend {

        /**
         * Must run before restoring stored instances; pair with shutdown.
         */
        static void startup() {
            UnexpectedException.registerRestoreFactory(HttpClientProtocolException.class,
                    HttpClientProtocolException.RESTORE_FACTORY);
        }

        static void shutdown() {
            UnexpectedException.deregisterRestoreFactory(HttpClientProtocolException.class);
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
     * Restoration path: the cause arrives already restored as an UnexpectedException, not as an
     * arbitrary Throwable.
     */
    protected HttpClientProtocolException(String message, Optional<UnexpectedException> cause,
                                          StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }
}
