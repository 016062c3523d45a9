package de.galberex.anfe.monitor;

import de.galberex.pb.PbException;

/**
 * Exception occurred in the monitor status cache.
 */
public class MonitorStatusCacheException extends PbException {

    /**
     * Creates a new instance of this class.
     * @param message    exception message
     * @param cause      cause of exception
     */
    public MonitorStatusCacheException(final String message,
            final Throwable cause) {
        // Carries both message and cause so the failure that led to the cache error stays visible
        // in the stack trace.
        super(message, cause);
    }

    /**
     * Creates a new instance of this class.
     * @param message    exception message
     */
    public MonitorStatusCacheException(final String message) {
        super(message);
    }

    /**
     * Creates a new instance of this class.
     * @param cause      cause of exception
     */
    public MonitorStatusCacheException(final Throwable cause) {
        // Without an explicit message, the text comes from the PbException handling of the cause
        // alone.
        super(cause);
    }

}
