/*
 * Checked exception whose four public static factories each forward to the matching protected
 * constructor, so code outside this package that does not subclass it must create instances
 * through newInstance.
 */
package de.galberex.web_server;

/**
 * Für Ausnahmen, die von den Fixtures des Typs {@link WebServerConnection} als Fehlernachricht verwendet werden.
 */
public class WebServerConnectionException extends Exception {
    /**
     * Builds an exception with neither message nor cause, so getMessage returns null.
     */
    public static WebServerConnectionException newInstance() {
        return new WebServerConnectionException();
    }

    public static WebServerConnectionException newInstance(
            final String message,
            final Throwable cause) {
        return new WebServerConnectionException(message, cause);
    }

    public static WebServerConnectionException newInstance(final String message) {
        return new WebServerConnectionException(message);
    }

    /**
     * Throwable derives the message from the cause, giving cause.toString(), or null when cause is
     * null.
     */
    public static WebServerConnectionException newInstance(final Throwable cause) {
        return new WebServerConnectionException(cause);
    }

    protected WebServerConnectionException() {
    }

    protected WebServerConnectionException(
            final String message,
            final Throwable cause) {
        super(message, cause);
    }

    protected WebServerConnectionException(final String message) {
        super(message);
    }

    protected WebServerConnectionException(final Throwable cause) {
        super(cause);
    }
}
