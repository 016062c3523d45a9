/*
 * Reports failures of file stream reading as a PbException subtype. Its private constructors allow
 * creation only through the three factories. These take a message, a cause, or both, and pass them
 * straight to the superclass.
 */
package de.galberex.anfe.file_stream;

import de.galberex.pb.PbException;

/**
 * An unexpected exception occurred
 */
public final class ResourceFileStreamReadException extends PbException {
    /**
     * The message and cause variants let the failure keep the underlying I/O exception.
     */
    public static ResourceFileStreamReadException newInstance(final String message, final Throwable cause) {
        return new ResourceFileStreamReadException(message, cause);
    }

    public static ResourceFileStreamReadException newInstance(final String message) {
        return new ResourceFileStreamReadException(message);
    }

    /**
     * The cause-only variant sets no message of its own; PbException decides what message results.
     */
    public static ResourceFileStreamReadException newInstance(final Throwable cause) {
        return new ResourceFileStreamReadException(cause);
    }

    private ResourceFileStreamReadException(final String message, final Throwable cause) {
        super(message, cause);
    }

    private ResourceFileStreamReadException(final String message) {
        super(message);
    }

    private ResourceFileStreamReadException(final Throwable cause) {
        super(cause);
    }
}
