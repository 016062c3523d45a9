package de.galberex.in;

/**
 * An unspecified domain error.
 */
public final class ChannelDomainException extends Exception {

    /**
     * Creates a new instance.
     *
     * @return The new instance.
     */
    public static ChannelDomainException newInstance() {
        // Creates an exception with neither message nor cause.
        return new ChannelDomainException();
    }

    /**
     * Creates a new instance.
     *
     * @param message A useful message.
     *
     * @param cause The underlying cause.
     *
     * @return The new instance.
     */
    public static ChannelDomainException newInstance(String message, Throwable cause) {
        // Keeps both the message and the cause, so the underlying failure stays reachable through
        // getCause().
        return new ChannelDomainException(message, cause);
    }

    /**
     * Creates a new instance.
     *
     * @param message A useful message.
     *
     * @return The new instance.
     */
    public static ChannelDomainException newInstance(String message) {
        return new ChannelDomainException(message);
    }

    /**
     * Creates a new instance.
     *
     * @param cause The underlying cause.
     *
     * @return The new instance.
     */
    public static ChannelDomainException newInstance(Throwable cause) {
        return new ChannelDomainException(cause);
    }

    /**
     * The constructors are private, so instances come only from the static newInstance factories;
     * each factory maps one-to-one to the matching Exception constructor.
     */
    private ChannelDomainException() {
        super();
    }

    private ChannelDomainException(String message, Throwable cause) {
        super(message, cause);
    }

    private ChannelDomainException(String message) {
        super(message);
    }

    private ChannelDomainException(Throwable cause) {
        super(cause);
    }

}
