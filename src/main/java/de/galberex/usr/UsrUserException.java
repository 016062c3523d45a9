package de.galberex.usr;

import de.galberex.pb.PbException;

/**
 * Base class for user related exceptions.
 */
public class UsrUserException extends PbException {
    /**
     * Creates a new user exception.
     * 
     * @param message the message.
     * @param cause   the cause.
     * @return a new user exception instance.
     */
    public static UsrUserException newInstance(String message, Throwable cause) {
        // Message and cause are passed to PbException unchecked, so either may be null here.
        return new UsrUserException(message, cause);
    }

    /**
     * Creates a new user exception.
     * 
     * @param message the message.
     * @return a new user exception instance.
     */
    public static UsrUserException newInstance(String message) {
        return new UsrUserException(message);
    }

    /**
     * Creates a new user exception.
     * 
     * @param cause the cause.
     * @return a new user exception instance.
     */
    public static UsrUserException newInstance(Throwable cause) {
        // With only a cause, the message is derived by PbException from the cause.
        return new UsrUserException(cause);
    }

    /**
     * Creates a new user exception.
     * 
     * @param message the message.
     * @param cause   the cause.
     */
    protected UsrUserException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new user exception.
     * 
     * @param message the message.
     */
    protected UsrUserException(String message) {
        super(message);
    }

    /**
     * Creates a new user exception.
     * 
     * @param cause the cause.
     */
    protected UsrUserException(Throwable cause) {
        super(cause);
    }
}
