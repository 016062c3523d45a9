/*
 * Checked exception for the channel domain; callers create it only through the static newInstance
 * factories, which pass message and cause to the matching Exception constructors.
 */
package de.galberex.network;

public final class ChannelDomainException extends Exception {

    public static ChannelDomainException newInstance() {
        return new ChannelDomainException();
    }

    public static ChannelDomainException newInstance(String message, Throwable cause) {
        return new ChannelDomainException(message, cause);
    }

    public static ChannelDomainException newInstance(String message) {
        return new ChannelDomainException(message);
    }

    public static ChannelDomainException newInstance(Throwable cause) {
        return new ChannelDomainException(cause);
    }

    /**
     * Constructors are private so callers must use newInstance; this form leaves message and cause
     * null.
     */
    private ChannelDomainException() {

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
