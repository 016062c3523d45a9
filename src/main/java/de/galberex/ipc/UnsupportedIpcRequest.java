/*
 * Defines a checked exception type whose constructors pass an optional message and cause straight
 * to the matching Exception constructors.
 */
package de.galberex.ipc;

public class UnsupportedIpcRequest extends Exception {
    /**
     * Leaves both the message and the cause null.
     */
    public UnsupportedIpcRequest() {
    }

    public UnsupportedIpcRequest(final String message, final Throwable cause) {
        super(message, cause);
    }

    public UnsupportedIpcRequest(final String message) {
        super(message);
    }

    public UnsupportedIpcRequest(final Throwable cause) {
        super(cause);
    }
}
