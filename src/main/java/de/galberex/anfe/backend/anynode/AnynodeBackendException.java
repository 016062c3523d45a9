/*
 * Exception for the anynode backend; callers create it through the newInstance factories, because
 * the constructors are protected and reachable only from subclasses and this package.
 */
package de.galberex.anfe.backend.anynode;

import de.galberex.pb.PbException;

/**
 * Unchecked failure raised by the anynode backend; the static factories mirror the three protected
 * constructors.
 */
public class AnynodeBackendException extends PbException {
    /**
     * Keeps both the message and the causing failure, so the cause chain is preserved.
     */
    public static AnynodeBackendException newInstance(final String message, final Throwable cause) {
        return new AnynodeBackendException(message, cause);
    }

    public static AnynodeBackendException newInstance(final String message) {
        return new AnynodeBackendException(message);
    }

    /**
     * Cause-only form, for wrapping another failure without adding text of its own.
     */
    public static AnynodeBackendException newInstance(final Throwable cause) {
        return new AnynodeBackendException(cause);
    }

    // methods

    protected AnynodeBackendException(final String message, final Throwable cause) {
        super(message, cause);
    }

    protected AnynodeBackendException(final String message) {
        super(message);
    }

    protected AnynodeBackendException(final Throwable cause) {
        super(cause);
    }
}
