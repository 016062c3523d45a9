/*
 * Defines a checked IOException subtype that is created only through static newInstance factories,
 * each forwarding to the matching protected constructor, so callers can catch this type apart from
 * other I/O failures.
 */
package de.galberex.base;

import java.io.IOException;

/**
 * {@link java.io.IOException} type for known termination scenarios.
 */
public class AbortedIOException extends IOException {
    public static AbortedIOException newInstance() {
        return new AbortedIOException();
    }

    public static AbortedIOException newInstance(String message, Throwable cause) {
        return new AbortedIOException(message, cause);
    }

    public static AbortedIOException newInstance(String message) {
        return new AbortedIOException(message);
    }

    public static AbortedIOException newInstance(Throwable cause) {
        return new AbortedIOException(cause);
    }

    /**
     * Only subclasses and same-package code can call these protected constructors directly; all
     * other callers must go through newInstance.
     */
    protected AbortedIOException() {
        // Public constructor is replaced by static methods.
    }

    protected AbortedIOException(String message, Throwable cause) {
        super(message, cause);
    }

    protected AbortedIOException(String message) {
        super(message);
    }

    protected AbortedIOException(Throwable cause) {
        super(cause);
    }
}
